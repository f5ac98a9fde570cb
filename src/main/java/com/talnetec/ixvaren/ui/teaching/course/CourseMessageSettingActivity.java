/*
 * Shows the message settings screen for one course. It fetches and displays a grid of the course's
 * members and keeps a per-course notify switch. It also offers three actions: clear the course's
 * local messages, leave the course, or open the course detail screen. The course arrives as a JSON
 * string in the "tcourse" extra, is read once in onCreate, and every later step works on that
 * object. Background work runs in BizDataAsyncTask subclasses, whose results reach the UI through
 * onPostExecute and onExecuteSucceeded. Other screens learn of changes through EventBus posts, and
 * onDestroy cancels every started task.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.SwitchButton;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.TCourseMessageDao;
import com.talnetec.ixvaren.local.data.TCourseMessageGroupDao;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz;
import com.talnetec.ixvaren.ui.teaching.event.OnClearedTCourseMessageEvent;
import com.talnetec.ixvaren.ui.teaching.event.OnUpdatedOneTeachingMessageGroupNotifyState;
import com.talnetec.ixvaren.ui.teaching.event.RemoveSpaceEvent;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMember;
import com.talnetec.ixvaren.ui.teaching.model.TSpace;
import com.talnetec.ixvaren.ui.teaching.pref.TeachingPreference;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CourseMessageSettingActivity extends BaseHeaderActivity {
	/**
	 * Page size requested from the server. The adapter compares the list size to it to decide
	 * whether to append a "more" cell. Administrators are removed after the fetch, so a page of 11
	 * with one administrator leaves 10 members and no "more" cell.
	 */
	private final static int LOAD_MEMBER_COUNT = 11;
	private TCourse course;
	private GridView gvMembers;
	private MsgMemberAdapter adapter;
	private LoadingView promptView;
	private BizDataAsyncTask<Void> getCourseMemberListTask;
	BizDataAsyncTask<Void> clearTask;
	private BizDataAsyncTask<Void> doExitTask;
	/**
	 * Written on the background thread in doExecute and read by the adapter. The adapter is
	 * created only after a successful load, so it never sees this field unset.
	 */
	private List<TCourseMember> members;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teaching_course_message_setting);
		// Requires the "tcourse" extra to hold a TCourse serialized with Gson, because every
		// method below dereferences course.
		course = new GsonBuilder().create().fromJson(
				getIntent().getStringExtra("tcourse"), TCourse.class);
		setHeaderCenterTextStr(course.getSubtitle());
		// init must run before the first load, because the load task's onPostExecute uses
		// promptView, which init assigns.
		init();
		getCourseMemberList();
	}

	private void init() {
		gvMembers = (GridView) findViewById(R.id.gv_members);
		promptView = (LoadingView) findViewById(R.id.prompt_view);
		promptView.setOnReloadListener(new OnReloadListener() {
			@Override
			public void onReload() {
				// Hides the error view before retrying; the task's own simple loading view shows
				// progress while it runs.
				promptView.hide();
				getCourseMemberList();
			}
		});
		findViewById(R.id.tv_clean_course_message).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
		findViewById(R.id.tv_join_lesson).setOnClickListener(this);
		SwitchButton sbIfNotify = (SwitchButton) findViewById(R.id.switch_new_msg_notice);
		// The stored preference for this course id sets the initial state before the listener is
		// attached, so restoring it neither saves it again nor posts an event.
		sbIfNotify.setChecked(TeachingPreference
				.getCourseMessageIfNotify(course.getId()));
		sbIfNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Persists the new state first and then posts the event, so subscribers that read
				// the preference on the event see the new value.
				TeachingPreference.saveCourseMessageIfNotify(course.getId(),
						isChecked);
				EventBus.getDefault().post(
						new OnUpdatedOneTeachingMessageGroupNotifyState());
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_clean_course_message:
			clearMessage();
			break;
		case R.id.btn_exit:
			exit();
			break;
		case R.id.tv_join_lesson:
			// 课程详情在 CourseDetailActivity1（CourseDetailActivity 没有可显示的标签页）
			TCourse1 tCourse1 = new TCourse1();
			// The detail screen receives only the id, converted with String.valueOf, and the title
			// in a TCourse1, not the whole TCourse.
			tCourse1.setId(String.valueOf(course.getId()));
			tCourse1.setName(course.getTitle());
			Intent intent = new Intent(this, CourseDetailActivity1.class);
			intent.putExtra("tcourse", tCourse1);
			startActivity(intent);
		default:
			break;
		}
	}

	private void getCourseMemberList() {
		getCourseMemberListTask = new BizDataAsyncTask<Void>(
				getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				members = TeachingBiz.getCourseMembers(course.getId(), 1,
						LOAD_MEMBER_COUNT);
				// Drops members whose user code is "administrator". It uses the iterator's remove,
				// which avoids a ConcurrentModificationException while walking the list.
				Iterator<TCourseMember> iterator = members.iterator();
				while (iterator.hasNext()) {
					TCourseMember member = iterator.next();
					if ("administrator".equals(member.getUser()
							.getCode())) {
						iterator.remove();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean isSucc) {
				super.onPostExecute(isSucc);
				// On failure the prompt view shows its error state, whose reload listener retries
				// the load; on success it is hidden.
				if (!isSucc) {
					promptView.showForError();
				} else {
					promptView.hide();
				}
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// A new adapter is built after each successful load, and it reads the freshly
				// assigned members list.
				adapter = new MsgMemberAdapter();
				gvMembers.setAdapter(adapter);
			}
		};
		getCourseMemberListTask.execute();
	}

	private void clearMessage() {
		// Clearing runs only after the user confirms with OK.
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				doClearMessage();
			}
		}.show(R.string.prompt, R.string.confirm_clear_pls_in_plgroup);
	}

	private void doClearMessage() {
		clearTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Resets the unread count and the latest message on the in-memory course and
				// writes that group row. It then deletes the stored messages for the course id.
				course.setUnReadMessageCount(0);
				course.setLastestMessage(null);
				TCourseMessageGroupDao.getInstance().insertOrUpdateOneCourse(
						course);
				TCourseMessageDao.getInstance().clearMessageByCourseId(
						course.getId());

				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Posted only after both DAO calls returned, carrying the course id so listeners
				// can drop that course's messages.
				EventBus.getDefault().post(
						new OnClearedTCourseMessageEvent(course.getId()));
			}
		};
		clearTask.execute();
	}

	private void exit() {
		// The confirmation text formats the course subtitle into confirm_exit_course; leaving runs
		// only after OK.
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				doExit();
			}
		}.show(R.string.prompt, getString(R.string.confirm_exit_course, course.getSubtitle()));
	}

	private void doExit() {
		doExitTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// The server exit happens before the local group row is deleted. If exitCourse
				// throws, the row stays and onExecuteSucceeded does not run.
				TeachingBiz.exitCourse(course.getId());
				TCourseMessageGroupDao.getInstance().deleteOneCourse(
						course.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Builds a TSpace of type "course" from the course id and subtitle and posts it so
				// space lists can remove it. Only then does it close this screen.
				TSpace tspace = new TSpace(course.getId(), course.getSubtitle(), "course", 0, true);
				EventBus.getDefault().post(new RemoveSpaceEvent(tspace));
				finish();
			}
		};
		doExitTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Each task is cancelled with interruption only if it was ever started; the null checks
		// cover actions the user never triggered.
		if (getCourseMemberListTask != null)
			getCourseMemberListTask.cancel(true);
		if (clearTask != null)
			clearTask.cancel(true);
		if (doExitTask != null)
			doExitTask.cancel(true);
		super.onDestroy();
	}

	private class MsgMemberAdapter extends BaseAdapter {
		/**
		 * Side length in pixels of each square avatar cell.
		 */
		private int imageWidth;

		public MsgMemberAdapter() {
			// Screen width minus 64dp, split four ways, gives the cell size. Example: a 1080 px
			// screen at density 3 gives 64dp = 192 px, so (1080 - 192) / 4 = 222 px.
			imageWidth = (App.getScreenWidth() - DensityUtil.dip2px(
					CourseMessageSettingActivity.this, 64)) / 4;
		}

		@Override
		public int getCount() {
			// With fewer than 11 members the cells match the list. Otherwise one extra cell is
			// added; for example, 11 members give 12 cells, and index 11 is the "more" cell.
			if (members.size() < LOAD_MEMBER_COUNT)
				return members.size();
			else
				return members.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The "more" cell has no member, so it returns its position as an Integer.
			if (position < members.size())
				return members.get(position);
			else
				return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MsgMemberViewHolder viewHolder = null;
			// The view holder is built only for new views and is recovered from the tag when a
			// view is recycled.
			if (convertView == null) {
				convertView = View.inflate(CourseMessageSettingActivity.this,
						R.layout.item_msg_member_window, null);
				viewHolder = new MsgMemberViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MsgMemberViewHolder) convertView.getTag();
			}

			// 是否显示删除按钮
			viewHolder.ivDel.setVisibility(View.GONE);

			// This position exists only when getCount added the extra cell.
			if (position == members.size()) {// 更多
				viewHolder.ivAvatar
						.setImageResource(R.drawable.icon_tcourse_member_more);
				// 标记全部显示
				viewHolder.ivAvatar.setTag(course);
				viewHolder.ivAvatar.setOnClickListener(click);
				viewHolder.tvName.setText("");
			} else {// 显示头像和姓名
				TCourseMember member = members.get(position);
				// Recycled views may have been the "more" cell. Clearing the tag and listener
				// stops a member avatar from opening the member list.
				viewHolder.ivAvatar.setTag(null);
				viewHolder.ivAvatar.setOnClickListener(null);
				LoadImageUtil.loadImage(CourseMessageSettingActivity.this,
						member.getUser().getMediumAvatar(),
						R.drawable.default_avatar, R.drawable.default_avatar,
						viewHolder.ivAvatar);
				viewHolder.tvName.setText(member.getUser().getName());
			}

			return convertView;
		}

		/**
		 * Reads the TCourse from the clicked view's tag and serializes it back to JSON under
		 * "tcourse". That is the same format this activity receives.
		 */
		private View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TCourse tcourse = (TCourse)v.getTag();
				Intent intent = new Intent(CourseMessageSettingActivity.this, CourseMemberActivity.class);
				intent.putExtra("tcourse", new GsonBuilder().create().toJson(tcourse));
				startActivity(intent);
			}
		};

		private class MsgMemberViewHolder {
			private ImageView ivAvatar;
			private ImageView ivDel;
			private TextView tvName;

			public MsgMemberViewHolder(View parent) {
				// Builds the avatar container in code as a RelativeLayout of imageWidth square
				// with 7dp margins. The avatar fills the container and the delete icon is layered
				// above it.
				RelativeLayout r = new RelativeLayout(
						CourseMessageSettingActivity.this);
				LinearLayout.LayoutParams lr = new LinearLayout.LayoutParams(
						imageWidth, imageWidth);
				int m = DensityUtil.dip2px(CourseMessageSettingActivity.this,
						7);
				lr.setMargins(m, m, m, m);
				r.setLayoutParams(lr);

				ivAvatar = new ImageView(CourseMessageSettingActivity.this);
				ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ivAvatar.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				r.addView(ivAvatar);

				ivDel = new ImageView(CourseMessageSettingActivity.this);
				ivDel.setImageResource(R.drawable.delete_pic_click);
				r.addView(ivDel);

				// Requires the inflated item root to be a LinearLayout. The container is inserted
				// at index 0, ahead of the tv_name text.
				LinearLayout el = (LinearLayout) parent;
				el.addView(r, 0);
				tvName = (TextView) parent.findViewById(R.id.tv_name);
			}
		}
	}
}
