/*
 * Static helpers that delete or rewrite rows of drag_drop_table in the app-private ViewDB,
 * matching each row by the item's id. open must run first, since both writers use the database it
 * sets. updateItem writes only the cell and the spans.
 */
package app.gl.al.drag;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes dock items back to drag_drop_table of ViewDB, by the row's id.
 */
public class DragDatabase {
	private static SQLiteDatabase database;

	public static void open(Context context) {
		database = context.openOrCreateDatabase("ViewDB", Context.MODE_PRIVATE, null);
	}

	public static void removeItem(DockItem item) {
		database.delete("drag_drop_table", "id=?", new String[]{String.valueOf(item.id)});
	}

	public static void updateItem(DockItem item) {
		ContentValues values = new ContentValues();
		values.put("x", item.x);
		values.put("y", item.y);
		values.put("spanx", item.spanX);
		values.put("spany", item.spanY);
		database.update("drag_drop_table", values, "id=?", new String[]{String.valueOf(item.id)});
	}
}
