package com.solvito.tiku.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: copying a file into a folder, and sizes for display.
 */
public class FileUtils {

	/**
	 * Copies the file at srcPath into the folder destDir (made if missing), under the same name.
	 * An existing file of that name is replaced only when overwrite is true. Returns whether the
	 * copy is there afterwards.
	 */
	public static boolean copyFile(String srcPath, String destDir, boolean overwrite) {
		File src = new File(srcPath);
		if (!src.isFile()) {
			return false;
		}
		File dir = new File(destDir);
		// The result of mkdirs is not checked. A folder that cannot be made fails later, when dest
		// is opened.
		dir.mkdirs();
		File dest = new File(dir, src.getName());
		if (dest.exists() && !overwrite) {
			// An existing file counts as a finished copy; its contents are not compared.
			return true;
		}
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// The partly written file is removed so that a later call does not take it for a
			// finished copy.
			dest.delete();
			return false;
		}
	}

	/** A byte count for display, e.g. 2048000 -> "1.95M". */
	public static String getFileSize(long size) {
		// Example: 2048000 bytes divided by 1024 twice is about 1.95, shown as "1.95M".
		return Utils.blockSizeFormat(size);
	}
}
