/*
 * Shows the cloud disk nodes that match a search condition in a CloudNodeListView. The condition,
 * action, event id and selected list are plain fields set through setters, and init reads them
 * once in onActivityCreated to build the adapter, so they must be set before then. The action
 * decides whether check marks start out visible and whether directory marks can be used. Rows are
 * redrawn on resume, and the edit mode methods switch the marks on or off through the adapter.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk;

import android.os.Bundle;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.fragment.BaseFilterFragment;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CDSearchCondition;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;

import java.util.ArrayList;
import java.util.List;

public class CloudNodeFragment extends BaseFilterFragment {

    protected CDSearchCondition condition;

    protected long eventId;

    protected CloudFileActivity.Action action;

    protected CloudNodeAdapter adapter;

    protected List<CloudNode> curSelectedCloudNodeList;

    protected CloudNodeListView lv;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_cloud_node;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    protected void init() {
        lv = (CloudNodeListView) findViewById(R.id.lv);
        lv.setCondition(condition);

        // SELECT_FILE shows the marks and disables them on directories; any other action,
        // including a null one, hides the marks and leaves directory marks enabled.
        adapter = new CloudNodeAdapter(new ArrayList<BaseModel>(),
                getActivity(), eventId, action == CloudFileActivity.Action.SELECT_FILE,
                action != CloudFileActivity.Action.SELECT_FILE);

        adapter.setSelectedCloudNodeList(curSelectedCloudNodeList);

        // Subclasses can override loadDataOnPostSetAdapter to return false so that data is not
        // loaded as soon as the adapter is attached.
        lv.setAdapter(adapter, loadDataOnPostSetAdapter());
    }

    protected boolean loadDataOnPostSetAdapter() {
        return true;
    }

    public void setCurSelectedCloudNodeList(List<CloudNode> list) {
        curSelectedCloudNodeList = list;
    }

    public void setCondition(CDSearchCondition condition) {
        this.condition = condition;
    }

    public void setAction(CloudFileActivity.Action action) {
        this.action = action;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void updateView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on resume so that selection changes made while the fragment was hidden are
        // shown.
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 界面仍在使用时退出编辑模式
        CloudFileActivity activity = (CloudFileActivity) getActivity();
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.closeEditMode();
        }
    }

    // 打开编辑模式
    public void openEditMode() {
        // Only the adapter flag changes here; updateView has to run afterwards for the visible
        // rows to show the marks.
        if (adapter != null) {
            adapter.setCheckButtonVisiable(true);
        }
    }

    public void closeEidtMode() {
        // As with opening edit mode, the rows hide their marks only after the next redraw.
        if (adapter != null) {
            adapter.setCheckButtonVisiable(false);
        }
    }
}
