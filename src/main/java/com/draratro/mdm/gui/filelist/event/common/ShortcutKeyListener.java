/*
 * Binds one Vaadin keyboard shortcut to a ShortcutKeyInterface target and, when it fires, calls
 * the target method that matches the configured ActionType. The constructor hands the key and
 * modifiers to ShortcutListener for matching and also folds the modifiers into a private bit mask
 * and count. For the NONE action these are forwarded to the target with the key code, so the
 * receiving controller decides what the key means. The static is*Key helpers test that same bit
 * mask, using the SHIFT/CTRL/ALT/META constants as single-bit flags.
 */
package com.draratro.mdm.gui.filelist.event.common;

import com.draratro.mdm.common.log.CustomLogger;
import com.vaadin.event.ShortcutListener;

/**
 * ショートカットキーリスナクラス
 */
public class ShortcutKeyListener extends ShortcutListener {

    protected static CustomLogger logger = new CustomLogger(ShortcutKeyListener.class);

    /** アクション種別 */
    public static enum ActionType {

        /** デフォルトはNONE */
        NONE,

        /** 進む */
        TAB_FORWARD,

        /** 戻る */
        TAB_BACK,

        /** 検索 */
        SERCH,

        /** すべて選択 */
        ALLSELECT,

        /** コピー */
        COPY,

        /** 貼りつけ */
        PAST,

        /** 削除 */
        DELETE,

        /** ESC */
        ESCAPE,

        /** MENUキー */
        MENU_OPEN,

    };

    /** SHIFTキー */
    public static byte SHIFT_KEY = 0x01;

    /** CTRLキー */
    public static byte CTRL_KEY = 0x02;

    /** ALTキー */
    public static byte ALT_KEY = 0x04;

    /** METAキー */
    public static byte META_KEY = 0x08;

    /** 対象リスト */
    private ShortcutKeyInterface targetList = null;

    /** アクション種別 */
    private ActionType actionKeyType = ActionType.NONE;

    /** 対象キーコード */
    private int myKeyCode = 0;

    /** 対象ModifierKeys */
    private byte myModifierKeys = 0;

    /** 対象ModifierKeyCount */
    private int myModifierKeyCount = 0;

    /** コンストラクタ
     * @param targetList 対象リスト
     * @param keyType 種別
     * @param keyCode 対象キーコード
     * @param modifierKeys 対象ModifierKeys
     */
    public ShortcutKeyListener(ShortcutKeyInterface targetList,
            ActionType keyType, int keyCode, int... modifierKeys) {

        // The caption is empty; the key code and modifiers given to the superclass are what Vaadin
        // matches the shortcut against. The copies kept below are only used for the NONE dispatch.
        super("", keyCode, modifierKeys);
        this.actionKeyType = keyType;
        this.targetList = targetList;
        this.myKeyCode = keyCode;
        // Each recognised modifier sets its own bit and adds one to the count. For example, CTRL
        // and SHIFT give 0x02|0x01 = 0x03 with a count of 2. Passing CTRL twice leaves the mask at
        // 0x02 but makes the count 2. Any other value falls into the empty default branch and
        // changes neither the mask nor the count.
        for (int modifier : modifierKeys) {
            switch(modifier) {
            case ModifierKey.SHIFT:
                this.myModifierKeys |= SHIFT_KEY;
                myModifierKeyCount++;
                break;
            case ModifierKey.META:
                this.myModifierKeys |= META_KEY;
                myModifierKeyCount++;
                break;
            case ModifierKey.ALT:
                this.myModifierKeys |= ALT_KEY;
                myModifierKeyCount++;
                break;
            case ModifierKey.CTRL:
                this.myModifierKeys |= CTRL_KEY;
                myModifierKeyCount++;
                break;
            default:
            }
        }
    }

    /** SHIFTキーが押されているかチェック
     * @param modifierKeyBits ModifierKeyBits
     * @return SHIFTキーの有無
     */
    public static boolean isShiftKey(byte modifierKeyBits) {

        // The four public checks differ only in the flag they pass to isModifierKeyPress.
        return isModifierKeyPress(modifierKeyBits, SHIFT_KEY);
    }

    /** CTRLキーが押されているかチェック
     * @param modifierKeyBits ModifierKeyBits
     * @return CTRLキーの有無
     */
    public static boolean isCtrlKey(byte modifierKeyBits) {

        return isModifierKeyPress(modifierKeyBits, CTRL_KEY);
    }

    /** ALTキーが押されているかチェック
     * @param modifierKeyBits ModifierKeyBits
     * @return ALTキーの有無
     */
    public static boolean isAltKey(byte modifierKeyBits) {

        return isModifierKeyPress(modifierKeyBits, ALT_KEY);
    }

    /** METAキーが押されているかチェック
     * @param modifierKeyBits ModifierKeyBits
     * @return METAキーの有無
     */
    public static boolean isMetaKey(byte modifierKeyBits) {

        return isModifierKeyPress(modifierKeyBits, META_KEY);
    }

    /** 指定キーが押されているかチェック
     * @param modifierKeyBits ModifierKeyBits
     * @param checkKey チェックキー
     * @return 指定キーの有無
     */
    private static boolean isModifierKeyPress(byte modifierKeyBits, byte checkKey) {

        // A non-zero AND means the flag's bit is set. For example, mask 0x03 & CTRL_KEY 0x02 =
        // 0x02, so the result is true, while 0x03 & ALT_KEY 0x04 = 0, so it is false. If checkKey
        // held several bits, any one of them being set would be enough.
        if ((modifierKeyBits & checkKey) != 0) {
            return true;
        }
        return false;
    }

    /**
     * ShortcutListenerクラスのハンドルアクションのオーバーライド
     */
    @Override
    public void handleAction(Object sender, Object target) {

        // Exactly one target method runs per trigger. targetList is not checked for null, so it
        // must be set before the shortcut can fire.
        switch (actionKeyType) {
        case TAB_FORWARD:
            targetList.actionTabForward();
            break;
        case TAB_BACK:
            targetList.actionTabBack();
            break;
        case SERCH:
            targetList.showSearchDialog();
            break;
        case ALLSELECT:
            targetList.actionSelectAll();
            break;
        case COPY:
            targetList.actionCopy();
            break;
        case PAST:
            targetList.actionPaste();
            break;
        case ESCAPE:
            targetList.actionEscKey();
            break;
        case DELETE:
            targetList.actionDelete();
            break;
        case MENU_OPEN:
            targetList.actionMenuKeyPress();
            break;
        // NONE, and any type without its own case, passes the raw key code, modifier mask and
        // modifier count to the target's generic handler.
        case NONE:
        default:
            // キーコードを渡し、各コントローラ側で判別
            targetList.actionKeyPress(myKeyCode, myModifierKeys, myModifierKeyCount);
            break;
        }
    }
}
