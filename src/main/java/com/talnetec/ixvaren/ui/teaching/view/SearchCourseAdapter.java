/*
 * Adapter for a mixed list of search or topic results with three row kinds chosen by item class.
 * TUser items become teacher rows, TColumn items become column rows, and any other item is treated
 * as a TCourse1. Each bound row keeps its model as a tag, and one shared listener dispatches on
 * that model to a course detail, a teacher detail, or a column's list screen.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.teaching.SearchMoreCourseActivity;
import com.talnetec.ixvaren.ui.teaching.SearchMoreTeacherActivity;
import com.talnetec.ixvaren.ui.teaching.TopicCourseActivity1;
import com.talnetec.ixvaren.ui.teaching.course.CourseDetailActivity1;
import com.talnetec.ixvaren.ui.teaching.model.TColumn;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TUser;
import com.talnetec.ixvaren.ui.teaching.teacher.TeacherDetailActivity;

import java.util.List;

/**
 * 课程搜索和专题的结果：课程、教师和栏目三种行，点击分别打开课程详情、教师详情和栏目的课程列表
 */
public class SearchCourseAdapter extends ZYAdapter {
    /**
     * These values must stay within 0 to getViewTypeCount() - 1, because ListView uses them to
     * index its recycled-view bins.
     */
    private static final int ITEM_TYPE_COURSE = 0;
    private static final int ITEM_TYPE_TEACHER = 1;
    private static final int ITEM_TYPE_COLUMN = 2;

    public SearchCourseAdapter(List<BaseModel> list, Context context) {
        super(list, context);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns; a new row kind needs
        // this raised.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        BaseModel model = baseModelList.get(position);
        // Checked in order. Any model that is neither TUser nor TColumn falls through to the
        // course kind and is later cast to TCourse1.
        if (model instanceof TUser) {
            return ITEM_TYPE_TEACHER;
        } else if (model instanceof TColumn) {
            return ITEM_TYPE_COLUMN;
        }
        return ITEM_TYPE_COURSE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // ListView only hands back a recycled row of the same view type, so a reused convertView
        // already has the matching layout.
        if (convertView == null) {
            int layout = type == ITEM_TYPE_COURSE ? R.layout.item_search_course
                    : type == ITEM_TYPE_TEACHER ? R.layout.item_search_teacher : R.layout.item_teaching_column;
            convertView = View.inflate(context, layout, null);
        }
        BaseModel model = baseModelList.get(position);
        // All three layouts are read through tv_name, so each must contain that id.
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        switch (type) {
            case ITEM_TYPE_COURSE: {
                TCourse1 course = (TCourse1) model;
                tvName.setText(course.getName());
                TextView tvTeacher = (TextView) convertView.findViewById(R.id.tv_course_teacher);
                // A course with no creator shows an empty teacher line, so a recycled row does not
                // keep the earlier teacher's name.
                tvTeacher.setText(course.getCreateUser() == null ? "" : course.getCreateUser().getName());
                LoadImageUtil.loadImage(context, course.getImgUrl(), R.drawable.default_attach_image,
                        R.drawable.default_attach_image, (ImageView) convertView.findViewById(R.id.iv_course_cover));
                break;
            }
            case ITEM_TYPE_TEACHER: {
                TUser teacher = (TUser) model;
                tvName.setText(teacher.getName());
                ((TextView) convertView.findViewById(R.id.tv_college)).setText(teacher.getCollege());
                LoadImageUtil.loadImage(context, teacher.getMediumAvatar(), R.drawable.default_avatar,
                        R.drawable.default_avatar, (ImageView) convertView.findViewById(R.id.iv_avatar));
                break;
            }
            default:
                // Column rows fill only the name; their layout has no other views set here.
                tvName.setText(((TColumn) model).getTitle());
                break;
        }
        // The model is stored on the row so the shared listener can tell which item was clicked.
        convertView.setTag(R.string.convertview_clicklistener_tag, model);
        convertView.setOnClickListener(click);
        return convertView;
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseModel model = (BaseModel) v.getTag(R.string.convertview_clicklistener_tag);
            Intent intent;
            // The dispatch mirrors getItemViewType: course and teacher are matched by class, and
            // everything else is treated as a column.
            if (model instanceof TCourse1) {
                intent = new Intent(context, CourseDetailActivity1.class);
                intent.putExtra("tcourse", model);
            } else if (model instanceof TUser) {
                intent = new Intent(context, TeacherDetailActivity.class);
                // The teacher goes over as a JSON string under tteacher, written with a new
                // default Gson, instead of as a serializable extra.
                intent.putExtra("tteacher", new GsonBuilder().create().toJson(model));
            } else {
                TColumn column = (TColumn) model;
                // The column type picks the target. Any type other than the two "more" kinds, null
                // included, opens the topic course list with the column's key and title.
                if (TColumn.TYPE_MORE_COURSE.equals(column.getType())) {
                    intent = new Intent(context, SearchMoreCourseActivity.class);
                    // SearchCourseListView builds these "more" columns from the search keyword, so
                    // the next screen repeats the same search.
                    intent.putExtra("search_key", column.getKey());
                } else if (TColumn.TYPE_MORE_TEACHER.equals(column.getType())) {
                    intent = new Intent(context, SearchMoreTeacherActivity.class);
                    intent.putExtra("search_key", column.getKey());
                } else {
                    intent = new Intent(context, TopicCourseActivity1.class);
                    intent.putExtra("key", column.getKey());
                    intent.putExtra("recomend_column_name", column.getTitle());
                }
            }
            context.startActivity(intent);
        }
    };
}
