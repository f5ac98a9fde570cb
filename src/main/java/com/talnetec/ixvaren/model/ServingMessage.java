/*
 * One message in a service conversation, mapped from server JSON by Gson. Plain text sits in
 * content, while card messages carry a list under "others", and getContent prefers the last card
 * for its preview text. A message made locally before the server gives it an id is told apart by
 * cacheId, which equals uses together with id. jobId, audio, sendStatus and isCross have no key
 * mapping and hold state set through their setters.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.util.ArrayList;

public class ServingMessage extends BaseTypeDataModel {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_FROM_USER = 0;
	public static final int TYPE_FROM_PROVIDER = 1;
	
	@SerializedName("id")
	private int id;

	@SerializedName("cacheId")
	private int cacheId;// 临时id

	@SerializedName("serviceid")
	private int servingId;

	@SerializedName("content")
	private String content;

	@SerializedName("makedate")
	private long makeDate;

	@SerializedName("maker")
	private int maker;

	@SerializedName("receiver")
	private int receiver;

	@SerializedName("type")
	private int type;

	@SerializedName("expend")
	private String expend;

	@SerializedName("maker_name")
	private String makerName;

	@SerializedName("maker_face")
	private String makerFace;

	/**
	 * Starts at 0 until setJobId is called.
	 */
	private long jobId = 0;

	private ZYAudio audio;

	@SerializedName("others")
	private ArrayList<ServingMessageCard> cards;

	private int sendStatus;
	private boolean isCross;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public int getServingId() {
		return servingId;
	}

	public void setServingId(int servingId) {
		this.servingId = servingId;
	}

	public ZYAudio getAudio() {
		return audio;
	}

	public void setAudio(ZYAudio audio) {
		this.audio = audio;
	}

	public String getContent() {
		// Only the last card counts: msgType 1 returns its msgContent; any other type casts its
		// first material to ServingMessageMaterial and returns the title, so such a card needs at
		// least one material. With null or empty cards the raw content is returned.
		if (cards != null && cards.size() != 0) {
			ServingMessageCard lastCard = cards.get(cards.size() - 1);
			if (lastCard.getMsgType() == 1)
				return lastCard.getMsgContent();
			else {
				// 找到卡片中的主题
				ServingMessageMaterial material = (ServingMessageMaterial) lastCard.getMaterials().get(
						0);
				return material.getTitle();
			}
		} else {
			return content;
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getMakeDate() {
		return makeDate;
	}

	public void setMakeDate(long makeDate) {
		// The argument passes through DatetimeUtil.processTimeToPhpTime, so getMakeDate returns
		// the converted value; Gson sets the field directly and skips this conversion.
		this.makeDate = DatetimeUtil.processTimeToPhpTime(makeDate);
	}

	public int getMaker() {
		return maker;
	}

	public void setMaker(int maker) {
		this.maker = maker;
	}

	public int getReceiver() {
		return receiver;
	}

	public void setReceiver(int receiver) {
		this.receiver = receiver;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getExpend() {
		return expend;
	}

	public void setExpend(String expend) {
		this.expend = expend;
	}

	public String getMakerName() {
		return makerName;
	}

	public void setMakerName(String makerName) {
		this.makerName = makerName;
	}

	public String getMakerFace() {
		return makerFace;
	}

	public void setMakerFace(String makerFace) {
		this.makerFace = makerFace;
	}

	public ArrayList<ServingMessageCard> getCards() {
		return cards;
	}

	public void setCards(ArrayList<ServingMessageCard> cards) {
		this.cards = cards;
	}

	public String toJsonString() {
		// Unlike Serving.toJsonString, null fields are left out of the JSON.
		return new GsonBuilder().create().toJson(this);
	}

	public int getCacheId() {
		return cacheId;
	}

	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public boolean isCross() {
		return isCross;
	}

	public void setCross(boolean isCross) {
		this.isCross = isCross;
	}

	/**
	 * Equal when the server ids match (for a zero id the cacheIds must match too), or when the
	 * argument's cacheId is negative and equals this one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj instanceof ServingMessage) {
			ServingMessage msg = (ServingMessage) obj;
			// Example: a local copy (id 0, cacheId -3) equals another (id 0, cacheId -3) through
			// the first branch; once this one gets id 42 it still equals an argument with id 0 and
			// cacheId -3 through the second branch.
			if (msg.id == this.id && (this.id != 0 || msg.cacheId == this.cacheId)) {
				return true;
			} else if (msg.cacheId < 0 && msg.cacheId == this.cacheId) {
				return true;
			}
		}
		return false;
	}
}
