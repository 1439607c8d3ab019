/*
 * Static wrappers over android.util.Log that share one mutable tag and one enabled flag. The debug
 * and error paths split long messages so that no single Log call carries more than 2048
 * characters.
 */
package unnamed;

import android.util.Log;

/**
 * Logging is off by default, so every method here is a no-op until enabled is set to true.
 */
public class EmojiLogger {

	private static String TAG = "Anzhi";
	private static boolean enabled = false;
	private static long timestamp = 0;
	private static Object lock = new Object();

	public static void setTag(String tag) {
		TAG = tag;
	}

	public static void setEnabled(boolean enabled) {
		EmojiLogger.enabled = enabled;
	}

	/**
	 * 打印日志
	 */
	public static void log(String log) {
		logDebug(log);
	}

	/**
	 * 打印debug信息
	 */
	public static void logDebug(String log) {
		if (enabled) {
			if (log != null && log.length() > 0) {
				final int MAX = 2048;
				int start = 0;
				int len = log.length();
				// Long messages are split into 2048-character chunks. A 5000-character message
				// logs as 2048, 2048 and 904.
				while (start + MAX < len) {
					Log.d(TAG, log.substring(start, start + MAX));
					start += MAX;
				}
				// The last piece is always logged here. For an exact multiple such as 4096
				// characters, the loop logs 0..2048 and this line logs 2048..4096.
				Log.d(TAG, log.substring(start, len));
			}
			else {
				// A null or empty message skips chunking and is handed to Log.d as it is.
				Log.d(TAG, log);
			}
		}
	}
	
	/**
	 * 打印错误信息
	 */
	public static void logError(String log){
		if (enabled) {
			if (log != null && log.length() > 0) {
				final int MAX = 2048;
				int start = 0;
				int len = log.length();
				while (start + MAX < len) {
					Log.e(TAG, log.substring(start, start + MAX));
					start += MAX;
				}
				Log.e(TAG, log.substring(start, len));
			}
			else {
				Log.e(TAG, log);
			}
		}
	}

	/**
	 * 打印异常的堆栈信息
	 */
	public static void logException(Throwable e) {
		if (enabled) {
			Log.e(TAG, "!!!error!!!", e);
		}
	}
}
