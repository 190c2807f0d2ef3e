/*
 * A plain record that the afinal ORM maps to the SQLite table columchangeinfo through its
 * annotation, holding four int values with matching getters and setters.
 */
package com.calbedor.zhoushannews.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 当频道改变时，保存一条改变记录。
 */
@Table(name = "columchangeinfo")
public class ColumChangeInfo {
	private int id;
	private int columid;
	/**
	 * The two last values are primitives, so a record that was never given them holds 0.
	 */
	private int lastChannelid;
	private int lastpx;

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

	public int getLastChannelid() {
		return lastChannelid;
	}

	public void setLastChannelid(int lastChannelid) {
		this.lastChannelid = lastChannelid;
	}

	public int getLastpx() {
		return lastpx;
	}

	public void setLastpx(int lastpx) {
		this.lastpx = lastpx;
	}
}
