/*
 * Creates a directory, together with any missing parent directories, when the path does not exist
 * yet; the result of mkdirs is ignored.
 */
package com.weltenia.smarthome.utils;

import java.io.File;

public class FileUtil {

    /**
     * 目录不存在时创建
     */
    public static void createDirIfMissed(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
