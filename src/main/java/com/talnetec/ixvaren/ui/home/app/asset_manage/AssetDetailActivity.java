/*
 * Shows one asset passed as "asset_obj": its text fields, the service period, a picture grid and a
 * thumbnail of its first video. Edit and delete are offered only when AssetSearchActivity's static
 * authority exists and allows editing. Edit opens AssetCreateActivity with the same asset; changes
 * come back as an UpdateAssetEvent on the main thread, which replaces the held asset and redraws
 * through showAsset. Delete asks for confirmation, calls the server in the background, then posts
 * DeleteAssetEvent and closes.
 */
package com.talnetec.ixvaren.ui.home.app.asset_manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.AssetsManageBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.jobs.event.DeleteAssetEvent;
import com.talnetec.ixvaren.jobs.event.UpdateAssetEvent;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.AttachVideo;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.asset_manage.model.Asset;
import com.talnetec.ixvaren.ui.home.app.live.PlayVideoActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 资产详情（extra "asset_obj"）：各项信息、图片和视频。有编辑权限时可编辑、删除。
 */
public class AssetDetailActivity extends BaseHeaderActivity {
    /**
     * Replaced whenever a matching UpdateAssetEvent arrives; every view is drawn from it.
     */
    private Asset asset;
    /**
     * Shared with the adapter; showAsset refills it in place so the grid sees new pictures.
     */
    private ArrayList<AttachPic> picList = new ArrayList<AttachPic>();
    private AssetAttachPicAdapter adapter;
    private ImageView ivVideo;
    /**
     * Formats both ends of the service period in showAsset.
     */
    private SimpleDateFormat sfDate = new SimpleDateFormat("yyyy:MM:dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_detail);
        setHeaderCenterTextRes(R.string.asset_detail);
        asset = (Asset) getIntent().getSerializableExtra("asset_obj");

        // A null authority counts as no permission, so the header button stays unset and delete is
        // hidden.
        boolean canEdit = AssetSearchActivity.authority != null && AssetSearchActivity.authority.canEdit();
        if (canEdit) {
            setHeaderRightTextRes(R.string.asset_edit);
            // The activity is the click listener, and onClick dispatches by view id.
            findViewById(R.id.tv_delete).setOnClickListener(this);
        } else {
            findViewById(R.id.tv_delete).setVisibility(View.GONE);
        }
        ivVideo = (ImageView) findViewById(R.id.iv_video);
        ivVideo.setOnClickListener(this);
        // The adapter is left non-editable here, so it shows no add cell or delete icons and never
        // casts this activity to AssetCreateActivity.
        adapter = new AssetAttachPicAdapter(picList, this);
        ((GridView) findViewById(R.id.gv_image)).setAdapter(adapter);
        showAsset();
    }

    /**
     * Redraws everything from asset, so it can run again after an update. Service times are taken
     * as seconds and multiplied by 1000L into long milliseconds for Date; for example, 1600000000
     * becomes 1600000000000, beyond int range.
     */
    private void showAsset() {
        ((TextView) findViewById(R.id.tv_name)).setText(asset.getRemark());
        ((TextView) findViewById(R.id.tv_alias_remark)).setText(asset.getAliasRemark());
        ((TextView) findViewById(R.id.tv_model)).setText(asset.getModel());
        ((TextView) findViewById(R.id.tv_sn)).setText(asset.getSn());
        ((TextView) findViewById(R.id.tv_ssbm)).setText(asset.getDept());
        ((TextView) findViewById(R.id.tv_integrator)).setText(asset.getIntegrator());
        ((TextView) findViewById(R.id.tv_location)).setText(asset.getArea() + " " + asset.getBuilding() + " "
                + asset.getLocation());
        ((TextView) findViewById(R.id.tv_service_time)).setText(
                sfDate.format(new Date(asset.getServiceBeginTime() * 1000L)) + " - "
                        + sfDate.format(new Date(asset.getServiceEndTime() * 1000L)));
        picList.clear();
        picList.addAll(asset.getAttachPicList());
        adapter.notifyDataSetChanged();
        // Only the first video is shown and played. The thumbnail is GONE when there are none, so
        // it cannot be tapped.
        if (asset.getAttachVideos().isEmpty()) {
            ivVideo.setVisibility(View.GONE);
        } else {
            ivVideo.setVisibility(View.VISIBLE);
            LoadImageUtil.loadImage(this, asset.getAttachVideos().get(0).getImageUrl(),
                    R.drawable.default_video_icon, R.drawable.default_video_icon, ivVideo);
        }
    }

    @Override
    protected void onClickHeaderRight() {
        Intent intent = new Intent(this, AssetCreateActivity.class);
        intent.putExtra("asset_obj", asset);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base activity handles its own header views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_video:
                // Reachable only when a video exists, because ivVideo is GONE otherwise.
                AttachVideo video = asset.getAttachVideos().get(0);
                Intent intent = new Intent(this, PlayVideoActivity.class);
                intent.putExtra("url", video.getVideoPlayUrl());
                intent.putExtra("title", video.getName());
                startActivity(intent);
                break;
            case R.id.tv_delete:
                new PromptOkCancel(this) {
                    @Override
                    protected void onOk() {
                        delete();
                    }
                }.show(R.string.prompt, R.string.asset_confirm_delete);
                break;
        }
    }

    private void delete() {
        // The event, the toast and finish happen only in the success callback, so on failure the
        // screen stays open.
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                AssetsManageBiz.delete(asset.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Posted before finish so lists that show this asset can drop it.
                EventBus.getDefault().post(new DeleteAssetEvent(asset));
                App.Logger.t(AssetDetailActivity.this, R.string.asset_delete_success);
                finish();
            }
        }.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateAssetEvent(UpdateAssetEvent event) {
        // Matched with Asset.equals, then the event's instance replaces the held one so later
        // edits and deletes use the updated data.
        if (asset.equals(event.getAsset())) {
            asset = event.getAsset();
            showAsset();
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
