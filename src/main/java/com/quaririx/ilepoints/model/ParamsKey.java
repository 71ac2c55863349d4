package com.quaririx.ilepoints.model;

/**
 * Colors are hex without the leading "#", e.g. ff0000, so prefix "#" before handing them to a
 * parser that needs one.
 */
public class ParamsKey {
	/**
	 * 卡片背景颜色，忽略#号加0 比如ff0000
	 */
	public String cardColor;
	/**
	 * 详情颜色，忽略#号加0 比如ff0000
	 */
	public String detailColor;
}
