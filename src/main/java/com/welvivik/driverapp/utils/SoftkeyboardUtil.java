/*
 * Hides the soft keyboard for a view's window at once, or shows it for a view after a 600 ms
 * delay, skipping the show if the activity has begun finishing.
 */
package com.welvivik.driverapp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 键盘工具
 *
 */
public class SoftkeyboardUtil {

	//隐藏键盘
	public static void hideSoftkeyboard(Context context,View view){
		if(view != null && context !=null){
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),0);
		}
	}
	//显示键盘
	public static void showSoftkeyboard(final Context context,final View view){
		if(view != null && context != null){
			// The runnable runs 600 ms later on the view's queue, so the activity may be finishing
			// by then; the check inside catches that case.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (view == null || context ==null) {
						return;
					}
					if(context instanceof Activity  && ((Activity)context).isFinishing()){ //acitivity 退出返回
						return;
					}
					// showSoftInput acts on the focused view, so focus is requested first.
					view.requestFocus();
					//获取输入法
					InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				}
			},600);
		}
	}
}
