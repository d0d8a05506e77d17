/*
 * Shows one vehicle's recorded trip as a coloured line on a map and replays it point by point with
 * a moving arrow marker. Once the map has loaded, message 1 requests the track, and trackCallback
 * decodes the reply into a TripInfo, sizes the seek bar, draws the line and picks a replay
 * interval. Pressing play starts a TimerThread that advances currentItem and posts message 3.
 * MyHandler then moves the marker on the main thread, and once currentItem passes the last point,
 * message 2 stops the replay. The fields currentItem, isPause, isFinish and isPressSeekbar are
 * shared between the main thread and the timer thread.
 */
package com.welvivik.driverapp.modules.analysis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.modules.analysis.beans.MonitorBarBean;
import com.welvivik.driverapp.modules.analysis.beans.TrackBean;
import com.welvivik.driverapp.modules.analysis.beans.TripInfo;
import com.welvivik.driverapp.modules.analysis.beans.TripOilInfoItem;
import com.welvivik.driverapp.modules.analysis.beans.TripSpeedInfoListItem;
import com.welvivik.driverapp.modules.analysis.beans.TripTrackDetailedListItem;
import com.welvivik.driverapp.modules.analysis.logic.AnalysisLogic;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.utils.MapController;
import com.welvivik.driverapp.utils.NumeralCoder;
import com.welvivik.driverapp.utils.SafeHandler;
import com.welvivik.driverapp.utils.TimeUtil;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.zh_map.map.ZHMapUtils;
import com.welvivik.zh_map.map.ZHMapView;
import com.welvivik.zh_map.map.bean.MapPointBean;
import com.welvivik.zh_map.map.bean.ZHOverlay;

import java.lang.ref.WeakReference;
import java.util.List;

public class TripTrackFragment extends BaseFragment {
    private static final String TAG = "TripTrackFragment";
    private View rootView;
    private LinearLayout llTag;
    private ImageView ivSwitch;
    private ImageView ivLocation;
    private ImageView ivZoomIn, ivZoomOut;
    private TextView tv1, tv2, tv3, tv4, tv5;
    private RelativeLayout rlSeekbar;
    private SeekBar seekbar;
    private ImageView ivButton;
    private TextView tvStart;
    private TextView tvEnd;
    private TextView tvCurrent;
    private ZHMapView zhMapView;
    /**
     * Request parameters: the user token, the car id from the arguments, and the trip bounds
     * formatted as yyyy-MM-dd HH:mm:ss; all are set in onCreateView.
     */
    private String mCarId, mToken, mBeginDate, mEndDate;

