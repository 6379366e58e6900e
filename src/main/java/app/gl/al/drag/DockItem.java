package app.gl.al.drag;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of drag_drop_table and the view that shows it. x/y is the saved cell, targetX/Y the
 * cell it has been sent to during a drag, pendingX/Y a tentative cell while GridPlacer shifts.
 */
public class DockItem {
	public int id;
	public int pageId;
	public int x, y;
	public int targetX, targetY;
	public int pendingX, pendingY;
	public int spanX, spanY;
	public String packageName;
	// Plain for apps, "+" first for shortcuts, "!" first for widgets.
	public String className;
	public String label;
	public byte[] iconPath;
	public byte[] iconBlob;
	public String intentUri;
	public int widgetId;
	public Drawable icon;
	public Intent intent;
	public View view;
}
