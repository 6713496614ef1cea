/*
 * Folder list whose rows show an island name read from each folder's config.xml, and which
 * switches its pane to the detail layout on every selection change.
 */
package com.draratro.mdm.gui.filelist;

import com.draratro.mdm.common.config.IslandConfig;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardManager;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;

import java.io.File;

public class IslandList extends FileList {
	public IslandList(BrowserLayout myBwLayout, int paneId) {
		super(myBwLayout, new ClipBoardManager(myBwLayout), paneId, BrowserOnePane.ListType.ISLAND);
	}

	public IslandList(BrowserLayout myBwLayout, ClipBoardManager controller, int paneId) {
		super(myBwLayout, controller, paneId, BrowserOnePane.ListType.ISLAND);
	}

	@Override
	protected String getDisplayName(File file) {
		// Falls back to the folder's own name when config.xml is missing, cannot be parsed, or
		// gives a blank island name.
		String configPath = file.getAbsolutePath() + File.separator + "config.xml";
		File configFile = new File(configPath);
		if (configFile.exists() == false) {
			return file.getName();
		}

		IslandConfig item = IslandConfig.parse(configPath);

		if (item == null) {
			return file.getName();
		}

		String islandName = item.getIslandName();
		if (islandName == null || islandName.trim().isEmpty()) {
			return file.getName();
		}

		return islandName;
	}

	@Override
	protected boolean doValueChange(Integer[] indices) {
		// The layout is switched before the base class handles the new selection.
		this.myBwLayout.setLayout( BrowserLayout.LayoutType.FrameMemoryList_Layout_Detail, this.myPaneId);
		return super.doValueChange(indices);
	}
}
