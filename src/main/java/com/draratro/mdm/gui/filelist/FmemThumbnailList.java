/*
 * Shows a directory's entries as a grid of thumbnail tiles inside a scrollable panel, keeping its
 * own selection, anchor and cursor state. It hands item data, paths, rename and delete to a
 * backing FmemFileList, and hands copy, paste and drops to a ClipBoardManager.
 * remakeThumbnailComponent rebuilds one VerticalLayout tile (image over caption) per item id, and
 * three maps link captions, tiles and grid positions; reload and update call it and then restore
 * or reset the selection. Shortcut listeners are attached to the panel only while the list has
 * focus, and arrow moves use a column count derived from the pane width. setBaseList must be
 * called before reload, update, a drop or any delegating call.
 */
package com.draratro.mdm.gui.filelist;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.common.thumbnail.FmemThumbnail;
import com.draratro.mdm.common.util.StringUtil;
import com.draratro.mdm.gui.common.BrowserLayoutConst;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardManager;
import com.draratro.mdm.gui.filelist.event.common.SearchActionKey;
import com.draratro.mdm.gui.filelist.event.common.ShortcutKeyListener;
import com.draratro.mdm.gui.filelist.event.common.ShortcutKeyListener.ActionType;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.vaadin.event.LayoutEvents.LayoutClickEvent;
import com.vaadin.event.LayoutEvents.LayoutClickListener;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.event.ShortcutAction.ModifierKey;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.server.AbstractClientConnector;
import com.vaadin.shared.MouseEventDetails.MouseButton;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import fi.jasoft.dragdroplayouts.DDCssLayout;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.vaadin.peter.contextmenu.ContextMenu;
import org.vaadin.peter.contextmenu.ContextMenu.ContextMenuItem;

/**
 * Implements the same list contract as the lists it is chained to through tabNextList and
 * tabBackList, so tab moves and the browser layout can treat it like any other list.
 */
public class FmemThumbnailList implements ListObjectInterface {
	
	/** ロガー */
	protected static CustomLogger logger = new CustomLogger(FmemThumbnailList.class);	
	
