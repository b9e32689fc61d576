/*
 * Holds one breadcrumb's label, sprite, position and two quads: one normal and one enlarged for
 * highlighting.
 */
package com.sydalia.ui.openGl;

public class Crumb {
    TextLabel labelSprite;
    String label;
    QuadShape normalQuad = null;
    QuadShape highlightQuad = null;
    /**
     * The highlight quad is 1.2 times the sprite, shifted back by a tenth of each side so it stays
     * centred: a 100-wide sprite at x 20 gives a 120-wide quad at x 10. Hit width comes from the
     * text size, not the sprite.
     */
    public void layout(MainGlView view) {
        normalQuad = new QuadShape(x, y, labelSprite.width, labelSprite.height, view.getWidth(), view.getHeight());
        
        float xPos = labelSprite.width * 0.20000005f / 2;
        float yPos = labelSprite.height * 0.20000005f / 2;
        highlightQuad = new QuadShape(x - xPos, y - yPos,
                labelSprite.width * 1.2f, labelSprite.height * 1.2f, view.getWidth(), view.getHeight());

        width = labelSprite.textWidth;
        height = labelSprite.textHeight;
        
    }
    public float x, y;
    public float width = 0, height = 0;
    
    public boolean contains(float x_, float y_) {
        if(x_ < x) {
            return false;
        } else if(x_ > (x + width)) {
            return false;
        }
        
        return true;
    }
}
