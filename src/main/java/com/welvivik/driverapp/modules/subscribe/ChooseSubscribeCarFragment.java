/*
 * Lists the user's cars so that one can be picked as the result for the calling screen. On start
 * it fetches the car list from the server if nothing is shown yet, refreshes CarManager's cache
 * and fills a QuickAdapter. Tapping a row returns that car to the caller under the extra "car" and
 * closes the activity. An empty result is reported to the host activity when it implements
 * IMyCarListView.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.app.Activity;
import android.content.Intent;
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
import com.welvivik.driverapp.modules.cars.IMyCarListView;
import com.welvivik.driverapp.modules.cars.entity.MyCarListBundle;
import com.welvivik.driverapp.modules.cars.logic.CarManager;
import com.welvivik.driverapp.modules.cars.logic.CarWebRequest;
import com.welvivik.driverapp.utils.CarNumAndVin8Util;
import com.welvivik.driverapp.utils.DisplayUtil;
import com.welvivik.driverapp.utils.StringUtils;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.OkNetCall;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

public class ChooseSubscribeCarFragment extends TitlebarFragment {

    private static final String TAG = "ChooseSubscribeCar";

    private ListView listview1;
    private OkNetCall commonRequest;
    private ProgressDialogIndicator mProgressDialogIndicator;
    private QuickAdapter<MyCarListBundle.CarInfoItem> adapter;

    private View rootView;
    private IMyCarListView iMyCarListView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The title changes only when arguments were passed; a missing "title" key falls back to
        // the default choose-car string.
        if (bundle != null) {
            String name = bundle.getString("title", getResources().getString(R.string.title_choose_subscribecar));
            getTitlebar().setTitle(name);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused, so the list and adapter are built only
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mycar_list_fragment, null);
            listview1 = (ListView) rootView.findViewById(R.id.listview1);
            mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
            listview1.setOnItemClickListener(mOnItemClickListener_list);
            adapter = new QuickAdapter<MyCarListBundle.CarInfoItem>(getActivity(), R.layout.mycar_list_fragment_item) {
                @Override
                protected void convert(BaseAdapterHelper helper, MyCarListBundle.CarInfoItem item) {
                    if (item != null) {
                        helper.setText(R.id.textview_title, CarNumAndVin8Util.carNumOrVin8(item.carCode, item.vin8));
                        // Rows without a plate number are already titled by their vin8, so the
                        // vin8 line is shown only when a plate exists.
                        helper.setText(R.id.tv_car_vin8, !TextUtils.isEmpty(item.vin8) ? "底盘号 : " + item.vin8 : "未知");
                        helper.setVisible(R.id.tv_car_vin8, !TextUtils.isEmpty(item.carCode));
                        helper.setText(R.id.textview_desc,
                                String.format("主：%s    副：%s",
                                        StringUtils.getNameString(item.mainDriver, 6),
                                        StringUtils.getNameString(item.subDriver, 6)));
                        // Status 1 marks the current car: it gets the indicator icon and a
                        // full-width white row. Other cars get rounded cards with 10 dp side
                        // margins over the background colour.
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

                        // Margins are edited on the existing params and set back, so the change
                        // applies to recycled row views.
                        rootView.setLayoutParams(layoutParams);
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
            // The chosen item is returned as an extra with RESULT_OK, so the caller reads it from
            // "car" in its onActivityResult.
            MyCarListBundle.CarInfoItem item = adapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("car", item);
            getTitlebarActivity().setResult(Activity.RESULT_OK, intent);
            getTitlebarActivity().finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        mProgressDialogIndicator.release();
    }

    @Override
    public void onStart() {
        // A load happens only while the list has no rows. Returning to this screen keeps the rows
        // already shown, and an empty server result leaves the count at zero, so the next onStart
        // asks again.
        if (adapter == null || adapter.getCount() == 0) {
            loadCarListData();
        }
        super.onStart();
    }

    private void loadCarListData() {
        // A request still in flight is cancelled first, so only the newest response fills the
        // list.
        if (commonRequest != null) {
            commonRequest.cancel();
        }
        commonRequest = CarWebRequest.getMyCarList(getActivity(), mProgressDialogIndicator, new CommonCallback<MyCarListBundle>() {
            @Override
            public void onSuccess(MyCarListBundle myCarListBundle, CommonMessage commonMessage, String s) {
                // A response arriving after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                // The cache is cleared before the empty check, so an empty result leaves no cached
                // list, and the adapter keeps whatever it showed before.
                CarManager.clearCache();
                if (myCarListBundle.list == null || myCarListBundle.list.size() == 0) {
                    if (iMyCarListView != null) {
                        iMyCarListView.showEmptyView();
                    }
                    return;
                }
                // Only a non-empty list is cached and then replaces the adapter's contents.
                CarManager.cacheMyCarList(myCarListBundle);

                if (adapter != null) {
                    adapter.clear();
                    adapter.addAll(myCarListBundle.list);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        // The empty-list callback is taken from the host only if it implements IMyCarListView;
        // otherwise empty results show nothing extra.
        if (activity instanceof IMyCarListView) {
            iMyCarListView = (IMyCarListView) activity;
        }
        super.onAttach(activity);
    }
}
