/*
 * Starts the launcher: it fills AppSettings, opens ViewDB and sets a DragDropLayout with its
 * DragController as the content view. It then serves the dock's requests to launch an item, start
 * a drag, or offer options for a widget without a provider. While the controller reports an active
 * drag, every touch event goes to the controller instead of the view tree. The widget host listens
 * only between onStart and onStop. copyAppEntry and isAppHidden are static, so they depend on
 * onCreate having set the package manager and prefs.
 */
package g.app.gl.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;

import app.gl.al.drag.DockItem;
import app.gl.al.drag.DragController;
import app.gl.al.drag.DragController2;
import app.gl.al.drag.DragDatabase;
import app.gl.al.drag.DragDropLayout;

/**
 * The launcher's start: shows the dock's page 0 and answers what the dock asks of it.
 */
public class HomeActivity extends Activity implements DragController2 {
	private static PackageManager packageManager;
	private DragDropLayout dock;
	private DragController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prefs, package manager and database are set before the dock is built and initialised,
		// since copyAppEntry, isAppHidden and the controller read these statics.
		AppSettings.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AppSettings.launcherPackage = getPackageName();
		// Host id 1024; every widget view this host creates is a LauncherWidgetView.
		AppSettings.widgetHost = new AppWidgetHost(this, 1024) {
			@Override
			protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
				return new LauncherWidgetView(context);
			}
		};
		packageManager = getPackageManager();
		DragDatabase.open(this);
		dock = new DragDropLayout(this);
		dock.setTag(0);
		controller = new DragController(dock);
		setContentView(dock);
		dock.init(controller, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with stopListening in onStop, so widget updates arrive only while the activity is
		// started.
		AppSettings.widgetHost.startListening();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppSettings.widgetHost.stopListening();
	}

	// Label and icon of that activity; null when it isn't installed.
	public static AppInfo copyAppEntry(String packageName, String className) {
		try {
			// Flags 0: only label and icon are read from the ActivityInfo.
			ActivityInfo info = packageManager.getActivityInfo(new ComponentName(packageName, className), 0);
			AppInfo app = new AppInfo();
			app.label = info.loadLabel(packageManager).toString();
			app.icon = info.loadIcon(packageManager);
			return app;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isAppHidden(String packageName) {
		// An unset HIDDENAPPS counts as empty, so then no package is hidden.
		return AppSettings.prefs.getStringSet("HIDDENAPPS", Collections.<String>emptySet()).contains(packageName);
	}

	// While a drag is on, the moves go to the controller and not to the views.
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (controller.isActive()) {
			controller.onDragEvent(event);
			// Returning true marks the event consumed, and super is skipped, so no view sees
			// touches during a drag.
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void launchItem(DockItem item) {
		startActivity(item.intent);
	}

	@Override
	public void startDrag(View view) {
		// The view is not used: the controller drags whichever item was last set as current.
		controller.startDrag();
	}

	@Override
	public void showOptions(final DockItem item) {
		new AlertDialog.Builder(this).setItems(R.array.widget_options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 of R.array.widget_options toggles padding and any other index deletes
				// the widget, so the array's order must match.
				if (which == 0)
					dock.togglePadding(item);
				else
					dock.deleteWidgetItem(item);
			}
		}).show();
	}
}
