/*
 * Turns the integer loopAnimation attribute into a LoopAnim by scanning values() in declaration
 * order, so 1 yields SHAKE and an unmatched value such as 7 or -1 yields ZOOM.
 */
package cn.ixvaren.android.view.anim.character.enums;

/**
 * 一轮文字动画结束后整行文字一起播放的动画, animType 为布局属性 loopAnimation 的取值
 */
public enum LoopAnim {
    /** 放大再还原 */
    ZOOM(0),
    /** 左右摇动 */
    SHAKE(1);

    private final int animType;

    LoopAnim(int animType) {
        this.animType = animType;
    }

    public int getAnimType() {
        return animType;
    }

    /**
     * 未知的取值按 ZOOM 处理
     */
    public static LoopAnim fromId(int id) {
        for (LoopAnim loopAnim : values()) {
            if (loopAnim.animType == id) {
                return loopAnim;
            }
        }
        return ZOOM;
    }
}
