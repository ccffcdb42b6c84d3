/*
 * Records AMR-NB audio from the microphone and plays audio files through one shared instance,
 * reporting events to the listener passed to getInstance. fileName must be set before each call
 * and decides the file: getOutputFileName uses it as-is when it starts with "/", and otherwise
 * places it under launchr/audio on external storage. startRecording first stops any playback, and
 * startPlaying first stops any earlier playback. recorder and player are set to null when they are
 * released, and the is-methods test exactly that.
 */
package com.ixrelor.imkit.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 录音(AMR, 最长60秒)和播放语音, 全局一个; 录音文件在外部存储 launchr/audio 下
 */
public class AudioRecordPlayUtil {

    /**
     * 录音和播放的事件
     */
    public interface OnInfoListener {
        void onVolume(int volume);

        void onMaxDuration();

        void onPlayCompletion();

        void onMaxFileSize();
    }

    /**
     * 播放停止(播完或被停止)
     */
    public interface onStopListener {
        void onStop();
    }

    /**
     * Recording limit in milliseconds (60 000). When the limit is reached, MediaRecorder stops
     * itself and reports MAX_DURATION_REACHED, which is forwarded as onMaxDuration.
     */
    private static final int MAX_DURATION = 60 * 1000;

    private static AudioRecordPlayUtil instance;

    private OnInfoListener infoListener;
    private onStopListener stopListener;
    private String fileName;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private long startTime;
    private long recordMilliseconds;

    private AudioRecordPlayUtil() {
    }

    /**
     * @param listener 为null时保留原来的监听
     */
    public static synchronized AudioRecordPlayUtil getInstance(OnInfoListener listener, Context context) {
        // The instance is created lazily, and the method is synchronized so concurrent first calls
        // create only one instance.
        if (instance == null) {
            instance = new AudioRecordPlayUtil();
        }
        if (listener != null) {
            instance.infoListener = listener;
        }
        return instance;
    }

    public void setOnStopListener(onStopListener listener) {
        stopListener = listener;
    }

    /**
     * 录音时为文件名(放在录音目录下), 播放时为文件的完整路径
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOutputFileName() {
        // fileName must be non-null here. A value starting with "/" is taken as a full path;
        // "a.amr" becomes launchr/audio/a.amr, and the directory is created if needed.
        if (fileName.startsWith("/")) {
            return fileName;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "launchr/audio");
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }

    public void startRecording() {
        stopPlaying();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setMaxDuration(MAX_DURATION);
        recorder.setOutputFile(getOutputFileName());
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (infoListener == null) return;
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    infoListener.onMaxDuration();
                } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    infoListener.onMaxFileSize();
                }
            }
        });
        // If prepare or start fails, the recorder is released and cleared before rethrowing. This
        // leaves isStopRecording true and no native recorder held.
        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            throw new IllegalStateException(e);
        }
        try {
            recorder.start();
        } catch (RuntimeException e) {
            recorder.release();
            recorder = null;
            throw e;
        }
        startTime = System.currentTimeMillis();
        recordMilliseconds = 0;
    }

    public void stopRecording() {
        if (recorder != null) {
            // The duration is the wall-clock time between startRecording and this call.
            recordMilliseconds = System.currentTimeMillis() - startTime;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // 录音太短或已因达到最长时间停止
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Turns true only after stopRecording or a failed start; it stays false when MediaRecorder
     * stops itself at the time limit, because the field is still set.
     */
    public boolean isStopRecording() {
        return recorder == null;
    }

    public long getRecordMilliseconds() {
        return recordMilliseconds;
    }

    /**
     * 播放 setFileName 的文件
     *
     * @return 是否开始播放
     */
    public boolean startPlaying() {
        // Releases any earlier player and fires the pending stop listener for that playback.
        stopPlaying();
        player = new MediaPlayer();
        try {
            player.setDataSource(getOutputFileName());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the player and fires the one-shot stop listener before reporting
                    // onPlayCompletion.
                    stopPlaying();
                    if (infoListener != null) {
                        infoListener.onPlayCompletion();
                    }
                }
            });
            player.prepare();
            player.start();
            return true;
        } catch (IOException | RuntimeException e) {
            player.release();
            player = null;
            return false;
        }
    }

    public void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
            if (stopListener != null) {
                // The listener is cleared before it is called, so it fires at most once per
                // setOnStopListener. A listener set from inside onStop is kept.
                onStopListener listener = stopListener;
                stopListener = null;
                listener.onStop();
            }
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
