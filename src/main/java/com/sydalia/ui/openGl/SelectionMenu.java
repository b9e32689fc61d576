/*
 * Coordinates the top select bar, the bottom file and download action bars, a breadcrumb bar and
 * two icon buttons over the file grid, and forwards user choices to the FileGridScene controller.
 * The constructor builds the menus. setController wires the listeners and applies the current
 * mode. setContext must supply the context used by the selection title and the upload prompt,
 * since the constructor does not store its argument. Mode changes drive refreshMenus, layout
 * places the bars by screen density, and update animates a scale value with an optional idle
 * collapse.
 */
package com.sydalia.ui.openGl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.PreferenceFlag;
import com.sydalia.ui.openGl.ActionMenu.ActionItem;
import com.sydalia.ui.openGl.ActionMenu.MenuEntry;

public class SelectionMenu extends GlElement {
    /**
     * This rate multiplier is used by update while expanding toward scale 1; every other target
     * uses 1.
     */
    private static final float kTransitionDuration = 4.0f;
    private ActionMenu.ActionItem[] fileItems = null;
    private ActionMenu.ActionItem[] downloadItems = null;
    private final ActionMenu fileMenu;
    private final ActionMenu downloadMenu;
    private final ActionMenu selectMenu;
    // 0: normal mode, 1: selection mode
    private int mode = 0;
    /**
     * The scale that update moves currentScale toward; it changes only through setScale.
     */
    private float targetScale = 1.0f;
    private float currentScale;
    /**
     * Seconds counted while auto-collapse runs toward its limit of 5; setScale(1) resets it to 0.
     */
    private float idleTime;
    private boolean autoCollapse;
    private FileGridScene controller;
    /**
     * Stored by attach and null before then, so setScale skips requestRender until the element is
     * attached.
     */
    private MainGlView glView = null;
    BreadcrumbBar navBar;
    IconButton uploadButton;
    IconButton accountButton;
    private Context context;

    // ================================================================================================================
    // Constructors
    // ================================================================================================================

