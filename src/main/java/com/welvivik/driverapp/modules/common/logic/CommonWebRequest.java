/*
 * Reports one operation to the BURYPOINT_URL endpoint: burypoint builds a request with a fixed
 * distribution id and the caller's operation type, sends it, and only logs the raw response on
 * success, leaving failures to the default CommonCallback handling.
 */
package com.welvivik.driverapp.modules.common.logic;

import android.content.Context;

import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.RequestBuilder;

public class CommonWebRequest {

    private static final String TAG = "CommonWebRequest";
    private static final String DIST_ID = "1";

    public static final String OPTYPE_ANALYSIS="1";
    public static final String OPTYPE_RECOMMEND="2";
    /**
     * Callers pass OPTYPE_ANALYSIS or OPTYPE_RECOMMEND as optype, and the value is sent unchanged
     * as the opType parameter.
     */
    public static void burypoint(Context context,String optype){
        String url=URLs.BURYPOINT_URL;
        RequestBuilder.with(context)
                .URL(url)
                .para("distId", DIST_ID)
                .para("opType", optype)
                .onSuccess(new CommonCallback() {
                    @Override
                    public void onSuccess(Object messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                        LogUtil.d(TAG,allResponseString);
                    }
                }).excute();

    }
    
    


}
