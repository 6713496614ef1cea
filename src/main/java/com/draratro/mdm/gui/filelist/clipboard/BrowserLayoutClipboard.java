/*
 * Collects source files for a copy, groups them into ClipFile buckets keyed by source base folder,
 * category and register number, and replays them into a target folder on paste. The source base
 * folder should be set before files are added, because it is built into every bucket key and its
 * length is used to cut relative paths for empty folders. The UI-driven actionPaste copies through
 * a temp folder when register files are pasted into their own source folder, and it counts that
 * work twice for progress. ClipFile reports back through updateProgressBar during a paste, and the
 * temp folder is removed in a finally block.
 */
package com.draratro.mdm.gui.filelist.clipboard;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.common.util.FileUtil;
import com.draratro.mdm.gui.common.BrowserLayoutConst;
import com.draratro.mdm.gui.filelist.ListObjectInterface;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;
import com.draratro.mdm.gui.util.RegisterFileUtil;
import com.draratro.mdm.gui.util.register.RegisterUtilInterface;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BrowserLayoutClipboard extends ClipBoardBase {

	/**the Log output.*/
	protected static CustomLogger logger = new CustomLogger(BrowserLayoutClipboard.class);

	/**
	 * Register keys have the form base#category#number, and the register paste reads element 2 as
	 * the number, so this works only while the base folder itself contains no "#".
	 */
	private static final String clipKeySeparator = "#";

	/**
	 * One bucket per key; files with the same base, category and register number share a bucket.
	 */
	private Map<String, ClipFile> clipDataListMap = new HashMap<String, ClipFile>();
	private List<File> emptyFolderList = new ArrayList<File>();
	/**
	 * Holds the absolute paths already added, so a file added twice stays only in its first
	 * bucket.
	 */
	private Set<String> checkSet = new HashSet<String>();

	public ListObjectInterface pasteListIf = null;
	public RegisterUtilInterface registerUtil = null;

	/**
	 * Maps the parsed register number to the string it came from. Example: "007" is stored under 7
	 * as "007". The SKIP check in actionPaste reads target numbers back from here.
	 */
	public Map<Integer, String> registerNoConvMap = new TreeMap<Integer, String>();
	private boolean isUseSrcTmp = false;
	private String tmpBaseFolder = "";

	private BrowserOnePane.ListType srcListType;
	private int srcSelectLineCount = 0;
	private List<String> srcSelectValueList = new ArrayList<String>();
	private String srcBaseFolder = "";
	/**
	 * Kept in step by setSrcBaseFolder; copyEmptyFolder cuts this many characters plus one
	 * separator.
	 */
	private int srcBaseLength = 0;
	private String categoryName = "";
	private BrowserOnePane.ListType pasteListType;
	private int pastePanelId = 0;
	private List<String> pasteSelectValueList = new ArrayList<String>();

	private UI ui = null;
	private ProgressBar bar = null;
	private int targetTotal = 0;
	private int finishTotal = 0;
	private int lastProgress = 0;
	private boolean isCancel = false;

	public boolean isEmpty() {

		// Empty only when there are no buckets and no empty folders.
		if ((this.clipDataListMap.size() + this.emptyFolderList.size()) == 0) {
			return true;
		}
		return false;
	}

	public void Clear() {

		this.isUseSrcTmp = false;
		this.registerUtil = null;

		this.tmpBaseFolder = "";
		this.srcSelectLineCount = 0;
		this.srcBaseFolder = "";
		this.srcBaseLength = 0;
		this.srcListLevel = "";
		this.clipDataListMap.clear();
		this.emptyFolderList.clear();
		this.checkSet.clear();
		this.registerNoConvMap.clear();
		this.categoryName = "";
		this.srcSelectValueList.clear();
		this.pasteListIf = null;
		this.pasteSelectValueList.clear();
	}

	public void setSrcListType(BrowserOnePane.ListType srcListType) {
		this.srcListType = srcListType;
	}

	public BrowserOnePane.ListType getSrcListType() {
		return this.srcListType;
	}

	public int getSrcSelectLineCount() {
		return this.srcSelectLineCount;
	}

	public void setSrcSelectLineCount(int lineCount) {
		this.srcSelectLineCount = lineCount;
	}

	public void addSrcSelectValue(String srclistValue) {

		if (this.srcSelectValueList.contains(srclistValue)) {
			return;
		}

		this.srcSelectValueList.add(srclistValue);
	}

	public void clearSrcSelectValueList() {

		this.srcSelectValueList.clear();
	}

	public List<String> getSrcSelectValueList() {
		return this.srcSelectValueList;
	}

	public void setSrcBaseFolder(String srcBaseFolder) {
		this.srcBaseFolder = srcBaseFolder;
		this.srcBaseLength = this.srcBaseFolder.length();
	}

	public String getSrcBaseFolder() {
		return this.srcBaseFolder;
	}

	public BrowserOnePane.ListType getPasteListType() {
		return this.pasteListType;
	}

	public void setPasteListType(BrowserOnePane.ListType pasteListType) {
		this.pasteListType = pasteListType;
	}

	public int getPastePanelId() {
		return this.pastePanelId;
	}

	public void setPastePanelId(int pastePanelId) {
		this.pastePanelId = pastePanelId;
	}

	public void addPasteSelectValue(String srclistValue) {

		if (this.pasteSelectValueList.contains(srclistValue)) {
			return;
		}
		this.pasteSelectValueList.add(srclistValue);
	}

	public void clearPasteSelectValueList() {
		this.pasteSelectValueList.clear();
	}

	public List<String> getPasteSelectValueList() {
		return this.pasteSelectValueList;
	}

	public String getCategoryName() {
		return this.categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	private int getTargetTotal() {
		// Sums the target counts of all buckets and doubles the sum when a temp copy is in use.
		// Example: buckets of 3 and 4 files give 7, or 14 with temp.
		this.targetTotal = 0;
		for (ClipFile clipFile : this.clipDataListMap.values()) {
			this.targetTotal += clipFile.getTargetFileCount();
		}
		if (this.isUseSrcTmp == true) {
			this.targetTotal = this.targetTotal * 2;
		}
		return this.targetTotal;
	}

	public boolean isCopyCancel() {
		return this.isCancel;
	}

	public void setCopyCancel() {
		this.isCancel = true;
	}

	public void updateProgressBar(int copyCount) {

		// The count is added on the calling thread; the bar is changed only inside ui.access,
		// under the UI session lock.
		this.finishTotal += copyCount;
		if ((this.ui == null) || (this.bar == null)) {
			return;
		}

		ui.access(new Runnable() {
			@Override
			public void run() {

				if (BrowserLayoutClipboard.this.isCancel == true) {
					return;
				}

				// Integer percent, pushed only when it changes and capped at 1.0. Example: 7 done
				// of 14 gives 50, which sets the bar to 0.5. After a cancel, no further updates
				// are made.
				int currentProgress = (BrowserLayoutClipboard.this.finishTotal * 100) / BrowserLayoutClipboard.this.targetTotal;
				if (currentProgress != BrowserLayoutClipboard.this.lastProgress) {
					float fProgress = ((float) currentProgress) / 100f;
					if (fProgress > 1f) {
						fProgress = 1f;
					}
					logger.debug(LogMarkerId.INFO, "Progress:" + fProgress);
					BrowserLayoutClipboard.this.bar.setValue(fProgress);
					BrowserLayoutClipboard.this.lastProgress = currentProgress;
				}
			}
		});
	}

	public void addEmptyFolder(List<File> emptyFolderList) {
		this.emptyFolderList.addAll(emptyFolderList);
	}

	public void AddClipBoard(List<File> files) {
		if ((files == null) || (files.size() == 0)) {
			return;
		}

		// Files added without a register util go to the FOLDER_DIRECT bucket under number 0.
		AddClipBoard(files, null, 0);
	}

	public void AddClipBoard(List<File> files, RegisterUtilInterface registerUtil, String registerNo) {

		if ((files == null) || (files.size() == 0)) {
			return;
		}

		// Integer.parseInt throws NumberFormatException for a non-numeric number. The original
		// string is recorded only after the files are added.
		AddClipBoard(files, registerUtil, Integer.parseInt(registerNo));
		this.registerNoConvMap.put(new Integer(registerNo), registerNo);
	}

	public void AddClipBoard(List<File> files, RegisterUtilInterface registerUtil, int registerNo) {

		if (files == null) {
			return;
		}

		for (File file : files) {
			// Directories are skipped here; empty folders come in through addEmptyFolder instead.
			if (file.isDirectory()) {
				continue;
			}
			AddClipBoard(file, registerUtil, registerNo);
		}
	}

	public void AddClipBoard(File file, RegisterUtilInterface registerUtil, int registerNo) {
		// The duplicate check comes before the directory check, so a path is recorded only once a
		// regular file is accepted.
		if (this.checkSet.contains(file.getAbsolutePath())) {
			return;
		}

		if (file.isDirectory()) {
			return;
		}
		// Overwritten by each added file, so the field holds the util of the last file added.
		this.registerUtil = registerUtil;
		this.checkSet.add(file.getAbsolutePath());

		String categoryName = null;
		String key = null;
		if (registerUtil == null) {
			categoryName = "FOLDER_DIRECT";
			key = String.format("%s%s%s", this.srcBaseFolder, clipKeySeparator, categoryName);
		} else {
			categoryName = registerUtil.getUtilTypeName();
			// Example: base "/src", util type name "X" and number 5 give the key "/src#X#5".
			key = String.format("%s%s%s%s%d", this.srcBaseFolder, clipKeySeparator, categoryName, clipKeySeparator, registerNo);
		}
		if (!this.clipDataListMap.containsKey(key)) {
			this.clipDataListMap.put(key, new ClipFile(this.srcBaseFolder, registerUtil));
		}
		this.clipDataListMap.get(key).AddClipData(file);
	}

	public void actionPaste(String pasteBaseFolder, boolean isRegisterListCopy, BrowserLayoutConst.RenameOption option, List<Integer> useRegisterNoList, UI ui, ProgressBar bar) throws IOException, InterruptedException {

		this.ui = ui;
		this.bar = bar;
		this.isCancel = false;
		this.targetTotal = getTargetTotal();
		this.finishTotal = 0;
		try {
			if (isRegisterListCopy == true) {
				if (pasteBaseFolder.equals(this.srcBaseFolder)) {
					//同一フォルダなので一時コピーを作る
					this.isUseSrcTmp = true;
					// getTargetTotal ran before isUseSrcTmp was set, so the total is doubled here
					// to count the temp pass.
					this.targetTotal = this.targetTotal * 2;
					copyTmpFile();
				}
			}

			// A cancel during the temp copy stops before anything is written to the target; the
			// finally block still removes the temp folder.
			if (isCopyCancel()) {
				return;
			}

			for (String key : this.clipDataListMap.keySet()) {
				ClipFile clipFile = this.clipDataListMap.get(key);

				//RegisterList OR Other
				if (isRegisterListCopy) {
					String srcRegisterNo = key.split(clipKeySeparator)[2].trim();
					// With SKIP, a bucket is left out when the target register number it maps to
					// is already in use.
					if (option == BrowserLayoutConst.RenameOption.SKIP) {
						String toRegisterNo = this.registerNoConvMap.get(Integer.parseInt(srcRegisterNo));
						if (useRegisterNoList != null) {
							if (useRegisterNoList.contains(Integer.parseInt(toRegisterNo))) {
								continue;
							}
						}
					}
					clipFile.actionRegisterPaste(pasteBaseFolder, option, this.registerNoConvMap, this, srcRegisterNo);
				} else {
					clipFile.actionFolderPaste(pasteBaseFolder, option, this);
				}
			}

			// Empty folders are created after all files, so folders that already hold pasted files
			// are simply left in place.
			for (File folder : this.emptyFolderList) {
				copyEmptyFolder(folder, pasteBaseFolder);
			}
		} finally {
			if (this.isUseSrcTmp == true) {
				FileUtil.rmFileAll(this.tmpBaseFolder);
				this.isUseSrcTmp = false;
				for (ClipFile clipFile : this.clipDataListMap.values()) {
					clipFile.clearTemp();
				}
			}
		}
	}

	private void copyEmptyFolder(File folder, String pasteBaseFolder) throws IOException {

		String fullPath = folder.getAbsolutePath();
		// Assumes the folder lies under the source base. Example: base "/src" (length 4) and
		// folder "/src/a/b" give "a/b", so the new path is "<paste base>/a/b". createDirectories
		// also makes missing parents.
		String middlePath = fullPath.substring(this.srcBaseLength + 1);

		File newPath = new File(String.format("%s%s%s", pasteBaseFolder, File.separator, middlePath));
		Files.createDirectories(newPath.toPath());
	}

	private void copyTmpFile() throws IOException, InterruptedException {
		// Each bucket copies its files into a fresh temp folder and reports progress back to this
		// clipboard.
		this.tmpBaseFolder = RegisterFileUtil.getTmpFolder();
		for (ClipFile clipFile : this.clipDataListMap.values()) {
			clipFile.copyTemp(tmpBaseFolder, this);
		}
	}

	/**
	 * No temp copy, SKIP filtering or cancel reset is done here. ui and bar keep their last
	 * values, so progress goes to the last bar passed in, if any.
	 */
	public void actionPaste(String pasteBaseFolder, boolean isRegisterListCopy, BrowserLayoutConst.RenameOption option) throws IOException {

		this.targetTotal = getTargetTotal();
		this.finishTotal = 0;
		for (String key : this.clipDataListMap.keySet()) {

			ClipFile clipFile = this.clipDataListMap.get(key);

			//RegisterList OR Other
			if (isRegisterListCopy) {
				String srcRegisterNo = key.split(clipKeySeparator)[2].trim();
				clipFile.actionRegisterPaste(pasteBaseFolder, option, this.registerNoConvMap, this, srcRegisterNo);
			} else {
				clipFile.actionFolderPaste(pasteBaseFolder, option, this);
			}
		}
	}

	public boolean isExistsPasteFile(String pasteBaseFolder) {

		for (String key : this.clipDataListMap.keySet()) {
			ClipFile clipFile = this.clipDataListMap.get(key);
			// Returns true at the first bucket that finds an existing target file.
			if (clipFile.isExistsPasteFile(pasteBaseFolder)) {
				return true;
			}
		}
		return false;
	}
}
