/*
 * Serializable phone entry pairing a number with its language type text.
 */
package com.quaririx.ilepoints.model;

import java.io.Serializable;

public class Phone implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 电话类型，ZH表示中文，EN表示英文
	 */
	public String type;
	/**
	 * 电话号
	 */
	public String number;
}
