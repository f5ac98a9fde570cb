/*
 * Shows a fixed image from a drawable resource under the my_portrait header title; no user data is
 * loaded.
 */
package com.talnetec.ixvaren.ui.my;

import android.os.Bundle;
import android.widget.ImageView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;

/**
 * 我的画像界面
 */
public class MyPortraitActivity extends BaseHeaderActivity{

    private ImageView ivMyPortrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myportrait);
        setHeaderCenterTextRes(R.string.my_portrait);
        ivMyPortrait=findViewById(R.id.iv_myportrait);
        ivMyPortrait.setImageResource(R.drawable.my_portrait);
    }
}
