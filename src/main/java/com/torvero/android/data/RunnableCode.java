/*
 * Collects the int codes shared across the app as constants of one interface, so a class can name
 * them qualified or, by implementing the interface, unqualified. Fields declared in an interface
 * are implicitly public, static and final, so the repeated modifiers add nothing. Each value is a
 * compile-time constant that the compiler copies into the classes using it, so changing one means
 * recompiling those classes.
 */
package com.torvero.android.data;

public interface RunnableCode {
    public static final int CLOSE_KEYBOARD_ADDMORE = 1130;
    public static final int PLAY_MSG_VOICE = 1104;
    public static final int STOP_MSG_VOICE = 1105;
    public static final int SEND_MSG_ = 1103;
    public static final int SEND_MSG_PHOTO = 1102;
    public static final int GET_MSG_FROM_BOTTOM = 11000;
    public static final int GET_MSG_FROM_TOP = 11001;
    public static final int SEND_MSG_TEXT_SUCCESS = 1101;
    public static final int SEND_MSG_VOICE_SUCCESS = 1107;
    public static final int SEND_MSG_PHOTO_SUCCESS = 1108;
    public static final int SEND_MSG_CONNECT_ERROR = 11009;
    public static final int SEND_MSG_CONNECT_OK = 1100;
    public static final int NETWORK_ERR = 119;
    public static final int DOWNLOAD_VOICE_SUCCESS = 1106;
    public static final int SEND_MSG_TEXT_FAILURE = 1114;
    public static final int SEND_MSG_PHOTO_FAILURE = 1116;
    public static final int SEND_MSG_VOICE_DELAY = 11050;
    public static final int SEND_MSG_VOICE_FAILURE = 1115;
    
    public static final int SEND_MSG_ADDRESS_SUCCESS = 1109;
    public static final int SEND_MSG_ADDRESS_FAILURE = 1117;
    public static final int SEND_MSG_STATUS_SUCCESS = 1110;
    public static final int SEND_MSG_STATUS_FAILURE = 1118;
    
    /**
     * No two constants here share a value, the small 4 to 7 group included; keep it that way when
     * adding one, since code comparing an int against these names could not tell two equal codes
     * apart.
     */
    public final static int STAY_CIRCLEMARGIN = 7;
    public final static int STATUS_RELEASE_TO_REFRESH = 4;
    public final static int DEFAULT_CIRCLEMARGIN = 6;
    public final static int DEFAULT_HEADPADDING_TOP =5;
    public final static int RECIEVE_MSG_PUSH = 2110;
    public final static int UPDATE_DIARY_FAILURE = 1201;
    public final static int UPDATE_DIARY_SUCCESS = 1202;
    public final static int UPDATE_ALBUM_FAILURE = 1301;
    public final static int DEL_MSG_SUCCESS = 1121;
    public final static int DEL_MSG_FAILURE = 1122;
    public final static int SEND_SEARCH = 100000001;
    
    public final static int DEL_SUCCESS = 9999;
    public final static int GETUSERINFO_SUCCESS = 9999902;
    public final static int LOGOUT = 9999901;
    	public final static int DNS_JIECHI_ERR = 90001;
    	public final static int STOP_LOADING_WEBVIEW = 90003;
}
