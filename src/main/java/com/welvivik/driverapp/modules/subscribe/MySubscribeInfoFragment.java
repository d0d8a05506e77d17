/*
 * Loads one work order by its code, shows its fields, and turns its status and type into the
 * buttons and sections that are visible. onCreateView inflates once and starts loadData. Each
 * successful load stores the bean in info and runs setView, which also starts the one follow-up
 * request the status needs: rate reasons, own rating, cancel reason or close reason.
 * State-changing actions send a request whose reloadCallback shows a message and calls loadData
 * again, so the screen is redrawn from the state the server then returns. The fragment registers
 * with the event bus in onCreate and unregisters in onDestroy; an event swaps woCode and reloads.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.subscribe.entity.EvaluateItemBean;
import com.welvivik.driverapp.modules.subscribe.entity.HelpPeopleLocation;
import com.welvivik.driverapp.modules.subscribe.entity.NotifycationIntentEvent;
import com.welvivik.driverapp.modules.subscribe.entity.RateBean;
import com.welvivik.driverapp.modules.subscribe.entity.SubscribeInfoBean;
import com.welvivik.driverapp.modules.subscribe.logic.SubscribeWebRequest;
import com.welvivik.driverapp.widget.DialogActivity;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One work order (argument "woCode") and what the driver can do with it in its state (see
 * SubscribeInfoBean): cancel with a reason while it is submitted or accepted, confirm the
 * accepted order, follow the rescuer of a rescue that is accepted or in service, confirm the
 * completion, rate the completed order; the rating of a rated order, the reason of a cancelled or
 * closed one; the progress page while the order is open.
 */
public class MySubscribeInfoFragment extends TitlebarFragment implements View.OnClickListener {
    /**
     * One text per woStatus value, read by position; the first slot is left empty.
     */
    private static final String[] STATUS_TEXTS = {"", "待客服确认", "服务站已受理，待您确认", "服务中",
            "服务站已完工，待您确认", "已完工，待评价", "已评价", "已取消", "已关闭"};

