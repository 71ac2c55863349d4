package com.quaririx.ilepoints.model;

/**
 * Account record; status 0 means normal, and any other value is some other state.
 */
public class UserInfo {
	/**
	 * id
	 */
	public int idUser;
	/**
	 * 用户名
	 */
	public String username;
	/**
	 * 用户大名
	 */
	public String nickname;
	/**
	 * 密码盐
	 */
	public String salt;
	/**
	 * 日期注册日期
	 */
	public long dateAdded;
	/**
	 * 最近更新日期
	 */
	public long dateUpdated;
	/**
	 * 正常状态 0 正常 多种状态其他值
	 */
	public int status;
	/**
	 * 用户类型
	 */
	public int accountType;

}
