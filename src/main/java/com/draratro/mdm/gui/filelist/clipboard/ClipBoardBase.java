/*
 * Holds the source list and its level name and number for a clipboard, fields that subclasses such
 * as BrowserLayoutClipboard reset and read. The two-argument constructor reads the level number
 * from the list, so that list must not be null.
 */
package com.draratro.mdm.gui.filelist.clipboard;

import com.draratro.mdm.gui.filelist.ListObjectInterface;

import java.io.Serializable;

public class ClipBoardBase implements Serializable {

	protected int srcListLevelNo = 0;
	protected String srcListLevel = "";
	protected ListObjectInterface actionList = null;

	protected ClipBoardBase() {

	}

	protected ClipBoardBase(ListObjectInterface actionList, String srcListLevel) {
		this.actionList = actionList;
		this.srcListLevel = srcListLevel;
		this.srcListLevelNo = actionList.getLevelNo();
	}

	public String getListLevel() {
		return srcListLevel;
	}

	public int getListLevelNo() {
		return srcListLevelNo;
	}

	public void setListLevel(String srcListLevel, int srcListLevelNo) {
		this.srcListLevel = srcListLevel;
		this.srcListLevelNo = srcListLevelNo;
	}

	public ListObjectInterface getActionList() {
		return this.actionList;
	}

	public void setActionList(ListObjectInterface actionList) {
		this.actionList = actionList;
	}
}
