/*
 * Holds a reply's code and, depending on which constructor built it, a user id or an error code;
 * fields a constructor does not set stay 0 or null.
 */
package com.quaririx.ilepoints.model;

/**
 * 注册、验证等接口的返回结果
 */
public class Register {
	private int userID;
	private int code;
	private String error_code;

	public Register(String result, int userID, int code) {
		this.userID = userID;
		this.code = code;
	}

	public Register(String result, int code, String error, String error_code) {
		this.code = code;
		this.error_code = error_code;
	}

	public Register(String result, int code, String data) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public int getUserID() {
		return userID;
	}

	public String getError_code() {
		return error_code;
	}
}
