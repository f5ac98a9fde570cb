/*
 * Abstract popup that lists action items as tappable rows with thin dividers, built from the list
 * given to the constructor. The constructor inflates the frame layout, calls the overridable
 * setWindowView to fill the rows, and installs the result as content. A tap on a row dismisses the
 * popup and then passes the row's index to onActionItemClick, which subclasses implement; a tap
 * elsewhere on the frame only dismisses. show makes the window full-size and focusable and drops
 * it from the anchor, and the showAsDropDown override limits its height on API 24 and above.
 */
package com.talnetec.ixvaren.widget.window;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;

import java.util.List;

public abstract class CommonCategoryWindow extends PopupWindow implements OnActionItemClickListener {
    /**
     * Set once in the static block when the class loads, so App must already have screen size and
     * context; later size changes do not update them.
     */
    protected static final int WINDOW_WIDTH;
    protected static final int WINDOW_MAX_HEIGHT;
    protected static final int CATEGORY_ITEM_HEIGHT;
    protected static final int ARROW_HEIGHT;

    static {
        // Integer arithmetic: a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607.
        WINDOW_WIDTH = App.getScreenWidth() * 9 / 16;
        WINDOW_MAX_HEIGHT = App.getScreenHeight() / 2 + DensityUtil.dip2px(App.getAppContext(), 70);

        CATEGORY_ITEM_HEIGHT = App.getAppContext().getResources().getDimensionPixelSize(R.dimen.common_category_window_item_height);
        ARROW_HEIGHT = DensityUtil.dip2px(App.getAppContext(), 10);
    }

    protected LinearLayout.LayoutParams categoryItemLp;
    protected LinearLayout.LayoutParams dividerlP;
    protected View.OnClickListener onClickListener;
    protected LinearLayout windowView;
    protected LinearLayout cacegoryContainer;
    protected Context context;
    protected List<ActionItem> actionItemList;
    /**
     * When true, rows whose item has a new-message count above zero get a mark on the right.
     */
    protected boolean needPromptNewMsgCount;

    public CommonCategoryWindow(Context context, List<ActionItem> actionItemList) {
        this(context, actionItemList, false);
    }

    public CommonCategoryWindow(Context context, List<ActionItem> actionItemList,
                                boolean needPromptNewMsgCount) {
        super(context);
        this.context = context;
        this.actionItemList = actionItemList;
        this.needPromptNewMsgCount = needPromptNewMsgCount;
        init();
    }

    private void init() {
        categoryItemLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, CATEGORY_ITEM_HEIGHT);

        dividerlP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                DensityUtil.dip2px(context, 0.5f));

        // One listener for every row; the index comes from the Integer tag set in setWindowView,
        // so an override must tag rows the same way. The popup is dismissed before the subclass
        // handles the click.
        onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                int index = (Integer) view.getTag();
                CommonCategoryWindow.this.dismiss();
                onActionItemClick(index);
            }
        };

        windowView = (LinearLayout) View.inflate(context, R.layout.common_category_window, null);
        cacegoryContainer = (LinearLayout) windowView.findViewById(R.id.ll_category_container);
        // The frame fills the popup, so taps that miss every row land here and close it.
        windowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CommonCategoryWindow.this.dismiss();
            }
        });

        // Runs inside the superclass constructor, so a subclass override executes before that
        // subclass's field initializers and constructor body.
        setWindowView();

        setContentView(windowView);
    }

    protected void setWindowView() {
        Drawable increasingMsgDrawable = context.getResources()
                .getDrawable(R.drawable.org_category_window_item_new_msg_mark);
        int increasingMsgDrawableW = increasingMsgDrawable.getMinimumWidth();
        int increasingMsgDrawableH = increasingMsgDrawable.getMinimumHeight();
        // setCompoundDrawables draws with the drawable's current bounds, so they must be set here;
        // one instance is shared by every marked row.
        increasingMsgDrawable.setBounds(0, 0, increasingMsgDrawableW,
                increasingMsgDrawableH);

        for (int i = 0; i < actionItemList.size(); i++) {
            ActionItem actionItem = actionItemList.get(i);
            View categoryItemView = View.inflate(context,
                    R.layout.item_common_category_window, null);
            TextView tvName = (TextView) categoryItemView
                    .findViewById(R.id.tv_name);
            // The name string wins; the nameId resource is used only when getName returns null.
            if (actionItem.getName() == null) {
                tvName.setText(actionItem.getNameId());
            } else {
                tvName.setText(actionItem.getName());
            }
            if (needPromptNewMsgCount && actionItem.getNewMsgCount() > 0) {
                tvName.setCompoundDrawables(null, null, increasingMsgDrawable, null);
                tvName.setCompoundDrawablePadding(10);
            }
            if (actionItem.isSelected()) {
                tvName.setSelected(true);
                categoryItemView.setSelected(true);
            }

            // The tag is the position in actionItemList, not in the container, which also holds
            // dividers.
            categoryItemView.setTag(i);
            categoryItemView.setOnClickListener(onClickListener);
            cacegoryContainer.addView(categoryItemView, categoryItemLp);

            View divider = new View(context);
            divider.setBackgroundColor(0xffe5e5e5);
            cacegoryContainer.addView(divider, dividerlP);
        }

        // 删除最后一个divide
        if (cacegoryContainer.getChildCount() > 0) {
            cacegoryContainer.removeViewAt(cacegoryContainer.getChildCount() - 1);
        }
    }

    protected int measureWindowHeight() {
        // Rows plus arrow: 4 items of 100 px with a 30 px arrow give 430. show only logs this
        // value.
        int windowHeight = actionItemList.size() * CATEGORY_ITEM_HEIGHT + ARROW_HEIGHT;
        return windowHeight;
    }

    public void show(View anchor) {
        int windowHeight = measureWindowHeight();
        App.Logger.e("window", "height=" + windowHeight + " maxHeight=" + WINDOW_MAX_HEIGHT);
        // Full screen in both directions, so the frame covers the screen and taps outside the rows
        // reach its dismiss listener.
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_image));
        setFocusable(true);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenCenterX = App.getScreenWidth() / 2;
        int windowCenterX = WINDOW_WIDTH / 2;
        int windowY = location[1];
        int headerHeight = context.getResources().getDimensionPixelSize(R.dimen.header_height);

        showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above the height becomes the space below the anchor's visible bottom: a
        // 1920 px display with the anchor ending at 200 gives 1720. Below 24 the MATCH_PARENT
        // height from show stays.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }

        super.showAsDropDown(anchor);
    }
}
