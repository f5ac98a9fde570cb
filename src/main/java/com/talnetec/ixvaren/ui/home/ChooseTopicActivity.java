/*
 * Lets the user pick a topic from a list loaded in the background or type a new one, then returns
 * it wrapped in # marks under result code 32. getTopics fills topicListAll; each keystroke filters
 * it through searchTopic, rebuilds the adapter and shows a "#text#" row that returns the typed
 * text as is. Both the typed row and a tapped list item call setResult, finish and the slide-down
 * animation themselves.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.Topic;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;

import java.util.ArrayList;
import java.util.List;

public class ChooseTopicActivity extends BaseHeaderActivity {
	private EditText edtSearchTopicKey;
	private ListView lvTopils;
	/**
	 * Null until the load succeeds; may hold category rows mixed with topics.
	 */
	private List<Topic> topicListAll;
	private List<Topic> curTopicList;
	private ChooseTopicAdapter adapter;
	private BizDataAsyncTask<List<Topic>> topicTask;
	private TextView tvInputTopic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_topic);
		setHeaderCenterTextRes(R.string.insert_topic);
		edtSearchTopicKey = (EditText) findViewById(R.id.edt_search_topic_key);
		tvInputTopic = (TextView) findViewById(R.id.tv_input_topic);
		lvTopils = (ListView) findViewById(R.id.lv_topics);
		
		edtSearchTopicKey.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A new adapter per keystroke rather than a notify, since searchTopic may return
				// topicListAll itself or a new list.
				curTopicList = searchTopic(s.toString());
				adapter = new ChooseTopicAdapter(ChooseTopicActivity.this, curTopicList);
				lvTopils.setAdapter(adapter);
				if (s.toString().equals("")) {
					tvInputTopic.setVisibility(View.GONE);
				} else {
					tvInputTopic.setVisibility(View.VISIBLE);
					// The shown text already carries the # marks, so the click handler returns it
					// unchanged.
					tvInputTopic.setText("#" + s.toString() + "#");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		tvInputTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("topic", tvInputTopic.getText().toString());
				setResult(32, intent); 
				finish();
				overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
			}
		});
		
		getTopics();
	}

	@Override
	protected void onClickHeaderLeft() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}
	
	private List<Topic> searchTopic(String searchKey) {
		// Before the load finishes, searching shows an empty list.
		if (topicListAll == null) {
			return new ArrayList<Topic>();
		}
		if (searchKey.equals("")) {
			// An empty key returns the full list itself, category rows included.
			return topicListAll;
		}
		List<Topic> reastTopicList = new ArrayList<Topic>();
		for (Topic topic : topicListAll) {
			if (! topic.isCategory()) {
				// Case-sensitive substring match on non-category topics only: key ab matches tab
				// but not AB.
				if (topic.getName().contains(searchKey)) {
					reastTopicList.add(topic);
				}
			}
		}
		return reastTopicList;
	}
	
	private void getTopics() {
		topicTask = new BizDataAsyncTask<List<Topic>>(getSimpleLoadingView()) {
			@Override
			protected List<Topic> doExecute() throws ZYException, BizFailure {
				return WeiboBiz.retrieveTopics();
			}

			@Override
			protected void onExecuteSucceeded(List<Topic> result) {
				topicListAll = result;
				curTopicList = topicListAll;
				adapter = new ChooseTopicAdapter(ChooseTopicActivity.this, curTopicList);
				lvTopils.setAdapter(adapter);
			}
		};
		topicTask.execute();
	}

	public class ChooseTopicAdapter extends BaseAdapter {
		private List<Topic> topics;
		private Context context;

		public ChooseTopicAdapter(Context context, List<Topic> topics) {
			this.context = context;
			this.topics = topics;
		}

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			return topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_choose_topic_list, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final Topic topic = topics.get(position);
			// Rows are recycled, so each branch resets padding, background, size, enabled state
			// and listener; clearing the listener keeps a reused header from returning an old
			// topic.
			if (topic.isCategory()) {
				vh.tvTopicName.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
				vh.tvTopicName.setBackgroundResource(R.drawable.topic_category_bg);
				vh.tvTopicName.setTextSize(16);
				vh.tvTopicName.setEnabled(false);
				vh.tvTopicName.setText(topic.getName());
				vh.tvTopicName.setOnClickListener(null);
			} else {
				vh.tvTopicName.setBackgroundResource(R.drawable.topic_item_selector);
				vh.tvTopicName.setPadding(DensityUtil.dip2px(context, 15), 
							 	DensityUtil.dip2px(context, 10), 
							 	0, DensityUtil.dip2px(context, 10));
				vh.tvTopicName.setTextSize(18);
				vh.tvTopicName.setText("#" + topic.getName() + "#");
				vh.tvTopicName.setEnabled(true);
				vh.tvTopicName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Wraps the name in # to match what the typed-topic row returns.
						intent.putExtra("topic", "#" + topic.getName() + "#");
						setResult(32, intent); 
						finish();
						overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
					}
				});
			}

			return convertView;
		}

		private class ViewHolder {
			TextView tvTopicName;

			public ViewHolder(View convertView) {
				tvTopicName = (TextView) convertView.findViewById(R.id.tv_name);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back also plays the slide-down exit.
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (topicTask != null) {
			// Cancels a topic load still in flight when the screen is destroyed.
			topicTask.cancel(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the keyboard for the search box each time the screen returns to the front.
		SoftInputUtil.showSoftKeyboard(edtSearchTopicKey);
	}
}
