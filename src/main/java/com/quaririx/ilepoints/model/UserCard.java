/*
 * Serializable snapshot of one user's membership card in one club, holding the card number and
 * holder, current and next level with their criteria, balance and expiring balance, support
 * contacts, push and refresh flags, and sync results. Several fields hold raw service text, such
 * as detailList and balanceTracks as JSON strings and sysPreserve as the whole XML reply, so
 * readers must parse them before use. Balances and expiry counts are kept as strings, not numbers.
 */
package com.quaririx.ilepoints.model;

import java.io.Serializable;

public class UserCard implements Serializable {

	/**
	 * Fixed version id keeps older serialized cards readable as long as field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 会员表id
	 */
	public int idProgram;
	/**
	 * 用户的卡号
	 */
	public String cardno;
	/**
	 * 用户id
	 */
	public int userId;
	/**
	 * 用户名字
	 */
	public String fullname;
	/**
	 * 集团id
	 */
	public int clubId;
	/**
	 * 级别到期时间
	 */
	public String levelExpireDate;
	/**
	 * 同步时的状态
	 */
	public String statusReason;
	/**
	 * 本次修改时间
	 */
	public long dateUpdated;

	/**
	 * 卡等级资格标准
	 */
	public String qualifyingCriterias;
	/**
	 * 服务器联系人邮箱
	 */
	public String supportEmail;
	/**
	 * 服务电话
	 */
	public String supportPhones;
	/**
	 * 服务端网址
	 */
	public String supportWebsite;
	/**
	 * 会员卡等级
	 */
	public String clubLevelDisplayName;
	/**
	 * 下一级会员名称
	 */
	public String nextClubLevelDisplayName;
	/**
	 * 下一等级条件制定
	 */
	public String nextLevelCriterias;
	/**
	 * 是否闲暇推送，0表示关闭，1表示打开
	 */
	public int expirePushFlag;
	/**
	 * 是否优惠推送，0表示关闭，1表示打开
	 */
	public int promotionPushFlag;
	/**
	 * 是否清零推送，0表示关闭，1表示打开
	 */
	public int balancePushFlag;
	/**
	 * 1 自动更新，其他手动
	 */
	public int autoRefreshFlag;
	/**
	 * 用户的服务端的id
	 */
	public String memberno;
	/**
	 * 集团名字
	 */
	public String clubDisplayname;
	/**
	 * 集团类型
	 */
	public int clubType;
	/**
	 * 积分详细记录，json串
	 */
	public String detailList;
	/**
	 * 余额详细记录，json串
	 */
	public String balanceTracks;
	/**
	 * 最近一次同步更新服务器的状态，确保没有失败状态，新增0/1
	 */
	public String lastJobStatus;
	/**
	 * 服务器返回整个xml
	 */
	public String sysPreserve;
	public int displayOrder;
	/**
	 * 同步过来的图标需要同享的图标库获取
	 */
	public String sysIconUrl;
	/**
	 * 同步过来的集团关联
	 */
	public String sysParamsKey;
	/**
	 * 级别里程将要过期的个数
	 */
	public String levelCycleEnd;
	/**
	 * 过期的绝对级别积分需要网上汇交互显示
	 */
	public String balanceGoExpire;
	/**
	 * 当前汇率服务器获取
	 */
	public String balanceGoExpireDate;
	/**
	 * 民航 当前的积分
	 */
	public String balance;
	/**
	 * 公司的名字
	 */
	public String companyName;

	public String sysIconUrl3x;

}
