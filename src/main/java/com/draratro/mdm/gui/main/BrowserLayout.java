/*
 * Builds the application's main screen and coordinates its two file-browser panes. A header bar
 * holds one-pane, two-pane and optional sync buttons, and a split panel below holds the two
 * BrowserOnePane instances, where index 0 is the left pane and 1 the right. The class keeps one
 * active list shared across both panes: it highlights that list's label, links every list's
 * tab-forward and tab-back neighbours, and substitutes a visible list when a hidden one is
 * requested. It also relays reloads and synchronized selections from one pane to the other and
 * shows single-button dialogs. List components and labels must be registered through
 * addComponentToList and addListLabelComponent before setActiveList looks them up, and tab order
 * must be built before an active list is chosen.
 */
package com.draratro.mdm.gui.main;

import com.draratro.mdm.common.config.AppConfig;
import com.draratro.mdm.common.config.SwitcherInfo;
import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.util.StringUtil;
import com.draratro.mdm.gui.common.Dialog;
import com.draratro.mdm.gui.common.Dialog.Buttons;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.common.MessageConst.ID;
import com.draratro.mdm.gui.filelist.FileList;
import com.draratro.mdm.gui.filelist.ListObjectInterface;
import com.draratro.mdm.gui.filelist.clipboard.BrowserLayoutClipboard;
import com.draratro.mdm.gui.main.event.BrowserLayout.OneTowButtonController;
import com.draratro.mdm.gui.main.event.BrowserLayout.SyncSelectButtonController;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ComponentId;
import com.draratro.mdm.gui.main.sublayout.BrowserOnePane.ListType;
import com.draratro.mdm.gui.main.sublayout.SearchWindow;
import com.vaadin.event.LayoutEvents.LayoutClickEvent;
import com.vaadin.event.LayoutEvents.LayoutClickListener;
import com.vaadin.server.Page;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeButton;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import fi.jasoft.dragdroplayouts.DDCssLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * アプリケーションのメインレイアウトと処理の核になる部分
 *
 */
public class BrowserLayout extends VerticalLayout {

	private static final long serialVersionUID = 1013329370048666458L;
	protected static CustomLogger logger = new CustomLogger(BrowserLayout.class);

	public BrowserLayoutClipboard clipboard = new BrowserLayoutClipboard();

	public static final String SUB_PATH_ISLAND = "Archives";
	public static final String SUB_PATH_SWITCHER = "MVSfiles";

	/**
	 * setTabOrder uses these values to pick each pane's last tab stop: Thumbnai ends on
	 * THUMBNAL_LIST, Detail on FM_FILE_LIST, and any other value, None included, on REGISTER_LIST.
	 */
	public enum LayoutType {
		None,
		FrameMemoryList_Layout_Detail,
		FrameMemoryList_Layout_Thumbnai,
		RegisterList_Layout
	}

	/**
	 * Indexed by paneId. The constructor adds exactly two panes, so every paneId argument in this
	 * class must be 0 or 1, or get throws IndexOutOfBoundsException.
	 */
	private List<BrowserOnePane> browserOnePaneList = new ArrayList<BrowserOnePane>();

	private NativeButton btnPaneOne;
	private NativeButton btnPaneTwo;

    /**
     * Starts true to match the initial "twopane-on" button style. setTabOrder, syncSelect and
     * getThumbnailPaneWidth read it to choose two-pane or one-pane behaviour.
     */
    private boolean isTwoPanelOn = true;
    private OneTowButtonController paneSwitchController = null;
    private HorizontalSplitPanel splitOneTwoPanel = null;

    /** 同期選択ボタンを使用するかどうか */
    private boolean useSyncSelect = AppConfig.getPropertyBool("USE_SYNC_SELECT", true);
    /** 同期フラグの初期値 */
    private boolean isSyncroSelectOn = AppConfig.getPropertyBool("DEFAULT_SYNC_SELECT", true);
    /** 同期・非同期選択ボタンを保持する */
    private NativeButton btnSyncSelect = null;
    /** 同期・非同期選択ボタンのイベントを処理するコントローラ */
	private SyncSelectButtonController syncSelectController = null;

	/** コンポーネントとリストの関連を保持する */
	private Hashtable<AbstractComponent, ListObjectInterface> componentToListMap = new Hashtable<AbstractComponent, ListObjectInterface>();

	/** リスト名のラベルを保持する */
	private Hashtable<String, Label> listLabelComponentMap = new Hashtable<String, Label>();

	/** いま選択中のリスト */
	private int nowActivePaneId = 0;
	/**
	 * Key of the highlighted list label in the form "LISTTYPE:paneId", for example "ISLAND:0". An
	 * empty string means no list is active. It is kept in step with nowActiveList and
	 * nowActivePaneId, and clearActiveList resets the three together to "", null and -1.
	 */
	private String nowActiveListLabelKey = "";
	private ListObjectInterface nowActiveList = null;

	/**
	 * String.format template that receives the list's display name through its single %s.
	 * setActiveList applies it only to labels styled "list", after switching them to HTML content
	 * mode.
	 */
	private final String activeListLabelFormat = AppConfig.getPropertyString("ACTIVE_LIST_LABEL_FORMAT", "<FONT color='red'><B>%s</B></FONT>");

	/**
	 * Only setActive reads or writes this flag.
	 */
	private boolean isActive = true;

	/**
	 * Stays null until the end of the constructor, so the setActiveList call made during
	 * construction skips notifying the search window.
	 */
	private SearchWindow searchWindow = null;

	/**
	 * Walks up the parent chain and returns true when the component or any of its ancestors is
	 * registered in componentToListMap, so a component nested inside a registered list counts as
	 * part of that list.
	 */
	private boolean isListComponent(Component component) {
		Component c = component;
		while (c != null) {
			if (this.componentToListMap.containsKey(c)) {
				return true;
			}
			c = c.getParent();
		}
		return false;
	}

	/**
	 * Handles clicks anywhere in this layout. The checks run in order, and any click that none of
	 * them claims, such as one on empty background or on a disabled button, clears the active
	 * list.
	 */
	private LayoutClickListener backgroundClickListener = new LayoutClickListener() {

		@Override
		public void layoutClick(LayoutClickEvent event) {
			Component clickedComponent = event.getClickedComponent();

			// Only an exact match on a registered component is caught here; components nested
			// inside a list are caught later by isListComponent.
			if (componentToListMap.containsKey(clickedComponent)) {
				// リスト自身をクリックした場合はなにもしない
				return;
			}

			// containsValue scans every registered label. A hit switches the active list to the
			// one that label names.
			if (listLabelComponentMap.containsValue(clickedComponent)) {
				// ラベルがクリックされたらアクティブリストを変更する
				setActiveListFromLabelComponent(clickedComponent);
				return;
			}

			// Enabled buttons keep the active list. Disabled buttons fall through and end in
			// clearActiveList.
			if ((clickedComponent instanceof Button) 
					&& ((Button)clickedComponent).isEnabled()) {
				// 有効なボタンの場合はなにもしない
				return;
			}
			if (clickedComponent instanceof Image) {
				// 画像がクリックされた場合はなにもしない
				return;
			}

			// This parent-chain walk covers clicks on children of a list, such as a component
			// inside a registered Panel.
			if (isListComponent(clickedComponent)) {
				// リストに関するコンポーネントの場合は何もしない
				return;
			}

			// 無効ボタン、背景がクリック（リストに関係ない所）されたらアクティブリストをクリアする
			clearActiveList();
		}
		
	};
	
