/*
 * Lays out a single-row dock of app, shortcut and widget views on a cell grid for one page, backed
 * by the drag_drop_table rows of the ViewDB SQLite database. init stores both controllers, reads
 * the page id from the view's tag and opens the database. Opening the database loads dock
 * settings, then animations, then the stored items, so callback must already be set when items are
 * added. Each item view gets its DockItem as tag and is reported to callback.addItem; the
 * controllers then drive moveItem, removeItem, refreshItem and togglePadding. An item's position
 * is its left and top margins, equal to cell size times its grid coordinates.
 */
package app.gl.al.drag;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import g.app.gl.home.AppInfo;
import g.app.gl.home.AppSettings;
import g.app.gl.home.ErrorLogger;
import g.app.gl.home.HomeActivity;
import g.app.gl.home.LauncherWidgetView;
import g.app.gl.home.R;

public class DragDropLayout extends RelativeLayout {
	private SQLiteDatabase database;
	private int iconLabelSize;
	private int iconLabelColor;
	private int cellHeight;
	private int cellWidth;
	private int iconSize;
	private int defaultPadding;
	private DragController2 dragController;
	private PackageManager packageManager;
	private Animation touchAnim;
	private Animation dropAnim;
	private Context context;
	private ViewGroup.LayoutParams iconLayoutParams = null;
	private int columns, rows;
	private DragController callback;
	private int pageId;

