/*
 * Keeps one shared image directory path, assigned by init.
 */
package com.callavex.base.arch;

/**
 * Arch库配置
 */
public class ArchLibConfig {
    /**
     * 图片目录路径
     */
    public static String IMAGE_DIR_PATH;

    public static void init(String imgDirPath) {
        IMAGE_DIR_PATH = imgDirPath;
    }
}
