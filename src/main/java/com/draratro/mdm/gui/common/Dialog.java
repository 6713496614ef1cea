/*
 * Builds a modal, non-resizable Vaadin window that stacks the caller's content, a preformatted
 * info label and a centred row of OK, Yes, No and Cancel buttons, and sends each button click to
 * an optional listener. Every constructor creates the info label and either wraps a message or
 * component in a new vertical layout or passes an ordered layout through as is. It then calls one
 * of two InitDialog overloads; the short one only picks a default listener before delegating to
 * the full one. The button set is kept as bit flags in myButtons, written once and then read while
 * the buttons are built. A listener's pre-check can keep the window open by writing text into the
 * info label, and closing with Escape depends on addShortcutsKey attaching the queued shortcut
 * listener.
 */
package com.draratro.mdm.gui.common;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.util.StringUtil;
import com.draratro.mdm.gui.filelist.event.common.SearchActionKey;
import com.draratro.mdm.gui.filelist.event.common.ShortcutKeyInterface;
import com.draratro.mdm.gui.filelist.event.common.ShortcutKeyListener;
import com.vaadin.event.MouseEvents;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.ArrayList;
import java.util.List;

public class Dialog extends Window implements ShortcutKeyInterface {
    private static final long serialVersionUID = 1241629072402403488L;
    protected static CustomLogger logger = new CustomLogger(Dialog.class);

    /**
     * setMyButtons maps each value to a set of BTN_* bits; OK and null both fall through to BTN_OK
     * alone.
     */
    public enum Buttons {
        OK, OKCancel, YesNo, YesNoCancel, Cancel
    };

    /**
     * SHOW makes the window closable; any other value, null included, leaves it not closable.
     */
    public enum CloseBox {
        SHOW, HIDDEN
    };

    /**
     * Only ENABLE queues an Escape shortcut listener; DISABLE or null leaves keyListenerList
     * empty.
     */
    public enum EscKeyAction {
        ENABLE, DISABLE
    };

    /**
     * Distinct powers of two, so a button set is the OR of its flags and each button is found with
     * a bitwise AND; for example, YesNoCancel is 2|4|8 = 14, and 14 & BTN_NO = 4 is non-zero.
     */
    private static final int BTN_OK = 1;
    private static final int BTN_YES = 2;
    private static final int BTN_NO = 4;
    private static final int BTN_CANCEL = 8;
    /**
     * Field initializers run before any constructor body, so these labels are resolved through
     * MessageConst before InitDialog builds the buttons.
     */
    private final String LABEL_OK = MessageConst.getMessage(MessageConst.ID.LABEL_OK);
    private final String LABEL_CANCEL = MessageConst.getMessage(MessageConst.ID.LABEL_CANCEL);
    private final String LABEL_YES = MessageConst.getMessage(MessageConst.ID.LABEL_YES);
    private final String LABEL_NO = MessageConst.getMessage(MessageConst.ID.LABEL_NO);
    /**
     * Caption used when the given caption is empty.
     */
    private static final String TITLE = "Dialog";
    /**
     * Zero means no set has been chosen yet; setMyButtons writes it only while it is zero, so the
     * first choice sticks.
     */
    private int myButtons = 0;
    /**
     * Every constructor creates this before calling InitDialog, which adds it to the layout; it
     * stays empty until setInfoMessage writes a pre-check message.
     */
    private Label infoLabel;

    /**
     * Filled by InitDialog; addShortcutsKey and removeShortcutsKey attach and detach its entries
     * as a group.
     */
    protected List<ShortcutKeyListener> keyListenerList = new ArrayList<ShortcutKeyListener>();

    /**
     * Message-only dialog with a single OK button; the short InitDialog supplies a listener that
     * lets OK close the window.
     */
    public Dialog(String msg, String caption) {
        infoLabel = new Label("", ContentMode.PREFORMATTED);
        VerticalLayout basePane = new VerticalLayout();
        basePane.addComponent(new Label(msg));
        InitDialog(basePane, Buttons.OK, caption, null);
    }

