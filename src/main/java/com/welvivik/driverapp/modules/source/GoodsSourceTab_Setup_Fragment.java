/*
 * Shows the driver's followed routes and a switch for route push alerts. When the view is first
 * created, it loads the alert flag and the route list from the server. Routes fill a QuickAdapter
 * list, and the switch row is shown only when at least one route exists. The switch always
 * displays the locally stored flag: turning it on sends the change at once, turning it off first
 * asks for confirmation, and a cancel or failed request puts the switch back to the stored value.
 * Routes are added and deleted in separate activities, and a RESULT_OK from either one reloads the
 * list. Each network call is kept in a field so that a new call cancels the one before it, and
 * onDestroy cancels all of them.
 */
package com.welvivik.driverapp.modules.source;

import android.app.Activity;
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
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.modules.source.entity.PushAlertEnableBean;
import com.welvivik.driverapp.modules.source.logic.FollowLine;
import com.welvivik.driverapp.modules.source.logic.GoodSourceManager;
import com.welvivik.driverapp.modules.source.logic.GoodsSourceWebRequest;
import com.welvivik.driverapp.widget.EmptyViewHelper;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.foundation.umeng.UmengAgent;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.OkNetCall;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

/**
 * 关注路线
 */
public class GoodsSourceTab_Setup_Fragment extends BaseFragment {
    private static final String TAG = "GoodsSourceTab_Setup_Fragment";
    /**
     * The two request codes tell the returns apart in onActivityResult, and both lead to a list
     * reload.
     */
    private static final int REQUEST_CODE_ADD_FLOW_LINE = 1;
    private static final int REQUEST_CODE_DELETE_FLOW_LINE = 2;

    private ViewGroup rootView;
    private Switch switch1;
    private ListView listview1;
    private View row_switch1;

    /**
     * Handles to calls that may still be running; each one is cancelled before it is replaced, so
     * only the newest call of each kind stays active.
     */
    private OkNetCall commonRequest_setGoodSourcePushAlertEnable;
    private OkNetCall commonRequestFollowLineList;
    private OkNetCall commonRequest_loadGoodSourcePushAlertEnable;
    private ProgressDialogIndicator mProgressDialogIndicator;

    private TextView emptyView1;

    /**
     * Reacts only to user changes, because every programmatic setChecked runs with this listener
     * detached (see resetSwichViewCheck). isChecked is final because the positive-button callback
     * below reads it after this method has returned.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListenerCompoundButton = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            if (isChecked) {
                sendAlertEnableRequest(isChecked);
            } else {
                // Turning the alert off needs confirmation. The switch already shows off at this
                // point, so closing the dialog any way other than the positive button restores the
                // stored value.
                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).
                        setMessage(R.string.ALERT_SOURCE_PUSH_ALERT_ENABLE).
                        setCancelable(true).
                        setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetSwichViewCheck();
                            }
                        }).
                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                resetSwichViewCheck();
                            }
                        }).
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendAlertEnableRequest(isChecked);
                            }
                        }).
                        create();
                // With outside touches disabled, only the buttons or the back key close the
                // dialog, and the back key still reverts the switch through the cancel listener.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }
    };


    @Override
    public void onStop() {
        super.onStop();
        // Detached while the fragment is stopped, so changes to the switch in that time neither
        // send a request nor open the dialog; onStart attaches it again.
        if (switch1 != null) {
            switch1.setOnCheckedChangeListener(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView and returned on later calls, so the listeners, the
        // adapter and the first loads are set up once per fragment instance.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.source_tab_setup_fragment, null);
            listview1 = (ListView) rootView.findViewById(R.id.listview1);
            row_switch1 = rootView.findViewById(R.id.row_switch1);
            // Stays hidden until bindListView receives a non-empty route list.
            row_switch1.setVisibility(View.GONE);

            mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
            rootView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengAgent.onEvent(getActivity(), "huoyuan_2", "点击【添加关注路线】");
                    startActivityForResult(new Intent(getActivity(), FlowlineAddActivity.class), REQUEST_CODE_ADD_FLOW_LINE);
                }
            });
            rootView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengAgent.onEvent(getActivity(), "huoyuan_3", "点击【删除关注路线】");
                    startActivityForResult(new Intent(getActivity(), FlowlineDeleteActivity.class), REQUEST_CODE_DELETE_FLOW_LINE);
                }
            });

            mProgressDialogIndicator = new ProgressDialogIndicator(getContext());
            // switch1 is still null here, but the sync callback reaches it only through
            // resetSwichViewCheck, which checks for null. The call just below shows the stored
            // value right away.
            loadPushAlertEnable();

            switch1 = ((Switch) rootView.findViewById(R.id.switch1));
            resetSwichViewCheck();
            initListView();
            loadData();
        }
        return rootView;
    }


    /**
     * Cancels any earlier sync and then starts a new one. On success, if the host activity exists
     * and is not finishing, the switch is redrawn from the local flag.
     */
    private void loadPushAlertEnable() {
        if (commonRequest_loadGoodSourcePushAlertEnable != null) {
            commonRequest_loadGoodSourcePushAlertEnable.cancel();
        }

        commonRequest_loadGoodSourcePushAlertEnable = GoodSourceManager.syncGoodSourcePushAlertEnable(getContext(), new CommonCallback<PushAlertEnableBean>() {
            @Override
            public void onSuccess(PushAlertEnableBean messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                if (getActivity() == null) {
                    return;
                }

                if (getActivity().isFinishing()) {
                    return;
                }
                resetSwichViewCheck();
            }
        });

    }