	/**
	 * コンストラクタ
	 */
	public BrowserLayout() {
		
		// ボタンのイベントを生成
		paneSwitchController = new OneTowButtonController(this);
		// Both controllers must exist before createPaneSwitchBar runs, because that method
		// attaches them to the header buttons as click listeners.
		syncSelectController = new SyncSelectButtonController(this);

		// Pane一覧生成
		for (int paneId = 0; paneId < 2; paneId++) {
			// Only the pane objects are made here. Their UI components are built later through
			// createOnePane, once the split panel exists.
			BrowserOnePane onePane = new BrowserOnePane(this, paneId);
			browserOnePaneList.add(onePane);
		}


		setSizeFull();

		Component innerHeader = createPaneSwitchBar();
		addComponent(innerHeader);

		//　１ペインと２ペインの切り替え領域の生成
		HorizontalLayout layout = new HorizontalLayout();
		layout.setStyleName("splitpanel");
		layout.setMargin(new MarginInfo(false, true, false, true));
		layout.setSizeFull();
		addComponent(layout);

		// Gives the split area all vertical space left over after the header bar.
		setExpandRatio(layout, 1.0f);

		//　１ペインと２ペイン切り替えパネルの生成
		splitOneTwoPanel = new HorizontalSplitPanel();
		splitOneTwoPanel.setStyleName("pane");
		layout.addComponent(splitOneTwoPanel);

		// Paneのレイアウトを生成、動的にMain領域にComponentを追加
		boolean isSyncroSelectOn = this.isSyncroSelectOn;
		// Sync selection is switched off while the panes are first filled, so any syncSelect call
		// made during updateIslandList returns at once instead of copying pane 0's selections into
		// pane 1. The configured value is restored afterwards.
		this.isSyncroSelectOn = false;
		for (BrowserOnePane onePane : this.browserOnePaneList) {
			// HorizontalSplitPanel.addComponent fills the first slot and then the second, so pane
			// 0 becomes the left side and pane 1 the right.
			splitOneTwoPanel.addComponent(onePane.createOnePane());
			onePane.updateIslandList();
		}
		// Once the flag is restored, tab order is wired next. The setActiveList call that follows
		// relies on those links, because isTabRouteList walks them.
		this.isSyncroSelectOn = isSyncroSelectOn;

		// リストのTabOrderを設定する
		setTabOrder();

		// 初期処理としてリスト1に対してフォーカスを当てるダミーイベントを呼ぶ
		setActiveList(ListType.ISLAND, 0);

		// 検索ウィンドウを作成しておく
		this.searchWindow = new SearchWindow(this);
		
		// 背景のクリックイベントを設定
		addLayoutClickListener(this.backgroundClickListener);
	}

	/**
	 * Does nothing when the state is unchanged. Deactivating closes the search window if it is
	 * showing; reactivating does not reopen it.
	 */
	public void setActive(boolean isActive) {
		if (this.isActive == isActive) {
			return;
		}
		
		this.isActive = isActive;
		
		if (!this.isActive) {
			if (this.searchWindow != null) {
				if (this.searchWindow.isShow()) {
					this.searchWindow.closeWindow();
				}
			}
		}
	}
	
	public LayoutType getNowLayoutType(int paneId) {
		return browserOnePaneList.get(paneId).getNowLayoutType();
	}

	/**
	 * タブオーダー設定
	 */
	public void setTabOrder() {
		// Builds the tab order from the layout each pane currently reports.
		LayoutType leftLayout = getNowLayoutType(0);
		LayoutType rightLayout = getNowLayoutType(1);
		setTabOrder(leftLayout, rightLayout);
	}

	public void setTabOrder(LayoutType layoutType, int paneId) {
		// Uses the supplied layout for the named pane and the current layout for the other. For
		// example, (Thumbnai, 1) wires the left pane by its own layout and the right pane as
		// thumbnail view.
		LayoutType leftLayout = (paneId == 0) ? layoutType : getNowLayoutType(0);
		LayoutType rightLayout = (paneId == 1) ? layoutType : getNowLayoutType(1);
		setTabOrder(leftLayout, rightLayout);
	}

