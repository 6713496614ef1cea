/*
 * Builds the settings screen for this island's switchers, one editable row per switcher folder
 * found under the island's archives folder. The constructor finds the island whose ID matches
 * MdmGUI.getMyIslandID and derives archivesPath from it. If no island matches, it shows only a
 * message. loadRows rebuilds the rows list and rowsLayout from each folder's config.xml. Add
 * appends a blank row. Save and Cancel both open a confirm dialog: Save validates with checkRows
 * and then writes each row's config.xml, and Cancel reloads from disk. Rows and their layout lines
 * are kept in the same order.
 */
package com.draratro.mdm.gui.main;

import com.draratro.mdm.common.config.IslandConfig;
import com.draratro.mdm.common.config.SwitcherConfig;
import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.InputValidator;
import com.draratro.mdm.gui.common.MessageConst;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 設定画面を構成するクラス(自アイランドのスイッチャー設定)
 */
public class SettingLayout extends VerticalLayout {
    private static final long serialVersionUID = -3056317209712398612L;

    protected static CustomLogger logger = new CustomLogger(SettingLayout.class);

    /** スイッチャー1行分の入力欄 */
    private static class SwitcherRow implements Serializable {
        private static final long serialVersionUID = 1L;
        SwitcherConfig config;
        TextField name = new TextField();
        TextField ip = new TextField();
        TextField user = new TextField();
        PasswordField password = new PasswordField();
    }

    /**
     * Set to true only after every row was written; it is read through isSaved.
     */
    private boolean saved = false;
    /**
     * Stays null when this island is not found, and then the screen has no buttons or rows.
     */
    private String archivesPath = null;
    private VerticalLayout rowsLayout = new VerticalLayout();
    /**
     * Holds the rows in the same order as the lines in rowsLayout, so loadRows clears both
     * together.
     */
    private List<SwitcherRow> rows = new ArrayList<SwitcherRow>();

