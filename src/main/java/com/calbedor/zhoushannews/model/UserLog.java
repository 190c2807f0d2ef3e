/*
 * Describes one user activity event for logging and offers static factories that build ready-made
 * records for reading news, using a service, opening a special topic or an outside link, and
 * installing or opening the app. Each factory fills in the event and object type from the
 * constants below, records an anonymous guest with uid 0, stamps the current time and attaches the
 * shared app info from UserLogAppInfo.
 */
package com.calbedor.zhoushannews.model;

public class UserLog {
	private int oid;// 对象id
	private String otype;// 对象类型。可以是 news,services, zhuanti, app,
							// outlink
	private String oname;// 对象名称。
	private int uid;// 用户id
	private String uname;// 用户名

	private String event;// 事件名称，见下方 USERLOG_EVENT_* 常量

	/**
	 * None of the factories in this class sets it, so it stays null unless setLoc is called.
	 */
	private UserLogLocation loc;// 经纬度信息
	/**
	 * Milliseconds since the epoch, as taken from System.currentTimeMillis in the factories.
	 */
	private long dt;// 时间戳

	private UserLogAppInfo appinfo;// 用户所使用的app信息
	private String desc;// 发生这个事件时的 描述信息。 比如说，阅读新闻时，描述可以位新闻的title

	public UserLogAppInfo getAppinfo() {
		return appinfo;
	}

	public void setAppinfo(UserLogAppInfo appinfo) {
		this.appinfo = appinfo;
	}

	/**
	 * Event names go into the event field and object types into otype, and the factories pair
	 * them, for example readnews with news and useservices with services.
	 */
	public static final String USERLOG_EVENT_READNEWS = "readnews";
	public static final String USERLOG_EVENT_ACCESSZHUANTI = "accesszhuanti";
	public static final String USERLOG_EVENT_ACCESSAPP = "accessapp";
	public static final String USERLOG_EVENT_INSTALLAPP = "installapp";
	public static final String USERLOG_EVENT_USESERVICES = "useservices";
	public static final String USERLOG_EVENT_LOGIN = "login";
	public static final String USERLOG_EVENT_LOGOUT = "logout";
	public static final String USERLOG_EVENT_REG = "reg";
	public static final String USERLOG_EVENT_ZANNEWS = "zannews";
	public static final String USERLOG_EVENT_OPENOUTLINK = "openoutlink";
	public static final String USERLOG_OBJTYPE_NEWS = "news";
	public static final String USERLOG_OBJTYPE_ZHUANTI = "zhuanti";
	public static final String USERLOG_OBJTYPE_APP = "app";
	public static final String USERLOG_OBJTYPE_OUTLINK = "outlink";

	public static final String USERLOG_OBJTYPE_SERVICES = "services";

	/**
	 * Used as the object name by the install-app and access-app logs.
	 */
	public static final String USERLOG_APP_NAME = "掌尚舟山";

	/**
	 * The news id becomes oid, which makes this the only factory that takes an object id from its
	 * arguments; the pre argument is stored as desc.
	 */
	public static UserLog createReadNewsLog(int newsId, String newsTitle,
			String pre) {
		UserLog ret = new UserLog();
		ret.setEvent(USERLOG_EVENT_READNEWS);
		ret.setOid(newsId);
		ret.setOname(newsTitle);
		ret.setOtype(USERLOG_OBJTYPE_NEWS);
		ret.setUid(0);
		ret.setUname("guest");
		ret.setDesc(pre);
		ret.setDt(System.currentTimeMillis());
		// Every log points to the same cached UserLogAppInfo instance rather than holding its own
		// copy.
		ret.setAppinfo(UserLogAppInfo.getAppLogInfo());

		return ret;

	}

	/**
	 * Services have no numeric id here, so oid is 0 and the service URL is kept in desc.
	 */
	public static UserLog createUseServicesLog(String servicesname,
			String servicesurl) {
		UserLog ret = new UserLog();
		ret.setEvent(USERLOG_EVENT_USESERVICES);
		ret.setOid(0);
		ret.setOname(servicesname);
		ret.setOtype(USERLOG_OBJTYPE_SERVICES);
		ret.setUid(0);
		ret.setUname("guest");
		ret.setDt(System.currentTimeMillis());
		ret.setDesc(servicesurl);
		ret.setAppinfo(UserLogAppInfo.getAppLogInfo());
		return ret;

	}

	/**
	 * Same shape as the services log, with the topic URL in desc and the accesszhuanti event.
	 */
	public static UserLog createReadZhuantiLog(String zhuantiName,
			String zhuantiUrl) {
		UserLog ret = new UserLog();
		ret.setEvent(USERLOG_EVENT_ACCESSZHUANTI);
		ret.setOid(0);
		ret.setOname(zhuantiName);
		ret.setOtype(USERLOG_OBJTYPE_ZHUANTI);
		ret.setUid(0);
		ret.setUname("guest");
		ret.setDt(System.currentTimeMillis());
		ret.setDesc(zhuantiUrl);
		ret.setAppinfo(UserLogAppInfo.getAppLogInfo());

		return ret;

	}

	/**
	 * Outside links follow the same pattern: the name goes in oname, the URL in desc, and oid is
	 * 0.
	 */
	public static UserLog createOpenOutLinkLog(String outlinkname,
			String outlinkurl) {
		UserLog ret = new UserLog();
		ret.setEvent(USERLOG_EVENT_OPENOUTLINK);
		ret.setOid(0);
		ret.setOname(outlinkname);
		ret.setOtype(USERLOG_OBJTYPE_OUTLINK);
		ret.setUid(0);
		ret.setUname("guest");
		ret.setDt(System.currentTimeMillis());
		ret.setDesc(outlinkurl);
		ret.setAppinfo(UserLogAppInfo.getAppLogInfo());

		return ret;
	}

	/**
	 * Differs from getAccessAppLog only in its event name; both use the fixed app name and an
	 * empty desc.
	 */
	public static UserLog getInstallAppLog() {
		UserLog ret = new UserLog();
		ret.setEvent(USERLOG_EVENT_INSTALLAPP);
		ret.setOid(0);
		ret.setOname(USERLOG_APP_NAME);
		ret.setOtype(USERLOG_OBJTYPE_APP);
		ret.setUid(0);
		ret.setUname("guest");
		ret.setDt(System.currentTimeMillis());
		ret.setDesc("");
		ret.setAppinfo(UserLogAppInfo.getAppLogInfo());
		return ret;
	}

	public static UserLog getAccessAppLog() {
		UserLog ret = new UserLog();
		ret.setEvent(USERLOG_EVENT_ACCESSAPP);
		ret.setOtype(USERLOG_OBJTYPE_APP);
		ret.setOname(USERLOG_APP_NAME);
		ret.setOid(0);
		ret.setUid(0);
		ret.setUname("guest");
		ret.setDt(System.currentTimeMillis());
		ret.setDesc("");
		ret.setAppinfo(UserLogAppInfo.getAppLogInfo());
		return ret;

	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public String getOtype() {
		return otype;
	}

	public void setOtype(String otype) {
		this.otype = otype;
	}

	public String getOname() {
		return oname;
	}

	public void setOname(String oname) {
		this.oname = oname;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public UserLogLocation getLoc() {
		return loc;
	}

	public void setLoc(UserLogLocation loc) {
		this.loc = loc;
	}

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
