/*
 * Copies one asset into a directory once and returns the destination path, whether or not the copy
 * succeeded.
 */
package cn.com.talvevo.android.ida.util.pki.util;

import android.content.Context;

import cn.com.talvevo.mctk.log.config.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyFileFromAssets {

	public static String copy(Context context, String assetsFile, String destDir, String destFileName) {
		String destPath = destDir + File.separator + destFileName;
		File destDirFile = new File(destDir);
		// mkdir creates only the last path level, so if destDir's parent is missing the open below
		// fails; that failure is logged and the path is still returned.
		if (!destDirFile.exists()) {
			destDirFile.mkdir();
		}
		FileOutputStream out =null;
		InputStream is =null;
		try {
			// An existing destination file is left as it is, even a partial one left by an earlier
			// failed copy.
			if (!new File(destPath).exists()) {
				is = context.getResources().getAssets().open(assetsFile);
				out = new FileOutputStream(destPath);
				byte[] b = new byte[7168];
				int len = 0;
				// The copy stops when read returns 0 or -1; both streams are closed in the finally
				// block.
				while ((len = is.read(b)) > 0) {
					out.write(b, 0, len);
				}
			}
		} catch (Throwable e) {
			MLog.e("CopyFileFromAssets", "copy", e);
		}finally {
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		}
		return destPath;
	}
}
