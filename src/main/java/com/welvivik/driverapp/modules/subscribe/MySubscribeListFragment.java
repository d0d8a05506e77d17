/*
 * Shows the signed-in user's work orders in a list, and opens a detail screen when a row is
 * tapped. The argument "wotypt_key" sets woType, which picks the title and the type filter sent to
 * the server. onCreateView builds the view and adapter once, onStart calls loadData while the
 * adapter is empty, and loadData's callback parses the response and replaces the adapter contents.
 * onDestroy releases the progress indicator and nulls the adapter, so a response that arrives
 * later changes nothing.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.subscribe.entity.MySubscribeItem;
import com.welvivik.driverapp.modules.subscribe.logic.SubscribeWebRequest;
import com.welvivik.driverapp.utils.CarNumAndVin8Util;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.CommonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySubscribeListFragment extends TitlebarFragment {

    private static final String TAG = MySubscribeListFragment.class.getSimpleName();
    private View rootView;
    private ListView listview1;
    private QuickAdapter<MySubscribeItem> adapter;
    private ProgressDialogIndicator mProgressDialogIndicator;
    private CommonRequest commonRequest;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key, or missing arguments, leaves woType at 0, the unfiltered query, and
            // the title is not set.
            woType = arguments.getInt("wotypt_key", 0);
        }
        initTitlebar();
    }

    private void initTitlebar() {
        TitleBarView titlebar = getTitlebar();
        // Only types 1 and 2 set a title; type 0 keeps whatever title the titlebar already had.
        if (woType == 2) { //我的救援
            titlebar.setTitle("我的救援");
        } else if (woType == 1) {   //我的维修
            titlebar.setTitle("我的维修");
        }
    }

    private int woType;// 0是查全部 1维修 2救援
    private SimpleDateFormat mSimpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat mSimpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private Gson gson = new Gson();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a second onCreateView on the same instance
        // reuses it and keeps the adapter and its loaded rows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.my_subscribe_list_fragment, null);
            listview1 = (ListView) rootView.findViewById(R.id.listview1);
            mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
            listview1.setOnItemClickListener(mOnItemClickListener_list);
            adapter = new QuickAdapter<MySubscribeItem>(getActivity(), R.layout.my_subscribe_list_fragment_item) {
                @Override
                protected void convert(BaseAdapterHelper helper, MySubscribeItem item) {
                    if (item != null) {
                        helper.setText(R.id.textview_title, TextUtils.isEmpty(item.serviceStationName) ? "未知" : item.serviceStationName);
                        // Joins the two item names with two spaces: "A" and "B" give "A  B", only
                        // "B" gives "B", only "A" gives "A  " with trailing spaces, and neither
                        // gives an empty line.
                        helper.setText(R.id.textview_desc1, String.format("%s%s", TextUtils.isEmpty(item.repairItemName) ? "" : item.repairItemName + "  ", TextUtils.isEmpty(item.maintainItemName) ? "" : item.maintainItemName));
                        //车牌/车架号：xxxx
                        helper.setText(R.id.tv_carnumber, String.format(CarNumAndVin8Util.getTitle(item.carNum, item.vin8) + ": %s", CarNumAndVin8Util.carNumAndVin8(item.carNum, item.vin8)));
                        // woCode is written as is, so a null code shows as "null".
                        helper.setText(R.id.tv_wocode, String.format("工单号: %s", item.woCode));
                        helper.setText(R.id.textview_desc2, TextUtils.isEmpty(item.createTime) ? "" : item.createTime);
                    }
                }
            };
            listview1.setAdapter(adapter);
        }
        return rootView;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener_list = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UmengUtils.onEvent(MyAppliation.getApplication(),
                    "wode_yuyue_xiangqing", "3级_我的预约_预约详情");
            // The tapped row's woCode is the only data passed to the detail activity, under the
            // extra key "woCode".
            MySubscribeItem item = adapter.getItem(position);
            startActivity(new Intent(getActivity(), MySubscribeInfoActivity.class).putExtra("woCode", item.woCode));
        }
    };

    @Override
    public void onDestroy() {
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
        }
        // Nulling the adapter makes a network callback that finishes after destruction skip its
        // update through the null check in onSuccess.
        adapter = null;

        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Data is fetched only while the list is empty. A filled list is not refreshed when the
        // user comes back from the detail screen, but an empty one is fetched again on every
        // start.
        if (adapter == null || adapter.getCount() == 0) {
            loadData();
        }
        super.onStart();
    }

    private void loadData() {
        LogUtil.d(TAG, "invoke firstLoadData");
        // With no signed-in user nothing is requested and the list stays empty.
        if (UserInfoManager.getCurrentUserBaseInfo() != null) {
            // Any request still in flight is cancelled first, so two responses can't race to fill
            // the adapter.
            if (commonRequest != null) {
                commonRequest.cancel();
            }
            commonRequest = SubscribeWebRequest.getMySubscribList(getActivity(),
                    woType == 0 ? "" : String.valueOf(woType),
                    mProgressDialogIndicator, new CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s, CommonMessage commonMessage, String s1) {
                            // getActivity() is null once the fragment is detached; the response is
                            // then dropped.
                            if (getActivity() != null) {
                                try {
                                    Type type = new TypeToken<List<MySubscribeItem>>() {
                                    }.getType();
                                    // The payload is a JSON object whose "list" array is turned
                                    // back into a string, so Gson can map it to MySubscribeItem
                                    // objects.
                                    JSONArray jsonArray = new JSONObject(commonMessage.data).getJSONArray("list");
                                    String items = jsonArray.toString();
                                    List<MySubscribeItem> list = gson.fromJson(items, type);
                                    // An empty or null list only shows the alert and leaves the
                                    // rows already shown in place.
                                    if (list == null || list.size() == 0) {
                                        alert("暂无预约工单");
                                    } else {
                                        if (adapter != null) {
                                            adapter.clear();
                                            adapter.addAll(list);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed data, or data without a "list" key, shows the same
                                    // message as an empty result.
                                    alert("暂无预约工单");
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

}
