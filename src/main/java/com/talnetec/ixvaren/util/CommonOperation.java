/*
 * Static entry points for common user actions. They open a private-letter conversation, open
 * files, update the current user, share an app item and show a user's profile. Every file-opening
 * path ends in openDocument, which first tries to hand the file to an online viewer, the video
 * player or a web page. Otherwise openDocument uses a copy in the document cache, asking before
 * downloading one, and passes it to the system viewer through NetworkFileUtil. modifyUserInfo
 * keeps its running task in a static field, so a new update starts only after the previous one has
 * finished.
 */
package com.talnetec.ixvaren.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.MD5Util;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.model.CommonDownloadCallback;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.AppBaseModel;
import com.talnetec.ixvaren.model.AttachAudio;
import com.talnetec.ixvaren.model.AttachFile;
import com.talnetec.ixvaren.model.OPUser;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.home.OrganizationSelectActivity;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.biz.UserBiz;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.ui.home.app.live.PlayVideoActivity;
import com.talnetec.ixvaren.ui.message.event.OnCurrentUserModifiedEvent;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.ixvaren.ui.my.UserInfoActivity;
import com.talnetec.ixvaren.ui.web.SCWebUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommonOperation {
    /**
     * Non-null while an update started by modifyUserInfo is running; onPostExecute sets it back to
     * null.
     */
    private static BizDataAsyncTask<Void> modifyUserInfoTask;

    /**
     * 私信指定用户
     */
    public static void sendPersonalLetter(Context context, User recipient) {
        // A negative unique id from StringUtil serves as both the message id and the group cache
        // id of the new conversation.
        int groupCacheId = StringUtil.genMinusUniqueId();
        PLMessage plGroup = new PLMessage(groupCacheId);
        plGroup.setGroupCacheId(groupCacheId);
        ArrayList<User> members = new ArrayList<>();
        // Only the recipient's id, name and face are copied into a fresh User for the member list.
        members.add(new User(recipient.getId(), recipient.getUserName(), recipient.getFace()));
        plGroup.setMemberList(members);
        plGroup.setOrgId(AppConfig.OFFICIAL_ORG_ID);
        plGroup.setOrgName(context.getString(R.string.offical_community));
        // With the single member added above this yields type 1; type 2 would need more than one
        // member.
        plGroup.setType(members.size() > 1 ? 2 : 1);

        // Recipient id -10000 overrides the type to 3, whatever the member count.
        if (recipient.getId() == -10000) {
            plGroup.setType(3);
        }

        Intent intent = new Intent(context, PersonalLetterListActivity.class);
        intent.putExtra("pl_group", plGroup);
        context.startActivity(intent);
    }

    /**
     * 打开网盘文件
     */
    public static void openCloudFile(final Context context, SimpleLoadingView loadingView, final CloudNode cloudFile) {
        // The file's download key is checked by UserBiz on a background task, and the document is
        // opened from onExecuteSucceeded after that check returns.
        new BizDataAsyncTask<Boolean>(loadingView) {
            @Override
            protected Boolean doExecute() throws ZYException, BizFailure {
                return UserBiz.checkFile(cloudFile.getDownloadkey());
            }

            @Override
            protected void onExecuteSucceeded(Boolean success) {
                openDocument(context, cloudFile.getUrl(), cloudFile.getName());
            }
        }.execute();

    }

    /**
     * 打开附件文件
     */
    public static void openAttachFile(final Context context, final AttachFile file) {
        openDocument(context, file.getFileUrl(), file.getName());
    }

    /**
     * 打开附件音频
     */
    public static void openAttachAudio(final Context context, final AttachAudio audio) {
        openDocument(context, audio.getUrl(), audio.getName());
    }

    /**
     * 打开文档
     */
    public static void openDocument(final Context context, final String fileUrl, final String fileName) {
        openDocument(context, fileUrl, fileName, false);
    }

    /**
     * 打开文档
     */
    public static void openDocument(final Context context, final String fileUrl, final String fileName, boolean isConversation) {
        // A null URL is reported through App.Logger with open_document_error, and nothing is
        // opened.
        if (fileUrl == null) {
            App.Logger.t(context, R.string.open_document_error);
            return;
        }

        // Online documents, playable media and images are handed off here without a local copy;
        // only other files continue to the cache-and-download path.
        if (checkFileIsSupportCustomOpenMode(context, fileUrl, fileName, isConversation)) {
            return;
        }

        // 获取附件的后缀名
        String fileExtension = "";
        // Only the text after the last dot is kept, e.g. "report.final.docx" gives "docx". A name
        // without a dot leaves the extension empty, so the cache file name ends in a bare dot.
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            fileExtension = fileName.substring(index + 1);
        }

        // 将文件URL的MD5值作为其名字，并用原始文件的后缀名作为其后缀名拼接生成最终文件名
        final File file = new File(StorageUtil.getDocumentCacheDir(), MD5Util.md5(fileUrl) + "." + fileExtension);

        // 检查附件文件是否被缓存了，缓存了就直接打开，未被缓存则要先下载到本地
        if (!file.exists() || !file.isFile() || file.length() == 0) {
            // A missing file, a directory or a zero-length file all count as not cached. The
            // prompt shows the file name, and the download starts only when the user confirms.
            new PromptOkCancel(context) {

                @Override
                protected void onOk() {
                    try {
                        // The download writes straight to the cache file computed above, so a
                        // later openDocument for the same URL and extension finds it and opens it
                        // without asking.
                        HttpUtil.downloadAsync(new DownloadRequestForm(fileUrl, file),
                                new CommonDownloadCallback(context, true) {
                                    @Override
                                    protected void handleOnDownloadSuccess(String url, File file) {
                                        // Runs the shared success handling first, then opens the
                                        // downloaded file with the system viewer.
                                        super.handleOnDownloadSuccess(fileUrl, file);
                                        NetworkFileUtil.browseFile(context, file);
                                    }
                                });
                    } catch (Exception e) {
                        // Only an exception thrown while starting the download reaches this
                        // handler; it is reported with file_download_failure.
                        App.Logger.t(context, R.string.file_download_failure);
                    }
                }

            }.show(R.string.download, fileName);
        } else {
            // A cached file opens at once, with no prompt.
            NetworkFileUtil.browseFile(context, file);
        }
    }

    /**
     * Returns true when it has sent the file to a viewer itself, and false to let openDocument
     * fall back to a local copy. The kind of file is judged from fileName by FileUtil, in this
     * order: online-viewable, then playable, then image.
     */
    private static boolean checkFileIsSupportCustomOpenMode(Context context, String fileUrl, String fileName, boolean isConversation) {
        if (StringUtil.isEmpty(fileUrl)) {
            return false;
        }

        if (FileUtil.isSupportOpenOnline(fileName)) {
            // 如果是PDF，则使用配置的PDF在线阅读服务打开
            try {
                String newFileUrl;
                // The PDF test is a substring match on the name, so any name containing ".pdf"
                // takes this branch. The file URL is prefixed with the PDF proxy address, and that
                // whole string is URL-encoded and appended to OPEN_PDF_ONLINE_URL.
                if (fileName.contains(".pdf")) {
                    newFileUrl = AppConfig.OPEN_PDF_PROXY_SERVER_URL + fileUrl;
                    newFileUrl = AppConfig.OPEN_PDF_ONLINE_URL + URLEncoder.encode(newFileUrl, "utf-8");
                } else if (AppConfig.SERVER_HOST_IS_IP) {
                    return false;
                } else {
                    // 使用在线文档服务打开
                    newFileUrl = AppConfig.OPEN_FILE_ONLINE_URL + URLEncoder.encode(fileUrl, "utf-8");
                }

                SCWebUtil.openWeb(context, newFileUrl, fileName);
            } catch (UnsupportedEncodingException e) {
                App.Logger.e("ssss", "", e);
            }
            return true;
        } else if (FileUtil.isSupportPlay(fileName)) {
            // Playable media go to PlayVideoActivity with the URL and with the name as title;
            // nothing is downloaded here.
            Intent intent = new Intent(context, PlayVideoActivity.class);
            intent.putExtra("url", fileUrl);
            intent.putExtra("title", fileName);
            intent.putExtra("show_serving_detail", true);
            context.startActivity(intent);
            return true;
        } else if (FileUtil.isSupportImage(fileName)) {
            // Images are shown by loading their URL directly in the in-app web page.
            SCWebUtil.openWeb(context, fileUrl, fileName);
            return true;
        }

        return false;
    }

    public static void showAppDetail() {

    }

    public static void browseAttachPics() {

    }

    public static void setAttachFilesView() {

    }

    public static void setAttachPicsView() {

    }

    /**
     * 修改用户個人資料
     */
    public static void modifyUserInfo(final Context context, final User modifiedUser, SimpleLoadingView loadingView, final OnModifyUserInfoSucceededListener listener) {
        // A call made while an update is running is dropped, together with its listener.
        if (modifyUserInfoTask != null) {
            return;
        }

        modifyUserInfoTask = new BizDataAsyncTask<Void>(loadingView) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The fully qualified name is needed because the imported UserBiz is the
                // cloud-disk one used by openCloudFile.
                com.talnetec.ixvaren.api.biz.UserBiz.update(modifiedUser);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                modifyUserInfoTask = null;
            }

            @Override
            protected void onExecuteSucceeded(Void ignored) {
                // 更新缓存的用户信息
                App.updateCacheUser(modifiedUser);
                // The cached user is replaced before OnCurrentUserModifiedEvent is posted, so
                // subscribers that read the current user see the new values; the listener is
                // called last.
                EventBus.getDefault().post(new OnCurrentUserModifiedEvent());

                if (listener != null) {
                    listener.onModifySucceeded();
                }
            }
        };

        modifyUserInfoTask.execute();
    }

    /**
     * 当前用户是否能创建多人会话
     */
    public static boolean canCreateMultimpleConversation() {
        // With no current user the answer is false. Non-students may always create one, and
        // students only when the is_student_can_send_multiple_msg resource is true.
        User user = App.getCurrentUser();
        if (user == null) {
            return false;
        }

        // 判断当前用户是否是学生
        if (user.isStudent()) {
            return App.getAppContext().getResources().getBoolean(R.bool.is_student_can_send_multiple_msg);
        }

        return true;
    }


    public static class WeiboProcessor {
        public static void likeWeibo() {

        }

        public static void unlikeWeibo() {

        }

        public static void favoriteWeibo() {

        }

        public static void unfavoriteWeibo() {

        }

        public static void comment() {

        }

        public static void replyComment() {

        }

        public static void deleteComment() {

        }

        public static void deleteWeibo() {

        }

        public static void copyWeibo() {

        }

    }

    public static class AppProcessor {
        /**
         * Intent extra under which the shared item travels to the target screen.
         */
        public static final String KEY_APP_BASE_MODEL = "key_app_base_model";

        public static void comment() {

        }

        public static void replyComment() {

        }

        public static void deleteComment() {

        }

        /**
         * The option list is built at call time: the private-letter option is always at position
         * 0, and the community option is added at position 1 only when
         * IS_SUPPLY_DEMAND_CONTAIN_SHARE_COMMUNITY is set. The listener's switch cases rely on
         * these positions, so the two must stay in the same order.
         */
        public static void showShareDialog(final Context context, final AppBaseModel appBaseModel) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            // 分享到私信
                            Intent intent = new Intent(context, CreateMessageActivity.class);
                            intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 59);
                            intent.putExtra(KEY_APP_BASE_MODEL, appBaseModel);
                            context.startActivity(intent);
                            break;
                        }

                        case 1: {
                            // 分享到社区
                            Intent intent = new Intent(context, OrganizationSelectActivity.class);
                            intent.putExtra("share_action_key", 12);
                            intent.putExtra(KEY_APP_BASE_MODEL, appBaseModel);
                            context.startActivity(intent);
                            break;
                        }
                    }
                }
            };

            List<String> shareOptions = new ArrayList<>();
            shareOptions.add(context.getString(R.string.share_to_pl));
            if (AppConfig.IS_SUPPLY_DEMAND_CONTAIN_SHARE_COMMUNITY) {
                shareOptions.add(context.getString(R.string.share_to_community));
            }

            // Copies the list into the array that AlertDialog.Builder.setItems takes; each array
            // index becomes the which value handled above.
            String[] options = new String[shareOptions.size()];
            for (int i = 0; i < shareOptions.size(); i++) {
                options[i] = shareOptions.get(i);
            }

            builder.setItems(options, listener);
            builder.create().show();
        }

    }

    /**
     * Called after a successful update, once the cached user has been replaced and the event
     * posted.
     */
    public interface OnModifyUserInfoSucceededListener {
        void onModifySucceeded();
    }


    public static void showUserInfo(Context context, int userId) {
        showUserInfo(context, null, userId);
    }

    public static void showUserInfo(final Context context, String userCode) {
        // -1 stands for no local id; gotoOpenUserInfoActivity treats any id of 0 or below as
        // absent.
        showUserInfo(context, userCode, -1);
    }

    /**
     * 显示用户信息
     *
     * @param userCode 用户学(工)号
     * @param userId   用户本地ID
     */
    public static void showUserInfo(Context context, String userCode, int userId) {
        // The use_web_contacts resource chooses the path: either fetch the user and open a web
        // page, or open the native UserInfoActivity with both identifiers.
        if (context.getResources().getBoolean(R.bool.use_web_contacts)) {
            gotoOpenUserInfoActivity(context, userCode, userId);
        } else {
            Intent intent = new Intent(context, UserInfoActivity.class);
            // 直接使用该Activity显示用户信息
            intent.putExtra("key_user_code", userCode);
            intent.putExtra("key_user_id", userId);
            context.startActivity(intent);
        }
    }

    public static void gotoOpenUserInfoActivity(final Context context, final String userCode, final int userId) {
        // Only an Activity context gets a result; with any other context the call does nothing.
        // The task is created and started on the UI thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a BaseActivity supplies a loading view; otherwise the task runs with a
                    // null one.
                    SimpleLoadingView loadingView = null;
                    if (context instanceof BaseActivity) {
                        loadingView = ((BaseActivity) context).getSimpleLoadingView();
                    }

                    new BizDataAsyncTask<OPUser>(loadingView) {
                        @Override
                        protected OPUser doExecute() throws ZYException, BizFailure {
                            // A userId of 0 or below is sent as null, leaving userCode as the only
                            // identifier.
                            return com.talnetec.ixvaren.api.biz.UserBiz.getOPUserInfo(userCode, userId <= 0 ? null : (userId + ""));
                        }

                        @Override
                        protected void onExecuteSucceeded(OPUser opUser) {
                            // 打开前拼接运营平台网页地址
                            String openWebUrl = context.getString(R.string.web_user_info_url, context.getString(R.string.op_server_host), opUser.getId());
                            SCWebUtil.openWeb(context, openWebUrl, opUser.getName());
                        }
                    }.execute();
                }
            });
        }
    }
}
