package com.calbedor.zhoushannews.zszssonic;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * What the page cache remembers of a session's last fetch: the SHA-1 of its template and of its
 * whole html. Times are whole seconds.
 */
@Table(name = "zszspageinfo")
public class ZszsPageInfo {
	private int id;
	private String sessionid;
	private String templatesha1;
	private String htmlsha1;
	private int created;
	private int updated;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getTemplatesha1() {
		return templatesha1;
	}

	public void setTemplatesha1(String templatesha1) {
		this.templatesha1 = templatesha1;
	}

	public String getHtmlsha1() {
		return htmlsha1;
	}

	public void setHtmlsha1(String htmlsha1) {
		this.htmlsha1 = htmlsha1;
	}

	public int getCreated() {
		return created;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public int getUpdated() {
		return updated;
	}

	public void setUpdated(int updated) {
		this.updated = updated;
	}
}
