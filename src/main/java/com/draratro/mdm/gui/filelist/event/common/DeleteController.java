/*
 * Asks the user to confirm deleting the selected items. On OK it removes each path recursively
 * with its thumbnails, recreates an emptied FRAMEMEM folder on the FM Folder level, and refreshes
 * all lists for the level. It warns if any path still exists. Cancel only repaints the list, and
 * the register overload does nothing.
 */
package com.draratro.mdm.gui.filelist.event.common;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.thumbnail.FmemThumbnail;
import com.draratro.mdm.common.util.FileUtil;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.filelist.ListObjectInterface;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardBase;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.vaadin.ui.UI;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DeleteController implements FileList.DeleteEventHandler {
	/** 画面ログ */
	protected static CustomLogger logger = new CustomLogger(DeleteController.class);

	/** このクラスが属する画面パネルのID */
	private int paneId = 0;
	/** Browser画面 */
	private BrowserLayout myBwLayout = null;

	/**
	 * Deleteボタン押下イベントのコンストラクタ
	 */
	public DeleteController(BrowserLayout myBwLayout, int paneId) {
		this.myBwLayout = myBwLayout;
		this.paneId = paneId;
	}

	/**
	 * Deleteイベントの確認ダイアログにOKボタンが押されたときの処理ハンドラ
	 * 各選択ファイルを削除、一部ファイルは再作成
	 * 共通のDeleteがパネル毎に同一のためListTypeは未対応
	 *
	 * @param actionList ListObjectInterface 操作対象のリスト
	 * @param level String 現在選択されているレベル
	 * @param paths List<String> 選択項目に応じたパスリスト
	 * @param selectValues List<String> 選択項目
	 */
	@Override
	public void doDeleteEvent(final ListObjectInterface actionList, final String level,
			final List<String> paths, final List<String> selectValues) {

		UI ui = UI.getCurrent();
		String msg = "";
		// One item gives the message the level and the item name; several give the count and then
		// the level, so the argument order differs between the two messages.
		if (selectValues.size() == 1) {
			msg = String.format(MessageConst.getMessage(MessageConst.ID.MSG_CONFIRM_DELETE), level, selectValues.get(0));
		} else {
			msg = String.format(MessageConst.getMessage(MessageConst.ID.MSG_CONFIRM_DELETES), selectValues.size(), level);
		}

		Dialog dialog = new Dialog(msg, new Dialog.OkCancelClickListener() {
			@Override
			public String getOkPreCheckErrorMessage() {
				return null;
			}

			@Override
			public boolean doOKClickEvent() {
				List<File> remakeFolderList = new ArrayList<File>();
				File file;
				boolean isError = false;

				for (String path : paths) {
					file = new File(path);

					// パターン例外処理
					// Framememフォルダ部分を削除時に空フォルダを再生成
					if ("FM Folder".equals(level) && "FRAMEMEM".equals(file.getName())) {
						remakeFolderList.add(file);
					}
					DeleteController.this.rmFile(file);
					// A path still present after deletion counts as an error, and the loop goes on
					// with the rest.
					isError |= file.exists();

					// サムネイル削除
					FmemThumbnail.removeThumbnailCase(file);
				}

				// Remake情報に従いフォルダ再生成
				for (File folder : remakeFolderList) {
					try {
						// A folder that cannot be recreated is ignored and raises no warning.
						Files.createDirectories(folder.toPath());
					} catch (Exception e) {
						continue;
					}
				}
				myBwLayout.updateListsAll(level, null, null, paneId);
				if (isError) {
					myBwLayout.showOkWarnDialog(MessageConst.ID.MSG_FILE_ACCESS_ERROR);
				}
				return true;
			}

			@Override
			public void doCancelClickEvent() {
				actionList.requestRepaint();
			}
		}, Dialog.Buttons.OKCancel, MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_DELETE));

		dialog.setStyleName("Dialog");
		ui.addWindow(dialog);
	}

	/** データベース登録削除イベント */
	@Override
	public void doDeleteEvent(ClipBoardBase registerClipBoard) {
	}

	/**
	 * フォルダとファイルを再起的に削除
	 *
	 * @param file　削除対象ファイル
	 */
	protected void rmFile(File file) {
		FileUtil.rmFileAll(file);
	}
}