	/**
	 * タブオーダー設定
	 *
	 * @param nowLayout0
	 * @param nowLayout1
	 */
	private void setTabOrder(LayoutType nowLayout0, LayoutType nowLayout1) {

		// 左画面の取得
		Map<ListType, ListObjectInterface> pane0List = getListIfAll(0);
		// 右画面の取得
		Map<ListType, ListObjectInterface> pane1List = getListIfAll(1);

		// In two-pane mode a single cycle runs through both panes: pane 0 ISLAND, SWITCHER,
		// FOLDER, CATEGORY, then either SUB_CATEGORY_LIST and REGISTER_LIST or FM_FOLDER and one
		// file view, then on to pane 1 ISLAND and back to pane 0 ISLAND. Links are set for every
		// list, but only those reached through CATEGORY's and FM_FOLDER's forward links lie on the
		// cycle.
		if (this.isTwoPanelOn) {
			//左の設定
			//Islandの設定
			if(nowLayout1 == LayoutType.FrameMemoryList_Layout_Thumbnai){
				// Tabbing back from the left ISLAND goes to the right pane's last list. For
				// example, if the right pane is in RegisterList_Layout, the back link is pane 1
				// REGISTER_LIST.
				pane0List.get(ListType.ISLAND).setTabBack(pane1List.get(ListType.THUMBNAL_LIST));
			}else if(nowLayout1 == LayoutType.FrameMemoryList_Layout_Detail){
				pane0List.get(ListType.ISLAND).setTabBack(pane1List.get(ListType.FM_FILE_LIST));
			}else{
				pane0List.get(ListType.ISLAND).setTabBack(pane1List.get(ListType.REGISTER_LIST));
			}
			pane0List.get(ListType.ISLAND).setTabForward(pane0List.get(ListType.SWITCHER));

			//Switcherの設定
			pane0List.get(ListType.SWITCHER).setTabBack(pane0List.get(ListType.ISLAND));
			pane0List.get(ListType.SWITCHER).setTabForward(pane0List.get(ListType.FOLDER));

			//Folder
			pane0List.get(ListType.FOLDER).setTabBack(pane0List.get(ListType.SWITCHER));
			pane0List.get(ListType.FOLDER).setTabForward(pane0List.get(ListType.CATEGORY));

			//CATEGORY
			pane0List.get(ListType.CATEGORY).setTabBack(pane0List.get(ListType.FOLDER));
			// Register layout leads into the sub-category and register lists. Any other layout
			// leads into the FM folder and file lists.
			if(nowLayout0 == LayoutType.RegisterList_Layout){
				pane0List.get(ListType.CATEGORY).setTabForward(pane0List.get(ListType.SUB_CATEGORY_LIST));
			}else{
				pane0List.get(ListType.CATEGORY).setTabForward(pane0List.get(ListType.FM_FOLDER));
			}

			//FM-FOLDER LIST
			pane0List.get(ListType.FM_FOLDER).setTabBack(pane0List.get(ListType.CATEGORY));
			if(nowLayout0 == LayoutType.FrameMemoryList_Layout_Thumbnai){
				pane0List.get(ListType.FM_FOLDER).setTabForward(pane0List.get(ListType.THUMBNAL_LIST));
			}else{
				pane0List.get(ListType.FM_FOLDER).setTabForward(pane0List.get(ListType.FM_FILE_LIST));
			}
			//ISLAND
			pane0List.get(ListType.FM_FILE_LIST).setTabBack(pane0List.get(ListType.FM_FOLDER));
			// Both file views point forward to the right pane's ISLAND, whichever of them is
			// shown, so the chain crosses into pane 1.
			pane0List.get(ListType.FM_FILE_LIST).setTabForward(pane1List.get(ListType.ISLAND));

			pane0List.get(ListType.THUMBNAL_LIST).setTabBack(pane0List.get(ListType.FM_FOLDER));
			pane0List.get(ListType.THUMBNAL_LIST).setTabForward(pane1List.get(ListType.ISLAND));

			//TemplateFolder
			pane0List.get(ListType.SUB_CATEGORY_LIST).setTabBack(pane0List.get(ListType.CATEGORY));
			pane0List.get(ListType.SUB_CATEGORY_LIST).setTabForward(pane0List.get(ListType.REGISTER_LIST));
			pane0List.get(ListType.REGISTER_LIST).setTabBack(pane0List.get(ListType.SUB_CATEGORY_LIST));
			pane0List.get(ListType.REGISTER_LIST).setTabForward(pane1List.get(ListType.ISLAND));



			//右側の設定
			//Islandの設定
			if(nowLayout0 == LayoutType.FrameMemoryList_Layout_Thumbnai){
				// Mirrors the left pane's wiring: the right ISLAND tabs back to the left pane's
				// last list, and the right pane's last lists tab forward to pane 0 ISLAND.
				pane1List.get(ListType.ISLAND).setTabBack(pane0List.get(ListType.THUMBNAL_LIST));
			}else if(nowLayout0 == LayoutType.FrameMemoryList_Layout_Detail){
				pane1List.get(ListType.ISLAND).setTabBack(pane0List.get(ListType.FM_FILE_LIST));
			}else{
				pane1List.get(ListType.ISLAND).setTabBack(pane0List.get(ListType.REGISTER_LIST));
			}
			pane1List.get(ListType.ISLAND).setTabForward(pane1List.get(ListType.SWITCHER));

			//Switcherの設定
			pane1List.get(ListType.SWITCHER).setTabBack(pane1List.get(ListType.ISLAND));
			pane1List.get(ListType.SWITCHER).setTabForward(pane1List.get(ListType.FOLDER));

			//Folder
			pane1List.get(ListType.FOLDER).setTabBack(pane1List.get(ListType.SWITCHER));
			pane1List.get(ListType.FOLDER).setTabForward(pane1List.get(ListType.CATEGORY));

			//CATEGORY
			pane1List.get(ListType.CATEGORY).setTabBack(pane1List.get(ListType.FOLDER));
			if(nowLayout1 == LayoutType.RegisterList_Layout){
				pane1List.get(ListType.CATEGORY).setTabForward(pane1List.get(ListType.SUB_CATEGORY_LIST));
			}else{
				pane1List.get(ListType.CATEGORY).setTabForward(pane1List.get(ListType.FM_FOLDER));
			}

			//FM-FOLDER LIST
			pane1List.get(ListType.FM_FOLDER).setTabBack(pane1List.get(ListType.CATEGORY));
			if(nowLayout1 == LayoutType.FrameMemoryList_Layout_Thumbnai){
				pane1List.get(ListType.FM_FOLDER).setTabForward(pane1List.get(ListType.THUMBNAL_LIST));
			}else{
				pane1List.get(ListType.FM_FOLDER).setTabForward(pane1List.get(ListType.FM_FILE_LIST));
			}
			//ISLAND
			pane1List.get(ListType.FM_FILE_LIST).setTabBack(pane1List.get(ListType.FM_FOLDER));
			pane1List.get(ListType.FM_FILE_LIST).setTabForward(pane0List.get(ListType.ISLAND));

			pane1List.get(ListType.THUMBNAL_LIST).setTabBack(pane1List.get(ListType.FM_FOLDER));
			pane1List.get(ListType.THUMBNAL_LIST).setTabForward(pane0List.get(ListType.ISLAND));

			//TemplateFolder
			pane1List.get(ListType.SUB_CATEGORY_LIST).setTabBack(pane1List.get(ListType.CATEGORY));
			pane1List.get(ListType.SUB_CATEGORY_LIST).setTabForward(pane1List.get(ListType.REGISTER_LIST));
			pane1List.get(ListType.REGISTER_LIST).setTabBack(pane1List.get(ListType.SUB_CATEGORY_LIST));
			pane1List.get(ListType.REGISTER_LIST).setTabForward(pane0List.get(ListType.ISLAND));
		}else{
			//左メインの設定
			//Islandの設定
			if(nowLayout0 == LayoutType.FrameMemoryList_Layout_Thumbnai){
				// One-pane mode closes the cycle inside pane 0 alone, so its last list tabs
				// forward to its own ISLAND. Pane 1's links are left as they were and are not on
				// the route that isTabRouteList walks.
				pane0List.get(ListType.ISLAND).setTabBack(pane0List.get(ListType.THUMBNAL_LIST));
			}else if(nowLayout0 == LayoutType.FrameMemoryList_Layout_Detail){
				pane0List.get(ListType.ISLAND).setTabBack(pane0List.get(ListType.FM_FILE_LIST));
			}else{
				pane0List.get(ListType.ISLAND).setTabBack(pane0List.get(ListType.REGISTER_LIST));
			}
			pane0List.get(ListType.ISLAND).setTabForward(pane0List.get(ListType.SWITCHER));

			//Switcherの設定
			pane0List.get(ListType.SWITCHER).setTabBack(pane0List.get(ListType.ISLAND));
			pane0List.get(ListType.SWITCHER).setTabForward(pane0List.get(ListType.FOLDER));

			//Folder
			pane0List.get(ListType.FOLDER).setTabBack(pane0List.get(ListType.SWITCHER));
			pane0List.get(ListType.FOLDER).setTabForward(pane0List.get(ListType.CATEGORY));

			//CATEGORY
			pane0List.get(ListType.CATEGORY).setTabBack(pane0List.get(ListType.FOLDER));
			if(nowLayout0 == LayoutType.RegisterList_Layout){
				pane0List.get(ListType.CATEGORY).setTabForward(pane0List.get(ListType.SUB_CATEGORY_LIST));
			}else{
				pane0List.get(ListType.CATEGORY).setTabForward(pane0List.get(ListType.FM_FOLDER));
			}

			//FM-FOLDER LIST
			pane0List.get(ListType.FM_FOLDER).setTabBack(pane0List.get(ListType.CATEGORY));
			if(nowLayout0 == LayoutType.FrameMemoryList_Layout_Thumbnai){
				pane0List.get(ListType.FM_FOLDER).setTabForward(pane0List.get(ListType.THUMBNAL_LIST));
			}else{
				pane0List.get(ListType.FM_FOLDER).setTabForward(pane0List.get(ListType.FM_FILE_LIST));
			}

			//ISLAND
			pane0List.get(ListType.FM_FILE_LIST).setTabBack(pane0List.get(ListType.FM_FOLDER));
			pane0List.get(ListType.FM_FILE_LIST).setTabForward(pane0List.get(ListType.ISLAND));

			pane0List.get(ListType.THUMBNAL_LIST).setTabBack(pane0List.get(ListType.FM_FOLDER));
			pane0List.get(ListType.THUMBNAL_LIST).setTabForward(pane0List.get(ListType.ISLAND));

			//TemplateFolder
			pane0List.get(ListType.SUB_CATEGORY_LIST).setTabBack(pane0List.get(ListType.CATEGORY));
			pane0List.get(ListType.SUB_CATEGORY_LIST).setTabForward(pane0List.get(ListType.REGISTER_LIST));
			pane0List.get(ListType.REGISTER_LIST).setTabBack(pane0List.get(ListType.SUB_CATEGORY_LIST));
			pane0List.get(ListType.REGISTER_LIST).setTabForward(pane0List.get(ListType.ISLAND));
		}
	}

