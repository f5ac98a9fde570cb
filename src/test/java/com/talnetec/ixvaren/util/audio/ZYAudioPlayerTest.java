package com.talnetec.ixvaren.util.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.api.biz.ApiBiz;
import com.talnetec.ixvaren.ui.home.CreateWeiboActivity;
import com.talnetec.ixvaren.util.audio.ZYAudio.AudioStatus;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ZYAudioPlayerTest {

    private final List<AudioStatus> statuses = new ArrayList<>();
    private final ZYAudioPlayer.OnAudioStatusChangeListener listener = audio -> statuses.add(audio.getStatus());

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("zhangsan");
        ZYAudioPlayer.getInstance().resetPlayer();
        // the device plays any clip for one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void recordInTheComposerPlayBackThenPlayTheUploadedClip() throws Exception {
        // the weibo composer's voice button, held to record
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateWeiboActivity.class)
                .putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.CREATE_NEW_WEIBO)
                .putExtra("organization_id", App.getCurrentUser().getDefaultOrgId());
        CreateWeiboActivity create = Robolectric.buildActivity(CreateWeiboActivity.class, intent).setup().get();
        create.findViewById(R.id.ll_mic).performClick();
        View hold = create.findViewById(R.id.btn_record);

        // the microphone refused: the prompt's explanation shows, nothing records
        touch(hold, MotionEvent.ACTION_DOWN);
        ShadowActivity.PermissionsRequest request = shadowOf(create).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        create.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        touch(hold, MotionEvent.ACTION_UP);
        ShadowDialog.getLatestDialog().dismiss();
        File dir = StorageUtil.getChildDirOfAppRootCache("temp");
        int before = dir.list().length;

        // allowed: the recorder starts after half a second, the microphone fills its file
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touch(hold, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        String[] temp = dir.list();
        assertEquals(before + 1, temp.length);
        Arrays.sort(temp);
        File recorded = new File(dir, temp[temp.length - 1]);
        byte[] clip = "#!AMR\n voice clip".getBytes("UTF-8");
        Files.write(recorded.toPath(), clip);
        // held well past the shortest clip (0.4 s, counted by the recorder's 0.2 s timer thread)
        long end = System.currentTimeMillis() + 1200;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        touch(hold, MotionEvent.ACTION_UP);

        // the clip is attached to the weibo; tapped, it plays back
        assertEquals(View.VISIBLE, create.findViewById(R.id.ll_audio_module).getVisibility());
        create.findViewById(R.id.rl_audio_module).performClick();
        assertTrue(ZYAudioPlayer.isPlaying());

        // upload, then a listener taps the clip: downloaded into the voice cache and played
        ZYAudio audio = ApiBiz.uploadVoice(recorded);
        assertTrue(audio.getAudioUrl().startsWith("http://127.0.0.1:18080/"));
        ZYAudioPlayer.getInstance().manageAudio(audio, listener);
        assertEquals(AudioStatus.LOADING, audio.getStatus());
        TestSupport.waitFor(() -> audio.getStatus() == AudioStatus.PLAYING);
        assertArrayEquals(clip, Files.readAllBytes(new File(audio.getAudioLocalPath()).toPath()));
        assertTrue(ZYAudioPlayer.isPlaying());

        // played to the end, then a second tap plays from the cache and a third stops it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AudioStatus.IDLE, audio.getStatus());
        ZYAudioPlayer.getInstance().manageAudio(audio, listener);
        ZYAudioPlayer.getInstance().manageAudio(audio, listener);
        assertEquals("[LOADING, PLAYING, IDLE, PLAYING, IDLE]", statuses.toString());
    }

    @Test
    public void missingLocalClipAndSwitchingClips() throws Exception {
        // a local clip whose file is gone reports back to IDLE and frees the player
        ZYAudio gone = new ZYAudio();
        gone.setAudioUrl(LoadImageUtil.PREFIX_FILE + "/nowhere/a.amr");
        ZYAudioPlayer.getInstance().manageAudio(gone, listener);
        TestSupport.waitFor(() -> statuses.size() == 2);
        assertEquals("[LOADING, IDLE]", statuses.toString());

        // a playing clip stops when another one is tapped
        ZYAudio first = localClip("first.amr");
        ZYAudio second = localClip("second.amr");
        ZYAudioPlayer.getInstance().manageAudio(first, listener);
        assertEquals(AudioStatus.PLAYING, first.getStatus());
        ZYAudioPlayer.getInstance().manageAudio(second, listener);
        assertEquals(AudioStatus.PLAYING, second.getStatus());
        assertEquals(AudioStatus.IDLE, first.getStatus());

        // stopped, then the same clip tapped on another screen (the weibo's detail after the feed):
        // that screen's clip plays and its listener hears of it
        ZYAudioPlayer.getInstance().manageAudio(second, listener);
        ZYAudio again = localClip("second.amr");
        List<AudioStatus> detail = new ArrayList<>();
        ZYAudioPlayer.getInstance().manageAudio(again, a -> detail.add(a.getStatus()));
        assertEquals(AudioStatus.PLAYING, again.getStatus());
        assertEquals("[PLAYING]", detail.toString());
    }

    @Test
    public void aClipTheServerNoLongerHasIsNotPlayed() throws Exception {
        // the clip's address answers 404: back to IDLE, and no error page is kept as the clip
        ZYAudio gone = new ZYAudio();
        gone.setAudioUrl("http://127.0.0.1:18080/gone/clip.amr");
        gone.setFileName("clip.amr");
        ZYAudioPlayer.getInstance().manageAudio(gone, listener);
        TestSupport.waitFor(() -> statuses.size() == 2);
        assertEquals("[LOADING, IDLE]", statuses.toString());
        assertFalse(new File(gone.getAudioLocalPath()).exists());
    }

    private static ZYAudio localClip(String name) throws Exception {
        File file = new File(StorageUtil.getVoiceCacheDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ZYAudio audio = new ZYAudio();
        audio.setAudioUrl(LoadImageUtil.PREFIX_FILE + file.getAbsolutePath());
        return audio;
    }

    private static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 5000, 0));
    }
}
