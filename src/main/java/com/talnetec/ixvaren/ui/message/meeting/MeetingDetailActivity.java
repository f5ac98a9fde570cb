/*
 * Shows the details of one Meeting passed in the launching Intent under the extra "meeting": its
 * logo, creator, name, remark, start time and address, plus a switch for comment notices. onCreate
 * reads the extra before calling init, because init reads the meeting's fields straight away. The
 * switch's state is kept in AppLocalCache under the meeting id, and each change of it also posts
 * an OnCachedMessageDraftEvent on the default EventBus.
 */
package com.talnetec.ixvaren.ui.message.meeting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.SwitchButton;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.ixvaren.util.CommonOperation;

import org.greenrobot.eventbus.EventBus;

public class MeetingDetailActivity extends BaseHeaderActivity {

	// 服务对象
	private Meeting serving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init runs, since every findViewById call in init looks up
		// views from this layout.
		setContentView(R.layout.activity_meeting_detail);
		setHeaderCenterTextRes(R.string.meeting_detail);
		
		// 获取到服务对象
		serving = (Meeting) getIntent().getSerializableExtra("meeting");
		// 初始化各控件
		init();
		// 服务详细
		setServingData();
	}

	/**
	 * 初始化
	 */
	private final void init() {
		// LOGO
		ImageView ivLogo = (ImageView) findViewById(R.id.iv_serving_detail_logo);
		LoadImageUtil.loadImage(this, serving.getLogo(),
				R.drawable.default_serving_logo, R.drawable.default_serving_logo,
				ivLogo);

		// 服务发布者
		LinearLayout llSender = (LinearLayout) findViewById(R.id.ll_creator);
		// The creator row appears only when a creator name is present, so a meeting with no
		// creator shows no clickable row at all.
		if(serving.getCreatorName() != null) {
			llSender.setVisibility(View.VISIBLE);
			TextView tvSender = (TextView) findViewById(R.id.tv_creator);
			tvSender.setText(serving.getCreatorName());
			llSender.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads serving at click time, so the creator id passed to the user page is
					// that of the meeting shown now.
					CommonOperation.showUserInfo(MeetingDetailActivity.this, serving.getCreatorId());
				}
			});
		}else {
			llSender.setVisibility(View.GONE);
		}
		
		// 服务名称
		TextView tvName = (TextView) findViewById(R.id.tv_serving_detail_name);
		tvName.setText(serving.getName());

		// 服务描述
		TextView tvContent = (TextView) findViewById(R.id.tv_serving_detail_content);
		tvContent.setText(serving.getRemark());

		// 开始时间
		TextView beginTime = (TextView) findViewById(R.id.tv_begin_time);
		beginTime.setText(serving.getAtime());

		// 地址
		TextView address = (TextView) findViewById(R.id.tv_address);
		address.setText(serving.getAddress());

		// 初始化切换按钮
		final SwitchButton switchNotice = (SwitchButton) findViewById(R.id.switch_new_pl_notice);
		// The checked state is set before the listener is attached, so loading the cached flag
		// never reaches the listener and never re-saves the flag or posts an event.
		switchNotice.setChecked(AppLocalCache.getMeetingIfNotify(serving
				.getId()));
		switchNotice
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 缓存该服务中评论是否进行通知
						AppLocalCache.saveMeetingIfNotify(serving.getId(), isChecked);
						// Posted after the flag is saved, so any subscriber that reads the cache
						// on this event sees the new value.
						EventBus.getDefault().post(new OnCachedMessageDraftEvent());
					}
				});

	}

	/**
	 * 设置服务信息
	 */
	private final void setServingData() {

	}

}
