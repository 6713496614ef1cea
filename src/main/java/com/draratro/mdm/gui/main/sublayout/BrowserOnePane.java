/*
 * Builds one browser pane of the main screen out of Vaadin components and switches it between a
 * detail layout, a thumbnail layout and a register layout. The constructor creates one list object
 * for every ListType, links them into a next-list chain and stores them in viewListMap.
 * createOnePane then wraps each list in a labelled layout, records labels, buttons and wrappers in
 * componentMap, and nests them in three horizontal split panels. createOnePane must run before
 * changeLayout, initLayoutSize and the visibility or enable helpers, because those methods read
 * componentMap and the split-panel fields it fills. lastLayoutType, the saved split sizes and the
 * thumbnail flags carry state from one layout switch to the next.
 */
package com.draratro.mdm.gui.main.sublayout;

import com.draratro.mdm.common.config.AppConfig;
import com.draratro.mdm.common.config.SwitcherInfo;
import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.gui.MdmGUI;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.filelist.CategoryList;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.filelist.FmemFileList;
import com.draratro.mdm.gui.filelist.FmemFolderList;
import com.draratro.mdm.gui.filelist.FmemThumbnailList;
import com.draratro.mdm.gui.filelist.FolderList;
import com.draratro.mdm.gui.filelist.IslandList;
import com.draratro.mdm.gui.filelist.ListObjectInterface;
import com.draratro.mdm.gui.filelist.RegisterList;
import com.draratro.mdm.gui.filelist.SubCategoryList;
import com.draratro.mdm.gui.filelist.SwitcherList;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.draratro.mdm.gui.main.BrowserLayout.LayoutType;
import com.draratro.mdm.gui.main.event.BrowserLayout.GetDataButtonController;
import com.draratro.mdm.gui.main.event.BrowserLayout.ThumbnailButtonController;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeButton;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  メイン画面・ブラウザ部レイアウト
 *
 */
public class BrowserOnePane implements Serializable {
    protected static CustomLogger logger = new CustomLogger(BrowserOnePane.class);

	/**
	 * Identifies each list a pane holds; after construction viewListMap has exactly one list for
	 * every constant here, so lookups by ListType never miss.
	 */
	public enum ListType {
		ISLAND,
	    SWITCHER,
	    FOLDER,
	    CATEGORY,
	    FM_FOLDER,
	    FM_FILE_LIST,
	    SUB_CATEGORY_LIST,
	    REGISTER_LIST,
	    THUMBNAL_LIST
	};

	/**
	 * Keys for componentMap; the NAME_PANEL ids hold a list's title Label, and the PANEL ids hold
	 * the vertical layout that wraps the label and the list.
	 */
	public enum ComponentId {
		GET_DATA_BUTTON,
		LAST_MODIFIED_DATE_LABEL,
		LAST_MODIFIED_DATE,
	    DISP_DETAIL_BUTTON,
	    DISP_THUMBNAIL_BUTTON,
	    ISLNAD_LIST_NAME_PANEL,
	    ISLNAD_LIST_PANEL,
	    SWITCHER_LIST_NAME_PANEL,
	    SWITCHER_LIST_PANEL,
	    FOLDER_LIST_NAME_PANEL,
	    FOLDER_LIST_PANEL,
	    CATEGORY_LIST_NAME_PANEL,
	    CATEGORY_LIST_PANEL,
	    SUB_CATEGORY_LIST_NAME_PANEL,
	    SUB_CATEGORY_LIST_PANEL,
	    FM_FOLDER_LIST_NAME_PANEL,
	    FM_FOLDER_LIST_PANEL,
	    FM_FILE_LIST_NAME_PANEL,
	    FM_FILE_LIST_PANEL,
	    THUMBNAL_LIST_NAME_PANEL,
	    THUMBNAL_LIST_PANEL,
	    REGISTER_LIST_NAME_PANEL,
	    REGISTER_LIST_PANEL
	};

	/** パネルID */
	private int paneId = 0;

	/**
	 * Owning layout passed to every list and click controller, and also told about each list label
	 * and asked to reset tab order after layout switches.
	 */
	BrowserLayout baseLayout = null;

	/** base Panel */
	Panel basePanel = null;

	/** サムネイル有効状態 */
	private boolean isThumbnailMode = false;

	/** サムネイル更新が必用か */
	private boolean needThumbnailUpdate = true;

	/**
	 * Created once per pane and handed out by reference, so every caller of getSwitcherInfo shares
	 * this one instance.
	 */
	private SwitcherInfo switcherInfo = new SwitcherInfo();

	/** リストタイプの文字列⇔Enum変換マップ */
	private static Map<String, ListType> listTypeMap = null;

	/** リストタイプから表示用名称へのマップ */
	private static Map<ListType, String> listTypeToDispNameMap = null;

	public SwitcherInfo getSwitcherInfo() {
		return switcherInfo;
	}

    /**
     * Lazily builds the display-name to enum map on first call; synchronized so concurrent first
     * calls cannot both build it, and an unknown name returns null.
     */
    public static synchronized ListType convListNameToType(String listName) {
        if (listTypeMap == null) {
            // 文字列⇔Enum変換マップの初期化
            listTypeMap = new HashMap<String, ListType>();
            listTypeMap.put("Island",         ListType.ISLAND);
            listTypeMap.put("Switcher",       ListType.SWITCHER);
            listTypeMap.put("Folder",         ListType.FOLDER);
            listTypeMap.put("Category",       ListType.CATEGORY);
            // The keys match the names passed to setLevel in initOnePane, so a list's level name
            // converts back to its ListType here.
            listTypeMap.put("FM Folder",          ListType.FM_FOLDER);
            listTypeMap.put("FM File List",        ListType.FM_FILE_LIST);
            listTypeMap.put("Sub Category",          ListType.SUB_CATEGORY_LIST);
            listTypeMap.put("File List",       ListType.REGISTER_LIST);
            listTypeMap.put("Thumbnail List",     ListType.THUMBNAL_LIST);
        }

        // Names are case sensitive and must match exactly, for example "FM Folder" gives FM_FOLDER
        // while "FM folder" gives null.
        return listTypeMap.get(listName);
    }

