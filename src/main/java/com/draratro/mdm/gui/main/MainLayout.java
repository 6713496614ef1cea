/*
 * Builds the main screen: a header panel, then a body row with a left sidebar of Browse,
 * Maintenance and Setting buttons beside a content slot. That slot shows either the browser screen
 * or the settings screen. The slot is index 1 of contentLayout, with the sidebar at index 0, and
 * both button handlers swap screens by removing the component there and appending the new one. The
 * browser layout is created with the body and kept; the settings layout is created on the first
 * Setting click and then reused. updateSelectedButton keeps the button styles and the browser's
 * active state in step with the shown screen.
 */
package com.draratro.mdm.gui.main;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.gui.common.MessageConst;
import com.vaadin.event.LayoutEvents;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.NativeButton;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

/**
 * メイン画面を構成するクラス
 *
 */
public class MainLayout extends VerticalLayout {
    private static final long serialVersionUID = 1227377565594668022L;

    protected static CustomLogger logger = new CustomLogger(MainLayout.class);

    /**
     * Row holding the sidebar at index 0 and the current screen at index 1; the click handlers
     * rely on that order.
     */
    private HorizontalLayout contentLayout = null;
    private BrowserLayout browserLayout = null;
    /**
     * Either a SettingLayout or, if its creation failed, an empty Panel; null until the Setting
     * button is first clicked.
     */
    private Component settingLayout = null;

    private NativeButton browseButton = new NativeButton("<h2>"
        + MessageConst.getMessage(MessageConst.ID.LABEL_BROWSE) + "</h2>");
    private NativeButton maintenanceButton = new NativeButton("<h2>"
        + MessageConst.getMessage(MessageConst.ID.LABEL_MAINTENANCE) + "</h2>");
    private NativeButton settingButton = new NativeButton("<h2>"
        + MessageConst.getMessage(MessageConst.ID.LABEL_SETTING) + "</h2>");

    /**
     * コンストラクタです。コンポーネントを作成します。
     */
    public MainLayout() {

        // Clicks anywhere in the layout are passed to the browser so it can make the list under
        // the click the active one.
        addLayoutClickListener(new LayoutEvents.LayoutClickListener() {
            @Override
            public void layoutClick(LayoutEvents.LayoutClickEvent event) {
                if (browserLayout != null) {
                    browserLayout.setActiveList(event.getClickedComponent());
                }
            }
        });

        setSizeFull();

        // ヘッダ部を作成
        Component header = createHeader();
        addComponent(header);

        // ボディ部を作成
        Component body = createBody();
        addComponent(body);
        // The body takes all the height left after the header.
        setExpandRatio(body, 1.0f);
    }

    /**
     * ヘッダ部を作成する
     *
     * @return ヘッダ部のコンポーネント
     */
    private Component createHeader() {
        Panel header = new Panel();
        HorizontalLayout layout = new HorizontalLayout();
        header.setContent(layout);
        layout.setWidth("100%");
        layout.setHeight("2pc");
        // The header's inner layout is hidden, so the header panel shows no content.
        layout.setVisible(false);
        layout.setStyleName("background");

        return header;
    }

    /**
     * ボディ部を作成する
     *
     * @return ボディ部のコンポーネント
     */
    private AbstractComponentContainer createBody() {
        contentLayout = new HorizontalLayout();
        contentLayout.setSizeFull();
        contentLayout.setStyleName("background");

        // 左サイドバーを作成
        Component leftSideBar = createLeftSideBar();
        contentLayout.addComponent(leftSideBar);

        // ブラウザ画面を作成
        browserLayout = new BrowserLayout();
        contentLayout.addComponent(browserLayout);
        // Index 1 of contentLayout is the screen slot that the sidebar buttons replace.
        contentLayout.setExpandRatio(browserLayout, 1.0f);

        return contentLayout;
    }

