/*
 * Opens native screens at the web page's request and reports a chosen car back to it. handleAction
 * reads "pageName" and an "arguments" field, and parses the latter into a string map.
 * "JIFEN_STORE" opens JifenStoreActivity with a carId, while "SELECT_CAR" starts the car chooser
 * for a result through the fragment. When the chooser returns, onActivityResult builds a JSON
 * object from the picked car and calls the page's getCarInfo function with it. Any other page name
 * does nothing.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.driverapp.modules.cars.entity.MyCarListBundle;
import com.welvivik.driverapp.modules.jifen.JifenStoreActivity;
import com.welvivik.driverapp.modules.subscribe.ChooseSubscribeCarActivity;
import com.welvivik.hybrid.XJsCallback;
import com.welvivik.hybrid.utils.JsonObjectUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoPageActionHandler extends SimpleActionHandler {

    private static final String KEY_PAGENAME = "pageName";
    private static final String KEY_ARGUMENNTS = "arguments";
    private static final String KEY_ADD_CAR = "SELECT_CAR";
    private static final String TEST_PAGE = "JIFEN_STORE";
    /**
     * Holds the car from the latest chooser result. It is overwritten on each result and read only
     * within onActivityResult.
     */
    private MyCarListBundle.CarInfoItem carInfo;
    /**
     * Request code that links the chooser's result back to this handler's switch in
     * onActivityResult.
     */
    private final int REQUESTCODE_CHOOSE_CAR = 200;

    public GoPageActionHandler(NewWebviewFragment fragment) {
        super("goPage", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        if (params != null) {
            String pageName = params.optString(KEY_PAGENAME);
            String arguments = params.optString(KEY_ARGUMENNTS);
            // "arguments" arrives as a string, or as a nested object that optString renders to
            // text. It is parsed here into a flat string map.
            HashMap<String, String> pageParams = JsonObjectUtil.jsonObjectStringToHasMap(arguments);

            if (pageName.equals(TEST_PAGE)) {
                String carId = pageParams.get("carId");
                // An empty or missing carId shows an error toast instead of opening the store.
                if (!TextUtils.isEmpty(carId)) {
                    Intent intent = new Intent(getActivity(), JifenStoreActivity.class);
                    intent.putExtra("carId", carId);
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
                }
            } else if (pageName.equals(KEY_ADD_CAR)) {
                Intent intent = new Intent(getActivity(), ChooseSubscribeCarActivity.class);
                intent.putExtra("title", "我的车辆");
                // The chooser is started through the fragment, so the result is delivered to the
                // fragment rather than to the activity.
                getFragment().startActivityForResult(intent, REQUESTCODE_CHOOSE_CAR);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the page receives no getCarInfo call in that case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_CHOOSE_CAR:
                    carInfo = (MyCarListBundle.CarInfoItem) data.getSerializableExtra("car");
                    try {
                        // The object is sent to the page as a quoted string. For example, with
                        // only carCode "A1" the script becomes getCarInfo("{\"carCode\":\"A1\"}"),
                        // so the page receives text it must parse.
                        JSONObject jsonObject = new JSONObject();
                        // A null carCode is sent as an empty string. The other fields are put as
                        // they are, and JSONObject.put drops any key whose value is null.
                        jsonObject.put("carCode", carInfo.carCode == null ? "" : carInfo.carCode);
                        jsonObject.put("vin8", carInfo.vin8);
                        jsonObject.put("carId", carInfo.carId);
                        jsonObject.put("teamId", carInfo.teamId);
                        // 以转义后的字符串字面量传给页面
                        getFragment().getWebView().invokeJsScript(String.format("getCarInfo(%s);", JSONObject.quote(jsonObject.toString())));
                    } catch (JSONException e) {
                        // A JSON error is only logged, and the page then gets no call.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
