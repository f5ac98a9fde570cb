/*
 * Lists a course's chapters, units and lessons from one flat TLesson list, choosing a layout by
 * each item's string type and formatting titles with the item number. setTLessonsResult must be
 * called before lesson rows are drawn, because they highlight the current lesson. setCourseResult
 * must be called before a lesson row is tapped, because the tap checks membership and starts
 * LearnLessonActivity with the course id and the lessons as JSON. Chapter and unit rows ignore
 * taps.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.teaching.learn.LearnLessonActivity;
import com.talnetec.ixvaren.ui.teaching.model.TCourseResult;
import com.talnetec.ixvaren.ui.teaching.model.TLesson;
import com.talnetec.ixvaren.ui.teaching.model.TLessonsResult;

import java.util.List;

public class LessonAdapter extends BaseAdapter {
	/**
	 * Held by reference and read on every bind and every tap, so changes to the list show after
	 * notifyDataSetChanged.
	 */
	private List<TLesson> lessonList;
	private Context context;
	private TCourseResult courseResult;
	private TLessonsResult tLessonsResult;
	/**
	 * Serializes the tapped lesson and the whole list into string extras for the learning screen.
	 */
	private Gson gson = new GsonBuilder().create();
	private static final int ITEM_TYPE_CHAPTER = 0;
	private static final int ITEM_TYPE_UNIT = 1;
	private static final int ITEM_TYPE_LESSON = 2;

	public LessonAdapter(List<TLesson> lessonList, Context context) {
		this.lessonList = lessonList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lessonList.size();
	}

	@Override
	public Object getItem(int position) {
		return lessonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// getItemType() must be non-null; any string other than "lesson" or "chapter" is shown as
		// a unit.
		String itemType = lessonList.get(position).getItemType();
		if (itemType.equals("lesson")) {
			return ITEM_TYPE_LESSON;
		} else if (itemType.equals("chapter")) {
			return ITEM_TYPE_CHAPTER;
		} else {
			return ITEM_TYPE_UNIT;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Only the holder for this row's type gets set; the other two stay null and are never read
		// below.
		ViewHolderChapter vhc = null;
		ViewHolderUnit vhu = null;
		ViewHolderLesson vhl = null;
		if (convertView == null) {
			switch (type) {
			case ITEM_TYPE_CHAPTER:
				convertView = View.inflate(context,
						R.layout.item_lesson_type_chapter, null);
				vhc = new ViewHolderChapter(convertView);
				convertView.setTag(R.string.convertview_viewholder_tag, vhc);
				break;
			case ITEM_TYPE_LESSON:
				convertView = View.inflate(context,
						R.layout.item_lesson_type_lesson, null);
				vhl = new ViewHolderLesson(convertView);
				convertView.setTag(R.string.convertview_viewholder_tag, vhl);
				break;
			case ITEM_TYPE_UNIT:
				convertView = View.inflate(context,
						R.layout.item_lesson_type_unit, null);
				vhu = new ViewHolderUnit(convertView);
				convertView.setTag(R.string.convertview_viewholder_tag, vhu);
				break;
			}
		} else {
			// The ListView only passes back a row of the same view type, so the tag holds the
			// holder class that each case expects.
			switch (type) {
			case ITEM_TYPE_CHAPTER:
				vhc = (ViewHolderChapter) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			case ITEM_TYPE_LESSON:
				vhl = (ViewHolderLesson) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			case ITEM_TYPE_UNIT:
				vhu = (ViewHolderUnit) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			}
		}

		TLesson lesson = lessonList.get(position);

		switch (type) {
		case ITEM_TYPE_CHAPTER:
			// The format resource receives the item number followed by its title, the same order
			// used for lessons and units.
			vhc.tvTitle.setText(context.getString(R.string.lesson_title_chapter, lesson.getNumber(), lesson.getTitle()));
			break;
		case ITEM_TYPE_LESSON:
			// Colors the title c1 only for the lesson that equals the current lesson by
			// TLesson.equals, and c2 for every other lesson. When no current lesson is set, the
			// color is not touched.
			if (tLessonsResult.getCurrentLesson() != null) {
				if (lesson.equals(tLessonsResult.getCurrentLesson())) {
					vhl.tvTitle.setTextColor(context.getResources().getColor(
							R.color.c1));
				} else {
					vhl.tvTitle.setTextColor(context.getResources().getColor(
							R.color.c2));
				}
			}
			vhl.tvTitle.setText(context.getString(R.string.lesson_title_lesson, lesson.getNumber(), lesson.getTitle()));
			// The icon resource comes from the lesson itself, so each lesson type supplies its own
			// drawable.
			vhl.ivTypeIcon.setImageResource(lesson.getLessonTypeIcon());
			break;
		case ITEM_TYPE_UNIT:
			vhu.tvTitle.setText(context.getString(R.string.lesson_title_unit, lesson.getNumber(), lesson.getTitle()));
			break;
		}

		// Stored on each bind so the shared listener reads the lesson that a recycled row now
		// shows.
		convertView.setTag(R.string.convertview_clicklistener_tag, lesson);
		convertView.setOnClickListener(onClick);

		return convertView;
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TLesson lesson = (TLesson) v
					.getTag(R.string.convertview_clicklistener_tag);
			if (lesson.getItemType().equals("lesson")) {
				// Non-members get the please_join_course string through App.Logger.t, and no
				// screen is opened.
				if(!courseResult.hasJoined()){
					App.Logger.t(context, R.string.please_join_course);
					return;
				}
				Intent intent = new Intent(context, LearnLessonActivity.class);
				intent.putExtra("tcourse_id", courseResult.getCourse().getId());
				intent.putExtra("tlesson_json", gson.toJson(lesson));
				// The full list goes along as well, so the learning screen receives every item and
				// not just the tapped lesson.
				intent.putExtra("tlesson_list_json", gson.toJson(lessonList));
				context.startActivity(intent);
			}
		}
	};

	private class ViewHolderChapter {
		TextView tvTitle;

		public ViewHolderChapter(View root) {
			tvTitle = (TextView) root.findViewById(R.id.tv_title);
		}
	}

	private class ViewHolderUnit {
		TextView tvTitle;

		public ViewHolderUnit(View root) {
			tvTitle = (TextView) root.findViewById(R.id.tv_title);
		}
	}

	private class ViewHolderLesson {
		TextView tvTitle;
		ImageView ivTypeIcon;

		public ViewHolderLesson(View root) {
			tvTitle = (TextView) root.findViewById(R.id.tv_title);
			ivTypeIcon = (ImageView) root.findViewById(R.id.iv_lesson_type_icon);
		}
	}
	
	public void setCourseResult(TCourseResult courseResult){
		this.courseResult = courseResult;
	}

	public void setTLessonsResult(TLessonsResult tLessonsResult) {
		this.tLessonsResult = tLessonsResult;
	}
}
