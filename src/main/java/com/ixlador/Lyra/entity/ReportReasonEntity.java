/*
 * Pairs a report reason's id with its display name; both are read-only through getters.
 */
package com.ixlador.Lyra.entity;

/**
 * 举报原因实体类
 * 
 *
 */
public class ReportReasonEntity {

	private long id;

	private String dictName;

	public long getId() {
		return id;
	}

	public String getDictName() {
		return dictName;
	}

	@Override
	public String toString() {
		return "ReportReasonEntity [id=" + id
				+ ", dictName=" + dictName + "]";
	}

}