    /**
     * Matches the enum constant name rather than the display name, for example "SUB_CATEGORY_LIST"
     * gives SUB_CATEGORY_LIST; unlike valueOf it throws a checked Exception.
     */
    public static ListType convListTypeToTypeString(String typeString) throws Exception {
        for (ListType lt : ListType.values()) {
            if (lt.toString().equals(typeString)) {
                return lt;
            }
        }
        // Reached for any unmatched string, null included, because equals(null) is false for every
        // constant.
        throw new Exception("ListType不正.");
    }

    /**
     * Lazily builds the enum to display-name map under the class lock, the same way
     * convListNameToType builds its reverse map.
     */
    public static synchronized String convListTypeToDispName(ListType listType) {
        if (listTypeToDispNameMap == null) {
            // Enum→表示用名称マップの初期化
            listTypeToDispNameMap = new HashMap<ListType, String>();
            listTypeToDispNameMap.put(ListType.ISLAND,         "Island");
            listTypeToDispNameMap.put(ListType.SWITCHER,       "Switcher");
            listTypeToDispNameMap.put(ListType.FOLDER,         "Folder");
            listTypeToDispNameMap.put(ListType.CATEGORY,       "Category");
            listTypeToDispNameMap.put(ListType.FM_FOLDER,          "FM Folder");
            listTypeToDispNameMap.put(ListType.FM_FILE_LIST,        "FM File List");
            listTypeToDispNameMap.put(ListType.SUB_CATEGORY_LIST,          "Sub Category");
            listTypeToDispNameMap.put(ListType.REGISTER_LIST,       "File List");
            // The thumbnail list shows the same title as the FM file list, so converting this name
            // back with convListNameToType yields FM_FILE_LIST, not THUMBNAL_LIST.
            listTypeToDispNameMap.put(ListType.THUMBNAL_LIST,     "FM File List");
        }
        return listTypeToDispNameMap.get(listType);

    }

    /**
     * Chains the two conversions, for example "THUMBNAL_LIST" goes to THUMBNAL_LIST and then to
     * "FM File List".
     */
    public static String getListLabelFromTypeString(String typeString){
        try {
            ListType listType = convListTypeToTypeString(typeString);
            return convListTypeToDispName(listType);
        } catch (Exception e) {
            // ListTypeでのパースに失敗
        }
        // An unparsable type string yields an empty label instead of an exception.
        return "";
    }

	/** 更新が必用なリスト */
	private List<FileList> viewListToUpdate = new ArrayList<FileList>();

	/** 表示リスト（キー：ListType、値：リスト） */
	private Map<ListType, ListObjectInterface> viewListMap = new HashMap<ListType, ListObjectInterface>();

	/** ファイルリスト表示パネル */
	private HorizontalSplitPanel fileListDispPanel = null;

	/** サブカテゴリ表示パネル */
	private HorizontalSplitPanel subFolderDispPanel = null;

	/** フォルダ表示パネル */
	private HorizontalSplitPanel folderDispPanel = null;

	/**
	 * Starts as None so that the first changeLayout call for any of the three layouts never takes
	 * an early return.
	 */
	private BrowserLayout.LayoutType lastLayoutType = BrowserLayout.LayoutType.None;

	// Componenマップ（キー：ComponentId、値：コンポーネント）
	private Map<ComponentId, AbstractComponent> componentMap = new HashMap<ComponentId, AbstractComponent>();


	// サムネイルボタンが保持しているID
	private ComponentId[] thumbnailButtonIds = new ComponentId[] { ComponentId.DISP_DETAIL_BUTTON, ComponentId.DISP_THUMBNAIL_BUTTON};


	/**
	 *  コンストラクタ
	 */
	public BrowserOnePane(BrowserLayout baseLayout, int panelId) {
		// Both fields must be set before Init, because every list built there receives baseLayout
		// and paneId.
		this.paneId = panelId;
		this.baseLayout = baseLayout;
		Init();
	}

	/**
	 *  初期化処理
	 */
	private void Init() {
		initController();

		initOnePane();
	}

	/**
	 *  コントローラ初期化処理
	 */
	private void initController() {
	}

	private void addViewListMap(ListType listKey, ListObjectInterface fileList) {
		viewListMap.put(listKey, fileList);
	}

	public ListObjectInterface getViewListItem(ListType listKey) {
		return viewListMap.get(listKey);
	}

	/**
	 * Gives callers the FileList view of a list; the thumbnail list is not a FileList here, so it
	 * and any absent key return null.
	 */
	public FileList getFileList(ListType listKey) {
		ListObjectInterface list = getViewListItem(listKey);
		if (list != null && !(list instanceof FmemThumbnailList)) {
			return (FileList)list;
		}
		return null;
	}

