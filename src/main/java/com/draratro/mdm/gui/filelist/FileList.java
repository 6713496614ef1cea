/*
 * Shows the entries of one directory in a Vaadin Table and links such lists into a chain.
 * Selecting a single folder row sets the next list's path and reloads it, while clearing the
 * selection or selecting several rows empties the lists below. Rows are built from a
 * name-to-absolute-path map sorted by display name, with consecutive integer ids from 0, and
 * labelToLineNoMap maps each shown name back to its row so selections can be restored by name
 * after reloads and repaints. Context-menu actions and keyboard shortcuts both lead to copy,
 * paste, rename, delete and create-folder handling; copy and paste go to the shared
 * ClipBoardManager, and the rest go to pluggable handler interfaces. InitTableMode must run after
 * construction, because it installs the container and every listener.
 */
package com.draratro.mdm.gui.filelist;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.common.util.StringUtil;
import com.draratro.mdm.gui.common.BrowserLayoutConst;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.Dialog.Buttons;
import com.draratro.mdm.gui.common.InputValidator;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardBase;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardManager;
import com.draratro.mdm.gui.filelist.event.common.SearchActionKey;
import com.draratro.mdm.gui.filelist.event.common.ShortcutKeyListener;
import com.draratro.mdm.gui.filelist.event.common.ShortcutKeyListener.ActionType;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.Property.ValueChangeListener;
import com.vaadin.data.util.FilesystemContainer;
import com.vaadin.data.util.IndexedContainer;
import com.vaadin.event.Action;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.event.ShortcutAction.ModifierKey;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.Table.CellStyleGenerator;
import com.vaadin.ui.Table.ColumnHeaderMode;
import com.vaadin.ui.Table.TableDragMode;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FileList implements PathSettable, ListObjectInterface{
	protected static CustomLogger logger = new CustomLogger(FileList.class);
	
	/**
	 * Property ids for the three columns. The icon column exists only if showFolderIcon was set
	 * before the container was first created, and the path column stays hidden but holds each
	 * row's absolute path.
	 */
	protected static final String PROPERTY_ICON = "icon";
	protected static final String PROPERTY_NAME = "name";
	protected static final String PROPERTY_PATH = "path";
	/**
	 * Menu actions belong to each instance and are compared by identity in handleAction and in
	 * actionCopy, actionPaste and actionDelete, so only the objects returned by
	 * getContextMenuItemList match.
	 */
	protected final Action ACTION_COPY = new Action(MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_COPY));
	protected final Action ACTION_PASTE = new Action(MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_PASTE));
	protected final Action ACTION_RENAME = new Action(MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_RENAME));
	protected final Action ACTION_DELETE = new Action(MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_DELETE));
	protected final Action ACTION_CREATE = new Action(MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_CREATE));
	protected final Action ACTION_INFO = new Action(MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_INFO));

	private final String MSG_INPUT_NEW_NAME = MessageConst.getMessage(MessageConst.ID.MSG_INPUT_NEW_NAME);
	private final String MSG_INPUT_FOLDER_NAME = MessageConst.getMessage(MessageConst.ID.MSG_FOLDER_NAME_EMPTY);

	/**
	 * Maximum length for names typed into the rename and create-folder fields; rename raises it to
	 * SFH_MAX_NAME_LENGTH for paths ending in .sfa, .sfm or .sfh in any letter case.
	 */
	protected static final int MAX_NAME_LENGTH = 8;
	protected static final int SFM_MAX_NAME_LENGTH = 8;
	protected static final int SFA_MAX_NAME_LENGTH = 8;
	protected static final int SFH_MAX_NAME_LENGTH = 32;
	/**
	 * Pixel height assumed for one row; autoScroll divides the list height by it to get the number
	 * of visible rows.
	 */
	protected static final int LINE_HEIGHT_PX = 20;
	protected static final String FOLDER_ICON_PATH = "../images/folder.png";

	/**
	 * Created once by createMdmTableContainer and reused, so showFolderIcon fixes the column set
	 * when the container is first created.
	 */
	private IndexedContainer container = null;
	protected Table table;
	/**
	 * Directory this list shows; null means an empty list. setPath forgets the stored selection
	 * when this value changes.
	 */
	protected String path = "/";
	/**
	 * Appended to the selected row's path in doValueChange before that path is handed to the next
	 * list.
	 */
	protected String subPath;
	protected int levelNo = 0;
	protected String level;
	/**
	 * List one level down, reloaded when a single folder row here is selected and emptied
	 * otherwise.
	 */
	protected FileList nextList;
	/**
	 * Neighbours for Tab and Shift+Tab focus movement, kept separate from nextList.
	 */
	protected ListObjectInterface tabBackList;
	protected ListObjectInterface tabNextList;
	protected boolean showFolderIcon;
	protected boolean showFolderOnly;
	protected boolean showFileOnly;
	protected boolean enableContextMenu;
	protected Table.TableDragMode dragMode;
	/**
	 * Selected row ids as last reported by the table's value-change listener, in the order the
	 * table gave them; null when nothing is selected.
	 */
	protected Integer[] selectionList;
	/**
	 * Name of the row most recently selected on its own. getLastSelectIdx and
	 * getSortSelectionIndex compare its row with the ends of a block selection to tell which end
	 * was clicked first.
	 */
	protected String selectionDispName;
	protected String selectionPath;
	protected ValueChangeListener lastValueChangeListener;
	protected Action.Handler lastActionHandler;
	protected DeleteEventHandler deleteHandler;
	protected RenameEventHandler renameHandler;
	protected CreateFolderEventHandler createHandler;
	protected SelectionChangedHandler selectionChangedHandler;//続きのリスト動作の指定
	protected ShowInfoEventHandler showInfoHandler;
	protected ClipBoardManager copyManager;
	protected ListType myListType;
	protected int myPaneId;
	protected String basePath = "";
	/**
	 * Maps each shown name to its row id. It is rebuilt with the container, and its size serves as
	 * the row count throughout.
	 */
	protected Map<String, Integer> labelToLineNoMap = new HashMap<>();
	/**
	 * Set true by every selection change handled in doValueChange and false by syncSelect.
	 */
	protected boolean isSyncParent = true;
	protected BrowserLayout myBwLayout = null;
	/**
	 * Filled by InitTableEvent; attached to the table only while this list has focus.
	 */
	protected List<ShortcutKeyListener> keyListenerList = new ArrayList<>();
	/**
	 * True between onFocus and onBlur; context-menu actions do nothing while it is false.
	 */
	protected boolean isFocus = false;// アクティブリストを判定する

	/**
	 * Receives delete requests, either as the paths and names selected in a list or as a
	 * clipboard.
	 */
	public interface DeleteEventHandler extends Serializable {

		public void doDeleteEvent(ListObjectInterface list, String level, List<String> paths, List<String> values);

		public void doDeleteEvent(ClipBoardBase clipBoard);
	}

	/**
	 * Receives rename requests; from this class newName is already cleaned of unsupported
	 * characters and differs from the old name.
	 */
	public interface RenameEventHandler extends Serializable {

		public void doRenameEvent(ListObjectInterface list, String level, List<String> paths, String newName);

		public void doRenameEvent(ClipBoardBase clipBoard, String newName, int index, BrowserLayoutConst.RenameOption option);
	}

	/**
	 * Receives the cleaned folder name, the list it was requested in, and the same name wrapped in
	 * a one-element array.
	 */
	public interface CreateFolderEventHandler extends Serializable {

		public void doCreateFolderEvent(String folderName, FileList list, String[] names);
	}

	public interface ShowInfoEventHandler {
		public void doShowInfoEvent(ListObjectInterface list);
	}

	/**
	 * Called after every value change that doValueChange handles, with the computed path ("" when
	 * the selection was not a single valid row) and isSyncRequired set to false.
	 */
	public interface SelectionChangedHandler extends Serializable {
		public void doSelectionChangedEvent(FileList list, String path, boolean isSyncRequired);
	}

	/**
	 * Creates no table; every method that touches table needs one to be set first.
	 */
	public FileList(){};

	/**
	 * Builds the table and hands it, together with this list, to the clipboard manager. The table
	 * is left out of the browser Tab order because the TAB shortcut listeners move focus between
	 * lists instead.
	 */
	public FileList(BrowserLayout myBwLayout, ClipBoardManager controller, int paneId, ListType listType){
		this.myBwLayout = myBwLayout;
		table = new Table();
		table.setSizeFull();
		table.setNullSelectionAllowed(false);
		table.setTabIndex(-1);//TABキーでのアクセス不可
		copyManager = controller;
		controller.registList(table, this);
		myPaneId = paneId;
		myListType = listType;
		isFocus = false;
	}

	/**
	 * Flags are stored before the container is created so that the icon column is included when
	 * showFolderIcon is true. Drag mode follows selection mode: drag enabled with multi-select
	 * gives MULTIROW, drag enabled without it gives ROW, and drag disabled gives NONE.
	 */
	public void InitTableMode(boolean showFolderIcon, boolean showFolderOnly, boolean showFileOnly, boolean enableContextMenu, boolean isMultiSelect, boolean isDragEnabled) {
		setShowFolderIcon(showFolderIcon);
		setShowFolderOnly(showFolderOnly);
		setShowFileOnly(showFileOnly);
		setEnableContextMenu(enableContextMenu);
		setMultiSelect(isMultiSelect);
		TableDragMode dragMode = TableDragMode.NONE;
		if(isDragEnabled){
			if(isMultiSelect){
				dragMode = TableDragMode.MULTIROW;	
			}else{
				dragMode = TableDragMode.ROW;
			}
		}
		setDragMode(dragMode);
		table.setContainerDataSource(createMdmTableContainer());
		InitTableEvent();
	}

	private Label myListLabel = null;
	public void setListLabel(Label myListLabel){
		this.myListLabel = myListLabel;
	}

	/**
	 * Installs drop, selection, context-menu, click, shortcut and cell-style behaviour. Any
	 * previous value-change and action handlers are removed first so they do not stack.
	 */
	private void InitTableEvent() {
		// Captured because `this` inside the anonymous handlers refers to the handler and not to
		// the list.
		final FileList thislist = this;
		table.setDropHandler(new DropHandler() {

			private static final long serialVersionUID = -5402681056452648256L;

			// ドロップされた
			@Override
			public void drop(DragAndDropEvent event) {
				// Passes this list's level and current path along with the event, so the manager
				// sees which directory the drop landed on.
				copyManager.dropHandler(level, path, event, thislist);
			}

			@Override
			public AcceptCriterion getAcceptCriterion() {
				// Every drag is accepted on the client side, so drop is always called.
				return AcceptAll.get();
			}
		});

		//選択変更
		if (lastValueChangeListener != null) {
			table.removeValueChangeListener(lastValueChangeListener);
		}
		lastValueChangeListener = new ValueChangeListener() {
			private static final long serialVersionUID = 5441780447705015164L;
			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				//選択アイテムIndex取得
				final Object selection = event.getProperty().getValue();
				// With nothing selected, the stored selection is forgotten and the lists below are
				// emptied.
				if (selection == null) {
					selectionList = null;
					clearNext();
					return;
				}else{
					Collection<Integer> indices = null;
					// Multi-select tables report a Collection of ids and single-select tables a
					// single Integer; both are turned into an array so later code handles one
					// shape.
					if (selection instanceof Collection) { // 複数選択
						indices = (Collection<Integer>)selection;
					}else if (selection instanceof Integer) { // 1個選択
						indices = new ArrayList<Integer>();
						indices.add((Integer)selection);
					}else{
						// Any other value type is ignored, and selectionList keeps its old
						// contents.
						return;
					}
					selectionList = indices.toArray(new Integer[0]);
					// doValueChange returns true only when exactly one valid row is selected.
					boolean isSingleSelect = doValueChange(selectionList);
					//単一選択でない時は下位リストをすべてクリアする
					if(!isSingleSelect) {
						// With several rows selected, no single folder can feed the next list, so
						// the lists below are emptied.
						clearChildList();
					}
				}
			}
		};
		table.addValueChangeListener(lastValueChangeListener);

		//Action Handler
		if (lastActionHandler != null) {
			table.removeActionHandler(lastActionHandler);
			lastActionHandler = null;
		}
		final FileList list = this;
		lastActionHandler = new Action.Handler() {
			private static final long serialVersionUID = 1223558655931453998L;

			@Override
			public Action[] getActions(Object target, Object sender) {
				return getContextMenuItemList(sender, target);
			}

			@Override
			public void handleAction(Action action, Object sender, Object target) {
				// A click on empty space has no item id; -1 is passed on so the handlers' non-null
				// target checks still pass.
				if (target == null) {
					target = -1;
				}
				// A menu action on a list that is not active does nothing except repaint both the
				// active list and this one, which rebuilds their rows and restores their
				// selections.
				if(!isFocus){
					ListObjectInterface activeList = myBwLayout.getNowActiveList();
					if(activeList != null){
						activeList.requestRepaint();
					}
					//自分は選択態勢をクリア
					list.requestRepaint();
					return;
				}
				if  (action == ACTION_COPY) {
					copyManager.actionCopyHandler(list, target);
				}else if(action == ACTION_PASTE) {
					copyManager.actionPasteHandler(list, target);
				}else if(action == ACTION_RENAME) {
					actionRenameHandler(list, target);
				}else if(action == ACTION_DELETE) {
					actionDeleteHandler(list, target);
				}else if(action == ACTION_CREATE) {
					actionCreateHandler(list, target);
				}else if(action == ACTION_INFO) {
					actionShowInfoHandler(list, target);
				}
			}
		};
		table.addActionHandler(lastActionHandler);

		//Clickイベント(右クリック対応)
		table.addItemClickListener(new ItemClickEvent.ItemClickListener() {
			@Override
			public void itemClick(ItemClickEvent event) {
				// Any click asks the layout to make this list the active one.
				myBwLayout.setActiveList(myListType, myPaneId);

				if(event.getButton() == MouseEventDetails.MouseButton.RIGHT){
					//右クリックされた

					// 選択されているアイテムの上を右クリックされたか
					Item item = event.getItem();
					if(item == null) return;

					// クリックされたアイテムID
					int idx = (int) event.getItemId();

					// 選択されているアイテムIDと合致するか調べる
					//精密な動作は考えるより、すべて単一選択に設定する
					if(!isSelectedIndex(idx)) {
						changeSingleSelect(idx);
					}
				}
				return;
			}
		});

		//ショートカットキーの登録
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.TAB_FORWARD,	KeyCode.TAB));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.TAB_BACK,		KeyCode.TAB			, ModifierKey.SHIFT));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.SERCH,			KeyCode.F			, ModifierKey.CTRL));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.ALLSELECT,		KeyCode.A			, ModifierKey.CTRL));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.DELETE,		KeyCode.DELETE));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.COPY,			KeyCode.C			, ModifierKey.CTRL));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.PAST,			KeyCode.V			, ModifierKey.CTRL));
		keyListenerList.add(new ShortcutKeyListener(this, ActionType.MENU_OPEN,		93));// メニューキー

		//フォルダアイコンをCSS指定
		table.setCellStyleGenerator(new CellStyleGenerator() {
			@Override
			public String getStyle(Table source, Object itemId, Object propertyId) {
				if (propertyId == null) {
					return "";
				}else if(!showFolderIcon){
					return "";
				}
				String col = (String) propertyId;
				if(PROPERTY_ICON.equals(col)) {
					if(showFolderIcon) {
						return "folderIcon";
					}
				}
				return "";
			}
		});
	}

	@SuppressWarnings("unused")
	private void debugSelectIdx(Integer[] selections) {
		if(selections == null || selections.length == 0){
			return;
		}
		String msg = "";
		for(int i=0; i<selections.length; i++){
			if(i != 0){
				msg += ", ";
			}
			msg += selections[i];
		}
		logger.debug(LogMarkerId.INFO, msg);
	}

	/**
	 * Returns the table's item ids as a fixed-size list; an empty table gives a new empty
	 * ArrayList.
	 */
	public List<Integer> getItemIds() {
		if(table.size() == 0) {return new ArrayList<Integer>();}
		return Arrays.asList(table.getItemIds().toArray(new Integer[0]));
	}

	/**
	 * Linear search through the stored selection; false when nothing is selected.
	 */
	private boolean isSelectedIndex(int index) {
		if(selectionList == null || selectionList.length == 0){
			return false;
		}
		for(int idx:selectionList){
			if(idx==index){
				return true;
			}
		}
		return false;
	}

	@Override
	public int getSelectionCount() {
		return selectionList == null || selectionList.length == 0 ? 0 : selectionList.length;
	}

	@Override
	public void addShortcutsKey(){
		// Removing the listeners first keeps a second call from attaching each of them twice.
		removeShortcutsKey();
		for(ShortcutKeyListener keyListener:keyListenerList){
			table.addShortcutListener(keyListener);
		}
	}

	@Override
	public void removeShortcutsKey(){
		for(ShortcutKeyListener keyListener:keyListenerList){
			table.removeShortcutListener(keyListener);
		}
	}

	@Override
	public void onFocus(){
		// Switching the style between mdmtheme-active and mdmtheme marks which list is active.
		table.setStyleName("mdmtheme-active");
		isFocus = true;
		table.focus();
		addShortcutsKey();
	}

	@Override
	public void onBlur(){
		table.setStyleName("mdmtheme");
		isFocus = false;
		removeShortcutsKey();
	}

	@Override
	public void actionTabForward() {
		// Without a Tab neighbour the key does nothing; otherwise the layout is asked to activate
		// the neighbour by its list type and pane id.
		if(tabNextList == null){return;}
		myBwLayout.setActiveList(tabNextList.getListType(), tabNextList.getPanelId());
	}
	
	@Override
	public ListObjectInterface getNextEnabledList(){
		// A list whose label style is exactly "list" counts as enabled; otherwise the search moves
		// on through tabNextList until it finds one.
		String nowStyle = myListLabel.getStyleName();
		if("list".equals(nowStyle)){
			return this;
		}

		return tabNextList.getNextEnabledList();
	}

	@Override
	public ListObjectInterface getPrevEnabledList(){
		// Same test as getNextEnabledList, walking through tabBackList instead.
		String nowStyle = myListLabel.getStyleName();
		if("list".equals(nowStyle)){
			return this;
		}
		return tabBackList.getPrevEnabledList();
	}

	@Override
	public void actionTabBack() {
		if(tabBackList == null){return;}
		myBwLayout.setActiveList(tabBackList.getListType(), tabBackList.getPanelId());
	}

	@Override
	public void showSearchDialog() {
		// Registers this list with the layout as the target of the search.
		myBwLayout.setSearchInfo(this);
	}

	@Override
	public void actionSearchList(SearchActionKey searchActionKey) {
		// When a row matches, the selection becomes that one row, and the view scrolls only if the
		// row is off screen.
		int newIdx = getSearchListIndex(searchActionKey);
		if(newIdx != -1){
			//既存の選択を解除してnewIdxを選択する
			int nowTopIdx = table.getCurrentPageFirstItemIndex();
			changeSingleSelect(newIdx);
			autoScroll(newIdx, nowTopIdx, false);
		}
	}

	/**
	 * The search starts just after the last entry of selectionList and wraps to row 0 past the
	 * end; with 10 rows and row 9 last selected it starts at 0. An empty key returns -1.
	 */
	protected int getSearchListIndex(SearchActionKey searchActionKey){
		String searchKey = searchActionKey.getSearchKey();
		if(StringUtil.isEmpty(searchKey)){
			return -1;
		}
		int startIdx = 0;
		if(selectionList != null && selectionList.length != 0){
			//最後に選択した項目の次から検索する
			int lastSelectIdx = selectionList[selectionList.length-1];
			startIdx = lastSelectIdx + 1;
			if(startIdx >= labelToLineNoMap.size()){
				startIdx = 0;
			}
		}
		return getNextSearchIndex(startIdx, searchActionKey);
	}

	/**
	 * Finds the first row at or after startIdx whose trimmed name starts with the key, matching
	 * letter case. If none matches and startIdx was not 0, it searches once more from 0, so rows
	 * before startIdx are checked after the rest; -1 means no row matched.
	 */
	public int getNextSearchIndex(int startIdx, SearchActionKey searchActionKey){
		//次に現れる項目を抜きだす
		String searchKey = searchActionKey.getSearchKey();
		for(int idx=startIdx; idx<labelToLineNoMap.size(); idx++){
			String name = getContainerValue(idx, PROPERTY_NAME);
			if(name != null){
				name = name.trim();
				if(name.startsWith(searchKey)){
					return idx;
				}
			}
		}
		if(startIdx != 0){
			//最初から再度探す
			return getNextSearchIndex(0, searchActionKey);
		}
		return -1;
	}

	/**
	 * Visible rows are listH / LINE_HEIGHT_PX, so a 200 px list shows 10 rows; with top row 30,
	 * rows 30 to 39 are on screen, and only a target outside that range becomes the new top row. A
	 * height of zero or less skips scrolling. On reload a nonzero old top row is restored first,
	 * so the check runs against the view the user had.
	 */
	private void autoScroll(int newIdx, int oldTopIdx, boolean isReLoad){
		//表示リストのピクセル数を表示特定数で割って表示できる行数を抜き出す。
		int listH = myBwLayout.getListHeight(myListType);
		if(listH > 0){
			if(isReLoad && oldTopIdx != 0){//再読込時は元のトップ位置に戻す・0の時のみスクロールさせない
				table.setCurrentPageFirstItemIndex(oldTopIdx);
			}
			int listViewCnt = listH / LINE_HEIGHT_PX;
			int topIdx = table.getCurrentPageFirstItemIndex();
			int bottomIdx = topIdx + listViewCnt -1;
			if(newIdx < topIdx || newIdx > bottomIdx){
				table.setCurrentPageFirstItemIndex(newIdx);
			}
		}
	};

	@Override
	public void actionSelectAll() {
		// Only multi-select tables react. Every shown name is selected through reSelect, which
		// then scrolls toward the last row.
		if(table.isMultiSelect()) {
			reSelect(Arrays.asList(getAllDisplayItems()));
		}
	}

	@Override
	public void actionCopy() {
		// A shortcut runs only if the current context menu offers the same action, so a list with
		// the menu disabled ignores Ctrl+C. The handler gets -1 as its target, as for a click on
		// empty space.
		Action[] myActions = getContextMenuItemList(this, 0);
		if(myActions == null){return;}
		for(Action action:myActions){
			if(action == ACTION_COPY){
				copyManager.actionCopyHandler(this, -1);
				return;
			}
		}
	}

	@Override
	public void actionPaste() {
		// Same gating as actionCopy, using the paste action.
		Action[] myActions = getContextMenuItemList(this, 0);
		if(myActions == null){return;}
		for(Action action:myActions){
			if(action == ACTION_PASTE){
				copyManager.actionPasteHandler(this, -1);
				return;
			}
		}
	}

	@Override
	public void actionDelete() {
		// Same gating as actionCopy; deletion still goes through the multi-select pre-check.
		Action[] myActions = getContextMenuItemList(this, 0);
		if(myActions == null){return;}
		for(Action action:myActions){
			if(action == ACTION_DELETE){
				actionDeleteHandler(this, -1);
				return;
			}
		}
	}

	/**
	 * Esc, the menu key and other key presses are accepted but do nothing in this class.
	 */
	@Override
	public void actionEscKey() {
	}

	@Override
	public void actionMenuKeyPress() {
	}

	@Override
	public void actionKeyPress(int keyCode, byte modifierKeyBits, int modifierKeyCount) {
	}

	@Override
	public void resetMultiSelect(){
		if(!table.isMultiSelect()){
			//単一モードは無視する
			return;
		}
		if(selectionList == null || selectionList.length == 0){
			return;
		}
		int activeId = getLastSelectIdx();
		for(Integer id:selectionList){
			// id is an Integer compared with an int, so it is unboxed and compared by value.
			if(id != activeId){
				table.unselect(id);
			}
		}
	}

	protected String getLastSelectValue(){
		//選択リストからラベル(名称)を取得
		int lastIdx = getLastSelectIdx();
		if(lastIdx == -1){return "";}
		return getContainerValue(lastIdx, PROPERTY_NAME);
	}

	//最後に選択した場所のIndexを取得
	private int getLastSelectIdx(){
		//Tableの選択順番部分を考慮したIndex指定
		//最終変更が上にある場合
		int firstSelectId = getLineNoFromValue(selectionDispName);
		if(isBlockSelect()){
			if(selectionList[0] == firstSelectId){
				//連続リストで最初に選択したやつと先頭が同じ時
				return selectionList[selectionList.length-1];
			}else{
				return selectionList[0];
			}
		}
		//ブロック選択でない場合は選択リストの最後を返す
		return selectionList[selectionList.length-1];
	}

	//ブロック選択中か判断
	private boolean isBlockSelect(){
		// True only for two or more ids that rise by exactly one each, such as {4,5,6}; {4,6} and
		// {6,5} are not blocks.
		if(selectionList == null || selectionList.length < 2){
			//単一選択か無選択の場合はブロック選択ではない
			return false;
		}
		int topIdx = selectionList[0];
		for(int i=0; i<selectionList.length; i++){
			if(!(topIdx + i == selectionList[i])){
				return false;
			}
		}
		return true;
	}

	@Override
	public int reSelect() {
		// 選択リストラベル(Value)を復元する
		return reSelect(getSelectionValues());
	}

	@Override
	public int reSelect(List<String> selectValueList){
		//現在のトップ位置を保持する
		int nowTopIdx = table.getCurrentPageFirstItemIndex();

		//既存の選択を解除
		if(selectionList != null && selectionList.length != 0){
			// Each unselect goes through the value-change listener, which may replace
			// selectionList or clear the lists below; the for-each keeps walking the array it
			// started with.
			for(int id : selectionList){
				table.unselect(id);
			}
		}
		int selCount = 0;
		int lastId = 0;
		// Names missing from labelToLineNoMap are skipped and not counted, so the return value is
		// the number of rows actually selected.
		for(String selectValue:selectValueList){
			int id = getLineNoFromValue(selectValue);
			if(id == -1){
				continue;
			}
			table.select(id);
			lastId = id;
			selCount++;
		}
		// Scrolls toward the last row selected; if no name matched, lastId stays 0.
		autoScroll(lastId, nowTopIdx, false);
		return selCount;
	}

	//単一選択に切り替え
	public void changeSingleSelect(int newIdx) {
		//既存の選択を解除
		boolean isSetSelect = false;
		// Walks the old selection, keeping newIdx if it is there and unselecting the rest; newIdx
		// is selected afresh only when it was not already part of it. In a single-select table,
		// select replaces the value anyway.
		if(selectionList != null){
			for(Integer id:selectionList){
				if(id == newIdx){
					isSetSelect = true;
					table.select(id);
				}else{
					table.unselect(id);
				}
			}
		}
		if(!isSetSelect){
			table.select(newIdx);
		}
	}

	@Override
	public int getPanelId(){
		return myPaneId;
	}

	@Override
	public void setPath(String path) {
		// Only a real change of directory drops the remembered selection; null and "" count as the
		// same path.
		if(isChange(this.path, path)) {
			selectionList = null;
			selectionDispName = null;
			selectionPath = null;
		}
		this.path = path;
	}

	private boolean isChange(String oldPath, String newPath) {
		String o = oldPath == null ? "" : oldPath;
		String n = newPath == null ? "" : newPath;
		if(o.equals(n)) return false;
		return true;
	}

	public void setBasePath(){
		// setTableData calls this on every load, so basePath follows the path last loaded.
		basePath = path;
	}

	@Override
	public String getBasePath(){
		return basePath;
	}

	@Override
	public String getPath() {
		return path;
	}

	public void setSubPath(String subPath){
		// Setting subPath also drops the selected row ids.
		this.subPath = subPath;
		selectionList = null;
	}

	public void setLevel(String level, int levelNo){
		this.level = level;
		this.levelNo = levelNo;
	}

	@Override
	public String getLevel(){
		return level;
	}

	@Override
	public int getLevelNo(){
		return levelNo;
	}

	public void setNextList(FileList next) {
		this.nextList = next;
	}

	@Override
	public ListObjectInterface  getTabForward() {
		return this.tabNextList;
	}

	@Override
	public void setTabForward(ListObjectInterface tabNextList) {
		this.tabNextList = tabNextList;
	}

	@Override
	public ListObjectInterface getTabBack() {
		return this.tabBackList;
	}

	@Override
	public void setTabBack(ListObjectInterface tabBackList) {
		this.tabBackList = tabBackList;
	}

	public void setShowFolderIcon(boolean flag) {
		this.showFolderIcon = flag;
	}

	public void setShowFolderOnly(boolean flag) {
		this.showFolderOnly = flag;
	}

	public void setShowFileOnly(boolean flag) {
		this.showFileOnly = flag;
	}

	public void setEnableContextMenu(boolean flag) {
		this.enableContextMenu = flag;
	}

	public void setDragMode(TableDragMode mode) {
		// Stored as well as applied, because setupTable applies it again after each reload.
		this.dragMode = mode;
		table.setDragMode(dragMode);
	}

	private void setMultiSelect(boolean isMultiSelect) {
		table.setMultiSelect(isMultiSelect);
	}

	public void setDeleteEventHandler(DeleteEventHandler handler) {
		deleteHandler = handler;
	}

	public void setRenameEventHandler(RenameEventHandler handler) {
		renameHandler = handler;
	}

	public void setCreateFolderEventHandler(CreateFolderEventHandler handler) {
		createHandler = handler;
	}

	public void setSelectionChangedHandler(SelectionChangedHandler handler) {
		selectionChangedHandler = handler;
	}

	public void setPageLength(int len) {
		table.setPageLength(len);
	}

	@Override
	public Integer[] getSelectionIndices() {
		// Returns the field itself rather than a copy; null when nothing is selected.
		return selectionList;
	}

	@Override
	public List<String> getSelectionValues() {
		// Display names of the selected rows, in selectionList order.
		List<String> valueList = new ArrayList<String>();
		for (int srcIndex : selectionList) {
			String name = getContainerValue(srcIndex, PROPERTY_NAME);
			if (name == null) continue;
			valueList.add(name);
		}
		return valueList;
	}

	/**
	 * Builds path, separator and display name for each selected row, and returns null when nothing
	 * is selected. The display name may carry a _(n) suffix added for duplicates.
	 */
	public List<String> getSelectionList() {
		if (selectionList == null) return null;
		List<String> paths = new ArrayList<>();
		for (int srcIndex : selectionList) {
			String name = getContainerValue(srcIndex, PROPERTY_NAME);
			if (name == null) continue;
			paths.add(this.path + File.separator + name);
		}
		return paths;
	}

	public void syncSelect(String listSelValue){
		// Unknown names are ignored. Clearing the value before selecting makes the row the only
		// selection in multi-select tables as well; both changes pass through the value-change
		// listener.
		if(!labelToLineNoMap.containsKey(listSelValue)) return;
		int syncLine = labelToLineNoMap.get(listSelValue).intValue();
		isSyncParent = false;
		if(syncLine != -1) {
			table.setValue(null);
			table.select(syncLine);
		}
	}

	protected int getLineNoFromValue(String dispValue) {
		//選択リストから行を取得
		if(!labelToLineNoMap.containsKey(dispValue)) return -1;
		return labelToLineNoMap.get(dispValue).intValue();
	}

	@Override
	public List<String> getItemPath(int index) {
		// Wraps the row's hidden absolute path in a one-element list, the form that the delete and
		// rename code collects.
		String name = getContainerValue(index, PROPERTY_PATH);
		if (name == null) return null;
		List<String> paths = new ArrayList<String>();
		paths.add(name);
		return paths;
	}

	@Override
	public int getItemCount() {
		return table.getItemIds().size();
	}

	public void addToContainer(AbstractComponentContainer container) {
		container.addComponent(table);
	}

	public Table getTable(){
		return table;
	}

	protected void clearNext(){
		// Runs the subclass layout hook, then empties the lists below.
		updateBrowserLayout();
		clearChildList();
	}

	/**
	 * Setting the next list's path to null and updating it empties that list. Its setTableData
	 * sees the null path and calls clearNext, so the clearing carries on down the chain.
	 */
	protected void clearChildList() {
		//自分以下のリストをすべてクリアする
		if(nextList != null) {
			nextList.setPath(null);
			nextList.update();
		}
	}

	@Override
	public void requestRepaint() {
		// Rebuilds the container from the rows already shown, in their current order, then selects
		// again and restores the scroll position; nothing is read again from disk. Called after
		// dialogs close or are cancelled, and on inactive lists when a menu is used.
		if(labelToLineNoMap.size() == 0){
			//表示データが無い場合は何もしない
			return;
		}
		//現在のトップ位置を保持する
		int nowTopIdx = table.getCurrentPageFirstItemIndex();

		Map<String, String> nowMap = new HashMap<String, String>();
		String[] sortKeyList = new String[labelToLineNoMap.size()]; 
		// Row ids run from 0 to size-1, so item i is the i-th row shown.
		for(int i=0; i<labelToLineNoMap.size(); i++){
			Item item = table.getItem(i);
			String name = (String) item.getItemProperty(PROPERTY_NAME).getValue();
			String path = (String) item.getItemProperty(PROPERTY_PATH).getValue();
			sortKeyList[i] = name;
			nowMap.put(name, path);
		}
		// Taken before the rows are removed, while the old ids still refer to the old names.
		List<Integer> selectIdxList = getSortSelectionIndex();
		table.removeAllItems();

		IndexedContainer container = setListContainer(nowMap, sortKeyList);
		table.setContainerDataSource(container);
		setupTable(table);
		for(int id:selectIdxList){
			table.select(id);
		}
		
		//再描画時はもとのTOPに戻す
		table.setCurrentPageFirstItemIndex(nowTopIdx);
	}

	/**
	 * Returns selectionList unchanged unless it is a block whose first row is not the anchor row
	 * (selectionDispName's row); then the order is reversed, so {3,4,5,6} with anchor 6 gives
	 * 6,5,4,3. Selecting in that order puts the anchor row first.
	 */
	private List<Integer> getSortSelectionIndex(){
		//選択リストから行を復元
		List<Integer> selectIdList = new ArrayList<>();
		if(selectionList == null){
			return selectIdList;
		}
		int firstSelectId = getLineNoFromValue(selectionDispName);
		if(!isBlockSelect() || (selectionList[0] == firstSelectId)){
			//選択順番評価が必要ない場合早期実行
			for (int id : selectionList) {
				selectIdList.add(id);
			}
			return selectIdList;
		}

		//逆順に並べる
		for(int idx=selectionList.length-1; idx>=0;idx--){
			selectIdList.add(selectionList[idx]);
		}
		return selectIdList;
	}

	@Override
	public void update() {
		try {
			setTableData(table, this.path, true);
			setupTable(table);
			if(table.getItemIds().size() != 0) {
				try{
					table.select(0);
				}catch(Exception e) {
					// 選択時の例外は無視する
				}
			} else {
				clearNext();
			}
		} finally {
			updateBrowserLayout();
		}
	}


	/**
	 * Reads the directory again from disk and keeps the selection by name. The names come from
	 * selectValueList when it has entries, or else from the current selection. Names that
	 * disappeared are skipped; if none remain, row 0 is selected, otherwise the old top row is
	 * kept and the view scrolls only if the last restored row is off screen.
	 */
	public void reload(List<String> selectValueList) {
		try {
			List<String> lastSelectValueList = new ArrayList<String>();
			//selectionListに選択リストのIndexを入れておくこと。
			if(selectValueList != null && selectValueList.isEmpty() == false){
				lastSelectValueList.addAll(selectValueList);
			}else{
				Integer[] ids = this.getSelectionIndices();
				if (ids != null) {
					for (int id : ids) {
						// Names are read before setTableData replaces the rows, since the same ids
						// may point to other names afterwards.
						lastSelectValueList.add(getDispValue(id));
					}
				}
			}
			//現在のトップ位置を保持する
			int nowTopIdx = table.getCurrentPageFirstItemIndex();

			setTableData(table, this.path, true);
			setupTable(table);
			boolean noSelect = true; 
			int lastSelectRow = -1; 
			for(String lastValue:lastSelectValueList){
				int nowLine = getLineNoFromValue(lastValue);
				if(nowLine == -1){
					//リストから選択項目が消えた場合は次へ
					continue;
				}
				table.select(nowLine);  
				lastSelectRow = nowLine;
				noSelect = false;
			}
			//選択項目が無ければ先頭のアイテムを選択させる
			if(noSelect && labelToLineNoMap.size() != 0) {
				table.select(0);
			} else if(lastSelectRow != -1){
				//選択項目があれば自動スクロール
				autoScroll(lastSelectRow, nowTopIdx, true);
			}
		} finally {
			updateBrowserLayout();
		}
	}

	/**
	 * Empty hook for subclasses, called after every update, reload and clearNext.
	 */
	protected void updateBrowserLayout(){ }

	/**
	 * Called after every container replacement. The path column is collapsed and given zero width
	 * so it only carries data, and the icon column width is set only when icons are shown and a
	 * path is set.
	 */
	protected void setupTable(Table table) {
		table.setSelectable(true);			// 選択可能
		table.setImmediate(true);			// 選択したときValueChangeイベントが起きる
		table.setColumnCollapsingAllowed(true);
		// Pathカラムは使わないので非表示
		table.setColumnCollapsed(PROPERTY_PATH, true);
		table.setColumnWidth(PROPERTY_PATH, 0);
		if(showFolderIcon && path != null) {
			table.setColumnWidth(PROPERTY_ICON, BrowserLayoutConst.FOLDER_ICON_WIDTH);
		}
		table.setSizeFull();
		table.setColumnExpandRatio(PROPERTY_NAME, 1.0f);
		table.setColumnHeaderMode(ColumnHeaderMode.HIDDEN);
		table.setDragMode(this.dragMode);
	}

	/**
	 * The base menu offers five actions when enabled and none otherwise; the keyboard shortcuts
	 * check the same list, so disabling the menu also disables them.
	 */
	protected Action[] getContextMenuItemList(Object sender, Object target) {
		// 設定次第で選択肢が変わる
		if(!enableContextMenu) {
			return new Action[0];
		}
		return new Action[] {
				ACTION_COPY,
				ACTION_PASTE,
				ACTION_RENAME,
				ACTION_DELETE,
				ACTION_CREATE,
		};
	}

	/**
	 * Works on the sender list's one selected row, after isSuccessSingleSelectPreCheck has warned
	 * about zero or several rows. The field starts with the current display name and the cursor at
	 * its end. Names are cleaned by InputValidator: an empty one is refused, an unchanged one
	 * closes the dialog with a repaint, and any other goes to renameHandler with this list's
	 * level.
	 */
	public void actionRenameHandler(Object sender, Object target) {
		if (sender == null || target == null) {
			return;
		}

		if (!(sender instanceof ListObjectInterface)) {
			return;
		}

		final ListObjectInterface list = (ListObjectInterface) sender;
		if(!list.isSuccessSingleSelectPreCheck()){
			return;
		}
		// Index 0 is the only entry, because the pre-check allows exactly one selected row.
		int targetItemIndex = list.getSelectionIndices()[0];

		final List<String> paths = list.getItemPath(targetItemIndex);
		String path = paths.get(0);
		final String oldName = getDisplayName(new File(path));
		final TextField edit = new TextField(MSG_INPUT_NEW_NAME);
		edit.focus();
		edit.setValue(oldName);
		edit.setCursorPosition(oldName.length());

		if(path.toLowerCase().endsWith(".sfa") || path.toLowerCase().endsWith(".sfm") || path.toLowerCase().endsWith(".sfh")){
			// sfa・sfm・sfhは32文字まで
			edit.setMaxLength(SFH_MAX_NAME_LENGTH);
		}else{
			// それ以外は8文字まで
			edit.setMaxLength(MAX_NAME_LENGTH);
		}
		Dialog dialog = new Dialog(edit, new Dialog.OkCancelClickListener() {
			@Override
			public String getOkPreCheckErrorMessage() {
				String newName = InputValidator.replaceUnSupportedCharacter(edit.getValue());
				if (newName.isEmpty()) {
					return MessageConst.getMessage(MessageConst.ID.MSG_FILE_NAME_EMPTY);
				}
				return null;
			}
			@Override
			public boolean doOKClickEvent() {
				String newName = InputValidator.replaceUnSupportedCharacter(edit.getValue());
				if (newName.isEmpty()) {
					list.requestRepaint();
					return false;
				}
				// The comparison comes after cleaning, so a name that differs only in removed
				// characters counts as unchanged.
				if (newName.equals(oldName)) {
					list.requestRepaint();
					return true;
				}
				if (renameHandler != null) {
					// level is this list's own; the sender is this same list when the call comes
					// from this table's handlers.
					renameHandler.doRenameEvent(list, level, paths, newName);
				}
				return true;
			}
			@Override
			public void doCancelClickEvent() {
				list.requestRepaint();
			}
		}, Buttons.OKCancel, MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_RENAME), edit);
		dialog.setStyleName("Dialog");

		UI ui = UI.getCurrent();
		ui.addWindow(dialog);
	}

	/**
	 * True only when the list is non-empty and exactly one row is selected. An empty list fails
	 * without a dialog, while no selection and a multi-selection fail with a warning dialog.
	 */
	@Override
	public boolean isSuccessSingleSelectPreCheck(){
		//単一選択限定のアクションの選択リスト前チェック
		//処理成功したらTrue/Falseが返される
		if (getItemCount() == 0) {
			return false;
		}
		int selectCount = getSelectionCount();
		if(selectCount <= 0){
			myBwLayout.showOkDialog(MessageConst.getMessage(MessageConst.ID.MSG_NO_SELECT_ERROR), MessageConst.getMessage(MessageConst.ID.CAPTION_WARN_DIALOG), this);
			return false;
		}else if(selectCount > 1){
			myBwLayout.showOkDialog(MessageConst.getMessage(MessageConst.ID.MSG_MULTI_SELECT_ERROR), MessageConst.getMessage(MessageConst.ID.CAPTION_WARN_DIALOG), this);
			return false;
		}

		int targetItemIndex = getSelectionIndices()[0];
		List<String> paths = getItemPath(targetItemIndex);
		if (paths.size() < 1) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike the single-select check, an empty list also shows a warning; any selection of one or
	 * more rows passes.
	 */
	@Override
	public boolean isSuccessMultiSelectPreCheck(){
		//処理成功したらTrue/Falseが返される
		if (getItemCount() == 0) {
			myBwLayout.showOkDialog(MessageConst.getMessage(MessageConst.ID.MSG_NOT_EXISTS_ENABLE_DATA), MessageConst.getMessage(MessageConst.ID.CAPTION_WARN_DIALOG), this);
			return false;
		}
		int selectCount = getSelectionCount();
		if(selectCount <= 0){
			myBwLayout.showOkDialog(MessageConst.getMessage(MessageConst.ID.MSG_NO_SELECT_ERROR), MessageConst.getMessage(MessageConst.ID.CAPTION_WARN_DIALOG), this);
			return false;
		}
		return true;
	}

	/**
	 * Collects each selected row's path, skipping null ids, and passes the paths and names to
	 * deleteHandler; nothing is deleted in this method, and nothing happens without a handler.
	 */
	protected void actionDeleteHandler(Object sender, Object target) {
		if (sender == null || target == null) {
			return;
		}
		if (!(sender instanceof ListObjectInterface)) {
			return;
		}
		ListObjectInterface list = (ListObjectInterface) sender;
		if(!list.isSuccessMultiSelectPreCheck()){
			return;
		}
		List<String> paths = new ArrayList<String>();
		for (Integer index : list.getSelectionIndices()) {
			if(index == null) continue;
			List<String> pathsForId = list.getItemPath(index);
			paths.addAll(pathsForId);
		}
		if (deleteHandler != null) {
			deleteHandler.doDeleteEvent(list, list.getLevel(), paths, list.getSelectionValues());
		}
	}

	/**
	 * Asks for a folder name of at most MAX_NAME_LENGTH characters and passes the cleaned name to
	 * createHandler; sender must be a FileList with a non-null path. Cancel repaints the list,
	 * while OK does not repaint it here.
	 */
	protected void actionCreateHandler(Object sender, Object target) {
		//createに必要な情報 level, path, (subPath)
		if (sender == null) {
			return;
		}
		FileList list = (FileList) sender;
		if (list.getPath() == null) {
			return;
		}
		final FileList list2 = list;
		final TextField edit = new TextField(MSG_INPUT_FOLDER_NAME);
		edit.focus();
		edit.setMaxLength(MAX_NAME_LENGTH);
		Dialog dialog = new Dialog(edit, new Dialog.OkCancelClickListener() {
			@Override
			public String getOkPreCheckErrorMessage() {
				String folderName = InputValidator.replaceUnSupportedCharacter(edit.getValue());
				if (folderName.isEmpty()) {
					return MessageConst.getMessage(MessageConst.ID.MSG_FOLDER_NAME_EMPTY);
				}
				return null;
			}
			@Override
			public boolean doOKClickEvent() {
				String folderName = InputValidator.replaceUnSupportedCharacter(edit.getValue());
				if (folderName.isEmpty()) {
					return false;
				}
				if (createHandler != null) {
					createHandler.doCreateFolderEvent(folderName, list2, new String[] { folderName });
				}
				return true;
			}
			@Override
			public void doCancelClickEvent() {
				list2.requestRepaint();
			}
		}, Buttons.OKCancel, MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_CREATE), edit);
		dialog.setStyleName("Dialog");

		UI ui = UI.getCurrent();
		ui.addWindow(dialog);
	}

	protected void actionShowInfoHandler(Object sender, Object target) {
		if (sender == null) {
			return;
		}
		FileList list = (FileList) sender;
		if (list.getPath() == null) {
			return;
		}
		return;
	}

	/**
	 * Only one non-null row with both a name and a path counts as a single selection. Its path,
	 * extended by subPath when set, becomes selectionPath. An existing directory is loaded into
	 * nextList, a missing path empties the lists below, and an existing plain file leaves them
	 * unchanged. The finally block reports nextPath to selectionChangedHandler on every return,
	 * with "" when the selection was not single.
	 */
	protected boolean doValueChange(Integer[] indices) {
		 String nextPath = "";
		 boolean isSingleSelect = false;
		 try{
			// Every handled change turns parent sync back on, including changes that follow
			// syncSelect.
			isSyncParent = true;// 親との同期を有効にする
			if(indices.length != 1 || indices[0] == null) return isSingleSelect; 
			String propertyName	= getContainerValue(indices[0], PROPERTY_NAME);
			String propertyPath	= getContainerValue(indices[0], PROPERTY_PATH);
			if(propertyName == null || propertyPath == null) return isSingleSelect;
			//選択状態を保持
			selectionDispName = propertyName;
			nextPath = propertyPath;
			if(subPath != null) {
				// For example, path /a/b with subPath x gives /a/b/x, joined with the platform
				// separator.
				nextPath = nextPath + File.separator + subPath;
			}
			selectionPath = nextPath;
			File myRoot = new File(selectionPath);
			if(myRoot.exists() == true){
				if(myRoot.isDirectory()) {// 下位リスト更新 (subPathが追加されたときはファイル選択というものがありうる)
					if (nextList != null) {
						nextList.setPath(nextPath);
						nextList.update();
					}
				}
			} else {
				clearNext();//存在しない場合は下位リストをクリアする
				selectionPath = nextPath;
			}
			isSingleSelect = true;
		    return isSingleSelect;
		} finally{
			if (selectionChangedHandler != null) {
				selectionChangedHandler.doSelectionChangedEvent(this, nextPath, false);
			}
		}
	}

	/**
	 * The name map and subclass extras are cleared and basePath recorded first, so a null, missing
	 * or non-directory path leaves an empty map. A null path empties the lists below only when
	 * doClear is set. FilesystemContainer is built non-recursively, so only the directory's direct
	 * children are listed.
	 */
	protected void setTableData(Table table, String path, boolean doClear) {
		labelToLineNoMap.clear();
		clearListExtData();
		setBasePath();
		if(doClear) table.removeAllItems();
		if(path == null) {
			if(doClear) { clearNext(); }
			return;
		}
		File myRoot = new File(path);
		if(myRoot.exists() != true || myRoot.isDirectory() != true) {
			clearNext();
			return;
		}
		FilesystemContainer fscontainer = new FilesystemContainer(new File(path), false);
		Collection<File> files = fscontainer.getItemIds();
		IndexedContainer container = setupTableContainer(files);
		table.setContainerDataSource(container);
		if(table.getItemIds().size() == 0) {
			clearNext();
		}
	}

	protected void clearListExtData(){}//派生クラスで追加データをクリアする

	/**
	 * Skips folders or files according to the show flags and sorts by display name through a
	 * TreeMap; a name already present is renamed by getDuplicateName before it is inserted.
	 */
	protected IndexedContainer setupTableContainer(Collection<File> files) {
		//Mapに名前とパスを登録
		TreeMap<String,String> sortMap = new TreeMap<String,String>();
		Map<String,String> duplicateNameMap = new HashMap<String,String>();
		for (File file : files) {
			if (file.isDirectory()) {
				if(showFileOnly) continue;
				String name = getDisplayName(file);
				if(sortMap.containsKey(name)){
					name = getDuplicateName(name, duplicateNameMap);
				}
				sortMap.put(name, file.getAbsolutePath());
			} else {
				if(showFolderOnly) continue;
				String name = getDisplayName(file);
				if(sortMap.containsKey(name)){
					name = getDuplicateName(name, duplicateNameMap);
				}
				sortMap.put(name, file.getAbsolutePath());
			}
		}

		return setListContainer(sortMap);
	}

	/**
	 * Counts repeats for each original name: three entries shown as A become A, A_(1) and A_(2),
	 * because the first clash stores "1" and the next one raises it to "2". The count is kept as a
	 * string in a map the caller owns for one load.
	 */
	protected String getDuplicateName(final String orgName, final Map<String,String> duplicateNameMap){
		int prefixNo = 1;
		if(!duplicateNameMap.containsKey(orgName)){
			//duplicateNameMap初回登録
			duplicateNameMap.put(orgName, "1");
		}else{
			prefixNo = Integer.parseInt(duplicateNameMap.get(orgName)) + 1;
			//2回目以降登録
			duplicateNameMap.put(orgName, Integer.toString(prefixNo));
		}
		return String.format("%s_(%d)", orgName, prefixNo);
	}

	protected IndexedContainer setListContainer(TreeMap<String, String> sortMap){
		// Uses the TreeMap's key order, so rows follow String natural ordering of the names.
		return setListContainer(sortMap, sortMap.keySet().toArray(new String[0]));
	}

	//ソートKeyのリストを指定して表示Containerを生成する
	protected IndexedContainer setListContainer(Map<String, String> dataMap, List<String> sortKeyList){
		return setListContainer(dataMap, sortKeyList.toArray(new String[0]));
	}

	//実際の表示Container生成部、ソートKeyの順番でデータを登録する。
	protected IndexedContainer setListContainer(Map<String, String> dataMap, String[] sortKeys){
		IndexedContainer container = createMdmTableContainer();
		labelToLineNoMap.clear();
		int itemid = 0;
		for(String name : sortKeys) {
			Item item = container.addItem(itemid);
			if(item != null) {
				if(showFolderIcon) {
					item.getItemProperty(PROPERTY_ICON).setValue("");
				}
				String path = dataMap.get(name);
				item.getItemProperty(PROPERTY_NAME).setValue(name);
				item.getItemProperty(PROPERTY_PATH).setValue(path);
				labelToLineNoMap.put(name, new Integer(itemid));
				itemid++;
			}
		}
		return container;
	}

	/**
	 * Creates the single container on first use; the icon column exists only if showFolderIcon was
	 * true on that first call, which InitTableMode makes after setting the flags.
	 */
	protected IndexedContainer createMdmTableContainer() {
		if(container == null) {
			container = new IndexedContainer();
			if(showFolderIcon) {
				container.addContainerProperty(PROPERTY_ICON, String.class, "");
			}
			container.addContainerProperty(PROPERTY_NAME, String.class, "");
			container.addContainerProperty(PROPERTY_PATH, String.class, "");
		}
		return container;
	}

	/**
	 * Reads one cell as a string; the row id must exist in the table.
	 */
	protected String getContainerValue(int index, String propertyName){
		return table.getContainerProperty(index, propertyName).getValue().toString();
	}

	protected String getDisplayName(File file) {
		// The display name is the plain file name; rename and setupTableContainer both rely on it.
		return file.getName();
	}

	@Override
	public String getNewPath(String path, String name) {
		// Replaces the last element of the path: /d/old.txt with name new.txt gives /d/new.txt,
		// joined with the platform separator.
		File src = new File(path);
		return src.getParent() + File.separator + name;
	}

	@Override
	public String[] getAllDisplayItems(){
		// Names of all rows, in the table's item id order.
		List<Integer> ids = new ArrayList<Integer>((Collection<Integer>) table.getItemIds());
		String[] displayItems = new String[ids.size()];
		for(int i=0; i<ids.size(); i++){
			displayItems[i] = getContainerValue(ids.get(i), PROPERTY_NAME);
		}
		return displayItems;
	}

	@Override
	public String getDispValue(int index) {
		return getContainerValue(index, PROPERTY_NAME);
	}

	@Override
    public ListType getListType(){
		return myListType;
	}
}