    /**
     * The listener's runtime type decides what each button calls; a button whose interface the
     * listener doesn't implement just closes the window.
     */
    public Dialog(String msg, DialogListenerBase listener, Buttons buttons, String caption) {
        infoLabel = new Label("", ContentMode.PREFORMATTED);
        VerticalLayout basePane = new VerticalLayout();
        basePane.addComponent(new Label(msg));
        InitDialog(basePane, listener, buttons, caption, null, CloseBox.SHOW, EscKeyAction.ENABLE);
    }

    public Dialog(String msg, DialogListenerBase listener, Buttons buttons, String caption, Focusable topFocusItem) {
        infoLabel = new Label("", ContentMode.PREFORMATTED);
        VerticalLayout basePane = new VerticalLayout();
        basePane.addComponent(new Label(msg));
        InitDialog(basePane, listener, buttons, caption, topFocusItem, CloseBox.SHOW, EscKeyAction.ENABLE);
    }

    public Dialog(String msg, DialogListenerBase listener, Buttons buttons, String caption, CloseBox closeBox,
            EscKeyAction escAction) {
        infoLabel = new Label("", ContentMode.PREFORMATTED);
        VerticalLayout basePane = new VerticalLayout();
        basePane.addComponent(new Label(msg));
        InitDialog(basePane, listener, buttons, caption, null, closeBox, escAction);
    }

    public Dialog(String msg, DialogListenerBase listener, Buttons buttons, String caption, Focusable topFocusItem,
            CloseBox closeBox, EscKeyAction escAction) {
        infoLabel = new Label("", ContentMode.PREFORMATTED);
        VerticalLayout basePane = new VerticalLayout();
        basePane.addComponent(new Label(msg));
        InitDialog(basePane, listener, buttons, caption, topFocusItem, closeBox, escAction);
    }

    /**
     * Wraps the component in a new vertical layout, because both InitDialog overloads take an
     * ordered layout.
     */
    public Dialog(Component view, Buttons buttons, String caption) {
        infoLabel = new Label("", ContentMode.PREFORMATTED);
        VerticalLayout basePane = new VerticalLayout();
        basePane.addComponent(view);
        InitDialog(basePane, buttons, caption, null);
    }

    public Dialog(Component view, Buttons buttons, String caption, Focusable topFocusItem) {
        infoLabel = new Label("", ContentMode.PREFORMATTED);
        VerticalLayout basePane = new VerticalLayout();
        basePane.addComponent(view);
        InitDialog(basePane, buttons, caption, topFocusItem);
    }

    /**
     * The given layout becomes the content as is, without wrapping.
     */
    public Dialog(AbstractOrderedLayout view, Buttons buttons, String caption) {
        infoLabel = new Label("", ContentMode.PREFORMATTED);
        InitDialog(view, buttons, caption, null);
    }

    /**
     * Sets myButtons first so the bit tests below work, then chooses a listener that accepts every
     * click with no pre-check message. The full overload's own setMyButtons call then returns
     * early. The close box and Escape are always enabled on this path.
     */
    private void InitDialog(AbstractOrderedLayout view, Buttons buttons, String caption, Focusable topFocusItem) {

        setMyButtons(buttons);

        // OK (1) and OKCancel (1|8 = 9) reach this branch, since 9 & 1 = 1; the null message and
        // true result mean OK always closes.
        if ((myButtons & BTN_OK) != 0) {
            InitDialog(view, new OKClickListener() {
                @Override
                public String getOkPreCheckErrorMessage() {
                    return null;
                }

                @Override
                public boolean doOKClickEvent() {
                    return true;
                }
            }, buttons, caption, topFocusItem, CloseBox.SHOW, EscKeyAction.ENABLE);
        } else if ((myButtons & BTN_YES) != 0) {
            InitDialog(view, new YesNoClickListener() {

                @Override
                public String getYesPreCheckErrorMessage() {
                    return null;
                }

                @Override
                public String getNoPreCheckErrorMessage() {
                    return null;
                }

                @Override
                public boolean doYesClickEvent() {
                    return true;
                }

                @Override
                public boolean doNoClickEvent() {
                    return true;
                }
            }, buttons, caption, topFocusItem, CloseBox.SHOW, EscKeyAction.ENABLE);
        } else {
            // Only Cancel (8) reaches this branch; with a null listener the Cancel button simply
            // closes.
            InitDialog(view, null, buttons, caption, topFocusItem, CloseBox.SHOW, EscKeyAction.ENABLE);
        }
    }

