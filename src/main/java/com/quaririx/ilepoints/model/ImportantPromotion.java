package com.quaririx.ilepoints.model;

import java.io.Serializable;

/**
 * Mirrors Promotion field for field, but isBound is a String ("0"/"1") rather than a boolean, so
 * values cannot be copied across by plain assignment.
 */
public class ImportantPromotion implements Serializable {
	private static final long serialVersionUID = 1L;

	/***
	 * 主键 标题 图片Url 内容 主链接 更新日期 结束日期 开始日期
	 */

	public int idPromotion;
	/**
	 * The fields below follow the order listed in the comment above.
	 */
	public String title;
	public String imageUrl;
	public String contents;
	public String url;
	public long dateUpdated;
	public long endDate;
	public long startDate;
	/***
	 * 集团的id 0联盟 巡航服务 酒店管理 O2O服务 面向窗口小于10个页面 1以上
	 */
	public int pageId;
	/***
	 * 标志 0 表示联盟 1较好级 2最低组 为编辑后不再更新 （新建后默认为1）
	 */
	public int status;
	/**
	 * 新建后编辑
	 */
	public String lastEditor;
	/***
	 * 排序 0 - 1 0默认 1优先显示
	 */
	public int sortFlag;
	/***
	 * 所属集团id
	 */
	public int clubId;
	/***
	 *  所属要营销
	 */
	public String clubDisplayname;
	/***
	 * 显示图标
	 */
	public String sysIconUrl;

	/***
	 * lepointsClient
	 * 
	 * (当前版本维护org) 基类 ID
	 */
	public String basePromotionId;
	/***
	 * 号码名称 （）
	 */
	public int clubType;
	/***
	 * 持久化数据
	 */
	public String clientCol;
	/**
	 * 特殊的标志（-1英文，其他中文）
	 */
	public int specialFlag;

	/**
	 * 是否重要优惠
	 */
	public boolean important;
	/**
	 * 是否推荐优惠
	 */
	public boolean recommend;

	/**
	 * 是否过期
	 */
	public String expire;
	/**
	 * 喜欢数
	 */
	public int likedNumber;
	/**
	 * 用户是否喜欢该活动
	 */
	public boolean isLiked;
	/**
	 * 收藏数
	 */
	public int commentNumber;
	/**
	 * 是否收藏活动
	 */
	public boolean isFavorite;
	/**
	 * 是否绑定该会员卡 0 未绑定,1已绑定
	 */
	public String isBound;

	/**
	 * 是否开启推送0出发开始结束，1开始，2结束，3关闭仅客户端
	 */
	public String pushStatus;

	/**
	 * 相关活动ids List<String>
	 */
	public String relatedPromotionIds;
}
