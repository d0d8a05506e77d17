/*
 * Runs the about screen. It inflates the layout once and shows the installed version name. Taps on
 * three views open the service clause page, the phone dialer, or a web page describing features.
 * Opening that web page passes the current user's token in the URL.
 */
package com.welvivik.driverapp.modules.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.utils.AppUtil;
import com.welvivik.driverapp.utils.UrlHelper;

/**
 * 关于页面
 */
public class AboutFragment extends TitlebarFragment implements View.OnClickListener {

    private View rootView;
    private TextView tvLaw;
    private TextView tvVersion;
    private RelativeLayout rlTel;
    private TextView tvTel;
    private RelativeLayout rlUpdateintroduce;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so a later onCreateView returns the same views
        // and listeners instead of inflating again. It is inflated with a null parent, so
        // container is not used for its layout params.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_about, null);
            tvLaw = (TextView) rootView.findViewById(R.id.tv_law);
            tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
            rlTel = (RelativeLayout) rootView.findViewById(R.id.rl_tel);
            rlUpdateintroduce = (RelativeLayout) rootView.findViewById(R.id.rl_updateintroduce);
            tvTel = (TextView) rootView.findViewById(R.id.tv_tel);
            rlUpdateintroduce.setOnClickListener(this);
            rlTel.setOnClickListener(this);
            tvLaw.setOnClickListener(this);
            // The version text is read through getAppVersionName, which asks AppUtil using the
            // hosting activity.
            tvVersion.setText(getAppVersionName());
        }
        return rootView;
    }

    public String getAppVersionName() {
       return AppUtil.getAppVersionName(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_law://法律政策
                Intent intent = new Intent(getActivity(), ServiceClauseActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_tel:
                // The number dialed is whatever text tvTel shows. ACTION_DIAL only opens the
                // dialer with the number filled in and does not place the call.
                String tel = tvTel.getText().toString();
                Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                startActivity(mIntent);
                break;
            case R.id.rl_updateintroduce:
                // The token is URL-encoded before it goes into the query string. It is read from
                // the current user's base info each time the row is tapped.
                String token = UrlHelper.UrlEncode(UserInfoManager.getCurrentUserBaseInfo().getToken());
                // The result has the form ABOUT_UPDATE_INTRODUCE?token=<encoded token>&appType=2,
                // and it reaches WebviewActivity through the "url" extra.
                String url = String.format("%s?token=%s&appType=%s", URLs.ABOUT_UPDATE_INTRODUCE, token, "2");
                startActivity(new Intent(getActivity(), WebviewActivity.class)
                        .putExtra("url", url)
                        .putExtra("title", "功能介绍"));

                break;
        }
    }
}
