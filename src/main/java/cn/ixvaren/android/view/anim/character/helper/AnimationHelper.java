/*
 * Builds Android view animations for CharacterAnimationView and keeps track of when they finish.
 * applyTextAnimation animates one character TextView and can tint it with the next palette color
 * until it ends. applyLoopAnimation starts the same line-wide animation on every character at
 * once. Each apply method records an uptime deadline that covers all repeats, and the two
 * shouldContinue checks compare that deadline with the clock. Settings are read only when the next
 * animation is built, so setter changes affect only animations started afterwards.
 */
package cn.ixvaren.android.view.anim.character.helper;

import android.os.SystemClock;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.ixvaren.android.view.anim.character.enums.AnimSpeed;
import cn.ixvaren.android.view.anim.character.enums.LoopAnim;
import cn.ixvaren.android.view.anim.character.enums.TextAnim;

import java.util.List;

/**
 * 生成并播放 CharacterAnimationView 的动画, 并记录动画(含重复次数)何时结束。
 * 文字动画逐个作用在单个文字上, 循环动画同时作用在整行文字上; 一种动画还在重复时另一种要等它结束。
 */
public class AnimationHelper {
    /**
     * Four opaque ARGB colors, cycled in order when no other palette is set.
     */
    private static final int[] DEFAULT_COLOR_ANIMATION_ARRAY = {0xffe54a4f, 0xfff5a623, 0xff7ed321, 0xff62b0d9};

    private TextAnim textAnim = TextAnim.ROTATE_CW;
    private LoopAnim loopAnim = LoopAnim.ZOOM;
    /**
     * Extra repeats passed to setRepeatCount, so 0 plays each text animation once and 2 plays it
     * three times.
     */
    private int textAnimIteration;
    /**
     * Same meaning as textAnimIteration, applied to the line-wide loop animation.
     */
    private int loopAnimIteration;
    private AnimSpeed animationSpeed = AnimSpeed.FAST;

    private boolean colorAnimEnable = true;
    private int[] colorAnimationArray = DEFAULT_COLOR_ANIMATION_ARRAY;
    /**
     * Advances once per tinted character and is never reset, so later characters and later rounds
     * keep moving through the palette. The modulo applied where it is used keeps it in range if
     * the palette changes size.
     */
    private int colorIndex;
    /** 文字动画结束后恢复的颜色, 默认与 ViewHelper 的默认文字颜色(darker_gray)相同 */
    private int originalColor = 0xffaaaaaa;

    /**
     * Uptime in milliseconds at which the latest text animation, repeats included, finishes. It
     * stays 0 until the first call, so both checks start out false.
     */
    private long textAnimEndTime;
    private long loopAnimEndTime;

