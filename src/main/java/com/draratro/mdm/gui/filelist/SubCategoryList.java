/*
 * Shows a fixed set of category rows in a browser pane and forwards the chosen row to the next
 * list, which it treats as a RegisterList. In EFFECT mode the rows come from the effect category
 * table, each with a display name and a path under the current path. update rebuilds the table,
 * then either selects the first row or, when the table is empty in TRANS mode, hands the path and
 * register key straight to the next list. doValueChange turns the selected row's name into the
 * register key before refreshing the next list, and deletes collect register files per selected
 * row into a clipboard.
 */
package com.draratro.mdm.gui.filelist;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.util.StringUtil;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardManager;
import com.draratro.mdm.gui.filelist.clipboard.RegisterClipBoard;
import com.draratro.mdm.gui.filelist.event.subcategory.SubCategoryDeleteController;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;
import com.vaadin.data.util.IndexedContainer;
import com.vaadin.event.Action;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubCategoryList extends FileList {
	protected static CustomLogger logger = new CustomLogger(SubCategoryList.class);

	/**
	 * The two modes are tested differently: setupTableContainer builds effect rows for any mode
	 * other than TRANS, including null, while doValueChange reads the selected row only when the
	 * mode is EFFECT.
	 */
	public enum DispMode {
		EFFECT,
		TRANS
	}

	// エフェクトカテゴリグループ
	private static final String[][] effectCategoryNameList = { { "Effect 1-99", "" }, { "User DME Wipe 101-199", "" }, { "User DME Wipe 201-299", "" }, { "User DME Wipe 301-399", "" }, { "DEV/PBUS Effect 1-250", "" } };

	// トランスカテゴリグループ
	private static final String[][] transNameList = { { "Setup", "" }, { "Initial Status", "" }, { "Key Memory", "" }, { "Video Proc Memory", "" }, { "User Setup", "" }, { "Snapshot", "" }, { "Wipe Snapshot", "" }, { "DME Snapshot", "" }, { "Key Snapshot", "" }, { "Shotbox", "" }, { "Macro", "" }, { "Macro Attach", "" }, { "Menu Macro", "" } };

	/**
	 * Used only for key lookups, so that update can check whether the register key names a known
	 * trans category.
	 */
	private HashMap<String, String> transFolderNameMap = new HashMap<String, String>();
	private DispMode dispMode;
	/**
	 * Passed to the next RegisterList. In EFFECT mode it becomes the selected row's display name;
	 * in other modes it keeps whatever setRegisterKey last stored.
	 */
	private String registerKey;

	public SubCategoryList(BrowserLayout myBwLayout, int paneId) {
		super(myBwLayout, new ClipBoardManager(myBwLayout), paneId, BrowserOnePane.ListType.SUB_CATEGORY_LIST);
		initTransNameMap();
		InitHandler();
	}

	public SubCategoryList(BrowserLayout myBwLayout, ClipBoardManager controller, int paneId) {
		super(myBwLayout, controller, paneId, BrowserOnePane.ListType.SUB_CATEGORY_LIST);
		initTransNameMap();
		InitHandler();
	}

	private void initTransNameMap() {
		for (String[] s : transNameList) {
			transFolderNameMap.put(s[0], s[1]);
		}
	}

	private void InitHandler() {
		setDeleteEventHandler(new SubCategoryDeleteController(myBwLayout, myPaneId));
	}

	public DispMode getDispMode() {
		return this.dispMode;
	}

	public void setDispMode(DispMode dispMode) {
		this.dispMode = dispMode;
	}

	public void setRegisterKey(String registerKey) {
		this.registerKey = registerKey;
	}

	@Override
	public List<String> getSelectionList() {
		if (this.selectionList == null) {
			return null;

		}
		List<String> paths = new ArrayList<String>();

		for (int srcIndex : this.selectionList) {
			String[] dirlist = effectCategoryNameList[srcIndex];
			for (int i = 1; i < dirlist.length; i++) {
				paths.add(this.path + File.separator + dirlist[i]);
			}
		}

		return paths;
	}

	@Override
	public List<String> getItemPath(int index) {

		String name = getContainerValue(index, "name");
		if (name == null) {
			return null;
		}

		// 1select
		List<String> paths = new ArrayList<String>();

		for (String[] names : effectCategoryNameList) {
			if (!names[0].equals(name)) {
				continue;
			}
			for (int i = 1; i < names.length; i++) {
				String targetPath = this.path + File.separator + names[i];
				File targetFile = new File(targetPath);
				if (targetFile.exists()) {
					paths.add(targetPath);
				}
			}

			// Stops at the first match; the five display names are distinct.
			break;
		}

		return paths;
	}

	@Override
	public void setBasePath() {

		this.basePath = null;
		if (!StringUtil.isEmpty(this.path) == true) {
			basePath = new File(this.path).getParent();
		}
	}

	@Override
	public void update() {
		setBasePath();
		setTableData(table, this.path, true);
		setupTable(table);

		// An empty table in TRANS mode passes the current path and key to a RegisterList next
		// list, but only when the key is one of the trans category names. An empty table in any
		// other mode clears the following lists.
		if (table.getItemIds().size() == 0) {
			if (dispMode == DispMode.TRANS) {
				if (this.nextList instanceof RegisterList) {
					//path を取得したフォルダに置き換え
					if (!transFolderNameMap.containsKey(this.registerKey)) {
						return;
					}
					((RegisterList) this.nextList).setPath(this.path);
					((RegisterList) this.nextList).setRegisterKey(this.registerKey);
					this.nextList.update();
				}
			} else {
				clearNext();
			}
		} else {
			this.table.select(0);
		}
	}

	@Override
	protected IndexedContainer setupTableContainer(Collection<File> files) {
		List<String> sortKeyList = new ArrayList<String>();
		Map<String, String> dataMap = new HashMap<String, String>();
		if (dispMode != DispMode.TRANS) { //EFFECT
			for (int i = 0; i < effectCategoryNameList.length; i++) {
				String dispName = effectCategoryNameList[i][0];
				String pathName = path + File.separator + effectCategoryNameList[i][1];
				sortKeyList.add(dispName);
				dataMap.put(dispName, pathName);
			}
		}
		return setListContainer(dataMap, sortKeyList);
	}

	@Override
	protected boolean doValueChange(Integer[] indices) {
		// Only a single non-null index is accepted; a multi-row selection returns false and leaves
		// the next list untouched.
		if ((indices.length == 0) || (indices.length != 1) || (indices[0] == null)) {
			return false;
		}
		if (this.dispMode == DispMode.EFFECT) {
			String propertyName = getContainerValue(indices[0], "name");
			String propertyPath = getContainerValue(indices[0], "path");
			if ((propertyName == null) || (propertyPath == null)) {
				return false;
			}
			this.selectionDispName = propertyName;
			this.selectionPath = propertyPath;

			if (StringUtil.isEmpty(this.selectionDispName) == true) {
				return false;
			}
			setRegisterKey(this.selectionDispName);
		}

		if (this.nextList != null) {
			RegisterList registerList = ((RegisterList) this.nextList);
			registerList.setPath(this.path);
			registerList.setRegisterKey(this.registerKey);
			registerList.update();

			// Other panes are synced to the selected name only while isSyncParent is true. It is
			// then set back to true, so a false value suppresses syncing for this one change only.
			if (this.isSyncParent == true) {
				this.myBwLayout.syncSelect(BrowserOnePane.ListType.SUB_CATEGORY_LIST, selectionDispName, this.myPaneId);
			}
			this.isSyncParent = true;
		}

		return true;
	}

	@Override
	protected Action[] getContextMenuItemList(Object sender, Object target) {
		Action[] ret;
		if (this.dispMode == DispMode.TRANS) {
			ret = null;
		} else {
			ret = new Action[] { ACTION_COPY, ACTION_PASTE, ACTION_DELETE };
		}
		return ret;
	}

	@Override
	protected void actionDeleteHandler(Object sender, Object target) {
		if ((sender == null) || (target == null)) {
			return;
		}
		if (!(sender instanceof ListObjectInterface)) {
			return;
		}
		SubCategoryList list = (SubCategoryList) sender;
		if (list.dispMode == DispMode.TRANS) {
			return;
		}

		//マルチセレクトのチェック
		if (list.isSuccessMultiSelectPreCheck() == false) {
			return;
		}

		RegisterClipBoard clipboard = new RegisterClipBoard(list, "Sub Category", null, list.myPaneId, BrowserOnePane.ListType.REGISTER_LIST, list.getSelectionValues());

		String searchPath = this.path;
		for (Integer index : list.getSelectionIndices()) {
			String registerKey = getContainerValue(index, "name");
			List<File> registerFileList = RegisterList.getRegisterFileList(searchPath, registerKey);
			clipboard.AddClipBoard(registerFileList);
		}

		if (deleteHandler != null) {
			deleteHandler.doDeleteEvent(clipboard);
		}
	}

	@Override
	public void showSearchDialog() {

		this.myBwLayout.setActiveList(this.nextList.getListType(), this.myPaneId);
		this.myBwLayout.setSearchInfo(this.nextList);
	}

}
