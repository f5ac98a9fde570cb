/*
 * Lists supply or demand posts for one app, picked by the "from" extra (2 for supply, 3 for
 * demand), and keeps the in-memory list in step with other screens. onCreate sets up the list
 * view, gives it the app id and type, and attaches an adapter over supplyDemandList. The header's
 * right button opens a two-item menu for creating a post or filtering by category. Results from
 * the comment screen (request 18) and the detail screen (request 26) patch single entries.
 * Event-bus messages insert created posts at the top or remove deleted ones, and each change is
 * followed by notifyDataSetChanged.
 */
package com.talnetec.ixvaren.ui.home.app.supply_demand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.event.OnPostCreateOneSupplyOrDemandEvent;
import com.talnetec.ixvaren.event.OnPostDeleteOneSupplyOrDemandEvent;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.SupplyDemand;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.widget.window.ActionItem;
import com.talnetec.ixvaren.widget.window.MoreActionWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SupplyDemandActivity extends BaseHeaderActivity {

	/**
	 * Extra key under which the adapter sends a post to the detail screen, and under which the
	 * returned post is read back in onActivityResult.
	 */
	public static String KEY_SUPPLY_DEMAND_INSTANCE = "supply_demand_instance";

	/**
	 * Screen mode read from the launching intent: 2 selects supply and 3 demand; it also decides
	 * the create action code and which filter dialog opens.
	 */
	private int from = 0;

	/**
	 * The adapter holds this same list object, so every edit made here only shows once
	 * adapter.notifyDataSetChanged() is called.
	 */
	private List<BaseModel> supplyDemandList;

	private SupplyDemandAdapter adapter;

	private SupplyDemandListView lvSupplyDemand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.supply_demand_list);

		setHeaderRightBgRes(R.drawable.btn_show_more_selector);

		lvSupplyDemand = (SupplyDemandListView) findViewById(R.id.lv_supply_demand_list);

		from = getIntent().getIntExtra("from", 0);

		// Any value other than 2 or 3 leaves the header text and list type as they were.
		if (from == 2) {
			// 二手商品
			tvHeaderCenter.setText(R.string.supply);
			lvSupplyDemand.setType(SupplyDemand.SupplyDemandType.SUPPLY);
		} else if (from == 3) {
			tvHeaderCenter.setText(R.string.demand);
			lvSupplyDemand.setType(SupplyDemand.SupplyDemandType.DEMAND);
		}

		String appId = getIntent().getStringExtra("app_id");

		lvSupplyDemand = (SupplyDemandListView) findViewById(R.id.lv_supply_demand_list);
		lvSupplyDemand.setAppId(appId);

		// The result and event handlers below change rows by editing this list directly, because
		// the adapter reads the same object.
		supplyDemandList = new ArrayList<BaseModel>();
		adapter = new SupplyDemandAdapter(supplyDemandList, this);

		lvSupplyDemand.setAdapter(adapter);
	}

	@Override
	protected void onClickHeaderRight() {
		showMoreActionWindow(tvHeaderRight);
	}

	@Override
	protected void onClickHeaderLeft() {
		super.onClickHeaderLeft();
		finish();
	}

	private void showMoreActionWindow(View v) {
		List<ActionItem> actions = new ArrayList<ActionItem>();
		actions.add(new ActionItem(R.string.send));
		actions.add(new ActionItem(R.string.choose));

		MoreActionWindow moreActionWindow = new MoreActionWindow(this, actions) {
			@Override
			public void onActionItemClick(int index) {
				switch (index) {
				case 0:
					// Send item: opens the create screen with action code 53 in mode 2 and with 54
					// for every other mode.
					if (from == 2) {
						// 添加 二手
						Intent intent = new Intent(SupplyDemandActivity.this,
								CreateSupplyDemandActivity.class);
						intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 53);
						startActivity(intent);
					} else {
						Intent intent = new Intent(SupplyDemandActivity.this,
								CreateSupplyDemandActivity.class);
						intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 54);
						startActivity(intent);
					}
					break;
				case 1:
					// Filter item: mode 2 gets the second-hand category dialog, and every other
					// mode gets the general one.
					if (from == 2) {
						showFilterDialog2();
					} else {
						showFilterDialog();
					}
					break;
				}
			}
		};
		moreActionWindow.showAsDropDown(v);
	}

	// 二手的filter
	private void showFilterDialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.er_shou_shang_pin_filter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SupplyDemand.SupplyDemandCategory category;
						// Maps the tapped row to a category: rows 0-4 give DEFAULT, BOOK, CLOTHES,
						// DIGITAL and OTHER, and any other index falls back to DEFAULT.
						switch (which) {
						case 0:
							category = SupplyDemand.SupplyDemandCategory.DEFAULT;
							break;
						case 1:
							category = SupplyDemand.SupplyDemandCategory.BOOK;
							break;
						case 2:
							category = SupplyDemand.SupplyDemandCategory.CLOTHES;
							break;
						case 3:
							category = SupplyDemand.SupplyDemandCategory.DIGITAL;
							break;
						case 4:
							category = SupplyDemand.SupplyDemandCategory.OTHER;
							break;
						default:
							category = SupplyDemand.SupplyDemandCategory.DEFAULT;
							break;
						}
						// The category is set before refreshNew so that the reload uses the new
						// filter.
						lvSupplyDemand.setCategory(category);
						lvSupplyDemand.refreshNew();
					}
				});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void showFilterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.supply_demand_filter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SupplyDemand.SupplyDemandCategory category;
						// Rows 0-3 give DEFAULT, PRODUCT, SERVICE and OTHER, and any other index
						// falls back to DEFAULT.
						switch (which) {
						case 0:
							category = SupplyDemand.SupplyDemandCategory.DEFAULT;
							break;
						case 1:
							category = SupplyDemand.SupplyDemandCategory.PRODUCT;
							break;
						case 2:
							category = SupplyDemand.SupplyDemandCategory.SERVICE;
							break;
						case 3:
							category = SupplyDemand.SupplyDemandCategory.OTHER;
							break;
						default:
							category = SupplyDemand.SupplyDemandCategory.DEFAULT;
							break;
						}
						lvSupplyDemand.setCategory(category);
						lvSupplyDemand.refreshNew();
					}
				});
		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 评论回来
		case 18:
			// 评论数量变化
			if (resultCode == 37) {
				// The comment screen sends back the row position the adapter gave it (default 0),
				// and the count is raised by one locally instead of reloading; e.g. a post showing
				// 4 comments then shows 5.
				int position = data.getIntExtra(
						SupplyDemandAdapter.SUPPLY_DEMAND_POSITION, 0);
				SupplyDemand sd = (SupplyDemand) supplyDemandList.get(position);
				sd.setCommentCount(sd.getCommentCount() + 1);
				supplyDemandList.set(position, sd);
				adapter.notifyDataSetChanged();
			}
			break;
		// 查看详情回来
		case 26:
			// The detail result carries the possibly edited post; a missing intent or a result
			// other than OK leaves the list untouched.
			if (data == null) {
				return;
			}
			if (resultCode != RESULT_OK) {
				return;
			}

			SupplyDemand sd = (SupplyDemand) data
					.getSerializableExtra(KEY_SUPPLY_DEMAND_INSTANCE);

			// indexOf matches the deserialized copy by equals, and when nothing matches (-1) the
			// list is left unchanged.
			int pos = supplyDemandList.indexOf(sd);

			if (pos != -1) {
				supplyDemandList.set(pos, sd);
				adapter.notifyDataSetChanged();
			}

			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPostCreateOneSupplyOrDemandEvent(
			OnPostCreateOneSupplyOrDemandEvent e) {
		// A newly created post is inserted at index 0 so that it appears at the top.
		supplyDemandList.add(0, e.getSd());
		adapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPostDeleteOneSupplyOrDemandEvent(
			OnPostDeleteOneSupplyOrDemandEvent e) {
		// remove(Object) drops the first entry equal to the event's post; if none matches, the
		// list stays the same.
		supplyDemandList.remove(e.getSd());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected boolean needRegisterEventBus() {
		// Returns true to ask for event-bus registration, which the two @Subscribe handlers above
		// depend on.
		return true;
	}

}
