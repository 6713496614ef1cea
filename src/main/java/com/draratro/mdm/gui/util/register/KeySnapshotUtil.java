/*
 * Inherits everything from WipeSnapshotUtil except the default folder name, which it reports as
 * KSNAP.
 */
package com.draratro.mdm.gui.util.register;

public class KeySnapshotUtil extends WipeSnapshotUtil {

	public KeySnapshotUtil(String utilTypeName) {
		super(utilTypeName);
	}

	/**
	 * 各ユーティリティのデフォルトフォルダを返す
	 */
	@Override
	public String getDefaultFolder() {
		return "KSNAP";
	}
}
