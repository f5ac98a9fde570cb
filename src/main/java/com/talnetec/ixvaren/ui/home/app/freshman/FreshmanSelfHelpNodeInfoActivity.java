/*
 * Shows one freshman self-help node, looked up by the QR code string passed in the launching
 * Intent. onCreate reads the code, init wires the views and the list adapter, and loadStepInfo
 * fetches a NodeInfo on a background task. On success, updateUI fills in the header, the student's
 * avatar, name and HTML-formatted properties, the status text and the goods list. A failure
 * switches the shared loading view to its error state, and that view's reload callback calls
 * loadStepInfo again. The adapter holds the goodsList field by reference, so every update goes
 * through that same list.
 */
package com.talnetec.ixvaren.ui.home.app.freshman;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.CommonLoadingView;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.freshman.biz.FreshmanBiz;
import com.talnetec.ixvaren.ui.home.app.freshman.model.NodeInfo;
import com.talnetec.ixvaren.ui.home.app.freshman.view.FreshmanGoodsAdapter1;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;

import java.util.ArrayList;
import java.util.List;

public class FreshmanSelfHelpNodeInfoActivity extends BaseHeaderActivity {
	private ListView lvFreshmanGoodsList;
	private String qrCode;
	private ImageView ivAvatar;
	private TextView tvName;
	private TextView tvProperty;
	private TextView tvNodeStatusDesc;
	private LinearLayout llFreshmanGoodsList;
	private CommonLoadingView promptView;
	private BizDataAsyncTask<Void> loadStepInfoTask;
	private NodeInfo nodeInfo;
	/**
	 * Guards loadStepInfo against starting a second task while one is running. It is set to true
	 * inside doExecute and cleared at the end of onPostExecute.
	 */
	private boolean isLoadingStepInfo;
	/**
	 * This is the same list instance handed to freshmanGoodsAdapter in init. It must be refilled
	 * in place and never replaced, or the adapter keeps showing the old list.
	 */
	private List<NodeInfo.FreshmanGoods> goodsList = new ArrayList<>();

