/*
 * Shows a fixed set of register categories instead of raw files. A static table maps each display
 * name to one or more folder names, and a category is listed only when one of its folders exists
 * as a directory under the current path. Selecting one category switches the pane layout and
 * drives the next list: Frame Memory feeds an FmemFolderList with both of its folder paths, and
 * any other category feeds a SubCategoryList with its first folder. Selection paths, item paths
 * and folder creation all turn display names into folders through registerFolderMap, which each
 * constructor builds from the table before installing the delete and create handlers.
 */
package com.draratro.mdm.gui.filelist;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.Dialog.OkCancelClickListener;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.common.MessageConst.ID;
import com.draratro.mdm.gui.filelist.SubCategoryList.DispMode;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardManager;
import com.draratro.mdm.gui.filelist.event.common.CreateFolderController;
import com.draratro.mdm.gui.filelist.event.common.DeleteController;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.BrowserLayout.LayoutType;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ComponentId;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.vaadin.data.util.IndexedContainer;
import com.vaadin.event.Action;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.UI;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryList extends FileList {
	protected static CustomLogger logger = new CustomLogger(CategoryList.class);

	/**
	 * Picks which child-label panel group showChildListLabel makes visible: frame-memory panels,
	 * sub-category panels, or neither.
	 */
	private enum CHILD_LABEL_MODE {
		CLEAR, FM_FOLDER, SUB_CATEGORY
	};

	// 子リストラベルコンポーネント
	private ComponentId[] fmFolderTargets = { ComponentId.FM_FOLDER_LIST_NAME_PANEL, ComponentId.FM_FILE_LIST_NAME_PANEL, ComponentId.THUMBNAL_LIST_NAME_PANEL };
	/**
	 * showChildListLabel always sets both groups, so at most one group is visible at a time.
	 */
	private ComponentId[] subCategoryFolderTargets = { ComponentId.SUB_CATEGORY_LIST_NAME_PANEL, ComponentId.REGISTER_LIST_NAME_PANEL };
	/**
	 * Must match the Frame Memory display name in categoryNameList; selection handling and tab
	 * ordering compare against this string.
	 */
	private static final String FMEM_FOLDER_LABEL = "Frame Memory";
	/**
	 * Frame Memory has two folder names. Either one being present lists the category, and both are
	 * passed on to the next list.
	 */
	public static final String FMEM_FOLDER_NAME1 = "FRAMEMEM";
	public static final String FMEM_FOLDER_NAME2 = "FMEMFOL";

	// カテゴリ追加メッセージ
	private final String MSG_SELECT_CATEGORY = MessageConst.getMessage(ID.MSG_SELECT_CATEGORY);
	/**
	 * Resolved when the list is constructed, so these texts use the browser locale in effect at
	 * that time.
	 */
	private final String MSG_NO_MORE_CATEGORY = MessageConst.getMessage(ID.MSG_NO_MORE_CATEGORY);

	// カテゴリ名称、フォルダ名マッピング
	private static final String categoryNameList[][] = { { "Setup", "SETUP" }, { "Initial Status", "INITSTAT" }, { "Key Memory", "KEYMEM" }, { "Video Proc Memory", "VPROCMEM" }, { "User Setup", "USRSETUP" }, { "Effect", "EFFECT" }, { "Snapshot", "SNAPSHOT" }, { "Wipe Snapshot", "WSNAP" }, { "DME Snapshot", "DSNAP" }, { "Key Snapshot", "KSNAP" }, { "Shotbox", "SHOTBOX" }, { "Macro", "MACRO" }, { "Macro Attach", "MACROATC" }, { "Menu Macro", "MENUMACRO" }, { "Frame Memory", FMEM_FOLDER_NAME1, FMEM_FOLDER_NAME2 } };
	// Key:カテゴリ名称、Value:フォルダ名配列
	private Map<String, String[]> registerFolderMap = new HashMap<String, String[]>();

	public CategoryList(BrowserLayout myBwLayout, int paneId) {
		// Creates its own clipboard manager; the other constructor takes one from outside.
		super(myBwLayout, new ClipBoardManager(myBwLayout), paneId, ListType.CATEGORY);
		InitRegisterFolderMap();
		InitHandler();
	}

	public CategoryList(BrowserLayout myBwLayout, ClipBoardManager controller, int paneId) {
		super(myBwLayout, controller, paneId, ListType.CATEGORY);
		InitRegisterFolderMap();
		InitHandler();
	}

	private void InitHandler() {
		setDeleteEventHandler(new DeleteController(this.myBwLayout, myPaneId));
		setCreateFolderEventHandler(new CreateFolderController(this.myBwLayout, myPaneId));
	}

	/**
	 * Example: {"Frame Memory","FRAMEMEM","FMEMFOL"} becomes the key "Frame Memory" with the value
	 * ["FRAMEMEM","FMEMFOL"], and {"Setup","SETUP"} becomes "Setup" with ["SETUP"].
	 */
	private void InitRegisterFolderMap() {
		for (String[] dl : categoryNameList) {
			String key = dl[0];
			String[] folders = new String[dl.length - 1];

			for (int i = 1; i < dl.length; i++) {
				folders[i - 1] = dl[i]; // 0はKey用
			}
			registerFolderMap.put(key, folders);
		}
	}

	// 選択アイテムのパス一覧を取得
	@Override
	public List<String> getSelectionList() {
		// Null means nothing is selected, which is different from an empty list.
		if (this.selectionList == null) {
			return null;
		}
		List<String> retList = new ArrayList<String>();
		for (int srcIndex : this.selectionList) {
			// Each selected category yields one path for every folder it maps to, whether or not
			// that folder exists; Frame Memory yields path/FRAMEMEM and path/FMEMFOL.
			String[] dirlist = registerFolderMap.get(getContainerValue(srcIndex, "name"));
			for (String name : dirlist) {
				retList.add(this.path + File.separator + name);
			}
		}
		return retList;
	}

	@Override
	public List<String> getItemPath(int index) {
		// No name for the row gives null, and a name missing from the map gives an empty list.
		String name = getContainerValue(index, "name");
		if (name == null) {
			return null;
		}
		List<String> paths = new ArrayList<String>();
		if (!registerFolderMap.containsKey(name)) {
			return paths;
		}

		String names[] = registerFolderMap.get(name);
		for (int i = 0; i < names.length; i++) {
			String targetPath = path + File.separator + names[i];
			File targetFile = new File(targetPath);
			// Unlike getSelectionList, only folders that exist on disk are returned.
			if (targetFile.exists()) {
				paths.add(targetPath);
			}
		}
		return paths;
	}

	// カテゴリリストのコンテナをセットアップする
	@Override
	protected IndexedContainer setupTableContainer(Collection<File> files) {
		// Maps each display name to the path built from its first folder name, so Frame Memory
		// points at FRAMEMEM even when only FMEMFOL matched.
		Map<String, String> dataMap = new HashMap<String, String>();
		// Keeps the order of categoryNameList, so the list order follows the table rather than the
		// directory listing.
		List<String> sortKeyList = new ArrayList<String>();
		for (int i = 0; i < categoryNameList.length; i++) {

			String dispName = categoryNameList[i][0];
			String pathName = this.path + File.separator + categoryNameList[i][1];
			for (File file : files) {
				// Plain files never create a category.
				if (!file.isDirectory()) {
					// フォルダ以外は登録しない
					continue;
				}
				boolean nameMatchFlag = false;
				String folderName = file.getName();
				// Starts at 1 because column 0 holds the display name.
				for (int j = 1; j < categoryNameList[i].length; j++) {
					if (categoryNameList[i][j].equals(folderName)) {
						nameMatchFlag = true;
						break;// 同じフォルダ名が見つかればTrue 次のカテゴリリストへ
					}
				}
				if (nameMatchFlag) {
					sortKeyList.add(dispName);
					dataMap.put(dispName, pathName);
					// Stops at the first matching directory, so each category is added at most
					// once.
					break; // 該当するfileがあれば次のカテゴリリストへ
				}
			}
		}

		return setListContainer(dataMap, sortKeyList);
	}

	/**
	 * 選択が変更されたときの処理。単一選択なら次リストを更新する。
	 */
	@Override
	protected boolean doValueChange(Integer[] indices) {
		// Returns true only when a single, valid row was selected and the next list was driven.
		boolean isSingleSelect = false;
		// An empty selection hides the child labels and disables the thumbnail button.
		if (indices.length == 0) {
			clearChildLabel();
		} else if (indices.length == 1 && indices[0] != null) {
			String propertyName = getContainerValue(indices[0], "name");
			String propertyPath = getContainerValue(indices[0], "path");
			// A row without name or path data leaves the stored selection unchanged and reports
			// false.
			if (propertyName == null || propertyPath == null) {
				return isSingleSelect;
			}
			// Stored before branching because both helpers and the sync call read
			// selectionDispName.
			this.selectionDispName = propertyName;
			this.selectionPath = propertyPath;

			if (FMEM_FOLDER_LABEL.equals(selectionDispName)) {
				SingleSelectFmFolder();
			} else {
				SingleSelectRegister();
			}
			isSingleSelect = true;
		} else {
			// A multi-selection does not update the next list; only the tab order follows the last
			// selected value.
			String lastSelectValue = getLastSelectValue();
			changeCategoryTabOrder(lastSelectValue);
		}
		return isSingleSelect;
	}

	private void SingleSelectFmFolder() {
		// 次リストの設定
		if ((this.nextList == null) || !(nextList instanceof FmemFolderList)) {
			// The layout changes only when the next list is missing or of the wrong type.
			this.myBwLayout.setLayout(LayoutType.FrameMemoryList_Layout_Detail, myPaneId);
		}

		// 子リストのラベルを表示にする
		showChildListLabel(CHILD_LABEL_MODE.FM_FOLDER);

		// Still null-checked below, because the layout change does not guarantee a next list.
		FmemFolderList nextFmemList = (FmemFolderList) this.nextList;
		String nextPath1 = path + File.separator + FMEM_FOLDER_NAME1;
		String nextPath2 = path + File.separator + FMEM_FOLDER_NAME2;
		if (nextFmemList != null) {
			// Both frame-memory folders are passed, since the category shows when either exists.
			nextFmemList.setPath(nextPath1, nextPath2);
			nextFmemList.update();
			// The selection is mirrored to the other pane only when isSyncParent is set; the flag
			// is then set true again, so a cleared flag skips syncing for just this one selection.
			if (isSyncParent) {
				myBwLayout.syncSelect(ListType.CATEGORY, selectionDispName, myPaneId);
			}
			isSyncParent = true;
		}
	}

	private void SingleSelectRegister() {
		// 次リストの設定
		if ((this.nextList == null) || !(nextList instanceof SubCategoryList)) {
			this.myBwLayout.setLayout(LayoutType.RegisterList_Layout, myPaneId);
		}
		// 子リストのラベルを表示にする
		showChildListLabel(CHILD_LABEL_MODE.SUB_CATEGORY);

		SubCategoryList subCategoryList = (SubCategoryList) this.nextList;
		if (subCategoryList != null) {
			// Register categories use only their first folder name; every non-frame-memory row has
			// exactly one.
			String subFolder = registerFolderMap.get(this.selectionDispName)[0];
			String nextPath = String.format("%s%s%s", this.path, File.separator, subFolder);
			// Effect uses EFFECT mode with no register key; every other category uses TRANS mode
			// and its display name as the key.
			if ("Effect".equals(this.selectionDispName)) {
				subCategoryList.setDispMode(DispMode.EFFECT);
			} else {
				subCategoryList.setDispMode(DispMode.TRANS);
				subCategoryList.setRegisterKey(this.selectionDispName);
			}
			// The mode and key are set before the path and update, so the refresh uses them.
			subCategoryList.setPath(nextPath);
			subCategoryList.update();
			if (isSyncParent) {
				myBwLayout.syncSelect(ListType.CATEGORY, selectionDispName, myPaneId);
			}
			isSyncParent = true;
		}
	}

	// Frame Memory選択ならFullフレームレイアウトに変更タブを移動する
	private void changeCategoryTabOrder(String listValue) {
		// From the register layout, Frame Memory goes to the detail layout, while a frame-memory
		// layout (detail or thumbnail) is kept; any other value goes to the register layout.
		if (FMEM_FOLDER_LABEL.equals(listValue)) {
			LayoutType layout = this.myBwLayout.getNowLayoutType(myPaneId);
			if (layout == LayoutType.RegisterList_Layout) {
				this.myBwLayout.setTabOrder(LayoutType.FrameMemoryList_Layout_Detail, myPaneId);
			} else {
				this.myBwLayout.setTabOrder(layout, myPaneId);
			}
		} else {
			this.myBwLayout.setTabOrder(LayoutType.RegisterList_Layout, myPaneId);
		}
	}

	// 子リストのラベルを隠す
	private void clearChildLabel() {
		// Besides hiding the labels, this disables the thumbnail button, which clearNext does not
		// do.
		showChildListLabel(CHILD_LABEL_MODE.CLEAR);
		myBwLayout.setThumbnailButtonEnabled(false, myPaneId);
	}

	// カテゴリ一覧表示モードに応じた子リストラベル表示
	private void showChildListLabel(CHILD_LABEL_MODE mode) {
		// 子リストのラベルを表示にする
		if (mode == CHILD_LABEL_MODE.FM_FOLDER) {
			// FrameMemory選択時
			this.myBwLayout.setVisible(fmFolderTargets, true, myPaneId);
			this.myBwLayout.setVisible(subCategoryFolderTargets, false, myPaneId);
		} else if (mode == CHILD_LABEL_MODE.SUB_CATEGORY) {
			// サブカテゴリー選択時
			this.myBwLayout.setVisible(fmFolderTargets, false, myPaneId);
			this.myBwLayout.setVisible(subCategoryFolderTargets, true, myPaneId);
		} else {
			this.myBwLayout.setVisible(fmFolderTargets, false, myPaneId);
			this.myBwLayout.setVisible(subCategoryFolderTargets, false, myPaneId);
		}
	}

	@Override
	public void setBasePath() {
		// The category list's own path serves as the base path.
		this.basePath = this.path;
	}

	@Override
	protected void clearNext() {
		super.clearNext();
		// 子リストのラベルを隠す
		showChildListLabel(CHILD_LABEL_MODE.CLEAR);
	}

	@Override
	protected void clearChildList() {
		// Any next list that is not an FmemFolderList is treated as a SubCategoryList; null paths
		// followed by update empty it.
		if (this.nextList != null) {
			if (this.nextList instanceof FmemFolderList) {
				((FmemFolderList) this.nextList).setPath(null, null);
			} else {
				((SubCategoryList) this.nextList).setPath(null);
			}

			this.nextList.update();
		}
	}

	@Override
	protected Action[] getContextMenuItemList(Object sender, Object target) {

		// Rename and information are not offered for categories.
		return new Action[] { ACTION_COPY, ACTION_PASTE, ACTION_DELETE, ACTION_CREATE };

	}

	@Override
	protected void actionCreateHandler(Object sender, Object target) {

		// Nothing happens without a sender list or while that list has no path.
		if (sender == null) {
			return;
		}

		final FileList list = (FileList) sender;

		if (((FileList) sender).getPath() == null) {
			return;
		}

		final NativeSelect select = new NativeSelect(this.MSG_SELECT_CATEGORY);
		String firstItem = null;
		for (String[] category : categoryNameList) {
			String categoryName = category[0];
			// Offers only categories not already shown; the first of them in table order is
			// preselected.
			if (!this.labelToLineNoMap.containsKey(categoryName)) {
				select.addItem(categoryName);
				if (firstItem == null) {
					firstItem = categoryName;
				}
			}
		}

		// With every category already present, only a warning dialog is shown.
		if (select.size() == 0) {
			Dialog dialog = new Dialog(this.MSG_NO_MORE_CATEGORY, MessageConst.getMessage(MessageConst.ID.CAPTION_WARN_DIALOG));
			dialog.setStyleName("Dialog");
			UI ui = UI.getCurrent();
			ui.addWindow(dialog);
			return;
		}

		select.setMultiSelect(false); // 複数選択不可
		select.setNullSelectionAllowed(false); // null選択不可
		select.setValue(firstItem);
		select.focus();

		Dialog dialog = new Dialog(select, new OkCancelClickListener() {

			@Override
			public String getOkPreCheckErrorMessage() {

				return null;
			}

			@Override
			public boolean doOKClickEvent() {

				Object selectedItem = select.getValue();
				// A value not in the map closes the dialog without creating anything.
				if (!CategoryList.this.registerFolderMap.containsKey(selectedItem)) {
					return true;
				}
				String[] folderNames = CategoryList.this.registerFolderMap.get(selectedItem);
				if (CategoryList.this.createHandler != null) {
					// Passes every folder name for the category, so choosing Frame Memory asks for
					// both folders.
					CategoryList.this.createHandler.doCreateFolderEvent((String) selectedItem, list, folderNames);
				}
				return true;
			}

			@Override
			public void doCancelClickEvent() {

				// Repaints the sender so its context menu is drawn again after cancelling.
				list.requestRepaint(); // ContextAction再描画
			}

		}, Dialog.Buttons.OKCancel, MessageConst.getMessage(ID.LABEL_ACTION_CREATE), select);
		dialog.setStyleName("Dialog");
		UI ui = UI.getCurrent();
		ui.addWindow(dialog);
	}

	/**
	 * 現在のレイアウトに応じて検索対象リストを切り替える
	 */
	@Override
	public void showSearchDialog() {
		// Search goes to the list under the category that matches the layout: the frame-memory
		// file list for the detail layout, the thumbnail list for the thumbnail layout, and the
		// register list otherwise.
		LayoutType layoutType = this.myBwLayout.getNowLayoutType(myPaneId);
		if (layoutType == LayoutType.FrameMemoryList_Layout_Detail) {
			// フルフレームレイアウトの場合
			this.myBwLayout.setActiveList(ListType.FM_FILE_LIST, myPaneId);
			ListObjectInterface nextList = this.myBwLayout.getComponentList(ListType.FM_FILE_LIST, myPaneId);
			myBwLayout.setSearchInfo(nextList);
		} else if (layoutType == LayoutType.FrameMemoryList_Layout_Thumbnai) {
			// サムネイルの場合
			this.myBwLayout.setActiveList(ListType.THUMBNAL_LIST, myPaneId);
			ListObjectInterface nextList = this.myBwLayout.getComponentList(ListType.THUMBNAL_LIST, myPaneId);
			myBwLayout.setSearchInfo(nextList);
		} else {
			// 登録リストの場合
			this.myBwLayout.setActiveList(ListType.REGISTER_LIST, myPaneId);
			ListObjectInterface nextList = this.myBwLayout.getComponentList(ListType.REGISTER_LIST, myPaneId);
			myBwLayout.setSearchInfo(nextList);
		}
	}
}
