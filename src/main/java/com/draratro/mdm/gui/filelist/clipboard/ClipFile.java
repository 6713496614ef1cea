/*
 * Collects files to be pasted, grouped by their folder path below a source root, and copies them
 * into a paste folder with the same relative layout, along with any thumbnail file. AddClipData
 * fills the map of relative folder to file names, and getTargetFileCount and isExistsPasteFile
 * read it before a paste. A register paste first deletes destination files that the renumbering
 * will replace. It then copies from the source root or, after copyTemp, from a temporary copy,
 * until clearTemp switches back. Copy failures are gathered and reported as one IOException.
 */
package com.draratro.mdm.gui.filelist.clipboard;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.gui.common.BrowserLayoutConst;
import com.draratro.mdm.gui.filelist.RegisterList;
import com.draratro.mdm.gui.util.RegisterFileUtil;
import com.draratro.mdm.gui.util.register.RegisterUtilInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClipFile {
	/** run log **/
	protected static CustomLogger logger = new CustomLogger(BrowserLayoutClipboard.class);

	private RegisterUtilInterface registerUtil = null;
	private boolean isUseSrcTmp = false;
	private String srcRootPath = null;
	/**
	 * Length of srcRootPath, cached so AddClipData can cut the root and the separator after it
	 * from each parent path.
	 */
	private int srcRootLength = 0;
	private String srcTmpRootPath = null;

	/**
	 * Maps each relative folder path (root removed) to the file names collected from it. Every
	 * AddClipData call appends, so adding the same file twice lists it twice.
	 */
	private Map<String, List<String>> fileNameListMap = new HashMap<String, List<String>>();

	public ClipFile(String rootPath, RegisterUtilInterface registerUtil) {
		this.srcRootPath = rootPath;
		this.registerUtil =  registerUtil;
		this.srcRootLength = srcRootPath.length();
	}

	/**
	 * クリップ対象追加
	 *
	 * @param file
	 */
	public void AddClipData(File file) {
		if (file.exists() == false) {
			return;
		}

		String parentPath = file.getParent();
		// Files whose parent is the root itself, or shorter, are ignored, so only files at least
		// one folder below the root are collected. Only the length is compared, so the parent must
		// begin with the root path. Example: root "/data" (length 5) and file "/data/A/b/x.wav"
		// give middle path "A/b", while "/data/x.wav" is skipped.
		if (parentPath.length() <= srcRootLength) {
			return;
		}

		// 1階層目を除いた中間パス
		String middlePath = file.getParent().substring(srcRootLength + 1);
		String fileName = file.getName();

		if (fileNameListMap.containsKey(middlePath) == false) {
			fileNameListMap.put(middlePath, new ArrayList<String>());
		}

		fileNameListMap.get(middlePath).add(fileName);
	}

	public int getTargetFileCount() {
		int total = 0;
		for (List<String> l : fileNameListMap.values()) {
			if ((l == null) || (l.size() == 0)) {
				continue;
			}
			total += l.size();
		}

		return total;
	}

	/**
	 * フォルダを対象にした切り取り・貼り付け
	 *
	 * @throws IOException
	 */
	public void actionFolderPaste(String pasteBaseFolder, BrowserLayoutConst.RenameOption option,
			BrowserLayoutClipboard clipboard) throws IOException {
		// Copies from the original root with no renaming; targets that already exist are handled
		// by the option in copyFile.
		this.actionPaste(srcRootPath, pasteBaseFolder, option, null, clipboard);
	}

	/**
	 * データベース登録の貼り付け
	 *
	 * @param pasteBaseFolder
	 * @param option
	 * @param renameMap
	 * @param clipboard
	 * @param srcRegisterNo
	 * @throws IOException
	 */
	public void actionRegisterPaste(String pasteBaseFolder, BrowserLayoutConst.RenameOption option,
			Map<Integer, String> renameMap, BrowserLayoutClipboard clipboard, String srcRegisterNo) throws IOException {
		/*
		 * カット→貼り付け用処理の場合、
		 * 変換元、変換後を重複する。
		 *
		 * この場合、貼り付け先にファイルがあるが
		 * 移動後は貼り付け先のファイルは無くなる場合、対象のファイルを削除する。
		 *  例) 001.wav → 002.wav, 002.wav → 001.wav
		 */
		this.removeTargetRegisterFile(srcRegisterNo, renameMap, (RegisterList) clipboard.pasteListIf);

		// Reads from the temporary copy when copyTemp has run since the last clearTemp. The
		// deletion above can remove files in the original folders, but the temporary copy still
		// holds them.
		if (this.isUseSrcTmp) {
			this.actionPaste(srcTmpRootPath, pasteBaseFolder, option, renameMap, clipboard);
		} else {
			this.actionPaste(srcRootPath, pasteBaseFolder, option, renameMap, clipboard);
		}
	}

	/**
	 * カット→貼り付け
	 *
	 * @param srcBaseFolder
	 * @param pasteBaseFolder
	 * @param option
	 * @param renameMap
	 * @param clipboard
	 * @throws IOException
	 */
	private void actionPaste(String srcBaseFolder, String pasteBaseFolder, BrowserLayoutConst.RenameOption option,
			Map<Integer, String> renameMap, BrowserLayoutClipboard clipboard) throws IOException {
		// Set by any failed folder creation. The finally block turns it into one IOException, even
		// when a cancel check returns early.
		boolean isError = false;

		try {
			// フォルダ毎に貼り付け先を生成
			File pasteFolder;

			for (String middlePath : fileNameListMap.keySet()) {
				// キャンセル
				if (clipboard.isCopyCancel()) {
					// Cancelling stops the paste where it is; files already copied stay in place.
					return;
				}

				List<String> fileList = fileNameListMap.get(middlePath);
				if (fileList.isEmpty()) {
					continue;
				}

				// 貼り付け先フォルダ生成
				String pasteFolderPath = String.format("%s%s%s", pasteBaseFolder, File.separator, middlePath);
				pasteFolder = new File(pasteFolderPath);

				// データフォルダ生成
				if (pasteFolder.exists() == false) {
					logger.debug(LogMarkerId.INFO, "mkdir " + pasteFolder.getAbsolutePath());
					try {
						// A folder that cannot be created skips its whole file list, but the other
						// folders are still pasted.
						Files.createDirectories(pasteFolder.toPath());
					} catch (Exception e) {
						isError = true;
						continue;
					}
				}

				// ファイルコピー
				for (String fileName : fileList) {
					// キャンセル
					if (clipboard.isCopyCancel()) {
						return;
					}
					// プログレスバー進捗
					clipboard.updateProgressBar(1);

					// Progress advances once per listed file before the existence check, so
					// missing sources still count toward the total.
					String fromPath = String.format("%s%s%s%s%s", srcBaseFolder, File.separator, middlePath, File.separator, fileName);
					File fromFile = new File(fromPath);
					if (fromFile.exists() == false) {
						continue;
					}

					// Register Name 変換
					if (renameMap != null) {
						// The register number is read from the file name. When the map lists it,
						// the name is rewritten with the mapped number and the new display name is
						// added to the paste selection. Example: an entry 1 → "2" turns a file
						// numbered 1 into one numbered 2, and the map value must parse as an
						// integer.
						Integer formRegisterNo = new Integer(registerUtil.getRegisterNo(fileName));
						if (renameMap.containsKey(formRegisterNo)) {
							int toRegisterNo = Integer.parseInt(renameMap.get(formRegisterNo));
							// ファイル名変更
							fileName = registerUtil.getChangeRegisterNoName(fileName, null, toRegisterNo);

							// Selectパネル更新
							String newDispName = registerUtil.getRegisterName(fileName, registerUtil.getUtilTypeName());
							clipboard.addPasteSelectValue(newDispName);
						}
					}

					// 同一パスフォルダにある場合で、Registerフォルダの場合、
					// No.の変更が無いときは貼り付け不要
					String toPath = String.format("%s%s%s%s%s", pasteBaseFolder, File.separator, middlePath, File.separator, fileName);
					// A matching path means the same folder and an unchanged number. Copying would
					// let copyFile delete the source itself before reading it.
					if (fromPath.equals(toPath)) {
						continue;
					}
					File toFile = new File(toPath);
					copyFile(fromFile, toFile, option);

					// Thumnail
					File fromThumbnailFile = RegisterFileUtil.getThumbnailFile(fromFile);
					// A thumbnail is copied only when the source has one, to the location derived
					// from the target file. If its folder cannot be made, an error is recorded,
					// but the main file has already been copied.
					if (fromThumbnailFile.exists() == true) {
						File toThumbnailFile = RegisterFileUtil.getThumbnailFile(toFile);
						if (toThumbnailFile.getParentFile().exists() == false) {
							try {
								Files.createDirectories(toThumbnailFile.getParentFile().toPath());
							} catch (Exception e) {
								isError = true;
								continue;
							}
						}
						copyFile(fromThumbnailFile, toThumbnailFile, option);
					}
				}
			}
		} catch (Exception e) {
			// Any other exception, such as a failed copy, ends the whole paste and is reported
			// through the same IOException.
			isError = true;
		} finally {
			if (isError == true) {
				throw new IOException();
			}
		}
	}

	/**
	 * Existing targets are kept under SKIP; with any other option they are deleted first, because
	 * Files.copy without options fails when the target exists.
	 */
	private void copyFile(File fromFile, File toFile, BrowserLayoutConst.RenameOption option) throws IOException {
		if (toFile.exists()) {
			if (option == BrowserLayoutConst.RenameOption.SKIP) {
				// スキップ
				return;
			} else {
				// キャンセル、上書き
				toFile.delete();
			}
		}
		logger.debug(LogMarkerId.INFO, "cp " + fromFile.getAbsolutePath() + " " + toFile.getAbsolutePath());
		Files.copy(fromFile.toPath(), toFile.toPath());
	}

	/**
	 * 貼り付け先Registerファイル削除
	 *
	 * 変換元、変換後を重複する。
	 * 貼り付け先にファイルがあるが
	 * 移動後は貼り付け先のファイルは無くなる場合
	 *
	 * 例) 001.wav → 002.wav, 002.wav → 001.wav
	 *
	 * @param srcRegisterNo
	 * @param renameMap
	 * @param pasteList
	 */
	private void removeTargetRegisterFile(String srcRegisterNo, Map<Integer, String> renameMap, RegisterList pasteList) {
		// Looks up the number the source register is moved to, and deletes every file the paste
		// list holds under that number before copying. srcRegisterNo must parse as an integer; if
		// the map has no entry for it, null is passed to the paste list lookup.
		String dropRegisterNo = renameMap.get(new Integer(srcRegisterNo));
		List<File> pasteRegisterFileList = pasteList.getTargetFileListToRegisterNo(dropRegisterNo);
		this.removeFile(pasteRegisterFileList);
	}

	/**
	 * ファイル削除
	 *
	 * @param fileList 削除対象ファイルリスト
	 */
	private void removeFile(List<File> fileList) {
		if ((fileList == null) || (fileList.isEmpty())) {
			return;
		}

		for (File file: fileList) {
			if (file.exists()) {
				file.delete();
			}
		}

	}

	public void copyTemp(String tempRoot, BrowserLayoutClipboard clipboard) throws IOException {
		// The flag is set before copying, so even a failed or cancelled copy makes later register
		// pastes read from tempRoot until clearTemp is called.
		this.isUseSrcTmp = true;
		this.srcTmpRootPath = tempRoot;

		// Mirrors every collected file under tempRoot with the same relative folders, overwriting
		// earlier temporary files, without renaming.
		this.actionPaste(srcRootPath, srcTmpRootPath, BrowserLayoutConst.RenameOption.OVERWRITE, null, clipboard);
	}

	public void clearTemp() {
		// Only the flag is reset; srcTmpRootPath keeps its value but is ignored until copyTemp
		// sets it again.
		this.isUseSrcTmp = false;
	}

	/**
	 * ファイル上書きチェック
	 *
	 * @param pasteBaseFolder
	 * @return true:上書きファイルあり
	 */
	public boolean isExistsPasteFile(String pasteBaseFolder) {
		// Checks the names as collected, without any rename map, and returns at the first one
		// already present under the paste folder.
		for (String middlePath : fileNameListMap.keySet()) {
			List<String> fileList = fileNameListMap.get(middlePath);
			if (fileList.isEmpty()) {
				continue;
			}

			for (String fileName : fileList) {
				String toPath = String.format("%s%s%s%s%s", pasteBaseFolder, File.separator, middlePath, File.separator, fileName);
				File toFile = new File(toPath);
				if (toFile.exists()) {
					return true;
				}
			}
		}

		return false;
	}
}
