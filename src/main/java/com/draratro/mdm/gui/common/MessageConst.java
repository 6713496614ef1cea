/*
 * Turns enum message IDs into UI strings in the language of the current browser. getMessage reads
 * the locale from the current Vaadin page and calls Init. Init loads the resource bundle for that
 * language once and caches a complete ID-to-string map in a static table keyed by language code,
 * so later lookups for that language are map reads. Keys missing from the bundle are logged and
 * stored as empty strings, so callers get "" rather than null. The table is shared by every
 * session, so the first load of a language serves all users of that language.
 */
package com.draratro.mdm.gui.common;

import com.draratro.mdm.common.log.CustomLogger;
import com.draratro.mdm.common.log.LogMarkerId;
import com.vaadin.server.Page;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * メッセージテーブル
 */
public class MessageConst {
    /**
     * Static and shared by all instances; its only use is reporting bundle keys that are not
     * defined.
     */
    protected static CustomLogger logger = new CustomLogger(MessageConst.class);
    /**
     * メッセージリソース名
     */
	private static String resourceName = "strResources.UIStrings";

    /**
     * メッセージID
     */
    public enum ID {
        /**
         * FrameMemoryのコピー・貼り付け禁止
         */
        MSG_ILLEGAL_FM_COPY,
        /**
         * コピー・貼り付けできない
         */
        MSG_NO_COPY_TARGET,
        /**
         * コピー・貼り付けできない
         */
        MSG_NO_COPY_SOURCE,
        /**
         * コピー・貼り付けの階層不一致
         */
        MSG_COPY_LEVEL_NOT_MATCH,
        /**
         * 同一リスト内へのコピー不可
         */
        MSG_COPY_ITSELF,
        /**
         * 同一ファイルネームエラー
         */
        MSG_SAME_NAME_ERROR,
        /**
         * コピー実行確認
         */
        MSG_CONFIRM_COPY,
        /**
         * 削除確認
         */
        MSG_CONFIRM_DELETE,
        /**
         * リスト削除確認
         */
        MSG_CONFIRM_DELETES,
        /**
         * コピー中ダイアログ確認メッセージ
         */
        MSG_COPYING,
        /**
         * データ取得接続エラー
         */
        MSG_GETDATA_CONNECTION_ERROR,
        /**
         * データ取得ログインエラー 
         */
        MSG_GETDATA_LOGIN_ERROR,
        /**
         * Ｋｅｙフォルダアクセスエラー
         */
        MSG_FILE_ACCESS_ERROR,
        /**
         * データ取得通信エラー
         */
        MSG_COMMUNICATION_ERROR,
        /**
         * データ取得端末接続中エラー
         */
        MSG_GETDATA_BUSY_ERROR,
        /**
         * データ取得中ダイアログ確認メッセージ
         */
        MSG_GETDATA,
        /**
         * 常に上書き／スキップ選択
         */
        MSG_GETDATA_OPTION,
        /**
         * 「常に上書き/スキップ」ラベル
         */
        MSG_GETDATA_IGNORE_FMEM,
        /**
         * クリア中
         */
        MSG_CLEARING,
        /**
         * 取得中
         */
        MSG_RETRIEVING,
        /**
         * リネームエラー
         */
        MSG_RENAME_ERROR,
        /**
         * 新規フォルダ作成エラー
         */
        MSG_MKDIR_ERROR,

        /**
         * リネーム時オプションラベル
         */
        MSG_RENAME_OPTION_LABEL,
        /**
         * 登録番号フォーマットエラー
         */
        MSG_REGISTER_FORMAT_ERROR,
        /**
         * 登録番号範囲エラー
         */
        MSG_REGISTER_RANGE_ERROR,
        /**
         * 登録済エラー
         */
        MSG_REGISTER_DUPLCATE_ERROR,
        /**
         * 登録情報名称未入力エラー
         */
        MSG_NAME_EMPTY_ERROR,
        /**
         * 名称対象外文字エラー
         */
        MSG_NAME_UNSUPPORTED_CHARACTER,
        /**
         * 名称存在チェックエラー
         */
        MSG_NAME_EXISTS_ERROR,
        /**
         * ファイル名称未入力エラー
         */
        MSG_FILE_NAME_EMPTY,
        /**
         * フォルダ名称未入力エラー
         */
        MSG_FOLDER_NAME_EMPTY,
        /**
         * 未選択エラー
         */
        MSG_NO_SELECT_ERROR,
        /**
         * 複数選択エラー
         */
        MSG_MULTI_SELECT_ERROR,
        /**
         * 登録ファイル未選択エラー
         */
        MSG_NO_SELECT_REGISTER_FILE,
        /**
         * 未利用Ｒ＋（未登録）選択エラー
         */
        MSG_NON_USE_REGISTER,
        /**
         * 存在しないR+へのコピーエラー
         */
        MSG_NO_EXISTS_COPY_TO,
        /**
         * カテゴリが違う場所へのコピー
         */
        MSG_NOT_EAUALS_CATEGORY_COPY_TO,
        /**
         * 登録情報入力番号エラー
         */
        MSG_INPUT_REGISTER_NUMBER,
        /**
         * 有効データ選択不可エラー
         */
        MSG_NOT_EXISTS_ENABLE_DATA,
        /**
         * 最終更新日
         */
        LABEL_LAST_UPDATE,
        /**
         * ＯＫ
         */
        LABEL_OK,
        /**
         * キャンセル
         */
        LABEL_CANCEL,
        /**
         * Yes
         */
        LABEL_YES,
        /**
         * No
         */
        LABEL_NO,
        /**
         * カテゴリ選択
         */

