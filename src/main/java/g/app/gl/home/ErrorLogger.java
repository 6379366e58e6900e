/*
 * Sends an exception's text and stack trace to Android's error log.
 */
package g.app.gl.home;

import android.util.Log;

public class ErrorLogger {
	public static void logException(Exception e) {
		Log.e("ErrorLogger", e.toString(), e);
	}
}
