/*
 * Serializable holder for one balance: its amount, type and unit, all text.
 */
package com.quaririx.ilepoints.model;

import java.io.Serializable;

public class Balance implements Serializable{
	private static final long serialVersionUID = 1L;
	public String amount;
	public String type;
	public String unit;
}
