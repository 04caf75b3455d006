/*
 * Pairs an activity id with an image URL; with getters only, the values must be set directly on
 * the fields.
 */
package com.ixlador.Lyra.entity;

/**
 * banner实体类
 * 
 *
 */
public class BannerEntity {

	private long activityId;

	private String imageUrl;

	public long getActivityId() {
		return activityId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public String toString() {
		return "BannerEntity [activityId=" + activityId
				+ ", imageUrl=" + imageUrl + "]";
	}

}
