/*
 * Lets the user pick one vehicle type and one vehicle length and returns both to the calling
 * activity. Two single-choice grids are filled from server lists, and each grid starts with a
 * shared "不限" sentinel that is checked by default. Each tap records the chosen item in
 * lastSelectedCarType or lastSelectedCarLength, and a tap on the sentinel records null. The OK
 * button returns both values as extras with RESULT_OK and finishes the activity.
 */
package com.welvivik.driverapp.modules.source;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.modules.source.entity.CarLengthBundle;
import com.welvivik.driverapp.modules.source.entity.CarTypeBundle;
import com.welvivik.driverapp.modules.source.logic.GoodsSourceWebRequest;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

public class SelectCarTypeFragment extends BaseFragment {
    private View rootView;
    private GridView recyclerview_cartype;
    private GridView recyclerview_length;
    private ProgressDialogIndicator mProgressDialogIndicator;

    private QuickAdapter<CarTypeBundle.CarType> adapter_cartype;
    private QuickAdapter<CarLengthBundle.CarLength> adapter_cartlength;
    /**
     * Shared sentinels meaning no restriction. Item clicks compare them by reference, so only
     * these exact instances count as no choice, and their "-1" id is never returned to the caller.
     */
    public static final CarTypeBundle.CarType EMPTY_CAR_TYPE = new CarTypeBundle.CarType("不限", "-1");
    public static final CarLengthBundle.CarLength EMPTY_CAR_LENGTH = new CarLengthBundle.CarLength("不限", "-1");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused, so the adapters and the two loads run once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.select_car_type_fragment, null);

            recyclerview_cartype = (GridView) rootView.findViewById(R.id.recyclerview_cartype);
            // Single-choice mode lets the grid keep one checked position: position 0 after
            // loading, and then whichever cell is tapped.
            recyclerview_cartype.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            recyclerview_length = (GridView) rootView.findViewById(R.id.recyclerview_length);
            recyclerview_length.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            mProgressDialogIndicator = new ProgressDialogIndicator(getContext());

            rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonOkClick();
                }
            });


            adapter_cartype = new QuickAdapter<CarTypeBundle.CarType>(getActivity(), R.layout.select_car_type_fragment_item) {
                @Override
                protected void convert(BaseAdapterHelper helper, CarTypeBundle.CarType item) {
                    if (item != null) {
                        helper.setText(R.id.text1, item.name == null ? "" : item.name);
                    }
                }
            };
            recyclerview_cartype.setAdapter(adapter_cartype);
            recyclerview_cartype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Cleared first, so a tap on the sentinel or on a null item leaves no type
                    // chosen.
                    lastSelectedCarType = null;
                    if (adapter_cartype.getItem(position) != null && adapter_cartype.getItem(position) != EMPTY_CAR_TYPE) {
                        lastSelectedCarType = adapter_cartype.getItem(position);
                    }
                }
            });

            adapter_cartlength = new QuickAdapter<CarLengthBundle.CarLength>(getActivity(), R.layout.select_car_type_fragment_item) {
                @Override
                protected void convert(BaseAdapterHelper helper, CarLengthBundle.CarLength item) {
                    if (item != null) {
                        helper.setText(R.id.text1, item.name == null ? "" : item.name);
                    }
                }
            };
            recyclerview_length.setAdapter(adapter_cartlength);
            recyclerview_length.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same rule as the type grid: the sentinel or a null item maps to null.
                    lastSelectedCarLength = null;
                    if (adapter_cartlength.getItem(position) != null && adapter_cartlength.getItem(position) != EMPTY_CAR_LENGTH) {
                        lastSelectedCarLength = adapter_cartlength.getItem(position);
                    }
                }
            });

            loadCarTypeList();
            loadCarLengthList();
        }
        return rootView;
    }

    /**
     * Both fields start null, so pressing OK without any tap returns the same result as choosing
     * 不限 in both grids.
     */
    private CarTypeBundle.CarType lastSelectedCarType;
    private CarLengthBundle.CarLength lastSelectedCarLength;

    private void onButtonOkClick() {
        // A null extra means no restriction for that field. putExtra accepts these objects, so
        // CarType and CarLength are Serializable or Parcelable.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("car_type", lastSelectedCarType).putExtra("car_length", lastSelectedCarLength));
        getActivity().finish();
    }

    private void loadCarTypeList() {
        GoodsSourceWebRequest.getCarTypeList(getContext(), mProgressDialogIndicator, new CommonCallback<CarTypeBundle>() {
            @Override
            public void onSuccess(CarTypeBundle carTypeBundle, CommonMessage commonMessage, String allResponseString) {
                // The grid is cleared first, so a response without a list leaves it empty.
                // Otherwise the sentinel goes to position 0 ahead of the server items and is
                // checked.
                adapter_cartype.clear();
                if (carTypeBundle != null && carTypeBundle.list != null) {
                    adapter_cartype.add(EMPTY_CAR_TYPE);
                    adapter_cartype.addAll(carTypeBundle.list);
                    recyclerview_cartype.setItemChecked(0, true);
                }
            }
        });

    }

    private void loadCarLengthList() {
        GoodsSourceWebRequest.getCarLengthList(getContext(), mProgressDialogIndicator, new CommonCallback<CarLengthBundle>() {
            @Override
            public void onSuccess(CarLengthBundle carLengthBundle, CommonMessage commonMessage, String allResponseString) {
                // Same as the type list: the sentinel sits at position 0 and is checked, with the
                // server lengths after it.
                adapter_cartlength.clear();
                if (carLengthBundle != null && carLengthBundle.list != null) {
                    adapter_cartlength.add(EMPTY_CAR_LENGTH);
                    adapter_cartlength.addAll(carLengthBundle.list);
                    recyclerview_length.setItemChecked(0, true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both loads share this one indicator, which is released and dropped here.
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
            mProgressDialogIndicator = null;
        }
        super.onDestroy();
    }
}
