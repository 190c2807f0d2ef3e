/*
 * Static helpers for an Android news app: a debug flag that gates Log output, SharedPreferences
 * scoped to the app version, network and GPS state queries, regex input checks, unit and timestamp
 * conversions, URL checks against fixed host and font-prefix lists, lowercase hex hashing, and a
 * UUID kept in a private file. All state is static. isDebug is set by setDebugMode,
 * setDebugModeWithContext or setIsDebug, and is read by debug, both jsdebug overloads and the
 * three-argument alert. getSetting and getSettingEditor both build the preference file name from
 * getVersionInfo, so flags such as firstAccess are kept separately for each versionCode. getSHA1
 * and getMD5 share toHexString, and saveUUID and getUUID share UUIDFilename.
 */
package com.calbedor.zhoushannews.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class Util {
    /**
     * Shared by every logging helper; while false, debug, jsdebug and the three-argument alert
     * return before logging.
     */
    private static boolean isDebug = false;

    /**
     * Returned unchanged by getDefaultFontUrl; it begins with one of the allowedFontHosts
     * prefixes, so isZswFontUrl accepts it.
     */
    private static String defaultFontUrl = "http://192.168.1.100/fonts/SourceHanSerifTC-Medium.otf";
    private static String defaultFontDir = "http://192.168.1.100/fonts/";

    /**
     * Exact host names accepted by is_url_from_zsw; the match is a case-sensitive equals on the
     * host only, so scheme and port play no part.
     */
    private static final String[] allowedHosts = new String[]{
            "www.islandnews.example",
            "mobile.islandnews.example",
            "hd.islandnews.example",
            "bbs.islandnews.example"
    };

    /**
     * Digit table for toHexString: an index from 0 to 15 selects one lowercase hex digit.
     */
    private static final char[] hexChar = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static void setDebugMode(boolean _isDebug) {
        isDebug = _isDebug;
    }

    /**
     * Derives the flag from the installed package's FLAG_DEBUGGABLE bit; if anything throws, the
     * stack trace is printed and isDebug keeps its previous value.
     */
    public static void setDebugModeWithContext(Context context) {
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            Log.d("chk debug mode", "flags:" + appinfo.flags + " app flag:" + ApplicationInfo.FLAG_DEBUGGABLE);
            // The bitwise AND isolates the single flag bit; any nonzero result means a debuggable
            // build.
            isDebug = (0 != ((appinfo.flags) & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file name embeds versionCode: versionCode 12 gives "setting_12". After an upgrade,
     * values written under the old code sit in a different file and are not read.
     */
    public static SharedPreferences getSetting(Context mContext) {
        return mContext.getSharedPreferences("setting_" + Util.getVersionInfo(mContext).versionCode, Context.MODE_PRIVATE);
    }

    /**
     * Uses the same file name as getSetting, so values written through this editor are where
     * getSetting reads them.
     */
    public static SharedPreferences.Editor getSettingEditor(Context mContext) {
        return mContext.getSharedPreferences("setting_" + Util.getVersionInfo(mContext).versionCode, Context.MODE_PRIVATE).edit();
    }

    /**
     * True while the firstAccess key is missing or empty. Once setFirstAceessFlag stores "1", this
     * returns false for the same versionCode.
     */
    public static boolean isFirstAccessApp(Context mContext) {
        if (!TextUtils.isEmpty(getSetting(mContext).getString("firstAccess", ""))) {
            return false;
        } else {
            return true;
        }
    }

    public static void setFirstAceessFlag(Context mContext) {
        // commit writes synchronously and returns whether it succeeded; that result is not checked
        // here.
        getSettingEditor(mContext).putString("firstAccess", "1").commit();
    }

    /**
     * Returns the stored "aboutus" value if one exists; otherwise it returns the built-in Chinese
     * text, which places a br tag between its two paragraphs.
     */
    public static String getAboutUs(Context mContext) {
        return getSetting(mContext).getString("aboutus", "　　《掌上海岛》由海岛报业传媒集团海岛网精心打造，是海岛唯一市级新闻门户，以海岛日报社旗下各类媒体内容为依托，融合全市各地新闻、政务资源，24小时提供新闻、生活资讯及各类服务，紧密贴合新媒体时代的用户需求，在移动端及时传递权威信息，让读者通过图文、视频、专题、资讯等，读懂浙江海岛群岛新区。<br>　　目前，《掌上海岛》支持iOS、Android两大系统，适配手机、平板电脑等多种终端。");
    }

    /**
     * Always shows a Toasty toast, whatever isDebug is, unlike the three-argument alert overload.
     */
    public static void alert(Context context, String text) {
        Toasty.normal(context, text).show();
    }

    /**
     * Stores "1" or "0" under "debug" in the version-scoped file; it does not change the in-memory
     * isDebug. A null show fails when it is unboxed.
     */
    public static void set_app_debug_state(Context context, Boolean show) {
        getSettingEditor(context).putString("debug", show ? "1" : "0").commit();
    }

    /**
     * debug message
     *
     * @param text debug msg
     */
    public static void debug(String text) {
        // Release builds drop the message here, before any string reaches Log.
        if (!isDebug) return;
        Log.d("[Z]", text);
    }

    /**
     * log debug message
     *
     * @param text debug msg
     */
    public static void jsdebug(String text) {
        if (!isDebug) return;
        Log.d("[Z_js]", text);
    }

    /**
     * log debug message
     *
     * @param text debug msg
     * @param tag  栏目名
     */
    public static void jsdebug(String tag, String text) {
        // The tag is built into the log tag, so "news" logs under "[Z_js_news]".
        if (!isDebug) return;
        Log.d("[Z_js_" + tag + "]", text);
    }

    /**
     * alert debug message
     *
     * @param text debug msg
     */
    public static void alert(Context mActivity, String tag, String text) {
        // This overload only writes to Log under the caller's tag and shows nothing on screen.
        if (!isDebug) return;
        Log.d(tag, text);
    }

    public static void TotastAlert(Context mActivity, String text) {
        // The application context keeps the toast from holding a reference to the passed activity.
        Toast toast = Toast.makeText(mActivity.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static boolean is_email(String email) {
        Pattern pattern = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

        return pattern.matcher(email).matches();
    }

    public static boolean is_password(String password) {
        // Accepts 6 to 20 characters drawn from letters, digits and @!#$%^&*.~ only: "abc12" (5)
        // fails, "abc123" passes, and a space anywhere fails.
        Pattern pattern = Pattern.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,20}$");
        return pattern.matcher(password).matches();
    }

    public static boolean is_mobile(String user_id) {
        // Exactly eleven digits; a leading plus sign, spaces or dashes fail.
        Pattern pattern = Pattern.compile("^\\d{11}$");
        return pattern.matcher(user_id).matches();
    }

    public static int getScreenWidth(Activity mActivity) {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    /**
     * A null context or no active network gives false. The result comes from isAvailable, not from
     * whether the network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static boolean isWifiEnabled(Context context) {
        ConnectivityManager mgrConn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when the connected active network is Wi-Fi.
        return (mgrConn.getActiveNetworkInfo() != null && mgrConn
                .getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED && mgrConn
                .getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Requires both a connected mobile-type active network and an LTE network type from
     * TelephonyManager.
     */
    public static boolean is4rd(Context context) {
        final ConnectivityManager mgrConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final TelephonyManager mgrTel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns true when the connected active network is mobile data and the telephony network
        // type is LTE.
        return (mgrConn.getActiveNetworkInfo() != null && mgrConn.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED && mgrConn.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE && mgrTel.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE);
    }

    /**
     * True for any active mobile-type network, whatever its state or generation, so it is also
     * true whenever is4rd is.
     */
    public static boolean is3rd(Context context) {
        final ConnectivityManager mgrConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mgrConn.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return false;
    }

    /**
     * Returns a ConnectivityManager TYPE_ constant, for example TYPE_WIFI. It returns -1 when the
     * context is null, there is no active network, or the network is not available.
     */
    public static int getConnectedType(Context context) {

        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Passing true limits the list to enabled providers, so a GPS entry means location by GPS
        // is switched on.
        List<String> accessibleProviders = lm.getProviders(true);
        // Returns true when the GPS provider is among the enabled ones.
        return accessibleProviders != null && accessibleProviders.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * 通过Uri获取图片绝对路径
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Only the DATA column is requested; getColumnIndexOrThrow throws
            // IllegalArgumentException if the provider lacks it.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void installApk(Context context, String path, String name) {
        // The directory and file name are joined with a slash; if the file does not exist, the
        // method does nothing.
        File file = new File(path + "/" + name);
        if (file.exists()) {
            try {
                String command = "chmod 777 " + path + "/" + name;
                Runtime runtime = Runtime.getRuntime();
                // Runs as a separate process whose exit status is not awaited; any exception is
                // printed and the install intent is still sent.
                runtime.exec(command);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
            // Ends the app process right after handing the APK to the installer, so code after an
            // installApk call does not run.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Cached typeface shared by every setFont call; it is loaded from the "fzfs.ttf" asset on
     * first use.
     */
    private static Typeface myFont;

    /**
     * @param context  context
     * @param textView 需要设置字体的控件
     */
    public static void setFont(Context context, TextView textView) {
        if (myFont == null) {
            myFont = Typeface.createFromAsset(context.getAssets(), "fzfs.ttf");
        }

        textView.setTypeface(myFont);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5px at density 1.5 gives 3.33 + 0.5, truncated to 3.
        return (int) (pxValue / scale + 0.5f);
    }

    public static String TimeStampToDateStr(String timeStamp, String format) {
        // An empty format falls back to the default pattern; a null format throws at isEmpty.
        if (format.isEmpty() || (format.equals(""))) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        // The input is in seconds. It is parsed as a long and multiplied in long arithmetic, so
        // large values do not overflow int. Non-numeric text throws NumberFormatException.
        Long ts = Long.parseLong(timeStamp) * 1000;

        // Formats in the device's default time zone, so "60" becomes one minute past the epoch in
        // local time.
        return new SimpleDateFormat(format).format(new Date(ts));
    }

    public static Date TimeStampToDate(String timeStamp) {
        Long ts = Long.parseLong(timeStamp) * 1000;
        return new Date(ts);
    }

    /**
     * Flags of 0 request only basic package fields such as versionCode. If the lookup throws
     * NameNotFoundException, the method returns null.
     */
    public static PackageInfo getVersionInfo(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo;
    }

    public static int getTimeStamp() {
        // Milliseconds are divided down to whole seconds and then narrowed to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static boolean is_Stream(String href) {
        String[] STREAMHEADS = {"rtmp", "mms", "hls"};
        boolean is_stream = false;
        for (int i = 0; i < STREAMHEADS.length; ++i) {
            // A case-sensitive prefix test on the raw string: an href starting with "rtmp" or
            // "hls" counts, while an http address pointing at a playlist does not.
            if (href.startsWith(STREAMHEADS[i])) {
                is_stream = true;
            }
        }
        return is_stream;
    }

    public static String getChannleTag(String url) {
        // replaceAll treats each prefix as a regex, so its dots match any character. The longest
        // prefix is removed first, so the shorter ones cannot cut it partway.
        String tagstring = url.replaceAll("http://mobile.islandnews.example/app/news", "")
                .replaceAll("http://mobile.islandnews.example/app/", "")
                .replaceAll("http://mobile.islandnews.example/", "");
        // The first path segment is the channel tag: a remainder of local/x.html yields "local".
        String[] tags = tagstring.split("/");

        if (tags != null && tags.length > 0) {
            return tags[0];
        } else {
            return "";
        }
    }

    /**
     * Sizes the ListView to show every row without scrolling. It measures each row with
     * unspecified specs, sums their heights and adds one divider between each pair of rows: three
     * rows of 100px with 2px dividers give 300 + 4 = 304.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A null convertView makes the adapter build a fresh view for every row, so this costs
            // one view per item.
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度 listItem.getMeasuredHeightAndState()获取子项View 的高度
            totalHeight += listItem.getMeasuredHeightAndState();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider count at zero for an empty adapter, which gives a height of
        // 0.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    public static boolean is_url_from_zsw(String url) {
        boolean ret = false;
        try {
            // A malformed URL throws MalformedURLException, a subclass of IOException, which is
            // caught; ret stays false.
            URL url_mo = new URL(url);
            String host = url_mo.getHost();
            for (int i = 0; i < allowedHosts.length; ++i) {
                if (host.equals(allowedHosts[i])) {
                    ret = true;
                }
            }
        } catch (IOException e) {
        } finally {
            return ret;
        }
    }

    public static boolean is_url_protocol_security(String url) {
        // Case-sensitive prefix test on the scheme only.
        return (url.startsWith("https://"));
    }

    /**
     * @param url_a
     * @param url_b !!! 此判断对于动态地址无意义,比如/news/dyn/xxx.php?id=111&cat=222,如果地址类型可能是动态地址请根据本函数结果配合检测二者的querystring一起判断是否相同
     * @return 两个url是相同的,返回true
     */
    public static boolean isUrlNoChange(String url_a, String url_b) {
        // 先用引用比较,用来处理两url都为null的情况
        if (url_a == url_b) return true;
        if (url_a == null || url_b == null) return false;
        // Removing the extensions makes "a.html" and "a" compare equal; the query strings stay
        // part of the comparison.
        url_a = url_a.replaceAll(".html", "").replaceAll(".shtml", "");
        url_b = url_b.replaceAll(".html", "").replaceAll(".shtml", "");
        return url_a.equals(url_b);
    }

    /**
     * 将论坛帖子页面地址转换为论坛app的schema地址
     *
     * @param url 论坛html页面地址,根据地址type-id的形式拼接得到对应的schema地址
     * @return 对应的schema地址,不是帖子页面时返回空串
     */
    static public String getBBSSchemaUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // Uses whatever path Uri.parse extracted; an empty path gives an empty result.
        if (!path.isEmpty() && !path.equals("")) {
            // All slashes are removed, not only the leading one: "/thread-123-1-1.html" becomes
            // "thread-123-1-1", while "/a/thread-5.html" becomes "athread-5".
            path = uri.getPath().replace("/", "").replace(".html", "");
            String[] segarr = path.split("-");
            if (segarr.length < 2) {
                return "";
            }
            String type = segarr[0];
            String id = segarr[1];
            // Only the "thread" type maps to an address. With segments thread and 123, the result
            // is the thread scheme address ending in threadid=123.
            if (type.equals("thread")) {
                return "zsbbs://thread:8234/threadetail?threadid=" +
                        id;
            } else {
                return "";
            }

        } else {
            return "";
        }
    }

    /**
     * Null and empty text both return "". The bytes come from the platform default charset.
     */
    static String getSHA1(String serial) {
        if (TextUtils.isEmpty(serial)) {
            return "";
        }
        return getSHA1(serial.getBytes());
    }

    public static String getSHA1(byte[] data) {
        String ret = "";
        if (data == null || data.length <= 0) {
            return ret;
        }
        try {
            // SHA-1 produces 20 bytes, which toHexString turns into 40 lowercase hex characters;
            // any exception leaves the result as "".
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(data, 0, data.length);
            byte[] sha1 = md.digest();
            ret = toHexString(sha1);
        } catch (Exception ignore) {
        }
        return ret;
    }

    public static String getMime(String url) {
        //接收时去掉query部分
        Uri uri = Uri.parse(url);
        // getPath excludes the query, so "a.js?v=2" still counts as script.
        String path = uri.getPath();

        // The suffix tests are case-sensitive, so "a.PNG" falls through to text/html.
        if (path.endsWith(".css")) {
            return "text/css";
        } else if (path.endsWith(".js")) {
            return "application/x-javascript";
        } else if (path.endsWith(".jpg") || path.endsWith(".gif") || path.endsWith(".png") || path.endsWith(".jpeg") || path.endsWith(".webp") || path.endsWith(".bmp")) {
            return "image/*";
        }

        return "text/html";
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length * 2);

        for (byte ch : bytes) {
            // Masking with 0xf0 before the unsigned shift stops a negative byte's sign extension
            // from indexing past 15: the byte -1 (0xff) gives indices 15 and 15, that is "ff".
            result.append(hexChar[(ch & 0xf0) >>> 4]);
            result.append(hexChar[ch & 0x0f]);
        }
        return result.toString();
    }

    public static String getMD5(String url) {
        String ret = "";
        if (TextUtils.isEmpty(url)) return ret;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The same platform-charset bytes are hashed; the digest is 16 bytes, which gives 32
            // hex characters.
            md.update(url.getBytes(), 0, url.getBytes().length);
            byte[] md5 = md.digest();
            ret = toHexString(md5);
        } catch (Exception ignore) {
        }
        return ret;
    }

    /**
     * 根据用户自定义盐值生成MD5
     *
     * @param text        要生成MD5的字符串
     * @param customSalts 用户自定义盐值
     * @return MD5 Hash后的字符串
     */
    public static String ghetMD5WithSalt(String text, String customSalts) {
        // The salt is appended after the text, so text "a" with salt "b" hashes "ab". A null salt
        // adds the characters "null".
        return getMD5(text + customSalts);
    }

    public static File getCacheRootDir(Context context) {
        // The directory sits under the app's private files directory.
        String dir = context.getFilesDir() + "/Zsonic/";
        File sonicDir = new File(dir.trim());
        if (!sonicDir.exists()) {
            // mkdir creates only one level. On failure, the message is logged only in debug mode
            // and the File is still returned.
            if (!sonicDir.mkdir()) {
                debug("getSonicCacheDir error:make dir(" + sonicDir.getAbsolutePath() + ") fail!");
            }
        }
        return sonicDir;
    }

    private static final String UUIDFilename = "zszsuuid";

    public static String createUUID() {
        // A random (version 4) UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }

    public static void saveUUID(Context context, String uuid) {
        try {
            // MODE_PRIVATE replaces any earlier contents, so each save overwrites the previous
            // UUID. IO errors are only logged through debug.
            FileOutputStream fout = context.openFileOutput(UUIDFilename, Context.MODE_PRIVATE);
            byte[] bytes = uuid.getBytes();
            fout.write(bytes);
            fout.close();

        } catch (FileNotFoundException ex) {
            debug(ex.toString());
        } catch (IOException ex) {
            debug(ex.toString());
        }
    }

    public static String getUUID(Context context) {
        String res = "";
        try {
            FileInputStream fin = context.openFileInput(UUIDFilename);
            // available() is used as the whole file length and one read fills the buffer.
            int length = fin.available();
            byte[] buff = new byte[length];
            fin.read(buff);
            fin.close();
            res = new String(buff);
        } catch (FileNotFoundException ex) {
            debug(ex.toString());
        } catch (IOException ex) {
            debug(ex.toString());
        } catch (Throwable ty) {

        } finally {
            // Returning from finally discards any exception, so every failure, including a missing
            // file, gives "".
            return res;
        }
    }

    public static int parseZswNewsID(String url) {
        Uri uri = Uri.parse(url);
        debug(uri.getHost());
        debug(uri.getPath());

        int newsID = 0;
        // Only the two listed hosts are parsed; any other host returns 0.
        if (!uri.getHost().equals("www.islandnews.example") && !uri.getHost().equals("mobile.islandnews.example")) {
            return 0;
        }

        // Splitting on a double slash leaves a normal path as one element, so the last element is
        // the whole path.
        String paths[] = uri.getPath().split("//");
        if (paths == null || paths.length == 0) {
            return 0;
        }
        String filenams = paths[paths.length - 1];
        // ".html" is removed before ".htm" so that no stray "l" is left behind.
        filenams = filenams.replaceAll(".html", "").replaceAll(".htm", "").replaceAll(".shtml", "");
        String[] namepaths = filenams.split("_");
        // Exactly one underscore is required: "/news/abc_12345.html" splits into "/news/abc" and
        // "12345", while "a_b_1.html" gives three parts and returns 0.
        if (namepaths == null || namepaths.length != 2) {
            return 0;
        }
        String parseStr = namepaths[1].replace(".", "").replaceAll("_", "");
        try {
            // A number that is not an integer or is out of int range throws, and the method
            // returns 0.
            newsID = Integer.valueOf(parseStr);
        } catch (Exception e) {
            return 0;
        }
        return newsID;
    }

    public static boolean isAppPlugJS(String url) {
        // String.split drops trailing empty strings, so a trailing slash still leaves the last
        // real segment in cs[cs.length - 1].
        String[] cs = url.split("/");
        if (cs.length <= 0) return false;
        String last = cs[cs.length - 1];
        if (last.equals("")) return false;
        // The last segment must begin with "appplugv": "js/appplugv2.js" matches,
        // "js/x_appplugv2.js" does not.
        return (last.indexOf("appplugv") == 0);
    }

    public static String getDefaultFontUrl() {
        return defaultFontUrl;
    }

    public static String getDefaultFontDir() {
        return defaultFontDir;
    }

    public static boolean isZswFontUrl(String url) {
        // 返回true表示为站点自有的字库url
        if (!url.contains("/fonts/")) {
            return false;
        }
        boolean isZswFontUrl = false;
        for (int i = 0; i < allowedFontHosts.length; ++i) {
            // The prefixes include the scheme, so http and https are each listed separately and
            // the comparison is case-sensitive.
            if (url.startsWith(allowedFontHosts[i])) {
                return true;
            }
        }
        return isZswFontUrl;
    }

    public static String getFontName(String url) {
        // Returns the text after the last slash: ".../fonts/X.otf" gives "X.otf", and a string
        // with no slash is returned whole.
        String[] ar_string = url.split("/");

        return ar_string[ar_string.length - 1];

    }

    /**
     * 允许的字库url前缀
     */
    private static final String[] allowedFontHosts = new String[]{
            "http://192.168.1.100/fonts/",
            "http://172.17.14.180/fonts/",
            "http://mobile.islandnews.example/fonts/",
            "http://www.islandnews.example/fonts/",
            "https://192.168.1.100/fonts/",
            "https://172.17.14.180/fonts/",
            "https://mobile.islandnews.example/fonts/",
            "https://www.islandnews.example/fonts/",
    };

    private int dipToPix(Context context, float dip) {
        DisplayMetrics metrix = context.getResources().getDisplayMetrics();
        // applyDimension gives a float that the cast truncates: 3dp at density 1.5 yields 4 here,
        // while dip2px rounds to 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrix);
    }

    public static void setIsDebug(boolean isDebug) {
        // Sets the same static flag as setDebugMode.
        Util.isDebug = isDebug;
    }


}
