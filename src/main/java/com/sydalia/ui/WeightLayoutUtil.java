/*
 * Adds views to a LinearLayout with spacer views between and around them, sizing every child by
 * weight. The weights list interleaves spacers and views, so it must hold two entries per view
 * plus one; with any other size nothing is added.
 */
package com.sydalia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class WeightLayoutUtil {
    /**
     * Zero width with a weight lets the layout split its width by weight. For example, views A and
     * B with weights [1,2,1,2,1] give spacer 1, A 2, spacer 1, B 2, spacer 1, so A gets 2/7 of the
     * width.
     */
    public static void addHorizontalWeighted(final LinearLayout wrapper, ArrayList<View> grids, ArrayList<Integer> weights) {
        int gridCount = grids.size();
        int allCount = weights.size();

        if (allCount == gridCount * 2 + 1) {
            for (int all = 0; all < allCount; all++) {
                // Even indices are spacers; odd index i places view i/2, e.g. index 3 places view
                // 1.
                if (all % 2 == 0) {
                    final Integer weight = weights.get(all);
                    OccupyView target = new OccupyView(wrapper.getContext());
                    target.setLayoutParams(new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, weight));
                    wrapper.addView(target);
                } else {
                    View grid = grids.get(all / 2);
                    final Integer weight = weights.get(all);
                    grid.setLayoutParams(new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, weight));
                    wrapper.addView(grid);
                }
            }
        }
    }

    /**
     * Uses the same interleaving as addHorizontalWeighted, but children get zero height and full
     * width, so the weights split the height.
     */
    public static void addVerticalWeighted(final LinearLayout wrapper, ArrayList<View> grids, ArrayList<Integer> weights) {

        int gridCount = grids.size();
        int allCount = weights.size();

        if (allCount == gridCount * 2 + 1) {
            for (int all = 0; all < allCount; all++) {
                if (all % 2 == 0) {
                    final Integer weight = weights.get(all);
                    OccupyView target = new OccupyView(wrapper.getContext(), false);
                    target.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0, weight));
                    wrapper.addView(target);
                } else {
                    View grid = grids.get(all / 2);
                    final Integer weight = weights.get(all);
                    grid.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0, weight));
                    wrapper.addView(grid);
                }
            }
        }
    }
}
