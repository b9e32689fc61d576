package com.sydalia.ui.openGl;

import android.view.MotionEvent;

/**
 * Base for GL UI elements. Size changes trigger layout(), visibility changes trigger
 * onVisibilityChanged(), and each subclass decides which layer lists it joins.
 */
public abstract class GlElement {

    // ================================================================================================================
    // State
    // ================================================================================================================

    float originX = 0;
    float originY = 0;
    float width = 0;
    float height = 0;
    boolean visible = false;

    // ================================================================================================================
    // Methods
    // ================================================================================================================

    public final void setOrigin(float x, float y) {
        originX = x;
        originY = y;
    }

    public final void setSize(float w, float h) {
        // Exact float comparison. layout() runs only on a real change, so repeating the same size
        // does nothing.
        if (((width != w) || (height != h))) {
            width = w;
            height = h;
            layout();
        }
    }

    /**
     * Override this method to calculate layout
     */
    protected void layout() {

    }

    /**
     * Changes the visibility flag and notifies the element when it changes.
     */
    public void setVisible(boolean b) {
        if (visible != b) {
            visible = b;
            onVisibilityChanged();
        }
    }

    /**
     * Override this method to get notified when visibility changes. 
     */
    protected void onVisibilityChanged () {

    }

    /**
     * Return true while the element still needs further frames.
     */
    public boolean update(MainGlView glView, float timeDelta) {
        return false;
    }

    /**
     * Override this method to handle touch input events.
     */
    public boolean onTouch(MotionEvent event) {
        return false;
    }

    /**
     * Override this method to return false for points that are not contained in a view,
     * thus allowing for irregular shaped views.
     */
    public boolean hitTest (float x, float y) {
        return true;
    }

    public void onDraw(MainGlView glView) {

    }

    public void onSurfaceChanged(MainGlView glView) {

    }

    protected void onAttachView(MainGlView glView) {

    }

    public abstract void attach(MainGlView glView, MainGlView.LayerLists layerLists);
}
