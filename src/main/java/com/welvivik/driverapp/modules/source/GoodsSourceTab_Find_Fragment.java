/*
 * Goods search tab: the user enters an origin and a destination, optionally a vehicle type and
 * length, and results load page by page into a pull-to-refresh list. search stores the trimmed
 * addresses, clears the list and starts at page 1. Reaching the last row calls doQuery with
 * page_number, and each success appends rows and advances it. The address, type and length fields
 * are shared state read by doQuery, and only the latest call is tracked because a new query
 * cancels the previous one. Tapping a row first checks authentication, then opens the detail
 * screen or offers the authentication screen.
 */
package com.welvivik.driverapp.modules.source;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.modules.authentication.AuthenMainActivity;
import com.welvivik.driverapp.modules.authentication.logic.AuthLogic;
import com.welvivik.driverapp.modules.authentication.logic.GoodsSourceAuthStatus;
import com.welvivik.driverapp.modules.source.entity.CarLengthBundle;
import com.welvivik.driverapp.modules.source.entity.CarTypeBundle;
import com.welvivik.driverapp.modules.source.entity.SourceListBundle;
import com.welvivik.driverapp.modules.source.logic.GoodsSourceWebRequest;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.OkNetCall;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

/**
 * 找货：按出发地、目的地和车型车长查询货源，下拉刷新、滑到底加载下一页，查看详情前检查认证
 */
