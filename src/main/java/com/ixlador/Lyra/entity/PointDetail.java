/*
 * Holds a member's point figures (current, earned today, total and used) as text, with a getter
 * and setter for each and a toString that prints all four.
 */
package com.ixlador.Lyra.entity;

/**
 * 积分实体类
 * 
 *
 */
public class PointDetail {
	
	/**
	 * All four fields are Strings, so values are kept exactly as given, with no numeric parsing,
	 * range check or default.
	 */
	private String currentPoint;
	
	private String todayEarnPoint;
	
	private String totalPoint;
	
	private String usedPoint;

	public String getCurrentPoint() {
		return currentPoint;
	}

	public void setCurrentPoint(String currentPoint) {
		this.currentPoint = currentPoint;
	}

	public String getTodayEarnPoint() {
		return todayEarnPoint;
	}

	public void setTodayEarnPoint(String todayEarnPoint) {
		this.todayEarnPoint = todayEarnPoint;
	}

	public String getTotalPoint() {
		return totalPoint;
	}

	public void setTotalPoint(String totalPoint) {
		this.totalPoint = totalPoint;
	}

	public String getUsedPoint() {
		return usedPoint;
	}

	public void setUsedPoint(String usedPoint) {
		this.usedPoint = usedPoint;
	}

	@Override
	public String toString() {
		return "PointDetail [currentPoint=" + currentPoint
				+ ", todayEarnPoint=" + todayEarnPoint + ", totalPoint="
				+ totalPoint + ", usedPoint=" + usedPoint + "]";
	}
	
	

}