	/**
	 * ペインが持つ全リストを取得する
	 *
	 * @param paneId
	 * @return
	 */
	public Map<ListType, ListObjectInterface> getListIfAll(int paneId) {

		// Returns a new HashMap on each call with one entry per ListType value, each holding
		// whatever the pane's getViewListItem returns for that type.
		Map<ListType, ListObjectInterface> onPaneListMap = new HashMap<ListType, ListObjectInterface>();
		// ペインが持つリスト一覧を取得
		for (ListType listType : ListType.values()) {
			onPaneListMap.put(listType, browserOnePaneList.get(paneId).getViewListItem(listType));
		}

		return onPaneListMap;
	}



	/**
	 * コンポーネントとListObjectInterfaceを関連つける
	 *
	 * @param listComponent
	 * @param listObj
	 */
	public void addComponentToList(AbstractComponent listComponent, ListObjectInterface listObj) {
		// Hashtable rejects null keys and values with NullPointerException. Registering a
		// component again replaces its earlier list.
		this.componentToListMap.put(listComponent, listObj);
	}

	/**
	 * コンポーネントと関連しているListObjectInterfaceを返す
	 *
	 * @param listComponent
	 * @return
	 */
	public ListObjectInterface getComponentList(AbstractComponent listComponent) {
		// Returns null for a component that was never registered. setActiveList(Component) relies
		// on that to ignore it.
		return this.componentToListMap.get(listComponent);
	}

	public ListObjectInterface getComponentList(ListType listType, int paneId) {
		return browserOnePaneList.get(paneId).getViewListItem(listType);
	}

	public SwitcherInfo getSwitcherInfo(int paneId) {
		return browserOnePaneList.get(paneId).getSwitcherInfo();
	}

    /**
     * Split position restored when two-pane mode is chosen, in the split panel's current unit,
     * which is percent by default.
     */
    private int splitOneTwoPanelPos = 50;

    /**
     * 一面・2面の表示を切り替える
     * @param eventButton イベントが発生したボタン
     */
    public void setOneTwoPanel(Button eventButton){
    	if (this.splitOneTwoPanel == null) return;

    	// Buttons are told apart by equals. A button that is neither leaves the styles untouched,
    	// but tab order and focus are still redone below.
    	if (this.btnPaneOne.equals(eventButton)) {
    		// At 100 the divider sits at the far right, so only the first component (pane 0)
    		// shows. Locking stops the user from dragging it back.
    		splitOneTwoPanel.setSplitPosition(100);
    		btnPaneOne.setStyleName("onepane-on");
    		btnPaneTwo.setStyleName("twopane-off");
    		isTwoPanelOn = false;
    		if (this.btnSyncSelect != null) {
    			this.btnSyncSelect.setEnabled(false);
    		}
    		// Moves the active list to pane 0 ISLAND when it was in pane 1. This also runs after
    		// clearActiveList, which leaves nowActivePaneId at -1.
    		if (nowActivePaneId != 0) {
    			setActiveList(ListType.ISLAND, 0);
    		}
    		splitOneTwoPanel.setLocked(true);
		}else if(btnPaneTwo.equals(eventButton)){
			splitOneTwoPanel.setSplitPosition(splitOneTwoPanelPos);
			btnPaneOne.setStyleName("onepane-off");
    		btnPaneTwo.setStyleName("twopane-on");
    		isTwoPanelOn = true;
    		if (this.btnSyncSelect != null) {
    			this.btnSyncSelect.setEnabled(true);
    		}
    		splitOneTwoPanel.setLocked(false);

    		// Each pane recomputes its layout size once both halves are visible again.
    		for (BrowserOnePane onePane : browserOnePaneList) {
    			onePane.initLayoutSize();
    		}
    	}

		// Tab order is rebuilt because isTwoPanelOn decides whether the cycle spans one pane or
		// two.
		setTabOrder();
		setFocusNowActiveList();
    }

    /**
     * 同期・非同期選択を同期<->非同期へ変更する
     */
    public void changeSyncSelect() {
    	// syncSelect reads this flag on every call, so the toggle applies from the next selection
    	// on.
    	this.isSyncroSelectOn = !this.isSyncroSelectOn;
		showSyncSelectButton();
    	setFocusNowActiveList();
    }

    /**
     * 同期・非同期選択ボタンを表示する
     */
    private void showSyncSelectButton() {
		// The button is null when the USE_SYNC_SELECT property is false, and then there is nothing
		// to restyle.
		if (this.btnSyncSelect == null) return;

		if (this.isSyncroSelectOn) {
			btnSyncSelect.setStyleName("sync-on");
			this.btnSyncSelect.setDescription(MessageConst.getMessage(ID.DESCRIPTION_BUTTON_SYNC_ON));
		} else {
			btnSyncSelect.setStyleName("sync-off");
			this.btnSyncSelect.setDescription(MessageConst.getMessage(ID.DESCRIPTION_BUTTON_SYNC_OFF));
		}
    }

