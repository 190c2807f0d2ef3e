/*
 * A bean with no logic, mapped field for field by afinal's database to the channelcolum table.
 * channelid ties a column to its Channel, and px orders it within that channel.
 */
package com.calbedor.zhoushannews.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 频道下的栏目。oldchannelid and oldpx remember where a column was before the user moved it into
 * the main channel.
 */
@Table(name = "channelcolum")
public class ChannelColum {
	private int id;
	private int columid;
	private int channelid;
	private String name;
	private String tag;
	private String url;
	private boolean fixed;
	/**
	 * px is a 1-based position. In BridgeTest the main channel holds 头条1, 时政2 and 民生3, and 定海 is
	 * added as 4. Resorting 时政 with 定海 then exchanges their px, 2 and 4.
	 */
	private int px;
	private int oldchannelid;
	private int oldpx;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getColumid() {
		return columid;
	}

	public void setColumid(int columid) {
		this.columid = columid;
	}

	public int getChannelid() {
		return channelid;
	}

	public void setChannelid(int channelid) {
		this.channelid = channelid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public int getPx() {
		return px;
	}

	public void setPx(int px) {
		this.px = px;
	}

	public int getOldchannelid() {
		return oldchannelid;
	}

	public void setOldchannelid(int oldchannelid) {
		this.oldchannelid = oldchannelid;
	}

	public int getOldpx() {
		return oldpx;
	}

	public void setOldpx(int oldpx) {
		this.oldpx = oldpx;
	}
}