public class GoodsSourceTab_Find_Fragment extends BaseFragment implements IGoodsSourceTabFindView {
    private static final int REQUEST_CODE_CAR_TYPE = 1;
    /**
     * Built once and returned again on later onCreateView calls, so the rows and the page number
     * kept in fields are reused rather than rebuilt.
     */
    private View rootView;
    private EditText etStart, etEnd;
    private TextView tvCarType, tvTips;
    private PullToRefreshListView listview1;
    private QuickAdapter<SourceListBundle.SourceListItem> adapter;
    private ProgressDialogIndicator mProgressDialogIndicator;
    private CarTypeBundle.CarType carType;
    private CarLengthBundle.CarLength carLength;
    /**
     * Addresses of the current search, set through showStartAddressName and showEndAddressName.
     * doQuery does nothing while either is empty, so paging cannot start before a valid search.
     */
    private String startAddressName, endAddressName;
    private OkNetCall commonRequest;
    /**
     * Next page to request: reset to 1 by a new search and incremented after each successful load
     * for that page.
     */
    private int page_number = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.source_tab_find_fragment, null);
            mProgressDialogIndicator = new ProgressDialogIndicator(getContext());
            etStart = (EditText) rootView.findViewById(R.id.et_start);
            etEnd = (EditText) rootView.findViewById(R.id.et_end);
            tvTips = (TextView) rootView.findViewById(R.id.tv_tips);
            tvCarType = (TextView) rootView.findViewById(R.id.tv_cartype);
            tvCarType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), SelectCarTypeActivity.class), REQUEST_CODE_CAR_TYPE);
                }
            });
            rootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search();
                }
            });
            listview1 = (PullToRefreshListView) rootView.findViewById(R.id.listview1);
            listview1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pulling down restarts the search from page 1 with whatever is in the inputs
                    // now.
                    search();
                }
            });
            listview1.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // Runs each time the last row becomes visible. doQuery cancels any request
                    // still tracked before it starts this one.
                    doQuery(page_number);
                }
            });
            listview1.setOnItemClickListener(mOnItemClickListener);
            adapter = new QuickAdapter<SourceListBundle.SourceListItem>(getActivity(), R.layout.source_tab_find_fragment_item) {
                @Override
                protected void convert(BaseAdapterHelper helper, SourceListBundle.SourceListItem item) {
                    helper.setText(R.id.textview_address_begin1, item.fromCity);
                    helper.setText(R.id.textview_address_begin2, item.fromRegion);
                    helper.setText(R.id.textview_address_end1, item.toCity);
                    helper.setText(R.id.textview_address_end2, item.toRegion);
                    // For example, goodsType 钢材 with weights 10 and 20 gives 钢材 10-20吨.
                    helper.setText(R.id.textview_car_type, join(item.goodsType, range(item.goodsWeight, item.goodsWeightMax, "吨")));
                    helper.setText(R.id.textview_car_length, join(item.carStructRequire, range(item.carLengthMin, item.carLengthMax, "米")));
                    helper.setText(R.id.textview_location, item.fromAddress);
                    helper.setText(R.id.textview_time, item.releaseTime);
                    helper.setText(R.id.textview_source, String.format("信息来源：%s", item.dataSources));
                }
            };
            listview1.setAdapter(adapter);
            showNullView();
        }
        return rootView;
    }

    private static String range(String min, String max, String unit) {
        if (TextUtils.isEmpty(min) && TextUtils.isEmpty(max)) {
            return "";
        }
        // Builds a label with the unit from a min/max pair. Both present gives 10-20吨, only one
        // gives that value alone such as 10吨, and neither gives an empty string so no bare unit is
        // shown.
        return (TextUtils.isEmpty(min) || TextUtils.isEmpty(max) ? (TextUtils.isEmpty(min) ? max : min) : min + "-" + max) + unit;
    }

    private static String join(String a, String b) {
        // An empty a returns b unchanged; otherwise a space separates them, so 厢式 with no range
        // becomes 厢式 followed by a space.
        return TextUtils.isEmpty(a) ? b : a + " " + b;
    }

    private void search() {
        // Stores the trimmed text and writes it back into the inputs, so the shown text matches
        // what is queried.
        showStartAddressName(etStart.getText().toString().trim());
        showEndAddressName(etEnd.getText().toString().trim());
        // A missing address ends the refresh spinner, drops the old rows and restores the prompt
        // instead of querying.
        if (TextUtils.isEmpty(startAddressName) || TextUtils.isEmpty(endAddressName)) {
            listview1.onRefreshComplete();
            clearListView();
            showNullView();
            return;
        }
        // Clearing first means page 1 lands in an empty adapter, so the same append path serves
        // the first page and later pages.
        clearListView();
        page_number = 1;
        doQuery(page_number);
    }

    private void doQuery(final int page) {
        // Guards the last-row listener, which can fire before any valid search has stored
        // addresses.
        if (TextUtils.isEmpty(startAddressName) || TextUtils.isEmpty(endAddressName)) {
            return;
        }
        // Cancels the previously tracked call before it is replaced, so only one query is tracked
        // at a time.
        if (commonRequest != null) {
            commonRequest.cancel();
        }
        // Only page 1 passes the progress indicator; later pages pass null while the user scrolls.
        commonRequest = GoodsSourceWebRequest.queryGoods(getContext(), page, startAddressName, endAddressName,
                carType == null ? null : carType.name, carLength == null ? null : carLength.id,
                page == 1 ? mProgressDialogIndicator : null, new CommonCallback<SourceListBundle>() {
                    @Override
                    public void onSuccess(SourceListBundle result, CommonMessage commonMessage, String allResponseString) {
                        // The spinner is ended in both the success and failure paths, so
                        // pull-to-refresh finishes whichever way the call goes.
                        listview1.onRefreshComplete();
                        if (result != null && result.list != null) {
                            bindListView(result.list);
                        }
                        // Checks the whole adapter rather than this page, so an empty later page
                        // keeps the list visible, while an empty first page shows 暂无货源.
                        if (adapter.getCount() == 0) {
                            showEmptyView();
                        } else {
                            showListView();
                        }
                        // Advances only if the reply is for the page still expected. For example,
                        // after a new search resets page_number to 1, a late reply for page 3
                        // leaves it at 1.
                        if (page_number == page) {
                            page_number++;
                        }
                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                        listview1.onRefreshComplete();
                        // Error reporting is left to the base CommonCallback handling.
                        return super.onFailure(httpCode, exception, responseMessage, allResponseString);
                    }
                });
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition on the parent accounts for header views; rows with no backing item
            // return null and are ignored.
            final SourceListBundle.SourceListItem item = (SourceListBundle.SourceListItem) parent.getItemAtPosition(position);
            if (item == null) {
                return;
            }
            // Authentication is checked for the information source of the tapped row.
            AuthLogic.isUserAuthComplete(getActivity(), item.dataSourcesCode, mProgressDialogIndicator, new CommonCallback<GoodsSourceAuthStatus>() {
                @Override
                public void onSuccess(GoodsSourceAuthStatus status, CommonMessage commonMessage, String allResponseString) {
                    // The reply can arrive after the fragment is detached, and without an activity
                    // no screen can be started.
                    if (getActivity() == null) {
                        return;
                    }
                    // A null status counts as not authenticated and leads to the prompt.
                    if (status != null && status.isAuthSuccess()) {
                        startActivity(new Intent(getActivity(), GoodsSourceDetailActivity.class)
                                .putExtra("DATA_SOURCES_CODE", item.dataSourcesCode)
                                .putExtra("DATA_SOURCES", item.dataSources)
                                .putExtra("ONLY_CODE", item.onlyCode)
                                .putExtra("GOODS_SOURCE_ID", item.goodsSourceId));
                    } else {
                        new AlertDialog.Builder(getContext())
                                .setMessage("查看货源详情需要进行资料认证")
                                .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(getActivity(), AuthenMainActivity.class));
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }
                }
            });
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed car type pick is handled here; everything else goes to the base class.
        // A pick replaces both values and takes effect at the next search, not on rows already
        // shown.
        if (requestCode == REQUEST_CODE_CAR_TYPE && resultCode == Activity.RESULT_OK && data != null) {
            carType = (CarTypeBundle.CarType) data.getSerializableExtra("car_type");
            carLength = (CarLengthBundle.CarLength) data.getSerializableExtra("car_length");
            tvCarType.setText("车型车长：" + FlowlineAddActivity.describeCarType(carType, carLength));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the tracked query and releases the indicator before the base teardown runs.
        if (commonRequest != null) {
            commonRequest.cancel();
        }
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
        }
        super.onDestroy();
    }

    @Override
    public ProgressDialogIndicator getProgressDialogIndicator() {
        return mProgressDialogIndicator;
    }

    @Override
    public void showStartAddressName(String startAddressName) {
        // search relies on this to store the trimmed address that doQuery reads.
        this.startAddressName = startAddressName;
        etStart.setText(startAddressName);
    }

    @Override
    public void showEndAddressName(String text) {
        this.endAddressName = text;
        etEnd.setText(text);
    }

    @Override
    public void showListView() {
        tvTips.setVisibility(View.GONE);
        listview1.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNullView() {
        // This is the prompt shown before any valid search; showEmptyView reuses the same TextView
        // with a different message once a search finds nothing.
        listview1.setVisibility(View.GONE);
        tvTips.setVisibility(View.VISIBLE);
        tvTips.setText("请输入出发地和目的地后找货");
    }

    @Override
    public void showEmptyView() {
        listview1.setVisibility(View.GONE);
        tvTips.setVisibility(View.VISIBLE);
        tvTips.setText("暂无货源");
    }

    @Override
    public void bindListView(List<SourceListBundle.SourceListItem> data) {
        // Appends rather than replaces, which is how later pages extend the list; clearListView is
        // the reset.
        adapter.addAll(data);
    }

    @Override
    public void clearListView() {
        adapter.clear();
    }
}