    /**
     * 对一个文字播放文字动画, 开启颜色动画时动画期间文字依次换成 colorAnimationArray 中的颜色
     *
     * @return 一次动画的时长
     */
    public long applyTextAnimation(final TextView view) {
        // Length of a single run in milliseconds, taken from the selected speed.
        long duration = animationSpeed.getSpeed();
        Animation animation = genTextAnimation();
        animation.setDuration(duration);
        animation.setRepeatCount(textAnimIteration);

        // The length check avoids a modulo by zero when an empty palette is set. With no colors,
        // the character keeps its current color and no listener is attached.
        if (colorAnimEnable && colorAnimationArray.length > 0) {
            // Example: with four colors and colorIndex 5, index 1 is picked.
            view.setTextColor(colorAnimationArray[colorIndex % colorAnimationArray.length]);
            colorIndex++;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // This fires only after the last repeat, so the tint lasts for the whole
                    // repeated run before the character goes back to originalColor.
                    view.setTextColor(originalColor);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        view.startAnimation(animation);
        // The deadline covers every repeat: FAST (300 ms) with textAnimIteration 2 ends 900 ms
        // from now. The return value is still the length of one run.
        textAnimEndTime = SystemClock.uptimeMillis() + duration * (textAnimIteration + 1);
        return duration;
    }

    /**
     * 对整行文字同时播放循环动画
     *
     * @return 一次动画的时长
     */
    public long applyLoopAnimation(List<TextView> viewList) {
        long duration = animationSpeed.getSpeed();
        for (TextView view : viewList) {
            // Each character gets its own Animation, and all are started in the same pass so the
            // line moves together.
            Animation animation = genLoopAnimation();
            animation.setDuration(duration);
            animation.setRepeatCount(loopAnimIteration);
            view.startAnimation(animation);
        }
        // This is set even for an empty list, so shouldContinueLoopIteration reports true for the
        // computed span although nothing is animating.
        loopAnimEndTime = SystemClock.uptimeMillis() + duration * (loopAnimIteration + 1);
        return duration;
    }

    /**
     * 文字动画是否还在重复播放
     */
    public boolean shouldContinueTextIteration() {
        // True until the deadline recorded by the most recent applyTextAnimation call.
        return SystemClock.uptimeMillis() < textAnimEndTime;
    }

    /**
     * 循环动画是否还在重复播放
     */
    public boolean shouldContinueLoopIteration() {
        return SystemClock.uptimeMillis() < loopAnimEndTime;
    }

    private Animation genTextAnimation() {
        Animation animation;
        switch (textAnim) {
            case ROTATE_CCW:
                // Rotates about the view's center; -360 makes one counterclockwise turn.
                animation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            case JUMP:
                // 半个周期的正弦: 升到一半字高后落回原处
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.5f);
                animation.setInterpolator(new CycleInterpolator(0.5f));
                break;
            case FADE:
                // With the half-cycle interpolator, alpha is 1 - sin(pi t): fully transparent at
                // the midpoint and opaque again at the end, so the character never stays hidden.
                animation = new AlphaAnimation(1f, 0f);
                animation.setInterpolator(new CycleInterpolator(0.5f));
                break;
            case ROTATE_CW:
            default:
                // Unknown values also fall through to a clockwise turn about the center.
                animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
        }
        return animation;
    }

    private Animation genLoopAnimation() {
        Animation animation;
        switch (loopAnim) {
            case SHAKE:
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.15f,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                // Two full sine cycles move each character right and left by up to 15% of its own
                // width, twice, and it ends back at its start position.
                animation.setInterpolator(new CycleInterpolator(2));
                break;
            case ZOOM:
            default:
                // 放大到1.2倍再还原
                animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // Scale follows 1 + 0.2 sin(pi t), so it peaks at 1.2 halfway through.
                animation.setInterpolator(new CycleInterpolator(0.5f));
                break;
        }
        return animation;
    }

    public void setTextAnim(TextAnim textAnim) {
        this.textAnim = textAnim;
    }

    public void setLoopAnim(LoopAnim loopAnim) {
        this.loopAnim = loopAnim;
    }

    public void setTextAnimIteration(int textAnimIteration) {
        this.textAnimIteration = textAnimIteration;
    }

    public void setLoopAnimIteration(int loopAnimIteration) {
        this.loopAnimIteration = loopAnimIteration;
    }

    /**
     * Must not be null, because both apply methods call getSpeed on it.
     */
    public void setAnimationSpeed(AnimSpeed animationSpeed) {
        this.animationSpeed = animationSpeed;
    }

    public void setColorAnimEnable(boolean colorAnimEnable) {
        this.colorAnimEnable = colorAnimEnable;
    }

    /**
     * The array is stored by reference. It must not be null while color animation is enabled,
     * because applyTextAnimation reads its length.
     */
    public void setColorAnimationArray(int[] colorAnimationArray) {
        this.colorAnimationArray = colorAnimationArray;
    }

    public void setOriginalColor(int originalColor) {
        this.originalColor = originalColor;
    }
}
