/*
 * Stand-in for the media controller widget of the app's ijkplayer build
 * (tv.danmaku.ijk.media.player.widget), which no registry here serves. The platform's
 * android.widget.MediaController does the work; this tells a MediaControllerCallback when it is
 * shown or hidden, when the user plays, pauses or seeks, and the position as it plays.
 */
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

    public interface MediaControllerCallback {
        /**
         * This stub never calls onExpandOrCollapse or onShowOrHideDanmaku, because the platform
         * controller it builds on has no full-screen or danmaku button.
         */
        void onExpandOrCollapse(boolean isExpand);

        void onPause();

        void onPlay();

        void onProgressChanged(long progress);

        void onShowOrHideDanmaku(boolean hide);

        void onShowen();

        void onHidden();

        void onStartTrackingTouch();

        void onStopTrackingTouch(long toPosition);
    }

    private MediaControllerCallback callback;

    public MediaController(Context context) {
        super(context);
    }

    public void setCallback(MediaControllerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setMediaPlayer(final MediaPlayerControl player) {
        super.setMediaPlayer(player == null ? null : new MediaPlayerControl() {
            @Override
            public void start() {
                player.start();
                if (callback != null) {
                    callback.onPlay();
                }
            }

            @Override
            public void pause() {
                player.pause();
                if (callback != null) {
                    callback.onPause();
                }
            }

            @Override
            public int getDuration() {
                return player.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                int position = player.getCurrentPosition();
                if (callback != null) {
                    callback.onProgressChanged(position);
                }
                return position;
            }

            @Override
            public void seekTo(int pos) {
                // Both tracking callbacks fire around each seekTo, and the platform controller
                // seeks on every seek-bar change while the user drags, so one drag gives many
                // start and stop pairs rather than one pair per touch.
                if (callback != null) {
                    callback.onStartTrackingTouch();
                }
                player.seekTo(pos);
                if (callback != null) {
                    callback.onStopTrackingTouch(pos);
                }
            }

            @Override
            public boolean isPlaying() {
                return player.isPlaying();
            }

            @Override
            public int getBufferPercentage() {
                return player.getBufferPercentage();
            }

            @Override
            public boolean canPause() {
                return player.canPause();
            }

            @Override
            public boolean canSeekBackward() {
                return player.canSeekBackward();
            }

            @Override
            public boolean canSeekForward() {
                return player.canSeekForward();
            }

            @Override
            public int getAudioSessionId() {
                return player.getAudioSessionId();
            }
        });
    }

    @Override
    public void show(int timeout) {
        boolean wasShowing = isShowing();
        super.show(timeout);
        if (!wasShowing && isShowing() && callback != null) {
            callback.onShowen();
        }
    }

    @Override
    public void hide() {
        boolean wasShowing = isShowing();
        super.hide();
        if (wasShowing && callback != null) {
            callback.onHidden();
        }
    }
}
