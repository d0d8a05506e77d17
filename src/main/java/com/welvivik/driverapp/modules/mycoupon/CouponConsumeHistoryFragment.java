/*
 * Shows one activity's consumption records on one vehicle, with activityId and vin read from the
 * fragment arguments in onCreate. onCreateView builds the list once and requests page 1. After
 * that, the scroll listener asks for the next page when the list end is visible and fewer rows are
 * shown than the server's total. Every request goes through loadPage, whose loading flag keeps one
 * request in flight. Each successful reply appends its rows, stores the page number and total, and
 * toggles the empty hint, and tapping a row opens the result screen for that record's id.
 */
package com.welvivik.driverapp.modules.mycoupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.mycoupon.entity.ConsumeHistoryBean;
import com.welvivik.driverapp.modules.mycoupon.entity.ConsumeHistoryListBean;
import com.welvivik.driverapp.modules.mycoupon.logic.CouponWebRequest;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

/**
 * 消费历史：某活动（电子券）在某车上的消费记录，分页加载，点击查看消费结果
 */
public class CouponConsumeHistoryFragment extends TitlebarFragment {

    /**
     * Cached view: onCreateView builds it only on the first call, so a recreated view reuses the
     * rows already loaded instead of requesting page 1 again.
     */
    private View rootView;
    private TextView tvEmpty;
    private QuickAdapter<ConsumeHistoryBean> adapter;
    private ProgressDialogIndicator mProgressDialogIndicator;
    private String activityId;
    private String vin;
    /**
     * Last page loaded successfully; it is 0 until the first reply, and the next request is
     * pageNumber + 1.
     */
    private int pageNumber;
    /**
     * Record count across all pages from the latest reply; while it is still 0 the scroll check
     * adapter.getCount() < total fails, so no extra page is asked for before page 1 returns.
     */
    private int total;
    /**
     * True while a request is out; loadPage returns at once when set, and both callbacks clear it.
     */
    private boolean loading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, activityId and vin stay null and are passed to the request as they
        // are.
        if (getArguments() != null) {
            activityId = getArguments().getString("activityId");
            vin = getArguments().getString("vin");
        }
        mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated without a parent, so the layout's root layout params are not applied from a
            // container.
            rootView = inflater.inflate(R.layout.coupon_consume_history_layout, null);
            getTitlebar().setTitle("消费记录");
            tvEmpty = (TextView) rootView.findViewById(R.id.tv_consume_empty);
            ListView lv = (ListView) rootView.findViewById(R.id.lv_consume_history);
            adapter = new QuickAdapter<ConsumeHistoryBean>(getActivity(), R.layout.coupon_consume_history_item) {
                @Override
                protected void convert(BaseAdapterHelper helper, ConsumeHistoryBean item) {
                    helper.setText(R.id.tv_history_provider, item.getProvider());
                    helper.setText(R.id.tv_history_num, "消费：" + item.getTradeNum());
                    helper.setText(R.id.tv_history_time, item.getConsumerTime());
                    helper.setText(R.id.tv_history_user, "消费人：" + item.getUsedUser());
                }
            };
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    startActivity(new Intent(getActivity(), ConsumeResultActivity.class)
                            .putExtra("recordId", adapter.getItem(position).getId()));
                }
            });
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // 滑到底部且还有未加载的记录时加载下一页
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && adapter.getCount() < total) {
                        loadPage(pageNumber + 1);
                    }
                }
            });
            // Only the first page is requested here; all later pages come from the scroll
            // listener.
            loadPage(1);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (mProgressDialogIndicator != null) {
            // Released on destroy so the progress dialog does not outlive the fragment.
            mProgressDialogIndicator.release();
        }
        super.onDestroy();
    }

    private void loadPage(final int page) {
        if (loading) {
            return;
        }
        loading = true;
        CouponWebRequest.getConsumeListHistory(getActivity(), page, activityId, vin, mProgressDialogIndicator, new CommonCallback<ConsumeHistoryListBean>() {
            @Override
            public void onSuccess(ConsumeHistoryListBean data, CommonMessage msg, String response) {
                // Cleared before the early return, so a reply arriving after detach or without
                // data does not block later loads.
                loading = false;
                if (getActivity() == null || data == null) {
                    return;
                }
                // pageNumber advances only on a usable reply, so a failed page is requested again
                // on the next scroll to the end.
                pageNumber = page;
                total = data.getTotal();
                if (data.getList() != null) {
                    // Rows are appended, never replaced, so pages accumulate in load order.
                    adapter.addAll(data.getList());
                }
                tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean onFailure(int code, Exception e, CommonMessage msg, String response) {
                loading = false;
                // Failure keeps the base callback's default handling and its return value.
                return super.onFailure(code, e, msg, response);
            }
        });
    }
}