	/**
	 * Builds all nine list objects with this pane's id; their tables and components are placed on
	 * screen later by createOnePane.
	 */
	private void initOnePane() {
		IslandList listIsland = new IslandList(baseLayout, paneId);
		SwitcherList listSwitcher = new SwitcherList(baseLayout, paneId);
		FolderList listFolder = new FolderList(baseLayout, paneId);
		CategoryList listCategory = new CategoryList(baseLayout, paneId);
		FmemFolderList listFmemFolder = new FmemFolderList(baseLayout, paneId);
		FmemFileList listFmemFile = new FmemFileList(baseLayout, paneId);
		SubCategoryList listSubCategory = new SubCategoryList(baseLayout, paneId);
		RegisterList listRegister = new RegisterList(baseLayout, paneId);

		FmemThumbnailList listThumbnailList = new FmemThumbnailList(baseLayout, paneId);

	    // Links the FM file list and the thumbnail list in both directions, so either can reach
	    // the other's data.
	    listFmemFile.setParent(baseLayout);
	    listFmemFile.setThumbnailList(listThumbnailList);
	    listThumbnailList.setBaseList(listFmemFile);

	    // The FM folder list takes the category list as its parent, while the FM file list takes
	    // the base layout.
	    listFmemFolder.setParent(listCategory);

		// Registers every ListType; getViewListItem and the casts in createOnePane rely on each
		// key being present.
		addViewListMap(ListType.ISLAND, listIsland);
		addViewListMap(ListType.SWITCHER, listSwitcher);
		addViewListMap(ListType.FOLDER, listFolder);
		addViewListMap(ListType.CATEGORY, listCategory);
		addViewListMap(ListType.FM_FOLDER, listFmemFolder);
		addViewListMap(ListType.FM_FILE_LIST, listFmemFile);
		addViewListMap(ListType.THUMBNAL_LIST, listThumbnailList);
		addViewListMap(ListType.SUB_CATEGORY_LIST, listSubCategory);
		addViewListMap(ListType.REGISTER_LIST, listRegister);

		viewListToUpdate.add(listFolder);
		viewListToUpdate.add(listCategory);
		viewListToUpdate.add(listFmemFolder);
		viewListToUpdate.add(listFmemFile);

	    // 表示リストの前後関係をセット
		listIsland.setNextList(listSwitcher);
		// Forms the chain Island, Switcher, Folder, Category, FM Folder, FM File; changeLayout
		// later repoints only Category's next list.
		listSwitcher.setNextList(listFolder);
		listFolder.setNextList(listCategory);
		listCategory.setNextList(listFmemFolder);
		listFmemFolder.setNextList(listFmemFile);

		// The register branch is linked only between its own two lists; it joins the chain when
		// changeLayout sets Category's next list to the sub-category list.
		listSubCategory.setNextList(listRegister);

	    // 表示リストの階層をセット
		listIsland.setLevel("Island", 1);
		listSwitcher.setLevel("Switcher", 2);
		listFolder.setLevel("Folder", 3);
		listCategory.setLevel("Category", 4);
		listFmemFolder.setLevel("FM Folder", 5);
		listFmemFile.setLevel("FM File List", 6);
		// Sub Category and FM Folder share level 5, and File List and FM File List share level 6,
		// because each pair fills the same slot in the chain depending on layout.
		listSubCategory.setLevel("Sub Category", 5);
		listRegister.setLevel("File List", 6);

	}


	private void addComponentMap(ComponentId listKey, AbstractComponent component) {
		componentMap.put(listKey, component);
	}

	private AbstractComponent getComponent(ComponentId listKey) {
		return componentMap.get(listKey);
	}



