/*
 * Keeps one lazily created record of screen size, density and rounded pixel sizes. It also builds
 * two 101-entry tables giving the pixel offset for each whole percent of width and height. The
 * constructor reads the display metrics of the application context once, fills every field and
 * logs a summary, so later display changes are not picked up.
 */
package com.pages.other.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sydalia.ui.UiUtils;

/**
 * 屏幕尺寸
 *
 */
public class ScreenMetrics {
    private final static String LOG_TAG="ADDC";
    public int screenWidth = 0;
    public int screenHeight = 0;
    public float densityDpi = 0;
    public float density = 0;
    public int size1dp = 0;
    public int size2dp = 0;
    public int size4dp = 0;
    public int size5dp = 0;
    public int size8dp = 0;
    public int size10dp = 0;
    public int size15dp = 0;
    public int size20dp = 0;
    public int size28dp = 0;
    public int size35dp = 0;
    public int size56dp = 0;

    private int marginSmall;
    private int marginMedium;
    private int marginLarge;
    private int paddingSmall;
    private int paddingMedium;
    private float dp46;

    private Context context;

    // 预计算的屏幕百分比数组
    private int[] xSteps = null;
    private int[] ySteps = null;


    private ScreenMetrics(Context context) {

        this.context = context.getApplicationContext();

        initMetrics();
    }

    private void initMetrics(){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        densityDpi = dm.densityDpi;
        density = dm.density;
        size1dp = dpToPx(1.0f * density);
        size2dp = dpToPx(2.0f * density);
        size4dp = dpToPx(4.0f * density);
        size5dp = dpToPx(5.0f * density);
        size8dp = dpToPx(8.0f * density);
        size10dp = dpToPx(10.0f * density);
        size15dp = dpToPx(15.0f * density);
        size20dp = dpToPx(20.0f * density);
        size28dp = dpToPx(28.0f * density);
        size35dp = dpToPx(35.0f * density);
        size56dp = dpToPx(56.0f * density);
        // Kept unrounded as a float, unlike the sizeNdp fields.
        dp46 = 46.0f * density;
        // These use UiUtils with the context rather than the local density product.
        marginSmall = UiUtils.dpToPx(context, 5.0f);
        marginMedium = UiUtils.dpToPx(context, 10.0f);
        marginLarge = UiUtils.dpToPx(context, 20.0f);
        paddingSmall = UiUtils.dpToPx(context, 5.0f);
        paddingMedium = UiUtils.dpToPx(context, 10.0f);

        // Runs after screenWidth and screenHeight are set, since both tables are derived from
        // them.
        buildStepTables(screenWidth,screenHeight);

        logScreenInfo();
    }

    public static final int dpToPx(float dpValue) {
        // Math.round rounds half up to the nearest int, so 2.5 becomes 3 and 41.25 becomes 41.
        return Math.round(dpValue);
    }

    public void logScreenInfo(){
        Log.v(LOG_TAG,"screenwidth dp="+screenWidth/density+"|screenheight dp="+screenHeight/density);
        StringBuilder info=new StringBuilder();
        info.append("计算dp\n");
        // Sample dp values; each is logged as a line like 16dp=44px at density 2.75.
        int[] toCalculate = new int[]{10,12,14,16,18,20,22,28,36,52,78, 240};
        for (int i = 0; i < toCalculate.length; i++) {
            info.append(toCalculate[i]+"dp="+toPx(toCalculate[i])+"px\n");
        }

        Log.v(LOG_TAG,info.toString());
    }

    private int toPx(int valueInDp) {
        return dpToPx(valueInDp * density);
    }

    private void buildStepTables(int screenWidth, int screenHeight) {
        xSteps = new int[101];
        ySteps = new int[101];
        // One percent of each dimension as a float, so each entry is rounded from an exact product
        // without accumulated error; for width 1080, entry 33 is 356.4, rounded to 356.
        float stepWidth = screenWidth / 100f;
        float stepHeight = screenHeight / 100f;
        for (int i = 0; i < 101; i++) {
            if (i == 0) {
                xSteps[i] = 0;
                ySteps[i] = 0;
            } else if (i < 100) {
                xSteps[i] = dpToPx(stepWidth * i);
                ySteps[i] = dpToPx(stepHeight * i);
            } else {
                // The last entry is set to the exact screen size so rounding can never make 100%
                // differ from it.
                xSteps[i] = screenWidth;
                ySteps[i] = screenHeight;
            }
        }
    }

    /**
     * Return an instance of this class
     *
     * @param ctx The application context is used to return the screen metrics
     * @return Instance of this class
     */
    public static final ScreenMetrics getInstance(Context ctx) {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check inside the lock stops a second construction.
        if (instance == null) {
            synchronized (ScreenMetrics.class) {
                if (instance == null)
                    instance = new ScreenMetrics(ctx);
            }
        }
        return instance;
    }

    private static volatile ScreenMetrics instance;


}
