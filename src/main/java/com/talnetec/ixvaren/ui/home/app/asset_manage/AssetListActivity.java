/*
 * Shows the assets matching the search option passed in the launching intent, and keeps the list
 * and total count in step with asset events from the event bus. The header's right button starts a
 * barcode scan tagged "create_asset". The scan result comes back as an event, is filtered by that
 * tag and is looked up by serial. A found asset opens its detail screen; if none is found, the
 * user may create one when the shared edit authority allows it. Every outcome of the lookup
 * finishes this screen.
 */
package com.talnetec.ixvaren.ui.home.app.asset_manage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.AssetsManageBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.jobs.event.DeleteAssetEvent;
import com.talnetec.ixvaren.jobs.event.UpdateAssetEvent;
import com.talnetec.ixvaren.jobs.event.UpdateAssetTotalCount;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.asset_manage.model.Asset;
import com.talnetec.ixvaren.ui.home.app.asset_manage.model.AssetSearchOption;
import com.talnetec.ixvaren.ui.scan.ZXingScanActivity;
import com.talnetec.ixvaren.ui.scan.event.HandleScanResultEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 资产搜索结果列表
 */
public class AssetListActivity extends BaseHeaderActivity {
	private AssetListView lv;
	/**
	 * Backing list for the adapter; the event handlers edit it in place and then notify the
	 * adapter.
	 */
	private List<BaseModel> assetList;
	private AssetAdapter adapter;
	private TextView tvTotalCount;
	/**
	 * Held so onDestroy can cancel a lookup that is still running.
	 */
	private BizDataAsyncTask<Asset> checkAssetCodeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset_list);
		setHeaderCenterTextRes(R.string.asset_list);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		// AssetSearchActivity.search stores the option under this key; the list view gets it
		// before its adapter is attached.
		AssetSearchOption option = (AssetSearchOption) intent.
				getSerializableExtra("asset_search_option");
		tvTotalCount = (TextView) findViewById(R.id.tv_total_count);
		lv = (AssetListView) findViewById(R.id.lv);
		lv.setSearchOption(option);

		assetList = new ArrayList<BaseModel>();
		adapter = new AssetAdapter(assetList, this);
		lv.setAdapter(adapter);
	}

	@Override
	protected void onClickHeaderRight() {
		ZXingScanActivity.start(this, "create_asset");
	}

	private void checkAssetCode(final String code) {
		checkAssetCodeTask = new BizDataAsyncTask<Asset>(getSimpleLoadingView()) {

			@Override
			protected Asset doExecute() throws ZYException, BizFailure {
				return AssetsManageBiz.findAssetsBySn(code);
			}

			@Override
			protected void onExecuteSucceeded(Asset data) {
				Intent intent = new Intent(AssetListActivity.this, AssetDetailActivity.class);
				intent.putExtra("asset_obj", data);
				startActivity(intent);
				finish();
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				// The authority is the static field filled by the search screen, and null counts
				// as no edit right: the base failure handling runs and this screen closes.
				// Otherwise the user is asked whether to create the asset, with the scanned code
				// passed as "key_string".
				if (AssetSearchActivity.authority == null || !AssetSearchActivity.authority.canEdit()) {
					super.onExecuteFailure(failure);
					finish();

				} else {
					new PromptOkCancel(AssetListActivity.this) {

						@Override
						protected void onOk() {
							Intent intent = new Intent(AssetListActivity.this, AssetCreateActivity.class);
							intent.putExtra("key_string", code);
							startActivity(intent);
							finish();
						}

						@Override
						protected void onCancel() {
							finish();
						}

					}.show(R.string.prompt,
							getString(R.string.record_not_exist_prompt_record, code));
				}
			}

		};
		checkAssetCodeTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (checkAssetCodeTask != null) {
			checkAssetCodeTask.cancel(true);
		}
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onScanResult(HandleScanResultEvent event) {
		// Other screens start scans with other action ids, so only results tagged here start a
		// lookup.
		if ("create_asset".equals(event.getActionId())) {
			checkAssetCode(event.getScanResult());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateAssetTotalCountEvent(UpdateAssetTotalCount event) {
		tvTotalCount.setText(getString(R.string.how_many_record_format,
				event.getTotalCount()));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateAssetEvent(UpdateAssetEvent event) {
		// Matching uses equals, so an update replaces an entry only when an equal asset is already
		// listed; any other update is ignored.
		int position = assetList.indexOf(event.getAsset());
		if (position != -1) {
			assetList.set(position, event.getAsset());
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeleteAssetEvent(DeleteAssetEvent event) {
		// Removal also uses equals, and the adapter is notified even when nothing was removed.
		assetList.remove(event.getAsset());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

}
