/*
 * Records a voice clip through the shared MediaRecorderOperation and returns the file to the
 * caller. startRecord(View) checks the microphone permission, then the private startRecord toggles
 * between starting and stopping. A one-second Timer drives the elapsed-time display and stops the
 * recording after 120 ticks. The state that isRecording, time and timer share decides whether
 * stop, save or cancel keeps the file and returns it as extra "file" with RESULT_OK, or deletes
 * it.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.modules.subscribe.logic.MediaRecorderOperation;
import com.welvivik.driverapp.utils.StatusBarUtil;
import com.welvivik.driverapp.widget.CustomDialog;
import com.welvivik.foundation.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends BaseActivity {

    private Timer timer;
    private ImageButton btn_startrecord;
    private MediaRecorderOperation instance;
    /**
     * Whole seconds elapsed in the current take. It is incremented on the timer thread and set
     * back to 0 when a take is dropped as too short or hits the time limit.
     */
    private int time;
    private TextView tv_timer;
    private SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
    private static final int REQUESTCODE = 1001;
    /**
     * 判断是否正在录音
     */
    private boolean isRecording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initView();
        StatusBarUtil.setLightStatusBar(this,true);
    }

    private void initView() {
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        btn_startrecord = (ImageButton) findViewById(R.id.btn_startrecord);
        instance = MediaRecorderOperation.getInstance();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops ticks from posting UI updates to a destroyed activity. A
        // recording still running is dropped, as cancel does, which frees the microphone.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (isRecording) {
            instance.deleteCurrentAudio();
        }
    }

    /**
     * Takes a View so it can serve as a click handler. Without RECORD_AUDIO the dialog either
     * opens this app's system settings page through a "package" URI, or closes the screen.
     */
    public void startRecord(View view) {
        int permissionCheck = PermissionChecker.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO);
        if (permissionCheck != PermissionChecker.PERMISSION_GRANTED) {
            new CustomDialog(this, "录音权限未开启,如需正常使用录音,请前往设置开启权限!", "需要", "取消").setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                @Override
                public void dialogPositiveListener() {
                    Intent i = new Intent();
                    i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    i.setData(uri);
                    startActivity(i);
                }

                @Override
                public void dialogNegativeListener() {
                    finish();
                }
            }).showDialog();
        } else {
            startRecord();
        }
    }

    /**
     * Each call flips between starting and stopping. isRecording decides which branch runs, so the
     * same button serves both.
     */
    private void startRecord() {
        if (!isRecording) {
            timer = new Timer();
            instance.prepareAudio(getContext());
            isRecording = true;
            btn_startrecord.setImageResource(R.drawable.img_stoprecord);
            // The first tick comes one second after start, then one per second. time counts
            // completed seconds.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The increment runs on the Timer's background thread. Display changes are
                    // posted with runOnUiThread because views may only be changed on the main
                    // thread.
                    time++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //由时间时分秒构建时间,加0操作
                            int hour = time / 3600;
                            // For time = 125: hour = 0, minute = (125 - 0) / 60 = 2, second = 125
                            // - 120 = 5, shown as "00:02:05".
                            int minute = (time - hour * 3600) / 60;
                            int second = (time - hour * 3600 - minute * 60);
                            tv_timer.setText(String.format("%s:%s:%s", hour >= 10 ? "" + hour : "0" + hour,
                                    minute >= 10 ? "" + minute : "0" + minute,
                                    second >= 10 ? "" + second : "0" + second));
                            // After 120 ticks (two minutes) the take stops by itself. The timer is
                            // cancelled and the recorder released before asking whether to keep
                            // the file.
                            if (time == 120) {
                                isRecording = false;
                                tv_timer.setText("00:00:00");
                                time = 0;
                                timer.cancel();
                                btn_startrecord.setImageResource(R.drawable.img_startrecord);
                                instance.release();
                                new CustomDialog(getContext(), "录音时间太长，是否保存该录音", "保存", "取消").setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                                    @Override
                                    public void dialogPositiveListener() {
                                        Intent intent = new Intent();
                                        // getRecordFile is read after release, so the file handed
                                        // back is the finished recording.
                                        intent.putExtra("file", instance.getRecordFile());
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }

                                    @Override
                                    public void dialogNegativeListener() {
                                        instance.deleteCurrentAudio();
                                        finish();
                                    }
                                }).showDialog();
                            }
                        }
                    });
                }
            }, 1000, 1000);

        } else {
            // A second press stops the take. The timer is cancelled before the length check, so
            // time can't grow while the dialog is open.
            isRecording = false;
            tv_timer.setText("00:00:00");
            timer.cancel();
            btn_startrecord.setImageResource(R.drawable.img_startrecord);
            // time < 1 means the press came before the first tick. The file is deleted and the
            // activity stays open for another try.
            if (time < 1) {
                time = 0;
                instance.deleteCurrentAudio();
                Toast.makeText(getActivity(), "录音时间太短", Toast.LENGTH_SHORT).show();
            } else {
                // The recorder stops here, not at save, so the question doesn't keep recording.
                instance.release();
                new CustomDialog(getContext(), "是否保存录音", "保存", "取消").setOnDiaLogListener(new CustomDialog.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener() {
                        Intent intent = new Intent();
                        intent.putExtra("file", instance.getRecordFile());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void dialogNegativeListener() {
                        instance.deleteCurrentAudio();
                        finish();
                    }
                }).showDialog();
            }
        }
    }

    /**
     * Stops and returns the recording without asking. It needs at least 2 ticks, against 1 for the
     * toggle button: at time = 1 this discards the take, while the toggle would offer to save it.
     */
    public void save(View view) {
        if (isRecording) {
            isRecording = false;
            tv_timer.setText("00:00:00");
            timer.cancel();
            btn_startrecord.setImageResource(R.drawable.img_startrecord);

            if (time < 2) {
                time = 0;
                instance.deleteCurrentAudio();
                Toast.makeText(getActivity(), "录音时间太短", Toast.LENGTH_SHORT).show();
            } else {
                instance.release();
                Intent intent = new Intent();
                intent.putExtra("file", instance.getRecordFile());
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            // Before any recording has started there is nothing to return, so only a toast is
            // shown.
            Toast.makeText(this, "录音未开始", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closing without setResult leaves the caller with RESULT_CANCELED. A take still running is
     * stopped and its file deleted.
     */
    public void cancel(View view) {
        if (isRecording) {
            timer.cancel();
            instance.deleteCurrentAudio();
        }
        finish();
    }
}
