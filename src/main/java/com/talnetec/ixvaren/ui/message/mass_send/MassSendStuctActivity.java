/*
 * Lets the user pick recipients for a mass send. It starts from a column of search categories and
 * opens MassSendStructFragment pages stacked on top of each other. fragmentCache mirrors the added
 * fragments as a stack: showNextFragment pushes a page and doBack pops one. The header's left
 * button shows its default look at depth zero and a back label otherwise. The next-step button
 * reads the selection from the topmost fragment only and opens CreateMassSendActivity with it.
 * System back is routed through doBack, so it pops one page at a time before the activity
 * finishes.
 */
package com.talnetec.ixvaren.ui.message.mass_send;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.Struct;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.contacts.model.ContactsSearchCategory;
import com.talnetec.ixvaren.ui.message.fragment.MassSendStructFragment;

import java.util.ArrayList;
import java.util.List;

public class MassSendStuctActivity extends BaseHeaderActivity{
	
	/**
	 * Stack of the fragments currently added to the container, with the last element on top. It is
	 * kept in step with the transactions in showNextFragment and doBack.
	 */
	private List<MassSendStructFragment> fragmentCache = new ArrayList<MassSendStructFragment>();
	
	private static final int FRAGMENT_CONTAINER_ID = R.id.fl_fragemnt_container;
	
