/*
 * Opens two entries from the campus videos page through the page's JavaScript bridge and checks
 * the player screens with Robolectric's shadow VideoView. For the recorded video it checks the
 * path, the start state, the loading prompt hidden on prepare, and pause and resume following the
 * activity lifecycle. For the live entry it fetches the player's path over HTTP to see a playlist,
 * then fires the error listener and closes the player through the dialog.
 */
package com.talnetec.ixvaren.ui.home.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.ui.home.app.CampusWebApps;
import com.talnetec.ixvaren.util.ui.WebAppActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.StubServer;

/**
 * Playing a video and a live stream (job P6) from the campus videos page against the stand-in
 * server: the player gets the stream, plays, pauses with the screen, and closes when it can't play.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.signIn("lisi");
    }

    /**
     * Passes the first link argument for that title to playVideo and builds the player from the
     * intent that call started; the controller is returned so the test can drive lifecycle steps.
     */
    private static ActivityController<PlayVideoActivity> play(WebAppActivity page, String title) throws Exception {
        CampusWebApps.bridge(page).playVideo(CampusWebApps.link(page, title)[0]);
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
    }

    @Test
    public void playAVideoAndALiveStream() throws Exception {
        WebAppActivity page = CampusWebApps.open(server, 24, "校园视频");

        ActivityController<PlayVideoActivity> video = play(page, "开学典礼回放");
        ShadowVideoView player = shadowOf((VideoView) video.get().findViewById(R.id.videoview));
        // Only the tail of the path is fixed, so the host part may vary.
        assertTrue(player.getVideoPath().endsWith("/talnetec/video/opening.mp4"));
        // Playback is started without waiting for prepare, while the prompt stays until
        // onPrepared.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        View prompt = video.get().findViewById(R.id.prompt_view);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // The shadow never prepares on its own, so the listener is called by hand with a null
        // player.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, prompt.getVisibility());
        // Pausing the activity pauses playback, and resuming starts it again.
        video.pause();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        video.resume();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // the live stream's playlist is served
        ActivityController<PlayVideoActivity> live = play(page, "毕业晚会直播");
        String path = shadowOf((VideoView) live.get().findViewById(R.id.videoview)).getVideoPath();
        // The path is a URL the server answers, so it can be read with a plain stream; #EXTM3U is
        // the header line of an extended M3U playlist.
        try (InputStream in = new URL(path).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("#EXTM3U"));
        }
        // the player can't open the stream: told so, the player closes on OK
        shadowOf((VideoView) live.get().findViewById(R.id.videoview)).getOnErrorListener().onError(null, -10000, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the error callback and the OK tap on its dialog, the player screen finishes.
        TestSupport.waitFor(live.get()::isFinishing);
    }
}
