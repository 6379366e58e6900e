/*
 * Test fixtures that write rows into drag_drop_table of ViewDB and register activities with
 * Robolectric's package manager. They also read columns back, start HomeActivity, and find its
 * dock and item views. Tests write rows and installs, then call start, and read results through
 * get and view.
 */
package g.app.gl.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.gl.al.drag.DockItem;
import app.gl.al.drag.DragDropLayout;

import static org.robolectric.Shadows.shadowOf;

/** Test data: ViewDB rows and installed apps, then HomeActivity started as Android starts it. */
public class Dock {
	public static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void row(int id, int page, int x, int spanX, String pname, String cname, String label,
			byte[] icon, String intent, int widgetId) {
		SQLiteDatabase db = context().openOrCreateDatabase("ViewDB", Context.MODE_PRIVATE, null);
		// Creates the table when it is absent, with the columns the dock reads; every row is
		// stored with y 0 and spany 1.
		db.execSQL("CREATE TABLE IF NOT EXISTS drag_drop_table(id NUMBER,pageid NUMBER,x NUMBER,y NUMBER,spanx NUMBER,"
				+ "spany NUMBER,pname VARCHAR,cname VARCHAR,label VARCHAR,icon_path VARCHAR,icon BLOB,intent VARCHAR,wiid NUMBER)");
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("pageid", page);
		v.put("x", x);
		v.put("y", 0);
		v.put("spanx", spanX);
		v.put("spany", 1);
		v.put("pname", pname);
		v.put("cname", cname);
		v.put("label", label);
		v.put("icon", icon);
		v.put("intent", intent);
		v.put("wiid", widgetId);
		db.insert("drag_drop_table", null, v);
		db.close();
	}

	public static void app(int id, int x) {
		// An app row: page 0, span 1, package p<id> with class p<id>.Main and no stored label,
		// installed as a launcher activity labelled App <id>.
		row(id, 0, x, 1, "p" + id, "p" + id + ".Main", null, null, null, 0);
		install("p" + id, "p" + id + ".Main", "App " + id, true);
	}

	public static void install(String pname, String cname, String label, boolean launcher) {
		ComponentName component = new ComponentName(pname, cname);
		// Setting nonLocalizedLabel gives the activity its label; calling install again on a
		// registered activity, as appEventShowsTheNewLabel does, relabels it.
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
		// Only launcher activities get the MAIN/LAUNCHER filter; loadRules shows that an app row
		// without one is deleted.
		if (launcher) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(context().getPackageManager()).addIntentFilterForActivity(component, filter);
		}
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	/** That column of that row, or -1 when the row is gone. */
	public static int get(int id, String column) {
		SQLiteDatabase db = context().openOrCreateDatabase("ViewDB", Context.MODE_PRIVATE, null);
		// column is pasted into the SQL, so it must be a real column name.
		Cursor c = db.rawQuery("SELECT " + column + " FROM drag_drop_table WHERE id=?", new String[]{"" + id});
		int x = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return x;
	}

	public static HomeActivity start() {
		// setup runs the activity through create, start and resume, as Android would.
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	public static DragDropLayout dock(HomeActivity activity) {
		// The dock is the first child of the content view, where setContentView placed it.
		return (DragDropLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The dock's view of that row, or null. */
	public static View view(HomeActivity activity, int id) {
		DragDropLayout dock = dock(activity);
		// Every child's tag must be a DockItem, or the cast fails.
		for (int i = 0; i < dock.getChildCount(); i++)
			if (((DockItem) dock.getChildAt(i).getTag()).id == id)
				return dock.getChildAt(i);
		return null;
	}
}
