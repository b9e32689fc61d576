/*
 * Shows each file group in MainGlView.sources as a card in a GL scene (mode 0), and in mode 1
 * shows the one group at controller.selectedIndex as a grid of items that can be selected, deleted
 * or uploaded. update() is the per-frame step: it sizes items, keeps the static pages list in step
 * with sources, advances the spin and brightness counters read by drawPageItems and drawGridItems,
 * and moves the camera for the opened page. onDraw then draws every card in mode 0 or the opened
 * page in mode 1. Server work runs on new threads with Apache HttpClient, list and texture changes
 * are queued to the GL thread through glView.queueEvent, and dialogs and toasts are posted to the
 * UI thread through runOnUiThread.
 */
package com.sydalia.ui.openGl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.velrerio.media.Vector3;
import com.velrerio.media.au;
import com.velrerio.media.bb;
import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.UnifiedFile;
import com.sydalia.ui.file.download.DownloadListener;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.file.download.ProgressDialog2;
import com.sydalia.ui.file.download.TransferListener;
import com.sydalia.ui.file.download.UploadProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Implements both listener interfaces itself, so download and upload code report progress, titles,
 * status and cancellation through the callbacks at the end of this class, each of which forwards
 * its work to a dialog on the UI thread.
 */
public final class FileGridScene extends BaseOverlay implements DownloadListener, TransferListener {
	private SelectionMenu selectionMenu;
	/**
	 * viewLayout and defaultLayout are both cast to com.velrerio.media.y in changeMode and
	 * applyLayout, so the layout passed to the constructor, and any layout passed to applyLayout,
	 * must be of that type or a ClassCastException follows.
	 */
	private final com.velrerio.media.aj viewLayout;
	private final com.velrerio.media.v itemLayout;
	private final com.velrerio.media.s viewBounds;
	private final com.velrerio.media.t camera;
	private final com.velrerio.media.u itemRenderer;
	private final GlTouchController controller;
	private MainGlView glView;
	private Context context;
	SeasonSprite seasonSprite;
	
	private float scrollX = 0f;
	private float scrollY = 0f;
	/**
	 * Set by changeMode only on a switch from mode 0 to mode 1, and cleared when changeMode goes
	 * back to mode 0.
	 */
	private boolean pendingDrag = false;

	/**
	 * Wires the selection menu buttons and builds the camera, renderer and touch controller over
	 * the static buffers; because pages, tileSlots and tileStates are static, every instance of
	 * this scene shares them.
	 */
	public FileGridScene(Context ctx, int width, int height, com.velrerio.media.aj lay, MainGlView view) {
		viewWidth = width;
		viewHeight = height;
		seasonSprite = new SeasonSprite(this, view);
		context = ctx;
		glView = view;
		// progressDialog serves the download callbacks (showProgress, onStatus, setFileName);
		// uploads use the separate uploadDialog, which is created later by obtainUploadDialog.
		progressDialog = new ProgressDialog2(ctx);

		// tileStates is a static array of exactly 96 entries, so this loop bound must match its
		// size; each construction replaces all 96 entries.
		com.velrerio.media.p[] states = tileStates;
		for (int i = 0; i < 96; i++)
			states[i] = new com.velrerio.media.p();

		viewLayout = lay;
		viewBounds = new com.velrerio.media.s(0, 0, width, height);
		itemLayout = new com.velrerio.media.v(width, height);

		visibleRange.a(-1, -1);
		focusRange.a(-1, -1);
		dragRange.a(-1, -1);
		hitRange.a(-1, -1);
		// anchor and offsetVector must start equal, since applyLayout returns without doing
		// anything while the two differ.
		anchor.set(0f, 0f, 0f);
		offsetVector.set(0f, 0f, 0f);
		selectionA.c();

		mediaItems = new ArrayList<au>();

		selectionMenu = new SelectionMenu(ctx, view);
		selectionMenu.setContext(ctx);
		selectionMenu.setController(this);
		// Going by the code, the upload button reloads the remote listing and the account button
		// only shows the activity's loading dialog.
		selectionMenu.getUploadButton().setOnClick(new Runnable() {
			@Override
			public void run() {
				FileGridScene.this.refreshRemoteList();
			}
		});
		selectionMenu.getAccountButton().setOnClick(new Runnable() {
			@Override
			public void run() {
				FileGridScene.this.showAccountDialog();
			}
		});

		camera = new com.velrerio.media.t(viewBounds);
		itemRenderer = new com.velrerio.media.u(ctx, viewBounds, itemLayout, slotBuffer, tileSlots, tileStates);
		// The controller shares scrollState and the static pages list, so controller.selectedIndex
		// is a position in pages and must be reset to -1 whenever that page is removed.
		controller = new GlTouchController(ctx, this, scrollState, glView, pages);
	}

	/**
	 * False outside mode 1 and for a selection of -1 or past the end of pages, which can happen
	 * after pages shrink; otherwise it reports isRemote of the selected page's group.
	 */
	public boolean hasRemoteSelection() {
		if (mode == 1) {
			int idx = controller.selectedIndex;
			return idx > -1 && idx < pages.size() && pages.get(idx).getDataSource().isRemote();
		} else
			return false;
	}

	public GlTouchController getController() {
		return controller;
	}

