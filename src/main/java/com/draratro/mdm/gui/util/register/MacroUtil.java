/*
 * Inherits everything from ShotboxUtil except the default folder name, which it reports as MACRO.
 */
package com.draratro.mdm.gui.util.register;

public class MacroUtil extends ShotboxUtil {

	public MacroUtil(String utilTypeName) {
		super(utilTypeName);
	}

	/**
	 * 各ユーティリティのデフォルトフォルダを返す
	 */
	@Override
	public String getDefaultFolder() {
		return "MACRO";
	}
}
