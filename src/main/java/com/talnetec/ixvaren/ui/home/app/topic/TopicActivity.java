/*
 * A topic browser with a grid of hot topics in a header above a paged list of topics. Tapping
 * either kind opens TopicWeiboActivity with the topic name wrapped in "#". onCreate gives the list
 * the app id and organization id from the launching intent, then loads the hot topics in the
 * background. The grid and list adapters are set only when that load succeeds; on failure, the
 * activity finishes.
 */
package com.talnetec.ixvaren.ui.home.app.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Topic;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends BaseHeaderActivity {

	private TopicListView lvTopics;
	/**
	 * Handed to TopicAdapter empty; this activity never adds anything to it itself.
	 */
	private List<BaseModel> topics;
	private GridView gvHotTopic;
	private List<BaseModel> hotTopicList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		setHeaderCenterTextRes(R.string.topic);

		init();

		retrieveHotTopics();
	}

	private void init() {

		lvTopics = (TopicListView) findViewById(R.id.lv_topics);

		String appId = getIntent().getStringExtra("app_id");
		lvTopics.setAppId(appId);

		topics = new ArrayList<>();
		// Falls back to the official organization when the intent carries no organization id.
		lvTopics.setOrgId(getIntent().getIntExtra("organization_id",
				AppConfig.OFFICIAL_ORG_ID));

		initHeaderView();


	}

	/**
	 * addHeaderView runs here, before setAdapter in retrieveHotTopics, which is the order older
	 * ListView versions require. While the grid has no items, it shows the "no topics" prompt
	 * instead.
	 */
	private void initHeaderView() {
		View headerView = View.inflate(this, R.layout.topic_list_header_view,
				null);
		gvHotTopic = (GridView) headerView.findViewById(R.id.gv_hot_topic);
		gvHotTopic.setEmptyView(headerView
				.findViewById(R.id.tv_prompt_topic_none));
		lvTopics.addHeaderView(headerView);
	}

	private void retrieveHotTopics() {

		new BizDataAsyncTask<List<BaseModel>>(getSimpleLoadingView()) {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					finish();
				}
			}

			@Override
			protected List<BaseModel> doExecute() throws ZYException,
					BizFailure {
				return WeiboBiz.retrieveSimpleHotTopics();
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				hotTopicList = result;
				gvHotTopic.setAdapter(new HotTopicAdapter(hotTopicList,
						TopicActivity.this));

				gvHotTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes the same list the grid adapter was built from. The cast
						// requires every hot-topic entry to be a Topic.
						Topic topic = (Topic) hotTopicList.get(position);

						Intent intent = new Intent(TopicActivity.this,
								TopicWeiboActivity.class);
						intent.putExtra("topic", "#" + topic.getName() + "#");
						startActivity(intent);
					}
				});

				// Setting the list adapter only here keeps it after the header was added in
				// initHeaderView.
				lvTopics.setAdapter(new TopicAdapter(topics,
						TopicActivity.this));
			};
		}.execute();
	}

	/**
	 * The inflated cell's root is the TextView itself, so it serves as its own tag.
	 */
	public class HotTopicAdapter extends ZYAdapter {

		public HotTopicAdapter(List<BaseModel> baseModelList, Context context) {
			super(baseModelList, context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TextView tvTopic;
			if (convertView == null) {
				convertView = View.inflate(TopicActivity.this,
						R.layout.topic_list_header_view_item, null);
				tvTopic = (TextView) convertView;
				convertView.setTag(tvTopic);
			} else {
				tvTopic = (TextView) convertView.getTag();
			}

			Topic t = (Topic) baseModelList.get(position);
			tvTopic.setText(t.getName());
			return convertView;
		}

	}

	public class TopicAdapter extends ZYAdapter {
		public TopicAdapter(List<BaseModel> baseModelList, Context context) {
			super(baseModelList, context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_topic_list,
						null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_topic_name);
				holder.tvWeibo = (TextView) convertView
						.findViewById(R.id.tv_weibo_content);
				holder.tvCreator = (TextView) convertView
						.findViewById(R.id.tv_creator_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Topic topic = (Topic) baseModelList.get(position);
			String topicName = "#" + topic.getName() + "#";
			holder.tvName.setText(topicName);
			String weibo = topic.getWeiboContent();
			holder.tvWeibo.setText(weibo);
			holder.tvCreator.setText("@" + topic.getMakerName());

			// The "#"-wrapped name is stored under a resource-id key so the shared listener can
			// read it back. A plain setTag would overwrite the ViewHolder.
			convertView.setTag(R.string.about, topicName);
			convertView.setOnClickListener(topicItemListener);
			return convertView;
		}

		/**
		 * One listener instance serves every row and reads the topic name from the tapped view.
		 */
		View.OnClickListener topicItemListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String topicName = (String) v.getTag(R.string.about);
				// 跳转到微博列表
				Intent intent = new Intent(context, TopicWeiboActivity.class);
				intent.putExtra("topic", topicName);
				startActivity(intent);

			}
		};

	}

	/**
	 * Caches the three text fields of a recycled list row.
	 */
	private class ViewHolder {
		TextView tvName;
		TextView tvWeibo;
		TextView tvCreator;
	}

}