	/**
	 * サムネイルを更新する
	 *
	 * @param paneId
	 */
	public void thumbnailUpdate(int paneId) {
		browserOnePaneList.get(paneId).thumbnailUpdate();
	}

	/**
	 * レイアウトを変更する
	 *
	 * @param eventButton
	 */
	public void setLayout(Button eventButton, int paneId) {
		// Unlike the LayoutType overload below, this one refocuses the active list afterwards.
		browserOnePaneList.get(paneId).changeLayout(eventButton);
		setFocusNowActiveList();
	}

	/**
	 * レイアウトを変更する
	 *
	 * @param layoutType
	 * @param paneId
	 */
	public void setLayout(LayoutType layoutType, int paneId) {
		browserOnePaneList.get(paneId).changeLayout(layoutType);
	}

	/**
	 * ラベルを変更する
	 *
	 * @param componentId
	 * @param newStringValue
	 * @param paneId
	 */
	public void setLabel(ComponentId componentId, String newStringValue, int paneId) {

		browserOnePaneList.get(paneId).changeLabel(componentId, newStringValue);

	}

	/**
	 * コンポーネントの表示状態を変更する
	 *
	 * @param visibility
	 */
	public void setVisible(boolean visibility, int paneId) {
		browserOnePaneList.get(paneId).changeVisible(visibility);
	}

	/**
	 * コンポーネント一覧の表示状態を変更する
	 *
	 * @param labelKeys
	 * @param visibility
	 * @param paneId
	 */
	public void setVisible(ComponentId[] labelKeys, boolean visibility, int paneId) {
		browserOnePaneList.get(paneId).changeVisible(labelKeys, visibility);
	}

	/**
	 * コンポーネントの表示状態を変更する
	 *
	 * @param labelKey
	 * @param visibility
	 * @param paneId
	 */
	public void setVisible(ComponentId labelKey, boolean visibility, int paneId) {
		browserOnePaneList.get(paneId).changeVisible(labelKey, visibility);
	}

	/**
	 * リストラベルコンポーネントを登録する
	 *
	 * @param listType
	 * @param panelId
	 * @param label
	 */
	public void addListLabelComponent(ListType listType, int panelId, Label label) {
		// The key format must match the one built in setActiveList and clearActiveList, for
		// example "FOLDER:1". Registering the same type and pane again replaces the earlier label.
		String key = String.format("%s:%d", listType.toString(), panelId);
		listLabelComponentMap.put(key, label);
	}

	/**
	 * リストラベルコンポーネントを元にアクティブなリストを変更する
	 *
	 * @param listLabelComponent
	 */
	private void setActiveListFromLabelComponent(Component listLabelComponent) {
		// Reverse lookup by identity. The key is split at ':' into its type string and pane
		// number, any parse or lookup exception is swallowed, and the loop stops at the first
		// matching label.
		for (String key : listLabelComponentMap.keySet()) {
			if (listLabelComponentMap.get(key) == listLabelComponent) {
				// TODO: 保持キーをクラスにしたほうがよい
				try {
					String[] ss = key.split(":");
					ListType listType = BrowserOnePane.convListTypeToTypeString(ss[0]);
					setActiveList(listType, Integer.parseInt(ss[1]));
				} catch (Exception e) {
					// パースエラーは無視
				}
				// セットアクティブリストで画面更新されるのでループ脱出
				break;
			}
		}
	}


	/**
	 * リストコンポーネントをアクティブリストに設定する
	 *
	 * @param component
	 */
	public void setActiveList(Component component) {
		// Only Table, DDCssLayout and Panel components can become the active list. Any other
		// component, or one that was never registered, is ignored.
		if (!(component instanceof Table)
				&& !(component instanceof DDCssLayout)
				&& !(component instanceof Panel)) {
			return;
		}

		ListObjectInterface list = getComponentList((AbstractComponent)component);
		if (list == null) return;

		ListType listType = list.getListType();
		setActiveList(listType, list.getPanelId());
	}

	/**
	 * アクティブなリストを設定する
	 *
	 * @param listType
	 * @param paneId
	 */
	public void setActiveList(ListType listType, int paneId) {
		// When the requested key equals the current one, nowActiveList is non-null, because both
		// are set together below, so the list is only refocused.
		String newActiveKey = String.format("%s:%d", listType.toString(), paneId);
		//同じリストの場合はフォーカスを当てるだけ
		if (newActiveKey.equals(nowActiveListLabelKey)) {
			nowActiveList.onFocus();
			return;
		}

		// 旧設定を解除
		if (!StringUtil.isEmpty(nowActiveListLabelKey)) {
			// Restores the old label to plain text and its type's default caption, then resets the
			// old list's multi-selection and blurs it. This runs before any substitution below.
			Label label = listLabelComponentMap.get(nowActiveListLabelKey);
			label.setContentMode(ContentMode.TEXT);
			String[] ss = nowActiveListLabelKey.split(":");
			String oldLabel = BrowserOnePane.getListLabelFromTypeString(ss[0]);
			label.setValue(oldLabel);

			nowActiveList.resetMultiSelect();
			nowActiveList.onBlur();
		}

		//タブオーダーの構成に登録されているリストかどうかを判定する
		boolean isTabRouteList = isTabRouteList(listType, paneId);
		// A list that is not on the current tab cycle is swapped for a shown list of the same
		// pane. For example, asking for THUMBNAL_LIST:0 in Detail layout activates FM_FILE_LIST:0
		// instead, and if that list was the old active one it is highlighted again here.
		if (!isTabRouteList) {
			//表示中の代わりのリストを取得する
			listType = pickupHiddenList(listType, paneId);
			newActiveKey = String.format("%s:%d", listType.toString(), paneId);
		}

		//新しいリストを設定
		String labelValue = BrowserOnePane.convListTypeToDispName(listType);
		Label label = listLabelComponentMap.get(newActiveKey);
		// The style name is read before the content change and set again afterwards, so the label
		// keeps its look.
		String nowStyle = label.getStyleName();

		label.setContentMode(ContentMode.HTML);
		// Labels with any style other than "list" switch to HTML mode but keep their current text.
		if ("list".equals(nowStyle)) {
			// スタイルが list の場合のみ強調表示する
			String value = String.format(activeListLabelFormat, labelValue);
			label.setValue(value);
		}
		label.setStyleName(nowStyle);

		nowActiveListLabelKey = newActiveKey;
		// The list object comes from the pane using the possibly substituted type, so it always
		// matches newActiveKey.
		nowActiveList = browserOnePaneList.get(paneId).getViewListItem(listType);
		nowActivePaneId = paneId;
		nowActiveList.onFocus();

		// サーチウィンドウにアクティブリストを通知
		if (searchWindow != null) {
			searchWindow.setTargetList(this.nowActiveList);
		}
	}

