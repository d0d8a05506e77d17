/*
 * Shows a read-only detail of one maintenance reminder. It reads the MaintainListBean passed as
 * the "maintain" argument and fills the car, date, mileage and remark views from it. It then
 * embeds an AddProjectFragment in the items area, passing it the reminder id and a false "extra"
 * flag.
 */
package com.welvivik.driverapp.modules.butler;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.butler.bean.MaintainListBean;

/**
 * 保养提醒详情：车辆、提醒日期与里程、备注，及其保养项目（只读的 AddProjectFragment）
 */
public class CustomDetailFragment extends TitlebarFragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and cached; later calls return the same view without refilling
        // the fields.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.butler_custom_detail_layout, null);
            // The argument is required: if the arguments or the "maintain" entry are missing, the
            // calls below throw.
            MaintainListBean maintain = (MaintainListBean) getArguments().getSerializable("maintain");
            getTitlebar().setTitle("提醒详情");
            ((TextView) rootView.findViewById(R.id.tv_custom_car)).setText(maintain.getCarCode());
            ((TextView) rootView.findViewById(R.id.tv_custom_date)).setText("提醒日期：" + maintain.getRemindDate());
            ((TextView) rootView.findViewById(R.id.tv_custom_mileage)).setText(TextUtils.isEmpty(maintain.getRemindMileage())
                    ? "" : "提醒里程：" + maintain.getRemindMileage() + " 公里");
            ((TextView) rootView.findViewById(R.id.tv_custom_remark)).setText(maintain.getRemark());
            // The child fragment is added only on a first creation; after recreation the child
            // fragment manager restores it.
            if (savedInstanceState == null) {
                Bundle args = new Bundle();
                args.putBoolean("extra", false);
                args.putString("maintainId", maintain.getMaintainId());
                AddProjectFragment items = new AddProjectFragment();
                items.setArguments(args);
                getChildFragmentManager().beginTransaction().add(R.id.fl_custom_items, items).commit();
            }
        }
        return rootView;
    }
}
