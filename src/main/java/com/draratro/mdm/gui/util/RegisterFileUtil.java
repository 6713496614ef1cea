/*
 * Static helpers for register files: recursive listing that also reports empty subfolders, a
 * lazily built table mapping register category names to checker objects that read a file's
 * register name, a sort for "number : name" labels, thumbnail path derivation and creation of a
 * fresh temporary folder. The checker table is built by whichever lookup runs first and then
 * shared by all callers.
 */
package com.draratro.mdm.gui.util;

import com.draratro.mdm.common.util.StringUtil;
import com.draratro.mdm.gui.util.register.DmeSnapshotUtil;
import com.draratro.mdm.gui.util.register.EffectUtil;
import com.draratro.mdm.gui.util.register.InitialStatusUtil;
import com.draratro.mdm.gui.util.register.KeyMemoryUtil;
import com.draratro.mdm.gui.util.register.KeySnapshotUtil;
import com.draratro.mdm.gui.util.register.MacroAttachUtil;
import com.draratro.mdm.gui.util.register.MacroUtil;
import com.draratro.mdm.gui.util.register.MenuMacroUtil;
import com.draratro.mdm.gui.util.register.RegisterUtilInterface;
import com.draratro.mdm.gui.util.register.SetupUtil;
import com.draratro.mdm.gui.util.register.ShotboxUtil;
import com.draratro.mdm.gui.util.register.SnapshotUtil;
import com.draratro.mdm.gui.util.register.UserSetupUtil;
import com.draratro.mdm.gui.util.register.VideoProcMemoryUtil;
import com.draratro.mdm.gui.util.register.WipeSnapshotUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class RegisterFileUtil {
	/**
	 * 該当ディレクトリ内のファイルリストを取得する
	 *
	 * @param topDir
	 *            ディレクトリパス
	 */
	public static List<File> getFileList(String topDir, List<File> blankFolderList) {
		return getFileList(new File(topDir), blankFolderList);
	}

	/**
	 * 該当ディレクトリ内のファイルリストを取得する
	 *
	 * @param dir
	 *            対象ディレクトリ
	 */
	public static List<File> getFileList(File dir, List<File> blankFolderList) {
		// A non-directory gives an empty list, while a directory with no entries, or one whose
		// listFiles returns null, gives null; the recursion uses that null to spot empty folders
		// and records them in blankFolderList when one is passed.
		List<File> list = new ArrayList<File>();
		if (dir.isDirectory() == false) {
			return list;
		}
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return null;
		}
		for (File file : files) {
			if (file.exists() == true) {
				if (file.isDirectory()) {
					List<File> sublist = getFileList(file, blankFolderList);
					if (sublist == null) {
						if (blankFolderList != null) {
							blankFolderList.add(file);
						}
					} else {
						// A folder holding only empty subfolders returns an empty list rather than
						// null, so only the innermost empty folders are recorded.
						list.addAll(sublist);
					}
				} else if (file.isFile()) {
					list.add(file);
				}
			}
		}
		return list;
	}

	/**
	 * Lazily built table whose keys equal the names each checker is constructed with.
	 */
	private static HashMap<String, RegisterUtilInterface> registerCheckerMap = null;

	/**
	 * Synchronized so concurrent first calls build the table once; later calls return at the null
	 * check.
	 */
	private static synchronized void InitChecker() {
		if (registerCheckerMap != null) {
			return;
		}
		registerCheckerMap = new HashMap<String, RegisterUtilInterface>();
		registerCheckerMap.put("Setup", new SetupUtil("Setup"));
		registerCheckerMap.put("Initial Status", new InitialStatusUtil("Initial Status"));
		registerCheckerMap.put("Key Memory", new KeyMemoryUtil("Key Memory"));
		registerCheckerMap.put("Video Proc Memory", new VideoProcMemoryUtil("Video Proc Memory"));
		registerCheckerMap.put("User Setup", new UserSetupUtil("User Setup"));
		registerCheckerMap.put("Effect", new EffectUtil("Effect"));
		// Several effect ranges share the EffectUtil type, each instance carrying its own category
		// name.
		registerCheckerMap.put("Effect 1-99", new EffectUtil("Effect 1-99"));
		registerCheckerMap.put("User DME Wipe 101-199", new EffectUtil("User DME Wipe 101-199"));
		registerCheckerMap.put("User DME Wipe 201-299", new EffectUtil("User DME Wipe 201-299"));
		registerCheckerMap.put("User DME Wipe 301-399", new EffectUtil("User DME Wipe 301-399"));
		registerCheckerMap.put("DEV/PBUS Effect 1-250", new EffectUtil("DEV/PBUS Effect 1-250"));
		registerCheckerMap.put("Snapshot", new SnapshotUtil("Snapshot"));
		registerCheckerMap.put("Wipe Snapshot", new WipeSnapshotUtil("Wipe Snapshot"));
		registerCheckerMap.put("DME Snapshot", new DmeSnapshotUtil("DME Snapshot"));
		registerCheckerMap.put("Key Snapshot", new KeySnapshotUtil("Key Snapshot"));
		registerCheckerMap.put("Shotbox", new ShotboxUtil("Shotbox"));
		registerCheckerMap.put("Macro", new MacroUtil("Macro"));
		registerCheckerMap.put("Macro Attach", new MacroAttachUtil("Macro Attach"));
		registerCheckerMap.put("Menu Macro", new MenuMacroUtil("Menu Macro"));
	}

	/**
	 * チェッカーが存在するかのチェックを行う
	 *
	 * @param key
	 */
	public static boolean isValidChecker(String key) {
		InitChecker();
		return registerCheckerMap.containsKey(key);
	}

	/**
	 * 該当するチェッカーを返す
	 *
	 * @param key
	 */
	public static RegisterUtilInterface getChecker(String key) {
		InitChecker();
		return registerCheckerMap.get(key);
	}

	/**
	 * 該当ファイルのレジスタ名称データを取得する。
	 *
	 * @param fileName
	 *            対象ファイルのパスファイル名
	 * @param key
	 *            対象範囲判断用key
	 * @param subKey
	 *            チェッカーに渡すサブキー
	 */
	public static String getRegisterName(String fileName, String key, String subKey) {
		InitChecker();
		return RegisterFileUtil.getRegisterName(new File(fileName), key, subKey);
	}

	/**
	 * 該当ファイルのレジスタ名称データを取得する。
	 *
	 * @param file
	 *            対象ファイルオブジェクト
	 * @param key
	 *            対象範囲判断用key
	 * @param subKey
	 *            チェッカーに渡すサブキー
	 */
	public static String getRegisterName(File file, String key, String subKey) {
		InitChecker();
		RegisterUtilInterface checker = getChecker(key);
		if (checker == null) {
			// An unknown key gives an empty name rather than null.
			return "";
		}
		return checker.getRegisterName(file, subKey);
	}

	/**
	 * index, name でソートする
	 *
	 * @param keys
	 */
	public static List<String> getSortKeyList(String[] keys) {
		List<String> sortKeyList = new ArrayList<String>();
		if ((keys == null) || (keys.length == 0)) {
			return sortKeyList;
		}
		// Each label is split on " : " and numeric parts are zero-padded to three digits so they
		// order by value: "12 : B" becomes "012 B" and "5 : A" becomes "005 A", putting 5 first;
		// labels are returned in this TreeMap key order.
		TreeMap<String, String> sortMap = new TreeMap<String, String>();
		for (String key : keys) {
			String sortKey = null;
			{
				String[] ss = key.trim().split(" : ");
				String noKey = "";
				String nameKey = "";

				if (ss.length >= 1) {
					noKey = ss[0];
				}
				if (ss.length >= 2) {
					nameKey = ss[1];
				}

				if (StringUtil.isNumber(noKey)) {
					noKey = (String.format("%03d", Integer.parseInt(noKey)));
				}
				if (StringUtil.isNumber(nameKey)) {
					nameKey = (String.format("%03d", Integer.parseInt(nameKey)));
				}

				sortKey = String.format("%s %s", noKey, nameKey);
			}

			// Appending NUL and the original label keeps distinct labels with the same sort key
			// apart, ordered by their text; an exact duplicate label collapses to one entry.
			sortMap.put(sortKey + "\0" + key, key);
		}

		for (String sortValue : sortMap.values()) {
			sortKeyList.add(sortValue);
		}

		return sortKeyList;
	}

	/**
	 * ファイルパスから対応のサムネファイルパスを取得する
	 *
	 * @param file
	 */
	public static File getThumbnailFile(File file) {
		String baseFolderPath = file.getParent();
		String fileName = file.getName();

		// For example /reg/data/A001 maps to /reg/data/thumbnail/A001.bmp.
		String thumbnailPath = baseFolderPath + File.separator + "thumbnail" + File.separator + fileName + ".bmp";
		return new File(thumbnailPath);
	}

	/**
	 * TMP ダイレクトリー取得
	 *
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static String getTmpFolder() throws InterruptedException, IOException {
		String systemTemp = System.getProperty("java.io.tmpdir");
		systemTemp = new File(systemTemp).getAbsolutePath();
		String tempDir = "";
		while (true) {
			// Names the folder after System.nanoTime under the system temp directory, retrying
			// every 10 ms while that path exists; createDirectories then creates it, throwing
			// IOException on failure.
			tempDir = String.format("%s%s%s", systemTemp, File.separator, System.nanoTime());
			File tmpFolder = new File(tempDir);
			if (!tmpFolder.exists()) {
				break;
			}
			Thread.sleep(10);
		}
		Files.createDirectories(new File(tempDir).toPath());
		return tempDir;
	}
}
