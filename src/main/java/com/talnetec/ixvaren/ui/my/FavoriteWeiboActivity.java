/*
 * Shows the favorite weibo screen: it sets the header title, then attaches a UserWeiboAdapter over
 * an empty list to a FavoriteWeiboListView.
 */
package com.talnetec.ixvaren.ui.my;

import android.os.Bundle;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteWeiboActivity extends BaseHeaderActivity {

    private FavoriteWeiboListView lvFavoriteWeibo;
    private List<BaseModel> weiboList;
    private ZYAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite_weibo);
        setHeaderCenterTextRes(R.string.my_favorite_weibo);
        init();
    }

    private void init() {
        lvFavoriteWeibo = (FavoriteWeiboListView) findViewById(R.id.lv_favorite_weibo);
        // Starts empty, and this class adds nothing to the list itself.
        weiboList = new ArrayList<BaseModel>();

        adapter = new UserWeiboAdapter(weiboList, this);
        lvFavoriteWeibo.setAdapter(adapter);
    }

}
