/*
 * Static checks and rewrites for user-entered names, paths and addresses. Character blacklists
 * decide whether a name is accepted, or which characters become underscores. isIPAddr screens
 * numeric input as IPv4, and the duplicate checks compare names either as plain strings or as
 * java.io.File pathnames. No state is kept beyond the constant character tables.
 */
package com.draratro.mdm.gui.common;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.draratro.mdm.common.util.StringUtil;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InputValidator {
        protected static CustomLogger logger = new CustomLogger(InputValidator.class);

    /**
     * Characters rejected in plain names; existUnSupportedCharacter and
     * replaceUnSupportedCharacter read it.
     */
    private static final char[] UNSUPPORTED_CHARACTERS = new char[]{
    	'.',
	    ',',
	    '<',
	    '>',
	    '/',
	    '?',
	    ';',
	    ':',
	    '*',
	    '\\',
	    '|',
	    ' ',
	    '\"',
	    '#'
	};
    /**
     * Same as UNSUPPORTED_CHARACTERS minus '.' and '/', so path separators and extensions survive
     * replaceUnSupportedCharacterForPath.
     */
    private static final char[] UNSUPPORTED_CHARACTERS_FOR_FILE = new char[]{
	    ',',
	    '<',
	    '>',
	    '?',
	    ';',
	    ':',
	    '*',
	    '\\',
	    '|',
	    ' ',
	    '\"',
	    '#'
	};
    private static final char REPLACE_CHAR = '_';

    /** AM Switcher Name Length (Max) */
    public static final int MAX_SWITCHER_NAME_LENGTH = 128;
    /** AM Switcher IP Length (Max) */
    public static final int MAX_SWITCHER_IP_LENGTH = 32;
    /** MAX FOLDER LENGTH (Max) */
    public static final int MAX_FOLDER_LENGTH = 128;


        // An empty string is refused; only strings of digits and dots are resolved and must be IPv4; anything else is accepted as a host name.
        public static boolean isIPAddr(String IPAddr) {
            InetAddress inet = null;
            if (IPAddr.isEmpty()) {
                return false;
            }
            if (IPAddr.matches("^[0-9\\.]*$")) {
                try {
                    inet = InetAddress.getByName(IPAddr);
                } catch (UnknownHostException | SecurityException e) {
                    logger.info(LogMarkerId.INFO, e.toString());
                    return false;
                }
                if (inet instanceof Inet4Address) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

	/**
	 * Returns at the first blacklist character found; a null name throws.
	 */
	public static boolean existUnSupportedCharacter(String name) {
		for (char chr : UNSUPPORTED_CHARACTERS) {
			if (name.indexOf(chr) >= 0) {
				return true;
			}
		}

		return false;
	}

	public static String replaceUnSupportedCharacter(String name) {
		return replaceUnSupportedChar(name, UNSUPPORTED_CHARACTERS);
	}

	public static String replaceUnSupportedCharacterForPath(String name) {
		return replaceUnSupportedChar(name, UNSUPPORTED_CHARACTERS_FOR_FILE);
	}

	// Non-ASCII characters are always replaced as well.
	public static String replaceUnSupportedChar(String name, char[] unsupportedCharacters) {
	    // For example, "a b.txt" becomes "a_b_txt" with UNSUPPORTED_CHARACTERS but "a_b.txt" with
	    // the file list; the result always has the input's length.
	    char[] ch = name.toCharArray();

	    for (int i = 0; i < ch.length; i++) {
	        if (ch[i] <= 127) {
	        	for (char chr : unsupportedCharacters) {
	        		if (ch[i] == chr) {
	        	        ch[i] = REPLACE_CHAR;
	        	        break;
	        	    }
	        	}
	        } else {
	        	ch[i] = REPLACE_CHAR;
	        }
    	}

	    return String.valueOf(ch);
	}

	/**
	 * Held as one-character strings so each single-character substring can be looked up with
	 * contains; it holds every UNSUPPORTED_CHARACTERS entry plus signs such as % + - ~ $ & and all
	 * bracket kinds.
	 */
	private static List<String> UNSUPPORTED_REGISTER_CHARACTERS = Collections.unmodifiableList(new ArrayList<String>() {{
	    add(".");
	    add(",");
	    add("<");
	    add(">");
	    add("/");
	    add("?");
	    add(";");
	    add(":");
	    add("*");
	    add("\\");
	    add("|");
	    add(" ");
	    add("\"");
	    add("#");
	    add("%");
	    add("+");
	    add("-");
	    add("{");
	    add("}");
	    add("(");
	    add(")");
	    add("[");
	    add("]");
	    add("~");
	    add("$");
	    add("&");
	}});
	
	// Returns true only for a non-empty name without any of the unsupported register characters.
	  public static boolean existUnSupportedCharacterForRegisterName(String name) {
	     if(StringUtil.isEmpty(name)){
	         return false;
	     }
	     // For example, "data-01" stops at "-" and gives false, while "data01" gives true.
	     for(int i=0;i<name.length();i++){
	         String t_str = name.substring(i, i+1);
	         if(UNSUPPORTED_REGISTER_CHARACTERS.contains(t_str)){
	             return false;
	         }
	     }
	     return true;
	 }

	/**
	 * Checks each pair once; arrays of zero or one element give false, and {"a","b","a"} matches
	 * at i=0, j=2.
	 */
	public static boolean isDuplicated (String[] names){
		for (int i = 0; i < names.length-1; i++){
			for (int j = names.length-1; j > i; j--){
				if (names[i].equals(names[j]))
					return true;
			}
		}
		return false;
	}

	/**
	 * File.equals compares normalized abstract pathnames, case-insensitively on Windows, so
	 * "dir/a" and "dir//a/" count as duplicates though the strings differ.
	 */
	public static boolean isDuplicatedAsFile(String[] names){
		for (int i = 0; i < names.length-1; i++){
			File fileI = new File(names[i]);
			for (int j = names.length-1; j > i; j--){
				File fileJ = new File(names[j]);
				if (fileI.equals(fileJ))
					return true;
			}
		}
		return false;
	}

	/**
	 * Exact string match via List.contains; a null destName matches a null element.
	 */
	public static boolean isDuplicated(String[] sourceNames, String destName){
		return Arrays.asList(sourceNames).contains(destName);
	}

	/**
	 * Same File-based comparison as the single-array overload, returning at the first source equal
	 * to destName.
	 */
	public static boolean isDuplicatedAsFile(String[] sourceNames, String destName){
		File destFile = new File(destName);
		for (int i = 0; i < sourceNames.length; i++){
			File sourceFile = new File(sourceNames[i]);
			if (destFile.equals(sourceFile))
				return true;
		}
		return false;
	}

}
