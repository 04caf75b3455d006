/*
 * Carries one mall item for IntegralMallListAdapter, which reads content, integral and drawableId.
 */
package com.ixlador.Lyra.entity;

/**
 * 积分商城实体类
 * 
 *
 */
public class IntegralMallEntity {

	/**
	 * id can be set but has no getter; it only appears in toString.
	 */
	private int id;

	private String content;

	private String integral;

	/**
	 * An Android drawable resource id; the list adapter treats 0 as no image.
	 */
	private int drawableId;

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	@Override
	public String toString() {
		return "IntegralMallEntity [id=" + id
				+ ", content=" + content
				+ ", integral=" + integral
				+ ", drawableId=" + drawableId + "]";
	}

}
