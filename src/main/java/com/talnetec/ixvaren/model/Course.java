/*
 * Timetable entry mapped from JSON by Gson, with the weekday kept as a string label such as "星期1"
 * or "星期日". It builds plain and HTML descriptions from the weekday, courseDesc and weeks.
 * getCompareVal separates entries of type 1 from those of type 0, and orders the remaining pairs
 * by a weekday weight in which today ranks highest, then by lesson number. The weekday labels come
 * from getDayOfWeek, which maps Calendar's day of week onto the same strings.
 */
package com.talnetec.ixvaren.model;

import android.text.Html;
import android.text.Spanned;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

public class Course extends BaseModel{
	
	
	private static final long serialVersionUID = 1L;
	/**
	 * Values of courseFreqType, turned into display text by getCourseFreqTypeString.
	 */
	public static final int FREQ_WEEKLY = 0;
	public static final int ODD_WEEK = 1;
	public static final int EVEN_WEEK = 2;
	
	@SerializedName("course_id")
	private String id;
	@SerializedName("name")
	private String name;
	@SerializedName("course_week")
	private String dayOfWeek;
	@SerializedName("start_lesson")
	private int startLesson;
	@SerializedName("end_lesson")
	private int endLesson;
	@SerializedName("start_week")
	private int startWeek;
	@SerializedName("end_week")
	private int endWeek;
	@SerializedName("is_weekly")
	private int courseFreqType;
	
	
	private String courseDesc;
	
	/**
	 * 课程类型（1：调课；0：正常课程）
	 */
	private int type;
	private int lesson;
	private String weeks;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	
	public int getStartLesson() {
		return startLesson;
	}
	public void setStartLesson(int startLesson) {
		this.startLesson = startLesson;
	}
	public int getEedLesson() {
		return endLesson;
	}
	public void setEndLesson(int eednLesson) {
		this.endLesson = eednLesson;
	}
	
	public int getStartWeek() {
		return startWeek;
	}
	public void setStartWeek(int startWeek) {
		this.startWeek = startWeek;
	}
	public int getEndWeek() {
		return endWeek;
	}
	public void setEndWeek(int endWeek) {
		this.endWeek = endWeek;
	}
	
	public int getCourseFreqType() {
		return courseFreqType;
	}
	public void setCourseFreqType(int courseFreqType) {
		this.courseFreqType = courseFreqType;
	}
	/**
	 * Any value outside 0 to 2 yields an empty string.
	 */
	public String getCourseFreqTypeString() {
		String result = "";
		switch (courseFreqType) {
		case FREQ_WEEKLY:
			result = "每周";
			break;
		case ODD_WEEK:
			result = "单周";
			break;
		case EVEN_WEEK:
			result = "双周";
			break;
		default:
			break;
		}
		return result;
	}
	public String getDescription() {
		// Layout is weekday, two spaces, courseDesc, then a new line with the weeks in parentheses
		// only when weeks is non-empty.
		StringBuilder sb = new StringBuilder();
		sb.append(dayOfWeek)
		.append("  ")
		.append(courseDesc)
		.append(StringUtil.isEmpty(weeks) ? "" : "\n上课周(" +  weeks + ")");
		return sb.toString();
	}
	public Spanned getDescriptionWithHeightLightStyle() {
		StringBuilder sb = new StringBuilder();
		// Same layout as getDescription, with the weekday in green and <br/> in place of the new
		// line; courseDesc and weeks are inserted as they are, so any markup in them is parsed
		// too.
		sb.append("<font color=\"#00ff00\">")
		.append(dayOfWeek)
		.append("</font>")
		.append("  ")
		.append(courseDesc)
		.append(StringUtil.isEmpty(weeks) ? "" : "<br/>上课周(" +  weeks + ")");
		
		return Html.fromHtml(sb.toString());
	}
	
	public int getLesson() {
		return lesson;
	}
	public void setLesson(int lesson) {
		this.lesson = lesson;
	}
	
	public String getCourseDesc() {
		return courseDesc;
	}
	public void setCourseDesc(String courseDesc) {
		this.courseDesc = courseDesc;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public String getWeeks() {
		return weeks;
	}
	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	@Override
	protected int getCompareVal(BaseModel another) {
		if (another instanceof Course) {
			Course that = (Course)another;
			// Two type 1 entries compare as equal. When exactly one side is type 1, that side
			// compares greater: 1 when it is this, -1 when it is the other. Pairs with any other
			// type, such as type 2, fall through to the weekday order.
			if (this.type == 1 && that.type == 1) {
				return 0;
			} else if (this.type == 1 && that.type == 0) {
				return 1;
			} else if (this.type == 0 && that.type == 1) {
				return -1;
			} else  {
				int thisDayOfWeekValue = getDayOfWeekValue();
				int thatDayOfWeekValue = that.getDayOfWeekValue();
				
				if (thisDayOfWeekValue == thatDayOfWeekValue) {
					// Same weekday means lesson order, e.g. lesson 2 against lesson 5 gives -3.
					return this.lesson - that.lesson; 
				}
				
				// Reversed so that a heavier weekday compares lower. Monday (7) against Friday (3)
				// gives 3 - 7 = -4, and today's 100 beats every other day.
				return thatDayOfWeekValue - thisDayOfWeekValue;
			}
		}
		
		return 0;
	}
	
	private int getDayOfWeekValue() {
		// Today is recomputed on every call from the current clock.
		String today = getDayOfWeek(System.currentTimeMillis());
		
		// 用数字增加“今天”的权值
		if (dayOfWeek.equals(today)) {
			// Checked first, so today's entries get 100 whatever weekday they are.
			return 100;
		} else if (dayOfWeek.equals("星期1")) {
			return 7;
		} else if (dayOfWeek.equals("星期2")) {
			return 6;
		} else if (dayOfWeek.equals("星期3")) {
			return 5;
		} else if (dayOfWeek.equals("星期4")) {
			return 4;
		} else if (dayOfWeek.equals("星期5")) {
			return 3;
		} else if (dayOfWeek.equals("星期6")) {
			return 2;
		} else if (dayOfWeek.equals("星期天")) {
			// "星期天" and "星期日" both count as Sunday; any unrecognised label weighs 0.
			return 1;
		} else if (dayOfWeek.equals("星期日")) {
			return 1;
		} else {
			return 0;
		}
	}
	
	public static String getDayOfWeek(long time) {
		Date date = new Date(time);
		return getDayOfWeek(date);
	}
	
	public static String getDayOfWeek(Date date) {
		String[] weekArr = new String[] {"星期日", "星期1", "星期2", "星期3", "星期4", "星期5", "星期6"};
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
		// weekArr directly: Sunday gives 0 and "星期日", and Wednesday gives 3 and "星期3".
		int weekIndex = c.get(Calendar.DAY_OF_WEEK) - 1;
		return weekArr[weekIndex < 0 ? 0 : weekIndex];
	}
}
