/*
 * Shows one problem with its answers and lets the user post a new answer. onCreate runs init,
 * initView, initListneners and loadProblemDetail in that order. The problem and course come from
 * the intent, the answer list is bound to an adapter, the input listeners are wired, and a
 * background load replaces the answers with the server's copy. Posting an answer appends it
 * locally, updates the shown and stored answer count, and posts an AnswerActionEvent.
 * ReplyActionEvents for the same course update or append answers. The hasFocus and answerContext
 * fields carry the input's state between the touch and click handlers and publishTextColor.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz1;
import com.talnetec.ixvaren.ui.teaching.event.AnswerActionEvent;
import com.talnetec.ixvaren.ui.teaching.event.CommonAction;
import com.talnetec.ixvaren.ui.teaching.event.ReplyActionEvent;
import com.talnetec.ixvaren.ui.teaching.model.TAnswer;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TProblem;
import com.talnetec.ixvaren.ui.teaching.view.TAnswerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *习题详情Activity
 *
 */
public class TProblemDetailActivity extends BaseHeaderActivity {

    private LinearLayout llProblemDetail;
    private ImageView ivQuizzerFace;
    private TextView tvQuizzerFace;
    private TextView tvAnswererNumber;
    private TextView tvQuizzerDate;
    private TextView tvQuizzerTitle;
    private TextView tvQuizzerContent;
    private EditText etWriteAnswerContent;
    private TextView tvPublishComment;
    private ListView lvAnswer;
    private TAnswerAdapter answerAdapter;
    private List<BaseModel> answerList;
    /**
     * Set to true by a click on the input and to false by a touch on the problem area; those
     * handlers pass it to publishTextColor as isInputable.
     */
    private boolean hasFocus = false;
    /**
     * Last text saved from the input. publishTextColor writes it back into the field when input is
     * enabled and empties it when input is disabled.
     */
    private String answerContext;
    /**
     * Copy of the problem from the intent. Later code uses only its id, its course id and its
     * answer count; the loaded detail is never stored here.
     */
    private TProblem problem;
    private TCourse1 course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_detail);
        // init must run first, because initView gives course to the adapter and the load reads
        // problem.
        init();
        initView();
        initListneners();
        loadProblemDetail();
    }

    private void init() {
        Intent i = getIntent();
        problem = (TProblem) i.getSerializableExtra("tproblem");
        course = (TCourse1) i.getSerializableExtra("tcourse");
        // The header shows the course name. The course extra must be present, or this line throws.
        setHeaderCenterTextStr(course.getName());
    }

    private void initView() {
        RelativeLayout rlContainer = (RelativeLayout) findViewById(R.id.rl_container);
        // getRootView returns the top view of the window, so the white background covers the whole
        // screen and not only this container.
        rlContainer.getRootView().setBackgroundColor(getResources().getColor(R.color.white));
        llProblemDetail = (LinearLayout) findViewById(R.id.ll_problem_detail);
        ivQuizzerFace = (ImageView) findViewById(R.id.iv_quizzer_face);
        tvQuizzerFace = (TextView) findViewById(R.id.tv_quizzer_name);
        tvAnswererNumber = (TextView) findViewById(R.id.tv_answerer_number);
        tvQuizzerDate = (TextView) findViewById(R.id.tv_quizzer_date);
        tvQuizzerTitle = (TextView) findViewById(R.id.tv_quizzer_title);
        tvQuizzerContent = (TextView) findViewById(R.id.tv_quizzer_content);
        etWriteAnswerContent = (EditText) findViewById(R.id.et_write_answer_content);
        tvPublishComment = (TextView) findViewById(R.id.tv_publish_comment);
        lvAnswer = (ListView) findViewById(R.id.lv_answer);

        // answerList is shared with the adapter, and each change to it below is followed by
        // notifyDataSetChanged.
        answerList = new ArrayList<>();
        answerAdapter = new TAnswerAdapter(answerList, TProblemDetailActivity.this);
        answerAdapter.setCourse(course);
        lvAnswer.setAdapter(answerAdapter);

    }

    private void initListneners() {
        llProblemDetail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the problem area leaves input mode and empties the field. Returning
                // false lets the touch continue to normal handling.
                hasFocus = false;
                publishTextColor(hasFocus, answerContext);
                return false;
            }
        });

        etWriteAnswerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasFocus = true;
                // The current text is saved first, because publishTextColor with true puts
                // answerContext back into the field.
                answerContext = etWriteAnswerContent.getText().toString();
                publishTextColor(hasFocus, answerContext);
            }
        });

        etWriteAnswerContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so any deletion gives 0 even
                // when text remains; afterTextChanged then fixes the state from the full length.
                if (count == 0) {
                    tvPublishComment.setSelected(false);
                } else {
                    tvPublishComment.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole length decides here: deleting one character from "ab" leaves length 1,
                // so the publish view stays selected.
                if (s.length() == 0) {
                    tvPublishComment.setSelected(false);
                } else {
                    tvPublishComment.setSelected(true);
                }
            }
        });

        tvPublishComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftKeyboard(v);
                String commentStr = etWriteAnswerContent.getText().toString().trim();
                // The text is trimmed before the check, so input of only spaces is rejected and
                // nothing is sent.
                if (StringUtil.isEmpty(commentStr)) {
                    App.Logger.t(TProblemDetailActivity.this, R.string.please_input_content);
                } else {
                    // The field and answerContext are cleared before the request starts, so the
                    // typed text is not restored if the request fails.
                    etWriteAnswerContent.setText("");
                    publishTextColor(false, etWriteAnswerContent.getText().toString());
                    publishComment(commentStr);
                }
            }
        });
    }

    private void publishComment(final String content) {
        new BizDataAsyncTask<TAnswer>() {
            @Override
            protected TAnswer doExecute() throws ZYException, BizFailure {
                return TeachingBiz1.addAnswer(problem.getId(), content);
            }

            @Override
            protected void onExecuteSucceeded(TAnswer answer) {
                // The new answer is appended at the end, and the count comes from the list size:
                // with 3 loaded answers it becomes 4.
                answerList.add(answer);
                answerAdapter.notifyDataSetChanged();
                tvAnswererNumber.setText(getString(R.string.theaching_answerer_number, "" + answerList.size()));
                // The count is written back to the problem as a string, so the posted event
                // carries the new number to its subscribers.
                problem.setAnswerCount("" + answerList.size());
                // 发布回答新增事件
                EventBus.getDefault().post(new AnswerActionEvent(CommonAction.ADD, problem.getCourseId(), problem));
            }
        }.execute();
    }

    private void publishTextColor(boolean isInputable, String answerContext) {

        // The parameter shadows the field, and this test uses the parameter: the publish view is
        // selected only when input is enabled and the text is not empty.
        if (!isInputable || StringUtil.isEmpty(answerContext)) {
            tvPublishComment.setSelected(false);
        } else {
            tvPublishComment.setSelected(true);
        }

        if (isInputable) {
            etWriteAnswerContent.setSelected(true);
            etWriteAnswerContent.setHint("");
            // This restores the field value this.answerContext, not the parameter, and then moves
            // the cursor to the end.
            etWriteAnswerContent.setText(this.answerContext);
            etWriteAnswerContent.setSelection(etWriteAnswerContent.getText().length());
        } else {
            etWriteAnswerContent.setSelected(false);
            etWriteAnswerContent.setText("");
            SoftInputUtil.hideSoftKeyboard(etWriteAnswerContent);
            // The field was just cleared, so this branch always leaves answerContext empty.
            this.answerContext = etWriteAnswerContent.getText().toString();
        }
    }

    private void loadProblemDetail() {
        new BizDataAsyncTask<TProblem>(getSimpleLoadingView()) {

            @Override
            protected TProblem doExecute() throws ZYException, BizFailure {
                // Uses the id of the problem from the intent. The result reaches
                // fillInProblemDetail through the callback parameter, which shadows the field.
                return TeachingBiz1.getProblemDetail(problem.getId());
            }

            @Override
            protected void onExecuteSucceeded(TProblem problem) {
                fillInProblemDetail(problem);
            }
        }.execute();
    }

    /**
     * 填充提问详情信息
     */
    private void fillInProblemDetail(TProblem problemDetail) {
        LoadImageUtil.loadImage(
                this,
                problemDetail.getUser().getFace(),
                R.drawable.default_avatar,
                R.drawable.default_avatar,
                ivQuizzerFace);

        tvQuizzerFace.setText(problemDetail.getUser().getName());
        // The count shown is the server's answerCount, not the size of the answers list.
        tvAnswererNumber.setText(getString(R.string.theaching_answerer_number, problemDetail.getAnswerCount()));
        tvQuizzerDate.setText(DatetimeUtil.convertDateTime(problemDetail.getAddTime()));
        tvQuizzerTitle.setText(problemDetail.getTitle());
        tvQuizzerContent.setText(problemDetail.getProblemText());
        // 填充回答的信息
        answerList.clear();
        // clear followed by addAll keeps the list object the adapter holds. Answers posted before
        // the load finished are dropped unless the server returned them.
        answerList.addAll(problemDetail.getAnswers());
        answerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyActionEvent(ReplyActionEvent event) {
        // Only the course id is compared; the problem that the answer belongs to is not checked.
        if (!event.getCourseId().equals(course.getId())) {
            return;
        }
        // Matching uses TAnswer's equals: a known answer is replaced in place, and an unknown one
        // is appended at the end.
        int index = answerList.indexOf(event.getAnswer());
        if (index != -1) {
            answerList.set(index, event.getAnswer());
        } else {
            answerList.add(event.getAnswer());
        }
        answerAdapter.notifyDataSetChanged();
    }
}
