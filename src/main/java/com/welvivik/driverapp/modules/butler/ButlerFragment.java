/*
 * Shows the butler web page in a WebView fragment. The logged-in user's token is URL-encoded and
 * appended as a query parameter.
 */
package com.welvivik.driverapp.modules.butler;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.common.WebviewFragment;
import com.welvivik.driverapp.utils.UrlHelper;

public class ButlerFragment extends WebviewFragment {

	@Override
	protected void onInitData(Bundle savedInstanceState) {
		String token=MyAppliation.getApplication().getUserInfo().getToken();
		// Encoding keeps reserved characters in the token from breaking the query string.
		token= UrlHelper.UrlEncode(token);
		String url = String.format("%s/butler/index.html?"+"token=%s", "http://butler.example:18080/driverh5",token);
		loadURL(url);

	}

}
