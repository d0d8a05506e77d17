/*
 * Runs the add-car form in three modes, chosen by the integer argument addCarType: 0 for manual
 * entry, 1 after a vehicle license photo, 2 after a purchase invoice photo. onCreateView builds
 * and caches the form. onViewCreated fills it once from the recognition values passed as
 * arguments, and the reshoot button with onActivityResult refills it from a new capture. Pressing
 * OK checks the frame, engine and plate numbers, starts UploadPicService with the stored document
 * fields in the photo modes, then sends the step-one request. Success opens
 * AddCar_input_step2_Fragment; failure shows the server message or a network error under the form.
 */
package com.welvivik.driverapp.modules.cars;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.driverapp.BuildConfig;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.cars.entity.SetCarInvoiceOrVehicleLicenseParam;
import com.welvivik.driverapp.modules.cars.logic.CarWebRequest;
import com.welvivik.driverapp.utils.CarNumberFormat;
import com.welvivik.driverapp.utils.EdittextLowToUpperTransformation;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.OkNetCall;
import com.welvivik.orclibrary.bean.CarInvoiceBean;
import com.welvivik.orclibrary.bean.VehicleLicenseBean;
import com.welvivik.orclibrary.common.ORCType;
import com.welvivik.orclibrary.ui.CardVideoActivity;

/**
 * The last recognized document is held in vehicleLicenseBean or carInvoiceBean, and that bean
 * becomes the upload payload; text the user edits in the fields does not change it.
 */
public class AddCar_input_Fragment extends TitlebarFragment {
    private View rootView;
    private Button mBtn_ok;// 添加车辆按钮
    /**
     * 62 characters: ASCII letters in both cases and the digits 0-9. The frame and engine key
     * listeners accept only these, so spaces, punctuation and Chinese characters are dropped as
     * they are typed.
     */
    private String acceptedChars = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890";
    private EditText edittext_engineNum; // 发动机号输入框
    private String content = "";
    private EditText edittext_frameNum;// 车架号输入框
    private EditText edittext_carno; //车牌号
    private Dialog dia;
    private ProgressDialogIndicator mProgressDialogIndicator;
    private OkNetCall okNetCall1;
    private Handler handler = null;
    private View drivingLicenseLl;//示例图片
    private Button mBtnAgainShot;//重新拍照按钮
    private TextView mTv_addFailure;//提示信息
    private TextView topTipTv;//上方提示信息，正常为对车牌示例图提示，失败时为显示对车架号和发动机号的提示
    private TextView topPhotoAddTipTv;
    private TextView tv_car_number_tips;//车牌号提示信息
    /**
     * Passed to startActivityForResult by the reshoot button and matched in onActivityResult,
     * where each code decides which bean type is read from the "bean" extra.
     */
    private static final int REQUEST_VEHICLE_LICENSE_CODE = 1001;//行驶证orc标识码
    private static final int REQUEST_INVOICE_BUGCAR_CODE = 1002;//购车发票标识码
    private VehicleLicenseBean vehicleLicenseBean;
    private CarInvoiceBean carInvoiceBean;
    /**
     * Stays 0 unless the arguments set it; 1 means vehicle license and 2 means purchase invoice.
     * Any other nonzero value still switches to the photo layout and starts the upload, but with
     * an empty parameter object and no reshoot action.
     */
    private int addCarType;

