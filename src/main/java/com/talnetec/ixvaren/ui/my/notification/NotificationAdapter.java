/*
 * Renders a mixed list of notices, where label entries show only a section header and other
 * entries show the sender's avatar and title, and turns taps on those rows into actions chosen by
 * the notice's relation type. getView stores each content row's NoticeItem as a keyed view tag,
 * and the shared itemClickListener reads it back to open a profile, follow a web or intent
 * callback, or show an agree/refuse dialog. Each dialog choice starts a background task; on
 * success it removes the notice, lowers the matching unread count in PollHelper, posts
 * UpdateNewMessageCountEvent and refreshes the list. The context must be a BaseActivity, since
 * those tasks cast it to reach its loading view.
 */
package com.talnetec.ixvaren.ui.my.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.GroupBiz;
import com.talnetec.ixvaren.api.biz.OrganizationBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.model.NoticeItem;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.poll.PollHelper;
import com.talnetec.ixvaren.util.ui.WebAppActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 通知列表适配器
 */
public class NotificationAdapter extends ZYAdapter {
    /**
     * Every entry of the list must be a NoticeItem, because getView and the click listener cast
     * entries to that type without checking.
     */
    public NotificationAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView handed back by the ListView already carries its ViewHolder from its first
        // inflate, so the findViewById lookups run once per row view rather than once per bind.
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_notice_list, null);
            holder = new ViewHolder();
            holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
            holder.llContentModule = (LinearLayout) convertView.findViewById(R.id.ll_content_module);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

            // The unkeyed tag holds the ViewHolder, while the notice is stored under the
            // R.string.sys_notice key, so the two tags never overwrite each other.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NoticeItem notice = (NoticeItem) baseModelList.get(position);

        // Both branches set every visibility, keyed tag and listener because a recycled view may
        // come from the other row kind; a former content row reused as a label would otherwise
        // keep its old notice and click handler.
        if (notice.isLabel()) {
            holder.tvLabel.setVisibility(View.VISIBLE);
            holder.tvLabel.setText(notice.getLabelNameResId());
            holder.llContentModule.setVisibility(View.GONE);
            // Clearing the keyed tag and the listener makes label rows inert, so itemClickListener
            // only ever fires for rows that hold a notice.
            convertView.setTag(R.string.sys_notice, null);
            convertView.setOnClickListener(null);
        } else {
            holder.tvLabel.setVisibility(View.GONE);
            holder.llContentModule.setVisibility(View.VISIBLE);

            LoadImageUtil.loadImage(context, notice.getSenderFace(), R.drawable.default_avatar, R.drawable.default_avatar, holder.ivAvatar);
            // A new listener is made on each bind so it captures this row's notice; tapping the
            // avatar always opens the sender's profile, whatever the relType.
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonOperation.showUserInfo(context, notice.getSenderId());
                }
            });

            holder.tvTitle.setText(notice.getTitle());

            // itemClickListener reads this keyed tag back, so this tag and the listener must be
            // set together.
            convertView.setTag(R.string.sys_notice, notice);
            convertView.setOnClickListener(itemClickListener);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvLabel;
        LinearLayout llContentModule;
        ImageView ivAvatar;
        TextView tvTitle;
    }

    /**
     * 点击列表项时的操作.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The notice comes from the keyed tag set in getView, which is only attached together
            // with this listener on content rows.
            final NoticeItem notice = (NoticeItem) v.getTag(R.string.sys_notice);
            int relType = notice.getRelType();

            // relType picks the action: -1 (freshman verification), 9 (group join request) and 11
            // (group invitation) each open the same two-item dialog, 0 opens the sender's profile,
            // 12 follows the notice's callbacks, and any other value does nothing.
            switch (relType) {
                case -1: //新生验证请求
                    final AlertDialog.Builder processBuilder = new AlertDialog.Builder(context);
                    processBuilder.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dialog index 0 maps to AGREE and 1 to DISAGREE, following the item
                            // order of R.array.process_group_notice; the index is not the
                            // constant's value, since AGREE is 1 and DISAGREE is 0.
                            switch (which) {
                                case 0:
                                    processFreshman(AGREE, notice);
                                    break;
                                case 1:
                                    processFreshman(DISAGREE, notice);
                                    break;
                            }
                        }
                    });
                    processBuilder.create().show();
                    break;

                case 0:
                    CommonOperation.showUserInfo(context, (notice).getSenderId());
                    break;

                case 9: //新加入群请求
                    final AlertDialog.Builder processApplyBuilder = new AlertDialog.Builder(context);
                    processApplyBuilder.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    processGroupApply(AGREE, notice);
                                    break;
                                case 1:
                                    processGroupApply(DISAGREE, notice);
                                    break;
                            }
                        }
                    });
                    processApplyBuilder.create().show();
                    break;

                case 11: //邀请加群
                    final AlertDialog.Builder processInviteBuilder = new AlertDialog.Builder(context);
                    processInviteBuilder.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    processGroupInvite(AGREE, notice);
                                    break;
                                case 1:
                                    processGroupInvite(DISAGREE, notice);
                                    break;
                            }
                        }
                    });
                    processInviteBuilder.create().show();
                    break;

                case 12:
                    // The two callbacks are checked independently, so a notice carrying both a web
                    // callback and an Android callback starts two activities one after the other.
                    if (!StringUtil.isEmpty(notice.getWebCallBack())) {
                        Intent intent = new Intent(context, WebAppActivity.class);
                        intent.putExtra("url", notice.getWebCallBack());
                        intent.putExtra("title", notice.getTitle());
                        intent.putExtra("app_type", notice.getBodyType());
                        context.startActivity(intent);
                    }
                    if (!StringUtil.isEmpty(notice.getAndroidCallBack())) {
                        String url = notice.getAndroidCallBack();
                        // The Android callback is opened as an ACTION_VIEW intent only when it
                        // contains a "://" scheme separator and StringUtil.isUrl rejects it; any
                        // other string is ignored.
                        if (!StringUtil.isUrl(url) && url.contains("://")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                // With FLAG_ACTIVITY_NEW_TASK the target activity is started in
                                // its own task, and FLAG_ACTIVITY_SINGLE_TOP keeps it from being
                                // recreated when it is already at the top.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Operation codes passed from the dialogs to the three process methods; doExecute calls the
     * server only for these two values.
     */
    private static final int DISAGREE = 0;
    private static final int AGREE = 1;

    /**
     * 同意或拒绝新生验证请求.
     */
    private void processFreshman(final int operate, final NoticeItem notice) {
        // The loading view is shown in onPreExecute and hidden in onPostExecute, while doExecute
        // sends the agree or refuse call using the notice's org id and sender id.
        new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ((BaseActivity) context).getSimpleLoadingView().show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                if (operate == AGREE) { //同意
                    OrganizationBiz.agreeFreshman(notice.getOrgId(), notice.getSenderId());
                } else if (operate == DISAGREE) { //拒绝
                    OrganizationBiz.disagreeFreshman(notice.getOrgId(), notice.getSenderId());
                }

                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                // Success steps run in this order: drop the notice from the shared list, lower
                // PollHelper's freshman count, post the event so subscribers reread the counts,
                // then call notifyDataSetChanged so the ListView redraws without this row.
                baseModelList.remove(notice);
                PollHelper.getInstance().getNewMessageCount().reduceFreshmanCount();
                EventBus.getDefault().post(new UpdateNewMessageCountEvent());
                notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean isSucceed) {
                // This hides the loading view that onPreExecute showed.
                super.onPostExecute(isSucceed);
                ((BaseActivity) context).getSimpleLoadingView().hide();
            }
        }.execute();
    }

    /**
     * 同意或拒绝用户的加群请求
     *
     * @param operate
     * @param notice
     */
    private void processGroupApply(final int operate, final NoticeItem notice) {
        new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ((BaseActivity) context).getSimpleLoadingView().show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The group is identified by the notice's relevancy value; refusing also sends the
                // org id, while agreeing does not.
                if (operate == AGREE) { //同意
                    GroupBiz.agreeApplication(notice.getRelevancy(), notice.getSenderId());
                } else if (operate == DISAGREE) { //拒绝
                    GroupBiz.disagreeApplication(notice.getRelevancy(), notice.getSenderId(), notice.getOrgId());
                }

                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                // This follows the same order as processFreshman, but it lowers the group-apply
                // count instead.
                baseModelList.remove(notice);
                PollHelper.getInstance().getNewMessageCount().reduceGroupApplyMsgCount();
                EventBus.getDefault().post(new UpdateNewMessageCountEvent());
                notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean isSucceed) {
                super.onPostExecute(isSucceed);
                ((BaseActivity) context).getSimpleLoadingView().hide();
            }
        }.execute();
    }

    /**
     * 同意或不同意群邀请.
     */
    private void processGroupInvite(final int operate, final NoticeItem notice) {
        new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ((BaseActivity) context).getSimpleLoadingView().show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Invitation calls use the notice's own id; agreeing also passes the relevancy
                // value, while refusing passes only the id.
                if (operate == AGREE) { //同意
                    GroupBiz.agreeInvitation(notice.getId(), notice.getRelevancy());
                } else if (operate == DISAGREE) { //拒绝
                    GroupBiz.disagreeInvitation(notice.getId());
                }

                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                // This follows the same removal, count, event and refresh order as the other
                // process methods, lowering the group-invite count.
                baseModelList.remove(notice);
                PollHelper.getInstance().getNewMessageCount().reduceGroupInviteMsgCount();
                EventBus.getDefault().post(new UpdateNewMessageCountEvent());
                notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean isSucceed) {
                // This hides the loading view shown in onPreExecute, as the other two tasks also
                // do.
                super.onPostExecute(isSucceed);
                ((BaseActivity) context).getSimpleLoadingView().hide();
            }

        }.execute();
    }
}
