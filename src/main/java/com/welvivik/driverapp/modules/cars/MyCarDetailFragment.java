/*
 * Shows one car's details as stacked sections built from a CarInfo fetched by car id and team id:
 * car details, owner and admins, main and sub drivers, and route. Arguments are read only when the
 * root view is first inflated, and a missing or empty carId finishes the host activity. Rows with
 * a phone number get a phone icon and, on click, a confirmation dialog that starts a call. The
 * plate row opens the edit screen only when the server allows it, and a successful edit runs the
 * query again through onActivityResult.
 */
package com.welvivik.driverapp.modules.cars;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.cars.entity.CarInfo;
import com.welvivik.driverapp.modules.cars.logic.CarWebRequest;
import com.welvivik.driverapp.utils.PhoneNumberFormat;
import com.welvivik.driverapp.utils.StringUtils;
import com.welvivik.driverapp.widget.CustomDialog;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.driverapp.widget.section.SectionView;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

public class MyCarDetailFragment extends TitlebarFragment {

    public static final int REQUEST_CODE_MODIFY_CAR_NUMBER = 1;

    private View rootView;
    private ViewGroup linearLayout1;
    private String carId;
    private String teamId;
    private LayoutInflater mLayoutInflater;
    private ProgressDialogIndicator mProgressDialogIndicator;
    private CustomDialog customDialog;
    private CarInfo mCarInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // rootView is kept across view recreation, so inflation, the argument checks and the first
        // query run once per fragment instance; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mycar_detail_fragment, null);

            linearLayout1 = (ViewGroup) rootView.findViewById(R.id.linearLayout1);

            mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());

            // Without a carId there is nothing to load, so it warns and closes the host activity,
            // still returning the view because onCreateView must return one.
            if (getArguments() == null || !getArguments().containsKey("carId")) {
                alert("数据异常");
                getActivity().finish();
                return rootView;
            }

            carId = getArguments().getString("carId");
            teamId = getArguments().getString("teamId");
            // A carId key that is present but null or empty is rejected the same way; teamId may
            // be null if it was not passed.
            if (TextUtils.isEmpty(carId)) {
                alert("数据异常");
                getActivity().finish();
                return rootView;
            }

            doQuery();
        }
        return rootView;
    }


    private void doQuery() {
        // onCreateView has already rejected an empty carId before the first call, and
        // onActivityResult only reaches here after that.
        if (TextUtils.isEmpty(carId)) {
            throw new NullPointerException();
        }
        CarWebRequest.getCarInfo(getActivity(), carId, teamId,mProgressDialogIndicator, new CommonCallback<CarInfo>() {
            @Override
            public void onSuccess(CarInfo carInfo, CommonMessage commonMessage, String allResponseString) {
                // Results that arrive after the fragment is detached are dropped, since building
                // the sections needs a context.
                if (getActivity() != null) {
                    showDetailView(carInfo);
                }
            }
        });
    }


    private void showDetailView(CarInfo carInfo) {
        // A null result leaves the sections already on screen unchanged.
        if (carInfo != null) {
            mCarInfo = carInfo;
            //车辆详情
            linearLayout1.removeAllViews();

            //车辆信息
            SectionView.Builder builder = new SectionView.Builder().setTitle("车辆详情").setOnItemClick(mOnItemClick_car_info);
            // Team names go through StringUtils.getNameString with a limit of 10; owner, admin and
            // driver names use 7.
            builder.addItem("车队名称", StringUtils.getNameString(carInfo.teamName, 10), 0);
            if (mCarInfo != null) {
                // The more icon appears only when canModifyCarCode is exactly "1"; for example "0"
                // or null gives 0 instead of R.drawable.more.
                boolean canModifyCarCode = "1".equals(carInfo.canModifyCarCode);
                builder.addItem("车牌号", TextUtils.isEmpty(carInfo.carCode) ? "未设置" : carInfo.carCode, canModifyCarCode ? R.drawable.more : 0);
            } else {
                builder.addItem("车牌号", TextUtils.isEmpty(carInfo.carCode) ? "未设置" : carInfo.carCode, 0);
            }
            builder.addItem("车辆参数", "", R.drawable.more);
            linearLayout1.addView(builder.build(getContext()));


            //车主信息
            builder = new SectionView.Builder().setTitle("车主信息").setOnItemClick(mOnItemClick_chezhu);

            // The phone number is stored as the row's tag, and the click listeners read it back
            // from there to dial.
            builder.addItem("车主", StringUtils.getNameString(carInfo.carOwnname, 7), getPhoneIcon(carInfo.carOwnerPhone), carInfo.carOwnerPhone);

            // adminList may be null; each admin adds one more row to the owner section.
            if (carInfo.adminList != null) {
                for (CarInfo.AdminInfo adminItem : carInfo.adminList) {
                    builder.addItem("管理员", StringUtils.getNameString(adminItem.userName, 7), getPhoneIcon(adminItem.phoneNum), adminItem.phoneNum);
                }
            }
            linearLayout1.addView(builder.build(getActivity()));


            //驾驶司机
            builder = new SectionView.Builder().setTitle("驾驶司机").setOnItemClick(mOnItemClick_driver);
            builder.addItem("主驾驶", StringUtils.getNameString(carInfo.mainDriver, 7), getPhoneIcon(carInfo.mainDriverPhoneNum), carInfo.mainDriverPhoneNum);
            builder.addItem("副驾驶", StringUtils.getNameString(carInfo.subDriver, 7), getPhoneIcon(carInfo.subDriverPhoneNum), carInfo.subDriverPhoneNum);
            linearLayout1.addView(builder.build(getActivity()));


            //行驶路线
            builder = new SectionView.Builder().setTitle("行驶路线").setOnItemClick(mOnItemClick_road);
            // The route text is the row title ("无" when empty) and routeId is the tag; the more
            // icon shows only for a non-null, non-blank routeId, so "  " gives no icon.
            // mOnItemClick_road applies the same test before opening FlagRouteActivity.
            builder.addItem(TextUtils.isEmpty(carInfo.routeInfo) ? "无" : carInfo.routeInfo, "", carInfo.routeId == null ? 0 : TextUtils.isEmpty(carInfo.routeId.trim()) ? 0 : R.drawable.more, carInfo.routeId);
            linearLayout1.addView(builder.build(getActivity()));

        }
    }


    /**
     * Returns the phone icon for a non-empty number and 0 otherwise, so rows without a number get
     * no icon.
     */
    private static int getPhoneIcon(String phoneNumber) {
        return TextUtils.isEmpty(phoneNumber) ? 0 : R.drawable.ic_phone1;
    }

    @Override
    public void onDestroy() {
        // The dialog and progress indicator held by this fragment are released before the
        // superclass teardown.
        if (customDialog != null) {
            customDialog.release();
            customDialog = null;
        }

        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
        }
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the plate editor started with REQUEST_CODE_MODIFY_CAR_NUMBER
        // reloads; cancellations and other request codes go to the superclass.
        if (requestCode == REQUEST_CODE_MODIFY_CAR_NUMBER && resultCode == Activity.RESULT_OK) {
            doQuery();//刷新页面
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private SectionView.OnItemClick mOnItemClick_car_info = new SectionView.OnItemClick() {
        @Override
        public void onItemClick(SectionView.SectionItem item) {
            // Dispatch is by row title, so these strings must match the titles added in
            // showDetailView.
            if ("车牌号".equals(item.title)) {
                //修改车牌号 （如果开放了此权限）
                if (mCarInfo != null) {
                    // The permission is checked again here against the most recently loaded
                    // CarInfo.
                    boolean canModifyCarCode = "1".equals(mCarInfo.canModifyCarCode);
                    //跳转界面
                    if (canModifyCarCode) {
                        // Passes the car id, the team id from CarInfo and the current plate; the
                        // outcome comes back through onActivityResult.
                        startActivityForResult(
                                new Intent(getActivity(), MyCarModifyCarNumberActivity.class)
                                        .putExtra("car_id", carId)
                                        .putExtra("teamId", mCarInfo.teamId)
                                        .putExtra("car_code", mCarInfo.carCode)
                                , REQUEST_CODE_MODIFY_CAR_NUMBER);
                    }

                }
            } else if ("车辆参数".equals(item.title)) {
                //车辆参数
                startActivity(new Intent(getActivity(), MyCarSpecificationActivity.class).putExtra("car_id", carId).putExtra("car_code", mCarInfo.carCode));
            }
        }
    };

    private SectionView.OnItemClick mOnItemClick_chezhu = new SectionView.OnItemClick() {
        @Override
        public void onItemClick(SectionView.SectionItem item) {
            // A row without a tag yields a null number, which showDialog_Dial ignores.
            String phone = item.tag == null ? null : item.tag.toString();
            showDialog_Dial(phone);
        }
    };


    private SectionView.OnItemClick mOnItemClick_driver = new SectionView.OnItemClick() {
        @Override
        public void onItemClick(SectionView.SectionItem item) {
            // Same dial handling as the owner section, using the driver's number stored as the
            // tag.
            String phone = item.tag == null ? null : item.tag.toString();
            showDialog_Dial(phone);
        }
    };


    private SectionView.OnItemClick mOnItemClick_road = new SectionView.OnItemClick() {
        @Override
        public void onItemClick(SectionView.SectionItem item) {
            // Only rows whose tag is a non-blank route id open the route screen.
            if (item != null && (item.tag != null)) {
                final String routeId = item.tag.toString();
                if (routeId != null && !TextUtils.isEmpty(routeId.trim())) {
                    startActivity(new Intent(getContext(), FlagRouteActivity.class).putExtra("route_id", routeId));
                }
            }
        }
    };


    /**
     * Empty numbers are ignored silently, while numbers that fail PhoneNumberFormat validation
     * produce a warning. Any earlier dialog is released before the new one replaces it, so the
     * fragment holds at most one.
     */
    private void showDialog_Dial(final String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
            boolean isok = PhoneNumberFormat.isValidPhoneNumber(phoneNumber);
            if(!isok){
                alert("电话号码格式不合法");
                return;
            }
            if (customDialog != null) {
                customDialog.release();
            }
            customDialog = new CustomDialog(getActivity(), "", String.format("确定要拨打电话%s吗?", phoneNumber), "确定", "取消").setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                @Override
                public void dialogPositiveListener() {
                    // ACTION_CALL places the call directly instead of opening the dialer, which on
                    // Android requires the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%S", phoneNumber)));
                    startActivity(intent);
                }

                @Override
                public void dialogNegativeListener() {
                }
            });
            customDialog.showDialog();
    }
}
