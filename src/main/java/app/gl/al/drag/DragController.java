/*
 * Holds the dock's items as entries it shares with a GridPlacer, and turns one drag into column
 * updates for that placer. startDrag runs after setCurrentItem: it reads the column count and cell
 * width and marks the drag active. onDragEvent then maps each MOVE to a column for updateColumn
 * and maps the UP to drop. drop either sends every item back to its saved cell or writes the moved
 * ones to ViewDB. The placer answers through onPositionChanged, which moves the dragged item, and
 * onItemDropped, which moves the item it names.
 */
package app.gl.al.drag;

import android.view.MotionEvent;
import android.widget.TextView;

import g.app.gl.home.AppInfo;
import g.app.gl.home.AppSettings;
import g.app.gl.home.HomeActivity;
import g.app.gl.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the dock's items, and GridPlacer's entries in step with them, and runs the drag of one
 * item along the dock: the finger's column goes to GridPlacer, whose answers move the views.
 */
public class DragController implements GridPlacer.PlacementListener {
	public static class ItemEntry {
		public DockItem item;

		ItemEntry(DockItem item) {
			this.item = item;
		}
	}

	/**
	 * Every add, remove and reset is mirrored in gridPlacer, so both keep the same entries.
	 */
	private final List<ItemEntry> entries = new ArrayList<ItemEntry>();
	private final GridPlacer gridPlacer = new GridPlacer(this);
	private final DragDropLayout dock;
	private DockItem currentItem;
	private boolean active;
	private int cellWidth;
	private int columns;

	public DragController(DragDropLayout dock) {
		this.dock = dock;
	}

	public void addItem(DockItem item, boolean dock, int pageId) {
		ItemEntry entry = new ItemEntry(item);
		entries.add(entry);
		gridPlacer.addEntry(entry);
	}

	public void removeItem(DockItem item, boolean dock, int pageId) {
		for (ItemEntry entry : entries) {
			if (entry.item == item) {
				entries.remove(entry);
				gridPlacer.removeEntry(entry);
				// Returning right after the removal ends the loop before its iterator touches the
				// changed list; an item that isn't found is ignored.
				return;
			}
		}
	}

	public void resetItems(boolean dock, int pageId) {
		entries.clear();
		gridPlacer.clearEntries();
	}

	public void setCurrentItem(DockItem item) {
		currentItem = item;
	}

	public boolean isActive() {
		return active;
	}

	// Each item of that app without a stored label shows the app's label again; pageId -1 means
	// any page.
	public void setAppLabel(int pageId, String packageName, String className) {
		AppInfo app = HomeActivity.copyAppEntry(packageName, className);
		// An app that isn't installed leaves every label as it is.
		if (app == null)
			return;
		for (ItemEntry entry : entries) {
			DockItem item = entry.item;
			// Skips items on another page (unless pageId is -1), items of another activity, and
			// items with their own stored label.
			if ((pageId != -1 && item.pageId != pageId) || !packageName.equals(item.packageName)
					|| !className.equals(item.className) || (item.label != null && !item.label.isEmpty()))
				continue;
			((TextView) item.view.findViewById(R.id.item_app_label)).setText(app.label);
		}
	}

	public void startDrag() {
		gridPlacer.loadSettings();
		columns = AppSettings.prefs.getInt("DOCKITEMSNO", 5);
		// The cell width the dock uses.
		cellWidth = AppSettings.prefs.getInt("DOCKTXTWIDTH", 70);
		gridPlacer.beginDrag(currentItem);
		// active goes true last; from then on HomeActivity.dispatchTouchEvent sends every touch
		// here instead of to the views.
		active = true;
	}

	public void onDragEvent(MotionEvent event) {
		// The cast applies to getX before the integer division: with cellWidth 70, x 150 gives
		// column 2. Actions other than MOVE and UP do nothing.
		int column = (int) event.getX() / cellWidth;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			gridPlacer.updateColumn(column);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			drop(column);
		}
	}

	private void drop(int column) {
		// The drop is always on row 0. If the placer refuses, each item's target goes back to its
		// saved x/y and its view moves back. Otherwise each item whose target differs takes it as
		// its saved and pending cell, and that cell is written to ViewDB.
		boolean placed = gridPlacer.setDragPosition(column, 0);
		for (ItemEntry entry : entries) {
			DockItem item = entry.item;
			if (!placed) {
				item.targetX = item.x;
				item.targetY = item.y;
				dock.moveItem(item, false, false);
			} else if (item.targetX != item.x || item.targetY != item.y) {
				item.x = item.pendingX = item.targetX;
				item.y = item.pendingY = item.targetY;
				DragDatabase.updateItem(item);
			}
		}
		// Touches go back to the views once active is false.
		active = false;
		gridPlacer.clearPosition();
	}

	@Override
	public boolean onPositionChanged(int xPosition) {
		// Refuses a cell that would run past the last column: with 5 columns and spanX 2, column 4
		// gives 6 > 5.
		if (xPosition + currentItem.spanX > columns)
			return false;
		currentItem.targetX = xPosition;
		dock.moveItem(currentItem, true, true);
		return true;
	}

	@Override
	public void onItemDropped(DockItem item) {
		dock.moveItem(item, true, false);
	}
}
