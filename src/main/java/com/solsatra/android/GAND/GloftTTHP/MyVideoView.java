/*
 * Full-screen player activity. onCreate builds a VideoView, makes this activity its completion and
 * error listener and starts the path from the intent. Both endings set the static videoCompleted
 * flag and finish the activity. The flag is cleared just before playback starts and is read as 1
 * or 0 through isVideoCompleted, so the game can poll it from another activity.
 */
package com.solsatra.android.GAND.GloftTTHP;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.VideoView;

/**
 * Plays the file named by the extra "video_name" full screen and finishes when playback ends or
 * fails.
 */
public class MyVideoView extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static boolean videoCompleted = false;

    public static int isVideoCompleted() {
        return videoCompleted ? 1 : 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String path = getIntent().getStringExtra("video_name");
        Log.i("GAME", "MyVideoView playing " + path);

        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setVideoPath(path);
        videoCompleted = false;
        videoView.start();
    }

    public void onCompletion(MediaPlayer player) {
        videoCompleted = true;
        finish();
    }

    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.e("GAME", "MyVideoView error " + what + " " + extra);
        videoCompleted = true;
        finish();
        // Returning true tells MediaPlayer the error is handled, so no completion callback follows
        // it.
        return true;
    }
}
