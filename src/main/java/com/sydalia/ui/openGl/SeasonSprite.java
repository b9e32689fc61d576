/*
 * Cross-fades a quad between a spring and a winter ThumbnailBlur texture, depending on whether the
 * view is active. onAttachView loads both textures and builds the two quads, starting on winter.
 * On each onSurfaceChanged a change of target moves the current texture to previousTexture and
 * resets transitionTime. The method then draws the current texture and fades the previous one over
 * it, while update advances transitionTime and reports animation until the duration is reached.
 */
package com.sydalia.ui.openGl;

import com.id.parastar.mv007.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.navigation.BaseTheme;

public class SeasonSprite extends GlElement {
	public ThumbnailBlur springTexture;
	public ThumbnailBlur winterTexture;
	MainGlView glView;
	QuadShape springDrawable;
	FadeQuad fadeDrawable;
	float transitionDuration = 2.00f;
	/**
	 * Starting at the full duration means no fade is drawn before the first texture switch.
	 */
	float transitionTime = transitionDuration;

	BaseTexture currentTexture;
	BaseTexture previousTexture;
	private BaseTexture initialTexture = null;
	private int spriteWidth;
	private int spriteHeight;
	private final FileGridScene scene;

	public SeasonSprite(FileGridScene fileGridScene, MainGlView glView) {
		this.scene = fileGridScene;
		this.glView = glView;
	}

	@Override
	public void onDraw(MainGlView view) {

	}

	@Override
	public void attach(MainGlView view, MainGlView.LayerLists layers) {
		// The same sprite is registered in underlays, layers and overlays.
		layers.underlays.add(this);
		layers.layers.add(this);
		layers.overlays.add(this);
	}

	@Override
	protected void onAttachView(MainGlView view) {
		if (BaseTheme.brand == BaseTheme.Brand.HAIER_SMARTFREN_OPENGL) {
			springTexture = new ThumbnailBlur(UiUtils.loadAssetBitmap(view.getContext(),"res/smartfren_haier/spring128h.png"), 256, 128);
		} else {
			springTexture = new ThumbnailBlur(UiUtils.loadAssetBitmap(view.getContext(),"res/sydalia/spring128h.png"), 256, 128);
		}
		winterTexture = new ThumbnailBlur(UiUtils.decodeRawResource(view.getContext(), R.drawable.winter128h), 256, 128);
		initialTexture = springTexture;
		glView.loadTexture(winterTexture);
		glView.loadTexture(springTexture);
		springDrawable = new QuadShape(0, 0, 1, 1, 1, 1, 1);
		fadeDrawable = new FadeQuad(0, 0, 1, 1, 1, 1, 1);
		// Starting on winter means the first active surface change fades from winter to spring.
		currentTexture = winterTexture;
	}

	@Override
	public boolean update(MainGlView view, float timeDelta) {
		boolean anim;
		// Returns true only while a fade is running, advancing it by timeDelta.
		if (transitionTime >= transitionDuration) {
			anim = false;
		} else {
			anim = true;
			transitionTime += timeDelta;
		}
		return anim;
	}

	@Override
	public void onSurfaceChanged(MainGlView view) {
		if(view.isActive()) {
			if(this.currentTexture != this.springTexture) {
				this.previousTexture = this.currentTexture;
				this.currentTexture = springTexture;
				transitionTime = 0.0f;
			}
		}
		else {
			if(this.currentTexture != this.winterTexture) {
				this.previousTexture = this.currentTexture;
				this.currentTexture = winterTexture;
				transitionTime = 0.0f;
			}
		}
		if(!glView.bindTexture(this.currentTexture)) {
			return;
		}
		springDrawable.draw();
		if (transitionTime < transitionDuration) {
			// Alpha falls linearly from 1 to 0; with transitionTime 0.5 and duration 2, alpha is 1
			// - 0.25 = 0.75.
			float alpha = 1 - transitionTime / transitionDuration;
			if (view.bindTexture(previousTexture)) {
				fadeDrawable.drawWithAlpha(alpha);
			}
		}
	}

	@Override
	protected void layout() {
		// For width 400, spriteWidth is 600 and spriteHeight 150.
		spriteWidth = (int) (width * 1.5f);
		spriteHeight = (int) (spriteWidth * 0.25f);
	}
}