	private FreshmanGoodsAdapter1 freshmanGoodsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freshman_self_help_node_info);
		// The scanned code. It is sent with the app token to FreshmanBiz.studentSelfHelp on every
		// load, including reloads.
		qrCode = getIntent().getStringExtra("key_string");
		// Placeholder title, shown until updateUI replaces it with the node name.
		setHeaderCenterTextRes(R.string.freshman_1);
		init();
	}

	private void init() {
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvProperty = (TextView) findViewById(R.id.tv_property);
		tvNodeStatusDesc = (TextView) findViewById(R.id.tv_node_status_desc);
		llFreshmanGoodsList = (LinearLayout)findViewById(R.id.ll_freshman_goods_list);
		lvFreshmanGoodsList = (ListView) findViewById(R.id.lv_freshman_goods_list);
		freshmanGoodsAdapter = new FreshmanGoodsAdapter1(this, goodsList);
		// Hides the per-row status label, because this screen shows the node's status through
		// tvNodeStatusDesc instead.
		freshmanGoodsAdapter.setStatusVisiable(false);
		lvFreshmanGoodsList.setAdapter(freshmanGoodsAdapter);
		// The loading and error overlay is found by the library's fixed ID rather than by an ID
		// from this screen's layout.
		promptView = (CommonLoadingView) findViewById(SimpleLoadingView.ID);
		promptView.setOnReloadListener(new OnReloadListener() {
			@Override
			public void onReload() {
				loadStepInfo();
			}
		});
		loadStepInfo();
	}

	public void loadStepInfo() {
		if (isLoadingStepInfo) {
			return;
		}
		// doExecute stores the network result in nodeInfo. onExecuteSucceeded then calls updateUI,
		// which reads that field, so updateUI must not run before a load succeeds.
		loadStepInfoTask = new BizDataAsyncTask<Void>(true) {

			@Override
			protected void onPreExecute() {
				promptView.showForLoading();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				isLoadingStepInfo = true;
				nodeInfo = FreshmanBiz.studentSelfHelp(App.getToken(), qrCode);
				return null;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (success) {
					promptView.hide();
				} else {
					promptView.showForError();
				}
				super.onPostExecute(success);
				// The flag is reset after both success and failure, so the overlay's reload action
				// can start a new load.
				isLoadingStepInfo = false;
			}

			@Override
			protected void onExecuteFailure(BizFailure e) {
				super.onExecuteFailure(e);
				// Replaces the generic error state with the failure's own message.
				promptView.showForError(e.getMessage());
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				updateUI();
			}
		};

		loadStepInfoTask.execute();
	}

	private void updateUI() {

		setHeaderCenterTextStr(nodeInfo.getName());

		LoadImageUtil.loadImage(this, nodeInfo.getNewStudent().getAvatar(), R.drawable.default_avatar_in_profile,
				R.drawable.default_avatar_in_profile, ivAvatar);
		ivAvatar.setOnClickListener(avatarClick);
		tvName.setText(nodeInfo.getNewStudent().getName());
		tvProperty.setText(getTransactinDetailDisplayString());

		// An empty description hides the line instead of leaving a blank gap.
		if (StringUtil.isEmpty(nodeInfo.getNodeStatusDescription())) {
			tvNodeStatusDesc.setVisibility(View.GONE);
		} else {
			tvNodeStatusDesc.setVisibility(View.VISIBLE);
			tvNodeStatusDesc.setText(nodeInfo.getNodeStatusDescription());
		}

		List<NodeInfo.FreshmanGoods> goodsList = nodeInfo.getGoodsList();
		// A null or empty goods list hides the whole goods section. The shared list and the
		// adapter are left as they were.
		if (goodsList == null || goodsList.size() == 0) {
			llFreshmanGoodsList.setVisibility(View.GONE);
		} else {
			llFreshmanGoodsList.setVisibility(View.VISIBLE);
			// The list is copied in place because the adapter keeps a reference to this.goodsList.
			// The node status is pushed before notifyDataSetChanged so the redrawn rows see it.
			this.goodsList.clear();
			this.goodsList.addAll(goodsList);
			freshmanGoodsAdapter.setNodeStatus(nodeInfo.getStatus());
			freshmanGoodsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the full-size avatar in ImageBrowserActivity. updateUI attaches this listener only
	 * after nodeInfo has been loaded.
	 */
	private View.OnClickListener avatarClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(FreshmanSelfHelpNodeInfoActivity.this, ImageBrowserActivity.class);
			intent.putExtra("pic", new AttachPic(nodeInfo.getNewStudent()
					.getAvatar()));
			startActivity(intent);
		}
	};
	
	private static final String DEFAULT_FORM_LABEL_COLOR = "333333";

	private static final String DEFAULT_FORM_VALUE_COLOR = "888888";

	/**
	 * The % is replaced by a six-digit hex colour, which gives, for example, <font
	 * color='#333333'>.
	 */
	private static final String HTML_TAG_LEFT = "<font color='#%'>";

	private static final String HTML_TAG_RIGHT = "</font>";

	/**
	 * Builds one line per property, with the label in the darker grey and the value in the lighter
	 * grey, and parses the result with Html.fromHtml. For example, the pairs ("Class", " A1 ") and
	 * ("Dorm", "B2") give "<br>[Class： ][A1]<br>[Dorm： ][B2]" before the first four characters are
	 * cut. A null or empty property list yields an empty Spanned.
	 */
	public Spanned getTransactinDetailDisplayString() {
		String html = "";
		List<NodeInfo.NewStudent.PropertyBean> property = nodeInfo.getNewStudent().getProperty();
		if (property != null && property.size() > 0) {
			int maxLabelLength = 0;
			for (NodeInfo.NewStudent.PropertyBean pair : property) {
				int length = pair.getKey().length();
				if (maxLabelLength < length) {
					maxLabelLength = length;
				}
			}

			for (NodeInfo.NewStudent.PropertyBean pair : property) {
				// Every line starts with <br>, so the first one must be removed afterwards. Both
				// key and value are trimmed, then joined by a full-width colon and a space.
				html += "<br>" + HTML_TAG_LEFT.replace("%", DEFAULT_FORM_LABEL_COLOR) +
						pair.getKey().trim() + "\uff1a " + HTML_TAG_RIGHT
						+ HTML_TAG_LEFT.replace("%", DEFAULT_FORM_VALUE_COLOR) +
						pair.getValue().trim() + HTML_TAG_RIGHT;

			}
		}
		// drop the leading "<br>"
		return Html.fromHtml(html.length() == 0 ? html : html.substring(4));
	}

}
