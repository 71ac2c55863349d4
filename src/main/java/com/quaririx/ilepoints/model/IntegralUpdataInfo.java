/*
 * Plain holder for level progress text: current points, points still needed, next level and unit.
 */
package com.quaririx.ilepoints.model;

public class IntegralUpdataInfo {
	/**
	 * "80km",当前
	 */
	public String nowIntegral;
	/**
	 * 还需要多少，下一个会员等级
	 */
	public String needIntegral;
	/**
	 * 下一个级别
	 */
	public String nextIntegral;
	/**
	 * 里程
	 */
	public String unit;
}
