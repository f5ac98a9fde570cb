/*
 * Subclasses implement onOK to receive the comment; each call to show builds a new AlertDialog
 * around a single EditText.
 */
package com.talnetec.ixvaren.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.talnetec.ixvaren.R;

/**
 * 分享前输入附言的对话框，确定后把附言（可以为空）交给 onOK
 */
public abstract class ShareCommentDialog {

    public abstract void onOK(String comment);

    public void show(Context context, int titleRes) {
        final EditText edtComment = new EditText(context);
        edtComment.setHint(R.string.share_comment_hint);
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(edtComment)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed first, so whitespace-only input arrives as an empty
                        // string; Cancel never calls onOK.
                        onOK(edtComment.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
