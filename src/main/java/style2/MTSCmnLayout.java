/*
 * Linear layout acting as both a toolbar host and an action-bar host. attachToolbar styles a
 * supplied toolbar with a fixed title, an asset icon, white title text and the theme accent
 * colour. initViews supplies the theme's background drawable, and the prepare, refresh and
 * action-bar hooks do nothing.
 */
package style2;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.sydalia.ui.Main.ActionBarHost;
import com.sydalia.ui.Main.ToolbarHost;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.UiTheme;

public class MTSCmnLayout extends LinearLayout implements ToolbarHost, ActionBarHost {
	
	public MTSCmnLayout(Context ctx) {
		super(ctx);
	}

	@Override
	public void attachToolbar(Toolbar toolbar) {
		// Each toolbar property comes from a public getter, so a subclass can change one of them
		// without overriding attachToolbar.
		toolbar.setNavigationIcon(getNavigationIcon());
        toolbar.setTitle(getTitle());
        toolbar.setTitleTextColor(getTitleTextColor());
        toolbar.setBackgroundColor(getBackgroundColor());
	}

	@Override
	public void attachActionBar(ActionBar actionbar) {
		
	}

	public String getTitle() {
		return "NOTIFICATION";
	}

	@Override
	public void prepare() {
		
	}

	@Override
	public void refresh() {	
		
	}

	@Override
	public Drawable initViews() {
		// No child views are built here; the result is only the theme background drawable, loaded
		// for this layout's context.
		return UiTheme.loadBackgroundDrawable(getContext());
	}

	/**
     * Toolbar navigation icon.
     */
    public Drawable getNavigationIcon(){
        return UiUtils.loadAssetDrawable(getContext(), "res/mts/cs_actionbar_icon.png");
    }

    /**
     * Toolbar background color.
     */
    public int getBackgroundColor(){
        return UiTheme.getAccentColor();
    }
    
    /**
     * Toolbar title color.
     */
    public int getTitleTextColor(){
        // ARGB with full alpha, so the title text is opaque white.
        return 0xFFFFFFFF;
    }

	
	
}
