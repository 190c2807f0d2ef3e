/*
 * Opens one FinalDb database lazily and runs every query for cached page info, news channels,
 * their columns, moves of columns into channel 1, and stored app URLs. SaveChannels calls
 * saveChannel for each channel, which upserts it by channelid and then hands its columns to
 * saveChannelColumns, which upserts them by columid and deletes that channel's columns missing
 * from the new list. Read methods attach columns ordered by fixed, then px. Moving a column into
 * channel 1 records its old channel and px so that removing it can restore both.
 */
package com.calbedor.zhoushannews.utils;

import android.content.pm.PackageInfo;

import com.calbedor.zhoushannews.MyApplication;
import com.calbedor.zhoushannews.model.AppURL;
import com.calbedor.zhoushannews.model.Channel;
import com.calbedor.zhoushannews.model.ChannelColum;
import com.calbedor.zhoushannews.model.ColumChangeInfo;
import com.calbedor.zhoushannews.zszssonic.ZszsPageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DBUtils {

	/**
	 * Created on the first getDB call and shared by every method afterwards.
	 */
	private static FinalDb db;
	private static String dbName = "zszsapp";
	private static String dbExt = "db";

	/**
	 * The file name carries the app version name, so version "2.1" opens "zszsapp.2.1.db" and each
	 * installed version works on its own file.
	 */
	public static FinalDb getDB() {
		if (db == null) {
			PackageInfo version = Util.getVersionInfo(MyApplication
					.getContext());
			String dbFullname = dbName + "." + version.versionName + "."
					+ dbExt;

			Util.debug("创建数据库:" + dbFullname);
			db = FinalDb.create(MyApplication.getContext(), dbFullname);
		}
		return db;
	}

	/**
	 * Only forces getDB to create the database early, for example at startup.
	 */
	public static void initDatabase() {
		getDB();
	}

	/**
	 * Returns the first row whose sessionid matches, or null when there is none; a null id is
	 * turned into the text "null" by String.valueOf.
	 */
	public static ZszsPageInfo getPageInfo(String sessionid) {
		FinalDb db = DBUtils.getDB();
		// escape quotes so the session id cannot break out of the SQL literal
		List<ZszsPageInfo> pageInfos = db.findAllByWhere(ZszsPageInfo.class,
				"sessionid='" + String.valueOf(sessionid).replace("'", "''") + "'");
		if (pageInfos == null || pageInfos.size() == 0) {
			return null;
		}

		return pageInfos.get(0);
	}

	public static void savePageInfo(ZszsPageInfo pageInfo) {
		FinalDb db = DBUtils.getDB();
		// Seconds since the epoch, cut to int, used for both created and updated.
		int time = (int) (System.currentTimeMillis() / 1000L);
		String where = "sessionid='"
				+ String.valueOf(pageInfo.getSessionid()).replace("'", "''") + "'";
		// Reads through the static field, which getDB has just set, so it is the same instance as
		// the local db.
		List<ZszsPageInfo> pageInfos = DBUtils.db.findAllByWhere(
				ZszsPageInfo.class, where);
		if (pageInfos == null || pageInfos.size() == 0) {
			Util.debug("添加一个pageinfo");
			pageInfo.setCreated(time);
			pageInfo.setUpdated(time);
			db.save(pageInfo);
		} else {
			Util.debug("更新pageinfo");
			pageInfo.setUpdated(time);
			// An existing row gets only a new updated stamp and is rewritten by its sessionid.
			db.update(pageInfo, where);
		}
	}

	/**
	 * Saving comes before the cleanup so new channels exist when stale ones are checked. Stored
	 * 1,2,3 with new list 1,3 deletes channel 2 and its columns.
	 */
	public static void SaveChannels(List<Channel> channels) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int j = 0; j < channels.size(); j++) {
			Channel channel = channels.get(j);
			saveChannel(channel);
			ids.add(channel.getChannelid());
		}

		// "id > 0" selects all stored channels.
		List<Channel> oldChannels = getDB().findAllByWhere(Channel.class,
				"id > 0");
		for (int k = 0; k < oldChannels.size(); k++) {
			Channel channel = oldChannels.get(k);
			if (!ids.contains(channel.getChannelid())) {
				Util.debug("need delete channel " + channel.getChannelid() + " " + channel.getName());
				delChannel(channel.getChannelid());
			}
		}

	}

	/**
	 * Upsert by channelid. An existing row takes only isactived, isdefault, name and px from the
	 * new one; its columns are then saved, and null or empty columns are ignored.
	 */
	public static void saveChannel(Channel channel) {
		FinalDb db = getDB();
		int channelid = channel.getChannelid();
		int count = 0;
		List<Channel> chs = db.findAllByWhere(Channel.class, "channelid="
				+ channelid);
		if (chs != null && chs.size() > 0) {
			count = chs.size();
		}
		if (count == 0) {
			db.save(channel);
		} else {
			Channel ch = chs.get(0);
			ch.setIsactived(channel.isIsactived());
			ch.setIsdefault(channel.isIsdefault());
			ch.setName(channel.getName());
			ch.setPx(channel.getPx());

			db.update(ch, "channelid=" + channel.getChannelid());
		}
		
		saveChannelColumns(channel.getSub());
	}

	/**
	 * Only active channels, default ones first, then by px ascending.
	 */
	public static List<Channel> getAllChannels(Boolean hasSub) {
		List<Channel> channels = getDB().findAllByWhere(Channel.class,
				"isactived=1", "isdefault desc, px");

		if (hasSub) {
			for (int k = 0; k < channels.size(); k++) {
				List<ChannelColum> subs = getChannelColumns(channels.get(k)
						.getChannelid());
				channels.get(k).setSub(subs);
			}
		}
		return channels;
	}

	/**
	 * The first active default channel; columns are attached only when some exist, otherwise sub
	 * stays as loaded.
	 */
	public static Channel GetDefaultChannel() {
		FinalDb db = getDB();
		List<Channel> channels = db.findAllByWhere(Channel.class,
				"isactived=1 and isdefault=1", "isdefault desc, px");
		if (channels == null || channels.size() == 0) {
			return null;
		}

		Channel ch = channels.get(0);

		List<ChannelColum> subs = getChannelColumns(ch.getChannelid());
		if (subs != null && subs.size() > 0) {
			ch.setSub(subs);
		}
		return ch;
	}

	/**
	 * Starts from the default channel's columns, maps "c_"+columid to each list index, then
	 * applies changes recorded for channel 1 in lastpx order: known columns get the new px, others
	 * are loaded by columid and appended as members of channel 1. The default channel must exist
	 * and have columns for this loop to run.
	 */
	public static Channel GetLastChannels() {
		FinalDb db = getDB();
		Channel channel = GetDefaultChannel();
		HashMap<String, Integer> hascolum = new HashMap<String, Integer>();
		for (int j = 0; j < channel.getSub().size(); j++) {
			hascolum.put("c_" + channel.getSub().get(j).getColumid(), j);
		}

		List<ColumChangeInfo> columChanges = db.findAllByWhere(
				ColumChangeInfo.class, "lastchannelid=1", "lastpx");
		for (int j = 0; j < columChanges.size(); j++) {
			ColumChangeInfo change = columChanges.get(j);
			Util.debug("chk change " + change.getColumid() + " => " + change.getLastpx());
			String key = "c_" + change.getColumid();
			if (hascolum.containsKey(key)) {
				Integer index = hascolum.get(key);
				channel.getSub().get(index).setPx(change.getLastpx());
			} else {
				ChannelColum newcolum = getColum(change.getColumid());
				if (newcolum != null) {
					Util.debug("add colum => " + newcolum.getName());
					newcolum.setChannelid(1);
					newcolum.setPx(change.getLastpx());
					channel.getSub().add(newcolum);
				}
			}
		}

		// Final order is px ascending, so appended columns fall into place by their lastpx.
		Collections.sort(channel.getSub(), new Comparator<ChannelColum>() {

			public int compare(ChannelColum a, ChannelColum b) {
				return a.getPx() - b.getPx();
			}
		});

		return channel;
	}
	
	public static Channel getChannel(int channelid) {
		FinalDb db = getDB();
		List<Channel> channels = db.findAllByWhere(Channel.class, "channelid=" + channelid);
		if (channels == null || channels.size() == 0) {
			return null;
		}

		Channel ch = channels.get(0);

		List<ChannelColum> subs = getChannelColumns(ch.getChannelid());
		if (subs != null && subs.size() > 0) {
			ch.setSub(subs);
		}
		return ch;
	}

	/**
	 * Also removes columns that were moved out of this channel into channel 1, found through
	 * oldchannelid.
	 */
	public static void delChannel(int channelid) {
		FinalDb db = getDB();
		db.deleteByWhere(Channel.class, "channelid=" + channelid);
		db.deleteByWhere(ChannelColum.class, "channelid=" + channelid + " or oldchannelid=" + channelid);
	}

	/**
	 * Upsert by columid. An existing row takes only name, url, fixed and tag, so its channelid, px
	 * and oldchannelid stay, and a column moved into channel 1 stays there.
	 */
	public static void saveChannelColumn(ChannelColum channelColum) {
		FinalDb db = getDB();
		int columid = channelColum.getColumid();
		int count = 0;
		List<ChannelColum> chs = db.findAllByWhere(ChannelColum.class,
				"columid=" + columid);
		if (chs != null && chs.size() > 0) {
			count = chs.size();
		}
		if (count == 0) {
			db.save(channelColum);
			Util.debug("add colum " + channelColum.getColumid() + " " + channelColum.getName());
		} else {
			ChannelColum ch = chs.get(0);
			ch.setName(channelColum.getName());
			ch.setUrl(channelColum.getUrl());
			ch.setFixed(channelColum.isFixed());
			ch.setTag(channelColum.getTag());
			db.update(ch, "columid=" + ch.getColumid());
			Util.debug("update colum " + ch.getColumid() + " " + ch.getName());
		}
	}

	/**
	 * The channel is taken from the first column, so all columns are expected to share one
	 * channelid. Stored 10,11,12 with new list 10,12,13 adds 13 and deletes 11.
	 */
	public static void saveChannelColumns(List<ChannelColum> columns) {
		if (columns == null || columns.size() == 0) {
			return;
		}
		
		int channelid = columns.get(0).getChannelid();
		FinalDb db = getDB();
		// oldchannelid=0 leaves out columns moved in from other channels, so they are never
		// treated as stale here.
		List<ChannelColum> all = db.findAllByWhere(ChannelColum.class, "channelid=" + channelid + " and oldchannelid=0");
		List<Integer> oldcolums = new ArrayList<Integer>();
		for (int k = 0; k < all.size(); k++) {
			ChannelColum oldColum = all.get(k);
			if (!oldcolums.contains(oldColum.getColumid())) {
				oldcolums.add(oldColum.getColumid());
			}
		}
		
		List<Integer> columids = new ArrayList<Integer>();
		for (int j = 0; j < columns.size(); j++) {
			ChannelColum channelColum = columns.get(j);
			columids.add(channelColum.getColumid());
			
			saveChannelColumn(channelColum);
		}
		
		List<Integer> shouldDelete = new ArrayList<Integer>();
		for (int j = 0; j < oldcolums.size(); j++) {
			int oldid = oldcolums.get(j);
			if (!columids.contains(oldid)) {
				shouldDelete.add(oldid);
			}
		}
		
		if (shouldDelete.size() > 0) {
			for (int k = 0; k < shouldDelete.size(); k++) {
				Util.debug("del cache colum " + shouldDelete.get(k));
				db.deleteByWhere(ChannelColum.class, "columid=" + shouldDelete.get(k));
			}
		}
	}

	/**
	 * Filters on channelid only, so moved-in columns are included; fixed columns come first, then
	 * by px.
	 */
	public static List<ChannelColum> getChannelColumns(int channelid) {
		List<ChannelColum> subs = getDB().findAllByWhere(ChannelColum.class,
				"channelid=" + channelid, "fixed desc, px");
		for (ChannelColum item : subs) {
			Util.debug("\tfind: " + item.getColumid() + "." + item.getName() + " " + item.getPx());
		}
		return subs;
	}

	public static ChannelColum getColum(int columid) {
		FinalDb db = getDB();
		List<ChannelColum> chs = db.findAllByWhere(ChannelColum.class,
				"columid=" + columid);
		if (chs != null && chs.size() > 0) {
			return chs.get(0);
		}
		return null;
	}

	/**
	 * Moves a column into channel 1 after its last column: last px 7 gives the moved column px 8.
	 * Its former channel and px go into oldchannelid and oldpx.
	 */
	public static void AddColumToMainChannel(int columid) {
		FinalDb db = getDB();
		ChannelColum column = null;
		List<ChannelColum> chs = db.findAllByWhere(ChannelColum.class,
				"columid=" + columid);
		if (chs != null && chs.size() > 0) {
			column = chs.get(0);
		}
		if (column == null) {
			Util.debug("column is null");
			return;
		}
		List<ChannelColum> all = db.findAllByWhere(ChannelColum.class, "channelid = 1", "fixed desc, px");
		// Channel 1 must already have at least one column.
		ChannelColum lastcolumn = all.get(all.size() - 1);
		column.setOldchannelid(column.getChannelid());
		column.setChannelid(1);
		column.setOldpx(column.getPx());
		column.setPx(lastcolumn.getPx() + 1);
		db.update(column, "columid=" + columid);
	}
	
	/**
	 * Reverses AddColumToMainChannel: channel 1 columns after this one move up to close the gap,
	 * so px 5,6 become 4,5 when px 4 leaves, then the saved channel and px are restored.
	 */
	public static void RemoveColumFromMainChannel(int columid) {
		FinalDb db = getDB();
		ChannelColum column = null;
		List<ChannelColum> chs = db.findAllByWhere(ChannelColum.class,
				"columid=" + columid);
		if (chs != null && chs.size() > 0) {
			column = chs.get(0);
		}
		if (column == null) {
			Util.debug("column is null");
			return;
		}
		int curpx = column.getPx();
		
		List<ChannelColum> all = db.findAllByWhere(ChannelColum.class, "channelid=1 and px >" + curpx);
		for (int k = 0; k < all.size(); k++) {
			ChannelColum colum = all.get(k);
			colum.setPx(colum.getPx() - 1);
			// Written back by the entity's own id, as no where clause is given.
			db.update(colum);
		}
		
		column.setPx(column.getOldpx());
		column.setChannelid(column.getOldchannelid());
		column.setOldchannelid(0);
		db.update(column, "columid=" + columid);
	}

	/**
	 * Swaps the px of two columns and writes both back by id; both columns must exist.
	 */
	public static void ResortColum(int columid1, int columid2) {
		FinalDb db = getDB();
		ChannelColum column1 = getColum(columid1);
		int px1 = column1.getPx();

		ChannelColum column2 = getColum(columid2);

		column1.setPx(column2.getPx());
		column2.setPx(px1);
		db.update(column1);
		db.update(column2);
	}

	/**
	 * Each call adds a row, and getLastAppURL returns the one with the highest id.
	 */
	public static void AddAppURL(String url) {
		FinalDb db = getDB();
		
		AppURL obj = new AppURL();
		obj.setUrl(url);
		
		db.save(obj);
		Util.debug("保存一个APP URL " + url);
	}
	
	public static void cleanAppURL() {
		FinalDb db = getDB();
		// "id > 0" matches every row, so this empties the table.
		db.deleteByWhere(AppURL.class, "id > 0");
	}
	
	/**
	 * The highest id is the most recently saved URL; an empty string means none is stored.
	 */
	public static String getLastAppURL() {
		FinalDb db = getDB();
		
		List<AppURL> urls = db.findAllByWhere(AppURL.class, "id > 0", "id desc");
		if (urls != null && urls.size() > 0) {
			return urls.get(0).getUrl();
		}
		
		return "";
	}
}
