// Stand-in for the PLDroid (native) video view. It shows nothing: a path is "prepared" at once as an
// empty video (duration 0), and start() plays it to its end, so callers get prepared and completion.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;

/**
 * Kept but never called in this stub, so no buffering start or end is reported, unlike the real
 * player, which reports these.
 */
public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private PLOnPreparedListener onPrepared;
    private PLOnCompletionListener onCompletion;
    private PLOnInfoListener onInfo;
    private boolean playing;
    private long position;
    private final Handler main = new Handler(Looper.getMainLooper());

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The options are ignored here, while the real view applies them to its player.
     */
    public void setAVOptions(AVOptions options) {
    }

    public void setDisplayAspectRatio(int ratio) {
    }

    public void setMediaController(IMediaController controller) {
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
    }

    public void setOnPreparedListener(PLOnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(PLOnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnInfoListener(PLOnInfoListener l) {
        onInfo = l;
    }

    /**
     * Ignored here; the real view changes the playback speed.
     */
    public void setPlaySpeed(float speed) {
    }

    public void setVideoPath(String path) {
        playing = false;
        position = 0;
        main.post(() -> {
            if (onPrepared != null) onPrepared.onPrepared(0);
        });
    }

    public void stopPlayback() {
        playing = false;
    }

    @Override
    public void start() {
        playing = true;
        main.post(() -> {
            if (!playing) return;
            playing = false;
            if (onCompletion != null) onCompletion.onCompletion();
        });
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public void seekTo(long position) {
        this.position = position;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }
}
