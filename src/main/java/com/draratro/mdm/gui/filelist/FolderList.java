/*
 * Plain folder list: its base path is its own path, and both constructors attach delete, rename
 * and create-folder handlers.
 */
package com.draratro.mdm.gui.filelist;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardManager;
import com.draratro.mdm.gui.filelist.event.common.CreateFolderController;
import com.draratro.mdm.gui.filelist.event.common.DeleteController;
import com.draratro.mdm.gui.filelist.event.common.RenameController;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;

public class FolderList extends FileList {
	protected static CustomLogger      logger = new CustomLogger(FolderList.class);

	public FolderList(BrowserLayout myBwLayout, int paneId) {
		super(myBwLayout, new ClipBoardManager(myBwLayout), paneId, BrowserOnePane.ListType.FOLDER);
		InitHandler();
	}

	public FolderList(BrowserLayout myBwLayout, ClipBoardManager controller, int paneId) {
		super(myBwLayout, controller, paneId, BrowserOnePane.ListType.FM_FOLDER);
		InitHandler();
	}

	/**
	 * Each instance gets its own delete, rename and create-folder controllers, bound to this
	 * pane's layout and pane id.
	 */
	private void InitHandler(){
		this.setDeleteEventHandler(new DeleteController(this.myBwLayout, this.myPaneId));
		this.setRenameEventHandler(new RenameController(this.myBwLayout, this.myPaneId));
		this.setCreateFolderEventHandler(new CreateFolderController(this.myBwLayout, this.myPaneId));
	}

	@Override
	public void setBasePath() {
		// The base path here is the listed folder itself, not its parent as in the frame-memory
		// lists.
		this.basePath = this.path;
	}
}
