package com.example.ezh.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.URL;

/**
 * 图片下载
 */
public class ImageUtil {

	/**
	 * 下载图片（带会话 cookie），失败返回 null
	 */
	public static byte[] getImage(String url, String sessionId) {
		try {
			return HTTPUtil.read(HTTPUtil.open(new URL(url), sessionId).getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 下载并解码图片，失败返回 null
	 */
	public static Bitmap getHttpBitmap(String url) {
		byte[] bytes = getImage(url, null);
		if (bytes == null)
			return null;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
