/*
 * A bean with no logic of its own: afinal's database maps each field to a column of the channel
 * table through these getters and setters, so renaming a field or an accessor changes what is
 * stored and read back. AppStart reads channels back through DBUtils and walks each one's sub
 * list.
 */
package com.calbedor.zhoushannews.model;

import net.tsz.afinal.annotation.sqlite.Table;

import java.util.List;

/**
 * 新闻频道。sub holds its columns; it comes from the server and is not stored with the channel.
 */
@Table(name = "channel")
public class Channel {
	/**
	 * id is the local row's key. It is kept apart from channelid, which AppStart prints as the
	 * channel's own number.
	 */
	private int id;
	private int channelid;
	private String name;
	private boolean isactived;
	private boolean isdefault;
	private int px;
	private List<ChannelColum> sub;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public boolean isIsactived() {
		return isactived;
	}

	public void setIsactived(boolean isactived) {
		this.isactived = isactived;
	}

	public boolean isIsdefault() {
		return isdefault;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}

	public int getPx() {
		return px;
	}

	public void setPx(int px) {
		this.px = px;
	}

	public List<ChannelColum> getSub() {
		return sub;
	}

	public void setSub(List<ChannelColum> sub) {
		this.sub = sub;
	}
}
