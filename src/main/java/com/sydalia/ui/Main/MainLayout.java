/*
 * Root screen layout: a vertical stack of a DockBarLayout above a PagerView. The pager swipes
 * between four pages built here, in order a MySurfaceView, a MainGlView, a PicLayout, and a second
 * MainGlView whose root layer is a FileGridScene.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.velrerio.media.y;
import com.sydalia.ui.PIC.PicLayout;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.openGl.FileGridScene;
import com.sydalia.ui.openGl.MainGlView;
import com.sydalia.ui.openGl.MySurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MainLayout extends LinearLayout {

	public MainLayout(Context context) {
		super(context);
		// Assigned before init because createPages reads this field for every page.
		this.context = context;
		init(context);
	}

	public void init(Context context) {
		// The pages must exist before the PagerView is built, because the pager receives this
		// list.
		createPages();
		LayoutParams mainParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xffddf1fb);
		this.setLayoutParams(mainParams);

		dockBar = new DockBarLayout(context);
		this.addView(dockBar);

		pager = new PagerView(this.context, pages);
		this.addView(pager);
	}

	private void createPages() {
		pages = new ArrayList<View>();
		MySurfaceView mySurfaceView = new MySurfaceView(context);
		pages.add(mySurfaceView);
		// A MainGlView is a GLSurfaceView that sets up its own GlRenderer.
		GLSurfaceView glSurfaceView = new MainGlView(context);
		pages.add(glSurfaceView);
		pages.add(new PicLayout(context));
		MainGlView videoPlayerView = new MainGlView(context);
		// Grid cells are 96x72 dp converted to pixels. The scene is also given the view that hosts
		// it.
		videoPlayerView.setRootLayer(new FileGridScene(context,
				UiUtils.dpToPx(context, 96), UiUtils.dpToPx(context, 72),
				new y(4), videoPlayerView));
		pages.add(videoPlayerView);
	}

	List<View> pages;
	PagerView pager;
	DockBarLayout dockBar;
	Context context;
}
