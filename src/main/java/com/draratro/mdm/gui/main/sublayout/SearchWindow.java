/*
 * Non-modal search dialog that forwards a search word and option to whichever list is currently
 * its target. showWindow picks the target, attaches the window to the current UI and registers the
 * ESC shortcut. Typing (lazy text-change events) and the Next button both go through
 * callActionSearchList, which fills a SearchActionKey and hands it to the target's
 * actionSearchList. closeWindow undoes what showWindow set up and returns focus to the active list
 * through BrowserLayout. The isShow flag guards both methods, so a repeated show only retargets
 * and a repeated close does nothing.
 */
package com.draratro.mdm.gui.main.sublayout;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.util.StringUtil;
import com.draratro.mdm.gui.common.BrowserLayoutConst;
import com.draratro.mdm.gui.common.MessageConst;
import com.draratro.mdm.gui.common.MessageConst.ID;
import com.draratro.mdm.gui.filelist.FmemFileList;
import com.draratro.mdm.gui.filelist.FmemThumbnailList;
import com.draratro.mdm.gui.filelist.FolderList;
import com.draratro.mdm.gui.filelist.IslandList;
import com.draratro.mdm.gui.filelist.RegisterList;
import com.draratro.mdm.gui.filelist.SwitcherList;
import com.draratro.mdm.gui.filelist.event.common.SearchActionKey;
import com.draratro.mdm.gui.filelist.event.common.SearchActionKey.SearchOption;
import com.draratro.mdm.gui.filelist.event.common.ShortcutKeyInterface;
import com.draratro.mdm.gui.filelist.event.common.ShortcutKeyListener;
import com.draratro.mdm.gui.main.BrowserLayout;
import com.vaadin.data.Property;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.MouseEvents;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.ArrayList;
import java.util.List;

public class SearchWindow extends Window implements ShortcutKeyInterface {
	protected static CustomLogger logger = new CustomLogger(SearchWindow.class);
	private static final long serialVersionUID = -6414449678149863293L;

	/**
	 * Owner layout, used only on close to hand keyboard focus back to the active list.
	 */
	private BrowserLayout myBwLayout = null;

	/**
	 * True from a completed showWindow until closeWindow; decides whether show attaches the window
	 * and whether close does any work.
	 */
	private boolean isShow = false;
	/**
	 * List that receives search actions; while null, typing and Next do nothing, not even toggle
	 * the Next button.
	 */
	private ShortcutKeyInterface targetList = null;
	/**
	 * UI the window was added to, kept so closeWindow removes the window from that same UI.
	 */
	private UI baseUi = null;

	private final String searchWordLabel = MessageConst.getMessage(ID.LABEL_SEARCH_WORD);
	// ラジオボタンのLabel
	private final String radioLabel = MessageConst.getMessage(ID.LABEL_SEARCH_TARGET);
	// ラジオボタン->レジスタ番号のLabel
	private final String radioValueRegisterNo = MessageConst.getMessage(ID.LABEL_SEARCH_OPT_REGISTER_NO);
	// ラジオボタン->レジスタネームのLabel
	private final String radioValueName = MessageConst.getMessage(ID.LABEL_SEARCH_OPT_NAME);
	private final String nextButtonLabel = MessageConst.getMessage(ID.BUTTON_LABEL_SEARCH_NEXT);

	/**
	 * Reused for every search: set() overwrites its contents rather than a new key being created.
	 */
	private SearchActionKey searchKeyAction = new SearchActionKey();
	/**
	 * Copy of the last action actually sent to the target, used to skip repeats; cleared on show
	 * and close so a new session is not compared with the previous word.
	 */
	private SearchActionKey lastSearchAction = new SearchActionKey();

	private TextField wordEdit = null;
	private OptionGroup radioOption = null;
	private Button btnNext = null;

	/**
	 * Shortcut listeners built once in InitWindowEvent and attached or detached as a group on show
	 * and close.
	 */
	protected List<ShortcutKeyListener> keyListenerList = new ArrayList<ShortcutKeyListener>();
	private HorizontalLayout radioPane = null;

