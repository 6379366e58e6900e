/*
 * Robolectric tests of what HomeActivity shows on start, which rows loading deletes or hides, what
 * a tap starts, and what a widget's options dialog does.
 */
package g.app.gl.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import static g.app.gl.home.Dock.*;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.*;

// Native graphics, as on Android: bytes that are no image decode to null.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	static byte[] png() {
		// A real 4x4 PNG, so a shortcut's icon decodes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void startShowsPageZero() {
		app(1, 0);
		app(2, 1);
		// A shortcut row: the class starts with +, with stored label Mail, a PNG icon and an
		// intent URI.
		row(3, 0, 2, 1, "s", "+s", "Mail", png(), new Intent("view.MAIL").toUri(0), 0);
		// A widget row with widget id 7 spanning two columns.
		row(4, 0, 3, 2, "w", "!w", null, null, null, 7);
		app(5, 0);
		// Item 6 is on page 1, so only the five page 0 items get views, with item 5 sharing column
		// 0 with item 1.
		row(6, 1, 0, 1, "p5", "p5.Main", null, null, null, 0);
		prefs().edit().putInt("DOCKTXTWIDTH", 80).putInt("DOCKIMGHEIGHT", 40).commit();
		HomeActivity activity = start();
		assertEquals(5, dock(activity).getChildCount());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view(activity, 2).getLayoutParams();
		// Item 2 at x 1 with width 80 gets margin 80 and width 80, and with DOCKIMGHEIGHT 40 its
		// height is 60.
		assertEquals(80, params.leftMargin);
		assertEquals(80, params.width);
		assertEquals(60, params.height);
		assertEquals("App 2", ((TextView) view(activity, 2).findViewById(R.id.item_app_label)).getText().toString());
		assertEquals("Mail", ((TextView) view(activity, 3).findViewById(R.id.item_app_label)).getText().toString());
		// The two-column widget is 2 * 80 wide.
		assertEquals(160, view(activity, 4).getLayoutParams().width);
	}

	@Test
	public void loadRules() {
		row(1, 0, 0, 1, "q", "q.Main", null, null, null, 0);
		install("q", "q.Main", "Q", false);
		row(2, 0, 1, 1, "s", "+s", "Mail", "no image".getBytes(), new Intent("view.MAIL").toUri(0), 0);
		row(6, 0, 2, 1, "s", "+t", "Web", png(), "#Intent;bogus;end", 0);
		app(3, 5);
		row(4, 0, 3, 4, "w", "!w", null, null, null, 7);
		row(5, 0, 2, 1, "h", "!h", null, null, null, 8);
		prefs().edit().putStringSet("HIDDENAPPS", Collections.singleton("h")).commit();
		HomeActivity activity = start();
		// Loading deletes the app row with no launcher filter, the shortcut whose icon doesn't
		// decode, and the one with an unparsable intent.
		assertEquals(-1, get(1, "x"));
		assertEquals(-1, get(2, "x"));
		assertEquals(-1, get(6, "x"));
		// Item 3 at column 5 stays in ViewDB but gets no view.
		assertEquals(5, get(3, "x"));
		assertNull(view(activity, 3));
		// The widget at x 3 asking for span 4 is cut to 2, so it ends at column 5.
		assertEquals(2, get(4, "spanx"));
		assertNotNull(view(activity, 4));
		// A widget of a package in HIDDENAPPS gets no view until HIDEDSHOWWIDGET is set and the
		// dock reloads.
		assertNull(view(activity, 5));
		prefs().edit().putBoolean("HIDEDSHOWWIDGET", true).commit();
		dock(activity).reload();
		assertNotNull(view(activity, 5));
	}

	@Test
	public void tapLaunches() {
		app(1, 0);
		row(2, 0, 1, 1, "s", "+s", "Mail", png(), new Intent("view.MAIL").toUri(0), 0);
		HomeActivity activity = start();
		view(activity, 1).performClick();
		// An app starts its component; a shortcut starts its stored intent.
		assertEquals("p1.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		view(activity, 2).performClick();
		assertEquals("view.MAIL", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void widgetOptions() {
		row(1, 0, 0, 2, "w", "!w", null, null, null, 7);
		HomeActivity activity = start();
		View widget = view(activity, 1);
		// Widget 7 has no bound provider here, so a click opens the options dialog.
		widget.performClick();
		// Option 0 toggles WIDGETPADDING7 between 5 and 0 and pads the view to match.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(5, prefs().getInt("WIDGETPADDING7", -1));
		assertEquals(5, widget.getPaddingTop());
		widget.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(0, prefs().getInt("WIDGETPADDING7", -1));
		widget.performClick();
		// Option 1 deletes the row, the view and the padding key.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(-1, get(1, "x"));
		assertNull(view(activity, 1));
		assertFalse(prefs().contains("WIDGETPADDING7"));
	}
}
