/*
 * Renumbers register files on disk. For each existing regular file in the clipboard selection,
 * registerFileUtil computes a new file name from the given prefix and number. The file is then
 * renamed within its own directory, and its display name is collected so the reloaded list can
 * reselect it. If any rename reports failure, an error dialog is shown and the list is not
 * reloaded. Otherwise the list is reloaded with the new names selected.
 */
package com.draratro.mdm.gui.filelist.event.register;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.gui.common.BrowserLayoutConst;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.filelist.ListObjectInterface;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardBase;
import com.draratro.mdm.gui.filelist.clipboard.RegisterClipBoard;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.vaadin.ui.UI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 登録済みレジスタリストのリネーム機能
 */
@SuppressWarnings("serial")
public class RegisterRenameController implements FileList.RenameEventHandler {

    protected static CustomLogger logger = new CustomLogger(RegisterRenameController.class);

    /** ブラウザレイアウト */
    private BrowserLayout myBwLayout = null;

    /** コンストラクタ
     * @param myBwLayout ブラウザレイアウト
     * @param paneId ペインID
     */
    public RegisterRenameController(BrowserLayout myBwLayout, int paneId) {

        // paneId is accepted but not stored.
        this.myBwLayout = myBwLayout;
    }

    /**
     * The list/path variant of the handler intentionally does nothing for this list type.
     */
    @Override
    public void doRenameEvent(ListObjectInterface list, String level, List<String> paths, String name) {

        // NOP
    }

    @Override
    public void doRenameEvent(ClipBoardBase clipBoard, String newPrefix, int newNo, BrowserLayoutConst.RenameOption option) {

        RegisterClipBoard registerClipBoard = (RegisterClipBoard)clipBoard;

        // An empty file selection returns at once, with no dialog and no reload.
        if (registerClipBoard.selectFileList.size() == 0) {
            return;
        }
        boolean failed = false;
        List<String> newSelectList = new ArrayList<String>();
        for(File src : registerClipBoard.selectFileList) {
            if (!src.exists()) {
                continue;
            }
            if (src.isDirectory()) {
                continue;
            }
            // The destination is built in the source file's own parent directory, so only the file
            // name changes.
            String newName = registerClipBoard.registerFileUtil.getChangeRegisterNoName(src.getName(), newPrefix, newNo);
            String dstPath = String.format("%s%s%s", src.getParent(), File.separator, newName);
            File dst = new File(dstPath);
            // A file whose computed name equals its current path is skipped, and its name is not
            // added to the reselect list.
            if (src.getAbsolutePath().equals(dst.getAbsolutePath())) {
                continue;
            }
            // An existing target is kept and the source skipped unless the option is OVERWRITE; in
            // that case the target is deleted first so the rename can take its place.
            if (dst.exists()) { // すでに同名ファイルが存在する場合
                if (option != BrowserLayoutConst.RenameOption.OVERWRITE) {
                    continue;
                }
                else {
                    try {
                        dst.delete();
                    }
                    catch (Exception e) {
                        failed |= false;
                        continue;
                    }
                }
            }
            // renameTo returning false marks the whole operation as failed. The new display name
            // is still collected and the move is still logged for that file.
            failed |= !src.renameTo(dst);

            String newDispName = registerClipBoard.registerFileUtil.getRegisterName(dst.getName(), registerClipBoard.registerFileUtil.getUtilTypeName());
            // Different files that map to the same display name are added only once.
            if (!newSelectList.contains(newDispName)) {
                newSelectList.add(newDispName);
            }
            logger.info(LogMarkerId.INFO, String.format("mv %s %s", src.getName(), dst.getName()));
        }

        // Any failure shows the error dialog and returns early, skipping the reload below.
        if (failed) {
            Dialog dialog = new Dialog(MessageConst.getMessage(MessageConst.ID.MSG_RENAME_ERROR),
                    MessageConst.getMessage(MessageConst.ID.CAPTION_ERROR_DIALOG));
            dialog.setStyleName("Dialog");
            UI ui = UI.getCurrent();
            ui.addWindow(dialog);
            return;
        }

        myBwLayout.reloadList(registerClipBoard.updateListKey, newSelectList, null, registerClipBoard.panelNo);
    }
}