	public SearchWindow(BrowserLayout myBwLayout) {
		super(MessageConst.getMessage(ID.CAPTION_SEARCH));
		this.addClickListener(new MouseEvents.ClickListener() {

			private static final long serialVersionUID = -1033018208889652060L;

			@Override
			public void click(MouseEvents.ClickEvent event) {
			}
		});
		this.myBwLayout = myBwLayout;
		InitLayout();
		InitWindowEvent();
	}

	/** 初期化処理 */
	private void InitLayout() {
		setStyleName("Dialog");
		setModal(false);
		setClosable(true);
		setResizable(false);

		// Stacks a word field, a NAME/REGISTER_NO option group defaulting to NAME, and a Next
		// button vertically.
		VerticalLayout basePane = new VerticalLayout();
		basePane.setMargin(true);
		basePane.setSpacing(true);

		VerticalLayout inputPane = new VerticalLayout();
		inputPane.setMargin(true);
		inputPane.setSizeFull();

		basePane.addComponent(inputPane);
		inputPane.addComponent(new Label(searchWordLabel));
		wordEdit = new TextField();
		wordEdit.setImmediate(true);
		wordEdit.setMaxLength(BrowserLayoutConst.REGISTER_SFH_MAX_NAME_LENGTH);
		inputPane.addComponent(wordEdit);

		radioPane = new HorizontalLayout();
		radioOption = new OptionGroup(radioLabel);
		// With no null selection, the cast in getOption yields NAME or REGISTER_NO while the pane
		// is enabled.
		radioOption.setNullSelectionAllowed(false);
		radioOption.addItems(SearchOption.NAME, SearchOption.REGISTER_NO);
		radioOption.setItemCaption(SearchOption.REGISTER_NO, radioValueRegisterNo);
		radioOption.setItemCaption(SearchOption.NAME, radioValueName);
		radioOption.setValue(SearchOption.NAME);
		radioOption.addValueChangeListener(new Property.ValueChangeListener() {
			@Override
			public void valueChange(Property.ValueChangeEvent event) {
			}
		});
		radioPane.addComponent(radioOption);
		basePane.addComponent(radioPane);

		HorizontalLayout buttonPane = new HorizontalLayout();
		btnNext = new Button(nextButtonLabel);
		btnNext.setStyleName("getdata");
		// Next starts disabled; callActionSearchList enables it once the field holds text.
		btnNext.setEnabled(false);
		buttonPane.addComponent(btnNext);
		basePane.addComponent(buttonPane);

		this.setContent(basePane);
		wordEdit.focus();
	}

	/** ウィンドウ設定処理 */
	private void InitWindowEvent() {

		// The title-bar close runs the same cleanup as closeWindow; when closeWindow itself calls
		// close(), this listener re-enters but stops at once because isShow is already false.
		this.addCloseListener(new Window.CloseListener() {
			private static final long serialVersionUID = -4381415904461841881L;
			@Override
			public void windowClose(CloseEvent e) {
				closeWindow();
			}
		});

		wordEdit.addTextChangeListener(new FieldEvents.TextChangeListener() {
			private static final long serialVersionUID = 3009732705500045745L;

			@Override
			public void textChange(FieldEvents.TextChangeEvent event) {
				// Uses the event's text because under lazy mode the field's value can lag behind
				// what was typed.
				String value = event.getText();
				// 検索条件を検索対象のListに送る
				callActionSearchList(value, false);
			}
		});
		// LAZY mode sends a text change only after typing pauses, so a search is not sent on every
		// keystroke.
		wordEdit.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.LAZY);

