package com.draratro.mdm.gui.filelist.event.common;

import java.io.Serializable;

/**
 * Keyboard actions a panel provides. The add and remove methods bind and unbind the keys, and the
 * other methods carry out each key's effect.
 */
public interface ShortcutKeyInterface extends Serializable{

	/**
	 * ショートカットキーを追加
	 */
	public void addShortcutsKey();

	/**
	 * ショートカットキーを削除
	 */
	public void removeShortcutsKey();

	/**
	 * 次のタブへ移動する機能実装
	 */
	public void actionTabForward();

	/**
	 * 前のタブへ移動する機能実装
	 */
	public void actionTabBack();

	/**
	 * 検索ダイアログを表示する機能実装
	 */
	public void showSearchDialog();

	/**
	 * Dialogで検索実行が押下された場合の機能実装
	 *
	 * @param searchKey 検索IF
	 */
	public void actionSearchList(SearchActionKey searchKey);

	/**
	 * 全選択の機能実装
	 */
	public void actionSelectAll();

	/**
	 * コピーの機能実装
	 */
	public void actionCopy();

	/**
	 * 貼り付けの機能実装
	 */
	public void actionPaste();

	/**
	 * 削除の機能実装
	 */
	public void actionDelete();

	/**
	 * Esc キーが押下された場合の機能実装
	 */
	public void actionEscKey();

	/**
	 * メニューキーが押下された場合の機能実装
	 */
	public void actionMenuKeyPress();

	/**
	 * Action キーが押下された場合の機能実装
	 *
	 * @param keyCode キーコード
	 * @param modifierKeyBits 修飾キー
	 * @param modifierKeyCount 修飾キー数
	 */
	public void actionKeyPress(int keyCode, byte modifierKeyBits, int modifierKeyCount);
}