	/**
	 * Casts context to Activity and MainActivity, so this works only when the scene was built with
	 * the main activity as its context.
	 */
	private void showAccountDialog() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((MainActivity) context).showLoadingDialog();
			}
		});
	}

	/**
	 * Three threads take part: the UI thread shows a cancelable loader, a new worker thread pages
	 * through the server listing, and a GL-thread event merges the result into the remote group.
	 * Each return path dismisses the loader and shows a success or failure toast.
	 */
	private void refreshRemoteList() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.showCancelableLoader(context, "", context.getString(R.string.please_wait));
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (MainActivity.isServerUrlUnset()) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.dismissAll();
							Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}

				// In the prod_LTE environment the listing URL gets an extra wxml/ segment after
				// the server URL; other environments append the file name to the server URL
				// directly. deleteSelected makes the same choice.
				String base = UiUtils.environment == UiUtils.ServerEnv.prod_LTE ? MainActivity.getServerUrl() + "wxml/"
						: MainActivity.getServerUrl();
				String url = base + "sd_show_curr.xml";
				ArrayList<FileInfo[]> chunks = new ArrayList<>();
				try {
					// Posts the root path with page 0, 1, 2 and so on and filter 1, stopping on a
					// non-200 status, on a body parseFileList returns null for, or on a page with
					// fewer than 100 entries; e.g. listings of 100, 100 and 37 entries take three
					// requests and give three chunks.
					int page = 0;
					do {
						HttpPost httpPost = UiUtils.createHttpPost(url);
						List<NameValuePair> parms = new ArrayList<>();
						parms.add(new BasicNameValuePair("path", File.separator));
						parms.add(new BasicNameValuePair("page", Integer.toString(page)));
						parms.add(new BasicNameValuePair("filter", "1"));
						HttpEntity entity = new UrlEncodedFormEntity(parms, "UTF-8");
						httpPost.setEntity(entity);
						// A new client is created for each page request.
						HttpClient client = UiUtils.createHttpClient();
						HttpResponse response = client.execute(httpPost);
						int statusCode = response.getStatusLine().getStatusCode();
						if (statusCode == 200) {
							FileInfo[] rs = UiUtils
									.parseFileList(EntityUtils.toString(response.getEntity(), "UTF-8"));
							if (rs == null)
								break;
							chunks.add(rs);
							// a full page of 100 entries means there may be more
							if (rs.length == 100) {
								page++;
								continue;
							}
						}
						break;
					} while (true);
				} catch (Exception ex) {
					if (ex != null)
						ex.printStackTrace();
				}
				// chunks is empty only when no page was parsed; a parsed page with zero entries
				// still counts, which leads to a merge with no files that releases every old
				// remote item.
				if (chunks.isEmpty()) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.dismissAll();
							Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					// Concatenates the chunks in request order; e.g. chunk lengths 100 and 37 give
					// total 137, with the second chunk copied from offset 100.
					int total = 0;
					for (int ci = 0; ci < chunks.size(); ci++)
						total += chunks.get(ci).length;
					int offset = 0;
					final FileInfo[] all = new FileInfo[total];
					for (int ci = 0; ci < chunks.size(); ci++) {
						FileInfo[] entry = chunks.get(ci);
						System.arraycopy(entry, 0, all, offset, entry.length);
						offset += entry.length;
					}
					// NameComparator puts greater names first, so the remote group lists names in
					// descending order.
					Arrays.sort(all, new NameComparator());

					// The merge runs on the GL thread because it releases textures and changes
					// sources and pages, which update() and onDraw() read there.
					glView.queueEvent(new Runnable() {
						@Override
						public void run() {
							// The fresh group takes the place of the old remote group; items the
							// old group already had are moved over instead of recreated, so their
							// textures survive the refresh.
							FileGroup group = new FileGroup(WifiFileLoader.imagesFolderName);

							// getOrCreateRemoteGroup returns null only when glView is not active;
							// it may also append an empty remote group to sources, which
							// mergeIntoRemoteGroup then replaces in place.
							FileGroup remote = getOrCreateRemoteGroup();
							if (remote == null) {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogUtil.dismissAll();
										Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}
							// Matches by name and path; each match is moved into the new group and
							// removed from existing, so whatever is left in existing afterwards is
							// no longer in the listing. The search is quadratic in the number of
							// entries.
							ArrayList<FileItem> existing = remote.getItems();
							boolean found = false;
							for (int i = 0; i < all.length; i++) {
								FileInfo cur = all[i];
								found = false;
								for (int pos = 0; pos < existing.size(); pos++) {
									FileItem item = existing.get(pos);
									FileInfo info = (FileInfo) item.fileInfo.target;
									if (cur.name.equals(info.name) && cur.path.equals(info.path)) {
										group.addItem(item);
										existing.remove(pos);
										found = true;
										break;
									}
								}
								if (!found) {
									// Entries new to the listing become items with sourceType 100
									// and a kind-1 task with handle 100, the same values the
									// upload methods give their new items.
									FileItem item = new FileItem();
									UnifiedFile fi = new UnifiedFile(UnifiedFile.FileType.HTTP_FILE, cur);
									item.fileInfo = fi;
									item.sourceType = 100;

									FileItemView task = new FileItemView(fi);
									task.setKind(1);
									task.handle = 100;

									item.task = task;
									group.addItem(item);
								}
							}
							// Releasing the leftover items' textures is the only cleanup they get;
							// they are not carried into the new group.
							for (int i = 0; i < existing.size(); i++) {
								FileItem en = existing.get(i);
								en.task.release();
							}
							// mergeIntoRemoteGroup also points any page showing the old remote
							// group at the new one, so updateGroup below finds that page by
							// identity.
							mergeIntoRemoteGroup(group);
							// An empty group keeps its default type; updateGroup then removes its
							// page, or adds none, since it has no items.
							if (group.getItemCount() > 0) {
								group.type = FileGroup.TYPE_LOCAL;
								group.updateLabelTruncated(true);
							}
							updateGroup(group);
							glView.requestRender();

							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtil.dismissAll();
									Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				}
			}
		}).start();
	}

	public SelectionMenu getSelectionMenu() {
		return selectionMenu;
	}

	/**
	 * Registers the scene in all four of the view's layer lists, with the season sprite registered
	 * before it and the selection menu after it.
	 */
	@Override
	public void attach(MainGlView view, MainGlView.LayerLists layers) {
		seasonSprite.attach(view,layers);
		layers.layers.add(this);
		layers.overlays.add(this);
		layers.underlays.add(this);
		layers.pending.add(this);
		selectionMenu.attach(view, layers);
	}

	@Override
	protected void layout() {
		selectionMenu.setSize(width, height);
		settleTime = 0;

		if (glView != null) {
			glView.requestRender();
		}
	}

	public int getMode() {
		return mode;
	}
	
	/**
	 * Returns the same field as getMode: 0 draws every card, 1 the opened group, while 2 and 3 are
	 * only set through changeMode and draw nothing in onDraw.
	 */
	public int getCurrentMode(){
		return mode;
	}

	public EntryList getSelectedEntry() {
		int sel = controller.selectedIndex;
		if (sel == -1 || sel >= pages.size())
			return null;

		PhotoGridLayout page = pages.get(sel);
		EntryList list = new EntryList();
		list.addEntry(page.getDataSource(), sel);
		return list;
	}

	public float getScrollOffset() {
		return scrollState.dragBase;
	}

	/**
	 * Switches between the card view (0) and an opened group (1) and resets the counters the
	 * target mode animates with: leaving mode 1 sets grid brightness back to 0 so the next opening
	 * fades in again, and returning to mode 0 sets each slot item's spin to 0 so the cards animate
	 * back from their grid positions.
	 */
	public void setMode(int mode2) {
		if (mode == mode2)
			return;

		scrollState.reset();
		boolean flag = false;

		// Leaving mode 0 marks every slot item selected so drawing starts its spin, and pushes the
		// opened page's title as a breadcrumb.
		if (mode == 0) {
			for (int i = 0; i < pages.size(); i++) {
				ArrayList<PhotoGridLayout.SlotItem> sis = pages.get(i).pageItems;
				for (int j = 0; j < sis.size(); j++) {
					PhotoGridLayout.SlotItem si = sis.get(j);
					si.selected = true;
					si.flipped = false;
					si.tilt = 0;
				}
			}
			// flag ends true only when leaving mode 0 with a valid selection whose group root
			// equals WifiFileLoader.imagesFolderName; the account button is then selected instead
			// of the upload button.
			int sel = controller.selectedIndex;
			if (sel < pages.size() && sel >= 0) {
				PhotoGridLayout page = pages.get(sel);
				getSelectionMenu().getNavBar().pushCrumb(page.getTitle());
				if (!page.getDataSource().getRootPath().equals(WifiFileLoader.imagesFolderName))
					;
				else
					flag = true;
			} else
				flag = false;
		} else if (mode == 1) {
			// Leaving mode 1 clears the fade state of grid and flat pages: inactive, brightness 0,
			// and kind2 set to KIND_NONE unless it is KIND_TWO.
			int sel = controller.selectedIndex;
			if (sel < pages.size() && sel >= 0) {
				PhotoGridLayout page = pages.get(sel);
				if (page.mode == PhotoGridLayout.GRID_MODE || page.mode == PhotoGridLayout.FLAT_MODE) {
					ArrayList<PhotoGridLayout.GridItem> grids = page.gridItems;
					int size = grids.size();
					for (int i = 0; i < size; i++) {
						PhotoGridLayout.GridItem gi = grids.get(i);
						gi.active = false;
						if (gi.kind2 != PhotoGridLayout.KIND_TWO)
							gi.kind2 = PhotoGridLayout.KIND_NONE;
						gi.brightness = 0f;
					}
				}
			}
			// Only a return to mode 0 pops the breadcrumb and moves the cards back; any other
			// target leaves slot items untouched.
			if (mode2 == 0) {
				if (sel < pages.size() && sel >= 0) {
					PhotoGridLayout page = pages.get(sel);
					getSelectionMenu().getNavBar().popCrumb();
					if (page.mode != PhotoGridLayout.LIST_MODE) {
						ArrayList<PhotoGridLayout.GridItem> grids = page.gridItems;
						ArrayList<PhotoGridLayout.SlotItem> sis = page.pageItems;
						for (int i = 0; i < sis.size(); i++) {
							PhotoGridLayout.SlotItem si = sis.get(i);
							// Slot items with no grid item at the same index keep their previous
							// start point and duration.
							if (i < grids.size()) {
								PhotoGridLayout.GridItem gi = grids.get(i);
								si.startX = gi.x;
								si.startY = gi.y;
								si.visible = true;
								// left and right are the x and y distances from the grid item to
								// the card position that drawPageItems computes, so the return
								// lasts in proportion to the distance; e.g. 300 and 400 px with
								// ITEM_WIDTH 86.4 and density 1 give 2e-05 × 500 × 86.4 = 0.864,
								// compared against spin, which grows by dt each frame.
								float left = page.left + page.width / 2 + si.offsetY
										- PhotoGridLayout.ITEM_WIDTH * MainGlView.density / 2 - si.startX;
								float right = page.bottom + page.height / 2 - si.rotation
										- PhotoGridLayout.ITEM_HEIGHT * MainGlView.density / 2 - si.startY;
								si.alpha = 2e-05F * (float) Math.sqrt(left * left + right * right)
										* PhotoGridLayout.ITEM_WIDTH / MainGlView.density;
							}
							si.selected = false;
							si.spin = 0f;
							si.flipped = false;
							si.tilt = 0.07F;
						}
					}
				} else
					getSelectionMenu().getNavBar().popCrumb();
			}
		}

		// The two menu buttons are selected as an exclusive pair, picked by flag.
		if (!flag) {
			selectionMenu.getUploadButton().setSelected(true);
			selectionMenu.getAccountButton().setSelected(false);
		} else {
			selectionMenu.getUploadButton().setSelected(false);
			selectionMenu.getAccountButton().setSelected(true);
		}

		// mode is written last because every branch above reads the old value; a switch to mode 2
		// requests no frame.
		mode = mode2;
		if (mode != 2) {
			glView.requestRender();
		}
	}

	/**
	 * Saves viewLayout's values into defaultLayout, writes the new mode's values into viewLayout
	 * and applies the layout unless layoutSuspended; it writes mode without the breadcrumb and
	 * animation resets that setMode does.
	 */
	@SuppressLint("WrongCall")
	public void changeMode(int newMode) {
		int oldMode = mode;
		com.velrerio.media.y copy1 = (com.velrerio.media.y) viewLayout;
		com.velrerio.media.y copy2 = (com.velrerio.media.y) defaultLayout;

		// copy2 takes the values viewLayout held before this call; applyLayout receives it as lay,
		// measures the focus against viewLayout's new values and lay's old ones, then copies
		// viewLayout's values back into it.
		copy2.a = copy1.a;
		copy2.b = copy1.b;
		copy2.c = copy1.c;

		// Bounds at least as wide as they are tall give a base of 4, otherwise 3; modes 0 and 3
		// write one less than the base, mode 1 the base itself and mode 2 always 1.
		int baseColumns = viewBounds.width >= viewBounds.height ? 4 : 3;
		layoutScale = 1f;

		// Ratios below 1 are raised to 1, so only the third value in modes 0 and 3 grows with
		// zoom; e.g. ratio 2 and density 1.5 give (int)(70 × 1.5 × 2) = 210.
		float zoom = viewBounds.zoom / viewBounds.layoutZoom;
		if (zoom < 1f)
			zoom = 1f;

		switch (newMode) {
		case 0:
			pendingDelta = 0f;
			clearFlags();
			copy1.a = baseColumns - 1;
			copy1.b = (int) (100f * MainGlView.density);
			copy1.c = (int) (70f * MainGlView.density * zoom);
			if (pendingDrag)
				pendingDrag = false;
			break;
		case 1:
			idleTime = 0f;
			copy1.a = baseColumns;
			// Mode 1 uses the same value for both spacings, e.g. 20 each at density 2.
			copy1.b = (int) (MainGlView.density * 10f);
			copy1.c = (int) (10f * MainGlView.density);
			// mode still holds the old mode here, since it is assigned after the switch.
			if (mode == 0)
				pendingDrag = true;
			break;
		case 2:
			copy1.a = 1;
			copy1.b = (int) (MainGlView.density * 40f);
			copy1.c = (int) (40f * MainGlView.density);
			break;
		case 3:
			pendingDelta = 0f;
			clearFlags();
			copy1.a = baseColumns - 1;
			copy1.b = (int) (100f * MainGlView.density);
			copy1.c = (int) (70f * MainGlView.density * zoom);
			break;
		}

		mode = newMode;

		if (!layoutSuspended) {
			applyLayout(-1, -1, copy2);
		}

		if (newMode != 2) {
			viewBounds.a(0f);
			viewBounds.b(0f);
		}
	}

	protected void clearFlags() {
		if (resetPending)
			resetPending = false;
	}

	/**
	 * amount is not used; nothing happens when index lies outside visibleRange, because
	 * getTileSlot then returns null.
	 */
	void onSlotScroll(int index, float amount) {
		com.velrerio.media.n slot = getTileSlot(index);
		if (slot != null)
			slot.i();
	}

	@Override
	public void onFinished(int first, int second) {
	}

	/**
	 * Static and shared by every instance; initLayoutMetrics recomputes it, and every card-size
	 * formula in this class multiplies by it.
	 */
	public static float itemScale = 1.0f;
	public static IconImage stringEffectIcon = new IconImage(R.drawable.string_effect);
	private int pendingIndex;
	private float settleTime;
	private boolean resetPending;

	/**
	 * Runs its body once, on the first frame with a known size, while gridQuad is still null: it
	 * shrinks item size by 10% a step until two 192 × density cards fit across, then once more.
	 * E.g. width 1080 at density 3: 576 fits once, 518.4 fits twice, so itemScale ends at 0.81 and
	 * ITEM_WIDTH, ITEM_HEIGHT at 77.76 and 58.32.
	 */
	private void initLayoutMetrics() {
		if (gridQuad == null && width != 0f && height != 0f) {
			float stdItemWidth = 192f * MainGlView.density;
			itemScale = 1.0f;
			PhotoGridLayout.ITEM_HEIGHT = 72f;
			PhotoGridLayout.ITEM_WIDTH = 96f;
			viewHeight = (int) (MainGlView.density * PhotoGridLayout.ITEM_HEIGHT);
			// shrink the cards until at least two fit in one row
			while ((float) Math.floor((double) width / stdItemWidth) < 2) {
				itemScale = itemScale * 0.9f;
				stdItemWidth *= 0.9f;
				viewHeight = (int) (viewHeight * 0.9f);
				PhotoGridLayout.ITEM_HEIGHT *= 0.9f;
				PhotoGridLayout.ITEM_WIDTH *= 0.9f;
			}

			// The extra 10% step is applied after the loop, even when two cards already fit at
			// full size.
			itemScale = itemScale * 0.9f;
			viewHeight = (int) (viewHeight * 0.9f);
			PhotoGridLayout.ITEM_HEIGHT *= 0.9f;
			PhotoGridLayout.ITEM_WIDTH *= 0.9f;

			gridQuad = new GridQuad();
			gridQuad.setup(PhotoGridLayout.ITEM_WIDTH * MainGlView.density,
					PhotoGridLayout.ITEM_HEIGHT * MainGlView.density, width, height);
			// offsetX normalizes half the view width plus half an item width and scales it by
			// rangeMax and zoomFactor; offsetY does the same for the height with the sign flipped.
			// Both are added to every item position in the draw methods.
			offsetX = ClipLimits.rangeMax * UiUtils.zoomFactor * UiUtils
					.toNormalized(width / 2f + MainGlView.density * PhotoGridLayout.ITEM_WIDTH / 2, width);
			offsetY = -1 * ClipLimits.rangeMax * UiUtils
					.toNormalized(height / 2f + MainGlView.density * PhotoGridLayout.ITEM_HEIGHT / 2, height);
		}

		// backdropQuad is created on the same condition but checked on its own, so it is also
		// built if only gridQuad already exists.
		if (backdropQuad == null && width != 0f && height != 0f) {
			backdropQuad = new BackdropQuad();
			backdropQuad.setup(PhotoGridLayout.ITEM_WIDTH * MainGlView.density,
					PhotoGridLayout.ITEM_HEIGHT * MainGlView.density, width, height);
		}
	}

	/**
	 * Per-frame step: reloads shaders after a release, sizes items, keeps pages in step with
	 * MainGlView.sources, advances animation counters by dt and positions the camera on the opened
	 * page; it returns whether any counter is still moving.
	 */
	@Override
	public boolean update(MainGlView view, float dt) {
		if (ShaderProgram.released) {
			ShaderProgram.init(view.getContext());
			ShaderProgram.released = false;
		}

		boolean needsAnim = false;

		initLayoutMetrics();
		// A full rebuild, set by resize or requestRefresh, clears pages and lays out one card per
		// non-empty group; totalH holds the column count floor(width / cardW), and the leftover
		// width is split into cols + 1 equal gaps. E.g. width 1080, density 3, itemScale 0.81:
		// cardW 466.56, 2 columns, gap (1080 − 933.12) / 3 = 48.96, so column 1 starts at 564.48.
		if (needsRelayout) {
			if (width != 0 && height != 0) {
				final ArrayList<FileGroup> groups = MainGlView.sources;
				needsRelayout = false;

				float pad = 20 * MainGlView.density * itemScale;
				float cardW = 192f * MainGlView.density * itemScale;
				float cardH = 108f * MainGlView.density * itemScale;
				float totalH = (float) Math.floor((double) width / cardW);
				float y = cardH + pad;
				float accX = (width - totalH * cardW) / (1f + totalH);
				int cols = (int) totalH;

				pages.clear();
				for (int idx = 0; idx < groups.size(); idx++) {
					// Column and row come from the group's index in sources; rows use the
					// horizontal gap plus cardH + pad per row.
					int slot = idx % cols;
					int row = idx / cols;
					PhotoGridLayout page = new PhotoGridLayout();
					FileGroup group = (FileGroup) groups.get(idx);

					if (group.getItemCount() > 0) {
						FileItem item = group.getItem(0);
						// The first item's sourceType picks the page mode: 2 and 101 list, 0 and 1
						// grid, 200 flat; any other value keeps PhotoGridLayout's default mode.
						if (item.sourceType == 2 || item.sourceType == 101) {
							page.mode = PhotoGridLayout.LIST_MODE;
						} else if (item.sourceType == 0) {
							page.mode = PhotoGridLayout.GRID_MODE;
						} else if (item.sourceType == 1) {
							page.mode = PhotoGridLayout.GRID_MODE;
						} else if (item.sourceType == 200) {
							page.mode = PhotoGridLayout.FLAT_MODE;
						}
						page.setDataSource(group);

						float px = accX * (1f + slot) + cardW * slot;
						float py = accX * (1f + row) + y * row;

						page.setBounds(px, py, cardW, cardH, pad);
						pages.add(page);
						page.buildPageItems();
					}
				}

			}
		} else {
			// Without a rebuild request, pages are only reconciled when the counts differ: extra
			// groups are appended as pages, and when there are more pages than groups each page
			// whose group object is gone from sources is removed and its textures released.
			ArrayList<FileGroup> groups = MainGlView.sources;
			if (pages.size() != groups.size()) {
				if (pages.size() < groups.size()) {
					float pad = 20 * MainGlView.density;
					pad *= itemScale;
					float cardW = 192f * MainGlView.density;
					cardW *= itemScale;
					float cardH = 108f * MainGlView.density;
					cardH *= itemScale;
					float accY = cardH + pad;
					float floored = (float) Math.floor((double) width / cardW);
					float accX = (width - floored * cardW) / (1f + floored);
					int cols = (int) floored;

					// Appending starts at the current page count, so it assumes new groups sit at
					// the end of sources.
					for (int idx = pages.size(); idx < groups.size(); idx++) {
						int slot = idx % cols;
						int row = idx / cols;

						PhotoGridLayout page = new PhotoGridLayout();
						FileGroup group = (FileGroup) groups.get(idx);
						if (group.getItemCount() > 0) {
							FileItem item = group.getItem(0);
							if (item.sourceType == 2 || item.sourceType == 101) {
								page.mode = PhotoGridLayout.LIST_MODE;
							} else if (item.sourceType == 0) {
								page.mode = PhotoGridLayout.GRID_MODE;
							} else if (item.sourceType == 1) {
								page.mode = PhotoGridLayout.GRID_MODE;
							} else if (item.sourceType == 200) {
								page.mode = PhotoGridLayout.FLAT_MODE;
							}

							page.setDataSource(group);
							page.setBounds((1f + slot) * accX + slot * cardW, accX * (1f + row) + accY * row, cardW,
									cardH, pad);
							pages.add(page);
							page.buildPageItems();
						}
					}

				} else if (pages.size() > groups.size()) {
					// Walks backwards so removing a page does not shift the indices still to be
					// visited.
					for (int idx = pages.size() - 1; idx > -1; idx--) {
						PhotoGridLayout page = pages.get(idx);
						FileGroup group = page.getDataSource();

						boolean found = false;
						for (int gi = 0; gi < groups.size(); gi++) {
							FileGroup g2 = groups.get(gi);
							if (group == g2) {
								found = true;
								break;
							}
						}
						if (!found) {
							pages.remove(idx);
							page.releaseTextures();
						}
					}
				}
			}
		}

		// 桌面转圈
		if (mode == 0) {
			// Each slot item whose selected flag is set advances spin by dt; drawPageItems clears
			// the flag once spin reaches the item's duration, and an item still at spin 0 also
			// keeps needsAnim true.
			for (int i = 0; i < pages.size(); i++) {
				PhotoGridLayout page = pages.get(i);
				ArrayList<PhotoGridLayout.SlotItem> sis = page.pageItems;
				for (int j = sis.size() - 1; j >= 0; j--) {
					PhotoGridLayout.SlotItem si = sis.get(j);

					if (si.selected) {
						float spin = si.spin;
						spin += dt;
						si.spin = spin;
						needsAnim = true;
					} else if (si.spin == 0) {
						needsAnim = true;
					}
				}
			}
		} else if (mode == 1) {
			// For grid and flat pages, finds the run of grid items that overlap the viewport bias
			// to glView height + bias; e.g. dragBase −2 on a 1000 px view gives 200 to 1200. The
			// first overlapping index is written to pageRange.a and the last to pageRange.b; items
			// before the run are skipped and the loop stops after it, so only items in the run
			// advance their fade.
			int sel = controller.selectedIndex;
			if (sel >= 0 && sel < pages.size()) {
				PhotoGridLayout page = pages.get(sel);
				if (page.mode == PhotoGridLayout.GRID_MODE || page.mode == PhotoGridLayout.FLAT_MODE) {
					page.buildGridItems(width, height);
					pageRange.a(-1, -1);
					float bias = computeScrollBias();
					float viewport = glView.getHeight() + bias;
					ArrayList<PhotoGridLayout.GridItem> grids = page.gridItems;
					int size = grids.size();

					for (int i = 0; i < size; i++) {
						PhotoGridLayout.GridItem g2 = grids.get(i);
						float itemBottom = g2.y + PhotoGridLayout.ITEM_HEIGHT * MainGlView.density;
						if (pageRange.a == -1) {
							if (!overlaps(bias, viewport, g2.y, itemBottom)) {
								continue;
							}
							pageRange.a = i;
						}
						// The run closes either at the first item past it (end = i − 1) or at the
						// last item when the run reaches the end.
						if (pageRange.b == -1) {
							if (!overlaps(bias, viewport, g2.y, itemBottom)) {
								pageRange.b = i - 1;
								break;
							}
							if (i == size - 1) {
								pageRange.b = i;
							}
						}
						if (g2.active) {
							float b = g2.brightness;
							b += dt;
							g2.brightness = b;
							needsAnim = true;
						} else if (g2.brightness == 0) {
							needsAnim = true;
						}
					}
				} else {
					if (page.mode == PhotoGridLayout.LIST_MODE) {
						page.buildListItems(width, height);
					}
				}
			}
		}
		// With a valid selection, advances the fling: a target set elsewhere is used as is,
		// otherwise offset is the fling base plus this frame's step, clamped to at most 0 and to
		// at least the page's overscroll limit (-1 means no limit); e.g. −5 with a limit of −3
		// stops the fling at −3.
		if (!(controller.selectedIndex >= pages.size() || controller.selectedIndex == -1)) {
			needsAnim |= scrollState.advance(dt);
			float offset;
			if (scrollState.targetChanged) {
				offset = scrollState.targetOffset;
			} else {

				offset = scrollState.offset + scrollState.computeStep();
				if (offset > 0) {
					scrollState.stop();
					scrollState.offset = 0;
					offset = 0;
				}

				PhotoGridLayout page = pages.get(controller.selectedIndex);
				float overScroll = page.getOverScroll(glView);
				if (overScroll != -1.0f) {
					if (offset < overScroll) {
						scrollState.stop();
						scrollState.offset = overScroll;
						offset = overScroll;
					}
				}
			}

			// offset stays the fling's base, to which computeStep adds; the offset shown in this
			// frame is kept in dragBase.
			scrollState.dragBase = offset;
			// Eye and target move together in y only, looking down the z axis from z = 5, so
			// offset scrolls the whole scene vertically.
			MatrixStack.setLookAt(0.0f, offset, 5.0f, 0.0f, offset, 0.0f, 0.0f, 1.0f, 0.0f);
		}
		// Runs every frame, whether or not a page is selected.
		controller.scrollBy(dt);
		return needsAnim;
	}

	/**
	 * Creates the quads and icon images used for drawing and menus when the view attaches,
	 * together with the season sprite's own resources.
	 */
	@Override
	public void onAttachView(MainGlView view) {
		seasonSprite.onAttachView(view);
		boundsQuad = new BoundsQuad();
		
		extraQuad = new ListQuad();
		extraPanel = new PanelQuad();
		
		videoOverlayIcon = new IconImage(R.drawable.videooverlay);
		wifiIcon = new IconImage(R.drawable.wifi_state0_small_new);
		cameraIcon = new IconImage(R.drawable.icon_camera_small);
		folderIcon = new IconImage(R.drawable.icon_folder_small);
       	
		stackFrame = new IconImage(R.drawable.stack_frame);
		stackFrameGold = new IconImage(R.drawable.stack_frame_gold);

		greenYuePu = new IconImage(R.drawable.yue_pu_128_green);
		blueYuePu = new IconImage(R.drawable.yue_pu_128_blue);
		yuePuGlow = new IconImage(R.drawable.yue_pu_128g);

		greenTiaofu = new IconImage(R.drawable.green_tiaofu);
		blueTiaofu = new IconImage(R.drawable.blue_tiaofu);
		
		greenTiaofuGlow = new IconImage(R.drawable.green_tiaofu_g);
		blueTiaofu = new IconImage(R.drawable.blue_tiaofu_g);
		
		checkOffIcon = new IconImage(R.drawable.grid_check_off);
		checkOnIcon = new IconImage(R.drawable.grid_check_on);
	}

	/**
	 * Re-applies the current mode's layout values for the new size and, unless the view holds
	 * saved state, asks the next update() for a full page rebuild.
	 */
	@Override
	public void resize(MainGlView view, int width, int height) {
		scrollState.setViewSize(width, height);
		changeMode(mode);
		if (glView.savedState == null) {
			needsRelayout = true;
		}
	}
	boolean needsRelayout = false;
	

	TextLabel testLabel = new TextLabel("TEST", PhotoGridLayout.pageSelectedStyle);
	ArrayList<QuadShape> quads = new ArrayList<QuadShape>();
	GridQuad gridQuad = null;
	BackdropQuad backdropQuad = null;
	ClipLimits clipLimits = null;
	/**
	 * Shared with the controller; update() reads and clamps its offset each frame and stores the
	 * offset the camera used in dragBase.
	 */
	FlingScroller scrollState = new FlingScroller();
	private float layoutScale = 1.0f;
	private float baseScale = 1.0f;
	private float minScale = 1.0f;
	private float idleTime = 0.0f;
	private boolean animating = false;

	/**
	 * Turns the camera offset into pixels, a tenth of the view height per unit, negated since
	 * update() keeps offsets at or below 0; e.g. dragBase −3 on a 1200 px view gives 360.
	 */
	private float computeScrollBias() {
		return -1 * scrollState.dragBase * glView.getHeight() / 10;
	}

	com.velrerio.media.ah pageRange = new com.velrerio.media.ah();

	/**
	 * Draws the opened page's grid items, limited to the pageRange run when the check on pageRange
	 * passes, and skips any item whose texture glView.bindTexture does not bind.
	 */
	private void drawGridItems(PhotoGridLayout page){
		ArrayList<PhotoGridLayout.GridItem> grids = page.gridItems;
		int size = grids.size();
		float val;
		for (int i = 0; i < size; i++) {
			if (pageRange.b() != 0) {
				if (i < pageRange.a) {
					continue;
				} else if (i > pageRange.b) {
					break;
				}
			}

			PhotoGridLayout.GridItem gi = grids.get(i);
			FileItem item = gi.texture;
			if (!(glView.bindTexture(item.task))) {
				continue;
			}

			// KIND_TWO is kept; any other item becomes KIND_ONE once it has been drawn.
			if (gi.kind2 != PhotoGridLayout.KIND_TWO) {
				gi.kind2 = PhotoGridLayout.KIND_ONE;
			}
			// brightness 0 marks an item whose fade has not started; setting active makes update()
			// add dt to brightness each frame until it reaches fade.
			if (gi.brightness == 0f) {
				gi.active = true;
			}
			// animation done
			if (gi.brightness >= gi.fade) {
				gi.brightness = gi.fade;
				gi.active = false;
			}
			MatrixStack.pushMatrix();

			// val runs from 0 to 1 over the fade, blending position and depth from (left, top,
			// scale) to (x, y, z); e.g. at val 0.5, x = 0.5 × gi.x + 0.5 × gi.left.
			val = gi.brightness / gi.fade;
			float x = gi.x * val;
			float rx = 1f - val;
			float y = gi.y * val + gi.top * rx;
			float z = gi.z * val + gi.scale * rx;

			x = x + gi.left * rx;
			// Both axes are normalized to the view size, x scaled by zoomOffset and y by rangeMin,
			// and then shifted by offsetX and offsetY.
			x = UiUtils.toNormalized(x, width);
			x = x * UiUtils.zoomOffset;

			y = UiUtils.toNormalized(y, height);
			y = y * ClipLimits.rangeMin;

			MatrixStack.translate(x + offsetX, y + offsetY, z);
			// A pressed item is drawn 10% larger in x and y.
			if (gi.pressed) {
				MatrixStack.scale(1.1f, 1.1f, 1f);
			}
			gridQuad.draw();
			MatrixStack.popMatrix();
		}
	}

	/**
	 * Returns for a selection of -1 or past the end of pages, and draws only GRID_MODE pages; flat
	 * and list pages draw nothing here.
	 */
	private void drawSelectedPage(MainGlView view) {
		int sel = controller.selectedIndex;
		if (sel >= pages.size()) {
			return;
		}
		if (sel==-1) {
			return;
		}
		PhotoGridLayout page = pages.get(sel);
		if (page.mode == PhotoGridLayout.GRID_MODE) {
			drawGridItems(page);
		}
	}

	/**
	 * Draws a page's slot items from last to first, so index 0 is drawn over the others when they
	 * overlap.
	 */
	private void drawPageItems(PhotoGridLayout page) {
		
		ArrayList<PhotoGridLayout.SlotItem> sis = page.pageItems;
		for (int j = sis.size() - 1; j >= 0; j--) {
			PhotoGridLayout.SlotItem si = sis.get(j);
			FileItem item = si.texture;
			BaseTexture task = item.task;
			if (!glView.bindTexture(task))
				continue;
			si.flipped = true;

			// An item with visible set is returning from the grid and uses the distance-based
			// duration that setMode stored in alpha.
			float threshold;
			if (si.visible)
				threshold = si.alpha;
			else
				threshold = si.scale;

			if (si.spin == 0f)
				si.selected = true;

			// Same clamp for slot items. The duration depends on whether the item came back from
			// grid mode (alpha) or not (scale).
			if (si.spin >= threshold) {
				si.spin = threshold;
				si.selected = false;
			}
			MatrixStack.pushMatrix();
			// t1 is the fraction of the duration done; e.g. spin 0.3 of 0.6 gives 0.5.
			float t1 = si.spin / threshold;
			float sx = si.offsetY;
			float sy = si.rotation;

			// While the page is refreshing or stale, each offset grows by 40% of itself times
			// scrollOffset / flingFactor; e.g. ratio 0.5 and offsetY 100 give sx = 100 + 20 = 120.
			if (page.pendingRefresh || page.stale) {
				float ratio = page.scrollOffset / page.flingFactor;
				sx = (float) (sx + si.offsetY * 0.4 * ratio);
				sy = (float) (sy + si.rotation * 0.4 * ratio);
			}

			float alpha = page.left + page.width / 2 + sx - PhotoGridLayout.ITEM_WIDTH * MainGlView.density / 2;
			float beta = page.bottom + page.height / 2 - sy - PhotoGridLayout.ITEM_HEIGHT * MainGlView.density / 2;

			// t1 = 0 places the item at its start point and t1 = 1 at its card position, alpha and
			// beta being the same points setMode measured distances to.
			float y = beta * t1 + si.startY * (1f - t1);
			float x = alpha * t1 + si.startX * (1f - t1);

			x = UiUtils.toNormalized(x, width);
			x = x * UiUtils.zoomOffset;

			y = UiUtils.toNormalized(y, height);
			y = y * ClipLimits.rangeMin;

			// Items not returning from the grid also drop from BORDER_WIDTH above their resting
			// depth down to it as t1 goes from 0 to 1.
			float z = si.scale + si.tilt;
			if (!si.visible) {
				z = PhotoGridLayout.BORDER_WIDTH - PhotoGridLayout.BORDER_WIDTH * t1 + si.scale + si.tilt;
			}
			
			MatrixStack.translate(x + offsetX, y + offsetY, z);
			// si.offsetX is used as the rotation angle about the z axis.
			MatrixStack.rotate(si.offsetX, 0f, 0f, 1f);
			gridQuad.draw();
			MatrixStack.popMatrix();
		}
	}

	/**
	 * Only GRID_MODE pages get their slot items drawn; list and flat cards draw nothing here.
	 */
	private void drawAllPages(MainGlView view) {
		for (int i = 0; i < pages.size(); i++) {
			PhotoGridLayout page = pages.get(i);
			if (page.mode == PhotoGridLayout.GRID_MODE) {
				drawPageItems(page);
			}
		}

	}


	/**
	 * Modes 2 and 3 draw nothing in this method.
	 */
	@Override
	public void onDraw(MainGlView view) {
		if (mode == 0) {
			drawAllPages(view);
		} else if (mode == 1) {
			drawSelectedPage(view);
		}
	}

	/**
	 * Returns at once while another layout runs or while offsetVector differs from anchor. The
	 * focus is p2 if given, else the midpoint of focusRange unless pendingIndex overrides it;
	 * target is p1 or the focus. The x difference between target's position under viewLayout and
	 * focus's position under lay, taken relative to anchor, is stored in offsetVector.
	 */
	public synchronized void applyLayout(int p1, int p2, com.velrerio.media.aj lay) {
		int focus;
		if (layoutInProgress || !anchor.equals(offsetVector)) {
			return;
		}

		settleTime = 0f;
		layoutInProgress = true;
		com.velrerio.media.aj oldLayout = viewLayout;
		com.velrerio.media.aj newLayout = (lay != null) ? lay : defaultLayout;
		com.velrerio.media.s bounds = viewBounds;

		if (p2 == -1) {
			focus = getRangeValue(2);
			if (pendingIndex != -1)
				focus = pendingIndex;
		} else {
			focus = p2;
		}
		int target = (p1 != -1) ? p1 : focus;
		int length = bounds.itemHeight;
		int color = bounds.itemWidth;

		// The finally block hands both vectors back to pool.a whatever the layout calls in the try
		// do.
		bb<Vector3> pool = vectorPoolA;
		Vector3 pos1 = pool.a();
		Vector3 pos2 = pool.a();
		try {
			pos1.set(0f, 0f, 0f);
			// With no focus or no target, offsetVector is set to zero.
			if (focus != -1) {
				if (target != -1) {
					oldLayout.a(target, color, length, pos1);
					newLayout.a(focus, color, length, pos2);
					pos2.subtract(anchor);
					pos1.subtract(pos2);
					pos1.y = 0f;
					pos1.z = 0f;
				}
			}
			offsetVector.set(pos1);
		} finally {
			pool.a(pos1);
			pool.a(pos2);
		}
		onSlotScroll(target, 1f);
		// pendingIndex applies to one layout only; later calls fall back to focusRange.
		pendingIndex = -1;

		((com.velrerio.media.y) newLayout).a = ((com.velrerio.media.y) oldLayout).a;
		((com.velrerio.media.y) newLayout).b = ((com.velrerio.media.y) oldLayout).b;
		((com.velrerio.media.y) newLayout).c = ((com.velrerio.media.y) oldLayout).c;

		// By this point the given layout, or defaultLayout when null, holds viewLayout's values
		// again.
		resetHoverRange();
		layoutInProgress = false;
	}

	private void resetHoverRange() {
		hitRange.a = -1;
		hitRange.b = -1;
		if (glView != null) {
			glView.requestRender();
		}
	}

	/**
	 * The parameter shadows the mode field: 0 and 1 return the two ends of focusRange, 2 their
	 * integer midpoint (3 and 8 give 5) and any other value 0.
	 */
	public int getRangeValue(int mode) {
		int temp;
		switch (mode) {
		case 0:
			temp = focusRange.a;
			break;
		case 1:
			temp = focusRange.b;
			break;
		case 2:
			temp = focusRange.a + focusRange.b;
			temp /= 2;
			break;
		default:
			temp = 0;
			break;
		}

		return temp;
	}

	/**
	 * Returns null for an index before visibleRange.a or after visibleRange.b; otherwise returns
	 * the first entry of a block of 12 in tileSlots, whose 1152 entries hold 96 such blocks.
	 */
	com.velrerio.media.n getTileSlot(int index) {
		int slot = index - visibleRange.a;
		if (slot < 0 || index > visibleRange.b) {
			return null;
		}
		com.velrerio.media.n s = tileSlots[slot * 12];
		return s;
	}

	private void showSelectionCount(int count) {
		selectionMenu.updateSelectionTitle(count);
	}


	/**
	 * Only in mode 1 with a valid selection: replaces the page's selection with 0 to n − 1 for the
	 * group's n items and shows n in the menu title.
	 */
	public void selectAll() {
		if (mode!=1) {
			return;
		}
		int index = controller.selectedIndex;
		if (index == -1) {
			return;
		}
		if (index >= pages.size()) {
			return;
		}
		PhotoGridLayout page = pages.get(index);
		ArrayList<Integer> selected = page.selectedIndices;
		selected.clear();
		for (int i = 0; i < page.getDataSource().getItemCount(); i++) {
			selected.add(i);
		}
		page.setSelectedItems(true, selected);
		showSelectionCount(selected.size());
	}

	/**
	 * Only in mode 1 with a valid selection; with nothing selected it resets the selection menu,
	 * otherwise it unmarks and clears the selection and shows a count of 0.
	 */
	public void deselectAll() {
		if (mode!=1) {
			return;
		}
		int sel = controller.selectedIndex;
		if (sel == -1) {
			return;
		}
		if (sel >= pages.size()) {
			return;
		}
		PhotoGridLayout page = pages.get(sel);
		ArrayList<Integer> sel2 = page.selectedIndices;
		if (sel2.isEmpty()) {
			selectionMenu.reset();
		} else {
			page.setSelectedItems(false, sel2);
			sel2.clear();
			showSelectionCount(sel2.size());
		}
	}

	/**
	 * Remote groups are deleted on the server one item at a time from a worker thread, local ones
	 * from the file system in a GL-thread event; both then clear the selection, set the menu to
	 * mode 0 and rebuild the page through updateGroup.
	 */
	public void deleteSelected() {
		int index = controller.selectedIndex;
		if (index <= -1 || index >= pages.size())
			return;
		final PhotoGridLayout page = pages.get(index);
		if (page.getDataSource().isRemote()) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtil.showCancelableLoader(context, "", context.getString(R.string.please_wait));
				}
			});
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The worker only reads the selection and item list; the list itself is
					// changed later in the GL-thread event.
					ArrayList<Integer> sel = page.selectedIndices;
					ArrayList<FileItem> items = page.getDataSource().getItems();
					final ArrayList<Integer> removed = new ArrayList<>();
					boolean marked = true;
					// Only GRID_MODE pages send requests; for other modes removed stays empty and
					// marked stays true, so the success toast is shown.
					if (page.mode == PhotoGridLayout.GRID_MODE) {
						String base = UiUtils.environment == UiUtils.ServerEnv.prod_LTE
								? MainActivity.getServerUrl() + "wxml/"
								: MainActivity.getServerUrl();
						String url = base + "sd_del.xml";
						boolean success = true;
						// Walks the selection from last to first and stops at the first failure;
						// removed is filled in that order, and removing by position in that order
						// keeps the remaining positions valid when the selection was recorded in
						// ascending order, as selectAll records it.
						for (int i = sel.size() - 1; i > -1; i--) {
							int pos = sel.get(i);
							FileItem e = items.get(pos);
							UnifiedFile info = e.fileInfo;
							if (info != null) {
								FileInfo fi = (FileInfo) info.target;
								try {
									HttpPost httpPost = UiUtils.createHttpPost(url);
									List<NameValuePair> params = new ArrayList<>();
									params.add(new BasicNameValuePair("path1", (fi.path)));
									params.add(new BasicNameValuePair("file1", (fi.name)));
									HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
									httpPost.setEntity(entity);
									// Uses a new DefaultHttpClient here rather than
									// UiUtils.createHttpClient as refreshRemoteList does.
									HttpClient httpClient = new DefaultHttpClient();
									HttpResponse response = httpClient.execute(httpPost);

									int statusCode = response.getStatusLine().getStatusCode();

									if (statusCode == 200) {
										String result = EntityUtils.toString(response.getEntity());
										// A response counts as a deletion only when its body
										// contains the literal <del>1</del> marker.
										int index = result.indexOf("<del>1</del>");
										if (index != -1) {
											success = true;
											removed.add(pos);
										} else {
											success = false;
										}
									} else {
										success = false;
									}
								} catch (Exception ex) {
									success = false;
									ex.printStackTrace();
								}
							}
							if (!success)
								break;
						}
						marked = success;
					}

					// Queued whether or not every delete succeeded, so items deleted before a
					// failure still leave the page.
					glView.queueEvent(new Runnable() {
						@Override
						public void run() {

							ArrayList<FileItem> list = page.getDataSource().getItems();
							for (int ri = 0; ri < removed.size(); ri++) {
								int i = removed.get(ri);
								FileItem item = list.get(i);
								// Each texture is released before its item leaves the list.
								item.task.release();
								list.remove(i);
								Log.d("DELETE", item.getDisplayName());
							}
							page.getDataSource().updateLabel();

							page.selectedIndices.clear();
							getSelectionMenu().setMode(0);
							updateGroup(page.getDataSource());

							glView.requestRender();
						}
					});
					// The toast is posted right away and does not wait for the queued GL-thread
					// event to run.
					if (marked) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.dismissAll();
								Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.dismissAll();
								Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		} else {
			// Local deletion runs on the GL thread, from the last selected item back; each file is
			// deleted before its item is released and removed, and the loop stops at the first
			// File.delete that returns false, leaving that item and those selected before it in
			// place.
			glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					boolean marked = true;
					ArrayList<Integer> indices = page.selectedIndices;
					ArrayList<FileItem> items = page.getDataSource().getItems();
					if (page.mode == PhotoGridLayout.GRID_MODE) {
						for (int i = indices.size() - 1; i > -1; i--) {
							int index = indices.get(i);
							FileItem item = items.get(index);
							File f = new File(item.path);
							marked = f.delete();
							if (!marked) {
								break;
							}
							item.task.release();
							items.remove(index);
							indices.remove(i);
						}
					}

					page.getDataSource().updateLabel();

					indices.clear();
					getSelectionMenu().setMode(0);
					updateGroup(page.getDataSource());

					if (marked) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		return controller.handleTouch(event);
	}

	/**
	 * With the selection menu in mode 1 it leaves selection mode and unmarks the opened page's
	 * selection; otherwise it closes the opened group through setMode(0).
	 */
	public void onBackPressed() {
		if (selectionMenu.getMode() == 1) {
			selectionMenu.setMode(0);
			int index = controller.selectedIndex;
			if (index != -1 && index < pages.size()) {
				PhotoGridLayout page = pages.get(index);
				ArrayList<Integer> selected = page.selectedIndices;
				if (!selected.isEmpty()) {
					page.setSelectedItems(false, selected);
					selected.clear();
				}
			}
		} else {
			setMode(0);
		}

		glView.requestRender();
	}

	/**
	 * In mode 1 it queues onBackPressed on the GL thread and returns false; otherwise it does
	 * nothing and returns true for mode 0 and false for modes 2 and 3.
	 */
	public boolean handleBack() {
		if (mode == 1) {
			glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					onBackPressed();
				}
			});
			return false;
		} else {
			return mode == 0;
		}
	}

	/**
	 * The next update() clears and rebuilds every page.
	 */
	public void requestRefresh() {
		needsRelayout = true;
	}

	/**
	 * True while a relayout is requested or a fling is still moving the page.
	 */
	public boolean hasPendingWork() {
		return needsRelayout || scrollState.flinging;
	}

	/**
	 * Releases the shared string-effect icon and empties the static pages list; sources are left
	 * as they are, so the next update() appends a page per non-empty group again.
	 */
	public void clearItems() {
		stringEffectIcon.release();
		pages.clear();
	}

	/**
	 * Repositions existing pages with the same grid formulas as update(), but counts columns and
	 * rows by page index rather than group index, and falls back to the display width while the
	 * overlay width is still 0; modes and data sources are unchanged.
	 */
	public void relayoutItems() {
		if (width == 0f) {
			width = context.getResources().getDisplayMetrics().widthPixels;
		}

		float pad = 20 * MainGlView.density;
		pad *= itemScale;
		float cardW = 192f * MainGlView.density;
		cardW *= itemScale;
		float cardH = 108f * MainGlView.density;
		cardH *= itemScale;
		float accY = cardH + pad;
		float floored = (float) Math.floor((double) width / cardW);
		float accX = (width - floored * cardW) / (1f + floored);
		int cols = (int) floored;
		for (int idx = 0; idx < pages.size(); idx++) {
			int slot = idx % cols;
			int row = idx / cols;
			PhotoGridLayout page = pages.get(idx);
			float px, py;
			px = accX * (1f + slot) + cardW * slot;
			py = accX * (1f + row) + accY * row;

			page.setBounds(px, py, cardW, cardH, pad);
			page.buildPageItems();
		}
	}

	/**
	 * For each removed group, drops its first page (clearing the selection and leaving mode 1 when
	 * that page was open) and its first entry in sources. Each non-empty added group is put in
	 * sources if absent and gets a page with no bounds set, so updateGroup follows with
	 * relayoutItems.
	 */
	public void applyGroupChanges(ArrayList<FileGroup> removedGroups, ArrayList<FileGroup> addedGroups) {
		FileGroup g;
		ArrayList<FileGroup> groups = MainGlView.sources;
		if (removedGroups != null)
			for (int i = removedGroups.size() - 1; i > -1; i--) {
				g = removedGroups.get(i);
				for (int ei = 0; ei < pages.size(); ei++) {
					PhotoGridLayout page = pages.get(ei);
					if (page.getDataSource() == g) {
						pages.remove(ei);
						page.releaseTextures();
						if (controller.selectedIndex == ei) {
							controller.selectedIndex = -1;
							setMode(0);
						}
						break;
					}
				}
				for (int fi = 0; fi < groups.size(); fi++) {
					FileGroup eg = (FileGroup) groups.get(fi);
					if (eg == g) {
						groups.remove(fi);
						break;
					}
				}
				g.refreshItems();
			}
		if (addedGroups != null)
			for (int idx = 0; idx < addedGroups.size(); idx++) {
				FileGroup group = addedGroups.get(idx);
				PhotoGridLayout newPage = new PhotoGridLayout();
				if (group.getItemCount() > 0) {
					if (!groups.contains(group)) {
						groups.add(group);
					}
					FileItem item = group.getItem(0);
					if (item.sourceType == 2 || item.sourceType == 101) {
						newPage.mode = PhotoGridLayout.LIST_MODE;
					} else if (item.sourceType == 0) {
						newPage.mode = PhotoGridLayout.GRID_MODE;
					} else if (item.sourceType == 1) {
						newPage.mode = PhotoGridLayout.GRID_MODE;
					} else if (item.sourceType == 200) {
						newPage.mode = PhotoGridLayout.FLAT_MODE;
					}
					newPage.setDataSource(group);
					pages.add(newPage);
					newPage.buildPageItems();
				}
			}
	}

	/**
	 * Needs an active view and a configured server URL, otherwise shows a tip toast. In mode 1
	 * with a valid selection it collects the selected paths from the last selected back, uploads
	 * them on a worker thread, and then in a GL-thread event moves the uploaded items from the
	 * opened group into the remote group.
	 */
	public void uploadSelected() {
		if (!(glView.isActive() && !MainActivity.isServerUrlUnset())) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.tip_upload_device_not_ok, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		if (mode == 1) {
			int sel = controller.selectedIndex;
			if (sel > -1 && sel < pages.size()) {
				final PhotoGridLayout page = pages.get(sel);
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showUploadDialog("");
						updateProgress(0, context.getString(R.string.please_wait));
					}
				});
				// Files go under /photosFolderName/ on the server, and the same path is written
				// into each new remote item's FileInfo.
				final String wxmlTargetPath = "/" + WifiFileLoader.photosFolderName + "/";
				final ArrayList<String> names = new ArrayList<String>();
				final ArrayList<String> paths = new ArrayList<String>();
				final ArrayList<Integer> indices = new ArrayList<Integer>();
				final ArrayList<Integer> removedIndices = new ArrayList<Integer>();
				final ArrayList<FileItem> items = page.getDataSource().getItems();
				for (int i = page.selectedIndices.size() - 1; i > -1; i--) {
					Integer integer = page.selectedIndices.get(i);
					names.add(items.get(integer).path);
					indices.add(integer);
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A failure to create the photos folder ends with the failure toast, and
						// isUploadDone returning false ends with status 3.
						if (!WifiFileLoader.createPhotosFolder()) {
							setProgress(-1);
							return;
						}
						if (!WifiFileLoader.isUploadDone()) {
							setProgress(3);
							return;
						}
						String upAddr = MainActivity.getServerUrl();
						// Drops the server URL's last character before appending port 61726 and
						// /upload, so a URL ending in a slash loses that slash.
						upAddr = upAddr.substring(0, upAddr.length() - 1) + ":61726/upload";
						FileUploader.uploadFilesRecorded(upAddr, names, wxmlTargetPath, FileGridScene.this, paths,
								indices, removedIndices);
						glView.queueEvent(new Runnable() {
							@Override
							public void run() {
								FileGroup remoteGroup = getOrCreateRemoteGroup();
								// Removing by position in list order keeps later positions valid
								// only when removedIndices runs from higher to lower positions.
								for (int ri = 0; ri < removedIndices.size(); ri++) {
									int ii = removedIndices.get(ri);
									FileItem item = items.get(ii);
									item.task.release();
									items.remove(ii);
								}
								String wxmlTargetPath = "/" + WifiFileLoader.photosFolderName + "/";
								// Walks paths backwards and inserts each item at position 0, so
								// paths[0] ends up first in the remote group.
								for (int i = paths.size() - 1; i > -1; i--) {
									String path = paths.get(i);
									File file = new File(path);
									if (file.exists()) {
										FileItem item = new FileItem();
										FileInfo src = new FileInfo();
										src.length = file.length();
										src.path = wxmlTargetPath;
										src.name = file.getName();
										Bitmap bmp = FileItemView.decodeThumbnail(path);
										FileItemView.applyFileInfo(bmp, src);
										bmp.recycle();
										UnifiedFile fi = new UnifiedFile(UnifiedFile.FileType.HTTP_FILE, src);
										item.sourceType = 100;

										FileItemView task = new FileItemView(fi);
										task.setKind(1);
										task.setBitmap(bmp);
										task.handle = 100;

										item.fileInfo = fi;
										item.task = task;
										remoteGroup.insertUnique((item), 0);
										// The local file is deleted only after its remote item has
										// been created and inserted.
										file.delete();
									}
								}
								page.getDataSource().updateLabel();
								remoteGroup.updateLabel();

								page.selectedIndices.clear();
								getSelectionMenu().setMode(0);
								updateGroup(page.getDataSource());
								updateGroup(remoteGroup);

								glView.requestRender();
							}
						});

					}
				}).start();
			}
		}
	}

	/**
	 * Finds the page showing this exact group object. An empty group loses its page and sources
	 * entry, the pages are repositioned and an open selection on it is cleared; a non-empty one
	 * has its slot items and grid or list items released and rebuilt. A group with no page is
	 * added through applyGroupChanges and all pages repositioned.
	 */
	public void updateGroup(FileGroup group) {
		boolean flag = false;
		for (int i = 0; i < pages.size(); i++) {
			PhotoGridLayout page = pages.get(i);
			if (page.getDataSource() == group) {
				flag = true;
				if (group.getItemCount() == 0) {
					page.releaseTextures();
					// The loop breaks right after this removal, so the index shift caused by
					// pages.remove does no harm.
					pages.remove(i);
					MainGlView.sources.remove(group);
					relayoutItems();
					if (i == controller.selectedIndex) {
						controller.selectedIndex = -1;
						setMode(0);
					}
				} else {
					page.releaseStaleBitmap();
					page.pageItems.clear();
					page.buildPageItems();
					// Flat pages take the list branch here, so this method rebuilds their list
					// items, not their grid items.
					if (page.mode == PhotoGridLayout.GRID_MODE) {
						if (page.gridItems != null) {
							for (int j = 0; j < page.gridItems.size(); j++) {
								PhotoGridLayout.GridItem g = page.gridItems.get(j);
								if (g.bitmap != null)
									g.bitmap.release();
							}
							page.gridItems.clear();
						}
						page.buildGridItems(width, height);
					} else {
						for (int j = 0; j < page.listItems.size(); j++) {
							page.listItems.get(j).release();
						}
						if (page.listItems != null)
							page.listItems.clear();
						page.buildListItems(width, height);
					}
				}
				break;
			}
		}
		if (!flag) {
			ArrayList<FileGroup> groups = new ArrayList<>();
			groups.add(group);
			applyGroupChanges(null, groups);
			relayoutItems();
		}
	}

	/**
	 * Inclusive test, where touching edges count as overlap; e.g. a view 200 to 1200 overlaps an
	 * item 1200 to 1258 but not one 1201 to 1259.
	 */
	private boolean overlaps(float viewTop, float viewBottom, float itemTop, float itemBottom) {
		return !(itemTop > viewBottom) && !(itemBottom < viewTop);
	}

	@Override
	public void onSurfaceChanged(MainGlView glView) {
	}

	/**
	 * Raw Comparator that casts both arguments to FileInfo; String.compareTo compares UTF-16 code
	 * units, so 'a' (97) sorts before 'Z' (90) in this descending order.
	 */
	public class NameComparator implements Comparator {
		public NameComparator() {
			super();
		}

		@Override
		public int compare(Object a, Object b) {
			return compareFiles((FileInfo) a, (FileInfo) b);
		}

		public int compareFiles(FileInfo file1, FileInfo file2) {

			int v = file1.name.compareTo(file2.name);
			// Names that compare greater sort first; equal names compare as 0.
			if (v > 0)
				return -1;
			if (v == 0)
				return 0;
			return 1;
		}
	}

	/**
	 * viewHeight starts as the constructor's height, but initLayoutMetrics overwrites it with the
	 * scaled item height in pixels.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Set once by initLayoutMetrics and added to every item position after normalization in both
	 * draw methods.
	 */
	float offsetX;
	float offsetY;
	IconImage wifiIcon;
	IconImage cameraIcon;
	IconImage videoOverlayIcon;
	BoundsQuad boundsQuad;
	ListQuad extraQuad;
	PanelQuad extraPanel;
	ProgressDialog2 progressDialog;

	/**
	 * Under the sources lock, points the last page whose group root equals
	 * WifiFileLoader.imagesFolderName at the new group, and swaps the new group into the first
	 * matching sources entry at the same position, or appends it when there is none.
	 */
	private void mergeIntoRemoteGroup(FileGroup group) {

		synchronized (MainGlView.sources) {
			PhotoGridLayout sel = null;
			for (int idx = 0; idx < pages.size(); idx++) {
				PhotoGridLayout page = pages.get(idx);
				FileGroup g = page.getDataSource();
				if (g.getRootPath().equals(WifiFileLoader.imagesFolderName)) {
					sel = page;
				}
			}
			// An existing remote group is replaced even when it has no page (an empty group made by
			// getOrCreateRemoteGroup), so the list never holds two of them.
			boolean replaced = false;
			for (int i = 0; i < MainGlView.sources.size(); i++) {
				FileGroup g = MainGlView.sources.get(i);
				if (g.getRootPath().equals(WifiFileLoader.imagesFolderName)) {
					MainGlView.sources.remove(i);
					MainGlView.sources.add(i, group);
					if (sel != null)
						sel.setDataSource(group);
					replaced = true;
					break;
				}
			}
			if (!replaced) {
				MainGlView.sources.add(group);
			}
		}
	}

	/**
	 * stopped is set when the upload dialog is cancelled and cleared by showUploadDialog, and
	 * isStopped reports it to the transfer code; canceled is what isCancelled reports.
	 */
	boolean canceled;
	boolean stopped;
	UploadProgressDialog uploadDialog;
	/**
	 * 0 to 3 as set by setMode and changeMode; starts at 0.
	 */
	private int mode;
	private boolean layoutSuspended;
	private boolean layoutInProgress;
	
	/**
	 * Builds the single upload dialog on first use, on the UI thread; touches outside do not
	 * cancel it, and a cancel sets stopped. updateProgress, setTitleText and setProgress use
	 * uploadDialog directly, so showUploadDialog must have created it first.
	 */
	private UploadProgressDialog obtainUploadDialog() {
		if (uploadDialog == null) {
			uploadDialog = new UploadProgressDialog(context);
			uploadDialog.setCanceledOnTouchOutside(false);
			uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					stopped = true;
				}
			});
		}
		return uploadDialog;
	}
	private float pendingDelta;

	/**
	 * Posts the update to the UI thread, so it may be called from a transfer thread.
	 */
	@Override
	public void showProgress(final int progress, final String title) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.updateProgress(progress, title);
			}
		});
	}

	/**
	 * Dismisses and resets the download dialog, then shows a toast for 0 (success), -1 (failure)
	 * or 1 (cancelled); other codes show none.
	 */
	@Override
	public void onStatus(final int status) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				progressDialog.updateProgress(0, (""));
				if (status == 0) {
					Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
				} else if (status == -1) {
					Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
				} else if (status == 1) {
					Toast.makeText(context, R.string.operation_cancelled, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void setFileName(final String path) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.titleView.setText((path));
			}
		});
	}

	@Override
	public void setTitleText(final String path) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				uploadDialog.titleView.setText((path));
			}
		});
	}

	@Override
	public boolean isCancelled() {
		return canceled;
	}

	/**
	 * stopped is cleared at once on the calling thread, while the dialog is built and shown later
	 * on the UI thread.
	 */
	public void showUploadDialog(final String path) {
		stopped = false;

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				obtainUploadDialog();
				uploadDialog.showTitle(path);
				uploadDialog.show();
			}
		});
	}

	@Override
	public void updateProgress(final int v, final String title) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				uploadDialog.updateProgress(v, (title));
			}
		});
	}

	/**
	 * Dismisses the upload dialog, resets its progress to 0 for the next use and shows a toast for
	 * status 0, -1, 1, 2 or 3; other codes show none.
	 */
	@Override
	public void setProgress(final int status) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				uploadDialog.dismiss();
				uploadDialog.updateProgress(0, (""));
				if (status == 0) {
					Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
				} else if (status == -1) {
					Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
				} else if (status == 1) {
					Toast.makeText(context, R.string.operation_cancelled, Toast.LENGTH_SHORT).show();
				} else if (status == 2) {
					Toast.makeText(context, R.string.operation_upload_fialed_to_wait_confirm, Toast.LENGTH_SHORT).show();
				} else if (status == 3) {
					Toast.makeText(context, R.string.operation_upload_fialed_other_instance, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public boolean isStopped() {
		return stopped;
	}

	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * Finds the group whose root is UiUtils.getPicDir() and, after confirmation, uploads every
	 * item path in it on a worker thread. paths is the input to FileUploader.uploadFiles, and
	 * indices and removedPaths are read afterwards. Unlike uploadSelected it checks neither glView
	 * nor WifiFileLoader.isUploadDone, and the new tasks are not given the decoded bitmap.
	 */
	public void uploadCachedItems() {
		FileGroup selectedGroup = null;
		synchronized (MainGlView.sources) {
			for (int i = 0; i < MainGlView.sources.size(); i++) {
				FileGroup g = MainGlView.sources.get(i);
				if (g.getRootPath().equals(UiUtils.getPicDir())) {
					selectedGroup = g;
					break;
				}
			}
		}
		if (selectedGroup != null) {
			final FileGroup cacheGroup = selectedGroup;
			new AlertDialog.Builder(context).setMessage(R.string.cache_upload_now)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							showUploadDialog("");
							updateProgress(0, context.getString(R.string.please_wait));
							final String wxmlTargetPath = "/" + WifiFileLoader.photosFolderName + "/";
							final ArrayList<String> removedPaths = new ArrayList<>();
							final ArrayList<String> paths = new ArrayList<>();
							final ArrayList<Integer> indices = new ArrayList<>();
							final ArrayList<FileItem> items = cacheGroup.getItems();
							for (int i2 = 0; i2 < items.size(); i2++) {
								paths.add(items.get(i2).path);
							}
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (!WifiFileLoader.createPhotosFolder()) {
										setProgress(-1);
										return;
									}
									String upAddr = MainActivity.getServerUrl();
									upAddr = upAddr.substring(0, upAddr.length() - 1) + ":61726/upload";
									FileUploader.uploadFiles(upAddr, paths, wxmlTargetPath, FileGridScene.this,
											removedPaths, indices);
									glView.queueEvent(new Runnable() {
										@Override
										public void run() {
											FileGroup remoteGroup = getOrCreateRemoteGroup();
											// Walks indices backwards so removing by position
											// keeps earlier positions valid when indices were
											// recorded in ascending order.
											for (int i = indices.size() - 1; i > -1; i--) {
												int ii = indices.get(i);
												FileItem item = items.get(ii);
												item.task.release();
												items.remove(ii);
											}
											String wxmlTargetPath = "/" + WifiFileLoader.photosFolderName + "/";
											for (int i = 0; i < removedPaths.size(); i++) {
												String path = removedPaths.get(i);
												File file = new File(path);
												if (file.exists()) {
													FileItem item = new FileItem();
													FileInfo src = new FileInfo();
													src.length = file.length();
													src.path = wxmlTargetPath;
													src.name = file.getName();

													Bitmap bmp = FileItemView.decodeThumbnail(path);
													FileItemView.applyFileInfo(bmp, src);
													bmp.recycle();

													UnifiedFile fi = new UnifiedFile(UnifiedFile.FileType.HTTP_FILE,
															src);
													item.sourceType = 100;

													FileItemView task = new FileItemView(fi);
													task.setKind(1);
													task.handle = 100;

													item.fileInfo = fi;
													item.task = task;
													remoteGroup.insertUnique((item), 0);
													file.delete();
												}
											}
											cacheGroup.updateLabel();
											remoteGroup.updateLabel();

											updateGroup(cacheGroup);
											updateGroup(remoteGroup);
											glView.requestRender();
										}
									});
								}
							}).start();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
		}
	}

	/**
	 * Returns null when glView is not active; otherwise, under the sources lock, the first group
	 * whose root equals WifiFileLoader.imagesFolderName, creating, labelling and appending an
	 * empty one when there is none.
	 */
	public FileGroup getOrCreateRemoteGroup() {
		FileGroup remote = null;
		if (glView.isActive()) {
			synchronized (MainGlView.sources) {
				for (int i = 0; i < MainGlView.sources.size(); i++) {
					FileGroup g = MainGlView.sources.get(i);
					if (g.getRootPath().equals(WifiFileLoader.imagesFolderName)) {
						remote = g;
						break;
					}
				}
				if (remote == null) {
					remote = new FileGroup(WifiFileLoader.imagesFolderName);
					remote.type = FileGroup.TYPE_LOCAL;
					remote.updateLabelTruncated(true);
					MainGlView.sources.add(remote);
				}
				return remote;
			}
		}
		return null;
	}
	
	//submenus
	IconImage checkOffIcon;
	IconImage checkOnIcon;
	IconImage greenTiaofu;
	IconImage blueTiaofu;
	IconImage greenTiaofuGlow;
	IconImage greenYuePu;
	IconImage blueYuePu;
	IconImage yuePuGlow;
	//stack
	IconImage stackFrame;
	IconImage stackFrameGold;
	IconImage folderIcon;

	private static final Vector3 offsetVector;
	private static final bb<Vector3> vectorPoolA;
	private static final bb<Vector3> vectorPoolB;
	private static final ArrayList<au> tempItems;
	private static final au[] tempItemArray;
	/**
	 * Static, public and shared with GlTouchController; controller.selectedIndex is a position in
	 * this list, which is why each removal path here resets it when the opened page goes.
	 */
	public static final ArrayList<PhotoGridLayout> pages;
	private static ArrayList<au> mediaItems;
	private static final com.velrerio.media.aj defaultLayout;
	private static final com.velrerio.media.o slotBuffer;
	private static final com.velrerio.media.n[] tileSlots;
	private static final com.velrerio.media.p[] tileStates;
	private static final com.velrerio.media.aq selectionA;
	private static final com.velrerio.media.aq selectionB;
	private static final com.velrerio.media.ah visibleRange;
	private static final com.velrerio.media.ah focusRange;
	private static final com.velrerio.media.ah dragRange;
	private static final com.velrerio.media.ah hitRange;
	private static Vector3 anchor;

	static {
		// Fills two arrays of 128 vectors each, backing vectorPoolA and vectorPoolB.
		Vector3[] leftVectors = new Vector3[128];
		for (int i = 0; i < leftVectors.length; i++) {
			leftVectors[i] = new Vector3();
		}
		Vector3[] rightVectors = new Vector3[128];
		for (int i = 0; i < rightVectors.length; i++) {
			rightVectors[i] = new Vector3();
		}

		vectorPoolA = new bb<>(leftVectors);
		vectorPoolB = new bb<>(rightVectors);
		tempItems = new ArrayList<>();
		tempItemArray = new au[64];
		offsetVector = new Vector3();
		anchor = new Vector3();
		defaultLayout = new com.velrerio.media.y(1);
		slotBuffer = new com.velrerio.media.o();
		tileSlots = new com.velrerio.media.n[1152];
		tileStates = new com.velrerio.media.p[96];
		pages = new ArrayList<>();
		selectionA = new com.velrerio.media.aq();
		selectionB = new com.velrerio.media.aq();
		visibleRange = new com.velrerio.media.ah();
		focusRange = new com.velrerio.media.ah();
		dragRange = new com.velrerio.media.ah();
		hitRange = new com.velrerio.media.ah();
	}
}
