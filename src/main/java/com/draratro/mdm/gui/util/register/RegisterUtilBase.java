/*
 * Shared parsing and ordering logic for register files named like name.region_number.ext.
 * Subclasses pass a type name and a filename regex, override convertRegisterName, and may override
 * pickupRegionName. The public getRegisterName and getRegionName overloads only unwrap a File and
 * delegate to those hooks. Region names are split into groups by matching configured prefixes, and
 * the two sortRegionGroupName methods emit the groups in configured order, ordering some groups by
 * the trailing number of each region's first word. The propTo* helpers load semicolon-separated
 * settings from AppConfig into a subclass's collections, and one static cache of wildcard-prefix
 * patterns is shared by every instance.
 */
package com.draratro.mdm.gui.util.register;

import com.draratro.mdm.common.config.AppConfig;
import com.draratro.mdm.common.util.StringComparator;
import com.draratro.mdm.common.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterUtilBase {

	private String utilTypeName = null;
	
	/**
	 * Compiled once per instance from the subclass pattern. Callers use find(), so the pattern
	 * only has to occur somewhere in the name, not cover all of it.
	 */
	protected Pattern p = null;
	
	public RegisterUtilBase(String utilTypeName, String matchPattern) {
		this.p = Pattern.compile(matchPattern);
		this.utilTypeName = utilTypeName;
	}

	/**
	 * このユーティリティのタイプ名を返す
	 */
	public String getUtilTypeName() {
		return this.utilTypeName;
	}

	public String getRegisterName(File file) {
		return convertRegisterName(file.getName(), null);
	}
	public String getRegisterName(String fileName) {
		return convertRegisterName(fileName, null);
	}

	public String getRegisterName(File file, String checkType) {
		return convertRegisterName(file.getName(), checkType);
	}
	public String getRegisterName(String fileName, String checkType) {
		return convertRegisterName(fileName, checkType);
	}

	public String getRegionName(File file, String checkType) {
		// getParentFile() returns null for a bare name with no folder part, so any override of
		// pickupRegionName must accept a null parentFolder.
		return getRegionName(file.getParentFile(), file.getName(), checkType);
	}
	public String getRegionName(File parentFolder, String fileName, String checkType) {
		return pickupRegionName(parentFolder, fileName, checkType);
	}

	/**
	 * Default hook returns null for every name. Subclasses override it to build the display name
	 * that all four getRegisterName overloads return.
	 */
	protected String convertRegisterName(String fileName, String checkType) {
		return null;
	}

	/**
	 * Takes the second dot-separated segment and returns its text before the first underscore:
	 * "Intro.SWR_03.scc" splits into Intro / SWR_03 / scc and returns "SWR". The folder and
	 * checkType are ignored here, and every failed check yields an empty string rather than null.
	 */
	protected String pickupRegionName(File parentFolder, String fileName, String checkType) {

		Matcher m = p.matcher(fileName);
		if(!m.find()) return "";

		String[] s = fileName.split("\\.");
		if(s.length < 3) return "";

		String[] ss = s[1].split("_");
		if(ss.length < 2) return "";

		return ss[0];
	}

	/**
	 * Runs the same checks as pickupRegionName but keeps the first two underscore parts, so
	 * "Intro.SWR_03.scc" yields "SWR_03".
	 */
	protected String pickupRegionNameAndKeyNo(File parentFolder, String fileName, String checkType) {

		Matcher m = p.matcher(fileName);
		if(!m.find()) return "";

		String[] s = fileName.split("\\.");
		if(s.length < 3) return "";

		String[] ss = s[1].split("_");
		if(ss.length < 2) return "";

		return String.format("%s_%s", ss[0], ss[1]);
	}

	/**
	 * ファイル名で設定されるリージョン名をチャンネルで識別されるリージョン名に変換する
	 * @param prefix　変換後の名称の先頭
	 * @param fileRegName　ファイル名から取得するリージョン名
	 * @return 変換後のリージョン名称
	 */
	protected String convertFileRegNameToChannelRegName(String prefix, String fileRegName) {
		// Precondition: fileRegName is non-empty, otherwise charAt(-1) throws. A non-digit last
		// character is used as the channel itself, e.g. ("CH", "INA") gives "CH Ach".
		char lastChar = fileRegName.charAt(fileRegName.length() - 1);
		if(!StringUtil.isNumber(lastChar)) return String.format("%s %cch", prefix, lastChar);

		String chNo = this.pickupLastNo(fileRegName);
		if(StringUtil.isEmpty(chNo)) return fileRegName;

		// parseInt drops leading zeros and %3d pads the result to width three, so ("CH", "IN012")
		// gives "CH  12ch".
		return String.format("%s %3dch", prefix, Integer.parseInt(chNo));
	}

	/**
	 * Scans from the end and stops at the first non-digit, so only the trailing run of digits
	 * counts. For "AB0120" it collects 0,2,1,0, which Reverse puts back into reading order. The
	 * result is empty when the last character is not a digit or v is empty.
	 */
	protected String pickupLastNo(String v) {
		String w = "";
		for(int i = v.length() - 1; i >= 0; i--){
			char c = v.charAt(i);
			if(!StringUtil.isNumber(c)) break;
			w += c;
		}
		if(w.length() != 0) {
			return StringUtil.Reverse(w);
		}
		return w;
	}

	/**
	 * フォルダ名末尾の数値を取得して、prefixに付けて返す。<br>
	 * 例)SRV_SRVLST_0120 → SRVLST120　※第一引数がSRVLSTの場合
	 * @param prefix
	 * @param folderName
	 */
	protected String pickupDeviceNameToFolderSuffixName(String prefix, String folderName) {
		String w = pickupLastNo(folderName);
		if(w.length() != 0) {
			// parseInt drops leading zeros, so ("DME", "DME_007") gives "DME7". A folder name
			// without trailing digits returns the prefix alone.
			return String.format("%s%d", prefix, Integer.parseInt(w));
		}
		return prefix;
	}

	/**
	 * ファイル拡張子に対応したリージョン名(リビジョン)をprefixに付けて返す。
	 * @param prefix リージョン名の先頭
	 * @param fileName ファイル名
	 * @param fileExtToRegionExtMap 拡張子リージョン名対応表
	 */
	protected String getRegionNameToFileExt(String prefix, String fileName, Map<String, String> fileExtToRegionExtMap) {
		// The extension is upper-cased before lookup, so table keys must be upper case. For
		// example ("SWR1", "a.b_00.scc", {SCC→CCR}) gives "SWR1 CCR". A missing extension or a
		// missing table entry returns the prefix unchanged.
		String fileExt = this.getFileExt(fileName);
		if(StringUtil.isEmpty(fileExt)) return prefix;

		String regionExt = fileExtToRegionExtMap.get(fileExt);
		if(regionExt == null) return prefix;

		return String.format("%s %s", prefix, regionExt);
	}
	/**
	 * ファイルより拡張子を取得する
	 * @param fileName ファイル名
	 * @return 拡張子
	 */
	protected String getFileExt(String fileName){

		// Everything after the last dot is returned upper-cased, so "a.b_01.scc" gives "SCC", and
		// a name ending in a dot gives an empty string.
		if(fileName == null) return "";

		int lastDotPosition;

		/* 右端からドット(.)を検索 */
		lastDotPosition = fileName.lastIndexOf(".");

		/* ドットが見つかった場合 */
		if(lastDotPosition != -1){

			/* 結果を返却 */
			return fileName.substring(lastDotPosition + 1).toUpperCase();
		}

		/* ドットが見つからない場合は空文字を返却 */
		return "";
	}

	public List<String> sortRegionName(List<String> regionNameList, String checkType) {
		// Sorts the caller's list in place in natural String order and returns that same list.
		// Subclasses override this with group-aware ordering.
		Collections.sort(regionNameList);

		return regionNameList;
	}

	/**
	 * リージョン名より左端の語句をリージョングループ名として取得する
	 * @param regionName
	 */
	protected String getRegionGroupNameToLeft(String regionName) {
		// Splits on single spaces, so "dme12 A" gives "DME12". A name that starts with a space
		// gives an empty first word.
		return regionName.split(" ")[0].toUpperCase();
	}
	/**
	 * Static cache shared by every instance and subclass, keyed by the raw prefix. Only prefixes
	 * containing '*' are ever stored.
	 */
	private static Map<String, Pattern> grpMatchMap = new HashMap<String, Pattern>();
	private Pattern getGrpMatchPattern(String prefix) {
		if(prefix.indexOf("*") == -1) return null;

		if(!grpMatchMap.containsKey(prefix)) {
			// Each '*' becomes the class [0-9], so "A*B" compiles to "A[0-9]B". Any other regex
			// characters in the prefix keep their regex meaning.
			String pattern = prefix.replaceAll("\\*", "\\[0\\-9\\]");
			grpMatchMap.put(prefix, Pattern.compile(pattern));
		}
		return grpMatchMap.get(prefix);
	}
	/**
	 * Wildcard prefixes are tried first over the whole list, then plain prefixes by startsWith.
	 * Within each pass the first matching list entry wins and is returned as written in the list.
	 * With ["DME", "DME*"] and "DME2 A", "DME*" wins because the wildcard pass runs first.
	 */
	protected String getRegionGroupNameToPrefix(String regionName, List<String> prefixList) {
		String chk = null;

		chk = chkGrpMatchPattern(regionName, prefixList);
		if(chk != null){
			return chk;
		}

		chk = chkStartPattern(regionName, prefixList);
		if(chk != null){
			return chk;
		}

		// マッチするリージョングループ名が無かった場合は左端の語句を使用
		return regionName.split(" ")[0].toUpperCase();
	}
	private String chkGrpMatchPattern(String regionName, List<String> prefixList){

		for(String prefix : prefixList){
			Pattern p = this.getGrpMatchPattern(prefix);
			if(p == null) continue;
			// find() is unanchored, so a wildcard prefix can match anywhere in the region name,
			// not only at its start.
			Matcher m = p.matcher(regionName);
			if(m.find()){
				return prefix;
			}
		}
		return null;
	}
	private String chkStartPattern(String regionName, List<String> prefixList){
		for(String prefix : prefixList){
			Pattern p = this.getGrpMatchPattern(prefix);
			// Wildcard prefixes were handled in the first pass and are skipped here, so "A*" never
			// matches by literal startsWith.
			if(p != null) continue;
			if(regionName.startsWith(prefix)){
				return prefix;
			}
		}
		return null;
	}

	/**
	 * Numbered groups (those in noConvPrefix) are ordered by the number at the end of each
	 * region's first word, and other groups alphabetically. Groups are emitted in
	 * sortRegionGroupNameList order, and unlisted plain groups follow in HashMap iteration order,
	 * which is unspecified.
	 */
	protected List<String> sortRegionGroupNameWithDevNo(List<String> regionNameList, List<String> sortRegionGroupNameList, Set<String> noConvPrefix, String checkType) {
		Map<String, List<String>> groupMap = new HashMap<String, List<String>>();

		Map<String, Map<String, String>> convGroupMap = new HashMap<String, Map<String,String>>();
		// Matching uses a copy reordered by StringComparator, so which prefix claims a name
		// depends on that order. The output order below still follows the configured list.
		List<String> sortRegionGroupNameMaxList = this.getSortMaxLenList(sortRegionGroupNameList);
		for (String regionName: regionNameList) {
			String groupName = this.getRegionGroupNameToPrefix(regionName, sortRegionGroupNameMaxList);

			if(noConvPrefix.contains(groupName)){
				String w = this.getRegionGroupNameToLeft(regionName);
				String no = this.pickupLastNo(w);
				String groupKeyName = "";
				try{
					// Padding the number to four digits makes text order equal numeric order:
					// "DME12 A" in group DME gets "DME0012". A first word without trailing digits
					// makes parseInt("") throw, and the key then falls back to the bare group
					// name.
					groupKeyName = String.format("%s%04d", groupName, Integer.parseInt(no));
				}catch(Exception e){
					groupKeyName = groupName;
				}
				if(!convGroupMap.containsKey(groupName)){
					convGroupMap.put(groupName, new TreeMap<String, String>());
				}
				// The region name is appended so that different regions with the same number stay
				// separate entries. A bare-group key such as "DME DME A" sorts ahead of "DME0012
				// ..." because a space orders before '0'. The same region name listed twice
				// collapses into one entry.
				convGroupMap.get(groupName).put(groupKeyName + " " + regionName, regionName);

			}else{
				if(!groupMap.containsKey(groupName)){
					groupMap.put(groupName, new ArrayList<String>());
				}
				groupMap.get(groupName).add(regionName);
			}
		}

		List<String> sortList = new ArrayList<String>();
		for(String ordName : sortRegionGroupNameList){
			if(noConvPrefix.contains(ordName)){
				if(!convGroupMap.containsKey(ordName)) continue;
				Map<String, String> m = convGroupMap.get(ordName);
				for(String key : m.keySet()){
					sortList.add(m.get(key));
				}

			}else{
				if(!groupMap.containsKey(ordName)) continue;
				List<String> grpList = groupMap.get(ordName);
				Collections.sort(grpList);
				sortList.addAll(grpList);

				// Removing each emitted plain group leaves only unlisted groups for the final pass
				// below.
				groupMap.remove(ordName);
			}
		}

		if(groupMap.keySet().size() != 0){
			for(String key : groupMap.keySet()){
				List<String> grpList = groupMap.get(key);
				Collections.sort(grpList);
				sortList.addAll(grpList);
			}
		}

		return sortList;
	}

	private List<String> getSortMaxLenList(List<String> sortRegionGroupNameList){
		String[] reserveOrder = sortRegionGroupNameList.toArray(new String[0]);
		Arrays.sort(reserveOrder, new StringComparator());
		return Arrays.asList(reserveOrder);
	}

	/**
	 * Works like sortRegionGroupNameWithDevNo, but matches against the configured list in its
	 * given order and keys numbered groups by the padded number alone. Every region sharing a
	 * number therefore forms one sub-list sorted alphabetically: "SWR1 FC", "SWR1 CCR", "SWR2 CCR"
	 * come out as SWR1 CCR, SWR1 FC, SWR2 CCR. Duplicate names are all kept.
	 */
	protected List<String> sortRegionGroupNameWithExt(List<String> regionNameList, List<String> sortRegionGroupNameList, Set<String> noConvPrefix, String checkType) {
		Map<String, List<String>> groupMap = new HashMap<String, List<String>>();

		Map<String, Map<String, List<String>>> convGroupMap = new HashMap<String, Map<String,List<String>>>();
		for (String regionName: regionNameList) {
			String groupName = this.getRegionGroupNameToPrefix(regionName, sortRegionGroupNameList);

			if(noConvPrefix.contains(groupName)){
				if(!convGroupMap.containsKey(groupName)){
					convGroupMap.put(groupName, new TreeMap<String, List<String>>());
				}
				Map<String, List<String>> m = convGroupMap.get(groupName);

				String w = this.getRegionGroupNameToLeft(regionName);
				String no = this.pickupLastNo(w);
				String groupKeyName = "";
				try{
					groupKeyName = String.format("%s%04d", groupName, Integer.parseInt(no));
				}catch(Exception e){
					groupKeyName = groupName;
				}

				if(!m.containsKey(groupKeyName)){
					m.put(groupKeyName, new ArrayList<String>());
				}
				// 同じキーのリージョンをリストにまとめる
				m.get(groupKeyName).add(regionName);

			}else{
				if(!groupMap.containsKey(groupName)){
					groupMap.put(groupName, new ArrayList<String>());
				}
				groupMap.get(groupName).add(regionName);
			}
		}

		List<String> sortList = new ArrayList<String>();
		for(String ordName : sortRegionGroupNameList){
			if(noConvPrefix.contains(ordName)){
				if(!convGroupMap.containsKey(ordName)) continue;
				Map<String, List<String>> m = convGroupMap.get(ordName);
				for(String key : m.keySet()){
					List<String> grpList = m.get(key);
					Collections.sort(grpList);
					sortList.addAll(grpList);
				}

			}else{
				if(!groupMap.containsKey(ordName)) continue;
				List<String> grpList = groupMap.get(ordName);
				Collections.sort(grpList);
				sortList.addAll(grpList);

				groupMap.remove(ordName);
			}
		}

		if(groupMap.keySet().size() != 0){
			for(String key : groupMap.keySet()){
				List<String> grpList = groupMap.get(key);
				Collections.sort(grpList);
				sortList.addAll(grpList);
			}
		}

		return sortList;
	}

	/**
	 * A missing or empty property leaves targetList untouched, so defaults survive. Otherwise its
	 * contents are replaced by the trimmed, non-empty ';'-separated items, e.g. "SWR; DME" gives
	 * [SWR, DME].
	 */
	protected void propToStringList(String propName, List<String> targetList){
        String propValue = AppConfig.getPropertyString(propName);
        if(StringUtil.isEmpty(propValue)) return;

        targetList.clear();
        String[] ss = propValue.split(";");
        for(String s : ss){
        	if(!StringUtil.isEmpty(s)) targetList.add(s.trim());
        }
	}

	/**
	 * Follows the same rules as propToStringList but fills a Set, so repeated items collapse.
	 */
	protected void propToStringSet(String propName, Set<String> targetSet){
        String propValue = AppConfig.getPropertyString(propName);
        if(StringUtil.isEmpty(propValue)) return;

        targetSet.clear();
        String[] ss = propValue.split(";");
        for(String s : ss){
        	if(!StringUtil.isEmpty(s)) targetSet.add(s.trim());
        }
	}

	protected void propToStringMap(String propName, Map<String, String> targetMap){
        String propValue = AppConfig.getPropertyString(propName);
        if(StringUtil.isEmpty(propValue)) return;

        targetMap.clear();
        String[] ss = propValue.split(";");
        for(String s : ss){
        	if(StringUtil.isEmpty(s)) continue;

        	// An entry needs exactly one ':'. "SCC:CCR" maps SCC to CCR, while "SCC", "SCC:" or
        	// "A:B:C" are skipped without error.
        	String[] kv = s.split(":");
        	if(kv.length == 2){
        		targetMap.put(kv[0].trim(), kv[1].trim());
        	}
        }
	}


}
