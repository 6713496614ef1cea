/*
 * Names and orders shotbox files named name.region_number.ext, using the file number directly as
 * the register number (offset 0) within 1–99. Unlike SetupUtil, the region part may contain
 * digits, and regions come from the filename only, through the base pickupRegionName. The first
 * instance loads the group order and numbered-group set from AppConfig into static collections
 * shared by all instances, and sortRegionName uses sortRegionGroupNameWithDevNo.
 */
package com.draratro.mdm.gui.util.register;

import com.draratro.mdm.common.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

public class ShotboxUtil extends RegisterUtilBase implements RegisterUtilInterface {

	/** レジスタ番号の最小値*/
	private static final int REGISTER_NO_MIN = 1;
	/** レジスタ番号の最大値*/
	private static final int REGISTER_NO_MAX = 99;
	/** ファイル名より取得した番号に追加するオフセット番号*/
	private static final int NO_OFFSET = 0;

	/** リスト表示用フォーマット*/
	private static String listFormat = null;

	/**
	 * Unlike the setup pattern, the region part allows digits, so "Cue.PNL2_07.dat" matches here.
	 */
	private static final String matchPattern = "[a-zA-Z0-9]*\\.[a-zA-Z0-9]*_[0-9]*\\.[a-zA-Z]*";


	// 以下は初期登録値
	private static boolean isInitRegionConf = false;
	/**
	 * Only the first ShotboxUtil instance reads SHOTBOX_REGION_SORT and SHOTBOX_WITH_NO_REGION. A
	 * non-empty property replaces the static default below.
	 */
	private void initRegionConf(){
		if(isInitRegionConf) return;

		propToStringList("SHOTBOX_REGION_SORT", sortRegionGroupNameList);
		propToStringSet("SHOTBOX_WITH_NO_REGION", noConvPrefix);

		isInitRegionConf = true;
	}

	/** リージョンソートリスト */
	private static List<String> sortRegionGroupNameList = new ArrayList<String>(){{
		add("PNL");
		add("GUI");
		add("SWR");
		add("DME");

	}};
	/** リージョン名末尾の番号順にソートするプレフィックスリスト */
	private static Set<String> noConvPrefix = new HashSet<String>(){{
		add("SWR");
		add("DME");
	}};

	public ShotboxUtil(String utilTypeName) {
		super(utilTypeName, matchPattern);

		initRegionConf();
	}

	@Override
	public int getMinRegisterNo(String checkType) {
		return REGISTER_NO_MIN;
	}

	@Override
	public int getMaxRegisterNo(String checkType) {
		return REGISTER_NO_MAX;
	}

	/**
	 * 各ユーティリティのデフォルトフォルダを返す
	 */
	@Override
	public String getDefaultFolder() {
		return "SHOTBOX";
	}

	@Override
	public String getRegisterNo(String fileName) {
		Matcher m = p.matcher(fileName);
		if(!m.find()) return null;

		String[] s = fileName.split("\\.");
		if(s.length < 3) return null;
		String[] ss = s[1].split("_");
		if(ss.length != 2 || !StringUtil.isNumber(ss[1])) return null;
		// There is no offset, so "Cue.PNL_07.dat" gives "7".
		int no = Integer.parseInt(s[1].split("_")[1]) + NO_OFFSET;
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
		String no = s[1].split("_")[1];

		// This is a static field reached through this. "99" has two digits, so the format is
		// "%2d%s%s" and "Cue.PNL_07.dat" lists as " 7 : Cue".
		if(this.listFormat == null){
			int registerNoKeta = Integer.toString(REGISTER_NO_MAX).length();
			this.listFormat  = "%" + registerNoKeta + "d%s%s";
		}
		return String.format(this.listFormat, Integer.parseInt(no) + NO_OFFSET, " : ", name);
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

		// Zero-pads to the old number's width: "07" builds "%s.%s_%02d.%s", so newRegisterNo 12
		// turns "Cue.PNL_07.dat" into "Cue.PNL_12.dat".
		String format = String.format("%%s.%%s_%s%dd.%%s", "%0", no.length());

		return String.format(format, name, region, newRegisterNo - NO_OFFSET, suffix);
	}

	@Override
	public List<String> sortRegionName(List<String> regionNameList, String checkType) {
		// The numbered groups SWR and DME are keyed by the padded trailing number plus the region
		// name, so "DME2 X" (key DME0002) sorts before "DME10 X" (key DME0010).
		return sortRegionGroupNameWithDevNo(regionNameList, sortRegionGroupNameList, noConvPrefix, checkType);
	}

}
