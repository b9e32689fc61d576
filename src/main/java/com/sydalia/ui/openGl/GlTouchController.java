/*
 * Turns raw touches on the GL view into scrolling, focus and navigation for a two-level file
 * browser. handleTouch records each event, runs its own down/move/up handling, then feeds the same
 * event to a GestureDetector, so the tap, fling and long-press callbacks see hit results already
 * stored. View mode 0 shows groups, and selectedIndex is the group under the finger. Mode 1 shows
 * the contents of focusedIndex, with per-cell press flags, multi-selection through the selection
 * menu, and taps that start other activities. Scroll position is shared through the FlingScroller,
 * whose offset converts to pixels as offset times view height divided by 10.
 */
package com.sydalia.ui.openGl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.id.parastar.mv007.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.PIC.ImageSwitcher;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.zennora.set.Preferencetest;
import com.zennora.set.QuickSetupAct;
import com.zennora.set.SetMobileAct;

import java.io.File;
import java.util.ArrayList;

public class GlTouchController implements GestureDetector.OnGestureListener {
	MainGlView glView;
	private long lastEventTime;
	private int touchX;
	private int touchY;
	private int action;

	/**
	 * Supplies the view mode, current view and selection menu that steer every handler.
	 */
	private FileGridScene viewState;
	FlingScroller scroller;
	/**
	 * Group whose contents are shown in mode 1, or -1 before any group has been opened.
	 */
	public int focusedIndex;

	/**
	 * Position of the last down, used as the origin for drag distance in onTouchMove.
	 */
	private float downX, downY;
	private boolean dragging;
	/**
	 * Set once a drag passes 10 pixels on either axis.
	 */
	private boolean moved;

	private Context context;

	/**
	 * Groups in screen order; selectedIndex and focusedIndex are indices into this list.
	 */
	private ArrayList<PhotoGridLayout> items;
	private GestureDetector gestureDetector;
	/** Selected menu item index */
	int selectedIndex;

    public GlTouchController(Context context, FileGridScene view, FlingScroller scroller, MainGlView glView, ArrayList<PhotoGridLayout> items) {
        super();
        this.glView = glView;
        this.viewState = view;
        this.scroller = scroller;
        this.focusedIndex = -1;
        this.context = context;
        this.items = items;
        // Long-press detection is switched on so onLongPress can toggle selection mode.
        this.gestureDetector = new GestureDetector(context, this);
        this.gestureDetector.setIsLongpressEnabled(true);
    }

	private float scrollAccum = 0f;
    /**
     * Animates the selected group's own scrollOffset in mode 0. While pendingRefresh holds, it
     * rises toward flingFactor; once the group is stale, it falls back to 0, after which stale is
     * cleared. With flingFactor 1, scrollOffset 0.8 and delta 0.3, the value reaches 1.1 and is
     * clipped to 1. A render is requested only when the value changed.
     */
    public void scrollBy(float delta)
    {
    	scrollAccum += delta;
    	boolean needRedraw = false;
    	
		if(viewState.getMode() == 0 && selectedIndex != -1 && selectedIndex < items.size())
		{
			PhotoGridLayout item = items.get(selectedIndex); 		
			if(item.pendingRefresh)
			{				
				if(item.scrollOffset < item.flingFactor)
				{
					item.scrollOffset+= delta;
					if(item.scrollOffset > item.flingFactor)
						item.scrollOffset = item.flingFactor;
					needRedraw = true;
				}
			}
			else if (item.stale) {
				if(item.scrollOffset > 0)
				{
					// A delta larger than the remaining offset lands exactly on 0 instead of going
					// negative.
					if(item.scrollOffset > delta)
					{
						item.scrollOffset -= delta;
					}
					else {
						item.scrollOffset = 0;						
					}
					
					needRedraw = true;
				}
				else{
					// The flag is cleared one call after the offset reaches 0, and that call
					// requests no redraw.
					item.stale = false;
				}
			}
		}
    	
    	if(needRedraw)
    	{
    		glView.requestRender();
    	}
    }

