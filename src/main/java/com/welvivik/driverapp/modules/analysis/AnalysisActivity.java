/*
 * Shows one day of a driver's trips: day totals, the vehicle's overall mileage and consumption,
 * and a trip list, with a popup month calendar for picking days. onCreate runs initView, which
 * binds views, builds the calendar popup and sets fuel or gas labels from the user's car flag,
 * then initData, which asks for the current month. monthCallback records which dates have trips,
 * marks them on the calendar and, on first load, requests the last listed date. dayCallback then
 * fills the totals and the TripAdapter. The title text holds the shown date and is the cursor that
 * the arrows, calendar and today button all read or write; mHasDataDates is the list the arrows
 * walk.
 */
package com.welvivik.driverapp.modules.analysis;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.analysis.beans.MyDayTripBundle;
import com.welvivik.driverapp.modules.analysis.beans.TripBean;
import com.welvivik.driverapp.modules.analysis.beans.TripMonthItem;
import com.welvivik.driverapp.modules.analysis.logic.AnalysisLogic;
import com.welvivik.driverapp.modules.analysis.views.EventDecorator;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.utils.TimeUtil;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 行程分析
 */
public class AnalysisActivity extends TitlebarActivity {
    private static final String TAG = AnalysisActivity.class.getSimpleName();
    private Button btToday;
    private TextView tvOilBank;
    private TextView tvAllDistance, tvSumDistance, tvSumOil, tvDayOilTitle, tvAllOilTitle;
    private TextView tvAllOil, tvSumOtherOil, tv_day_average;
    private TextView tvDayOtherOilTitle, tvDayAverageTitle;

    private View llTopInfo;
    private ListView lvTrip;
    private TripAdapter mAdapter;
    private ProgressDialogIndicator dialog;

    private TextView titleView, emptyView;
    private RelativeLayout title_bar;
    // 用户车辆是燃油车还是天然气车（1为燃油车）
    private int userInfoCarFlag;
    /**
     * Car type from the latest day response. Only "1" selects litre labels in the totals and in
     * every list row; null (before any response) or any other value selects kg labels.
     */
    private String carFlag;
    private ImageView ivLeft, ivBack, ivRight;
    /**
     * Full-screen popup holding the calendar, built once in createCalendarPop; every isShowing
     * check on it relies on initView having run.
     */
    private PopupWindow pop_calender;
    private MaterialCalendarView calendarView;


