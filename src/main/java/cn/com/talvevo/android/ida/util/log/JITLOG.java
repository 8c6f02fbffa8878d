/*
 * Appends formatted debug lines to a fixed log file on external storage, and only while the public
 * isLog flag is true. Each call takes the class lock, so lines from concurrent threads never
 * interleave. Each line is stamped with the time and the caller's class, method and line number,
 * read from the stack. Errors while writing the file are swallowed.
 */
package cn.com.talvevo.android.ida.util.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JITLOG {
	private static String FilePath = "/sdcard/sessiondll";
	private static String FileName = FilePath+"/"+"idacrypt.log";
	public static boolean isLog = false;
	public static void LOG(String format, Object... args) {
		synchronized (JITLOG.class) {
			if (!isLog)
				return;
			// Frame 0 is LOG itself, so frame 1 is the direct caller; a call made through a
			// wrapper method reports the wrapper instead.
			StackTraceElement stack[] = (new Throwable()).getStackTrace();


			int LineNumber = stack[1].getLineNumber();
			String className = stack[1].getClassName();
			String methodName = stack[1].getMethodName();

			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			String sStartTime = sdf.format(now);
			if(args!=null){
				for (int i = 0; i < args.length; i++) {
					if(args[i]==null){
						// Nulls are replaced in the varargs array itself, so a caller that passes
						// its own Object[] sees that array changed.
						args[i]="null";
					}
				}
			}
			String log = MessageFormat.format("{0}  {1}--{2} ({3}):{4}\n", sStartTime, className, methodName, LineNumber, new MessageFormat(format).format(args));

			FileOutputStream fos = null;
			try {
				File FilePathFile = new File(FilePath);
				if (!FilePathFile.exists()) {
					FilePathFile.mkdir();
				}

				File FileNameFile = new File(FileName);
				if (!FileNameFile.exists()) {
					FilePathFile.mkdir();
				}

				// Opening with append set to true keeps the earlier lines in the file.
				fos = new FileOutputStream(FileName, true);
				fos.write(log.getBytes());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}
}
