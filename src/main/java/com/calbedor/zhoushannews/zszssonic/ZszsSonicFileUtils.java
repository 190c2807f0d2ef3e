/*
 * Keeps two on-disk caches under the app's files directory. Per-session pages go into the zsonic
 * folder as html, template, data and header files named by session id; saveSonicFile writes them,
 * the get...Content methods and the header parser read them back, and delSessionFiles removes
 * them. Separately, js and css requests are looked up by the MD5 of their URL in the SonicResource
 * folder: the first request downloads the body and its content type beside it and returns null,
 * and later requests are answered from the stored file. Headers are stored as one "key : value"
 * line per value, the format getHeaderFromLocalCache parses.
 */
package com.calbedor.zhoushannews.zszssonic;

import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.calbedor.zhoushannews.MyApplication;
import com.calbedor.zhoushannews.utils.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ZszsSonicFileUtils {

	/**
	 * Matched exactly and case-sensitively, so "JS" or "css3" is not cached.
	 */
	private static final String[] ALLOWED_RESOURCE_EXTS = new String[] { "js",
			"css" };
	private static final String HTML_EXT = ".html";
	private static final String DATA_EXT = ".data";
	private static final String HEADER_EXT = ".header";
	private static final String TEMPLATE_EXT = ".tpl";

	/**
	 * Null or empty parts are skipped and leave any earlier file in place. Writing stops at the
	 * first failure and returns false, but files already written by this call stay on disk.
	 */
	public static boolean saveSonicFile(String sessionId,
			String htmlContent,
			String templateContent,
			String dataContent,
			Map<String, List<String>> headers) {
		if (!TextUtils.isEmpty(htmlContent)) {
			if (!writeFile(htmlContent, getSonicHtmlPath(sessionId))) {
				Util.debug("saveSessionData error: write html file fail.");
				return false;
			}
		}
		if (!TextUtils.isEmpty(templateContent)) {
			if (!writeFile(templateContent, getSonicTemplatePath(sessionId))) {
				Util.debug("saveSessionData error: write template file fail.");
				return false;
			}
		}

		if (!TextUtils.isEmpty(dataContent)) {
			if (!writeFile(dataContent, getSonicDataPath(sessionId))) {
				Util.debug("saveSessionData error: write data file fail.");
				return false;
			}
		}
		if (headers != null && headers.size() > 0) {
			if (!writeFile(convertHeadersToString(headers), getSonicHeaderPath(sessionId))) {
				Util.debug("saveSessionData error: write header file fail.");
				return false;
			}
		}
		return true;
	}

	/**
	 * Missing files count as success. The non-short-circuit & makes every remaining delete run
	 * even after one fails, and the result is false if any of them failed.
	 */
	public static boolean delSessionFiles(String sessionId) {
		boolean delSuccess = true;

		File file = new File(getSonicHtmlPath(sessionId));
		if (file.exists()) {
			delSuccess = file.delete();
		}

		file = new File(getSonicTemplatePath(sessionId));
		if (file.exists()) {
			delSuccess = delSuccess & file.delete();
		}

		file = new File(getSonicDataPath(sessionId));
		if (file.exists()) {
			delSuccess = delSuccess & file.delete();
		}

		file = new File(getSonicHeaderPath(sessionId));
		if (file.exists()) {
			delSuccess = delSuccess & file.delete();
		}

		return delSuccess;
	}

	public static File getSonicCacheDir() {
		// mkdir creates only the last folder, so this relies on getFilesDir() existing; on failure
		// the error is logged and the directory is still returned, so later writes into it fail.
		String dirs = MyApplication.getContext().getFilesDir() + "/zsonic/";
		File dir = new File(dirs.trim());
		if (!dir.exists()) {
			boolean mkdirSuccess = dir.mkdir();
			if (!mkdirSuccess) {
				Util.debug("getSonicCacheDir error:make dir("
						+ dir.getAbsolutePath() + ") fail!");
			}
		}
		return dir;
	}

	public static String getSonicCacheDirPath() {
		String path = getSonicCacheDir().getAbsolutePath();
		// The trailing separator lets callers append the session id and extension directly.
		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		return path;
	}

	/**
	 * Returns null when the template file is missing or unreadable, as readFile does.
	 */
	public static String getSonicTemplateContent(String sessionId) {
		String templatePath = getSonicTemplatePath(sessionId);
		File template = new File(templatePath);
		return readFile(template);
	}

	public static String getSonicHTMLContent(String sessionId) {
		String htmlPath = getSonicHtmlPath(sessionId);
		File html = new File(htmlPath);
		return readFile(html);
	}

	public static String getSonicDataContent(String sessionId) {
		String dataPath = getSonicDataPath(sessionId);
		File data = new File(dataPath);
		return readFile(data);
	}

	public static String getSonicTemplatePath(String sessionId) {
		return getSonicCacheDirPath() + sessionId + TEMPLATE_EXT;
	}

	public static String getSonicDataPath(String sessionId) {
		return getSonicCacheDirPath() + sessionId + DATA_EXT;
	}

	public static String getSonicHeaderPath(String sessionId) {
		return getSonicCacheDirPath() + sessionId + HEADER_EXT;
	}

	public static String getSonicHtmlPath(String sessionId) {
		return getSonicCacheDirPath() + sessionId + HTML_EXT;
	}

	/**
	 * 保存网页资源的缓存文件夹
	 */
	public static File getSonicResourceCacheDir() {
		File mFile = new File(MyApplication.getContext().getFilesDir(),
				"/SonicResource/");
		if (!mFile.exists()) {
			mFile.mkdir();
		}
		return mFile;
	}

	/**
	 * Takes the text after the last dot and cuts it at "?". Example: "a/b.js?v=2" splits into
	 * "a/b" and "js?v=2", giving "js". For "app.js?v=1.2" the last piece is "2", so the file is
	 * not treated as js.
	 */
	private static String getFileExt(String url) {
		String[] sp = url.split("\\.");
		String ext = sp[sp.length - 1];

		if (ext.contains("?")) {
			sp = ext.split("\\?");
			ext = sp[0];
		}

		return ext;
	}

	private static Boolean isResouceAllowedToCache(String ext) {
		Boolean flag = false;
		for (int i = 0; i < ALLOWED_RESOURCE_EXTS.length; i++) {
			if (ALLOWED_RESOURCE_EXTS[i].equals(ext)) {
				flag = true;
			}
		}
		return flag;
	}

	// 把整数转byte 最多支持四个字节
	private static byte[] toByteArray(int iSource, int iArrayLen) {
		byte[] bLocalArr = new byte[iArrayLen];
		for (int i = 0; (i < 4) && (i < iArrayLen); i++) {
			bLocalArr[i] = (byte) (iSource >> 8 * i & 0xFF);
		}
		return bLocalArr;
	}

	// 把byte转换为整数
	private static int toInt(byte[] bArr) {
		int iOutcome = 0;
		byte bLoop;
		for (int i = 0; i < bArr.length; i++) {
			bLoop = bArr[i];
			iOutcome += (bLoop & 0xFF) << (8 * i);
		}
		return iOutcome;
	}

	/**
	 * Reads a block in writeBlock's format: a 4-byte little-endian length, then that many UTF-8
	 * bytes, stopping early at end of stream. Returns null on an I/O or encoding error.
	 */
	private static String readBlock(InputStream is) {
		ByteArrayOutputStream buf = null;
		try {
			byte[] sizeBuff = new byte[4];
			is.read(sizeBuff);
			int size = toInt(sizeBuff);
			buf = new ByteArrayOutputStream();
			byte[] dataBuff = new byte[size];
			int flag;
			do {
				flag = is.read(dataBuff);
				if (flag <= 0) {
					break;
				}
				size = size - flag;
				buf.write(dataBuff, 0, flag);
			} while (size > 0);
			byte[] incode_data = buf.toByteArray();
            buf.close();
			return new String(incode_data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the UTF-8 byte count as 4 little-endian bytes, then the bytes; errors are only
	 * printed.
	 */
	private static void writeBlock(OutputStream os, String str) {
		try {
			byte[] strdata = str.getBytes("utf-8");
			os.write(toByteArray(strdata.length, 4));
			os.write(strdata);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads on the calling thread. A Content-Type of "text/css; charset=UTF-8" gives mime
	 * "text/css" and charset "UTF-8"; "text/css" alone gives that mime and an empty charset.
	 */
	private static void saveUrlToStram(String httpurl) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(httpurl);
			URLConnection connection = url.openConnection();
			is = connection.getInputStream();
			String contentType = connection.getContentType();
			String mimeType = "";
			String charset = "";
			if (contentType != null && !"".equals(contentType)) {
				if (contentType.indexOf(";") != -1) {
					String[] sp = contentType.split(";");
					mimeType = sp[0];

					// The charset is taken only when there is exactly one ";" and the second part
					// reads "charset=value"; otherwise it stays empty.
					String[] sp2 = sp.length == 2 ? sp[1].trim().split("=") : new String[0];
					if (sp2.length == 2 && sp2[0].trim().toLowerCase().equals("charset")) {
						charset = sp2[1].trim();
					}
				} else {
					mimeType = contentType;
				}
			}

			// The body is stored under getMD5 of the URL in the resource cache directory.
			// getResouce rebuilds the same path to find it. It is written beside it first and
			// takes that name only once the whole body is in.
			String path = urlToResourcePath(httpurl, "");
			File file = new File(path + "_part");
			fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			// The streams are closed before the rename so the whole body is flushed to disk first;
			// closing again in finally has no further effect.
			fos.close();
			is.close();
			// The type files are written before the rename, so by the time the body file exists,
			// getResouce can already read its charset and mime type.
			writeFile(charset, path + "_ctype");
			writeFile(mimeType, path + "_mtype");
			file.renameTo(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String urlToResourcePath(String url, String charset) {
		// The whole URL, query included, is hashed, so "a.js?v=1" and "a.js?v=2" are stored as
		// separate files.
		String md5 = ZszsSonicUtils.getMD5(url);
		return getSonicResourceCacheDir().getAbsolutePath() + "/" + md5;
	}

	public static boolean isNeedIntercept(String url) {
		// Only the extension test from getResouce, without touching the disk.
		String ext = getFileExt(url);
		return ZszsSonicFileUtils.isResouceAllowedToCache(ext);
	}
	
	/**
	 * 获取网页url,到本地网页的映射
	 * 
	 * @param url
	 * @return null on error page file not exist
	 */
	public static WebResourceResponse getResouce(String url) {

		// On a miss the body is fetched synchronously and null is returned, so this request goes
		// to the network normally and only later ones are answered from disk.
		String ext = getFileExt(url);
		if (!ZszsSonicFileUtils.isResouceAllowedToCache(ext)) {
			return null;
		}

		String filepath = urlToResourcePath(url, "");
		File localfile = new File(filepath);

		if (!localfile.exists()) {
			Util.debug("缓存不存在 " + url);
			saveUrlToStram(url);
			return null;
		}

		Util.debug("缓存存在 " + url);

		String ctypePath = filepath + "_ctype";
		String mtypePath = filepath + "_mtype";
		File ctypeFile = new File(ctypePath);
		File mtypeFile = new File(mtypePath);
		// readFile gives null for a missing type file, and that null is passed on as the mime type
		// or charset.
		String ctype = ZszsSonicFileUtils.readFile(ctypeFile);
		String mtype = ZszsSonicFileUtils.readFile(mtypeFile);
		Util.debug(url + " charset: " + ctype + " mimeType: " + mtype);
		try {
			// The open stream is handed to the response, which the caller reads and closes.
			FileInputStream input = new FileInputStream(localfile);
			Util.debug("从缓存" + filepath + "返回 " + url);
			return new WebResourceResponse(mtype, ctype, input);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取文件内容为字符串
	 */
	static String readFile(File file) {
		// Null is returned for a missing or unreadable file, and also when reading throws, since
		// every Throwable is swallowed and content stays null. Text is decoded with the platform
		// default charset.
		if (null == file || !file.exists() || !file.canRead()) {
			return null;
		}
		String content = null;
		InputStreamReader ir = null;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			ir = new InputStreamReader(bis);

			int len = (int) file.length();
			// Files over 12 KB are read in 4 KB chunks until end of stream; smaller ones take one
			// read into an array sized by the byte count, and n trims the string to the characters
			// actually decoded.
			if (len > 12 * 1024) {
				char[] chars = new char[4 * 1024];
				int cn;
				final StringBuilder builder = new StringBuilder(12 * 1024);
				while (-1 != (cn = ir.read(chars))) {
					builder.append(chars, 0, cn);
				}
				content = builder.toString();
			} else {
				char[] chars = new char[len];
				int n = ir.read(chars);

				content = new String(chars, 0, n);
			}
		} catch (Throwable e) {

		} finally {

			if (null != bis) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}

			if (null != ir) {
				try {
					ir.close();
				} catch (Exception e) {
				}
			}
		}
		return content;
	}

	/**
	 * 读取文件内容为字节数组
	 */
	public static byte[] readFileToBytes(File file) {
		if (null == file || !file.exists() || !file.canRead()) {
			return null;
		}

		byte[] content = null;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			int len = (int) file.length();
			// Same 12 KB split as readFile: larger files stream through a buffer, smaller ones
			// take one read into an array of the exact file length.
			if (len > 12 * 1024) {
				int size = 0;
				byte[] chars = new byte[4 * 1024];
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();

				while ((size = bis.read(chars)) != -1) {
					baos.write(chars, 0, size);
				}
				content = baos.toByteArray();
			} else {
				content = new byte[len];
				bis.read(content);
			}
		} catch (Throwable e) {

		} finally {
			if (null != bis) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
		}
		return content;
	}

	static boolean writeFile(String content, String filepath) {
		// getBytes() encodes with the platform default charset, the same one readFile decodes
		// with.
		return writeFile(content.getBytes(), filepath);
	}

	static boolean writeFile(byte[] content, String filepath) {
		File newfile = new File(filepath);
		FileOutputStream fileOutputStream = null;
		try {
			// An existing file is truncated and overwritten, not appended to. A failed create, or
			// anything thrown while writing, returns false after logging.
			if (!newfile.exists()) {
				if (!newfile.createNewFile()) {
					return false;
				}
			}
			fileOutputStream = new FileOutputStream(newfile);
			fileOutputStream.write(content);
			fileOutputStream.flush();
			Util.debug("write file " + filepath + " sucessed");
			return true;
		} catch (Throwable e) {
			Util.debug("writeFile error:(" + filepath + ") " + e.getMessage());
			return false;
		} finally {
			if (null != fileOutputStream) {
				try {
					fileOutputStream.close();
				} catch (Throwable t) {
					Util.debug("writeFile close error:(" + filepath + ") " + t.getMessage());
				}
			}
		}
	}

	/**
	 * 计算缓存的大小
	 * 
	 * @param cachedir
	 * @param headers
	 */
	private static long calcCacheSize(String cachedir, Map<String, List<String>> headers) {
		// Adds up the sizes of the direct entries of cachedir without descending into subfolders,
		// and as a side effect adds each entry's absolute path to headers under its file name.
		// headers must be a non-null, writable map.
		long totalsize = 0;

		File dir = new File(cachedir);
		if (!dir.exists() || !dir.isDirectory()) {
			return totalsize;
		}

		File[] fs = dir.listFiles();
		if (null == fs || fs.length <= 0) {
			return totalsize;
		}

		for (int i = 0, size = fs.length; i < size; ++i) {
			File file = fs[i];
			totalsize += file.length();
			String fileName = file.getName();
			List<String> filePathList = headers.get(fileName);
			if (null == filePathList) {
				filePathList = new ArrayList<>();
			}
			filePathList.add(file.getAbsolutePath());
			headers.put(fileName, filePathList);
		}
		return totalsize;
	}

	/**
	 * 从本地缓存获取header数据，例如：content-encoding charset
	 * 
	 * @param headerPath
	 */
	public static Map<String, List<String>> getHeaderFromLocalCache(String headerPath) {
		// Parses lines written by convertHeadersToString: "Content-Type : text/html\r\n" becomes
		// content-type mapped to a list holding text/html. Keys are lowercased and repeated keys
		// gather their values in one list. A line that does not split into exactly two parts on "
		// : " is dropped. A missing or empty file gives an empty map, never null.
		Map<String, List<String>> headerMap = new HashMap<String, List<String>>();
		File dir = new File(headerPath);
		if (dir.exists()) {
			String headerStr = ZszsSonicFileUtils.readFile(dir);
			if (!TextUtils.isEmpty(headerStr)) {
				String[] valuesStr = headerStr.split("\r\n");
				if (valuesStr.length > 0) {
					for (String kv : valuesStr) {
						String[] keyValue = kv.split(" : ");
						if (keyValue.length == 2) {
							String key = keyValue[0].trim();
							List<String> list = headerMap.get(key.toLowerCase());
							if (list == null) {
								list = new ArrayList<>(1);
								headerMap.put(key.toLowerCase(), list);
							}
							list.add(keyValue[1].trim());
						}
					}
				}
			}
		}
		return headerMap;
	}

	static String convertHeadersToString(Map<String, List<String>> headers) {
		// Each value gets its own line so multi-valued headers come back as lists; null or empty
		// keys and values are left out.
		if (headers == null || headers.size() <= 0) {
			return "";
		}
		StringBuilder headerStr = new StringBuilder();
		Iterator<Entry<String, List<String>>> headerIterator = headers.entrySet().iterator();
		String headerKey;
		while (headerIterator.hasNext()) {
			Entry<String, List<String>> headerItem = headerIterator.next();
			headerKey = headerItem.getKey();
			if (!TextUtils.isEmpty(headerKey)) {
				List<String> headerValues = headerItem.getValue();
				for (String value : headerValues) {
					if (!TextUtils.isEmpty(value)) {
						headerStr.append(headerKey).append(" : ").append(value).append("\r\n");
					}
				}
			}
		}
		return headerStr.toString();
	}
}
