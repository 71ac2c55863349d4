package com.quaririx.ilepoints.model;

import java.io.Serializable;

/**
 * One redemption option for a club. The mile counts are whole numbers in the unit field, and
 * isBound is a boolean here.
 */
public class Redeem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 集团名称 <---->奖励名称首字母 <br>
	 * SkyWards <----> SW
	 */
	public String sysParamsKey;
	/**
	 * 集团名称
	 */
	public String clubDisplayname;
	/**
	 * 集团id
	 */
	public int clubId;
	/**
	 * 是否已经绑定
	 */
	public boolean isBound;
	/**
	 * 集团的图片链接
	 */
	public String sysIconUrl;
	/**
	 * 单程里程数
	 */
	public int onewayMiles;
	/**
	 * 往返里程数
	 */
	public int roundtripMiles;
	/**
	 * 舱位类型
	 */
	public String seatClass;

	/**
	 * Unit for both onewayMiles and roundtripMiles.
	 */
	public String unit;
}
