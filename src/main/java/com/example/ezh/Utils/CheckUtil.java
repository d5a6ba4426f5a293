package com.example.ezh.Utils;

/**
 * 格式校验
 */
public class CheckUtil {

	/** 手机号码 */
	public static boolean isMobile(String str) {
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	/** 固定电话（可带区号） */
	public static boolean isPhone(String str) {
		return str != null && str.matches("(0\\d{2,3}-?)?[1-9]\\d{6,7}");
	}

	/** 电子邮箱 */
	public static boolean isEMail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
