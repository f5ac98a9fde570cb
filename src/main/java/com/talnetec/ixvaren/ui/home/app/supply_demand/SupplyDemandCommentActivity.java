/*
 * Collects a comment or reply for one supply/demand post and submits it through SquareBiz.comment
 * on a background task. init reads the post id, owner id, mode and an optional reply target from
 * the intent, and a nonzero reply target pre-fills the text. Pressing the send header button
 * rejects blank input. On success the screen sets a result chosen by the WHERE extra, then
 * finishes.
 */
package com.talnetec.ixvaren.ui.home.app.supply_demand;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.SquareBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.AppComment;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;

public class SupplyDemandCommentActivity extends BaseHeaderActivity {
    public static final String KEY_APP_ITEM_ID = "app_id";
    public static final String KEY_APP_ITEM_UID = "app_uid";
    public static final String WHERE = "where";
    public static final String KEY_COMMENT_INFO = "comment_info";
    /**
     * WHERE values: detail callers get result code 38 with the new comment, and list callers get
     * 37 with their row position echoed back.
     */
    public static final int FROM_SUPPLY_DEMAND_DETAIL = 4;
    public static final int FROM_SUPPLY_DEMAND_LIST = 3;

    public static final String TOID = "toid";
    public static final String KEY_USER_NAME = "user_name";
    private int from = 0;
    private BizDataAsyncTask<AppComment> commentTask;
    private EditText edtContent;
    private int appItemId = 0;
    private int appuid = 0;
    private int toid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_comment);
        setHeaderCenterTextRes(R.string.reply_comment);
        setHeaderRightTextRes(R.string.send);
        init();
    }

    public void init() {
        edtContent = (EditText) findViewById(R.id.edt_comment_content);
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        appItemId = intent.getIntExtra(KEY_APP_ITEM_ID, 0);
        toid = intent.getIntExtra(TOID, 0);
        appuid = intent.getIntExtra(KEY_APP_ITEM_UID, 0);
        // A nonzero toid means this is a reply: the text is pre-filled with the reply prefix and
        // name, and the cursor goes to the end so typing continues after it.
        if (toid != 0) {
            edtContent.setText("回复" + getIntent().getStringExtra(KEY_USER_NAME) + ":  ");
            Editable etext = edtContent.getText();
            Selection.setSelection(etext, etext.length());
            setHeaderCenterTextRes(R.string.reply_comment);
        } else {
            setHeaderCenterTextRes(R.string.comment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoftInputUtil.setSoftInputAlwaysVisiable(this);
    }

    @Override
    protected void onClickHeaderRight() {
        comment();
    }

    private void comment() {
        // Input that is empty after trimming shows a toast and sends nothing; otherwise the
        // untrimmed text is sent.
        if (edtContent.getText().toString().trim().length() == 0) {
            App.Logger.t(this, R.string.please_input_content);
        } else {
            doComment();
        }
    }

    private void doComment() {
        commentTask = new BizDataAsyncTask<AppComment>(getSimpleLoadingView()) {

            @Override
            protected AppComment doExecute() throws ZYException, BizFailure {
                // Each id defaults to 0 when its extra is missing and is passed on unchanged,
                // together with the caller's mode.
                return SquareBiz.comment(from, appItemId, appuid, edtContent.getText()
                        .toString(), toid);
            }

            @Override
            protected void onExecuteSucceeded(AppComment comment) {
                App.Logger.t(SupplyDemandCommentActivity.this, R.string.comment_weibo_success);
                Intent intent = new Intent();
                // A WHERE value other than the two constants sets no result before finish.
                int where = getIntent().getIntExtra(WHERE, 0);
                switch (where) {
                    case FROM_SUPPLY_DEMAND_LIST:
                        int position = getIntent().getIntExtra(
                                SupplyDemandAdapter.SUPPLY_DEMAND_POSITION, 0);
                        intent.putExtra(SupplyDemandAdapter.SUPPLY_DEMAND_POSITION, position);
                        setResult(37, intent);
                        break;
                    case FROM_SUPPLY_DEMAND_DETAIL:
                        intent.putExtra(KEY_COMMENT_INFO, comment);
                        setResult(38, intent);
                        break;
                    default:
                        break;
                }
                finish();
            }

        };
        commentTask.execute();
    }

    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        // Asks the comment task to cancel, if one was started, as the screen finishes.
        if (commentTask != null) {
            commentTask.cancel(true);
        }
    }

}
