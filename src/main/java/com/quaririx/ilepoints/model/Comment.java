/*
 * Plain holder for one user comment: author, text, time, nickname and promotion id.
 */
package com.quaririx.ilepoints.model;

public class Comment {
	/**
	 * 用户id
	 */
	public int userId;
	/**
	 * 评论内容
	 */
	public String comment;
	/**
	 * 评论日期
	 */
	public long commentDate;
	/**
	 * 临时：用户昵称
	 */
	public String userNickname;
	/**
	 * 临时：优惠id
	 */
	public int promotionId;
}
