/*
 * Timer task that requests a JVM garbage collection through System.gc() each time its timer fires.
 */
package com.draratro.mdm.gui.util;

import com.draratro.mdm.common.log.CustomLogger;

import java.util.TimerTask;

/**
 * System.gc() を実行するタスク
 */
public class SystemGcTask extends TimerTask {
	protected static CustomLogger logger = new CustomLogger(SystemGcTask.class);

	@Override
	public void run() {
		// ガベージコレクションを実行
		System.gc();

	}
}
