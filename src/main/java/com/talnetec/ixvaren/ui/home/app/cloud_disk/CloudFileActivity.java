/*
 * Hosts a stack of cloud-disk folder fragments in one container, opened in one of three modes by
 * static starters that pack a mode, a title and a search condition into the intent. On create it
 * reads the intent and runs a login task. That task writes the returned token into the condition
 * and then pushes the root fragment; the loading view reruns login on reload. Fragments report
 * item taps and long presses through EventBus events tagged with this activity's eventId. The
 * activity acts on matching events by toggling selection, pushing folders as new fragments, or
 * fetching a download key and opening the file. One selection list is shared by reference with
 * every fragment, and the toolbar, header buttons and search bar are recomputed whenever that list
 * or the stack changes.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.OrganizationSelectActivity;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.biz.FileBiz;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.biz.ShareBiz;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.biz.UserBiz;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.event.OnCloudNodeItemViewClickEvent;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.event.OnCloudNodeItemViewLongClickEvent;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.event.OnSelectedCloudFileOkEvent;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CDSearchCondition;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CDSearchCondition.CDFileType;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CDSearchCondition.CDListType;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz1;
import com.talnetec.ixvaren.ui.teaching.pref.TeachingPreference;
import com.talnetec.ixvaren.ui.web.SCWebUtil;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云盘文件界面，分享、选择和只读操作的入口。使用自定义的fragment栈来实现界面的framework，
 * 只能Activity和Fragment之间的事件消息使用EventBus来解耦
 * 
 */
public class CloudFileActivity extends BaseHeaderActivity {

	/**
	 * Starts in SHARE mode over all files and list types; the condition carries no token yet,
	 * which login supplies.
	 */
	public static void startForShare(Context context) {
		Intent intent = new Intent(context, CloudFileActivity.class);
		intent.putExtra(KEY_ACTION, Action.SHARE);
		intent.putExtra(KEY_TITLE, context.getString(R.string.my_file));
		intent.putExtra(
				KEY_CONDITION,
				new CDSearchCondition().setCdFileType(
						CDFileType.allFiles).setCdListType(
						CDListType.all));

		context.startActivity(intent);
	}

	/**
	 * A null preselection becomes an empty list. requestId is echoed back in
	 * OnSelectedCloudFileOkEvent so the caller can match the result to its request.
	 */
	public static void startForSelectFile(Context context,
			ArrayList<CloudNode> preSelectedCDFileList,
			long requestId) {
		Intent intent = new Intent(context, CloudFileActivity.class);
		intent.putExtra(KEY_ACTION, Action.SELECT_FILE);
		intent.putExtra(KEY_TITLE, context.getString(R.string.my_file));
		intent.putExtra(KEY_REQUEST_ID, requestId);
		intent.putExtra(KEY_SELECTED_CD_FILES,
				preSelectedCDFileList == null ? new ArrayList<CloudNode>()
						: preSelectedCDFileList);
		intent.putExtra(
				KEY_CONDITION,
				new CDSearchCondition().setCdFileType(
						CDFileType.allFiles).setCdListType(
						CDListType.all));

		context.startActivity(intent);
	}

	/**
	 * The teacherId stored in the condition later makes openFile take the teaching-platform
	 * download path instead of the cloud-disk one.
	 */
	public static void startForOnlyRead(Context context, String teacherId) {
		Intent intent = new Intent(context, CloudFileActivity.class);
		intent.putExtra(KEY_ACTION, Action.ONLY_READ);
		intent.putExtra(KEY_TITLE, context.getString(R.string.ta_file));
		intent.putExtra(
				KEY_CONDITION,
				new CDSearchCondition().setCdFileType(
						CDFileType.allFiles).setCdListType(
						CDListType.all).setTeacherId(teacherId));

		context.startActivity(intent);
	}

