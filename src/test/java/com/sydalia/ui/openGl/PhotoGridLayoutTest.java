/*
 * Checks the grid layout of an opened file group at unit density: where each cell lands, what a
 * point hits, how many items a card stacks and how selection lists stay sorted. Each test builds a
 * group of numbered picture paths, lays it out at a given width and height and reads the resulting
 * items.
 */
package com.sydalia.ui.openGl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import testsupport.AppTestCase;

/** Layout maths and selection of an opened group (what a tap hits and what delete/upload take). */
public class PhotoGridLayoutTest extends AppTestCase {
	/**
	 * Density and item size are static and shared by every layout, so they are set before each
	 * test to keep the pixel arithmetic below fixed.
	 */
	@Before
	public void unitDensity() {
		MainGlView.density = 1f;
		PhotoGridLayout.ITEM_WIDTH = 96;
		PhotoGridLayout.ITEM_HEIGHT = 72;
	}

	@Test
	public void gridCellsFillColumnsWithEvenGaps() {
		PhotoGridLayout grid = layout(PhotoGridLayout.GRID_MODE, 9, 480);
		// cells 116 x 92; 4 columns in 480 leave 16 px for 5 gaps of 3.2; 10 px inset, 30 px header
		assertEquals(9, grid.gridItems.size());
		// 10 px inset plus one 3.2 px gap gives 13.2.
		assertEquals(13.2f, grid.gridItems.get(0).x, 1e-3);
		// 10 px inset, 30 px header and one gap: 43.2.
		assertEquals(43.2f, grid.gridItems.get(0).y, 1e-3);
		PhotoGridLayout.GridItem sixth = grid.gridItems.get(5); // row 1, column 1
		// Row and column are 1 with four columns: 13.2 + 116 + 3.2 = 132.4, and 43.2 + 92 + 3.2 =
		// 138.4 for the y below.
		assertEquals(132.4f, sixth.x, 1e-3);
		assertEquals(138.4f, sixth.y, 1e-3);
		// The hit box is the 96 x 72 item, not the 116 x 92 cell: x runs from 132.4 to 228.4, so
		// 228 hits and 229 misses.
		assertTrue(sixth.contains(228, 210)); // edges are inside
		assertFalse(sixth.contains(229, 210));
		assertEquals(sixth.texture, grid.getDataSource().getItem(5));

		PhotoGridLayout flat = layout(PhotoGridLayout.FLAT_MODE, 5, 480); // tiles get a label row
		assertEquals(6.4f + 122f + 40f, flat.gridItems.get(4).y, 1e-3);

		PhotoGridLayout stack = layout(PhotoGridLayout.GRID_MODE, 9, 480);
		stack.buildPageItems();
		assertEquals(6, stack.pageItems.size()); // a card stacks at most six
	}

	@Test
	public void selectionStaysSortedAndDeselects() {
		PhotoGridLayout grid = layout(PhotoGridLayout.GRID_MODE, 6, 480);
		ArrayList<Integer> sel = grid.selectedIndices;
		grid.setItemSelected(true, 4, sel);
		grid.setItemSelected(true, 1, sel);
		grid.toggleItemSelected(3, sel);
		// Indices added as 4, 1 and then 3 still read in ascending order.
		assertEquals(Arrays.asList(1, 3, 4), sel);
		grid.toggleItemSelected(3, sel);
		grid.setItemSelected(false, 4, sel);
		assertEquals(Arrays.asList(1), sel);
		assertTrue(grid.gridItems.get(1).selected);
		assertFalse(grid.gridItems.get(4).selected);
		grid.setSelectedItems(false, sel);
		assertFalse(grid.gridItems.get(1).selected);
	}

	/**
	 * Builds a group of count items, /p/0.jpg upward, and lays it out at the given width and a
	 * height of 800.
	 */
	private static PhotoGridLayout layout(int mode, int count, float width) {
		FileGroup group = new FileGroup("g");
		for (int i = 0; i < count; i++) group.addItem(new FileItem("/p/" + i + ".jpg"));
		PhotoGridLayout page = new PhotoGridLayout();
		page.mode = mode;
		page.setDataSource(group);
		page.buildGridItems(width, 800);
		return page;
	}
}
