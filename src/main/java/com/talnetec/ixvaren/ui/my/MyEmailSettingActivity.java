/*
 * Edits an email address passed in under KEY_USER_EMAIL, and on finishing returns the trimmed text
 * under the same key with RESULT_OK.
 */
package com.talnetec.ixvaren.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;

public class MyEmailSettingActivity extends BaseHeaderActivity {
    /**
     * The same key names both the incoming extra and the extra in the returned result.
     */
    public static final String KEY_USER_EMAIL = "key_user_email";

    private EditText edtEmail;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_email_setting);
        setHeaderCenterTextRes(R.string.my_email);

        email = getIntent().getStringExtra(KEY_USER_EMAIL);
        edtEmail = findViewById(R.id.edt_my_email);
        findViewById(R.id.iv_clear_email_words).setOnClickListener(this);

        edtEmail.setText(email);
        // Places the cursor after the existing text. With no extra, the field starts empty and the
        // cursor sits at 0.
        edtEmail.setSelection(edtEmail.length());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_clear_email_words) {
            edtEmail.setText("");
        }
    }

    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        Intent data = new Intent();
        data.putExtra(KEY_USER_EMAIL, edtEmail.getText().toString().trim());
        // The result is always RESULT_OK, even if the text is unchanged; a cleared field returns
        // an empty string.
        setResult(RESULT_OK, data);
    }
}