        MSG_SELECT_CATEGORY,
        /**
         * カテゴリ追加ができない
         */

        MSG_NO_MORE_CATEGORY,
        /**
         * 新しい名称を入力してください
         */
        MSG_INPUT_NEW_NAME,

        /**
         * デフォルトカテゴリはリネームできない
         */
        MSG_CANNOT_RENAME_DEFAULT,
        /**
         * Ｃｏｐｙ
         */
        LABEL_ACTION_COPY,
        /**
         * Ｐａｓｔｅ
         */
        LABEL_ACTION_PASTE,
        /**
         * Ｒｅｎａｍｅ
         */
        LABEL_ACTION_RENAME,
        /**
         * Ｄｅｌｅｔｅ
         */
        LABEL_ACTION_DELETE,
        /**
         * Ｃｒｅａｔｅ
         */
        LABEL_ACTION_CREATE,
        /**
         * Ｉｎｆｏｍａｔｉｏｎ
         */

        LABEL_ACTION_INFO,
        /**
         * 登録番号を入力してください。
         */
        MSG_INPUT_NEW_REGISTER_PREFIX,

        /**
         * Ｂｒｏｗｓｅ
         */
        LABEL_BROWSE,
        /**
         * Ｍａｉｎｔｅｎａｎｃｅ
         */
        LABEL_MAINTENANCE,
        /**
         * Ｓｅｔｔｉｎｇ
         */
        LABEL_SETTING,

        /**
         * 一行追加
         */
        BUTTON_LABEL_ADD,

        /**
         * 保存
         */
        BUTTON_LABEL_SAVE,

        /**
         * キャンセル
         */
        BUTTON_LABEL_CANCEL,

        /**
         * データ取得
         */
        BUTTON_LABEL_GET_DATA,

        /**
         * 変更をキャンセルしますか？
         */
        MSG_CONFIRM_CANCEL,

        /**
         * 保存済み
         */
        MSG_SAVED,

        /**
         * 変更を保存しますか？
         */
        MSG_CONFIRM_SAVE,

        /**
         * 新規フォルダ作成のフォルダ名未入力エラー
         */
        MSG_FOLDER_EMPTY_ERROR,

        /**
         * 同名フォルダ作成エラー
         */
        MSG_SAME_FOLDER_ERROR,

        /**
         * 保存失敗
         */
        MSG_SAVE_FAILURE,

        /**
         * 更新失敗
         */

        MSG_UPDATE_FAILURE,

        /**
         * IPアドレスエラー
         */
        MSG_IP_ADDR_ERROR,

        /**
         * 上書き
         */
        OVERWRITE,
        /**
         * スキップ
         */
        SKIP,

        /**
         * コピーダイアログ列ヘッダ(コピー元)
         */
        REGISTER_COPY_DIAG_SRC_COL,

        /**
         * コピーダイアログ列ヘッダ(コピー先)
         */
        REGISTER_COPY_DIAG_TARGET_COL,
        /**
         * 同期ボタン 同期ON
         */
        DESCRIPTION_BUTTON_SYNC_ON,

        /**
         * 同期ボタン 同期OFF
         */
        DESCRIPTION_BUTTON_SYNC_OFF,

        /**
         * 1分割表示ボタン
         */
        DESCRIPTION_BUTTON_DISP_ONE_PANE,

        /**
         * 2分割表示ボタン
         */
        DESCRIPTION_BUTTON_DISP_TWO_PANE,

        /**
         * データ取得ボタン
         */
        DESCRIPTION_BUTTON_GET_DATA,

        /**
         * 詳細ボタン
         */
        DESCRIPTION_BUTTON_DETAIL,

        /**
         * サムネイルボタン
         */
        DESCRIPTION_BUTTON_THUMBNAIL,

