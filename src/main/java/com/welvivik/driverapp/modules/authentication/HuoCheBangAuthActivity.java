/*
 * Reuses the goods-platform authorization screen for platform code 2, changing only the code and
 * the name shown.
 */
package com.welvivik.driverapp.modules.authentication;

/**
 * HuoCheBangAuthActivity
 * 货车帮货源平台认证
 */
public class HuoCheBangAuthActivity extends LujingAuthActivity {

    @Override
    protected int getDataSourcesCode() {
        return 2;
    }

    @Override
    protected String getPlatformName() {
        return "货车帮";
    }
}
