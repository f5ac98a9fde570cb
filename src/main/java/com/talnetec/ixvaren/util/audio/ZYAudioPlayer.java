/*
 * Plays one voice clip at a time through a single MediaPlayer. All state sits in static fields, so
 * every caller shares the current clip, its listener and the player. manageAudio is the entry
 * point. It toggles the current clip or replaces it with another. It then either plays the cached
 * file at once or marks the clip LOADING and downloads it first in a background task. Every status
 * change is set on the clip and pushed to the listener registered with it. resetPlayer forgets the
 * current clip so the next call starts fresh.
 */
package com.talnetec.ixvaren.util.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.util.audio.ZYAudio.AudioStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ZYAudioPlayer {

	private static ZYAudioPlayer instance = null;

	private static MediaPlayer mediaPlayer = null;

	private static OnAudioStatusChangeListener curAudioStatusChangeLis;

	private static ZYAudio curAudio = null;// 当前正在播放/加载的语音
	
	/**
	 * Applied in startPlay, so a change affects the next clip, not the one already playing.
	 */
	private static int streamType = AudioManager.STREAM_MUSIC;

	public static interface OnAudioStatusChangeListener {
		/**
		 * 当语音状态改变的时候回调
		 * 
		 * @param audio 状态已改变的语音
		 */
		void onAudioStatusChange(ZYAudio audio);
	}

	private ZYAudioPlayer() {
	}

	public static ZYAudioPlayer getInstance() {
		if (instance == null) {
			instance = new ZYAudioPlayer();
		}
		return instance;
	}

	public void manageAudio(ZYAudio audio,
			OnAudioStatusChangeListener audioStatusChagneLis) {
		// No current clip happens on the first call, after resetPlayer, or after a failed download
		// cleared it.
		if (curAudio == null) {
			curAudio = audio;
			curAudioStatusChangeLis = audioStatusChagneLis;
			
			if (curAudio.hasSavedToLocalAudioCache()) {
				startPlay();
			} else {
				// 需要先下载
				// 设置当前正在播放的语音为加载状态
				curAudio.setStatus(AudioStatus.LOADING);
				// 通知回调监听器，更改语音状态
				curAudioStatusChangeLis.onAudioStatusChange(curAudio);
				downloadAudio(audio,audioStatusChagneLis);
			}
		} else {
			// For the same clip, PLAYING stops and IDLE restarts with the caller's object and
			// listener. LOADING matches neither branch, so taps are ignored while its download
			// runs.
			if (curAudio.equals(audio)) {
				if (curAudio.getStatus() == AudioStatus.PLAYING) {
					stopPlay();
				} else if (curAudio.getStatus() == AudioStatus.IDLE) {
					// the same clip may be tapped on another screen (feed, then detail): its view shows the status
					curAudio = audio;
					curAudioStatusChangeLis = audioStatusChagneLis;
					startPlay();
				}
			} else {
				// 现将当前正在播放的语音停止
				if (curAudio.getStatus() == AudioStatus.PLAYING) {
					stopPlay();
				} else if (curAudio.getStatus() == AudioStatus.LOADING) {
					curAudio.setStatus(AudioStatus.IDLE);
					curAudioStatusChangeLis.onAudioStatusChange(curAudio);
				}
				// 锁定最新语音
				curAudio = audio;
				// 保存回调监听器
				curAudioStatusChangeLis = audioStatusChagneLis;

				// 然后播放最新对象
				if (curAudio.hasSavedToLocalAudioCache()) {
					startPlay();
				} else {
					// 需要先下载
					// 设置当前正在播放的语音为加载状态
					curAudio.setStatus(AudioStatus.LOADING);
					// 通知回调监听器，更改语音状态
					curAudioStatusChangeLis.onAudioStatusChange(curAudio);
					downloadAudio(audio,audioStatusChagneLis);
				}
			}
		}
	}

	/**
	 * For example, "voice/2/a.amr" gives "a.amr".
	 */
	public static String genAudioName(String audioUrl) {
		String[] arr = audioUrl.split("/");
		return arr[arr.length - 1];
	}

	/**
	 * 开始播放，调用者需要确保curAudio不为空
	 */
	public void startPlay() {
		// A fresh player is made each time. stopPlay, completion and onPlayFailed each release the
		// previous player and set it to null.
		mediaPlayer = new MediaPlayer();

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(curAudio.getAudioLocalPath());
			// Passing the descriptor lets the stream be closed in finally right after setup,
			// because MediaPlayer does not need the descriptor kept open once setDataSource
			// returns.
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.setAudioStreamType(streamType);
			// prepare is synchronous, so the file is loaded on the calling thread before start.
			mediaPlayer.prepare();
			mediaPlayer.start();

			// Status becomes PLAYING only after start succeeds. On an exception the player is
			// released and the status goes back to IDLE.
			curAudio.setStatus(AudioStatus.PLAYING);
			// 通知回调监听器，更改语音状态
			curAudioStatusChangeLis.onAudioStatusChange(curAudio);

			mediaPlayer
					.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer player) {
							App.Logger.e("音频", curAudio.getAudioUrl()
									+ "播放完毕");
							// 释放掉播放器资源
							mediaPlayer.release();
							// 设置为null，以便进行下一次播放
							mediaPlayer = null;

							curAudio.setStatus(AudioStatus.IDLE);
							curAudioStatusChangeLis
									.onAudioStatusChange(curAudio);
						}
					});
		} catch (IllegalArgumentException e) {
			App.Logger.e("音频", "播放音频失败", e);
			onPlayFailed();
		} catch (IllegalStateException e) {
			App.Logger.e("音频", "播放音频失败", e);
			onPlayFailed();
		} catch (IOException e) {
			App.Logger.e("音频", "播放音频失败", e);
			onPlayFailed();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					App.Logger.e("音频", "播放音频失败", e);
				}
			}
		}
	}

	/**
	 * curAudio is kept, so the clip can be retried, and the UI is told it is idle rather than
	 * playing.
	 */
	private void onPlayFailed() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		curAudio.setStatus(AudioStatus.IDLE);
		curAudioStatusChangeLis.onAudioStatusChange(curAudio);
	}

	/**
	 * 停止播放（仅在当前正在播放时生效）
	 */
	public void stopPlay() {
		// Acts only while audio is actually playing. If the player is null or has finished,
		// nothing changes.
		if (mediaPlayer != null  && mediaPlayer.isPlaying()) {
			// stop playing
			mediaPlayer.stop();
			mediaPlayer.release();

			curAudio.setStatus(AudioStatus.IDLE);
			curAudioStatusChangeLis.onAudioStatusChange(curAudio);

			// 设置为null，以便进行下一次播放
			mediaPlayer = null;
		}
	}

	/**
	 * 重置音频播放器
	 */
	public void resetPlayer() {
		if (curAudio == null) {
			return;
		}
		// A LOADING clip is simply dropped here. When its download finishes it no longer equals
		// curAudio, so its listener is told it is IDLE instead of it playing.
		if (curAudio.getStatus() == AudioStatus.PLAYING) {
			stopPlay();
		}
		// 清空本次音频状态缓存
		curAudio = null;
	}

	/**
	 * 判断当前播放器是否正在播放
	 * 
	 * @return 是否正在播放
	 */
	public static boolean isPlaying() {
		// Reads the shared static player, so it reports on any caller's clip.
		return mediaPlayer != null
				&& mediaPlayer.isPlaying();
	}

	/**
	 * 下载
	 * 
	 * @param audio 要下载的语音
	 */
	private void downloadAudio(final ZYAudio audio,final OnAudioStatusChangeListener lis) {
		if (audio == null) {
			return;
		}

		new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				try {
					final String url = audio.getAudioUrl();
					App.Logger.e("AUDIO_PLAYER", "DOWNLOAD_VOICE  URL="+url);
					
					if (url != null) {
						// getAudioUrl returns file-prefixed URLs unchanged, so one reaching this
						// point means the local file was not found. It fails with a BizFailure
						// instead of being downloaded.
						if(url.contains(LoadImageUtil.PREFIX_FILE)){
							throw new BizFailure("语音文件可能已损坏");
						}
						// Saves to getAudioLocalPath, the cache directory plus fileName, which is
						// where hasSavedToLocalAudioCache looks on the next tap.
						HttpUtil.downloadSync(new DownloadRequestForm(url,
								new File(audio.getAudioLocalPath())),null);
					}
					return null;
				} catch (IOException e) {
					App.Logger.e("AUDIO_PLAYER", "", e);
					// IOException becomes a ZYException, so it ends in onExecuteException.
					throw new ZYException();
				}
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Plays only if the user has not moved on to another clip meanwhile. Otherwise
				// only this clip's own listener is told it is idle.
				if (audio.equals(curAudio)) {
					startPlay();
				} else {
					audio.setStatus(AudioStatus.IDLE);
					lis.onAudioStatusChange(audio);
				}
			}
			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				audio.setStatus(AudioStatus.IDLE);
				// Clearing curAudio makes the next manageAudio call start from the empty-player
				// branch. Both failure callbacks do the same thing.
				if (audio.equals(curAudio)) {
					curAudio = null;
				}
				lis.onAudioStatusChange(audio);
			}
			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				audio.setStatus(AudioStatus.IDLE);
				if (audio.equals(curAudio)) {
					curAudio = null;
				}
				lis.onAudioStatusChange(audio);
			}
		}.execute();
	}

	public static int getStreamType() {
		return streamType;
	}

	/**
	 * Global for all callers. It takes effect at the next startPlay.
	 */
	public static void setStreamType(int streamType) {
		ZYAudioPlayer.streamType = streamType;
	}
}
