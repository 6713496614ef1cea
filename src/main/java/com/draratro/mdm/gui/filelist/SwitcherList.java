/*
 * Lists switcher folders. Each folder is labelled with the switcher name from the config.xml
 * inside it when that name can be read and is not blank, and with the folder name otherwise.
 * Selection changes go to a SwitcherSelectionChangeController, and every value change first
 * switches this pane to the detail layout.
 */
package com.draratro.mdm.gui.filelist;

import com.draratro.mdm.common.config.SwitcherConfig;
import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardManager;
import com.draratro.mdm.gui.filelist.event.switcher.SwitcherSelectionChangeController;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;

import java.io.File;

public class SwitcherList extends FileList {
	protected static CustomLogger logger = new CustomLogger(SwitcherList.class);

	public SwitcherList(BrowserLayout myBwLayout, int paneId) {
		super(myBwLayout, new ClipBoardManager(myBwLayout), paneId, BrowserOnePane.ListType.SWITCHER);
		InitHandler();
	}

	public SwitcherList(BrowserLayout myBwLayout, ClipBoardManager controller, int paneId) {
		super(myBwLayout, controller, paneId, BrowserOnePane.ListType.SWITCHER);
		InitHandler();
	}

	private void InitHandler() {
		setSelectionChangedHandler(new SwitcherSelectionChangeController(myBwLayout, myPaneId));
	}

	@Override
	protected String getDisplayName(File file) {
		String configPath = file.getAbsolutePath() + File.separator + "config.xml";
		File configFile = new File(configPath);
		if (configFile.exists() == false) {
			return file.getName();
		}

		SwitcherConfig item = SwitcherConfig.parse(configPath);
		if (item == null) {
			return file.getName();
		}

		String switcherName = item.getSwitcherName();
		if ((switcherName == null) || (switcherName.trim().isEmpty() == true)) {
			return file.getName();
		}
		return switcherName;
	}

	@Override
	protected boolean doValueChange(Integer[] indices) {
		// Switch the layout before the selection is handled
		myBwLayout.setLayout(BrowserLayout.LayoutType.FrameMemoryList_Layout_Detail, this.myPaneId);
		// The layout switches whatever the superclass then returns.
		return super.doValueChange(indices);
	}
}
