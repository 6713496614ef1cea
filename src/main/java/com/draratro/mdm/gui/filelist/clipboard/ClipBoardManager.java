/*
 * Copies selected list entries into a BrowserLayoutClipboard and pastes them into another browser
 * list. Copying can come from the copy handler, which fills the clipboard held on the
 * BrowserLayout, or from a drop, which fills a new clipboard for that one drop. actionCopy
 * branches on the source list's level string and hands each item path to a helper for that level.
 * actionPaste reads back the level, base folder, category and register-number map that the copy
 * stored, and rejects mismatched or self-targeted pastes. It then opens a register-number dialog,
 * an overwrite/skip confirmation or the progress dialog, which runs the copy on a background
 * thread and goes back to the UI through UI.access.
 */
package com.draratro.mdm.gui.filelist.clipboard;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.common.util.StringUtil;
import com.draratro.mdm.gui.common.BrowserLayoutConst.RenameOption;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.Dialog.Buttons;
import com.draratro.mdm.gui.common.Dialog.CancelClickListener;
import com.draratro.mdm.gui.common.Dialog.CloseBox;
import com.draratro.mdm.gui.common.Dialog.EscKeyAction;
import com.draratro.mdm.gui.common.Dialog.OkCancelClickListener;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.common.MessageConst.ID;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.filelist.FmemFolderList;
import com.draratro.mdm.gui.filelist.FmemFolderList.FmemFolderStatus;
import com.draratro.mdm.gui.filelist.FmemThumbnailList;
import com.draratro.mdm.gui.filelist.ListObjectInterface;
import com.draratro.mdm.gui.filelist.RegisterList;
import com.draratro.mdm.gui.filelist.SubCategoryList;
import com.draratro.mdm.gui.filelist.SubCategoryList.DispMode;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.draratro.mdm.gui.util.ListUtil;
import com.draratro.mdm.gui.util.RegisterFileUtil;
import com.draratro.mdm.gui.util.register.RegisterUtilInterface;
import com.vaadin.data.Property;
import com.vaadin.data.Property.ValueChangeEvent;
import com.vaadin.event.TransferableImpl;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractSelect.AbstractSelectTargetDetails;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import fi.jasoft.dragdroplayouts.DDCssLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ClipBoardManager implements Serializable {

    protected static CustomLogger logger = new CustomLogger(ClipBoardManager.class);

    /**
     * Layout that holds the component-to-list registry, the shared clipboard used by the copy and
     * paste handlers, the warning dialogs and the list reload run after a paste.
     */
    private BrowserLayout myBwLayout = null;

    /**
     * Labels for the rename choice. The selected string is compared only with OVERWRITE, so any
     * other selection becomes RenameOption.SKIP.
     */
    private final String OVERWRITE = MessageConst.getMessage(ID.OVERWRITE);
    private final String SKIP = MessageConst.getMessage(ID.SKIP);
    
    /**
     * Column headings of the register-number table: source number and an editable target number.
     */
    private final String REGISTER_COPY_DIAG_SRC_COL = MessageConst.getMessage(ID.REGISTER_COPY_DIAG_SRC_COL);
    private final String REGISTER_COPY_DIAG_TARGET_COL = MessageConst.getMessage(ID.REGISTER_COPY_DIAG_TARGET_COL);

    
    public ClipBoardManager(BrowserLayout myBwLayout) {
        this.myBwLayout = myBwLayout;
    }

    /**
     * Components must be registered here before they can act as a drag source, because dropHandler
     * finds the source list through getListFromTable.
     */
    public void registList(AbstractComponent listComponent, ListObjectInterface listObj){
        myBwLayout.addComponentToList(listComponent, listObj);
    }
    public ListObjectInterface getListFromTable(AbstractComponent listComponent) {
        return myBwLayout.getComponentList(listComponent);
    }

    /**
     * Finds the dragged list through the registry, runs a copy into a new clipboard, then pastes
     * into dropList. Only Table and DDCssLayout sources are accepted; any other source is logged
     * and ignored.
     */
    public void dropHandler(String targetLevel, String targetPath, DragAndDropEvent event, FileList dropList) {
        TransferableImpl src = (TransferableImpl) event.getTransferable();
        Object srcComp = src.getSourceComponent();
        ListObjectInterface dragList = null;

        if(srcComp instanceof Table){
           AbstractComponent srcComponent = (AbstractComponent)srcComp;
           dragList = getListFromTable(srcComponent);
        } else if( srcComp instanceof DDCssLayout){
            DDCssLayout srcLayout = (DDCssLayout)srcComp;
            // A DDCssLayout source must be registered with an FmemThumbnailList, otherwise this
            // cast throws ClassCastException.
            dragList = (FmemThumbnailList)getListFromTable(srcLayout);
        } else {
            logger.debug(LogMarkerId.INFO, "dropHandler return.");
            return;
        }

        // A null selection ends the drop without a message, unlike actionCopyHandler, which shows
        // a dialog in the same case.
        List<Integer> indices = ListUtil.getListSelectIndices(dragList);
        if (indices == null) {
            return;
        }
		// Stays null unless a register list is dropped onto a row. The paste uses it only for File
		// List targets, where a null array ends the paste quietly.
		Integer[] indicesArray = null;
		// A register target needs a path. The row under the drop point becomes the top row of the
		// paste. Its item id must be a numeric string, for example id "3" gives {3}, or parseInt
		// throws.
		if(dropList instanceof RegisterList){
			if(StringUtil.isEmpty(dropList.getPath())){
				myBwLayout.showOkWarnDialog(MessageConst.ID.MSG_NO_COPY_TARGET);
				return;
			}
			AbstractSelectTargetDetails dropDetail = (AbstractSelectTargetDetails)event.getTargetDetails();
			if(dropDetail.getItemIdOver() != null){
				String id = dropDetail.getItemIdOver().toString();
				indicesArray = new Integer[1];
				indicesArray[0] = Integer.parseInt(id);
			}
		}
		// Dragging between two sub-category lists that share a base path would copy items onto
		// themselves, so it is refused here before any copying starts.
		if(( dragList instanceof SubCategoryList) &&
		   ( dropList instanceof SubCategoryList)
		){
		    String dragBasePath = dragList.getBasePath();
		    String dropBasePath = dropList.getBasePath();
		    if(dragBasePath.equals(dropBasePath)){
				myBwLayout.showOkWarnDialog(MessageConst.ID.MSG_COPY_ITSELF);
				return;
		    }
		}

		// A fresh clipboard keeps a drop from changing what an earlier explicit copy left in
		// myBwLayout.clipboard.
		BrowserLayoutClipboard clipboard = new BrowserLayoutClipboard();
	    boolean isCopySuccess = actionCopy( clipboard, dragList, indices);
	    if(!isCopySuccess){
	        return;
	    }
	    actionPaste(clipboard, dropList, indicesArray);
	}

	
	/**
	 * Copy command from a list: uses the sender's current selection and fills the layout's shared
	 * clipboard, which actionPasteHandler reads later.
	 */
	public void actionCopyHandler(Object sender, Object target) {

        if (!( sender instanceof ListObjectInterface)) {
            return;
        }
        ListObjectInterface list = (ListObjectInterface) sender;
        List<Integer> indices = ListUtil.getListSelectIndices(list);
        if (indices == null) {
            myBwLayout.showOkDialog(ID.MSG_NOT_EXISTS_ENABLE_DATA, null);
            return;
        }
        actionCopy(myBwLayout.clipboard, list, indices);
    }

    /**
     * Fills the clipboard from the selected rows and returns false only when the list's
     * multi-select pre-check fails. Paste depends on the level, level number and base folder
     * recorded here.
     */
    private boolean actionCopy( BrowserLayoutClipboard clipboard, ListObjectInterface srcList, List<Integer> indicesArray) {
        // Clear runs before the pre-check, so the clipboard has been cleared even when false is
        // returned.
        clipboard.Clear();
        if(!srcList.isSuccessMultiSelectPreCheck()){
        	return false;
        }
        String copySrcLevel = srcList.getLevel();
        // actionPaste checks both the level number and the level name against the target list.
        clipboard.setListLevel(copySrcLevel, srcList.getLevelNo());
        // The count is the size of the index list, taken before null entries are skipped below.
        clipboard.setSrcSelectLineCount(indicesArray.size());



        for (Integer index : indicesArray) {
            if (index == null) { continue;}
            // One index can yield several paths. The level helper runs once per path, so the same
            // display value can be added once for each path.
            List<String> paths = srcList.getItemPath(index);
            for(String path : paths){
                logger.debug(LogMarkerId.INFO, "copy src path : " + path);
                // Levels are matched as literal strings. Any level not named here falls through to
                // the generic branch below.
                if("Folder".equals(copySrcLevel)){
                    actionFolderListCopy(path, srcList, index, clipboard);
                } else if("Category".equals(copySrcLevel)){
                    actionCategoryListCopy(path, srcList, index, clipboard);
                } else if("Sub Category".equals(copySrcLevel)){
                    actionSubCategoryListCopy(path, srcList, index, clipboard);
                } else if("File List".equals(copySrcLevel)){
                    actionRegisterListCopy(path, srcList, index, clipboard);
                } else if("FM Folder".equals(copySrcLevel)){
                    actionFmFolderListCopy(path, srcList, index, clipboard);
                } else if("FM File List".equals(copySrcLevel)){
                	File file = new File(path);
                	boolean isSfhDir = file.isDirectory();
                	// An .sfh directory is copied as its children, one clipboard entry per child.
                	// Example: path "/d/a.sfh" with child "/d/a.sfh/x.jpg" gives substring
                	// "/x.jpg" (the separator is kept), so the entry path is "/d/a.sfh/x.jpg".
                	if(file.getPath().toLowerCase().endsWith(".sfh") && isSfhDir){
	                    File[] fileLists = file.listFiles();
	                    for (int i=0; i<fileLists.length;i++){
	                      String clip = fileLists[i].toString();
	                      logger.debug(LogMarkerId.INFO, clip);
	                      // Tries '/' first, then '\\'. A child name that contains neither
	                      // separator is skipped.
	                      int indexof = clip.lastIndexOf("/");
	                      if(indexof == -1){
	                          indexof = clip.lastIndexOf("\\");
	                      }
	                      if(indexof != -1){
		                      String sfhFileName = clip.substring(indexof);
		                      actionFmFileListCopy(path+ sfhFileName, srcList, index, clipboard);
	                      }
	                    }
                	} else {
                      actionFmFileListCopy(path, srcList, index, clipboard);
                	}
                } else {
                    // Generic branch: the files under the path are added with the path as base
                    // folder. No display values or list type are recorded here, unlike the level
                    // helpers. A null or empty result records the path itself as an empty folder.
                    List<File> blankFolderList = new ArrayList<File>();
                    List<File> files = RegisterFileUtil.getFileList(path, blankFolderList);
                    if(files == null || files.isEmpty()){
                        blankFolderList.add(new File(path));
                    }
                    clipboard.addEmptyFolder(blankFolderList);
                    clipboard.setSrcBaseFolder(path);
                    clipboard.AddClipBoard(files);
                }
            }
        }
        return true;
    }

    /**
     * Folder rows: every file under the path is added, with the list's base path, not the item
     * path, as source base folder. actionPaste compares that base folder with the target's to
     * refuse a copy onto itself.
     */
    private void actionFolderListCopy(String path, ListObjectInterface srcList, int index, BrowserLayoutClipboard clipboard){
        String listValue = srcList.getDispValue(index);
        String baseFolder = srcList.getBasePath();

        List<File> blankFolderList = new ArrayList<File>();

        List<File> files = RegisterFileUtil.getFileList(path, blankFolderList);
        // A folder with no files is still copied, by recording the folder itself in the
        // empty-folder list.
        if(files == null || files.isEmpty()){
            blankFolderList.add(new File(path));
        }
        // The display value goes into both the source and the paste selection lists, which the
        // progress dialog passes to reloadList once the copy ends.
        clipboard.addSrcSelectValue(listValue);
        clipboard.addPasteSelectValue(listValue);
        clipboard.addEmptyFolder(blankFolderList);
        clipboard.setSrcBaseFolder(baseFolder);
        clipboard.AddClipBoard(files);
        clipboard.setSrcListType(ListType.FOLDER);
    }

    /**
     * Category rows: the display value picks a register checker. Without one, every file is copied
     * as for a folder. With one, only files for which the checker returns a non-empty register
     * name are added, each with register number 0.
     */
    private void actionCategoryListCopy(String path, ListObjectInterface srcList, int index, BrowserLayoutClipboard clipboard){
        String listValue = srcList.getDispValue(index);
        clipboard.addSrcSelectValue(listValue);
        clipboard.addPasteSelectValue(listValue);

        RegisterUtilInterface checker = RegisterFileUtil.getChecker(listValue);

        // Display values were already added above, so a category row is recorded whichever branch
        // runs.
        if(checker == null){
            String baseFolder = srcList.getBasePath();

            List<File> blankFolderList = new ArrayList<File>();

            List<File> files = RegisterFileUtil.getFileList(path, blankFolderList);
            if(files == null || files.isEmpty()){
                blankFolderList.add(new File(path));
            }
            clipboard.addEmptyFolder(blankFolderList);
            clipboard.setSrcBaseFolder(baseFolder);
            clipboard.AddClipBoard(files);
        } else {
            String baseFolder = srcList.getBasePath();
            clipboard.setSrcBaseFolder(baseFolder);

            List<File> blankFolderList = new ArrayList<File>();

            List<File> fileList = RegisterFileUtil.getFileList(path, blankFolderList);

            // The path itself counts as an empty folder only when nothing was found. Files the
            // checker rejects do not add it.
            if((fileList == null) || (fileList.isEmpty())){
                blankFolderList.add(new File(path));
            } else {
                for(File candidacy : fileList){
                    String fileDispName = checker.getRegisterName(candidacy, listValue);
                    if(StringUtil.isEmpty(fileDispName)){ continue; }
                    clipboard.AddClipBoard(candidacy, checker, 0);
                }
            }
            clipboard.addEmptyFolder(blankFolderList);
        }
        clipboard.setSrcListType(ListType.CATEGORY);
    }

    /**
     * Sub-category rows need a register checker. If the display value has none, the row is skipped
     * and nothing, not even its display value, reaches the clipboard.
     */
    private void actionSubCategoryListCopy(String path, ListObjectInterface srcList, int index, BrowserLayoutClipboard clipboard){
        String listValue = srcList.getDispValue(index);
        RegisterUtilInterface checker = RegisterFileUtil.getChecker(listValue);
        if(checker == null){
            return;
        }
        clipboard.addSrcSelectValue(listValue);
        clipboard.addPasteSelectValue(listValue);
        String baseFolder = srcList.getBasePath();
        clipboard.setSrcBaseFolder(baseFolder);

        List<File> blankFolderList = new ArrayList<File>();

        List<File> fileList = RegisterFileUtil.getFileList(path, blankFolderList);
        if((fileList == null) || (fileList.isEmpty())){
            blankFolderList.add(new File(path));
        } else {
            for(File candidacy : fileList){
                String fileDispName = checker.getRegisterName(candidacy, listValue);
                if(StringUtil.isEmpty(fileDispName)){ continue; }
                clipboard.AddClipBoard(candidacy, checker, 0);
            }
        }
        clipboard.addEmptyFolder(blankFolderList);
        clipboard.setSrcListType(ListType.SUB_CATEGORY_LIST);
    }

    /**
     * Register-list rows: srcList must be a RegisterList. The checker is found by the list's
     * register key, not by the display value. The files and register number come from the display
     * name, and the key is stored as the category name that actionPaste compares with the target's
     * key.
     */
    private void actionRegisterListCopy(String path, ListObjectInterface srcList, int index, BrowserLayoutClipboard clipboard){
        String listValue = srcList.getDispValue(index);
        String baseFolder = srcList.getBasePath();
        String registerKey = ((RegisterList)srcList).getRegisterKey();
        RegisterUtilInterface checker = RegisterFileUtil.getChecker(registerKey);

        String myRegisterNo = ((RegisterList)srcList).getRegisterNoFromDispName(listValue);
        List<File> fileList = ((RegisterList)srcList).getTargetFileListToDispName(listValue);

        clipboard.addSrcSelectValue(listValue);
        clipboard.addPasteSelectValue(listValue);
        clipboard.setSrcBaseFolder(baseFolder);
        clipboard.AddClipBoard(fileList, checker, myRegisterNo);
        clipboard.setCategoryName(registerKey);
        clipboard.setSrcListType(ListType.REGISTER_LIST);
    }

    /**
     * FM folder rows are copied like folder rows, but are tagged FM_FOLDER.
     */
    private void actionFmFolderListCopy(String path, ListObjectInterface srcList, int index, BrowserLayoutClipboard clipboard){
        String listValue = srcList.getDispValue(index);
        String baseFolder = srcList.getBasePath();

        List<File> blankFolderList = new ArrayList<File>();

        List<File> files = RegisterFileUtil.getFileList(path, blankFolderList);
        if(files == null || files.isEmpty()){
            blankFolderList.add(new File(path));
        }
        clipboard.addSrcSelectValue(listValue);
        clipboard.addPasteSelectValue(listValue);
        clipboard.addEmptyFolder(blankFolderList);
        clipboard.setSrcBaseFolder(baseFolder);
        clipboard.AddClipBoard(files);

        clipboard.setSrcListType(ListType.FM_FOLDER);
    }

    /**
     * Thumbnail and FM file rows are told apart by the list's class, because both reach this
     * method through the "FM File List" level.
     */
    private void actionFmFileListCopy(String path, ListObjectInterface srcList, int index, BrowserLayoutClipboard clipboard){
        if(srcList instanceof FmemThumbnailList){
            clipboard.setSrcListType(ListType.THUMBNAL_LIST);
        } else {
            clipboard.setSrcListType(ListType.FM_FILE_LIST);
        }
        // getPath, not getBasePath, is used as base folder. This matches actionPaste, which also
        // uses getPath for FM file and thumbnail targets, so the copy-onto-itself check compares
        // the same kind of value.
        String baseFolder = srcList.getPath();
        String listValue = srcList.getDispValue(index);
        clipboard.addSrcSelectValue(listValue);
        clipboard.addPasteSelectValue(listValue);
        clipboard.setSrcBaseFolder(baseFolder);
        clipboard.AddClipBoard(new File(path), null , 0);
    }

    /**
     * Paste command: pastes the shared clipboard into the sender, using the sender's selected rows
     * as the paste position for register lists.
     */
    public void actionPasteHandler(Object sender, Object target) {
        if (!( sender instanceof ListObjectInterface)) {
            return;
        }
        ListObjectInterface pasteList = (ListObjectInterface) sender;
        Integer[] indicesArray = pasteList.getSelectionIndices();
        actionPaste( myBwLayout.clipboard, pasteList, indicesArray);
    }


    /**
     * Checks the paste in this order: clipboard content, source level, level number, level name,
     * target path, target base folder. Then it branches: register-list targets go through
     * register-number mapping, and all other targets through a base-folder check and an
     * existing-file check.
     */
    private void actionPaste( BrowserLayoutClipboard clipboard, ListObjectInterface pasteListIf, Integer[] indicesArray) {

        if (clipboard.isEmpty()) {
            logger.debug(LogMarkerId.INFO, "Source path is null or empty. Cancel.");
            //メッセージ処理は、コピー元がないときに表示されました。
            myBwLayout.showOkWarnDialog(ID.MSG_NO_COPY_SOURCE);
            return;
        }
        if(StringUtil.isEmpty(clipboard.srcListLevel)){
            logger.debug(LogMarkerId.INFO, "Src Level is null.");
            return;
        }
        // Level numbers are compared before the names, so a paste at the wrong depth gets the
        // level warning and not the category warning below.
        if((clipboard.getListLevelNo() != pasteListIf.getLevelNo())){
            myBwLayout.showOkWarnDialog(ID.MSG_COPY_LEVEL_NOT_MATCH);
            return;
        }

        //カテゴリ内のコピーかチェック。
        String pasteListlevel = pasteListIf.getLevel();
        if(!pasteListlevel.equals(clipboard.getListLevel())){
            logger.debug(LogMarkerId.INFO, "Level Not Match. Cancel.");
            //メッセージ処理は、カテゴリ情報が異なるときに表示された。
            myBwLayout.showOkWarnDialog(ID.MSG_NOT_EAUALS_CATEGORY_COPY_TO);
            return;
        }

        if(StringUtil.isEmpty(pasteListIf.getPath())){
            logger.debug(LogMarkerId.INFO, "Target undefined.");

            // When the level is FM Folder, the target is cast to FmemFolderList. Empty and
            // OtherCategory statuses get their own warnings. Any other status is only logged and
            // the paste ends with no dialog.
            if(("FM Folder".equals(clipboard.srcListLevel))){
            	FmemFolderStatus status = ((FmemFolderList)pasteListIf).getStatus();
            	
            	String msg = null;
            	if (status == FmemFolderStatus.Empty) {
            		msg = MessageConst.getMessage(ID.MSG_NO_COPY_TARGET);
            	} else if (status == FmemFolderStatus.OtherCategory) {
            		msg = MessageConst.getMessage(ID.MSG_ILLEGAL_FM_COPY);
            	} else {
            		// 本来ここに入ってくるはずは無い。
            		logger.info(LogMarkerId.INFO, "Something wrong. Target should be empty.");
            		return;
            	}
                myBwLayout.showOkWarnDialog(msg);
                return;
            } else {
                //メッセージ処理は、「コピー先」に選択がないときに表示されました。
                myBwLayout.showOkWarnDialog(ID.MSG_NO_COPY_TARGET, pasteListIf);
                return;
            }
        }

        String pasteBaseFolder = "";

		// FM file and thumbnail targets copy into their own path. Every other target uses its base
		// path.
		BrowserOnePane.ListType pasteListType = BrowserOnePane.convListNameToType(pasteListIf.getLevel());
        if(( pasteListType == BrowserOnePane.ListType.FM_FILE_LIST) ||
           ( pasteListType == BrowserOnePane.ListType.THUMBNAL_LIST)) {
        	pasteBaseFolder = pasteListIf.getPath();
        } else {
        	pasteBaseFolder = pasteListIf.getBasePath();
        }
        if(StringUtil.isEmpty(pasteBaseFolder)){
            myBwLayout.showOkWarnDialog(ID.MSG_NO_EXISTS_COPY_TO, pasteListIf);
            return;
        }

        // Register-list target. The clipboard category must be non-null and equal the target's
        // register key, which holds only when the copy came from a register list with the same
        // key.
        if("File List".equals(pasteListlevel)){
            RegisterList pasteList = (RegisterList)pasteListIf;
            String categoryName = clipboard.getCategoryName();
            String registerKey = pasteList.getRegisterKey();
            if(!categoryName.equals(registerKey)){
            	myBwLayout.showOkWarnDialog(ID.MSG_NOT_EAUALS_CATEGORY_COPY_TO, pasteListIf);
                return;
            }
            // Without a selected or dropped row there is no top register number to start from, so
            // the paste stops without a message.
            if((indicesArray == null) || (indicesArray.length == 0)){
                return;
            }
            updateRegisterNoConvMap(clipboard, pasteList, indicesArray[0]);

            List<Integer> useRegisterNoList = pasteList.getUseRegisterNos();

            String srcBaseFolder = clipboard.getSrcBaseFolder();
            // Refused as a copy onto itself only when both lists share a base folder and every
            // source number maps to the same number. A shifted paste within one folder is allowed.
            if(pasteBaseFolder.equals(srcBaseFolder) && isDuplicatedRegisterNo(clipboard)){
                myBwLayout.showOkWarnDialog(ID.MSG_COPY_ITSELF, pasteListIf);
                return;
            }

            // pasteListIf must be set before any dialog opens, because every dialog's cancel
            // action repaints it.
            clipboard.setPasteListType(pasteListType);
        	clipboard.setPastePanelId(pasteListIf.getPanelId());
            clipboard.pasteListIf = pasteListIf;
            //テンプレートの空き枠へのコピーは、上書き処理不要
            if(isNonUseRegisterNo(clipboard, pasteList)){
                 showProgressCopyDialog(clipboard, pasteBaseFolder, true, useRegisterNoList, RenameOption.OVERWRITE);
            } else {
                 showInputRegisterNoDialog(clipboard, pasteBaseFolder, useRegisterNoList);
           }
            return;
        } else if("Sub Category".equals(pasteListlevel)){
            SubCategoryList pasteList = (SubCategoryList)pasteListIf;
            // A sub-category list in TRANS display mode is refused as a target with the category
            // warning.
            if(pasteList.getDispMode() == DispMode.TRANS){
            	myBwLayout.showOkWarnDialog(ID.MSG_NOT_EAUALS_CATEGORY_COPY_TO, pasteListIf);
                return;
            }
    	}

    	String srcBaseFolder = clipboard.getSrcBaseFolder();

        // Non-register pastes into the folder they were copied from are refused.
        if(pasteBaseFolder.equals(srcBaseFolder)){
            myBwLayout.showOkWarnDialog(ID.MSG_COPY_ITSELF, pasteListIf);
            return;
        }
        clipboard.setPasteListType(pasteListType);
    	clipboard.setPastePanelId(pasteListIf.getPanelId());
        clipboard.pasteListIf = pasteListIf;
        // Stays null for non-register pastes, because no register numbers are involved.
        List<Integer> useRegisterNoList = null;
        // The overwrite/skip question is asked only when the clipboard reports a file that already
        // exists under the target folder.
        if(clipboard.isExistsPasteFile(pasteBaseFolder)){
            showExecutePasteDialog(clipboard, pasteBaseFolder, false, useRegisterNoList);
        } else {
            showProgressCopyDialog(clipboard, pasteBaseFolder, false, useRegisterNoList, RenameOption.OVERWRITE);
        }
    }

    /**
     * True only when every entry maps to its own number. An empty map also gives true. Example:
     * {5→"5", 6→"6"} is true, {5→"7"} is false, and any blank target gives false. fromNo is
     * unboxed, so the comparison is numeric, not by reference.
     */
    private boolean isDuplicatedRegisterNo(BrowserLayoutClipboard clipboard){
        for(Integer fromNo : clipboard.registerNoConvMap.keySet()){
            String toNo = clipboard.registerNoConvMap.get(fromNo);
            if(StringUtil.isEmpty(toNo)){
                return false;
            }
            if(fromNo != Integer.parseInt(toNo)){
                return false;
            }
        }
        return true;
    }

    /**
     * Maps source register numbers onto target numbers, keeping their spacing from the first key
     * visited. Example: keys visited as 3, 5, 6 with target top 10 and maximum 12 give 3→10, 5→12
     * and 6→"" because 13 is over the maximum.
     */
    private void updateRegisterNoConvMap(BrowserLayoutClipboard clipboard, RegisterList pasteList, int pasteTopIndex){

        clipboard.clearPasteSelectValueList();

        int        srcTopRegisterNo = -1;
        int        offset           = 0;
        int        pasteTopRegisterNo= pasteList.getRegisterNoFromListIdx(pasteTopIndex);
        int        pasteRegisterNo;
        // The maximum comes from the clipboard's register utility, not from the target list.
        int        maxRegisterNo    = clipboard.registerUtil.getMaxRegisterNo(clipboard.registerUtil.getUtilTypeName());

        // Only existing keys are overwritten, so the map's structure does not change while its key
        // set is being iterated.
        for(int srcNo : clipboard.registerNoConvMap.keySet()){
            if(srcTopRegisterNo == -1){
                srcTopRegisterNo = srcNo;
                offset = 0;
            } else {
                offset = srcNo - srcTopRegisterNo;
            }
            pasteRegisterNo = pasteTopRegisterNo + offset;
            if(pasteRegisterNo<=maxRegisterNo){
                clipboard.registerNoConvMap.put(srcNo, Integer.toString(pasteRegisterNo));
            } else {
                clipboard.registerNoConvMap.put(srcNo, "");
            }
        }
    }

    /**
     * True only when every target number is non-blank and in the target list's unused numbers. The
     * values come from updateRegisterNoConvMap, so they are blank or numeric and new Integer does
     * not throw here. An empty map also gives true.
     */
    private boolean isNonUseRegisterNo(BrowserLayoutClipboard clipboard, RegisterList pasteList){
        List<Integer> nonUseRegisterNoList = pasteList.getNonUseRegisterNos();
        for(String pasteRegisterNo : clipboard.registerNoConvMap.values()){
            if(StringUtil.isEmpty(pasteRegisterNo)){
                return false;
            }
            if(!nonUseRegisterNoList.contains(new Integer(pasteRegisterNo))){
                return false;
            }
        }
        return true;
    }

    /**
     * Shows one editable row per source register number, filled with the proposed target, which is
     * blank when it was beyond the maximum. It also offers overwrite or skip, and starts the copy
     * with the edited numbers once they pass validation.
     */
    private void showInputRegisterNoDialog(final BrowserLayoutClipboard clipboard,
    		final String pasteBaseFolder, final List<Integer> useRegisterNoList ) {
      String registerKey = clipboard.getCategoryName();
      RegisterUtilInterface checker = RegisterFileUtil.getChecker(registerKey);
      // The accepted range comes from the checker for the clipboard's category and is shown in the
      // title and enforced by the validation below.
      final int registerMinNo = checker.getMinRegisterNo(registerKey);
      final int registerMaxNo = checker.getMaxRegisterNo(registerKey);

      VerticalLayout basePane = new VerticalLayout();
        String title = String.format(MessageConst.getMessage(ID.MSG_INPUT_REGISTER_NUMBER)
                ,registerMinNo, registerMaxNo);
        basePane.addComponent(new Label(title));

        VerticalLayout inputPane = new VerticalLayout();
        inputPane.setMargin(true);
        inputPane.setSizeFull();
        basePane.addComponent(inputPane);
        basePane.setSizeFull();
        basePane.setMargin(true);
        basePane.setSpacing(true);

        // TreeMap keeps the rows in ascending source-number order, so validation messages and the
        // write-back follow that order.
        final Map<Integer, TextField> toNoEditMap = new TreeMap<Integer, TextField>();
        Table table = new Table();
        inputPane.addComponent(table);
        table.setPageLength(5);
        table.setSizeFull();
        table.setSelectable(false);
        table.addContainerProperty(REGISTER_COPY_DIAG_SRC_COL, Integer.class, null);
        table.addContainerProperty(REGISTER_COPY_DIAG_TARGET_COL, TextField.class, null);

        HorizontalLayout radioPane = new HorizontalLayout();
        final OptionGroup renameOption = new OptionGroup(MessageConst.getMessage(ID.MSG_RENAME_OPTION_LABEL));
        // Null selection is disabled so one rename choice is always selected.
        renameOption.setNullSelectionAllowed(false);
        renameOption.addItems(new Object[]{OVERWRITE, SKIP});
        renameOption.setValue(OVERWRITE);
        renameOption.addValueChangeListener(new Property.ValueChangeListener() {
            public void valueChange(ValueChangeEvent event) {
            }
        });
        radioPane.addComponent(renameOption);
        basePane.addComponent(radioPane);

        TextField baseField = null;
        int itemNo = 1;
        for(Integer fromNo : clipboard.registerNoConvMap.keySet()){
            TextField toNoEdit = new TextField();
            if(baseField == null){
              baseField = toNoEdit;
            }
            toNoEditMap.put(fromNo, toNoEdit);
            // Three characters bound the input. The range check below still applies after that.
            toNoEdit.setMaxLength(3);
            String toNo = clipboard.registerNoConvMap.get(fromNo);
            toNoEdit.setValue(toNo);
            table.addItem(new Object[]{fromNo, toNoEdit},new Integer(itemNo++));
        }
        Dialog dialog = new Dialog(basePane, new OkCancelClickListener(){

            @Override
            public String getOkPreCheckErrorMessage() {
            	// Collects every problem before returning, so the user sees them all at once: one
            	// line per invalid or out-of-range row, naming its source number, then one
            	// duplicate line. Example: inputs "7", "7", "x" give a format error for the third
            	// row plus the duplicate message. Blank inputs also count as duplicates of each
            	// other. The result is empty when all rows pass.
            	boolean isDupError = false;
                Set<String> dupCheck = new HashSet<String>();
                String warnMsg = "";
                for(Integer fromNo : toNoEditMap.keySet()){
                    TextField toNoEdit = toNoEditMap.get(fromNo);
                    String inpNo = toNoEdit.getValue().trim();
                    if(dupCheck.contains(inpNo)){
                        isDupError = true;
                    } else {
                        dupCheck.add(inpNo);
                    }

                    if( StringUtil.isEmpty(inpNo) || (!StringUtil.isNumber(inpNo))){
                        if(!StringUtil.isEmpty(warnMsg)){
                            warnMsg += "\n";
                        }
                        warnMsg += String.format(MessageConst.getMessage(ID.MSG_REGISTER_FORMAT_ERROR),(fromNo));
                    } else {
                        int no = Integer.parseInt(inpNo);
                        if(( no < registerMinNo) || (no > registerMaxNo )){
                            if(!StringUtil.isEmpty(warnMsg)){
                                warnMsg += "\n";
                            }
                            warnMsg += String.format(MessageConst.getMessage(ID.MSG_REGISTER_RANGE_ERROR),(fromNo));
                        }
                    }
                }
                if(isDupError){
                    if(!StringUtil.isEmpty(warnMsg)){
                        warnMsg += "\n";
                    }
                    warnMsg += MessageConst.getMessage(ID.MSG_REGISTER_DUPLCATE_ERROR);
                }
                return warnMsg;
            }

            @Override
            public boolean doOKClickEvent() {
                // Writes the edited numbers back into registerNoConvMap by source number,
                // replacing the proposed mapping before the copy starts.
                clipboard.clearPasteSelectValueList();
                for(Integer fromNo : toNoEditMap.keySet()){
                    String toNo = toNoEditMap.get(fromNo).getValue().trim();
                    clipboard.registerNoConvMap.put(fromNo, toNo);
                }
                String selectOption = (String)renameOption.getValue();
                RenameOption option = RenameOption.OVERWRITE;
                if(OVERWRITE.equals(selectOption)){
                    option = RenameOption.OVERWRITE;
                } else {
                    option = RenameOption.SKIP;
                }
                showProgressCopyDialog(clipboard, pasteBaseFolder, true, useRegisterNoList, option);
                return true;
            }
            @Override
            public void doCancelClickEvent() {
                // Cancel only repaints the target list. The clipboard keeps its content and
                // mapping.
                clipboard.pasteListIf.requestRepaint();
            }
        }, Buttons.OKCancel, MessageConst.getMessage(ID.LABEL_ACTION_COPY), baseField);
        dialog.setStyleName("Dialog");
        UI ui = UI.getCurrent();
        ui.addWindow(dialog);
    }

    /**
     * Asks whether existing files under the target folder are overwritten or skipped, then starts
     * the copy with the chosen option. The only call site passes isRegisterCopy false and a null
     * number list.
     */
    private void showExecutePasteDialog(final BrowserLayoutClipboard clipboard,
    		final String pasteBaseFolder, final boolean isRegisterCopy, final List<Integer> useRegisterNoList ) {

        VerticalLayout basePane = new VerticalLayout();
        String pasteListLabel = myBwLayout.getListDispLabel(clipboard.getPasteListType());
        basePane.addComponent(new Label(String.format(MessageConst.getMessage(ID.MSG_CONFIRM_COPY),pasteListLabel)));

        HorizontalLayout inputPane = new HorizontalLayout();
        basePane.addComponent(inputPane);
        basePane.setMargin(true);
        basePane.setSpacing(true);
        HorizontalLayout radioPane = new HorizontalLayout();
        final OptionGroup renameOption = new OptionGroup(MessageConst.getMessage(ID.MSG_RENAME_OPTION_LABEL));
        renameOption.addItems(new Object[]{OVERWRITE, SKIP});
        renameOption.setValue(OVERWRITE);
        radioPane.addComponent(renameOption);
        radioPane.setSizeFull();
        basePane.addComponent(radioPane);
        final Dialog dialog = new Dialog(basePane, new OkCancelClickListener(){

            @Override
            public String getOkPreCheckErrorMessage() {
                return null;
            }

            @Override
            public boolean doOKClickEvent() {
                String selectOption = (String)renameOption.getValue();
                RenameOption option = RenameOption.OVERWRITE;
                if(OVERWRITE.equals(selectOption)){
                    option = RenameOption.OVERWRITE;
                } else {
                    option = RenameOption.SKIP;
                }
                showProgressCopyDialog(clipboard, pasteBaseFolder, isRegisterCopy, useRegisterNoList, option);
                return true;
            }
            @Override
            public void doCancelClickEvent() {
                clipboard.pasteListIf.requestRepaint();
            }
        }, Buttons.OKCancel, MessageConst.getMessage(ID.LABEL_ACTION_COPY), renameOption);
        dialog.setStyleName("Dialog");
        UI ui = UI.getCurrent();
        ui.addWindow(dialog);
    }

    /** プログレスダイアログを表示してコピーを行う
     *  ダイアログ終了時、呼び出し元のコピー先リストをreloadListする
     * */
    private void showProgressCopyDialog(final BrowserLayoutClipboard clipboard,
            final String pasteBaseFolder, final boolean isRegisterCopy, final List<Integer> useRegisterNoList, final RenameOption option) {

        // The progress dialog can be left only through its Cancel button, because the close box is
        // hidden and Esc is disabled. Cancel calls setCopyCancel on the clipboard and repaints the
        // target.
        VerticalLayout barLayout  = new VerticalLayout();

        final Label msg = new Label(MessageConst.getMessage(ID.MSG_COPYING));
        barLayout.addComponent(msg);

        final ProgressBar bar = new ProgressBar(0f);
        barLayout.addComponent(bar);

        final Dialog dialog = new Dialog(barLayout, new CancelClickListener(){
            @Override
            public String getOkPreCheckErrorMessage() {
                return null;
            }
            @Override
            public void doCancelClickEvent() {
                clipboard.setCopyCancel();
                clipboard.pasteListIf.requestRepaint();
            }
        }, Buttons.Cancel
        , MessageConst.getMessage(ID.CAPTION_PROGRESS), CloseBox.HIDDEN, EscKeyAction.DISABLE);

        dialog.setStyleName("Dialog");

        final UI ui = UI.getCurrent();
        ui.addWindow(dialog);

        // The copy runs off the request thread, so this call returns and the bar passed in can be
        // updated during the copy. Any exception is logged and only marks the run as failed.
        new Thread() {
            public void run() {
                boolean isError = false ;
                try {
                        clipboard.actionPaste(pasteBaseFolder, isRegisterCopy, option, useRegisterNoList, ui, bar);
                } catch(Exception e){
                    logger.info(LogMarkerId.INFO, e.toString());
                    isError = true;
                }
                // The anonymous Runnable can capture only a final or effectively final variable,
                // and isError is reassigned above, so its value is copied here.
                final boolean isError2 = isError;
                // Vaadin components must be changed under the session lock, which UI.access takes
                // for a background thread. The list reload and closing the dialog happen on both
                // success and failure. The error dialog follows only on failure.
                ui.access(new Runnable(){
                        public void run(){
                    myBwLayout.reloadList( clipboard.getPasteListType(), clipboard.getPasteSelectValueList(), clipboard.getSrcSelectValueList(), clipboard.getPastePanelId());
                    dialog.close();
                    ui.removeWindow(dialog);
                    if(isError2){
                        String msg = MessageConst.getMessage(MessageConst.ID.MSG_FILE_ACCESS_ERROR);
                        Dialog dialog = new Dialog(msg ,new Dialog.OKClickListener(){
                            @Override
                            public boolean doOKClickEvent() {
                                return true;
                            }
                            @Override
                            public String getOkPreCheckErrorMessage() {
                                return null;
                            }
                        },Buttons.OK, MessageConst.getMessage(ID.CAPTION_ERROR_DIALOG));
                        dialog.setStyleName("Dialog");
                        ui.addWindow(dialog);
                    }
                        }
                    });
            }
        }.start();
    }
}
