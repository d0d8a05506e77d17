/*
 * Shows one trade code both as plain text and as a QR code image. The code arrives through the
 * fragment arguments under the key "tradeCode" and is read in onAttach. onCreateView then encodes
 * it into a bitmap sized from two dimension resources. The activity passes its intent extras as
 * these arguments.
 */
package com.welvivik.driverapp.modules.mycoupon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.xys.libzxing.zxing.encoding.EncodingUtils;

public class ViewConsumeQRcondeFragment extends TitlebarFragment {
    private View rootView;
    private String tradeCode;
    private TextView tvQrcode;
    private ImageView ivQrcode;

    public ViewConsumeQRcondeFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here rather than in onCreateView, so tradeCode is already set by the time the text
        // and QR bitmap are built.
        this.tradeCode = getArguments().getString("tradeCode");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built once and cached, so the QR bitmap is encoded only once. Later
        // calls, such as after the fragment's view is torn down and recreated, return the same
        // view with the same code.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.coupon_qrcode_code, null);
            tvQrcode = (TextView) rootView.findViewById(R.id.tv_qrcode);
            tvQrcode.setText(tradeCode);

            int h = getResources().getDimensionPixelOffset(R.dimen.coupon_consume_qrcode_height);
            int w = getResources().getDimensionPixelOffset(R.dimen.coupon_consume_qrcode_width);
            // 生成二维码图片
            Bitmap qrcodeImg = EncodingUtils.createQRCode(tradeCode, w, h, null);
            ivQrcode = (ImageView) rootView.findViewById(R.id.iv_qrcode);
            ivQrcode.setImageBitmap(qrcodeImg);
        }
        return rootView;
    }
}
