/*
 * Holds a repair card's title, content, creation time, relevancy and a list of label/value detail
 * rows, filled either by the org.json constructor or, through the field mappings, by Gson.
 * getTransactinDetailDisplayString joins the detail rows into an HTML fragment and parses it with
 * Html.fromHtml into a styled Spanned. The nested item class carries one label/value pair and
 * builds itself from each element of the "detail" array.
 */
package com.talnetec.ixvaren.model;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是一个专职报修的卡片对应model
 */
public class RepairAppCard extends RegularTypeData.RegularTypeDataValue{
	private static final long serialVersionUID = 1L;
	private static final String HTML_TAG_LEFT = "<font color='#868686'>";
	private static final String HTML_TAG_RIGHT = "<font color='#333333'>";
	
	private String title;//卡片标题
	private String content;
	private long ctime;//卡片创建时间
	private String relevancy;
	/**
	 * Gson reads the JSON key "detail" into this list.
	 */
	@SerializedName("detail")
	private List<PersonalLetterLightAppItem> personalLetterLightAppItemList;

	public RepairAppCard() {}
	
	/**
	 * getString, getLong and getJSONArray throw JSONException on a missing key, so title, ctime,
	 * relevancy, content and detail must all be present; an empty detail array yields an empty
	 * list, not null.
	 */
	public RepairAppCard(JSONObject json) throws JSONException {
    	this.title = json.getString("title");
    	this.ctime = json.getLong("ctime");
    	this.relevancy = json.getString("relevancy");
    	this.content = json.getString("content");
    	JSONArray detail=json.getJSONArray("detail");
    	personalLetterLightAppItemList=new ArrayList<RepairAppCard.PersonalLetterLightAppItem>();
    	for(int i=0;i<detail.length();i++)
    		personalLetterLightAppItemList.add(new PersonalLetterLightAppItem(detail.getJSONObject(i)));
    }
	
	public String getContent( ) {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public String getRelevancy() {
		return relevancy;
	}

	public void setRelevancy(String relevancy) {
		this.relevancy = relevancy;
	}

	public List<PersonalLetterLightAppItem> getPersonalLetterLightAppItemList() {
		return personalLetterLightAppItemList;
	}

	public void setPersonalLetterLightAppItemList(
			List<PersonalLetterLightAppItem> personalLetterLightAppItemList) {
		this.personalLetterLightAppItemList = personalLetterLightAppItemList;
	}
	
	public Spanned getTransactinDetailDisplayString() {
		String detailDisplayString = "";
		int maxLabelLength = 0;
		if (personalLetterLightAppItemList != null && personalLetterLightAppItemList.size() > 0) {
			// 计算最长的标签文字长度
			for (PersonalLetterLightAppItem item : personalLetterLightAppItemList) {
				if (maxLabelLength < item.getLabel().length()) {
					maxLabelLength = item.getLabel().length();
				}
			}
			
			// Each row is "<br>", then the trimmed label in grey, then a full-width colon and
			// space, then the trimmed value in dark grey; rows (A,1),(B,2) give "<br>…A： …1<br>…B：
			// …2"; a null label or value throws NullPointerException.
			for (PersonalLetterLightAppItem item : personalLetterLightAppItemList) {
				detailDisplayString += "<br>" + HTML_TAG_LEFT + item.getLabel().trim()
						+ "： " + HTML_TAG_RIGHT + item.getValue().trim();
			}
		}
		
		// 移除开头的换行符
		if (detailDisplayString.length() != 0) {
			// Cuts the first row's leading "<br>" so the text starts with a label; with a null or
			// empty list the string stays empty and an empty Spanned is returned.
			detailDisplayString = detailDisplayString.substring("<br>".length());//删除换行
		}
		return Html.fromHtml(detailDisplayString);
	}
	
	public static class PersonalLetterLightAppItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private String label;
		private String value;
	
		public PersonalLetterLightAppItem() {}
		
		/**
		 * Both "label" and "value" keys are required, otherwise JSONException.
		 */
		public PersonalLetterLightAppItem(JSONObject json) throws JSONException {
			this.label = json.getString("label");
	    	this.value = json.getString("value");
	    }
		
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}
	
}