    public SettingLayout() {
        setSizeFull();
        setMargin(true);
        setSpacing(true);

        // 自アイランドを探す
        for (IslandConfig config : MdmGUI.getIslandConfigList()) {
            // The first island with a non-null ID equal to this island's ID wins.
            if (config != null && config.getIslandID() != null && config.getIslandID().equals(MdmGUI.getMyIslandID())) {
                // For a config path /x/island1/config.xml this gives /x/island1, a separator, then
                // SUB_PATH_ISLAND.
                archivesPath = new File(config.getConfigPath()).getParent() + File.separator + BrowserLayout.SUB_PATH_ISLAND;
                break;
            }
        }
        if (archivesPath == null) {
            addComponent(new Label(MessageConst.getMessage(MessageConst.ID.MSG_MYISLAND_IS_NOT_FOUND)));
            return;
        }

        HorizontalLayout buttons = new HorizontalLayout();
        buttons.setSpacing(true);
        buttons.addComponent(new Button(MessageConst.getMessage(MessageConst.ID.BUTTON_LABEL_ADD), new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                // A null config marks the row as new, so save creates a folder for it.
                addRow(null);
            }
        }));
        // Only the Save confirmation validates input and writes; Cancel's OK reloads and drops
        // unsaved edits.
        buttons.addComponent(new Button(MessageConst.getMessage(MessageConst.ID.BUTTON_LABEL_SAVE), confirm(MessageConst.ID.MSG_CONFIRM_SAVE, true)));
        buttons.addComponent(new Button(MessageConst.getMessage(MessageConst.ID.BUTTON_LABEL_CANCEL), confirm(MessageConst.ID.MSG_CONFIRM_CANCEL, false)));
        addComponent(buttons);

        HorizontalLayout header = new HorizontalLayout();
        header.setSpacing(true);
        for (String title : new String[] { "Switcher Name", "IP Address", "User ID", "Password" }) {
            Label label = new Label(title);
            label.setWidth("12em");
            header.addComponent(label);
        }
        addComponent(header);
        rowsLayout.setSpacing(true);
        addComponent(rowsLayout);
        // The rows area takes all the height left under the buttons and header.
        setExpandRatio(rowsLayout, 1.0f);

        loadRows();
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * 確認ダイアログを開くリスナー。OKで保存(save)、または保存せずに読み直す
     */
    private Button.ClickListener confirm(final MessageConst.ID message, final boolean save) {
        return new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showDialog(new Dialog(MessageConst.getMessage(message), new Dialog.OkCancelClickListener() {
                    public String getOkPreCheckErrorMessage() {
                        // An error message is produced only for Save; Cancel needs no check.
                        return save ? checkRows() : null;
                    }

                    public boolean doOKClickEvent() {
                        if (save) {
                            save();
                        } else {
                            loadRows();
                        }
                        return true;
                    }

                    public void doCancelClickEvent() {
                    }
                }, Dialog.Buttons.OKCancel, MessageConst.getMessage(MessageConst.ID.CAPTION_WARN_DIALOG)));
            }
        };
    }

    /**
     * Archives以下のスイッチャーフォルダから行を作り直す
     */
    private void loadRows() {
        // Both collections are emptied first so that reloading never duplicates rows.
        rows.clear();
        rowsLayout.removeAllComponents();
        // A missing or unreadable archives folder gives null and leaves the table empty.
        File[] folders = new File(archivesPath).listFiles();
        if (folders == null) {
            return;
        }
        for (File folder : folders) {
            if (folder.isDirectory()) {
                // Every subfolder becomes a row; plain files in the archives folder are skipped.
                addRow(SwitcherConfig.parse(folder.getPath() + File.separator + MdmGUI.FILE_NAME_CONFIG_XML));
            }
        }
    }

    private void addRow(SwitcherConfig config) {
        SwitcherRow row = new SwitcherRow();
        row.config = config;
        // Only the name and IP fields get length limits; user and password are unlimited.
        row.name.setMaxLength(InputValidator.MAX_SWITCHER_NAME_LENGTH);
        row.ip.setMaxLength(InputValidator.MAX_SWITCHER_IP_LENGTH);
        HorizontalLayout line = new HorizontalLayout();
        line.setSpacing(true);
        for (AbstractTextField field : new AbstractTextField[] { row.name, row.ip, row.user, row.password }) {
            field.setWidth("12em");
            // A null config value is shown as an empty field.
            field.setNullRepresentation("");
            line.addComponent(field);
        }
        if (config != null) {
            row.name.setValue(config.getSwitcherName());
            row.ip.setValue(config.getSwitcherIPaddr());
            row.user.setValue(config.getUserID());
            row.password.setValue(config.getUserPassword());
        }
        rows.add(row);
        rowsLayout.addComponent(line);
    }

    /**
     * 入力値をチェックする
     * @return エラーメッセージ、問題なければnull
     */
    private String checkRows() {
        Set<String> names = new HashSet<String>();
        Set<String> folders = new HashSet<String>();
        for (SwitcherRow row : rows) {
            // Trimming makes a blank name count as empty.
            String name = row.name.getValue().trim();
            if (name.isEmpty()) {
                return MessageConst.getMessage(MessageConst.ID.MSG_FOLDER_EMPTY_ERROR);
            }
            // Rejects a trimmed name seen before, or a second row that resolves to the same
            // folder; new names that differ only in unsupported characters can collide this way.
            if (!names.add(name) || !folders.add(getFolderName(row))) {
                return MessageConst.getMessage(MessageConst.ID.MSG_SAME_FOLDER_ERROR);
            }
            // Rows are checked in order, and the first failing check ends validation with its
            // message.
            if (!InputValidator.isIPAddr(row.ip.getValue().trim())) {
                return MessageConst.getMessage(MessageConst.ID.MSG_IP_ADDR_ERROR);
            }
        }
        return null;
    }

    private String getFolderName(SwitcherRow row) {
        // An existing row keeps its stored folder even if its name is edited.
        if (row.config != null) {
            return row.config.getFolder();
        }
        String folder = InputValidator.replaceUnSupportedCharacter(row.name.getValue().trim());
        // A new row's folder is its cleaned name cut to MAX_FOLDER_LENGTH characters.
        return folder.length() > InputValidator.MAX_FOLDER_LENGTH ? folder.substring(0, InputValidator.MAX_FOLDER_LENGTH) : folder;
    }

    /**
     * 各行のconfig.xmlを書き込む
     */
    private void save() {
        for (SwitcherRow row : rows) {
            SwitcherConfig config = row.config;
            boolean isNew = config == null;
            if (isNew) {
                // A new row starts from an all-empty config that is filled in below.
                config = new SwitcherConfig("", "", "", "", "", "", "", "");
            }
            config.setSwitcherName(row.name.getValue().trim());
            config.setSwitcherIPaddr(row.ip.getValue().trim());
            // Name and IP are trimmed, but user ID and password are kept exactly as typed.
            config.setUserID(row.user.getValue());
            config.setUserPassword(row.password.getValue());
            File folder = new File(archivesPath, getFolderName(row));
            try {
                if (isNew) {
                    File switcherFolder = new File(folder, BrowserLayout.SUB_PATH_SWITCHER);
                    // An existing folder is refused so that a new row never writes into another
                    // switcher's folder; mkdirs creates the folder and its switcher subfolder
                    // together.
                    if (folder.exists() || !switcherFolder.mkdirs()) {
                        throw new IOException("Cannot create folder : " + switcherFolder.getPath());
                    }
                }
                config.write(folder.getPath() + File.separator + MdmGUI.FILE_NAME_CONFIG_XML);
            } catch (Exception e) {
                // On the first failure the rows already written stay written, later rows are
                // skipped, saved stays false, and the reload shows what is on disk.
                logger.error(LogMarkerId.INFO, "Switcher config save error : " + folder.getPath() + " : " + e.toString());
                showDialog(new Dialog(MessageConst.getMessage(isNew ? MessageConst.ID.MSG_SAVE_FAILURE : MessageConst.ID.MSG_UPDATE_FAILURE),
                        MessageConst.getMessage(MessageConst.ID.CAPTION_ERROR_DIALOG)));
                loadRows();
                return;
            }
        }
        // The reload gives new rows their loaded config, so a second save treats them as existing.
        loadRows();
        setSaved(true);
        showDialog(new Dialog(MessageConst.getMessage(MessageConst.ID.MSG_SAVED), ""));
    }

    private void showDialog(Dialog dialog) {
        dialog.setStyleName("Dialog");
        // The dialog is added to the current UI, so this must run in a UI request.
        UI.getCurrent().addWindow(dialog);
    }
}
