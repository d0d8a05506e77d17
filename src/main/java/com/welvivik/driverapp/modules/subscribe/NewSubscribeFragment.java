/*
 * Collects and submits a service appointment for one station. The work-order type, the station and
 * its id come from the fragment arguments, and two requests fill the maintenance and repair item
 * grids. The user picks a car, a date and time, the items, up to six photos and up to six
 * recordings. The submit button runs SaveSubscribe, which calls getSubscribeItem, validates the
 * form and then calls upLoadFile. Attached files upload on a worker thread whose result comes back
 * as an UploadOverEvent to onEvent, and onEvent calls requestSubscribe. Recording playback shares
 * the timer, lastPlayingPosition and the children of ll_record_descrbe.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.cars.entity.MyCarListBundle;
import com.welvivik.driverapp.modules.common.PhotoDialogActivity;
import com.welvivik.driverapp.modules.common.event.UploadFileBean;
import com.welvivik.driverapp.modules.common.logic.UploadFileWebRequest;
import com.welvivik.driverapp.modules.common.logic.UserInfoDao;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.subscribe.entity.AppointmentItemBean;
import com.welvivik.driverapp.modules.subscribe.entity.RecordBean;
import com.welvivik.driverapp.modules.subscribe.entity.StationInfoBean;
import com.welvivik.driverapp.modules.subscribe.entity.UploadOverEvent;
import com.welvivik.driverapp.modules.subscribe.logic.MediaPlayerOperation;
import com.welvivik.driverapp.modules.subscribe.logic.SubscribeWebRequest;
import com.welvivik.driverapp.utils.CarNumAndVin8Util;
import com.welvivik.driverapp.utils.FileUtils;
import com.welvivik.driverapp.utils.PicassoScaleTransformation;
import com.welvivik.driverapp.utils.UmengUtils;
import com.welvivik.driverapp.widget.CustomDatePickerDialog;
import com.welvivik.driverapp.widget.CustomDialog;
import com.welvivik.driverapp.widget.CustomGridView;
import com.welvivik.driverapp.widget.CustomTimePickerDialog;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.driverapp.widget.SelectImageDialog;
import com.welvivik.driverapp.widget.TitleBarView;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handler serves the car, time, image, record and submit views and tells them apart by
 * view id.
 */
