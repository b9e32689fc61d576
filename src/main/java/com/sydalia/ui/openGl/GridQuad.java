package com.sydalia.ui.openGl;

/**
 * Textured quad of one grid cell, centred on the origin in world units; callers move it with
 * MatrixStack before draw(). It is the TexturedQuad of the cell placed in the middle of the
 * surface, so setup needs the surface size.
 */
public class GridQuad {
    private TexturedQuad quad;

    /**
     * w by h pixels on a screenW by screenH surface, e.g. 192x144 on 1280x720 (aspect 1.78) gives
     * a half-width of 192/1280*5*1.78 = 1.33 and a half-height of 144/720*5 = 1.
     */
    public void setup(float w, float h, float screenW, float screenH) {
        quad = new TexturedQuad((screenW - w) / 2, (screenH - h) / 2, 0, w, h, screenW, screenH, false);
    }

    /**
     * Draws with ShaderProgram and the current MatrixStack matrix; the texture must be bound.
     */
    public void draw() {
        quad.draw();
    }
}
