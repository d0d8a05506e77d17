/*
 * Shows a car's recorded trip on a map and replays it point by point. Once the map has loaded,
 * handler message 1 requests model info for the route ID; its car ID and time range then drive a
 * track request. The track's encoded longitude, latitude, speed and oil series are decoded into a
 * TripInfo and drawn as a line coloured by speed or by fuel use. A background timer thread and the
 * seek bar both move the shared currentItem index and post message 3, on which the main thread
 * redraws a labelled marker and a direction arrow. Stepping past the last point posts message 2,
 * which stops the thread and rewinds to the start.
 */
package com.welvivik.driverapp.modules.cars;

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
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.analysis.beans.MonitorBarBean;
import com.welvivik.driverapp.modules.analysis.beans.TripInfo;
import com.welvivik.driverapp.modules.analysis.beans.TripOilInfoItem;
import com.welvivik.driverapp.modules.analysis.beans.TripSpeedInfoListItem;
import com.welvivik.driverapp.modules.analysis.beans.TripTrackDetailedListItem;
import com.welvivik.driverapp.modules.cars.entity.ModelBean;
import com.welvivik.driverapp.modules.cars.logic.CarWebRequest;
import com.welvivik.driverapp.utils.MapController;
import com.welvivik.driverapp.utils.NumeralCoder;
import com.welvivik.driverapp.utils.SafeHandler;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.zh_map.map.ZHMapUtils;
import com.welvivik.zh_map.map.ZHMapView;
import com.welvivik.zh_map.map.bean.MapPointBean;
import com.welvivik.zh_map.map.bean.ZHOverlay;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelTrackFragment extends TitlebarFragment {

    private static final String TAG = "ModelTrackFragment";

    private View rootView;
    private ZHMapView zhMapView;
    private ImageView ivSwitch;
    private ImageView ivZoomIn;
    private ImageView ivZoomOut;
    /**
     * True while the legend, marker label and line colouring show speed; false while they show
     * instant fuel use.
     */
    private boolean isSpeed = true;
    private LinearLayout llTag;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private ImageView ivLocation;
    private RelativeLayout rlSeekbar;
    private SeekBar seekbar;

    /**
     * The popup marker and arrow marker drawn by the last message 3, kept so they can be removed
     * before the next pair is added.
     */
    private ZHOverlay oldZhOverlay;
    private ZHOverlay oldAngleZhOverlay;

    private TextView tvStart;
    private TextView tvEnd;
    private ImageView ivButton;
    /**
     * Milliseconds the timer thread sleeps after each one-point step.
     */
    private final static int PLAY_ITERVAL = 500;

    private MyHandler mHandler;
    private String routeId;
    /**
     * Set when the track request fails or its JSON can't be read; while true, the play button only
     * shows an alert.
     */
    private boolean noTrip = false;

    /**
     * Null until tripCallback has decoded a track; getPoint and getNextPoint return null until
     * then.
     */
    private TripInfo tripinfo;
    private String startPointName;
    private String endPointName;

    private ProgressDialogIndicator dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dialog = new ProgressDialogIndicator(getActivity());
        // Needs arguments to have been set on the fragment; a missing key gives a null string.
        routeId = getArguments().getString("route_id");
        startPointName = getArguments().getString("startPointName");
        endPointName = getArguments().getString("endPointName");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is built once and reused on later onCreateView calls, so the handler,
        // listeners and map are not set up twice.
        if (rootView == null) {

            mHandler = new MyHandler(this);

            rootView = inflater.inflate(R.layout.mycar_model_trip, null);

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
            seekbar.setOnSeekBarChangeListener(OnSeekBarChange);

            tvStart = (TextView) rootView.findViewById(R.id.tv_starttime);
            tvEnd = (TextView) rootView.findViewById(R.id.tv_endtime);
            ivButton = (ImageView) rootView.findViewById(R.id.iv_button);
            ivButton.setOnClickListener(OnPlayOrStopClick);

            zhMapView.showZoomControls(false);
            zhMapView.showScaleControl(false);

            // Loading starts only after the map reports it has loaded, through handler message 1,
            // so the request callbacks run on the main thread.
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
        if (timerThread != null)
        {
            // As at the end of a replay: the loop sees isFinish and the interrupt ends its sleep.
            isFinish = true;
            timerThread.interrupt();
            timerThread = null;
        }
        if (zhMapView != null) {
            zhMapView.onDestroy();
        }
        // Drops pending messages so no marker redraw or request runs after the fragment is
        // destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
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

    View.OnClickListener OnZoominClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ZHMapUtils.zoomIn(zhMapView);
        }
    };

    View.OnClickListener OnZoomoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ZHMapUtils.zoomOut(zhMapView);
        }
    };

    View.OnClickListener OnSwitchTagClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Flips between speed and oil mode; the switch icon shows the mode the next tap will
            // select.
            if (isSpeed) {
                ivSwitch.setImageResource(R.drawable.ic_oil);
                isSpeed = false;
            } else {
                ivSwitch.setImageResource(R.drawable.ic_speed);
                isSpeed = true;
            }
            // The legend text and the line colours are both redone so they match the new mode.
            drawTag(isSpeed);
            getScreenArea();
            MapController.showTripZhMapLine(zhMapView, tripinfo, isSpeed);
        }
    };

    CommonCallback<String> tripCallback = new CommonCallback<String>() {

        @Override
        public void onSuccess(String trackBeanStr, CommonMessage commonMessage, String allResponseString) {
            // Responses that arrive after the fragment has left its activity, or without a
            // message, are ignored.
            if (getActivity() != null && commonMessage != null) {
                if (commonMessage.code == CommonMessage.CODE_SUCCESS) {
                    try {
                        noTrip = false;
                        // Each of the four fields is a string that NumeralCoder turns into a list
                        // of integers; a missing field throws JSONException and marks the trip as
                        // absent.
                        JSONObject trackBeanJson = new JSONObject(trackBeanStr);
                        String lons = trackBeanJson.getString("lons");
                        String lats = trackBeanJson.getString("lats");
                        String speeds = trackBeanJson.getString("speeds");
                        String instantOils = trackBeanJson.getString("instantOils");
                        List<Integer> lonList = NumeralCoder.decodeNumber(lons);
                        List<Integer> latList = NumeralCoder.decodeNumber(lats);
                        List<Integer> speedList = NumeralCoder.decodeNumber(speeds);
                        List<Integer> oilList = NumeralCoder.decodeNumber(instantOils);
                        tripinfo = getTripInfo(lonList, latList, speedList, oilList);
                        // The maximum equals the point count, so the bar's last position is one
                        // past the final index; with 120 points, indices run 0 to 119 and progress
                        // 120 makes getPoint post message 2.
                        seekbar.setMax(tripinfo.trackDetailedList.length);
                        Rect rect = getScreenArea();
                        rect.bottom = rlSeekbar.getTop() + 50;
                        MapController.showTripZhMapLine(zhMapView, tripinfo, isSpeed);
                    } catch (JSONException e) {
                        // A malformed track leaves the replay blocked rather than playing partial
                        // data.
                        noTrip = true;
                        e.printStackTrace();
                    }

                } else {
                    noTrip = true;
                    alert(commonMessage.message);
                }
            }
        }

        @Override
        public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
            if (getActivity() != null) {
                // The alert is shown only while the fragment is attached; otherwise the failure is
                // swallowed by returning true.
                alert("该区间内暂无行程信息");
                noTrip = true;
                return super.onFailure(httpCode, exception, responseMessage, allResponseString);
            } else {
                return true;
            }
        }
    };

    CommonCallback<ModelBean> commonCallback = new CommonCallback<ModelBean>() {

        @Override
        public void onSuccess(ModelBean modelBean, CommonMessage commonMessage, String allResponseString) {

            if (getActivity() != null && commonMessage != null) {
                if (commonMessage.code == CommonMessage.CODE_SUCCESS) {
                    // A car ID that is empty or the literal text "null" stops the chain here, so
                    // no track is requested.
                    if (!TextUtils.isEmpty(modelBean.getCarId()) && !modelBean.getCarId().equals("null")) {
                        String startTime = modelBean.getStartTime();
                        String endTime = modelBean.getEndTime();
                        // Both times must be at least ten characters long; otherwise neither label
                        // is filled and no track request is made.
                        if (!(TextUtils.isEmpty(startTime) || startTime.length() < 10) && !(TextUtils.isEmpty(endTime) || endTime.length() < 10)) {
                            tvStart.setText(startTime);
                            tvEnd.setText(endTime);
                            // The labels show the times as received; only the request gets ":00"
                            // appended to each.
                            startTime = startTime + ":00";
                            endTime = endTime + ":00";
                            CarWebRequest.getTrackData(getActivity(), modelBean.getCarId(), startTime, endTime, dialog, tripCallback);
                        }
                    }
                } else {
                    alert(commonMessage.message);
                }
            }
        }
    };

    /**
     * Index of the point being shown, written by the timer thread, the seek bar and message 2, and
     * read on the main thread.
     */
    private volatile int currentItem = 0;

    View.OnClickListener OnLocationClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Centres the map on the point at currentItem; if the index is already past the end,
            // getPoint also posts message 2.
            MonitorBarBean monitorBarBean = getPoint();
            if (monitorBarBean != null && monitorBarBean.trip != null) {
                MapPointBean mapPointBean = new MapPointBean();
                mapPointBean.lon = monitorBarBean.trip.longitude;
                mapPointBean.lat = monitorBarBean.trip.latitude;
                mapPointBean.resId = R.drawable.ic_my_locotion;
                ZHMapUtils.centerScreen(zhMapView, mapPointBean, -1);
            }
        }
    };

    /**
     * Shared with the timer thread: isPause halts stepping, isFinish makes the thread leave its
     * loop.
     */
    private volatile boolean isPause = true;
    private volatile boolean isFinish = false;

    View.OnClickListener OnPlayOrStopClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // isFinish is cleared first so a newly started thread does not exit at once.
            if (noTrip) {
                alert("该区间内暂无行程信息");
            } else {
                isFinish = false;
                // A thread is created only when none exists; message 2 and onDestroy set the field
                // back to null, so the next press after a finished replay starts a fresh one.
                if (timerThread==null) {
                timerThread = new TimerThread(ModelTrackFragment.this);
                timerThread.start();}
                // isPause starts true and message 2 sets it back to true, so the first press after
                // loading or after a finished replay starts playing.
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

    /**
     * While the user holds the seek bar thumb, the timer thread stops advancing so the drag
     * controls the index.
     */
    private volatile boolean isPressSeekbar = false;
    SeekBar.OnSeekBarChangeListener OnSeekBarChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            LogUtil.i(TAG, "onPageFinished i : " + i + " ; b : " + b);
            // Runs for user drags and for setProgress calls made by message 3; either way the
            // index follows the bar and the marker is redrawn.
            currentItem = i;
            mHandler.sendEmptyMessage(3);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isPressSeekbar = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isPressSeekbar = false;
        }
    };

    /**
     * Builds the marker data for currentItem: map-engine coordinates, the label in the current
     * mode, and the raw track item.
     */
    private MonitorBarBean getPoint() {
        MonitorBarBean monitorBarBean = null;
        if (tripinfo != null && tripinfo.trackDetailedList != null) {
            // An index at or beyond the point count counts as the end of the replay; message 2 is
            // posted and null is returned. An empty track ends at index 0.
            if (currentItem < tripinfo.trackDetailedList.length) {
                monitorBarBean = new MonitorBarBean();
                LogUtil.i(TAG, "getPoint : " + currentItem);
                TripTrackDetailedListItem trip = tripinfo.trackDetailedList[currentItem];
                int lat = MapController.nmeaToEngine(trip.latitude);
                int lon = MapController.nmeaToEngine(trip.longitude);
                String data = "";
                // The label matches the legend's unit: 45 in speed mode reads "45km/h", 12 in oil
                // mode reads "12L/100km".
                if (isSpeed) {
                    data = trip.speed + "km/h";
                } else {
                    data = trip.oil + "L/100km";
                }
                Point p = new Point(lon, lat);
                monitorBarBean.setData(data);
                monitorBarBean.setPoint(p);
                monitorBarBean.trip = trip;
            } else {
                LogUtil.i(TAG, "getPoint : finish");
                mHandler.sendEmptyMessage(2);
            }
        }
        return monitorBarBean;
    }

    /**
     * Same as getPoint but for the point after currentItem, used as the arrow's heading target; it
     * also copies the point's time.
     */
    private MonitorBarBean getNextPoint() {
        MonitorBarBean monitorBarBean = null;
        if (tripinfo != null && tripinfo.trackDetailedList != null && tripinfo.trackDetailedList.length != 0) {
            if (currentItem < tripinfo.trackDetailedList.length) {
                monitorBarBean = new MonitorBarBean();
                LogUtil.i(TAG, "getPoint : " + currentItem);
                TripTrackDetailedListItem trip = null;
                // At the last index the point itself is used, so the arrow gets a target even when
                // there is no following point.
                if (currentItem == (tripinfo.trackDetailedList.length - 1)) {
                    trip = tripinfo.trackDetailedList[currentItem];
                } else {
                    trip = tripinfo.trackDetailedList[currentItem + 1];
                }
                int lat = MapController.nmeaToEngine(trip.latitude);
                int lon = MapController.nmeaToEngine(trip.longitude);
                String data = "";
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
     * Rebuilds absolute values from the decoded lists and picks a colour per point for the speed
     * and oil lines; the three arrays all take the longitude list's length, so the other lists
     * must be at least that long.
     */
    public TripInfo getTripInfo(List<Integer> lonList, List<Integer> latList, List<Integer> speedList, List<Integer> oilList) {
        TripInfo tripInfo = new TripInfo();

        tripInfo.trackDetailedList = new TripTrackDetailedListItem[lonList.size()];
        tripInfo.speedinfoList = new TripSpeedInfoListItem[lonList.size()];
        tripInfo.oilinfoList = new TripOilInfoItem[lonList.size()];

        int preLon = 0;
        int preLat = 0;
        int preSpeed = 0;
        int preOil = 0;

        // values after the first are deltas to the previous point
        for (int i = 0; i < lonList.size(); i++) {
            TripTrackDetailedListItem tripItem = new TripTrackDetailedListItem();
            TripSpeedInfoListItem speedItem = new TripSpeedInfoListItem();
            TripOilInfoItem oilItem = new TripOilInfoItem();

            // The first entry of each list is an absolute value; every later entry is added to the
            // running sum.
            if (i == 0) {
                preLon = lonList.get(i);
                preLat = latList.get(i);
                preSpeed = speedList.get(i);
                preOil = oilList.get(i);
            } else {
                preLon += lonList.get(i);
                preLat += latList.get(i);
                preSpeed += speedList.get(i);
                preOil += oilList.get(i);
            }
            // Coordinates are stored in units of 1/100000 degree: longitudes 11300000, 25, -10
            // become 113.0, 113.00025 and 113.00015.
            tripItem.longitude = preLon / 100000.0;
            tripItem.latitude = preLat / 100000.0;
            tripItem.speed = preSpeed;
            // Oil is stored in hundredths and divided with integer division, so 1299 becomes 12
            // and the fraction is lost.
            tripItem.oil = preOil / 100;
            tripInfo.trackDetailedList[i] = tripItem;

            // Bands match the speed legend: 30 gives level 1, 45 level 2, 100 level 4; anything
            // above 100 or below 0 gives level 5.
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

            // The same hundredths-to-whole division picks the band: 1050 gives 10, which the first
            // branch takes as level 1; 2050 gives 20 and level 2; -150 gives -1 and level 5.
            if (preOil / 100 >= 0 && preOil / 100 <= 10) {
                oilItem.colour = getActivity().getResources().getColor(R.color.track_color_level1);
            } else if (10 <= (preOil / 100) && (preOil / 100) <= 20) {
                oilItem.colour = getActivity().getResources().getColor(R.color.track_color_level2);
            } else if (20 <= (preOil / 100) && (preOil / 100) <= 30) {
                oilItem.colour = getActivity().getResources().getColor(R.color.track_color_level3);
            } else if (30 <= (preOil / 100) && (preOil / 100) <= 40) {
                oilItem.colour = getActivity().getResources().getColor(R.color.track_color_level4);
            } else {
                oilItem.colour = getActivity().getResources().getColor(R.color.track_color_level5);
            }
            tripInfo.oilinfoList[i] = oilItem;
        }
        return tripInfo;
    }

    private TimerThread timerThread;

    /**
     * Returns a rectangle covering the default display's full pixel size; needs an attached
     * activity.
     */
    public Rect getScreenArea() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        Rect rect = new Rect(0, 0, width, height);
        return rect;
    }

    class PlayThread extends Thread {
        @Override
        public void run() {
            super.run();
        }
    }

    /**
     * Replay clock. While it is not paused and the seek bar is not held, it advances currentItem
     * by one every PLAY_ITERVAL and posts message 3. It leaves the loop only after message 2 or
     * onDestroy sets isFinish.
     */
    class TimerThread extends Thread {

        /**
         * The thread refers to the fragment through a weak reference only for its start-up check.
         */
        WeakReference<ModelTrackFragment> mThreadFragmentRef;

        public TimerThread(ModelTrackFragment fragment) {
            mThreadFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            super.run();
            // If the fragment is already gone when the thread starts, it returns without entering
            // the loop.
            if (mThreadFragmentRef != null && mThreadFragmentRef.get() != null) {
                while (true) {

                    // The loop has no other exit: only isFinish, set by message 2 or onDestroy,
                    // ends it.
                    if (!isFinish) {
                        // While paused or while the seek bar is held, the loop keeps checking the
                        // flags without advancing the index.
                        if (!isPause && !isPressSeekbar) {
                            currentItem = currentItem + 1;
                            mHandler.sendEmptyMessage(3);
                            try {
                                // An interrupt from message 2 or onDestroy cuts the sleep short so
                                // isFinish is checked at once; the exception is only printed.
                                sleep(PLAY_ITERVAL);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else
                        break;

                }
            } else
                return;
        }
    }

    /**
     * Runs on the thread that created it in onCreateView and handles three codes: 1 starts
     * loading, 2 ends a replay, 3 moves the marker to currentItem.
     */
    private class MyHandler extends SafeHandler<ModelTrackFragment> {

        public MyHandler(ModelTrackFragment innerObject) {
            super(innerObject);
        }

        @Override
        public void handleMessage(Message msg) {
            ModelTrackFragment fragment = getInnerObject();
            // Every message, including the load and finish ones, is dropped while the fragment is
            // not visible.
            if (fragment != null && fragment.isVisible()) {
                if (msg.what == 3) {
                    // When the value differs from the bar's progress, SeekBar calls
                    // onProgressChanged, which copies it back into currentItem and posts another
                    // message 3.
                    fragment.seekbar.setProgress(fragment.currentItem);
                    MonitorBarBean p = fragment.getPoint();
                    MonitorBarBean nextPoint = fragment.getNextPoint();
                    // Index 0 draws nothing, so after a finished replay rewinds to 0 the last
                    // marker stays until the next step.
                    if (currentItem != 0 && p != null && p.trip != null && nextPoint != null && nextPoint.trip != null) {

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
                        bundle.putInt("text_color", Color.parseColor("#333333"));
                        mapPointBean.extraBundle = bundle;
                        // Old overlays are removed only when both exist, so the popup and the
                        // arrow are always replaced together.
                        if (oldZhOverlay != null && oldAngleZhOverlay != null) {
                            ZHMapUtils.clearOverlay(oldZhOverlay);
                            ZHMapUtils.clearOverlay(oldAngleZhOverlay);
                        }
                        // The popup marker shows the point's speed or oil label through the
                        // "showExtra" extra, using the given layout and text colour.
                        oldZhOverlay = ZHMapUtils.addMarkerWithDrawable(getActivity(), zhMapView, mapPointBean, R.layout.layout_map_track_pop);
                        // The arrow marker sits on the current point and is turned toward the next
                        // point.
                        oldAngleZhOverlay = ZHMapUtils.addMarkerWithAngle(zhMapView, mapPointBean, nextMapPoint, 0.5f, 0);
                    }
                } else if (msg.what == 2) {
                    LogUtil.i(TAG, "tripfinish");
                    // Stops the timer loop and pauses, so a later press on play starts from the
                    // beginning with a new thread.
                    fragment.isFinish = true;
                    fragment.isPause = true;
                    fragment.ivButton.setImageResource(R.drawable.icon_play);
                    // Rewinds to the first point; the seek bar is not moved here and follows at
                    // the next message 3.
                    fragment.currentItem = 0;
                    if (fragment.timerThread != null)
                    {
                        // The interrupt ends the thread's sleep so it sees isFinish without
                        // waiting out the interval.
                        fragment.timerThread.interrupt();
                        fragment.timerThread = null;
                    }
                } else if (msg.what == 1) {
                    // Requests the model info for the route; its callback goes on to request the
                    // track.
                    CarWebRequest.getModelInfo(fragment.getActivity(), fragment.routeId, fragment.dialog, fragment.commonCallback);
                }
            }
            super.handleMessage(msg);
        }
    }
}
