/*
 * Handles the confirmed create-folder action of a file list, creating folders according to the
 * list level. On Category it makes one folder per given name; on FM Folder it makes one folder
 * under an FMEMFOL subfolder; otherwise it makes one folder beside the current items. It then
 * reloads the list with the typed value selected and shows an error dialog if any creation failed.
 * Outside Category, a name already shown in the list stops everything before any folder is created
 * or the list is reloaded.
 */
package com.draratro.mdm.gui.filelist.event.common;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.InputValidator;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.vaadin.ui.UI;

import java.io.File;
import java.util.Arrays;

public class CreateFolderController implements FileList.CreateFolderEventHandler{
	/** 画面ログ */
	protected static CustomLogger logger = new CustomLogger(CreateFolderController.class);

	/** このクラスが属する画面パネルのID */
	private int paneId = 0;
	/** Browser画面 */
	private BrowserLayout myBwLayout = null;


	/**
	 * CreateFolderボタン押下イベントのコンストラクタ
	 *
	 *
	 */
  public CreateFolderController(BrowserLayout myBwLayout, int paneId){

  	this.myBwLayout = myBwLayout;
  	this.paneId = paneId;
  }

  /**
   * CreateFolderイベントの確認ダイアログにOKボタンが押されたときの処理ハンドラ
   * レベルに応じて、適切なフォルダを作成
   *
   * @param inputValue String リロード後に選択する値
   * @param list FileList リスト関数
   * @param folderNames String[] フォルダ名の入力値
   */
	@Override
	public void doCreateFolderEvent(String inputValue, FileList list, String[] folderNames) {
    String level = list.getLevel();
    String path = list.getPath();
    boolean failed = false;

    if ("Category".equals(level)) {
      // カテゴリリストの場合は複数のカテゴリを選択できるため、それぞれにフォルダを作成する
      // 重複チェックをしていないため、同名フォルダなどが含まれていると正しく作成されない可能性あり
      for (String folderName : folderNames) {
        String newPath = path + File.separator + folderName;
        File folder = new File(newPath);
        // mkdir returns false when the folder exists or cannot be made. Any such name marks the
        // action as failed, while the other names are still created.
        failed |= !folder.mkdir();
      }
    } else {
      // カテゴリ以外の場合は一つのカテゴリのため、一つのフォルダを作成する
      String folderName = folderNames[0];

      // 同名ファイル入力チェック
      boolean isDuplicated = this.existsSameNameFile(list, folderName);
      // A clash with a displayed item shows the error and returns without a reload. Only
      // folderNames[0] is used, and an empty array throws when it is read.
      if (isDuplicated) {
        Dialog dialog = new Dialog(MessageConst.getMessage(MessageConst.ID.MSG_SAME_NAME_ERROR),
        		MessageConst.getMessage(MessageConst.ID.CAPTION_ERROR_DIALOG));
    		dialog.setStyleName("Dialog");
    		UI ui = UI.getCurrent();
    		ui.addWindow(dialog);
    		return;
      }

      if ("FM Folder".equals(level)) {
        String basePath = path + File.separator + "FMEMFOL";
        File baseFolder = new File(basePath);
        // The FMEMFOL parent is made on demand and its own mkdir result is not checked. If it is
        // still missing, the following mkdir fails and sets failed.
        if (!baseFolder.exists()) {
          logger.info(LogMarkerId.INFO, "FMEMFOL folder not exists, create : " + basePath);
          baseFolder.mkdir();
        }
        String newPath = basePath + File.separator + folderName;
        File folder = new File(newPath);
        failed = !folder.mkdir();
      } else {
        String newPath = path + File.separator + folderName;
        File folder = new File(newPath);
        failed = !folder.mkdir();
      }
    }

    // フォルダ作成で失敗した場合もリロード
    myBwLayout.reloadList(level, Arrays.asList(inputValue), null, paneId);

    // The list has already been reloaded, so the error dialog opens over the refreshed list.
    if (failed) {
      // Create folder失敗時のエラーダイアログ表示
      Dialog dialog = new Dialog(MessageConst.getMessage(MessageConst.ID.MSG_MKDIR_ERROR),
      		MessageConst.getMessage(MessageConst.ID.CAPTION_ERROR_DIALOG));
  		dialog.setStyleName("Dialog");
  		UI ui = UI.getCurrent();
  		ui.addWindow(dialog);
    }
	}

  /**
   * 同名ファイル入力チェック
   * 同階層の同名ファイルが存在するかチェックする
   * @param list 現在の選択リスト
   * @param name ユーザの入力値
   * @return true=同名ファイルあり、false=同名ファイルなし
   */
  private boolean existsSameNameFile(FileList list, String name) {
  	String[] dispItems = list.getAllDisplayItems();
  	return InputValidator.isDuplicatedAsFile(dispItems, name);
  }
}
