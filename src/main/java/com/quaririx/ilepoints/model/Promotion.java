package com.quaririx.ilepoints.model;

import java.io.Serializable;

/**
 * Base promotion record. isBound is a boolean here while ImportantPromotion holds it as a String,
 * so convert when moving values between the two.
 */
public class Promotion implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 主键
	 */
	public int idPromotion;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 图片Url
	 */
	public String imageUrl;
	/**
	 * 内容
	 */
	public String contents;
	/**
	 * 主链接
	 */
	public String url;
	/**
	 * 更新日期
	 */
	public long dateUpdated;
	/**
	 * 结束日期
	 */
	public long endDate;
	/**
	 * startDate, endDate and dateUpdated are all held as long timestamps.
	 */
	public long startDate;
	/**
	 * 0联盟，<br>
	 * 不同集团需设置界面标题<br>
	 * 1巡航服务<br>
	 * 2酒店管理（暂不考虑）<br>
	 * 3 ...O2O服务 <br>
	 * 4小于10个页面，不再加
	 */
	public int pageId;
	/**
	 * 0 表示联盟 <br>
	 * 1较好级 2最低组 ：暂不使用为编辑后不再更新 （新建后默认为1）
	 */
	public int status;
	/**
	 * 状态编辑者（新建后编辑）
	 */
	public String lastEditor;
	/**
	 * 排序 0、1 0默认显示，1代表重要优惠
	 */
	public int sortFlag;
	/**
	 * 所属集团id，或联盟
	 */
	public int clubId;
	/**
	 * 所属集团英文简称：Skywards，无集团写NA
	 */
	public String clubDisplayname;
	/**
	 * 集团图标
	 */
	public String sysIconUrl;
	/**
	 * 临时，客户端使用
	 */
	public String clientCol;
	/**
	 * 临时，区分当时版本的优惠id使用
	 */
	public String basePromotionId;
	/**
	 * 类型，0国航，不至与集团英文名重复编号
	 */
	public int clubType;
	/**
	 * 是否重要优惠 0/1
	 */
	public boolean important;
	/**
	 * 是否推荐优惠 0/1
	 */
	public boolean recommend;
	/**
	 * 是否过期 0/1
	 */
	public String expire;
	/**
	 * 喜欢数
	 */
	public int likedNumber;
	/**
	 * 用户是否喜欢该活动 0/1
	 */
	public boolean isLiked;
	/**
	 * 收藏数
	 */
	public int commentNumber;
	/**
	 * 是否收藏活动 0/1
	 */
	public boolean isFavorite;
	/**
	 * 是否绑定该会员卡 0/1
	 */
	public boolean isBound;
	/**
	 * 关联活动ids
	 */
	public String relatedPromotionIds;
	/**
	 * 是否开启推送0出发开始结束，1开始，2结束，3关闭仅客户端
	 */
	public String pushStatus;

	/**
	 * The same flag as in ImportantPromotion and ClubCardInstruction: -1 means English, any other
	 * value Chinese.
	 */
	public int specialFlag;

}
