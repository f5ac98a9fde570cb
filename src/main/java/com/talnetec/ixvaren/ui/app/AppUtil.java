/*
 * Groups apps into a map from category to the apps in it, keeping input order within each list. An
 * app with a non-empty category list is filed under each of those categories; otherwise it is
 * filed under its single getCategory value, which HashMap accepts even when null. Null or empty
 * input gives an empty map.
 */
package com.talnetec.ixvaren.ui.app;

import com.talnetec.ixvaren.model.ZyApp;
import com.talnetec.ixvaren.model.ZyApp.AppCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppUtil {

    public static HashMap<AppCategory, List<ZyApp>> groupingZyApps(List<ZyApp> appList) {
        HashMap<AppCategory, List<ZyApp>> categoryListHashMap = new HashMap<>();

        if (appList == null || appList.size() == 0) {
            return categoryListHashMap;
        }

        for (ZyApp app : appList) {
            List<AppCategory> categoryList = app.getCategoryList();
            if (categoryList == null || categoryList.size() <= 0) {
                AppCategory category = app.getCategory();
                dispatchAppAndAppCategory(categoryListHashMap, app, category);
            } else {
                for (AppCategory category : app.getCategoryList()) {
                    dispatchAppAndAppCategory(categoryListHashMap, app, category);
                }
            }
        }

        return categoryListHashMap;
    }

    /**
     * This appends the app to the category's existing list or starts a new one. Example: A with
     * [X, Y] and B with no list but category X give {X: [A, B], Y: [A]}. A category listed twice
     * for one app adds that app twice.
     */
    private static void dispatchAppAndAppCategory(HashMap<AppCategory, List<ZyApp>> categoryListHashMap, ZyApp app, AppCategory category) {
        if (categoryListHashMap.containsKey(category)) {
            categoryListHashMap.get(category).add(app);
        }else {
            List<ZyApp> list = new ArrayList<>();
            list.add(app);
            categoryListHashMap.put(category, list);
        }
    }

}