    public Dialog(Component view, DialogListenerBase listener, Buttons buttons, String caption, Focusable topFocusItem) {
        infoLabel = new Label("", ContentMode.PREFORMATTED);
        VerticalLayout basePane = new VerticalLayout();
        basePane.addComponent(view);
        InitDialog(basePane, listener, buttons, caption, topFocusItem, CloseBox.SHOW, EscKeyAction.ENABLE);
    }

    public Dialog(Component view, DialogListenerBase listener, Buttons buttons, String caption, Focusable topFocusItem,
            CloseBox closeBox, EscKeyAction escAction) {
        infoLabel = new Label("", ContentMode.PREFORMATTED);
        VerticalLayout basePane = new VerticalLayout();
        basePane.addComponent(view);
        InitDialog(basePane, listener, buttons, caption, topFocusItem, closeBox, escAction);
    }

    public Dialog(AbstractOrderedLayout view, DialogListenerBase listener, Buttons buttons, String caption) {
        infoLabel = new Label("", ContentMode.PREFORMATTED);
        InitDialog(view, listener, buttons, caption, null, CloseBox.SHOW, EscKeyAction.ENABLE);
    }

    public Dialog(AbstractOrderedLayout view, DialogListenerBase listener, Buttons buttons, String caption,
            CloseBox closeBox, EscKeyAction escAction) {
        infoLabel = new Label("", ContentMode.PREFORMATTED);
        InitDialog(view, listener, buttons, caption, null, closeBox, escAction);
    }

    public Dialog(AbstractOrderedLayout view, DialogListenerBase listener, Buttons buttons, String caption,
            Focusable topFocusItem) {
        infoLabel = new Label("", ContentMode.PREFORMATTED);
        InitDialog(view, listener, buttons, caption, topFocusItem, CloseBox.SHOW, EscKeyAction.ENABLE);
    }

