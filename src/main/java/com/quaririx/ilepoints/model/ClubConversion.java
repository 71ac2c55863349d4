/*
 * Serializable grouping of one club's redemption and upgrade options under its id and name.
 */
package com.quaririx.ilepoints.model;

import java.io.Serializable;
import java.util.List;

public class ClubConversion implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mClubId;
	public String mClubName;
	public List<Redeem> mRedeems;
	public List<Upgrade> mUpgrades;
}