    /**
     * Photo path from the "filePath" argument, sent to UploadPicService together with the document
     * fields.
     */
    private String filePath = "";//行驶证上传字段

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them addCarType stays 0 and the form stays in
        // manual-entry mode.
        if (getArguments() != null) {
            addCarType = getArguments().getInt("addCarType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        handler = new Handler();

        // The inflated view is kept in rootView and returned again if the same fragment instance
        // creates its view again, so typed values and visibility changes survive; listeners are
        // wired only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mycar_add_input_fragment, null);
            topTipTv = (TextView) rootView.findViewById(R.id.textView2);
            topPhotoAddTipTv = (TextView) rootView.findViewById(R.id.photo_add_tip_tv);
            tv_car_number_tips = (TextView) rootView.findViewById(R.id.tv_car_number_tips);
            mTv_addFailure = (TextView) rootView.findViewById(R.id.tv_addFailure);
            edittext_frameNum = (EditText) rootView.findViewById(R.id.edittext_frameNum);
            EdittextLowToUpperTransformation.setLowerToUpper(edittext_frameNum);//小写转大写
            drivingLicenseLl = rootView.findViewById(R.id.imageview_driving_license_ll);
            //对输入框的每一个字符进行过滤，只允许数字和字母
            edittext_frameNum.setKeyListener(new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return acceptedChars.toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;//强制成为密码键盘
                }
            });
            edittext_engineNum = (EditText) rootView.findViewById(R.id.edittext_engineNum);
            EdittextLowToUpperTransformation.setLowerToUpper(edittext_engineNum);//小写转大写
            edittext_engineNum.setKeyListener(new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return acceptedChars.toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;//强制成为密码键盘
                }
            });
            edittext_carno = (EditText) rootView.findViewById(R.id.edittext_carno);
            mBtn_ok = (Button) rootView.findViewById(R.id.btn_ok);
            mBtn_ok.setOnClickListener(mOnClickListener_btnOk);

            // The plate field gets an uppercasing watcher instead of the key filter, because plate
            // values such as the sample 鲁B12345 begin with a Chinese character that acceptedChars
            // would reject.
            edittext_carno.addTextChangedListener(new EditChangedListener(edittext_carno));

            // Development builds prefill all three fields with fixed samples; the 8-character
            // frame and engine samples pass the length checks in the OK handler.
            if(BuildConfig.IS_ON_DEVELOP){
                edittext_frameNum.setText("HAD23439");
                edittext_engineNum.setText("ltiao411");
                edittext_carno.setText("鲁B12345");
            }

            /*示例图*/
            rootView.findViewById(R.id.imageview_driving_license).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog_example();
                }
            });

            mBtnAgainShot = (Button) rootView.findViewById(R.id.btn_again_shot);
            // Reshoot opens the capture activity with the document type matching addCarType, and
            // the result returns through onActivityResult under the matching request code. In this
            // code only onViewCreated makes the button visible, so it stays hidden in manual mode.
            mBtnAgainShot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CardVideoActivity.class);
                    if (addCarType == 2) {//发票重新拍照
                        UmengUtils.onEvent(getActivity(), "cheliang_paifapiao_chongxin", "重新拍照");
                        intent.putExtra("KEY_TYPE", ORCType.INVOICE_BUYCAR);
                        startActivityForResult(intent, REQUEST_INVOICE_BUGCAR_CODE);
                    } else if (addCarType == 1) {//行驶证重新拍照
                        UmengUtils.onEvent(getActivity(), "cheliang_xingshizheng_chongxin", "重新拍照");
                        intent.putExtra("KEY_TYPE", ORCType.VEHICLE_LICENSE);
                        startActivityForResult(intent, REQUEST_VEHICLE_LICENSE_CODE);
                    }
                }
            });

            // Created once together with the cached view; doQueryStep1 passes it to the request,
            // and onDestroy releases it.
            mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
        }
        return rootView;
    }


    //转换发票对象
    private SetCarInvoiceOrVehicleLicenseParam carInvoiceBeanToParam(CarInvoiceBean invoiceBean) {
        SetCarInvoiceOrVehicleLicenseParam param = new SetCarInvoiceOrVehicleLicenseParam();

        if (invoiceBean != null) {
            param.kbn = "1";
            param.machineNum = invoiceBean.machineNum;
            param.machineCode = invoiceBean.machineCode;
            param.invoiceCode = invoiceBean.invoiceCode;
            param.invoiceNumnber = invoiceBean.invoiceNumnber;
            param.idNum = invoiceBean.idNum;
            param.invoiceDate = invoiceBean.invoiceDate;
            param.engineNumber = invoiceBean.engineNumber;
            param.vin = invoiceBean.vin;
            param.salesUnitName = invoiceBean.salesUnitName;
            param.purchaserName = invoiceBean.purchaserName;
            param.excludeTaxMoney = invoiceBean.excludeTaxMoney;
            param.taxRate = invoiceBean.taxRate;
            param.taxAndPriceTotal = invoiceBean.taxAndPriceTotal;
            param.taxAndPriceTotalLittle = invoiceBean.taxAndPriceTotalLittle;
            param.vat = invoiceBean.vat;
        }
        return param;
    }


    //转换行驶证对象
    private SetCarInvoiceOrVehicleLicenseParam vehicleLicenseBeanToParam(VehicleLicenseBean vehicleLicenseBean) {
        SetCarInvoiceOrVehicleLicenseParam param = new SetCarInvoiceOrVehicleLicenseParam();
        if (vehicleLicenseBean != null) {
            param.kbn = "2";
            param.carNumber = vehicleLicenseBean.carNumber;
            param.carType = vehicleLicenseBean.carType;
            param.owner = vehicleLicenseBean.owner;
            param.address = vehicleLicenseBean.address;
            param.useCharacter = vehicleLicenseBean.useCharacter;
            param.model = vehicleLicenseBean.model;
            param.vin = vehicleLicenseBean.vin;
            param.engineNumber = vehicleLicenseBean.engineNumber;
            param.registerDate = vehicleLicenseBean.registerDate;
            param.issueDate = vehicleLicenseBean.issueDate;
        }
        return param;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A nonzero addCarType was only read when the arguments were non-null, so getArguments()
        // is not null inside this block. The arguments fill only a newly inflated form (its
        // reshoot button still hidden): the kept view coming back from step two keeps its reshots.
        if (addCarType != 0 && mBtnAgainShot.getVisibility() != View.VISIBLE) {//addCarType = 1 行驶证拍照，addCarType = 2 购车发票拍照
            String vin = getArguments().getString("vin");
            String engineNumber = getArguments().getString("engineNumber");
            String carNumber = getArguments().getString("carNumber");
            filePath = getArguments().getString("filePath");
            if (getArguments().getSerializable("carInvoiceBean") != null) {
                carInvoiceBean = (CarInvoiceBean) getArguments().getSerializable("carInvoiceBean");
            }
            if (getArguments().getSerializable("vehicleLicenseBean") != null) {
                vehicleLicenseBean = (VehicleLicenseBean) getArguments().getSerializable("vehicleLicenseBean");
            }
            // Recognition counts as failed when either the VIN or the engine number is empty; the
            // form is still filled with whatever was recognized so the user can type the rest.
            if (TextUtils.isEmpty(vin)|| TextUtils.isEmpty(engineNumber)) {//识别失败
                alert("识别失败，请重新拍摄清晰的照片或手动输入加车信息");
            }

            // Switches from the manual layout to the photo layout: the sample image, the top tip
            // and the plate tip are hidden, and the photo tip and reshoot button are shown. The
            // button's visibility is also the marker tested at the start of this block.
            mBtnAgainShot.setVisibility(View.VISIBLE);
            drivingLicenseLl.setVisibility(View.GONE);
            topTipTv.setVisibility(View.GONE);
            topPhotoAddTipTv.setVisibility(View.VISIBLE);
            tv_car_number_tips.setVisibility(View.GONE);
            edittext_frameNum.setText(vin);
            edittext_engineNum.setText(engineNumber);
            edittext_carno.setText(carNumber);//行驶证有车牌号，发票对象车牌字段为空

        }
    }


    //车牌输入框小写转大写
    public class EditChangedListener implements TextWatcher {
        private EditText et;
        /**
         * Holds the cursor position only between reading it and restoring it in onTextChanged.
         */
        int index = 0;

        public EditChangedListener(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            et.removeTextChangedListener(this); //先移除监听，避免setText时重复触发
            index = this.et.getSelectionStart();// 获取光标位置
            // setText replaces the whole content and resets the caret, which is why the position
            // read above is restored next; uppercasing keeps the length the same for ASCII
            // letters, digits and Chinese characters, so the index stays in range.
            et.setText(s.toString().toUpperCase());
            et.setSelection(index); //定位光标
            et.addTextChangedListener(this); //重新添加监听
        }

        @Override
        public void afterTextChanged(Editable s) { }

    }


    //添加车辆点击事件
    private View.OnClickListener mOnClickListener_btnOk = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The previous error is cleared first, so each press shows at most the message from
            // the first failed check.
            mTv_addFailure.setVisibility(View.INVISIBLE);
            final String frameNum = edittext_frameNum.getText().toString().trim();//车架号
            String engineNum = edittext_engineNum.getText().toString().trim();//发动机号
            String carNum = edittext_carno.getText().toString().trim();//车牌号
            // The frame number must be exactly 8 or 17 characters: "HAD23439" (8) passes, while a
            // 10-character value fails.
            if (TextUtils.isEmpty(frameNum) || (frameNum.length() != 8 && frameNum.length() != 17)) {
                mTv_addFailure.setVisibility(View.VISIBLE);
                mTv_addFailure.setText("请输入正确的车架号");
                return;
            }

            // "ltiao411" is exactly 8 characters and passes; any 7-character value fails.
            if (TextUtils.isEmpty(engineNum) || engineNum.length() < 8) {//发动机号至少8位
                mTv_addFailure.setVisibility(View.VISIBLE);
                mTv_addFailure.setText("请输入正确的发动机号");
                return;
            }

            // The plate is optional: an empty value skips the format check, while a non-empty
            // value must pass CarNumberFormat.isCarNO.
            if (!TextUtils.isEmpty(carNum) && !CarNumberFormat.isCarNO(carNum)) {
                mTv_addFailure.setVisibility(View.VISIBLE);
                mTv_addFailure.setText("请输入正确的车牌号");
                return;
            }

            // The upload starts before the step-one request and does not depend on it, so it runs
            // even if step one later fails.
            if (addCarType != 0) {//上传识别的证件数据和照片
                Intent intent = new Intent(getContext(), UploadPicService.class);
                // This empty object is replaced for types 1 and 2; any other nonzero type sends it
                // as it is.
                SetCarInvoiceOrVehicleLicenseParam param = new SetCarInvoiceOrVehicleLicenseParam();
                if (addCarType == 1)
                    param = vehicleLicenseBeanToParam(vehicleLicenseBean);
                else if (addCarType == 2)
                    param = carInvoiceBeanToParam(carInvoiceBean);
                intent.putExtra("SetCarInvoiceOrVehicleLicenseParam", param);
                intent.putExtra("filePath", filePath);
                getActivity().startService(intent);
            }
            // Called only after all three checks pass; carNum may be an empty string here.
            doQueryStep1(frameNum, engineNum, carNum);
        }
    };

    @Override
    public void onDestroy() {
        // Releases the progress indicator and cancels a pending call, if one is held, before the
        // fragment is destroyed.
        if (mProgressDialogIndicator != null)
            mProgressDialogIndicator.release();
        if (okNetCall1 != null) {
            okNetCall1.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows the sample vehicle license at full size in a dialog; tapping the image closes it.
     */
    private void showDialog_example() {
        ImageView imageView = new ImageView(getActivity());
        android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(//
                FrameLayout.LayoutParams.MATCH_PARENT, //
                FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setBackgroundColor(getResources().getColor(R.color.transparent));
        imageView.setImageResource(R.drawable.sample_xingshizheng);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // A dialog left open by an earlier tap is dismissed first, so at most one sample dialog
        // exists and the field always refers to the one on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(getActivity()).setView(//
                imageView//
        ).create();
        dialog.show();
    }

    private Dialog dialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a non-null "bean" extra changes anything; a cancelled capture leaves
        // the fields and the stored bean as they were.
        switch (requestCode) {
            case REQUEST_VEHICLE_LICENSE_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        VehicleLicenseBean bean = (VehicleLicenseBean) data.getSerializableExtra("bean");
                        if (bean != null) {
                            vehicleLicenseBean = bean;
                            // Null or empty recognized values are written as empty strings, which
                            // clears text left from earlier entry.
                            edittext_frameNum.setText(TextUtils.isEmpty(bean.vin) ? "" : bean.vin);
                            edittext_engineNum.setText(TextUtils.isEmpty(bean.engineNumber) ? "" : bean.engineNumber);
                            edittext_carno.setText(TextUtils.isEmpty(bean.carNumber) ? "" : bean.carNumber);
                            if (TextUtils.isEmpty(bean.vin)||  TextUtils.isEmpty(bean.engineNumber)) {//识别失败
                                alert("识别失败，请重新拍摄清晰的照片或手动输入加车信息");
                            }
                        }
                    }
                }
                break;
            case REQUEST_INVOICE_BUGCAR_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        CarInvoiceBean bean = (CarInvoiceBean) data.getSerializableExtra("bean");
                        if (bean != null) {
                            carInvoiceBean = bean;
                            edittext_frameNum.setText(TextUtils.isEmpty(bean.vin) ? "" : bean.vin);
                            edittext_engineNum.setText(TextUtils.isEmpty(bean.engineNumber) ? "" : bean.engineNumber);
                            // The invoice bean supplies no plate, so the plate field is cleared
                            // instead of keeping an earlier value.
                            edittext_carno.setText("");
                            if (TextUtils.isEmpty(bean.vin) ||  TextUtils.isEmpty(bean.engineNumber)) {//识别失败
                                alert("识别失败，请重新拍摄清晰的照片或手动输入加车信息");
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 第一步请求逻辑：加车请求
     *
     * @param frameNum 车架号
     * @param engineNum 发动机号
     * @param carNum 车牌号
     */
    private void doQueryStep1(final String frameNum, final String engineNum, final String carNum) {
        // Returns without a request when the fragment is detached, since getContext() would then
        // be null.
        if (AddCar_input_Fragment.this.getActivity() == null) {
            return;
        }
        CarWebRequest.addCarStep1(getContext(), frameNum, engineNum, carNum, mProgressDialogIndicator, new CommonCallback<String>() {
            @Override
            public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                // The reply may arrive after the user has left; it is ignored when the activity is
                // gone or finishing.
                if (AddCar_input_Fragment.this.getActivity() == null || AddCar_input_Fragment.this.getActivity().isFinishing()) {
                    return;
                }

                mTv_addFailure.setVisibility(View.INVISIBLE);

                // Step two receives the whole raw response under "step1" and the plate under
                // "carNum".
                Bundle data = new Bundle();
                data.putString("step1", allResponseString);
                data.putString("carNum", carNum);
                AddCar_input_step2_Fragment frag = new AddCar_input_step2_Fragment();
                frag.setArguments(data);
                getTitlebarActivity().showFragment(frag);

                mBtn_ok.setEnabled(true);
            }

            @Override
            public boolean onFailure(int httpCode, Exception exception, final CommonMessage responseMessage, String allResponseString) {
                if (AddCar_input_Fragment.this.getActivity() == null) {
                    return true;
                }
                // UI changes go through runOnUiThread, which runs the block at once on the main
                // thread and otherwise queues it there, so the callback's thread does not matter.
                AddCar_input_Fragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtn_ok.setEnabled(true);
                        mTv_addFailure.setVisibility(View.VISIBLE);
                        // The server's message is preferred; when there is no response message, a
                        // fixed network-error text is shown.
                        if (responseMessage != null) {
                            mTv_addFailure.setText(responseMessage.message);
                        } else {
                            mTv_addFailure.setText("网络异常");
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Shows the success alert, reports RESULT_OK to whoever started the host activity, and closes
     * it; getActivity() is used without a null check, so the fragment must be attached.
     */
    private void onTaskSuccess() {
        mTv_addFailure.setVisibility(View.INVISIBLE);
        alert("添加成功");
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