public class NewSubscribeFragment extends TitlebarFragment implements View.OnClickListener {
    private static final String TAG = "NewSubscribeFragment";
    private CustomGridView grid_maintainList, grid_repairList;
    private StationInfoBean stationInfoBean;
    private String stationId;
    private EditText et_user, et_phone, et_describe;
    private TextView tv_car, tv_time;
    private View rootView;
    private Button btn_subscribe;
    private MyCarListBundle.CarInfoItem chooseCar;
    /**
     * Only the maintenance adapter gets this type, and with it only one item can be checked. The
     * repair adapter keeps the default type 0 and allows several checked items.
     */
    private static final int ADAPTER_TYPE_MAINTAIN = 1;
    /**
     * Each list is set by its own asynchronous request in initData. SaveSubscribe refuses to go on
     * while either list is null or empty, even for type 2, where the maintenance section is
     * hidden.
     */
    private List<AppointmentItemBean.ItemBean> repairList, maintainList;
    /**
     * Whichever item request answers last overwrites this field. It is only read to pull out the
     * list for that request.
     */
    private AppointmentItemBean appointmentItemBean;
    private SubscribeItemAdapter maintainAdapter, repairAdapter;
    private ProgressDialogIndicator progressDialogIndicator;
    /**
     * Set by the time picker as year-MM-dd HH:mm and sent unchanged by requestSubscribe.
     * Validation checks tv_time's text rather than this field.
     */
    private String orderTime;
    /**
     * Read from the "wotypt_key" argument with a default of 0. With 0, no title is set and neither
     * type-specific item check in SaveSubscribe applies.
     */
    private int woTpye; //单号类型(1进站维修，2外出救援)
    private SelectImageDialog selectImageDialog;
    /**
     * onActivityResult handles the car and record codes itself. Every result, whatever its code,
     * is also passed to selectImageDialog first.
     */
    private final int REQUESTCODE_CHOOSE_CAR = 200, REQUESTCODE_GETALBUM = 201, REQUESTCODE_GETCAMERA = 202, REQUESTCODE_GETRECORD = 203;
    private QuickAdapter<UploadFileBean> imageGridAdapter;
    /**
     * Holds the joined remote paths from a successful UploadOverEvent and is sent by
     * requestSubscribe. It stays null when no upload has succeeded, for example when nothing was
     * attached.
     */
    private String fileUrls;
    private LinearLayout ll_maintain_layout;
    private CustomGridView grid_img_describe;
    /**
     * Comma-joined names and ids of the checked repair and maintenance items. getSubscribeItem
     * rebuilds them before each validation, and both outcomes of the submit request clear them
     * back to empty.
     */
    private String serviceCarrepairStype = "", serviceCarrepairCode = "", serviceCarmaintainStype = "", serviceCarmaintainCode = "";
    private LinearLayout ll_record_descrbe;
    private ImageButton btn_img, btn_record;
    /**
     * One entry per attached recording, added in the same order as its row in ll_record_descrbe.
     * Deleting a row removes its entry, and the six-recording limit counts this list.
     */
    private List<RecordBean> reroadBeanList = new ArrayList<>();
    /**
     * Drives the once-per-second progress updates of the playing recording. At most one is kept in
     * this field. Starting playback, releaseRecord and onDestroy cancel it and clear it.
     */
    private Timer timer;
    /**
     * Child index in ll_record_descrbe of the row whose recording is playing, or -1 when none is.
     * Deleting a row earlier in the layout shifts this index down by one.
     */
    private int lastPlayingPosition = -1;
    private ArrayList<String> subcribeTypeList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private List<View> recordItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both "stationInfo" and "stationId" must be present before any argument is read.
        // Otherwise the station fields stay null and woTpye stays 0.
        if (getArguments() != null && getArguments().containsKey("stationInfo")) {
            if (getArguments().containsKey("stationId")) {
                stationInfoBean = (StationInfoBean) getArguments().getSerializable("stationInfo");
                stationId = getArguments().getString("stationId");
                woTpye = getArguments().getInt("wotypt_key", 0);
                // A missing station shows a toast, but the fragment still opens. requestSubscribe
                // later dereferences stationInfoBean without checking it.
                if (stationInfoBean == null || TextUtils.isEmpty(stationId)) {
                    Toast.makeText(titlebarActivity, "服务站信息异常", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Runs after the arguments are read because the title depends on woTpye.
        initTitlebar();
    }

    /**
     * 设置单号工作类型
     */
    private void initTitlebar() {
        TitleBarView titlebar = getTitlebar();
        if (woTpye == 1) {
            titlebar.setTitle(getResources().getString(R.string.wotype_jinzhanweixiu));
        } else if (woTpye == 2) {
            titlebar.setTitle(getResources().getString(R.string.wotype_waichujiuyan));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // The view tree is built only once per fragment instance. A later onCreateView reuses it
        // with whatever the user has entered. Event-bus registration is also done once and undone
        // in onDestroy, not when the view is destroyed.
        if (null == rootView) {
            // Must exist before initData runs, because both item requests are given this
            // indicator.
            progressDialogIndicator = new ProgressDialogIndicator(getContext());
            rootView = inflater.inflate(R.layout.subscribe_new_fragment, null);
            initView();
            initData();
            EventBusManager.register(this);
        }
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        grid_maintainList = (CustomGridView) rootView.findViewById(R.id.grid_maintainList);
        grid_repairList = (CustomGridView) rootView.findViewById(R.id.grid_repairList);
        et_user = (EditText) rootView.findViewById(R.id.et_user);
        et_phone = (EditText) rootView.findViewById(R.id.et_phone);
        tv_car = (TextView) rootView.findViewById(R.id.tv_car);
        tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        et_describe = (EditText) rootView.findViewById(R.id.et_describe);
        grid_img_describe = (CustomGridView) rootView.findViewById(R.id.grid_img_describe);
        ll_record_descrbe = (LinearLayout) rootView.findViewById(R.id.ll_record_descrbe);
        btn_img = (ImageButton) rootView.findViewById(R.id.btn_img);
        btn_record = (ImageButton) rootView.findViewById(R.id.btn_record);
        btn_subscribe = (Button) rootView.findViewById(R.id.btn_subscribe);
        ll_maintain_layout = (LinearLayout) rootView.findViewById(R.id.ll_maintain_layout);

        tv_car.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        btn_img.setOnClickListener(this);
        btn_record.setOnClickListener(this);
        btn_subscribe.setOnClickListener(this);
        // Only the maintenance section is hidden. Its list is still fetched and still has to be
        // non-empty before submission.
        if (woTpye == 2) {//woTpye = 2外出救援没有保养项目
            ll_maintain_layout.setVisibility(View.GONE);
        }
        // Attaches an empty grid. Photos from the camera or album are added through the
        // showChooseImageDialog callbacks.
        setUploadImageAdapter();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Pre-fills the contact name and places the cursor after it. getCurrentUserDetailInfo() is
        // dereferenced without a null check.
        String name = UserInfoDao.getCurrentUserDetailInfo().getName();
        subcribeTypeList.add("进出站");
        subcribeTypeList.add("外出救援");
        et_user.setText(name);
        if (!TextUtils.isEmpty(name)) {
            et_user.setSelection(name.length());
        }
        et_phone.setText(UserInfoManager.getCurrentUserPhone());
        //type: 类型1保养;2维修
        SubscribeWebRequest.getAppointmentItemList(getContext(), "1", progressDialogIndicator, new CommonCallback<AppointmentItemBean>() {
            @Override
            public void onSuccess(AppointmentItemBean messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                if (getActivity() != null) {
                    if (messsageBodyObject != null) {
                        LogUtil.d(TAG, messsageBodyObject.toString());
                        appointmentItemBean = messsageBodyObject;
                        maintainList = appointmentItemBean.getList();
                        setMaintainListAdapter();
                    } else {
                        // With a null body the list stays null, so SaveSubscribe will refuse to
                        // submit until the data loads.
                        alert("保养项目异常");
                    }
                }
            }
        });
        SubscribeWebRequest.getAppointmentItemList(getContext(), "2", progressDialogIndicator, new CommonCallback<AppointmentItemBean>() {
            @Override
            public void onSuccess(AppointmentItemBean messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                if (getActivity() != null) {
                    if (messsageBodyObject != null) {
                        LogUtil.d(TAG, messsageBodyObject.toString());
                        appointmentItemBean = messsageBodyObject;
                        repairList = appointmentItemBean.getList();
                        setRepairListAdapter();
                    } else {
                        // Uses the same message text as the maintenance request.
                        alert("保养项目异常");
                    }
                }
            }
        });
    }

    /**
     * 配置图片上传适配器
     */
    private void setUploadImageAdapter() {
        if (null == imageGridAdapter) {
            imageGridAdapter = new QuickAdapter<UploadFileBean>(getActivity(), R.layout.subscrbe_upload_img_item) {
                @Override
                protected void convert(final BaseAdapterHelper helper, final UploadFileBean item) {
                    if (item != null) {
                        // Loads each local file as a 140x140 centre-cropped thumbnail.
                        Picasso.with(getContext()).load(item.getNativeFile()).transform(new PicassoScaleTransformation()).resize(140, 140).centerCrop()
                                .into((ImageView) helper.getView(R.id.img_upload));
                        helper.getView(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new CustomDialog(getContext(), "确认删除该图片", "确认", "取消").setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                                    @Override
                                    public void dialogPositiveListener() {
                                        // Removing the item from the adapter also drops it from
                                        // the upload, because upLoadFile reads the adapter.
                                        imageGridAdapter.remove(item);
                                    }

                                    @Override
                                    public void dialogNegativeListener() {

                                    }
                                }).showDialog();
                            }
                        });
                        //当预览图片时点击图片，可以跳转到图片预览界面
                        helper.getView(R.id.img_upload).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Collects the absolute paths of all images in grid order, so the
                                // viewer can open at the tapped row's position.
                                String[] imageList = new String[imageGridAdapter.getCount()];
                                for (int i = 0; i < imageGridAdapter.getCount(); i++) {
                                    imageList[i] = imageGridAdapter.getItem(i).getNativeFile().getAbsolutePath();
                                }
                                // Stops any recording playback before leaving for the preview
                                // screen.
                                releaseRecord();
                                Intent intent = new Intent(getActivity(), PhotoDialogActivity.class);
                                intent.putExtra("flag", PhotoDialogActivity.FLAG_LOCAL_FILES);
                                intent.putExtra("currentPosition", helper.getPosition());
                                intent.putExtra("imageUrls", imageList);
                                startActivity(intent);

                            }
                        });
                    }
                }
            };
            grid_img_describe.setAdapter(imageGridAdapter);
        }
    }

    //保养
    private void setMaintainListAdapter() {
        if (null == maintainAdapter) {
            maintainAdapter = new SubscribeItemAdapter(maintainList);
            maintainAdapter.setAdapterType(ADAPTER_TYPE_MAINTAIN);
            grid_maintainList.setAdapter(maintainAdapter);
        } else {
            maintainAdapter.notifyDataSetChanged();
        }
    }

    //维修
    private void setRepairListAdapter() {
        if (null == repairAdapter) {
            repairAdapter = new SubscribeItemAdapter(repairList);
            grid_repairList.setAdapter(repairAdapter);
        } else {
            repairAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (selectImageDialog != null) {
            selectImageDialog.release();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Runtime.getRuntime().gc();
        EventBusManager.unregister(this);
        progressDialogIndicator.onProgressEnd();
        progressDialogIndicator.release();
        // The timer is already cleared here, so this still releases the player and resets the
        // playing row if one was playing.
        releaseRecord();
    }

    //维修或者保养项目选择
    private class SubscribeItemAdapter extends BaseAdapter {

        private List<AppointmentItemBean.ItemBean> list;
        private int mType;

        public SubscribeItemAdapter(List<AppointmentItemBean.ItemBean> list) {
            this.list = list;
        }

        public void setAdapterType(int type) {
            mType = type;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CheckBox checkBox = new CheckBox(getContext());
            // An empty StateListDrawable removes the default check mark, so only the selector
            // background shows the checked state.
            checkBox.setButtonDrawable(new StateListDrawable());
            checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_cb));
            checkBox.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            checkBox.setHeight((int) getResources().getDimension(R.dimen.newsubscribe_checkbox_height));
            checkBox.setTextColor(getResources().getColor(R.color.important_text_color));
            checkBox.setText(list.get(position).getItemName());
            checkBox.setSingleLine();
            checkBox.setEllipsize(TextUtils.TruncateAt.END);
            checkBox.setChecked(list.get(position).isChecked());
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // In maintenance mode, every item is cleared before the tapped one is set,
                    // which makes it single choice. For example, with A checked, tapping B leaves
                    // only B checked, and tapping B again leaves nothing checked. Repair rows skip
                    // the clearing and toggle on their own.
                    if (mType == ADAPTER_TYPE_MAINTAIN) {
                        for (AppointmentItemBean.ItemBean bean : list) {
                            bean.setChecked(false);
                        }
                    }
                    list.get(position).setChecked(isChecked);
                    // Redraws all rows so that items cleared in the loop show as unchecked.
                    notifyDataSetChanged();
                }
            });
            return checkBox;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_car: //选择车辆
                // Stops playback before leaving. The chosen car comes back through
                // onActivityResult.
                releaseRecord();
                Intent intent = new Intent(getContext(), ChooseSubscribeCarActivity.class);
                startActivityForResult(intent, REQUESTCODE_CHOOSE_CAR);
                break;
            case R.id.tv_time://预约时间
                // Both pickers start at the current date and time. The chosen date is captured in
                // final parameters so the time callback can build the full string.
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                CustomDatePickerDialog datePickDlg = new CustomDatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                        CustomTimePickerDialog customTimePickerDialog = new CustomTimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                LogUtil.d(TAG, "hourofDay::" + hourOfDay);
                                // DatePicker months are 0-based, so 1 is added. For example, month
                                // index 0 becomes "01", day 5 becomes "05", and hour 9 with minute
                                // 7 gives "09:07".
                                orderTime = String.format("%s-%s-%s %s:%s", year, getFormatTime(month + 1), getFormatTime(dayOfMonth), getFormatTime(hourOfDay), getFormatTime(minute));
                                tv_time.setText(orderTime);
                                tv_time.setTextColor(getResources().getColor(R.color.important_text_color));
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                        customTimePickerDialog.show();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickDlg.show();
                break;
            case R.id.btn_subscribe://预约按钮
                SaveSubscribe();
                break;
            case R.id.btn_img://添加图片
                // Allows at most six images and at most six recordings. Playback is stopped before
                // the picker or the recording screen opens.
                if (imageGridAdapter.getCount() < 6) {
                    releaseRecord();
                    showChooseImageDialog();
                } else {
                    alert("最多可添加6张图片");
                }
                break;
            case R.id.btn_record://添加录音
                if (reroadBeanList.size() < 6) {
                    releaseRecord();
                    startActivityForResult(new Intent(getContext(), RecordActivity.class), REQUESTCODE_GETRECORD);
                } else {
                    alert("最多可添加6条录音");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取格式化时间
     *
     * @param time
     * @return
     */
    private String getFormatTime(int time) {
        // Pads values below ten with a leading zero, so 7 gives "07" and 12 stays "12".
        return time < 10 ? String.format("0%s", time) : String.valueOf(time);
    }

    /**
     * 拍照或者从相册选取
     */
    private void showChooseImageDialog() {
        // A new dialog is made for each pick and kept in the field so that onActivityResult can
        // forward results to it and onDestroy can release it. A photo from the camera or the album
        // is appended to the grid in the same way.
        selectImageDialog = new SelectImageDialog(this, new SelectImageDialog.OnSelectCallback() {
            @Override
            public void onTakePicture(File imageFile) {
                imageGridAdapter.add(new UploadFileBean(imageFile));

            }

            @Override
            public void onTakeAlbum(File imageFile) {
                imageGridAdapter.add(new UploadFileBean(imageFile));

            }

            @Override
            public void onCancel() {

            }
        });
        selectImageDialog.showDialog();
    }

    /**
     * 上传预约信息
     */
    private void SaveSubscribe() {
        // Stops early unless both item lists loaded with at least one entry.
        if (repairList == null || repairList.size() == 0 || maintainList == null || maintainList.size() == 0) {
            alert("预约项目数据异常,请稍后重试");
            return;
        }
        // Must run before the checks below, because the item checks read the strings it builds.
        getSubscribeItem();
        if (TextUtils.isEmpty(et_user.getText().toString().trim())) {
            alert("请填写预约人姓名");
        } else if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            alert("请填写手机号");
        } else if (!(et_phone.getText().toString().substring(0, 1).equals("1") && et_phone.getText().toString().length() >= 11)) {
            alert("手机号格式错误");
        } else if (chooseCar == null) {
            alert("请选择要预约的车辆");
        } else if (TextUtils.isEmpty(tv_time.getText().toString().trim())) {
            alert("请选择时间");
        } else if (woTpye == 2 && TextUtils.isEmpty(serviceCarrepairStype)) {
            alert("请选择维修项目");
        } else if (woTpye == 1 && TextUtils.isEmpty(serviceCarrepairStype) && TextUtils.isEmpty(serviceCarmaintainStype)) {
            alert("请选择预约项目");
        } else if (TextUtils.isEmpty(et_describe.getText().toString().trim()) || et_describe.getText().toString().trim().length() < 5) {
            alert("请填写故障描述，最少5个字");
        } else if (et_describe.getText().toString().trim().length() > 100) {
            alert("故障描述最多输入100个字");
        } else {
            upLoadFile();
        }

    }

    /**
     * 获取预约的实体列表名表
     */
    private void getSubscribeItem() {
        serviceCarrepairStype = "";
        serviceCarrepairCode = "";
        serviceCarmaintainStype = "";
        serviceCarmaintainCode = "";
        //维修
        for (int i = 0; i < repairList.size(); i++) {
            if (repairList.get(i).isChecked()) {
                serviceCarrepairStype = serviceCarrepairStype + String.format("%s,", repairList.get(i).getItemName());
                serviceCarrepairCode = serviceCarrepairCode + String.format("%s,", repairList.get(i).getId());
            }
        }
        if (serviceCarrepairStype.length() > 0) {//去掉最后一个","
            // Each checked item appends to both strings, so the code string is non-empty whenever
            // the name string is, and it is trimmed under the same test.
            serviceCarrepairStype = serviceCarrepairStype.substring(0, serviceCarrepairStype.length() - 1);
            serviceCarrepairCode = serviceCarrepairCode.substring(0, serviceCarrepairCode.length() - 1);
        }
        //保养
        for (int i = 0; i < maintainList.size(); i++) {
            if (maintainList.get(i).isChecked()) {
                serviceCarmaintainStype = serviceCarmaintainStype + String.format("%s,", maintainList.get(i).getItemName());
                serviceCarmaintainCode = serviceCarmaintainCode + String.format("%s,", maintainList.get(i).getId());
            }

        }
        if (serviceCarmaintainStype.length() > 0) {//去掉最后一个","
            serviceCarmaintainStype = serviceCarmaintainStype.substring(0, serviceCarmaintainStype.length() - 1);
            serviceCarmaintainCode = serviceCarmaintainCode.substring(0, serviceCarmaintainCode.length() - 1);
        }

    }

    /**
     * 上传文件
     */
    private void upLoadFile() {
        // The button is disabled to block a second submission. It is enabled again on the failure
        // paths in onEvent and requestSubscribe, while success finishes the activity.
        btn_subscribe.setEnabled(false);
        progressDialogIndicator.onProgressStart();
        // With no images and no recordings, the appointment is sent at once and fileUrls keeps its
        // current value.
        if ((imageGridAdapter == null || imageGridAdapter.getCount() == 0) && (reroadBeanList == null || reroadBeanList.size() == 0)) {
            progressDialogIndicator.setProgressMessage("正在创建预约,请稍后...");
            requestSubscribe();
            return;
        }
        progressDialogIndicator.setProgressMessage("正在上传文件,请稍后...");
        // Uploads run off the main thread. Every outcome is reported through an UploadOverEvent,
        // which onEvent receives on the main thread.
        Thread thread = new Thread() {
            // Set by any failure callback. Once it is set, files whose upload has not yet started
            // are skipped.
            boolean isOver = false;

            @Override
            public void run() {
                final List<UploadFileBean> imageList = new ArrayList<>();
                final List<UploadFileBean> recordList = new ArrayList<>();
                // Collects the full remote paths in upload order. Image paths are joined with
                // commas and followed by ";" when recordings exist, and then recording paths are
                // joined with commas. For example, two images and one recording give
                // "img1,img2;rec1".
                final StringBuffer files = new StringBuffer();
                //上传图片
                if (imageGridAdapter != null && imageGridAdapter.getCount() > 0 && !isOver) {
                    for (int i = 0; i < imageGridAdapter.getCount(); i++) {
                        if (!isOver) {
                            File file = imageGridAdapter.getItem(i).getNativeFile();
                            UploadFileWebRequest.syncUpLoadFile(getContext(), file, new CommonCallback<UploadFileBean>() {
                                @Override
                                public void onSuccess(UploadFileBean messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                                    if (getActivity() != null) {
                                        LogUtil.d(TAG, messsageBodyObject.toString());
                                        imageList.add(messsageBodyObject);
                                        files.append(messsageBodyObject.getFullPath() + ",");
                                        // Completion is detected when the number of successes
                                        // equals the grid count. The trailing comma is then
                                        // removed, and the event is posted only if there are no
                                        // recordings.
                                        if (imageList.size() == imageGridAdapter.getCount()) {
                                            files.deleteCharAt(files.length() - 1);
                                            if (reroadBeanList == null || reroadBeanList.size() == 0) {
                                                EventBusManager.post(new UploadOverEvent(files.toString(), true));
                                            } else {
                                                // The separator goes after the image part so the
                                                // recording paths follow it. Success for the whole
                                                // upload is then posted by the recording callbacks.
                                                files.append(";");
                                            }
                                        }
                                    }
                                }

                                @Override
                                public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                                    if (getActivity() != null) {
                                        isOver = true;
                                        // Each failure posts its own failure event, and onEvent
                                        // handles each one the same way.
                                        EventBusManager.post(new UploadOverEvent(null, false));
                                    }
                                    return true;
                                }
                            });
                        }
                    }
                }
                //上传录音
                if (reroadBeanList != null && reroadBeanList.size() > 0 && !isOver) {
                    for (int i = 0; i < reroadBeanList.size(); i++) {
                        if (!isOver) {
                            File file = new File(reroadBeanList.get(i).getFilePath());
                            UploadFileWebRequest.syncUpLoadFile(getContext(), file, new CommonCallback<UploadFileBean>() {
                                @Override
                                public void onSuccess(UploadFileBean messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                                    if (getActivity() != null) {
                                        LogUtil.d(TAG, messsageBodyObject.toString());
                                        recordList.add(messsageBodyObject);
                                        files.append(messsageBodyObject.getFullPath() + ",");
                                        // Once every recording has succeeded, the trailing comma
                                        // is removed and the combined image and recording string
                                        // is posted.
                                        if (recordList.size() == reroadBeanList.size()) {
                                            files.deleteCharAt(files.length() - 1);
                                            EventBusManager.post(new UploadOverEvent(files.toString(), true));
                                        }
                                    }
                                }

                                @Override
                                public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                                    if (getActivity() != null) {
                                        isOver = true;
                                        EventBusManager.post(new UploadOverEvent(null, false));
                                    }
                                    return true;
                                }
                            });
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * 提交预约
     */
    private void requestSubscribe() {
        SubscribeWebRequest.postNewSubscribe(getContext(), stationId, stationInfoBean.getServiceCode(),
                stationInfoBean.getAddress(), stationInfoBean.getName(), String.valueOf(stationInfoBean.getLon()), String.valueOf(stationInfoBean.getLat()),
                stationInfoBean.getTel(), UserInfoManager.getCurrentUserPhone(), chooseCar.carVin, chooseCar.carCode, et_user.getText().toString().trim(),
                et_phone.getText().toString().trim(), orderTime, serviceCarrepairCode, serviceCarrepairStype, serviceCarmaintainCode,
                serviceCarmaintainStype, et_describe.getText().toString().trim(), fileUrls, String.valueOf(woTpye), new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                        if (getActivity() != null) {
                            // On success, stops playback, reports an analytics event and deletes
                            // every file under the image dialog's upload folder.
                            releaseRecord();
                            alert("恭喜您，预约提交成功，待客服确认！");
                            UmengUtils.onEvent(getActivity(), "yuyue_xiangqing_wode_chenggong", "3级_详情_我要预约_预约成功");
                            FileUtils.deleteAllChildFiles(new File(SelectImageDialog.FILEPATH_UPLOAD));
                            /**
                             * 重置StyleType字段
                             */
                            serviceCarrepairStype = "";
                            serviceCarrepairCode = "";
                            serviceCarmaintainStype = "";
                            serviceCarmaintainCode = "";
                            try {
                                // The response body is parsed as JSON for woCode, which is passed
                                // with woTpye to the list screen before the host activity
                                // finishes. If parsing fails, the exception is only printed and
                                // the screen stays open.
                                String woCode = new JSONObject(messsageBodyObject).getString("woCode");
                                Intent intent = new Intent(getActivity(), MySubscribeListActivity.class);
                                intent.putExtra("woCode", woCode);
                                intent.putExtra("wotypt_key", woTpye);
                                startActivity(intent);
                                getActivity().finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, final CommonMessage responseMessage, String allResponseString) {
                        // Both outcomes clear the item strings. The next submission rebuilds them
                        // through getSubscribeItem anyway.
                        if (getActivity() != null) {
                            /**
                             * 重置StyleType字段
                             */
                            serviceCarrepairStype = "";
                            serviceCarrepairCode = "";
                            serviceCarmaintainStype = "";
                            serviceCarmaintainCode = "";
                            if (responseMessage != null && !TextUtils.isEmpty(responseMessage.message)) {
                                alert(responseMessage.message);
                            }
                            // Ending the progress indicator and re-enabling the button are posted
                            // to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialogIndicator.onProgressEnd();
                                    btn_subscribe.setEnabled(true);
                                    // Only for a 510 code on a rescue order with data attached is
                                    // serviceTel read from that data. A non-empty number gets a
                                    // dialog that places a call straight away. %S upper-cases the
                                    // string, which leaves digits unchanged.
                                    if (responseMessage != null && responseMessage.code == 510 && woTpye == 2 && responseMessage.data != null) {//有客服电话
                                        try {
                                            final String serviceTel = new JSONObject(responseMessage.data).getString("serviceTel");//电话
                                            if (!TextUtils.isEmpty(serviceTel)) {
                                                CustomDialog customDialog = new CustomDialog(getContext(), responseMessage.message, "立即拨打", "取消")
                                                        .setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                                                            @Override
                                                            public void dialogPositiveListener() {
                                                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%S", serviceTel)));
                                                                startActivity(intent);
                                                            }

                                                            @Override
                                                            public void dialogNegativeListener() {
                                                            }
                                                        });
                                                customDialog.showDialog();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                        return true;
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on whatever the code, so the image dialog can handle its own camera and album
        // results.
        if (selectImageDialog != null) {
            selectImageDialog.onActivityResult(requestCode, resultCode, data);
        }
        // Cancelled car or recording screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_CHOOSE_CAR:
                    //选择车辆返回
                    chooseCar = (MyCarListBundle.CarInfoItem) data.getSerializableExtra("car");
                    tv_car.setText(CarNumAndVin8Util.carNumAndVin8(chooseCar.carCode, chooseCar.vin8));
                    tv_car.setTextColor(getResources().getColor(R.color.important_text_color));
                    break;
                case REQUESTCODE_GETRECORD:
                    //录音返回的文件
                    File file = (File) data.getSerializableExtra("file");
                    if (null != file && file.exists()) {
                        String filePath = file.getAbsolutePath();
                        RecordBean recordBean = new RecordBean(filePath);
                        reroadBeanList.add(recordBean);
                        setRecordList(recordBean);
                    } else {
                        alert("录音保存失败,请重试");
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 添加录音列表项
     *
     * @param recordBean
     */
    private void setRecordList(final RecordBean recordBean) {
        long duration = MediaPlayerOperation.getDuration(recordBean.getFilePath());
        recordBean.setDuration(duration);
        final View item = mLayoutInflater.inflate(R.layout.subscrbe_upload_record_item, null);
        final CheckBox cb_media = (CheckBox) item.findViewById(R.id.cb_media);
        ImageView img_delete = (ImageView) item.findViewById(R.id.img_delete);
        final SeekBar sb_play = (SeekBar) item.findViewById(R.id.sb_play);
        final TextView tv_playtime = (TextView) item.findViewById(R.id.tv_playtime);
        // Consumes every touch, so the seek bar only shows progress and cannot be dragged.
        sb_play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        sb_play.setMax((int) recordBean.getDuration());
        TextView tv_time = (TextView) item.findViewById(R.id.tv_time);
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomDialog(getContext(), "确认删除该录音", "确认", "取消").setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener() {
                        // lastPlayingPosition is a child index. If the deleted item is the one
                        // playing, the player is released and the index cleared; an item before it
                        // moves it down by one.
                        if (lastPlayingPosition == ll_record_descrbe.indexOfChild(item)) {
                            lastPlayingPosition = -1;
                            MediaPlayerOperation.release();
                        } else if (lastPlayingPosition > ll_record_descrbe.indexOfChild(item)) {
                            lastPlayingPosition--;
                        }
                        ll_record_descrbe.removeView(item);
                        // Removing the bean frees a recording slot and keeps the file out of the
                        // upload.
                        reroadBeanList.remove(recordBean);
                    }

                    @Override
                    public void dialogNegativeListener() {

                    }
                }).showDialog();

            }
        });
        tv_time.setText(formatLongTime(recordBean.getDuration()));
        cb_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 停止计时
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // Every tap resets this row's progress to zero, whether it pauses or starts
                // playback.
                tv_playtime.setText("00:00");
                sb_play.setProgress(0);
                // Unchecking only pauses the player. lastPlayingPosition still points at this row.
                if (!cb_media.isChecked()) {
                    MediaPlayerOperation.pause();
                } else {
                    int currentItemPosition = ll_record_descrbe.indexOfChild(item);
                    // If another row was playing, its controls are reset before this row takes
                    // over as the playing row.
                    if (lastPlayingPosition != -1 && lastPlayingPosition != currentItemPosition) {
                        View lastItem = ll_record_descrbe.getChildAt(lastPlayingPosition);
                        CheckBox lastItem_cb_media = (CheckBox) lastItem.findViewById(R.id.cb_media);
                        TextView lastItem_tv_playtime = (TextView) lastItem.findViewById(R.id.tv_playtime);
                        SeekBar lastItem_sb_play = (SeekBar) lastItem.findViewById(R.id.sb_play);
                        lastItem_sb_play.setProgress(0);
                        lastItem_cb_media.setChecked(false);
                        lastItem_tv_playtime.setText("00:00");
                    }
                    lastPlayingPosition = ll_record_descrbe.indexOfChild(item);
                    MediaPlayerOperation.playSound(recordBean.getFilePath());
                    // The timer fires at once and then every 1000 ms on its own thread. The seek
                    // bar is set from that thread, and the text and end-of-play handling are
                    // posted to the UI thread.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            final long playerPosition = MediaPlayerOperation.getPlayerPosition();

                            LogUtil.d(TAG, "playerPosition::" + playerPosition);

                            sb_play.setProgress((int) playerPosition);
                            getTitlebarActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    LogUtil.d(TAG, "tv_playtime::" + formatLongTime(playerPosition));
                                    tv_playtime.setText(formatLongTime(playerPosition));
                                    // Playback is treated as finished within 1000 ms of the end,
                                    // because a tick may not land on the end exactly. For example,
                                    // with a duration of 5300, a tick at 4400 passes 4400 >= 4300,
                                    // and the row resets.
                                    if (playerPosition >= MediaPlayerOperation.getDuration() - 1000) {
                                        sb_play.setProgress(0);
                                        tv_playtime.setText("00:00");
                                        cb_media.setChecked(false);
                                        lastPlayingPosition = -1;
                                        timer.cancel();
                                    }
                                }
                            });

                        }
                    }, 0, 1000);
                }
            }
        });
        // Created on first use. Each inflated row view is appended here as well as to the layout.
        if (null == recordItems) {
            recordItems = new ArrayList<>();
        }
        recordItems.add(item);
        ll_record_descrbe.addView(item);
    }

    /**
     * 时间转化为mm:ss,如01:59,02:10
     *
     * @param time
     * @return
     */
    public String formatLongTime(long time) {
        int minute = (int) (time / 60000);
        int second = (int) ((time - minute * 60 * 1000 + 500) / 1000);
        if (second == 60) {
            second = 0;
            minute++;
        }
        return String.format("%s:%s", (minute >= 10 ? "" + minute : "0" + minute), (second >= 10 ? "" + second : "0" + second));
    }

    /**
     * 把正在播放的录音停止，并重置其播放状态
     */
    private void releaseRecord() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (lastPlayingPosition != -1) {
            MediaPlayerOperation.release();
            View lastItem = ll_record_descrbe.getChildAt(lastPlayingPosition);
            if (null != lastItem) {
                CheckBox lastItem_cb_media = (CheckBox) lastItem.findViewById(R.id.cb_media);
                TextView tv_playtime = (TextView) lastItem.findViewById(R.id.tv_playtime);
                SeekBar sb_play = (SeekBar) lastItem.findViewById(R.id.sb_play);
                sb_play.setProgress(0);
                lastItem_cb_media.setChecked(false);
                tv_playtime.setText("00:00");
            }

        }
        // Cleared even when nothing was playing, so the next start does not try to reset a stale
        // row.
        lastPlayingPosition = -1;
    }

    /**
     * Upload events are posted from worker and callback threads and handled here on the main
     * thread. A success stores the joined paths and submits the appointment. A failure ends the
     * progress indicator and re-enables submission.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadOverEvent uploadOverEvent) {
        if (uploadOverEvent.isSuccess()) {
            fileUrls = uploadOverEvent.getMsg();
            requestSubscribe();
        } else {
            alert("由于服务器异常,文件上传失败,建议稍后重试或使用文字描述");
            progressDialogIndicator.onProgressEnd();
            btn_subscribe.setEnabled(true);
        }
    }

}
