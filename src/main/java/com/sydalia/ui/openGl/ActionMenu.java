/*
 * Lays out a row of action items in equal-width cells and draws each label, plus an icon on bottom
 * bars, as GL textures. It turns a tap into that item's action, or into a list dialog of the
 * item's entries. The items come from setItems or setItem. Both release the old label textures and
 * call layout, which drops the cached quads; onSurfaceChanged then rebuilds the quads lazily from
 * the current cell geometry. Icon textures live in a static map shared by all menus until
 * release() empties it. Touches are handled by onTouch, and dialogs are always built and shown on
 * the Activity's UI thread.
 */
package com.sydalia.ui.openGl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bar of actions across the width of the GL desktop (the top select bar or a bottom file bar).
 * The items share the width equally. A tap on an item runs its action; an item with entries first
 * asks which entry to run in a small list dialog (e.g. Delete: confirm or cancel).
 */
public class ActionMenu extends GlElement {

    /** Icon value of an item without icon. */
    public static final int NO_ICON = 0;

    /**
     * Icon textures by drawable id, shared by every menu; release() frees them.
     */
    private static final HashMap<Integer, IconImage> icons = new HashMap<Integer, IconImage>();

    /**
     * Used for posting the dialog dismissal, and as the dialog context when no listener is set.
     */
    private final Context context;
    /** Top bars show text only; bottom bars show the icon above the text. */
    private final boolean top;
    /**
     * Never null: setItems swaps in an empty array for null, so the loops and the length checks
     * below need no null test.
     */
    private ActionItem[] items = new ActionItem[0];
    private FileGridScene listener;
    /**
     * Cell index recorded on ACTION_DOWN, or -1 when no press is in progress; ACTION_UP activates
     * only if it lands on the same cell.
     */
    private int pressedIndex = -1;
    /**
     * The entry dialog currently shown, kept so hide() can close it; cleared when an entry is
     * chosen.
     */
    private AlertDialog entryDialog;

    public ActionMenu(Context context, boolean top) {
        this.context = context;
        this.top = top;
    }

    /**
     * A sub-entry of an item: label, icon and the action it runs.
     */
    public static class MenuEntry {
        final String label;
        final Drawable icon;
        final Runnable action;

        public MenuEntry(String label, Drawable icon, Runnable action) {
            this.label = label;
            this.icon = icon;
            this.action = action;
        }
    }

    /**
     * One item of the bar. Built with ActionItemBuilder.
     */
    public static class ActionItem {
        final String label;
        final int icon;
        final MenuEntry[] entries;
        final Runnable action;
        TextLabel labelTexture;
        QuadShape labelQuad;
        QuadShape iconQuad;

        ActionItem(ActionItemBuilder b) {
            label = b.label;
            icon = b.icon;
            entries = b.entries;
            action = b.action;
        }

        public static class ActionItemBuilder {
            private final String label;
            private int icon = NO_ICON;
            private MenuEntry[] entries;
            private Runnable action;

            public ActionItemBuilder(String label) {
                this.label = label;
            }

            public ActionItemBuilder setIcon(int icon) {
                this.icon = icon;
                return this;
            }

            public ActionItemBuilder setEntries(MenuEntry[] entries) {
                this.entries = entries;
                return this;
            }

            public ActionItemBuilder setAction(Runnable action) {
                this.action = action;
                return this;
            }

            public ActionItem build() {
                return new ActionItem(this);
            }
        }
    }

    public void setItems(ActionItem[] items) {
        // Frees the label textures of the old items before dropping them; the icon textures stay,
        // because they are shared through the static map.
        for (ActionItem item : this.items) {
            releaseItem(item);
        }
        this.items = items != null ? items : new ActionItem[0];
        // A press that started on an old item must not activate whichever new item now sits at
        // that index.
        pressedIndex = -1;
        layout();
    }

    /**
     * Replaces the item at index.
     */
    public void setItem(ActionItem item, int index) {
        // Re-setting the same item keeps its label texture, since releasing it here would free a
        // texture the item still uses. An index outside the array throws
        // ArrayIndexOutOfBoundsException.
        if (items[index] != item) {
            releaseItem(items[index]);
        }
        items[index] = item;
        layout();
    }

    public void setListener(FileGridScene listener) {
        this.listener = listener;
    }

