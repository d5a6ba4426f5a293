/*
 * Loads and saves java.util.Properties files kept in the app's cache directory.
 * getNetConfigProperties and writeConfiguration build the path from the cache directory, a slash
 * and the given name, then pass it to _loadConfig or saveConfig. writeConfiguration creates the
 * directory and an empty file first, so saveConfig always opens a path that exists.
 */
package com.example.ezh.Utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

public class PropertiesUtil {
    /**
     * 读配置文件
     *
     * @param resName 缓存目录下的文件名
     */
    public static final Properties getNetConfigProperties(Context context, String resName) {
        // Gives null when the file can't be opened, because _loadConfig swallows the error.
        return _loadConfig(context, context.getCacheDir().getPath() + "/" + resName);
    }

    /**
     * 写配置文件
     *
     * @param context
     * @param fileName
     * @param prop
     * @throws IOException
     */
    public static final void writeConfiguration(Context context,
                                                String fileName, Properties prop) throws IOException {
        File cacheDir = new File(context.getCacheDir().getPath());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File configFile = new File(context.getCacheDir().getPath() + "/" + fileName);
        if (!configFile.exists()) {
            configFile.createNewFile();
        }
        saveConfig(context, configFile.getPath(), prop);
    }

    /**
     * 读配置文件
     *
     * @param file 文件路径
     */

    public static final Properties _loadConfig(Context context, String file) {
        // Stays null only if the stream fails to open; if load fails partway, the partly filled
        // object is returned.
        Properties properties = null;
        try {
            FileInputStream s = new FileInputStream(file);
            properties = new Properties();
            properties.load(s);
            s.close();
        } catch (Exception e) {
        }
        return properties;
    }

    /**
     * 配置文件存储
     *
     * @param context
     * @param file
     * @param properties
     */
    public static final void saveConfig(Context context, String file,
                                        Properties properties) {
        try {
            // Append is false, so any earlier contents are replaced.
            FileOutputStream s = new FileOutputStream(file, false);
            Set<Object> keylist = properties.keySet();
            // Each pass stores the whole set again on the same stream, so the file gets one full
            // copy per key, each headed by that key's value as its comment; an empty set writes
            // nothing.
            for (Object object : keylist) {
                properties.store(s, properties.get(object).toString());
            }
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
