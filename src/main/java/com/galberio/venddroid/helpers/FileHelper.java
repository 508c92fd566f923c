package com.galberio.venddroid.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.galberio.venddroid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations on the external storage. None of them throws a checked exception: a failure is
 * logged and the call returns.
 */
public class FileHelper {

	/**
	 * Longer side of a thumbnail made by resizeImage, in pixels.
	 */
	private static final int THUMB_SIZE = 160;

	/**
	 * Empties the base folder of the files fetched from the server (external storage plus
	 * R.string.root_folder); the folder itself stays.
	 */
	public static void clearBaseDir(Context c) {
		File root = new File(Environment.getExternalStorageDirectory().getPath()
				+ c.getString(R.string.root_folder));
		File[] files = root.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteRecursive(f);
			}
		}
	}

	private static void deleteRecursive(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteRecursive(child);
			}
		}
		if (!f.delete()) {
			Log.w("FileHelper", "cannot delete " + f.getPath());
		}
	}

	/**
	 * Deletes one file; a missing file is no error.
	 */
	public static void deleteFile(String path) {
		File f = new File(path);
		if (f.exists() && !f.delete()) {
			Log.w("FileHelper", "cannot delete " + path);
		}
	}

	/**
	 * Creates the parent folders of the given file path.
	 */
	public static void createDirs(String filePath) {
		File parent = new File(filePath).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
	}

	/**
	 * Creates the given folder with all its parents.
	 */
	public static void createDirs2(String dir) {
		try {
			new File(dir).mkdirs();
		} catch (SecurityException e) {
			Log.w("FileHelper", "cannot create " + dir, e);
		}
	}

	/**
	 * Copies src to dst, replacing dst.
	 */
	public static void copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst, false);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			Log.e("FileHelper", "cannot copy " + src.getPath() + " to " + dst.getPath(), e);
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Writes a JPEG thumbnail of the image src to thumb, its longer side THUMB_SIZE pixels (an image
	 * already smaller keeps its size).
	 */
	public static void resizeImage(File src, File thumb) {
		Bitmap image = BitmapFactory.decodeFile(src.getPath());
		if (image == null) {
			Log.e("FileHelper", "cannot decode " + src.getPath());
			return;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int longer = Math.max(w, h);
		if (longer > THUMB_SIZE) {
			w = Math.max(1, w * THUMB_SIZE / longer);
			h = Math.max(1, h * THUMB_SIZE / longer);
		}
		Bitmap scaled = Bitmap.createScaledBitmap(image, w, h, true);
		OutputStream out = null;
		try {
			out = new FileOutputStream(thumb, false);
			scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			Log.e("FileHelper", "cannot write " + thumb.getPath(), e);
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.w("FileHelper", "close", e);
			}
		}
	}
}
