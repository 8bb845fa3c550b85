/*
 * Helpers for an image cache folder on external storage, JPEG compression, moving files and
 * measuring their size. getImageDirPath and getImageDir build the cache path once into a static
 * field and create the folder if it is missing. compressScaled first downsamples an image
 * according to a target width or height. It then hands the result to compressToMaxSize, which
 * lowers JPEG quality until the data fits a KB limit and also writes that JPEG into the cache
 * folder. The size methods add up file lengths recursively and format the byte counts in
 * 1024-based units.
 */
package cc.garbelix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 文件操作帮助类
 */
public class FileUtil {

	/**
	 * Unit codes for getFileSizeIn; any other value gives 0.
	 */
	public final static int UNIT_B = 1;
	
	public final static int UNIT_KB = 2;
	
	public final static int UNIT_MB = 3;
	
	public final static int UNIT_GB = 4;
	
	/**
	 * KB单位
	 */
	public final static long KB_SIZE = 1 * 1024;
	
	/**
	 * 1024 × 1024 = 1,048,576 bytes.
	 */
	public final static long MB_SIZE = KB_SIZE * 1024;
	
	private static final String TAG = "FileUtil";

	/**
	 * 图片缓存路径
	 */
	private final static String IMAGE_DIR_SUFFIX = "/Android/data/cc.garbelix/cache/images/";

	/**
	 * chunk size
	 */
	private final static long CHUNK_SIZE = 10485760L;
	
	/**
	 * SD卡路径
	 */
	private final static File externalStorageDir = Environment
			.getExternalStorageDirectory();
	
	/**
	 * Empty until first needed, then kept for the rest of the process. The suffix starts with a
	 * slash, so the path holds a doubled slash, which File treats as one.
	 */
	private static String imageDirPath = "";
	
	/**
	 * 获取图片缓存路径
	 * @return String
	 */
	public static String getImageDirPath(){
		// mkdirs runs only on the first call. If the folder is deleted later, this method does not
		// recreate it, while getImageDir does.
		if(imageDirPath.equals("")){
			imageDirPath = externalStorageDir.getAbsolutePath() + "/" + IMAGE_DIR_SUFFIX;
			File imageDir = new File(imageDirPath);
			if(!imageDir.exists()){
				imageDir.mkdirs();
			}
		}
		return imageDirPath;
	}
	
	/**
	 * 压缩到指定大小，并保存到图片缓存路径
	 * @param bmp 原始图片
	 * @param desSize 目标大小(KB)
	 * @return Bitmap 压缩后图片
	 */
	public static Bitmap compressToMaxSize(Bitmap bmp, int desSize) {
		// Quality runs 100, then 100, 90, 80, ... down to 0 inside the loop; each round recompresses
		// the original bitmap, not the previous output.
		int quality = 100;
		long size = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Integer division gives whole KB rounded down; for example, 1023 bytes counts as 0 KB.
		size = baos.toByteArray().length / KB_SIZE;
		// Example: with desSize 200 and quality 100 giving 500 KB, the loop compresses at 100 (500
		// KB), then 90 (320 KB), then 80 (180 KB), and stops. If even quality 0 is too big, the
		// loop ends with those bytes anyway.
		while (size > desSize && quality >= 0) {
			baos.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 10;
			size = baos.toByteArray().length / KB_SIZE;
		}
		// The returned bitmap is decoded from the final JPEG bytes, so it carries that compression
		// loss.
		bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
		// The same bytes are saved under the current time in milliseconds. A write failure goes
		// only to Logger.debug, and the bitmap is still returned.
		String filePath = getImageDirPath() + "/" + System.currentTimeMillis() + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				baos.writeTo(out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
		}
		return bmp;
	}
	
