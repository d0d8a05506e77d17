/*
 * Shows the paged goods offers for one followed route, which arrives as the "source_list_item"
 * argument. onCreateView builds the header and adapter once and loads page 1. Pull-to-refresh
 * reloads from page 1, and reaching the last item fetches the next page; both go through doQuery.
 * Each successful reply is appended by bindListView, which switches between the list and an empty
 * view. Tapping an offer checks the user's authentication for its data source before the detail
 * screen opens.
 */
package com.welvivik.driverapp.modules.source;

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
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.modules.authentication.AuthenMainActivity;
import com.welvivik.driverapp.modules.authentication.logic.AuthLogic;
import com.welvivik.driverapp.modules.authentication.logic.GoodsSourceAuthStatus;
import com.welvivik.driverapp.modules.source.entity.SourceListBundle;
import com.welvivik.driverapp.modules.source.logic.FollowLine;
import com.welvivik.driverapp.modules.source.logic.GoodsSourceWebRequest;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.OkNetCall;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

public class GoodsSourceByLineFragment extends BaseFragment {
    private static final String TAG = "GoodsSourceByLineFragment";
    /**
     * Kept across onCreateView calls, so the layout, the listeners and the first load run only
     * once per fragment instance.
     */
    private View rootView;
    private PullToRefreshListView listview1;
    private View emptyView1;
    private TextView textview1;
    /**
     * The route being shown: its id drives every page query and its fields build the header.
     */
    private FollowLine followLine;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.source_by_line_fragment, null);

            listview1 = (PullToRefreshListView) rootView.findViewById(R.id.listview1);
            listview1.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    LogUtil.i(TAG, "### onLastItemVisible");
                    loadMore();
                    // This runs right after loadMore issues its request, so the bottom indicator
                    // is dismissed without waiting for the callback.
                    listview1.onRefreshComplete();
                }
            });
            listview1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    LogUtil.i(TAG, "### onRefresh");
                    loadData();
                }
            });
            textview1 = (TextView) rootView.findViewById(R.id.textview1);
            // The route argument is mandatory, so a missing arguments bundle fails here with
            // NullPointerException.
            if (getArguments() == null) throw new NullPointerException();
            // The value must be a non-null FollowLine, because getTitleString and doQuery both
            // read its fields.
            followLine = (FollowLine) getArguments().getSerializable("source_list_item");
            String text1 = getTitleString(followLine);
            textview1.setText(text1);

            // The adapter must exist before loadData runs, since loadData clears it.
            initListView();
            loadData();
        }
        return rootView;
    }

    /**
     * Builds the header from the route label, the start and end names, then the vehicle model and
     * length. Example: model "X" and length "9.6" end the text with "X 9.6米". With neither value,
     * the text ends with the space after the end name.
     */
    private String getTitleString(FollowLine item) {
        StringBuilder sb = new StringBuilder();
        sb.append("路线信息：");
        sb.append(item.startAddressName);
        sb.append(" - ");
        sb.append(item.endAddressName);
        sb.append(" ");
        sb.append(TextUtils.isEmpty(item.carModel) ? "" : item.carModel);
        sb.append((TextUtils.isEmpty(item.carModel) || TextUtils.isEmpty(item.carLength) ? "" : " ")); //最多有两个值，如果两个都存在，中间加一个空格
        sb.append(TextUtils.isEmpty(item.carLength) ? "" : item.carLength);
        sb.append(TextUtils.isEmpty(item.carLength) ? "" : "米"); //车长存在的时候，最后补充单位：米
        return sb.toString();
    }

    /**
     * The latest page request; doQuery cancels it before issuing another.
     */
    private OkNetCall commonRequest;

    private QuickAdapter<SourceListBundle.SourceListItem> adapter;

    /**
     * The next page to request. It advances only after a success for that same page, so repeated
     * last-item triggers before a reply ask for the same page again.
     */
    private int page_number = 1;

    private void initListView() {
        listview1.setOnItemClickListener(mOnItemClickListener_list);

        adapter = new QuickAdapter<SourceListBundle.SourceListItem>(getActivity(), R.layout.source_tab_find_fragment_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, SourceListBundle.SourceListItem item) {
                if (item != null) {
                    helper.setText(R.id.textview_address_begin1, item.fromCity);
                    helper.setText(R.id.textview_address_begin2, item.fromRegion);
                    helper.setText(R.id.textview_address_end1, item.toCity);
                    helper.setText(R.id.textview_address_end2, item.toRegion);


                    // Goods line: an optional type, then a weight or weight range. Any ton suffix
                    // is stripped from the inputs and added back once. Example: type "Steel",
                    // weight "10吨" and max "20" give "Steel 10-20吨"; a max of "20吨" alone gives
                    // "20吨".
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(item.goodsType)) {
                        sb.append(item.goodsType).append(" ");
                    }
                    if (!TextUtils.isEmpty(item.goodsWeight)) {
                        sb.append(item.goodsWeight.replace("吨", ""));
                    }
                    if (!TextUtils.isEmpty(item.goodsWeight) && !TextUtils.isEmpty(item.goodsWeightMax)) {
                        sb.append("-");
                    }
                    if (!TextUtils.isEmpty(item.goodsWeightMax)) {
                        sb.append(item.goodsWeightMax.replace("吨", ""));
                    }
                    if (!TextUtils.isEmpty(item.goodsWeight) || !TextUtils.isEmpty(item.goodsWeightMax)) {
                        sb.append("吨");
                    }

                    // The row is hidden when neither a type nor a weight is set.
                    helper.setVisible(R.id.textview_car_type, sb.length() != 0);
                    helper.setText(R.id.textview_car_type, sb.toString());

                    // The same builder is reused for the vehicle line: a structure requirement,
                    // then a length or length range with one meter suffix. Example: min "9.6" and
                    // max "13" give "9.6-13米".
                    sb.setLength(0);
                    if (!TextUtils.isEmpty(item.carStructRequire)) {
                        sb.append(item.carStructRequire).append(" ");
                    }
                    if (!TextUtils.isEmpty(item.carLengthMin)) {
                        sb.append(item.carLengthMin);
                    }
                    if (!TextUtils.isEmpty(item.carLengthMin) && !TextUtils.isEmpty(item.carLengthMax)) {
                        sb.append("-");
                    }
                    if (!TextUtils.isEmpty(item.carLengthMax)) {
                        sb.append(item.carLengthMax);
                    }
                    if (!TextUtils.isEmpty(item.carLengthMin) || !TextUtils.isEmpty(item.carLengthMax)) {
                        sb.append("米");
                    }

                    helper.setVisible(R.id.textview_car_length, sb.length() != 0);
                    helper.setText(R.id.textview_car_length, sb.toString());

                    helper.setText(R.id.textview_location, item.fromAddress);
                    helper.setText(R.id.textview_time, item.releaseTime);
                    helper.setText(R.id.textview_source, String.format("信息来源：%s", item.dataSources));
                }
            }
        };
        listview1.setAdapter(adapter);
    }


    /**
     * Restarts from page 1. Emptying the adapter first makes the reply replace the list rather
     * than extend it.
     */
    public void loadData() {
        page_number = 1;
        adapter.clear();
        doQuery(page_number);
    }

    /**
     * Reuses page_number as is, because each success has already moved it past the last loaded
     * page.
     */
    public void loadMore() {
        LogUtil.d(TAG, "#loadMore");
        doQuery(page_number);
    }

    /**
     * The parameter shadows the field: it is the page this call asked for, and the callback
     * compares it with the field. Only onSuccess is overridden here, so this code changes the list
     * and the page number on success alone.
     */
    public void doQuery(final int page_number) {
        if (commonRequest != null) {
            commonRequest.cancel();
        }
        String lineID=followLine.id;
        commonRequest = GoodsSourceWebRequest.queryGoodsByLine(
                getContext(),
                page_number,
                lineID,
                null,
                new CommonCallback<SourceListBundle>() {
                    @Override
                    public void onSuccess(SourceListBundle result, CommonMessage commonMessage, String allResponseString) {
                        onRefreshComplete();

                        // A null result or a null list binds as no new items, and the empty-view
                        // check still runs.
                        List<SourceListBundle.SourceListItem> list1 = null;
                        if (result != null) {
                            if (result.list != null) {
                                list1 = result.list;
                            }
                        }
                        bindListView(list1);

                        // Stale replies do not advance the counter. Example: the field is 2 and a
                        // page-2 reply makes it 3. If loadData has reset the field to 1, a late
                        // page-2 reply leaves it at 1.
                        if (GoodsSourceByLineFragment.this.page_number == page_number) {
                            GoodsSourceByLineFragment.this.page_number++;
                        }
                    }
                });
    }

    /**
     * Posted to the list, so the refresh indicator is reset on the UI thread after the current
     * work.
     */
    private void onRefreshComplete() {
        if (listview1 != null) {
            listview1.post(new Runnable() {
                @Override
                public void run() {
                    listview1.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Asks GoodSourceEmptyViewHelper for an empty view in the list's parent, then hides the list.
     * The returned view is kept so showListView can hide it later.
     */
    private void showEmptyView() {
        ViewGroup container1 = (ViewGroup) (listview1.getParent());
        emptyView1 = GoodSourceEmptyViewHelper.addEmptyView(container1);
        if (emptyView1 != null) {
            emptyView1.setVisibility(View.VISIBLE);
        }
        listview1.setVisibility(View.GONE);
    }

    private void showListView() {
        if (emptyView1 != null) {
            emptyView1.setVisibility(View.GONE);
        }
        listview1.setVisibility(View.VISIBLE);
    }

    /**
     * Appends and never replaces; only loadData clears the adapter. Visibility follows the
     * adapter's total count, so an empty later page still leaves earlier items shown.
     */
    public void bindListView(List<SourceListBundle.SourceListItem> list) {
        if (adapter != null) {
            if (list != null) {
                adapter.addAll(list);
            }

            if (adapter.getCount() == 0) {
                showEmptyView();
            } else {
                showListView();
            }
        }
    }


    private AdapterView.OnItemClickListener mOnItemClickListener_list = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter != null) {
                // Positions arrive one ahead of adapter indices. Tapping position 1 selects item
                // 0, and position 0 falls outside the range and is ignored.
                final int adapterPosition = position - 1;
                if (adapterPosition >= 0 && adapterPosition < adapter.getCount()) {
                    final SourceListBundle.SourceListItem item = adapter.getItem(adapterPosition);
                    AuthLogic.isUserAuthComplete(getActivity(), item.dataSourcesCode, null, new CommonCallback<GoodsSourceAuthStatus>() {
                        @Override
                        public void onSuccess(GoodsSourceAuthStatus goodsSourceAuthStatus, CommonMessage commonMessage, String allResponseString) {
                            if (!goodsSourceAuthStatus.isAuthSuccess()) {
                                alertUserHasToAuth(goodsSourceAuthStatus);
                                return;
                            }
                            goPage_detail(item);
                        }
                    });
                }
            }
        }
    };

    /**
     * The confirm button opens the authentication screen and finishes this activity; cancel only
     * dismisses the dialog.
     */
    private void alertUserHasToAuth(GoodsSourceAuthStatus goodsSourceAuthStatus) {
        new AlertDialog.Builder(getContext())
                .setMessage("查看货源详情需要进行资料认证")
                .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), AuthenMainActivity.class));
                        getActivity().finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * GoodsSourceDetailFragment reads these extras back as arguments. It reads DATA_SOURCES_CODE
     * with getInt, which falls back to 99 when the value is absent or not an int.
     */
    private void goPage_detail(SourceListBundle.SourceListItem item) {
        //转入内嵌浏览器
        startActivity(new Intent(getActivity(), GoodsSourceDetailActivity.class)
                .putExtra("DATA_SOURCES_CODE", item.dataSourcesCode)
                .putExtra("DATA_SOURCES", item.dataSources)
                .putExtra("ONLY_CODE", item.onlyCode)
                .putExtra("GOODS_SOURCE_ID", item.goodsSourceId));
    }
}
