/*
 * Carries a newly loaded captcha Bitmap through the event bus. The bitmap is fixed at construction
 * and read back through getCaptcha.
 */
package com.welvivik.driverapp.modules.user.beans;

import android.graphics.Bitmap;

import com.welvivik.foundation.eventbus.EventBusEvent;

/**
 * 类描述：图形验证码获取成功通知
 */
public class GetCaptchaEvent extends EventBusEvent {
    private Bitmap captcha;

    public GetCaptchaEvent(Bitmap captcha) {
        this.captcha = captcha;
    }

    public Bitmap getCaptcha() {
        return captcha;
    }
}
