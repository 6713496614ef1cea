/*
 * Handles the Get Data button. It reads the switcher settings of the first selected switcher and
 * asks the user to confirm, with a clear option and an option passed on as noFmem. It then
 * downloads the data on a background thread while a progress dialog is shown. The FtpManager
 * instance is shared between the progress dialog's Cancel handler and the worker thread through
 * its getCanceled field. UI changes after the download go through ui.access: on success they
 * refresh the last-modified labels and lists, and on failure they close the dialog and show an
 * error message.
 */
package com.draratro.mdm.gui.main.event.BrowserLayout;

import com.draratro.mdm.common.config.SwitcherConfig;
import com.draratro.mdm.common.config.SwitcherInfo;
import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.ftpmanager.FtpManager;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;
import com.draratro.mdm.gui.util.ListUtil;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Label;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.util.List;

public class GetDataButtonController implements Button.ClickListener {
    protected static CustomLogger logger = new CustomLogger(GetDataButtonController.class);

    private int paneId = 0;
    BrowserLayout myBwLayout = null;

    public GetDataButtonController( BrowserLayout myBwLayout, int paneId) {

        this.paneId = paneId;
        this.myBwLayout = myBwLayout;
    }

    // 入れ物からActionク自動起動されるメソッド
    @Override
    public void buttonClick(Button.ClickEvent event) {
        myBwLayout.closeSearchWindow();

        FileList switcherList = myBwLayout.getFileList(BrowserOnePane.ListType.SWITCHER,paneId);
        // The current UI is captured here on the request thread, because the worker thread started
        // in ExecGetData has no current UI of its own.
        UI ui = UI.getCurrent();
        SwitcherConfig item = getMvsSetting(switcherList);
        if (item == null) {
            return;
        }

        // ｽｲｯﾁｬｰの設定値チェック
        String strIP = item.getSwitcherIPaddr();
        String strUserID = item.getUserID();
        String strUserPass = item.getUserPassword();
        // Only null values stop here; empty strings pass through to the download.
        if (strIP ==null || strUserID == null || strUserPass == null) {
            return;
        }

        // 選択ｽｲｯﾁｬｰ/Group3以下のパスの取得
        List<Integer> indices = ListUtil.getListSelectIndices(switcherList, -1);
        if (indices == null || indices.size() == 0) {
            return;
        }
        // The loop stops after the first non-null index, so at most one confirmation dialog opens
        // even when several switchers are selected.
        for (Integer index : indices) {
            if (index == null) {
                continue;
            }
            // Declared final so the anonymous OK listener can use it.
            final String strNodePath = switcherList.getItemPath(index).get(0);

            //　メッセージを出力
            VerticalLayout layout = new VerticalLayout() ;
            Label msg = new Label(MessageConst.getMessage(MessageConst.ID.MSG_GETDATA));
            layout.addComponent(msg);
            final CheckBox checkbox = new CheckBox(MessageConst.getMessage(MessageConst.ID.MSG_GETDATA_OPTION));
            layout.addComponent(checkbox);

            final CheckBox checkFmem = new CheckBox(MessageConst.getMessage(MessageConst.ID.MSG_GETDATA_IGNORE_FMEM));
            layout.addComponent(checkFmem);

            Dialog confirm = new Dialog(layout,
                new Dialog.OkCancelClickListener(){

                    // OKプロセスチェック
                    public String getOkPreCheckErrorMessage() {
                        return null;
                    }

                    // 送信処理
                    public boolean doOKClickEvent(){
                        // ｸﾘｱの状態を所得(trueの時クリアが有効）
                        Boolean bClear = checkbox.getValue();

                        // Fmemの無視の状態を所得（trueの時ｺﾝﾃﾝﾂｲﾒｰｼﾞの存在確認をしない)
                        Boolean noFmem = checkFmem.getValue();

                        // getdataを実行する。
                        ExecGetData( ui, strNodePath, strIP, strUserID, strUserPass, bClear, noFmem);
                        return true;
                    }

                    // キャンセル処理（フォーカス復帰のみ）
                    public void doCancelClickEvent(){
                        myBwLayout.setFocusNowActiveList();
                    }
                },
                Dialog.Buttons.OKCancel,
                MessageConst.getMessage(MessageConst.ID.CAPTION_DOWNLOAD), checkbox);

            confirm.setStyleName("Dialog");
            ui.addWindow(confirm);

            break;
        }
    }

