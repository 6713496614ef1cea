/*
 * Handles delete requests for the sub-category list through an OK/Cancel confirmation dialog. The
 * clipboard variant shows a message naming the single selected value, or the number of selected
 * values and the list level. On OK it deletes each existing regular file in selectFileList, then
 * reloads the sub-category list passing the selected values, and warns if any deletion failed.
 * Cancel only repaints the list that raised the action.
 */
package com.draratro.mdm.gui.filelist.event.subcategory;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.filelist.ListObjectInterface;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardBase;
import com.draratro.mdm.gui.filelist.clipboard.RegisterClipBoard;
import com.draratro.mdm.gui.filelist.event.register.RegisterDeleteController;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;
import com.vaadin.ui.UI;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * サブカテゴリリストの削除機能
 * コントローラ
 */
@SuppressWarnings("serial")
public class SubCategoryDeleteController implements FileList.DeleteEventHandler {

    protected static CustomLogger logger = new CustomLogger(RegisterDeleteController.class);

    /** ブラウザレイアウト */
    private BrowserLayout myBwLayout = null;

    /** コンストラクタ
     * @param myBwLayout ブラウザレイアウト
     * @param paneId ペインID
     */
    public SubCategoryDeleteController(BrowserLayout myBwLayout, int paneId) {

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

        String msg = "";
        if (registerClipBoard.selectValues.size() == 1) {
            msg = String.format(MessageConst.getMessage(MessageConst.ID.MSG_CONFIRM_DELETE), registerClipBoard.getListLevel(), registerClipBoard.selectValues.get(0));
        }
        else {
            // The count shown is simply the number of selected values, without filtering their
            // text.
            msg = String.format(MessageConst.getMessage(MessageConst.ID.MSG_CONFIRM_DELETES), registerClipBoard.selectValues.size(), registerClipBoard.getListLevel());
        }

        UI ui = UI.getCurrent();



        final Dialog dialog = new Dialog(msg, new Dialog.OkCancelClickListener() {
            @Override
            public String getOkPreCheckErrorMessage() {

                // 特に無し
                return null;
            }
            @Override
            public boolean doOKClickEvent() {

                boolean isError = false;
                // Missing files and directories are skipped. A failed delete is logged and flagged
                // while the loop continues; successful deletes are not logged.
                for(File file : registerClipBoard.selectFileList) {
                    if (!file.exists()) {
                        continue;
                    }
                    if (file.isDirectory()) {
                        continue;
                    }
                    try {
                        Files.delete(file.toPath());
                    }
                    catch (Exception e) {
                        logger.error(LogMarkerId.INFO, String.format("faild ! rm %s", file.getAbsolutePath()));
                        isError = true;
                    }
                }
                // The reload always targets SUB_CATEGORY_LIST and passes the previous selection
                // values, even for entries that were just deleted. It runs before the failure
                // warning.
                myBwLayout.reloadList(BrowserOnePane.ListType.SUB_CATEGORY_LIST, registerClipBoard.selectValues, null, registerClipBoard.panelNo);
                if (isError) {
                    myBwLayout.showOkWarnDialog(MessageConst.ID.MSG_FILE_ACCESS_ERROR);
                }
                return true;
            }
            @Override
            public void doCancelClickEvent() {

                // Cancel deletes nothing; it only asks the originating list to repaint.
                clipBoard.getActionList().requestRepaint();
            }
        }, Dialog.Buttons.OKCancel,MessageConst.getMessage(MessageConst.ID.LABEL_ACTION_DELETE));

        dialog.setStyleName("Dialog");
        ui.addWindow(dialog);
    }
}
