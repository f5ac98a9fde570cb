/*
 * Shows chapters, units and lessons from a flat TLesson1 list, using each item's integer type
 * directly as the view type. Lesson rows are colored by whether their id matches the course's last
 * studied id, so setCourse must be called before binding. Tapping a lesson row starts
 * LearnLessonActivity1 with the course and the lesson as extras; other rows ignore taps.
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
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.teaching.learn.LearnLessonActivity1;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TLesson1;

import java.util.List;

public class LessonAdapter1 extends BaseAdapter {
	private List<TLesson1> lessonList;
	private Context context;
	private TCourse1 course;
	private Gson gson = new GsonBuilder().create();

	public LessonAdapter1(List<TLesson1> lessonList, Context context) {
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
		// Returned as is, so every item type must be 0, 1 or 2 to stay below getViewTypeCount().
		return lessonList.get(position).getItemType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Only the holder matching this row's type is assigned; the others remain null and are not
		// read.
		ViewHolderChapter vhc = null;
		ViewHolderUnit vhu = null;
		ViewHolderLesson vhl = null;
		// item types: 0 chapter, 1 unit, 2 lesson
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = View.inflate(context,
						R.layout.item_lesson_type_chapter, null);
				vhc = new ViewHolderChapter(convertView);
				convertView.setTag(R.string.convertview_viewholder_tag, vhc);
				break;
			case 2:
				convertView = View.inflate(context,
						R.layout.item_lesson_type_lesson, null);
				vhl = new ViewHolderLesson(convertView);
				convertView.setTag(R.string.convertview_viewholder_tag, vhl);
				break;
			case 1:
				convertView = View.inflate(context,
						R.layout.item_lesson_type_unit, null);
				vhu = new ViewHolderUnit(convertView);
				convertView.setTag(R.string.convertview_viewholder_tag, vhu);
				break;
			}
		} else {
			// A recycled row always has the same view type as this position, so the tag holds the
			// holder that each case casts to.
			switch (type) {
			case 0:
				vhc = (ViewHolderChapter) convertView.getTag(R.string.convertview_viewholder_tag);
				break;
			case 2:
				vhl = (ViewHolderLesson) convertView.getTag(R.string.convertview_viewholder_tag);
				break;
			case 1:
				vhu = (ViewHolderUnit) convertView.getTag(R.string.convertview_viewholder_tag);
				break;
			}
		}

		TLesson1 lesson = lessonList.get(position);

		switch (type) {
		case 0:
			// Titles are shown as stored, with no number prefix.
			vhc.tvTitle.setText(lesson.getTitle());
			break;
		case 2:
			// Both branches set a color, so a recycled lesson row never keeps the previous
			// lesson's highlight. getId() must be non-null; an id equal to the course's last
			// studied id gets c1, and any other id gets c2.
			if (lesson.getId().equals(course.getLastStudyId())) {
				vhl.tvTitle.setTextColor(context.getResources().getColor(
						R.color.c1));
			} else {
				vhl.tvTitle.setTextColor(context.getResources().getColor(
						R.color.c2));
			}
			vhl.tvTitle.setText(lesson.getTitle());
			vhl.ivTypeIcon.setImageResource(lesson.getLessonTypeIcon());
			break;
		case 1:
			vhu.tvTitle.setText(lesson.getTitle());
			break;
		}

		// Rewritten on each bind so the shared listener reads the lesson this row now shows.
		convertView.setTag(R.string.convertview_clicklistener_tag, lesson);
		convertView.setOnClickListener(onClick);

		return convertView;
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TLesson1 lesson = (TLesson1) v
					.getTag(R.string.convertview_clicklistener_tag);
			// Only lesson items, type 2, open the learning screen; chapter and unit taps do
			// nothing.
			if (lesson.getItemType() == 2) {
				Intent intent = new Intent(context, LearnLessonActivity1.class);
				// The course and lesson objects themselves go into the Intent, not JSON strings.
				intent.putExtra("tcourse", course);
				intent.putExtra("tlesson", lesson);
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
	
	public void setCourse(TCourse1 course){
		this.course = course;
	}
}
