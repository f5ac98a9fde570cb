/*
 * Chat input bar inflated from a layout, with emoji and "more" panels below the text field. Only
 * one panel is open at a time: each toggle reads its current state, closes both panels and the
 * keyboard, then opens the chosen panel if it was closed. Host code wires the bar with
 * setCallback, setLlMenu and fillActionItemView. Taps on send, the text field and action items go
 * to the callback, while the switcher hides the bar and shows the menu.
 */
package com.talnetec.ixvaren.util.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.util.ui.model.KeyboarkActionItem;

import java.util.List;

/**
 * 聊天界面底部的输入条：文字输入、表情面板、“更多”面板（动作项）和发送按钮。
 * 有文字时显示发送按钮，否则显示“更多”。左侧的切换按钮收起输入条、回到菜单（setLlMenu）。
 */
public class FloatingSoftKeyboardView extends LinearLayout implements View.OnClickListener {

    /**
     * Every call site checks for null, so a callback is optional.
     */
    public interface FloatingSoftKeyboardCallback {
        void send();

        void onSoftKeyboardShowen();

        void onActionItemClick(KeyboarkActionItem actionItem);
    }

    private Activity activity;
    private FrameLayout contentView;
    private FloatingSoftKeyboardCallback callback;
    /**
     * Shown again when the switcher hides this bar; left untouched if never set.
     */
    private LinearLayout llMenu;

    private RelativeLayout rlOpreationModeSwitcher;
    private EditText etContent;
    private ImageView ivAudio;
    private ImageView ivEmo;
    private ImageView ivMore;
    private Button btnSend;
    private View llEmotionLayout;
    private LinearLayout llMore;

    public FloatingSoftKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical so the panels stack under the input row.
        setOrientation(VERTICAL);
        // Views are attached to this layout itself, so the lookups below find them directly.
        inflate(context, R.layout.floating_soft_keyboard_view, this);
        rlOpreationModeSwitcher = (RelativeLayout) findViewById(R.id.rl_keyboard_mode_switcher);
        etContent = (EditText) findViewById(R.id.et_content);
        ivAudio = (ImageView) findViewById(R.id.iv_audio);
        ivEmo = (ImageView) findViewById(R.id.iv_emo);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        btnSend = (Button) findViewById(R.id.btn_send);
        llEmotionLayout = findViewById(R.id.ll_emotion_layout);
        llMore = (LinearLayout) findViewById(R.id.ll_more);

        rlOpreationModeSwitcher.setOnClickListener(this);
        ivEmo.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        etContent.setOnClickListener(this);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: "  " hides send and shows more.
                boolean empty = TextUtils.isEmpty(s.toString().trim());
                btnSend.setVisibility(empty ? GONE : VISIBLE);
                ivMore.setVisibility(empty ? VISIBLE : GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_keyboard_mode_switcher) {
            // Hides panels and keyboard before hiding the bar, so nothing stays open behind it.
            closeBottomAndKeyboard();
            setVisibility(GONE);
            if (llMenu != null) {
                llMenu.setVisibility(VISIBLE);
            }
        } else if (id == R.id.iv_emo) {
            // State is read before closing, because closing hides the panel and it would then
            // always read as shut; tapping twice opens and then closes it. While the panel is open
            // the icon shows a keyboard.
            boolean show = !isLlEmotionLayoutShown();
            closeBottomAndKeyboard();
            llEmotionLayout.setVisibility(show ? VISIBLE : GONE);
            ivEmo.setImageResource(show ? R.drawable.ic_cheat_keyboard : R.drawable.ic_cheat_emo);
        } else if (id == R.id.iv_more) {
            // Same toggle order as the emoji panel.
            boolean show = !isLlMoreShown();
            closeBottomAndKeyboard();
            llMore.setVisibility(show ? VISIBLE : GONE);
        } else if (id == R.id.btn_send) {
            if (callback != null) {
                callback.send();
            }
        } else if (id == R.id.et_content) {
            // Tapping the text field closes both panels so they do not show alongside the
            // keyboard.
            interceptBackPress();
            SoftInputUtil.showSoftKeyboard(etContent);
            if (callback != null) {
                callback.onSoftKeyboardShowen();
            }
        }
    }

    /**
     * 动作项放进“更多”面板，点击交给回调
     */
    public void fillActionItemView(List<KeyboarkActionItem> actionItems) {
        // Old items are cleared first, so a second call replaces the list.
        llMore.removeAllViews();
        for (final KeyboarkActionItem item : actionItems) {
            // Inflated without a parent; layout params are supplied when it is added below.
            View itemView = inflate(getContext(), R.layout.item_keyboard_action, null);
            ((ImageView) itemView.findViewById(R.id.iv_action_icon)).setImageResource(item.getIconRes());
            ((TextView) itemView.findViewById(R.id.tv_action_name)).setText(item.getNameRes());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Panels and keyboard close before the callback, so the action starts with the
                    // bar collapsed.
                    closeBottomAndKeyboard();
                    if (callback != null) {
                        callback.onActionItemClick(item);
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly: with four items each gets a quarter.
            llMore.addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Used by every toggle and action; the bar itself stays visible.
     */
    public void closeBottomAndKeyboard() {
        interceptBackPress();
        SoftInputUtil.hideSoftKeyboard(etContent);
    }

    /**
     * 收起表情和“更多”面板
     */
    public void interceptBackPress() {
        llEmotionLayout.setVisibility(GONE);
        llMore.setVisibility(GONE);
        // Resets the emoji icon, since the emoji panel is now closed.
        ivEmo.setImageResource(R.drawable.ic_cheat_emo);
    }

    public boolean isLlEmotionLayoutShown() {
        return llEmotionLayout.getVisibility() == VISIBLE;
    }

    public boolean isLlMoreShown() {
        return llMore.getVisibility() == VISIBLE;
    }

    public void hideAudio() {
        ivAudio.setVisibility(GONE);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setContentView(FrameLayout contentView) {
        this.contentView = contentView;
    }

    public void setCallback(FloatingSoftKeyboardCallback callback) {
        this.callback = callback;
    }

    public void setLlMenu(LinearLayout llMenu) {
        this.llMenu = llMenu;
    }

    public EditText getEtContent() {
        return etContent;
    }

    public ImageView getIvMore() {
        return ivMore;
    }

    public ImageView getIvEmo() {
        return ivEmo;
    }

    public Button getBtnSend() {
        return btnSend;
    }

    public RelativeLayout getRlOpreationModeSwitcher() {
        return rlOpreationModeSwitcher;
    }
}
