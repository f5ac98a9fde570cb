/*
 * Stand-in for the AndroidMediaController of the app's ijkplayer build
 * (tv.danmaku.ijk.media.player.videoview), which no registry here serves. The controller that
 * IjkVideoView shows over the video.
 */
package tv.danmaku.ijk.media.player.videoview;

import android.content.Context;

import tv.danmaku.ijk.media.player.widget.MediaController;

public class AndroidMediaController extends MediaController {

    /**
     * The three flags choose the full-screen, danmaku and live-stream buttons of the original
     * controller; the platform controller has none of them, so they change nothing here.
     */
    public AndroidMediaController(Context context, boolean showExpand, boolean showDanmaku, boolean isLive) {
        super(context);
    }
}