    /**
     * Kept across view re-creation, so onCreateView inflates, binds and loads only the first time.
     */
    private View rootView;
    /**
     * Code of the shown order, sent with every request of this screen; it is set from the
     * arguments and replaced by onEvent.
     */
    private String woCode;
    /**
     * Last loaded order. It is null until the first successful load, and onClick ignores all
     * clicks while it is null.
     */
    private SubscribeInfoBean info;
    /**
     * Created with the view and released in onDestroy; passed to the requests that show a progress
     * dialog while they run.
     */
    private ProgressDialogIndicator progressDialogIndicator;
    private TextView tv_status, tv_wocode, tv_station, tv_station_address, tv_car, tv_repair_person,
            tv_reservation_time, tv_items, tv_describe, tv_create_time, tv_reason, tv_my_rate;
    private Button btn_progress, btn_cancel, btn_confirm, btn_track, btn_complete, btn_rate;
    private LinearLayout ll_rate_form, ll_rate_reasons, ll_my_rate;
    private RatingBar rating_new, rating_mine;
    private EditText et_rate;
    private CheckBox cb_care;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave woCode null, and the load request is still sent with it.
        woCode = getArguments() == null ? null : getArguments().getString("woCode");
        getTitlebar().setTitle("工单详情");
        // Paired with the unregister in onDestroy, so onEvent can run at any time between the
        // fragment's creation and its destruction.
        EventBusManager.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A second call returns the cached view without reloading, so after this the order is
        // fetched again only through onEvent or reloadCallback.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.my_subscribe_info_fragment, null);
            progressDialogIndicator = new ProgressDialogIndicator(getContext());
            initView();
            loadData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
        if (progressDialogIndicator != null) {
            progressDialogIndicator.release();
        }
    }

    /**
     * The activity was opened again for a work order: show that one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifycationIntentEvent event) {
        // Every later action and reason request uses this new code; the old info and views stay
        // until the new load succeeds.
        woCode = event.getWoCode();
        loadData();
    }

    private void initView() {
        tv_status = (TextView) rootView.findViewById(R.id.tv_status);
        tv_wocode = (TextView) rootView.findViewById(R.id.tv_wocode);
        tv_station = (TextView) rootView.findViewById(R.id.tv_station);
        tv_station_address = (TextView) rootView.findViewById(R.id.tv_station_address);
        tv_car = (TextView) rootView.findViewById(R.id.tv_car);
        tv_repair_person = (TextView) rootView.findViewById(R.id.tv_repair_person);
        tv_reservation_time = (TextView) rootView.findViewById(R.id.tv_reservation_time);
        tv_items = (TextView) rootView.findViewById(R.id.tv_items);
        tv_describe = (TextView) rootView.findViewById(R.id.tv_describe);
        tv_create_time = (TextView) rootView.findViewById(R.id.tv_create_time);
        tv_reason = (TextView) rootView.findViewById(R.id.tv_reason);
        tv_my_rate = (TextView) rootView.findViewById(R.id.tv_my_rate);
        btn_progress = (Button) rootView.findViewById(R.id.btn_progress);
        btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
        btn_track = (Button) rootView.findViewById(R.id.btn_track);
        btn_complete = (Button) rootView.findViewById(R.id.btn_complete);
        btn_rate = (Button) rootView.findViewById(R.id.btn_rate);
        ll_rate_form = (LinearLayout) rootView.findViewById(R.id.ll_rate_form);
        ll_rate_reasons = (LinearLayout) rootView.findViewById(R.id.ll_rate_reasons);
        ll_my_rate = (LinearLayout) rootView.findViewById(R.id.ll_my_rate);
        rating_new = (RatingBar) rootView.findViewById(R.id.rating_new);
        rating_mine = (RatingBar) rootView.findViewById(R.id.rating_mine);
        et_rate = (EditText) rootView.findViewById(R.id.et_rate);
        cb_care = (CheckBox) rootView.findViewById(R.id.cb_care);
        tv_station.setOnClickListener(this);
        btn_progress.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_track.setOnClickListener(this);
        btn_complete.setOnClickListener(this);
        btn_rate.setOnClickListener(this);
    }

    private void loadData() {
        SubscribeWebRequest.getSubscribeInfo(getContext(), woCode, progressDialogIndicator, new CommonCallback<SubscribeInfoBean>() {
            @Override
            public void onSuccess(SubscribeInfoBean subscribeInfoBean, CommonMessage commonMessage, String allResponseString) {
                // A null bean or a detached fragment leaves info and the views as they were, so an
                // empty answer keeps the previous order on screen.
                if (getActivity() != null && subscribeInfoBean != null) {
                    info = subscribeInfoBean;
                    setView();
                }
            }
        });
    }

    private void setView() {
        int status = info.getWoStatus();
        // woType "2" marks a rescue: it selects the type label in the order-code line and is
        // required for the track button.
        boolean rescue = "2".equals(info.getWoType());
        // The bounds check keeps an unknown status from throwing: 0, a negative value, or 9 and
        // above shows an empty line.
        tv_status.setText(status > 0 && status < STATUS_TEXTS.length ? STATUS_TEXTS[status] : "");
        tv_wocode.setText(String.format("工单号: %s (%s)", info.getWoCode(), rescue ? "外出救援" : "进站维修"));
        tv_station.setText(info.getServiceStationName());
        tv_station_address.setText(String.format("地址: %s  电话: %s", info.getServiceStationAdd(), info.getServiceStationTel()));
        // An empty car number becomes an empty string so that part does not print as "null"; the
        // other fields are formatted as they arrive.
        tv_car.setText(String.format("车辆: %s %s", TextUtils.isEmpty(info.getCarNumber()) ? "" : info.getCarNumber(), info.getVinCode()));
        tv_repair_person.setText(String.format("预约人: %s %s", info.getRepairName(), info.getRepairTel()));
        tv_reservation_time.setText(String.format("预约时间: %s", info.getReservationTime()));
        tv_items.setText(String.format("预约项目: %s %s", TextUtils.isEmpty(info.getRepairItemName()) ? "" : info.getRepairItemName(),
                TextUtils.isEmpty(info.getMaintainItemName()) ? "" : info.getMaintainItemName()));
        tv_describe.setText(String.format("故障描述: %s", info.getFaultDescription()));
        tv_create_time.setText(String.format("提交时间: %s", info.getCreateTime()));

        // Open covers the inclusive range from the submitted constant to the rated constant, so it
        // relies on those constants being ordered as the states progress.
        boolean open = status >= SubscribeInfoBean.STATUS_SUBMITTED && status <= SubscribeInfoBean.STATUS_RATED;
        btn_progress.setVisibility(open ? View.VISIBLE : View.GONE);
        // Each visibility is set on every call, so after a reload no button from the previous
        // state stays shown.
        btn_cancel.setVisibility(status == SubscribeInfoBean.STATUS_SUBMITTED || status == SubscribeInfoBean.STATUS_ACCEPTED ? View.VISIBLE : View.GONE);
        btn_confirm.setVisibility(status == SubscribeInfoBean.STATUS_ACCEPTED ? View.VISIBLE : View.GONE);
        btn_track.setVisibility(rescue && (status == SubscribeInfoBean.STATUS_ACCEPTED || status == SubscribeInfoBean.STATUS_IN_SERVICE) ? View.VISIBLE : View.GONE);
        btn_complete.setVisibility(status == SubscribeInfoBean.STATUS_FINISHED ? View.VISIBLE : View.GONE);
        ll_rate_form.setVisibility(status == SubscribeInfoBean.STATUS_COMPLETED ? View.VISIBLE : View.GONE);
        // Both sections are hidden first, and only the follow-up request below shows them again,
        // so a changed status does not keep an old rating or reason on screen.
        ll_my_rate.setVisibility(View.GONE);
        tv_reason.setVisibility(View.GONE);
        // At most one follow-up request is started per load, chosen by status; the other states
        // need none.
        if (status == SubscribeInfoBean.STATUS_COMPLETED) {
            loadRateReasons();
        } else if (status == SubscribeInfoBean.STATUS_RATED) {
            loadMyRate();
        } else if (status == SubscribeInfoBean.STATUS_CANCELLED) {
            // Same endpoint as chooseCancelReason, but read here for data.reason instead of
            // data.list.
            SubscribeWebRequest.getCancelReason(getContext(), woCode, reasonCallback("取消原因"));
        } else if (status == SubscribeInfoBean.STATUS_CLOSED) {
            SubscribeWebRequest.getCloseReason(getContext(), woCode, reasonCallback("关闭原因"));
        }
    }

    /**
     * Shows data.reason of a reason answer under the given title.
     */
    private CommonCallback<String> reasonCallback(final String title) {
        // The typed result s is ignored and the text comes from the raw data field: data
        // {"reason":"x"} with title T shows "T: x". A parse error or a missing reason key is only
        // logged, and tv_reason stays hidden.
        return new CommonCallback<String>() {
            @Override
            public void onSuccess(String s, CommonMessage commonMessage, String allResponseString) {
                if (getActivity() != null) {
                    try {
                        tv_reason.setText(String.format("%s: %s", title, new JSONObject(commonMessage.data).getString("reason")));
                        tv_reason.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private void loadRateReasons() {
        SubscribeWebRequest.getEvaluateReasons(getContext(), new CommonCallback<EvaluateItemBean>() {
            @Override
            public void onSuccess(EvaluateItemBean evaluateItemBean, CommonMessage commonMessage, String allResponseString) {
                if (getActivity() == null || evaluateItemBean == null || evaluateItemBean.getList() == null) {
                    return;
                }
                // Cleared first so that a reload does not append a second set of boxes.
                ll_rate_reasons.removeAllViews();
                for (EvaluateItemBean.Item item : evaluateItemBean.getList()) {
                    // These are plain boxes with no ids or tags; submitRate later reads back only
                    // their checked state and text, in this order.
                    CheckBox checkBox = new CheckBox(getContext());
                    checkBox.setText(item.getName());
                    ll_rate_reasons.addView(checkBox);
                }
            }
        });
    }

    private void loadMyRate() {
        SubscribeWebRequest.getMyRate(getContext(), woCode, new CommonCallback<RateBean>() {
            @Override
            public void onSuccess(RateBean rateBean, CommonMessage commonMessage, String allResponseString) {
                if (getActivity() != null && rateBean != null) {
                    ll_my_rate.setVisibility(View.VISIBLE);
                    // The star level arrives as a string: empty gives 0 stars, and "4" gives 4.0.
                    rating_mine.setRating(TextUtils.isEmpty(rateBean.getStarLevel()) ? 0 : Float.valueOf(rateBean.getStarLevel()));
                    tv_my_rate.setText(TextUtils.isEmpty(rateBean.getEvaluationInfo()) ? "" : rateBean.getEvaluationInfo());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first successful load do nothing, because the station id and the
        // button visibilities come from info.
        if (info == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_station:
                // Opens the station screen with the order's station id and isFromSubscribe set to
                // true.
                startActivity(new Intent(getActivity(), ServerStationInfoActivity.class)
                        .putExtra("isFromSubscribe", true).putExtra("id", info.getServiceStationId()));
                break;
            case R.id.btn_progress:
                startActivity(new Intent(getActivity(), DialogActivity.class).putExtra("title", "工单进度").putExtra("woCode", woCode));
                break;
            case R.id.btn_cancel:
                chooseCancelReason();
                break;
            case R.id.btn_confirm:
                SubscribeWebRequest.confirmSubscribe(getContext(), woCode, reloadCallback("工单已确认"));
                break;
            case R.id.btn_track:
                // The rescuer's position is fetched first and handed to the location screen as an
                // extra. Nothing opens if the answer is null or the fragment is no longer
                // attached.
                SubscribeWebRequest.getHelpLocation(getContext(), woCode, progressDialogIndicator, new CommonCallback<HelpPeopleLocation>() {
                    @Override
                    public void onSuccess(HelpPeopleLocation location, CommonMessage commonMessage, String allResponseString) {
                        if (getActivity() != null && location != null) {
                            startActivity(new Intent(getActivity(), HelpPeopleLocationActivity.class)
                                    .putExtra("woCode", woCode).putExtra("location", location));
                        }
                    }
                });
                break;
            case R.id.btn_complete:
                // Both answers call confirmCompleteService, with "1" from the confirm button and
                // "0" from the not-finished button; each reloads the order afterward.
                new AlertDialog.Builder(getContext()).setMessage("服务站已完工，请确认服务是否已完成")
                        .setPositiveButton("确认完工", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SubscribeWebRequest.confirmCompleteService(getContext(), woCode, "1", reloadCallback("已确认完工"));
                            }
                        })
                        .setNegativeButton("未完工", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SubscribeWebRequest.confirmCompleteService(getContext(), woCode, "0", reloadCallback("已反馈未完工"));
                            }
                        }).show();
                break;
            case R.id.btn_rate:
                submitRate();
                break;
            default:
                break;
        }
    }

    /**
     * Offers the cancel reasons the server gives for this order (data.list); the chosen one cancels it.
     */
    private void chooseCancelReason() {
        SubscribeWebRequest.getCancelReason(getContext(), woCode, new CommonCallback<String>() {
            @Override
            public void onSuccess(String s, CommonMessage commonMessage, String allResponseString) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    // Expects data to be an object holding a list of strings. A parse failure is
                    // only logged, and no dialog appears.
                    JSONArray array = new JSONObject(commonMessage.data).getJSONArray("list");
                    // Copied into a final array so the item listener can map the tapped index
                    // straight to the reason text.
                    final String[] reasons = new String[array.length()];
                    for (int i = 0; i < reasons.length; i++) {
                        reasons[i] = array.getString(i);
                    }
                    new AlertDialog.Builder(getContext()).setTitle("请选择取消原因")
                            .setItems(reasons, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The reason text itself, not its index, is sent with the
                                    // cancel request.
                                    SubscribeWebRequest.cancelSubscribe(getContext(), woCode, reasons[which], progressDialogIndicator,
                                            reloadCallback("预约已取消"));
                                }
                            })
                            .setNegativeButton("取消", null).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitRate() {
        // The cast truncates half stars, so 3.5 becomes 3; anything under 1 stops here with a
        // prompt.
        int star = (int) rating_new.getRating();
        if (star < 1) {
            alert("请选择星级");
            return;
        }
        // The text is each checked reason followed by a full-width semicolon, then the trimmed
        // free text. For example, checking A and B and typing " fast " gives "A；B；fast".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ll_rate_reasons.getChildCount(); i++) {
            CheckBox reason = (CheckBox) ll_rate_reasons.getChildAt(i);
            if (reason.isChecked()) {
                text.append(reason.getText()).append("；");
            }
        }
        text.append(et_rate.getText().toString().trim());
        // cb_care is sent as "1" or "0". On success reloadCallback reloads the order, and the form
        // stays visible only while the server still reports the completed state.
        SubscribeWebRequest.addSubscribeRate(getContext(), woCode, String.valueOf(star), text.toString(),
                cb_care.isChecked() ? "1" : "0", progressDialogIndicator, reloadCallback("评价成功"));
    }

    /**
     * Shows the message and reloads the order after an action succeeded.
     */
    private CommonCallback<String> reloadCallback(final String message) {
        // Used by every state-changing action. After success it shows the message and fetches the
        // order again, which redraws the buttons and sections.
        return new CommonCallback<String>() {
            @Override
            public void onSuccess(String s, CommonMessage commonMessage, String allResponseString) {
                if (getActivity() != null) {
                    alert(message);
                    loadData();
                }
            }
        };
    }
}
