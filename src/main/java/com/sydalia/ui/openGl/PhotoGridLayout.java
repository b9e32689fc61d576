/*
 * Computes and holds on-screen positions for the files of one FileGroup, shown as list rows
 * (ListItem), grid cells (GridItem) or a stack of at most six entries (SlotItem), with mode
 * choosing which one the selection and over-scroll methods use. Each build method creates items
 * only when the source's item count differs from the current list size. Grid cells copy a second
 * position and scale from the stack entry of the same index and from the bounds, so setBounds and
 * buildPageItems should run before buildGridItems. Selection flags live on the items, while
 * callers pass an index list that the selection methods keep sorted ascending for binarySearch.
 */
package com.sydalia.ui.openGl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class PhotoGridLayout {
    /**
     * KIND_NONE has the same value as KIND_ZERO, so the two cannot be told apart.
     */
    public static int KIND_ZERO = 0, KIND_ONE = 1, KIND_TWO = 2, KIND_NONE = KIND_ZERO;
    public static float ROW_HEIGHT = 30;
    public static float BORDER_WIDTH = 5.2f;
    public static float ITEM_HEIGHT = 72, ITEM_WIDTH = 96, SPACING = 40, LABEL_HEIGHT = 32;
    /**
     * LIST_MODE and MODE_ONE share the value 1. The mode field starts at 0, which equals
     * GRID_MODE.
     */
    public static int MODE_ONE = 1, LIST_MODE = 1, GRID_MODE = 0, FLAT_MODE = 2;
    /**
     * These styles are shared by every instance and filled once by the static block, using
     * MainGlView.density as it is when the class loads. A later change of density does not reach
     * them.
     */
    private static final TextLabel.TextStyle listStyle = new TextLabel.TextStyle();
    private static final TextLabel.TextStyle gridStyle = new TextLabel.TextStyle();
    private static final TextLabel.TextStyle headerStyle = new TextLabel.TextStyle();
    public static final TextLabel.TextStyle pageStyle = new TextLabel.TextStyle();
    public static final TextLabel.TextStyle pageSelectedStyle = new TextLabel.TextStyle();

    /**
     * These hold the title and its label. setDataSource clears both, and releaseStaleBitmap frees
     * the label once its text no longer matches the source.
     */
    private String cachedName;
    private TextLabel cachedBitmap;
    public int mode = 0, focusIndex = -1;
    public ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
    public boolean pendingRefresh = false, stale = false;
    public float flingFactor = 0.3f, scrollOffset = 0;
    private FileGroup dataSource = null;
    /**
     * These are the bounds stored by setBounds. bottom already includes the ROW_HEIGHT offset, and
     * contains and the grid builder read these values.
     */
    float left = 0, bottom = 0, width = 0, height = 0, zoom = 0;

    static {
        listStyle.mode = 3;
        listStyle.fontSize = MainGlView.density * 16f;
        listStyle.bold = true;
        listStyle.maxTextureWidth = MainGlView.density < 1.5f ? 256 / 2 : 256;
        listStyle.maxTextureHeight = MainGlView.density < 1.5f ? 64 / 2 : 64;
        listStyle.verticalAlignment = 3;
        listStyle.alignment = 0;

        gridStyle.mode = 1;
        gridStyle.maxTextureWidth = MainGlView.density < 1.5f ? 256 / 2 : 256;
        gridStyle.maxTextureHeight = MainGlView.density < 1.5f ? 64 / 2 : 64;
        gridStyle.verticalAlignment = 3;
        gridStyle.fontSize = MainGlView.density * 16f;
        gridStyle.bold = true;
        gridStyle.alignment = 0;

        headerStyle.mode = 1;
        headerStyle.fontSize = MainGlView.density * 12f;
        headerStyle.maxTextureWidth = MainGlView.density < 1.5f ? 256 / 2 : 256;
        headerStyle.maxTextureHeight = MainGlView.density < 1.5f ? 64 / 2 : 64;
        headerStyle.fontSize = 12f * MainGlView.density;
        headerStyle.alignment = 0;

        pageStyle.mode = 3;
        pageStyle.maxTextureHeight = MainGlView.density < 1.5f ? 64 / 2 : 64;
        pageStyle.fontSize = 32f * MainGlView.density;
        pageStyle.alignment = 1;

        pageSelectedStyle.mode = 3;
        pageSelectedStyle.maxTextureWidth = MainGlView.density < 1.5f ? 256 / 2 : 256;
        pageSelectedStyle.maxTextureHeight = MainGlView.density < 1.5f ? 64 / 2 : 64;
        pageSelectedStyle.fontSize = 16f * MainGlView.density;
        pageSelectedStyle.bold = true;
        pageSelectedStyle.verticalAlignment = 3;
        pageSelectedStyle.alignment = 1;
    }

    /**
     * Inclusive hit test against the rectangle from setBounds, with the second argument compared
     * on the vertical axis. Points exactly on left + width or bottom + height count as inside.
     */
    public boolean contains(int x, int i) {
        if ((x >= left) && (i >= bottom) && (x <= (left + width)) && (i <= (bottom + height)))
            return true;
        return false;
    }

    /**
     * Flags the layout for refresh by setting pendingRefresh to true and stale to false in the
     * same call.
     */
    public void markDirty() {
        pendingRefresh = true;
        stale = false;
    }

    /**
     * Releases the title label and every list-row label. Grid cell labels are released only in
     * FLAT_MODE, because only the flat grid build creates them. Items keep their references after
     * release.
     */
    public void releaseTextures() {
        if (cachedBitmap != null)
            cachedBitmap.release();

        if (listItems != null) {
            for (int ix = 0; ix < listItems.size(); ix++) {
                ListItem str = listItems.get(ix);
                if (str.cachedBitmap != null)
                    str.cachedBitmap.release();
            }
        }
        if ((mode == FLAT_MODE) && (gridItems != null)) {
            for (int ix = 0; ix < gridItems.size(); ix++) {
                GridItem img = gridItems.get(ix);
                if (img.bitmap != null)
                    img.bitmap.release();
            }
        }
    }

    /**
     * Recursive search over an ascending list in the inclusive index range from..to. A one-element
     * range returns from without comparing, so the key must be present. Example: in [2,5,9] with
     * key 9, the range 0..2 has its middle at 1 (value 5), 9 > 5 recurses on 2..2, and the method
     * returns 2. The even-distance and odd-distance branches compute the middle the same way.
     */
    public int binarySearch(ArrayList<Integer> keyList, int key, int from, int to) {
        int distance = to - from;
        if (distance == 0) {
            return from;
        } else if (distance % 2 == 0) {
            int midIndex = from + (to - from) / 2;
            int midNum = keyList.get(midIndex);
            if (key == midNum)
                return midIndex;
            else if (key > midNum)
                return binarySearch(keyList, key, (midIndex) + 1, to);
            else
                return binarySearch(keyList, key, from, (midIndex) - 1);
        } else {
            int midIndex = from + (to - from) / 2;
            int midNum = keyList.get(midIndex);
            if (key == midNum) {
                return midIndex;
            } else if (key > midNum) {
                return binarySearch(keyList, key, (midIndex) + 1, to);
            } else {
                return binarySearch(keyList, key, from, (midIndex) - 1);
            }
        }
    }

    /**
     * Sets one item's flag and mirrors it in the caller's index list. The item comes from
     * listItems in LIST_MODE and from gridItems in GRID_MODE; in any other mode it comes from
     * gridItems if that list exists, and from listItems otherwise.
     */
    public void setItemSelected(boolean flag, int i, ArrayList<Integer> arraylist) {
        SelectableItem item;
        if (mode == LIST_MODE)
            item = listItems.get(i);
        else if (mode == GRID_MODE)
            item = gridItems.get(i);
        else if (gridItems != null)
            item = gridItems.get(i);
        else if (listItems != null)
            item = listItems.get(i);
        else item = null;

        item.selected = flag;
        if (flag) {
            // Selecting an index that is already in the list adds it a second time.
            arraylist.add(i);
            // The list is fully sorted after each add to keep it ascending, which binarySearch
            // relies on; for example, adding 3 to [1,4] gives [1,3,4].
            Collections.sort(arraylist, new Comparator() {
                @Override
                public int compare(Object object1, Object object2) {
                    return compareIndices((Integer) object1, (Integer) object2);
                }

                public int compareIndices(Integer integer1, Integer integer2) {
                    return integer1.compareTo(integer2);
                }
            });
        } else {
            // The index must already be in the sorted list. remove(int) removes by position, so it
            // removes the slot binarySearch found, not a value.
            int position = binarySearch(arraylist, i, 0, arraylist.size() - 1);
            arraylist.remove(position);
        }
    }

    /**
     * Flips one item's flag and adds or removes its index to match, in the same way as
     * setItemSelected. The item is looked up only for LIST_MODE and GRID_MODE.
     */
    public void toggleItemSelected(int index, ArrayList<Integer> result) {
        SelectableItem item = null;
        if (mode == LIST_MODE)
            item = listItems.get(index);
        else if (mode == GRID_MODE)
            item = gridItems.get(index);

        item.selected = !item.selected;
        if (item.selected) {
           result.add(index);
            Collections.sort(result, new Comparator() {
                @Override
                public int compare(Object object1, Object object2) {
                    return compareIndices((Integer) object1, (Integer) object2);
                }

                public int compareIndices(Integer integer1, Integer integer2) {
                    return integer1.compareTo(integer2);
                }
            });
        } else {
            // Removes by the position found in the sorted list, as in setItemSelected.
            int position = binarySearch(result, index, 0, result.size() - 1);
            result.remove(position);
        }
    }

    /**
     * Writes the same flag onto each item whose index is in the list, and leaves the list
     * unchanged. In FLAT_MODE no item is touched.
     */
    public void setSelectedItems(boolean selected, ArrayList<Integer> arraylist) {
        if (mode == LIST_MODE) {
            for (int i = 0; i < arraylist.size(); i++) {
                Integer index = arraylist.get(i);
                ListItem listItem = listItems.get(index);
                listItem.selected = selected;
            }
        } else if (mode == GRID_MODE) {
            for (int i = 0; i < arraylist.size(); i++) {
                Integer index2 = arraylist.get(i);
                GridItem img = gridItems.get(index2);
                img.selected = selected;
            }
        }
    }

    /**
     * Base class for list rows and grid cells. As inner classes, these item types are created from
     * a PhotoGridLayout instance, which is what the build methods do.
     */
    public class SelectableItem {
        public boolean selected = false;
        public int kind = KIND_ZERO;
    }

    /**
     * One list row: itemY is the row's top, and labelY places the LABEL_HEIGHT label in the middle
     * of the SPACING-tall row.
     */
    public class ListItem extends SelectableItem {
        public float itemX, itemY, rowOffset, labelY;
        public boolean pressed = false;
        public FileItem texture = null;
        TextLabel cachedBitmap = null;

        public void release() {
            if (cachedBitmap != null)
                cachedBitmap.release();
        }

        /**
         * Hit test over the label only. Its width is the text's aspect ratio times the on-screen
         * label height, so textWidth 200 and textHeight 50 at density 1 give 4 × 32 = 128 pixels.
         * The test returns false until a label exists.
         */
        public boolean contains(int x, int i) {
            if (cachedBitmap == null)
                return false;

            if ((x >= itemX) && (i >= labelY) && (x <= (itemX + cachedBitmap.textWidth * LABEL_HEIGHT * MainGlView.density / cachedBitmap.textHeight)) && (i <= (labelY + LABEL_HEIGHT * MainGlView.density)))
                return true;
            return false;
        }
    }

    /**
     * x and y are the cell's grid position. left, top and scale hold a second position and scale,
     * taken either from the matching stack entry or placed just off x and y.
     */
    public class GridItem extends SelectableItem {
        public float x, y, z;
        public boolean hovered = false;
        public TextLabel bitmap = null;
        public boolean pressed = false;
        public int kind2 = KIND_NONE;
        public boolean active = false;
        public float left = 0, top = 0, scale = BORDER_WIDTH, fade = 0, brightness = 0;
        public FileItem texture = null;

        /**
         * Inclusive hit test over an ITEM_WIDTH by ITEM_HEIGHT rectangle, scaled by density, with
         * its corner at x, y.
         */
        public boolean contains(int x, int i) {
            if ((x >= this.x) && (i >= y) && (x <= this.x + ITEM_WIDTH * MainGlView.density) && (i <= y + ITEM_HEIGHT * MainGlView.density))
                return true;
            return false;
        }
    }

    /**
     * One entry of the stack built by buildPageItems. buildGridItems reads offsetY as a horizontal
     * shift, rotation as a vertical shift, and depth as a cell's scale.
     */
    public class SlotItem {
        public float startX, startY;
        public float scale = 0.7f, alpha;
        public boolean flipped = false, selected = false;
        public float offsetX = 0, offsetY = 0, rotation = 0, depth = 0, tilt = 0, spin = 0;
        public FileItem texture = null;
        public boolean visible = false;
    }

    /**
     * Each list starts empty and grows through its build method. getOverScroll measures from the
     * last entry of the list for the current mode.
     */
    public ArrayList<SlotItem> pageItems = new ArrayList<SlotItem>();
    public ArrayList<GridItem> gridItems = new ArrayList<GridItem>();
    public ArrayList<ListItem> listItems = new ArrayList<ListItem>();

    /**
     * Rebuilds rows only when their number differs from the source's item count, so a source whose
     * items change while the count stays the same keeps its old rows.
     */
    public void buildListItems(float width, float height) {
        if (dataSource != null) {
            int count = dataSource.getItemCount();
            if (listItems == null)
                listItems = new ArrayList<ListItem>();

            if (listItems.size() != count) {
                listItems.clear();
                for (int i = 0; i < count; i++) {
                    ListItem str = new ListItem();
                    listItems.add(str);
                    str.texture = dataSource.getItem(i);
                    str.itemX = 0;
                    // Rows start 50 dp down (45 + 5) and step by SPACING. At density 2, row 3 gets
                    // itemY 100 + 240 = 340 and labelY 340 + 8 = 348.
                    str.itemY = 45 * MainGlView.density + 5 * MainGlView.density + i * SPACING * MainGlView.density;
                    str.labelY = str.itemY + (SPACING - LABEL_HEIGHT) * MainGlView.density / 2;
                    str.rowOffset = 0;
                }
            }
        }
    }

    /**
     * Rebuilds cells only when the count changes, and releases the old cell labels before clearing
     * them.
     */
    public void buildGridItems(float width, float height) {
        if (dataSource != null) {
            int count = dataSource.getItemCount();
            if (gridItems == null)
                gridItems = new ArrayList<GridItem>();

            if (gridItems.size() != count) {
                for (int i = 0; i < gridItems.size(); i++) {
                    GridItem img = gridItems.get(i);
                    if (img.bitmap != null)
                        img.bitmap.release();
                }
                gridItems.clear();

                // Each cell takes ITEM_WIDTH + 20 by ITEM_HEIGHT + 20 dp. FLAT_MODE adds
                // ROW_HEIGHT to the cell height.
                float itemW = (ITEM_WIDTH + 20) * MainGlView.density;
                float itemH = (ITEM_HEIGHT + 20) * MainGlView.density;
                if (mode == FLAT_MODE) {
                    itemH = itemH + ROW_HEIGHT * MainGlView.density;
                    // The column count is floor(width / itemW), and the leftover space is split
                    // into c + 1 equal gaps. Width 720 at density 2 gives itemW 232, c = 3 and gap
                    // (720 − 696) / 4 = 6. The width must fit at least one cell, because rowLen 0
                    // makes i % rowLen throw ArithmeticException.
                    float c = (float) Math.floor((double) width / itemW);
                    float gap = (width - c * itemW) / (1 + c);
                    int rowLen = (int) c;
                    for (int i = 0; i < count; i++) {
                        GridItem img = new GridItem();
                        img.kind = MODE_ONE;
                        img.kind2 = KIND_TWO;
                        gridItems.add(img);
                        if (i < pageItems.size()) {
                            SlotItem item = pageItems.get(i);
                            // Starts from the centre of the bounds, shifts by the stack entry's
                            // offsetY and rotation, then subtracts half a cell so the cell centres
                            // on that point.
                            img.left = left + this.width / 2 + item.offsetY - ITEM_WIDTH * MainGlView.density / 2;
                            img.top = bottom + this.height / 2 - item.rotation - ITEM_HEIGHT * MainGlView.density / 2;
                            img.scale = item.depth;
                            img.z = 0;
                        } else img.z = 0;
                        img.texture = dataSource.getItem(i);
                        img.hovered = true;
                        // Only this flat branch gives cells a label, built from the file path with
                        // the list style.
                        img.bitmap = new TextLabel(img.texture.path, listStyle);
                        img.bitmap.setTextSize(20 * MainGlView.density);
                        int col = i % rowLen;
                        int row = i / rowLen;
                        // Each coordinate adds the gaps and whole cells before the cell plus a 10
                        // dp inset. With gap 6, itemW 232 and density 2, cell 4 (col 1, row 1)
                        // gets x = 12 + 232 + 20 = 264.
                        img.x = (col + 1) * gap + col * itemW + 10 * MainGlView.density;
                        img.y = (row + 1) * gap + row * itemH + 10 * MainGlView.density + ROW_HEIGHT * MainGlView.density;
                        // Every cell gets fade 0.3. The branches differ only in whether left, top
                        // and scale are overwritten.
                        if (i < pageItems.size())
                            img.fade = 0.3f;
                        else {
                            img.left = img.x + 0.4f;
                            img.top = img.y + 0.4f;
                            img.scale = 0.2f;
                            img.fade = 0.3f;
                        }

                    }

                } else {
                    // Same layout as the flat branch, but without the extra ROW_HEIGHT, the kind
                    // values or labels.
                    float c = (float) Math.floor((double) width / itemW);
                    float gap = (width - c * itemW) / (1 + c);
                    int rowLen = (int) c;
                    for (int i = 0; i < count; i++) {
                        GridItem img = new GridItem();
                        gridItems.add(img);
                        if (i < pageItems.size()) {
                            SlotItem item = pageItems.get(i);
                            img.left = left + this.width / 2 + item.offsetY - ITEM_WIDTH * MainGlView.density / 2;
                            img.top = bottom + this.height / 2 - item.rotation - ITEM_HEIGHT * MainGlView.density / 2;
                            img.scale = item.depth;
                            img.z = 0;
                        } else img.z = 0;
                        img.texture = dataSource.getItem(i);
                        int col = i % rowLen;
                        int row = i / rowLen;
                        img.x = (col + 1) * gap + col * itemW + 10 * MainGlView.density;
                        // Continuing the example at density 2, itemH is 184, so cell 4 gets y = 12
                        // + 184 + 20 + 60 = 276.
                        img.y = (row + 1) * gap + row * itemH + 10 * MainGlView.density + ROW_HEIGHT * MainGlView.density;
                        if (i < pageItems.size())
                            img.fade = 0.3f;
                        else {
                            img.left = img.x + 0.4f;
                            img.top = img.y + 0.4f;
                            img.scale = 0.2f;
                            img.fade = 0.3f;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds stack entries from the first items of the source, again only when the count changes.
     * Scales run from 1.2 for entry 0 down to 0.7 for entry 5. FLAT_MODE fixes the offsets of the
     * first three entries and randomises the rest; the other modes fix only entry 0.
     */
    public void buildPageItems() {
        if (dataSource != null) {
            int count = dataSource.getItemCount();
            // at most 6 items are laid out here
            if (count >= 6)
                count = 6;

            if (pageItems.size() != count) {
                pageItems.clear();

                if (mode == FLAT_MODE) {
                    for (int i = 0; i < count; i++) {
                        SlotItem item = new SlotItem();
                        pageItems.add(item);
                        item.texture = dataSource.getItem(i);
                        // Each later entry sits 0.01 lower, so entry 3 gets −0.03.
                        item.depth = -i * 0.01f;
                        // Half a cell to the left and half a cell up, in pixels.
                        item.startX = -ITEM_WIDTH * MainGlView.density / 2;
                        item.startY = ITEM_HEIGHT * MainGlView.density / 2;

                        if (i == 0) {
                            // In FLAT_MODE both branches give the same shift, whatever the count.
                            if (count == 1)
                                item.rotation = -12 * MainGlView.density * FileGridScene.itemScale;
                            else item.rotation = -12 * MainGlView.density * FileGridScene.itemScale;
                            item.scale = 1.2f;
                        } else if (i == 1) {
                            item.offsetX = 0;
                            item.offsetY = -36 * MainGlView.density * FileGridScene.itemScale;
                            item.rotation = 20 * MainGlView.density * FileGridScene.itemScale;
                            item.scale = 1.1f;

                        } else if (i == 2) {
                            item.offsetX = 0;
                            item.offsetY = 36 * MainGlView.density * FileGridScene.itemScale;
                            item.rotation = 20 * MainGlView.density * FileGridScene.itemScale;
                            item.scale = 1.0f;
                        } else if (i == 3) {
                            // Math.random() returns values in [0,1), so offsetX falls in (−15,
                            // 15], offsetY in (−36, 36] dp × itemScale, and rotation in (−4.8,
                            // 19.2] dp × itemScale. Each rebuild draws new values.
                            item.offsetX = (0.5f - (float) Math.random()) * 30;
                            item.offsetY = 72 * MainGlView.density * (0.5f - (float) Math.random()) * FileGridScene.itemScale;
                            item.rotation = 24 * MainGlView.density * (0.8f - (float) Math.random()) * FileGridScene.itemScale;
                            item.scale = 0.9f;
                        } else if (i == 4) {
                            item.offsetX = (0.5f - (float) Math.random()) * 30;
                            item.offsetY = 72 * MainGlView.density * (0.5f - (float) Math.random()) * FileGridScene.itemScale;
                            item.rotation = 24 * MainGlView.density * (0.8f - (float) Math.random()) * FileGridScene.itemScale;
                            item.scale = 0.8f;
                        } else if (i == 5) {
                            item.offsetX = (0.5f - (float) Math.random()) * 30;
                            // The smaller factor narrows offsetY for the last entry to (−12, 12]
                            // dp × itemScale.
                            item.offsetY = 24 * MainGlView.density * (0.5f - (float) Math.random()) * FileGridScene.itemScale;
                            item.rotation = 24 * MainGlView.density * (0.8f - (float) Math.random()) * FileGridScene.itemScale;
                            item.scale = 0.7f;
                        }
                    }

                } else {

                    for (int i = 0; i < count; i++) {
                        SlotItem item = new SlotItem();
                        pageItems.add(item);
                        item.texture = dataSource.getItem(i);
                        item.depth = -i * 0.01f;
                        item.startX = -ITEM_WIDTH * MainGlView.density / 2;
                        item.startY = ITEM_HEIGHT * MainGlView.density / 2;

                        if (i == 0) {
                            // A lone entry gets no shift in this mode; with two or more entries,
                            // the first shifts by −12 dp × itemScale.
                            if (count == 1)
                                item.rotation = 0;
                            else item.rotation = -12 * MainGlView.density * FileGridScene.itemScale;
                            item.scale = 1.2f;
                        } else if (i == 1) {
                            item.offsetX = (0.5f - (float) Math.random()) * 30;
                            item.offsetY = -72 * MainGlView.density * (0.5f - (float) Math.random()) * FileGridScene.itemScale;
                            item.rotation = 24 * MainGlView.density * (0.8f - (float) Math.random()) * FileGridScene.itemScale;
                            item.scale = 1.1f;
                        } else if (i == 2) {
                            item.offsetX = (0.5f - (float) Math.random()) * 30;
                            item.offsetY = -72 * MainGlView.density * (0.5f - (float) Math.random()) * FileGridScene.itemScale;
                            item.rotation = 24 * MainGlView.density * (0.8f - (float) Math.random()) * FileGridScene.itemScale;
                            item.scale = 1.0f;
                        } else if (i == 3) {
                            item.offsetX = (0.5f - (float) Math.random()) * 30;
                            item.offsetY = 72 * MainGlView.density * (0.5f - (float) Math.random()) * FileGridScene.itemScale;
                            item.rotation = 24 * MainGlView.density * (0.8f - (float) Math.random()) * FileGridScene.itemScale;
                            item.scale = 0.9f;
                        } else if (i == 4) {
                            item.offsetX = (0.5f - (float) Math.random()) * 30;
                            item.offsetY = 72 * MainGlView.density * (0.5f - (float) Math.random()) * FileGridScene.itemScale;
                            item.rotation = 24 * MainGlView.density * (0.8f - (float) Math.random()) * FileGridScene.itemScale;
                            item.scale = 0.8f;
                        } else if (i == 5) {
                            item.offsetX = (0.5f - (float) Math.random()) * 30;
                            item.offsetY = 24 * MainGlView.density * (0.5f - (float) Math.random()) * FileGridScene.itemScale;
                            item.rotation = 24 * MainGlView.density * (0.8f - (float) Math.random()) * FileGridScene.itemScale;
                            item.scale = 0.7f;
                        }
                    }
                }
            }
        }
    }

    /**
     * The parameters map by position, not by name: z is stored as width, w as height and h as
     * zoom. bottom is raised by ROW_HEIGHT dp, so a y of 0 at density 2 gives a bottom of 60.
     */
    public void setBounds(float x, float y, float z, float w, float h) {
        left = x;
        bottom = y;
        bottom += ROW_HEIGHT * MainGlView.density;
        width = z;
        height = w;
        zoom = h;
    }

    /**
     * Drops the title and its label reference. The item lists stay and are rebuilt only when a
     * build method sees a different count.
     */
    public void setDataSource(FileGroup source) {
        dataSource = source;
        cachedName = null;
        cachedBitmap = null;
    }

    public FileGroup getDataSource() {
        return dataSource;
    }

    /**
     * Returns how far the last item runs past the view height, scaled by 10 / view height and
     * capped at 0. Empty grid or list items give −1, and FLAT_MODE gives 0.
     */
    public float getOverScroll(MainGlView glView) {
        float overScroll = -1;
        if (mode == GRID_MODE) {
            if ((this.gridItems == null) || (this.gridItems.isEmpty()))
                return overScroll;

            GridItem item = this.gridItems.get(this.gridItems.size() - 1);
            // Example with view height 1000, last y 1100 and density 1: (1000 − 1100 − 82) × 10 /
            // 1000 = −1.82.
            overScroll = (glView.getHeight() - item.y - (ITEM_HEIGHT + 10) * MainGlView.density) * 2 * 5 / glView.getHeight();
            if (overScroll > 0)
                return 0;
            else return overScroll;
        } else if (mode == LIST_MODE) {
            ArrayList<ListItem> items = listItems;
            if (items.isEmpty())
                return overScroll;

            ListItem item = items.get(items.size() - 1);
            // List rows measure to the bottom of the last label plus a 45 dp margin.
            overScroll = (glView.getHeight() - item.labelY - LABEL_HEIGHT * MainGlView.density - 45 * MainGlView.density) * 2 * 5 / glView.getHeight();
            if (overScroll > 0)
                return 0;
            else return overScroll;
        } else return 0;
    }

    public String getTitle() {
        // The title is null after setDataSource.
        return cachedName;
    }

    public void releaseStaleBitmap() {
        // Needs a non-null dataSource whenever a label exists. The label is freed once its text
        // differs from the source's shortLabel.
        if ((cachedBitmap != null) && (!cachedBitmap.getText().equals(dataSource.shortLabel))) {
            cachedBitmap.release();
            cachedBitmap = null;
        }
    }
}
