/*
 * Inherits everything from ShotboxUtil except the default folder name, which it reports as
 * MENUMACRO.
 */
package com.draratro.mdm.gui.util.register;

public class MenuMacroUtil extends ShotboxUtil {

	public MenuMacroUtil(String utilTypeName) {
		super(utilTypeName);
	}

	/**
	 * 各ユーティリティのデフォルトフォルダを返す
	 */
	@Override
	public String getDefaultFolder() {
		return "MENUMACRO";
	}
}
