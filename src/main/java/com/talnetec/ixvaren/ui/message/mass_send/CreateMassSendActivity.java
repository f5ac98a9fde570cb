/*
 * Composes one mass message, which can be text, a voice recording or a single picture, to every
 * group in the "struct_list" intent extra. The bottom bar switches between keyboard and record
 * modes. A panel under it shows either the extra actions or the emoji grid, never both. Sending
 * first resolves each Struct's member list and uploads any media. It then calls
 * PersonalLetterBiz.massSend with a JSON array of the structs and a comma-separated list of member
 * ids, stores the returned history, posts an event and opens MassSendHistoryActivity. Picture
 * results come back through EventBus and are matched by requester id.
 */
package com.talnetec.ixvaren.ui.message.mass_send;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.android.view.voice.RecordVoiceView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.ApiBiz;
import com.talnetec.ixvaren.api.biz.FriendsBiz;
import com.talnetec.ixvaren.api.biz.OrgStructBiz;
import com.talnetec.ixvaren.api.biz.PersonalLetterBiz;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.event.OnPostCreateOneMassSendEvent;
import com.talnetec.ixvaren.local.data.MassSendDao;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.MassSendHistory;
import com.talnetec.ixvaren.model.OrgStructNode;
import com.talnetec.ixvaren.model.Struct;
import com.talnetec.ixvaren.model.StructUser;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.util.audio.ZYAudio;
import com.talnetec.ixvaren.util.audio.ZYAudioPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateMassSendActivity extends BaseHeaderActivity implements
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	/**
	 * The send task fills in each entry's user list in place. genStructJsonString and
	 * genUidJsonString both read the entries afterwards.
	 */
	private ArrayList<Struct> structList;
	private EditText edtContent;
	private LinearLayout llInputModeManager;
	private ImageView ivOperationModeSwitcher;
	private LinearLayout llKeyboardModule;
	private Button btnSend;
	private Button btnRecord;
	private LinearLayout llPlus;
	private LinearLayout llAction;
	private LinearLayout llEmojiContainer;
	private RecordVoiceView recordVoiceView;
	private boolean cancelRecord;
	private LinearLayout llFocusIntercepter;
	private ImageButton btnSendPlus;
	private BizDataAsyncTask<MassSendHistory> sendTask;

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_mass_send);
		setHeaderCenterTextRes(R.string.mass_send);

		// This is an unchecked cast of the serializable extra to ArrayList<Struct>.
		structList = (ArrayList<Struct>) getIntent().getSerializableExtra(
				"struct_list");

		// init runs before initRecordModule. btnRecord is assigned in initRecordModule, and the
		// click handlers that use it only run after onCreate finishes.
		init();
		initRecordModule();
	}
	
	private TextView tvSendTo;

	private void init() {
		tvSendTo = (TextView)findViewById(R.id.tv_send_to);
		tvSendTo.setText(genSendToString());
		edtContent = (EditText) findViewById(R.id.edt_content);
		
		llInputModeManager = (LinearLayout) findViewById(R.id.ll_change_mode);
		llInputModeManager.setOnClickListener(this);
		ivOperationModeSwitcher = (ImageView) findViewById(R.id.iv_opreation_mode_switcher);
		llKeyboardModule = (LinearLayout) findViewById(R.id.ll_mode_keyboard);

		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		
		findViewById(R.id.ll_add_pic_from_camare).setOnClickListener(this);
		findViewById(R.id.ll_add_pic_from_filesys).setOnClickListener(this);
		findViewById(R.id.iv_add_emoji).setOnClickListener(this);

		btnSendPlus = (ImageButton) findViewById(R.id.btn_send_plus);
		btnSendPlus.setOnClickListener(this);
		llPlus = (LinearLayout) findViewById(R.id.ll_plus);
		llAction = (LinearLayout) findViewById(R.id.ll_action);
		llEmojiContainer = (LinearLayout) findViewById(R.id.ll_emoji_container);
		llFocusIntercepter = (LinearLayout) findViewById(R.id.ll_focus_intercepter);
		
		// When the field gains focus, the keyboard opens and the panel collapses, so the two are
		// not shown together.
		edtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					SoftInputUtil.showSoftKeyboard(edtContent);
					resetPlusView();
				} else {
					SoftInputUtil.hideSoftKeyboard(edtContent);
				}
			}
		});
		edtContent.setOnClickListener(this);
		
		edtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Any text, even spaces, swaps the plus button for the send button. Deleting the
				// last character swaps them back. A send made only of spaces is rejected later by
				// the trim check.
				if (s.length() > 0) {
					btnSendPlus.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
				} else {
					btnSendPlus.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Joins the struct names with a full-width comma and then drops the final character. For
	 * example, "A" and "B" become "A，B，" and then "A，B".
	 */
	private String genSendToString() {
		String sendToStr = "";
		
		for(Struct s : structList) {
			sendToStr += s.getName() + "，";
		}
		
		sendToStr = sendToStr.substring(0, sendToStr.length() - 1);
		return sendToStr;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
			case R.id.edt_content:
				if(llPlus.getVisibility() == View.VISIBLE) {
					resetPlusView();
				}
				return;
			case R.id.iv_add_emoji:
				// When the emoji panel is open, the emoji button returns to the keyboard. If the
				// field already has focus, requestFocus would not fire the focus listener, so the
				// keyboard is shown and the panel collapsed directly. Otherwise requestFocus
				// triggers the listener, which does both.
				if(llPlus.getVisibility() == View.VISIBLE && llEmojiContainer.getVisibility() == View.VISIBLE ) {
					if(edtContent.hasFocus()) {
						SoftInputUtil.showSoftKeyboard(edtContent);
						resetPlusView();
					} else {
						edtContent.requestFocus();
					}
				} 
				else {
					SoftInputUtil.hideSoftKeyboard(edtContent);
					setEmojiView();
				}
				return;
			case R.id.ll_change_mode:
				// The selected state of the mode switcher marks record mode. Tapping it while
				// selected goes back to the keyboard and focuses the field, and tapping it
				// otherwise enters record mode and closes any open panel.
				if (v.isSelected()) {
					changeModeToKeyboard();
					edtContent.requestFocus();
				} else {
					changeModeToMike();
					if (llPlus.getVisibility() == View.VISIBLE) {
						resetPlusView();
					}
				}
				break;
			case R.id.btn_send:
				String content = edtContent.getText().toString().trim();
				// Content is trimmed before the empty check. Valid text closes the keyboard and
				// panel before the send starts.
				if (StringUtil.isEmpty(content)) {
					App.Logger.t(this, R.string.please_input_content);
					return;
				} else {
					SoftInputUtil.hideSoftKeyboard(edtContent);
					resetPlusView();

					send(content, 0, null, null);
				}
				break;

			case R.id.btn_send_plus:
				// In record mode with the panel closed, the bar switches back to the keyboard
				// first. The returned requesterId lets onSelectImageSingleResultEvent ignore
				// picture results meant for other requests.
				if(btnRecord.getVisibility() == View.VISIBLE && llPlus.getVisibility() == View.GONE) {
					changeModeToKeyboard();
				}
				requesterId = SelectImageUtil.selectImageSingle(this);
				break;
		}
	}
	
	/**
	 * 重置底部菜单
	 */
	private void resetPlusView() {
		llPlus.setVisibility(View.GONE);
		llAction.setVisibility(View.VISIBLE);
		llEmojiContainer.setVisibility(View.GONE);
	}

	/**
	 * 底部显示 “更多” 菜单
	 */
	private void setPlusActionView() {
		llPlus.setVisibility(View.VISIBLE);
		llAction.setVisibility(View.VISIBLE);
		llEmojiContainer.setVisibility(View.GONE);
	}
	
	/**
	 * 底部显示表情菜单
	 */
	private void setEmojiView() {
		llPlus.setVisibility(View.VISIBLE);
		llAction.setVisibility(View.GONE);
		llEmojiContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 改为键盘模式
	 */
	private void changeModeToKeyboard() {
		llInputModeManager.setSelected(false);
		ivOperationModeSwitcher
				.setImageResource(R.drawable.btn_chat_mode_voice_selector);
		llKeyboardModule.setVisibility(View.VISIBLE);
		btnRecord.setVisibility(View.GONE);
	}

	/**
	 * 改为麦克风模式
	 */
	private void changeModeToMike() {
		llInputModeManager.setSelected(true);
		ivOperationModeSwitcher
				.setImageResource(R.drawable.btn_chat_mode_keyboard_selector);
		llKeyboardModule.setVisibility(View.GONE);
		btnRecord.setVisibility(View.VISIBLE);
	}
	
	private void initRecordModule() {
		btnRecord = (Button) findViewById(R.id.btn_record);
		recordVoiceView = (RecordVoiceView) findViewById(R.id.record_voice);
		// The record view drives btnRecord. A finished recording is sent at once as a voice
		// message, and the shared ZYAudioPlayer is reset before recording starts.
		recordVoiceView.setup(btnRecord);
		recordVoiceView.setCallback(new RecordVoiceView.RecordVoiceViewCallback() {
			
			@Override
			public void onRecordFinshed(int duration, File audio) {
				send(null, duration, audio, null);
			}
			
			@Override
			public void onPreRecord() {
				btnRecord.setText(R.string.up_finish_record);
				btnRecord
						.setBackgroundResource(R.drawable.btn_chat_send_pre);
				ZYAudioPlayer.getInstance().resetPlayer();
			}
			
			@Override
			public void onPostRecord() {
				btnRecord
						.setBackgroundResource(R.drawable.btn_chat_send_nor);
				btnRecord.setText(R.string.down_start_record);
			}
		});
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(edtContent);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(edtContent, emojicon);
	}

	/**
	 * Only one of text, audio or image is sent. They are checked in that order, so the first
	 * non-null one wins.
	 */
	private void send(final String text, final int duration, final File audio, final File image) {
		sendTask = new BizDataAsyncTask<MassSendHistory>(getSimpleLoadingView()) {

			@Override
			protected void onExecuteSucceeded(MassSendHistory data) {
				Intent intent = new Intent(CreateMassSendActivity.this, MassSendHistoryActivity.class);
				App.Logger.t(CreateMassSendActivity.this, R.string.mass_send_success);
				// With FLAG_ACTIVITY_CLEAR_TOP, if MassSendHistoryActivity is already in the task,
				// the activities above it, including this one, are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			@Override
			protected MassSendHistory doExecute() throws ZYException, BizFailure {
				for(Struct s : structList) {
					// A struct whose user list is already set is skipped, so a second send reuses
					// the lists resolved before.
					if (s.getUserList() != null)
						continue;
					if (s.isOrg()) {
						// Org jids must be numeric, or Integer.valueOf throws
						// NumberFormatException. Two configured org ids fetch the followed users
						// or the followers instead of the org's contacts.
						int orgID = Integer.valueOf(s.getJid());
						int userID = App.getCurrentUser().getId();
						
						List<OrgStructNode> nodes;
						
						if(orgID == AppConfig.OFFICIAL_ORG_ID) {
							nodes = FriendsBiz.retrieveFollowedUsers(userID, true);
						} else if(orgID == AppConfig.MY_FOLLOWERS_ORG_ID) {
							nodes = new ArrayList<>();
							List<Employee> list = FriendsBiz.retrieveFollowersOther(App.getCurrentUser().getId());
							for (Employee e : list) {
								nodes.add(new OrgStructNode(false, e));
							}
						} else {
							nodes = WeiboBiz.retrieveContacts(orgID);
						}
						
						List<StructUser> userList = new ArrayList<>();
						for (OrgStructNode node : nodes) {
							// Department nodes are dropped, and only the employee ids of the other
							// nodes are kept as StructUsers.
							if (!node.isDepartment()) {
								StructUser user = new StructUser();
								user.setUser(new User(node.getEmployee().getId()));
								userList.add(user);
							}
						}
						s.setUserList(userList);
					} else {
						Struct actualStruct = OrgStructBiz.find(s.getJid(), s.getType(), true);
						s.setUserList(actualStruct.getUserList());
					}
				}
				
				MassSendHistory history = null;
				
				// Text is sent with an empty picture array "[]" and an empty audio object "{}".
				// Voice is uploaded first, then carries its duration and a localized voice label
				// as the content. A picture is uploaded and its JSON is wrapped in a one-element
				// array.
				if(text != null) {
					history = PersonalLetterBiz.massSend(genStructJsonString(), genUidJsonString(), text, "[]", "{}");
				} else if(audio != null) {
					ZYAudio au = ApiBiz.uploadVoice(audio);
					au.setDuration(duration);
					String strAudio = au.toJsonString();
					String strContent = getString(R.string.voice);
					history = PersonalLetterBiz.massSend(genStructJsonString(), genUidJsonString(), strContent, "[]", strAudio);
				} else if(image != null) {
					// 仅支持单图片
					String strPiceURL = "[" + PersonalLetterBiz.uploadPicture(image).getJsonString() + "]";
					String strContent = getString(R.string.pic);
					history = PersonalLetterBiz.massSend(genStructJsonString(), genUidJsonString(), strContent, strPiceURL, "{}");
				}
				
				//存入本地
				MassSendDao.getInstance().addHistory(history);
				//通知
				EventBus.getDefault().post(new OnPostCreateOneMassSendEvent(history));
				// By this point the history has already been stored and the event posted, before
				// onExecuteSucceeded opens the history screen.
				return history;
			}
		};
		sendTask.execute();
	}
	
	private String genStructJsonString() {
		// Only fields marked with @Expose are serialized. The array brackets and commas are added
		// by hand, so two structs give "[{...},{...}]".
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		String result = "[";
		for(Struct s : structList) {
			result += gson.toJson(s) + ",";
		}
		result = result.substring(0, result.length() - 1) + "]";
		return result;
	}
	
	// 排除登录用户自己的UID
	private String genUidJsonString() {
		// This must run after every struct's user list is filled. Duplicate ids across structs are
		// kept. For example, with member ids 5 and 7 and current user 5, the result is "7"; with
		// no other members it is "".
		int uid = App.getCurrentUser().getId();
		String result = "";
		for(Struct s : structList) {
			for(StructUser u : s.getUserList()) 
				if(u.getUser().getId() != uid) {
					result += u.getUser().getId() + ",";
				}
		}
		
		return result.equals("") ? result : result.substring(0, result.length() - 1);
	}
	
	
	private long requesterId;

	/**
	 * This runs on the main thread and only acts on the selection started by btn_send_plus. The
	 * selected image's real path is sent as the picture file.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSelectImageSingleResultEvent(OnSelectImageSingleEvent event) {
		if (requesterId == event.getRequesterId())
			send(null, 0, null, new File(event.getImage().getRealPath()));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permisstions, int[] grantResults) {
		// Permission results go to the record view, which handles the recording permission
		// request.
		recordVoiceView.onRequestPermissionsResult(requestCode, permisstions, grantResults);
	}
}
