/*
 * Builds the "more" menu for a weibo and carries out the chosen action. The menu is a list of
 * string resource ids that serve both as labels and as switch keys, so the tapped row maps back to
 * its action however many optional rows were added. Sharing and transfer start other screens with
 * the weibo as an extra, and copy writes to the clipboard. Delete asks for confirmation, removes
 * the weibo on the server and then locally, posts an update event and calls the listener.
 */
package com.talnetec.ixvaren.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.WeiboDao;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.home.OrganizationSelectActivity;
import com.talnetec.ixvaren.ui.home.event.InsertOrUpdateWeiboEvent;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 微博的“更多”操作：分享到私信、分享到其他组织、复制内容；作者或管理员还可以转移和删除
 */
public class WeiboMoreOperationUtil {

    /**
     * Told about a weibo after it has changed here; only the delete path calls it, after the weibo
     * is marked deleted.
     */
    public interface onWeiboChangedListener {
        void onWeiboChanged(Weibo weibo);
    }

    /**
     * @param groupId 打开微博时所在的私信组，没有时为 -1
     */
    public static void showMoreOperationDialog(final Activity activity, final SimpleLoadingView loadingView,
                                               final Weibo weibo, final onWeiboChangedListener listener, int groupId) {
        // Row order matters: which in onClick indexes this list, so labels and actions stay in
        // step only because both come from it.
        final List<Integer> items = new ArrayList<Integer>();
        items.add(R.string.share_to_pl);
        items.add(R.string.share_to_community);
        items.add(R.string.copy_weibo_content);
        // The user counts as owner either by having written the weibo or by being an admin.
        boolean isOwnerOrAdmin = weibo.getUid() == App.getCurrentUser().getId() || App.getCurrentUser().isAdmin();
        // Transfer also needs the app-wide switch, while delete needs only ownership, so a
        // non-owner sees 3 rows and an owner sees 4 or 5.
        if (isOwnerOrAdmin && AppConfig.IS_WEIBO_CONTAINS_TRANSFER) {
            items.add(R.string.transfer_weibo);
        }
        if (isOwnerOrAdmin) {
            items.add(R.string.delete);
        }

        // Labels are resolved from the ids in the same order as the list.
        String[] itemTexts = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            itemTexts[i] = activity.getString(items.get(i));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(itemTexts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                // Example: for a non-owner the list is share to pl, share to community, copy, so
                // which = 2 gives copy_weibo_content.
                switch (items.get(which)) {
                    case R.string.share_to_pl:
                        intent = new Intent(activity, CreateMessageActivity.class);
                        intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 59);
                        intent.putExtra("weibo", weibo);
                        activity.startActivity(intent);
                        break;
                    case R.string.share_to_community:
                        intent = new Intent(activity, OrganizationSelectActivity.class);
                        intent.putExtra(OrganizationSelectActivity.ACTION_KEY, OrganizationSelectActivity.ACTION_SHARE_WEIBO);
                        intent.putExtra("weibo", weibo);
                        activity.startActivity(intent);
                        break;
                    case R.string.copy_weibo_content:
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip has no label; the toast is shown right after the clip is set.
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, weibo.getContent()));
                        App.Logger.t(activity, R.string.copy_success);
                        break;
                    case R.string.transfer_weibo:
                        intent = new Intent(activity, OrganizationSelectActivity.class);
                        // Same screen as sharing to a community, told apart only by the action
                        // value.
                        intent.putExtra(OrganizationSelectActivity.ACTION_KEY, OrganizationSelectActivity.ACTION_TRANSFE_WEIBO);
                        intent.putExtra("weibo", weibo);
                        activity.startActivity(intent);
                        break;
                    case R.string.delete:
                        // Deletion runs only if the user confirms; cancel does nothing.
                        new PromptOkCancel(activity) {
                            @Override
                            protected void onOk() {
                                deleteWeibo(activity, loadingView, weibo, listener);
                            }
                        }.show(R.string.prompt, R.string.confirm_delete_this_weibo);
                        break;
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    private static void deleteWeibo(final Activity activity, SimpleLoadingView loadingView, final Weibo weibo,
                                    final onWeiboChangedListener listener) {
        // Runs the delete through BizDataAsyncTask with the given loading view.
        new BizDataAsyncTask<Void>(loadingView) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Server first: the local row is removed only after the server call returns
                // without throwing.
                WeiboBiz.deleteWeibo(weibo.getWeiboId());
                WeiboDao.getInstance().deleteOneWeibo(weibo.getWeiboId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // The same Weibo object is marked deleted, then broadcast on the event bus and
                // passed to the listener, so screens holding it see del set.
                weibo.setDel(true);
                App.Logger.t(activity, R.string.delete_success);
                EventBus.getDefault().post(new InsertOrUpdateWeiboEvent(weibo));
                if (listener != null) {
                    listener.onWeiboChanged(weibo);
                }
            }
        }.execute();
    }
}
