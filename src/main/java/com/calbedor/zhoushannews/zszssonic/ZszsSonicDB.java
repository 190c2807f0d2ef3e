/*
 * Passes page info saving and lookup by id straight through to DBUtils, adding no logic of its
 * own.
 */
package com.calbedor.zhoushannews.zszssonic;

import com.calbedor.zhoushannews.utils.DBUtils;

public class ZszsSonicDB {

	public static void savePageInfo(ZszsPageInfo pageinfo) {
		DBUtils.savePageInfo(pageinfo);
	}

	public static ZszsPageInfo getPageInfo(String id) {
		return DBUtils.getPageInfo(id);
	}

}