    /**
     * 左サイドバーを作成する
     *
     * @return 左サイドバーのコンポーネント
     */
    private Component createLeftSideBar() {
        final String buttonWidth = "8em";
        final String barWidth = "8em";

        Panel panel = new Panel();
        panel.setHeight("100%");
        panel.setWidth(barWidth);
        panel.setStyleName("sidebar");

        // 各ボタンを表示する領域を作成
        VerticalLayout layout = new VerticalLayout();
        panel.setContent(layout);
        layout.setSizeFull();
        layout.setMargin(false);
        layout.setSpacing(false);
        layout.setStyleName("background");

        // Browseボタンを作成
        browseButton.setHtmlContentAllowed(true);
        browseButton.setIcon(new ThemeResource("../images/browse.png"));
        browseButton.setStyleName("globalmenu");
        browseButton.setTabIndex(-1); // フォーカスを当てさせない
        layout.addComponent(browseButton);
        browseButton.setWidth(buttonWidth);
        layout.setComponentAlignment(browseButton, Alignment.TOP_CENTER);

        // Browseボタンを選択状態にする
        updateSelectedButton(browseButton);

        // Browseボタンのイベントを設定
        browseButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = -1201431088435384999L;

            // Clicking Browse while the browser is shown only refocuses its active list. Otherwise
            // the current screen is swapped out for the browser; if settings were saved in
            // between, the switcher list is reloaded and the saved flag reset, so the reload
            // happens once per save.
            @Override
            public void buttonClick(Button.ClickEvent event) {

                // getComponent(1) is the screen slot; equals matches here because the same
                // browserLayout instance is put back each time.
                if (contentLayout.getComponent(1).equals(browserLayout)) {
                    // ブラウザ画面を選択した場合にはアクティブリストを設定する

                    browserLayout.setFocusNowActiveList();
                    return;
                }

                // 選択されたボタンを切り替える
                updateSelectedButton(browseButton);

                // ブラウザ画面を表示
                Component component = contentLayout.getComponent(1);
                contentLayout.removeComponent(component);
                // When no browser exists, a fresh BrowserLayout is built and the saved flag is
                // cleared without a list reload.
                if (browserLayout == null) {
                    browserLayout = new BrowserLayout();

                    // 設定画面の保存前ステータスを未保存にする
                    if (settingLayout instanceof SettingLayout) {
                        ((SettingLayout) settingLayout).setSaved(false);
                    }
                } else {
                    // 設定保存状態を確認し、設定画面で保存されていた場合は、スイッチャーリストを更新する
                    if (settingLayout instanceof SettingLayout) {
                        if (((SettingLayout) settingLayout).isSaved()) {
                            // スイッチャーリストを更新する
                            browserLayout.updateSwitcherList();

                            // 設定画面の保存前ステータスを未保存にする
                            ((SettingLayout) settingLayout).setSaved(false);
                        }
                    }
                }

                // Adding after the removal puts the browser back at index 1 and lets it fill the
                // remaining width.
                contentLayout.addComponent(browserLayout);
                contentLayout.setExpandRatio(browserLayout, 1.0f);

                // アクティブリストを始めに選択する
                browserLayout.setFocusNowActiveList();
            }
        });

        // Maintenanceボタンを作成
        maintenanceButton.setHtmlContentAllowed(true);
        maintenanceButton.setIcon(new ThemeResource("../images/maintenance.png"));
        maintenanceButton.setStyleName("globalmenu");
        maintenanceButton.setTabIndex(-1); // フォーカスを当てさせない
        layout.addComponent(maintenanceButton);
        maintenanceButton.setWidth(buttonWidth);
        layout.setComponentAlignment(maintenanceButton, Alignment.TOP_CENTER);

        // Maintenanceボタンを非活性にする
        maintenanceButton.setEnabled(false);

        // Settingボタンを作成
        settingButton.setHtmlContentAllowed(true);
        settingButton.setIcon(new ThemeResource("../images/setting.png"));
        settingButton.setStyleName("globalmenu");
        settingButton.setTabIndex(-1);  // フォーカスを当てさせない
        layout.addComponent(settingButton);
        settingButton.setWidth(buttonWidth);
        layout.setComponentAlignment(settingButton, Alignment.BOTTOM_CENTER);
        // Expanding the Setting button's slot with bottom alignment pushes it to the foot of the
        // sidebar, while Browse and Maintenance stay at the top.
        layout.setExpandRatio(settingButton, 1.0f);

        // Settingボタンのイベントを設定
        settingButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 7136576774765837037L;

            @Override
            public void buttonClick(Button.ClickEvent event) {

                // Clicking Setting while settings are already shown does nothing. Before the first
                // click settingLayout is null, so this check fails.
                if (contentLayout.getComponent(1).equals(settingLayout)) {
                    // 設定画面選択済みの場合
                    return;
                }

                // 選択されたボタンを切り替える
                updateSelectedButton(settingButton);

                // 設定画面を表示
                Component component = contentLayout.getComponent(1);
                contentLayout.removeComponent(component);
                // If building the settings screen throws, an empty Panel is stored instead.
                // Because settingLayout is then non-null, later clicks reuse the Panel rather than
                // retrying, and the Browse handler skips its saved-flag checks because the Panel
                // is not a SettingLayout.
                try {
                    // The settings screen is built only once and then reused, so the state held in
                    // that instance, including the saved flag, persists between visits.
                    if (settingLayout == null) {
                        settingLayout = new SettingLayout();
                    }
                } catch (Exception e) {
                    // 設定画面作成エラー
                    logger.error(LogMarkerId.INFO, "SettingLayout creation error : " + e.toString());

                    // 代わりに空のPanelを設定する
                    settingLayout = new Panel();
                }
                contentLayout.addComponent(settingLayout);
                contentLayout.setExpandRatio(settingLayout, 1.0f);
            }
        });

        return panel;
    }

    /**
     * Browse, Maintenance, Setting ボタンの視覚的選択状態を更新します
     *
     * @param button ボタンのインスタンス
     */
    private void updateSelectedButton(NativeButton button) {
        // すべてのＬＮＢスタイルを globalmenu(未選択)に設定する
        browseButton.setStyleName("globalmenu");
        maintenanceButton.setStyleName("globalmenu");
        settingButton.setStyleName("globalmenu");

        // クリックされたボタンを globalmenuselectedスタイルにする
        button.setStyleName("globalmenuselected");

        // ボタン未選択時はブラウザ画面も選択されないようにする
        if (browserLayout != null) {
            // Only the Browse button makes the browser active; choosing Setting deactivates it
            // while it is off screen.
            if (button == browseButton) {
                browserLayout.setActive(true);
            } else {
                browserLayout.setActive(false);
            }
        }
    }

}
