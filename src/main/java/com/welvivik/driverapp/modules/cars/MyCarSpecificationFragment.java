/*
 * Shows a car's technical data: the title is set to the plate from the arguments, and
 * CarWebRequest.getCarSpecification is called with the car id. When the result arrives, six
 * label-and-value rows (model, VIN, gearbox, engine, rear-axle ratio, tyre) are built into one
 * SectionView, which replaces the container's contents. The progress indicator is passed to the
 * request and released in onDestroy.
 */
package com.welvivik.driverapp.modules.cars;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.cars.entity.CarSpecification;
import com.welvivik.driverapp.modules.cars.logic.CarWebRequest;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.driverapp.widget.section.SectionView;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

public class MyCarSpecificationFragment extends TitlebarFragment {

    private View rootView;
    private String car_id;
    private ViewGroup linearLayout1;
    private ProgressDialogIndicator mProgressDialogIndicator;

    private String car_code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, argument checks and the query run only once per fragment instance, because
        // the view is kept and reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mycar_detail_fragment, null);
            linearLayout1 = (ViewGroup) rootView.findViewById(R.id.linearLayout1);
            mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
            // Both keys are required even when empty; a missing one throws before any request is
            // made.
            if (getArguments() == null || !getArguments().containsKey("car_id") || !getArguments().containsKey("car_code")) {
                throw new NullPointerException("缺少必须的参数");
            }
            car_id = getArguments().getString("car_id");
            car_code = getArguments().getString("car_code");
            getTitlebar().setTitle(car_code);
            doQuery();
        }
        return rootView;
    }

    /**
     * Passed to the section builder, but tapping a row does nothing.
     */
    private SectionView.OnItemClick mOnItemClick_car_info = new SectionView.OnItemClick() {
        @Override
        public void onItemClick(SectionView.SectionItem sectionItem) {

        }
    };

    private void doQuery() {
        CarWebRequest.getCarSpecification(getContext(), car_id, mProgressDialogIndicator, new CommonCallback<CarSpecification>() {
            @Override
            public void onSuccess(CarSpecification carSpecification, CommonMessage commonMessage, String allResponseString) {
                // Results that arrive after the fragment has left its activity are dropped, since
                // build needs getActivity().
                if (getActivity() != null) {
                    bindView(carSpecification);
                }

            }
        });
    }


    private void bindView(CarSpecification carSpecification) {
        // A null result leaves the container as it was.
        if (carSpecification != null) {
            View sectionView = new SectionView.Builder().setTitle(null).setImageGone(true).setOnItemClick(mOnItemClick_car_info)
                    .addItem("型号", carSpecification.modelName)
                    .addItem("VIN", carSpecification.vin)
                    .addItem("变速箱型号", carSpecification.gearBoxModel)
                    .addItem("发动机型号", carSpecification.engineModel)
                    .addItem("后桥速比", carSpecification.rearxleAratio)
                    .addItem("轮胎型号", carSpecification.tireModel)
                    .build(getActivity());
            // The old contents are cleared first, so repeated queries do not stack sections.
            linearLayout1.removeAllViews();
            linearLayout1.addView(sectionView);

        }
    }

    @Override
    public void onDestroy() {
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
        }
        super.onDestroy();
    }
}
