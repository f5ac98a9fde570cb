/*
 * Creates the views that CharacterAnimationView shows: a horizontal, centered, wrap-content row
 * and one TextView for each character of the text. Styling comes from fields seeded in the
 * constructor from a dimension resource and the platform dark gray, and the setters can override
 * them. Each generateCharacterViewList call reads the current values, so setters must run before
 * generation to take effect.
 */
package cn.ixvaren.android.view.anim.character.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成 CharacterAnimationView 的子View: 一个横向容器和每个文字一个 TextView
 */
public class ViewHelper {
    private Context context;

    private int textSize;
    private int textColor;
    private int paddingTop;
    private int paddingBottom;
    /** assets 中的字体文件路径, 为null时使用系统字体 */
    private String textFontPath;

    public ViewHelper(Context context) {
        this.context = context;
        // A pixel size from a dimension resource. It is later applied with COMPLEX_UNIT_PX, so it
        // is not scaled a second time.
        textSize = context.getResources().getDimensionPixelSize(R.dimen.zylib_cav_default_textSize);
        textColor = ContextCompat.getColor(context, android.R.color.darker_gray);
    }

    public LinearLayout generateContainerLayout() {
        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.HORIZONTAL);
        containerLayout.setGravity(Gravity.CENTER);
        // Wrap-content on both axes, so the row is only as wide as its characters.
        containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return containerLayout;
    }

    /**
     * text为null时返回空列表
     */
    public List<TextView> generateCharacterViewList(String text) {
        List<TextView> characterViewList = new ArrayList<>();
        if (text == null) {
            return characterViewList;
        }

        // Loaded from assets once per call and shared by every character view.
        Typeface typeface = null;
        if (textFontPath != null) {
            typeface = Typeface.createFromAsset(context.getAssets(), textFontPath);
        }

        // One view per char, so each character can be animated on its own; an empty string yields
        // an empty list.
        for (int i = 0; i < text.length(); i++) {
            TextView characterView = new TextView(context);
            characterView.setText(String.valueOf(text.charAt(i)));
            characterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            characterView.setTextColor(textColor);
            // Horizontal padding is zero so characters sit edge to edge; only the vertical padding
            // can be configured.
            characterView.setPadding(0, paddingTop, 0, paddingBottom);
            if (typeface != null) {
                characterView.setTypeface(typeface);
            }
            characterViewList.add(characterView);
        }
        return characterViewList;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setTextFontPath(String textFontPath) {
        this.textFontPath = textFontPath;
    }
}
