/*
 * Loads a lesson into the inherited web view when lesson data is ready. For type 3 lessons with an
 * xls or xlsx extension, the URL is the browse URL with the course id appended; every other lesson
 * uses the browse URL unchanged.
 */
package com.talnetec.ixvaren.ui.teaching.learn;

import com.talnetec.ixvaren.App;

public class WebLessonFragment extends BaseWebLessonFragment {
    private final static String TAG = "WEB_LESSON";

    @Override
    protected void onPostPrepareLessonData() {

            String url;
            // getExtension is called only when the type is 3, because the && short-circuits.
            if(lesson.getType()==3&&(lesson.getExtension().equals("xls") || lesson.getExtension().equals("xlsx"))){
                url=lesson.getBrowseUrl()+course.getId();
            }else{
                url=lesson.getBrowseUrl();
            }


            App.Logger.e(TAG, url + "");
            webView.loadUrl(url);

    }
}
