package com.sydalia.ui.openGl;

/**
 * Quad of the panel behind an opened page; set up and drawn like a grid cell.
 */
public class PanelQuad extends GridQuad {
}