	/**
	 *  ベースレイアウトの作成
	 * @return
	 */
	public Component createOnePane() {

		VerticalLayout layout;


		/*
		 *  画面レイアウト
		 */

		// 画面ベース（バーチカルレイアウト）
		basePanel = new Panel();
		// The outer Panel is the component returned to the caller, and basePanel keeps a reference
		// to it for this pane.
		basePanel.setSizeFull();
		basePanel.setStyleName("pane");

		layout = new VerticalLayout();
		basePanel.setContent(layout);
		layout.setSizeFull();

		// トップバーエリア（ホリゾンタルレイアウト）
		HorizontalLayout topPane = new HorizontalLayout();
		topPane.setWidth("100%");
		// Fixed height for the top strip; the two top lists are also fixed at 150px and limited to
		// 5 visible rows.
		topPane.setHeight("150px");
		topPane.setStyleName("list");
		layout.addComponent(topPane);

		// --------- Island 一覧 ------------------------------------------------------------------------------------------------//
		IslandList listIsland = (IslandList) getViewListItem(ListType.ISLAND);
		// Island and Switcher use the same table-mode flags, which differ from those of the
		// folder-level lists below.
		listIsland.InitTableMode(false, true, false, false, false, false);
		listIsland.setPath(MdmGUI.getRootPath());
		listIsland.setSubPath("Archives");
		// The five-argument overload sets the page length to 5 rows before wrapping the table.
		VerticalLayout islandListLayout = createLabeledTable(listIsland, "Island", ComponentId.ISLNAD_LIST_NAME_PANEL, 5);
		islandListLayout.setMargin(new MarginInfo(true, false, true, true));
		islandListLayout.setHeight("150px");

		addComponentMap(ComponentId.ISLNAD_LIST_PANEL, islandListLayout);

		topPane.addComponent(islandListLayout);


		// --------- SWITCHER 一覧 ------------------------------------------------------------------------------------------------//
		SwitcherList listSwitcher = (SwitcherList) getViewListItem(ListType.SWITCHER);
		listSwitcher.InitTableMode(false, true, false, false, false, false);
		listSwitcher.setSubPath("MVSfiles");
		VerticalLayout switcherListLayout = createLabeledTable(listSwitcher, "Switcher", ComponentId.SWITCHER_LIST_NAME_PANEL, 5);
		switcherListLayout.setMargin(new MarginInfo(true, true, true, true));
		switcherListLayout.setHeight("150px");

		addComponentMap(ComponentId.SWITCHER_LIST_PANEL, switcherListLayout);

		topPane.addComponent(switcherListLayout);
		// ---------------------------------------------------------------------------------------------------------------//


		// GetDataエリア（ホリゾンタルレイアウト）
		AbstractComponentContainer getDataBar = createGetDataBar(listIsland, listSwitcher);
		layout.addComponent(getDataBar);

		// メインエリア（ホリゾンタルスプリットパネル）
		VerticalLayout vl = new VerticalLayout();
		vl.setSizeFull();
		vl.setMargin(true);
		vl.setStyleName("list");

		layout.addComponent(vl);
	    // Expand ratio 1.0 gives the split-panel area all height left over after the fixed top
	    // strip and the bar.
	    layout.setExpandRatio(vl, 1.0f);

		// Pane 1 holds pane 2 on its left and the file list on its right; pane 2 holds pane 3 and
		// the FM folder list; pane 3 holds Folder and Category, so from left to right the order is
		// Folder, Category, FM Folder, FM File.
		HorizontalSplitPanel bottomSplitPane1 = new HorizontalSplitPanel();
		vl.addComponent(bottomSplitPane1);

		vl.setExpandRatio(bottomSplitPane1, 1.0f);

	    // HorizontalSplitPanel.addComponent fills the first slot and then the second, so the order
	    // of these add calls fixes which side each component lands on.
	    HorizontalSplitPanel bottomSplitPane2 = new HorizontalSplitPanel();
		bottomSplitPane1.addComponent(bottomSplitPane2);

		HorizontalSplitPanel bottomSplitPane3 = new HorizontalSplitPanel();
		bottomSplitPane2.addComponent(bottomSplitPane3);

	    bottomSplitPane1.setSizeFull();
	    bottomSplitPane2.setSizeFull();
	    bottomSplitPane3.setSizeFull();

		// --------- Folder 一覧 ------------------------------------------------------------------------------------------------//
		FolderList listFolder = (FolderList) getViewListItem(ListType.FOLDER);
		listFolder.InitTableMode(true, true, false, true, true, true);
		// The three-argument overload leaves the page length unchanged, because these tables fill
		// their split-panel regions.
		VerticalLayout folderLayout = createLabeledTable(listFolder, "Folder", ComponentId.FOLDER_LIST_NAME_PANEL);

		addComponentMap(ComponentId.FOLDER_LIST_PANEL, folderLayout);

		bottomSplitPane3.addComponent(folderLayout);

		// --------- Category 一覧 ------------------------------------------------------------------------------------------------//
		CategoryList listCategory = (CategoryList) getViewListItem(ListType.CATEGORY);
		listCategory.InitTableMode(true, true, false, true, true, true);
		VerticalLayout categoryListLayout = createLabeledTable(listCategory, "Category", ComponentId.CATEGORY_LIST_NAME_PANEL);

		addComponentMap(ComponentId.CATEGORY_LIST_PANEL, categoryListLayout);

		bottomSplitPane3.addComponent(categoryListLayout);
		// Kept as folderDispPanel so initLayoutSize can reset the Folder and Category split.
		folderDispPanel = bottomSplitPane3;

		// --------- FM Folder 一覧 ------------------------------------------------------------------------------------------------//
		FmemFolderList listFmemFolder = (FmemFolderList) getViewListItem(ListType.FM_FOLDER);
		listFmemFolder.InitTableMode(true, true, false, true, true, true);
		VerticalLayout fmemFolderLayout = createLabeledTable(listFmemFolder, "FM Folder", ComponentId.FM_FOLDER_LIST_NAME_PANEL);

		addComponentMap(ComponentId.FM_FOLDER_LIST_PANEL, fmemFolderLayout);

		// Kept as subFolderDispPanel because changeLayout swaps its second slot between the FM
		// folder and sub-category wrappers.
		bottomSplitPane2.addComponent(fmemFolderLayout);
		subFolderDispPanel = bottomSplitPane2;


		// --------- FM File List ------------------------------------------------------------------------------------------------//
	    FmemFileList listFmemFile = (FmemFileList) getViewListItem(ListType.FM_FILE_LIST);
		listFmemFile.InitTableMode(false, false, true, true, true, true);
		VerticalLayout fmemFileListLayout = createLabeledTable(listFmemFile, "FM File List", ComponentId.FM_FILE_LIST_NAME_PANEL);

		// Kept as fileListDispPanel because changeLayout swaps its second slot among the FM file,
		// thumbnail and register wrappers.
		bottomSplitPane1.addComponent(fmemFileListLayout);

		addComponentMap(ComponentId.FM_FILE_LIST_PANEL, fmemFileListLayout);

		fileListDispPanel = bottomSplitPane1;

		// -----------------  FM サムネイル一覧 ------------------------------------------------------------------------------------------------//
		FmemThumbnailList listThumbnailList = (FmemThumbnailList) getViewListItem(ListType.THUMBNAL_LIST);
		// Uses the thumbnail overload, which wraps a component rather than a table; the wrapper is
		// stored but not attached until the thumbnail layout is chosen.
		VerticalLayout thumbnailListLayout = createLabeledTable(listThumbnailList, "FM File List", ComponentId.THUMBNAL_LIST_NAME_PANEL);

		addComponentMap(ComponentId.THUMBNAL_LIST_PANEL, thumbnailListLayout);

	    // --------- Sub Category ------------------------------------------------------------------------------------------------//
		SubCategoryList listSubCategory = (SubCategoryList) getViewListItem(ListType.SUB_CATEGORY_LIST);
		listSubCategory.InitTableMode(false, false, true, true, true, true);
		// Like the register list below, this wrapper is stored in componentMap but stays detached
		// until the register layout is chosen.
		VerticalLayout subCategoryListLayout = createLabeledTable(listSubCategory, "Sub Category", ComponentId.SUB_CATEGORY_LIST_NAME_PANEL);

		addComponentMap(ComponentId.SUB_CATEGORY_LIST_PANEL, subCategoryListLayout);


	    // --------- Register List ------------------------------------------------------------------------------------------------//
		RegisterList listRegister = (RegisterList) getViewListItem(ListType.REGISTER_LIST);
		listRegister.InitTableMode(false, false, true, true, true, true);
		VerticalLayout registerListLayout = createLabeledTable(listRegister, "File List", ComponentId.REGISTER_LIST_NAME_PANEL);

		addComponentMap(ComponentId.REGISTER_LIST_PANEL, registerListLayout);


	    // The same style is applied to all three split panels.
	    bottomSplitPane1.setStyleName("invisible");
	    bottomSplitPane2.setStyleName("invisible");
	    bottomSplitPane3.setStyleName("invisible");

	    // Percent positions mean the file list takes the right 25%, FM Folder takes a third of the
	    // rest, and Folder and Category split the remainder evenly, for example 75%, then 50%,
	    // then 25% each for Folder and Category.
	    bottomSplitPane1.setSplitPosition(75.0f, Sizeable.Unit.PERCENTAGE);
	    bottomSplitPane2.setSplitPosition(66.0f, Sizeable.Unit.PERCENTAGE);
	    bottomSplitPane3.setSplitPosition(50.0f, Sizeable.Unit.PERCENTAGE);

		return basePanel;
	}

