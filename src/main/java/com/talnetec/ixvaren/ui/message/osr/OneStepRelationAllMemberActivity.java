/*
 * Shows every member of one relation in a custom list view under a header titled with the
 * all-members string. The relation is read from the serializable intent extra "one_step_relation",
 * and an adapter is built over a new, empty member list. The relation and the adapter are then
 * handed to the list view. Nothing in this class adds members to that list.
 */
package com.talnetec.ixvaren.ui.message.osr;

import android.os.Bundle;
import android.view.View;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.List;

public class OneStepRelationAllMemberActivity extends BaseHeaderActivity {
	private OneStepRelation relation;
	private List<BaseModel> members;
	private OneStepRelationAllMemberListView lvOneStepRelationMember;
	private OneStepRelationAllMemberAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_step_relation_all_member);
		// Data setup runs before view setup because the views receive the relation and adapter
		// created there.
		initOneStepRelationAllMemberData();
		initOneStepRelationAllMemberViews();

	}

	private void initOneStepRelationAllMemberData() {
		setHeaderCenterTextRes(R.string.course_all_member);
		relation = (OneStepRelation) getIntent().getSerializableExtra("one_step_relation");
		members = new ArrayList<BaseModel>();
		adapter = new OneStepRelationAllMemberAdapter(members, this);
	}

	private void initOneStepRelationAllMemberViews() {
		lvOneStepRelationMember = (OneStepRelationAllMemberListView) findViewById(R.id.lv_one_step_relation_member);
		lvOneStepRelationMember.setRelation(relation);
		lvOneStepRelationMember.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
