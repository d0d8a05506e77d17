/*
 * Lists the user's cars from the server and returns the tapped one as a ChooseCarEvent carrying
 * its id and code, then closes the activity. The fragment stays on the event bus from onCreate to
 * onDestroy. A current-car change refetches at once. A car-number change clears the list so the
 * next onStart refetches. Each load cancels the previous request, clears CarManager's cache and
 * the adapter, and repopulates both only when the response has cars.
 */
package com.welvivik.driverapp.modules.butler;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.butler.bean.ChooseCarEvent;
import com.welvivik.driverapp.modules.cars.IMyCarListView;
import com.welvivik.driverapp.modules.cars.MyCarListFragment;
import com.welvivik.driverapp.modules.cars.entity.MyCarListBundle;
import com.welvivik.driverapp.modules.cars.events.CarNumberChangedEvent;
import com.welvivik.driverapp.modules.cars.events.SetCurrentCarEvent;
import com.welvivik.driverapp.modules.cars.logic.CarManager;
import com.welvivik.driverapp.modules.cars.logic.CarWebRequest;
import com.welvivik.driverapp.utils.CarNumAndVin8Util;
import com.welvivik.driverapp.utils.DisplayUtil;
import com.welvivik.driverapp.utils.StringUtils;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.OkNetCall;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择车辆
 *
 */
public class ChooseCarFragment extends TitlebarFragment {
    private static final String TAG = MyCarListFragment.class.getSimpleName();
    private View rootView;
    private ListView listview1;
    private QuickAdapter<MyCarListBundle.CarInfoItem> adapter;
    private ProgressDialogIndicator mProgressDialogIndicator;
    /**
     * Set only when the host activity implements IMyCarListView. It is used to show the empty
     * state.
     */
    private IMyCarListView iMyCarListView;
    /**
     * The in-flight list request, kept so a new load can cancel it.
     */
    private OkNetCall commonRequest;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusManager.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and adapter are built once and reused if the view is re-created.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mycar_list_fragment, null);
            listview1 = (ListView) rootView.findViewById(R.id.listview1);
            mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
            listview1.setOnItemClickListener(mOnItemClickListener_list);

            adapter = new QuickAdapter<MyCarListBundle.CarInfoItem>(getActivity(), R.layout.mycar_list_fragment_item) {

                @Override
                protected void convert(BaseAdapterHelper helper, final MyCarListBundle.CarInfoItem item) {

                    if (item != null) {
                        helper.setText(R.id.textview_title, CarNumAndVin8Util.carNumOrVin8(item.carCode, item.vin8));

                        // The chassis-number line is shown only when the car has a plate code.
                        helper.setText(R.id.tv_car_vin8, TextUtils.isEmpty(item.vin8) ? "未知" : "底盘号 : " + item.vin8);
                        helper.setVisible(R.id.tv_car_vin8, !TextUtils.isEmpty(item.carCode));

                        helper.setText(R.id.textview_desc, String.format("主：%s    副：%s", StringUtils.getNameString(item.mainDriver, 6), StringUtils.getNameString(item.subDriver, 6)));
                        // status 1 marks the current car. It gets the current icon, white
                        // backgrounds and no margins. Other cars get a 10dp horizontal inset and a
                        // rounded background.
                        helper.setVisible(R.id.imageview_current, item.status == 1);

                        helper.setText(R.id.textview_teamname, StringUtils.getNameString(item.teamName, 10, "未知"));

                        View rootView = helper.getView(R.id.root_view);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                        if (item.status == 1) {
                            helper.setBackgroundRes(R.id.row_userinfo, R.color.white);
                            helper.setBackgroundRes(R.id.root_view, R.color.white);
                            layoutParams.setMargins(0, 0, 0, 0);
                        } else {
                            helper.setBackgroundRes(R.id.row_userinfo, R.color.colorBackgroud);
                            helper.setBackgroundRes(R.id.root_view, R.drawable.bg_white_corner10);
                            layoutParams.setMargins(DisplayUtil.dip2px(10), 0, DisplayUtil.dip2px(10), 0);
                        }
                        rootView.setLayoutParams(layoutParams);
                    }

                }
            };
            listview1.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {

        EventBusManager.unregister(this);
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();

        }
        // Nulled here, so a response arriving after destruction skips the adapter through the null
        // checks in onSuccess.
        adapter = null;
        super.onDestroy();
    }


    @Override
    public void onStart() {
        getTitlebar().setTitle(R.string.title_my_car);
        // A fetch happens only when nothing is loaded. Returning to the screen reuses the list
        // unless enableReloadDataFlag emptied it.
        if (adapter == null || adapter.getCount() == 0) {
            loadCarListData();
        }
        super.onStart();
    }

    private void loadCarListData() {
        LogUtil.d(TAG, "invoke loadCarListData");
        if (commonRequest != null) {
            commonRequest.cancel();
        }
        commonRequest = CarWebRequest.getMyCarList(getActivity(), mProgressDialogIndicator, new CommonCallback<MyCarListBundle>() {
            @Override
            public void onSuccess(MyCarListBundle myCarListBundle, CommonMessage commonMessage, String allResponseString) {
                // The cache is cleared before the contents are checked. An empty response
                // therefore leaves no cached list and shows the host's empty view when available.
                CarManager.clearCache();
                if (adapter != null) {
                    adapter.clear();
                }
                if (myCarListBundle.list != null && myCarListBundle.list.size() != 0) {
                    CarManager.cacheMyCarList(myCarListBundle);
                    if (adapter != null) {
                        adapter.addAll(myCarListBundle.list);
                    }
                } else if (iMyCarListView != null) {
                    iMyCarListView.showEmptyView();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof IMyCarListView) {

            iMyCarListView = (IMyCarListView) activity;
        }
        super.onAttach(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetCurrentCarEvent event) {
        LogUtil.d(TAG, "收到事件： 当前车辆被改变");
        if (event != null) {
            loadCarListData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCarNumberChanged(CarNumberChangedEvent event) {
        // Clearing the adapter makes getCount zero, which makes the next onStart reload.
        enableReloadDataFlag();
    }

    private void enableReloadDataFlag() {
        LogUtil.d(TAG, "## enableReloadDataFlag");
        if (adapter != null) {
            adapter.clear();
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener_list = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MyCarListBundle.CarInfoItem item = adapter.getItem(position);
            // The subscriber receives only the car's id and code.
            ChooseCarEvent event = new ChooseCarEvent(item.carId, item.carCode);

            EventBusManager.post(event);
            getActivity().finish();
        }
    };
}