	public DragDropLayout(Context context) {
		super(context);
		this.context = context;
		// Tag -1 is the default page id; init reads the tag back, so a caller that sets a real
		// page id must do so before init.
		this.setTag(-1);
		// Five density-independent pixels converted to pixels; this is the padding togglePadding
		// applies to widget hosts.
		defaultPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				getResources().getDisplayMetrics()));
	}

	/**
	 * Returns null both when the bytes are not a decodable image and when decoding throws;
	 * addShortcutItem treats null as a reason to delete the row.
	 */
	private Drawable decodeIcon(byte[] data) {
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null)
				return null;
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Inflates one icon cell and places it with margins, e.g. x=2 and cellWidth=70 give leftMargin
	 * 140. It then wires touch, click and long-press listeners and registers the item with
	 * callback.
	 */
	private void addItem(DockItem item, String label) {
		View rootView=LayoutInflater.from(context).inflate(R.layout.list_item, null, false);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(cellWidth,cellHeight);
		layoutParams.topMargin=cellHeight*item.y;
		layoutParams.leftMargin=cellWidth*item.x;
		this.addView(rootView,layoutParams);
		View view=rootView.findViewById(R.id.item_app_icon_count_holder);
		// The icon holder's layout params are taken from the first inflated cell, resized to
		// iconSize and then shared by every later cell; loadItems nulls them so a reload picks up
		// a new icon size.
		if (iconLayoutParams == null) {
			iconLayoutParams = view.getLayoutParams();
			iconLayoutParams.height = iconSize;
			iconLayoutParams.width = iconSize;
		}

		view.setLayoutParams(iconLayoutParams);
		ImageView iconView=view.findViewById(R.id.item_app_icon);
		iconView.setImageDrawable(item.icon);
		TextView titleView = rootView.findViewById(R.id.item_app_label);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconLabelSize);
		titleView.setTextColor(iconLabelColor);
		titleView.setText(label);
		rootView.setTag(item);
		rootView.setOnTouchListener(new TouchListener());
		rootView.setOnClickListener(new ClickListener());
		rootView.setOnLongClickListener(new LongPressListener());
		item.view=rootView;
		callback.addItem(item,true,pageId);
	}

	/**
	 * Animates the margins linearly from start to end over 200 ms by rewriting the shared layout
	 * params each frame; e.g. start 0 and end 140 give leftMargin 70 halfway.
	 */
	private void animateMove(final boolean hold, final View view, final RelativeLayout.LayoutParams layoutParams,
                             final int startLeft, final int startTop, final int endLeft, final int endTop) {
		final int dy = endTop - startTop;
		final int dx = endLeft - startLeft;
		Animation animation = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				layoutParams.topMargin = startTop + (int) (dy * interpolatedTime);
				layoutParams.leftMargin = startLeft + (int) (dx * interpolatedTime);
				view.setLayoutParams(layoutParams);
			}

		};
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The drop animation runs only if the item is still held, the drag is active and
				// the margins reached the end values exactly.
				if (hold && callback.isActive() &&
						(layoutParams.leftMargin==endLeft && layoutParams.topMargin==endTop))
					view.startAnimation(dropAnim);
			}
		});
		view.startAnimation(animation);
	}

	private class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			dragController.launchItem((DockItem) v.getTag());
		}

	}

	private class TouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.startAnimation(touchAnim);
			// Returning false leaves the event unconsumed, so the click and long-press listeners
			// still fire.
			return false;
		}
	}

	private class LongPressListener implements OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// The current item is recorded before the drag starts, so the controller knows which
			// DockItem the dragged view belongs to.
			callback.setCurrentItem((DockItem) v.getTag());
			dragController.startDrag(v);
			// Consuming the long press keeps a click from also being delivered.
			return true;
		}
	}

	private class WidgetClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Installed only on widget hosts whose provider info was not found (see
			// addWidgetItem).
			dragController.showOptions((DockItem) v.getTag());
		}
	}

	private void loadDockSettings() {
		// The dock always has one row. With default preferences there are 5 columns of 70 px, and
		// cells are 50 + 20 = 70 px tall.
		rows = 1;
		columns = AppSettings.prefs.getInt("DOCKITEMSNO", 5);
		iconSize = AppSettings.prefs.getInt("DOCKIMGHEIGHT", 50);
		iconLabelSize = AppSettings.prefs.getInt("DOCKTXTSIZE", 10);
		iconLabelColor = AppSettings.prefs.getInt("DOCKTXTCLR", -1);
		cellWidth = AppSettings.prefs.getInt("DOCKTXTWIDTH", 70);
		cellHeight = iconSize + AppSettings.prefs.getInt("DOCKTXTHEIGHT", 20);
	}

	private void openDatabase() {
		database = context.openOrCreateDatabase("ViewDB", Context.MODE_PRIVATE, null);
		// loadItems reads columns by position, so their order here must match the indexes used
		// there.
		database.execSQL("CREATE TABLE IF NOT EXISTS drag_drop_table" + "(id NUMBER,pageid NUMBER,x NUMBER,y NUMBER,spanx NUMBER,spany NUMBER"
				+ ",pname VARCHAR,cname VARCHAR,label VARCHAR,icon_path VARCHAR,icon BLOB,intent VARCHAR,wiid NUMBER" + ");");
		loadDockSettings();
		loadAnimations();
	}

	private void loadAnimations() {
		touchAnim = AnimationUtils.loadAnimation(context, R.anim.touch_anim);
		dropAnim = AnimationUtils.loadAnimation(context, R.anim.draged_anim);
		loadItems();
	}

	private void loadItems() {
		// The page id is concatenated into the query; only rows of this page are loaded.
		String query = "SELECT * FROM drag_drop_table WHERE pageid=" + pageId;
		Cursor cursor = database.rawQuery(query, null);
		// An empty page returns early and leaves iconLayoutParams unchanged.
		if (cursor.getCount() < 1) {
			cursor.close();
			return;
		}
		iconLayoutParams = null;
		while (cursor.moveToNext()) {
			DockItem item = new DockItem();
			item.id = cursor.getInt(0);
			item.pageId = cursor.getInt(1);
			item.x = cursor.getInt(2);
			item.y = cursor.getInt(3);
			item.targetX = item.x;
			item.targetY = item.y;
			item.pendingX = item.x;
			item.pendingY = item.y;
			// Rows outside the current grid, e.g. x=5 after the column count dropped to 5, are
			// skipped but stay in the database.
			if (item.x >= columns || item.y >= rows)
				continue;
			item.spanX = cursor.getInt(4);
			item.spanY = cursor.getInt(5);
			item.packageName = cursor.getString(6);
			item.className = cursor.getString(7);
			item.label = cursor.getString(8);
			item.iconPath = cursor.getBlob(9);
			item.iconBlob = cursor.getBlob(10);
			item.intentUri = cursor.getString(11);
			// class names starting with "!" mark widgets, "+" marks shortcuts
			if (item.className.startsWith("!")) {
				item.widgetId = cursor.getInt(12);
				addWidgetItem(item);
			}
			else if (item.className.startsWith("+"))
				addShortcutItem(item);
			else
				addAppItem(item);

		}
		cursor.close();
		// The package manager is cached only for the duration of one load.
		packageManager = null;
	}

	private void addAppItem(DockItem item) {
		// Items whose app entry cannot be found are not shown, and their row is left in place.
		AppInfo entry = HomeActivity.copyAppEntry(item.packageName, item.className);
		if (entry == null)
			return;
		item.icon = entry.icon;
		String label = item.label;
		if (item.label == null || item.label.isEmpty())
			label = entry.label;
		// An entry whose class name equals the launcher package gets no intent. For other entries,
		// a missing launch intent deletes the row.
		if (!item.className.equals(AppSettings.launcherPackage)) {
			if (packageManager == null)
				packageManager = context.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(item.packageName);
			if (intent == null) {
				DragDatabase.removeItem(item);
				return;
			}
			// The launch intent is pointed at the stored activity class, which may differ from the
			// package's default launch activity.
			intent.setComponent(new ComponentName(item.packageName, item.className));
			item.intent = intent;

		}
		addItem(item, label);
	}

	private void addShortcutItem(DockItem item) {
		item.icon = decodeIcon(item.iconBlob);
		if (item.icon == null) {
			DragDatabase.removeItem(item);
			return;
		}
		try {
			item.intent = Intent.parseUri(item.intentUri, 0);
		} catch (Exception e) {
			ErrorLogger.logException(e);
			DragDatabase.removeItem(item);
			return;
		}
		addItem(item, item.label);
	}

	private void addWidgetItem(final DockItem item) {
		// A widget wider than the remaining columns is clipped and the new span is saved, e.g. x=3
		// and spanX=4 with 5 columns become spanX 2.
		if (item.x + item.spanX > columns) {
			item.spanX = columns - item.x;
			DragDatabase.updateItem(item);
		}
		// Widgets of hidden apps are skipped unless owner mode or the HIDEDSHOWWIDGET preference
		// allows them; their row is kept.
		if(HomeActivity.isAppHidden(item.packageName) && !AppSettings.ownerMode &&
				!AppSettings.prefs.getBoolean("HIDEDSHOWWIDGET", false))
			return;
		AppWidgetProviderInfo appWidget = AppWidgetManager.getInstance(context).getAppWidgetInfo(item.widgetId);
		LauncherWidgetView hostView = (LauncherWidgetView) AppSettings.widgetHost.createView(context, item.widgetId, appWidget);
		hostView.setAppWidget(item.widgetId, appWidget);
		hostView.setPadding(0, 0, 0, 0);
		// Widget size is its span times the cell size, e.g. a 2x1 widget with 70 px cells is 140
		// by 70.
		int width = cellWidth * item.spanX;
		int height = cellHeight * item.spanY;
		hostView.setMinimumHeight(height);
		hostView.setMinimumWidth(width);
		hostView.updateAppWidgetSize(null, width,
				height, width, height);
		hostView.setLayoutParams(new ViewGroup.LayoutParams(width,height));
		WidgetHost hostLayout = (WidgetHost) LayoutInflater.from(context).inflate(R.layout.widgets, null, false);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(width,height);
		layoutParams.topMargin=cellHeight*item.y;
		layoutParams.leftMargin=cellWidth*item.x;
		this.addView(hostLayout,layoutParams);
		hostLayout.addView(hostView);

		// Per-widget padding is stored under WIDGETPADDING plus the widget id, and defaults to 0.
		int padding=AppSettings.prefs.getInt("WIDGETPADDING"+item.widgetId,0);
		hostLayout.setPadding(padding,padding,padding,padding);
		hostLayout.setTag(item);
		if (appWidget == null)
			hostLayout.setOnClickListener(new WidgetClickListener());
		hostLayout.setOnLongClickListener(new LongPressListener());
		item.view=hostLayout;
		callback.addItem(item,true,pageId);
	}

	/**
	 * Settings are reloaded first, so loadItems (reached through loadAnimations) filters and sizes
	 * items with the new column count. The overridden removeAllViews also clears the controller's
	 * items for this page.
	 */
	public void reload() {
		loadDockSettings();
		removeAllViews();
		loadAnimations();
	}

	public void init(DragController callback, DragController2 dragController) {
		this.callback = callback;
		this.dragController = dragController;
		pageId =(Integer) getTag();
		openDatabase();
	}

	public void removeItem(DockItem item) {
		DragDatabase.removeItem(item);
		callback.removeItem(item,true,pageId);
		super.removeView(item.view);
	}

	/**
	 * Target cell coordinates become margins. Without animation, any running animation is cleared
	 * first so its next frame cannot overwrite the new margins.
	 */
	public void moveItem(DockItem item, boolean animate, boolean hold) {
		int x = cellWidth * item.targetX;
		int y = cellHeight * item.targetY;
		View view = item.view;
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) view.getLayoutParams();
		if (animate) {
			animateMove(hold,view,layoutParams, layoutParams.leftMargin, layoutParams.topMargin, x, y);
		} else {
			view.clearAnimation();
			layoutParams.topMargin = y;
			layoutParams.leftMargin = x;
			view.setLayoutParams(layoutParams);
		}
	}

	public void forwardAppEvent(String packageName, String className) {
		callback.setAppLabel(-1, packageName, className);
	}

	/**
	 * Switches between no padding and defaultPadding based on the current top padding, and saves
	 * the choice so addWidgetItem restores it.
	 */
	public void togglePadding(DockItem item) {
		WidgetHost hostView = (WidgetHost) item.view;
		int p=0;
		if(hostView.getPaddingTop()==0)
			p=defaultPadding;
		hostView.setPadding(p,p,p,p);
		AppSettings.prefs.edit().putInt("WIDGETPADDING"+item.widgetId,p).apply();
	}

	public void refreshItem(DockItem item) {
		if (item.className.startsWith("!"))
			addWidgetItem(item);
		else  if (item.className.startsWith("+"))
			addShortcutItem(item);
		else {
			addAppItem(item);
			// addAppItem may have cached the package manager; it is released here, as loadItems
			// does.
			packageManager = null;
		}
	}

	/**
	 * Frees the widget id in the widget host and drops its padding preference before removing the
	 * item.
	 */
	public void deleteWidgetItem(DockItem item) {
		if (item == null)
			return;
		AppSettings.widgetHost.deleteAppWidgetId(item.widgetId);
		AppSettings.prefs.edit().remove("WIDGETPADDING"+item.widgetId).apply();
		removeItem(item);
		super.removeView(item.view);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reopens what onDetachedFromWindow closed, so a reload after re-attaching can query.
		if (database != null && !database.isOpen())
			database = context.openOrCreateDatabase("ViewDB", Context.MODE_PRIVATE, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// This close pairs with the reopen in onAttachedToWindow.
		database.close();
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Keeps the controller's item list for this page in step with the emptied layout.
		callback.resetItems(true,pageId);
	}

	@Override
	public void removeView(View view) {
		// Views without a DockItem tag are ignored. Tagged views go through removeItem, which also
		// deletes the database row and notifies callback.
		DockItem item = (DockItem) view.getTag();
		if (item == null)
			return;
		removeItem(item);
	}

}
