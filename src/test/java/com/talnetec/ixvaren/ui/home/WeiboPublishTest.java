/*
 * Runs posting flows under Robolectric against a StubServer that setUp resets before signing a
 * user in. Robolectric only records started activities, so tests read the next started intent from
 * the shadow, build the target screen from it, and hand results back with receiveResult. Picture
 * and cloud-disk picks come back as EventBus events carrying the request id the screen put into
 * the picker's intent. Background publishing and job work are awaited with TestSupport.waitFor on
 * store rows, toasts, drafts or list contents. weibosWith and types read back what the server
 * stored, and file creates small real files to attach.
 */
package com.talnetec.ixvaren.ui.home;

import static com.talnetec.ixvaren.ui.home.WeiboFeedTest.confirm;
import static com.talnetec.ixvaren.ui.home.WeiboFeedTest.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;
import cn.ixvaren.android.view.voice.RecordVoiceView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.JobManagerHolder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.local.data.WeiboDraftDao;
import com.talnetec.ixvaren.model.Comment;
import com.talnetec.ixvaren.model.SupplyDemand;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.model.WeiboDraft;
import com.talnetec.ixvaren.ui.home.action.XXListView;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.event.OnSelectedCloudFileOkEvent;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.ui.home.app.supply_demand.SupplyDemandDetailActivity;
import com.talnetec.ixvaren.ui.home.app.topic.ChooseTopicActivity;
import com.talnetec.ixvaren.ui.home.publish.PublishWeiboJob;
import com.talnetec.ixvaren.ui.model.MemberItem;
import com.talnetec.ixvaren.util.ui.video.VideoInFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Posting in the feed app (jobs W6-W9) against the stand-in server: a weibo with attachments synced
 * to a second organisation, drafts when the network is down, comments, replies and forwards,
 * sharing, transferring, switching the organisation, and the member and topic choosers.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboPublishTest {

    /**
     * Replaced in every setUp; its store is read to see which weibos, comments and likes the app
     * wrote.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = WeiboTestSupport.reset();
        TestSupport.signIn("zhangsan");
    }

    @Test
    public void publishWithPicturesVoiceAndVideoSyncedToSecondOrg() throws Exception {
        HomeActivity home = WeiboTestSupport.openFeed();
        CreateWeiboActivity create = openCreate(home);
        // This exact text is later used to find the stored rows through weibosWith.
        String text = "新学期加油 @李四(2) #开学季#";
        ((EditText) create.findViewById(R.id.edt_weibo_content)).setText(text);

        // two pictures from the picker
        create.findViewById(R.id.ll_add_pic).performClick();
        // Item 0 of the attach dialog opens the picture picker. Its intent carries the
        // requester_id that the result event must echo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        long requesterId = shadowOf(create).getNextStartedActivity().getLongExtra("requester_id", 0);
        ArrayList<IImage> images = new ArrayList<IImage>();
        images.add(new LocalImage(file("a.png").getAbsolutePath()));
        images.add(new LocalImage(file("b.png").getAbsolutePath()));
        // Posting the event stands in for the picker screen returning two pictures, and it is tied
        // to this screen by the requester id.
        EventBus.getDefault().post(new OnSelectImageMultipleEvent(requesterId, images));

        // a file of the cloud disk, from its picker
        create.findViewById(R.id.ll_chosen_more_more_cloud_files).performClick();
        // The cloud-disk picker likewise gets a request_id, and the selection event carries it
        // back.
        long cloudRequestId = shadowOf(create).getNextStartedActivity().getLongExtra("request_id", 0);
        ArrayList<CloudNode> cloudFiles = new ArrayList<CloudNode>();
        // Only id, name and is_dir are set on the cloud node; is_dir 0 marks it as a file.
        cloudFiles.add(new Gson().fromJson("{\"id\":3,\"name\":\"课程安排.docx\",\"is_dir\":0}", CloudNode.class));
        EventBus.getDefault().post(new OnSelectedCloudFileOkEvent(cloudRequestId, cloudFiles));

        // a voice clip: the recorder hands its file to the screen
        create.findViewById(R.id.ll_mic).performClick();
        RecordVoiceView recordView = (RecordVoiceView) create.findViewById(R.id.record_voice);
        // The recorder's callback is a private field, so reflection reaches it to report a
        // finished 3-second clip without real recording.
        Field callback = RecordVoiceView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((RecordVoiceView.RecordVoiceViewCallback) callback.get(recordView)).onRecordFinshed(3, file("v.amr"));

        // a video chosen from the phone, uploaded at once
        create.findViewById(R.id.ll_add_pic).performClick();
        // Item 2 of the same dialog picks a video for a result, and receiveResult hands back a
        // VideoInFolder pointing at a small local file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent pickVideo = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(pickVideo, Activity.RESULT_OK, new Intent().putExtra("video_in_folder",
                new VideoInFolder(1, file("clip.mp4").getAbsolutePath(), 3000, "clip.mp4")));
        LinearLayout added = (LinearLayout) create.findViewById(R.id.ll_added_pic_container);
        // Waits for the container of added items to hold three children before going on.
        TestSupport.waitFor(() -> added.getChildCount() == 3);

        // synced to the other organisation
        create.findViewById(R.id.ll_sync_to).performClick();
        Intent syncIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        SyncListActivity sync = Robolectric.buildActivity(SyncListActivity.class, syncIntent).setup().get();
        ListView orgs = (ListView) sync.findViewById(R.id.lv_org_select);
        // Waits for the organisation list to load more than two rows before clicking the first row
        // after the headers.
        TestSupport.waitFor(() -> orgs.getAdapter().getCount() > 2);
        orgs.getAdapter().getView(orgs.getHeaderViewsCount(), null, orgs).performClick();
        sync.findViewById(R.id.header_right).performClick();
        // The sync screen's result code and intent are passed back to the create screen as if the
        // user had returned from it.
        shadowOf(create).receiveResult(syncIntent, shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());

        create.findViewById(R.id.header_right).performClick();
        // Two rows with the same text show that one weibo was published to each organisation.
        TestSupport.waitFor(() -> weibosWith(text).size() == 2);
        JsonObject sent = weibosWith(text).get(0);
        // The stored attachment types come in this order: both pictures, then the video, the voice
        // clip and the cloud file.
        assertEquals("[image, image, video, voice, cloud_file]", types(sent));
        assertEquals(2, weibosWith(text).get(1).get("company_id").getAsInt());

        // at the top of this organisation's feed, and of the other one's
        HomeListView orgList = (HomeListView) home.findViewById(R.id.lv_org_weibo);
        TestSupport.waitFor(() -> ((Weibo) orgList.getListData().get(0)).getWeiboId() > 0);
        assertEquals(text, ((Weibo) orgList.getListData().get(0)).getContent());
        // After App.updateCacheUser(2), a newly opened feed must also show the weibo at its top.
        App.updateCacheUser(2);
        HomeListView otherList = (HomeListView) WeiboTestSupport.openFeed().findViewById(R.id.lv_org_weibo);
        assertEquals(text, ((Weibo) otherList.getListData().get(0)).getContent());
    }

    @Test
    public void syncToOrgsJobPublishesToTheGivenOrganisations() throws Exception {
        Weibo weibo = new Weibo();
        // The cache id and the draft are set to -1 directly, building the job by hand as the
        // create screen would.
        weibo.setCacheId(-1);
        weibo.setContent("同步到各工作圈");
        PublishWeiboJob job = new PublishWeiboJob();
        job.setJobTarget(PublishWeiboJob.JOB_TARGET_PUBLISH_SYNC_ORGS);
        job.setTempWeibo(weibo);
        // Organisation ids are given as a comma-separated string, so "1,2" must produce two stored
        // rows.
        job.setSyncOrdIds("1,2");
        job.setDraft(new WeiboDraft(-1));
        JobManagerHolder.getInstance().getPublishWeiboJobManager().addJob(job);
        TestSupport.waitFor(() -> weibosWith("同步到各工作圈").size() == 2);
        assertEquals(2, weibosWith("同步到各工作圈").get(1).get("company_id").getAsInt());
        TestSupport.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // The draft list must be empty once the job has succeeded.
        assertTrue(WeiboDraftDao.getInstance().getDrafts().isEmpty());
    }

    @Test
    public void emptyOrTooLongWeiboIsRefused() throws Exception {
        CreateWeiboActivity create = openCreate(WeiboTestSupport.openFeed());
        // Sending with no text is refused with a toast, and no request is made.
        create.findViewById(R.id.header_right).performClick();
        assertEquals("请输入微博内容", ShadowToast.getTextOfLatestToast());

        StringBuilder tooLong = new StringBuilder();
        // 10001 characters is over the screen's length limit, so this send is refused as well.
        for (int i = 0; i < 10001; i++) {
            tooLong.append('字');
        }
        ((EditText) create.findViewById(R.id.edt_weibo_content)).setText(tooLong);
        create.findViewById(R.id.header_right).performClick();
        assertEquals("内容超出了字数限制", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // The store still holds its five seeded weibos, so neither refused send reached the
        // server.
        assertEquals(5, server.store.table("weibos").size());
    }

    @Test
    public void offlineWeiboGoesToDraftsAndTheDraftIsSentLater() throws Exception {
        HomeActivity home = WeiboTestSupport.openFeed();
        // The current network info is kept so it can be restored. Setting null makes the app see
        // no active network.
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        CreateWeiboActivity create = openCreate(home);
        ((EditText) create.findViewById(R.id.edt_weibo_content)).setText("断网时写的");
        create.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(() -> "发送失败，已保存到草稿箱".equals(ShadowToast.getTextOfLatestToast()));
        // The failed send leaves exactly one draft.
        assertEquals(1, WeiboDraftDao.getInstance().getDrafts().size());

        // The network is restored before the draft is opened again, so the resend can succeed.
        shadowOf(cm).setActiveNetworkInfo(network);
        WeiboDraftListActivity drafts = Robolectric.buildActivity(WeiboDraftListActivity.class).setup().get();
        ListView lvDraft = (ListView) drafts.findViewById(R.id.lv_draft);
        // Clicking the first draft starts CreateWeiboActivity with the saved text filled in.
        lvDraft.performItemClick(lvDraft.getAdapter().getView(0, null, lvDraft), 0, 0);
        CreateWeiboActivity again = Robolectric.buildActivity(CreateWeiboActivity.class,
                shadowOf(drafts).getNextStartedActivity()).setup().get();
        assertEquals("断网时写的", ((EditText) again.findViewById(R.id.edt_weibo_content)).getText().toString());
        again.findViewById(R.id.header_right).performClick();
        // Success needs both the stored row and the draft removed, and the draft list then
        // empties.
        TestSupport.waitFor(() -> weibosWith("断网时写的").size() == 1 && WeiboDraftDao.getInstance().getDrafts().isEmpty());
        TestSupport.waitFor(() -> lvDraft.getAdapter().getCount() == 0);
    }

    @Test
    public void commentReplyAndForwardWithComment() throws Exception {
        WeiboDetailActivity1 detail = WeiboTestSupport.openDetail(WeiboTestSupport.openFeed(), 2);
        XXListView comments = (XXListView) detail.findViewById(R.id.lv_comment);
        waitLoaded(comments);

        // The comment action opens CreateWeiboActivity for a result, and send() builds it from
        // that intent and posts the text.
        detail.findViewById(R.id.ll_wb_action_comment).performClick();
        send(detail, "说得对");
        // Waits for the comment row in the store and for the list's top comment to carry a
        // positive id.
        TestSupport.waitFor(() -> server.store.find("weibo_comments", "content", "说得对") != null
                && ((Comment) comments.getListData().get(0)).getCommentId() > 0);
        assertEquals("说得对", ((Comment) comments.getListData().get(0)).getContent());

        // reply to lisi's comment, the last one
        int last = comments.getListData().size() - 1;
        comments.getAdapter().getView(comments.getHeaderViewsCount() + last, null, comments)
                .findViewById(R.id.iv_reply_comment).performClick();
        CreateWeiboActivity reply = Robolectric.buildActivity(CreateWeiboActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        EditText edt = (EditText) reply.findViewById(R.id.edt_weibo_content);
        // A reply opens with a prefix naming the user being replied to, and the test appends its
        // own words.
        assertEquals("回复@李四(2): ", edt.getText().toString());
        edt.append("谢谢");
        reply.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(() -> server.store.find("weibo_comments", "content", "回复@李四(2): 谢谢") != null);
        JsonObject replied = server.store.find("weibo_comments", "content", "回复@李四(2): 谢谢");
        // The stored reply points at comment 1 and user 2.
        assertEquals(1, replied.get("reply_comment_id").getAsInt());
        assertEquals(2, replied.get("reply_uid").getAsInt());

        // forward, and comment the same words to the author
        detail.findViewById(R.id.ll_wb_action_transpond).performClick();
        CreateWeiboActivity forward = Robolectric.buildActivity(CreateWeiboActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) forward.findViewById(R.id.edt_weibo_content)).setText("转给大家");
        // iv_mark makes the forward also post its words as a comment on the original, which the
        // wait below checks.
        forward.findViewById(R.id.iv_mark).performClick();
        forward.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(() -> weibosWith("转给大家").size() == 1
                && server.store.find("weibo_comments", "content", "转给大家") != null);
        // forward_of links the new weibo to weibo 2, and the detail's forward tab count rises to
        // 1.
        assertEquals(2, weibosWith("转给大家").get(0).get("forward_of").getAsInt());
        TestSupport.waitFor(() -> "转发 1".equals(WeiboFeedTest.text(detail, R.id.tv_transpond_tab)));

        // forward that forward: its own count rises as well
        int forwardId = weibosWith("转给大家").get(0).get("id").getAsInt();
        WeiboDetailActivity1 forwarded = WeiboTestSupport.openDetail(WeiboTestSupport.openFeed(), forwardId);
        forwarded.findViewById(R.id.ll_wb_action_transpond).performClick();
        CreateWeiboActivity again = Robolectric.buildActivity(CreateWeiboActivity.class,
                shadowOf(forwarded).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) again.findViewById(R.id.edt_weibo_content)).setText("再转");
        again.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(() -> weibosWith("再转").size() == 1);
        TestSupport.waitFor(() -> "转发 1".equals(WeiboFeedTest.text(forwarded, R.id.tv_transpond_tab)));
    }

    @Test
    public void shareAppWeiboAndTextTransferWeiboAndSwitchOrganisation() throws Exception {
        // an app's item: a supply, from its detail screen
        Bundle supply = new Bundle();
        supply.putInt("id", 1);
        // The supply detail screen needs the item id and the numeric value of the SUPPLY type as
        // extras.
        supply.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
        SupplyDemandDetailActivity sd = Robolectric.buildActivity(SupplyDemandDetailActivity.class,
                new Intent().putExtras(supply)).setup().get();
        // The share action is clicked only after the view exists and the loading view has stopped.
        TestSupport.waitFor(() -> sd.findViewById(R.id.ll_action_share) != null
                && !sd.getSimpleLoadingView().isLoading());
        sd.findViewById(R.id.ll_action_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shareToSecondOrg(shadowOf(sd).getNextStartedActivity());
        // The shared item is looked up by its reltype value of 10 and not by its text.
        TestSupport.waitFor(() -> server.store.find("weibos", "reltype", 10) != null);

        // a weibo, from its more operations
        HomeActivity home = WeiboTestSupport.openFeed();
        WeiboDetailActivity1 detail = WeiboTestSupport.openDetail(home, 1);
        detail.findViewById(R.id.header_right).performClick();
        // Item 1 of the more-operations dialog shares the weibo to another organisation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shareToSecondOrg(shadowOf(detail).getNextStartedActivity());
        TestSupport.waitFor(() -> weibosWith("大家好，新学期开始了 #开学季#").size() == 2);
        // The shared copy is the second row with that text, and it keeps the original's
        // attachments: picture, file, voice.
        assertEquals("[image, file, voice]", types(weibosWith("大家好，新学期开始了 #开学季#").get(1)));

        // a text, as a web page shares its address
        Intent text = new Intent(App.getAppContext(), OrganizationSelectActivity.class)
                .putExtra(OrganizationSelectActivity.ACTION_KEY, OrganizationSelectActivity.ACTION_SHARE_CONTENT)
                .putExtra("key_string", "开学典礼直播 http://127.0.0.1:18080/talnetec/webapp/opening");
        shareToSecondOrg(text);
        TestSupport.waitFor(() -> weibosWith("开学典礼直播 http://127.0.0.1:18080/talnetec/webapp/opening").size() == 1);

        // transfer lisi's weibo to the other organisation, as an admin of 官方组织
        WeiboDetailActivity1 lisis = WeiboTestSupport.openDetail(home, 1);
        lisis.findViewById(R.id.header_right).performClick();
        // Item 3 of the more-operations dialog is transfer. clickFirstOrg picks the target, and
        // confirm accepts it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        OrganizationSelectActivity transfer = openOrgSelect(shadowOf(lisis).getNextStartedActivity());
        clickFirstOrg(transfer);
        confirm();
        // A transfer rewrites the company_id of the same row and creates no new row.
        TestSupport.waitFor(() -> server.store.byId("weibos", 1).get("company_id").getAsInt() == 2);

        // switch the current organisation from the feed's title
        home.findViewById(R.id.header_center).performClick();
        OrganizationSelectActivity switcher = openOrgSelect(shadowOf(home).getNextStartedActivity());
        ListView orgs = (ListView) switcher.findViewById(R.id.lv_org_select);
        // The second organisation row, one past the headers, switches the default organisation to
        // 2 and restarts HomeActivity.
        orgs.getAdapter().getView(orgs.getHeaderViewsCount() + 1, null, orgs).performClick();
        assertEquals(2, App.getCurrentUser().getDefaultOrgId());
        assertEquals(HomeActivity.class.getName(), shadowOf(switcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chooseMembersFollowedUsersAndTopics() throws Exception {
        ChooseMembersListActivity members = Robolectric.buildActivity(ChooseMembersListActivity.class).setup().get();
        // Both chooser screens list one followed or fellow member first.
        assertEquals("[李四]", chooseFirstMember(members));

        ChooseFollowedUserListActivity followed = Robolectric.buildActivity(ChooseFollowedUserListActivity.class)
                .setup().get();
        assertEquals("[李四]", chooseFirstMember(followed));

        // a topic from the list, into the weibo being written
        CreateWeiboActivity create = openCreate(WeiboTestSupport.openFeed());
        create.findViewById(R.id.ll_add_topic).performClick();
        Intent chooseIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        ChooseTopicActivity choose = Robolectric.buildActivity(ChooseTopicActivity.class, chooseIntent).setup().get();
        ListView topics = (ListView) choose.findViewById(R.id.lv_topics);
        // Six topics are expected. Row 2 is the third topic, and clicking its name returns it to
        // the create screen.
        TestSupport.waitFor(() -> topics.getAdapter() != null && topics.getAdapter().getCount() == 6);
        topics.getAdapter().getView(2, null, topics).findViewById(R.id.tv_name).performClick();
        shadowOf(create).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("#食堂#", ((EditText) create.findViewById(R.id.edt_weibo_content)).getText().toString());

        // a topic of one's own
        com.talnetec.ixvaren.ui.home.ChooseTopicActivity own = Robolectric
                .buildActivity(com.talnetec.ixvaren.ui.home.ChooseTopicActivity.class).setup().get();
        ListView ownTopics = (ListView) own.findViewById(R.id.lv_topics);
        TestSupport.waitFor(() -> ownTopics.getAdapter() != null);
        ((EditText) own.findViewById(R.id.edt_search_topic_key)).setText("运动会");
        own.findViewById(R.id.tv_input_topic).performClick();
        // Typing a new topic and clicking tv_input_topic returns result code 32, with the text
        // wrapped in # marks.
        assertEquals(32, shadowOf(own).getResultCode());
        assertEquals("#运动会#", shadowOf(own).getResultIntent().getStringExtra("topic"));
    }

    @Test
    public void choosingAFollowedUserKeepsTheListWhereItWas() throws Exception {
        // Adds 30 users, each followed by user 1, so the list is long enough to scroll.
        for (int i = 0; i < 30; i++) {
            JsonObject user = new JsonObject();
            user.addProperty("truename", "成员" + i);
            user.addProperty("face", "");
            user.addProperty("sex", 1);
            JsonObject follow = new JsonObject();
            follow.addProperty("uid", 1);
            follow.addProperty("fid", server.store.insert("users", user).get("id").getAsInt());
            server.store.insert("follows", follow);
        }
        ChooseFollowedUserListActivity followed = Robolectric.buildActivity(ChooseFollowedUserListActivity.class)
                .setup().get();
        ListView list = (ListView) followed.findViewById(R.id.lv_member_list);
        // More than 30 rows are expected: the 30 new users plus existing follows and any letter
        // rows.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 30);
        list.setSelection(20);
        TestSupport.waitFor(() -> list.getFirstVisiblePosition() == 20);
        list.performItemClick(list.getChildAt(0), 20, 20);
        // An always-true wait gives queued work one chance to run before the scroll position is
        // checked.
        TestSupport.waitFor(() -> true);
        assertEquals(20, list.getFirstVisiblePosition());
    }

    /**
     * On the home screen header_right starts CreateWeiboActivity, which is built from the captured
     * intent.
     */
    private static CreateWeiboActivity openCreate(HomeActivity home) {
        home.findViewById(R.id.header_right).performClick();
        return Robolectric.buildActivity(CreateWeiboActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Expects the last thing started from the screen to be a for-result CreateWeiboActivity. It
     * fills in the text and presses send without waiting.
     */
    private static void send(Activity from, String text) {
        CreateWeiboActivity create = Robolectric.buildActivity(CreateWeiboActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) create.findViewById(R.id.edt_weibo_content)).setText(text);
        create.findViewById(R.id.header_right).performClick();
    }

    /**
     * Waits until more than two rows are loaded, so callers can click rows by position.
     */
    private static OrganizationSelectActivity openOrgSelect(Intent intent) throws Exception {
        OrganizationSelectActivity select = Robolectric.buildActivity(OrganizationSelectActivity.class, intent).setup().get();
        ListView orgs = (ListView) select.findViewById(R.id.lv_org_select);
        TestSupport.waitFor(() -> orgs.getAdapter().getCount() > 2);
        return select;
    }

    /**
     * Clicks the first row after the list headers.
     */
    private static void clickFirstOrg(OrganizationSelectActivity select) {
        ListView orgs = (ListView) select.findViewById(R.id.lv_org_select);
        orgs.getAdapter().getView(orgs.getHeaderViewsCount(), null, orgs).performClick();
    }

    /** Picks the first organisation not filtered out (the second one), shares with no comment */
    private static void shareToSecondOrg(Intent intent) throws Exception {
        OrganizationSelectActivity select = openOrgSelect(intent);
        ListView orgs = (ListView) select.findViewById(R.id.lv_org_select);
        // Last data row = row count − footers − 1; for example 4 rows with 1 footer give index 2.
        int last = orgs.getAdapter().getCount() - orgs.getFooterViewsCount() - 1;
        orgs.getAdapter().getView(last, null, orgs).performClick();
        select.findViewById(R.id.header_right).performClick();
        confirm();
    }

    /**
     * Row 1 is clicked because row 0 is a letter. OK returns result code 33 with a "members" list
     * of MemberItem, whose employee names are returned as a list string.
     */
    private static String chooseFirstMember(Activity chooser) throws Exception {
        ListView list = (ListView) chooser.findViewById(R.id.lv_member_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // row 0 is a letter, row 1 its first member
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        chooser.findViewById(R.id.btn_ok).performClick();
        assertEquals(33, shadowOf(chooser).getResultCode());
        List<String> names = new ArrayList<String>();
        for (Object o : (List<?>) shadowOf(chooser).getResultIntent().getSerializableExtra("members")) {
            names.add(((MemberItem) o).getEmployee().getName());
        }
        return names.toString();
    }

    /**
     * Returns matching rows in store order, using exact text equality. Each row must have a
     * content value.
     */
    private List<JsonObject> weibosWith(String content) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : server.store.table("weibos")) {
            if (content.equals(e.getAsJsonObject().get("content").getAsString())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /**
     * Lists each attachment's type in stored order, for example "[image, file, voice]".
     */
    private static String types(JsonObject weibo) {
        List<String> types = new ArrayList<String>();
        for (JsonElement e : weibo.getAsJsonArray("type_data")) {
            types.add(e.getAsJsonObject().get("type").getAsString());
        }
        return types.toString();
    }

    /**
     * Writes a few bytes under the cache directory so that a real, non-empty file exists. Calling
     * it again with the same name overwrites it.
     */
    private static File file(String name) throws Exception {
        File file = new File(App.getAppContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("test " + name).getBytes("UTF-8"));
        }
        return file;
    }
}
