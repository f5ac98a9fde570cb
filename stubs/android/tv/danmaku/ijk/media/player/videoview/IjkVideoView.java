/*
 * Stand-in for the IjkVideoView of the app's ijkplayer build
 * (tv.danmaku.ijk.media.player.videoview), which no registry here serves and whose native player
 * can't run on this JVM. It is the platform's android.widget.VideoView, playing through
 * android.media.MediaPlayer, with ijkplayer's listener types.
 */
package tv.danmaku.ijk.media.player.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends VideoView {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(l == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Each callback gets a new IjkMediaPlayer around mp, so the players handed to two
                // callbacks are never the same object, unlike ijkplayer's IjkVideoView, which
                // hands its one player to every listener.
                l.onPrepared(new IjkMediaPlayer(mp));
            }
        });
    }

    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener l) {
        super.setOnCompletionListener(l == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                l.onCompletion(new IjkMediaPlayer(mp));
            }
        });
    }

    public void setOnErrorListener(final IMediaPlayer.OnErrorListener l) {
        super.setOnErrorListener(l == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return l.onError(new IjkMediaPlayer(mp), what, extra);
            }
        });
    }

    public void setOnInfoListener(final IMediaPlayer.OnInfoListener l) {
        super.setOnInfoListener(l == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return l.onInfo(new IjkMediaPlayer(mp), what, extra);
            }
        });
    }
}