    /**
     * Decoded track, built by getTripInfo; it stays null until the track request succeeds, and
     * every map and replay step checks for that.
     */
    private TripInfo tripinfo;
    /**
     * True colours the line and the popup text by speed, false by fuel use; OnSwitchTagClick
     * toggles it.
     */
    private boolean isSpeed = true;
    View.OnClickListener OnZoominClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZHMapUtils.zoomIn(zhMapView);
        }
    };
    View.OnClickListener OnZoomoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZHMapUtils.zoomOut(zhMapView);
        }
    };
    private MyHandler mHandler;//回放
    private TimerThread timerThread;
    /**
     * Index into tripinfo.trackDetailedList of the point being shown. The timer thread increments
     * it, the seek bar sets it, and message 2 resets it to 0. It may briefly equal the list
     * length, which getPoint treats as the end of the replay.
     */
    private volatile int currentItem = 0;
    private volatile boolean isPause = true;
    private volatile boolean isFinish = false;
    /**
     * Popup marker and direction arrow drawn for the current point; message 3 clears both before
     * drawing the next pair.
     */
    private ZHOverlay oldZhOverlay;
    private ZHOverlay oldAngleZhOverlay;
    /**
     * Milliseconds the timer thread sleeps between points; caculateDuration recomputes it and
     * never leaves it below 500.
     */
    private int PLAY_ITERVAL = 100;
    View.OnClickListener OnPlayOrStopClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengUtils.onEvent(getActivity(), "xingcheng_6", "点击【轨迹播放】");
            // A max of 0 means no track points have been loaded yet, so play does nothing. The
            // thread is created lazily and reused across pause and resume; message 2 discards it
            // so that the next press starts a fresh one.
            if (seekbar.getMax() != 0) {
                isFinish = false;
                if (timerThread == null) {
                    timerThread = new TimerThread(TripTrackFragment.this);
                    timerThread.start();
                }

                if (isPause) {
                    isPause = false;
                    ivButton.setImageResource(R.drawable.icon_stop);
                } else {
                    isPause = true;
                    ivButton.setImageResource(R.drawable.icon_play);
                }
            }
        }
    };
    private volatile boolean isPressSeekbar = false;
    /**
     * Fires for user drags and for the handler's own setProgress calls. A changed value copies the
     * progress into currentItem and posts one more message 3. When the handler sets the value it
     * already has, the listener does not fire, so this does not loop.
     */
    SeekBar.OnSeekBarChangeListener OnSeekBarChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            LogUtil.i("TripTrackFragment", "onPageFinished i : " + i + " ; b : " + b);
            currentItem = i;
            mHandler.sendEmptyMessage(3);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While the bar is held, the timer thread stops advancing, so it cannot fight the
            // drag.
            isPressSeekbar = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isPressSeekbar = false;
        }
    };
    View.OnClickListener OnLocationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Re-centres the map on the point currently selected by currentItem; it does nothing
            // before the track loads.
            MonitorBarBean p = getPoint();
            if (p != null && p.trip != null) {
                MapPointBean mapPointBean = new MapPointBean();
                mapPointBean.lon = p.trip.longitude;
                mapPointBean.lat = p.trip.latitude;
                mapPointBean.resId = R.drawable.ic_my_locotion;
                ZHMapUtils.centerScreen(zhMapView, mapPointBean, -1);
            }
        }
    };
    View.OnClickListener OnSwitchTagClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengUtils.onEvent(getActivity(), "xingcheng_5", "点击【速度/油耗模式】");
            if (isSpeed) {
                ivSwitch.setImageResource(R.drawable.ic_oil);
                isSpeed = false;
            } else {
                ivSwitch.setImageResource(R.drawable.ic_speed);
                isSpeed = true;
            }
            // The legend texts and the line colours must both follow isSpeed; the line is redrawn
            // from the already loaded tripinfo without a new request.
            drawTag(isSpeed);
            MapController.showTripZhMapLine(zhMapView, tripinfo, isSpeed);
        }
    };
    private ProgressDialogIndicator dialog;
    CommonCallback<TrackBean> trackCallback = new CommonCallback<TrackBean>(TrackBean.class) {
        @Override
        public void onSuccess(TrackBean messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
            // The reply can arrive after the activity has gone, and getTripInfo needs
            // getActivity() for colour resources, so late replies are dropped.
            if (getActivity() == null || getActivity().isFinishing()) return;
            LogUtil.i(TAG, "onSuccess dayCallback");
            if (messsageBodyObject != null) {
                LogUtil.i(TAG, "messsageBodyObject != null");
                LogUtil.i(TAG, messsageBodyObject.getLons());
                // Each series arrives as an encoded string. getTripInfo treats the first decoded
                // value as absolute and each later one as a delta, and it indexes all five lists
                // by the length of lonList.
                List<Integer> lonList = NumeralCoder.decodeNumber(messsageBodyObject.getLons());
                List<Integer> latList = NumeralCoder.decodeNumber(messsageBodyObject.getLats());
                List<Integer> speedList = NumeralCoder.decodeNumber(messsageBodyObject.getSpeeds());
                List<Integer> oilList = NumeralCoder.decodeNumber(messsageBodyObject.getInstantOils());
                List<Integer> timeList = NumeralCoder.decodeNumber(messsageBodyObject.getTimes());
                String firstTime = messsageBodyObject.getFirstTime();
                tripinfo = getTripInfo(lonList, latList, speedList, oilList, timeList, firstTime);
                if (tripinfo != null && tripinfo.trackDetailedList != null) {
                    // Max is the point count, not the last index, so dragging or playing to the
                    // very end makes currentItem equal the length. getPoint then posts message 2.
                    seekbar.setMax(tripinfo.trackDetailedList.length);
                }
                Rect screenArea = getScreenArea();
                screenArea.bottom = rlSeekbar.getTop() + 50;
                MapController.showTripZhMapLine(zhMapView, tripinfo, isSpeed);
                // Must run after tripinfo is set, because the interval is derived from its point
                // count.
                caculateDuration();
            }
        }

        @Override
        public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {

            return super.onFailure(httpCode, exception, responseMessage, allResponseString);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ProgressDialogIndicator(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built only once and reused on later calls, so listeners and the load
        // callback are registered a single time.
        if (rootView == null) {
            mHandler = new MyHandler(this);
            rootView = inflater.inflate(R.layout.test_map, null);
            zhMapView = (ZHMapView) rootView.findViewById(R.id.zh_mapView);
            ivSwitch = (ImageView) rootView.findViewById(R.id.iv_switch);
            ivSwitch.setOnClickListener(OnSwitchTagClick);
            ivLocation = (ImageView) rootView.findViewById(R.id.iv_location);
            ivLocation.setOnClickListener(OnLocationClick);
            ivZoomIn = (ImageView) rootView.findViewById(R.id.iv_zoomin);
            ivZoomIn.setOnClickListener(OnZoominClick);
            ivZoomOut = (ImageView) rootView.findViewById(R.id.iv_zoomout);
            ivZoomOut.setOnClickListener(OnZoomoutClick);
            llTag = (LinearLayout) rootView.findViewById(R.id.ll_tag);
            tv1 = (TextView) rootView.findViewById(R.id.tv_view1);
            tv2 = (TextView) rootView.findViewById(R.id.tv_view2);
            tv3 = (TextView) rootView.findViewById(R.id.tv_view3);
            tv4 = (TextView) rootView.findViewById(R.id.tv_view4);
            tv5 = (TextView) rootView.findViewById(R.id.tv_view5);
            rlSeekbar = (RelativeLayout) rootView.findViewById(R.id.rl_seekbar);
            seekbar = (SeekBar) rootView.findViewById(R.id.seekbar);
            seekbar.setMax(0);
            seekbar.setOnSeekBarChangeListener(OnSeekBarChange);
            tvStart = (TextView) rootView.findViewById(R.id.tv_starttime);
            tvEnd = (TextView) rootView.findViewById(R.id.tv_endtime);
            tvCurrent = (TextView) rootView.findViewById(R.id.tv_timecurrent);
            ivButton = (ImageView) rootView.findViewById(R.id.iv_button);
            // With no logged-in user, the play listener and the map-load callback are never set,
            // so no track is ever requested.
            if (UserInfoManager.getCurrentUserBaseInfo() == null) {
                alert("用户未登录");
                return rootView;
            }
            mToken = UserInfoManager.getCurrentUserBaseInfo().getToken();
            Bundle bundle = getArguments();
            // getArguments must be present. Missing dates default to -1 and are formatted as they
            // are.
            mCarId = bundle.getString("carId");
            long startDateLong = bundle.getLong("beginDate", -1);
            long endDateLong = bundle.getLong("endDate", -1);
            mBeginDate = TimeUtil.getDate_yyyyMMddHHmmss(startDateLong);
            mEndDate = TimeUtil.getDate_yyyyMMddHHmmss(endDateLong);
            String beginDate = TimeUtil.getDate_MMddHHmm(startDateLong);
            tvStart.setText(beginDate);
            String endDate = TimeUtil.getDate_MMddHHmm(endDateLong);
            tvEnd.setText(endDate);
            ivButton.setOnClickListener(OnPlayOrStopClick);
            zhMapView.showScaleControl(false);
            zhMapView.showZoomControls(false);
            // The track request waits for the map to load so the line can be drawn at once. It
            // goes through the handler so it runs only while the fragment is visible.
            zhMapView.setOnMapLoadedCallback(new ZHMapView.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mHandler.sendEmptyMessage(1);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerThread != null) {
            // As at the end of a replay: the loop sees isFinish and the interrupt ends its sleep.
            isFinish = true;
            timerThread.interrupt();
            timerThread = null;
        }
        if (zhMapView != null) {
            zhMapView.onDestroy();
        }
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // dialog is created in onCreate, so it is non-null here.
        dialog.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (zhMapView != null) {
            zhMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (zhMapView != null) {
            zhMapView.onResume();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 根据当前的tripinfo得到点的坐标
     */
    private MonitorBarBean getPoint() {
        MonitorBarBean monitorBarBean = null;
        if (tripinfo != null && tripinfo.trackDetailedList != null
                && tripinfo.trackDetailedList.length != 0) {
            if (currentItem < tripinfo.trackDetailedList.length) {
                monitorBarBean = new MonitorBarBean();
                LogUtil.i(TAG, "getPoint : " + currentItem);
                TripTrackDetailedListItem trip = tripinfo.trackDetailedList[currentItem];
                int lat = MapController.nmeaToEngine(trip.latitude);
                int lon = MapController.nmeaToEngine(trip.longitude);
                String data;
                if (isSpeed) {
                    data = trip.speed + "km/h";
                } else {
                    data = trip.oil + "L/100km";
                }
                Point p = new Point(lon, lat);
                monitorBarBean.setData(data);
                monitorBarBean.setPoint(p);
                monitorBarBean.time = trip.times;
                monitorBarBean.trip = trip;
            } else {
                LogUtil.i(TAG, "getPoint : finish");
                mHandler.sendEmptyMessage(2);
            }
        }
        return monitorBarBean;
    }

    /**
     * Same as getPoint but for the point after currentItem, which sets the arrow's heading. On the
     * last point it returns that point itself. Unlike getPoint, running past the end posts
     * nothing.
     */
    private MonitorBarBean getNextPoint() {
        MonitorBarBean monitorBarBean = null;
        if (tripinfo != null && tripinfo.trackDetailedList != null
                && tripinfo.trackDetailedList.length != 0) {
            if (currentItem < tripinfo.trackDetailedList.length) {
                monitorBarBean = new MonitorBarBean();
                LogUtil.i(TAG, "getPoint : " + currentItem);
                TripTrackDetailedListItem trip;
                if (currentItem == (tripinfo.trackDetailedList.length - 1)) {
                    trip = tripinfo.trackDetailedList[currentItem];
                } else {
                    trip = tripinfo.trackDetailedList[currentItem + 1];
                }
                int lat = MapController.nmeaToEngine(trip.latitude);
                int lon = MapController.nmeaToEngine(trip.longitude);
                String data;
                if (isSpeed) {
                    data = trip.speed + "km/h";
                } else {
                    data = trip.oil + "L/100km";
                }
                Point p = new Point(lon, lat);
                monitorBarBean.setData(data);
                monitorBarBean.setPoint(p);
                monitorBarBean.time = trip.times;
                monitorBarBean.trip = trip;
            } else {
                LogUtil.i(TAG, "getNextPoint : finish");
            }
        }
        return monitorBarBean;
    }

    /**
     * The ranges must match the colour buckets chosen in getTripInfo.
     */
    private void drawTag(boolean isSpeed) {
        if (isSpeed) {
            tv1.setText("0~30km/h");
            tv2.setText("30~60km/h");
            tv3.setText("60~80km/h");
            tv4.setText("80~100km/h");
            tv5.setText(">100km/h");
        } else {
            tv1.setText("0~10L/100km");
            tv2.setText("10~20L/100km");
            tv3.setText("20~30L/100km");
            tv4.setText("30~40L/100km");
            tv5.setText(">40L/100km");
        }
    }

    /**
     * @param lonList   经度
     * @param latList   纬度
     * @param speedList 速度
     * @param oilList   油耗
     * @param timeList  时间
     */
    public TripInfo getTripInfo(List<Integer> lonList, List<Integer> latList, List<Integer> speedList, List<Integer> oilList, List<Integer> timeList, String firstTime) {
        TripInfo tripInfo = new TripInfo();
        tripInfo.trackDetailedList = new TripTrackDetailedListItem[lonList.size()];
        tripInfo.speedinfoList = new TripSpeedInfoListItem[lonList.size()];
        tripInfo.oilinfoList = new TripOilInfoItem[lonList.size()];

        long preTime = TextUtils.isEmpty(firstTime) ? 0 : Long.parseLong(firstTime);
        int preLon = 0;
        int preLat = 0;
        int preSpeed = 0;
        int preOil = 0;
        for (int i = 0; i < lonList.size(); i++) {
            TripTrackDetailedListItem tripItem = new TripTrackDetailedListItem();//轨迹画线用item
            TripSpeedInfoListItem speedItem = new TripSpeedInfoListItem();//速度与颜色的对应关系
            TripOilInfoItem oilItem = new TripOilInfoItem();//油耗与颜色的对应关系
            // The first entry is absolute; adding it to the initial zeros would give the same
            // result, but setting it directly keeps the intent plain.
            if (i == 0) {
                preLon = lonList.get(i);
                preLat = latList.get(i);
                preSpeed = speedList.get(i);
                preOil = oilList.get(i);
                preTime = preTime + timeList.get(i);
            } else {
                preLon += lonList.get(i);
                preLat += latList.get(i);
                preSpeed += speedList.get(i);
                preOil += oilList.get(i);
                preTime = preTime + timeList.get(i);
            }
            tripItem.longitude = (double) (preLon) / 100000;
            tripItem.latitude = (double) (preLat) / 100000;
            tripItem.speed = preSpeed;
            // Integer division: a running oil sum of 1050 becomes 10, and 1099 also becomes 10.
            tripItem.oil = preOil / 100;
            tripItem.times = preTime;
            tripInfo.trackDetailedList[i] = tripItem;
            //速度与颜色的对应关系
            if (preSpeed >= 0 && preSpeed <= 30) {
                speedItem.colour = getActivity().getResources().getColor(R.color.track_color_level1);
            } else if (30 < preSpeed && preSpeed <= 60) {
                speedItem.colour = getActivity().getResources().getColor(R.color.track_color_level2);
            } else if (60 < preSpeed && preSpeed <= 80) {
                speedItem.colour = getActivity().getResources().getColor(R.color.track_color_level3);
            } else if (80 < preSpeed && preSpeed <= 100) {
                speedItem.colour = getActivity().getResources().getColor(R.color.track_color_level4);
            } else {
                speedItem.colour = getActivity().getResources().getColor(R.color.track_color_level5);
            }
            tripInfo.speedinfoList[i] = speedItem;
            //油耗与颜色的对应关系
            if (preOil / 100 >= 0 && preOil / 100 <= 10) {
                oilItem.colour = getActivity().getResources().getColor(R.color.track_color_level1);
            } else if (10 <= preOil / 100 && preOil / 100 <= 20) {
                oilItem.colour = getActivity().getResources().getColor(R.color.track_color_level2);
            } else if (20 <= preOil / 100 && preOil / 100 <= 30) {
                oilItem.colour = getActivity().getResources().getColor(R.color.track_color_level3);
            } else if (30 <= preOil / 100 && preOil / 100 <= 40) {
                oilItem.colour = getActivity().getResources().getColor(R.color.track_color_level4);
            } else {
                oilItem.colour = getActivity().getResources().getColor(R.color.track_color_level5);
            }
            tripInfo.oilinfoList[i] = oilItem;
        }
        return tripInfo;
    }

    /**
     * 取到手机屏幕宽高
     */
    public Rect getScreenArea() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        return new Rect(0, 0, width, height);
    }

    /**
     * Picks the replay step so that long trips finish in roughly fixed times: 14 minutes for a
     * week or more, 2 minutes for a day or more, and 1 minute for 12 hours or more. Shorter trips
     * take 30 seconds when there are at least 30 points, or 1 second per point when there are
     * fewer.
     */
    private void caculateDuration() {
        String start = tvStart.getText().toString();
        String end = tvEnd.getText().toString();
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end) || tripinfo == null ||
                tripinfo.trackDetailedList == null) {
            return;
        }
        int length = tripinfo.trackDetailedList.length;
        try {
            // The duration is parsed from the requested dates, which carry the year, so a trip
            // over the new year is not negative.
            long startTime = TimeUtil.stringToLong(mBeginDate, "yyyy-MM-dd HH:mm:ss");
            long endTime = TimeUtil.stringToLong(mEndDate, "yyyy-MM-dd HH:mm:ss");
            long tripDuration = endTime - startTime;
            // Example: a 2-day trip with 400 points gives 120000 / 400 = 300 ms, which the floor
            // below raises to 500. A 6-hour trip with 40 points gives 30 / 40 * 1000 = 750 ms.
            if (tripDuration >= 7 * 24 * 60 * 60 * 1000) {
                // With zero points, the integer branches throw ArithmeticException. The catch
                // keeps the previous interval, which the floor below then lifts to at least 500. A
                // failed date parse is handled the same way.
                PLAY_ITERVAL = 14 * 60 * 1000 / length;
            } else if (tripDuration >= 24 * 60 * 60 * 1000) {
                PLAY_ITERVAL = 2 * 60 * 1000 / length;
            } else if (tripDuration >= 12 * 60 * 60 * 1000) {
                PLAY_ITERVAL = 60 * 1000 / length;
            } else if (length >= 30) {
                // This branch only runs when length is at least 30, so the double division never
                // divides by zero.
                PLAY_ITERVAL = (int) (30.0 / length * 1000);
            } else {
                PLAY_ITERVAL = 1 * 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (PLAY_ITERVAL < 500) {
            PLAY_ITERVAL = 500;
        }
        LogUtil.i("ModelTrackFragment", PLAY_ITERVAL + "毫秒");
        LogUtil.i("ModelTrackFragment", length + "长度");
    }

    /**
     * 播放线程
     */
    class PlayThread extends Thread {
        @Override
        public void run() {
            super.run();
        }
    }

    /**
     * 定时器
     */
    class TimerThread extends Thread {
        /**
         * Holds the fragment weakly, so a running thread does not keep it alive. The loop itself
         * reads the outer fields directly.
         */
        WeakReference<TripTrackFragment> mThreadFragmentRef;

        public TimerThread(TripTrackFragment fragment) {
            mThreadFragmentRef = new WeakReference<TripTrackFragment>(fragment);
        }

        /**
         * Keeps advancing currentItem and posting message 3 while playing and the user is not
         * dragging the bar. The loop exits only after message 2 or onDestroy sets isFinish.
         */
        @Override
        public void run() {
            super.run();
            if (mThreadFragmentRef != null && mThreadFragmentRef.get() != null) {
                while (true) {
                    // isPause only skips the step; the loop keeps running until isFinish is set.
                    if (isFinish) {
                        break;
                    } else {
                        if (!isPause && !isPressSeekbar) {
                            // Incrementing here and drawing in the handler keeps all view and map
                            // work on the main thread. Passing the end is detected by getPoint,
                            // not by this loop.
                            currentItem += 1;
                            mHandler.sendEmptyMessage(3);
                            try {
                                // An interrupt from message 2 or onDestroy cuts this sleep short,
                                // so isFinish is seen without waiting a full interval.
                                sleep(PLAY_ITERVAL);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    private class MyHandler extends SafeHandler<TripTrackFragment> {
        public MyHandler(TripTrackFragment trackFragment) {
            super(trackFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TripTrackFragment fragment = getInnerObject();
            // Messages that arrive while the fragment is not visible are dropped, including the
            // message 1 track request.
            if (fragment != null && fragment.isVisible()) {
                if (msg.what == 3) {
                    // Keeps the bar in step with the timer thread. If the value changes, the bar's
                    // listener posts one more message 3, which redraws the same point.
                    seekbar.setProgress(currentItem);
                    MonitorBarBean p = getPoint();
                    MonitorBarBean nextPoint = getNextPoint();
                    //由于这个时候只有点没有线段，由于这个时候item=0，nextPoint也是第一条，第一条和第一条组成的线段不会产生，就不允许此点去和下一个点连线，就不会画点了，所以这里排除点后面的点
                    if (currentItem != 0 && p != null && p.trip != null && nextPoint != null && nextPoint.trip != null) {
                        /**
                         * 1. 清除上一个图标
                         * 2. 再标记新的图标
                         */
                        MapPointBean mapPointBean = new MapPointBean();
                        mapPointBean.lon = p.trip.longitude;
                        mapPointBean.lat = p.trip.latitude;
                        mapPointBean.resId = R.mipmap.arrow;

                        MapPointBean nextMapPoint = new MapPointBean();
                        nextMapPoint.lon = nextPoint.trip.longitude;
                        nextMapPoint.lat = nextPoint.trip.latitude;
                        nextMapPoint.resId = R.mipmap.arrow;
                        Bundle bundle = new Bundle();
                        bundle.putString("showExtra", p.getData());
                        // The popup layout reads the label and its colour from this bundle.
                        bundle.putInt("text_color", Color.parseColor("#333333"));

                        mapPointBean.extraBundle = bundle;

                        if (oldZhOverlay != null && oldAngleZhOverlay != null) {
                            ZHMapUtils.clearOverlay(oldZhOverlay);
                            ZHMapUtils.clearOverlay(oldAngleZhOverlay);
                        }
                        oldZhOverlay = ZHMapUtils.addMarkerWithDrawable(getActivity(), zhMapView, mapPointBean, R.layout.layout_map_track_pop);
                        // The arrow's angle comes from the heading between the current and next
                        // points. On the last point both are the same.
                        oldAngleZhOverlay = ZHMapUtils.addMarkerWithAngle(zhMapView, mapPointBean, nextMapPoint, 0.5f, 0);
                    }
                } else if (msg.what == 2) {
                    LogUtil.i(TAG, "tripfinish");
                    // Stops the timer loop and resets the play state and the index. Nulling the
                    // thread lets the next play press create a new one, because a finished Thread
                    // cannot be restarted.
                    isFinish = true;
                    isPause = true;
                    fragment.ivButton.setImageResource(R.drawable.icon_play);
                    currentItem = 0;
                    if (timerThread != null) {
                        timerThread.interrupt();
                        timerThread = null;
                    }
                } else if (msg.what == 1) {
                    // Triggered by the map-load callback. The dialog is passed to the request, and
                    // trackCallback receives the result.
                    AnalysisLogic.getTrackData(getActivity(), mCarId, mBeginDate, mEndDate, dialog, trackCallback);
                }
            }
            super.handleMessage(msg);
        }
    }

}
