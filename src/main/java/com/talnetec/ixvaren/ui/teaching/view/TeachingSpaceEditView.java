/*
 * Builds two lists of space rows, the added spaces and the rest of the full list, and lets the
 * user move spaces between them while the panel is visible. setup must run before show, because
 * refreshViews and hasSetuped rely on the lists it stores. Adding or removing edits the caller's
 * own spaceList in place, flags the space, rebuilds both lists and saves that space on a
 * background task. dismiss hides the panel and tells the listener whether anything changed and
 * which added space was tapped, if any.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.local.data.TSpaceDao;
import com.talnetec.ixvaren.ui.teaching.model.TSpace1;

import java.util.List;

/**
 * 编辑教学页显示哪些空间：已添加的空间可点名称切换过去，未锁定的可以移除；其余空间可以添加。
 * 添加、移除直接改动 setup 传入的列表，并记入本地数据库，关闭时告诉监听者是否有改动。
 */
public class TeachingSpaceEditView extends LinearLayout {

    public interface OnDismissListener {
        /**
         * @param updated 是否添加或移除了空间
         * @param space   点选的空间，没有时为 null
         */
        void onDismiss(boolean updated, TSpace1 space);
    }

    private LinearLayout llAddedSpaces;
    private LinearLayout llMoreSpaces;
    private List<TSpace1> spaceList;
    private List<TSpace1> allSpaceList;
    private OnDismissListener onDismissListener;
    /**
     * Set by changeSpace and cleared by show, so it covers only changes made since the panel was
     * last opened.
     */
    private boolean updated;

    public TeachingSpaceEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Starts hidden; show makes it visible.
        setVisibility(GONE);
        inflate(context, R.layout.view_teaching_space_edit, this);
        llAddedSpaces = (LinearLayout) findViewById(R.id.ll_added_spaces);
        llMoreSpaces = (LinearLayout) findViewById(R.id.ll_more_spaces);
        findViewById(R.id.tv_edit_space_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done button closes without a chosen space, so the listener receives null.
                dismiss(null);
            }
        });
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setup(List<TSpace1> spaceList, List<TSpace1> allSpaceList) {
        this.spaceList = spaceList;
        this.allSpaceList = allSpaceList;
        refreshViews();
    }

    public void reset(List<TSpace1> spaceList, List<TSpace1> allSpaceList) {
        // Same as setup: the new lists replace the old references and the rows are rebuilt.
        setup(spaceList, allSpaceList);
    }

    public boolean hasSetuped() {
        return spaceList != null;
    }

    public void show() {
        // Cleared before showing so that changes from an earlier session are not reported again.
        updated = false;
        refreshViews();
        setVisibility(VISIBLE);
    }

    private void dismiss(TSpace1 space) {
        setVisibility(GONE);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(updated, space);
        }
    }

    private void refreshViews() {
        llAddedSpaces.removeAllViews();
        llMoreSpaces.removeAllViews();
        // Both lists must be non-null here, which only holds after setup.
        for (TSpace1 space : spaceList) {
            llAddedSpaces.addView(genSpaceItem(space, true));
        }
        for (TSpace1 space : allSpaceList) {
            // Membership uses TSpace1.equals, so a space equal to an added one is left out of the
            // second list even if it is a different object.
            if (!spaceList.contains(space)) {
                llMoreSpaces.addView(genSpaceItem(space, false));
            }
        }
    }

    private View genSpaceItem(final TSpace1 space, final boolean added) {
        View item = inflate(getContext(), R.layout.item_teaching_space_edit, null);
        TextView tvName = (TextView) item.findViewById(R.id.tv_space_name);
        TextView tvAction = (TextView) item.findViewById(R.id.tv_space_action);
        tvName.setText(space.getCategoryName() + "：" + space.getDisplayName());
        // Only added spaces can be picked; tapping one closes the panel and hands that space to
        // the listener.
        if (added) {
            tvName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(space);
                }
            });
        }
        // 锁定的空间不能移除
        if (added && !space.isDraggable()) {
            tvAction.setVisibility(GONE);
        } else {
            tvAction.setText(added ? R.string.remove_space : R.string.add_space);
            tvAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action toggles membership: an added row removes its space and a row from
                    // the second list adds it.
                    changeSpace(space, !added);
                }
            });
        }
        return item;
    }

    private void changeSpace(final TSpace1 space, boolean add) {
        if (add) {
            spaceList.add(space);
        } else {
            spaceList.remove(space);
        }
        // The space records its own state too, so the row saved to the local database matches the
        // list.
        space.setHasAdded(add);
        updated = true;
        refreshViews();
        // The database write runs off the UI thread after the views are rebuilt, so the screen
        // updates before the save finishes.
        new EasyLocalTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                TSpaceDao.getInstance().insertOrUpdateOneTspace(space);
                return null;
            }
        }.execute();
    }
}