    /**
     * Closes an open entry list and drops the pressed state.
     */
    public void hide() {
        pressedIndex = -1;
        // The field is cleared first and the local copy is dismissed later on the UI thread. If
        // the context is not an Activity, the reference is simply dropped.
        final AlertDialog dialog = entryDialog;
        entryDialog = null;
        if (dialog != null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Frees the shared icon textures; menus load them again when drawn.
     */
    public static void release() {
        // Locked on the same map as icon(), so a lookup cannot return an icon while it is being
        // released.
        synchronized (icons) {
            for (IconImage icon : icons.values()) {
                icon.release();
            }
            icons.clear();
        }
    }

    /**
     * Index of the item under x, or -1.
     */
    private int indexAt(float x) {
        if (items.length == 0 || width <= 0) {
            return -1;
        }
        // Maps x onto the equal cells, e.g. width 600, three items and x - originX = 450 give 450
        // * 3 / 600 = 2.25, so cell 2.
        int index = (int) ((x - originX) * items.length / width);
        return (index >= 0 && index < items.length) ? index : -1;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedIndex = indexAt(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                int index = indexAt(event.getX());
                // A touch that slides to another cell, or off the bar, runs nothing.
                if (index != -1 && index == pressedIndex) {
                    activate(items[index]);
                }
                pressedIndex = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedIndex = -1;
                break;
            default:
                break;
        }
        // The bar consumes every touch it receives, even ones that miss all items.
        return true;
    }

    private void activate(final ActionItem item) {
        // Entries take precedence over the item's own action; an item with neither does nothing.
        if (item.entries != null && item.entries.length > 0) {
            showEntries(item);
        } else if (item.action != null) {
            item.action.run();
        }
    }

    /**
     * Lists the item's entries in a dialog on the UI thread; the chosen entry's action runs there.
     */
    private void showEntries(final ActionItem item) {
        // Prefers the scene's context for the dialog, and shows nothing if that context is not an
        // Activity.
        final Context ctx = listener != null ? listener.getContext() : context;
        if (!(ctx instanceof Activity)) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayAdapter<MenuEntry> adapter = new ArrayAdapter<MenuEntry>(ctx,
                        android.R.layout.simple_list_item_1, item.entries) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView view = (TextView) super.getView(position, convertView, parent);
                        MenuEntry entry = getItem(position);
                        view.setText(entry.label);
                        view.setCompoundDrawablesWithIntrinsicBounds(entry.icon, null, null, null);
                        return view;
                    }
                };
                entryDialog = new AlertDialog.Builder(ctx)
                        .setTitle(item.label)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cleared before the action runs, so a hide() triggered by the
                                // action does not dismiss this dialog a second time.
                                entryDialog = null;
                                Runnable action = item.entries[which].action;
                                if (action != null) {
                                    action.run();
                                }
                            }
                        }).create();
                entryDialog.show();
            }
        });
    }

    /**
     * Only the quads are dropped; the label textures stay valid, since they depend on the text
     * alone and not on the cell.
     */
    @Override
    protected void layout() {
        // Quads depend on the item cells, so they are made again on the next draw.
        for (ActionItem item : items) {
            if (item != null) {
                item.labelQuad = null;
                item.iconQuad = null;
            }
        }
    }

    /**
     * Drawn in the blended pass: each item's icon (bottom bars) and label, centred in its cell.
     */
    @Override
    public void onSurfaceChanged(MainGlView view) {
        if (items.length == 0 || width <= 0 || height <= 0) {
            return;
        }
        float cellW = width / items.length;
        int viewW = view.getWidth();
        int viewH = view.getHeight();
        for (int i = 0; i < items.length; i++) {
            ActionItem item = items[i];
            if (item == null) {
                continue;
            }
            float cellX = originX + i * cellW;
            // Bottom bars give the icon the upper 55% of the height, e.g. height 80 gives a
            // 44-pixel square icon, leaving 36 for the label.
            float iconSize = top ? 0 : height * 0.55f;
            if (!top && item.icon != NO_ICON) {
                IconImage icon = icon(item.icon);
                if (view.bindTexture(icon)) {
                    if (item.iconQuad == null) {
                        item.iconQuad = new QuadShape(cellX + (cellW - iconSize) / 2, originY, iconSize, iconSize, viewW, viewH);
                    }
                    item.iconQuad.draw();
                }
            }
            if (item.label == null || item.label.length() == 0) {
                continue;
            }
            if (item.labelTexture == null) {
                item.labelTexture = new TextLabel(item.label, PhotoGridLayout.pageSelectedStyle);
            }
            if (view.bindTexture(item.labelTexture)) {
                if (item.labelQuad == null) {
                    // The label is scaled to fit the space under the icon with its aspect ratio
                    // kept. For example, a 200x50 label on an 80-high bottom bar gets h = min(36,
                    // 50) = 36 and w = 200 * 36 / 50 = 144, placed at originY + 44. On a top bar
                    // it keeps 200x50 and is centred 15 pixels down.
                    float h = Math.min(height - iconSize, item.labelTexture.getHeight());
                    // Math.max(1, …) avoids a division by zero for a label texture of zero height.
                    float w = item.labelTexture.getWidth() * h / Math.max(1, item.labelTexture.getHeight());
                    item.labelQuad = new QuadShape(cellX + (cellW - w) / 2, originY + iconSize + (height - iconSize - h) / 2,
                            w, h, viewW, viewH);
                }
                item.labelQuad.draw();
            }
        }
    }

    /**
     * Loads each drawable id at most once until release(), and every menu shares the result.
     */
    private static IconImage icon(int res) {
        synchronized (icons) {
            IconImage icon = icons.get(res);
            if (icon == null) {
                icon = new IconImage(res);
                icons.put(res, icon);
            }
            return icon;
        }
    }

    /**
     * Also clears labelQuad, so a re-added item builds a new texture and quad on its next draw.
     */
    private static void releaseItem(ActionItem item) {
        if (item != null && item.labelTexture != null) {
            item.labelTexture.release();
            item.labelTexture = null;
            item.labelQuad = null;
        }
    }

    @Override
    public void attach(MainGlView glView, MainGlView.LayerLists layerLists) {
        // The bar is both drawn as an underlay and listed as pending.
        layerLists.underlays.add(this);
        layerLists.pending.add(this);
    }
}