	/**
	 * タブ順のリストに含まれているかを判定する
	 */
	private boolean isTabRouteList(ListType listType, int paneId) {

		//対象のPaneを取得
		ListObjectInterface checkList = browserOnePaneList.get(paneId).getViewListItem(listType);
		//一覧からtab順のリストをたどって、チェックする
		ListObjectInterface topList = browserOnePaneList.get(0).getViewListItem(ListType.ISLAND);
		// Follows tab-forward links from pane 0 ISLAND until the walk comes back to it, comparing
		// by identity. This expects the links to form a closed cycle through pane 0 ISLAND, as
		// setTabOrder builds them.
		ListObjectInterface nextList = topList;
		do {
			if (nextList == checkList) {
				return true;
			}
			nextList = nextList.getTabForward();
		} while (topList != nextList);

		return false;
	}

	/**
	 * リストのtabRoutに登録されていない場合のリスト選択
	 *
	 * @param listType
	 * @param paneId
	 * @return
	 */
	private ListType pickupHiddenList(ListType listType, int paneId) {
		// ISLAND, SWITCHER and FOLDER map to themselves. FM_FOLDER and SUB_CATEGORY_LIST swap with
		// each other, and REGISTER_LIST maps to FM_FILE_LIST. The remaining types depend on the
		// pane's layout.
		LayoutType layoutType = browserOnePaneList.get(paneId).getNowLayoutType();

		//共通で表示されている
		if (listType == ListType.ISLAND) return ListType.ISLAND;
		else if (listType == ListType.SWITCHER) return ListType.SWITCHER;
		else if (listType == ListType.FOLDER) return ListType.FOLDER;

		//表示エリアに関わらず排他リストを選択する
		else if (listType == ListType.FM_FOLDER) return ListType.SUB_CATEGORY_LIST;
		else if (listType == ListType.SUB_CATEGORY_LIST) return ListType.FM_FOLDER;

		else if (listType == ListType.REGISTER_LIST) return ListType.FM_FILE_LIST;

		//FMのディテールだったらディテールを返す
		else if (layoutType == LayoutType.FrameMemoryList_Layout_Detail) {
			// In Detail layout both file views map to FM_FILE_LIST. Any other type in this branch,
			// such as CATEGORY, falls through to the final REGISTER_LIST return.
			if (listType == ListType.THUMBNAL_LIST) return ListType.FM_FILE_LIST;
			else if (listType == ListType.FM_FILE_LIST) return ListType.FM_FILE_LIST;

		}
		//FMのサムネールに値を返す
		else if (layoutType == LayoutType.FrameMemoryList_Layout_Thumbnai) {
			// In Thumbnai layout both file views map to THUMBNAL_LIST.
			if (listType == ListType.THUMBNAL_LIST) return ListType.THUMBNAL_LIST;
			else if (listType == ListType.FM_FILE_LIST) return ListType.THUMBNAL_LIST;

		}
		//テンプレートだったらテンプレートを返す
		else if (layoutType == LayoutType.RegisterList_Layout) {
			// In register layout every remaining type, CATEGORY included, maps to REGISTER_LIST.
			return ListType.REGISTER_LIST;
		}

		return ListType.REGISTER_LIST; //仮で返す
	}


	/**
	 * アクティブリストをクリアする
	 */
	public void clearActiveList() {
		// Does nothing when no list is active. Otherwise it blurs the list, restores its label's
		// plain caption and style, resets the active state and closes the search window.
		if (nowActiveList == null) return;

		ListType listType = nowActiveList.getListType();
		int paneId = nowActivePaneId;

		nowActiveList.onBlur();

		String newActiveKey = String.format("%s:%d", listType.toString(), paneId);
		Label label = listLabelComponentMap.get(newActiveKey);
		String nowStyle = label.getStyleName();

		label.setContentMode(ContentMode.TEXT);
		// The caption comes from the type part of nowActiveListLabelKey, which names the same list
		// as the key rebuilt above from nowActiveList and nowActivePaneId.
		String[] ss = nowActiveListLabelKey.split(":");
		String oldLabel = BrowserOnePane.getListLabelFromTypeString(ss[0]);
		label.setValue(oldLabel);
		label.setStyleName(nowStyle);

		nowActiveListLabelKey = "";
		nowActiveList = null;
		nowActivePaneId = -1;

		// 検索ウィンドウはターゲットがなくなったので閉じる
		closeSearchWindow();
	}

	/**
	 * Closes the window whether or not it is showing.
	 */
	public void closeSearchWindow() {
		if (searchWindow != null) {
			searchWindow.closeWindow();
		}
	}

	/**
	 * Null when no list is active, for example right after clearActiveList.
	 */
	public ListObjectInterface getNowActiveList() {
		return nowActiveList;
	}

	/**
	 * アクティブなリストにフォーカスする
	 */
	public void setFocusNowActiveList() {
		if (nowActiveList == null) return;

		nowActiveList.onFocus();
	}


	/**
	 * 各Windowからの指示でリストを再作成する（全Pane）
	 *
	 * @param levelStr "Island", "Archive", "Switch Source" "Folder Category", "SubCategory", "FM Folder", "Template Folder"などの階層名
	 * @param fromSelectValues 移動元選択値
	 * @param toSelectValues 移動先選択値
	 * @param paneId ペインID
	 */
	public void reloadList(String levelStr, List<String> fromSelectValues, List<String> toSelectValues, int paneId) {
		// Converts the hierarchy name to a ListType, then reloads that list in the calling pane
		// with fromSelectValues and in the other pane with toSelectValues.
		ListType listType = BrowserOnePane.convListNameToType(levelStr);
		reloadList(listType, fromSelectValues, toSelectValues, paneId);
	}

