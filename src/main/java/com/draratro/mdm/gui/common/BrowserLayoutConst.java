/*
 * Constants for the browser layout: six level numbers, pane captions, folder labels paired with
 * upper-case folder names, a display separator, a time pattern and three memory file extensions. A
 * few mutable tunables are read from application properties when the class is first initialized.
 */
package com.draratro.mdm.gui.common;

import com.draratro.mdm.common.config.AppConfig;

public class BrowserLayoutConst {
	
	/**
	 * Consecutive integers, 1 through 6.
	 */
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int LEVEL_4 = 4;
	public static final int LEVEL_5 = 5;
	public static final int LEVEL_6 = 6;
	
	/**
	 * Caption text for the browser's panes and lists.
	 */
	public static final String LABEL_ISLAND = "Island";
	public static final String LABEL_SWITCHER = "Switcher";
	public static final String LABEL_FOLDER = "Folder";
	public static final String LABEL_CATEGORY = "Category";
	public static final String LABEL_FM_FOLDER = "FM Folder";
	public static final String LABEL_FM_FILE_LIST = "FM File List";
	public static final String LABEL_SUB_CATEGORY_LIST = "Sub Category";
	public static final String LABEL_REGISTER_LIST = "File List";
	public static final String LABEL_THUMBNAIL_LIST = "Thumbnail List";

	/**
	 * Caption for the 1 to 250 range of DEV/PBUS effects.
	 */
	public static final String EFFECT_DEV_PBUS_1_250_FOLDER_LABEL
										= "DEV/PBUS Effect 1-250";
	
	/**
	 * Most entries come in pairs: a *_LABEL holds display text and a *_NAME holds an upper-case
	 * folder name, for example "User Setup" and "USRSETUP".
	 */
	public static final String USER_SETUP_FOLDER_LABEL
										= "User Setup";
	public static final String USER_SETUP_FOLDER_NAME
										= "USRSETUP";
	public static final String KEY_SNAPSHOT_FOLDER_NAME
										= "KSNAP";	//Key Snap Shot
	public static final String KEY_SNAPSHOT_FOLDER_LABEL
										= "Key Snapshot";
	public static final String DME_SNAPSHOT_FOLDER_NAME
										= "DSNAP";	//DME Snap Shot
	public static final String DME_SNAPSHOT_FOLDER_LABEL
										= "DME Snapshot";
	public static final String WIPE_SNAPSHOT_FOLDER_NAME
										= "WSNAP";	//Wipe Snap Shot
	public static final String WIPE_SNAPSHOT_FOLDER_LABEL
										= "Wipe Snapshot";
	public static final String MENU_MACRO_FOLDER_NAME = "MENUMACRO";
	public static final String MENU_MACRO_FOLDER_LABEL = "Menu Macro";
	//Effect1-99
	public static final String EFFECT_1_99_FOLDER_LABEL = "Effect 1-99";
	public static final String EFFECT_DME_101_199_FOLDER_LABEL = "User DME Wipe 101-199";
	public static final String EFFECT_DME_201_299_FOLDER_LABEL = "User DME Wipe 201-299";
	public static final String EFFECT_DME_301_399_FOLDER_LABEL = "User DME Wipe 301-399";
	
	/**
	 * Spaces on both sides of the colon, so "A" and "B" joined by it give "A : B".
	 */
	public static final String REGISTER_DSP_SPLITTER = " : ";
	/**
	 * SimpleDateFormat-style pattern: minute precision on a 24-hour clock, with no seconds.
	 */
	public static final String TIME_FORMAT = "yyyy/MM/dd HH:mm";
	
	/**
	 * The leading dot is part of each extension, so names can be matched with endsWith without
	 * adding a dot.
	 */
	public static final String FMEM_FILE_EXT1 = ".sfa";
	public static final String FMEM_FILE_EXT2 = ".sfm";
	public static final String FMEM_FILE_EXT3 = ".sfh";
	
	public static final String SETUP_FOLDER_LABEL = "Setup";
	public static final String SETUP_FOLDER_NAME = "SETUP";
	public static final String INITIAL_STATUS_FOLDER_LABEL = "Initial Status";
	public static final String INITIAL_STATUS_FOLDER_NAME = "INITSTAT";
	public static final String KEY_MEMORY_FOLDER_LABEL = "Key Memory";	//Key Memory
	public static final String KEY_MEMORY_FOLDER_NAME = "KEYMEM";
	
	/*** Video Processor Memory ***/
	public static final String VIDEO_PROC_MEMORY_FOLDER_LABEL = "Video Proc Memory";	//Video Proc Memory
	public static final String VIDEO_PROC_MEMORY_FOLDER_NAME = "VPROCMEM";
	
	public static final String EFFECT_FOLDER_LABEL = "Effect";			//Effect
	public static final String EFFECT_FOLDER_NAME = "EFFECT";
	public static final String SNAPSHOT_FOLDER_LABEL = "Snapshot";		//Snapshot
	public static final String SNAPSHOT_FOLDER_NAME = "SNAPSHOT";
	
	//Shotbox / Macro / Macro Attach
	public static final String SHOTBOX_FOLDER_LABEL = "Shotbox";
	public static final String SHOTBOX_FOLDER_NAME = "SHOTBOX";
	public static final String MACRO_FOLDER_LABEL = "Macro";
	public static final String MACRO_FOLDER_NAME = "MACRO";
	public static final String MACRO_ATTACH_FOLDER_LABEL = "Macro Attach";
	public static final String MACRO_ATTACH_FOLDER_NAME = "MACROATC";
	
	/**
	 * Not final, so these values can be changed at run time, unlike the constants above.
	 */
	public static int FOLDER_ICON_WIDTH = 22;
	/**
	 * Maximum name lengths: 8 characters for a register name and 32 for an sfh register name.
	 */
	public static int REGISTER_NAME_MAX_LENGTH = 8;
	public static int REGISTER_SFH_MAX_NAME_LENGTH = 32;
	/**
	 * Read once when the class is first initialized, so later property changes do not affect them.
	 * The defaults are true for the thumbnail thread and 4 threads.
	 */
	public static boolean UseThumbnailThread = AppConfig.getPropertyBool("USE_THUMBNAIL_THREAD", true);
	public static int FixedThreadCount = AppConfig.getPropertyInt("FIXED_THREAD_COUNT", 4);
	
	/**
	 * The two choices, OVERWRITE and SKIP.
	 */
	public static enum RenameOption
	{
		OVERWRITE,
		SKIP
	}
}
