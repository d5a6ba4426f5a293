package com.example.ezh.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：全部参数按键排序，拼成 key=value&... 后用固定密钥做 DES 加密
 */
public class Signature {

	private static final String KEY = "ezh_sign";

	public static String getSignatureByDES(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
		}
		return DesUtil.encryptFixed(sb.toString(), KEY);
	}
}
