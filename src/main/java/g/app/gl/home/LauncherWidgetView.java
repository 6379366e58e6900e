package g.app.gl.home;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

/**
 * The view AppSettings.widgetHost creates for each widget.
 */
public class LauncherWidgetView extends AppWidgetHostView {
	public LauncherWidgetView(Context context) {
		super(context);
	}
}
