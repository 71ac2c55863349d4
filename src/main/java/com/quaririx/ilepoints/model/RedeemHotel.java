/*
 * Plain holder pairing a club's display name with its id.
 */
package com.quaririx.ilepoints.model;

public class RedeemHotel {
	/**
	 * 集团名字
	 */
	public String clubDisplayname;
	/**
	 * 集团id
	 */
	public int idClub;
}