	/**
	 * 按照宽或高的指定大小压缩，然后按照指定大小再压缩一遍
	 * @param bmp 原始图片
	 * @param height 指定高
	 * @param width 指定宽
	 * @param desSize 目标大小(KB)
	 * @return Bitmap 压缩后图片
	 */
	public static Bitmap compressScaled(Bitmap bmp,float height, float width,int desSize) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) { // 图片大于1M时以较低质量重新压缩
			baos.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and returns
		// no bitmap, so the image is measured without being allocated.
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = height;
		float ww = width;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Square images scale by the width. Example: w = 1000 and ww = 480 give
		// be = 2. BitmapFactory rounds inSampleSize down to a power of two, so 3 acts as 2.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;//设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		// The downsampled bitmap then goes through the KB limit, which also writes a cache file.
		return compressToMaxSize(bitmap, desSize);
	}
	
	/**
	 * 获取图片保存路径
	 * @return File dir
	 */
	public static File getImageDir() {
		// Unlike getImageDirPath, this checks for the folder and creates it on every call.
		if(imageDirPath.equals("")){
			imageDirPath = externalStorageDir.getAbsolutePath() + "/" + IMAGE_DIR_SUFFIX;
		}
		File imageDir = new File(imageDirPath);
		if(!imageDir.exists()){
			imageDir.mkdirs();
		}
		return imageDir;
	}

	/**
	 * 保存图片
	 * @param bitmap
	 * @return String 图片路径
	 */
	public static String saveBitmap(Bitmap bitmap) {
		// The file is named by the current millisecond, so two saves in the same millisecond share
		// a path. On IOException the trace is printed and the path is still returned, whether or
		// not a file was written.
		long timeStamp = System.currentTimeMillis();
		String filePath = getImageDirPath() + "/" + timeStamp + ".jpg";
		
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filePath;
	}

	/**
	 * 拷贝文件，完成后删除源文件
	 * @param source 源文件
	 * @param dest 目标路径
	 * @param preserveFileDate 是否保留源文件的修改时间
	 * @throws IOException
	 */
	public static void copyFile(File source, File dest, boolean preserveFileDate) throws IOException {
        // Works as a move: the bytes are copied through FileChannel.transferFrom, the lengths are
        // compared, and only then is the source deleted.
        if (dest.exists() && dest.isDirectory()) {
            throw new IOException("Destination '" + dest + "' exists but is a directory");
        }
        
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(dest);
            input  = fis.getChannel();
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long count = 0;
            while (pos < size) {
                // Example: a 25 MB file goes across in chunks of 10, 10 and 5 MB. pos moves
                // forward by the bytes actually transferred, so a short transfer continues from
                // where it stopped.
                count = (size - pos) > CHUNK_SIZE ? CHUNK_SIZE : (size - pos);
                pos += output.transferFrom(input, pos, count);
            }
        } finally {
            try {
            	if(output != null)
            		output.close();
            	if(fos != null)
            		fos.close();
            	if(input != null)
            		input.close();
            	if(fis != null)
            		fis.close();
			} catch (Exception e) {
				Logger.debug(e.getMessage());
			}
        }

        // A length mismatch throws IOException and leaves both files in place. The source is
        // deleted only after this check, and after the date copy when preserveFileDate is set.
        if (source.length() != dest.length()) {
            throw new IOException("Failed to copy full contents from '" + source + "' to '" + dest + "'");
        }
        if (preserveFileDate) {
            dest.setLastModified(source.lastModified());
        }
        source.delete();
    }
	
	/**
	 * Separates the three failure cases before opening: missing (FileNotFoundException), a
	 * directory, and unreadable.
	 */
	public static FileInputStream openFileInput(File file) throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException("File '" + file + "' does not exist");
        }
        if (file.isDirectory()) {
            throw new IOException("File '" + file + "' exists but is a directory");
        }
        if (!file.canRead()) {
            throw new IOException("File '" + file + "' cannot be read");
        }
        return new FileInputStream(file);
    }
	
	
	
	/**
	 * 获取指定文件或目录的大小
	 * @param filePath 文件路径
	 * @param unit 单位
	 * @return 指定单位的大小
	 */
	public static double getFileSizeIn(String filePath, int unit) {
		// Any exception leaves size at 0, so an error looks the same as an empty file. Example:
		// 1536 bytes with UNIT_KB gives 1.5.
		File f = new File(filePath);
		long size = 0;
		
		try {
			if (f.isDirectory()) {
				size = getDirectoryLength(f);
			} else {
				size = getFileLength(f);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debugTagged("获取文件大小", "获取失败!");
		}
		
		return formatSizeAs(size, unit);
	}
	
	/**
	 * Walks the path the same way as getFileSizeIn but returns text picked by formatSize.
	 */
	public static String getFileSizeText(String filePath) {
		File f = new File(filePath);
		long size = 0;
		
		try {
			if (f.isDirectory()) {
				size = getDirectoryLength(f);
			} else {
				size = getFileLength(f);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debugTagged("获取文件大小", "获取失败!");
		}
		
		return formatSize(size);
	}

	/**
	 * The length comes from FileInputStream.available. A missing file is created empty and counted
	 * as 0.
	 */
	private static long getFileLength(File f) throws Exception  {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			try {
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			f.createNewFile();
			Logger.debugTagged("获取文件大小", "文件不存在!");
		}
		return size;
	}

	private static long getDirectoryLength(File f) throws Exception {
		long size = 0;
		// Throws if listFiles returns null, for instance when the folder cannot be listed. The
		// exception reaches the caller, whose catch then reports 0.
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getDirectoryLength(flist[i]);
			} else {
				size = size + getFileLength(flist[i]);
			}
		}
		return size;
	}

	/**
	 * Picks the largest unit the size reaches. Examples: 512 bytes gives "512.00B" and 1536 bytes
	 * gives "1.50KB". It uses the default locale, so the decimal separator can be a comma.
	 */
	private static String formatSize(long fileSize) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileSize == 0) {
			fileSizeString = "0B";
		} else if (fileSize < KB_SIZE) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < MB_SIZE) {
			fileSizeString = df.format((double) fileSize / KB_SIZE) + "KB";
		} else if (fileSize < 1073741824) {
			fileSizeString = df.format((double) fileSize / MB_SIZE) + "MB";
		} else {
			fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
		}
		return fileSizeString;
	}
	
	private static double formatSizeAs(long fileSize,int unit) {
		// Locale.US keeps the decimal point a dot, so Double.valueOf can parse the text back;
		// values are rounded to two places. Example: 1536 bytes in UNIT_MB is 0.00146, which
		// becomes 0.0.
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		double fileSizeString = 0;

		switch (unit) {
		case UNIT_B:
			fileSizeString = Double.valueOf(df.format((double) fileSize));
			break;
		case UNIT_KB:
			fileSizeString = Double.valueOf(df.format((double) fileSize / KB_SIZE));
			break;
		case UNIT_MB:
			fileSizeString = Double.valueOf(df.format((double) fileSize / MB_SIZE));
			break;
		case UNIT_GB:
			fileSizeString = Double.valueOf(df.format((double) fileSize / 1073741824));
			break;
		default:
			break;
		}

		return fileSizeString;
	}
}
