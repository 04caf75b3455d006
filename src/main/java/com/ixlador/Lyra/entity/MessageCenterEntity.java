/*
 * Carries one message row for MessageCenterListAdapter.
 */
package com.ixlador.Lyra.entity;

/**
 * 消息中心实体类
 * 
 *
 */
public class MessageCenterEntity {

	private int id;

	private String title;

	private String content;

	/**
	 * Kept as raw text; the adapter formats it for display and shows nothing if formatting fails.
	 */
	private String time;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
