/*
 * Configures CommonLoadingView as a wait indicator that covers the screen. Its default loading
 * background is translucent black, and it takes the fixed ID unless the layout assigned one, so
 * code can find it with findViewById(SimpleLoadingView.ID).
 */
package cn.ixvaren.android.view.loadingview.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.ixvaren.R;

/**
 * 界面执行耗时操作时盖在内容上的等待组件。带固定的id, 可以通过ID在界面中找到。
 */
public class SimpleLoadingView extends CommonLoadingView {
    public static final int ID = R.id.simple_loading_view_id;

    /** 等待时半透明, 界面内容仍然可见 */
    private static final int WAITING_BG_COLOR = 0x33000000;

    public SimpleLoadingView(Context context) {
        this(context, null);
    }

    public SimpleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultLoadingBgColor = WAITING_BG_COLOR;

        // 布局中没有指定id时才使用ID
        if (getId() == View.NO_ID) {
            setId(ID);
        }
    }

    public void show() {
        showForLoading();
    }
}
