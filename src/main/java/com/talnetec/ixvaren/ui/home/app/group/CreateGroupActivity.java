/*
 * Screen for creating a group or, when an Organization arrives in the intent, editing its name and
 * remark. Tapping the header's finish button checks the name, then runs a BizDataAsyncTask that
 * calls OrganizationBiz. In create mode the task also adds the new group to the current user and
 * saves the user through UserDao.
 */
package com.talnetec.ixvaren.ui.home.app.group;

import android.os.Bundle;
import android.widget.EditText;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.OrganizationBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.UserDao;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateOrgEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 新建群组；带 "organization" 时为修改该群组的名称和概述（管理员）。
 * 完成后发出 InsertOrUpdateOrgEvent，列表和详情据此更新。
 */
public class CreateGroupActivity extends BaseHeaderActivity {
    private EditText edtName;
    private EditText edtRemark;
    /**
     * Null means create mode and non-null means edit mode; both onCreate and the task read it.
     */
    private Organization org;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        setHeaderRightTextRes(R.string.finish);
        edtName = (EditText) findViewById(R.id.edt_group_name);
        edtRemark = (EditText) findViewById(R.id.edt_group_remark);

        // A missing extra gives null, which selects create mode.
        org = (Organization) getIntent().getSerializableExtra("organization");
        if (org == null) {
            setHeaderCenterTextRes(R.string.create_group);
        } else {
            setHeaderCenterTextRes(R.string.edit_group);
            edtName.setText(org.getName());
            edtRemark.setText(org.getRemark());
        }
    }

    @Override
    protected void onClickHeaderRight() {
        final String name = edtName.getText().toString().trim();
        final String remark = edtRemark.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is rejected; the remark may be
        // empty.
        if (name.length() == 0) {
            App.Logger.t(this, R.string.please_input_group_name);
            edtName.requestFocus();
            return;
        }

        new BizDataAsyncTask<Organization>(getSimpleLoadingView()) {
            @Override
            protected Organization doExecute() throws ZYException, BizFailure {
                if (org != null) {
                    // The edit path returns the server's updated group and does not touch the
                    // local user cache.
                    return OrganizationBiz.updateOrganization(org.getId(), name, remark);
                }
                Organization newOrg = OrganizationBiz.createOrganization(name, remark);
                // 更新本地缓存数据-添加一个组
                App.addOneOrgToCurrentUser(newOrg);
                UserDao.getInstance().updateUser(App.getCurrentUser());
                return newOrg;
            }

            @Override
            protected void onExecuteSucceeded(Organization result) {
                // This runs only on success; on failure the screen stays open with the entered
                // text.
                EventBus.getDefault().post(new InsertOrUpdateOrgEvent(result));
                finish();
            }
        }.execute();
    }
}
