package com.sydalia.ui.openGl;

/**
 * Quad of one row of a list page; set up and drawn like a grid cell.
 */
public class ListQuad extends GridQuad {
}
