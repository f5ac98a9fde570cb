/*
 * Shows the stored mass-send records in a list, and lets the user delete a record by long press,
 * resend it, open its pictures or play its audio. getHistoryList reads the records through
 * MassSendDao in a BizDataAsyncTask. When that succeeds, it builds HistoryAdapter over historyList
 * and scrolls to the last entry. historyList and adapter are shared by three parts: the delete
 * dialog, the event handler that appends newly created records, and the audio status listener.
 * Each of them changes or redraws the list through notifyDataSetChanged. HistoryAdapter picks one
 * of three row layouts for each record, depending on whether it has audio or pictures.
 */
package com.talnetec.ixvaren.ui.message.mass_send;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.event.OnPostCreateOneMassSendEvent;
import com.talnetec.ixvaren.local.data.MassSendDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.MassSendHistory;
import com.talnetec.ixvaren.ui.BaseSensorHeaderActivity;
import com.talnetec.ixvaren.ui.listview.RotatableImageView;
import com.talnetec.ixvaren.util.audio.ZYAudio;
import com.talnetec.ixvaren.util.audio.ZYAudioPlayer;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;
import com.talnetec.ixvaren.widget.AudioPlayingImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群发记录信息页面
 */
public class MassSendHistoryActivity extends
		BaseSensorHeaderActivity {
	private ListView lv;
	/**
	 * Holds MassSendHistory records typed as BaseModel. doExecute fills it, the event handler
	 * grows it and the delete dialog shrinks it, and every reader casts entries back to
	 * MassSendHistory.
	 */
	private List<BaseModel> historyList;
	private HistoryAdapter adapter;
	private BizDataAsyncTask<Void> getHistoryListTask;
	
	/**
	 * Handed to ZYAudioPlayer on every play tap. It redraws the whole list on each status change,
	 * so every row's idle, loading or playing indicators follow its audio's current status.
	 */
	private ZYAudioPlayer.OnAudioStatusChangeListener audioStatusChangeLis = new ZYAudioPlayer.OnAudioStatusChangeListener() {
		@Override
		public void onAudioStatusChange(ZYAudio audio) {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mass_send_history);
		setHeaderCenterTextRes(R.string.mass_send_history);
		init();
	}

	private void init() {
		// The activity itself handles this button's click; see onClick, which opens the structure
		// picker.
		findViewById(R.id.btn_create_new_mass_send).setOnClickListener(this);
		
		lv = (ListView) findViewById(R.id.lv_history);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MassSendHistoryActivity.this);
				// The record and its position are captured when the menu opens, and the delete
				// option later uses both.
				final MassSendHistory history = (MassSendHistory) historyList.get(position);
				builder.setItems(R.array.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes from storage first, then removes the same index from the
						// in-memory list and redraws, so the stored record and the visible row go
						// away together.
						MassSendDao.getInstance().deleteOnHistory(history);
						historyList.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
				builder.create().show();
				return false;
			}
		});
		getHistoryList();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_create_new_mass_send:
			startActivity(new Intent(this, MassSendStuctActivity.class));
			break;

		default:
			break;
		}
		
	}
	
	
	private void getHistoryList() {
		getHistoryListTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

			@Override
			protected void onExecuteSucceeded(Void result) {
				// The adapter is built only after the records are loaded. The selection then jumps
				// to the final index, where new records are also appended; for example, 5 records
				// give setSelection(4).
				adapter = new HistoryAdapter(historyList, MassSendHistoryActivity.this);
				lv.setAdapter(adapter);
				lv.setSelection(historyList.size() - 1);
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Replaces historyList with the freshly loaded list, which the success callback
				// then wraps in the adapter.
				historyList = MassSendDao.getInstance().getHistoryList();
				return null;
			}
		};
		getHistoryListTask.execute();
	}
	
	
	
	
	/**
	 * Appends a newly created record and scrolls to it; with 3 rows, the new one lands at index 3
	 * and setSelection(3) is called. Expects the initial load to have already set historyList and
	 * adapter, and runs on the main thread as list view updates require.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPostCreateOneMassSendEvent(OnPostCreateOneMassSendEvent event) {
		historyList.add(event.getHistory());
		adapter.notifyDataSetChanged();
		lv.setSelection(historyList.size() -1);
	}
	
	/**
	 * All three row types share one adapter. Each row stores its record under tag key R.id.cli1 on
	 * its clickable views, so the shared listeners below read the record from the clicked view
	 * rather than from a position.
	 */
	private class HistoryAdapter extends ZYAdapter {
		private static final int TYPE_TEXT = 0;
		private static final int TYPE_PIC = 1;
		private static final int TYPE_AUDIO = 2;
		
		private View.OnClickListener sendAgainClickLis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the record's original recipients back to CreateMassSendActivity under
				// struct_list, the same key MassSendStuctActivity uses for its own selection.
				MassSendHistory history = (MassSendHistory) v.getTag(R.id.cli1);
				Intent intent = new Intent(context, CreateMassSendActivity.class);
				// The cast to a raw ArrayList selects the Serializable putExtra overload, and it
				// requires the struct list to be an ArrayList at runtime.
				intent.putExtra("struct_list", (ArrayList)history.getStructList());
				context.startActivity(intent);
			}
		};
		
		View.OnClickListener audioClickList = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MassSendHistory history = (MassSendHistory) v.getTag(R.id.cli1);
				ZYAudio audio = history.getAudio();
				// Passes the activity's shared status listener, so each status change of this
				// audio redraws the list.
				ZYAudioPlayer.getInstance().manageAudio(audio, audioStatusChangeLis);
			}

		};

		/**
		 * Each holder caches the views of one row layout, so findViewById runs only when a row is
		 * first inflated.
		 */
		private class AudioViewHolder {
			TextView tvTime, tvSendto, tvDuration, tvSendAgain;
			RotatableImageView ivLoading;
			RelativeLayout rlAudio;
			ImageView ivStartPlay;
			AudioPlayingImageView ivPlaying;
		}

		private class TextViewHolder {
			TextView tvTime;
			TextView tvSendto;
			TextView tvContent;
			TextView tvSendAgain;
		}

		private class PicViewHolder {
			TextView tvTime;
			TextView tvSendto;
			ImageView ivImage;
			TextView tvSendAgain;
		}
		
		View.OnClickListener attachPicListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MassSendHistory history = (MassSendHistory) v.getTag(R.id.cli1);
				
				// Opens the picture browser with all of the record's attached pictures, starting
				// at the first one, which is the single thumbnail the row shows.
				Intent intent = new Intent(context, ImageBrowserActivity.class);
				
				intent.putExtra("index", 0);
				
				intent.putExtra("pics", (ArrayList)history.getAttachPicList());

				((Activity)context).startActivity(intent);
			}
		};
		
		@Override
		public int getViewTypeCount() {
			// Must match the three TYPE_ constants. ListView requires the types to run from 0 to
			// count minus 1 so that recycled rows come from the right pool.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Audio takes precedence: a record with both audio and pictures is drawn as
			// TYPE_AUDIO. TYPE_PIC needs only a non-null picture list, and everything else is
			// text.
			MassSendHistory history = (MassSendHistory) baseModelList.get(position);
			if (history.getAudio() != null) {
				return TYPE_AUDIO;
			} else if (history.getAttachPicList() != null) {
				return TYPE_PIC;
			} else {
				return TYPE_TEXT;
			}
		}

		public HistoryAdapter(List<BaseModel> baseModel, Context context) {
			super(baseModel, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextViewHolder tvHolder = null;
			PicViewHolder picHolder = null;
			AudioViewHolder audioHolder = null;
			int type = getItemViewType(position);

			// ListView hands back only a convertView that was inflated for the same view type. So
			// each branch can read the holder stored under that type's own tag key, vh1, vh2 or
			// vh3.
			if (convertView == null) {
				if (type == TYPE_TEXT) {
					convertView = View
							.inflate(context,
									R.layout.item_mass_send_history_text, null);
					tvHolder = new TextViewHolder();
					tvHolder.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					tvHolder.tvSendto = (TextView) convertView
							.findViewById(R.id.tv_send_to);
					tvHolder.tvContent = (TextView) convertView
							.findViewById(R.id.tv_content);
					tvHolder.tvSendAgain = (TextView) convertView
							.findViewById(R.id.tv_send_again);
					convertView.setTag(R.id.vh1, tvHolder);
				} else if (type == TYPE_PIC) {
					convertView = View
							.inflate(context,
									R.layout.item_mass_send_history_pic, null);
					picHolder = new PicViewHolder();
					picHolder.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					picHolder.tvSendto = (TextView) convertView
							.findViewById(R.id.tv_send_to);
					picHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
					picHolder.tvSendAgain = (TextView) convertView.findViewById(R.id.tv_send_again);
					convertView.setTag(R.id.vh2, picHolder);
				} else if (type == TYPE_AUDIO) {
					convertView = View
							.inflate(context,
									R.layout.item_mass_send_history_audio, null);
					audioHolder = new AudioViewHolder();
					audioHolder.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					audioHolder.tvSendto = (TextView) convertView
							.findViewById(R.id.tv_send_to);
					audioHolder.rlAudio = (RelativeLayout) convertView
							.findViewById(R.id.rl_audio_module);
					audioHolder.tvSendAgain = (TextView) convertView
							.findViewById(R.id.tv_send_again);
					audioHolder.ivStartPlay = (ImageView) convertView
							.findViewById(R.id.iv_start_play);
					audioHolder.ivLoading = (RotatableImageView) convertView
							.findViewById(R.id.iv_loading);
					audioHolder.ivPlaying = (AudioPlayingImageView) convertView
							.findViewById(R.id.iv_audio_playing);
					audioHolder.tvDuration = (TextView) convertView
							.findViewById(R.id.tv_audio_durantion);
					convertView.setTag(R.id.vh3, audioHolder);
				}
			} else {
				if (type == TYPE_TEXT) {
					tvHolder = (TextViewHolder) convertView.getTag(R.id.vh1);
				} else if (type == TYPE_PIC) {
					picHolder = (PicViewHolder) convertView.getTag(R.id.vh2);
				} else if (type == TYPE_AUDIO) {
					audioHolder = (AudioViewHolder) convertView
							.getTag(R.id.vh3);
				}
			}

			// Binding runs for new and recycled rows alike, so every text, tag and listener is
			// reset here for the current record.
			MassSendHistory history = (MassSendHistory) baseModelList.get(position);
			if (type == TYPE_TEXT) {
				tvHolder.tvTime.setText(DatetimeUtil.convertDateTime(history.getCtime()));
				tvHolder.tvSendto.setText(history.genSendToString());
				tvHolder.tvContent.setText(history.getContent());
				tvHolder.tvSendAgain.setTag(R.id.cli1, history);
				tvHolder.tvSendAgain.setOnClickListener(sendAgainClickLis);
			} else if (type == TYPE_PIC) {
				picHolder.tvTime.setText(DatetimeUtil.convertDateTime(history.getCtime()));
				picHolder.tvSendto.setText(history.genSendToString());
				// Only the first attached picture is loaded into the row, so a picture row needs
				// at least one entry in its list.
				LoadImageUtil.loadImage(
						context,
						history.getAttachPicList().get(0).getPicUrl(),
						R.drawable.default_attach_image,
						R.drawable.default_attach_image,
						picHolder.ivImage
				);
				
				picHolder.ivImage.setTag(R.id.cli1, history);
				picHolder.ivImage.setOnClickListener(attachPicListener);
				
				picHolder.tvSendAgain.setTag(R.id.cli1, history);
				picHolder.tvSendAgain.setOnClickListener(sendAgainClickLis);
			} else if (type == TYPE_AUDIO) {
				audioHolder.tvTime.setText(DatetimeUtil.convertDateTime(history.getCtime()));
				audioHolder.tvSendto.setText(history.genSendToString());
				audioHolder.tvSendAgain.setTag(R.id.cli1, history);
				audioHolder.tvSendAgain.setOnClickListener(sendAgainClickLis);
				
				audioHolder.rlAudio.setTag(R.id.cli1, history);
				audioHolder.rlAudio.setOnClickListener(audioClickList);
				
				ZYAudio audio = history.getAudio();
				// The duration gets a trailing double quote; for example, 12 is shown as 12".
				audioHolder.tvDuration.setText(audio.getDuration() + "\"");
				// The row shows one indicator per status: the play icon when idle, the playing
				// animation while playing, and the loading animation while loading.
				if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
					audioHolder.ivStartPlay.setVisibility(View.VISIBLE);
					audioHolder.ivPlaying.hide();
					audioHolder.ivLoading.hideFinishAnim();
				} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
					audioHolder.ivStartPlay.setVisibility(View.GONE);
					audioHolder.ivPlaying.show();
					audioHolder.ivLoading.hideFinishAnim();
				} else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
					audioHolder.ivStartPlay.setVisibility(View.GONE);
					audioHolder.ivPlaying.hide();
					audioHolder.ivLoading.showStartAnim();
				}
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Opts in to event bus registration, which onPostCreateOneMassSendEvent relies on to receive
	 * new records.
	 */
	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}
 }
