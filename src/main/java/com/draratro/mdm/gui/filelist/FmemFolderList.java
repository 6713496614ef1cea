/*
 * Lists frame-memory folders from two sources: a "Default" row that stands for the folder in path,
 * then every entry directly inside path2. Selecting a row resolves it to a folder path, pushes
 * that path into the next list, and notifies the selection handler, which InitHandler sets to a
 * thumbnail update controller. Paths are set only as a pair through setPath(String, String), and
 * the one-argument form just logs. getStatus uses the parent list's selection and the inherited
 * label map to say whether this list is empty, holds frame memory, or holds another category.
 * Renaming the Default row is refused with a dialog.
 */
package com.draratro.mdm.gui.filelist;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardManager;
import com.draratro.mdm.gui.filelist.event.common.CreateFolderController;
import com.draratro.mdm.gui.filelist.event.common.DeleteController;
import com.draratro.mdm.gui.filelist.event.common.RenameController;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.event.BrowserLayout.ThumbnailUpdateController;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;
import com.vaadin.data.util.FilesystemContainer;
import com.vaadin.data.util.IndexedContainer;
import com.vaadin.ui.UI;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FmemFolderList extends FileList {
	protected static CustomLogger      logger = new CustomLogger(FmemFolderList.class);

	public static enum FmemFolderStatus {
		Empty,
		FrameMemory,
		OtherCategory
	}
	/**
	 * Reserved row name; it is resolved to path, not to path2/name.
	 */
	public static final String FMEM_FOLDER_DEFAULT = "Default";

	/**
	 * Folder whose entries become the rows after Default; starts at the root.
	 */
	protected String path2 = "/";
	protected FileList parent;

	private final String MSG_CANNOT_RENAME_DEFAULT = MessageConst.getMessage(MessageConst.ID.MSG_CANNOT_RENAME_DEFAULT);

	public FmemFolderList(BrowserLayout myBwLayout, int paneId) {
		super(myBwLayout, new ClipBoardManager(myBwLayout), paneId, BrowserOnePane.ListType.FM_FOLDER);
		InitHandler();
	}

	public FmemFolderList(BrowserLayout myBwLayout, ClipBoardManager controller, int paneId) {
		super(myBwLayout, controller, paneId, BrowserOnePane.ListType.FM_FOLDER);
		InitHandler();
	}

	private void InitHandler(){
		this.setDeleteEventHandler(new DeleteController(this.myBwLayout, this.myPaneId));
		this.setRenameEventHandler(new RenameController(this.myBwLayout, this.myPaneId));
		this.setCreateFolderEventHandler(new CreateFolderController(this.myBwLayout, this.myPaneId));
		this.setSelectionChangedHandler(new ThumbnailUpdateController(this.myBwLayout, this.myPaneId));

	}

	public void setParent(FileList parent) {
		this.parent = parent;
	}

	/**
	 * Empty when there is no parent list, the parent has no path, or nothing is selected in it;
	 * otherwise an empty inherited labelToLineNoMap means OtherCategory and any entry means
	 * FrameMemory.
	 */
	public FmemFolderStatus getStatus() {
		if (this.parent == null) {
			return FmemFolderStatus.Empty;
		}

		String parentPath = this.parent.getPath();
		Integer[] selection = this.parent.getSelectionIndices();
		if (parentPath == null || selection == null || selection.length == 0) {
			return FmemFolderStatus.Empty;
		}

		if (this.labelToLineNoMap.size() == 0) {
			return FmemFolderStatus.OtherCategory;
		} else {
			return FmemFolderStatus.FrameMemory;
		}
	}

	@Override
	public void setPath(String path) {
		logger.info(LogMarkerId.INFO, "FmemFolderList not support setPath(String)!!!");
	}

	public void setPath(String path1, String path2) {
		this.path  = path1;
		this.path2 = path2;
		// The old selection is dropped because its indices refer to rows built from the previous
		// paths.
		this.selectionList = null;
	}

	@Override
	public String getPath() {
		// Takes path, or path2 when path is null, and returns the folder above it, e.g.
		// /data/fm/cat gives /data/fm; with no path, or no parent folder, the result is null.
		String tmpPath = null;

		if (this.path != null) {
			tmpPath = this.path;
		} else if (this.path2 != null) {
			tmpPath = this.path2;
		} else {
			return null;
		}

		File file = new File(tmpPath);
		file = file.getParentFile();
		if (file == null) {
			return null;
		}
		return file.getAbsolutePath();
	}

	@Override
	public List<String> getSelectionList() {
		if (this.selectionList == null) {
			return null;
		}

		List<String> paths = new ArrayList<String> ();
		for (int srcIndex : this.selectionList) {
			String name = getContainerValue(srcIndex, "name");
			if(name != null) {
				addPathToPathList(paths, name);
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

		List<String> paths = new ArrayList<String> ();
		addPathToPathList(paths, name);
		return paths;
	}

	private void addPathToPathList(List<String> paths, String name) {
		// "A" with path2 /data/cat gives /data/cat/A.
		if (name.equals(FMEM_FOLDER_DEFAULT)) {
			paths.add(this.path);
		} else {
			paths.add(this.path2 + File.separator + name);
		}
	}

	@Override
	protected IndexedContainer setupTableContainer(Collection<File> files) {

		Map<String, String> dataMap = new HashMap<String, String> ();
		List<String> sortKeyList = new ArrayList<String> ();

		// Default is added only when path is an existing directory, and it always comes first
		// because sortKeyList fixes the display order.
		if (this.path != null) {
			File file1 = new File(this.path);
			if (file1.exists() && file1.isDirectory()) {
				sortKeyList.add(FMEM_FOLDER_DEFAULT);
				dataMap.put(FMEM_FOLDER_DEFAULT, file1.getAbsolutePath());
			}
		}
		if (this.path2 != null) {
			File file2 = new File(this.path2);
			if (file2.exists() && file2.isDirectory()) {
				// The container is non-recursive, so only entries directly inside path2 are
				// listed, under their plain names.
				FilesystemContainer fscontainer2 = new FilesystemContainer(file2, false);
				Collection<File> files2 = fscontainer2.getItemIds();
				for (File file : files2) {
					String dispName = file.getName();
					sortKeyList.add(dispName);
					dataMap.put(dispName, file.getAbsolutePath());
				}
			}
		}

		return setListContainer(dataMap, sortKeyList);
	}

	@Override
	protected boolean doValueChange(Integer[] indices) {
		boolean isSingleSelect = false;

		// Only a single non-null selection is handled; other selections return false and leave the
		// next list alone.
		if (indices.length == 1 && indices[0] != null) {
			String propertyName = this.getContainerValue(indices[0], "name");
			String propertyPath = this.getContainerValue(indices[0], "path");

			if (propertyName == null || propertyPath == null) {
				return isSingleSelect;
			}

			this.selectionDispName = propertyName;
			this.selectionPath = propertyPath;
			String nextPath;
			if (FMEM_FOLDER_DEFAULT.equals(this.selectionDispName)) {
				nextPath = this.path;
			} else {
				nextPath = this.path2 + File.separator + this.selectionDispName;
			}
			File myRoot = new File(nextPath);
			// A missing folder clears the next list instead of pointing it at that path.
			if (myRoot.exists() && myRoot.isDirectory()) {
				if (this.nextList != null) {
					this.nextList.setPath(nextPath);
					this.nextList.update();
				}
			} else {
				this.clearNext();
			}

			isSingleSelect = true;

			// The handler receives the resolved path even when that folder does not exist.
			SelectionChangedHandler handler = this.selectionChangedHandler;
			if(handler != null ){
				handler.doSelectionChangedEvent(this, nextPath, false);
			}
		}

		return isSingleSelect;
	}

	@Override
	public void setBasePath() {
		this.basePath = getPath();
	}


	@Override
	public void actionRenameHandler(Object sender, Object target) {

		if(sender == null || target == null) {
			return;
		}

		if (! (sender instanceof ListObjectInterface)) {
			return;
		}

		ListObjectInterface list = (ListObjectInterface)sender;

		int index = (Integer)target;
		int itemCount = list.getItemCount();
		if (index < 0 || index >= itemCount) {
			return;
		}
		String name = this.getContainerValue(index, "name");
		if (name == null) {
			return;
		}
		// Default stands for path itself, so the base rename is not run and an error dialog is
		// shown instead.
		if (FMEM_FOLDER_DEFAULT.equals(name)) {
			Dialog dialog = new Dialog(MSG_CANNOT_RENAME_DEFAULT, MessageConst.getMessage(MessageConst.ID.CAPTION_ERROR_DIALOG));
			dialog.setStyleName("Dialog");
			UI ui = UI.getCurrent();
			ui.addWindow(dialog);
			return;
		}

		super.actionRenameHandler(sender, target);
	}


	@Override
	public void showSearchDialog(){
		// The chosen list is made active before it is handed to setSearchInfo; the detail layout
		// picks the frame-memory file list, and any other layout picks the thumbnail list.
		BrowserLayout.LayoutType layoutType  = this.myBwLayout.getNowLayoutType(this.myPaneId);

		// 表示レイアウトに応じて、検索対象を変える
		if(layoutType == BrowserLayout.LayoutType.FrameMemoryList_Layout_Detail) {
			this.myBwLayout.setActiveList(BrowserOnePane.ListType.FM_FILE_LIST , this.myPaneId);
			ListObjectInterface nextList = this.myBwLayout.getComponentList(BrowserOnePane.ListType.FM_FILE_LIST , this.myPaneId);
			this.myBwLayout.setSearchInfo(nextList);
		}else{
			this.myBwLayout.setActiveList(BrowserOnePane.ListType.THUMBNAL_LIST , this.myPaneId);
			ListObjectInterface nextList = this.myBwLayout.getComponentList(BrowserOnePane.ListType.THUMBNAL_LIST , this.myPaneId);
			this.myBwLayout.setSearchInfo(nextList);
		}
	}

}
