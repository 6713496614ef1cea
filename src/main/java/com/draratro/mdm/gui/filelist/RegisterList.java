/*
 * Shows numbered registers as a list of "number : name" entries, built from the register files
 * that a checker recognises under the given folders. setupTableContainer groups the files by
 * display name in registerMap and pads the numbers that have no file with blank entries. The
 * rename, delete and info actions then look up the selected entry's files and pass them to the
 * controllers or dialogs. registerKey must be set before the table is built, because it picks the
 * checker that names files and gives the number range.
 */
package com.draratro.mdm.gui.filelist;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.util.StringUtil;
import com.draratro.mdm.gui.common.BrowserLayoutConst;
import com.draratro.mdm.gui.common.BrowserLayoutConst.RenameOption;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.Dialog.OKClickListener;
import com.draratro.mdm.gui.common.Dialog.OkCancelClickListener;
import com.draratro.mdm.gui.common.InputValidator;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.common.MessageConst.ID;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardManager;
import com.draratro.mdm.gui.filelist.clipboard.RegisterClipBoard;
import com.draratro.mdm.gui.filelist.event.common.SearchActionKey;
import com.draratro.mdm.gui.filelist.event.common.SearchActionKey.SearchOption;
import com.draratro.mdm.gui.filelist.event.register.RegisterDeleteController;
import com.draratro.mdm.gui.filelist.event.register.RegisterRenameController;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.draratro.mdm.gui.util.RegisterFileUtil;
import com.draratro.mdm.gui.util.register.RegisterUtilInterface;
import com.vaadin.data.util.IndexedContainer;
import com.vaadin.event.Action;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegisterList extends FileList {
    /**
     * Shared logger for all instances of this list.
     */
    protected static CustomLogger logger = new CustomLogger(RegisterList.class);
    /**
     * Selects the register checker through RegisterFileUtil; until it is set to a key the util
     * accepts, the table is built empty.
     */
    private String registerKey = null;
    /**
     * Maps a register number to the first display name seen for it during a build, so files with
     * the same number but a different name join one entry.
     */
    private Map<String, String> regNoToNameMap = new HashMap<String, String>();
    /**
     * Maps each display name to its files; entries added for unused numbers hold an empty list.
     */
    private Map<String, List<File>> registerMap = new HashMap<String, List<File>>();

    /**
     *コンストラクタ
     * @param myBwLayout
     * @param paneId
     */
    public RegisterList(BrowserLayout myBwLayout, int paneId) {
        // This overload creates its own clipboard manager for the layout instead of sharing one.
        super(myBwLayout, new ClipBoardManager(myBwLayout), paneId, ListType.REGISTER_LIST);
        // Both constructors install the register-specific rename and delete controllers, which
        // replace any handlers set by the parent.
        InitHandler();
    }

    /**
     *コンストラクタ
     * @param myBwLayout
     * @param controller クリップボードコントローラー
     * @param paneId  識別ＩＤ
     */
    public RegisterList(BrowserLayout myBwLayout, ClipBoardManager controller, int paneId) {
        super(myBwLayout, controller, paneId, ListType.REGISTER_LIST);
        InitHandler();
    }

    /**
     * ハンドラクラス設定
     */
    private void InitHandler() {
        // 名称変更ハンドラ設定
        setRenameEventHandler(new RegisterRenameController(myBwLayout, myPaneId));
        // 削除ハンドラ設定
        setDeleteEventHandler(new RegisterDeleteController(myBwLayout, myPaneId));
    }

    public void setRegisterKey(String key) {
        registerKey = key;
    }
    
    public String getRegisterKey() {
        return registerKey;
    }
    
    /**
     * Only delegates to the parent and adds no register-specific clearing.
     */
    @Override
    protected void clearNext() {
        super.clearNext();
    }
    
    public String getRegisterNoFromDispName(String dispName) {
        // Display names use " : " between number and name, so the part before the first separator
        // is the number, e.g. "12 : Foo" gives "12" and a padded unused entry " 7" gives "7".
        String[] s = dispName.split(" : ");
        return s[0].trim();
    }
    public String getRegisterNameFromDispName(String dispName) {
        String[] s = dispName.split(" : ");
        // Any name without exactly one separator counts as unnamed, so unused entries such as " 7"
        // yield "".
        if ( s.length != 2 ) {
            return "";
        }
        return s[1].trim();
    }
    /**
     * Throws NumberFormatException if the entry at the index does not start with a number.
     */
    public int getRegisterNoFromListIdx(int index) {
        String listValue = getDispValue(index);
        String pasteRegisterNo = getRegisterNoFromDispName(listValue);
        return Integer.parseInt(pasteRegisterNo);
    }
    
    @Override
    public void setBasePath(){
        // The base path is the parent of the current path, or null when no path is set.
        basePath = null;
        if (!StringUtil.isEmpty(path)) {
            basePath = new File(path).getParent();
        }   
    }
    
    @Override
    protected void clearListExtData() {
        // Empties the number-to-files grouping so that a later build does not mix in entries from
        // an earlier folder set.
        registerMap.clear();
    }
    
    @Override
    protected IndexedContainer setupTableContainer(Collection<File> folders) {
        // Without a usable checker no file can be named, so an empty container is returned.
        if (!RegisterFileUtil.isValidChecker(registerKey)) {
            return createMdmTableContainer();
        }
        
        // Cleared per build so that the first name seen for a number is chosen again from the
        // current folders.
        regNoToNameMap.clear();
        for (File folder : folders) {
            if (!folder.exists() || !folder.isDirectory()) {
                continue;
            }
            // Rebuilds the folder's full path from its parent and its own name.
            String searchPath = String.format("%s%s%s", folder.getParentFile(), File.separator, folder.getName());
            addRegisterFileMap(searchPath);
        }
        // 未使用リストを追加
        addDummyRegisterFileMap();
        
        // The checker util decides the display order; the container only needs the names, so every
        // value is empty.
        List<String> sortKeyList = RegisterFileUtil.getSortKeyList(registerMap.keySet().toArray(new String[0]));
        Map<String, String> dataMap = new HashMap<String, String>();
        for(String name:sortKeyList) {
            dataMap.put(name, "");
        }
        return setListContainer(dataMap, sortKeyList.toArray(new String[0]));
    }
    
    private void addDummyRegisterFileMap() {
        RegisterUtilInterface checker = RegisterFileUtil.getChecker(registerKey);
        if (checker == null) {
            return;
        }
        int minRegisterNo = checker.getMinRegisterNo(registerKey);
        int maxRegisterNo = checker.getMaxRegisterNo(registerKey);
        // A maximum of zero means the range is undefined and no padding is added.
        if (maxRegisterNo == 0) {
            return;
        }
        // The width of the largest number sets the padding, e.g. a maximum of 120 gives width 3,
        // so unused number 5 appears as "  5".
        int registerNoKeta = Integer.toString(maxRegisterNo).length();
        Set<String> useNoSet = new HashSet<String>();
        // Collects the numbers already in use, trimmed so padded and unpadded forms compare equal.
        for(String key : registerMap.keySet()) {
            String[] ss = key.trim().split(" : ");
            useNoSet.add(ss[0].trim());
        }
        for(int no = minRegisterNo; no <= maxRegisterNo; no++) {
            String chkNo = Integer.toString(no);
            if (useNoSet.contains(chkNo)) {
                continue;
            }
            String key = getDummyListValue(no, registerNoKeta);
            registerMap.put(key, new ArrayList<File>());
        }
    }
    
    /**
     * Right-aligns the number in a field of the given width with spaces.
     */
    private String getDummyListValue(int registerNo, int length) {
        String format = "%" + length + "d";
        return String.format(format, registerNo);
    }
    
    private void addRegisterFileMap(String searchRoot) {
        // A null file list from the util means nothing is added for this root.
        List<File> fileList = RegisterFileUtil.getFileList(searchRoot, null);
        if (fileList == null) {
            return;
        }
        RegisterUtilInterface checker = RegisterFileUtil.getChecker(registerKey);
        if (checker == null) {
            return;
        }
        for(File candidacy : fileList) {
            // The checker returns an empty display name for files that are not registers; these
            // are skipped.
            String fileDispName = checker.getRegisterName(candidacy, registerKey);
            if (StringUtil.isEmpty(fileDispName)) {
                continue;
            }
            // Files are grouped under the canonical display name for their number, not necessarily
            // their own name.
            String listDispName = getListDispName(fileDispName);
            if (!registerMap.containsKey(listDispName)) {
                registerMap.put(listDispName, new ArrayList<File>());
            }
            registerMap.get(listDispName).add(candidacy);
        }
    }
    
    private String getListDispName(String fileDispName) {
        // 名称が異なるものは初基名としては最初に追加された名称で表示されるようにする
        String registerNo = getRegisterNoFromDispName(fileDispName);
        if (regNoToNameMap.containsKey(registerNo)) {
            return regNoToNameMap.get(registerNo);
        }
        regNoToNameMap.put(registerNo, fileDispName);
        return fileDispName;
    }
    /**
     * Returns, in ascending order, the numbers of entries that carry a name part; unused padded
     * entries have no separator and are left out.
     */
    public List<Integer> getUseRegisterNos() {
        List<Integer> useRegisterNoList = new ArrayList<Integer>();
        for(String dispName:labelToLineNoMap.keySet()) {
            String[] s = dispName.split(" : ");
            
            // Entries without a separator, or whose name part is empty, are unused and skipped.
            if ( s.length == 1 || 
                 (s.length >= 2 && StringUtil.isEmpty(s[1])) ) {
                continue;
            }
            useRegisterNoList.add(new Integer(Integer.parseInt(s[0].trim())));
        }
        Collections.sort(useRegisterNoList);
        return useRegisterNoList;
    }
    
    /**
     * Returns, in ascending order, the numbers of entries with no separator, which are the padded
     * unused numbers.
     */
    public List<Integer> getNonUseRegisterNos() {
        List<Integer> nonUseRegisterNoList = new ArrayList<Integer>();
        for(String dispName:labelToLineNoMap.keySet()) {
            String[] s = dispName.split(" : ");
            if ( s.length > 1 || 
                 (s.length >= 2 && StringUtil.isEmpty(s[1])) ) {
                continue;
            }
            nonUseRegisterNoList.add(new Integer(Integer.parseInt(s[0].trim())));
        }
        Collections.sort(nonUseRegisterNoList);
        return nonUseRegisterNoList;
    }
    
    public List<File> getTargetFileListToDispName(String dispName) {
        // Returns null for a display name not produced by the last build.
        return registerMap.get(dispName);
    }
    
    /**
     * Resolves a number to its canonical display name first; an unmapped number looks up the empty
     * display name instead.
     */
    public List<File> getTargetFileListToRegisterNo(String registerNo) {
        String dispName = "";
        if (regNoToNameMap.containsKey(registerNo)) {
            dispName = regNoToNameMap.get(registerNo);
        }
        return registerMap.get(dispName);
    }
    
    /**
     * Static helper returning every file under the root that the checker for the key names, each
     * absolute path at most once; it returns an empty list when the util gives no files or no
     * checker.
     */
    public static  List<File> getRegisterFileList(String searchRoot, String registerKey) {
        Set<String> duplicateSet = new HashSet<String>();
        List<File> outList = new ArrayList<File>();
        List<File> fileList = RegisterFileUtil.getFileList(searchRoot, null);
        if (fileList == null) {
            return outList;
        }
        RegisterUtilInterface checker = RegisterFileUtil.getChecker(registerKey);
        if (checker == null) {
            return outList;
        }
        for(File candidacy : fileList) {
            String fileDispName = checker.getRegisterName(candidacy, registerKey);
            // Deduplicates on absolute path because the util may return the same file more than
            // once.
            if (StringUtil.isEmpty(fileDispName) || duplicateSet.contains(candidacy.getAbsolutePath())) {
                continue;
            }
            duplicateSet.add(candidacy.getAbsolutePath());
            outList.add(candidacy);
        }
        return outList;
    }
    
    @Override
    protected Action[] getContextMenuItemList(Object sender, Object target) {
        // リストアイテムのコンテキストメニューを設定
        return new Action[] {ACTION_COPY, ACTION_PASTE, ACTION_RENAME, ACTION_DELETE,ACTION_INFO};
    }

    /**
     * 名称変更アクションが選択された場合のハンドラ
     * @param sender 　イベント発行元オブジェクト
     * @param target
     */
    @Override
    public void actionRenameHandler(final Object sender, Object target) {
        if ( sender == null || target == null ) {
            return;
        }
        if (!(sender instanceof RegisterList)) {
            return;
        }
        RegisterList list = (RegisterList)sender;
        // The precheck also rejects unused entries and entries without files, after warning the
        // user.
        if (!list.isSuccessSingleSelectPreCheck()) {
            return;
        }
        
        int targetItemIndex = list.getSelectionIndices()[0];
        String selectValue = getDispValue(targetItemIndex);
        List<File> targetFileList = list.getTargetFileListToDispName(selectValue);
        RegisterUtilInterface registerFileUtil = RegisterFileUtil.getChecker(list.registerKey);
        // The clipboard holds all files of the selected register so the rename controller can
        // rename them together.
        RegisterClipBoard clipboard = new RegisterClipBoard(list, "File List", registerFileUtil, list.myPaneId, ListType.REGISTER_LIST, list.getSelectionValues());
        clipboard.AddClipBoard(targetFileList);

        String[] s = selectValue.split(" : ");
        // The number stays fixed; only the name part is editable in the dialog.
        final String orgRegisterNo = s.length >= 1 ? s[0].trim() : "";
        final String orgPrefix = s.length >= 2 ? s[1].trim() : "";
        
        // Body それぞれのウィジェットを配置
        VerticalLayout basePane = new VerticalLayout();
        basePane.addComponent(new Label(MessageConst.getMessage(ID.MSG_INPUT_NEW_NAME)));
        HorizontalLayout inputPane = new HorizontalLayout();
        basePane.addComponent(inputPane);
        basePane.setMargin(true);
        basePane.setSpacing(true);
        final TextField prefixedit = new TextField();
        prefixedit.setMaxLength(BrowserLayoutConst.REGISTER_NAME_MAX_LENGTH);
        prefixedit.setValue(orgPrefix);
        prefixedit.focus();
        inputPane.addComponent(prefixedit);

        Dialog dialog = new Dialog(basePane, new OkCancelClickListener() {

            @Override
            public String getOkPreCheckErrorMessage() {
                String prefix = prefixedit.getValue();
                if (StringUtil.isEmpty(prefix)) {
                    return MessageConst.getMessage(ID.MSG_NAME_EMPTY_ERROR);
                }
                // The input is rejected when this validator call returns false.
                if (!InputValidator.existUnSupportedCharacterForRegisterName(prefix)) {
                    return MessageConst.getMessage(ID.MSG_NAME_UNSUPPORTED_CHARACTER);
                }
                // Rejects a name that the clipboard already finds in use for the same register
                // number.
                if (clipboard.isExistsFile(prefix, Integer.parseInt(orgRegisterNo))) {
                    return MessageConst.getMessage(ID.MSG_NAME_EXISTS_ERROR);
                }
                return null;
            }

            @Override
            public boolean doOKClickEvent() {
                String registerNo = orgRegisterNo;
                // Unsupported characters are replaced again before renaming, in addition to the
                // precheck above.
                String prefix = InputValidator.replaceUnSupportedCharacter(prefixedit.getValue());
                // 名称変更イベント実行
                RenameEventHandler handler = renameHandler;
                if (handler != null) {
                    // The rename runs with the SKIP option, using the original register number.
                    handler.doRenameEvent(clipboard, prefix, Integer.parseInt(registerNo), RenameOption.SKIP);
                }
                return true;
            }

            @Override
            public void doCancelClickEvent() {
                // Cancel only repaints the list; nothing is renamed.
                list.requestRepaint();
            }
        }, Dialog.Buttons.OKCancel, 
        // タイトル　名称変更
        MessageConst.getMessage(ID.LABEL_ACTION_RENAME), prefixedit);

        dialog.setStyleName("Dialog");
        UI ui = UI.getCurrent();
        ui.addWindow(dialog);
    }
    
    @Override
    public boolean isSuccessSingleSelectPreCheck() {
        if (!super.isSuccessSingleSelectPreCheck()) {
            return false;
        }
        
        // The parent check runs first, so the first selected index is read only after it passes.
        int targetItemIndex = getSelectionIndices()[0];
        String selectValue = getDispValue(targetItemIndex);
        if (StringUtil.isEmpty(selectValue)) {
            return false;
        }
        // An entry without a name part is an unused register number, so there is nothing to act
        // on.
        if (StringUtil.isEmpty(getRegisterNameFromDispName(selectValue))) {
            // 未使用の場合
            myBwLayout.showOkDialog(MessageConst
                    .getMessage(ID.MSG_NON_USE_REGISTER), MessageConst
                    .getMessage(ID.CAPTION_WARN_DIALOG));
            return false;
        }
        List<File> targetFileList = getTargetFileListToDispName(selectValue);
        // A named entry can still be rejected when the last build found no files for its display
        // name.
        if ((targetFileList == null) || (targetFileList.size() == 0)) {
            // 未使用の場合
            myBwLayout.showOkDialog(MessageConst
                    .getMessage(ID.MSG_NO_SELECT_REGISTER_FILE), MessageConst
                    .getMessage(ID.CAPTION_WARN_DIALOG));
            return false;
        }
        return true;
    }

    @Override
    public boolean isSuccessMultiSelectPreCheck() {
        if (!super.isSuccessMultiSelectPreCheck()) {
            return false;
        }
        // Passes when at least one selected entry has a name; unused entries in the selection only
        // add no files.
        boolean isNameEnabled = false;
        List<String> values = getSelectionValues();
        for(String value:values) {
            if (!StringUtil.isEmpty(getRegisterNameFromDispName(value))) {
                isNameEnabled = true;
            }
        }
        if (!isNameEnabled) {
            myBwLayout.showOkDialog(MessageConst
                    .getMessage(ID.MSG_NOT_EXISTS_ENABLE_DATA), MessageConst
                    .getMessage(ID.CAPTION_WARN_DIALOG));
            return false;
        }
        return true;
    }

    @Override
    protected void actionDeleteHandler(Object sender, Object target) {
        if ( sender == null || target == null ) {
            return;
        }
        if (!(sender instanceof ListObjectInterface)) {
            return;
        }
        RegisterList list = (RegisterList)sender;
        if (!list.isSuccessMultiSelectPreCheck()) {
            return;
        }
        
        RegisterUtilInterface registerFileUtil = RegisterFileUtil.getChecker(list.registerKey);
        RegisterClipBoard clipboard = new RegisterClipBoard(list, "File List", registerFileUtil, list.myPaneId, ListType.REGISTER_LIST, list.getSelectionValues());
        // Files of every selected entry go into one clipboard so the controller deletes them in a
        // single call.
        for (Integer index : list.getSelectionIndices()) {
            if (index != null) {
                String selectValue = getDispValue(index);
                clipboard.AddClipBoard(list.getTargetFileListToDispName(selectValue));
            }
        }
        if (deleteHandler != null) {
            deleteHandler.doDeleteEvent(clipboard);
        }
    }

    @Override
    protected void actionShowInfoHandler(Object sender, Object target) {
        if ( sender == null || target == null ) {
            return;
        }
        if (!(sender instanceof RegisterList)) {
            return;
        }
        RegisterList list = (RegisterList)sender;
        if (!list.isSuccessSingleSelectPreCheck()) {
            return;
        }
        
        int targetItemIndex = list.getSelectionIndices()[0];
        String selectValue = getDispValue(targetItemIndex);
        List<File> targetFileList = list.getTargetFileListToDispName(selectValue);
        List<String> regionNameList = new ArrayList<String>();
        RegisterUtilInterface registerFileUtil = RegisterFileUtil.getChecker(list.registerKey);
        // Collects each region name once, keeping first-seen order before the util sorts them by
        // its type name.
        for (File file : targetFileList) {
            String name = registerFileUtil.getRegionName(file, list.registerKey);
            if (regionNameList.contains(name)) {
                continue;
            }
            regionNameList.add(name);
        }
        regionNameList = registerFileUtil.sortRegionName(regionNameList, registerFileUtil.getUtilTypeName());
        
        // Body それぞれのウィジェットを配置
        VerticalLayout basePane = new VerticalLayout();
        // The message format gets the selected display name as its single argument.
        String msg = String.format(MessageConst.getMessage(ID.MSG_USE_REGISTER_REGION_NAME), selectValue);
        basePane.addComponent(new Label(msg));
        
        HorizontalLayout inputPane = new HorizontalLayout();
        basePane.addComponent(inputPane);
        basePane.setMargin(true);
        basePane.setSpacing(true);
        Table table = new Table();
        inputPane.addComponent(table);
        // Shows at most ten rows at a time in a fixed 200px wide, read-only table.
        table.setPageLength(10);
        table.setSizeFull();
        table.setWidth("200px");
        table.setSelectable(false);
        table.setSortEnabled(false);
        table.addContainerProperty(MessageConst.getMessage(ID.LABEL_REGISTER_REGION_NAME), String.class, null);
        // Item ids start at 1 and follow the sorted region order.
        int itemId = 1;
        for(String regionName: regionNameList) {
            table.addItem(new Object[]{regionName}, itemId++);
        }

        Dialog dialog = new Dialog(basePane, new OKClickListener() {
            
            @Override
            public String getOkPreCheckErrorMessage() {
                return null;
            }

            @Override
            public boolean doOKClickEvent() {
                // OK only repaints the list and closes the dialog.
                list.requestRepaint();
                return true;
            }
        }, Dialog.Buttons.OK, 
        // タイトル　情報表示
        MessageConst.getMessage(ID.LABEL_ACTION_INFO));

        dialog.setStyleName("Dialog");
        UI ui = UI.getCurrent();
        ui.addWindow(dialog);
    }

    @Override
    public int getNextSearchIndex(int startIdx, SearchActionKey searchActionKey) {
        String searchKey = searchActionKey.getSearchKey();
        SearchOption searchOption = searchActionKey.getSearchOption();
        // Scans forward from startIdx, matching the search key as a prefix of either the number
        // part or the name part of each trimmed display name.
        for(int idx =startIdx; idx < labelToLineNoMap.size(); idx++) {
            String name = getContainerValue(idx, "name");
            if (name == null) {
                continue;
            }
            name = name.trim();
            String listValue = "";
            // Unused entries have an empty name part, so a name search only matches them when the
            // search key is empty.
            if ( searchOption == SearchOption.REGISTER_NO) {
                listValue = getRegisterNoFromDispName(name);
            } else {
                listValue = getRegisterNameFromDispName(name);
            }
            if (listValue.startsWith(searchKey)) {
                return idx;
            }
        }
        // Wraps around once: a search from index 5 with the only match at index 2 scans 5 to the
        // end, then restarts at 0 and returns 2; -1 means no entry matches.
        if (startIdx != 0) {
            return getNextSearchIndex(0, searchActionKey);
        } 
        return -1;
    }
}
