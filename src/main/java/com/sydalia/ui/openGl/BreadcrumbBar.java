/*
 * Draws a row of path crumbs in GL, starting with a fixed HOME crumb, and passes taps on that
 * crumb to the scene listener. pushCrumb and popCrumb change the visible list. Popped crumbs wait
 * in hiddenCrumbs and come back when the same folder is pushed again, keeping their laid-out
 * quads. Crumbs get positions lazily in onSurfaceChanged, each placed after the one before it.
 * hitTest marks the touched crumb so it draws highlighted, and ACTION_UP clears the mark.
 */
package com.sydalia.ui.openGl;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;

public class BreadcrumbBar extends GlElement implements GestureDetector.OnGestureListener {
    
    Context context;
    MainGlView view;
    /**
     * Index into crumbs of the crumb drawn highlighted, or -1 when none is.
     */
    int selectedIndex = -1;
    ArrayList<Crumb> crumbs = new ArrayList<Crumb>();
    /**
     * Crumbs taken off by popCrumb, kept so pushCrumb can reuse them by label.
     */
    ArrayList<Crumb> hiddenCrumbs = new ArrayList<Crumb>();
    private GestureDetector gestureDetector;
    
    FileGridScene listener;
    
    public BreadcrumbBar(Context context_, MainGlView view_) {
        context = context_;
        view = view_;
        
        Crumb first = new Crumb();
        first.x = 5.0f * MainGlView.density;
        first.y = 5.0f * MainGlView.density;
        first.label = "HOME";
        first.labelSprite = new TextLabel(first.label, PhotoGridLayout.pageSelectedStyle);
        crumbs.add(first);
        
        gestureDetector = new GestureDetector(context, this);
    }
    
    /**
     * Selects the first crumb whose horizontal span holds x; y is not checked. selectedIndex is
     * not cleared first, so a selection kept from an earlier touch also makes this return true.
     */
    @Override
    public boolean hitTest(float x, float y) {
        // check what is touched
        for(int i = 0; i < crumbs.size(); i++) {
            Crumb c = crumbs.get(i);
            if(c.contains(x, y)) {
                selectedIndex = i;
                break;
            }
        }
        
        if(selectedIndex != -1) {
            return true;
        }
        
        return false;
    }

    /**
     * Consumes every event. ACTION_UP drops the highlight before the event reaches the gesture
     * detector, which calls onSingleTapUp on a tap.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        // handle touch
        switch(event.getAction()) {
        
        case MotionEvent.ACTION_DOWN:
            break;
        
        case MotionEvent.ACTION_UP:
            selectedIndex = -1;
            break;
        }
        
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setListener(FileGridScene listener_) {
        this.listener = listener_;
    }
    
    /**
     * The HOME crumb at index 0 is never popped, so a pop on a one-crumb list does nothing.
     */
    public void popCrumb() {
        if(crumbs.size() > 1) {
            Crumb c = crumbs.get(crumbs.size() - 1);
            hiddenCrumbs.add(c);
            crumbs.remove(crumbs.size() - 1);
        }
    }
    
    /**
     * The label is "/" plus the name cut before the first "  (", so "Camera  (12)" becomes
     * "/Camera". A hidden crumb with exactly that label is moved back; otherwise a new crumb with
     * no position or quads is appended.
     */
    public void pushCrumb(String string) {
        String dir = "/" + string;
        int index = dir.indexOf("  (");
        if(index != -1) {
            dir = dir.substring(0, index);
        }
        
        boolean make_new = true;
        
        // try to find a crumb
        for(int i = 0; i < hiddenCrumbs.size(); i++) {
            Crumb c = hiddenCrumbs.get(i);
            if(c.label.equals(dir)) {
                crumbs.add(c);
                hiddenCrumbs.remove(i);
                make_new = false;
                break;
            }
        }
        
        // else make new crumb
        if(make_new) {
            Crumb crumb = new Crumb();
            crumb.label = dir;
            crumb.labelSprite = new TextLabel(crumb.label, PhotoGridLayout.pageSelectedStyle);
            crumbs.add(crumb);
        }
        
    }

    @Override
    public void attach(MainGlView view, MainGlView.LayerLists layers) {
        layers.pending.add(this);
        layers.removed.add(this);
        layers.underlays.add(this);
    }

    /**
     * Lays out and draws each crumb whose label texture binds. Layout runs once per crumb, while
     * normalQuad is null. The first crumb also sizes the bar to full view width and 40 dp high. A
     * later crumb starts where the previous crumb's text ends, so a previous crumb at x 10 with
     * text width 60 puts it at x 70.
     */
    @Override
    public void onSurfaceChanged(MainGlView view) {
        
        for(int i = 0; i < crumbs.size(); i++) {
            Crumb c = crumbs.get(i);
            if(view.bindTexture(c.labelSprite)) {
                if(c.normalQuad == null) {
                    if(i == 0) {
                        width = view.getWidth();
                        height = 40.0f * MainGlView.density;
                        c.layout(view);
                    } else {
                        Crumb prev = crumbs.get(i-1);
                        c.x = prev.x + prev.width;
                        c.y = prev.y;
                        c.layout(view);
                    }
                }
                if(i == selectedIndex) {
                    c.highlightQuad.draw();
                } else {
                    c.normalQuad.draw();
                }
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    /**
     * Only x is tested. A tap on the HOME crumb calls setMode(0), so setListener must have run
     * first. Taps on other crumbs do nothing.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        float x = event.getX();
        for(int i = 0; i < crumbs.size(); i++) {
            Crumb c = crumbs.get(i);
            if(x <= (c.x + c.width) && x >= c.x) {
                if(i == 0) {
                    listener.setMode(0);
                }
                break;
            }
        }
        return true;
    }
}