    /**
     * The back icon closes the activity directly, without first closing the calendar popup the way
     * onBackPressed does.
     */
    View.OnClickListener OnBackClick = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Logs an analytics event and opens the oil ranking; initView makes this link visible only for
     * fuel cars.
     */
    View.OnClickListener OnOilClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengUtils.onEvent(AnalysisActivity.this, "xingcheng_paihang", "2级_油耗排行榜");
            Intent intent = new Intent(AnalysisActivity.this, OilRankingActivity.class);
            startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            UmengUtils.onEvent(AnalysisActivity.this, "xingcheng_xiangqing", "2级_行程分析详情");
            // The position indexes the adapter's list directly; no header views are added to the
            // ListView here.
            TripBean bean = mAdapter.mlist.get(position);
            //根据当前点击的行程的开始时间查找所在日期
            long startTime = bean.getStartTime();
            String tripId = bean.getTripId();
            // The trip is keyed to the yyyyMMdd day of its start time, so a trip running past
            // midnight opens under the day it began.
            String startDate = TimeUtil.getDate_yyyyMMdd(startTime);
            gotoDetail(bean, startDate, tripId);
        }
    };

    View.OnClickListener OnTodayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Today is loaded whether or not it has trips; a day without data comes back through
            // dayCallback's empty branch.
            long now = System.currentTimeMillis();
            String today = TimeUtil.getDate_yyyyMMdd(now);
            AnalysisLogic.queryTripByDay(AnalysisActivity.this, today,
                    dialog, dayCallback);

            // Pages the calendar to the current date so it matches the title set below.
            calendarView.setCurrentDate(new Date());

            titleView.setText(TextUtils.isEmpty(today) ? "" : today);


        }
    };


    /**
     * Single callback for every path that loads a day (arrows, calendar pick, today button, first
     * month load). It ends by closing the popup, so picking a day returns the user to the list.
     */
    CommonCallback<MyDayTripBundle> dayCallback = new CommonCallback<MyDayTripBundle>(MyDayTripBundle.class) {
        @Override
        public void onSuccess(MyDayTripBundle messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
            // Per the inline note, a null getActivity() means the activity is gone and no views
            // are touched.
            if (getActivity() == null) { //activity销毁
                return;
            }
            // A null body or null list counts as a day without trips: totals reset in litre units
            // whatever the car type, list and summary hidden, empty view shown. An empty but
            // non-null list takes the else branch instead.
            if (messsageBodyObject == null || messsageBodyObject.getList() == null) {
                tvSumDistance.setText("0km");
                tvSumOil.setText("0L");
                tvSumOtherOil.setText("0L");
                tv_day_average.setText("0L/100km");
                lvTrip.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                llTopInfo.setVisibility(View.GONE);
            } else {
                lvTrip.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                llTopInfo.setVisibility(View.VISIBLE);
                List<TripBean> list = messsageBodyObject.getList();
                // The adapter swaps in the new list and notifies; rows read carFlag when they are
                // bound.
                mAdapter.update(list);

                tvAllDistance.setText(messsageBodyObject.geteMil() + "km");//设置车的总里程
                tvSumDistance.setText(messsageBodyObject.getDayLen() + "km");
                carFlag = messsageBodyObject.getCarFlag();
                // Only the exact string "1" picks the oil getters and titles; anything else reads
                // the gas getters and uses kg units, so both values and units switch together.
                if (!TextUtils.isEmpty(carFlag) && "1".equals(carFlag)) {
                    tvAllOil.setText(messsageBodyObject.geteOil() + "L");
                    tvSumOil.setText(messsageBodyObject.getDayOil() + "L");
                    tvSumOtherOil.setText(messsageBodyObject.getDayOtherOil() + "L");
                    tv_day_average.setText(messsageBodyObject.getDayOilAvg() + "L/100km");
                    tvAllOilTitle.setText("出厂总油耗");
                    tvDayOilTitle.setText("总油耗");
                    tvDayOtherOilTitle.setText("怠速油耗");
                    tvDayAverageTitle.setText("平均油耗");
                } else {
                    tvAllOil.setText(messsageBodyObject.geteGas() + "kg");
                    tvSumOil.setText(messsageBodyObject.getDayGas() + "kg");
                    tvSumOtherOil.setText(messsageBodyObject.getDayOtherGas() + "kg");
                    tv_day_average.setText(messsageBodyObject.getDayGasAvg() + "kg/100km");
                    tvAllOilTitle.setText("出厂总耗气");
                    tvDayOilTitle.setText("总耗气");
                    tvDayOtherOilTitle.setText("怠速耗气");
                    tvDayAverageTitle.setText("平均耗气");
                }
            }
            // The popup may already be closed when the day came from an arrow, hence the check.
            if (pop_calender.isShowing()) {
                pop_calender.dismiss();
            }
        }

        @Override
        public boolean onFailure(int httpCode, Exception e, CommonMessage commonMessage, String allResponseString) {
            if (AnalysisActivity.this == null) {
                return super.onFailure(httpCode, e, commonMessage, allResponseString);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvSumDistance.setText("0km");
                    tvSumOil.setText("0L");
                    tvSumOtherOil.setText("0L");
                    tv_day_average.setText("0L/100km");
                    lvTrip.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    llTopInfo.setVisibility(View.GONE);
                    if (pop_calender.isShowing()) {
                        pop_calender.dismiss();
                    }
                }
            });
            return super.onFailure(httpCode, e, commonMessage, allResponseString);
        }
    };

    /**
     * Steps back one entry in mHasDataDates, using the title as the cursor. With list [A,B,C] and
     * title B, index 1 loads A. With title A, index 0 does nothing.
     */
    View.OnClickListener OnLeftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mHasDataDates == null || mHasDataDates.size() == 0) {
                return;
            }
            String title = titleView.getText().toString();
            int index = mHasDataDates.indexOf(title);
            // A title missing from the list (-1) moves only when it equals today, and then jumps
            // to the list's last entry: today unlisted with [A,B,C] loads C. Any other unlisted
            // title stays put.
            String now_date = TimeUtil.getDate_yyyyMMdd(System.currentTimeMillis());
            if (index > 0) {
                String date = mHasDataDates.get(index - 1);
                AnalysisLogic.queryTripByDay(AnalysisActivity.this, date, dialog, dayCallback);
                titleView.setText(TextUtils.isEmpty(date) ? "" : date);
            } else if (index == -1) {
                if (TextUtils.equals(now_date, title)) {
                    index = mHasDataDates.size() - 1;
                    String date = mHasDataDates.get(index);
                    AnalysisLogic.queryTripByDay(AnalysisActivity.this, date, dialog, dayCallback);
                    titleView.setText(TextUtils.isEmpty(date) ? "" : date);
                }
            }
        }
    };

    View.OnClickListener OnRightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The list is null or empty until a month response or a calendar pick fills it, so the
            // arrows are inert before then.
            if (mHasDataDates == null || mHasDataDates.size() == 0) {
                return;
            }
            String title = titleView.getText().toString();
            int index = mHasDataDates.indexOf(title);
            // Steps forward one entry and stops at the last index. An unlisted title gives -1,
            // which is below size-1 for any non-empty list, so [A,B,C] with an unlisted title
            // loads A.
            if (index < mHasDataDates.size() - 1) {
                String date = mHasDataDates.get(index + 1);
                AnalysisLogic.queryTripByDay(AnalysisActivity.this, date, dialog, dayCallback);
                titleView.setText(TextUtils.isEmpty(date) ? "" : date);
            }
        }
    };

    /**
     * isFirstView is set in onCreate and cleared after the first month response, on success or
     * failure, so only the first month load chooses a day on its own.
     */
    private boolean isFirstView, isInitCalendar;
    private List<TripMonthItem> listMonth;
    OnDateSelectedListener mOnDateSelectedListener = new OnDateSelectedListener() {
        @Override
        public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
            // Builds a zero-padded yyyyMMdd key. CalendarDay months are zero-based, so getMonth()
            // 2 becomes 3 and pads to "03", and day 7 pads to "07".
            if (date != null) {
                int year = date.getYear();
                int mon = date.getMonth() + 1;
                int day = date.getDay();
                String strMonth;
                if (mon < 10) {
                    strMonth = "0" + mon;
                } else {
                    strMonth = "" + mon;
                }
                String strday;
                if (day < 10) {
                    strday = "0" + day;
                } else {
                    strday = "" + day;
                }
                int index = -1;
                if (mMonthHasDataDates != null) {
                    index = mMonthHasDataDates.indexOf(year + strMonth + strday);
                }
                // Only days in the most recently fetched month list are accepted. Any other day,
                // or a pick before a month list arrives, shows an alert and leaves the popup open.
                if (index == -1) {
                    alert("当日没有行程数据");
                    return;
                }
                // Picking a day switches arrow navigation to the list of the month on display.
                mHasDataDates = mMonthHasDataDates;
                titleView.setText(year + strMonth + strday);
                AnalysisLogic.queryTripByDay(getActivity(), year + strMonth + strday, dialog, dayCallback);
            }
        }
    };

    /**
     * Trip dates of the month last fetched, replaced by every month response in server order.
     */
    private ArrayList<String> mMonthHasDataDates;
    /**
     * List the arrows walk. It is taken from the month list only when empty or when a day from
     * that month is picked, so paging calendar months alone does not change where the arrows go.
     */
    private List<String> mHasDataDates;
    /**
     * Handles a month's list of dates with trips: stores them, marks them on the calendar and, on
     * the first view, picks a day to load.
     */
    CommonCallback<List<TripMonthItem>> monthCallback = new CommonCallback<List<TripMonthItem>>() {
        @Override
        public void onSuccess(List<TripMonthItem> messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
            if (getActivity() == null) {
                return;
            }
            // A null body leaves both lists and the calendar unchanged, but isFirstView is still
            // cleared below.
            if (messsageBodyObject != null) {
                ArrayList<CalendarDay> dates = new ArrayList<>();//当月所有有数据的日期集合
                mMonthHasDataDates = new ArrayList<>();
                for (TripMonthItem bean : messsageBodyObject) {
                    String date = bean.tripDate;
                    mMonthHasDataDates.add(date);
                    // Each tripDate goes through TimeUtil.stringToDate and is also compared by
                    // indexOf against title strings, so its format must match the yyyyMMdd titles.
                    CalendarDay day = CalendarDay.from(TimeUtil.stringToDate(date));
                    dates.add(day);
                }
                if (mHasDataDates == null || mHasDataDates.size() == 0) {
                    mHasDataDates = mMonthHasDataDates;//默认初始化
                }
                // A decorator is added per response and earlier ones are kept, so each month
                // fetched keeps its own days marked.
                calendarView.addDecorator(new EventDecorator(0xFF1EBAAB, dates));
                // On first entry the last entry of the month list is shown, i.e. last in server
                // order.
                if (isFirstView) {// 是首次进入, 设置最后一天显示
                    if (mMonthHasDataDates != null && mMonthHasDataDates.size() > 0) {
                        String d = mMonthHasDataDates.get(mMonthHasDataDates.size() - 1);
                        if (!TextUtils.isEmpty(d)) {
                            titleView.setText(d);
                            AnalysisLogic.queryTripByDay(AnalysisActivity.this, d, dialog, dayCallback);
                        } else {
                            // A blank last entry falls back to today's date with zeroed totals and
                            // no day query.
                            Date curDate = new Date(System.currentTimeMillis());
                            String date = TimeUtil.getDate_yyyyMMdd(curDate.getTime());
                            titleView.setText(date);
                            tvSumDistance.setText("0km");
                            tvSumOil.setText("0L");
                            tvSumOtherOil.setText("0L");
                            tv_day_average.setText("0L/100km");
                            lvTrip.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            llTopInfo.setVisibility(View.GONE);
                        }
                    } else {
                        // A month with no trip dates shows today with zeroed totals and no day
                        // request.
                        Date curDate = new Date(System.currentTimeMillis());
                        String date = TimeUtil.getDate_yyyyMMdd(curDate.getTime());
                        titleView.setText(date);
                        tvSumDistance.setText("0km");
                        tvSumOil.setText("0L");
                        tvSumOtherOil.setText("0L");
                        tv_day_average.setText("0L/100km");
                        lvTrip.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        llTopInfo.setVisibility(View.GONE);
                    }


                }
            }
            isFirstView = false;
        }

        @Override
        public boolean onFailure(int httpCode, Exception e, CommonMessage commonMessage, String allResponseString) {
            isFirstView = false;
            return super.onFailure(httpCode, e, commonMessage, allResponseString);
        }
    };

    OnMonthChangedListener onMonthChangedListener = new OnMonthChangedListener() {
        @Override
        public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
            // Builds the yyyyMM key. A zero-based month 10 becomes 11 and needs no padding, while
            // 0 becomes "01". Each page change fetches that month again, and the response also
            // refreshes the decorators.
            if (date != null) {
                int month = date.getMonth() + 1;
                String strMonth;
                if (month < 10) {
                    strMonth = "0" + month;
                } else {
                    strMonth = "" + month;
                }
                int year = date.getYear();
                // 月份改变，进行数据刷新
                AnalysisLogic.queryTripByMonth(getActivity(), year + strMonth, dialog, monthCallback);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no logged-in user only the alert runs: views, dialog and data stay unset. That is
        // why onDestroy and onBackPressed check for null.
        setContentView(R.layout.trip_analysis_fragment_layout);
        //用户没有登录，不给看行程分析
        if (UserInfoManager.getCurrentUserBaseInfo() == null) {
            alert("用户未登录");
        } else {
            dialog = new ProgressDialogIndicator(this);
            isFirstView = true;
            // The car flag is read once here and drives the initial labels until a day response
            // supplies carFlag.
            userInfoCarFlag = UserInfoManager.getCarFlagOilOrGas();
            initView();
            initData();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.release();
        }
        if (pop_calender != null && pop_calender.isShowing()) {
            pop_calender.dismiss();
        }
    }

    private void initView() {
        tvOilBank = (TextView) findViewById(R.id.tv_oil_bank);
        tvOilBank.setOnClickListener(OnOilClick);
        tvSumDistance = (TextView) findViewById(R.id.tv_day_distance);
        tvSumOil = (TextView) findViewById(R.id.tv_day_oil);
        tvSumOtherOil = (TextView) findViewById(R.id.tv_day_otheroil);
        tv_day_average = (TextView) findViewById(R.id.tv_day_average);
        lvTrip = (ListView) findViewById(R.id.lv_trip);
        titleView = (TextView) findViewById(R.id.tv_title_date);
        emptyView = (TextView) findViewById(R.id.empty_view);
        title_bar = (RelativeLayout) findViewById(R.id.title_bar);
        ivLeft = (ImageView) findViewById(R.id.iv_title_left);
        ivLeft.setOnClickListener(OnLeftClick);
        ivRight = (ImageView) findViewById(R.id.iv_title_right);
        ivRight.setOnClickListener(OnRightClick);
        ivBack = (ImageView) findViewById(R.id.btn_back);
        llTopInfo = findViewById(R.id.top_info_ll);
        tvDayOilTitle = (TextView) findViewById(R.id.tv_day_oil_title);
        tvDayOtherOilTitle = (TextView) findViewById(R.id.tv_day_otheroil_title);
        tvDayAverageTitle = (TextView) findViewById(R.id.tv_day_average_title);
        tvAllDistance = (TextView) findViewById(R.id.tv_all_distance);
        tvAllOilTitle = (TextView) findViewById(R.id.tv_all_oil_title);
        tvAllOil = (TextView) findViewById(R.id.tv_all_oil);
        ivBack.setOnClickListener(OnBackClick);
        // The title doubles as the toggle for the calendar popup. Its listener is attached before
        // createCalendarPop, but clicks only arrive after onCreate, by which time the popup
        // exists.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtils.onEvent(AnalysisActivity.this, "xingcheng_rili", "2级_日历");
                if (pop_calender.isShowing()) {
                    pop_calender.dismiss();
                } else {
                    showCalendarPop();
                }
            }
        });
        createCalendarPop();
        //燃油车
        if ("1".equals(String.valueOf(userInfoCarFlag))) {
            // The int flag is compared in string form, so only 1 counts as fuel. Fuel cars see the
            // oil ranking link and litre units and keep the layout's own overall-consumption title
            // and value. Gas cars get kg units and the overall title and value set here.
            tvOilBank.setVisibility(View.VISIBLE);
            tvDayOilTitle.setText("总油耗");
            tvDayOtherOilTitle.setText("怠速油耗");
            tvDayAverageTitle.setText("平均油耗");
            tvSumOil.setText("0L");
            tvSumOtherOil.setText("0L");
            tv_day_average.setText("0L/100km");
        } else {  //天然气车
            tvOilBank.setVisibility(View.GONE);
            tvAllOilTitle.setText("出厂总耗气");
            tvDayOilTitle.setText("总耗气");
            tvDayOtherOilTitle.setText("怠速耗气");
            tvDayAverageTitle.setText("平均耗气");
            tvAllOil.setText("0kg");
            tvSumOil.setText("0kg");
            tvSumOtherOil.setText("0kg");
            tv_day_average.setText("0kg/100km");

        }

    }

    private void initData() {
        // The adapter starts empty so the list can be bound before any data arrives.
        ArrayList<TripBean> tripList = new ArrayList<>();
        mAdapter = new TripAdapter(tripList);
        lvTrip.setAdapter(mAdapter);
        lvTrip.setOnItemClickListener(OnItemClick);

        Date curDate = new Date(System.currentTimeMillis());
        // getDate_yyyyMMdd1 is expected to return dash-separated parts. Only when the split yields
        // exactly three parts is the title set, joined without dashes to match yyyyMMdd keys, and
        // the current month requested.
        String date = TimeUtil.getDate_yyyyMMdd1(curDate.getTime());
        if (date != null && date.contains("-")) {
            String[] dates = date.split("-");
            if (dates.length == 3) {
                String year = dates[0];
                String month = dates[1];
                String day = dates[2];
                titleView.setText(year + month + day);
                AnalysisLogic.queryTripByMonth(AnalysisActivity.this, year + month, dialog, monthCallback);
            }
        }


    }

    private void showCalendarPop() {
        // On API 24 and up the height is set to the screen height minus the title bar's visible
        // bottom, so the popup fills exactly the space below the bar. Older versions keep the
        // MATCH_PARENT size given at construction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            title_bar.getGlobalVisibleRect(visibleFrame);
            int height = title_bar.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            pop_calender.setHeight(height);
            pop_calender.showAsDropDown(title_bar, 0, 0);
        } else {
            pop_calender.showAsDropDown(title_bar, 0, 0);
        }
        LinearLayout.LayoutParams new_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        new_lp.setMargins(0, 30, 0, 30);
        String date = titleView.getText().toString();
        // The calendar opens with the day currently in the title selected.
        Date d = TimeUtil.stringToDate(date);
        calendarView.setSelectedDate(d);//设置当前选中日
    }

    /**
     * 创建日历pop
     */
    private void createCalendarPop() {
        // Inflated without a parent because the view becomes the popup's content.
        View popView = LayoutInflater.from(this).inflate(R.layout.layout_trip_calendar, null);
        calendarView = (MaterialCalendarView) popView.findViewById(R.id.calendarView);
        // Capping the maximum date at today stops future days from being picked.
        calendarView.state().edit().setMaximumDate(new Date()).commit();   //把今天设置为最大日期
        LinearLayout llTrip = (LinearLayout) popView.findViewById(R.id.ll_trip_calendar);
        btToday = (Button) popView.findViewById(R.id.btn_gotoday);
        btToday.setOnClickListener(OnTodayClick);

        calendarView.setOnDateChangedListener(mOnDateSelectedListener);
        calendarView.setOnMonthChangedListener(onMonthChangedListener);//监听
        //创建pop
        pop_calender = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Tapping the popup's outer layout closes it.
        llTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop_calender.isShowing()) {
                    pop_calender.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the calendar popup; only a second one leaves the activity.
        if (pop_calender != null && pop_calender.isShowing()) {
            pop_calender.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens AnalysisDetailActivity with the trip's start and end times, car id, start day as
     * yyyyMMdd, and trip id.
     */
    private void gotoDetail(TripBean tripbean, String tripDate, String tripId) {
        Intent intent = new Intent(this, AnalysisDetailActivity.class);
        intent.putExtra("beginDate", tripbean.getStartTime());
        intent.putExtra("endDate", tripbean.getEndTIme());
        intent.putExtra("carId", tripbean.getCarId());
        intent.putExtra("tripDate", tripDate);
        intent.putExtra("tripId", tripId);
        startActivity(intent);
    }

    /**
     * Variant passing only date, trip id and car id, without begin and end times.
     */
    private void gotoDetail(String tripDate, String tripId, String carId) {
        Intent intent = new Intent(this, AnalysisDetailActivity.class);
        intent.putExtra("tripDate", tripDate);
        intent.putExtra("tripId", tripId);
        intent.putExtra("carId", carId);
        startActivity(intent);
    }

    /**
     * Adapter
     */
    class TripAdapter extends BaseAdapter {
        /**
         * The list is replaced by update, not changed in place; the item click listener reads it
         * directly.
         */
        private List<TripBean> mlist;
        private LayoutInflater mInflater;

        public TripAdapter(List<TripBean> list) {
            // A null list becomes an empty one, so getCount returns 0 rather than failing.
            this.mlist = list == null ? new ArrayList<TripBean>() : list;
            if (mInflater == null) {
                mInflater = LayoutInflater.from(getActivity());
            }
        }

        public void update(List<TripBean> list) {
            this.mlist = list == null ? new ArrayList<TripBean>() : list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public TripBean getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and a ViewHolder kept in the view's tag avoids repeated
            // findViewById calls.
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = mInflater.inflate(R.layout.trip_analysis_item2, null);
                vh.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
                vh.tvDayDistance = (TextView) convertView.findViewById(R.id.tv_day_distance);
                vh.tvDayDistance1 = (TextView) convertView.findViewById(R.id.tv_day_distance1);
                vh.tvSkipDay = (TextView) convertView.findViewById(R.id.tv_trip_skip_day);
                vh.tvOil = (TextView) convertView.findViewById(R.id.tv_oil);
                vh.tvSpeed = (TextView) convertView.findViewById(R.id.tv_speed);
                vh.tvScore = (TextView) convertView.findViewById(R.id.tv_trip_score);
                vh.tvStartTime = (TextView) convertView.findViewById(R.id.tv_trip_starttime);
                vh.tvEndTime = (TextView) convertView.findViewById(R.id.tv_trip_endtime);
                vh.tvAvgTile = (TextView) convertView.findViewById(R.id.tv_oil1);
                vh.tvOilUnit = (TextView) convertView.findViewById(R.id.tv_oil_unit);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            TripBean tripBean = mlist.get(position);
            int score = (int) tripBean.getTripScore();
            // Rows with beyondFlag show the skip-day marker and "/" plus the length driven today.
            // All three views are set back to GONE otherwise because a recycled row may still show
            // them.
            if (tripBean.isBeyondFlag() == false) {
                vh.tvSkipDay.setVisibility(View.GONE);
                vh.tvDayDistance.setVisibility(View.GONE);
                vh.tvDayDistance1.setVisibility(View.GONE);
            } else {
                vh.tvSkipDay.setVisibility(View.VISIBLE);
                vh.tvDayDistance.setVisibility(View.VISIBLE);
                vh.tvDayDistance1.setVisibility(View.VISIBLE);
                //设置当天行程公里数
                vh.tvDayDistance.setText("/" + tripBean.getTripLenToday());
            }
            // The raw score is compared, so only exactly 100 gets the smaller 12 size, leaving
            // room for three digits; every other score uses 16.
            if (tripBean.getTripScore() == 100) {
                vh.tvScore.setTextSize(12);
            } else {
                vh.tvScore.setTextSize(16);
            }

            vh.tvDistance.setText(tripBean.getTripLen() + "");
            vh.tvSpeed.setText(tripBean.getAvgSpeed() + "");
            vh.tvScore.setText(score + "");
            vh.tvStartTime.setText(TimeUtil.getDate_yyyyMMddHHmm(tripBean.getStartTime()));
            vh.tvEndTime.setText(TimeUtil.getDate_yyyyMMddHHmm(tripBean.getEndTIme()));
            // Rows follow the activity's carFlag from the day response, not the user's car flag,
            // choosing oil or gas average and unit.
            if (!TextUtils.isEmpty(carFlag) && "1".equals(carFlag)) {
                vh.tvAvgTile.setText("平均油耗");
                vh.tvOilUnit.setText("(L/100km)");
                vh.tvOil.setText(tripBean.getAvgOil() + "");
            } else {
                vh.tvAvgTile.setText("平均耗气");
                vh.tvOilUnit.setText("(kg/100km)");
                vh.tvOil.setText(tripBean.getAvgGas() + "");
            }


            return convertView;
        }

        class ViewHolder {
            private TextView tvDistance;
            private TextView tvDayDistance;
            private TextView tvDayDistance1;
            private TextView tvSkipDay;
            private TextView tvOil;
            private TextView tvSpeed;
            private TextView tvScore;
            private TextView tvStartTime;
            private TextView tvEndTime;
            private TextView tvAvgTile;
            private TextView tvOilUnit;
        }
    }
}
