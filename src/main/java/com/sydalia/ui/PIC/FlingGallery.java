package com.sydalia.ui.PIC;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one page of an adapter at a time; a horizontal fling moves to the next or the previous
 * page, and a double tap shows the page's picture in the hosting ImageSwitcher's zoom view. Pages
 * are built off the UI thread (they may download their image), and while that runs the hosting
 * ImageSwitcher shows its loader, which also blocks touches here.
 */
public class FlingGallery extends FrameLayout {
    private Adapter adapter;
    private int current = 0;
    private boolean canTouch = true;
    /** Counts page loads, so a load overtaken by a newer one is dropped. */
    private int loadCount = 0;
    private final GestureDetector detector;

    public FlingGallery(Context context) {
        this(context, null);
    }

    public FlingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getContext() instanceof ImageSwitcher) {
                    ((ImageSwitcher) getContext()).showZoom();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A fling to the left shows the next page, to the right the previous one.
                if (velocityX < 0) {
                    showPage(current + 1, 1);
                } else {
                    showPage(current - 1, -1);
                }
                return true;
            }
        });
    }

    /**
     * Shows the page at index (clamped to the adapter's range).
     */
    public void setAdapter(Adapter adapter, int index) {
        this.adapter = adapter;
        int count = adapter != null ? adapter.getCount() : 0;
        current = Math.max(0, Math.min(index, count - 1));
        if (count > 0) {
            load(current, 0);
        } else {
            removeAllViews();
        }
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public int getCurrentPosition() {
        return current;
    }

    /**
     * Called after the adapter's data dropped the entry at index: shows the page now at the
     * current position (the following one), or the new last page.
     */
    public void removeAt(int index) {
        int count = adapter != null ? adapter.getCount() : 0;
        if (count == 0) {
            loadCount++;
            current = 0;
            removeAllViews();
            return;
        }
        if (index < current) {
            current--;
        }
        current = Math.max(0, Math.min(current, count - 1));
        load(current, 0);
    }

    private void showPage(int index, int direction) {
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        current = index;
        load(index, direction);
    }

    private void load(final int index, final int direction) {
        final int load = ++loadCount;
        final ImageSwitcher host = getContext() instanceof ImageSwitcher ? (ImageSwitcher) getContext() : null;
        if (host != null) {
            host.setLoadingVisible(View.VISIBLE);
        } else {
            canTouch = false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final View page = adapter.getView(index, null, FlingGallery.this);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (load != loadCount) {
                            return;
                        }
                        show(page, direction);
                        if (host != null) {
                            host.setLoadingVisible(View.GONE);
                            host.onImageChanged();
                        } else {
                            canTouch = true;
                        }
                    }
                });
            }
        }, "FlingGalleryLoad").start();
    }

    private void show(View page, int direction) {
        removeAllViews();
        addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (direction != 0 && getWidth() > 0) {
            // The new page slides in from the side it was flung from.
            TranslateAnimation slide = new TranslateAnimation(direction * getWidth(), 0, 0, 0);
            slide.setDuration(250);
            page.startAnimation(slide);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            return true;
        }
        detector.onTouchEvent(event);
        return true;
    }
}