        /**
         * 日付フォーマット
         */
        DATE_FORMAT,

        /**
         * 使用登録リージョン名
         */
        MSG_USE_REGISTER_REGION_NAME,


        /**
         * 登録Rv名称
         */
        LABEL_REGISTER_REGION_NAME,

        /**
         * 検索文字列
         */
        LABEL_SEARCH_WORD,

        /**
         * ターゲット
         */
        LABEL_SEARCH_TARGET,

        /**
         * 登録番号
         */
        LABEL_SEARCH_OPT_REGISTER_NO,

        /**
         * 名称
         */
        LABEL_SEARCH_OPT_NAME,

        /**
         * 次を検索ボタンラベル
         */
        BUTTON_LABEL_SEARCH_NEXT,

        /**
         * 指定のアイランドはない
         */
        MSG_MYISLAND_IS_NOT_FOUND,
        
        /**
         * 時刻フォーマット
         */
        MSG_TIME_FORMAT_ERROR,
        
        /**
         * ダイアログタイトル エラー
         */
        CAPTION_ERROR_DIALOG,
        
        /**
         * ダイアログタイトル 警告
         */
        CAPTION_WARN_DIALOG,
        
        /**
         * ダウンロード
         */
        CAPTION_DOWNLOAD,
        
        /**
         * プログレス
         */
        CAPTION_PROGRESS,
        
        /**
         * 検索
         */
        CAPTION_SEARCH,
        
        /**
         * 世代版数
         */
        VERSION;
    }

	// 言語ごとのメッセージマップ
	private static Map<String, Map<ID, String>> localeMap = new Hashtable<String, Map<ID, String>>();

    /**
     * 言語設定に従って、メッセージリソースを設定する
     * 
     * @param locale
     *            言語設定
     */
	synchronized public static void Init(Locale locale) {
		// The cache key is the language code alone, so locales such as en_US and en_GB share one
		// map, and whichever of them arrives first decides which bundle supplies that language.
		String lang = locale.getLanguage();
		// Init is synchronized, so this check and the load below are atomic: two sessions with a
		// new language cannot both load it, and a second caller waits until the map is filled.
		if (localeMap.containsKey(lang)) {
			return;
		}
		// Runs only the first time each language is seen.
		loadMessageResource(locale);
	}

	/**
	 * Fills one language's map; it is called only from Init, under its lock.
	 */
	private static void loadMessageResource(Locale locale) {
		String lang = locale.getLanguage();
		Map<ID, String> msgMap = new HashMap<ID, String>();
		// The map is registered before it is filled. If getBundle then throws because no bundle
		// exists, the empty map stays cached, Init never retries, and getMessage returns "" for
		// every ID in that language.
		localeMap.put(lang, msgMap);
		// With the no-fallback control the lookup skips the JVM default locale, so only the
		// requested locale's candidates and the base bundle are searched.
		ResourceBundle.Control control = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);
		ResourceBundle messages = ResourceBundle.getBundle(resourceName, locale, control);
		// Every enum constant gets an entry, so after a successful load the map holds exactly
		// ID.values().length keys, and adding a constant needs a matching bundle key.
		for (ID msgId : ID.values()) {
			// Stays empty when the key is missing, so gaps show up as blank text rather than an
			// exception.
			String loadMsg = "";
			try {
				// The bundle key is the constant's exact name, for example "MSG_CONFIRM_COPY".
				loadMsg = messages.getString(msgId.toString());
			} catch (MissingResourceException e) {
				// A missing key is logged and skipped, so one undefined message does not stop the
				// rest from loading.
				logger.error(LogMarkerId.INFO, String.format("undefine msg (%s) - [%s]", msgId.toString(), e.getMessage()));
			}
			// Reached for every ID, whether or not the lookup succeeded.
			msgMap.put(msgId, loadMsg);
		}
	}

	/**
	 * メッセージIDからメッセージ文字列を取得する
	 * 
	 * @param msgId
	 *            メッセージID
	 * @return メッセージ文字列
	 */
	public static String getMessage(ID msgId) {
		// Needs a current Vaadin Page, so this must run where a UI request is in scope; the
		// browser's locale, not the server default, picks the language.
		Locale locale = Page.getCurrent().getWebBrowser().getLocale();
		// Makes sure the language is loaded before the map is read below.
		Init(locale);
		// Reads with the same language key that Init used.
		Map<ID, String> msgMap = localeMap.get(locale.getLanguage());
		String msg = msgMap.get(msgId);
		// The map lacks an ID only when the bundle failed to load; that case falls back to "", the
		// same as an undefined key.
		if (msg == null) {
			return "";
		}
		return msg;
	}
}
