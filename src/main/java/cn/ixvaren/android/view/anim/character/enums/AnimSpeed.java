/*
 * Because fromId matches on the duration itself, an attribute value must be exactly 800, 500 or
 * 300 to select SLOW, NORMAL or FAST; any other value, such as 400 or 0, gives FAST.
 */
package cn.ixvaren.android.view.anim.character.enums;

/**
 * 动画速度, speed 为一次动画的时长(毫秒), 也是布局属性 animationSpeed 的取值
 */
public enum AnimSpeed {
    SLOW(800),
    NORMAL(500),
    FAST(300);

    private final int speed;

    AnimSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * 未知的取值按 FAST 处理
     */
    public static AnimSpeed fromId(int id) {
        for (AnimSpeed animSpeed : values()) {
            if (animSpeed.speed == id) {
                return animSpeed;
            }
        }
        return FAST;
    }
}
