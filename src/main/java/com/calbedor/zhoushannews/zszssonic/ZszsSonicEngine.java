/*
 * Keeps one shared, lazily created pool of sessions in memory, keyed by the SHA-1 of each URL.
 * getSession returns the pooled session for a URL or builds a new one, evicting the oldest once
 * more than MaxMemCachePoolSize are held. A list keeps insertion order and a map points each
 * session id at its list index.
 */
package com.calbedor.zhoushannews.zszssonic;

import com.calbedor.zhoushannews.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZszsSonicEngine {
	private static ZszsSonicEngine _instace = null;
	public static final String Version = "3.0.0";
	public static final int VersionCode = 30;

	public static ZszsSonicEngine getInstance() {
		if (_instace == null) {
			_instace = new ZszsSonicEngine();
		}
		return _instace;
	}

	/**
	 * Sessions in insertion order, oldest at index 0, which is the one evicted first.
	 */
	public List<ZszsSonicSession> MemCachePools;
	/**
	 * Session id to position in MemCachePools; positions shift after each eviction, so this map is
	 * rebuilt every time a session is added.
	 */
	public HashMap<String, Integer> MemCachePoolsDir;
	public static int MaxMemCachePoolSize = 10;

	/**
	 * 按URL获取session，缓存池中已有则直接返回，否则新建并加入缓存池
	 */
	public ZszsSonicSession getSession(String url) {
		// Hosts that may not use sessions get null, and the caller loads the URL directly.
		if (!ZszsSonicUtils.isAllowHostUseSession(url)) {
			Util.debug("不允许使用session，直接使用webview访问URL");
			return null;
		}

		String sessionID = ZszsSonicUtils.getSHA1(url);

		if (MemCachePoolsDir == null) {
			MemCachePoolsDir = new HashMap<String, Integer>();
		}

		if (MemCachePools == null) {
			MemCachePools = new ArrayList<ZszsSonicSession>();
		}

		// A hit needs the pooled session's getSessionID() to equal this SHA-1 of the URL, because
		// the index is filled from getSessionID().
		if (MemCachePoolsDir.containsKey(sessionID)) {
			Util.debug("缓存池中发现session，并返回" + url + " - " + sessionID);
			Integer index = MemCachePoolsDir.get(sessionID);
			return MemCachePools.get(index);
		} else {
			ZszsSonicSession session = new ZszsSonicSession(url);

			MemCachePools.add(session);
			// With the limit of 10, adding the 11th session makes the size 11, so index 0 is
			// dropped and the other ten slide down one place.
			if (MemCachePools.size() > MaxMemCachePoolSize) {
				
				ZszsSonicSession delSession = MemCachePools.get(0);
				String delSessionID = delSession.getSessionID();
				MemCachePools.remove(0);
				MemCachePoolsDir.remove(delSessionID);

				Util.debug("缓存池超出，删除缓存" + delSession.getUrl());
			}
			// Rebuilding from scratch makes every stored index match the list again after that
			// shift.
			MemCachePoolsDir.clear();
			Util.debug("重建Session缓存池索引");
			for (int i = 0; i < MemCachePools.size(); i++) {
				ZszsSonicSession _session = MemCachePools.get(i);
				MemCachePoolsDir.put(_session.getSessionID(), i);
				Util.debug("\t" + _session.getSessionID() + ": " + i);
			}

			return session;
		}
	}

}
