package cn.ixvaren.android.view.listview.pulltorefresh.enums;

/**
 * 下拉刷新头部/上拉加载尾部的状态
 */
public enum State {
    /** 初始状态, 未拉动或拉动距离不足 */
    NORMAL,
    /** 拉动距离已足够, 松开即刷新 */
    READY,
    /** 正在刷新 */
    REFRESHING
}
