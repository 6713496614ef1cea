/*
 * Inherits everything from InitialStatusUtil except the default folder name, which it reports as
 * KEYMEM.
 */
package com.draratro.mdm.gui.util.register;

public class KeyMemoryUtil extends InitialStatusUtil {

	public KeyMemoryUtil(String utilTypeName) {
		super(utilTypeName);
	}

	/**
	 * 各ユーティリティのデフォルトフォルダを返す
	 */
	@Override
	public String getDefaultFolder() {
		return "KEYMEM";
	}
}
