/*
 * Adapts an RxJava observer to download callbacks. Each emitted item goes to onDownLoadSuccess and
 * an error goes to onDownLoadFail, while completion does nothing. saveFile streams a response body
 * to disk and reports progress after every chunk, but the observer callbacks here never call it.
 */
package com.callavex.base.rxhttp.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.observers.DefaultObserver;
import okhttp3.ResponseBody;

/**
 * 文件下载观察者：saveFile 写文件并报告进度，结果交给 onDownLoadSuccess / onDownLoadFail
 */
public abstract class FileDownLoadObserver<T> extends DefaultObserver<T> {

    @Override
    public void onNext(T t) {
        onDownLoadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onDownLoadFail(e);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onDownLoadSuccess(T t);

    public abstract void onDownLoadFail(Throwable throwable);

    // progress in percent of total (0 while the length is unknown)
    public abstract void onProgress(int progress, long total);

    public File saveFile(ResponseBody responseBody, String destFileDir, String destFileName) throws IOException {
        File dir = new File(destFileDir);
        // An existing directory is used as it is; a failed mkdirs stops before anything is
        // written.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + destFileDir);
        }
        File file = new File(dir, destFileName);
        long total = responseBody.contentLength();
        long sum = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = responseBody.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sum += len;
                // The percentage is sum times 100 divided by total in long arithmetic, so 4096 of
                // 8192 bytes gives 50; contentLength is -1 when the length is unknown, and that
                // reports 0.
                onProgress(total > 0 ? (int) (sum * 100 / total) : 0, total);
            }
        } finally {
            // The body is closed even when writing fails, and the exception still reaches the
            // caller.
            responseBody.close();
        }
        return file;
    }
}
