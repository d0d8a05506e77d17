package com.welvivik.driverapp.modules.subscribe.logic;

import android.content.Context;
import android.media.MediaRecorder;

import com.welvivik.foundation.log.LogUtil;

import java.io.File;

/**
 * Records one voice note at a time from the microphone into an AMR file of the app's record
 * folder.
 */
public class MediaRecorderOperation {
    private static final String TAG = "MediaRecorderOperation";
    private static MediaRecorderOperation instance;
    private MediaRecorder mediaRecorder;
    private File recordFile;

    private MediaRecorderOperation() {
    }

    public static synchronized MediaRecorderOperation getInstance() {
        if (instance == null) {
            instance = new MediaRecorderOperation();
        }
        return instance;
    }

    /**
     * Starts a new recording into a new file.
     */
    public void prepareAudio(Context context) {
        release();
        try {
            File dir = new File(context.getExternalFilesDir(null) == null ? context.getFilesDir() : context.getExternalFilesDir(null), "record");
            dir.mkdirs();
            recordFile = new File(dir, System.currentTimeMillis() + ".amr");
            recordFile.createNewFile();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            LogUtil.e(TAG, "record: " + e);
            release();
        }
    }

    /**
     * Stops the recording; the file stays.
     */
    public void release() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stopped right after starting: nothing was recorded
                LogUtil.e(TAG, "stop: " + e);
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public File getRecordFile() {
        return recordFile;
    }

    /**
     * Stops the recording and deletes its file.
     */
    public void deleteCurrentAudio() {
        release();
        if (recordFile != null) {
            recordFile.delete();
            recordFile = null;
        }
    }
}
