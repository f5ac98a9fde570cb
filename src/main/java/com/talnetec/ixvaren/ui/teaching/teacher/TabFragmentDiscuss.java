/*
 * Shows the teacher's discussion list and an add button that opens a full-screen popup for asking
 * the teacher a question or publishing a talk. At creation the button is shown only if the user
 * follows the teacher; afterwards follow and unfollow events posted on EventBus toggle it. While
 * the popup is open the button is hidden, and the popup's dismiss listener brings it back. Each
 * TalkChangeEvent puts a new talk at the front of the list behind the adapter.
 */
package com.talnetec.ixvaren.ui.teaching.teacher;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.teaching.course.AskTeacherQuastionActivity;
import com.talnetec.ixvaren.ui.teaching.course.PublishTeacherTalkActivity;
import com.talnetec.ixvaren.ui.teaching.event.AddSpaceEvent;
import com.talnetec.ixvaren.ui.teaching.event.RemoveSpaceEvent;
import com.talnetec.ixvaren.ui.teaching.event.TalkChangeEvent;
import com.talnetec.ixvaren.ui.teaching.view.TeacherOfDiscussAdapter;
import com.talnetec.ixvaren.ui.teaching.view.TeacherOfDiscussListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabFragmentDiscuss extends BaseTeacherTabFragment implements View.OnClickListener {

    private LinearLayout llTalkAdd;
    private TeacherOfDiscussListView lvTalk;
    private List<BaseModel> talks;
    private TeacherOfDiscussAdapter talkSpaceAdapter;

    @Override
    protected void onUpdateCourseData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views exist only after onCreateView, and the activity has already injected its fields,
        // so setup happens here; listeners are attached after initViews because they need
        // llTalkAdd.
        initViews();
        setupEvents();
    }

    private void initViews() {
        llTalkAdd = (LinearLayout) findViewById(R.id.ll_talk_add);
        // followStatus is the value copied in when the activity created this tab; zero means the
        // current user does not follow the teacher, so the add button stays hidden.
        if (followStatus == 0)
            llTalkAdd.setVisibility(View.GONE);
        else
            llTalkAdd.setVisibility(View.VISIBLE);
        lvTalk = (TeacherOfDiscussListView) findViewById(R.id.lv_talk);
        lvTalk.setPullRefreshEnable(false);
        // teacher must be set before the fragment is attached; if it is null, the teacher id is
        // not set.
        if (teacher != null) {
            lvTalk.setTeacherId(teacher.getId());
        }
        // The adapter keeps this list instance, so later inserts into talks show up after
        // notifyDataSetChanged.
        talks = new ArrayList<>();
        talkSpaceAdapter = new TeacherOfDiscussAdapter(talks, getActivity());
        lvTalk.setAdapter(talkSpaceAdapter);
    }

    private void setupEvents() {
        llTalkAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_talk_add:
                llTalkAdd.setVisibility(View.GONE);
                // The button stays hidden while the popup is open; the dismiss listener set in
                // showDiscussWindow makes it visible again, whichever action closed the popup.
                showDiscussWindow(rpTabs);
                break;
        }
    }

    /**
     * Builds a new full-screen popup on each open and anchors it below the given view, here the
     * activity's tab group; every action in it ends by dismissing it.
     */
    private void showDiscussWindow(View v) {
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setOutsideTouchable(true);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_comment_add, null);
        final ImageView ivCross = (ImageView) view.findViewById(R.id.iv_cross);
        Animation nextAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.comment_add_rotate_nor);
        nextAnimation.setInterpolator(new LinearInterpolator());
        if (nextAnimation != null)
            ivCross.startAnimation(nextAnimation);
        ivCross.clearAnimation();
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation nextAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.comment_add_rotate_pre);
                nextAnimation.setInterpolator(new LinearInterpolator());
                if (nextAnimation != null)
                    ivCross.startAnimation(nextAnimation);
                ivCross.clearAnimation();
                popupWindow.dismiss();
            }
        });
        LinearLayout llAskQuastion = (LinearLayout) view.findViewById(R.id.ll_ask_quastion);
        llAskQuastion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AskTeacherQuastionActivity.class);
                // Both launched screens get the teacher id through this extra, so teacher must be
                // set by the time the user taps.
                intent.putExtra("tteacher_id", teacher.getId());
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        LinearLayout llPublishTalk = (LinearLayout) view.findViewById(R.id.ll_publish_talk);
        llPublishTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublishTeacherTalkActivity.class);
                intent.putExtra("tteacher_id", teacher.getId());
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        // Tapping the popup's root layout outside the action rows also closes it.
        view.findViewById(R.id.rl_pop_comment_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                llTalkAdd.setVisibility(View.VISIBLE);
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        Drawable background = getActivity().getResources().getDrawable(R.drawable.transparent_image);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setAnimationStyle(R.style.quick_window_style_alpha);
        // Focusable so the popup takes key input, including back, while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        popupWindow.showAsDropDown(v);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTalkChangeEvent(TalkChangeEvent event) {
        // Inserted at index zero so the newest talk appears at the top of the list.
        talks.add(0, event.getTalk());
        talkSpaceAdapter.notifyDataSetChanged();
    }

    /**
     * Posted by the activity after a successful follow; MAIN mode delivers it on the UI thread, so
     * the view can be changed directly.
     */
    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onAddSpaceEvent(AddSpaceEvent event) {
        //显示评论框
        llTalkAdd.setVisibility(View.VISIBLE);
    }

    /**
     * Same method name as above but a different parameter type; EventBus dispatches by event type,
     * so this one receives only the unfollow event.
     */
    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onAddSpaceEvent(RemoveSpaceEvent event) {
        //隐藏评论框
        llTalkAdd.setVisibility(View.GONE);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.tab_fragment_discuss;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
