/*
 * Abstract GL element whose view-attach and resize hooks do nothing until a subclass overrides
 * them.
 */
package com.sydalia.ui.openGl;

public abstract class BaseOverlay extends GlElement {
    @Override
    public void onAttachView(MainGlView view) {

    }

    public void resize(MainGlView view, int width, int height) {

    }
}
