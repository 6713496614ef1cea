/*
 * Handles a confirmed rename. After checking the new name against the displayed items, it renames
 * each selected path to the path the list derives from that name and removes its thumbnails. It
 * then reloads the list with the new name selected and shows an error dialog if any rename failed.
 * For a folder whose new name ends in .sfh, inner files with a # or _ suffix get the new base name
 * before the folder itself is moved.
 */
package com.draratro.mdm.gui.filelist.event.common;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.thumbnail.FmemThumbnail;
import com.draratro.mdm.gui.common.BrowserLayoutConst;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.InputValidator;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.filelist.ListObjectInterface;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardBase;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.vaadin.ui.UI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RenameController implements FileList.RenameEventHandler{
	/** 画面ログ */
	protected static CustomLogger logger = new CustomLogger(RenameController.class);

	/** このクラスが属する画面パネルのID */
	private int paneId = 0;
	/** Browser画面 */
	private BrowserLayout myBwLayout = null;

	/**
	 * Renameボタン押下イベントのコンストラクタ
	 */
	public RenameController(BrowserLayout myBwLayout, int paneId) {
		this.myBwLayout = myBwLayout;
		this.paneId = paneId;
	}

	/**
	 * Renameイベントの確認ダイアログにOKボタンが押されたときの処理ハンドラ
	 * 各ファイルに対して順番に変更処理を実行
	 * 階層別のフォルダに応じて、コンテンツファイルとフォルダの変更が対応していない場合
	 * リネームができない場合が発生するため、エラーメッセージを要検討
	 * @param list ListObjectInterface 現在のリスト
	 * @param level String 現在のリストのレベル
	 * @param paths List<String> パネルごとで最後に選択された項目のパス（ルート以外のファイルパス）
	 * @param name String ユーザが入力した名称
	 */
	@Override
	public void doRenameEvent(ListObjectInterface list, final String level, final List<String> paths, final String name) {
		// With no paths, nothing happens, not even a reload.
		if ((paths == null) || (paths.size() ==0)) {
			return;
		}

		// 重複チェック
		String[] listItems = list.getAllDisplayItems();
		boolean isDuplicated = InputValidator.isDuplicatedAsFile(listItems, name);
		if (isDuplicated) {
			Dialog dialog = new Dialog(MessageConst.getMessage(MessageConst.ID.MSG_SAME_NAME_ERROR),
					MessageConst.getMessage(MessageConst.ID.CAPTION_ERROR_DIALOG));
			dialog.setStyleName("Dialog");
			UI ui = UI.getCurrent();
			ui.addWindow(dialog);
			return;
		}

		boolean failed = false;
		File src;
		String dstPath;
		File dst;

		// Failures are collected while the loop goes on, so one failed rename does not stop the
		// others.
		for (String path: paths) {
			src = new File(path);
			dstPath = list.getNewPath(path, name);
			dst = new File(dstPath);

			//sfhファイルのパターン対応
			//sfhファイルのみ対応
			/** 例)  old sfhフォルダ sfhファイル							new sfhフォルダ sfhファイル
			 *  	 old1.sfh/old1.sfh								new2.sfh/new2.sfh
			 *				old1#MEMFNT.dat								 	new2#MEMFNT.dat
			 *				old1#MEMFNT.txt
			 *				old1_WavName.txt
			 **/
			if ((dstPath.toLowerCase().endsWith(".sfh")) && (src.isDirectory())) {				
				// 新しい名称の開始位置を取得
				int index = dstPath.lastIndexOf("/");
				if (index == -1) {
					index = dstPath.lastIndexOf("\\");
				}
				if (index == -1) {
					// A path with neither separator skips both the inner renames and the rename of
					// the folder itself.
					continue;
				}
				// Keeps the separator and the new base name. Example: "/a/b/new2.sfh" gives index
				// 4 and sfhDst "/new2". A child "old1#MEMFNT.dat" of "/a/b/old1.sfh" becomes
				// "/a/b/old1.sfh/new2#MEMFNT.dat" and then moves with the folder.
				String sfhDst = dstPath.substring(index, dstPath.indexOf(".", index));
				File[] sfhDir = src.listFiles();
				String sfhListPath;
				for (File sfhListFile : sfhDir) {
					int	sfhDirExtPlace = sfhListFile.getName().indexOf("#");
					if (sfhDirExtPlace == -1) {
						// Without a #, the _ is searched from the folder name length less the
						// FMEM_FILE_EXT3 length, so an underscore before that offset is not taken
						// as the suffix start. Files with neither marker keep their names.
						sfhDirExtPlace = sfhListFile.getName().indexOf("_", src.getName().length() - BrowserLayoutConst.FMEM_FILE_EXT3.length());
					}
					if (sfhDirExtPlace != -1) {
						sfhListPath = sfhListFile.getName();
						String sfhDirPath = path + sfhDst + sfhListPath.substring(sfhDirExtPlace);
						File sfhDirFile = new File(sfhDirPath);
						failed |= !sfhListFile.renameTo(sfhDirFile);
					}
				}
			}			

			failed |= !src.renameTo(dst);

			// Thumbnailがあれば削除
			FmemThumbnail.removeThumbnailCase(src);
		}

		// リストをリロード
		List<String> newSelectList = new ArrayList<String>();
		newSelectList.add(name);
		// The new name is selected even when a rename failed.
		myBwLayout.reloadList(level, newSelectList, null, paneId);

		if (failed) {
			// Rename失敗時のエラーダイアログ表示
			Dialog dialog = new Dialog(MessageConst.getMessage(MessageConst.ID.MSG_RENAME_ERROR),
					MessageConst.getMessage(MessageConst.ID.CAPTION_ERROR_DIALOG));
			dialog.setStyleName("Dialog");
			UI ui = UI.getCurrent();
			ui.addWindow(dialog);
		}
	}

	/** データベース登録リネームイベント */
	@Override
	public void doRenameEvent(ClipBoardBase registerClipBoard, String newPrefix, int newNo,
			BrowserLayoutConst.RenameOption option) {
	}
}
