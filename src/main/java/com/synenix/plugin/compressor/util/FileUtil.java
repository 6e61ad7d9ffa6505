/*
 * Static helpers over java.io.File that return or ignore its boolean results instead of throwing.
 */
package com.synenix.plugin.compressor.util;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 删除指定路径文件
     */
    public static boolean delete(String path) {
        return new File(path).delete();
    }

    /**
     * 创建文件及其上级目录，文件已存在时保留
     */
    public static void createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // createNewFile returns false and keeps the content when the file already exists; a failed
        // mkdirs only shows up here, as an IOException.
        file.createNewFile();
    }
}
