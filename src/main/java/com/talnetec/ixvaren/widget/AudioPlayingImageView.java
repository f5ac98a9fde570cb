/*
 * Shows an animated icon while a voice clip plays. The constructor picks a frame-animation
 * background from XML attributes. show() and hide() then switch visibility and start or stop that
 * animation together.
 */
package com.talnetec.ixvaren.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talnetec.ixvaren.R;

/**
 * 语音文件正在播放的图标
 *
 */

public class AudioPlayingImageView extends ImageView {
    public static final int LTR = 0x00;
    public static final int RTL = 0x01;
    /**
     * The view's background cast to AnimationDrawable, so any background resource used here must
     * be an animation-list drawable or the constructor throws ClassCastException.
     */
    protected AnimationDrawable animDrawable;

    public AudioPlayingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoicePlayingImageView);

        // 属性索引1：播放方向
        int direction = typedArray.getInt(1, LTR);

        // Attribute index 1 defaults to LTR (0); any other value, not only RTL, selects the
        // right-facing background.
        if (direction == LTR) {
            setBackgroundResource(R.drawable.audio_playing_left_bg);
        } else {
            setBackgroundResource(R.drawable.audio_playing_right_bg);
        }

        // 属性索引0：自定义背景
        int customPlayStickerBg = typedArray.getResourceId(0, -1);

        // -1 marks the attribute as absent; a given custom background wins because it is set after
        // the direction background.
        if (customPlayStickerBg != -1) {
            setBackgroundResource(customPlayStickerBg);
        }

        animDrawable = (AnimationDrawable) getBackground();
        // Recycled only after both attribute reads, since a TypedArray cannot be read once
        // recycled.
        typedArray.recycle();
    }

    /**
     * 显示图标。
     */
    public void show() {
        setVisibility(VISIBLE);
        // The isRunning check keeps repeated show() calls from restarting the frames.
        if (animDrawable != null && !animDrawable.isRunning()) {
            animDrawable.start();
        }
    }

    /**
     * 隐藏图标。
     */
    public void hide() {
        setVisibility(GONE);
        if (animDrawable != null && animDrawable.isRunning()) {
            animDrawable.stop();
        }
    }
}
