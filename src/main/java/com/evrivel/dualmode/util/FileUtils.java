/*
 * Sums the two cache directories recursively and empties them. Either directory may be null or
 * missing, and then it adds nothing and is skipped.
 */
package com.evrivel.dualmode.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小与清除：应用的缓存目录和外部缓存目录
 */
public class FileUtils {

	public static String getTotalCacheSize(Context context) throws Exception {
		double size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		String[] units = { "K", "M", "G" };
		int i = 0;
		// The first division makes K the smallest unit, and the loop stops at G: 1536 bytes gives
		// 1.5K, and 3,500,000 bytes gives 3.34M, shown as 3.3M.
		size /= 1024;
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		// Calling toPlainString after stripTrailingZeros shows 10.0 as "10" instead of 1E+1, and
		// 2.0 as "2".
		return BigDecimal.valueOf(size).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + units[i];
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteContents(f);
				// Runs after deleteContents(f) because File.delete fails on a non-empty directory;
				// the two cache directories themselves are kept.
				f.delete();
			}
		}
	}
}
