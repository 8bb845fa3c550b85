/*
 * A static logging front whose level methods, plain and tagged, all have empty bodies, so calls
 * such as Logger.debug produce no output. Only writeToFile does work: it appends a line with a
 * timestamp in front to log.txt at the root of external storage.
 */
package cc.garbelix.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具类<br/>
 *  向文件写入Log
 *
 */
public class Logger {
	
	public static final boolean DEBUG = false;
	
	public static String logTag = "debug";
	
	@SuppressWarnings("all")
	public static void verbose(String txt) {
	}
	
	@SuppressWarnings("all")
	public static void verbose(String txt, Throwable tr) {
	}
	
	@SuppressWarnings("all")
	public static void debug(String txt) {
	}
	
	@SuppressWarnings("all")
	public static void debug(String txt, Throwable tr) {
	}
	
	@SuppressWarnings("all")
	public static void info(String txt) {
	}
	
	@SuppressWarnings("all")
	public static void info(String txt, Throwable tr) {
	}
	
	@SuppressWarnings("all")
	public static void warn(String txt) {
	}
	@SuppressWarnings("all")
	public static void warn(String txt, Throwable tr) {
	}
	
	@SuppressWarnings("all")
	public static void error(String txt) {
	}
	
	@SuppressWarnings("all")
	public static void error(String txt, Throwable tr) {
	}
	
	@SuppressWarnings("all")
	public static void wtf(String txt){
	}
	
	@SuppressWarnings("all")
	public static void verboseTagged(String tag, String txt) {
	}
	
	@SuppressWarnings("all")
	public static void debugTagged(String tag, String txt) {
	}
	
	@SuppressWarnings("all")
	public static void infoTagged(String tag, String txt) {
	}
	
	@SuppressWarnings("all")
	public static void warnTagged(String tag, String txt) {
	}
	
	@SuppressWarnings("all")
	public static void errorTagged(String tag, String txt) {
	}
	
	/**
	 * 写日志
	 * 将调试结果写入到外层存储
	 * @param txt
	 */
	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("all")
	public static void writeToFile(String txt){
		// The trailing space in the pattern separates the timestamp from the message text.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		FileWriter writer = null;
		try {
			// The second argument true opens the file for appending; the file is created if it is
			// missing.
			writer = new FileWriter(Environment.getExternalStorageDirectory() + File.separator + "log.txt",true);
			writer.write(dateFormat.format(new Date()) + txt);
			// Each entry ends with a carriage return and a line feed.
			writer.write('\r');
			writer.write('\n');
			writer.flush();  
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This close also runs when a write throws. After the close in the try, calling it
			// again has no effect on a Writer.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
