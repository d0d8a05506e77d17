/*
 * An empty-state screen for a driver with no car, showing a prompt and a button that opens
 * AddCarActivity for a result. When that activity returns RESULT_OK, a CarDatasetChangedEvent is
 * posted so other screens can reload their car data. Any other result goes to the superclass
 * handler.
 */
package com.welvivik.driverapp.modules.cars;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.TitlebarFragment;
import com.welvivik.driverapp.modules.cars.events.CarDatasetChangedEvent;
import com.welvivik.foundation.eventbus.EventBusManager;

public class MyCarNoneFragment extends TitlebarFragment {

    private static final int REQUEST_CODE_ADD_CAR = 1;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused if the fragment rebuilds its view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mycar_none_fragment, null);
            TextView textview_text = (TextView) rootView.findViewById(R.id.textview_text);
            // The quoted part of the prompt is rendered in a different colour through HTML font
            // markup.
            textview_text.setText(Html.fromHtml("要体验更多的管理功能建议您下载\"<font color='#249BD7' >管理版</font>\" "));
            rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPage_addCar();
                }
            });
        }
        return rootView;
    }

    private void goPage_addCar() {
        Intent intent = new Intent(getActivity(), AddCarActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADD_CAR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed add, or a result for another request code, posts nothing.
        if (REQUEST_CODE_ADD_CAR == requestCode && resultCode == Activity.RESULT_OK) {
            EventBusManager.post(new CarDatasetChangedEvent());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
