package g.app.gl.home;

import android.graphics.drawable.Drawable;

/**
 * Label and icon of an installed activity, as HomeActivity.copyAppEntry gives them.
 */
public class AppInfo {
	public Drawable icon;
	public String label;
}
