/*
 * Fetches headline entries from the server in the background and shows them in a vertical
 * container in the fragment's view, one clickable text row per entry. setup starts the request; on
 * success setHeadlineView rebuilds the container from scratch and hides it when the list is null
 * or empty. Tapping a row opens that entry's URL, with its title, in WebActivity.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.Headline;
import com.talnetec.ixvaren.ui.fragment.BaseFragment;
import com.talnetec.ixvaren.util.ui.WebActivity;

import java.util.List;

/**
 * 应用标签顶部的头条：从服务器取最新的头条，每条一行，点击在网页中打开。没有头条时不显示。
 */
public class HomeHeadlineHelper {
    private Context context;
    private LinearLayout llHeadline;

    /**
     * The container is looked up in the fragment's view, so the helper must be built after that
     * view exists. The activity is kept as the context for inflating rows and starting
     * WebActivity.
     */
    public HomeHeadlineHelper(BaseFragment fragment) {
        context = fragment.getActivity();
        llHeadline = (LinearLayout) fragment.findViewById(R.id.ll_headline_container);
    }

    public void setup() {
        new BizDataAsyncTask<List<Headline>>(true) {
            @Override
            protected List<Headline> doExecute() throws ZYException, BizFailure {
                return UserBiz.getHeadlineInHome(0);
            }

            @Override
            protected void onExecuteSucceeded(List<Headline> headlines) {
                setHeadlineView(headlines);
            }
        }.execute();
    }

    private void setHeadlineView(List<Headline> headlines) {
        // Clearing first keeps repeated setup calls from stacking duplicate rows; the empty case
        // also leaves the container cleared before hiding it.
        llHeadline.removeAllViews();
        if (headlines == null || headlines.size() == 0) {
            llHeadline.setVisibility(View.GONE);
            return;
        }
        // headline is final so each click listener keeps its own entry's URL and title rather than
        // the loop's last one.
        for (final Headline headline : headlines) {
            TextView tvTitle = (TextView) View.inflate(context, R.layout.item_home_headline, null);
            tvTitle.setText(headline.getTitle());
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.start(context, headline.getUrl(), headline.getTitle());
                }
            });
            llHeadline.addView(tvTitle);
        }
        // Visibility is restored here because an earlier empty result may have set the container
        // to GONE.
        llHeadline.setVisibility(View.VISIBLE);
    }
}
