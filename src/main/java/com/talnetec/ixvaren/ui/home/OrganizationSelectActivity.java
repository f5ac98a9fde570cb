/*
 * Lets the user pick organizations from a list and then act on the choice, depending on the action
 * code passed in the launching intent: share an app model, a weibo or plain text to every selected
 * organization, switch the current organization, or move a weibo to one other organization.
 * onCreate reads the action and its extras, and init then sets the list view's filters. The
 * adapter's click listener either toggles selection marks or acts at once. For sharing, the header
 * button opens a comment dialog, and a background task sends the selected ids as one comma-joined
 * string. Each task finishes the screen on success.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.OrganizationBiz;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.WeiboDao;
import com.talnetec.ixvaren.model.AppBaseModel;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.event.TransferWeiboEvent;
import com.talnetec.ixvaren.util.ShareCommentDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrganizationSelectActivity extends BaseHeaderActivity {

	/**
	 * List view that shows the organizations; init sets its filters by action.
	 */
	private OrganizationSelectListView lvOrgSelect;
	/**
	 * Backing list handed to the adapter; the share helpers scan it for entries marked selected.
	 */
	private List<BaseModel> orgList;
	private OrgSelectAdapter adapter;
	private Weibo weibo;
	private AppBaseModel appModel;
	private BizDataAsyncTask<Void> shareTask;
	private BizDataAsyncTask<Void> transferTask;
	/**
	 * Action code from the intent; -1 when the extra is absent, which makes onCreate throw.
	 */
	private int action;
	private String sharedContent;
	public static final String ACTION_KEY = "share_action_key";
	public static final int ACTION_SHARE_APP = 0x0c;
	public static final int ACTION_SHARE_WEIBO = 0x0d;
	/**
	 * Title resource for the share comment dialog, set in share just before the dialog is shown.
	 */
	private int titleRes;
	private boolean filterCurrentOrg;
	public static final int ACTION_SHARE_CONTENT = 0x0e;
	public static final int ACTION_SHOW_MORE_ORG = 0x0f;
	public static final int ACTION_TRANSFE_WEIBO = 0x10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_select);
		setHeaderCenterTextRes(R.string.select_org);
		setHeaderRightTextRes(R.string.share);

		Intent intent = getIntent();
		weibo = (Weibo) intent.getSerializableExtra("weibo");
		// Every later branch, in init, the click listener and share, depends on this value.
		action = intent.getIntExtra(ACTION_KEY, -1);

		if (action == ACTION_SHARE_APP) {
			appModel = (AppBaseModel) intent.getSerializableExtra("key_app_base_model");
		} else if (action == ACTION_SHARE_WEIBO) {
			filterCurrentOrg = intent.getBooleanExtra("filter_current_org", false);
		} else if (action == ACTION_SHOW_MORE_ORG) {
			// Picking another organization acts on the tap, so the share button is hidden but
			// still takes up its space.
			tvHeaderRight.setVisibility(View.INVISIBLE);
			setHeaderCenterTextRes(R.string.more_org);
		} else if (action == ACTION_TRANSFE_WEIBO) {
			// A transfer is confirmed per tap through a prompt, so the share button is removed
			// from the layout.
			tvHeaderRight.setVisibility(View.GONE);
		} else if (action == ACTION_SHARE_CONTENT) {
			sharedContent = intent.getStringExtra("key_string");
		} else {
			// Any code outside the five known actions, including the -1 default, stops the
			// activity before init runs.
			throw new RuntimeException("you must set the \"action\" before use this acivity!");
		}

		init();
	}

	private void init() {
		lvOrgSelect = (OrganizationSelectListView) findViewById(R.id.lv_org_select);
		if (action == ACTION_SHARE_WEIBO) {
			// For weibo sharing and the more-organizations view, official organizations are not
			// filtered out of the list.
			lvOrgSelect.setFilterOfficialOrg(false);
			if (filterCurrentOrg) {
				// Only when the caller asked does the list hide the user's default organization.
				lvOrgSelect.setNeedFilterOrgId(App.getCurrentUser().getDefaultOrgId());
			}
		}

		if (action == ACTION_SHOW_MORE_ORG) {
			lvOrgSelect.setFilterOfficialOrg(false);
		}

		if (action == ACTION_TRANSFE_WEIBO) {
			// The weibo's own organization is hidden, since moving a weibo there would change
			// nothing, and all organizations are requested.
			lvOrgSelect.setNeedFilterOrgId(weibo.getCompanyId());
			lvOrgSelect.setGetAllOrg(true);
		}

		orgList = new ArrayList<BaseModel>();
		adapter = new OrgSelectAdapter(orgList, this);
		lvOrgSelect.setAdapter(adapter);
	}

	private class OrgSelectAdapter extends ZYAdapter {

		public OrgSelectAdapter(List<BaseModel> baseModelList, Context context) {
			super(baseModelList, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A new row is inflated only when the list offers no recycled view; its holder is kept
			// under a tag key so that recycled rows skip the findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_org_select, null);
				holder = new ViewHolder();
				holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_org_logo);
				holder.ivMarkSelected = (ImageView) convertView.findViewById(R.id.iv_mark_selected);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_org_name);
				convertView.setTag(R.string.convertview_viewholder_tag, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
			}

			Organization org = (Organization) baseModelList.get(position);
			// An empty logo URL shows the default logo directly; otherwise that logo is also the
			// placeholder and the error image while loading.
			if (!StringUtil.isEmpty(org.getLogUrl())) {
				LoadImageUtil.loadImage(context, org.getLogUrl(), R.drawable.default_org_logo,
						R.drawable.default_org_logo, holder.ivLogo);
			} else {
				holder.ivLogo.setImageResource(R.drawable.default_org_logo);
			}
			holder.tvName.setText(org.getShortName());

			// INVISIBLE rather than GONE keeps the row layout the same whether or not it is
			// marked.
			if (org.isSelected()) {
				holder.ivMarkSelected.setVisibility(View.VISIBLE);
			} else {
				holder.ivMarkSelected.setVisibility(View.INVISIBLE);
			}

			// The row's organization is stored on the view so that the one shared listener knows
			// which row was tapped.
			convertView.setTag(R.string.convertview_clicklistener_tag, org);
			convertView.setOnClickListener(click);

			return convertView;
		}

		private class ViewHolder {
			ImageView ivLogo;
			TextView tvName;
			ImageView ivMarkSelected;
		}

		private View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final Organization org = (Organization) view.getTag(R.string.convertview_clicklistener_tag);

				if (action == OrganizationSelectActivity.ACTION_SHOW_MORE_ORG) {
					// The cached user and the saved org id change only when a different
					// organization was picked; HomeActivity is started and this screen finished
					// either way.
					if (org.getId() != App.getCurrentUser().getDefaultOrgId()) {
						App.updateCacheUser(App.getCurrentUser().getOrganizations(), org.getId());
						// 保存当前的机构
						AppLocalCache.saveCurrentOrgId(org.getId());
						// Marks the saved org id as a local choice that the server has not yet
						// changed.
						AppLocalCache.saveServerOrgIdModified(false);
					}

					startActivity(new Intent(OrganizationSelectActivity.this, HomeActivity.class));
					finish();
				} else if (action == OrganizationSelectActivity.ACTION_TRANSFE_WEIBO) {
					// The transfer starts only after the user confirms a prompt that names the
					// target organization.
					new PromptOkCancel(OrganizationSelectActivity.this) {
						@Override
						protected void onOk() {
							transferWeibo(org);
						}
					}.show(R.string.prompt,
							getString(R.string.confirm_transfer_weibo_prompt, org.getName()));

				} else {
					// In the share actions a tap only toggles the mark; nothing is sent until the
					// header button is pressed.
					org.setSelected(!org.isSelected());
					OrgSelectAdapter.this.notifyDataSetChanged();
				}
			}
		};
	}

	@Override
	protected void onClickHeaderRight() {
		share();
	}

	// only for share
	private boolean checkSelectedAnyOrg() {
		for (BaseModel base : orgList) {
			Organization org = (Organization) base;
			if (org.isSelected()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Joins the selected ids with commas and trims the trailing one, so ids 3 and 7 give "3,7,"
	 * and then "3,7". It needs at least one selection, because substring(0, -1) on an empty string
	 * throws; share guards this with checkSelectedAnyOrg.
	 */
	private String genSelectedOrgString() {
		String orgIds = "";

		for (BaseModel base : orgList) {
			Organization org = (Organization) base;
			if (org.isSelected()) {
				orgIds += org.getId() + ",";
			}
		}

		orgIds = orgIds.substring(0, orgIds.length() - 1);
		return orgIds;
	}

	protected void share() {
		// With nothing selected the user gets a toast and no dialog opens.
		if (!checkSelectedAnyOrg()) {
			App.Logger.t(this, R.string.please_select_org_for_share);
			return;
		}

		if (action == OrganizationSelectActivity.ACTION_SHARE_APP) {
			titleRes = R.string.share_to_app;
		} else if (action == OrganizationSelectActivity.ACTION_SHARE_WEIBO) {
			titleRes = R.string.share_to_weibo;
		} else if (action == OrganizationSelectActivity.ACTION_SHARE_CONTENT) {
			titleRes = R.string.share_to_other;
		}

		// The comment the user types is passed to the helper that matches the action; the title
		// chosen above is shown with the dialog.
		new ShareCommentDialog() {
			@Override
			public void onOK(String shareComment) {
				if (action == OrganizationSelectActivity.ACTION_SHARE_APP) {
					shareApp(shareComment);
					titleRes = R.string.share_to_app;
				} else if (action == OrganizationSelectActivity.ACTION_SHARE_WEIBO) {
					shareWeibo(shareComment);
					titleRes = R.string.share_to_weibo;
				} else if (action == OrganizationSelectActivity.ACTION_SHARE_CONTENT) {
					share(shareComment);
					titleRes = R.string.share_to_other;
				}
			}

		}.show(this, titleRes);
	}

	protected void shareApp(final String shareComment) {
		// The task runs with the screen's loading view; on success it shows a toast and closes the
		// screen.
		shareTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				OrganizationBiz.share(genSelectedOrgString(), shareComment, appModel);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void arg0) {
				App.Logger.t(OrganizationSelectActivity.this, R.string.share_succeed);
				finish();
			}
		};

		shareTask.execute();
	}

	private void shareWeibo(final String shareComment) {
		shareTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Each attachment list is serialized with only its @Expose fields, and an empty
				// list is sent as "[]". The audio uses a plain Gson, so all of its fields are
				// included, and it is sent as "" when absent.
				String attachFiles = weibo.getAttacheFiles().size() > 0 ? new GsonBuilder()
						.excludeFieldsWithoutExposeAnnotation().create().toJson(weibo.getAttacheFiles()) : "[]";
				String attachPics = weibo.getAttachPics().size() > 0 ? new GsonBuilder()
						.excludeFieldsWithoutExposeAnnotation().create().toJson(weibo.getAttachPics()) : "[]";
				String audio = weibo.getAudio() != null ? new GsonBuilder().create().toJson(weibo.getAudio()) : "";
				String attachAudios = weibo.getAttachAudios().size() > 0 ? new GsonBuilder()
						.excludeFieldsWithoutExposeAnnotation().create().toJson(weibo.getAttachAudios()) : "[]";
				String attachVideos = weibo.getAttachVideos().size() > 0 ? new GsonBuilder()
						.excludeFieldsWithoutExposeAnnotation().create().toJson(weibo.getAttachVideos()) : "[]";
				String attachCloudFiles = weibo.getAttachCloudFiles().size() > 0 ? new GsonBuilder()
						.excludeFieldsWithoutExposeAnnotation().create().toJson(weibo.getAttachCloudFiles()) : "[]";

				String content = weibo.getContent();
				// A non-empty comment is put in front of the original text, so "nice" and "hello"
				// become "nice//hello".
				if (!StringUtil.isEmpty(shareComment)) {
					content = shareComment + "//" + content;
				}

				// The request is sent only when the weibo has no Sina JSON string; otherwise
				// nothing is sent, yet the success toast still shows.
				if (weibo.getSinaWeiboJsonStr() == null) {
					WeiboBiz.shareWeiboToOrgs(genSelectedOrgString(), content, attachPics, attachFiles, audio,
							attachAudios, attachVideos, attachCloudFiles);
				}

				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void arg0) {
				App.Logger.t(OrganizationSelectActivity.this, R.string.share_succeed);
				finish();
			}
		};

		shareTask.execute();
	}

	private void share(final String shareComment) {
		shareTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				String content = sharedContent;
				if (!StringUtil.isEmpty(shareComment)) {
					content = shareComment + "//" + content;
				}
				// Plain text carries no attachments, so the empty values match what shareWeibo
				// sends for a weibo without any.
				WeiboBiz.shareWeiboToOrgs(genSelectedOrgString(), content, "[]", "[]", "", "[]", "[]", "[]");
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void arg0) {
				App.Logger.t(OrganizationSelectActivity.this, R.string.share_succeed);
				finish();
			}
		};

		shareTask.execute();
	}

	private void transferWeibo(final Organization org) {
		transferTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// The server move comes first, then the same move in the local weibo store, so the
				// local copy is changed only once the server call returns.
				WeiboBiz.transferWeibo(weibo.getWeiboId(), org.getId());
				WeiboDao.getInstance().transferWeibo(weibo.getWeiboId(), org.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void arg0) {
				// The in-memory weibo takes the new organization before it is posted, so
				// subscribers to TransferWeiboEvent see the updated id and name.
				weibo.setCompanyId(org.getId());
				weibo.setOrgName(org.getName());
				EventBus.getDefault().post(new TransferWeiboEvent(weibo));

				App.Logger.t(OrganizationSelectActivity.this, R.string.transfer_success);
				finish();
			}
		};

		transferTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Asks any share or transfer task that was started to stop when the screen is destroyed,
		// so it does not keep running for a closed screen.
		if (shareTask != null) {
			shareTask.cancel(true);
		}

		if (transferTask != null) {
			transferTask.cancel(true);
		}
	}

}
