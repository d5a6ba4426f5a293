package com.example.ezh.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 把字节写入文件（覆盖）
	 */
	public static void copyfile(byte[] bytes, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file, false);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}
