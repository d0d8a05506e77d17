/*
 * Shows the page for a driver who is already certified. It has three entries: one opens the
 * certification benefits page, and the other two open the LujingAuthActivity and
 * HuoCheBangAuthActivity screens. Each click handler starts its activity with no extras. The root
 * view is inflated once and reused by later onCreateView calls, so the listeners are bound only
 * once. The listeners are fields set when the fragment is constructed, before onCreateView uses
 * them.
 */
package com.welvivik.driverapp.modules.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;

/**
 * AuthenFragment
 * 司机已认证页面
 */

public class AuthenFragment extends TitlebarFragment {
    private TextView tvAuthGood;
    private View rootview;
    private RelativeLayout rlLujing,rlHuocheBang;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.auth_fragment, null);
            tvAuthGood = (TextView) rootview.findViewById(R.id.tv_auth_good);
            tvAuthGood.setOnClickListener(OnAuthGoodClick);
            rlLujing = (RelativeLayout) rootview.findViewById(R.id.rl_auth_lujing);
            rlLujing.setOnClickListener(OnLujingClick);
            // The id rl_auth__huochebang is used as it stands with its double underscore, and it
            // must match the layout.
            rlHuocheBang = (RelativeLayout) rootview.findViewById(R.id.rl_auth__huochebang);
            rlHuocheBang.setOnClickListener(OnHuochengbangClick);
        }
        return rootview;
    }
    View.OnClickListener OnAuthGoodClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), AuthenBenefitActivity.class));
        }
    };
    View.OnClickListener OnLujingClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), LujingAuthActivity.class));
        }
    };
    View.OnClickListener OnHuochengbangClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), HuoCheBangAuthActivity.class));
        }
    };
}
