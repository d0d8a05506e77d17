package com.welvivik.driverapp.modules.subscribe.logic;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.welvivik.foundation.log.LogUtil;

/**
 * Plays one voice note at a time.
 */
public class MediaPlayerOperation {
    private static final String TAG = "MediaPlayerOperation";
    private static MediaPlayer mediaPlayer;

    /**
     * Stops what is playing and plays the file from the start.
     */
    public static void playSound(String filePath) {
        release();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            LogUtil.e(TAG, "play " + filePath + ": " + e);
            release();
        }
    }

    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Length of the file being played, in ms (0 when none).
     */
    public static int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    /**
     * Length of a file in ms (0 when it can't be read).
     */
    public static long getDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            LogUtil.e(TAG, "duration of " + filePath + ": " + e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtil.e(TAG, "release: " + e);
            }
        }
    }

    /**
     * Position of the file being played, in ms.
     */
    public static long getPlayerPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }
}
