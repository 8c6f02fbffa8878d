package cn.com.talvevo.mctk.common.util.file;

import cn.com.talvevo.mctk.common.constant.PNXConfigConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Files of the certificate cache directory.
 */
public class FileUtil {

	/**
	 * The files in dir whose names end with ext; none when dir does not exist.
	 */
	public static File[] loadFilesByEXT(String dir, final String ext) {
		File[] files = new File(dir).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File d, String name) {
				return name.endsWith(ext);
			}
		});
		return files == null ? new File[0] : files;
	}

	/**
	 * A Base64 text usable as a file name: '/' becomes '_' and '+' becomes '-'.
	 */
	public static String convertBase64Biagonal(String base64) {
		return base64.replace('/', '_').replace('+', '-');
	}

	/**
	 * The path of alias + ext in the cache directory; the alias is made usable as a file name.
	 */
	public static String buildFilePathByChdir(String alias, String ext) {
		return new File(PNXConfigConstant.CACHEDIR, convertBase64Biagonal(alias) + ext).getAbsolutePath();
	}

	public static boolean isFileExist(String path) {
		return new File(path).isFile();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static byte[] readFile(String path) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
				off += n;
			}
			return data;
		} finally {
			in.close();
		}
	}

	public static void writeFile(String path, byte[] data) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
