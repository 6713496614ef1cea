/*
 * Names the marker kinds passed with each log call; FtpManager and SettingLayout use INFO.
 */
package com.draratro.mdm.common.log;

/**
 * ログ出力時のマーカー種別
 */
public enum LogMarkerId {
	INPUT,
	OUTPUT,
	USER_INPUT,
	USER_OUTPUT,
	INFO
}