    SelectionMenu(Context context, MainGlView glView) {
        navBar = new BreadcrumbBar(context, glView);

        IconImage lhUp = new IconImage(R.drawable.gl_refresh);
        IconImage lhDown = new IconImage(R.drawable.gl_refresh_g);
        uploadButton = new IconButton(context, lhUp, lhDown);
        uploadButton.setEnabled(true);
        

        IconImage lhUp2 = new IconImage("res/smartfren_haier/gl_account.png");
        IconImage lhDown2 = new IconImage("res/smartfren_haier/gl_account_g.png");
        accountButton = new IconButton(context, lhUp2, lhDown2);
        accountButton.setEnabled(false);

        Resources res = context.getResources();
        // Delete opens a two-entry submenu: confirming calls confirmDelete, and cancelling does
        // nothing.
        MenuEntry[] deleteEntr = {new MenuEntry(context.getResources().getString(R.string.confirm_delete),
                res.getDrawable(R.drawable.icon_delete), new Runnable() {
            public void run() {
                confirmDelete();
            }
        }), new MenuEntry(context.getResources().getString(R.string.cancel),
                res.getDrawable(R.drawable.icon_cancel), new Runnable() {
            public void run() {
            }
        }),};
        fileMenu = new ActionMenu(context, false);
        // The same delete item is shared by both the file menu and the download menu.
        ActionItem deleteEntry = new ActionItem.ActionItemBuilder(
                context.getResources().getString(R.string.delete))
                .setIcon(R.drawable.icon_delete).setEntries(deleteEntr)
                .build();

        fileItems = new ActionItem[]{deleteEntry,
                new ActionItem.ActionItemBuilder(context.getString(R.string.upload))
                        .setIcon(R.drawable.upload_64_64_dan).setAction(new Runnable() {
                    public void run() {
                        ((Activity) SelectionMenu.this.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final PreferenceFlag flag = new PreferenceFlag(SelectionMenu.this.context, "first_upload_cache_manully");
                                // The prompt is shown while the flag loads true; once "don't ask
                                // again" reset it, the upload starts at once.
                                if (flag.loadFlag()) {
                                    final CheckBox checkBox = new CheckBox(SelectionMenu.this.context);
                                    checkBox.setText(R.string.tip_next_not_tip);

                                    AlertDialog dialog = new AlertDialog.Builder(SelectionMenu.this.context)
                                            .setMessage(R.string.tip_uplaod_from_cache)
                                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (checkBox.isChecked()) {
                                                        flag.reset();
                                                    }
                                                    // Confirming uploads whether or not the box is
                                                    // ticked; the tick only changes whether later
                                                    // uploads prompt.
                                                    controller.uploadSelected();
                                                }
                                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                // Cancel closes the dialog and leaves the selection
                                                // as it was.
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).create();
                                    // The checkbox becomes the dialog body, under the message.
                                    dialog.setView(checkBox);
                                    dialog.show();
                                } else {
                                    controller.uploadSelected();
                                }
                            }
                        });
                    }
                }).build()};

        fileMenu.setItems(fileItems);

        downloadItems = new ActionItem[]{deleteEntry, 
                new ActionItem.ActionItemBuilder(context.getString(R.string.download))
                        .setIcon(R.drawable.download_64_64_dan).setAction(new Runnable() {
                    public void run() {
                    }
                }).build()};
        downloadMenu = new ActionMenu(context, false);
        downloadMenu.setItems(downloadItems);

        selectMenu = new ActionMenu(context, true);
        // The select bar has three slots. Slot 1 starts blank, and updateSelectionTitle replaces
        // it with the selection count.
        ActionItem[] items = {
                new ActionItem.ActionItemBuilder(context.getResources().getString(R.string.select_all)).setAction(new

                        Runnable() {
                    public void run() {
                        controller.selectAll();
                    }
                }).build(),

                new ActionItem.ActionItemBuilder("").build(), 
                new ActionItem.ActionItemBuilder(context.getResources().getString(R.string.deselect_all)).setAction(new Runnable() {
                    public void run() {
                        controller.deselectAll();
                    }
                }).build()};
        selectMenu.setItems(items);
    }

    public void setContext(Context context){
        if(this.context != context){
            this.context = context;
        }
    }
    
    // ================================================================================================================
    // Methods
    // ================================================================================================================

    public void updateSelectionTitle(int n) {
        // For n = 1 this gives "1 " plus the singular string; 0 or 3 take the plural string. It
        // needs setContext to have run first.
        String str = Integer.toString(n) + " ";
        if (1 != n) {
            str += context.getString(R.string.items);
        } else {
            str += context.getString(R.string.item);
        }

        ActionItem item = new ActionItem.ActionItemBuilder(str).setIcon(ActionMenu.NO_ICON).build();
        selectMenu.setItem(item, 1);
    }
    
    protected void confirmDelete() {
        controller.deleteSelected();
    }
    
    private final Runnable cameraLauncher = new Runnable() {
        public void run() {
            Intent intent = new Intent();
            intent.setClassName("com.android.camera", "com.android.camera.Camera");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };

    private final Runnable selectionModeAction = new Runnable() {
        public void run() {
            controller.setMode(3);
        }
    };

    void setController(FileGridScene c) {
        controller = c;
        fileMenu.setListener(controller);
        downloadMenu.setListener(controller);
        selectMenu.setListener(controller);
        navBar.setListener(controller);
        // refreshMenus does nothing until a controller is set, so this call applies whatever mode
        // was chosen earlier.
        refreshMenus();
    }

    int getMode() {
        return mode;
    }

    void setMode(int m) {
        // Only a real change refreshes the menus; setting the same mode again does nothing.
        if (mode != m) {
            mode = m;
            refreshMenus();
        }
    }

    private void refreshMenus() {
        if (controller == null) {
            return;
        }

        // In selection mode the select bar is hidden and one bottom bar shows: the file menu when
        // the controller reports a remote selection, and the download menu otherwise. In any other
        // mode both bottom bars are marked visible.
        final boolean showSelect = mode == 1;
        selectMenu.setVisible(!showSelect);
        if (showSelect) {
            if (controller.hasRemoteSelection()) {
                downloadMenu.setVisible(false);
                fileMenu.setVisible(true);
            } else {
                fileMenu.setVisible(false);
                downloadMenu.setVisible(true);
            }
        } else {
            fileMenu.setVisible(true);
            downloadMenu.setVisible(true);
        }
        // The buttons and the breadcrumb bar follow the same flag, and the breadcrumb bar shows
        // only in selection mode.
        uploadButton.setSelectionMode(showSelect);
        accountButton.setSelectionMode(showSelect);
        navBar.setVisible(showSelect);
    }

    public BreadcrumbBar getNavBar() {
        return navBar;
    }
    
    // ================================================================================================================
    // GlElement Implementation
    // ================================================================================================================

    @Override
    public boolean update(MainGlView glView, float timeDelta) {
        // With timeDelta 0.016 the rate is 0.064 when targetScale is 1, and 0.016 otherwise.
        float transitionDuration = (targetScale == 1.0f ? kTransitionDuration : 1.0f);
        // Each frame, currentScale is recomputed from its old value, the target and that rate.
        currentScale = com.velrerio.media.r.a(currentScale, targetScale, transitionDuration * timeDelta);
        // This is read before idleTime grows below, so it is true only on frames where the timer
        // had not yet started.
        boolean userIdle = (idleTime == 0.0f);

        // Idle collapse runs only when it is enabled, the menu is fully expanded and selection
        // mode is off. Once idleTime passes 5, the target drops to 0.
        if (autoCollapse && (targetScale == 1.0f) && (mode != 1)) {
            idleTime += timeDelta;
            if (idleTime > 5) {
                setScale(0);
            }
        }
        // Returns true to keep frames coming while the scale is still moving or the idle timer is
        // running below 5.
        return (currentScale != targetScale) || ((idleTime < 5) && !userIdle);
    }

    @Override
    public boolean hitTest(float x, float y) {
        // Always false, so this element claims no touch points; its child bars are attached as
        // separate elements.
        return false;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (mode == 1) {
            return false;
        }
        // Both branches return false, so touches pass through in every mode.
        return false;
    }

    @Override
    public void onDraw(MainGlView glView) {
    }

    @Override
    protected void layout() {
        // With density 2 and height 800, each bar is 90 tall: the select bar sits at y 0, and both
        // bottom bars sit at y 710 in the same strip.
        float w = width;
        float h = height;
        
        // Any open bottom menus are closed on every relayout.
        hideMenus();
        selectMenu.setOrigin(0, 0);
        selectMenu.setSize(w, 45.0f * MainGlView.density);
        fileMenu.setOrigin(0, h -  45.0f * MainGlView.density);
        fileMenu.setSize(w, 45.0f * MainGlView.density);
        downloadMenu.setOrigin(0, h - 45.0f * MainGlView.density);
        downloadMenu.setSize(w, 45.0f * MainGlView.density);
        updateLayout();
    }

    @Override
    public void onSurfaceChanged(MainGlView glView) {
    }

    @Override
    public void attach(MainGlView glView, MainGlView.LayerLists layerLists) {
        // The element joins all four layer lists, and then each child attaches itself to the same
        // lists.
        layerLists.underlays.add(this);
        layerLists.pending.add(this);
        layerLists.removed.add(this);
        layerLists.layers.add(this);
        selectMenu.attach(glView, layerLists);
        fileMenu.attach(glView, layerLists);
        downloadMenu.attach(glView, layerLists);
        navBar.attach(glView, layerLists);
        accountButton.attach(glView, layerLists);
        uploadButton.attach(glView, layerLists);
        // Saved last; setScale uses it to request a redraw.
        this.glView = glView;
    }

    public void release() {
    }

    /**
     * The refresh and account buttons sit at the right end of the top bar, one bar height square.
     */
    private void updateLayout() {
        // With width 720 and density 2 the size is 90, so the upload button spans x 630–720 and
        // the account button spans x 540–630.
        float size = 45.0f * MainGlView.density;
        uploadButton.setOrigin(width - size, 0);
        uploadButton.setSize(size, size);
        accountButton.setOrigin(width - 2 * size, 0);
        accountButton.setSize(size, size);
    }

    public void reset() {
        // Closes both bottom menus and returns to mode 0; setMode refreshes the menus only if the
        // mode was not already 0.
        fileMenu.hide();
        downloadMenu.hide();
        hideMenus();
        setMode(0);
    }

    public void hideMenus() {
        fileMenu.hide();
        downloadMenu.hide();
    }

    // ================================================================================================================
    // Public Methods
    // ================================================================================================================

    public void setScale(float s) {
        float oldScale = targetScale;
        targetScale = s;
        // A new target requests one render so that update starts animating, and setScale(1) also
        // restarts the idle timer.
        if (oldScale != targetScale) {
            if(glView != null){
                glView.requestRender();
            }
        }
        if (s == 1.0f) {
            idleTime = 0;
        }
    }

    public IconButton getUploadButton() {
        return uploadButton;
    }

    public IconButton getAccountButton() {
        return accountButton;
    }
}
