/*
 * Keeps one static Properties set, shared by all callers, that loadProperties fills once from a
 * classpath resource, typed getters read with caller-supplied defaults, addProperty extends in
 * memory and store writes back over the resource's file. Before a successful load only keys added
 * through addProperty are found, and the load clears those first.
 */
package com.draratro.mdm.common.config;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * アプリケーション用設定ファイルの読み書きを行う
 *
 *
 */
public class AppConfig {
    protected static CustomLogger logger = new CustomLogger(AppConfig.class);
    /**
     * Set only after a successful load; once true, every later loadProperties call returns at
     * once, even when given another path.
     */
    private static boolean isInit = false;
    private static Properties conf = new Properties();
    /**
     * The leading slash makes resource lookups start at the classpath root; the first
     * loadProperties call's path replaces this value and store reuses it.
     */
    private static String filePath = "/mdm_application.properties";
    private static AppConfig instance = new AppConfig();

    // 指定なし時のファイルパスでプロパティファイルを読み込む
    public static void loadProperties() {
        loadProperties(filePath);
    }

    /**
     * プロパティファイルを読み込む
     * @param filePath プロパティファイルのパス
     */
    public static synchronized void loadProperties(String filePath) {
    	// 既に読み込み済みならメッセージ出力無しで抜ける
    	if(isInit) {return;}
    	
        if (!AppConfig.filePath.equals(filePath)) {
            AppConfig.filePath = filePath;
        }

        try {
            conf.clear();
            // A missing resource gives null here, so load throws and the catch prints the error;
            // isInit stays false, so a later call tries again.
            InputStream ips = instance.getClass().getResourceAsStream(AppConfig.filePath);
            conf.load(ips);
            ips.close();
            isInit = true;
        } catch (Exception e) {
            System.err.println("Cannot open " + AppConfig.filePath + ".");
            e.printStackTrace();
        }
    }

    /**
     * プロパティの値を文字列で取得する
     * @param key キー
     * @return 値の文字列
     */
    public static String getPropertyString(String key) {
    	return getPropertyString(key, "");
    }
    public static String getPropertyString(String key, String defValue) {
        // A key that is present with an empty value yields "", not defValue; defValue is used only
        // when the key is absent.
        if (conf.containsKey(key)) {
            String val = conf.getProperty(key);
            if (StringUtil.isEmpty(val)) {
                return "";
            } else {
                return val;
            }
        }
        return defValue;
    }

    /**
     * プロパティの値を数値で取得する
     * @param key キー
     * @return 値の数値
     */
    public static int getPropertyInt(String key) {
    	return getPropertyInt(key, 0);
    }
    public static int getPropertyInt(String key, int defValue) {
        if (conf.containsKey(key)) {
            String val = conf.getProperty(key);
            // Values that StringUtil.isNumber rejects fall back to defValue, e.g. "abc" gives 0
            // through the one-argument form.
            if (StringUtil.isNumber(val)) {
                return Integer.parseInt(val);
            }
        }
        return defValue;
    }

    /**
     * プロパティの値を真偽値で取得する
     * @param key キー
     * @return 値の真偽値
     */
    public static boolean getPropertyBool(String key) {
    	return getPropertyBool(key, true);
    }
    public static boolean getPropertyBool(String key, boolean defValue) {
        if (conf.containsKey(key)) {
            String val = conf.getProperty(key);
            if (StringUtil.isEmpty(val)) {
                return defValue;
            }
            // Upper-casing makes the match case-insensitive: "True" and "1" give true, "false" and
            // "0" give false, and anything else such as "yes" gives defValue, which the
            // one-argument form sets to true.
            val = val.toUpperCase();
            if ("TRUE".equals(val) || "1".equals(val)) {
                return true;
            } else if ("FALSE".equals(val) || "0".equals(val)) {
                return false;
            }
        }
        return defValue;
    }

    /**
     * プロパティを追加する
     * @param key キー
     * @param value 値
     */
    public static synchronized void addProperty(String key, String value) {
        // Changes only the in-memory set; nothing reaches disk until store is called.
        conf.setProperty(key, value);
    }

    /**
     * プロパティを出力する
     * @param comments ヘッダーコメント
     * @return 出力できたか
     */
    public static synchronized boolean store(String comments) {
        // Writes over the file behind the loaded classpath resource; any exception while resolving
        // it to a file or writing it returns false.
        try (FileOutputStream fos = new FileOutputStream(new File(instance.getClass().getResource(filePath).toURI()))) {
            conf.store(fos, comments);
            return true;
        } catch (Exception e) {
            System.err.println("Cannot open " + filePath + ".");
            return false;
        }
    }
}
