/*
 * Click listener for one pane's thumbnail display button. Each click passes the clicked button and
 * the pane index fixed at construction to the browser layout's setLayout, so one class serves both
 * panes.
 */
package com.draratro.mdm.gui.main.event.BrowserLayout;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.vaadin.ui.Button;

/**
 * サムネイル表示ボタン処理
 *
 */
public class ThumbnailButtonController implements Button.ClickListener{
    private static final long serialVersionUID = -2887148124467752453L;
    protected static CustomLogger logger = new CustomLogger(ThumbnailButtonController.class);

    private int paneId = 0;
    private BrowserLayout myBwLayout = null;

    public ThumbnailButtonController(BrowserLayout myBwLayout, int paneId) {
        this.paneId = paneId;
        this.myBwLayout = myBwLayout;
    }

    public void buttonClick(Button.ClickEvent event) {
        myBwLayout.setLayout( event.getButton(), paneId);
    }
}
