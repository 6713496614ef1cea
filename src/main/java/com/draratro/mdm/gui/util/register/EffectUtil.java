/*
 * Parses and rewrites EFFECT register file names of the form name.region_number.suffix, and
 * decides which files each check type lists. Each parsing method runs the same checks in order and
 * returns null on any failure: the inherited pattern p must be found, the name must split into at
 * least three dot parts, and the middle part must split on one underscore into a region and a
 * numeric register number. convertRegisterName then filters by check type, using the number range
 * and, for the wipe and DEV/PBUS types, region sets built on first use. pickupRegionName maps
 * parent and grandparent folder names to region names. The sort and region settings are static and
 * are passed once to the base property helpers on first construction.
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
 * EFFECT登録の実装ロジック
 * ・登録番号範囲はチェック種別ごとに異なる
 *
 */
public class EffectUtil extends RegisterUtilBase implements
        RegisterUtilInterface {

    /** 登録番号 加算値(登録番号＋加算値 が表示値となる) */
    private static final int NO_OFFSET = 0;

    /** チェックタイプ種別 */
    private static final String Effect_AllKey      = "Effect";
    /**
     * Check type labels used by the switch statements and by the equals tests in
     * convertRegisterName. The numbers in each label repeat the bounds those methods hard-code, so
     * keep both in step.
     */
    private static final String Effect_Key1        = "Effect 1-99";
    private static final String Effect_Key2        = "User DME Wipe 101-199";
    private static final String Effect_Key3        = "User DME Wipe 201-299";
    private static final String Effect_Key4        = "User DME Wipe 301-399";
    private static final String Effect_Key5        = "DEV/PBUS Effect 1-250";

    /** リージョン種別による振り分けの為、キャッシュ */
    private static Set<String> dmeRegionSet = null;
    /**
     * Each set is built on first use by the init methods below and then shared by every instance;
     * null means it is not built yet.
     */
    private static Set<String> devRegionSet = null;
    private static Set<String> pbusRegionSet = null;

    /** リージョン種別 */
    private static enum RegFolderType {
        /**
         * NONE is returned when a folder name matches neither fixedRegFolder nor
         * flexibleRegFolder.
         */
        NONE,
        CTRLCPU,
        DME,
        SWR
    }
    /** フォルダ名称からのリージョン種別 固定definition */
    private static Map<String, RegFolderType> fixedRegFolder = new HashMap<String, RegFolderType>() {
        {
            // Matched exactly and case-sensitively against the grandparent folder name, so only a
            // folder named CTRLCPU gets this type.
            put(RegFolderType.CTRLCPU.toString(),   RegFolderType.CTRLCPU);
        }
    };
    /** フォルダ名称からのリージョン種別 文字列可変definition */
    private static Map<Pattern, RegFolderType> flexibleRegFolder = new HashMap<Pattern, RegFolderType>() {
        {
            // Prefix patterns: a folder named DME or starting with DME maps to DME, and likewise
            // for SWR. The two prefixes cannot both match, so the HashMap iteration order does not
            // change the result.
            put(Pattern.compile("^" + RegFolderType.DME.toString() + ".*"),  RegFolderType.DME);
            put(Pattern.compile("^" + RegFolderType.SWR.toString() + ".*"),  RegFolderType.SWR);
        }
    };

    /**
     * Looked up with the upper-cased parent folder name when the grandparent is CTRLCPU, so a
     * folder named macro yields MCRO.
     */
    private static Map<String, String>  folderToRegionNameMap = new HashMap<String, String>() {
        {
            put("PBS",      "PBUS");
            put("GPI",      "GPI");
            put("RTR",      "RTR");
            put("MACRO",    "MCRO");
        }
    };

    /** ファイル分解 正規表現 */
    private static final String matchPattern = "[a-zA-Z0-9]*\\.[a-zA-Z0-9]*_[0-9]*\\.[a-zA-Z]*";

    /** リージョン設定初期ロードフラグ */
    private static boolean isInitRegionConf = false;
    /** リージョン種別 ソート順設定 */
    private static List<String> sortRegionGroupNameList = new ArrayList<String>() {
        {
            // Default region group order, handed to propToStringList in initRegionConf and then to
            // sortRegionGroupNameWithDevNo.
            add("ME");
            add("PP");
            add("ME*S");
            add("PPS");

            // DV-*
            add("USR");
            add("DME");
            add("DEV");
            add("PBUS");
            add("GPI");
            add("RTR");
            add("MCRO");
            add("MTR");
        };
    };
    /**
     * Prefix set passed to propToStringSet in initRegionConf and then to
     * sortRegionGroupNameWithDevNo.
     */
    private static Set<String> noConvPrefix = new HashSet<String>() {
        {
            add("ME");
            add("USR");
            add("DEV");
        }
    };

    /**
     * コンストラクタ
     * @param utilTypeName ユーティリティ名
     */
    public EffectUtil(String utilTypeName) {
        // The base class receives the pattern before initRegionConf runs. Because initRegionConf's
        // flag is static, its work happens for the first instance only.
        super(utilTypeName, matchPattern);
        initRegionConf();
    }

    private void initRegionConf() {
        if(isInitRegionConf) { return; }

        // Each default collection goes to a base helper together with its property key. Setting
        // the flag afterwards makes these calls run once per class load, not once per instance.
        propToStringMap("EFFECT__FOLDER_TO_REGION_NAMESORT", folderToRegionNameMap);
        propToStringList("EFFECT_REGION_SORT", sortRegionGroupNameList);
        propToStringSet("EFFECT_WITH_NO_REGION", noConvPrefix);

        isInitRegionConf = true;
    }

    /**
     * 最小登録番号 取得
     * @param checkType チェック種別
     * @return 最小登録番号 対象外の種別は0
     */
    @Override
    public int getMinRegisterNo(String checkType) {
        // The bounds match the ranges convertRegisterName checks. Effect_AllKey and unknown types
        // fall through to 0. A null checkType throws NullPointerException, because a String switch
        // calls hashCode.
        switch(checkType) {
            case Effect_Key1:
                return 1;
            case Effect_Key2:
                return 101;
            case Effect_Key3:
                return 201;
            case Effect_Key4:
                return 301;
            case Effect_Key5:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * 最大登録番号 取得
     * @param checkType チェック種別
     * @return 最大登録番号 対象外の種別は0
     */
    @Override
    public int getMaxRegisterNo(String checkType) {
        // Returns the upper bound for each type; convertRegisterName also uses it to set the
        // display width.
        switch(checkType) {
            case Effect_Key1:
                return 99;
            case Effect_Key2:
                return 199;
            case Effect_Key3:
                return 299;
            case Effect_Key4:
                return 399;
            case Effect_Key5:
                return 250;
            default:
                return 0;
        }
    }

    /**
     * ファイル保存先のデフォルトフォルダ名称を取得
     * @return フォルダ名称
     */
    @Override
    public String getDefaultFolder() {
        return "EFFECT";
    }

    /**
     * ファイル名からの登録番号 解析
     * ・ドットが2つ未満 解析不正
     * ・アンダースコアがない 解析不正
     * @param fileName ファイル名
     * @return 登録番号, 解析不正 null
     */
    @Override
    public String getRegisterNo(String fileName) {
        //--- ファイル名がパターンマッチしない場合、リスト対象外
        Matcher m = p.matcher(fileName);
        // find accepts the pattern anywhere in the name, so the split checks below still decide
        // the layout.
        if(m.find() == false) {
            return null;
        }

        //--- ドットが2つ未満
        String[] s = fileName.split("\\.");
        // For Top.CH1_05.ext the split gives Top, CH1_05 and ext. Extra dots produce more parts,
        // and only the first three are ever read.
        if(s.length < 3) {
            return null;
        }

        //--- アンダースコアがない
        String[] ss = s[1].split("_");
        // Exactly one underscore is required: CH1_05 splits into CH1 and 05, while CH_1_05 gives
        // three parts and is rejected.
        if(ss.length != 2) {
            return null;
        }

        //--- 登録番号部分が数値以外 解析不正
        if(!StringUtil.isNumber(ss[1])) {
            return null;
        }

        // NO_OFFSET is 0, so the display number equals the file number with leading zeros dropped:
        // 05 becomes 5.
        return Integer.toString(Integer.parseInt(ss[1]) + NO_OFFSET);
    }

    /**
     * 未使用
     * @param file ファイル
     * @return 常に null
     */
    @Override
    public String getRegisterName(File file) {
        // 未使用
        return null;
    }

    /**
     * 未使用
     * @param fileName ファイル名
     * @return 常に null
     */
    @Override
    public String getRegisterName(String fileName) {
        // 未使用
        return null;
    }

    /**
     * ファイル名からの登録名 解析
     * ・ドットが2つ未満 解析不正
     * ・アンダースコアがない 解析不正
     * @param fileName ファイル名
     * @param checkType チェック種別 "Effect"の場合、全種別対象
     * @return 登録名 解析不正・範囲外 null
     */
    @Override
    protected String convertRegisterName(String fileName, String checkType) {
        //--- ファイル名がパターンマッチしない場合、リスト対象外
        Matcher m = p.matcher(fileName);
        if(m.find() == false) {
            return null;
        }

        //--- ドットが2つ未満
        String[] s = fileName.split("\\.");
        if(s.length < 3) {
            return null;
        }

        //--- アンダースコアがない
        String[] ss = s[1].split("_");
        if(ss.length != 2) {
            return null;
        }

        //--- 登録番号部分が数値以外 解析不正
        if(!StringUtil.isNumber(ss[1])) {
            return null;
        }

        //---- 範囲外チェック
        boolean subCheckNG = true;
        {
            String region = ss[0];
            int registerNo = Integer.parseInt(ss[1]) + NO_OFFSET;
            // Effect_AllKey lists every parsed file regardless of region or number. Every other
            // type needs its number range; types 2 to 4 also need a DME channel region, and type 5
            // needs a DEV or PBUS region.
            if(Effect_AllKey.equals(checkType)) {
                subCheckNG = false;
            } else if(Effect_Key1.equals(checkType)
                    && (registerNo>= 1) && (registerNo<= 99)) {
                        subCheckNG = false;
            } else if(Effect_Key2.equals(checkType)
                    && isDmeRegion(region)
                    && (registerNo>= 101) && (registerNo<= 199)) {
                        // For example, Top.CH3_150.ext passes under User DME Wipe 101-199, while
                        // Top.DV3_150.ext fails the region test and returns null.
                        subCheckNG = false;
            } else if(Effect_Key3.equals(checkType)
                    && isDmeRegion(region)
                    && (registerNo>= 201) && (registerNo<= 299)) {
                        subCheckNG = false;
            } else if(Effect_Key4.equals(checkType)
                    && isDmeRegion(region)
                    && (registerNo>= 301) && (registerNo<= 399)) {
                        subCheckNG = false;
            } else if(Effect_Key5.equals(checkType)
                    && (isDevRegion(region) || isPbusRegion(region))
                    && (registerNo>= 1) && (registerNo<= 250)) {
                        // Under Effect_Key5, PBS with number 250 passes and PBS with 251 does not.
                        subCheckNG = false;
            }

            if(subCheckNG) {
                return null;
            }
        }

        String name = s[0];

        //--- 登録最大値より、登録一覧に表示する 対応文字列 作成
        String listFormat;
        {
            // 登録番号 最大桁数
            int registerNoKeta = Integer.toString(getMaxRegisterNo(checkType)).length();
            // The width comes from the check type's maximum: 250 gives width 3, so number 7 with
            // name Top becomes "  7 : Top". Effect_AllKey's maximum of 0 gives width 1, so numbers
            // print unpadded.
            listFormat = "%" + registerNoKeta + "d%s%s";
        }

        return String.format(listFormat, Integer.parseInt(ss[1]) + NO_OFFSET, " : ", name);
    }

    private void initDmeRegionSet() {
        if(dmeRegionSet != null) { return; }

        dmeRegionSet = new HashSet<String>();

        // The DME set holds CH1 to CH8 and CHF. Comparison is exact and case-sensitive, so ch1 is
        // not a DME region.
        for(int no=1; no<=8; no++) {
            dmeRegionSet.add(String.format("CH%d", no));
        }
        dmeRegionSet.add("CHF");
    }
    private void initDevRegionSet() {
        if(devRegionSet != null) { return; }

        devRegionSet = new HashSet<String>();

        // Covers DV1 to DV12 with no leading zero, so DV01 does not match.
        for(int no=1; no<=12; no++) {
            devRegionSet.add(String.format("DV%d", no));
        }
    }
    private void initPbusRegionSet() {
        if(pbusRegionSet != null) { return; }

        pbusRegionSet = new HashSet<String>();

        // PBS is the only PBUS region.
        pbusRegionSet.add("PBS");
    }
    /**
     * Each check builds its set on the first call, so callers need no setup order.
     */
    private boolean isDmeRegion(String region) {
        initDmeRegionSet();
        return dmeRegionSet.contains(region);
    }
    private boolean isDevRegion(String region) {
        initDevRegionSet();
        return devRegionSet.contains(region);
    }
    private boolean isPbusRegion(String region) {
        initPbusRegionSet();
        return pbusRegionSet.contains(region);
    }


    /**
     * 登録番号の変更
     * ・登録番号　直前がアンダースコアの場合だけ変更可能 (上記条件を満たさない場合、null)
     * ・登録番号側は半角数値のみ設定可能
     * @param file ファイル
     * @param newName 変更後名称
     * @param newRegisterNo 変更後登録番号
     * @return 変更後名称
     */
    @Override
    public String getChangeRegisterNoName(File file, String newName, int newRegisterNo) {
        // Only the bare file name is used; the folder plays no part in the new name.
        return getChangeRegisterNoName(file.getName(), newName, newRegisterNo);
    }

    /**
     * 登録番号の変更
     * @param fileName ファイル名
     * @param newName 変更後名称
     * @param newRegisterNo 変更後登録番号
     * @return 変更後名称
     */
    @Override
    public String getChangeRegisterNoName(String fileName, String newName, int newRegisterNo) {
        //--- ファイル名がパターンマッチしない場合、リスト対象外
        Matcher m = p.matcher(fileName);
        if(m.find() == false) {
            return null;
        }

        //--- ドットが2つ未満
        String[] s = fileName.split("\\.");
        if(s.length < 3) {
            return null;
        }

        //--- アンダースコアがない
        String[] ss = s[1].split("_");
        if(ss.length != 2) {
            return null;
        }

        //--- 登録番号部分が数値以外 解析不正
        if(!StringUtil.isNumber(ss[1])) {
            return null;
        }

        // An empty newName keeps the original leading part, so only the number changes.
        String name = StringUtil.isEmpty(newName) ? s[0] : newName;

        //---- フォーマット構築
        {
            String region = ss[0];
            String no = ss[1];
            String suffix = s[2];

            //--- 0xx形式で登録を行う為、桁数を注視
            String format = String.format("%%s.%%s_%s%dd.%%s",
                    "%0", no.length());

            // The width comes from the old number's digit count. For 05 the format is
            // %s.%s_%02d.%s, so Top.CH1_05.ext renamed to 7 becomes Top.CH1_07.ext; a wider number
            // such as 123 is written in full.
            return String.format(format, name, region, newRegisterNo - NO_OFFSET, suffix);
        }
    }

    /**
     * 操作対象ファイルより、リージョン名を取得
     * @param parentFolder 親フォルダ
     * @param fileName ファイル名
     * @param checkType チェック種別
     * @return リージョン名
     */
    @Override
    protected String pickupRegionName(File parentFolder, String fileName, String checkType) {
        // The base result is computed first and is the fallback on every path that does not map a
        // folder.
        String fileRegName = super.pickupRegionName(parentFolder, fileName, checkType);
        if(parentFolder == null) { return fileRegName;}

        // Upper-cased so that dv0a and DV0A are treated alike and the map keys match.
        String parentFolderName = parentFolder.getName().toUpperCase();

        // DV-01 のように 区分フォルダにデバイス名格納している場合

        // リージョン種別を取得する為、2階層上のフォルダを参照
        File devFolder = parentFolder.getParentFile();
        // The region type is read from the grandparent folder, as in CTRLCPU/DV0A/file, where the
        // parent holds the device name.
        if(devFolder == null) { return fileRegName;}

        // When the grandparent is of DME type, "DME" and the base region name are passed to
        // convertFileRegNameToChannelRegName. SWR and NONE keep the base result.
        RegFolderType regFolderType = getFolderToRegNameType(devFolder);

        // グルーピング兼に格納されているフォルダ で リージョンを判定していた場合に適応
        if(regFolderType == RegFolderType.CTRLCPU) {
            // DVxx (16進) を DEVnn として取り扱う為、DEV番号変換
            if(parentFolderName.startsWith("DV")) {
                // The digits after DV are hexadecimal: DV0A gives DEV10 and DV10 gives DEV16. A
                // bare DV leaves an empty string, parseInt throws, and the base region name is
                // returned.
                String dvNo = parentFolderName.substring(2, parentFolderName.length());
                try {
                    return String.format("DEV%d", Integer.parseInt(dvNo, 16));
                } catch (Exception e) {
                    return fileRegName;
                }
            } else if(folderToRegionNameMap.containsKey(parentFolderName)) {
                // Other CTRLCPU subfolders map through folderToRegionNameMap, such as PBS to PBUS.
                // Names found in neither case fall through to the base result.
                return folderToRegionNameMap.get(parentFolderName);
            }
        } else if(regFolderType == RegFolderType.DME) {
            // chをCHとして取り扱う為
            return convertFileRegNameToChannelRegName(regFolderType.toString(), fileRegName);
        }

        return fileRegName;
    }
    private RegFolderType getFolderToRegNameType(File parentFolder) {
        String folderName = parentFolder.getName();
        // Exact names win first; otherwise the first prefix pattern found gives the type.
        if(fixedRegFolder.containsKey(folderName)) {
            return fixedRegFolder.get(folderName);
        }

        RegFolderType retType = RegFolderType.NONE;

        // Within this method the loop variable p hides the inherited pattern p.
        for(Pattern p : flexibleRegFolder.keySet()) {
            Matcher m = p.matcher(folderName);
            if(m.find()) {
                return flexibleRegFolder.get(p);
            }
        }

        return retType;
    }

    /**
     * 登録常駐フォルダより、表示されるリージョン名を ソート順 にリストを特定の順序でソート。
     * @param regionNameList リージョン名一覧
     * @param checkType チェック種別
     * @return ソート後リージョン名
     */
    @Override
    public List<String> sortRegionName(List<String> regionNameList, String checkType) {
        // Sorting is done by the base method, using this class's static order list and prefix set.
        return sortRegionGroupNameWithDevNo(regionNameList, sortRegionGroupNameList,
                noConvPrefix, checkType);
    }



}
