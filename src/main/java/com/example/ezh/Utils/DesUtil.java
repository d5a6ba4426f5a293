package com.example.ezh.Utils;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加解密（密钥取 key 的前 8 个字节），结果为 Base64 字符串
 */
public class DesUtil {

	/**
	 * 随机加密：DES/CBC，随机 IV 放在结果前 8 字节；明文前加一块 0 字节用于校验密钥
	 */
	public static String encryptRandom(String data, String key) {
		try {
			byte[] iv = new byte[8];
			new SecureRandom().nextBytes(iv);
			byte[] plain = data.getBytes("UTF-8");
			byte[] in = new byte[8 + plain.length];
			System.arraycopy(plain, 0, in, 8, plain.length);
			byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(in);
			byte[] out = new byte[8 + enc.length];
			System.arraycopy(iv, 0, out, 0, 8);
			System.arraycopy(enc, 0, out, 8, enc.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * encryptRandom 的逆运算；密钥不对时抛出 RuntimeException
	 */
	public static String decryptRandom(String data, String key) {
		if (data == null)
			return null;
		try {
			byte[] in = Base64.decode(data, Base64.NO_WRAP);
			byte[] iv = new byte[8];
			System.arraycopy(in, 0, iv, 0, 8);
			byte[] dec = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, 8, in.length - 8);
			for (int i = 0; i < 8; i++) {
				if (dec[i] != 0)
					throw new IllegalArgumentException("wrong key");
			}
			return new String(dec, 8, dec.length - 8, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 固定加密：DES/CBC，IV 为 0，同样的输入总得到同样的结果
	 */
	public static String encryptFixed(String data, String key) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, new byte[8]).doFinal(data.getBytes("UTF-8")),
					Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))),
				new IvParameterSpec(iv));
		return cipher;
	}
}
