/*
 * Names and orders setup files named name.region_number.ext, where the register number is the file
 * number plus one, limited to 1–10. Regions come from the parent folder. A folder named exactly
 * CTRLCPU, or one that matches no rule, falls back to the base filename parsing. Folders starting
 * with DME or SWR yield the device name plus the folder's trailing number, and SWR also adds a
 * revision word taken from the file extension. The first instance loads the extension table, group
 * order and numbered-group set from AppConfig into static collections that all instances then
 * share, and sortRegionName orders with sortRegionGroupNameWithExt.
 */
package com.draratro.mdm.gui.util.register;

import com.draratro.mdm.common.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * セットアップファイルの登録名称の変換を行う。<br>
 * 　「(名称).(リージョン)_(登録番号).(拡張子)」という書式のファイル名を対象とし、<br>
 * 　登録番号に1を加えた数をレジスタ番号とする。
 */
public class SetupUtil extends RegisterUtilBase implements RegisterUtilInterface{

	/** レジスタ番号の最小値*/
	private static final int REGISTER_NO_MIN = 1;
	/** レジスタ番号の最大値*/
	private static final int REGISTER_NO_MAX = 10;
	/** ファイル名より取得した番号に追加するオフセット番号*/
	private static final int NO_OFFSET = REGISTER_NO_MIN;

	/** リスト表示用フォーマット*/
	private static String listFormat = null;

	/**
	 * The region part is letters only, so "Intro.SWR_03.scc" matches but "Intro.SW1_03.scc" does
	 * not.
	 */
	private static final String matchPattern = "[a-zA-Z0-9]*\\.[a-zA-Z]*_[0-9]*\\.[a-zA-Z]*";

	// フォルダ種別(RegFolderType)ごとのリージョン名取得ルール
	// ----------------------------------------------------------------------------------------------
	// 特定ルール・splitインデックス
	// 該当なし			対象外								(splitインデックス0を使用)
	// CTRLCPU				対象外								(splitインデックス0を使用)
	// DME					デバイス名 フォルダ名をユニーク番号にして付加
	// SWR					デバイス名/リビジョン 拡張子対応表から対応文字列の取得/フォルダ名をユニーク番号にして付加
	// 以下は初期登録値
	// ・ファイル拡張子/リージョン文字列対応表
	private static boolean isInitRegionConf = false;
	/**
	 * A static flag makes only the first SetupUtil instance read SETUP_FILE_EXT_TO_REGION_EXT,
	 * SETUP_REGION_SORT and SETUP_WITH_NO_REGION. Each non-empty property replaces the matching
	 * static default below.
	 */
	private void initRegionConf(){
		if(isInitRegionConf) return;

		propToStringMap("SETUP_FILE_EXT_TO_REGION_EXT", fileExtToRegionExtMap);
		propToStringList("SETUP_REGION_SORT", sortRegionGroupNameList);
		propToStringSet("SETUP_WITH_NO_REGION", noConvPrefix);

		isInitRegionConf = true;
	}
	// ・フォルダ名
	// ・・ベースフォルダ
	private enum RegFolderType{
		NONE,
		CTRLCPU,
		DME,
		SWR,
	}
	// ・・セットアップのCTRLCPUフォルダ(ベースフォルダの対象)
	private static Map<String, RegFolderType> fixedRegFolder = new HashMap<String, RegFolderType>(){{
		put(RegFolderType.CTRLCPU.toString(), RegFolderType.CTRLCPU);
	}};
	// ・・固定ではない動的フォルダ(ベースフォルダの対象)
	private static Map<Pattern, RegFolderType> flexibleRegFolder = new HashMap<Pattern, RegFolderType>(){{
		// These are anchored prefix patterns. DME and SWR cannot both match one folder name, so
		// the unordered HashMap iteration in getFolderToRegNameType still gives a single answer.
		put(Pattern.compile("^" + RegFolderType.DME.toString() + ".*"), RegFolderType.DME);
		put(Pattern.compile("^" + RegFolderType.SWR.toString() + ".*"), RegFolderType.SWR);
	}};
	
	// ・ファイル拡張子とリージョン文字列の対応表
	private static Map<String, String> fileExtToRegionExtMap = new HashMap<String, String>(){{
		// Keys are upper case because getFileExt upper-cases the extension before lookup.
		put("SCC", "CCR");
		put("SFS", "FC");
	}};

	/** リージョンソートリスト */
	private static List<String> sortRegionGroupNameList = new ArrayList<String>(){{
		// XLNはこのリストの最後
		add("SWR");
		add("PNL");
		add("GUI");
		add("DME");
		add("TLY");
		add("RTR");
		add("XLN");
	}};
	/** リージョン名末尾の番号順にソートするプレフィックスリスト */
	private static Set<String> noConvPrefix = new HashSet<String>(){{
		// Regions grouped under these prefixes are ordered by device number rather than
		// alphabetically.
		add("SWR");
		add("DME");
	}};
	
	
	public SetupUtil(String utilTypeName) {
		super(utilTypeName, matchPattern);

		initRegionConf();
	}

	/**
	 * このユーティリティが設定できるレジスタ番号の最小値を返す
	 * @param checkType dummy
	 */
	@Override
	public int getMinRegisterNo(String checkType) {
		return REGISTER_NO_MIN;
	}
	/**
	 * このユーティリティが設定できるレジスタ番号の最大値を返す
	 * @param checkType dummy
	 */
	@Override
	public int getMaxRegisterNo(String checkType) {
		return REGISTER_NO_MAX;
	}