	/**
	 * Only FileList lists have a page length, so the thumbnail overload has no counterpart to this
	 * method.
	 */
	private VerticalLayout createLabeledTable(FileList list, String labelStr, ComponentId componentId, int pageLength) {
	    list.setPageLength(pageLength);
		return createLabeledTable(list, labelStr, componentId);
	}

	private VerticalLayout createLabeledTable(FileList list, String labelStr, ComponentId componentId) {
		// ラベル付きテーブル用のレイアウト（バーチカルレイアウト）
		VerticalLayout layout = new VerticalLayout();
		layout.setSizeFull();

		Label label = new Label(labelStr);
		label.setStyleName("list");
		layout.addComponent(label);

		addComponentMap(componentId, label);

		// Registers the label with the base layout under the list's type and this pane's id, and
		// also hands it to the list itself.
		baseLayout.addListLabelComponent(list.getListType(), paneId, label);

		list.setListLabel(label);

		// テーブル
		Table table = list.getTable();
		table.setSizeFull();
		layout.addComponent(table);

		// Expand ratio 1.0 lets the table take all height below the label.
		layout.setExpandRatio(table, 1.0f);

		return layout;
	}

	private VerticalLayout createLabeledTable(FmemThumbnailList list, String labelStr, ComponentId componentId) {
		// ラベル付きテーブル用のレイアウト（バーチカルレイアウト）
		VerticalLayout layout = new VerticalLayout();
		layout.setSizeFull();

		Label label = new Label(labelStr);
		label.setStyleName("list");
		layout.addComponent(label);

		addComponentMap(componentId, label);

		baseLayout.addListLabelComponent(list.getListType(), paneId, label);

		list.setListLabel(label);

		// サムネイル一覧コンポーネント
		Component table = list.getComponent();
		table.setSizeFull();
		layout.addComponent(table);

		layout.setExpandRatio(table, 1.0f);

		return layout;
	}


	/**
	 *  GetDataバー作成
	 *  （ホリゾンタルレイアウトのベース作成）
	 * @return
	 */
	private AbstractComponentContainer createGetDataBar(FileList islandList, FileList switcherList) {

		// GetDataエリア（ホリゾンタルレイアウト）
		HorizontalLayout layout = new HorizontalLayout();
		layout.setMargin(new MarginInfo(false, true, false, true));
		layout.setSpacing(true);
		layout.setWidth("100%");
		layout.setStyleName("list");

		// Button texts and tooltips come from MessageConst rather than literals.
		Button getDataButton = new Button(MessageConst.getMessage(MessageConst.ID.BUTTON_LABEL_GET_DATA));
		getDataButton.setDescription(MessageConst.getMessage(MessageConst.ID.DESCRIPTION_BUTTON_GET_DATA));
		getDataButton.setStyleName("getdata");
		// Tab index -1 takes each bar control out of keyboard tab order.
		getDataButton.setTabIndex(-1);
		layout.addComponent(getDataButton);

		addComponentMap(ComponentId.GET_DATA_BUTTON, getDataButton);

		Label label = new Label(MessageConst.getMessage(MessageConst.ID.LABEL_LAST_UPDATE));
		label.setContentMode(ContentMode.TEXT);
		label.setWidth("6em");
		label.setStyleName("text");
		layout.addComponent(label);

		addComponentMap(ComponentId.LAST_MODIFIED_DATE_LABEL, label);

		Label lastModifiedDateLabel = new Label();
		lastModifiedDateLabel.setContentMode(ContentMode.TEXT);
		lastModifiedDateLabel.setWidth("10em");
		lastModifiedDateLabel.setStyleName("text");
		layout.addComponent(lastModifiedDateLabel);

		addComponentMap(ComponentId.LAST_MODIFIED_DATE, lastModifiedDateLabel);

		NativeButton fileListDetailButton = new NativeButton();
		fileListDetailButton.setStyleName("detail-on");
		fileListDetailButton.setDescription(MessageConst.getMessage(MessageConst.ID.DESCRIPTION_BUTTON_DETAIL));
		fileListDetailButton.setTabIndex(-1);
		layout.addComponent(fileListDetailButton);

		addComponentMap(ComponentId.DISP_DETAIL_BUTTON, fileListDetailButton);

	    // The detail and thumbnail buttons each get their own ThumbnailButtonController;
	    // changeLayout(Button) tells them apart by object identity.
	    fileListDetailButton.addClickListener(new ThumbnailButtonController(baseLayout, paneId));


		NativeButton fileListThumbnailButton = new NativeButton();
		fileListThumbnailButton.setStyleName("thumb-off");
		fileListThumbnailButton.setDescription(MessageConst.getMessage(MessageConst.ID.DESCRIPTION_BUTTON_THUMBNAIL));
		fileListThumbnailButton.setTabIndex(-1);
		layout.addComponent(fileListThumbnailButton);

		addComponentMap(ComponentId.DISP_THUMBNAIL_BUTTON, fileListThumbnailButton);

		fileListThumbnailButton.addClickListener(new ThumbnailButtonController(baseLayout, paneId));

		// All five controls sit right-aligned vertically centred in their cells.
		layout.setComponentAlignment(getDataButton, Alignment.MIDDLE_RIGHT);
		layout.setComponentAlignment(label, Alignment.MIDDLE_RIGHT);
		layout.setComponentAlignment(lastModifiedDateLabel, Alignment.MIDDLE_RIGHT);
		layout.setComponentAlignment(fileListDetailButton, Alignment.MIDDLE_RIGHT);
		layout.setComponentAlignment(fileListThumbnailButton, Alignment.MIDDLE_RIGHT);

		// Only the GetData button expands, so its cell takes the free width and pushes the labels
		// and toggle buttons to the right edge.
		layout.setExpandRatio(getDataButton, 1.0f);

		// クリックリスナー
		getDataButton.addClickListener(new GetDataButtonController(baseLayout, paneId));

		return layout;

	}

