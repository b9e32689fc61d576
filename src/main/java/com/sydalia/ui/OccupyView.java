/*
 * A blank view that takes space in a layout, sized either to fixed pixel values or by its measure
 * specs. A width or height of -1 means it is measured from the parent. Under an AT_MOST spec the
 * size can be scaled by the view's weight over the parent LinearLayout's weightSum, and an
 * UNSPECIFIED spec gives 500 px.
 */
package com.sydalia.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class OccupyView extends View {
    /**
     * Read differently by the two measure methods: height uses weight scaling when this is false,
     * width when it is true.
     */
    boolean fillParent = true;
    int fixedWidth = -1;
    int fixedHeight = -1;

    public OccupyView(Context context) {
        super(context);
    }

    public OccupyView(Context context,int fixedWidth,int fixedHeight) {
        super(context);
        this.fixedWidth = fixedWidth;
        this.fixedHeight = fixedHeight;
    }


    public OccupyView(Context context,boolean fillParent) {
        super(context);
        this.fillParent = fillParent;
    }

    public void setFixedWidth(int fixedWidth){
        this.fixedWidth = fixedWidth;
    }

    public void setFixedHeight(int fixedHeight){
        this.fixedHeight = fixedHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each axis is handled on its own, so one can be fixed while the other follows the spec.
        setMeasuredDimension(fixedWidth==-1?measureWidth(widthMeasureSpec):fixedWidth,
                fixedHeight==-1?measureHeight(heightMeasureSpec):fixedHeight);
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        if (specMode == MeasureSpec.AT_MOST) {
            // With fillParent the height takes the whole AT_MOST size.
            if(fillParent) {
                result = specSize;
            }else{
                ViewParent parent = this.getParent();
                ViewGroup.LayoutParams params = this.getLayoutParams();
                if(params instanceof LinearLayout.LayoutParams){
                    if(parent instanceof LinearLayout){
                        float sum = ((LinearLayout) parent).getWeightSum();
                        float weight = ((LinearLayout.LayoutParams) params).weight;
                        // E.g. spec 900, weight 1, weightSum 3 gives 300; a weightSum of 0 skips
                        // scaling, and a weight of 0 gives 0.
                        if(sum!=0)
                            result = (int)((result * weight)/sum);
                    }
                }
            }
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // The UNSPECIFIED case, where the parent sets no limit.
            result = 500;
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        if (specMode == MeasureSpec.AT_MOST) {
            if(fillParent) {
                result = specSize;
                ViewParent parent = this.getParent();
                ViewGroup.LayoutParams params = this.getLayoutParams();
                if(params instanceof LinearLayout.LayoutParams){
                    if(parent instanceof LinearLayout){
                        float sum = ((LinearLayout) parent).getWeightSum();
                        float weight = ((LinearLayout.LayoutParams) params).weight;
                        // E.g. spec 1080, weight 2, weightSum 4 gives 540; when fillParent is
                        // false the width keeps the full spec size.
                        if(sum!=0)
                            result = (int)((result * weight)/sum);
                    }
                }
            }
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = 500;
        }
        return result;
    }
}
