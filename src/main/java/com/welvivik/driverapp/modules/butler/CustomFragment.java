/*
 * Lists the logged-in driver's maintenance reminders. The view and a QuickAdapter are built once.
 * Each onResume calls loadList, which requests ButlerLogic.getMaintenanceList, replaces the
 * adapter contents with the answer and toggles the empty hint. Tapping a row opens
 * CustomDetailActivity with that row's MaintainListBean. itemNames formats item names for display,
 * both here and in AddCustomActivity.
 */
package com.welvivik.driverapp.modules.butler;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.modules.butler.bean.MaintainBean;
import com.welvivik.driverapp.modules.butler.bean.MaintainListBean;
import com.welvivik.driverapp.modules.butler.logic.ButlerLogic;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

import java.util.List;

/**
 * 行车管家-自定义：我的保养提醒
 */
public class CustomFragment extends BaseFragment {

    private View rootView;
    private ListView lvCustom;
    private TextView tvEmpty;
    private QuickAdapter<MaintainListBean> adapter;
    private ProgressDialogIndicator mProgressDialogIndicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.butler_custom_fragment, null);
            lvCustom = (ListView) rootView.findViewById(R.id.lv_custom);
            tvEmpty = (TextView) rootView.findViewById(R.id.tv_custom_empty);
            mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
            adapter = new QuickAdapter<MaintainListBean>(getActivity(), R.layout.butler_custom_item) {
                @Override
                protected void convert(BaseAdapterHelper helper, MaintainListBean item) {
                    helper.setText(R.id.tv_custom_car, item.getCarCode());
                    helper.setText(R.id.tv_custom_date, "提醒日期：" + item.getRemindDate());
                    // Row summary of the reminder's items, joined by itemNames.
                    helper.setText(R.id.tv_custom_items, itemNames(item.getMaintainItemList()));
                }
            };
            lvCustom.setAdapter(adapter);
            lvCustom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The bean is Serializable, so it can travel whole in the intent as the
                    // "maintain" extra.
                    MaintainListBean item = adapter.getItem(position);
                    Intent intent = new Intent(getActivity(), CustomDetailActivity.class);
                    intent.putExtra("maintain", item);
                    startActivity(intent);
                }
            });
        }
        return rootView;
    }

    /** 每次回到此页（如添加提醒之后）都刷新列表 */
    @Override
    public void onResume() {
        super.onResume();
        loadList();
    }

    @Override
    public void onDestroy() {
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
        }
        super.onDestroy();
    }

    private void loadList() {
        // No progress dialog is passed, so reloads run without one; with no logged-in user nothing
        // is sent and the list keeps its old rows.
        ButlerLogic.getMaintenanceList(getActivity(), null, new CommonCallback<List<MaintainListBean>>() {
            @Override
            public void onSuccess(List<MaintainListBean> list, CommonMessage msg, String response) {
                // The answer can arrive after the fragment has left its activity; in that case the
                // views are not touched.
                if (getActivity() == null) {
                    return;
                }
                // Clearing first makes each load a full replace, so repeated onResume calls never
                // duplicate rows; a null list leaves it empty.
                adapter.clear();
                if (list != null) {
                    adapter.addAll(list);
                }
                // The empty hint is shown exactly when no rows remain after the load.
                tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Package-private so AddCustomActivity can share the same formatting; a null list gives an
     * empty string.
     */
    static String itemNames(List<MaintainBean> items) {
        StringBuilder names = new StringBuilder();
        if (items != null) {
            for (MaintainBean bean : items) {
                // The separator goes before every name but the first: names A, B, C give "A、B、C".
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(bean.getMaintainItemName());
            }
        }
        return names.toString();
    }
}
