package app.gl.al.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame around a widget on the dock, inflated from layout/widgets.
 */
public class WidgetHost extends FrameLayout {
	public WidgetHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
