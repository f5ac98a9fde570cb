/*
 * Shows a permission prompt dialog with a title, a message and two actions: one opens the app's
 * system info page and the other cancels. The constructor stores the texts and callback, then
 * builds the view immediately, so the text displayed is whatever was passed to the constructor.
 * genGotoSettingContent fills the shared settings hint with the app's label, and the subclasses
 * use it to build their messages.
 */
package cn.ixvaren.android.utils.permission.prompt.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.IntentUtil;

public class BasePermissionDialog extends Dialog {
    /**
     * Template for the settings hint, in which the ? marks where the app's label goes.
     */
    public static final String GO_TO_SETTING_DESC = "请在“系统设置-应用-?-权限管理”中开启权限";
    protected Activity act;
    protected String title;
    protected String message;
    protected Callback callback;

    public BasePermissionDialog(Activity activity, String title, String message, Callback callback) {
        super(activity);
        this.act = activity;
        this.title = title;
        this.message = message;
        this.callback = callback;
        init();
    }

    public BasePermissionDialog(Activity activity, String title, String message) {
        this(activity, title, message, null);
    }

    private void init() {
        // Title and message come from the fields just set by the constructor, which is why init
        // runs last there.
        View view = View.inflate(act, R.layout.permission_dialog, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        tvMessage.setText(message);
        int[] pixel = new int[2];
        DeviceUtil.getScreenSize(act, pixel);
        // The content width is three quarters of the first value DeviceUtil fills in, using
        // integer division, so 1080 gives 810 and 1001 gives 750. The height wraps the content.
        int newWidth = pixel[0] * 3 / 4;
        LinearLayout llContent = (LinearLayout) view.findViewById(R.id.ll_content);
        llContent.setLayoutParams(new LinearLayout.LayoutParams(newWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        findViewById(R.id.tv_goto_app_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button never calls the callback; it only opens the app info page and closes
                // the dialog.
                IntentUtil.openAppInfoView(act);
                dismiss();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback may be null, as it is after the three-argument constructor.
                if(callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });
    }

    public String getTitle() {
        return title;
    }

    /**
     * Replaces the stored title and returns this so calls can be chained.
     */
    public BasePermissionDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public BasePermissionDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public Callback getCallback() {
        return callback;
    }

    public BasePermissionDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public static String genGotoSettingContent(Context context) {
        // Loads the app's label through the package manager and substitutes it for every "?" in the template.
        return GO_TO_SETTING_DESC.replace("?", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }

    public interface Callback {
        public void onCancel();
    }
}