	/**
	 *  レイアウト(Detail/Thumbnail)変更時処理
	 * @param eventButton
	 */
    public void changeLayout(Button eventButton) {

    	// Compared by reference, so only the two button instances stored in componentMap switch
    	// the layout; any other button is ignored.
    	AbstractComponent btnDetail = getComponent(ComponentId.DISP_DETAIL_BUTTON);
    	AbstractComponent btnThumb = getComponent(ComponentId.DISP_THUMBNAIL_BUTTON);

		// isThumbnailMode is set before delegating, so thumbnailUpdate sees the new mode even if
		// the delegate returns early.
		if (eventButton == btnDetail) {
			isThumbnailMode = false;
			changeLayout(LayoutType.FrameMemoryList_Layout_Detail);
		} else if (eventButton == btnThumb) {
			isThumbnailMode = true;
			changeLayout(LayoutType.FrameMemoryList_Layout_Thumbnai);
		}

	}



	public LayoutType getNowLayoutType() {
		return this.lastLayoutType;
	}

	/**
	 * Saved split positions per layout, loaded from AppConfig with defaults 75, 30 and 75;
	 * backupPaneSize overwrites them when a layout is left.
	 */
	private int fmemfileListSplitSize = AppConfig.getPropertyInt("FM_FILELIST_DISP_WIDTH", 75);
	private int thumbnailfileListSplitSize = AppConfig.getPropertyInt("THUMBNAIL_LIST_DISP_WIDTH", 30);
	private int registerfileListSplitSize = AppConfig.getPropertyInt("REGISTER_LIST_DISP_WIDTH", 75);

	/**
	 * Resets every split to its configured or fixed value and reloads the saved sizes, so earlier
	 * user drags are discarded.
	 */
	public void initLayoutSize() {

		if (lastLayoutType == LayoutType.FrameMemoryList_Layout_Thumbnai) {
			fileListDispPanel.setSplitPosition(AppConfig.getPropertyInt("THUMBNAIL_LIST_DISP_WIDTH", 30));
		} else if (lastLayoutType == LayoutType.RegisterList_Layout) {
			fileListDispPanel.setSplitPosition(AppConfig.getPropertyInt("REGISTER_LIST_DISP_WIDTH", 75));
		} else {
			fileListDispPanel.setSplitPosition(AppConfig.getPropertyInt("FM_FILELIST_DISP_WIDTH", 75));
		}
		// These calls omit a unit, so the unit last set in createOnePane, percentage, still
		// applies.
		subFolderDispPanel.setSplitPosition(66.0f);
		folderDispPanel.setSplitPosition(50.0f);

		fmemfileListSplitSize = AppConfig.getPropertyInt("FM_FILELIST_DISP_WIDTH", 75);
		thumbnailfileListSplitSize = AppConfig.getPropertyInt("THUMBNAIL_LIST_DISP_WIDTH", 30);
		registerfileListSplitSize = AppConfig.getPropertyInt("REGISTER_LIST_DISP_WIDTH", 75);

	}

	/**
	 * Stores the current file-list split under the layout being left, so returning to it restores
	 * the user's size; None and other layouts store nothing.
	 */
	private void backupPaneSize(LayoutType nowLayout) {
		if (nowLayout == LayoutType.FrameMemoryList_Layout_Detail) {
			// The float position is truncated, for example 66.7 becomes 66.
			fmemfileListSplitSize = (int)fileListDispPanel.getSplitPosition();
		} else if (nowLayout == LayoutType.FrameMemoryList_Layout_Thumbnai) {
			thumbnailfileListSplitSize = (int)fileListDispPanel.getSplitPosition();
		} else if (nowLayout == LayoutType.RegisterList_Layout) {
			registerfileListSplitSize = (int)fileListDispPanel.getSplitPosition();
		}
	}

	public int getFileListDispPanePosition() {
		return (int)fileListDispPanel.getSplitPosition();
	}

