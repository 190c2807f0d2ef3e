package com.calbedor.zhoushannews.model;

/**
 * The newest Android version as the server describes it: code is compared with the installed
 * versionCode, apk is the download address.
 */
public class AndroidUpdateVersion {
	private int code;
	private String version;
	private String desc;
	private String apk;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getApk() {
		return apk;
	}

	public void setApk(String apk) {
		this.apk = apk;
	}
}
