/*
 * Lazily created singleton that picks a storage root (external storage when its state is mounted,
 * otherwise the app cache directory) and uses it to report free space in megabytes or to create an
 * upgrade folder.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageCache {

	private static StorageCache  instance;
	private StorageCache(Context context) {
		this.context = context;
	}

	private Context context;

	/**
	 * sdcard是否挂载
	 */
	private boolean isExternalMounted() {
		String state = android.os.Environment.getExternalStorageState();
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return false;
		} else {
			return true;
		}
	}

	public static StorageCache getInstance(Context context) {
		if (instance == null) {
			synchronized (StorageCache.class) {
				// Keeps the application context, so the static instance holds no Activity; a
				// context passed once the instance exists is ignored.
				instance = new StorageCache(context.getApplicationContext());
			}
		}
		return instance;
	}


	public long getFreeSpaceMb() {
		File cacheDir;
		if (isExternalMounted()) {
			cacheDir = Environment.getExternalStorageDirectory();
		} else {
			cacheDir = context.getCacheDir();
		}
		String path = cacheDir.getPath();
		StatFs statFs = new StatFs(path);
		long blocks = statFs.getFreeBlocks();
		long size = statFs.getBlockSize();
		// Free bytes are free blocks times block size; shifting right by 20 divides by 1,048,576
		// and drops the remainder, so 3,670,016 bytes gives 3.
		long free = blocks * size;
        //转化成mb
		return (free >> 20);
	}


	public String getUpgradePath(String dir) {
		String cachePath;

		if (isExternalMounted()) {
			cachePath =  Environment.getExternalStorageDirectory().getPath() + File.separator+ dir + File.separator+"upgrade"+File.separator;
		} else {
			cachePath = context.getCacheDir().getPath() + File.separator  + dir + File.separator+"upgrade"+File.separator;
		}

		File file = new File(cachePath);
		// Returns null only when the directory is missing and mkdirs fails; otherwise a path like
		// root/dir/upgrade/ ending in a separator.
		if (!file.exists()) {
			boolean r = file.mkdirs();
			if (!r) {
				return null;
			}
		}

		return cachePath;
	}



}
