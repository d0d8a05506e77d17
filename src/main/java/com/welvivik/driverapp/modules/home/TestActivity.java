package com.welvivik.driverapp.modules.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.widget.SelectImageDialog;
import com.welvivik.foundation.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows a photo picked from the album or camera in img_photo.
 */
public class TestActivity extends BaseActivity {
    private ImageView imgphoto;
    private SelectImageDialog selectImageDialog;

    public void choosePhoto(View view) {
        selectImageDialog.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results must be forwarded so the dialog receives the camera or album output.
        selectImageDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        imgphoto = (ImageView) this.findViewById(R.id.img_photo);

        selectImageDialog = new SelectImageDialog(this, new SelectImageDialog.OnSelectCallback() {
            @Override
            public void onTakeAlbum(File file) {
                // Album and camera results both load into the same ImageView.
                Picasso.with(TestActivity.this).load(file).into(imgphoto);
            }

            @Override
            public void onTakePicture(File file) {
                Picasso.with(TestActivity.this).load(file).into(imgphoto);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the dialog together with the activity.
        selectImageDialog.release();
    }
}
