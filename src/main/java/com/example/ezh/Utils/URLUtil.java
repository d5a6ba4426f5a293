package com.example.ezh.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * 服务器地址（取自类路径上的 /ezh.properties）与本地文件路径工具
 */
public class URLUtil {

	private static Properties properties;

	private static String get(String key) {
		if (properties == null) {
			Properties p = new Properties();
			try {
				InputStream in = URLUtil.class.getResourceAsStream("/ezh.properties");
				p.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			properties = p;
		}
		return properties.getProperty(key);
	}

	/** 主服务器地址，不带结尾的 / */
	public static String getDomainName() {
		return get("server");
	}

	public static String getDomainname() {
		return get("server");
	}

	/** 管理服务器地址 */
	public static String getManageName() {
		return get("manage");
	}

	/** 推送服务器地址 */
	public static String getPushName() {
		return get("push");
	}

	public static String getPushHost() {
		return get("push.host");
	}

	public static int getPushPort() {
		return Integer.parseInt(get("push.port"));
	}

	/**
	 * 非文档类 Uri（content:// 或 file://）转为本地文件路径，取不到时复制到缓存目录
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		String path = getColumn(context, uri, MediaStore.MediaColumns.DATA, null, null);
		if (path == null || !new File(path).canRead())
			path = copyToCache(context, uri);
		return path;
	}

	/**
	 * 任意 Uri（含文档 Uri）转为本地文件路径
	 */
	public static String Uri2String(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String id = DocumentsContract.getDocumentId(uri);
			String[] split = id.split(":");
			String path = null;
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1)
					path = Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				if (id.startsWith("raw:"))
					path = id.substring(4);
				else if (id.matches("\\d+"))
					path = getColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(id)), MediaStore.MediaColumns.DATA, null, null);
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				Uri contentUri = MediaStore.Files.getContentUri("external");
				if ("image".equals(split[0]))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("video".equals(split[0]))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if ("audio".equals(split[0]))
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				path = getColumn(context, contentUri, MediaStore.MediaColumns.DATA, "_id=?", new String[]{split[1]});
			}
			if (path != null && new File(path).canRead())
				return path;
			return copyToCache(context, uri);
		}
		return getPath(context, uri);
	}

	private static String getColumn(Context context, Uri uri, String column, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/** 无法得到文件路径时，把内容复制到缓存目录，失败返回 "" */
	private static String copyToCache(Context context, Uri uri) {
		try {
			String name = getColumn(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
			if (name == null)
				name = uri.getLastPathSegment();
			File file = new File(context.getCacheDir(), new File(name).getName());
			InputStream in = context.getContentResolver().openInputStream(uri);
			FileUtil.copyfile(HTTPUtil.read(in), file);
			return file.getPath();
		} catch (Exception e) {
			return "";
		}
	}
}
