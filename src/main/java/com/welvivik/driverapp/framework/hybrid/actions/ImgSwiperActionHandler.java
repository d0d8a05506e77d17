/*
 * Opens the native photo viewer on the images the page lists, starting at a given index. The
 * "imageArray" entries are copied into a string array and passed with "currentPosition" to
 * PhotoDialogActivity. No result goes back to the page.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.driverapp.modules.common.PhotoDialogActivity;
import com.welvivik.hybrid.XJsCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImgSwiperActionHandler extends SimpleActionHandler {

    private static final String KEY_IMAGEARRAY = "imageArray";
    private static final String KEY_SELECTEDINDEX = "selectedIndex";

    public ImgSwiperActionHandler(NewWebviewFragment fragment) {
        super("imgSwiper", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        try {
            if (params == null)
                return;
            // getJSONArray throws when the key is missing or is not an array. The catch below then
            // only logs, so nothing opens.
            JSONArray imageArray = params.getJSONArray(KEY_IMAGEARRAY);
            // A missing index defaults to 0, and the value is not checked against the array's
            // length.
            int selectedIndex = params.optInt(KEY_SELECTEDINDEX);
            if (imageArray == null || imageArray.length() == 0)
                return;
            String[] arr = new String[imageArray.length()];
            for (int i = 0; i < imageArray.length(); i++) {
                // Empty entries become the placeholder "empty" so that every slot is filled. For
                // example, ["a.jpg", ""] becomes {"a.jpg", "empty"}.
                arr[i] = (imageArray.get(i) == null || (TextUtils.isEmpty(imageArray.get(i).toString())) ? "empty" : imageArray.get(i) + "");
            }
            getActivity().startActivity(new Intent(getActivity(), PhotoDialogActivity.class)
                    .putExtra("flag", 103)
                    .putExtra("imageUrls", arr).putExtra("currentPosition", selectedIndex));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