	/**
	 *  表示レイアウト変更
	 * @param layoutType
	 */
	public void changeLayout(LayoutType layoutType) {

    	AbstractComponent btnDetail = getComponent(ComponentId.DISP_DETAIL_BUTTON);
    	AbstractComponent btnThumb = getComponent(ComponentId.DISP_THUMBNAIL_BUTTON);

    	FileList listCategory = (FileList) getViewListItem(ListType.CATEGORY);

		// Each branch swaps components, restores that layout's split size, updates button styles
		// and enablement, then falls through to record the new layout.
		if (layoutType == LayoutType.FrameMemoryList_Layout_Detail) {

			// レイアウトが同じなら何もしない
			if (lastLayoutType == layoutType) {
				return;
			}

			// Must run before setSplitPosition below, or the size of the layout being left would
			// be lost.
			backupPaneSize(lastLayoutType);

			ComponentId[] showTargets = new ComponentId[] { ComponentId.FM_FOLDER_LIST_NAME_PANEL, ComponentId.FM_FILE_LIST_NAME_PANEL};
		    // Restores the "list" style on the FM labels, which the register branch does not
		    // touch.
		    changeVisible(showTargets, true);

		    FileList listCategoryNext = (FileList) getViewListItem(ListType.FM_FOLDER);
		    // Repoints the chain from Category to FM Folder, which undoes the register layout's
		    // link to the sub-category list.
		    listCategory.setNextList(listCategoryNext);

		    // Only the register layout replaces the FM folder wrapper, so only when leaving it is
		    // the swap reversed; remove comes first so the freed slot is the one refilled.
		    if (lastLayoutType == LayoutType.RegisterList_Layout) {
				subFolderDispPanel.removeComponent(getComponent(ComponentId.SUB_CATEGORY_LIST_PANEL));
				subFolderDispPanel.addComponent(getComponent(ComponentId.FM_FOLDER_LIST_PANEL));
			}

		    fileListDispPanel.setSplitPosition(fmemfileListSplitSize);

			Component c = fileListDispPanel.getSecondComponent();
			// Removing the current right-hand component frees the second slot so the next add
			// lands there.
			fileListDispPanel.removeComponent(c);
			fileListDispPanel.addComponent(getComponent(ComponentId.FM_FILE_LIST_PANEL));

			btnDetail.setStyleName("detail-on");
		    btnThumb.setStyleName("thumb-off");

		    btnDetail.setEnabled(true);
		    btnThumb.setEnabled(true);

	    	// Carries the selection made in the thumbnail view over to the FM file list.
	    	syncImageSelect(ListType.THUMBNAL_LIST, ListType.FM_FILE_LIST);

	    	// If this pane's thumbnail list was the active list, the FM file list becomes active
	    	// instead; active lists of other panes are left alone.
	    	ListObjectInterface nowActiveList = baseLayout.getNowActiveList();
	    	if (nowActiveList != null) {
		    	if (nowActiveList.getPanelId() == paneId && nowActiveList.getListType() == ListType.THUMBNAL_LIST) {
		    		baseLayout.setActiveList(ListType.FM_FILE_LIST, paneId);
		    	}
	    	}


		} else if (layoutType == LayoutType.FrameMemoryList_Layout_Thumbnai) {

			// Staying in thumbnail mode only performs a pending thumbnail refresh and keeps
			// everything else as it is.
			if (lastLayoutType == layoutType) {
				if (needThumbnailUpdate) {
					FmemThumbnailList listThumbnailList = (FmemThumbnailList) getViewListItem(ListType.THUMBNAL_LIST);
					// The returned value becomes the pending flag, so a true result keeps a
					// refresh pending for the next call.
					needThumbnailUpdate = listThumbnailList.update();
				}
				return;
			}

			backupPaneSize(lastLayoutType);

		    FileList listCategoryNext = (FileList) getViewListItem(ListType.FM_FOLDER);
		    listCategory.setNextList(listCategoryNext);


		    if (lastLayoutType == LayoutType.RegisterList_Layout) {
				subFolderDispPanel.removeComponent(getComponent(ComponentId.SUB_CATEGORY_LIST_PANEL));
				subFolderDispPanel.addComponent(getComponent(ComponentId.FM_FOLDER_LIST_PANEL));
			}

		    // Thumbnail mode restores its own saved width, 30 by default, instead of the FM file
		    // list's width.
		    fileListDispPanel.setSplitPosition(thumbnailfileListSplitSize);

		    btnDetail.setStyleName("detail-off");
		    btnThumb.setStyleName("thumb-on");

			Component c = fileListDispPanel.getSecondComponent();
			fileListDispPanel.removeComponent(c);
			// The thumbnail wrapper replaces whatever occupied the right slot, the FM file list
			// or, coming from register, the register list.
			fileListDispPanel.addComponent(getComponent(ComponentId.THUMBNAL_LIST_PANEL));

			// Refreshes only when thumbnailUpdate has marked the data as changed while the
			// thumbnails were hidden.
			if (needThumbnailUpdate) {
				FmemThumbnailList listThumbnailList = (FmemThumbnailList) getViewListItem(ListType.THUMBNAL_LIST);
				needThumbnailUpdate = listThumbnailList.update();
			}

		    btnDetail.setEnabled(true);
		    btnThumb.setEnabled(true);

	    	syncImageSelect(ListType.FM_FILE_LIST, ListType.THUMBNAL_LIST);

	    	ListObjectInterface nowActiveList = baseLayout.getNowActiveList();
	    	if (nowActiveList != null) {
		    	if (nowActiveList.getPanelId() == paneId && nowActiveList.getListType() == ListType.FM_FILE_LIST) {
		    		baseLayout.setActiveList(ListType.THUMBNAL_LIST, paneId);
		    	}
	    	}

		} else if (layoutType == LayoutType.RegisterList_Layout) {

			// Same-layout calls return without changing anything.
			if (lastLayoutType == layoutType) {
				return;
			}

			backupPaneSize(lastLayoutType);

			ComponentId[] showTargets = new ComponentId[] { ComponentId.SUB_CATEGORY_LIST_NAME_PANEL, ComponentId.REGISTER_LIST_NAME_PANEL};
		    changeVisible(showTargets, true);

			FileList listCategoryNext = (FileList) getViewListItem(ListType.SUB_CATEGORY_LIST);
		    listCategory.setNextList(listCategoryNext);

			// Always swaps, since entry here always comes from a layout that shows the FM folder
			// list in this slot.
			subFolderDispPanel.removeComponent(getComponent(ComponentId.FM_FOLDER_LIST_PANEL));
			subFolderDispPanel.addComponent(getComponent(ComponentId.SUB_CATEGORY_LIST_PANEL));

			fileListDispPanel.setSplitPosition(registerfileListSplitSize);
			// Both candidates are removed because the right slot may hold either; removing one
			// that is not a child of the split panel leaves the panel unchanged.
			fileListDispPanel.removeComponent(getComponent(ComponentId.THUMBNAL_LIST_PANEL));
			fileListDispPanel.removeComponent(getComponent(ComponentId.FM_FILE_LIST_PANEL));
			fileListDispPanel.addComponent(getComponent(ComponentId.REGISTER_LIST_PANEL));

			btnDetail.setStyleName("detail-on");
		    btnThumb.setStyleName("thumb-off");

		    isThumbnailMode = false;

		    // Both toggle buttons are disabled because the detail and thumbnail views do not apply
		    // in the register layout.
		    btnDetail.setEnabled(false);
		    btnThumb.setEnabled(false);

		}

		// Reached for every layout type, including ones with no branch above, which only records
		// the type and resets tab order.
		lastLayoutType = layoutType;

		baseLayout.setTabOrder();

	}

