/*
 * Runs drags of real dock items through HomeActivity and checks ViewDB, and runs GridPlacer alone
 * against a recording listener. drag starts with a long click and sends one touch per listed
 * column, with the last one as ACTION_UP. placer adds every item before it loads settings and
 * starts the drag with the first item.
 */
package app.gl.al.drag;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import g.app.gl.home.AppSettings;
import g.app.gl.home.HomeActivity;

import static g.app.gl.home.Dock.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DragTest {
	static void drag(HomeActivity activity, int id, int... columns) {
		// A long click on the item's view is what starts the drag here.
		view(activity, id).performLongClick();
		// Each x lies 10 px into its column, so the controller's division lands on it: column 2 at
		// width 70 gives 150, and 150 / 70 = 2.
		for (int i = 0; i < columns.length; i++)
			activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == columns.length - 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, columns[i] * prefs().getInt("DOCKTXTWIDTH", 70) + 10, 10, 0));
	}

	@Test
	public void dragAlongTheDock() {
		app(1, 0);
		app(2, 1);
		app(3, 2);
		HomeActivity activity = start();
		// Moving item 1 from column 0 to 1 leaves the items at 1, 3 and 2 in ViewDB.
		drag(activity, 1, 1, 1);
		assertEquals(1, get(1, "x"));
		assertEquals(3, get(2, "x"));
		assertEquals(2, get(3, "x"));
		// Column 5 is past the last of five columns, so the drop is refused and every cell and
		// target stays as it was.
		drag(activity, 1, 2, 5);
		assertEquals(1, get(1, "x"));
		assertEquals(3, get(2, "x"));
		assertEquals(2, get(3, "x"));
		assertEquals(2, ((DockItem) view(activity, 3).getTag()).targetX);
	}

	/** Records what GridPlacer tells its listener, and answers with accept. */
	static class Listener implements GridPlacer.PlacementListener {
		boolean accept = true;
		List<Integer> positions = new ArrayList<Integer>();
		List<DockItem> dropped = new ArrayList<DockItem>();

		public boolean onPositionChanged(int x) {
			positions.add(x);
			return accept;
		}

		public void onItemDropped(DockItem item) {
			dropped.add(item);
		}
	}

	static DockItem item(int id, int x, int spanX, int spanY) {
		DockItem item = new DockItem();
		item.id = id;
		// x, targetX and pendingX start equal, so the item counts as unmoved.
		item.x = item.targetX = item.pendingX = x;
		item.spanX = spanX;
		item.spanY = spanY;
		return item;
	}

	/** A placer over five columns with these items; the first one is dragged. */
	static GridPlacer placer(Listener listener, DockItem... items) {
		// No activity runs in these tests, so prefs is set here instead of in
		// HomeActivity.onCreate.
		AppSettings.prefs = prefs();
		GridPlacer placer = new GridPlacer(listener);
		for (DockItem item : items)
			placer.addEntry(new DragController.ItemEntry(item));
		placer.loadSettings();
		placer.beginDrag(items[0]);
		return placer;
	}

	@Test
	public void shiftIsAllOrNothing() {
		Listener listener = new Listener();
		DockItem b = item(2, 2, 1, 1);
		// All five columns are full (span 2 at 0, then 2, 3 and 4), so column 2 asks the listener
		// nothing and b keeps its cell.
		placer(listener, item(1, 0, 2, 1), b, item(3, 3, 1, 1), item(4, 4, 1, 1)).updateColumn(2);
		assertTrue(listener.positions.isEmpty());
		assertEquals(2, b.targetX);
		assertEquals(2, b.pendingX);
	}

	@Test
	public void refusedColumnMovesNothing() {
		Listener listener = new Listener();
		listener.accept = false;
		DockItem b = item(2, 1, 1, 1);
		// The listener is asked once but refuses, so b's target stays at 1 and no item is dropped.
		placer(listener, item(1, 0, 1, 1), b).updateColumn(1);
		assertEquals(1, listener.positions.size());
		assertEquals(1, b.targetX);
		assertTrue(listener.dropped.isEmpty());
	}

	@Test
	public void freeColumnNeedsNoShift() {
		Listener listener = new Listener();
		// Column 3 is free, so the listener is asked for 3 and no other item moves.
		placer(listener, item(1, 0, 1, 1), item(2, 1, 1, 1)).updateColumn(3);
		assertEquals(List.of(3), listener.positions);
		assertTrue(listener.dropped.isEmpty());
	}

	@Test
	public void nothingMovesForTallItemOrDockOff() {
		Listener listener = new Listener();
		// Neither a two-row dragged item nor DOCK set to false lets a column through to the
		// listener.
		placer(listener, item(1, 0, 1, 2)).updateColumn(3);
		prefs().edit().putBoolean("DOCK", false).commit();
		placer(listener, item(1, 0, 1, 1)).updateColumn(3);
		assertTrue(listener.positions.isEmpty());
	}
}
