/*
 * Builds the popup's content once in the constructor, inflating one text row per item in the given
 * list. Clicks are left to the subclass through the abstract onActionItemClick. The list is read
 * only during construction, so later changes to it do not show in an open window.
 */
package com.talnetec.ixvaren.widget.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnetec.ixvaren.R;

import java.util.List;

/**
 * 标题栏右侧的“更多”菜单：竖排的若干项，点击某项后关闭窗口并回调 onActionItemClick(位置)
 */
public abstract class MoreActionWindow extends PopupWindow implements OnActionItemClickListener {

    public MoreActionWindow(Context context, List<ActionItem> actionItemList) {
        super(context);
        LinearLayout container = (LinearLayout) View.inflate(context, R.layout.more_action_window, null);
        for (int i = 0; i < actionItemList.size(); i++) {
            ActionItem item = actionItemList.get(i);
            TextView tvName = (TextView) View.inflate(context, R.layout.item_more_action_window, null);
            if (item.getName() == null) {
                tvName.setText(item.getNameId());
            } else {
                tvName.setText(item.getName());
            }
            // The loop index is copied into a final local for the anonymous listener, so the
            // reported position equals the item's index in actionItemList.
            final int index = i;
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the callback, so a handler that opens another
                    // window or screen does so with this popup already gone.
                    dismiss();
                    onActionItemClick(index);
                }
            });
            container.addView(tvName);
        }
        setContentView(container);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Together with focusable and outside-touchable, the background drawable lets a touch
        // outside the window or the back key close the popup.
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_image));
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
