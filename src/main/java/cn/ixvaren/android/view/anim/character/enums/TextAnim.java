/*
 * Converts the integer textAnimation attribute into the per-character animation kind that
 * genTextAnimation switches on, using a scan of values() in declaration order, so 2 yields JUMP
 * and an unmatched value such as 9 yields ROTATE_CW.
 */
package cn.ixvaren.android.view.anim.character.enums;

/**
 * 单个文字依次播放的动画, animType 为布局属性 textAnimation 的取值
 */
public enum TextAnim {
    /** 顺时针转一圈 */
    ROTATE_CW(0),
    /** 逆时针转一圈 */
    ROTATE_CCW(1),
    /** 向上跳起再落下 */
    JUMP(2),
    /** 淡出再淡入 */
    FADE(3);

    private final int animType;

    TextAnim(int animType) {
        this.animType = animType;
    }

    public int getAnimType() {
        return animType;
    }

    /**
     * 未知的取值按 ROTATE_CW 处理
     */
    public static TextAnim fromId(int id) {
        for (TextAnim textAnim : values()) {
            if (textAnim.animType == id) {
                return textAnim;
            }
        }
        return ROTATE_CW;
    }
}
