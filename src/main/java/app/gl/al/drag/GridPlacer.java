/*
 * Decides where a dragged dock item may go on a one-row grid and which resting items must shift to
 * make room. beginDrag records the dragged item and its span, loadSettings reads the column count,
 * and addEntry, removeEntry and clearEntries maintain the item list. setDragPosition and
 * updateColumn set the target cell. When that area is free they report it through
 * listener.onPositionChanged, otherwise they call tryShift. Each item has three positions: x/y
 * where it sits, targetX/targetY where it is being moved, and pendingX/pendingY as a trial spot
 * used while a shift is tested.
 */
package app.gl.al.drag;

import android.graphics.Rect;

import g.app.gl.home.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class GridPlacer {
    /**
     * Callbacks into the drag owner: onPositionChanged accepts or rejects a target column, and
     * onItemDropped is told that an item received a new target.
     */
    public interface PlacementListener {
        boolean onPositionChanged(int xPosition);

        void onItemDropped(DockItem item);
    }

    private int targetTop;
    private int targetLeft;
    private int columnCount;
    private int rowCount;
    private int itemHeight;
    private int itemWidth;
    private List<DragController.ItemEntry> items = new ArrayList<DragController.ItemEntry>();
    private PlacementListener listener;
    private DockItem draggedItem;
    private boolean dockEnabled = true;

    GridPlacer(PlacementListener listener) {
        this.listener = listener;
    }

    /**
     * Checks overlap against every item, including the dragged one. Two rectangles count as
     * overlapping when the top-left or bottom-right corner of either lies inside the other. Right
     * and bottom edges are inclusive, so a 1x1 item at column 2 spans 2..2.
     */
    private boolean isAreaFree(int x, int y, int w, int h) {
        Rect rect = new Rect();
        rect.left = x;
        rect.top = y;
        rect.right = x + w - 1;
        rect.bottom = y + h - 1;
        for (DragController.ItemEntry entry : items) {
            Rect rect2 = new Rect();
            rect2.left = entry.item.x;
            rect2.top = entry.item.y;
            rect2.right = rect2.left + entry.item.spanX - 1;
            rect2.bottom = rect2.top + entry.item.spanY - 1;
            if (containsPoint(rect2, rect.left, rect.top) ||
                    containsPoint(rect2, rect.right, rect.bottom) ||
                    containsPoint(rect, rect2.left, rect2.top) ||
                    containsPoint(rect, rect2.right, rect2.bottom)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the dragged item's span placed at (l1,t1) does not overlap the given rectangle;
     * e.g. a dragged 1x1 at column 2 and a 2x1 at column 1 overlap, so the result is false.
     */
    private boolean canSwapItem(int l1, int t1, int l2, int t2, int w2, int h2) {
        Rect rect1 = new Rect();
        Rect rect2 = new Rect();
        rect1.left = l1;
        rect1.top = t1;
        rect1.right = rect1.left + itemWidth - 1;
        rect1.bottom = rect1.top + itemHeight - 1;
        rect2.left = l2;
        rect2.top = t2;
        rect2.right = rect2.left + w2 - 1;
        rect2.bottom = rect2.top + h2 - 1;
        if (containsPoint(rect1, rect2.left, rect2.top) ||
                containsPoint(rect1, rect2.right, rect2.bottom) ||
                containsPoint(rect2, rect1.left, rect1.top) ||
                containsPoint(rect2, rect1.right, rect1.bottom)) {
            return false;
        }
        return true;
    }

    /**
     * The opposite of canSwapItem, with explicit sizes for both rectangles: true when they
     * overlap.
     */
    private boolean canDisplace(int l1, int t1, int w1, int h1, int l2, int t2, int w2, int h2) {
        Rect rect1 = new Rect();
        Rect rect2 = new Rect();
        rect1.left = l1;
        rect1.top = t1;
        rect1.right = rect1.left + w1 - 1;
        rect1.bottom = rect1.top + h1 - 1;
        rect2.left = l2;
        rect2.top = t2;
        rect2.right = rect2.left + w2 - 1;
        rect2.bottom = rect2.top + h2 - 1;
        if (containsPoint(rect1, rect2.left, rect2.top)
                || containsPoint(rect1, rect2.right, rect2.bottom)
                || containsPoint(rect2, rect1.left, rect1.top)
                || containsPoint(rect2, rect1.right, rect1.bottom)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether item fits at (l1,t1) against every other item, judged by where each one is
     * headed. This uses the trial spots of items being tested and the targets of items already
     * moving. For an item's current cell, it is used unless that cell clashes with the drag
     * target.
     */
    private boolean canPlaceItem(int l1, int t1, DockItem item) {
        Rect rect1 = new Rect();
        Rect rect2 = new Rect();
        rect1.left = l1;
        rect1.top = t1;
        rect1.right = l1 + item.spanX - 1;
        rect1.bottom = t1 + item.spanY - 1;
        for (DragController.ItemEntry entry : items) {
            if (item.id == entry.item.id)
                continue;
            if (entry.item.x != entry.item.pendingX || entry.item.y != entry.item.pendingY) {
                if (canDisplace(l1, t1, item.spanX, item.spanY, entry.item.pendingX, entry.item.pendingY,
                        entry.item.spanX, entry.item.spanY)) {
                    return false;
                }
            }
            if (hasMoved(entry.item)) {
                if (canDisplace(l1, t1, item.spanX, item.spanY, entry.item.targetX, entry.item.targetY,
                        entry.item.spanX, entry.item.spanY)) {
                    if (!canSwapItem(this.targetLeft, this.targetTop,
                            entry.item.x, entry.item.y, entry.item.spanX, entry.item.spanY)) {
                        return false;
                    }
                }
            }
            // An item under the drag target is judged at its target, since it will leave its
            // current cell.
            if (!canSwapItem(this.targetLeft, this.targetTop, entry.item.x, entry.item.y,
                    entry.item.spanX, entry.item.spanY)) {
                rect2.left = entry.item.targetX;
                rect2.top = entry.item.targetY;
            } else {
                rect2.left = entry.item.x;
                rect2.top = entry.item.y;
            }

            rect2.right = rect2.left + entry.item.spanX - 1;
            rect2.bottom = rect2.top + entry.item.spanY - 1;
            if (containsPoint(rect2, rect1.left, rect1.top) || containsPoint(rect2, rect1.right, rect1.bottom) ||
                    containsPoint(rect1, rect2.left, rect2.top) || containsPoint(rect1, rect2.right, rect2.bottom)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inclusive on all four edges.
     */
    private boolean containsPoint(Rect bounds, int x, int y) {
        if (x >= bounds.left && x <= bounds.right) {
            if (y < bounds.top || y > bounds.bottom)
                return false;
            return true;
        }
        return false;
    }

    private boolean inRange(int x, int max) {
        if (x < 0 || x > max)
            return false;
        return true;
    }

    // Tries to move the items overlapping the given area to free spots.
    private boolean tryShift(int x, int y, int w, int h) {
        // Collects every item other than the dragged one whose current cell overlaps the area.
        List<DockItem> squatters = new ArrayList<DockItem>();
        Rect rect1 = new Rect();
        rect1.left = x;
        rect1.top = y;
        rect1.right = x + w - 1;
        rect1.bottom = y + h - 1;
        for (DragController.ItemEntry entry : items) {
            if (draggedItem.id == entry.item.id)
                continue;
            Rect rect2 = new Rect();
            rect2.left = entry.item.x;
            rect2.top = entry.item.y;
            rect2.right = rect2.left + entry.item.spanX - 1;
            rect2.bottom = rect2.top + entry.item.spanY - 1;
            if (containsPoint(rect2, rect1.left, rect1.top)
                    || containsPoint(rect2, rect1.right, rect1.bottom)
                    || containsPoint(rect1, rect2.left, rect2.top)
                    || containsPoint(rect1, rect2.right, rect2.bottom)) {
                squatters.add(entry.item);
            }
        }

        int squatterCount = squatters.size();
        int changedCount = 0;
        for (DockItem item : squatters) {
            int[] spot = findFreeSpot(item);
            if (spot != null) {
                item.pendingX = spot[0];
                changedCount++;
            }
        }

        // The shift is all or nothing. Targets are committed and each item reported only when
        // every overlapping item found a spot and the listener accepts the column; otherwise the
        // trial spots are reset.
        if (squatterCount == changedCount && listener.onPositionChanged(this.targetLeft)) {
            for (DockItem item : squatters) {
                // pendingX is reset after being copied, so later canPlaceItem checks no longer
                // treat the item as on trial.
                item.targetX = item.pendingX;
                item.pendingX = item.x;
                listener.onItemDropped(item);
            }
            return true;
        }

        for (DockItem item : squatters) {
            item.pendingX = item.x;
        }
        return false;
    }

    private boolean hasMoved(DockItem item) {
        return item.x != item.targetX ||
                item.y != item.targetY;
    }

    // Lists the cells around the item, in rings of growing distance.
    private List<Integer[]> findCandidates(DockItem item) {
        // Ring i covers offsets 0..i around the item's cell, limited to valid origins
        // 0..columnCount-spanX and 0..rowCount-spanY. For example, from x=2 with 5 columns and
        // span 1, ring 1 yields columns 2, 3, 1 in that order.
        List<Integer[]> list = new ArrayList<Integer[]>();
        int l1 = item.x;
        int t1 = item.y;
        int maxCol = this.columnCount - item.spanX;
        int maxRow = this.rowCount - item.spanY;
        // The ring count reaches the farthest valid coordinate in either direction, so every valid
        // origin can appear.
        int maxLim = Math.max(Math.max(l1, maxCol), Math.max(t1, maxRow));
        for (int i = 1; i <= maxLim; i++) {
            for (int j = 0; j <= i; j++) {
                int cLeft = l1 + j;
                if (inRange(cLeft, maxCol)) {
                    for (int k = 0; k <= i; k++) {
                        int cTop = t1 + k;
                        if (inRange(cTop, maxRow)) {
                            Integer[] candidate = new Integer[]{cLeft, cTop};
                            if (!list.contains(candidate)) {
                                list.add(candidate);
                            }
                        }
                        if (k != 0) {
                            cTop = t1 - k;
                            if (inRange(cTop, maxRow)) {
                                Integer[] candidate = new Integer[]{cLeft, cTop};
                                if (!list.contains(candidate)) {
                                    list.add(candidate);
                                }
                            }
                        }
                    }
                }
                if (j == 0) {
                    continue;
                }
                cLeft = l1 - j;
                if (inRange(cLeft, maxCol)) {
                    for (int k = 0; k <= i; k++) {
                        int cTop = t1 + k;
                        if (inRange(cTop, maxRow)) {
                            Integer[] candidate = new Integer[]{cLeft, cTop};
                            if (!list.contains(candidate)) {
                                list.add(candidate);
                            }
                        }
                        if (k != 0) {
                            cTop = t1 - k;
                            if (inRange(cTop, maxRow)) {
                                Integer[] candidate = new Integer[]{cLeft, cTop};
                                if (!list.contains(candidate)) {
                                    list.add(candidate);
                                }
                            }
                        }
                    }
                }
            }
        }

        list.remove(new Integer[]{l1, t1});
        list.remove(new Integer[]{this.targetLeft, this.targetTop});
        return list;
    }

    /**
     * Like isAreaFree, but sized by the dragged item's span and skipping the dragged item, so its
     * own old cell does not block it.
     */
    private boolean isFreeAt(int x, int y) {
        Rect rect1 = new Rect();
        rect1.left = x;
        rect1.top = y;
        rect1.right = x + itemWidth - 1;
        rect1.bottom = y + itemHeight - 1;
        for (DragController.ItemEntry entry : items) {
            if (draggedItem.id == entry.item.id)
                continue;
            Rect rect2 = new Rect();
            rect2.left = entry.item.x;
            rect2.top = entry.item.y;
            rect2.right = rect2.left + entry.item.spanX - 1;
            rect2.bottom = rect2.top + entry.item.spanY - 1;
            if (containsPoint(rect2, rect1.left, rect1.top) ||
                    containsPoint(rect2, rect1.right, rect1.bottom) ||
                    containsPoint(rect1, rect2.left, rect2.top) ||
                    containsPoint(rect1, rect2.right, rect2.bottom)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An item already moving keeps its target if the dragged item no longer overlaps it. Otherwise
     * the nearest candidate column that is clear of the drag target and of other items' planned
     * spots is chosen. Candidate rows are ignored and row 0 is used; null means no spot was found.
     */
    private int[] findFreeSpot(DockItem item) {
        int w = item.spanX;
        int h = item.spanY;

        if (hasMoved(item) && canSwapItem(this.targetLeft, this.targetTop, item.targetX,
                item.targetY, w, h)) {
            return new int[]{item.targetX, item.targetY};
        } else {
            List<Integer[]> candidates = findCandidates(item);
            for (Integer[] candidate : candidates) {
                if (canSwapItem(this.targetLeft, this.targetTop, candidate[0], 0, w, h) &&
                        canPlaceItem(candidate[0], 0, item)) {
                    return new int[]{candidate[0], 0};
                }
            }
        }
        return null;
    }

    public void loadSettings() {
        // The row count is fixed at 1, and the column count comes from the same DOCKITEMSNO
        // preference that DragDropLayout reads.
        this.columnCount = AppSettings.prefs.getInt("DOCKITEMSNO", 5);
        dockEnabled = AppSettings.prefs.getBoolean("DOCK", true);
        this.rowCount = 1;
    }

    public void updateColumn(int xPosition) {
        // Ignored while the dock is disabled or when the column has not changed.
        if (!dockEnabled || this.targetLeft == xPosition)
            return;

        // Items taller than the grid, such as a 1x2 widget in the single row, never get a target.
        if (this.itemHeight > this.rowCount)
            return;

        this.targetLeft = xPosition;

        // Unlike setDragPosition, this free check counts the dragged item itself.
        if (isAreaFree(this.targetLeft, this.targetTop, this.itemWidth, this.itemHeight)) {
            listener.onPositionChanged(this.targetLeft);
            return;
        }
        tryShift(this.targetLeft, this.targetTop, this.itemWidth, this.itemHeight);
    }

    public void addEntry(DragController.ItemEntry entry) {
        // Removing first keeps an entry from appearing twice when it is added again.
        items.remove(entry);
        items.add(entry);
    }

    public void beginDrag(DockItem item) {
        this.targetTop = 0;
        // -1 means no target column yet, so the first updateColumn call with any valid column goes
        // ahead.
        this.targetLeft = -1;
        this.itemWidth = item.spanX;
        this.itemHeight = item.spanY;
        this.draggedItem = item;
    }

    public boolean setDragPosition(int column, int row) {
        this.targetLeft = column;
        this.targetTop = row;
        if (isFreeAt(this.targetLeft, this.targetTop))
            return listener.onPositionChanged(this.targetLeft);
        return tryShift(this.targetLeft, this.targetTop, this.itemWidth, this.itemHeight);
    }

    public void clearEntries() {
        items = new ArrayList<DragController.ItemEntry>();
    }

    public void removeEntry(DragController.ItemEntry entry) {
        items.remove(entry);
    }

    public void clearPosition() {
        // Restores the no-target state set by beginDrag, so the next updateColumn call is not
        // ignored as unchanged.
        this.targetLeft = -1;
    }
}
