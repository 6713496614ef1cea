/*
 * Shows frame-memory files from several folders as one sorted list of display names, and files
 * that share a display name become one row. setupTableContainer filters each folder for .sfh, .sfa
 * and .sfm files and records every match under its display name in labelToFileListMap. getItemPath
 * and getSelectionList use that map to turn a selected name back into the files behind it.
 * getNewPath builds a renamed path that keeps the old prefix character and extension.
 */
package com.draratro.mdm.gui.filelist;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.thumbnail.FmemThumbnail;
import com.draratro.mdm.gui.common.BrowserLayoutConst;
import com.draratro.mdm.gui.filelist.clipboard.ClipBoardManager;
import com.draratro.mdm.gui.filelist.event.common.DeleteController;
import com.draratro.mdm.gui.filelist.event.common.RenameController;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;
import com.vaadin.data.util.IndexedContainer;
import com.vaadin.event.Action;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FmemFileList extends FileList {
	protected static CustomLogger      logger = new CustomLogger(FmemFileList.class);

	protected BrowserLayout parent;

	protected FmemThumbnailList thumbnailList;

	/**
	 * Maps each display name to the absolute paths of all files that produced it; clearListExtData
	 * empties it and setupTableContainer fills it.
	 */
	private Map<String, List<String>> labelToFileListMap = new HashMap<String, List<String>>();

	public FmemFileList(BrowserLayout myBwLayout, int paneId) {
		super(myBwLayout, new ClipBoardManager(myBwLayout), paneId, BrowserOnePane.ListType.FM_FILE_LIST);
		InitHandler();
	}

	public FmemFileList(BrowserLayout myBwLayout, ClipBoardManager controller, int paneId) {
		super(myBwLayout, controller, paneId, BrowserOnePane.ListType.FM_FILE_LIST);
		InitHandler();
	}

	private void InitHandler(){
		this.setDeleteEventHandler(new DeleteController(this.myBwLayout, this.myPaneId));
		this.setRenameEventHandler(new RenameController(this.myBwLayout, this.myPaneId));
	}

	public void setParent(BrowserLayout parent) {
		this.parent = parent;
	}

	public void setThumbnailList(FmemThumbnailList thumbnailList) {
		this.thumbnailList = thumbnailList;
	}

	public FmemThumbnailList getThumbnailList() {
		return this.thumbnailList;
	}

	@Override
	protected void clearNext() {
		super.clearNext();
		if (this.thumbnailList != null) {
			this.thumbnailList.update();
		}
	}

	@Override
	public void setBasePath() {
		this.basePath = null;
		if (this.path != null) {
			// The base path is the folder above path, e.g. path /data/fm gives /data.
			this.basePath = new File(this.path).getParent();
		}
	}

	@Override
	public List<String> getSelectionList() {
		if (this.selectionList == null) {
			return null;
		}

		List<String> paths = new ArrayList<String> ();
		// Each named row adds the matching files found one folder level below this.path; rows
		// without a name are skipped.
		for (int srcIndex : this.selectionList) {
			String name = getContainerValue(srcIndex, "name");
			if(name != null) {
				addPathToPathList(paths, this.path, name);
			}
		}
		return paths;
	}

	@Override
	public List<String> getItemPath(int index) {
		String dispName = getContainerValue(index, "name");
		if (dispName == null) {
			return null;
		}

		// An unknown label gives an empty list, while a row with no name gives null; a known label
		// returns the stored list itself, not a copy.
		if (labelToFileListMap.containsKey(dispName) == false) {
			return new ArrayList<String>();
		}

		return labelToFileListMap.get(dispName);
	}

	/**
	 * Scans the immediate subfolders of basePath1 and keeps files whose absolute path is recorded
	 * for the label, building the added path from basePath1 and the two names; a non-directory
	 * basePath1 adds nothing.
	 */
	private void addPathToPathList(List<String> paths, String basePath1, String name) {
		File baseFolder = new File(basePath1);
		if (!baseFolder.isDirectory()) {
			return;
		}

		for (File next : baseFolder.listFiles()) {
			File[] files = next.listFiles();
			if (!next.isDirectory() || files == null) {
				continue;
			}

			for (File file : files) {
				if (labelToFileListMap.get(name).contains(file.getAbsolutePath()) == false) {
					continue;
				}

				paths.add(basePath1 + File.separator + next.getName() + File.separator + file.getName());
			}
		}
	}

	@Override
	protected void clearListExtData() {
		this.labelToFileListMap.clear();
	}

	@Override
	protected IndexedContainer setupTableContainer(Collection<File> folders) {

		// The TreeMap sorts the names and keeps the first path seen for each name as that row's
		// path.
		TreeMap<String, String> sortMap = new TreeMap<String, String>();

		for (File folder : folders) {
			if ( ! folder.exists()) {
				continue;
			}

			if ( ! folder.isDirectory()) {
				continue;
			}

			File[] files = folder.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					String lowername = pathname.getName().toLowerCase();

					// .sfh names need at least one character before the first dot and are not
					// checked for being regular files, e.g. "a.sfh" passes while ".sfh" fails.
					if (lowername.endsWith(".sfh")) {
						if (lowername.length() >= 5
								&& lowername.indexOf('.') >= 1) {
							return true;
						}
						return false;
					}

					if ( (lowername.endsWith(".sfa") || lowername.endsWith(".sfm")) == false) {
						return false;
					}

					if ( ! pathname.isFile()) {
						return false;
					}

					// .sfa and .sfm names need a prefix character plus at least one more before
					// the first dot, e.g. "xA.sfa" passes (dot at 2) and "x.sfa" fails.
					if (lowername.length() < 6
							|| lowername.indexOf('.') < 2) {
						return false;
					}

					return true;
				}
			});

			if (files == null) {
				continue;
			}

			for (File file : files) {
				String dispName = this.getDisplayName(file);
				if (labelToFileListMap.containsKey(dispName) == false) {
					labelToFileListMap.put(dispName, new ArrayList<String>());
				}
				// Every match is recorded, so same-named files in different folders all stay
				// reachable through getItemPath.
				labelToFileListMap.get(dispName).add(file.getAbsolutePath());
				if (sortMap.containsKey(dispName) == false) {
					sortMap.put(dispName, file.getAbsolutePath());
					// A thumbnail is requested once per display name, for the first file found
					// with it.
					if(BrowserLayoutConst.UseThumbnailThread == true) {
						FmemThumbnail.callGenerateThumbnail(file);
					}
				}
			}
		}

		return setListContainer(sortMap);
	}

	@Override
	protected void updateBrowserLayout() {
		if (this.path != null) {
			this.myBwLayout.setThumbnailButtonEnabled(true, this.myPaneId);
		} else {
			this.myBwLayout.setThumbnailButtonEnabled(false, this.myPaneId);
		}
	}

	@Override
	protected Action[] getContextMenuItemList(Object sender, Object target) {
		return new Action[] { ACTION_COPY, ACTION_PASTE, ACTION_RENAME, ACTION_DELETE };
	}

	@Override
	public String getDisplayName(File file ){
		// The name is cut at the first dot, and .sfa/.sfm names also lose their first character,
		// e.g. "xSCENE.sfa" and "SCENE.sfh" both show as "SCENE".
		String name = file.getName();
		int pos = name.indexOf('.');
		String dispName = "";
		if(name.toLowerCase().endsWith(".sfh")){
			dispName = name.substring(0, pos);
		}else{
			dispName = name.substring(1, pos);
		}
		return dispName ;
	}

	@Override
	public String getNewPath(String path, String name){
		// Everything from the first dot onward is kept; .sfa/.sfm names regain their first
		// character and the new name is cut to MAX_NAME_LENGTH, e.g. ".../xOLD.sfa" with "NEW"
		// gives ".../xNEW.sfa", while .sfh names are used uncut.
		File src = new File(path);
		String orgName = src.getName();
		String first = orgName.substring(0,1);
		int pos = orgName.indexOf('.');;
		String orgName2 = orgName.substring(pos);
		String newPath ="";
		if(orgName.toLowerCase().endsWith(".sfh")){
			newPath = src.getParent() + File.separator + name + orgName2;
		}else if(name.length() > MAX_NAME_LENGTH){
			newPath = src.getParent() + File.separator + first + name.substring(0, MAX_NAME_LENGTH) +orgName2;
		}else{
			newPath = src.getParent() + File.separator + first + name +orgName2;
		}
		return newPath;
	}
}
