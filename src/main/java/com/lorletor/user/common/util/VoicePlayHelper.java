/*
 * Prepares a MediaPlayer for a voice URL asynchronously and wires it to the progress bar and the
 * duration text. When preparing succeeds, the bar is swapped for the duration in rounded-up
 * seconds. An error hides the bar and removes the tap handler. Tapping the text toggles between
 * playing and stopped.
 */
package com.lorletor.user.common.util;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 语音加载与播放: 加载时显示进度条, 加载完成后显示时长, 点击时长播放或停止
 */
public class VoicePlayHelper {

    public static void loadVoice(String url, final ProgressBar progressBar, final TextView voiceText) {
        final MediaPlayer player = new MediaPlayer();
        try {
            // A bad data source hides the bar and releases the player at once; the duration text
            // is left unchanged and gets no click handler.
            player.setDataSource(url);
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            player.release();
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                voiceText.setVisibility(View.VISIBLE);
                // Milliseconds are rounded up to whole seconds. For example, 1001 ms shows 2" and
                // 1000 ms shows 1".
                voiceText.setText((mp.getDuration() + 999) / 1000 + "\"");
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                voiceText.setOnClickListener(null);
                mp.release();
                return true;
            }
        });
        voiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    // Pause followed by seekTo(0) acts as stop, so the next tap plays again from
                    // the start.
                    player.pause();
                    player.seekTo(0);
                } else {
                    player.start();
                }
            }
        });
        player.prepareAsync();
    }
}
