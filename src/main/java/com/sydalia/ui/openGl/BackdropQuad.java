package com.sydalia.ui.openGl;

/**
 * Quad drawn behind a grid cell (the card backdrop); same geometry as the cell itself.
 */
public class BackdropQuad extends GridQuad {
}
