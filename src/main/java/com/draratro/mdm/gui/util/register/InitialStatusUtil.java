/*
 * Parses and rewrites INITSTAT register file names of the form name.region_number.suffix, where
 * the file stores each register number one lower than the number shown. getRegisterNo and
 * convertRegisterName add NO_OFFSET when reading, and getChangeRegisterNoName subtracts it when
 * writing, so the shown range 1 to 10 corresponds to file numbers 0 to 9. Each parser applies the
 * inherited pattern p and then the dot and underscore splits, returning null on any failure.
 * pickupRegionName takes the region from a parent folder of DME or SWR type. The sort settings are
 * static and are passed once to the base property helpers on first construction.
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
 * INITSTAT登録の実装ロジック
 * ・ファイル上の登録番号は0始まり
 * ・登録番号最大値は10
 *
 */
public class InitialStatusUtil extends RegisterUtilBase implements
        RegisterUtilInterface {

    /** 登録番号(下限) */
    private static final int REGISTER_NO_MIN = 1;

    /** 登録番号(上限) */
    private static final int REGISTER_NO_MAX = 10;

    /** 登録番号 加算値(登録番号＋加算値 が表示値となる) */
    private static final int NO_OFFSET = 1;

    /** リスト用 対応文字列(登録番号の最大桁数より) */
    private static String listFormat = null;

    /** ファイル分解 正規表現 */
    private static final String matchPattern = "[a-zA-Z0-9]*\\.[a-zA-Z]*_[0-9]*\\.[a-zA-Z]*";

    /** リージョン種別 */
    private static enum RegFolderType {
        /**
         * NONE marks a parent folder that matches neither map, which leaves the region to the base
         * class.
         */
        NONE,
        CTRLCPU,
        DME,
        SWR
    }
    /** フォルダ名称からのリージョン種別 固定definition */
    private static Map<String, RegFolderType> fixedRegFolder = new HashMap<String, RegFolderType>() {
        {
            // Only an exact, case-sensitive CTRLCPU name matches. pickupRegionName does not handle
            // this type, so such folders also use the base result.
            put(RegFolderType.CTRLCPU.toString(),   RegFolderType.CTRLCPU);
        }
    };
    /** フォルダ名称からのリージョン種別 文字列可変definition */
    private static Map<Pattern, RegFolderType> flexibleRegFolder = new HashMap<Pattern, RegFolderType>() {
        {
            // A parent folder whose name starts with DME or SWR gets that type; the two prefixes
            // cannot both match.
            put(Pattern.compile("^" + RegFolderType.DME.toString() + ".*"),  RegFolderType.DME);
            put(Pattern.compile("^" + RegFolderType.SWR.toString() + ".*"),  RegFolderType.SWR);
        }
    };


    /** リージョン設定初期ロードフラグ */
    private static boolean isInitRegionConf = false;
    /** リージョン種別 ソート順設定 */
    private static List<String> sortRegionGroupNameList = new ArrayList<String>() {
        {
            // Default region group order, passed to propToStringList with the INITSTAT_REGION_SORT
            // key and later to sortRegionGroupNameWithDevNo.
            add("PNL");
            add("GUI");
            add("SWR");
            add("DME");
        };
    };
    private static Set<String> noConvPrefix = new HashSet<String>() {
        {
            add("SWR");
            add("DME");
        }
    };

    /**
     * コンストラクタ
     * @param utilTypeName ユーティリティ名
     */
    public InitialStatusUtil(String utilTypeName) {
        // initRegionConf runs after the base class receives the pattern. Its static flag limits
        // the property calls to the first instance.
        super(utilTypeName, matchPattern);
        initRegionConf();
    }

    private void initRegionConf() {
        if(isInitRegionConf) { return; }

        propToStringList("INITSTAT_REGION_SORT", sortRegionGroupNameList);
        propToStringSet("INITSTAT_WITH_NO_REGION", noConvPrefix);

        isInitRegionConf = true;
    }

    /**
     * 最小登録番号 取得
     * @param checkType id
     * @return 最小登録番号
     */
    @Override
    public int getMinRegisterNo(String checkType) {
        return REGISTER_NO_MIN;
    }

    /**
     * 最大登録番号 取得
     * @param checkType id
     * @return 最大登録番号
     */
    @Override
    public int getMaxRegisterNo(String checkType) {
        return REGISTER_NO_MAX;
    }

    /**
     * ファイル保存先のデフォルトフォルダ名称を取得
     * @return フォルダ名称
     */
    @Override
    public String getDefaultFolder() {
        return "INITSTAT";
    }

    /**
     * ファイル名からの登録番号 解析
     * ・ドットが2つ未満 解析不正
     * @param fileName ファイル名
     * @return 登録番号, 解析不正 null
     */
    @Override
    public String getRegisterNo(String fileName) {
        //--- ファイル名がパターンマッチしない場合、リスト対象外
        Matcher m = p.matcher(fileName);
        // The region part may contain letters only, so A.CH1_0.x fails to match and is skipped.
        if(m.find() == false) {
            return null;
        }

        //--- ドットが2つ未満
        String[] s = fileName.split("\\.");
        if(s.length < 3) {
            return null;
        }

        //--- アンダースコア以降を登録番号として取得
        String[] ss = s[1].split("_");
        // Exactly one underscore followed by a numeric part is required, as in SWR_0.
        if((ss.length != 2) || !StringUtil.isNumber(ss[1])) {
            return null;
        }
        // File number 0 becomes 1, and 9 becomes 10.
        int no = Integer.parseInt(ss[1]) + NO_OFFSET;

        return Integer.toString(no);
    }

    /**
     * ファイル名からの登録名 解析
     * ・ドットが2つ未満 解析不正
     * @param fileName ファイル名
     * @param checkType id
     * @return 登録名 解析不正 null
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

        String name = s[0];

        //--- アンダースコア以降を登録番号として取得
        String[] ss = s[1].split("_");
        if((ss.length != 2) || !StringUtil.isNumber(ss[1])) {
            return null;
        }
        String no = ss[1];

        //--- 登録最大値より、登録一覧に表示する 対応文字列 作成
        if(listFormat == null) {
            // 登録番号 最大桁数
            int registerNoKeta = Integer.toString(REGISTER_NO_MAX).length();
            // REGISTER_NO_MAX 10 gives width 2, cached in the static listFormat, so file A.SWR_0.x
            // is listed as " 1 : A".
            listFormat = "%" + registerNoKeta + "d%s%s";
        }

        return String.format(listFormat, Integer.parseInt(no) + NO_OFFSET, " : ", name);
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

        // Only the bare file name is used.
        return getChangeRegisterNoName(file.getName(), newName, newRegisterNo);
    }

    /**
     * 登録番号の変更
     * ・登録番号が解析できない場合、null
     * ・変更後名称が空の場合、元の名称を使用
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
        //--- 登録番号部分が数値以外 解析不正
        String[] ss = s[1].split("_");
        if((ss.length != 2) || !StringUtil.isNumber(ss[1])) {
            return null;
        }

        // An empty newName keeps the original name part.
        String name = StringUtil.isEmpty(newName) ? s[0] : newName;

        //---- フォーマット構築
        {
            String region = ss[0];
            String no = ss[1];
            String suffix = s[2];

            //--- 0xx形式で登録を行う為、桁数を注視
            String format = String.format("%%s.%%s_%s%dd.%%s",
                    "%0", no.length());

            // The shown number is converted back to file form and written with the old digit
            // count: renaming A.SWR_0.x to 3 writes 2, giving A.SWR_2.x.
            return String.format(format, name, region, newRegisterNo - NO_OFFSET, suffix);
        }
    }

    /**
     * 操作対象ファイルより、リージョン名を取得
     * @param parentFolder 親フォルダ
     * @param fileName ファイル名
     * @param checkType id
     * @return リージョン名
     */
    @Override
    protected String pickupRegionName(File parentFolder, String fileName, String checkType) {
        // Without a parent folder, the base class decides.
        if(parentFolder == null) { return super.pickupRegionName(parentFolder, fileName, checkType);}
        RegFolderType regFolderType = getFolderToRegNameType(parentFolder);
        // Unlike EFFECT, the type comes from the parent folder itself. Its type name and folder
        // name go to pickupDeviceNameToFolderSuffixName, and CTRLCPU or NONE fall back to the base
        // result.
        if(regFolderType == RegFolderType.DME || regFolderType == RegFolderType.SWR) {
            return pickupDeviceNameToFolderSuffixName(regFolderType.toString(), parentFolder.getName());
        }

        return super.pickupRegionName(parentFolder, fileName, checkType);
    }
    private RegFolderType getFolderToRegNameType(File parentFolder) {
        String folderName = parentFolder.getName();
        // Exact names are checked first, then the prefix patterns. Within this method the loop
        // variable p hides the inherited pattern p.
        if(fixedRegFolder.containsKey(folderName)) {
            return fixedRegFolder.get(folderName);
        }

        RegFolderType retType = RegFolderType.NONE;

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
     * @param checkType id
     * @return ソート後リージョン名
     */
    @Override
    public List<String> sortRegionName(List<String> regionNameList, String checkType) {
        // Sorting is done by the base method, using this class's static order list and prefix set.
        return sortRegionGroupNameWithDevNo(regionNameList, sortRegionGroupNameList,
                noConvPrefix, checkType);
    }

}