	/**
	 * getAction is compared unmasked, so multi-pointer actions carry index bits, fall into default
	 * and reach only the gesture detector.
	 */
	public boolean handleTouch(MotionEvent event) {
		this.touchX = (int) event.getX();
		this.touchY = (int) event.getY();
		this.action = event.getAction();

		// Gather elapsed time between touch events (in seconds)
		final long now = SystemClock.elapsedRealtime();
		final long eventElapsed = now - this.lastEventTime;
		this.lastEventTime = now;
		// Milliseconds since the previous event become seconds: a 250 ms gap gives 0.25.
		final float eventTime = eventElapsed * 0.001f;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			this.lastEventTime = now;
			onTouchDown(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(touchX, touchY, eventTime);
			break;
		case MotionEvent.ACTION_UP:
			// An up arriving while dragging is false first runs the down hit test, so
			// selectedIndex and the press flags are set before the up handling clears them.
			if(!dragging)
				onTouchDown(touchX, touchY);
			onTouchUp(touchX, touchY, eventTime);
			break;
		default:
			break;
		}
		// Fed last, after onTouchDown has set selectedIndex and focusIndex, which onSingleTapUp
		// and onLongPress then read.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Starts a gesture: records the origin, stops any fling without losing its progress, and
	 * hit-tests at the touch point shifted by the scroll offset. Mode 0 puts the group under the
	 * finger into selectedIndex. Mode 1 marks the touched list or grid cell as pressed and
	 * focused; while the selection menu is in mode 1, it also toggles that cell's selection and
	 * updates the menu title.
	 */
	private void onTouchDown(int x, int y)
	{
		downX = x;
		downY = y;
		this.dragging = true;
		this.moved = false;
		
		// A drag target is committed in onTouchUp only after a move passes the 10 pixel threshold.
		scroller.targetOffset = 0;
		
		if(scroller.flinging)
		{
			// The fling's last step is folded into offset before stopping, as computeStep does
			// when a fling ends, so content stays where it was last drawn.
			float last = scroller.lastStep;
			scroller.offset += last;
			scroller.flinging = false;
		}
		
		if(viewState.getMode() == 0)
		{
			selectedIndex = -1;
			for(int i=0; i<items.size(); i++) {
				// Hit rectangles are in unscrolled coordinates, so the scroll in pixels is removed
				// from y. Offset -1 on a 1000 pixel view is -100 pixels, so y+100 is tested.
				if(items.get(i).contains(x, y - (int)(scroller.offset * this.glView.getHeight()/10.f)))
				{
					selectedIndex = i;
					break;
				}
			}
			
			if(selectedIndex != -1)
			{
				PhotoGridLayout item = items.get(selectedIndex);
				item.markDirty();
			}
		}
		else if(viewState.getMode() == 1 && focusedIndex >=0 && focusedIndex < items.size()) {
			PhotoGridLayout item = items.get(selectedIndex);
			int scrollY = (int)(scroller.offset * this.glView.getHeight()/10.f);
			
			item.focusIndex = -1;
			if(item.mode == PhotoGridLayout.LIST_MODE)
			{
				ArrayList<PhotoGridLayout.ListItem> list = item.listItems;
				for (int i = 0; i < list.size(); i++) {
					PhotoGridLayout.ListItem li = list.get(i);
					if (li.contains(x, y - scrollY)) {
						li.pressed = true;
						item.focusIndex = i;
						SelectionMenu menu = viewState.getSelectionMenu();
						// Menu mode 1 is selection mode: a press then toggles the cell's
						// membership in selectedIndices rather than only focusing it.
						if (menu.getMode() == 1) {
							item.toggleItemSelected(item.focusIndex, item.selectedIndices);
							menu.updateSelectionTitle(item.selectedIndices.size());
						}
						break;
					}
				}
			}
			else if(item.mode == PhotoGridLayout.GRID_MODE)
			{
				ArrayList<PhotoGridLayout.GridItem> list = item.gridItems;
				for (int i = 0; i < list.size(); i++) {
					PhotoGridLayout.GridItem gi = list.get(i);
					if (gi.contains(x, y - scrollY)) {
						gi.pressed = true;
						item.focusIndex = i;
						SelectionMenu menu = viewState.getSelectionMenu();
						if (menu.getMode() == 1) {
							item.toggleItemSelected(item.focusIndex, item.selectedIndices);
							menu.updateSelectionTitle(item.selectedIndices.size());
						}
						break;
					}
				}
			}
			else if(item.mode == PhotoGridLayout.FLAT_MODE){
				ArrayList<PhotoGridLayout.GridItem> list = item.gridItems;
				for (int i = 0; i < list.size(); i++) {
					PhotoGridLayout.GridItem gi = list.get(i);
					if (gi.contains(x, y - scrollY)) {
						gi.pressed = true;
						item.focusIndex = i;
						break;
					}
				}
			}
			
		}
	}

	/**
	 * Turns the drag distance into a target offset without touching offset itself. Scrolling
	 * happens only when the current view is 1 and a group is focused. The group's getOverScroll
	 * result is then the lowest allowed offset, and the target is clamped between that value and
	 * 0. In every other case minTargetOffset stays -1 and the move is ignored.
	 */
	private void onTouchMove(int x,int y,float eventTime)
	{
		float minTargetOffset = -1.0f;
		if (dragging) {
			if(viewState.getCurrentMode() == 1)
			{
				if(focusedIndex == -1)
				{
					return;
				}
				else
				{
					PhotoGridLayout item = items.get(focusedIndex);
					minTargetOffset = item.getOverScroll(glView);
				}
			}
			
			// -1 means the current view cannot be scrolled
			if (minTargetOffset == -1.0f)
				return;

			// Signs are flipped so that dragging the finger up gives a positive dy.
			float dx = -(x - downX);
			float dy = -(y - downY);

			// Moves under 10 pixels on both axes count as a tap and leave targetChanged as it was.
			if (Math.abs(dx) >= 10.0f || Math.abs(dy) >= 10.0f) {
				moved = true;
				scroller.targetChanged = true;	
			}

			// dy pixels become offset units of a tenth of the view height. A 100 pixel drag up on
			// a 1000 pixel view puts the target 1 below the offset held at touch down.
			scroller.targetOffset = scroller.offset - 1.0f * dy * 10.f / this.glView.getHeight();
			// 0 is the top of the content; positive targets would scroll above it.
			if(scroller.targetOffset >0)
				scroller.targetOffset = 0;
			
			if(scroller.targetOffset < minTargetOffset)
				scroller.targetOffset = minTargetOffset;
		}
	}

	/**
	 * Ends a gesture. It commits the drag target to offset if a move crossed the threshold. In
	 * mode 0 it starts the return of the selected group's scrollOffset by marking the group stale;
	 * in mode 1 it clears the pressed flag on the focused cell.
	 */
	public void onTouchUp(int x, int y, float eventTime) {
		if (scroller.targetChanged) {
			scroller.offset = scroller.targetOffset;
			scroller.targetChanged = false;
		}
		
		if(viewState.getMode() == 0)
		{
			if (selectedIndex != -1 && selectedIndex < items.size()) {
				PhotoGridLayout item = items.get(selectedIndex);
				// Switching from pendingRefresh to stale makes later scrollBy calls shrink
				// scrollOffset back to 0.
				item.pendingRefresh = false;
				item.stale = true;
			}
		}
		else if(viewState.getMode() == 1 && focusedIndex != -1 && focusedIndex < items.size()) {
			PhotoGridLayout item = items.get(selectedIndex);
			
			if(item.mode == PhotoGridLayout.LIST_MODE)
			{
				ArrayList<PhotoGridLayout.ListItem> list = item.listItems;
				if(item.focusIndex != -1 && item.focusIndex < list.size())
				{
					PhotoGridLayout.ListItem li = list.get(item.focusIndex);
					li.pressed = false;
				}
			}
			else if(item.mode == PhotoGridLayout.GRID_MODE)
			{
				ArrayList<PhotoGridLayout.GridItem> list = item.gridItems;
				if(item.focusIndex != -1 && item.focusIndex < list.size())
				{
					PhotoGridLayout.GridItem li = list.get(item.focusIndex);
					li.pressed = false;
				}
			}
			else if(item.mode == PhotoGridLayout.FLAT_MODE)
			{
				ArrayList<PhotoGridLayout.GridItem> list = item.gridItems;
				if(item.focusIndex != -1 && item.focusIndex < list.size())
				{
					PhotoGridLayout.GridItem li = list.get(item.focusIndex);
					li.pressed = false;
				}
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Reports the down as consumed; the real down handling has already run in onTouchDown.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings scroll only the contents view; the detector's vertical velocity starts the
		// scroller.
		if (viewState.getMode() == 1) {
			scroller.fling(velocityY);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		if (viewState.getMode() == 1 && focusedIndex != -1 && focusedIndex < items.size()) {
			PhotoGridLayout item = items.get(focusedIndex);
			if (item.mode != PhotoGridLayout.FLAT_MODE) {
				if (item.focusIndex != -1) {
					ArrayList<Integer> selectedIndices = item.selectedIndices;
					SelectionMenu menu = viewState.getSelectionMenu();
					if (menu.getMode() == 0) {
						item.setItemSelected(true, item.focusIndex, selectedIndices);
						menu.updateSelectionTitle(selectedIndices.size());
						menu.setMode(1);
						menu.release();						
					} else {
						item.setSelectedItems(false, selectedIndices);
						// Emptied after setSelectedItems has unmarked the same indices, so the
						// cells lose their flag before the list is cleared.
						selectedIndices.clear();
						menu.setMode(0);						
					}
					
					glView.requestRender();
				}
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		
		// Acts on what onTouchDown chose. A selectedIndex of -1 means the last down in overview
		// mode hit no group, so the tap does nothing.
		if(selectedIndex == -1)
			return true;
		
		if (viewState.getMode() == 0) {
			
			// Leaving one group for another hides at most the first six slot items of the old
			// group and rescales their spin by scale divided by alpha.
			if(focusedIndex != selectedIndex && focusedIndex != -1 && focusedIndex < items.size())
			{
				PhotoGridLayout preItem = items.get(focusedIndex);
				ArrayList<PhotoGridLayout.SlotItem> list = preItem.pageItems;
				int size = list.size();
				if(size > 6)
					size = 6;
				
				for (int i = 0; i < size; i++) {
					PhotoGridLayout.SlotItem slotItem = list.get(i);
					slotItem.visible = false;
					slotItem.spin = slotItem.spin * slotItem.scale / slotItem.alpha;
				}
			}
			
			focusedIndex = selectedIndex;
			PhotoGridLayout item = items.get(focusedIndex);
			if (item.mode == PhotoGridLayout.FLAT_MODE) {
				FileGroup group = item.getDataSource();
				{
					// Single-item flat groups act as shortcuts. A matching root path starts its
					// screen and returns before setViewMode(1), so the browser stays in mode 0.
					if (group.getItemCount() == 1) {
						if (group.getRootPath().equals(WifiFileLoader.fileManagerName)) {
							Intent intent = new Intent(glView.getContext(), FileAct_Imi.class);
							intent.putExtra(FileAct_Imi.EXTRA_TYPE,
									(byte) 1);
							glView.getContext().startActivity(intent);
							return true;
						} else if(group.getRootPath().equals("HTTP Share")){
							Intent intent = new Intent(glView.getContext(), HttpShareLoginAct.class);
							glView.getContext().startActivity(intent);
							return true;
						} else if (group.getRootPath().equals("WIFI Camera")) {
							MediaListLoader.launchCamera(context);
							return true;
						} else if (group.getRootPath().equals("Debug")) {
							Intent intent = new Intent(glView.getContext(), Preferencetest.class);
							glView.getContext().startActivity(intent);
							return true;
						}
					}
				}
			}
			
			// Any other group, including a single-item group with an unmatched path, opens in
			// contents mode.
			viewState.setMode(1);
		} else if (viewState.getMode() == 1 && focusedIndex != -1 && focusedIndex < items.size()) {
			// press item

			// If in selection state, don't process press event
			if (viewState.getSelectionMenu().getMode() != 0) {
				return true;
			}

			// In contents mode, outside selection mode, a grid cell opens the image viewer at that
			// index and a flat cell starts the screen matching its path; list cells do nothing.
			PhotoGridLayout item = items.get(selectedIndex);
			if (item.mode == PhotoGridLayout.LIST_MODE) {
			} else if (item.mode == PhotoGridLayout.GRID_MODE) {
				ArrayList<PhotoGridLayout.GridItem> list = item.gridItems;
				if (item.focusIndex != -1 && item.focusIndex < list.size()) {
					{
						Intent intent = new Intent(glView.getContext(), ImageSwitcher.class);
						ArrayList<PhotoGridLayout.GridItem> lst = new ArrayList<PhotoGridLayout.GridItem>();

						// The viewer reads the group from this static field, so it is set before
						// the activity starts; only the index travels in the intent.
						ImageSwitcher.fileStore = item.getDataSource();

						intent.putExtra("index", item.focusIndex);

						glView.getContext().startActivity(intent);

						// Focus is dropped after launching so the cell is not acted on again.
						item.focusIndex = -1;
					}

				}
			} else if (item.mode == PhotoGridLayout.FLAT_MODE) {
				ArrayList<PhotoGridLayout.GridItem> list = item.gridItems;
				if (item.focusIndex != -1 && item.focusIndex < list.size()) {
					PhotoGridLayout.GridItem gridItem = list.get(item.focusIndex);
					FileItem fileItem = gridItem.texture;
					if(fileItem.path.equals(WifiFileLoader.routerSetupName))
					{
						

	                      // The Wi-Fi setup entry opens a different screen depending on the server
	                      // environment held in UiUtils.
	                      if(UiUtils.environment==UiUtils.ServerEnv.prod_LTE){	                    	  
	                    	  Intent intent = new Intent(glView.getContext(), Preferencetest.class);
	  						glView.getContext().startActivity(intent);
	        			}else{
	        				  Intent intent = new Intent(glView.getContext(), QuickSetupAct.class);
	        				  intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
	        				  glView.getContext().startActivity(intent);	        				
	        			}
					}
					else if(fileItem.path.equals(WifiFileLoader.wirelessSettingName))
					{
						Intent intent = new Intent(glView.getContext(), SetMobileAct.class);
						glView.getContext().startActivity(intent);
					}
					else if(fileItem.path.equals(WifiFileLoader.smsFolderName))
					{
						Intent intent = new Intent(glView.getContext(), CommonActivity.class);
						intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SMSLayout.ordinal());
						glView.getContext().startActivity(intent);
					}
					else if(fileItem.path.equals(WifiFileLoader.wirelessStorageName))
					{
						Intent intent = new Intent(glView.getContext(), FileAct_Imi.class);
						intent.putExtra(FileAct_Imi.EXTRA_TYPE, (byte) 1);
						glView.getContext().startActivity(intent);
					} else if(fileItem.path.equals("HTTP Share"))
					{
						Intent intent = new Intent(glView.getContext(), HttpShareLoginAct.class);
						glView.getContext().startActivity(intent);
					} else if(fileItem.path.equals("SETTING"))
					{
						Intent intent = new Intent(glView.getContext(), Preferencetest.class);
						glView.getContext().startActivity(intent);
					} else if(fileItem.path.equals("HELP"))
					{
						Intent intent = new Intent(glView.getContext(), CommonActivity.class);
						intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_HELP.ordinal());
	                	glView.getContext().startActivity(intent);
					} else if(fileItem.path.equals("CLEAR"))
					{
						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Posted to the activity's UI thread so the dialog is built there,
								// whatever thread delivered the tap; this relies on context being
								// an Activity.
								showClearDialog();
							}
							
						});
					}
					
					// Reset after every flat tap, whether or not a path matched.
					item.focusIndex = -1;
				}
			}
		}

		return true;
	}
	
	/**
	 * Asks for confirmation and, on confirm, deletes every entry directly inside the folder
	 * returned by UiUtils.getCurrentPath; cancel only closes the dialog.
	 */
	private void showClearDialog() {
    	AlertDialog onImageClickInfoBox = new AlertDialog.Builder(context)
    		.setMessage(context.getString(R.string.clear_thumb))
    		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(
                	DialogInterface dialog, 
                	int whichButton) {
                		String t=UiUtils.getCurrentPath();                        		
                		File thumb_path = new File(t);
                		if(thumb_path.exists()){   
                                // listFiles gives null when the path is not a directory or cannot
                                // be read, hence the check.
                                File[] files = thumb_path.listFiles();
                                if(files != null){
                                	for(int i=0;i<files.length;i++){
                                		// File.delete removes only files and empty folders; a
                                		// non-empty subfolder stays, and failures are not
                                		// reported.
                                		files[i].delete();
                                	}
                                }
                		}		
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(
                	DialogInterface dialog, 
                	int whichButton) {
                }
            })
            .create();
        onImageClickInfoBox.show();
    }

}
