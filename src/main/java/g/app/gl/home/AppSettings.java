package g.app.gl.home;

import android.appwidget.AppWidgetHost;
import android.content.SharedPreferences;

/**
 * The launcher's shared state, put in order by HomeActivity when it starts.
 */
public class AppSettings {
	// The default shared preferences.
	public static SharedPreferences prefs;
	// The app's own package name.
	public static String launcherPackage;
	public static boolean ownerMode;
	// Its views are LauncherWidgetViews.
	public static AppWidgetHost widgetHost;
}