	/**
	 * Copies the selected values from one list to the other through reSelect, so the selection
	 * survives a view switch.
	 */
	private void syncImageSelect(ListType fromType, ListType toType) {

    	ListObjectInterface fromList = getViewListItem(fromType);
    	ListObjectInterface toList = getViewListItem(toType);

    	// 同一リスト、またはfromリスト・toリストが存在しなければ無視
    	if (fromList == toList || (fromList == null || toList == null)) {
    		return;
    	}

    	List<String> nowSelectValues = fromList.getSelectionValues();

    	toList.reSelect(nowSelectValues);

	}

	/**
	 *  サムネイルボタンの有効/無効設定
	 * @param isEnabled
	 */
	public void setThumbnailButtonEnabled(boolean isEnabled) {
		setEnabledComponent(this.thumbnailButtonIds, isEnabled);
	}


	/**
	 * Walks ComponentId in declaration order and stops at the first id with no component, leaving
	 * later ids untouched; before createOnePane the first id is missing, so nothing changes.
	 */
	public void changeVisible(boolean visibility) {
		for (ComponentId componentId : ComponentId.values()) {
			AbstractComponent component = getComponent(componentId);

			if (component == null) {
				return;
			}

			if (visibility) {
				// setStyleName replaces all styles, so this also drops styles such as getdata or
				// detail-on from the buttons.
				component.setStyleName("list");
			} else {
				component.setStyleName("unvisible");
			}
		}
	}

	public void changeVisible(ComponentId[] componentIds, boolean visibility) {
		for (ComponentId componentId : componentIds) {
			changeVisible(componentId, visibility);
		}
	}

	/**
	 * Visibility is expressed only by swapping the style name between "list" and "unvisible"; an
	 * unknown id is a no-op.
	 */
	public void changeVisible(ComponentId componentId, boolean visibility) {

		AbstractComponent component = getComponent(componentId);

		if (component == null) {
			return;
		}

		if (visibility) {
			component.setStyleName("list");
		} else {
			component.setStyleName("unvisible");
		}

	}

	/**
	 *  コンポーネントの有効/無効設定
	 * @param componentIds
	 * @param isEnabled
	 */
	public void setEnabledComponent(ComponentId[] componentIds, boolean isEnabled) {
		for (ComponentId componentId : componentIds) {
			setEnabledComponent(componentId, isEnabled);
		}
	}

	/**
	 * An id with no registered component is ignored, so this is safe to call before createOnePane.
	 */
	public void setEnabledComponent(ComponentId componentId, boolean isEnabled) {

		AbstractComponent component = getComponent(componentId);

		if (component == null) {
			return;
		}

		component.setEnabled(isEnabled);

	}

	/**
	 * Only Label components take the new text; an id mapped to a button or layout is silently
	 * ignored.
	 */
	public void changeLabel(ComponentId componentId, String newStringValue) {
		Label label;
		AbstractComponent component = getComponent(componentId);

		if (component == null) {
			return;
		}

		if (component instanceof Label) {
			label = (Label)component;
			label.setValue(newStringValue);
		}
	}

	/**
	 * Every other list type is treated as a FileList, since thumbnail is the only list in this
	 * pane that is not one.
	 */
	public void reloadList(ListType key, List<String> selectValues){
		Object listObj = getViewListItem(key);
		if (listObj instanceof FmemThumbnailList){
			((FmemThumbnailList)listObj).reload(selectValues);
		}else{
			((FileList)listObj).reload(selectValues);
		}
	}

	/**
	 * Thumbnail lists ignore single-value sync requests; all other lists forward the value to
	 * FileList.syncSelect.
	 */
	public void syncSelect(ListType key, String syncSelectValue){
		Object listObj = getViewListItem(key);
		if (listObj instanceof FmemThumbnailList){
			return;
		}else{
			((FileList)listObj).syncSelect(syncSelectValue);
		}
	}

	public String getPath(ListType key) {
		ListObjectInterface listObj = getViewListItem(key);
		return listObj.getPath();
	}

	public String getBasePath(ListType key) {
		ListObjectInterface listObj = getViewListItem(key);
		return listObj.getBasePath();
	}

	public void updateIslandList(){
		IslandList listIsland = (IslandList) getViewListItem(ListType.ISLAND);
		listIsland.update();
	}

	public void updateSwitcherList(){
		SwitcherList listSwitcher = (SwitcherList) getViewListItem(ListType.SWITCHER);
		// The switcher list is reloaded with no values to select, unlike the island list, which is
		// refreshed with update.
		listSwitcher.reload(null);
	}

	/**
	 * Refreshes thumbnails at once only while they are displayed; otherwise it marks them stale so
	 * the next switch to thumbnail layout refreshes them.
	 */
	public void thumbnailUpdate(){

		FmemThumbnailList listThumbnailList = (FmemThumbnailList) getViewListItem(ListType.THUMBNAL_LIST);
		// isThumbnailMode is set by changeLayout(Button) and cleared by the register layout, so it
		// tracks whether the thumbnail panel is on screen.
		if (isThumbnailMode) {
			needThumbnailUpdate = listThumbnailList.update();
		} else {
			needThumbnailUpdate = true;
		}
	}

}
