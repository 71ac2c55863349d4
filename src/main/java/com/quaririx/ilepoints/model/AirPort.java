/*
 * Plain data holder for one airport's names, three-letter code and country.
 */
package com.quaririx.ilepoints.model;

public class AirPort {
	/**
	 * 机场中文名
	 */
	public String mName;
	/**
	 * 机场拼音名
	 */
	public String mEnglish;
	/**
	 * 三字码
	 */
	public String mThreeCode;
	/**
	 * 机场所属国家名
	 */
	public String mCountry;

}
