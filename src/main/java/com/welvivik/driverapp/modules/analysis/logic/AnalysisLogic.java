/*
 * Builds the network requests for trip analysis: month and day trip queries, a vehicle track query
 * and a trip detail query. Each method creates a request through RequestBuilder, attaches the
 * progress dialog and callback, executes it, and returns the OkNetCall. For the month and day
 * queries, a Gson TypeToken is set on the callback first so the response body is parsed into the
 * bean type the callback expects.
 */
package com.welvivik.driverapp.modules.analysis.logic;

import android.content.Context;

import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.analysis.beans.MyDayTripBundle;
import com.welvivik.driverapp.modules.analysis.beans.TrackBean;
import com.welvivik.driverapp.modules.analysis.beans.TripMonthItem;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.OkNetCall;
import com.welvivik.oknet2.RequestBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AnalysisLogic {

    //按月查询有行程的天数
    public static OkNetCall queryTripByMonth(Context context, String month, ProgressDialogIndicator dialog, CommonCallback<List<TripMonthItem>> commonCallback) {
        String url = "http://api.example:18080/api/vendor/tripAnalysis/queryTripByMonth";
        // The anonymous subclass keeps the generic List<TripMonthItem> type at runtime, which is
        // what lets the parser build a typed list.
        TypeToken<List<TripMonthItem>> clazzTypeToken = new TypeToken<List<TripMonthItem>>() {
        };
        // The response type is set only when a callback is given. With a null callback the request
        // still runs.
        if (commonCallback != null) {
            commonCallback.setResponseType(clazzTypeToken);
        }
        return RequestBuilder.with(context)
                .URL(url)
                .para("month", month)//201712
                .progress(dialog)
                .onSuccess(commonCallback)
                .excute();
    }

    //按日查询行程信息
    public static OkNetCall queryTripByDay(Context context, String day, ProgressDialogIndicator dialog, CommonCallback<MyDayTripBundle> commonCallback) {
        String url = "http://api.example:18080/api/vendor/tocapp/queryTripByDay";
        // The same TypeToken pattern is used here for a single MyDayTripBundle body.
        TypeToken<MyDayTripBundle> clazzTypeToken = new TypeToken<MyDayTripBundle>() {
        };
        if (commonCallback != null) {
            commonCallback.setResponseType(clazzTypeToken);
        }
        return RequestBuilder.with(context)
                .URL(url)
                .para("day", day)//20180122
                .progress(dialog)
                .onSuccess(commonCallback)
                .excute();
    }

    //获取车辆实时轨迹数据
    public static OkNetCall getTrackData(Context context, String carId, String beginDate, String endDate, ProgressDialogIndicator dialog, CommonCallback<TrackBean> commonCallback) {
        String url = "http://api.example:18080/api/vendor/realTimeMonitor/queryTrack";
        UserInfoManager.getCurrentUserBaseInfo().getToken();
        // This request takes the car and a begin and end date, plus a fixed zoom of "1". No
        // response type is set on the callback in this method.
        return RequestBuilder.with(context)
                .URL(url)
                .para("carId", carId)
                .para("beginDate", beginDate)
                .para("endDate", endDate)
                .para("zoom", "1")//轨迹抽稀
                .progress(dialog)
                .onSuccess(commonCallback)
                .excute();
    }

    //获取行程详情
    public static OkNetCall getTrackDetail(Context context, String tripid, String tripDate, ProgressDialogIndicator dialog, CommonCallback<String> commonCallback) {
        String url = "http://api.example:18080/api/vendor/tripAnalysis/queryTripInfo";
        // The callback is typed String, so the detail arrives as raw text. The token here comes
        // from the application's user info, not from UserInfoManager.
        return RequestBuilder.with(context)
                .URL(url)
                .progress(dialog)
                .para("tripId", tripid)
                .para("tripDate", tripDate)
                .para("token", MyAppliation.getApplication().getUserInfo().getToken())
                .onSuccess(commonCallback)
                .excute();
    }
}
