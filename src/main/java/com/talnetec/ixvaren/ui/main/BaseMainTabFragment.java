/*
 * Base class for the main screen's tab pages, adding only the count shown on the tab's badge.
 */
package com.talnetec.ixvaren.ui.main;

import com.talnetec.ixvaren.ui.fragment.BaseFragment;

/**
 * 主界面底部各个标签页的基类。标签显示的新消息数由 getNewMessageCount 给出；
 * 重复点击当前标签时调用 autoRefresh（BaseFragment 中默认什么也不做）。
 */
public abstract class BaseMainTabFragment extends BaseFragment {

    /**
     * Returns 0 unless a tab overrides it, so the tab shows no count.
     */
    public int getNewMessageCount() {
        return 0;
    }
}
