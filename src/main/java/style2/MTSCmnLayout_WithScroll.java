/*
 * Scroll-view counterpart of MTSCmnLayout that hosts only an action bar and does no toolbar
 * styling. It has the same fixed title and theme background, and its prepare, refresh and
 * attachActionBar hooks are empty.
 */
package style2;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ScrollView;

import com.sydalia.ui.Main.ActionBarHost;
import com.sydalia.ui.navigation.UiTheme;

public class MTSCmnLayout_WithScroll extends ScrollView implements ActionBarHost {
	
	public MTSCmnLayout_WithScroll(Context ctx) {
		super(ctx);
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
		// Loaded from this view's own context, just as in MTSCmnLayout.
		return UiTheme.loadBackgroundDrawable(getContext());
	}
}
