package com.talnetec.ixvaren.util.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.voice.record.ZYVoiceRecorder;

import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.api.biz.ApiBiz;
import com.talnetec.ixvaren.util.audio.ZYAudio.AudioStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
    public void recordUploadThenPlayDownloadedClip() throws Exception {
        // record: the microphone fills the recorder's file
        final File[] recorded = new File[1];
        final int[] ticks = new int[1];
        ZYVoiceRecorder recorder = new ZYVoiceRecorder();
        recorder.setCallback(new ZYVoiceRecorder.ZYVoiceRecorderCallback() {
            public void onUpdateMike(int db) { ticks[0]++; }
            public void onRecordFinished(int time, File voice) { recorded[0] = voice; }
            public void onRecordFailure() { }
            public void onRemindLeftTime(int leftTime) { }
        });
        recorder.startRecord();
        String[] temp = StorageUtil.getChildDirOfAppRootCache("temp").list();
        Arrays.sort(temp);
        byte[] clip = "#!AMR\n voice clip".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(new File(StorageUtil.getChildDirOfAppRootCache("temp"), temp[temp.length - 1]))) {
            out.write(clip);
        }
        // longer than the shortest clip (0.4 s): three ticks of the recorder's 0.2 s timer
        TestSupport.waitFor(() -> ticks[0] >= 3);
        recorder.stopRecord();
        assertArrayEquals(clip, Files.readAllBytes(recorded[0].toPath()));

        // upload, then a listener taps the clip: downloaded into the voice cache and played
        ZYAudio audio = ApiBiz.uploadVoice(recorded[0]);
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
    }

    private static ZYAudio localClip(String name) throws Exception {
        File file = new File(StorageUtil.getVoiceCacheDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ZYAudio audio = new ZYAudio();
        audio.setAudioUrl(LoadImageUtil.PREFIX_FILE + file.getAbsolutePath());
        return audio;
    }
}