	/**
	 * 包括的なリスト処理
	 *
	 * @param key
	 * @param fromSelectValues
	 * @param toSelectValues
	 * @param paneId
	 */
	public void reloadList(ListType key, List<String> fromSelectValues, List<String> toSelectValues, int paneId) {

		// 各画面のベースパスを取得しておく
		boolean isFmFile = true;
		String basePath = "";

		// The file list and thumbnail views are always reloaded together. Their comparison path
		// comes from getBasePath, while every other list type uses getPath.
		if (key == ListType.FM_FILE_LIST || key == ListType.THUMBNAL_LIST) {
			browserOnePaneList.get(paneId).reloadList(ListType.FM_FILE_LIST, fromSelectValues);
			browserOnePaneList.get(paneId).reloadList(ListType.THUMBNAL_LIST, fromSelectValues);
			basePath = browserOnePaneList.get(paneId).getBasePath(key);
			isFmFile = true;
		} else {
			browserOnePaneList.get(paneId).reloadList(key, fromSelectValues);
			basePath = browserOnePaneList.get(paneId).getPath(key);
			isFmFile = false;
		}

		//他のPaneも更新
		String bPath = "";
		// For non-file lists the other pane reloads the same type whatever its path. For example,
		// key FOLDER from pane 0 reloads pane 0's FOLDER with fromSelectValues and pane 1's FOLDER
		// with toSelectValues.
		for (int id = 0; id < browserOnePaneList.size(); id++) {
			// 自分はＳＫＩＰ
			if (paneId == id) continue;

			if (isFmFile) {
				bPath = browserOnePaneList.get(id).getBasePath(key);
			} else {
				bPath = browserOnePaneList.get(id).getPath(key);
			}

			// For file lists both views are reloaded only when the base paths match. Otherwise
			// only the list named by key is reloaded, so THUMBNAL_LIST with differing paths
			// refreshes just pane 1's thumbnails.
			if (basePath.equals(bPath) && isFmFile) {
				browserOnePaneList.get(id).reloadList(ListType.FM_FILE_LIST, toSelectValues);
				browserOnePaneList.get(id).reloadList(ListType.THUMBNAL_LIST, toSelectValues);
				continue;
			} else {
				browserOnePaneList.get(id).reloadList(key, toSelectValues);
			}
		}
	}

	/**
	 * 各Windowからの指示でリストを再作成する
	 *
	 * @param levelStr "Island", "Archive", "Switch Source" "Folder Category", "SubCategory", "FM Folder", "Template Folder"などの階層名
	 * @param srcPath
	 * @param dstPath
	 * @param paneId
	 */
	public void updateListsAll(String levelStr, String srcPath, String dstPath, int paneId) {
		// Reloads the named list in every pane with null selection lists for both the calling pane
		// and the others.
		ListType listType = BrowserOnePane.convListNameToType(levelStr);
		reloadList(listType, null, null, paneId);
	}

	public FileList getFileList(ListType accessKey, int paneId) {
		return browserOnePaneList.get(paneId).getFileList(accessKey);
	}

	/**
	 * リストラベルを取得する
	 *
	 * @param accessKey
	 * @return
	 */
	public String getListDispLabel(ListType accessKey) {
		// Resolves the display name through BrowserOnePane and does not depend on any pane
		// instance.
		return BrowserOnePane.convListTypeToDispName(accessKey);
	}

	/**
	 * サムネイルボタンの有効・無効を切り替える
	 * @param isEnabled
	 * @param paneId
	 */
	public void setThumbnailButtonEnabled(boolean isEnabled,int paneId) {
		browserOnePaneList.get(paneId).setThumbnailButtonEnabled(isEnabled);
	}

	/**
	 * コンポーネントのEnabledを変更する
	 *
	 * @param componentIds
	 * @param isEnabled
	 * @param paneId
	 */
	public void setEnabledItem(ComponentId[] componentIds, boolean isEnabled, int paneId) {
		browserOnePaneList.get(paneId).setEnabledComponent(componentIds, isEnabled);
	}

	/**
	 * コンポーネントのEnabledを変更する
	 *
	 * @param itemKey
	 * @param isEnabled
	 * @param paneId
	 */
	public void setEnabledItem(ComponentId itemKey, boolean isEnabled, int paneId) {
			browserOnePaneList.get(paneId).setEnabledComponent(itemKey, isEnabled);
	}

	/**
	 * 複数ペインの同期選択を行う
	 * @param listType
	 * @param listSelValue
	 * @param callPaneId
	 */
	public void syncSelect(ListType listType, String listSelValue, int callPaneId) {
		// Returns without doing anything when sync is off or only one pane is shown. Otherwise
		// each pane except the caller receives the selected value.
		if (!isSyncroSelectOn) return;
		if (!isTwoPanelOn) return;

		// 選択値の整合性を取って実際に選択ができるかを確認して選択する
		for (int paneId = 0; paneId < browserOnePaneList.size(); paneId++) {
			if (paneId == callPaneId) continue;

			browserOnePaneList.get(paneId).syncSelect(listType, listSelValue);
		}
	}

	/**
	 * Both pane buttons share paneSwitchController, which setOneTwoPanel tells apart by identity.
	 * A tab index of -1 keeps the header buttons out of keyboard tab order. The last button gets
	 * expand ratio 1 so it takes the remaining width of the bar.
	 */
	private Component createPaneSwitchBar() {
		Panel panel = new Panel();
		panel.setStyleName("background");

		HorizontalLayout layout = new HorizontalLayout();
		layout.setMargin(new MarginInfo(false, false, false, true));
		layout.setSpacing(true);
		layout.setSizeFull();

		panel.setContent(layout);

		btnPaneOne = new NativeButton();
		btnPaneOne.setStyleName("onepane-off");
		btnPaneOne.setDescription(MessageConst.getMessage(ID.DESCRIPTION_BUTTON_DISP_ONE_PANE));
		btnPaneOne.addClickListener(this.paneSwitchController);
		btnPaneOne.setTabIndex(-1);
		layout.addComponent(btnPaneOne);

		btnPaneTwo = new NativeButton();
		btnPaneTwo.setStyleName("twopane-on");
		btnPaneTwo.setDescription("Display Two Pane");
		btnPaneTwo.setDescription(MessageConst.getMessage(ID.DESCRIPTION_BUTTON_DISP_TWO_PANE));
		btnPaneTwo.addClickListener(this.paneSwitchController);
		btnPaneTwo.setTabIndex(-1);
		layout.addComponent(btnPaneTwo);

		if(!useSyncSelect) {
			layout.setExpandRatio(btnPaneTwo, 1.0f);
		}else {
			// The sync button is created only when USE_SYNC_SELECT is true, with the same style
			// and description that showSyncSelectButton would set.
			this.btnSyncSelect = new NativeButton();
			if (this.isSyncroSelectOn) {
				btnSyncSelect.setStyleName("sync-on");
				this.btnSyncSelect.setDescription(MessageConst.getMessage(ID.DESCRIPTION_BUTTON_SYNC_ON));
			} else {
				btnSyncSelect.setStyleName("sync-off");
				this.btnSyncSelect.setDescription(MessageConst.getMessage(ID.DESCRIPTION_BUTTON_SYNC_OFF));
			}
			this.btnSyncSelect.addClickListener(this.syncSelectController);
			this.btnSyncSelect.setTabIndex(-1);
			layout.addComponent(this.btnSyncSelect);

			layout.setExpandRatio(this.btnSyncSelect, 1.0f);
		}

		return panel;
	}

	/**
	 * スイッチャーリストを強制的に更新する
	 */
	public void updateSwitcherList() {
		// Forces every pane to refresh its switcher list.
		for (BrowserOnePane onePane : browserOnePaneList) {
			onePane.updateSwitcherList();
		}
	}

