package com.calbedor.zhoushannews.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A zszs:// link that arrived before the tabs screen was up; TabsActivity opens the newest one.
 */
@Table(name = "appurl")
public class AppURL {
	private int id;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