	private LinearLayout llSearchcategoryContainer;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mass_send_struct);
		
		setHeaderCenterTextRes(R.string.mass_send);
		setHeaderRightTextRes(R.string.next_step);
		init();
	}
	

	
	@Override
	protected void onClickHeaderRight() {
		// If no page is open, or the top page has nothing selected, the user gets the
		// never_choose_any_dept message and no activity starts.
		if (fragmentCache.size() == 0) {
			App.Logger.t(this, R.string.never_choose_any_dept);
			return;
		}
		MassSendStructFragment f = fragmentCache.get(fragmentCache.size() - 1);
		// Only the top page's selection is sent; the pages underneath it are ignored.
		ArrayList<Struct> structs = f.genSelectedStructList();
		
		if (structs.size() == 0) {
			App.Logger.t(this, R.string.never_choose_any_dept);
			return;
		}
		Intent intent = new Intent(this, CreateMassSendActivity.class); 
		intent.putExtra("struct_list", structs);
		startActivity(intent);
	}
	

	private void init() {
		llSearchcategoryContainer = (LinearLayout) findViewById(R.id.ll_searchcategory_container);
		initSearchcategoryView();
	}

	private void initSearchcategoryView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every row gets a bottom margin of common_margin. The last row's params are swapped for
		// lp2 afterwards, so no gap follows it.
		lp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_margin));
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The nested category groups are flattened into one column, in group order.
		List<List<ContactsSearchCategory>> groupedList = ContactsSearchCategory.getCategoryListGroup(true);
		
		for (int i = 0; i < groupedList.size(); i++) {
			List<ContactsSearchCategory> items = groupedList.get(i);
			for (int j = 0; j < items.size(); j++) {
				ContactsSearchCategory item = items.get(j);
				View v = genSearchcategoryViewItem(item);
				llSearchcategoryContainer.addView(v, lp);
			}
		}
		//最后一项不添加margin
		View v = llSearchcategoryContainer.getChildAt(llSearchcategoryContainer.getChildCount() - 1);
		v.setLayoutParams(lp2);
	}
	
	private View genSearchcategoryViewItem(ContactsSearchCategory category) {
		View view = View.inflate(this, R.layout.contacts_fragment_list_view_header_item, null);
		// Setting the category's item view id lets onClick route taps by id, and the tag gives the
		// handler the category and its key.
		view.setId(category.getItemViewId());
		view.setTag(category);
		
		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
		ivIcon.setImageResource(category.getIconId());
		
		TextView tvName = (TextView) view.findViewById(R.id.tv_item_name);
		tvName.setText(category.getNameId());
		
		view.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		Bundle args;
		ContactsSearchCategory category;
		List<Struct> fromStructs;
		switch (v.getId()) {
		// Header taps arrive here as well: the left one steps back one page, and the right one
		// runs the next-step check.
		case R.id.header_left:
			doBack();
			break;
		case R.id.header_right:
			onClickHeaderRight();
			break;
		case R.id.item_find_tec_by_college:
			category = (ContactsSearchCategory) v.getTag();
			args = new Bundle();
			// Each category page starts with find_type set to the category key and an empty
			// struct_list.
			args.putString("find_type", category.getKey());
			fromStructs = new ArrayList<Struct>();
			args.putSerializable("struct_list", (ArrayList<Struct>)fromStructs);
			showNextFragment(args, new MassSendStructFragment());
			break;
			
		case R.id.item_find_tec_by_dept:
			category = (ContactsSearchCategory) v.getTag();
			args = new Bundle();
			args.putString("find_type", category.getKey());
			fromStructs = new ArrayList<Struct>();
			args.putSerializable("struct_list", (ArrayList<Struct>)fromStructs);
			showNextFragment(args, new MassSendStructFragment());
			break;
			
		case R.id.item_find_stu_by_course:
			category = (ContactsSearchCategory) v.getTag();
			args = new Bundle();
			args.putString("find_type", category.getKey());
			fromStructs = new ArrayList<Struct>();
			args.putSerializable("struct_list", (ArrayList<Struct>)fromStructs);
			showNextFragment(args, new MassSendStructFragment());
			break;
			
		case R.id.item_find_stu_by_class:
			category = (ContactsSearchCategory) v.getTag();
			args = new Bundle();
			args.putString("find_type", category.getKey());
			fromStructs = new ArrayList<Struct>();
			args.putSerializable("struct_list", (ArrayList<Struct>)fromStructs);
			showNextFragment(args, new MassSendStructFragment());
			break;
			
		case R.id.item_find_from_follow_and_group:
			category = (ContactsSearchCategory) v.getTag();
			args = new Bundle();
			// This category passes a struct argument built as new Struct(null, null, true) in
			// place of a find_type.
			args.putSerializable("struct", new Struct(null, null, true));
			fromStructs = new ArrayList<Struct>();
			args.putSerializable("struct_list", (ArrayList<Struct>) fromStructs);
			showNextFragment(args, new MassSendStructFragment());
			break;
		default:
			break;
		}
	}
	
	
	public void showNextFragment(Bundle args, MassSendStructFragment f) {
		f.setArguments(args);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The four animations are, in order, enter, exit, pop enter and pop exit.
		ft.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
				R.anim.right_to_left, R.anim.left_to_right);
		// add keeps earlier pages underneath instead of replacing them. No back stack entry is
		// recorded, so doBack removes the pages itself.
		ft.add(FRAGMENT_CONTAINER_ID, f);
		// The header switches to the back label only when the first page is pushed, that is, when
		// depth goes from zero to one.
		if (fragmentCache.size() == 0) {
			tvHeaderLeft.setText(R.string.back);
			Drawable drawable = getResources().getDrawable(R.drawable.btn_return_white_selector);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvHeaderLeft.setCompoundDrawables(drawable, null, null, null);
			tvHeaderLeft.setBackgroundDrawable(null);
		}
		fragmentCache.add(f);
		ft.commit();
	}
	
	private void doBack() {
		if (fragmentCache.size() == 0) {
			finish();
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
				R.anim.right_to_left, R.anim.left_to_right);
		// Removes the top fragment both in the transaction and from the cache, keeping the two in
		// step. Once depth returns to zero, the header's original look is restored.
		ft.remove(fragmentCache.get(fragmentCache.size() - 1));
		fragmentCache.remove(fragmentCache.size() - 1);
		if (fragmentCache.size() == 0) {
			tvHeaderLeft.setText("");
			tvHeaderLeft.setCompoundDrawables(null, null, null, null);
			tvHeaderLeft.setBackgroundResource(R.drawable.btn_return_white_1_selector);
		}
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default behaviour, so back pops one page at a time and finishes the
		// activity only when no page is open.
		doBack();
	}

}