	protected final String LABEL_ACTION_COPY   = MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_COPY);
	protected final String LABEL_ACTION_PASTE   = MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_PASTE);
	protected final String LABEL_ACTION_RENAME = MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_RENAME);
	protected final String LABEL_ACTION_DELETE = MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_DELETE);
	/**
	 * Sets the order of every context menu; the click handler tells items apart by string equality
	 * with these labels, so if two labels were equal the first matching branch would win.
	 */
	private final String MENU_ITEMS[] = {LABEL_ACTION_COPY, LABEL_ACTION_PASTE, LABEL_ACTION_RENAME, LABEL_ACTION_DELETE};

	private DragAndDropWrapper wrapper;

	private Panel panel;
	private DDCssLayout layout;	
	private FmemFileList baseList;
	/**
	 * Tiles in display order; a tile's position is the index kept in selectionIndexList and
	 * currentIndex, and it is passed to the backing list as an item index.
	 */
	private List<VerticalLayout> itemList = new ArrayList<VerticalLayout>();
	/**
	 * Indices in the order they were selected, not sorted; the last entry counts as the most
	 * recent in search and in unselectItem.
	 */
	private List<Integer> selectionIndexList = new ArrayList<Integer>();
	/**
	 * Anchor for Shift range selection; set by single selection and reSelect, and left unchanged
	 * by range selection.
	 */
	private int lastSingleSelectionIndex;
	/**
	 * Cursor tile moved by the arrow keys and marked with the "thumbnail-current" style.
	 */
	private int currentIndex;
	
	private ClipBoardManager copyManager;	
	private int myPaneId = 0;
	private BrowserLayout myBwLayout =null;
	
	/**
	 * Caption text to tile index; if two items share a display name, the later tile overwrites the
	 * earlier entry.
	 */
	protected Map<String, Integer> labelToLineNoMap = new HashMap<String, Integer>();
	protected Map<VerticalLayout, Integer> thumbnailToLineNoMap = new HashMap<VerticalLayout, Integer>();
	protected Map<String, VerticalLayout> lineTothumbnailNoMap = new HashMap<String, VerticalLayout>();
	
	/**
	 * Menus attached with id -1 (panel and layout) are kept apart from per-tile menus, so a
	 * rebuild can drop only the tile menus while setContextMenuOpenStatus still reaches both.
	 */
	private List<ContextMenu> panelContextMenuList = new ArrayList();
	private List<ContextMenu> imageContextMenuList = new ArrayList();
	
	private  ListType myListType = ListType.THUMBNAL_LIST;
	private ListObjectInterface tabNextList =null;
	private ListObjectInterface tabBackList =null;
	protected List<ShortcutKeyListener> keyListenerList = new ArrayList<ShortcutKeyListener>();
	protected boolean isFocus = false;
	private boolean isSelected(int index) {
		if ( selectionIndexList.size() == 0 ) {
			return false;
		}
		else {
			return selectionIndexList.contains(index);
		}
	}
	/**
	 * Creates a ClipBoardManager of its own; the other constructor lets the caller supply one.
	 */
	public FmemThumbnailList(BrowserLayout myBwLayout, int paneId) {
		InitFmemThumbnailList(myBwLayout, paneId, new ClipBoardManager(myBwLayout));
	}

	public FmemThumbnailList(BrowserLayout myBwLayout, int paneId, ClipBoardManager controller ) {
		InitFmemThumbnailList(myBwLayout, paneId, controller);
	}
		
	/**
	 * Listener and menu wiring happens here, but the shortcut listeners are only built; they reach
	 * the panel through addShortcutsKey when the list gains focus.
	 */
	private void InitFmemThumbnailList(BrowserLayout myBwLayout, int paneId, ClipBoardManager controller  ) {
		this.myBwLayout = myBwLayout;
		myPaneId = paneId;
		copyManager =controller;

		panel = new Panel();
		copyManager.registList(panel, this);
		wrapper = new DragAndDropWrapper(panel);		
		// The wrapper never starts a drag; it only receives drops, which are forwarded with the
		// backing list's current level and path.
		wrapper.setDragStartMode(DragAndDropWrapper.DragStartMode.NONE);
		wrapper.setDropHandler(new DropHandler() {
			private static final long serialVersionUID = -8643205038499959941L;

			@Override
			public void drop(DragAndDropEvent event) {
				copyManager.dropHandler(getLevel(), baseList.getPath(), event, baseList);
			}

			@Override
			public AcceptCriterion getAcceptCriterion() {			
				// The client accepts every drop; deciding what to do with it is left to the
				// clipboard manager's dropHandler.
				return AcceptAll.get();
			}
		});
		
		layout = new DDCssLayout();
		layout.setId( String.format("fmem-DDCssLayout%d", paneId));
		copyManager.registList(layout, this);
		

		layout.setWidth("100%");
		layout.setSizeUndefined();		
		layout.setDragMode(LayoutDragMode.CLONE);
		layout.setImmediate(true);

		panel.setContent(layout);
		/**テーブル全体のサイズを決める。*/
		panel.setSizeFull();
		panel.setStyleName("thumbnailbackgroud");
		
		
		panelContextMenuList.clear();		
		// Id -1 marks panel-level menus; their handlers pass -1, the same value the keyboard
		// actions use.
		setContextMenu(panel, -1);
		setContextMenu(layout, -1);	

		// Arrow and space keys are registered under ActionType.NONE in plain, Shift and Ctrl
		// forms; actionKeyPress reads the key code and modifier bits to decide both the move and
		// the selection change.
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.ARROW_DOWN));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.ARROW_UP));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.ARROW_LEFT));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.ARROW_RIGHT));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.SPACEBAR));
		
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.ARROW_DOWN, ModifierKey.SHIFT));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.ARROW_UP, ModifierKey.SHIFT));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.ARROW_LEFT, ModifierKey.SHIFT));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.ARROW_RIGHT, ModifierKey.SHIFT));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.SPACEBAR, ModifierKey.SHIFT));
		
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.ARROW_DOWN, ModifierKey.CTRL));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.ARROW_UP, ModifierKey.CTRL));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.ARROW_LEFT, ModifierKey.CTRL));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.ARROW_RIGHT, ModifierKey.CTRL));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.NONE, KeyCode.SPACEBAR, ModifierKey.CTRL));
		
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.TAB_FORWARD, KeyCode.TAB));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.TAB_BACK, KeyCode.TAB, ModifierKey.SHIFT));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.SERCH , KeyCode.F, ModifierKey.CTRL));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.ALLSELECT , KeyCode.A, ModifierKey.CTRL));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.DELETE, KeyCode.DELETE));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.COPY, KeyCode.C, ModifierKey.CTRL));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.PAST, KeyCode.V, ModifierKey.CTRL));

	}
	/**
	 * Its style name decides whether tab navigation stops here; it must be set before
	 * getNextEnabledList or getPrevEnabledList is called.
	 */
	private Label myListLabel =null;
	public void setListLabel(Label label) {
		myListLabel = label;
	}

	
	
	
	@Override
	public ListType getListType() {
		return myListType;
	}

	/* (non-Javadoc)
	 * @see com.draratro.mdm.gui.filelist.ListObjectInterface#getTabForward()
	 */
	@Override
	public ListObjectInterface getTabForward() {
		return tabNextList;
	}
	/* (non-Javadoc)
	 * @see com.draratro.mdm.gui.filelist.ListObjectInterface#setTabForward(com.draratro.mdm.gui.filelist.ListObjectInterface)
	 */
	@Override
	public void setTabForward( ListObjectInterface list) {
		tabNextList =list;
		
	}
	/* (non-Javadoc)
	 * @see com.draratro.mdm.gui.filelist.ListObjectInterface#getTabBack()
	 */
	@Override
	public ListObjectInterface getTabBack() {
		return tabBackList;
	}
	/* (non-Javadoc)
	 * @see com.draratro.mdm.gui.filelist.ListObjectInterface#setTabBack(com.draratro.mdm.gui.filelist.ListObjectInterface)
	 */
	@Override
	public void setTabBack( ListObjectInterface list) {
		tabBackList =list;
		
	}
	
	
	@Override
	public void addShortcutsKey() {
		// Removing first keeps repeated calls (onFocus runs again from requestRepaint, reSelect
		// and reload) from adding the same listener twice.
		removeShortcutsKey();
		for ( ShortcutKeyListener keyListener :  keyListenerList ) {
			panel.addShortcutListener(keyListener);
		}	
	}
	@Override
	public void removeShortcutsKey() {
		for( ShortcutKeyListener keyListener :  keyListenerList ) {
			panel.removeShortcutListener(keyListener);
		}		
	}
	@Override
	public void onFocus() {
		isFocus = true;
		panel.focus();
		addShortcutsKey();
		setContextMenuOpenStatus();	
	}
	@Override
	public void onBlur() {
		isFocus = false;
		
		removeShortcutsKey();
		setContextMenuOpenStatus();
	}

	@Override
	public ListObjectInterface getNextEnabledList()
	{
		// Returns this list only when the label style is exactly "list"; otherwise the walk moves
		// along the forward chain until some list answers, so tabNextList must be non-null here.
		String nowStyle =myListLabel.getStyleName();
		if ( "list".equals(nowStyle) ) {
			return this;
		}
		return tabNextList.getNextEnabledList();
	}

	@Override
	public ListObjectInterface getPrevEnabledList()
	{
		String nowStyle =myListLabel.getStyleName();
		if ( "list".equals(nowStyle) ) {
			return this;
		}
		
		return tabBackList.getPrevEnabledList();
	}

	@Override
	public void requestRepaint() {
		// Re-applies focus state (panel focus, shortcuts, menu opening) only to the list that
		// currently has focus.
		if ( isFocus ) {
			onFocus();
		}
	}
	@Override
	public void resetMultiSelect() {
		
	}

	
	@Override
	public void actionTabForward()
	{
		if ( tabNextList ==null ) {
			return;
		}
		else {
			// The layout is asked to activate the next list by type and pane id rather than this
			// list focusing it, so the layout's own focus and blur calls run.
			myBwLayout.setActiveList(tabNextList.getListType(), tabNextList.getPanelId() );
		}		
	}

	
	@Override
	public void actionTabBack()
	{
		if ( tabBackList ==null ) {
			return;
		}
		else {
			myBwLayout.setActiveList(tabBackList.getListType(), tabBackList.getPanelId() );
		}		
	}

	/* (non-Javadoc)
	 * @see com.draratro.mdm.gui.filelist.ListObjectInterface#showSearchDialog()
	 */
	@Override
	public void showSearchDialog() {
		myBwLayout.setSearchInfo(this);
	}	

	@Override
	public void actionSearchList(SearchActionKey searchActionKey) {
		// A result of -1 (empty key or no match) leaves selection and scroll position untouched.
		int newIdx = getSearchListIndex(searchActionKey);
		if ( newIdx != -1 ) {
			singleSelect(newIdx);
			autoScroll(newIdx);
		}	
		
	}
	/**
	 * Searching starts one past the most recently added selection index and wraps to 0 at the end;
	 * with 10 entries and index 9 selected last, the start is 10, which wraps to 0.
	 */
	protected int getSearchListIndex(SearchActionKey searchActionKey) {
		String searchKey = searchActionKey.getSearchKey();
		int idx =0;
		if ( StringUtil.isEmpty(searchKey)) {
			return -1;
		}
		if ( selectionIndexList != null && selectionIndexList.size() != 0 ) {
			int idx1 =selectionIndexList.size()-1;
			idx =selectionIndexList.get(idx1)+1;
			if ( idx >= labelToLineNoMap.size() ) {
				idx =0;
			}
		}
		return baseList.getNextSearchIndex(idx,searchActionKey);
	}
	/**
	 * Width and height of one grid cell used for row and scroll arithmetic; wOffset is subtracted
	 * from the pane width before columns are counted.
	 */
	private static final int imageW = 90; //サムネイルサイズ＋margin
	private static final int imageH = 74; //サムネイルサイズ＋margin＋文字列	
	private static final int wOffset = 54;
	/**
	 * Counts columns at 100px per tile over the pane width less wOffset, then checks how tall the
	 * rows would be: if they fit, it recounts with the full width, otherwise with 17 more pixels
	 * taken off, and takes the recount whenever it differs. Example: width 554, height 300, 12
	 * items gives 500/100 = 5 columns, 3 rows of 74 = 222 < 300, and a recount of 554/100 = 5, so
	 * 5.
	 */
	private int getLineImageCount() {
		int paneH = myBwLayout.getListHeight(myListType);
		int paneW = myBwLayout.getThumbnailPaneWidth(myPaneId);
		int iw =100;
		int scOnCount = getOneLineImageCount(paneW-wOffset, paneH, iw);
		int maxRow = getMaxRowCount(scOnCount);
		int scOnViewH = maxRow*imageH;
			
		if ( scOnViewH <  paneH ) {
			int scOffCount = getOneLineImageCount(paneW, paneH,iw);
			if ( scOffCount != scOnCount  ) {
				return scOffCount;
			}
		}
		else {
			int scOnCount1 = getOneLineImageCount(paneW-17, paneH, iw);
			if ( scOnCount1 != scOnCount ) {
				return scOnCount1;
			}
		}
		return scOnCount; 
	}
	/**
	 * Ceiling division of the tile count by the columns, with 0 for an empty list; 12 tiles at 5
	 * per row give 3 rows.
	 */
	private int getMaxRowCount(int onLineCount) {
		int itemMax =itemList.size();
		if ( itemMax == 0 ) {
			return 0;
		}
		int maxRow = itemMax/onLineCount;
		if ( itemMax % onLineCount != 0 ) {
			maxRow++;
		}
		return maxRow; 
	}
	/**
	 * Moves one row up in the same column, wrapping from the top row to the last row and clamping
	 * to the last tile when that row is short; with 12 tiles in 5 columns, index 2 maps to
	 * (3-1)*5+2 = 12, which clamps to 11.
	 */
	private int getArrowUpIndex(int currentIndex) {
		int lineCnt = getLineImageCount();
		int maxRow = getMaxRowCount(lineCnt);

		int row = currentIndex/lineCnt -1 ;
		int col = currentIndex%lineCnt;
		int newIdx =0;
		if ( row < 0 ) {
			newIdx = (maxRow-1)*lineCnt+col;
		}
		else {
			newIdx = row * lineCnt + col;
		}
		if ( newIdx > itemList.size() -1 ) {
			newIdx = itemList.size() -1;
		}
		return newIdx;
	}
	/**
	 * Moves one row down in the same column. If the target is at or past the last tile, it wraps
	 * to the same column in row 0 when already past the last row, otherwise it goes to the last
	 * tile. With 12 tiles in 5 columns, index 8 gives 13, which becomes 11; index 11 gives row 3 =
	 * maxRow, which becomes column 1.
	 */
	private int getArrowDownIndex(int currentIndex) {
		int lineCnt = getLineImageCount();
		int maxRow = getMaxRowCount(lineCnt);

		int row = currentIndex/lineCnt +1 ;
		int col = currentIndex%lineCnt;
		
		int newIdx = row * lineCnt + col;
		
		if ( newIdx >= itemList.size() -1 ) {
			
			if ( row >= maxRow ) {
				newIdx = col;
			}
			else {
				newIdx = itemList.size()-1;
			}
		}
		return newIdx;
	}
	/**
	 * Ceiling count of rows for the given width: 12 tiles at 5 per row give 3.
	 */
	private int getDispLineCount(int paneW, int paneH,int imageW ) {
		int onImageCnt = getOneLineImageCount(paneW, paneH, imageW);
		int itemMax =itemList.size();
		int lineCnt = itemMax/onImageCnt;
		if ( onImageCnt * lineCnt < itemMax ) {
			lineCnt++;
		}
		return lineCnt;
	}
	/**
	 * The integer division drops the fraction before BigDecimal is built; the minimum of 1 means
	 * callers that divide by the result never divide by zero.
	 */
	private int getOneLineImageCount(int paneW, int paneH, int imageW) {
		BigDecimal bd = new BigDecimal(paneW/ imageW);
		int onImageCnt = bd.intValue();
		if ( onImageCnt <= 0 ) {
			onImageCnt =1;
		}
		
		return onImageCnt;		
	}
	
	/**
	 * 画面の表示用に座標変更
	 * @param newIdx
	 */
	private void autoScroll(int newIdx) {
		// Scrolls only when the rows are taller than the pane. It takes the 1-based row of the
		// index and the bottom edge of that row, leaves the view alone if that edge is strictly
		// inside the visible range, and otherwise scrolls to the row's top less half a row,
		// floored at 0. Index 12 at 5 per row is row 3, bottom 222, scroll target 148-37 = 111.
		int paneH = myBwLayout.getListHeight(myListType); 
		int paneW =myBwLayout.getThumbnailPaneWidth(myPaneId)-wOffset;
		int dispLineCount = getDispLineCount(paneW, paneH, imageW);
		int viewH = dispLineCount*imageH;
		if ( viewH > paneH ) {

			int onImageCnt= getOneLineImageCount(paneW, paneH, imageW);
			int dispLineNo = newIdx/ onImageCnt + 1; 
			int imagePoint = dispLineNo * imageH;
			int scrollPoint = (dispLineNo-1)*imageH-imageH/2;
			
			if ( scrollPoint <0 ) {
				scrollPoint =0;
			}
			int scrollTop = panel.getScrollTop();
			int scrollBottom = scrollTop+paneH;
						
			
			if ( imagePoint > scrollTop &&  imagePoint<scrollBottom ) {
				//カーソル位置が見えている
				return;
			}
			else {
				panel.setScrollTop(scrollPoint);
			}
		}
	}
	
	@Override
	public void actionSelectAll() {
		// Only takes effect when the backing table allows multi-select; reSelect leaves the cursor
		// on the last matched tile, so the previous cursor is put back afterwards.
		if ( baseList.table.isMultiSelect() ) {
			int nowCurrent =currentIndex;
			reSelect(Arrays.asList(getAllDisplayItems()));
			currentIndex =nowCurrent;
			if( selectionIndexList.size() ==1 ) {
				autoScroll(currentIndex);
			}
		}
	}
	
	@Override
	public void actionCopy() {
		// Id -1 makes the clipboard manager act on the current selection rather than on a single
		// item, matching the panel menu.
		copyManager.actionCopyHandler(this,-1 );
	}

	@Override
	public void actionPaste() {
		copyManager.actionPasteHandler(this,-1);
	}

	@Override
	public void actionDelete() {
		baseList.actionDeleteHandler(this,-1);
	}
	@Override
	public void actionEscKey() {
		
	}
	@Override
	public void actionMenuKeyPress( ) {

	}
	@Override
	public void actionKeyPress(int keyCode, byte modifierKeyBits, int modifierKeyCount ) {
		// Returning on an empty list keeps every itemList.get below within range.
		if ( itemList.size() == 0 ) {
			return;
		}

		// Each arrow branch clears the cursor marker before moving; left and right wrap across the
		// ends of the list, while up and down use the grid helpers.
		if ( keyCode == KeyCode.ARROW_UP ) {
			//上
			itemList.get(currentIndex).removeStyleName("thumbnail-current");
			currentIndex =getArrowUpIndex(currentIndex) ;			
		}
		else if ( keyCode == KeyCode.ARROW_DOWN ) {
			//下
			itemList.get(currentIndex).removeStyleName("thumbnail-current");
			currentIndex =getArrowDownIndex(currentIndex) ;			
		}
		else if ( keyCode == KeyCode.ARROW_LEFT ) {
			//左
			itemList.get(currentIndex).removeStyleName("thumbnail-current");
			currentIndex--;
			if ( currentIndex < 0 ) {
				currentIndex = itemList.size()-1;
			}
		}
		else if ( keyCode == KeyCode.ARROW_RIGHT ) {
			//右
			itemList.get(currentIndex).removeStyleName("thumbnail-current");
			currentIndex++;
			if ( currentIndex >= itemList.size() ) {
				currentIndex = 0;
			}
		}
		else if ( keyCode == KeyCode.SPACEBAR ) {
			// Space toggles the cursor tile in or out of the selection and returns without
			// re-selecting or scrolling; indexOf is needed because remove(int) removes by
			// position, not by value.
			if (selectionIndexList.contains(currentIndex)) {
				itemList.get(currentIndex).removeStyleName("thumbnail-selected");
				itemList.get(currentIndex).addStyleName("thumbnail-current");
				
				int index = selectionIndexList.indexOf(currentIndex);
				selectionIndexList.remove(index);
			}
			else {
				itemList.get(currentIndex).removeStyleName("thumbnail-current");
				itemList.get(currentIndex).addStyleName("thumbnail-selected");
				selectionIndexList.add(currentIndex);
			}
			return;
		}
		
		// After a move, no modifier makes the cursor tile the single selection and the anchor;
		// Shift alone selects from the anchor to the cursor; Ctrl alone only marks the cursor
		// unless it is already selected. With two or more modifiers the selection is left as it
		// is.
		if ( modifierKeyBits ==0 ) {
			singleSelect( itemList.get(currentIndex));
		}
		else if ( modifierKeyCount ==1) {
			if ( 	ShortcutKeyListener.isShiftKey(modifierKeyBits) ) {
				selectItems(itemList.get(currentIndex));
			}
			else if ( 	ShortcutKeyListener.isCtrlKey(modifierKeyBits) ) {
				if ( 	selectionIndexList.contains(currentIndex) == false ) {
					itemList.get(currentIndex).addStyleName("thumbnail-current");
				}
			}
		}
		autoScroll(currentIndex);
	}
	@SuppressWarnings("unused")
	private void debugSelectIdx(Integer[] selections) {
		String msg = "";
		if ( selections == null || selections.length == 0) {
			return;
		}
		for ( int i =0; i < selections.length; i++ ) {
			if ( i != 0 ) {
				msg +=", ";					
			}					
			msg += selections[i];
		}
		logger.debug(LogMarkerId.INFO, msg);
	}

	
	/**
	 * Must precede reload, update, drops and every delegating getter, since all of them read
	 * baseList.
	 */
	public void setBaseList( FmemFileList list) {
		baseList = list;
	}	
	@Override
	public String getBasePath()
	{
		return baseList.getBasePath();
	}	
	@Override
	public String getNewPath(String path, String name){		
		
		return baseList.getNewPath(path, name);
	}
	
	/**
	 * Returns the drag-and-drop wrapper rather than the panel, so drops reach the handler wherever
	 * the component is placed.
	 */
	public Component getComponent() {
		
		return wrapper;
	}	

	/**
	 * Ctrl-click addition: appends the index without moving the anchor or cursor.
	 */
	private void selectItem(VerticalLayout item) {
		item.addStyleName("thumbnail-selected");
		int selIdx = thumbnailToLineNoMap.get(item);
		selectionIndexList.add(selIdx);
	}
	/**
	 * Refuses to remove the last remaining selection, so Ctrl-click never empties it. If the
	 * removed tile was the anchor, the anchor and cursor move to the most recently added index
	 * still selected.
	 */
	private void unselectItem(VerticalLayout item) {
		if ( selectionIndexList.size() <= 1 ) {
			return;
		}
		
		item.removeStyleName("thumbnail-selected");
		boolean isRemove = false;
		int selIdx = thumbnailToLineNoMap.get(item);
		for ( int i = 0; i < selectionIndexList.size(); i++ ) {
			if ( selIdx == selectionIndexList.get(i) ) {
				selectionIndexList.remove(i);
				isRemove = true;
				break;
			}
		}
		if ( isRemove ) {
			if ( lastSingleSelectionIndex == selIdx ) {
				lastSingleSelectionIndex = selectionIndexList.get(selectionIndexList.size()-1);
				currentIndex = lastSingleSelectionIndex;
			}
		}
	}
	
	/**
	 * Replaces the selection with the inclusive range between the anchor and the given tile, in
	 * either direction: anchor 3 with a click on 7 selects 3 to 7, and a click on 1 selects 1 to
	 * 3. An unknown tile leaves the selection empty.
	 */
	private void selectItems(VerticalLayout item) {
		for (int index : selectionIndexList) {
			itemList.get(index).removeStyleName("thumbnail-selected");
		}
		selectionIndexList.clear();
		
		if (thumbnailToLineNoMap.containsKey(item) == false) {
			// 選択エリア以外
			return;
		}

		int index = thumbnailToLineNoMap.get(item);
		int start = lastSingleSelectionIndex;
		int last = index;
		if (lastSingleSelectionIndex > index) {
			start = index;
			last = lastSingleSelectionIndex;
		}
		
		for ( int i = start; i <= last; i++ ) {
			itemList.get(i).addStyleName("thumbnail-selected");
			selectionIndexList.add(i);
		}
		currentIndex = index;
	}
	/**
	 * Ignores tiles that are not in the map; otherwise the tile becomes the only selection, the
	 * anchor and the cursor.
	 */
	private void singleSelect(VerticalLayout item) {
		if ( thumbnailToLineNoMap.containsKey(item) == false ) {
			return;
		}
		
		clearNowSelect();
		item.addStyleName("thumbnail-selected");
		int index = thumbnailToLineNoMap.get(item);
		selectionIndexList.add(index);
		lastSingleSelectionIndex = index;
		currentIndex = index;
	}
	/**
	 * No bounds check: callers pass 0 after checking itemList is non-empty, or a search result.
	 */
	private void singleSelect(int index) {
		clearNowSelect();
		itemList.get(index).addStyleName("thumbnail-selected");
		selectionIndexList.add(index);
		lastSingleSelectionIndex = index;
		currentIndex = index;
	}	
	
	/**
	 * Skips indices that lie beyond the current tiles, so style removal never goes out of range.
	 */
	private void clearNowSelect() {
		for( int selIdx: selectionIndexList ) {
			if ( itemList.size() > selIdx ) {
				itemList.get(selIdx).removeStyleName("thumbnail-selected");
			}
		}
		selectionIndexList.clear();
	}	

	@Override
	public int reSelect() {
		return reSelect(getSelectionValues());
	}	
	@Override
	public int reSelect( List<String> selectValueList ) {
		clearNowSelect();
		
		for ( String selValue : selectValueList ) {
			int idx =getLineNoToValue(selValue);
			if ( idx != -1) {
				itemList.get(idx).addStyleName("thumbnail-selected");
				selectionIndexList.add(idx);
				lastSingleSelectionIndex = idx;
				currentIndex = idx;				
			}
		}
		
		if ( selectionIndexList.size() == 1 ) {
			autoScroll(currentIndex);
		}
		if ( isFocus ) {
			onFocus();
		}

		return selectionIndexList.size();
	}	
	
	
	/**
	 * Each menu forwards its id, -1 for the panel level and the item id for tile parts. Clicks are
	 * ignored while the list is unfocused, and setOpenAutomatically ties automatic opening to the
	 * focus state at creation time, which setContextMenuOpenStatus later keeps current.
	 */
	private void setContextMenu( AbstractClientConnector component, final int id ) {
		final ContextMenu menu = new ContextMenu();
		
		
		for (String itemStr: MENU_ITEMS) {
			ContextMenuItem item = menu.addItem(itemStr); 
			item.setData(itemStr);
			item.addStyleName("v-contextmenu-item-content-background");
		}
		final FmemThumbnailList list=this;
		menu.setAsContextMenuOf(component);
	    menu.addItemClickListener(new ContextMenu.ContextMenuItemClickListener() {
	        public void contextMenuItemClicked(ContextMenu.ContextMenuItemClickEvent event) {
	        	
	        	if ( isFocus == false ) {
	    			logger.debug(LogMarkerId.INFO, "非アクティブでコンテキストメニュー");
	        		return;
	        	}
	        	
				ContextMenuItem menuItem =(ContextMenuItem) event.getSource();
				String menuStr =(String)menuItem.getData();
				if ( LABEL_ACTION_COPY.equals(menuStr)) {
					copyManager.actionCopyHandler(list,id);
				}
				else if ( LABEL_ACTION_PASTE.equals(menuStr)) {
					copyManager.actionPasteHandler(list,id);
				}
				else if ( LABEL_ACTION_RENAME.equals(menuStr)) {
					baseList.actionRenameHandler(list, id);
				}
				else if ( LABEL_ACTION_DELETE.equals(menuStr)) {
					baseList.actionDeleteHandler(list,id);
				}
	        }
	    });
	    
		menu.setOpenAutomatically(isFocus);
		
		if ( id < 0 ) {
			panelContextMenuList.add(menu);
		}
		else {
			imageContextMenuList.add(menu);
		}
			
	}
	private void setContextMenuOpenStatus() {
		for( ContextMenu menu : panelContextMenuList ) {
			menu.setOpenAutomatically(isFocus);
		}		
		for( ContextMenu menu : imageContextMenuList ) {
			menu.setOpenAutomatically(isFocus);
		}
	}
	/**
	 * Returns -1 for a tile that is not part of the current grid.
	 */
	public int getItemId(VerticalLayout item) {
		if ( thumbnailToLineNoMap.containsKey(item) == false ) {
			return -1;
		}
		else {
			return thumbnailToLineNoMap.get(item);
		}
	}	
	
	
	
	
	
	/**
	 * Rebuilds the tiles, then restores the selection by display value, falling back to the first
	 * tile when no value matches or none are given; an empty list only refreshes focus. Returns
	 * whether any thumbnail file was still missing.
	 */
	public boolean reload( List<String> selectValueList ) {
		boolean isNeedThumbnailUpdate = remakeThumbnailComponent();
		if ( itemList.size() == 0 ) {
			if ( isFocus ) {
				onFocus();
			}
			return isNeedThumbnailUpdate;
		}
		
		if ( selectValueList != null && selectValueList.isEmpty() == false ) {
			int selCnt =reSelect(selectValueList);
			if ( selCnt == 0 ) {
				singleSelect(0);
			}
		}
		else {
			singleSelect(0);
			if ( isFocus ) {
				onFocus();
			}
		}
		
		return isNeedThumbnailUpdate;
	}
	/**
	 * Returns -1 when no tile carries this caption.
	 */
	private int getLineNoToValue( String dispValue ) {
		
		if ( labelToLineNoMap.containsKey(dispValue ) == false ) {
			return -1;
		}
		else {
			return labelToLineNoMap.get(dispValue);
		}
	}	

	
	/**
	 * Rebuilds the tiles and selects the first one; unlike reload it does not re-apply focus
	 * state.
	 */
	public boolean update() {	
		boolean isNeedThumbnailUpdate = remakeThumbnailComponent();
		if ( itemList.size() != 0  ) {	
			singleSelect(0);	
		}
		
		return isNeedThumbnailUpdate;
	}
	
	
	/**
	 * The click listener is detached from the old tiles before the map is cleared, since the map
	 * keys are the only references to them held here.
	 */
	private void clearThumbnailComponent() {
		layout.removeAllComponents();	
		itemList.clear();
		selectionIndexList.clear();
		labelToLineNoMap.clear();
		
		for( VerticalLayout vl : thumbnailToLineNoMap.keySet() ) {
			vl.removeLayoutClickListener(clickListener);
		}
		
		thumbnailToLineNoMap.clear();
		lineTothumbnailNoMap.clear();
		imageContextMenuList.clear();
		
	}
	/**
	 * One listener is shared by every tile, with the tile taken from event.getSource(). It
	 * activates this list first; Shift+Ctrl clicks are ignored. A left click selects a range
	 * (Shift), toggles (Ctrl) or single-selects. A right click selects the tile only when it is
	 * not already selected, so a right-click on a multi-selection keeps that selection for the
	 * context menu.
	 */
	private LayoutClickListener clickListener = new LayoutClickListener() {

		/** serialVersionUID */
		private static final long serialVersionUID = -8069025264950744534L;

		@Override
		public void layoutClick(LayoutClickEvent event) {
			myBwLayout.setActiveList(myListType, myPaneId);
			
			if ( event.isShiftKey() && event.isCtrlKey() ) {
				return;
			}
			if ( event.getButton() == MouseButton.LEFT ) {
				if ( event.isShiftKey() ) {
					selectItems((VerticalLayout) event.getSource());
				}
				else if ( event.isCtrlKey() ) {
					int idx = thumbnailToLineNoMap.get(event.getSource());
					if ( isSelected(idx ) ) {
						unselectItem((VerticalLayout) event.getSource());	
					}
					else {
						selectItem((VerticalLayout) event.getSource());
					}
				}
				else { 
					singleSelect((VerticalLayout) event.getSource());
				}
			}
			else if ( event.getButton() == MouseButton.RIGHT ) {
				int idx = thumbnailToLineNoMap.get(event.getSource());
				if ( isSelected(idx) == false ) {
					singleSelect((VerticalLayout) event.getSource());
				}
			}
		}
	};		

	
	
	/**
	 * Builds one tile per backing item id from its first path. The thumbnail is handed to
	 * FmemThumbnail.callGenerateThumbnail when UseThumbnailThread is set; otherwise it is
	 * generated here unless one exists and is newer. The method returns true when any thumbnail
	 * file is still absent afterwards, and the finally block refreshes the layout's thumbnail
	 * button even if building fails.
	 */
	private boolean remakeThumbnailComponent() {
		boolean isNeedThumbnailUpdate = false;
		try {
			clearThumbnailComponent();

			List<Integer> ids = baseList.getItemIds();

			for (int id : ids) {
				List<String> paths = baseList.getItemPath(id);
				String path = paths.get(0);
				File file = new File(path);
	
				if (BrowserLayoutConst.UseThumbnailThread) {
					FmemThumbnail.callGenerateThumbnail(file);
				}
				else {
					// サムネイルを生成しておく。
					if ( FmemThumbnail.existThumbnailAndNewer(file) == false ) {
						FmemThumbnail.generateThumbnail(file.getAbsolutePath());
					}
				}
				
				VerticalLayout vl = new VerticalLayout();
				setContextMenu(vl, id);
				itemList.add(vl);
				vl.addLayoutClickListener(clickListener);
	
				vl.setSizeUndefined();
				vl.addStyleName("thumbnail-unselect");
				// Image height in pixels comes from FmemThumbnail.THUMBNAIL_LINES.
				int h = FmemThumbnail.THUMBNAIL_LINES;
	
				// サムネイル未作成ならtrue
				if (FmemThumbnail.existThumbnail(file) == false) {
					isNeedThumbnailUpdate = true;
				}
	
				MdmFileResource resource = new MdmFileResource(FmemThumbnail.getThumbnailFile(file), this);
				Image image = new Image(null, resource);
				image.setHeight(String.format("%dpx", h));
	
				vl.addComponent(image);
				vl.setComponentAlignment(image, Alignment.TOP_CENTER);
				setContextMenu(image, id);
	
				String dispName = baseList.getDisplayName(file);
	
				Label caption = new Label(dispName);
				caption.setStyleName("list");
				caption.setSizeUndefined();
				vl.addComponent(caption);
				vl.setComponentAlignment(caption, Alignment.BOTTOM_CENTER);
				setContextMenu(caption, id);
	
				layout.addComponent(vl);
	
				// The index is the position just appended, so every map agrees with itemList.
				labelToLineNoMap.put(dispName, new Integer(itemList.size() - 1));
				thumbnailToLineNoMap.put(vl, new Integer(itemList.size() - 1));
				lineTothumbnailNoMap.put(dispName, vl);
		}
		return isNeedThumbnailUpdate;
		}
		finally {
			updateBrowserLayout();
		}
	}
	@Override
	public String getDispValue(int index) {
		return baseList.getDispValue(index);
	}
	
	
	@Override
	public String[] getAllDisplayItems() {
		return baseList.getAllDisplayItems();
	}
	
	@Override
	public int getSelectionCount() {
		return selectionIndexList.size();
	}
	
	@Override
	public Integer[] getSelectionIndices() {
		// Indices come back in selection order, not sorted.
		return selectionIndexList.toArray(new Integer[0]);
	}
	
	@Override
	public List<String> getSelectionValues() {
		List<String> valueList = new ArrayList<String>();
		// Tile indices are passed to the backing list as item indices, so both must share the same
		// order.
		for (int srcIndex: selectionIndexList ) {
			String value = baseList.getDispValue(srcIndex);
			valueList.add(value);
		}
		

		return valueList;
	}
	@Override
	public String getPath() {		
		return baseList.getPath();
	}
	@Override
	public String getLevel() {
		
		return baseList.getLevel();
	}
	@Override
	public int getLevelNo()
	{
		return baseList.getLevelNo();
	}
	@Override
	public List<String> getItemPath(int index) {
		
		return baseList.getItemPath(index);
	}	
	@Override
	public int getItemCount() {
		
		return baseList.getItemCount();
	}
	/**
	 * The thumbnail button for this pane is enabled only while the backing list has a non-null
	 * path.
	 */
	private void updateBrowserLayout() {
		if ( getPath() != null ) {
			myBwLayout.setThumbnailButtonEnabled( true,myPaneId);
		}
		else {
			myBwLayout.setThumbnailButtonEnabled( false,myPaneId);
		}
	}
	
	@Override
	public boolean isSuccessSingleSelectPreCheck() {
		if ( this.getItemCount() == 0 ) {
			return false;
		}		
		int selectCount = this.getSelectionCount();
		
		if ( selectCount <= 0 ) {
			// 選択数不正
			myBwLayout.showOkDialog(MessageConst.getMessage(MessageConst.ID.MSG_NO_SELECT_ERROR), MessageConst.getMessage(MessageConst.ID.CAPTION_WARN_DIALOG), this);
			return false;
		}
		else if ( selectCount > 1 ) {
			// 選択数不正
			myBwLayout.showOkDialog(MessageConst.getMessage(MessageConst.ID.MSG_MULTI_SELECT_ERROR), MessageConst.getMessage(MessageConst.ID.CAPTION_WARN_DIALOG), this);
			return false;
		}
		
		int targetItemIndex = this.getSelectionIndices()[0];
		List<String> paths = this.getItemPath(targetItemIndex);
		
		if ( paths.size() < 1 ) {
			return false;
		}
		
		return true;
	}
	@Override
	public boolean isSuccessMultiSelectPreCheck() {
		
		if ( this.getItemCount() == 0 ) {
			return false;
		}
		
		int selectCount = this.getSelectionCount();
		
		if ( selectCount <= 0 ) {
			// 選択数不正
			myBwLayout.showOkDialog(MessageConst.getMessage(MessageConst.ID.MSG_NO_SELECT_ERROR), MessageConst.getMessage(MessageConst.ID.CAPTION_WARN_DIALOG), this);
			return false;
		}
		
		return true;
	}
	@Override
	public int getPanelId() {
		
		return myPaneId;
	}
}
