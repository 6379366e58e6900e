/*
 * Robolectric tests of how the dock reloads, removes, adds and relabels item views, using Dock's
 * ViewDB and app fixtures and DragTest's drag helper.
 */
package app.gl.al.drag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import g.app.gl.home.HomeActivity;
import g.app.gl.home.R;

import static app.gl.al.drag.DragTest.drag;
import static g.app.gl.home.Dock.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DragDropLayoutTest {
	@Test
	public void reloadLaysOutAnew() {
		app(1, 0);
		app(2, 1);
		HomeActivity activity = start();
		DockItem old = (DockItem) view(activity, 2).getTag();
		// After DOCKTXTWIDTH changes, the reload lays items out at the new width: item 2 at x 1
		// gets left margin 1 * 90.
		prefs().edit().putInt("DOCKTXTWIDTH", 90).commit();
		dock(activity).reload();
		assertEquals(2, dock(activity).getChildCount());
		assertEquals(90, ((RelativeLayout.LayoutParams) view(activity, 2).getLayoutParams()).leftMargin);
		// After the reload the drag updates ViewDB, while the DockItem read before the reload
		// keeps its x.
		drag(activity, 1, 1, 1);
		assertEquals(1, get(1, "x"));
		assertEquals(1, old.x);
		DragDropLayout dock = dock(activity);
		ViewGroup content = (ViewGroup) dock.getParent();
		// Detaching and reattaching the dock before another reload must not duplicate its two
		// views.
		content.removeView(dock);
		content.addView(dock);
		dock.reload();
		assertEquals(2, dock.getChildCount());
	}

	@Test
	public void removeViewDeletesTheItem() {
		app(1, 0);
		app(2, 1);
		HomeActivity activity = start();
		DockItem removed = (DockItem) view(activity, 2).getTag();
		// Removing an item's view deletes its row too; the drag after that leaves the removed
		// item's targetX at 1.
		dock(activity).removeView(view(activity, 2));
		assertEquals(-1, get(2, "x"));
		assertNull(view(activity, 2));
		drag(activity, 1, 1, 1);
		assertEquals(1, get(1, "x"));
		assertEquals(1, removed.targetX);
		// A view with no DockItem tag stays in the dock after removeView.
		View plain = new View(activity);
		dock(activity).addView(plain);
		dock(activity).removeView(plain);
		assertSame(dock(activity), plain.getParent());
	}

	@Test
	public void refreshItemAddsItsView() {
		HomeActivity activity = start();
		app(1, 2);
		DockItem item = DragTest.item(1, 2, 1, 1);
		item.packageName = "p1";
		item.className = "p1.Main";
		dock(activity).refreshItem(item);
		// The item at x 2 with the default width 70 gets left margin 140.
		assertEquals(140, ((RelativeLayout.LayoutParams) view(activity, 1).getLayoutParams()).leftMargin);
	}

	@Test
	public void appEventShowsTheNewLabel() {
		app(1, 0);
		row(2, 0, 1, 1, "p1", "p1.Main", "Mine", null, null, 0);
		HomeActivity activity = start();
		install("p1", "p1.Main", "Renamed", false);
		// Only item 1, which has no stored label, takes the new label; item 2 keeps Mine.
		dock(activity).forwardAppEvent("p1", "p1.Main");
		assertEquals("Renamed", ((TextView) view(activity, 1).findViewById(R.id.item_app_label)).getText().toString());
		assertEquals("Mine", ((TextView) view(activity, 2).findViewById(R.id.item_app_label)).getText().toString());
	}
}
