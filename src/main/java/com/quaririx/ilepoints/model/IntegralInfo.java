/*
 * Plain holder for one points record: description, points and date text.
 */
package com.quaririx.ilepoints.model;

public class IntegralInfo {
	/**
	 * 描述
	 */
	public String descriptionDetail;
	/**
	 * 里程
	 */
	public String pointsDetail;
	/**
	 * 日期
	 */
	public String dateDetail;
}