	/**
	 * Keys shared by the starters and parseIntent; both sides must use the same constant.
	 */
	private static final String KEY_ACTION = "action";
	private static final String KEY_CONDITION = "condition";
	private static final String KEY_TITLE = "title";
	private static final String KEY_REQUEST_ID = "request_id";
	private static final String KEY_SELECTED_CD_FILES = "selected_cd_files";

	/**
	 * Mode of this screen; it decides tap handling, the toolbar label and whether the selection
	 * survives moving between folders.
	 */
	public enum Action {
		SHARE, SELECT_FILE, SELECT_DIR, ONLY_READ
	}

	private View fragmentContainer;
	private static final int FRAGMENT_CONTAINER_ID = R.id.fl_fragemnt_container;
	/**
	 * Mirrors the fragments added to the container in push order. The last element is the visible
	 * fragment, and size 1 means only the root is shown.
	 */
	private List<CloudNodeFragment> fragmentCache = new ArrayList<CloudNodeFragment>();
	private View toolBar;
	private LoadingView loadingView;
	private BizDataAsyncTask<String> loginTask;

	private CDSearchCondition condition;
	private View searchView;
	private Action action;
	private String title;
	private boolean isEditMode;

	/**
	 * Enforced only in SELECT_FILE taps; share-mode selection has no cap.
	 */
	private static final int MAX_SECECTED_FILE_COUNT = 9;
	/**
	 * The same instance is handed to every fragment, so after fragments exist it must be changed
	 * in place (add, remove, clear), never reassigned.
	 */
	private List<CloudNode> curSelectedCloudFileList = new ArrayList<CloudNode>();
	private TextView tvToolBarAction;
	/**
	 * Set once per activity and given to each fragment; events with another id, such as those from
	 * another instance of this screen, are ignored.
	 */
	private long eventId;
	/**
	 * Bottom margin given to the fragment container while the toolbar is shown, so the list is not
	 * covered by it.
	 */
	private int toolbarHeight;
	private long requestId;

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_file);

		setHeaderRightTextRes(R.string.close);

		// Views must exist before updateToolBar, and parseIntent must supply the mode and
		// preselection first. For example, two preselected files show the toolbar with a count of
		// 2 straight away.
		initViewAndEvent();
		parseIntent();

		// Assigned before login so the root fragment receives it in showNextFragment.
		eventId = System.currentTimeMillis();

		updateToolBar();

		login();
	}

	private void parseIntent() {
		Intent intent = getIntent();
		action = (Action) intent.getSerializableExtra(KEY_ACTION);
		condition = (CDSearchCondition) intent
				.getSerializableExtra(KEY_CONDITION);
		title = intent.getStringExtra(KEY_TITLE);
		requestId = intent.getLongExtra(KEY_REQUEST_ID, 0);
		// Only startForSelectFile puts this extra, so the other modes get null and fall back to an
		// empty list.
		curSelectedCloudFileList = (List<CloudNode>) intent
				.getSerializableExtra(KEY_SELECTED_CD_FILES);
		if (curSelectedCloudFileList == null) {
			curSelectedCloudFileList = new ArrayList<CloudNode>();
		}

		setHeaderCenterTextStr(title);
	}

	private void initViewAndEvent() {
		toolbarHeight = getResources().getDimensionPixelOffset(
				R.dimen.cloud_disk_toolbar_height);
		fragmentContainer = findViewById(FRAGMENT_CONTAINER_ID);
		toolBar = findViewById(R.id.cd_toolbar);
		loadingView = (LoadingView) findViewById(R.id.prompt_view);

		// set listeners
		tvToolBarAction = (TextView) findViewById(R.id.tv_ok);
		tvToolBarAction.setOnClickListener(this);
		
		searchView = findViewById(R.id.ll_search);
		searchView.setOnClickListener(this);

		// After a failed login the error view's reload reruns the whole login.
		loadingView.setOnReloadListener(new OnReloadListener() {
			@Override
			public void onReload() {
				login();
			}
		});
	}

	/**
	 * 登陆获取token，成功后打开根目录的fragment
	 */
	private void login() {
		(this.loginTask = new BizDataAsyncTask<String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingView.showForLoading();
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (success) {
					loadingView.hide();
				} else {
					loadingView.showForError();
				}
			}

			@Override
			protected String doExecute() throws ZYException, BizFailure {
				return UserBiz.login(App.getToken());
			}

			// The token goes into the shared condition object, so the root fragment and every
			// later clone made by openNode or search carry it.
			@Override
			protected void onExecuteSucceeded(String token) {
				condition.setToken(token);
				CloudNodeFragment fragment = new CloudNodeFragment();
				fragment.setCondition(condition);
				showNextFragment(fragment);
			}
		}).execute();
	}

	/**
	 * Outside SELECT_FILE the selection is cleared and the current top fragment is redrawn before
	 * navigating, so share selections never span folders. In SELECT_FILE the selection is kept
	 * across folders.
	 */
	public void showNextFragment(CloudNodeFragment fragment) {
		if (action != Action.SELECT_FILE) {
			curSelectedCloudFileList.clear();
			updateToolBar();
			updateCurFragmentView();
		}

		fragment.setAction(action);
		fragment.setEventId(eventId);
		fragment.setCurSelectedCloudNodeList(curSelectedCloudFileList);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.right_to_left,
				R.anim.right_to_left);
		// Added, not replaced, so lower fragments stay in the container with their state. Nothing
		// is put on the back stack, so going back is handled only by doBack.
		transaction.add(FRAGMENT_CONTAINER_ID, fragment);

		// Runs while the stack holds only the root fragment, i.e. before this one is added, to turn
		// the header left button into a text back button.
		if (fragmentCache.size() == 1) {
			tvHeaderLeft.setText(R.string.back);
			Drawable drawable = getResources().getDrawable(
					R.drawable.btn_return_white_selector);
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvHeaderLeft.setCompoundDrawables(drawable, null, null, null);
			tvHeaderLeft.setBackgroundDrawable(null);
		}

		// Pushed before updateSearchView so the size is current. The root push takes the size from
		// 0 to 1 and shows search; the next push takes it to 2 and hides it.
		fragmentCache.add(fragment);
		transaction.commit();
		
		updateSearchView();
	}

	/**
	 * With only the root, or no fragment at all (for example, before login succeeds), back closes
	 * the screen. Otherwise the top fragment is popped from both the container and the cache.
	 */
	private void doBack() {
		if (fragmentCache.size() <= 1) {
			finish();
		} else {
			if (action != Action.SELECT_FILE) {
				curSelectedCloudFileList.clear();
				updateCurFragmentView();
				updateToolBar();
			}

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.setCustomAnimations(R.anim.left_to_right,
					R.anim.left_to_right);
			transaction
					.remove(fragmentCache.get(fragmentCache.size() - 1));
			// int index overload, so this removes the last element rather than looking up an
			// object.
			fragmentCache.remove(fragmentCache.size() - 1);

			// Back at the root, restore the icon-only back button, undoing what showNextFragment
			// set on the first push.
			if (fragmentCache.size() <= 1) {
				tvHeaderLeft.setText("");
				tvHeaderLeft.setCompoundDrawables(null, null, null, null);
				tvHeaderLeft
						.setBackgroundResource(R.drawable.btn_return_white_1_selector);
			}

			transaction.commit();
			
			updateSearchView();
		}
	}

	/**
	 * Search shows only on the root; subfolders and the search fragment itself (pushed via
	 * showNextFragment) hide it.
	 */
	protected void updateSearchView() {
		if (fragmentCache.size() == 1) {
			searchView.setVisibility(View.VISIBLE);
		} else {
			searchView.setVisibility(View.GONE);
		}
	}

	/**
	 * With nothing selected the toolbar is hidden and the container margin removed. Otherwise the
	 * label shows the count, as an OK label in SELECT_FILE and a share label in the other modes.
	 */
	protected void updateToolBar() {
		int curSelectedFileSize = curSelectedCloudFileList.size();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fragmentContainer
				.getLayoutParams();
		if (curSelectedFileSize == 0) {
			lp.setMargins(0, 0, 0, 0);
			toolBar.setVisibility(View.GONE);
		} else {
			lp.setMargins(0, 0, 0, toolbarHeight);
			toolBar.setVisibility(View.VISIBLE);

			if (action == Action.SELECT_FILE) {
				tvToolBarAction.setText(getString(R.string.ok_with_number_format,
						curSelectedFileSize));
			} else {
				tvToolBarAction.setText(getString(R.string.share_with_number_fromat,
						curSelectedFileSize));
			}
		}
		// The changed params are set back on the view so the new margin takes effect.
		fragmentContainer.setLayoutParams(lp);
	}

	@Override
	protected void onClickHeaderLeft() {
		doBack();
	}

	@Override
	protected void onClickHeaderRight() {
		// The right button reads cancel in edit mode and close otherwise, matching these two
		// branches.
		if (isEditMode) {
			closeEditMode();
		} else {
			finish();
		}
	}

	/**
	 * Items are plain localized labels. Both the click handler and share match the chosen label
	 * against the same string resources, so this list and those comparisons must stay in step.
	 */
	private void showMoreActionsDialog() {
		final List<String> actions = new ArrayList<String>();
		actions.add(getString(R.string.cloud_disk_action_share_to_friends));
		actions.add(getString(R.string.cloud_disk_action_share_to_weibo));
		actions.add(getString(R.string.cloud_disk_action_share_to_other_app));
		actions.add(getString(R.string.copy));
		actions.add(getString(R.string.cloud_disk_action_close));

		final String[] itemArray = new String[actions.size()];
		for (int i = 0; i < actions.size(); i++) {
			itemArray[i] = actions.get(i);
		}

		Builder builder = new Builder(this);
		builder.setTitle(R.string.operation);
		builder.setItems(itemArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String item = itemArray[which];
				if (item.equals(getString(R.string.cloud_disk_action_close))) {
					finish();
				} else {
					share(item);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Fetches one share URL covering all selected ids with the cloud-disk token, then routes it by
	 * the chosen label.
	 */
	private void share(final String shareTarget) {
		new BizDataAsyncTask<String>(getSimpleLoadingView()) {

			@Override
			protected String doExecute() throws ZYException, BizFailure {
				return ShareBiz.getShareUrl(genSelectedNodeIds(),
						condition.getToken());
			}

			@Override
			protected void onExecuteSucceeded(String obj) {
				if (shareTarget.equals(getString(R.string.cloud_disk_action_share_to_weibo))) {
					// 微博
					Intent intent = new Intent(CloudFileActivity.this,
							OrganizationSelectActivity.class);
					intent.putExtra("share_action_key", 14);
					intent.putExtra("key_string", getString(
							R.string.cloud_disk_share_url_prefix_format, obj));
					startActivity(intent);

				} else if (shareTarget.equals(getString(R.string.cloud_disk_action_share_to_friends))) {
					Intent intent = new Intent(CloudFileActivity.this,
							CreateMessageActivity.class);
					intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 59);
					intent.putExtra("key_string", getString(
							R.string.cloud_disk_share_url_prefix_format, obj));
					startActivity(intent);

				} else if (shareTarget.equals(getString(R.string.cloud_disk_action_share_to_other_app))) {
					// 跳出系统默认可用分享列表
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");

					intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
					intent.putExtra(Intent.EXTRA_TEXT, getString(
							R.string.cloud_disk_share_url_prefix_format, obj));

					// Lets the chooser start in a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(Intent
							.createChooser(
									intent,
									getString(
											R.string.cloud_disk_share_url_prefix_format,
											obj)));
				} else if (shareTarget.equals(getString(R.string.copy))) {
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
					clip.setText(obj);	//这里要提示一下，文件分享链接已经复制到剪切板
					App.Logger.t(CloudFileActivity.this, R.string.copy_success);
				}
			}
		}.execute();
	}

	/**
	 * Builds a bracketed, comma-separated id list: ids 3 and 7 give ",3,7" and then "[3,7]". It
	 * expects a non-empty selection, which holds because the toolbar that leads here is shown only
	 * when something is selected.
	 */
	private String genSelectedNodeIds() {
		String ids = "";
		for (CloudNode node : curSelectedCloudFileList) {
			ids += "," + node.getId();
		}

		return "[" + ids.substring(1) + "]";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Leaving edit mode first clears the share selection. The search works on a clone limited
		// to files, so the shared condition stays unchanged.
		case R.id.ll_search:	//搜索
			if (isEditMode) {
				closeEditMode();
			}
			
			CloudNodeSearchFragment nodSearchFrag = new CloudNodeSearchFragment();
			CDSearchCondition searchCondition = CDSearchCondition.clone(condition);
			searchCondition.setCdListType(CDListType.file);
			nodSearchFrag.setAction(action);
			nodSearchFrag.setCondition(searchCondition);
			showNextFragment(nodSearchFrag);
			break;
		case R.id.tv_ok:
			// Posts the shared selection list itself together with the caller's requestId, then
			// closes.
			if (action == Action.SELECT_FILE) { // 监听cd文件选择OK按钮
				EventBus.getDefault().post(
						new OnSelectedCloudFileOkEvent(requestId, curSelectedCloudFileList));
				finish();
			} else if (action == Action.SHARE) {
				showMoreActionsDialog();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * 打开文件
	 * 
	 * @param node
	 */
	private void openFile(final CloudNode node) {
		// Fills in the node's URLs in the background; the null result only signals completion.
		new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {

			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				// Another teacher's files are read through the teaching platform, which logs in
				// first when no teaching token is saved. This path sets no preview URL.
				if (condition.getTeacherId() != null) {
					// 没有教学平台的token（没进过教学页），则先登录
					if (StringUtil.isEmpty(TeachingPreference.getToken())) {
						TeachingPreference.saveToken(TeachingBiz1.login().getToken());
					}
					String key = TeachingBiz1.getDownloadKey("[" + node.getId() + "]",
							condition.getTeacherId());
					node.setUrl(AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL
							+ "?sk=" + key);
				} else {
					// Own files use the cloud-disk token; the returned map supplies both the
					// download key and a preview URL.
					HashMap<String, String> cdKey = FileBiz.getDownloadKey(
							condition.getToken(), "[" + node.getId() + "]",
							condition.getTeacherId());
					node.setUrl(AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL
							+ "?sk=" + cdKey.get("key"));
					// 设置预览地址
					node.setPreviewUrl(cdKey.get("preview_url"));
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Boolean obj) {
				// Online preview is used only for supported file types with a valid preview URL;
				// otherwise the download URL is opened as a document.
				if (FileUtil.isSupportOpenOnline(node.getName()))
					if (node.getPreviewUrl() != null && StringUtil.isUrl(node.getPreviewUrl())) {
						SCWebUtil.openWeb(CloudFileActivity.this,
								node.getPreviewUrl(), node.getName());
						return;
					}
				CommonOperation.openDocument(CloudFileActivity.this,
											node.getUrl(), node.getName());
			}

		}.execute();
		
	}

	/**
	 * 处理cloudNode的点击：1. share：编辑状态下切换该结点的选中状态，否则打开结点；
	 * 2. selectFile：如果是文件夹就打开一个新的cloudNodeFragment，如果是文件就切换选中状态；
	 * 3. onlyRead：直接打开结点。
	 * 
	 * @param node
	 */
	private void onClickCloudNodeItem(CloudNode node) {
		switch (action) {
		case SHARE:
			if (isEditMode) {
				// Toggle based on CloudNode equality as used by indexOf and remove.
				if (curSelectedCloudFileList.indexOf(node) == -1) {
					curSelectedCloudFileList.add(node);
				} else {
					curSelectedCloudFileList.remove(node);
				}
				updateToolBar();
				updateCurFragmentView();
			} else {
				openNode(node);
			}
			break;

		case SELECT_FILE:
			if (node.isDir()) {
				openNode(node);
			} else {
				if (curSelectedCloudFileList.indexOf(node) == -1) {
					// The cap applies only to additions. With 9 files selected, tapping a 10th
					// shows a notice, while tapping one of the 9 still deselects it.
					if (curSelectedCloudFileList.size() == MAX_SECECTED_FILE_COUNT) {
						App.Logger.t(this, R.string.out_of_range_of_selected_file);
						return;
					}

					curSelectedCloudFileList.add(node);
					updateCurFragmentView();
					updateToolBar();
				} else {
					curSelectedCloudFileList.remove(node);
					updateToolBar();
					updateCurFragmentView();
				}
			}
			break;

		case ONLY_READ:
			openNode(node);
			break;
		}
	}

	/**
	 * A child folder gets a cloned condition with its own nodeId, so the parent fragment's
	 * condition is not altered; the token carries over in the clone.
	 */
	private void openNode(CloudNode node) {
		if (node.isDir()) {
			CloudNodeFragment fragment = new CloudNodeFragment();
			CDSearchCondition cond = CDSearchCondition.clone(condition);

			cond.setNodeId("" + node.getId());
			fragment.setCondition(cond);
			showNextFragment(fragment);
		} else {
			openFile(node);
		}
	}

	public void closeEditMode() {
		// A fragment closing outside edit mode (a folder left while selecting files) keeps the selection.
		if (!isEditMode) {
			return;
		}
		isEditMode = false;
		setHeaderRightTextRes(R.string.close);
		// Edit mode is opened on the top fragment, and any push or pop outside SELECT_FILE clears
		// the selection, so the top is the fragment to reset.
		fragmentCache.get(fragmentCache.size() - 1).closeEidtMode();
		curSelectedCloudFileList.clear();
		updateCurFragmentView();
		updateToolBar();
	}

	/**
	 * The long-pressed node becomes the first selection, so the toolbar appears with a count of 1.
	 */
	public void openEditMode(CloudNode cloudNode) {
		isEditMode = true;
		setHeaderRightTextRes(R.string.cancel);
		fragmentCache.get(fragmentCache.size() - 1).openEditMode();

		curSelectedCloudFileList.add(cloudNode);
		updateCurFragmentView();
		updateToolBar();
	}

	private void updateCurFragmentView() {
		// Before login succeeds there is no fragment to redraw.
		if (fragmentCache.size() == 0) {
			return;
		}
		fragmentCache.get(fragmentCache.size() - 1).updateView();
	}

	/**
	 * 点击了云盘cloudnode列表的某个item
	 * 
	 * @param event
	 */
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCloudNodeItemViewClickEvent(
			OnCloudNodeItemViewClickEvent event) {
		// Drops events raised by fragments that belong to another activity instance.
		if (eventId != event.getEventId()) {
			return;
		}
		onClickCloudNodeItem(event.getNode());
	}

	/**
	 * 长按了云盘cloudnode列表的某个item
	 * 
	 * @param event
	 */
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCloudNodeItemViewLongClickEvent(
			OnCloudNodeItemViewLongClickEvent event) {
		if (eventId != event.getEventId()) {
			return;
		}
		CloudNode clickedCloudNode = event.getNode();

		// A long press while editing leaves edit mode and clears the selection. Outside edit mode
		// only SHARE enters it.
		if (isEditMode) {
			closeEditMode();
		} else if (action == Action.SHARE) {
			openEditMode(clickedCloudNode);
		}
	}
}