    /**
     * スイッチャーリストから設定を取得する。
     *
     * @param switcherList スイッチャーリスト
     */
    public SwitcherConfig getMvsSetting(FileList switcherList) {
        // Same selection walk as in buttonClick. The settings come from the first non-null
        // selected index only, and null is returned when nothing usable is selected.
        List<Integer> indices = ListUtil.getListSelectIndices(switcherList, -1);
        if (indices == null || indices.size() == 0) {
            logger.info(LogMarkerId.INFO, "No switcher selected.");
            return null;
        }

        for (Integer index : indices) {
            if (index == null) {
                continue;
            }
            // スイッチャーリストからスイッチャーノードを取得する。
            String strNodePath = switcherList.getItemPath(index).get(0);

            return SwitcherConfig.getMvsSetting(strNodePath);

        }
        return null;
    }

     /**
      * Runs one download for strNodePath. It builds a progress dialog and prepares the local Data
      * folder, then transfers on a new thread so the request returns at once and the dialog can be
      * shown and cancelled meanwhile.
      */
     public void ExecGetData(UI ui, String strNodePath, String strIP,
         String strUserID, String strUserPass, Boolean bClear , Boolean noFmem) {
        final FtpManager ftp = new FtpManager();
        // 進捗ダイアログの作成
        VerticalLayout barLayout = new VerticalLayout() ;
        // The clear bar is created even when clearing is off because it is also passed to
        // GetFiles; it is only added to the dialog when bClear is true.
        final ProgressBar clrBar = new ProgressBar(0.0f);

        // メッセージ、進捗バーを表示(クリア動作時のみ)
        if (bClear) {
            Label clrMsg = new Label(MessageConst.getMessage(MessageConst.ID.MSG_CLEARING));
            barLayout.addComponent(clrMsg);
            barLayout.addComponent(clrBar);
        }

        // メッセージ、基本のプログレスバーを表示
        Label msg = new Label(MessageConst.getMessage(MessageConst.ID.MSG_RETRIEVING));
        barLayout.addComponent(msg);
        final ProgressBar getBar = new ProgressBar(0.0f);
        barLayout.addComponent(getBar);

        // 進捗状況表示ダイアログ
        ftp.getCanceled = false;
        // The dialog offers only Cancel, hides the close box and ignores Esc, so Cancel is the
        // only way for the user to stop the run. Cancel just sets the field on the shared
        // FtpManager.
        final Dialog dialog = new Dialog(barLayout,
            new Dialog.CancelClickListener(){

                // OKプロセスチェック
                public String getOkPreCheckErrorMessage() {
                    return null;
                }

                // キャンセル処理
                public void doCancelClickEvent(){
                    ftp.getCanceled = true;
                }
            },
            Dialog.Buttons.Cancel,
            MessageConst.getMessage(MessageConst.ID.CAPTION_PROGRESS), Dialog.CloseBox.HIDDEN,
            Dialog.EscKeyAction.DISABLE);

        dialog.setStyleName("Dialog");
        ui.addWindow(dialog);

        // 保存先のフォルダパスを作成
        final String localPath;
        FileList switcherLists[] = {
            myBwLayout.getFileList(BrowserOnePane.ListType.SWITCHER,paneId)
        };

        // modifyLocalFolder returns the local target folder, or null on failure. Null ends the run
        // here, before any thread is started.
        localPath = ftp.modifyLocalFolder("Data" , strNodePath, switcherLists);

        // フォルダ作成に失敗した場合は処理を終了
        if (localPath ==null) {
            ui.removeWindow(dialog);
            myBwLayout.showOkWarnDialog(MessageConst.ID.MSG_FILE_ACCESS_ERROR);
            return;
        }
        // 別スレッドを起動し、Data転送を行う。
        new Thread() {
            public void run() {

                // 指定されたフォルダ内のファイルをクリアします。
                if (bClear) {
                    ftp.clearLocalFolder(localPath, ui, clrBar, noFmem);
                }

                // ファイル取得
                final int iErr;
                // iErr 0 means success; 1 to 5 are the error codes mapped to messages below, and
                // any other value closes the dialog without a message.
                iErr = ftp.GetFiles("Data",localPath,strNodePath, strIP,
                    strUserID, strUserPass, noFmem, ui, clrBar, getBar);
                logger.info(LogMarkerId.INFO, "GetFiles Error:" + iErr);


                // UIでの情報更新を行う。
                if (iErr == 0) {
                    // アップデートがﾒｲﾝｽﾚｯﾄﾞから実施されるようにする
                    ui.access(new Runnable() {
                        // UI changes from this worker thread are made inside ui.access, which runs
                        // them with the session locked.
                        @Override
                        public void run() {
                            // ローカルのファイルを読み込み、「Last Modified Date」を更新する
                            // 表示されているフォルダのどれがget Dataの対象になっているか、再計算する
                            for (int i = 0; i < 2; i++) {
                            // 選択ｽｲｯﾁｬｰ/Group3以下のパスの取得
                                FileList switcherList = myBwLayout.getFileList(BrowserOnePane.ListType.SWITCHER,i);
                                // Both panes (0 and 1) are checked, so a pane showing the same
                                // switcher as the one downloaded also gets its Last Modified Date
                                // refreshed.
                                List<Integer> indices = ListUtil.getListSelectIndices(switcherList, -1);
                                if (indices == null || indices.size() == 0) {
                                    logger.info(LogMarkerId.INFO, "No switcher selected.");
                                    continue;
                                }
                                for (Integer index : indices) {
                                    if (index == null) {
                                        continue;
                                    }
                                    String targetPath = switcherList.getItemPath(index).get(0);
                                    if (strNodePath.equals(targetPath)) {
                                        // strNodePth / targetPathにマッチした情報にのみ適用
                                        SwitcherInfo switcherInfo = myBwLayout.getSwitcherInfo(paneId);
                                        switcherInfo.getInfoData();
                                        myBwLayout.setLabel(BrowserOnePane.ComponentId.LAST_MODIFIED_DATE, switcherInfo.getGetDate(), i);
                                    }
                                }

                            }
                            // The folder lists of all panes are refreshed after the labels, and
                            // only then is the progress dialog closed.
                            myBwLayout.updateListsAll("Folder",null,null,paneId);
                            // ダイアログを閉じる
                            dialog.close();
                            ui.removeWindow(dialog);
                        }
                    });
                    if (iErr == 0) {
                        return;
                    }
                }

                // Reached only when GetFiles returned a non-zero code.
                ui.access(new Runnable() {
                    @Override
                    public void run() {

                        // After a clear the local folder has changed even though the download
                        // failed, so the lists are refreshed.
                        if (bClear) {
                            myBwLayout.updateListsAll("Folder",null,null,paneId);
                        }

                        // ダイアログを閉じる
                        dialog.close();
                        ui.removeWindow(dialog);


                        // エラーメッセージを表示
                        String strMsg = new String();
                        // Example: iErr 2 shows the login error dialog. 0 never reaches here, and
                        // an unknown code leaves strMsg empty, so no dialog is shown.
                        switch (iErr) {
                        case 1: // 接続エラー
                            strMsg = MessageConst.getMessage(MessageConst.ID.MSG_GETDATA_CONNECTION_ERROR);
                            break;
                        case 2: // ログインエラー
                            strMsg = MessageConst.getMessage(MessageConst.ID.MSG_GETDATA_LOGIN_ERROR);
                            break;
                        case 3: // 通信エラー
                            strMsg = MessageConst.getMessage(MessageConst.ID.MSG_COMMUNICATION_ERROR);
                            break;
                        case 4: // ファイルアクセスエラー
                            strMsg = MessageConst.getMessage(MessageConst.ID.MSG_FILE_ACCESS_ERROR);
                            break;
                        case 5: // ビジーエラー
                            strMsg = MessageConst.getMessage(MessageConst.ID.MSG_GETDATA_BUSY_ERROR);
                            break;
                        default:
                            strMsg = "";
                            break;
                        }
                        if (strMsg != ""){
                            Dialog confirm = new Dialog(strMsg,
                                new Dialog.OKClickListener(){
                                    // OKプロセスチェック
                                    public String getOkPreCheckErrorMessage() {
                                        return null;
                                    }

                                    // OK処理
                                    public boolean doOKClickEvent(){
                                        return true;
                                    }
                                },
                                Dialog.Buttons.OK, MessageConst.getMessage(MessageConst.ID.CAPTION_ERROR_DIALOG));

                            confirm.setStyleName("Dialog");
                            ui.addWindow(confirm);
                        }
                    }
                });
            }
        }.start();
    }
}
