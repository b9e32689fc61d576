/*
 * Draws one of two icon textures over the element's bounds and turns a press-and-release inside
 * those bounds into a single run of its click action. Selection mode hides the button completely:
 * it is not drawn, it takes no hits and it runs no click. Selection mode also clears any press in
 * progress. The quad is rebuilt only when the bounds or the surface size change.
 */
package com.sydalia.ui.openGl;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Icon button of the GL desktop. It shows its second icon while pressed or selected, runs its
 * click action when a touch that started on it ends on it, and is neither drawn nor hit while the
 * selection bar is shown (selection mode). A disabled button ignores clicks.
 */
public class IconButton extends GlElement {
    private final IconImage normalIcon;
    private final IconImage pressedIcon;
    private boolean enabled = true;
    /**
     * While true, hitTest, onTouch and onSurfaceChanged all treat the button as absent.
     */
    private boolean selectionMode = false;
    private boolean selected = false;
    private boolean pressed = false;
    private Runnable onClick;

    private QuadShape quad;
    private float quadX, quadY, quadW, quadH, quadViewW, quadViewH;

    public IconButton(Context context, IconImage normalIcon, IconImage pressedIcon) {
        this.normalIcon = normalIcon;
        this.pressedIcon = pressedIcon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Clears a press left over from before selection mode, so the pressed icon does not linger
        // after the mode ends.
        if (selectionMode) {
            pressed = false;
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setOnClick(Runnable onClick) {
        this.onClick = onClick;
    }

    @Override
    public boolean hitTest(float x, float y) {
        // Takes part in hit testing only outside selection mode and only with a non-empty size.
        return !selectionMode && width > 0 && height > 0;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                // Checks that the release falls inside the element's bounds, so a finger dragged
                // off the button cancels the click.
                boolean inside = x >= originX && y >= originY && x < originX + width && y < originY + height;
                if (pressed && inside && enabled && !selectionMode && onClick != null) {
                    onClick.run();
                }
                // Reset on every release, whether or not a click ran, so the normal icon shows
                // again.
                pressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Drawn in the blended pass, like the other overlays of the desktop.
     */
    @Override
    public void onSurfaceChanged(MainGlView view) {
        if (selectionMode || width <= 0 || height <= 0) {
            return;
        }
        // The pressed icon doubles as the selected state.
        IconImage icon = (pressed || selected) ? pressedIcon : normalIcon;
        if (!view.bindTexture(icon)) {
            return;
        }
        int viewW = view.getWidth();
        int viewH = view.getHeight();
        // Cached position, size and surface size let the quad be reused across frames until any of
        // them changes.
        if (quad == null || quadX != originX || quadY != originY || quadW != width || quadH != height
                || quadViewW != viewW || quadViewH != viewH) {
            quad = new QuadShape(originX, originY, width, height, viewW, viewH);
            quadX = originX;
            quadY = originY;
            quadW = width;
            quadH = height;
            quadViewW = viewW;
            quadViewH = viewH;
        }
        quad.draw();
    }

    @Override
    public void attach(MainGlView glView, MainGlView.LayerLists layerLists) {
        layerLists.underlays.add(this);
        layerLists.pending.add(this);
    }
}
