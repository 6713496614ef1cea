package com.draratro.mdm.gui.util.register;

import java.io.File;
import java.util.List;

/**
 * Contract for a register utility. It maps between file names and register numbers, display names
 * and region names, within the range getMinRegisterNo to getMaxRegisterNo. checkType is documented
 * as unused. getChangeRegisterNoName falls back to the original name when newName is null or
 * empty. The name and number methods of the shown implementations return null for a file name that
 * does not fit their pattern.
 */
public interface RegisterUtilInterface {

	/**
	 * このユーティリティのタイプ名を返す
	 */
	String getUtilTypeName();

	/**
	 * 各ユーティリティのデフォルトフォルダを返す
	 */
	String getDefaultFolder();
	/**
	 * このユーティリティが設定できるレジスタ番号の最小値を返す
	 * @param checkType チェック種別 ※未使用
	 */
	int getMinRegisterNo(String checkType);
	/**
	 * このユーティリティが設定できるレジスタ番号の最大値を返す
	 * @param checkType チェック種別 ※未使用
	 */
	int getMaxRegisterNo(String checkType);
	
	/**
	 * 指定ファイルからレジスタ番号を取得する。
	 * @param fileName to File Name
	 * @return register no string.
	 */
	String getRegisterNo(String fileName);
	/**
	 * レジスタ名称を取得する。<br>
	 * 各ユーティリティで名称を変換する。
	 * @param file ターゲットファイル
	 */
	String getRegisterName(File file);
	/**
	 * レジスタ名称を取得する。<br>
	 * 各ユーティリティで名称を変換する。
	 * @param fileName ターゲットファイルのファイル名
	 */
	String getRegisterName(String fileName);
	/**
	 * レジスタ名称を取得する。<br>
	 * 各ユーティリティで名称を変換する。
	 * @param file ターゲットファイル
	 * @param checkType チェック種別 ※未使用
	 */
	String getRegisterName(File file, String checkType);
	/**
	 * レジスタ名称を取得する。<br>
	 * 各ユーティリティで名称を変換する。
	 * @param fileName ターゲットファイルのファイル名
	 * @param checkType チェック種別 ※未使用
	 */
	String getRegisterName(String fileName, String checkType);
	/**
	 * レジスタ番号が変更された後のレジスタ名称を取得する。<br>
	 * 各ユーティリティで名称を変換する。
	 * @param file 変更前ファイル
	 * @param newName 新しく設定する名称。<br>
	 * 　　　　　　　無指定（nullや空文字）の場合は元の名称が使用される。
	 * @param newRegisterNo 新しく設定するレジスタ番号
	 */
	String getChangeRegisterNoName(File file, String newName, int newRegisterNo);
	/**
	 * レジスタ番号が変更された後のレジスタ名称を取得する。<br>
	 * 各ユーティリティで名称を変換する。
	 * @param fileName 変更前ファイルのファイル名
	 * @param newName 新しく設定する名称。<br>
	 * 　　　　　　　無指定（nullや空文字）の場合は元の名称が使用される。
	 * @param newRegisterNo 新しく設定するレジスタ番号
	 */
	String getChangeRegisterNoName(String fileName, String newName, int newRegisterNo);

	/**
	 * 指定ファイルよりリージョン名を取得する。<br>
	 * 各ユーティリティで名称を変換する。
	 * @param file ターゲットファイル
	 * @param checkType チェック種別 ※未使用
	 */
	String getRegionName(File file, String checkType);
	/**
	 * 指定ファイルよりリージョン名を取得する。<br>
	 * 各ユーティリティで名称を変換する。
	 * @param parentFolder 上位階層のフォルダ
	 * @param fileName ターゲットファイルのファイル名
	 * @param checkType チェック種別 ※未使用
	 */
	String getRegionName(File parentFolder, String fileName, String checkType);

	/**
	 * 指定リージョン名称をユーティリティ単位でルールに従ってソートする
	 * 
	 * @param regionNameList リージョン名
	 * @param checkType チェック種別 ※未使用
	 */
	List<String> sortRegionName(List<String> regionNameList, String checkType);
	
}
