/*
 * Static helpers for a small on-disk properties file. One makes sure the file and its parent
 * directories exist and caps its size; the others write or read a Properties object through
 * buffered streams. The store and load helpers print any exception and return false, and close
 * their stream in every case.
 */
package com.baidu.util.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class FileUtil {

    /**
     * Returns false for a null file or when creation throws. A file over 3 * 1024 * 1024 =
     * 3,145,728 bytes is deleted and recreated empty, so its contents are lost; a file of exactly
     * 3,145,728 bytes is kept.
     */
    public static boolean ensureFileExists(File file) {
        if (file == null) {
            return false;
        }
        // 文件不存在就创建一个新文件
        if (file.getParentFile() != null && file.getParentFile().exists() == false) {
            file.getParentFile().mkdirs();
        }
        if (file.exists() && file.length() > 3 * 1024 * 1024) {
            file.delete();
        }
        if (file.exists() == false) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static boolean storeProperties(File file, Properties properties) {
        BufferedOutputStream outputStream = null;
        try {
            // FileOutputStream truncates the existing file before store writes, so a failure
            // during store can leave it partly written.
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            properties.store(outputStream, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Loads into the caller's Properties, adding or replacing keys without clearing existing ones;
     * a missing or unreadable file returns false.
     */
    public static boolean loadProperties(File file, Properties properties) {
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            properties.load(inputStream);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
