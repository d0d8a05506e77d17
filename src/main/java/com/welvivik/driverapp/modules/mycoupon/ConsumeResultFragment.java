package com.welvivik.driverapp.modules.mycoupon;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.mycoupon.entity.ConsumeResultBean;
import com.welvivik.driverapp.modules.mycoupon.logic.CouponWebRequest;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

/**
 * 消费结果查询
 */

public class ConsumeResultFragment extends TitlebarFragment {

    private View rootview;

    private ProgressDialogIndicator mProgressDialogIndicator;

    private TextView tvStationName;             //服务站
    private TextView tvConsumeNumber;           //订单编号
    private TextView tvCouple;                  //电子券名称
    private TextView tvConsumeCountFront;       //消费数量
    private TextView tvConsumeNumberBack;       //余额
    private TextView tvState;                   //状态
    private TextView tvTime;                    //消费时间
    private TextView tvConsumer;                //消费人
    private TextView tvContact;                 //联系电话
    private String recordId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        recordId = getArguments().getString("recordId");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialogIndicator = new ProgressDialogIndicator(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootview != null) {
        } else {
            rootview = inflater.inflate(R.layout.couple_consume_result_layout, null);
            tvStationName = (TextView) rootview.findViewById(R.id.tv_serverstation);
            tvConsumeNumber = (TextView) rootview.findViewById(R.id.tv_number);
            tvCouple = (TextView) rootview.findViewById(R.id.tv_couple);
            tvConsumeCountFront = (TextView) rootview.findViewById(R.id.tv_consume_count_front);
            tvConsumeNumberBack = (TextView) rootview.findViewById(R.id.tv_consume_count_back);
            tvState = (TextView) rootview.findViewById(R.id.tv_state);
            tvTime = (TextView) rootview.findViewById(R.id.tv_time);
            tvConsumer = (TextView) rootview.findViewById(R.id.tv_consume);
            tvContact = (TextView) rootview.findViewById(R.id.tv_contact);
        }
        //数据的更新
        CouponWebRequest.getConsumeResult(getActivity(), recordId, mProgressDialogIndicator, callback);
        return rootview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mProgressDialogIndicator) {
            mProgressDialogIndicator.release();
        }
    }
    //handleReturn
    CommonCallback<ConsumeResultBean> callback = new CommonCallback<ConsumeResultBean>() {
        @Override
        public void onSuccess(ConsumeResultBean consumeResultBean, CommonMessage msg, String response) {
            if (null == consumeResultBean || null == getActivity()) {
                return;
            }
            tvStationName.setText(TextUtils.isEmpty(consumeResultBean.getProvider()) ? "" : consumeResultBean.getProvider());
            tvConsumeNumber.setText(TextUtils.isEmpty(consumeResultBean.getTradeCode()) ? "" : consumeResultBean.getTradeCode());
            tvCouple.setText(TextUtils.isEmpty(consumeResultBean.getCouponName()) ? "" : consumeResultBean.getCouponName());
            tvConsumeCountFront.setText(TextUtils.isEmpty(consumeResultBean.getTradeNum()) ? "" : consumeResultBean.getTradeNum());
            tvConsumeNumberBack.setText(TextUtils.isEmpty(consumeResultBean.getBalance()) ? "" : consumeResultBean.getBalance());
            tvState.setText("成功");
            tvTime.setText(TextUtils.isEmpty(consumeResultBean.getConsumerTime()) ? "" : consumeResultBean.getConsumerTime());
            tvConsumer.setText(TextUtils.isEmpty(consumeResultBean.getUsedUser()) ? "" :consumeResultBean.getUsedUser());
            tvContact.setText(TextUtils.isEmpty(consumeResultBean.getUsedUserPhone()) ? "" : consumeResultBean.getUsedUserPhone());
        }

    };
}