		btnNext.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -4609863094342940693L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// 検索条件を検索対象のListに送る
				callActionSearchList(true);
			}
		});

		// ショートカットKeyの設定
		keyListenerList.add(new ShortcutKeyListener(this, ShortcutKeyListener.ActionType.ESCAPE, KeyCode.ESCAPE));
	}

	/**
	 * 選択されているOptionを返す
	 */
	private SearchOption getOption() {
		// Only a RegisterList target enables the pane (see setTargetList); for any other target
		// NONE is sent whatever the radio shows.
		if (radioPane.isEnabled() == false) {
			return SearchOption.NONE;
		}
		return (SearchOption) radioOption.getValue();
	}

	private void callActionSearchList(boolean isNext) {
		// Next re-sends the field's current value with isNext set.
		String value = wordEdit.getValue();
		this.callActionSearchList(value, isNext);
	}

	private void callActionSearchList(String value, boolean isNext) {
		if (targetList == null) {
			return;
		}

		if (StringUtil.isEmpty(value)) {
			btnNext.setEnabled(false);
		} else {
			btnNext.setEnabled(true);
		}
		SearchOption option = this.getOption();
		searchKeyAction.set(value, option, isNext);
		// Next always sends, so it can step to a following match with an unchanged word; a typed
		// change is sent only when isEnabledAction accepts it against the last sent action, and
		// only sent actions are recorded.
		if (isNext || searchKeyAction.isEnabledAction(lastSearchAction)) {
			targetList.actionSearchList(searchKeyAction);
			lastSearchAction.copy(searchKeyAction);
		}

		// Focus returns to the field after typed searches only.
		if (!isNext) {
			wordEdit.focus();
		}
	}

	/**
	 * 検索対象のリストを設定
	 */
	public void setTargetList(ShortcutKeyInterface targetList) {
		// While shown, switching to a list that is not a register or file-memory list closes the
		// window instead of retargeting.
		if (isShow == true) {
			if ((targetList instanceof RegisterList == false)
					&& (targetList instanceof FmemFileList == false)
					&& (targetList instanceof FmemThumbnailList == false)) {
				closeWindow();
				return;
			}
		}

		// A null target, passed by closeWindow, also lands here and disables the option pane.
		this.targetList = targetList;
		// Select optionの制御
		if (this.targetList instanceof RegisterList) {
			radioPane.setEnabled(true);
		} else {
			radioPane.setEnabled(false);
		}
	}

	/**
	 * Getter of isShow
	 */
	public boolean isShow() {
		return this.isShow;
	}

	/**
	 * 検索ウィンドウ表示
	 */
	public void showWindow(ShortcutKeyInterface targetList) {

		// 検索対象外のリストの場合、何もしない。
		if (targetList instanceof IslandList) {
			return;
		}
		if (targetList instanceof SwitcherList) {
			return;
		}
		if (targetList instanceof FolderList) {
			return;
		}

		// 検索をターゲットを設定
		setTargetList(targetList);
		wordEdit.focus();
		// Retargeting and refocus happen even when already shown; only the first show attaches the
		// window and adds shortcuts.
		if (this.isShow == true) {
			return;
		}

		baseUi = UI.getCurrent();
		baseUi.addWindow(this);

		// ショートカットKeyの設定(ウィンドウ)
		addShortcutsKey();

		this.isShow = true;
		// 前回の検索条件をクリア
		lastSearchAction.clear();
	}

	/**
	 * 検索ウィンドウ閉じる
	 */
	public void closeWindow() {
		if (this.isShow == false) {
			return;
		}
		// Cleared before setTargetList(null) so that call only resets the target and pane, and
		// before close() so the close listener's re-entry stops at the guard.
		this.isShow = false;

		// 前回の検索ワードをクリア
		lastSearchAction.clear();
		// targetリスト設定をクリア
		this.setTargetList(null);

		// ショートカットKeyをクリア設定（ウィンドウ）
		removeShortcutsKey();

		this.close();
		baseUi.removeWindow(this);
		// Gives focus back to the list the browser layout treats as active.
		myBwLayout.setFocusNowActiveList();
	}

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
	 * The remaining interface callbacks, apart from the shortcut add/remove methods and
	 * actionEscKey, have no effect for this window.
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

	/***
	 * SelectAll
	 */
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

	@Override
	public void actionEscKey() {
		// ESC closes through the same path as the close button.
		this.closeWindow();
	}

	@Override
	public void actionMenuKeyPress() {
	}

	@Override
	public void actionKeyPress(int keyCode, byte modifierKeyBits,
			int modifierKeyCount) {
	}
}
