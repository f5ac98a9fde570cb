/*
 * Builds the home tab's app area: a grid of the apps the user has added to home, plus one section
 * per category listing every known app. On setup it reads the local app table. If the table has
 * rows, the grid is filled from it and a silent network refresh follows; otherwise a full network
 * retrieval fills both lists. Both network paths merge platform apps from OPAppService with apps
 * from AppBiz, write the result through ZyAppDao and post OnPostUpdateAppListEvent. homeAppList is
 * shared with the grid adapter, so later updates replace its contents in place and then notify the
 * adapter.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.centerplatform.exceptions.OPException;
import cn.ixvaren.centerplatform.exceptions.OPTokenException;
import cn.ixvaren.centerplatform.model.OPApp;
import cn.ixvaren.centerplatform.services.OPAppService;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.AppBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.event.OnPostUpdateAppListEvent;
import com.talnetec.ixvaren.local.data.ZyAppDao;
import com.talnetec.ixvaren.model.ZyApp;
import com.talnetec.ixvaren.ui.app.edit.EditCommonAppActivity;
import com.talnetec.ixvaren.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HomeAppHelper2 {
    /**
     * Adapter of the home grid; it stays null until the first load of home apps finishes.
     */
    private HomeAppAdapter adapter;
    private GridView gvApp;
    private TextView tvPromptApp;
    private LinearLayout llAppContainer;
    private Context context;
    /**
     * Apps shown in the home grid, in grid order. The adapter holds this same list object, so once
     * an adapter exists the list is cleared and refilled rather than replaced.
     */
    private ArrayList<ZyApp> homeAppList;
    /**
     * Every known app, whether on home or not; buildAppData groups it by category into the
     * sections below the grid.
     */
    private ArrayList<ZyApp> homeAllAppList;
    /**
     * True while retrieveAllApps or retrieveAllAppsSilently is running. It is set in onPreExecute
     * and cleared in onPostExecute, and it makes a silent refresh return early instead of
     * overlapping a running retrieval.
     */
    private boolean isRetrievingApp;
    private boolean begingShowLocked;

    /**
     * Maps each category to its apps and is rebuilt from homeAllAppList by buildAppData. An app
     * with several categories sits in several buckets.
     */
    private Map<ZyApp.AppCategory, List<ZyApp>> appMap 
    	= new HashMap<>();
    private ZyAppDao zyAppDao = ZyAppDao.getInstance();
    
    public HomeAppHelper2(BaseFragment fragment) {
        initView(fragment);
    }

    private void initView(BaseFragment fragment) {
        context = fragment.getActivity();
        gvApp = (GridView) fragment.findViewById(R.id.gv_app);
        llAppContainer = (LinearLayout) fragment.findViewById(R.id.ll_app_container);
        tvPromptApp = (TextView) fragment.findViewById(R.id.tv_prompt_app);

        // Tapping the prompt starts a full retrieval; this is the retry path once the prompt shows
        // the reload message after a failed load.
        tvPromptApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrieveAllApps();
            }
        });

        gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the list size are apps. A position equal to the size, one past
                // the last app, opens EditCommonAppActivity, and any later position is ignored.
                if (position < homeAppList.size()) {
                    ZyApp app = homeAppList.get(position);
                    app.onClickApp(context);
                } else if (position == homeAppList.size()) {
                    Intent intent = new Intent(context, EditCommonAppActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        gvApp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on an app opens it just as a tap does and returns true, so the
                // event is consumed; other positions return false.
                if (position < homeAppList.size()) {
                    ZyApp app = homeAppList.get(position);
                    app.onClickApp(context);
                    return true;
                }
                return false;
            }
        });
    }

    public void setup() {
        retrieveHomeApps();
    }

    /**
     * Replaces the grid contents with the list from OnAddAppShortcutOkEvent while keeping the list
     * object the adapter holds.
     */
    public void onAddAppShortcurOk(List<ZyApp> appList) {
        homeAppList.clear();
        homeAppList.addAll(appList);
        adapter.notifyDataSetChanged();
    }

    public void onUpdateWeiboNativeAppNewMsgCount() {
        // adapter is created only after homeAppList is assigned, so the null check also keeps
        // contains from running on a null list. contains relies on ZyApp equality, so the grid
        // redraws only when the Weibo native app is on home.
        if (adapter != null && homeAppList.contains(ZyApp.getWeiboNativeAppInstance())) {
            adapter.notifyDataSetChanged();
        }
    }

    private void clearAppDataEditableStatus() {
        for (ZyApp app : homeAppList) {
            app.setEditable(false);
        }
    }

    private void clearAppDataShowLockedStatus() {
        for (ZyApp app : homeAppList) {
            app.setNeedShowLockedIcon(false);
        }
    }

    /**
     * Loads home apps from the local table on a background task and falls back to retrieveAllApps
     * when the table is empty.
     */
    private void retrieveHomeApps() {
        new EasyLocalTask<Void, List<ZyApp>>() {
            @Override
            protected List<ZyApp> doInBackground(Void... params) {
            	// An empty table yields null, which tells onPostExecute to fetch from the network.
            	// Otherwise homeAllAppList is filled here so that buildAppData can use it on the
            	// main thread.
            	if(zyAppDao.getAppCount() > 0) {
            		homeAllAppList = (ArrayList<ZyApp>) zyAppDao.getAllApps();
            		return zyAppDao.getAddedApps();
            	}
                return null;
            }

            @Override
            protected void onPostExecute(List<ZyApp> addedAppList) {
                super.onPostExecute(addedAppList);
                if (addedAppList == null) {
                    retrieveAllApps();
                    return;
                }
                // Category sections are built from the homeAllAppList loaded in doInBackground,
                // before the grid gets its adapter.
                buildAppData();
                tvPromptApp.setVisibility(View.GONE);
                homeAppList = (ArrayList<ZyApp>) addedAppList;
                adapter = new HomeAppAdapter(context, homeAppList);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item position is read from the tag stored under
                        // convertview_clicklistener_tag. The app is unmarked as added and saved in
                        // the background, and it is removed from the grid on the main thread only
                        // after the save.
                        final int index = (Integer) v.getTag(R.string.convertview_clicklistener_tag);
                        final ZyApp app = homeAppList.get(index);
                        new EasyLocalTask<Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                app.setAddedToHome(false);
                                zyAppDao.insertOrUpdateOneApp(app);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                homeAppList.remove(app);
                                adapter.notifyDataSetChanged();
                                App.Logger.t(context, R.string.remove_compount_app_to_more);
                            }
                        }.execute();
                    }
                };

                adapter.setOnDeleteAppListener(listener);

                gvApp.setAdapter(adapter);
                // With the cached grid on screen, a silent refresh reconciles it with the server.
                retrieveAllAppsSilently();
            }
        }.execute();
    }

    /**
     * Full network retrieval, used when nothing is cached or when the user taps the prompt. It
     * rebuilds both lists from scratch instead of merging them with the current grid.
     */
    private void retrieveAllApps() {
        new BizDataAsyncTask<List<ZyApp>>() {
            @Override
            protected List<ZyApp> doExecute() throws ZYException, BizFailure {
                List<ZyApp> opAppList = new ArrayList<>();
				try {
					for (OPApp opApp : OPAppService.getOPAppList()) {
					    opAppList.add(new ZyApp(opApp));
					}
				} catch (OPException e) {
					e.printStackTrace();
				}
    
                List<ZyApp> zyAppList = AppBiz.retrieveAllAppsV1();
                // Only the AppBiz apps are sorted; platform apps keep the service's order and come
                // first in homeAllAppList.
                Collections.sort(zyAppList);
                homeAllAppList = new ArrayList<>();
                homeAllAppList.addAll(opAppList);
                homeAllAppList.addAll(zyAppList);
                
                homeAppList = new ArrayList<ZyApp>();
                for (ZyApp app : homeAllAppList) {
                	// On a fresh load the grid gets only the apps flagged for first-load
                	// placement, and they are marked as added before everything is saved.
                	if(app.isNeedAddToHomeOnFirstLoaded()) {
	                	app.setAddedToHome(true);
	                	homeAppList.add(app);
                	}
                }
                
                zyAppDao.insertOrUpdateApps(homeAllAppList);

                return zyAppList;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isRetrievingApp = true;
                tvPromptApp.setText(R.string.loading_app_list);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                isRetrievingApp = false;
                // false means the task failed. The prompt stays visible with a reload message, and
                // tapping it calls this method again.
                if (!aBoolean) {
                    tvPromptApp.setText(R.string.load_app_list_failuer_click_reload);
                }
            }

            @Override
            protected void onExecuteSucceeded(List<ZyApp> result) {
                tvPromptApp.setVisibility(View.GONE);
                
                buildAppData();

                // A new adapter is needed because doExecute assigned a new homeAppList object.
                adapter = new HomeAppAdapter(context, homeAppList);

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int index = (Integer) v.getTag(R.string.convertview_clicklistener_tag);
                        final ZyApp app = homeAppList.get(index);
                        new EasyLocalTask<Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                app.setAddedToHome(false);
                                zyAppDao.insertOrUpdateOneApp(app);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                homeAppList.remove(app);
                                adapter.notifyDataSetChanged();
                                App.Logger.t(context, R.string.remove_compount_app_to_more);
                            }
                        }.execute();
                    }
                };

                adapter.setOnDeleteAppListener(listener);

                gvApp.setAdapter(adapter);

                EventBus.getDefault().post(new OnPostUpdateAppListEvent());
            }
        }.execute();
    }
    
    /**
     * Refreshes from the network without the loading prompt and merges the result into the current
     * grid, keeping the user's choices of home apps.
     */
    public void retrieveAllAppsSilently() {
        if (isRetrievingApp) {
            return;
        }

        new BizDataAsyncTask<List<ZyApp>>(true) {
            // Working copy of the grid, taken on the main thread in onPreExecute, so that
            // doExecute never edits the list the adapter is showing.
            private ArrayList<ZyApp> newHomeAppList;
            private final ArrayList<ZyApp> newAllAppList = new ArrayList<>();

            @Override
            protected List<ZyApp> doExecute() throws ZYException, BizFailure {
            	List<ZyApp> opAppList = new ArrayList<>();
				// A token error is logged and the merge goes on with AppBiz apps only. An
				// OPException caught by the second clause ends the task with null, which
				// onExecuteSucceeded skips.
				try {
					for (OPApp opApp : OPAppService.getOPAppList()) {
					    opAppList.add(new ZyApp(opApp));
					}
				} catch (OPTokenException e) {
					e.printStackTrace();
				} catch (OPException e) {
					e.printStackTrace();
					return null;
				}
            	
                List<ZyApp> zyAppList = AppBiz.retrieveAllAppsV1();
                newAllAppList.addAll(opAppList);
                newAllAppList.addAll(zyAppList);

                // The old table is read before clear so the loop can tell new apps from ones
                // already stored. Each fetched app is then written back either singly in the loop
                // or in the final bulk write of the grid.
                List<ZyApp> oldAppList = zyAppDao.getAllApps();
                zyAppDao.clear();
                for (ZyApp app : newAllAppList) {
                    // indexOf uses ZyApp equality, so the fresh copy replaces the stale one at the
                    // same grid position.
                    int index = newHomeAppList.indexOf(app);
                    if (index != -1) {
                    	app.setAddedToHome(true);
                        newHomeAppList.set(index, app);
                    }
                    else {
                        // Locked apps always go on home. Unlocked apps join only if they are new
                        // and flagged for first load, so an app already stored but absent from the
                        // grid stays off it.
                        if (app.isLocked()) {
                        	app.setAddedToHome(true);
                            newHomeAppList.add(app);
                        }
                        else if(oldAppList.indexOf(app) == -1 
                        		&& app.isNeedAddToHomeOnFirstLoaded()) {
                        	app.setAddedToHome(true);
	                        newHomeAppList.add(app);
                        } 
                        else {
                        	zyAppDao.insertOrUpdateOneApp(app);
                        }
                    }
                }

                // Drop apps that no longer exist and move locked apps to the front
                Iterator<ZyApp> iterator = newHomeAppList.iterator();
                // Example: a grid of [A, L2, X, L1], where L1 and L2 are locked and X was not
                // fetched, becomes [A] after the loop, then [L1, L2, A] if ZyApp ordering puts L1
                // before L2.
                ArrayList<ZyApp> lockedApps = new ArrayList<>();

                while (iterator.hasNext()) {
                    ZyApp app = iterator.next();
                    if (!newAllAppList.contains(app)) {
                        iterator.remove();
                    } else if (app.isLocked()) {
                        lockedApps.add(app);
                        iterator.remove();
                    }
                }
                Collections.sort(lockedApps);
                newHomeAppList.addAll(0, lockedApps);
                
                // Only grid apps are written here; all the others were written in the merge loop.
                zyAppDao.insertOrUpdateApps(newHomeAppList);

                return zyAppList;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isRetrievingApp = true;
                newHomeAppList = new ArrayList<>(homeAppList);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                isRetrievingApp = false;
            }

            @Override
            protected void onExecuteSucceeded(List<ZyApp> zyAppList) {
                // null comes from the OPException branch; the current lists and views are then
                // left as they are.
                if (zyAppList == null) {
                    return;
                }
                // Contents are swapped in place so that the existing adapter, which holds
                // homeAppList, shows the new grid after notifyDataSetChanged.
                homeAllAppList.clear();
                homeAllAppList.addAll(newAllAppList);
                homeAppList.clear();
                homeAppList.addAll(newHomeAppList);
                buildAppData();
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new OnPostUpdateAppListEvent());
            }
        }.execute();
    }
    
    private void updateCompoundAppCache() {
        new EasyLocalTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
            	zyAppDao.deleteApps(homeAppList);
                zyAppDao.insertOrUpdateApps(homeAppList);
                return null;
            }
        }.execute();
    }
    
    /**
     * Regroups homeAllAppList by category and rebuilds one section view per category, sorted by
     * AppCategory's natural order. Example: app A listing categories x and y, and app B listing
     * only y, give the buckets x=[A] and y=[A, B].
     */
    private void buildAppData() {
    	appMap.clear();
    	
    	for(ZyApp app : homeAllAppList) {
    		// Apps with a non-empty category list go into each listed category; the others fall
    		// back to their single getCategory value.
    		if(app.getCategoryList() != null 
    				&& app.getCategoryList().size() > 0) {
    			for(ZyApp.AppCategory category : app.getCategoryList()){
    				dispatchAppAndAppCategory(app, category);
    			}
    		}else {
    			dispatchAppAndAppCategory(app, app.getCategory());
    		}
    	}
    	// The keys are copied into a modifiable list so they can be sorted.
    	List<ZyApp.AppCategory> list = Arrays.asList(
    			appMap.keySet().toArray(new ZyApp.AppCategory[0]));
    	List<ZyApp.AppCategory> listOne = new ArrayList<>();
    	for(ZyApp.AppCategory category : list) {
    		listOne.add(category);
    	}
    	Collections.sort(listOne);
    	
    	// Old sections are removed first; otherwise each rebuild would append a second set.
    	llAppContainer.removeAllViews();
    	setAllAppView(listOne);
    }
    
    /**
     * Appends app to the bucket for category and creates the bucket on first use; the HashMap
     * lookup relies on AppCategory equality.
     */
    private void dispatchAppAndAppCategory(ZyApp app, ZyApp.AppCategory category) {
		if(appMap.containsKey(category)) {
			appMap.get(category).add(app);
		}else {
			List<ZyApp> list = new ArrayList<>();
			list.add(app);
			appMap.put(category, list);
		}
    }
    
    private void setAllAppView(List<ZyApp.AppCategory> list) {
    	for(ZyApp.AppCategory category : list) {
    		llAppContainer.addView(
        			genItem(category));
    	}
    }
    
    /**
     * Inflates one category section whose own GridView, separate from gvApp, lists that category's
     * apps through HomeAppAdapter1 and opens an app when it is tapped.
     */
    private View genItem(ZyApp.AppCategory category) {
    	View view = View.inflate(context, R.layout.item_home_app, null);
    	
    	((TextView)view.findViewById(R.id.tv_category_name))
    		.setText(category.getName());
    	GridView gv = (GridView) view.findViewById(R.id.gv_app);
    	final List<ZyApp> appList = appMap.get(category);
    	HomeAppAdapter1 adapter = new HomeAppAdapter1(context, appList);
    	gv.setAdapter(adapter);
		
    	gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < appList.size()) {
                    ZyApp app = appList.get(position);
                    app.onClickApp(context);
                }
            }
        });
		
		return view;
    }
}
