/*
 * Holds one activity's data as private fields with getters only. Nothing in the class writes them,
 * so each field keeps its Java default (0 or null) unless something sets it directly, for example
 * through reflection. All fields are strings or primitives, so an instance can be written whole
 * with Java serialization.
 */
package com.ixlador.Lyra.entity;

import java.io.Serializable;


/**
 * 活动实体类
 * 
 *
 */
public class ActivityEntity implements Serializable {

	/**
	 * Fixed at 1; Java serialization rejects a stored form whose serialVersionUID differs from the
	 * class's.
	 */
	private static final long serialVersionUID = 1L;

	private long activityId;

	private String title;

	private String sketch;

	private String logo;

	private String image;

	private String tagString;

	private String endTime;

	private String summary;

	private String rule;

	private String remarks;

	private String url;

	private int type;

	private int category;

	private int touristAllow;

	private int points;

	private int templetType;

	private int countDownState;

	private int partakeNum;

	public long getActivityId() {
		return activityId;
	}

	public String getTitle() {
		return title;
	}

	public String getSketch() {
		return sketch;
	}

	public String getLogo() {
		return logo;
	}

	public String getImage() {
		return image;
	}

	public String getTagString() {
		return tagString;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getSummary() {
		return summary;
	}

	public String getRule() {
		return rule;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	public int getCategory() {
		return category;
	}

	public int getTouristAllow() {
		return touristAllow;
	}

	public int getPoints() {
		return points;
	}

	public int getTempletType() {
		return templetType;
	}

	public int getCountDownState() {
		return countDownState;
	}

	public int getPartakeNum() {
		return partakeNum;
	}

	/**
	 * Lists every field for logging; null strings print as null.
	 */
	@Override
	public String toString() {
		return "ActivityEntity [activityId=" + activityId
				+ ", title=" + title
				+ ", sketch=" + sketch
				+ ", logo=" + logo
				+ ", image=" + image
				+ ", tagString=" + tagString
				+ ", endTime=" + endTime
				+ ", summary=" + summary
				+ ", rule=" + rule
				+ ", remarks=" + remarks
				+ ", url=" + url
				+ ", type=" + type
				+ ", category=" + category
				+ ", touristAllow=" + touristAllow
				+ ", points=" + points
				+ ", templetType=" + templetType
				+ ", countDownState=" + countDownState
				+ ", partakeNum=" + partakeNum + "]";
	}

}