    /**
     * Sets the switch to GoodSourceManager's local flag without firing the change listener: the
     * listener is removed, the state is set, and then the listener is attached again. Posting to
     * the switch defers this until after the current UI callback, for example the onCheckedChanged
     * that opened the dialog, has returned.
     */
    private void resetSwichViewCheck() {
        if (switch1 != null) {
            switch1.post(new Runnable() {
                @Override
                public void run() {
                    switch1.setOnCheckedChangeListener(null);
                    switch1.setChecked(GoodSourceManager.getGoodSourcePushAlertEnableLocal());
                    switch1.setOnCheckedChangeListener(mOnCheckedChangeListenerCompoundButton);
                }
            });
        }
    }

    /**
     * Opens the source list for the tapped route, passing the FollowLine as the "source_list_item"
     * extra. putExtra accepts it, so FollowLine is Serializable or Parcelable.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener_list = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FollowLine item = adapter.getItem(position);
            startActivity(new Intent(getActivity(), GoodsSourceByLineActivity.class).putExtra("source_list_item", item));
        }
    };

    private void initListView() {
        listview1.setOnItemClickListener(mOnItemClickListener_list);

        adapter = new QuickAdapter<FollowLine>(getActivity(), R.layout.source_tab_setup_fragment_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, FollowLine item) {
                if (item != null) {
                    helper.setText(R.id.textview_address_begin1, item.startAddressName);
                    helper.setText(R.id.textview_address_end1, item.endAddressName);

                    // Builds the vehicle label. Model and length are joined by a space only when
                    // both are present, and a length gets 米 after it. For example, model A with
                    // length 9.6 gives "A 9.6米", length 9.6 alone gives "9.6米", and two empty
                    // fields give "不限".
                    StringBuilder sb = new StringBuilder();
                    sb.append(TextUtils.isEmpty(item.carModel) ? "" : item.carModel);
                    sb.append(TextUtils.isEmpty(item.carModel) || TextUtils.isEmpty(item.carLength) ? "" : " ");
                    sb.append(TextUtils.isEmpty(item.carLength) ? "" : item.carLength);
                    sb.append(TextUtils.isEmpty(item.carLength) ? "" : "米");
                    helper.setText(R.id.textview_car_length, sb.length() == 0 ? "不限" : sb.toString());

                    // The badge shows only when goodsNum is above zero, and its text is capped at
                    // 99: 5 shows "5" and 150 shows "99".
                    helper.setVisible(R.id.textview_read_alert, item.goodsNum > 0);
                    helper.setText(R.id.textview_read_alert, item.goodsNum > 99 ? "99" : ("" + item.goodsNum));
                }
            }
        };
        listview1.setAdapter(adapter);
    }

    private QuickAdapter<FollowLine> adapter;

    /**
     * Cancels any list request still running and starts a new one with the progress indicator; a
     * successful response goes straight to bindListView. Runs when the view is first created and
     * after the add or delete activity returns RESULT_OK.
     */
    public void loadData() {
        LogUtil.d(TAG, "invoke firstLoadData");
        if (commonRequestFollowLineList != null) {
            commonRequestFollowLineList.cancel();
        }
        commonRequestFollowLineList = GoodsSourceWebRequest.getFollowLineList(getContext(), mProgressDialogIndicator, new CommonCallback<List<FollowLine>>() {
            @Override
            public void onSuccess(List<FollowLine> lists, CommonMessage commonMessage, String allResponseString) {
                bindListView(lists);
            }
        });
    }


