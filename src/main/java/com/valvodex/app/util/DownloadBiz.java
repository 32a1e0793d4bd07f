/*
 * Three static steps of a self-update. isUpdate fetches the update document and parses it into a
 * map, getVersionCode reads the installed versionCode to compare against it, and installApk hands
 * the downloaded file to the package installer. The map's name key links the steps, because
 * installApk looks for that file name under the save path.
 */
package com.valvodex.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 版本更新：读取服务器的更新文档（version 版本号，name 文件名，url 下载地址），取本机版本号，安装下载好的文件。
 */
public class DownloadBiz {
	private static final String UPDATE_URL = "http://www.app-server.example:55555/API/update.xml";

	/**
	 * Blocks on network I/O, so it must run off the main thread; connecting and reading each time
	 * out after 5000 ms with an IOException.
	 */
	public static HashMap<String, String> isUpdate(Context context) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(UPDATE_URL).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		InputStream is = conn.getInputStream();
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			boolean inUpdate = false;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if ("update".equals(tag)) {
					inUpdate = true;
				} else if (inUpdate && ("version".equals(tag) || "name".equals(tag) || "url".equals(tag))) {
					map.put(tag, parser.nextText().trim());
				}
			}
			// Returns null unless all three keys were found; malformed XML also gives null, while
			// network errors propagate as IOException.
			return map.containsKey("version") && map.containsKey("name") && map.containsKey("url") ? map : null;
		} catch (XmlPullParserException e) {
			return null;
		} finally {
			is.close();
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to 0 when the package lookup fails.
			return 0;
		}
	}

	public static void installApk(Context context, HashMap<String, String> mHashMap, String savePath) {
		File apkFile = new File(savePath, mHashMap.get("name"));
		// A missing file ends the call without starting anything.
		if (!apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the intent start from a non-activity context such as the Application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
