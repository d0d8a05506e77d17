/*
 * A list of the driver's cars where one can be picked as the current car. The car list comes from
 * the "items" argument, and the row whose status is 1 starts as the selection. Tapping a row only
 * moves selectedPosition and redraws the list. The title bar's confirm action then either finishes
 * the activity, when nothing or the already-current car is picked, or calls
 * CarWebRequest.setCurrentCar. A successful request posts a SetCurrentCarEvent and finishes the
 * activity. Only one request is kept in commonRequest: it is cancelled before a new one starts and
 * again in onDestroy.
 */
package com.welvivik.driverapp.modules.cars;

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
import com.welvivik.driverapp.modules.cars.entity.MyCarListBundle;
import com.welvivik.driverapp.modules.cars.events.SetCurrentCarEvent;
import com.welvivik.driverapp.modules.cars.logic.CarWebRequest;
import com.welvivik.driverapp.utils.CarNumAndVin8Util;
import com.welvivik.driverapp.utils.DisplayUtil;
import com.welvivik.driverapp.utils.StringUtils;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.OkNetCall;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

public class MyCarSetCurrentFragment extends TitlebarFragment {
    private View rootView;
    private MyCarListBundle myCarListBundle;
    private ListView listview1;

    private QuickAdapter<MyCarListBundle.CarInfoItem> adapter;
    /**
     * Holds -1 when no car in the list has status 1 and the user has not tapped a row.
     */
    private int selectedPosition;//当前选中的车

    private ProgressDialogIndicator mProgressDialogIndicator;

    private OkNetCall commonRequest;
    private AdapterView.OnItemClickListener mOnItemClickListener_list = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No request is made here; the choice is sent only when the title bar button is
            // pressed, and the redraw moves the selection marker.
            selectedPosition = position;
            adapter.notifyDataSetChanged();
        }
    };


    private View.OnClickListener mOnClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With nothing selected, confirming just closes the screen.
            if (selectedPosition < 0) {
                onTaskSuccess();
            } else if (selectedPosition > -1 && selectedPosition < adapter.getCount()) {
                final MyCarListBundle.CarInfoItem item = adapter.getItem(selectedPosition);
                requestSetCurrent(item);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mycar_list_fragment, null);
            listview1 = (ListView) rootView.findViewById(R.id.listview1);
            mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
            if (getArguments() == null || !getArguments().containsKey("items")) {
                throw new NullPointerException("缺少必须的参数");
            }
            myCarListBundle = (MyCarListBundle) getArguments().getSerializable("items");

            // The method also writes selectedPosition itself when it finds a match; the assignment
            // here also stores -1 when it finds none.
            selectedPosition = getPostionOfLastCurrentCar();
            showCarList();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
        }
        if (commonRequest != null) {
            commonRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Done in onStart so the title and the confirm button are set again each time the screen
        // becomes visible.
        getTitlebarActivity().setTitle("设置当前车辆");
        getTitlebar().showRightText("确定", mOnClickListener1);

        super.onStart();
    }

    /**
     * Returns the index of the first non-null car with status 1, e.g. statuses [0, 1, 1] give 1;
     * returns -1 when the bundle or its list is null or no car matches.
     */
    public int getPostionOfLastCurrentCar() {
        if (myCarListBundle != null && myCarListBundle.list != null) {
            int i = 0;
            for (MyCarListBundle.CarInfoItem carInfo : myCarListBundle.list) {
                if (carInfo != null && carInfo.status == 1) {
                    selectedPosition = i;
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    private void showCarList() {
        listview1.setOnItemClickListener(mOnItemClickListener_list);
        adapter = new QuickAdapter<MyCarListBundle.CarInfoItem>(getActivity(), R.layout.mycar_set_current_fragment_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, MyCarListBundle.CarInfoItem item) {
                if (item != null) {
                    helper.setText(R.id.textview_title, CarNumAndVin8Util.carNumOrVin8(item.carCode, item.vin8));
                    // The chassis line is shown only when a plate exists; without one the title
                    // already uses the VIN-based text from carNumOrVin8.
                    helper.setText(R.id.tv_car_vin8,!TextUtils.isEmpty(item.vin8) ? "底盘号 : "+item.vin8 :"未知");
                    helper.setVisible(R.id.tv_car_vin8,!TextUtils.isEmpty(item.carCode));
                    helper.setText(R.id.tv_team, StringUtils.getNameString(item.teamName,10,"未知"));
                    helper.setText(R.id.textview_desc, String.format("主：%s    副：%s", StringUtils.getNameString(item.mainDriver,6), StringUtils.getNameString(item.subDriver,6)));
                    helper.setVisible(R.id.imageview_current, item.status == 1);
                    // The selection marker follows selectedPosition, which is why a row tap calls
                    // notifyDataSetChanged.
                    helper.setVisible(R.id.textview_more, helper.getPosition() == selectedPosition);
                    View rootView=helper.getView(R.id.root_view);
                    RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    // Both branches set the backgrounds and margins, because list rows are
                    // recycled and a row last used for the current car would otherwise keep its
                    // flat white full-width style.
                    if(item.status==1){
                        helper.setBackgroundRes(R.id.row_userinfo, R.color.white);
                        helper.setBackgroundRes(R.id.root_view, R.color.white);
                        layoutParams.setMargins(0,0,0,0);
                    }else {
                        helper.setBackgroundRes(R.id.row_userinfo, R.color.colorBackgroud);
                        helper.setBackgroundRes(R.id.root_view, R.drawable.bg_white_corner10);
                        layoutParams.setMargins(DisplayUtil.dip2px(10),0, DisplayUtil.dip2px(10),0);
                    }
                    rootView.setLayoutParams(layoutParams);
                }
            }
        };
        adapter.addAll(myCarListBundle.list);
        listview1.setAdapter(adapter);
    }

    //请求设置设置当前车辆
    private void requestSetCurrent(final MyCarListBundle.CarInfoItem item) {
        // The car is already current, so there is nothing to send and the screen just closes.
        if (item.status == 1) {
            onTaskSuccess();
        } else {
            // Cancels an earlier request that has not finished, so repeated taps do not leave
            // several requests running.
            if (commonRequest != null) {
                commonRequest.cancel();
            }
            commonRequest = CarWebRequest.setCurrentCar(getActivity(), item.carId, item.teamId, mProgressDialogIndicator, new CommonCallback<String>() {
                @Override
                public void onSuccess(String messageBodyObject, CommonMessage commonMessage, String allResponseString) {
                    // Skips the event and the finish when the response arrives after the fragment
                    // has left its activity.
                    if (getActivity() != null) {
                        EventBusManager.post(new SetCurrentCarEvent(item.carId));
                        onTaskSuccess();
                    }
                }
            });
        }
    }


    /**
     * Finishes the host activity, and is null-checked because it can run from a network callback.
     */
    private void onTaskSuccess() {
        if (getTitlebarActivity() != null) {
            getTitlebarActivity().finish();
        }
    }
}
