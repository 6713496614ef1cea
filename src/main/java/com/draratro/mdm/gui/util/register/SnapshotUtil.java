/*
 * Maps snapshot file names of the form name.region_number.extension to register numbers, list
 * labels and renamed files, with numbers 1 to 99 used as written. Each public method checks the
 * name with find, splits it on dots and then on the single underscore, and returns null at the
 * first step that fails. Region names come from the base class, and files whose folder sits inside
 * a folder starting with DME are converted to channel region names. Sorting follows a group order
 * and prefix set that the first constructor call hands to property helpers, and these, like the
 * list format, are static and shared by every instance.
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

public class SnapshotUtil extends RegisterUtilBase implements RegisterUtilInterface {

    private static final int REGISTER_NO_MIN = 1;
    private static final int REGISTER_NO_MAX = 99;
    private static final int NO_OFFSET = 0;

    /**
     * Built on first use by convertRegisterName and reused by all instances; null means it has not
     * been built yet.
     */
    private static String listFormat = null;

    /**
     * The region part may hold digits and the number part any count of digits, so both
     * "A.ME1_5.dat" and "A.ME1_005.dat" are accepted.
     */
    private static final   String     matchPattern = "[a-zA-Z0-9]*\\.[a-zA-Z0-9]*_[0-9]*\\.[a-zA-Z]*";
    /**
     * Only convertRegisterName checks these region prefixes; getRegisterNo and
     * getChangeRegisterNoName accept any region.
     */
    private static String[]  subCheckKeys = { "CH", "ME", "PP", "USR" };

    /**
     * Guards initRegionConf so the property lookup runs once per class load rather than once per
     * instance.
     */
    private static boolean isInitRegionConf = false;

    private enum RegFolderType {
        NONE,
        DME,
        SWR
    }
    private static Map<String, RegFolderType> fixedRegFolder = new HashMap<String, RegFolderType>();
    /**
     * Consulted only when no exact name in fixedRegFolder matches; the two prefixes cannot both
     * match one name, so the HashMap's unordered iteration does not change the result.
     */
    private static Map<Pattern, RegFolderType> flexibleRegFolder = new HashMap<Pattern, RegFolderType>(){
        {
            put(Pattern.compile("^" + RegFolderType.DME.toString() + ".*"), RegFolderType.DME);
            put(Pattern.compile("^" + RegFolderType.SWR.toString() + ".*"), RegFolderType.SWR);
        }
    };
    /**
     * Default group order for the base sorter; initRegionConf passes it with the
     * SNAPSHOT_REGION_SORT key before any sort uses it.
     */
    private static List<String> sortRegionGroupNameList = new ArrayList<String>(){
        {
            add("ME");
            add("PP");
            add("ME*S");
            add("PPS");
            add("USR");
            add("DME");
            add("DEV");
            add("PBUS");
            add("GPI");
            add("RTR");
            add("MCRO");
            add("MTR");
        }
    };
    /**
     * Default prefix set given to the sorter with the group order; it is passed with the
     * SNAPSHOT_WITH_NO_REGION key on first construction.
     */
    private static Set<String> noConvPrefix = new HashSet<String>(){
        {
            add("ME");
            add("USR");
            add("DEV");
        }
    };

    public SnapshotUtil(String utilTypeName) {
        super(utilTypeName, matchPattern);
        initRegionConf();
    }

    private void initRegionConf() {
        if(isInitRegionConf){
            return;
        }
        propToStringList("SNAPSHOT_REGION_SORT", sortRegionGroupNameList);
        propToStringSet("SNAPSHOT_WITH_NO_REGION", noConvPrefix);
        isInitRegionConf = true;
    }

    @Override
    public int getMinRegisterNo(String checkType){
        return REGISTER_NO_MIN;
    }

    @Override
    public int getMaxRegisterNo(String checkType) {
        return REGISTER_NO_MAX;
    }

    @Override
    public String getDefaultFolder(){
        return "SNAPSHOT";
    }

    @Override
    public String getRegisterNo(String fileName){
        // find accepts a match anywhere in the name, so the split checks below do the stricter
        // shape test.
        Matcher m = p.matcher(fileName);
        if(!m.find())return null;

        // For "A.ME1_05.dat" the parts are "A", "ME1_05" and "dat"; extra dotted parts, as in
        // "A.ME1_05.dat.bak", still pass and are ignored.
        String[] s = fileName.split("\\.");
        if(s.length < 3)return null;

        String[] ss = s[1].split("_");
        if(ss.length != 2)return null;
        if(!StringUtil.isNumber(ss[1]))return null;

        String no = ss[1];

        // Leading zeros are dropped: "05" gives "5", since NO_OFFSET is zero.
        return Integer.toString(Integer.parseInt(no) + NO_OFFSET);

    }

    @Override
    protected String convertRegisterName(String fileName, String checkType){
        Matcher m = p.matcher(fileName);
        if(!m.find())return null;

        String[] s = fileName.split("\\.");
        if(s.length < 3)return null;

        String[] ss = s[1].split("_");
        if(ss.length != 2)return null;
        // Stays true unless the region starts with CH, ME, PP or USR, so "A.DME1_05.dat" is
        // rejected while "A.MEX_05.dat" passes.
        boolean subCheckNG = true;
        for(String subCheckKey : subCheckKeys){
            if(ss[0].startsWith(subCheckKey)){
                subCheckNG = false;
                break;
            }
        }
        if(subCheckNG)return null;
        if(!StringUtil.isNumber(ss[1]))return null;

        String name = s[0];
        String no   = ss[1];

        if(listFormat == null){
            // REGISTER_NO_MAX of 99 has two digits, giving "%2d%s%s", so "A.ME1_05.dat" is listed
            // as " 5 : A" and lines up with two-digit numbers.
            int registerNoKeta = Integer.toString(REGISTER_NO_MAX).length();
            listFormat =  "%" + registerNoKeta + "d%s%s";
        }

        return String.format(listFormat, Integer.parseInt(no) + NO_OFFSET, " : ", name);

    }

    @Override
    public String getChangeRegisterNoName(File file , String newName, int newRegisterNo){
        return getChangeRegisterNoName(file.getName() ,  newName,  newRegisterNo);
    }
    @Override
    public String getChangeRegisterNoName(String fileName , String newName, int newRegisterNo){
        Matcher m = p.matcher(fileName);
        if(!m.find())return null;

        String[] s = fileName.split("\\.");
        if(s.length < 3)return null;

        String[] ss = s[1].split("_");
        if(ss.length != 2)return null;
        if(!StringUtil.isNumber(ss[1]))return null;

        String name = StringUtil.isEmpty(newName) ? s[0] : newName;
        String region = ss[0];
        String no = ss[1];
        String suffix = s[2];

        // The zero-padded width equals the old number's digit count: "05" gives "%s.%s_%02d.%s",
        // so renaming "A.ME1_05.dat" to register 7 yields "A.ME1_07.dat"; a wider number such as
        // 123 is written in full.
        String format = String.format("%%s.%%s_%s%dd.%%s", "%0", no.length());

        return String.format(format, name, region, newRegisterNo - NO_OFFSET, suffix);
    }

    @Override
    protected String pickupRegionName(File parentFolder, String fileName, String checkType) {
        // The base result is computed first so it can be returned unchanged when there is no
        // folder or the folder type is not DME.
        String regName = super.pickupRegionName(parentFolder, fileName, checkType);
        if(parentFolder == null){
            return regName;
        }
        // The type is read from the folder that contains parentFolder, not from parentFolder
        // itself; SWR folders are classified but fall through to the base name.
        RegFolderType regFolderType = getFolderToRegNameType(parentFolder.getParentFile());
        if(regFolderType == RegFolderType.DME){
            return convertFileRegNameToChannelRegName(regFolderType.toString(), regName);
        }

        return regName;
    }

    private RegFolderType getFolderToRegNameType(File parentFolder){
        String folderName = parentFolder.getName();
        if(fixedRegFolder.containsKey(folderName)){
            return fixedRegFolder.get(folderName);
        }
        Matcher m;
        for(Pattern folderPattern : flexibleRegFolder.keySet()){
            m = folderPattern.matcher(folderName);
            if(!m.find())continue;
            return flexibleRegFolder.get(folderPattern);
        }
        return RegFolderType.NONE;
    }

    @Override
    public List<String> sortRegionName(List<String> regionNameList, String checkType) {
        return sortRegionGroupNameWithDevNo(regionNameList, sortRegionGroupNameList, noConvPrefix, checkType);
    }

}
