/*
 * Click listener that hands the clicked button to the browser layout's setOneTwoPanel. Because the
 * layout receives the source button rather than a fixed choice, one handler can serve every button
 * it is attached to.
 */
package com.draratro.mdm.gui.main.event.BrowserLayout;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.vaadin.ui.Button;

public class OneTowButtonController implements Button.ClickListener {
    private static final long serialVersionUID = 4720645707824498304L;
    protected static CustomLogger logger = new CustomLogger(OneTowButtonController.class);

    private BrowserLayout myBwLayout = null;

    public OneTowButtonController(BrowserLayout myBwLayout) {
        this.myBwLayout = myBwLayout;
    }

    public void buttonClick(Button.ClickEvent event) {
        myBwLayout.setOneTwoPanel(event.getButton());

    }
}
