/*
 * Shows a static layout explaining the benefits of certification, and sets the title-bar text when
 * there is a title bar.
 */
package com.welvivik.driverapp.modules.authentication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;

/**
 * AuthenBenefitFragment
 * 司机认证权益说明
 */
public class AuthenBenefitFragment extends TitlebarFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null check lets the fragment still inflate its layout when it has no title bar.
        if (getTitlebar() != null) {
            getTitlebar().setTitle("认证权益");
        }
        return inflater.inflate(R.layout.auth_benefit_fragment, container, false);
    }
}
