/*
 * Shows the page for a driver who is not yet certified. It passes the certification data it
 * receives on to the common certification flow. AuthenMainActivity puts the data under
 * "INTENT_EXTRA_VALUE". onAttach reads it into authBean, and the certify button sends it under the
 * same key to CommonAuthActivity, which forwards its extras to CommonAuthFragment.
 */
package com.welvivik.driverapp.modules.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.foundation.umeng.UmengAgent;

import java.io.Serializable;

/**
 * AuthenCommonFragment
 * 司机未认证过，认证页面
 *
 */

public class AuthenCommonFragment extends TitlebarFragment {
    private static final String TAG = "AuthenCommonFragment";
    private TextView tvAuthGood;
    private View rootview;
    private Button btAuth;
    private Serializable authBean;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.i(TAG, "AuthenCommonFragment onAttach");
        // This reads the arguments as they are set by AuthenMainActivity before the fragment is
        // shown.
        authBean = getArguments().getSerializable("INTENT_EXTRA_VALUE");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.i(TAG, "AuthenCommonFragment onCreateView");
        // The inflated view is kept in rootview. A later onCreateView returns the same view
        // without inflating it again or binding the listeners again.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.auth_common_fragment, null);
            btAuth = (Button) rootview.findViewById(R.id.bt_auth);
            // The listener fields are set by field initializers when the fragment is constructed,
            // so they are non-null before this point.
            btAuth.setOnClickListener(OnAuthClick);
            tvAuthGood = (TextView) rootview.findViewById(R.id.tv_auth_good);
            tvAuthGood.setOnClickListener(OnAuthGoodClick);
        }
        return rootview;
    }

    View.OnClickListener OnAuthGoodClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An analytics event is recorded before the benefits page opens.
            UmengAgent.onEvent(getActivity(),"wode_6","点击资料认证-【认证权益】");
            startActivity(new Intent(getActivity(), AuthenBenefitActivity.class));
        }
    };

    View.OnClickListener OnAuthClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), CommonAuthActivity.class);
            // The same Serializable received in onAttach is passed on unchanged. If the argument
            // was absent, null is put in the extra.
            intent.putExtra("INTENT_EXTRA_VALUE", authBean);
            startActivity(intent);
        }
    };

}
