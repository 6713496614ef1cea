/*
 * Holds the files picked for a register operation, together with the source panel, list key and
 * selection values. Each file is kept only once, by its absolute path. isExistsFile tells whether
 * renumbering the selected files would land on a file that already exists.
 */
package com.draratro.mdm.gui.filelist.clipboard;

import com.draratro.mdm.gui.filelist.ListObjectInterface;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;
import com.draratro.mdm.gui.util.register.RegisterUtilInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * データベース登録用のClipBoard
 *
 */
public class RegisterClipBoard extends ClipBoardBase {

	/** 選択ファイルリスト */
	public List<File> selectFileList = new ArrayList<File>();
	/** 登録No.操作Util */
	public RegisterUtilInterface registerFileUtil = null;
	/** パネルNo. */
	public int panelNo;
	/** 選択リスト選択値 */
	public List<String> selectValues = new ArrayList<String>();
	/** リスト更新Key */
	public BrowserOnePane.ListType updateListKey;
	/**
	 * Absolute paths already added, used to keep duplicates out of selectFileList.
	 */
	private Set<String> checkSet = new HashSet<String>();

	public RegisterClipBoard(ListObjectInterface actionList, String srcListName,
			RegisterUtilInterface registerFileUtil, int panelNo,
			BrowserOnePane.ListType updateListKey, List<String> selectListValue) {
		super(actionList, srcListName);

		this.registerFileUtil = registerFileUtil;
		this.updateListKey = updateListKey;
		this.panelNo = panelNo;
		// Copies the given selection values; a null list throws here.
		this.selectValues.addAll(selectListValue);
	}

	public void AddClipBoard(List<File> files) {
		if (files == null) {
			return;
		}

		for (File file : files) {
			AddClipBoard(file);
		}
	}

	public void AddClipBoard(File file) {
		if (this.checkSet.contains(file.getAbsolutePath())) {
			return;
		}

		this.checkSet.add(file.getAbsolutePath());
		this.selectFileList.add(file);
	}

	public boolean isExistsFile(String newPrefix, int newNo) {
		File dst;
		String newName;
		String dstPath;

		for (File src : this.selectFileList) {
			// Missing files and folders are skipped. Each remaining file gets a new name from the
			// prefix and number inside its own folder, and the first new name that already exists
			// returns true.
			if ((src.exists() == false) || (src.isDirectory())) {
				continue;
			}

			newName = this.registerFileUtil.getChangeRegisterNoName(src.getName(), newPrefix, newNo);
			dstPath = String.format("%s%s%s",
					src.getParent(), File.separator,newName);
			dst = new File(dstPath);
			if (dst.exists()) {
				return true;
			}
		}

		return false;
	}
}
