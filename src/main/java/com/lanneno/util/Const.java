/*
 * Shared string constants: intent extra names for the dialog and toast activities, a save
 * directory name, and keys for file remarks, sharing, web view URLs and enlargement settings. Each
 * value is used to store or look up data, so renaming one stops existing data or extras written
 * under the old value from being found.
 */
package com.lanneno.util;

public class Const {
    /**
     * Bundle keys for the dialog extras; the sender and the reading activity must use the same
     * names.
     */
    public static final String INTENT_PUT_VALUE_KEY_OF_DIALOG_TYPE = "dialog_type";
    public static final String INTENT_PUT_VALUE_KEY_OF_DIALOG_TITLE = "dialog_title";
    public static final String INTENT_PUT_VALUE_KEY_OF_DIALOG_CONFIRM = "dialog_confirm";
    public static final String INTENT_PUT_VALUE_KEY_OF_DIALOG_CANCLE = "dialog_cancle";
    public static final String INTENT_PUT_VALUE_KEY_OF_DIALOG_CONTEXT = "dialog_context";
    /**
     * The key under which showToastDialog puts its message.
     */
    public static final String INTENT_PUT_VALUE_KEY_OF_TOAST_MSG = "toast_msg";

    /**
     * A directory name, not a lookup key.
     */
    public static final String SAVE_FILE_DIR = "i-scope";
    public static final String IMAGE_MULTIPLE_KEY = "image_multiple_key";
    public static final String IMAGE_REMARK_KEY = "image_remark_key";
    public static final String FILE_REMARK_KEY = "file_remark_key";
    public static final String FILE_INFO_CACHE_SP_NAME = "file_info_cache_sp_key";

    public static final String SHARE_FILE_PATH_KEY = "share_file_path_key";

    /**
     * The share type travels as a string code, so the two codes must stay distinct.
     */
    public static final String SHARE_TYPE_TEXT = "2";
    public static final String SHARE_TYPE_IMAGE = "1";

    public static final String SHARE_TEXT_KEY = "share_text_key";
    public static final String SHARE_TYPE_KEY = "share_type_key";
    public static final String WEB_VIEW_URL_KEY = "web_view_url_key";

    public static final String SET_ENLARGE_VALUE_KEY = "set_enlarge_value_key";
    public static final String SET_ENLARGE_SELECT_INDEX_KEY = "set_enlarge_select_index_key";

    public static final String SET_ENLARGE_VALUE_KEYA = "set_enlarge_value_keyA";
    public static final String SET_ENLARGE_VALUE_KEYB = "set_enlarge_value_keyB";
    public static final String SET_ENLARGE_VALUE_KEYC = "set_enlarge_value_keyC";
    public static final String SET_ENLARGE_VALUE_KEYD = "set_enlarge_value_keyD";
    public static final String SET_ENLARGE_VALUE_KEYE = "set_enlarge_value_keyE";
}
