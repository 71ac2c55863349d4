/*
 * Both values are set once in the constructor and are only read through the getters afterwards.
 */
package com.quaririx.ilepoints.model;

/**
 * 验证码：bytes 为 Base64 编码的图片，cookies 随验证码一起提交
 */
public class ValidateCode {
	private String bytes;
	private String cookies;

	public ValidateCode(String result, String bytes, String cookies, int code) {
		this.bytes = bytes;
		this.cookies = cookies;
	}

	public String getBytes() {
		return bytes;
	}

	public String getCookies() {
		return cookies;
	}
}
