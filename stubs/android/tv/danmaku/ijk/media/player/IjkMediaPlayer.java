/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), which no registry here
 * serves and whose native libraries can't load on this JVM. Playback goes through the platform's
 * android.media.MediaPlayer, which this wraps, so there is no native library to load or profile.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public class IjkMediaPlayer implements IMediaPlayer {

    private final MediaPlayer mediaPlayer;

    public IjkMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /** Nothing to load: the platform player needs no native library from the app. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /** Nothing to profile: see loadLibrariesOnce. */
    public static void native_profileBegin(String libName) {
    }
}
