/*
 * Inherits everything from ShotboxUtil except the default folder name, which it reports as
 * MACROATC.
 */
package com.draratro.mdm.gui.util.register;

public class MacroAttachUtil extends ShotboxUtil {

	public MacroAttachUtil(String utilTypeName) {
		super(utilTypeName);
	}

	/**
	 * 各ユーティリティのデフォルトフォルダを返す
	 */
	@Override
	public String getDefaultFolder() {
		return "MACROATC";
	}
}
