/*
 * Selection handler bound to one pane. Whenever the selection of its file list changes, it asks
 * the browser layout to refresh that pane's thumbnails, ignoring the list, path and isActiveStart
 * arguments it receives.
 */
package com.draratro.mdm.gui.main.event.BrowserLayout;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.main.BrowserLayout;

/**
 * ファイルリスト選択理処理
 *
 */
public class ThumbnailUpdateController implements  FileList.SelectionChangedHandler {

    protected static CustomLogger logger = new CustomLogger(ThumbnailUpdateController.class);
    private int paneId;
    private BrowserLayout myBwLayout = null;

    public ThumbnailUpdateController( BrowserLayout myBwLayout, int paneId) {
        this.paneId = paneId;
        this.myBwLayout = myBwLayout;
    }

    @Override
    public void doSelectionChangedEvent(FileList list, String path, boolean isActiveStart) {
        //　サムネイルの表示処理
        myBwLayout.thumbnailUpdate(paneId);
    }

}
