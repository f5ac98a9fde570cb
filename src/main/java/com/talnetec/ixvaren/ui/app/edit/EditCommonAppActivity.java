/*
 * Shows every locally stored app in a three-column grid under category headers and lets the user
 * switch each app's added-to-home flag; the header's right button saves. A background task reads
 * the apps, groups them with AppUtil, sorts the categories and flattens them into header and app
 * sections, and the adapter is built on the main thread. The section entries wrap the same ZyApp
 * objects held in allAppList, so flag changes made in the grid are what saving reads. Saving
 * rewrites the stored apps, posts the selected ones in OnAddAppShortcutOkEvent and closes the
 * screen.
 */
package com.talnetec.ixvaren.ui.app.edit;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.local.data.ZyAppDao;
import com.talnetec.ixvaren.model.ZyApp;
import com.talnetec.ixvaren.model.ZyApp.AppCategory;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.app.AppUtil;
import com.talnetec.ixvaren.ui.app.edit.adapter.AppEditAdapter;
import com.talnetec.ixvaren.ui.app.edit.adapter.AppEditSection;
import com.talnetec.ixvaren.ui.app.edit.adapter.decoration.GridSectionAverageGapItemDecoration;
import com.talnetec.ixvaren.ui.home.event.OnAddAppShortcutOkEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditCommonAppActivity extends BaseHeaderActivity {

    private RecyclerView rvAppList;
    private AppEditAdapter adapter;

    private ZyAppDao zyAppDao = ZyAppDao.getInstance();
    /**
     * The load task fills this. Saving reads the isAddedToHome flags that the grid's child clicks
     * set on these same objects.
     */
    private List<ZyApp> allAppList;
    /**
     * A flat list with each category header followed by its apps. The adapter is built on this
     * list, so click positions index straight into it.
     */
    private List<AppEditSection> sectionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_common_app);
        setHeaderCenterTextRes(R.string.shortcut_add);
        setHeaderRightTextRes(R.string.ok);
        init();
        loadLocalAppList();
    }

    private void init() {
        rvAppList = (RecyclerView) findViewById(R.id.rv_app_list);
        rvAppList.setLayoutManager(new GridLayoutManager(this, 3));
        rvAppList.addItemDecoration(new GridSectionAverageGapItemDecoration(0, 0, 0, 0));
    }

    private void loadLocalAppList() {
        getSimpleLoadingView().show();

        new EasyLocalTask<Void, Void>() {

            @Override
            protected void onPreExecute() {
                getSimpleLoadingView().show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                allAppList = zyAppDao.getAllApps();
                HashMap<AppCategory, List<ZyApp>> map = AppUtil.groupingZyApps(allAppList);

                // Arrays.sort orders the keys by AppCategory's natural ordering, which fixes the
                // section order instead of relying on HashMap iteration order.
                Object[] array = map.keySet().toArray();
                Arrays.sort(array);

                sectionList = new ArrayList<>();

                for (Object key : array) {
                    AppCategory category = (AppCategory) key;
                    // The header section shows the category name, and the category's apps follow
                    // it in the order AppUtil returned them.
                    sectionList.add(new AppEditSection(true, category.getName()));

                    for (ZyApp app : map.get(category)) {
                        sectionList.add(new AppEditSection(app));
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                getSimpleLoadingView().hide();

                // The adapter gets one layout for app items and one for category headers, over the
                // same sectionList the click handlers read.
                adapter = new AppEditAdapter(R.layout.item_shortcut_add_app_app_item,
                        R.layout.item_shortcut_add_app_category, sectionList);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Clicks on headers are ignored; clicking the body of an app item opens
                        // that app through onClickApp.
                        AppEditSection section = sectionList.get(position);
                        if (section.isHeader) {
                            return;
                        }

                        ZyApp zyApp = section.t;
                        zyApp.onClickApp(EditCommonAppActivity.this);
                    }
                });


                adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        AppEditSection section = sectionList.get(position);
                        if (section.isHeader) {
                            return;
                        }
                        ZyApp t = section.t;
                        // A child-view click flips the flag on the shared ZyApp.
                        // notifyDataSetChanged then redraws the whole grid to show the new state.
                        t.setAddedToHome(!t.isAddedToHome());
                        adapter.notifyDataSetChanged();
                    }
                });

                rvAppList.setAdapter(adapter);

            }
        }.execute();
    }


    @Override
    protected void onClickHeaderRight() {
        getSimpleLoadingView().show();

        // The selection is collected on the main thread before the save task starts, and the
        // task's completion step posts this same list.
        final ArrayList<ZyApp> selectedAppList = new ArrayList<>();
        for (ZyApp app : allAppList) {
            if (app.isAddedToHome()) {
                selectedAppList.add(app);
            }
        }

        new EasyLocalTask<Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // The DAO is cleared and then given the full list back, not just the selected
                // apps, so every app is stored with its current flag.
                zyAppDao.clear();
                zyAppDao.insertOrUpdateApps(allAppList);
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                getSimpleLoadingView().hide();
                // Listeners receive only the apps marked as added to home; the activity closes
                // after posting.
                EventBus.getDefault().post(new OnAddAppShortcutOkEvent(selectedAppList));
                finish();
            }
        }.execute();
    }
}
