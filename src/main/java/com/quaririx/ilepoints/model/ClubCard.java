/*
 * Serializable description of one loyalty club card as shown in lists: club identity, contact
 * details, icon and color keys, display order and whether the current user has bound it.
 */
package com.quaririx.ilepoints.model;

import java.io.Serializable;

public class ClubCard implements Serializable {
	private static final long serialVersionUID = 1L;
	public String clubName;
	public int idClub;
	public String companyName;
	public String phone;
	public String website;
	public String sysIconUrl;
	public String sysParamsKey;
	public String sysParamsCardColor;
	public String sysParamsDetailColor;
	public int clubType;
	public int verifactionCodeStatus;// 验证码状态（-1表示大写字母，1表示小写字母，2，3，4，5，6）
	public String clubDisplayname;
	public int status;
	public String isBound;
	public String userId;
	public int displayOrder;
	public String sysPreserve;

}
