package app.gl.al.drag;

import android.view.View;

/**
 * What the dock asks of the activity that shows it.
 */
public interface DragController2 {
	void launchItem(DockItem item);

	void startDrag(View view);

	// For a widget whose provider is missing.
	void showOptions(DockItem item);
}
