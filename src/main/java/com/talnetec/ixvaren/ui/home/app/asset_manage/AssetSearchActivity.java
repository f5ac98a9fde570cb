/*
 * Collects asset search filters and either opens the result list with them or starts a barcode
 * scan whose code is looked up directly. On creation it first loads the user's asset authority
 * into a static field that the list screen also reads. Views and listeners are bound only once
 * that request finishes. Department and area lists are fetched on first tap and cached, integrator
 * and building lists are fetched and cached per chosen department or area, and changing a parent
 * choice resets its child to "all". Scan results arrive as events tagged
 * "create_asset_from_search".
 */
package com.talnetec.ixvaren.ui.home.app.asset_manage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.AssetsManageBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.asset_manage.model.Asset;
import com.talnetec.ixvaren.ui.home.app.asset_manage.model.AssetAuthority;
import com.talnetec.ixvaren.ui.home.app.asset_manage.model.AssetSearchOption;
import com.talnetec.ixvaren.ui.scan.ZXingScanActivity;
import com.talnetec.ixvaren.ui.scan.event.HandleScanResultEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssetSearchActivity extends BaseHeaderActivity {
	/**
	 * Display strings for an unset filter: ALL for list choices and ANY for the yes/no marks; they
	 * are compared with selections by equals.
	 */
	private final String ALL = App.getAppContext().getString(R.string.all);
	private final String ANY = App.getAppContext().getString(R.string.asset_any);
	private String dept = ALL;
	private String integrator = ALL;
	private String area = ALL;
	private String building = ALL;
	private String inServiceMark = ANY;
	private String haveImageMark = ANY;
	/**
	 * Stays null until the first successful department fetch; the click handler uses null to
	 * decide whether to fetch.
	 */
	private String[] deptArray = null;
	/**
	 * Integrator choices cached by department name, so each department's list is requested once.
	 */
	private HashMap<String, String[]> integratorMap = new HashMap<String, String[]>();
	private String[] areaArray;
	private HashMap<String, String[]> buildingMap = new HashMap<String, String[]>();
	/**
	 * Three entries, filled in init and shared by both mark dialogs: index 0 is ANY, 1 is yes, 2
	 * is no.
	 */
	private String[] markArray = new String[3];
	private TextView tvDept, tvIntegrator, tvArea, tvBuilding, tvInServiceTag, tvHaveImage;
	private EditText edtDetailLocation, edtModel, edtSn, edtAliasRemark;

	/**
	 * Picking a different department resets the integrator to all, because the integrator choices
	 * belong to the previous department; picking the same one changes nothing.
	 */
	private DialogInterface.OnClickListener chooseDeptLis = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String dept = deptArray[which];
			if (!AssetSearchActivity.this.dept.equals(dept)) {
				AssetSearchActivity.this.dept = dept;
				tvDept.setText(AssetSearchActivity.this.dept);
				tvIntegrator.setText(R.string.all);
				integrator = ALL;
			}
			dialog.dismiss();
		}
	};

	private DialogInterface.OnClickListener chooseIntegratorLis = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Indexes the array cached for the current department, the same array the dialog was
			// built from.
			String integrator = integratorMap.get(dept)[which];
			if (!AssetSearchActivity.this.integrator.equals(integrator)) {
				AssetSearchActivity.this.integrator = integrator;
				tvIntegrator.setText(AssetSearchActivity.this.integrator);
			}
			dialog.dismiss();
		}
	};

	/**
	 * Same pattern as the department: a new area resets the building, whose choices are cached per
	 * area.
	 */
	private DialogInterface.OnClickListener chooseAreaLis = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String area = areaArray[which];
			if (!AssetSearchActivity.this.area.equals(area)) {
				AssetSearchActivity.this.area = area;
				tvArea.setText(AssetSearchActivity.this.area);
				tvBuilding.setText(ALL);
				building = ALL;
			}
			dialog.dismiss();
		}
	};

	private DialogInterface.OnClickListener chooseBuildingLis = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String building = buildingMap.get(area)[which];
			if (!AssetSearchActivity.this.building.equals(building)) {
				AssetSearchActivity.this.building = building;
				tvBuilding.setText(AssetSearchActivity.this.building);
			}
			dialog.dismiss();
		}
	};

	private DialogInterface.OnClickListener chooseInServiceMarkLis = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both mark listeners index markArray, so which = 2, for example, selects the "no"
			// string.
			String mark = markArray[which];
			if (!AssetSearchActivity.this.inServiceMark.equals(mark)) {
				AssetSearchActivity.this.inServiceMark = mark;
				tvInServiceTag.setText(inServiceMark);
			}
			dialog.dismiss();
		}
	};

	private DialogInterface.OnClickListener chooseHaveImageMarkLis = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String mark = markArray[which];
			if (!AssetSearchActivity.this.haveImageMark.equals(mark)) {
				AssetSearchActivity.this.haveImageMark = mark;
				tvHaveImage.setText(haveImageMark);
			}
			dialog.dismiss();
		}
	};
	private BizDataAsyncTask<Asset> checkAssetCodeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset_search);

		setHeaderCenterTextRes(R.string.asset_search);
		setHeaderRightBgRes(R.drawable.barcode_scanner_selector);

		// init is called only after this authority request finishes, so until then no views are
		// bound and taps have no listeners.
		checkEditable();
	}

	private void init() {
		tvDept = (TextView) findViewById(R.id.tv_ssbm);
		tvIntegrator = (TextView) findViewById(R.id.tv_integrator);
		tvArea = (TextView) findViewById(R.id.tv_area);
		tvBuilding = (TextView) findViewById(R.id.tv_building);
		edtDetailLocation = (EditText) findViewById(R.id.edt_detail_location);
		edtModel = (EditText) findViewById(R.id.edt_model);
		edtSn = (EditText) findViewById(R.id.edt_sn);
		edtAliasRemark = (EditText) findViewById(R.id.edt_alias_remark);
		tvInServiceTag = (TextView) findViewById(R.id.tv_in_service);
		tvHaveImage = (TextView) findViewById(R.id.tv_have_image);

		// A user with a non-empty department has the filter fixed to it, because the department
		// view then gets no click listener. Only an empty value falls back to ALL and makes the
		// department selectable.
		dept = App.getCurrentUser().getCollege();
		if (StringUtil.isEmpty(dept)) {
			dept = ALL;
			tvDept.setOnClickListener(this);
		}
		tvDept.setText(dept);
		tvIntegrator.setOnClickListener(this);
		tvArea.setOnClickListener(this);
		tvBuilding.setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		findViewById(R.id.tv_area_click).setOnClickListener(this);
		findViewById(R.id.tv_building_click).setOnClickListener(this);
		findViewById(R.id.tv_in_service_click).setOnClickListener(this);
		findViewById(R.id.tv_have_image_click).setOnClickListener(this);

		markArray[0] = ANY;
		markArray[1] = getString(R.string.asset_yes);
		markArray[2] = getString(R.string.asset_no);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_ssbm:
				// The first tap fetches the list and opens the dialog from the success callback;
				// later taps reuse the cached array.
				if (deptArray == null) {
					getDeptList();
				} else {
					showDeptDialog();
				}
				break;

			case R.id.tv_integrator:
				// Integrators are listed per department, so none are offered until a specific
				// department is chosen.
				if (dept == null || dept.equals(ALL)) {
					App.Logger.t(this, R.string.please_choose_dept);
				} else {
					if (integratorMap.get(dept) == null) {
						getIntegratorList();
					} else {
						showIntegratorDialog();
					}
				}
				break;

			case R.id.tv_area_click:
				if (areaArray == null) {
					getAreaList();
				} else {
					showAreaDialog();
				}
				break;

			case R.id.tv_building_click:
				// Buildings are listed per area, so a specific area must be chosen first.
				if (area.equals(ALL) || area == null) {
					App.Logger.t(this, R.string.please_choose_area);
				} else {
					if (buildingMap.get(area) == null) {
						getBuildingList();
					} else {
						showBuildingDialog();
					}
				}
				break;

			case R.id.tv_in_service_click:
				showInServiceMarkDialog();
				break;

			case R.id.tv_have_image_click:
				showHaveImageMarkDialog();
				break;

			case R.id.tv_search:
				search();
				break;
		}
	}

	private void showDeptDialog() {
		int index = getIndex(deptArray, dept);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_dept);
		// A current value that is not in the list (index -1) gives plain items with nothing
		// checked; otherwise the current choice is pre-checked.
		if (index == -1) {
			builder.setItems(deptArray, chooseDeptLis);
		} else {
			builder.setSingleChoiceItems(deptArray, index, chooseDeptLis);
		}
		builder.create().show();
	}

	private void getDeptList() {
		new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {

			@Override
			protected String[] doExecute() throws ZYException, BizFailure {
				return AssetsManageBiz.getDeptList();
			}

			// Caching on success lets the next tap skip the request; if the request fails,
			// deptArray stays null and the next tap fetches again.
			@Override
			protected void onExecuteSucceeded(String[] data) {
				deptArray = data;
				showDeptDialog();
			}

		}.execute();
	}

	private void showIntegratorDialog() {
		int index = getIndex(integratorMap.get(dept), integrator);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_integrator);
		if (index == -1) {
			builder.setItems(integratorMap.get(dept), chooseIntegratorLis);
		} else {
			builder.setSingleChoiceItems(integratorMap.get(dept), index, chooseIntegratorLis);
		}
		builder.create().show();
	}

	private void getIntegratorList() {
		new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {

			@Override
			protected String[] doExecute() throws ZYException, BizFailure {
				return AssetsManageBiz.getIntegratorList(dept);
			}

			@Override
			protected void onExecuteSucceeded(String[] data) {
				// Cached under the current department, so the dialog below and later taps find it.
				integratorMap.put(dept, data);
				showIntegratorDialog();
			}

		}.execute();
	}

	private void showAreaDialog() {
		int index = getIndex(areaArray, area);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_area);
		if (index == -1) {
			builder.setItems(areaArray, chooseAreaLis);
		} else {
			builder.setSingleChoiceItems(areaArray, index, chooseAreaLis);
		}
		builder.create().show();
	}

	private void getAreaList() {
		new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {

			@Override
			protected String[] doExecute() throws ZYException, BizFailure {
				return AssetsManageBiz.getAreaList();
			}

			@Override
			protected void onExecuteSucceeded(String[] data) {
				areaArray = data;
				showAreaDialog();
			}

		}.execute();
	}

	private void showBuildingDialog() {
		int index = getIndex(buildingMap.get(area), building);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_building);
		if (index == -1) {
			builder.setItems(buildingMap.get(area), chooseBuildingLis);
		} else {
			builder.setSingleChoiceItems(buildingMap.get(area), index, chooseBuildingLis);
		}
		builder.create().show();
	}

	private void getBuildingList() {
		new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {

			@Override
			protected String[] doExecute() throws ZYException, BizFailure {
				return AssetsManageBiz.getBuildingList(area);
			}

			@Override
			protected void onExecuteSucceeded(String[] data) {
				// Cached under the current area, which is the key showBuildingDialog reads.
				buildingMap.put(area, data);
				showBuildingDialog();
			}

		}.execute();
	}

	private void showInServiceMarkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// inServiceMark starts as ANY, which is index 0, so the "any" entry is checked the first
		// time the dialog opens.
		int index = getIndex(markArray, inServiceMark);
		if (index == -1) {
			builder.setItems(markArray, chooseInServiceMarkLis);
		} else {
			builder.setSingleChoiceItems(markArray, index, chooseInServiceMarkLis);
		}
		builder.create().show();
	}

	private void showHaveImageMarkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int index = getIndex(markArray, haveImageMark);
		if (index == -1) {
			builder.setItems(markArray, chooseHaveImageMarkLis);
		} else {
			builder.setSingleChoiceItems(markArray, index, chooseHaveImageMarkLis);
		}
		builder.create().show();
	}

	private int getIndex(String[] array, String str) {
		// 由于打开选项对话框，是记录了当前的选项索引值，如果初始值为null，不设置索引值
		if (str == null) {
			return -1;
		}

		// 如果整个数据为null，不设置索引值
		if (array == null) {
			return -1;
		}

		// Linear search by equals: for {any, yes, no} and "yes" it returns 1, and a string that is
		// absent returns -1.
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(str)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A field rather than a local, because the create prompt in checkAssetCode attaches it to the
	 * create screen's intent; it holds whatever search or scan set last.
	 */
	AssetSearchOption so = null;

	private void search() {
		// Choice filters pass their display strings, including ALL or ANY when unset, and the
		// free-text filters are trimmed.
		so = new AssetSearchOption();
		so.setDept(dept);
		so.setIntegrator(integrator);
		so.setArea(area);
		so.setBuilding(building);
		so.setLocation(edtDetailLocation.getText().toString().trim());
		so.setModel(edtModel.getText().toString().trim());
		so.setSn(edtSn.getText().toString().trim());
		so.setAliasRemark(edtAliasRemark.getText().toString().trim());
		so.setHaveImageMark(haveImageMark);
		so.setInServiceMark(inServiceMark);
		Intent intent = new Intent(this, AssetListActivity.class);
		intent.putExtra("asset_search_option", so);
		// AssetListActivity reads the option under the same "asset_search_option" key.
		startActivity(intent);
	}

	@Override
	protected void onClickHeaderRight() {
		// A scan builds an option that keeps only the department and leaves every other filter
		// blank; it is used if an asset is created from the scanned code.
		so = new AssetSearchOption();
		so.setDept(dept);
		so.setIntegrator("");
		so.setArea("");
		so.setBuilding("");
		so.setLocation("");
		so.setModel("");
		so.setSn("");
		so.setAliasRemark("");
		so.setHaveImageMark("");
		so.setInServiceMark("");
		// This action id tags the scan, so onScanResult reacts only to scans started here.
		ZXingScanActivity.start(this, "create_asset_from_search");
	}

	/**
	 * Static so the list screen can read it. It is written only when the authority request
	 * succeeds, so a failed request keeps any earlier value, and if no request has succeeded it
	 * stays null.
	 */
	public static AssetAuthority authority;

	private void checkEditable() {
		new BizDataAsyncTask<AssetAuthority>(true, getSimpleLoadingView()) {
			@Override
			protected AssetAuthority doExecute() throws ZYException, BizFailure {
				return AssetsManageBiz.getControlTypes();
			}

			@Override
			protected void onExecuteSucceeded(AssetAuthority data) {
				authority = data;
			}

			// init runs here, after the base post-execution handling, so view binding waits for
			// the authority request to end.
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				AssetSearchActivity.this.init();
			}
		}.execute();
	}

	/**
	 * Success opens the asset's details and closes this screen. On failure, a null authority or
	 * one without edit rights runs the base failure handling and closes the screen; otherwise the
	 * user is asked whether to create the asset, passing the code and the current option.
	 */
	private void checkAssetCode(final String code) {
		checkAssetCodeTask = new BizDataAsyncTask<Asset>(getSimpleLoadingView()) {

			@Override
			protected Asset doExecute() throws ZYException, BizFailure {
				return AssetsManageBiz.findAssetsBySn(code);
			}

			@Override
			protected void onExecuteSucceeded(Asset data) {
				Intent intent = new Intent(AssetSearchActivity.this, AssetDetailActivity.class);
				intent.putExtra("asset_obj", data);
				startActivity(intent);
				finish();
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				if (authority == null || !authority.canEdit()) {
					super.onExecuteFailure(failure);
					finish();

				} else {
					new PromptOkCancel(AssetSearchActivity.this) {

						@Override
						protected void onOk() {
							Intent intent = new Intent(AssetSearchActivity.this, AssetCreateActivity.class);
							intent.putExtra("key_string", code);
							intent.putExtra("asset_search_option", so);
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
		// Asks a scan lookup that is still running to cancel before the activity is destroyed.
		if (checkAssetCodeTask != null) {
			checkAssetCodeTask.cancel(true);
		}
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onScanResult(HandleScanResultEvent event) {
		if ("create_asset_from_search".equals(event.getActionId())) {
			checkAssetCode(event.getScanResult());
		}
	}

	/**
	 * Returning true opts into event delivery, which onScanResult relies on.
	 */
	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}

}
