/*
 * Shows the locally stored drafts from WeiboDraftDao in a list with an empty-state label, and
 * opens a tapped draft in CreateWeiboActivity so it can be edited. The drafts list is shared
 * between the activity and its inner adapter, and loadDrafts refills it in place and notifies.
 * Drafts reload at creation and whenever an OnUpdateOneWeiboDraftEvent arrives on the main thread,
 * so drafts changed elsewhere appear while this screen is open.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.data.WeiboDraftDao;
import com.talnetec.ixvaren.model.WeiboDraft;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.event.OnUpdateOneWeiboDraftEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 草稿箱：未发出的微博、转发和评论。点击在发布界面中打开，可修改后再次发送
 */
public class WeiboDraftListActivity extends BaseHeaderActivity {
    /**
     * This is a single list instance that DraftAdapter reads directly. It is cleared and refilled,
     * never replaced, so the adapter always sees current data.
     */
    private List<WeiboDraft> drafts = new ArrayList<WeiboDraft>();
    private DraftAdapter adapter;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_draft_list);
        setHeaderCenterTextRes(R.string.drafts);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        ListView lvDraft = (ListView) findViewById(R.id.lv_draft);
        adapter = new DraftAdapter(this);
        lvDraft.setAdapter(adapter);
        lvDraft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WeiboDraftListActivity.this, CreateWeiboActivity.class);
                // The position maps straight into drafts because no header views are added to this
                // list here.
                intent.putExtra("weibo_draft", drafts.get(position));
                startActivity(intent);
            }
        });
        loadDrafts();
    }

    private void loadDrafts() {
        drafts.clear();
        // Reads from the DAO on the calling thread, which is the main thread both in onCreate and
        // in the event handler.
        drafts.addAll(WeiboDraftDao.getInstance().getDrafts());
        adapter.notifyDataSetChanged();
        // Toggled after the refill so the label matches the new count.
        tvEmpty.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * MAIN thread mode is needed because loadDrafts touches the adapter and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateOneWeiboDraftEvent(OnUpdateOneWeiboDraftEvent event) {
        loadDrafts();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    /**
     * Holds no data of its own and reads the outer drafts list, so it changes only through
     * loadDrafts.
     */
    private class DraftAdapter extends BaseAdapter {
        private Context context;

        DraftAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return drafts.size();
        }

        @Override
        public Object getItem(int position) {
            return drafts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_weibo_draft, null);
            }
            WeiboDraft draft = drafts.get(position);
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(draft.getContent());
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(DatetimeUtil.convertDateTime(draft.getCtime()));
            return convertView;
        }
    }
}
