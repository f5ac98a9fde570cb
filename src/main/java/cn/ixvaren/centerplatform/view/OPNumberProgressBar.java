/*
 * Plain ProgressBar forced to the platform horizontal style attribute; only the XML-inflation
 * constructor exists.
 */
package cn.ixvaren.centerplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 网页加载进度条（水平，0-100）
 */
public class OPNumberProgressBar extends ProgressBar {

    public OPNumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