    /**
     * Applies the caption, modality and window flags, lays out content, info label and button row
     * in that order, wires each button to the listener, sets initial focus and queues the Escape
     * shortcut. The anonymous button handlers capture listener, so it must stay effectively final.
     */
    private void InitDialog(AbstractOrderedLayout view, DialogListenerBase listener, Buttons buttons, String caption,
            Focusable topFocusItem, CloseBox closeBox, EscKeyAction escAction) {
        // Takes the first button created, in the order OK, Yes, No, Cancel, which gets focus when
        // no topFocusItem is given.
        Button myFocus = null;
        if (StringUtil.isEmpty(caption)) {
            super.setCaption(TITLE);
        } else {
            super.setCaption(caption);
        }

        addClickListener(new MouseEvents.ClickListener() {

            private static final long serialVersionUID = 1246058476136775156L;

            @Override
            public void click(MouseEvents.ClickEvent event) {

            }
        });

        // Has no effect after the short overload has set the bits; it sets them when a constructor
        // calls this overload directly.
        setMyButtons(buttons);

        // Modal, so the rest of the UI cannot be used while the dialog is open.
        setModal(true);

        if (closeBox == CloseBox.SHOW) {
            setClosable(true);
        } else {
            setClosable(false);
        }

        setResizable(false);

        VerticalLayout baseLayout = new VerticalLayout();
        baseLayout.setMargin(true);
        baseLayout.setSpacing(true);

        baseLayout.addComponent(view);

        // Placed between content and buttons, so pre-check messages appear just above the button
        // row.
        baseLayout.addComponent(infoLabel);

        baseLayout.setMargin(true);
        baseLayout.setSpacing(true);

        HorizontalLayout btnLayout = new HorizontalLayout();
        btnLayout.setStyleName("diag_button");
        btnLayout.setSpacing(true);

        if ((myButtons & BTN_OK) != 0) {
            Button btnOk = new Button(LABEL_OK);
            if (myFocus == null) {
                myFocus = btnOk;
            }
            btnOk.addClickListener(new Button.ClickListener() {

                private static final long serialVersionUID = -4017130625424972262L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    if (listener == null) {
                        close();
                    }
                    // A non-empty pre-check message goes into the info label and the return leaves
                    // the window open; otherwise doOKClickEvent decides, and false also keeps it
                    // open.
                    if (listener instanceof OKClickListener) {
                        String infoMsg = ((OKClickListener) listener).getOkPreCheckErrorMessage();
                        if (!StringUtil.isEmpty(infoMsg)) {
                            setInfoMessage(infoMsg);
                            return;
                        }
                        if (((OKClickListener) listener).doOKClickEvent()) {
                            close();
                        }
                    } else if (listener instanceof OkCancelClickListener) {
                        String infoMsg = ((OkCancelClickListener) listener).getOkPreCheckErrorMessage();
                        if (!StringUtil.isEmpty(infoMsg)) {
                            setInfoMessage(infoMsg);
                            return;
                        }
                        if (((OkCancelClickListener) listener).doOKClickEvent()) {
                            close();
                        }
                    } else {
                        close();
                    }
                }
            });
            btnLayout.addComponent(btnOk);
        }
        if ((myButtons & BTN_YES) != 0) {
            Button btnYes = new Button(LABEL_YES);
            if (myFocus == null) {
                myFocus = btnYes;
            }
            btnYes.addClickListener(new Button.ClickListener() {

                private static final long serialVersionUID = -4017130625424972262L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    // Only a YesNoClickListener is consulted: a non-empty Yes pre-check text is
                    // shown and the window stays open, an empty one leaves the outcome to
                    // doYesClickEvent.
                    if (listener != null && listener instanceof YesNoClickListener) {
                        String infoMsg = ((YesNoClickListener) listener).getYesPreCheckErrorMessage();
                        if (StringUtil.isEmpty(infoMsg)) {
                            if (((YesNoClickListener) listener).doYesClickEvent()) {
                                close();
                            }
                        } else {
                            setInfoMessage(infoMsg);
                        }
                    } else {
                        close();
                    }
                }
            });
            btnLayout.addComponent(btnYes);
        }
        if ((myButtons & BTN_NO) != 0) {
            Button btnNo = new Button(LABEL_NO);
            if (myFocus == null) {
                myFocus = btnNo;
            }
            btnNo.addClickListener(new Button.ClickListener() {

                private static final long serialVersionUID = -4017130625424972262L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    // Mirrors the Yes handler using the No pre-check and doNoClickEvent.
                    if (listener != null && listener instanceof YesNoClickListener) {
                        String infoMsg = ((YesNoClickListener) listener).getNoPreCheckErrorMessage();
                        if (StringUtil.isEmpty(infoMsg)) {
                            if (((YesNoClickListener) listener).doNoClickEvent()) {
                                close();
                            }
                        } else {
                            setInfoMessage(infoMsg);
                        }
                    } else {
                        close();
                    }
                }
            });
            btnLayout.addComponent(btnNo);
        }
        if ((myButtons & BTN_CANCEL) != 0) {
            Button btnCancel = new Button(LABEL_CANCEL);
            if (myFocus == null) {
                myFocus = btnCancel;
            }
            btnCancel.addClickListener(new Button.ClickListener() {

                private static final long serialVersionUID = -8188293093818452583L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    // Cancel has no pre-check and cannot be refused: whichever branch runs, the
                    // callback is called first and the window then closes.
                    if (listener != null && listener instanceof CancelClickListener) {
                        ((CancelClickListener) listener).doCancelClickEvent();
                        close();
                    } else if (listener != null && listener instanceof OkCancelClickListener) {
                        ((OkCancelClickListener) listener).doCancelClickEvent();
                        close();
                    } else {
                        close();
                    }
                }
            });
            btnLayout.addComponent(btnCancel);
        }
        baseLayout.addComponent(btnLayout);
        baseLayout.setComponentAlignment(btnLayout, Alignment.BOTTOM_CENTER);

        this.setContent(baseLayout);

        // A caller's topFocusItem takes precedence over the first button.
        if (topFocusItem != null) {
            topFocusItem.focus();
        } else if (myFocus != null) {
            myFocus.focus();
        }
        // Only queued here; the shortcut takes effect once addShortcutsKey attaches it.
        if (escAction == EscKeyAction.ENABLE) {
            keyListenerList.add(new ShortcutKeyListener(this, ShortcutKeyListener.ActionType.ESCAPE, KeyCode.ESCAPE));
        }
    }

    /**
     * Any later call, including the second one on the short InitDialog path, returns without
     * change.
     */
    private void setMyButtons(Buttons buttons) {
        if (myButtons != 0) {
            return;
        } else {
            if (buttons == Buttons.OKCancel) {
                myButtons = BTN_OK | BTN_CANCEL;
            } else if (buttons == Buttons.YesNo) {
                myButtons = BTN_YES | BTN_NO;
            } else if (buttons == Buttons.YesNoCancel) {
                myButtons = BTN_YES | BTN_NO | BTN_CANCEL;
            } else if (buttons == Buttons.Cancel) {
                myButtons = BTN_CANCEL;
            } else {
                myButtons = BTN_OK;
            }
        }
    }

    /**
     * Marker type; the button handlers use instanceof on the concrete sub-interface to choose
     * which callbacks to call.
     */
    public interface DialogListenerBase {
    };

    /**
     * OK calls getOkPreCheckErrorMessage first, then doOKClickEvent; returning false keeps the
     * dialog open.
     */
    public interface OKClickListener extends DialogListenerBase {
        public String getOkPreCheckErrorMessage();

        public boolean doOKClickEvent();
    }

    /**
     * The Cancel button calls doCancelClickEvent and then closes the window.
     */
    public interface CancelClickListener extends DialogListenerBase {
        public String getOkPreCheckErrorMessage();

        public void doCancelClickEvent();
    }

    /**
     * OK follows the same pre-check and decide path as OKClickListener; Cancel calls
     * doCancelClickEvent and then always closes.
     */
    public interface OkCancelClickListener extends DialogListenerBase {

        public String getOkPreCheckErrorMessage();

        public boolean doOKClickEvent();

        public void doCancelClickEvent();
    }

    /**
     * Each button has its own pre-check and decide method; non-empty pre-check text is shown and
     * the window stays open.
     */
    public interface YesNoClickListener extends DialogListenerBase {
        public String getYesPreCheckErrorMessage();

        public String getNoPreCheckErrorMessage();

        public boolean doYesClickEvent();

        public boolean doNoClickEvent();
    }

    /**
     * The label is preformatted, so line breaks and spacing in msg are kept; the text stays until
     * another call replaces it.
     */
    public void setInfoMessage(String msg) {
        this.infoLabel.setValue(msg);
    }

    /**
     * Nothing in this class calls this, so closing with Escape needs an outside call after
     * construction.
     */
    @Override
    public void addShortcutsKey() {
        for (ShortcutKeyListener keyListener : keyListenerList) {
            this.addShortcutListener(keyListener);
        }
    }

    @Override
    public void removeShortcutsKey() {
        for (ShortcutKeyListener keyListener : keyListenerList) {
            this.removeShortcutListener(keyListener);
        }
    }

    /**
     * This and the other empty interface actions below have no effect in a dialog.
     */
    @Override
    public void actionTabForward() {
    }

    @Override
    public void actionTabBack() {
    }

    @Override
    public void showSearchDialog() {
    }

    @Override
    public void actionSearchList(SearchActionKey searchKey) {
    }

    @Override
    public void actionSelectAll() {
    }

    @Override
    public void actionCopy() {
    }

    @Override
    public void actionPaste() {
    }

    @Override
    public void actionDelete() {
    }

    /**
     * Detaches the shortcuts, then closes the window directly, so no button listener and no cancel
     * callback runs.
     */
    @Override
    public void actionEscKey() {
        removeShortcutsKey();
        super.close();
    }

    @Override
    public void actionMenuKeyPress() {
    }

    @Override
    public void actionKeyPress(int keyCode, byte modifierKeyBits, int modifierKeyCount) {
    }
}
