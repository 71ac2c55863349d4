package com.quaririx.ilepoints.model;

/**
 * 版本更新信息
 */
public class UpDate {
	private int code;
	private String result;
	private String android;
	private String last_update;
	private String force_upgrade;
	private String url;
	private String version;

	public UpDate(int code, String result, String android, String last_update,
			String force_upgrade, String url, String version) {
		this.code = code;
		this.result = result;
		this.android = android;
		this.last_update = last_update;
		this.force_upgrade = force_upgrade;
		this.url = url;
		this.version = version;
	}

	public String getLast_update() {
		return last_update;
	}

	public String getVersion() {
		return version;
	}
}
