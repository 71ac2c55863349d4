/*
 * Holds the version string and the last-update text of an update reply, read back through two
 * getters.
 */
package com.quaririx.ilepoints.model;

/**
 * 版本更新信息
 */
public class UpDate {
	private String last_update;
	private String version;

	public UpDate(int code, String result, String android, String last_update,
			String force_upgrade, String url, String version) {
		this.last_update = last_update;
		this.version = version;
	}

	public String getLast_update() {
		return last_update;
	}

	public String getVersion() {
		return version;
	}
}
