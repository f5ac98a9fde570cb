/*
 * Lets the user pick a topic. The full topic list is loaded once in the background and then
 * filtered as the user types. The chosen topic is returned to the caller wrapped in "#" with
 * result code 32. The typed text itself is also offered through tvInputTopic, so the user can
 * return any text, not only listed names. Back, the header button and both ways of choosing all
 * close with the same slide-down transition.
 */
package com.talnetec.ixvaren.ui.home.app.topic;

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

public class ChooseTopicActivity  extends BaseHeaderActivity {

	/**
	 * Holds the server's list, category headers included. It is null until getTopics succeeds.
	 */
	private List<Topic> topicListAll;
	private List<Topic> curTopicList;
	private EditText edtSearchTopicKey;
	private TextView tvInputTopic;
	private ListView lvTopils;
	private ChooseTopicAdapter adapter;
	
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
				// Each keystroke rebuilds the adapter from a fresh filter result. For example,
				// typing "art" keeps only the non-category topics whose names contain "art".
				curTopicList = searchTopic(s.toString());
				adapter = new ChooseTopicAdapter(ChooseTopicActivity.this, curTopicList);
				lvTopils.setAdapter(adapter);
				// The free-text option is hidden for empty input. Otherwise it shows the text
				// wrapped in "#", which is exactly the value returned when it is tapped.
				if(s.toString().equals("")) {
					tvInputTopic.setVisibility(View.GONE);
				} else {
					tvInputTopic.setVisibility(View.VISIBLE);
					tvInputTopic.setText("#"+s.toString()+"#");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		tvInputTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("topic", tvInputTopic.getText().toString());
				// Uses the same result code 32 as choosing a list item, so the caller gets both
				// choices the same way.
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
	
	/**
	 * Shows topics and category headers in one ListView. A recycled row keeps its TextView in its
	 * tag.
	 */
	public class ChooseTopicAdapter extends BaseAdapter{

		private Context context;
		private List<Topic> topics;
		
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final TextView tvName;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_choose_topic_list, null);
				tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(tvName);
			} else {
				tvName = (TextView) convertView.getTag();
			}
			final Topic topic = topics.get(position);
			// Both branches set every property because rows are recycled. Category headers are
			// disabled and lose their listener, and topic rows are re-enabled with a new listener.
			// Leaving out any setting would carry the other kind's look or click handling over.
			if (topic.isCategory()) {
				tvName.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
				tvName.setBackgroundResource(R.drawable.topic_category_bg);
				tvName.setTextSize(16);
				tvName.setEnabled(false);
				tvName.setText(topic.getName());
				tvName.setOnClickListener(null);

			} else {

				tvName.setBackgroundResource(R.drawable.topic_item_selector);
				tvName.setPadding(DensityUtil.dip2px(context, 15),
						DensityUtil.dip2px(context, 10), 0,
						DensityUtil.dip2px(context, 10));
				tvName.setTextSize(18);
				tvName.setText("#" + topic.getName() + "#");
				tvName.setEnabled(true);

				tvName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("topic", "#" + topic.getName() + "#");
						setResult(32, intent);
						finish();
						overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
					}
				});
			}
			return convertView;
		}
		
	}
	
	/**
	 * Before the data arrives, returns a new empty list. For an empty key, returns the full list
	 * instance, headers included. Otherwise, returns a new list of non-category topics whose names
	 * contain the key, case-sensitively.
	 */
	private List<Topic> searchTopic(String key) {
		if(topicListAll == null) {
			return new ArrayList<Topic>();
		}
		if(key.equals("")) {
			return topicListAll;
		}
		else{
			List<Topic> results = new ArrayList<Topic>();
			for(Topic t : topicListAll) {
				if(!t.isCategory() && t.getName().contains(key)) {
					results.add(t);
				}
			}
			return results;
		}
	}
	
	/**
	 * Kept so that onDestroy can cancel a load that is still running.
	 */
	private BizDataAsyncTask<List<Topic>> topicTask;
	private void getTopics() {
		topicTask = new BizDataAsyncTask<List<Topic>>(getSimpleLoadingView()) {
			@Override
			protected List<Topic> doExecute() throws ZYException, BizFailure {
				return WeiboBiz.retrieveTopics();
			}
			
			@Override
			protected void onExecuteSucceeded(List<Topic> result) {
				// Shows the full list, category headers included.
				topicListAll = result;
				curTopicList = topicListAll;
				adapter = new ChooseTopicAdapter(ChooseTopicActivity.this, curTopicList);
				lvTopils.setAdapter(adapter);
			}
		};
		topicTask.execute();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(topicTask != null) {
			topicTask.cancel(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the keyboard on the search field each time the activity comes to the front.
		SoftInputUtil.showSoftKeyboard(edtSearchTopicKey);
	}
}
