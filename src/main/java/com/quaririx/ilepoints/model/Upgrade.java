/*
 * Serializable option for upgrading a seat class with miles: the class before and after, one-way
 * and round-trip costs, unit, and the owning club's details.
 */
package com.quaririx.ilepoints.model;

import java.io.Serializable;

public class Upgrade implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 当前等级
	 */
	public String originalClass;
	/**
	 * 兑换后的等级
	 */
	public String upgradeClass;
	/**
	 * 单程的里程
	 */
	public int onewayMiles;
	public int roundtripMiles;
	/**
	 * 积分单位
	 */
	public String unit;
	/**
	 * 集团标志
	 */
	public String sysParamsKey;
	public String sysIconUrl;
	public int clubId;
	public String clubDisplayname;
	public boolean isBound;

}
