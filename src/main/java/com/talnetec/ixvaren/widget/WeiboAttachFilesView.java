/*
 * Rebuilds a vertical list each time fillAttachFilesView runs, with one text row per attachment.
 * Each row shows the name for three known model types. On click, the row hands the same object to
 * the matching CommonOperation opener, with the type checked again inside the click handler.
 */
package com.talnetec.ixvaren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.AttachAudio;
import com.talnetec.ixvaren.model.AttachFile;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.List;

/**
 * 微博的附件列表：附件文件、音频文件和网盘文件，每个一行，点击打开
 */
public class WeiboAttachFilesView extends LinearLayout {

    public WeiboAttachFilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void fillAttachFilesView(List<BaseModel> files) {
        // Old rows are removed first, so a second call replaces the rows instead of appending, and
        // an empty list leaves the view empty.
        removeAllViews();
        for (final BaseModel file : files) {
            // The row layout is inflated without a parent, and its root must be a TextView or the
            // cast throws. Models of any other type still get a row, showing the layout's own
            // text, and a click on it does nothing.
            TextView tvFile = (TextView) View.inflate(getContext(), R.layout.item_attach_file, null);
            if (file instanceof AttachFile) {
                tvFile.setText(((AttachFile) file).getName());
            } else if (file instanceof AttachAudio) {
                tvFile.setText(((AttachAudio) file).getName());
            } else if (file instanceof CloudNode) {
                tvFile.setText(((CloudNode) file).getName());
            }
            tvFile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    if (file instanceof AttachFile) {
                        CommonOperation.openAttachFile(context, (AttachFile) file);
                    } else if (file instanceof AttachAudio) {
                        CommonOperation.openAttachAudio(context, (AttachAudio) file);
                    } else if (file instanceof CloudNode) {
                        // Cloud files need the hosting screen's loading view, so the view's
                        // context is cast to BaseActivity. This branch works only when
                        // getContext() is such an activity itself.
                        CommonOperation.openCloudFile(context, ((BaseActivity) context).getSimpleLoadingView(),
                                (CloudNode) file);
                    }
                }
            });
            addView(tvFile);
        }
    }
}
