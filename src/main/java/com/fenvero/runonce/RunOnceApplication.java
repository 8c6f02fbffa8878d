/*
 * Starts the app's shared services when the process is created: the common utilities with this
 * application, then the core module, then the image library, which gets the image directory path.
 */
package com.fenvero.runonce;

import android.app.Application;

import com.callavex.base.arch.ArchLibConfig;
import com.callavex.base.utils.CommonUtils;
import com.fenvero.runonce.core.CoreModule;
import com.fenvero.runonce.core.utils.StorageUtils;

/**
 * 应用入口：初始化工具类、核心模块与图片目录
 */
public class RunOnceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.init(this);
        CoreModule.getInstance().onCreate(this);
        ArchLibConfig.init(StorageUtils.getImageDirPath());
    }
}
