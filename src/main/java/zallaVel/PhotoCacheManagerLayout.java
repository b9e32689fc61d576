/*
 * Provides an empty LinearLayout that stacks its children vertically (orientation 1).
 */
package zallaVel;

import android.content.Context;
import android.widget.LinearLayout;

public class PhotoCacheManagerLayout extends LinearLayout {
   public PhotoCacheManagerLayout(Context context) {
      super(context);
      this.setOrientation(1);
   }
}