	/**
	 * リスト表示サイズを取得する
	 * @param listType
	 * @return
	 */
	public int getListHeight(ListType listType) {
		int listH = 0;

		// Page.getCurrent() is null outside a Vaadin request thread. The result is the window
		// height minus a fixed offset: with a 900 px window, ISLAND and SWITCHER get 812 and every
		// other list 620. A small enough window gives a negative value.
		int windowH = Page.getCurrent().getBrowserWindowHeight();
		if ((listType == ListType.ISLAND) || (listType == ListType.SWITCHER)) {
			listH = windowH - 88;
		} else {
			listH = windowH - 262 - 18;
		}
		return listH;
	}

	/**
	 * サムネイル表示領域の幅を取得する
	 * @param paneId
	 */
	public int getThumbnailPaneWidth(int paneId) {
		//ブラウザサイズ取得
		int windowW = Page.getCurrent().getBrowserWindowWidth() - 96;
		// Paneのパーセント取得
		int onePanePar = (int)this.splitOneTwoPanel.getSplitPosition();
        // サムネイル表示サイズパーセント
		int imagePanePar = 100 - browserOnePaneList.get(paneId).getFileListDispPanePosition();

		// In one-pane mode pane 1 is hidden, so its width is 0.
		if (!isTwoPanelOn && paneId == 1) {
			// 二面表示してない時に、２ペイン目を開くと０を返す
			return 0;
		}

		if (!(onePanePar == 0 || onePanePar == 100)) {
			// 分割表示中はスプリッタの幅を差し引く
			windowW -= 7;
		}
		windowW -= 36;

		// Pane 1 gets the complement of the split position; a split at 30 gives pane 1 a share of
		// 70.
		if (paneId == 1) onePanePar = 100 - onePanePar;

		// Worked case: a 1296 px browser width gives 1200. With two panes at 50, subtracting 7 and
		// then 36 gives 1157. Then 1157*50/100 is 578 and minus 57 is 521. If the file list takes
		// 60 percent, the image share is 40, giving 521*40/100 = 208, and adding 9 returns 217.
		BigDecimal bd = new BigDecimal((float)(((windowW * onePanePar / 100) - 36 - 21) ));
		// The products are divided as ints before the float conversion, so the value is already
		// whole and HALF_UP rounding leaves it unchanged.
		int onePaneW = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

		BigDecimal bd1 = new BigDecimal((float)(((onePaneW * imagePanePar / 100))));
		int imagePaneW = bd1.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		//+9pxを加算する
		imagePaneW = imagePaneW + 9;

		return imagePaneW;
	}

	/**
	 * 1択のワーニングダイアログを出す
	 * @param msg
	 */
	public void showOkWarnDialog(String msg) {
		// Every showOk overload resolves its message and caption through MessageConst and ends in
		// showOkDialog(String, String, ListObjectInterface).
		String caption = MessageConst.getMessage(ID.CAPTION_WARN_DIALOG);
		showOkDialog(msg, caption, null);
	}

	/**
	 * 1択のワーニングダイアログを出す
	 * @param msgId
	 */
	public void showOkWarnDialog(ID msgId) {
		String msg = MessageConst.getMessage(msgId);
		String caption = MessageConst.getMessage(ID.CAPTION_WARN_DIALOG);
		showOkDialog(msg, caption, null);
	}

	/**
	 * 1択のワーニングダイアログを出す
	 * @param msgId
	 * @param actionList
	 */
	public void showOkWarnDialog(ID msgId, ListObjectInterface actionList) {
		String msg = MessageConst.getMessage(msgId);
		String caption = MessageConst.getMessage(ID.CAPTION_WARN_DIALOG);
		showOkDialog(msg, caption, actionList);
	}

	/**
	 * 1択のエラーダイアログを出す
	 * @param msgId
	 */
	public void showOkErrorDialog(ID msgId) {
		String msg = MessageConst.getMessage(msgId);
		String caption = MessageConst.getMessage(ID.CAPTION_ERROR_DIALOG);
		showOkDialog(msg, caption, null);
	}

	/**
	 * 1択のエラーダイアログを出す
	 * @param msgId
	 * @param actionList
	 */
	public void showOkErrorDialog(ID msgId, ListObjectInterface actionList) {
		String msg = MessageConst.getMessage(msgId);
		String caption = MessageConst.getMessage(ID.CAPTION_ERROR_DIALOG);
		showOkDialog(msg, caption, actionList);
	}

	/**
	 * キャプション・メッセージを指定したダイアログを出す
	 * @param msgId
	 * @param captionId
	 */
	public void showOkDialog(ID msgId, ID captionId) {
		String msg = MessageConst.getMessage(msgId);
		String caption = MessageConst.getMessage(captionId);
		showOkDialog(msg, caption, null);
	}

	/**
	 * キャプション・メッセージを指定したダイアログを出す
	 * @param msgId
	 * @param captionId
	 * @param actionList
	 */
	public void showOkDialog(ID msgId, ID captionId, ListObjectInterface actionList) {
		String msg = MessageConst.getMessage(msgId);
		String caption = MessageConst.getMessage(captionId);
		showOkDialog(msg, caption, actionList);
	}

	/**
	 * 1択のダイアログを出す
	 * @param msg
	 * @param caption
	 */
	public void showOkDialog(String msg, String caption) {
		showOkDialog(msg, caption, null);
	}

	/**
	 * 1択のダイアログを出す
	 * @param msg
	 * @param captionId
	 */
	public void showOkDialog(String msg, ID captionId) {
		String caption = MessageConst.getMessage(captionId);
		showOkDialog(msg, caption, null);
	}

	/**
	 * 1択のダイアログを出す
	 * @param msg
	 * @param caption
	 * @param actionList
	 */
	public void showOkDialog(String msg, String caption, ListObjectInterface actionList) {
		// The OK listener reports no pre-check message. On OK it repaints actionList, or, when
		// that is null, whichever list is active at click time rather than when the dialog opened,
		// and returns true.
		Dialog dialog = new Dialog(msg, new Dialog.OKClickListener() {
			@Override
			public String getOkPreCheckErrorMessage() {
				return null;
			}

			@Override
			public boolean doOKClickEvent() {
				// アクションリストが指定されていない場合はアクティブなリストから取得する
				if (actionList == null) {
					ListObjectInterface activeList = getNowActiveList();
					if (activeList != null) {
						activeList.requestRepaint();
					}
				} else {
					actionList.requestRepaint();
				}
				return true;
			}

		}, Buttons.OK, caption);
		dialog.setStyleName("Dialog");

		// The dialog is added as a window to the UI of the current request.
		UI ui = UI.getCurrent();
		ui.addWindow(dialog);
	}

	/**
	 * 検索ウィンドウを表示する
	 * @param targetList
	 */
	public void setSearchInfo(ListObjectInterface targetList) {
		// searchWindow is created at the end of the constructor, so it is non-null for any call
		// made after construction.
		searchWindow.showWindow(targetList);
	}

}
