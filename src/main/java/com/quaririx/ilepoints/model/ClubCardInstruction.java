package com.quaririx.ilepoints.model;

/**
 * One instruction text for a club. pageId picks where it shows, sortFlag its order, and
 * specialFlag its language (-1 English, else Chinese); only status 1 is in effect.
 */
public class ClubCardInstruction {

	public int idInstruction;
	/**
	 *	1: 左侧导航上  1 最上；  2 最下
									右侧导航上  3 最上； 4 最下
	 */
	public int pageId;
	/**
	 * "级别积分和里程的区别"
	 */
	public String title;
	/**
	 * "1.级别积分是客户在****航空公司的标准，客户累计达到所需的****积分或****公里后可以获得****会员资格。\r\n
	 * 2.累计获得的级别积分或公里，可以作为客户享受****会员权利的种类和等级的资格酬报。\r\n
	 * 3.客户一旦获得某级别的会员资格，将享有该级别的各项权益。\r\n
	 * 4.区别： 累计里程：客户账户里的****公里数量将在任何时候因任何原因被扣减，累计公里数可能重置为0。但是，这不会影响客户保有级别会员资格。\r\n
	 * 累计级别积分：客户不可因任何原因扣减累计的级别积分。但是，在有效级别之后，积分的累计将会被重置为0，这会影响客户级别会员资格。"
	 */
	public String contents;
	/**
	 * "INS1428996767569"
	 */
	public String lastEditor;
	/**
	 * 排序 0、1
	 */
	public int sortFlag;
	public int clubId;
	/**
	 * Update time as a long, the same as dateUpdated in Promotion.
	 */
	public long dateUpdated;
	/**
	 * 状态（1为生效）
	 */
	public int status;
	/**
	 * 特殊的标志（-1英文，其他中文）
	 */
	public int specialFlag;

}
