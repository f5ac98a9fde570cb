/*
 * Fallback lesson screen for browse modes that have no viewer. It shows only a button that opens
 * the lesson file from a cloud disk download URL built from the lesson's key, and
 * onPostPrepareLessonData has nothing to load.
 */
package com.talnetec.ixvaren.ui.teaching.learn;

import android.view.View;
import android.widget.ImageView;

import cn.ixvaren.android.view.loadingview.impl.LoadingView;

import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.teaching.util.LessonFileUtil;

public class UnKnownLessonFragment extends BaseLearnLessonFragment {

    private ImageView ivLessonFileDownload;

    @Override
    protected LoadingView getPromptView() {
        return (LoadingView) findViewById(R.id.nf_prompt_view);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_learning_unknown;
    }

    @Override
    protected void initViewAndData() {
        ivLessonFileDownload = (ImageView) findViewById(R.id.iv_lesson_file_download);
        // 设置监听器
        ivLessonFileDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built at click time from the lesson field, in the same form as the
                // activity's download menu uses.
                String downLoadUrl = AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL + "?sk=" + lesson.getKey();
                LessonFileUtil.openLessonFile(getActivity(), downLoadUrl, lesson);
            }
        });
    }

    @Override
    protected void onPostPrepareLessonData() {

    }
}
