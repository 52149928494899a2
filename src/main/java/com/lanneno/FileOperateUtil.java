/*
 * Builds and manages the album's folders under external storage, one per kind (image, thumbnail,
 * watermark, video) below a caller-given root, creating each folder when it is first asked for. A
 * photo and its thumbnail get the same time-based name from createFileName, so deleteThumbFile can
 * find the photo or video by swapping folder names in the thumbnail path. listFiles filters a
 * folder and orders it newest first through sortList. copyFile streams one file into another.
 */
package com.lanneno;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件操作：相册的目录、文件列表、文件名、删除和复制
 */
public class FileOperateUtil {

	/**
	 * Kind codes for getFolderPath; any value other than 1 to 3 falls through to the video folder.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_THUMBNAIL = 2;
	public static final int TYPE_WATERMARK = 3;
	public static final int TYPE_VIDEO = 4;

	private static final String WATERMARK_FOLDER = "Watermark";
	private static final String VIDEO_FOLDER = "Video";
	private static final String VIDEO_SUFFIX = ".mp4";

	/**
	 * Last millisecond handed out by createFileName; read and written only inside that
	 * synchronized method.
	 */
	private static long lastFileTime;

	/**
	 * 外部存储下 rootPath 中某类文件的目录，不存在时创建
	 */
	public static String getFolderPath(Context context, int type, String rootPath) {
		// For example, root "i-scope" with TYPE_IMAGE gives the external storage path plus
		// /i-scope/ plus the image folder string.
		StringBuilder pathBuilder = new StringBuilder(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		pathBuilder.append(File.separator).append(rootPath).append(File.separator);
		switch (type) {
		case TYPE_IMAGE:
			pathBuilder.append(context.getString(R.string.Image));
			break;
		case TYPE_THUMBNAIL:
			pathBuilder.append(context.getString(R.string.Thumbnail));
			break;
		case TYPE_WATERMARK:
			pathBuilder.append(WATERMARK_FOLDER);
			break;
		default:
			pathBuilder.append(VIDEO_FOLDER);
			break;
		}
		File folder = new File(pathBuilder.toString());
		// The folder is created whenever it is missing, so callers can write straight into the
		// returned path.
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	/**
	 * 目录下以 suffix 结尾的文件，最新的在前
	 */
	public static List<File> listFiles(String folder, String suffix) {
		return listFiles(folder, suffix, "");
	}

	/**
	 * 目录下以 suffix 结尾、名字含有 word 的文件，最新的在前
	 */
	public static List<File> listFiles(String folder, String suffix, String word) {
		List<File> list = new ArrayList<File>();
		// listFiles gives null when the folder is missing or is not a directory; the result is
		// then an empty list.
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File file : files) {
				// Subfolders are skipped, and an empty word matches every name, so the
				// two-argument overload filters by suffix alone.
				if (file.isFile() && file.getName().endsWith(suffix) && file.getName().contains(word)) {
					list.add(file);
				}
			}
		}
		sortList(list, false);
		return list;
	}

	/**
	 * 按修改时间排序，ascending 为 false 时最新的在前
	 */
	public static void sortList(List<File> list, final boolean ascending) {
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				// Long.compare orders by time without subtracting longs; negating it flips the
				// order, so times 1000000 and 2000000 compare as 1 and the newer file comes first.
				int result = Long.compare(lhs.lastModified(), rhs.lastModified());
				return ascending ? result : -result;
			}
		});
	}

	/**
	 * 以拍摄时间命名，同一毫秒内的第二个名字顺延一毫秒，所以名字不会重复
	 */
	public static synchronized String createFileName(String suffix) {
		// Two calls in the same millisecond t return t and t + 1, and a clock that moves backwards
		// still gets a later time, so names keep increasing within the process.
		long time = Math.max(System.currentTimeMillis(), lastFileTime + 1);
		lastFileTime = time;
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time)) + suffix;
	}

	public static File createNewFile(String path) {
		File file = new File(path);
		// The path must have a parent folder; parents are made first so createNewFile can succeed.
		file.getParentFile().mkdirs();
		try {
			// A failure is only printed, and the File is returned either way.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 删除缩略图和它代表的原图，视频缩略图则连同视频
	 */
	public static boolean deleteThumbFile(String thumbPath, Context context) {
		File thumbFile = new File(thumbPath);
		String sourcePath;
		// Video thumbnails carry "video" in their name; for example Thumbnail/video_X.jpg maps to
		// Video/video_X.mp4. replace swaps every occurrence of the folder name in the path, not
		// only the last segment.
		if (thumbFile.getName().contains("video")) {
			sourcePath = thumbPath.replace(context.getString(R.string.Thumbnail), VIDEO_FOLDER);
			sourcePath = sourcePath.substring(0, sourcePath.lastIndexOf(".")) + VIDEO_SUFFIX;
		} else {
			sourcePath = thumbPath.replace(context.getString(R.string.Thumbnail),
					context.getString(R.string.Image));
		}
		File sourceFile = new File(sourcePath);
		// A missing photo or video counts as deleted, so an orphan thumbnail can still be removed.
		boolean sourceDeleted = !sourceFile.exists() || sourceFile.delete();
		// Both deletions are attempted, and the result is true only if both the thumbnail and the
		// photo or video are gone.
		return thumbFile.delete() && sourceDeleted;
	}

	/**
	 * Copies in 8 KB chunks and overwrites the target; both streams are closed even when a read or
	 * write throws, and a missing source throws before the target is opened.
	 */
	public static void copyFile(File from, File to) throws IOException {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		}
	}
}
