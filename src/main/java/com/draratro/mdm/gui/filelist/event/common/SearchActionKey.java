/*
 * Holds one search request (text, option and next flag) and decides whether it differs enough from
 * the previous request to run. set and copy overwrite all three fields, and clear returns them to
 * an empty text with no option.
 */
package com.draratro.mdm.gui.filelist.event.common;

import com.draratro.mdm.common.util.StringUtil;

import java.io.Serializable;

public class SearchActionKey implements Serializable {

	public static enum SearchOption {
		NONE,
		REGISTER_NO,
		NAME
	}

	private String searchKey = "";
	private SearchOption searchOption = SearchOption.NONE;
	private boolean isNext = false;

	public void set(String searchKey, SearchOption searchOption, boolean isNext) {
		this.searchKey = searchKey;
		this.searchOption = searchOption;
		this.isNext = isNext;
	}

	public void copy(SearchActionKey org) {
		this.searchKey = org.searchKey;
		this.searchOption = org.searchOption;
		this.isNext = org.isNext;
	}

	public void clear() {
		this.searchKey = "";
		this.searchOption = SearchOption.NONE;
		this.isNext = false;
	}

	/**
	 * 検索アクション実行チェック
	 *
	 * 1) 検索IFが空の場合、無効  2) 前回値と検索オプションが違う場合、有効
	 * 3) 前回値と検索IFが同一の場合、無効 4) 前回値が検索IFで始まる場合、無効
	 *
	 * @param old 前回検索IF
	 * @return true:有効 false:無効
	 */
	public boolean isEnabledAction(SearchActionKey old) {
		// Example with the same option: old "ab" and new "abc" runs, but old "abc" with new "ab"
		// or "abc" does not. The isNext flag plays no part, and old must not be null.
		if (StringUtil.isEmpty(this.searchKey)) {
			return false;
		}

		// 前回値と検索オプションが違う場合、有効
		if (this.searchOption != old.getSearchOption()) {
			return true;
		}

		// 前回値と検索IFが同一の場合、無効
		if (searchKey.equals(old.searchKey)) {
			return false;
		}

		// 前回値が検索IFで始まる場合、無効
		if (old.searchKey.startsWith(this.searchKey)) {
			return false;
		}

		return true;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public SearchOption getSearchOption() {
		return searchOption;
	}

	public boolean isNext() {
		return this.isNext;
	}
}
