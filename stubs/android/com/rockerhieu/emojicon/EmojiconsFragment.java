/*
 * Stand-in for the emojicon library's EmojiconsFragment (com.rockerhieu.emojicon), which no
 * registry here serves. The emoji panel: an EmojiconGridFragment and a backspace key, which tells
 * the activity if it implements OnEmojiconBackspaceClickedListener. input and backspace edit an
 * EditText at its cursor.
 */
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    private int gridContainerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The panel is one grid and a backspace key, where the library's panel pages through tabs
        // of emoji categories, recently used emoji among them.
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        FrameLayout gridContainer = new FrameLayout(getActivity());
        gridContainerId = View.generateViewId();
        gridContainer.setId(gridContainerId);
        panel.addView(gridContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView backspace = new TextView(getActivity());
        backspace.setText("\u232B");
        backspace.setTextSize(24);
        backspace.setGravity(Gravity.CENTER);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
                    ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
                }
            }
        });
        panel.addView(backspace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(gridContainerId) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(gridContainerId, new EmojiconGridFragment()).commit();
        }
    }

    /** Puts the emoji in place of the selection, or at the cursor. */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        Editable text = editText.getText();
        if (start < 0) {
            text.append(emojicon.getEmoji());
        } else {
            text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
        }
    }

    /** Deletes the selection, or the one character (a whole emoji) before the cursor. */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        // The text is edited here directly, where the library's backspace dispatches a KEYCODE_DEL
        // key event to the EditText, so no key event reaches the field's key listeners.
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            text.delete(start - Character.charCount(Character.codePointBefore(text, start)), start);
        }
    }
}
