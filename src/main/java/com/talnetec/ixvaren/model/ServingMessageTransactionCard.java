/*
 * Transaction card with a title, money amount, creation time, relevancy and label/value rows read
 * from the JSON key "detail". getTransactinDetailDisplayString turns the rows into an HTML
 * fragment, grey label, full-width colon, dark value, rows joined by "<br>", and parses it with
 * Html.fromHtml into a Spanned.
 */
package com.talnetec.ixvaren.model;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServingMessageTransactionCard extends RegularTypeData.RegularTypeDataValue{
	private static final long serialVersionUID = 1L;
	private static final String HTML_TAG_LEFT = "<font color='#868686'>";
	private static final String HTML_TAG_RIGHT = "<font color='#333333'>";
	
	private String title;
	private String money;
	private long ctime;
	private String relevancy;
	@SerializedName("detail")
	private List<LabelValueItem> transactionItemList;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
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

	public Spanned getTransactinDetailDisplayString() {
		String detailDisplayString = "";
		int maxLabelLength = 0;
		if (transactionItemList != null && transactionItemList.size() > 0) {
			// 计算最长的标签文字长度
			for (LabelValueItem item : transactionItemList) {
				if (maxLabelLength < item.getLabel().length()) {
					maxLabelLength = item.getLabel().length();
				}
			}
			
			// Labels and values are trimmed; a null label or value throws NullPointerException.
			for (LabelValueItem item : transactionItemList) {
				detailDisplayString += "<br>" + HTML_TAG_LEFT + item.getLabel().trim()
						+ "： " + HTML_TAG_RIGHT + item.getValue().trim();
			}
		}
		
		// 移除开头的换行符
		if (detailDisplayString.length() != 0) {
			// Drops the first row's leading "<br>"; a null or empty list leaves the string empty
			// and returns an empty Spanned.
			detailDisplayString = detailDisplayString.substring("<br>".length());//删除换行
		}
		return Html.fromHtml(detailDisplayString);
	}
	
}
