/*
 * Handles delete requests for the register list. Only the clipboard-based variant does any work.
 * It builds a confirmation message from the selected values, shows an OK/Cancel dialog in the
 * current UI, and, on OK, deletes each existing regular file in the clipboard's file list. After
 * the deletions it reloads the list and shows a warning if any deletion failed; Cancel only
 * repaints the originating list.
 */
package com.draratro.mdm.gui.filelist.event.register;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.common.util.StringUtil;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.filelist.ListObjectInterface;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardBase;
import com.draratro.mdm.gui.filelist.clipboard.RegisterClipBoard;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.vaadin.ui.UI;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * 登録済みレジスタリストの削除機能
 * コントローラ
 */
@SuppressWarnings("serial")
public class RegisterDeleteController implements FileList.DeleteEventHandler {

    protected static CustomLogger logger = new CustomLogger(RegisterDeleteController.class);

    /** ブラウザレイアウト */
    private BrowserLayout myBwLayout = null;

    /** コンストラクタ
     * @param myBwLayout ブラウザレイアウト
     * @param paneId ペインID
     */
    public RegisterDeleteController(BrowserLayout myBwLayout, int paneId) {

        // paneId is accepted but not stored.
        this.myBwLayout = myBwLayout;
    }

    /**
     * The list/path variant of the handler intentionally does nothing for this list type.
     */
    @Override
    public void doDeleteEvent(ListObjectInterface actionList, String level, List<String> paths, List<String> selectValues) {

        // NOP
    }

    @Override
    public void doDeleteEvent(ClipBoardBase clipBoard) {

        // The clipboard must be a RegisterClipBoard; any other subclass makes this cast throw
        // ClassCastException.
        final RegisterClipBoard registerClipBoard = (RegisterClipBoard)clipBoard;

        UI ui = UI.getCurrent();

        String msg = "";
        // With a single selection, the message names the list level and the selected value itself.
        if (registerClipBoard.selectValues.size() == 1) {
            msg = String.format(MessageConst.getMessage(MessageConst.ID.MSG_CONFIRM_DELETE), registerClipBoard.getListLevel(), registerClipBoard.selectValues.get(0));
        }
        else {
            // With several selections, only values that split on " : " into exactly two parts with
            // a non-empty second part are counted. For example, "01 : abc" counts, while "a : b :
            // c" gives three parts and is skipped. This count only affects the message text; the
            // files actually deleted come from selectFileList.
            int targetCnt = 0;
            for(String value : registerClipBoard.selectValues) {
                String[] s = value.split(" : ");
                if (s.length != 2 || StringUtil.isEmpty(s[1])) {
                    continue;
                }
                targetCnt++;
            }
            msg = String.format(MessageConst.getMessage(MessageConst.ID.MSG_CONFIRM_DELETES), targetCnt, registerClipBoard.getListLevel());
        }
        final Dialog dialog  = new Dialog(msg, new Dialog.OkCancelClickListener() {
            @Override
            public String getOkPreCheckErrorMessage() {
                // 特に無し
                return null;
            }
            @Override
            public boolean doOKClickEvent() {

                // Missing files and directories are skipped silently. A failed delete is logged
                // and flagged but does not stop the remaining files from being processed.
                boolean isError = false;
                for(File file : registerClipBoard.selectFileList) {
                    if (!file.exists()) {
                        continue;
                    }
                    if (file.isDirectory()) {
                        continue;
                    }
                    try {
                        Files.delete(file.toPath());
                        logger.debug(LogMarkerId.INFO, String.format("rm %s", file.getAbsolutePath()));
                    }
                    catch (Exception e) {
                        logger.error(LogMarkerId.INFO, String.format("faild ! rm %s", file.getAbsolutePath()));
                        isError = true;
                    }
                }
                // The list is reloaded whether or not errors occurred, with null for the selection
                // arguments, and the warning appears after the reload.
                myBwLayout.reloadList(registerClipBoard.updateListKey, null, null, registerClipBoard.panelNo);
                if (isError) {
                    myBwLayout.showOkWarnDialog(MessageConst.ID.MSG_FILE_ACCESS_ERROR);
                }
                // Returns true in every case, including after failures.
                return true;
            }
            @Override
            public void doCancelClickEvent() {

                // Cancel deletes nothing; it only asks the list that raised the action to repaint.
                clipBoard.getActionList().requestRepaint();
            }
        }, Dialog.Buttons.OKCancel, MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_DELETE));

        dialog.setStyleName("Dialog");
        ui.addWindow(dialog);
    }
}