    /**
     * A null or empty list clears the adapter, installs the empty view and hides the switch row.
     * Otherwise the list replaces the adapter contents and the switch row is shown. The non-empty
     * branch uses adapter without a null check, so initListView must have run first.
     */
    public void bindListView(List<FollowLine> list) {
        //绑定数据
        if (list == null || list.size() == 0) {
            if (adapter != null) {
                adapter.clear();
            }
            showEmptyView();
            if (row_switch1 != null) {
                row_switch1.setVisibility(View.GONE);
            }
        } else {
            adapter.clear();
            adapter.addAll(list);
            if (row_switch1 != null) {
                row_switch1.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The empty view is created only when the list has none yet, so repeated empty results do not
     * attach another.
     */
    private void showEmptyView() {
        if (listview1.getEmptyView() == null) {
            emptyView1 = EmptyViewHelper.setTextEmptyViewForListView(getContext(), listview1, "暂无关注路线");
        }
    }

    @Override
    public void onDestroy() {
        // Cancels all three calls before releasing the progress indicator.
        if (commonRequest_setGoodSourcePushAlertEnable != null) {
            commonRequest_setGoodSourcePushAlertEnable.cancel();
        }
        if (commonRequestFollowLineList != null) {
            commonRequestFollowLineList.cancel();
        }
        if (commonRequest_loadGoodSourcePushAlertEnable != null) {
            commonRequest_loadGoodSourcePushAlertEnable.cancel();
        }
        if (mProgressDialogIndicator != null) {
            mProgressDialogIndicator.release();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reattaches the listener removed in onStop. On the first start, onCreateView has already
        // set switch1.
        if (switch1 != null) {
            switch1.setOnCheckedChangeListener(mOnCheckedChangeListenerCompoundButton);
        }
    }

    //发送开关请求
    private void sendAlertEnableRequest(boolean isChecked) {
        // Cancels any pending update and sends the new flag. On success it re-syncs through
        // loadPushAlertEnable, which redraws the switch from the local value. On failure it
        // redraws the switch at once, which undoes the user's toggle on screen.
        if (commonRequest_setGoodSourcePushAlertEnable != null) {
            commonRequest_setGoodSourcePushAlertEnable.cancel();
        }

        commonRequest_setGoodSourcePushAlertEnable = GoodSourceManager.setGoodSourcePushAlertEnable(getContext(), isChecked, null, new CommonCallback<String>() {
            @Override
            public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                if (getActivity() == null) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    return;
                }
                //成功更新
                loadPushAlertEnable();
            }

            @Override
            public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                if (switch1 != null) {
                    resetSwichViewCheck();
                }
                // Returning the superclass result keeps the callback's default failure handling.
                return super.onFailure(httpCode, exception, responseMessage, allResponseString);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both add and delete reload the list, but only on RESULT_OK; any other code or result is
        // passed to the superclass.
        if (requestCode == REQUEST_CODE_ADD_FLOW_LINE && resultCode == Activity.RESULT_OK) {
            loadData();
        } else if (requestCode == REQUEST_CODE_DELETE_FLOW_LINE && resultCode == Activity.RESULT_OK) {
            loadData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