	/**
	 * 各ユーティリティのデフォルトフォルダを返す
	 */
	@Override
	public String getDefaultFolder() {
		return "SETUP";
	}

	@Override
	public String getRegisterNo(String fileName) {
		Matcher m = p.matcher(fileName);
		if(!m.find()) return null;

		String[] s = fileName.split("\\.");
		if(s.length < 3) return null;
		String[] ss = s[1].split("_");
		if(ss.length != 2 || !StringUtil.isNumber(ss[1])) return null;
		// File number 0 is register 1, so "Intro.SWR_03.scc" gives "4".
		int no = Integer.parseInt(ss[1]) + NO_OFFSET;
		return Integer.toString(no);
	}

	@Override
	protected String convertRegisterName(String fileName, String checkType) {
		Matcher m = p.matcher(fileName);
		if(!m.find()) return null;

		String[] s = fileName.split("\\.");
		if(s.length < 3) return null;
		String[] ss = s[1].split("_");
		if(ss.length != 2 || !StringUtil.isNumber(ss[1])) return null;

		String name = s[0];
		String no = ss[1];

		if(SetupUtil.listFormat == null){
			// The width comes from the largest register number: "10" has two digits, so the format
			// is "%2d%s%s" and "Intro.SWR_03.scc" lists as " 4 : Intro". The cached format is
			// static and shared by all instances.
			int registerNoKeta = Integer.toString(REGISTER_NO_MAX).length();
			SetupUtil.listFormat  = "%" + registerNoKeta + "d%s%s";
		}
		return String.format(SetupUtil.listFormat, Integer.parseInt(no) + NO_OFFSET, " : ", name);
	}

	/**
	 * レジスタ番号が変更された後のレジスタ名称を取得する。<br>
	 * 各ユーティリティで名称を変換する。
	 * @param file 変更前ファイル
	 * @param newName 新しく設定する名称。<br>
	 * 　　　　　　　無指定（nullや空文字）の場合は元の名称が使用される。
	 * @param newRegisterNo 新しく設定するレジスタ番号
	 */
	@Override
	public String getChangeRegisterNoName(File file, String newName, int newRegisterNo) {
		return this.getChangeRegisterNoName(file.getName(), newName, newRegisterNo);
	}
	/**
	 * レジスタ番号が変更された後のレジスタ名称を取得する。<br>
	 * 各ユーティリティで名称を変換する。
	 * @param fileName 変更前ファイルのファイル名
	 * @param newName 新しく設定する名称。<br>
	 * 　　　　　　　無指定（nullや空文字）の場合は元の名称が使用される。
	 * @param newRegisterNo 新しく設定するレジスタ番号
	 */
	@Override
	public String getChangeRegisterNoName(String fileName, String newName, int newRegisterNo) {

		Matcher m = p.matcher(fileName);
		if(!m.find()) return null;

		String[] s = fileName.split("\\.");
		if(s.length < 3) return null;
		String[] ss = s[1].split("_");
		if(ss.length != 2) return null;
		if(!StringUtil.isNumber(ss[1])) return null;

		String name = StringUtil.isEmpty(newName) ? s[0] : newName;
		String region = ss[0];
		String no = ss[1];
		String suffix = s[2];

		// Zero-pads the new number to the old number's digit count: "03" builds "%s.%s_%02d.%s",
		// so newRegisterNo 5 turns "Intro.SWR_03.scc" into "Intro.SWR_04.scc". Only the third dot
		// segment is kept as the extension.
		String format = String.format("%%s.%%s_%s%dd.%%s", "%0", no.length());

		return String.format(format, name, region, newRegisterNo - NO_OFFSET, suffix);
	}


	@Override
	protected String pickupRegionName(File parentFolder, String fileName, String checkType) {
		// getRegionName(File) passes getParentFile(), which is null for a bare name, so that case
		// uses the filename-only rule.
		if(parentFolder == null) return super.pickupRegionName(parentFolder, fileName, checkType);
		
		RegFolderType rft = getFolderToRegNameType(parentFolder);
		if(rft == RegFolderType.NONE) return super.pickupRegionName(parentFolder, fileName, checkType);

		if(rft == RegFolderType.CTRLCPU) return super.pickupRegionName(parentFolder, fileName, checkType);
		if(rft == RegFolderType.DME){
			// For example, folder "DME_02" gives region "DME2".
			return this.pickupDeviceNameToFolderSuffixName(rft.toString(), parentFolder.getName());
		}
		if(rft == RegFolderType.SWR){
			String deviceName = this.pickupDeviceNameToFolderSuffixName(rft.toString(), parentFolder.getName());
			// Folder "SWR01" with file "x.y_00.SFS" gives "SWR1 FC". An extension missing from the
			// table gives just "SWR1".
			return this.getRegionNameToFileExt(deviceName, fileName, fileExtToRegionExtMap);
		}

		return super.pickupRegionName(parentFolder, fileName, checkType);
	}

	private RegFolderType getFolderToRegNameType(File parentFolder){
		String folderName = parentFolder.getName();
		// An exact folder-name match is checked before the pattern table.
		if(fixedRegFolder.containsKey(folderName)){
			return fixedRegFolder.get(folderName);
		}
		for(Pattern p : flexibleRegFolder.keySet()){
			Matcher m = p.matcher(folderName);
			if(!m.find()) continue;
			return flexibleRegFolder.get(p);
		}
		return RegFolderType.NONE;
	}

	@Override
	public List<String> sortRegionName(List<String> regionNameList, String checkType) {
		return sortRegionGroupNameWithExt(regionNameList, sortRegionGroupNameList, noConvPrefix, checkType);
	}
}
