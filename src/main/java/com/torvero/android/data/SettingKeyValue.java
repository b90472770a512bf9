/*
 * Reads and writes per-user settings through one lazily created instance: each saveSetting
 * overload picks keys by the SET_TYPE passed and by the Java type of the value, then commits,
 * while loadSetting and loadSettingString read those keys back with defaults. Notice and privacy
 * settings are also held in two static Bundles, filled on first request by getNoticeSet and
 * getPrivacySet and then kept in step by the Boolean saveSetting overload, which needs the
 * matching getter called first. The first NOTICE_ALL or PRIVACY_ALL load writes an all-true set
 * and its setup flag. CacheAppBg_Custom copies photo records from JSON into the database.
 */
package com.torvero.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvero.android.database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-user settings kept in the SharedPreferences file "zalradex_setting_u" + userId. The user id is
 * read from the session on every call, so a user switch changes which file is used.
 */
public class SettingKeyValue {

    /**
     * volatile makes the fully constructed instance visible to threads that read it outside the
     * synchronized block in getInstance.
     */
    private static volatile SettingKeyValue mSettingKeyValue = null;
    public static String Cache_AppBg = null;
    public static int Cache_AppBg_Page = 0;
    public static String Cache_AppBg_Custom = null;
    /**
     * Shared by every caller; the Boolean saveSetting overload writes into it directly, so it must
     * already hold a Bundle from getNoticeSet before a notice key is saved.
     */
    public static Bundle NoticeSet = null;
    /**
     * Same role as NoticeSet for the three privacy keys, filled by getPrivacySet.
     */
    public static Bundle PrivacySet = null;
    public static int shake_mode = 0;

    /**
     * Overwritten from the session at the start of every load and save, so it holds the id used by
     * the most recent call, not a fixed owner.
     */
    public String userId = "";

    /**
     * 禁止外部初始化
     */
    private SettingKeyValue() {

    }

    /**
     * 双重检查锁定，避免无谓的同步开销,线程安全
     */
    public static SettingKeyValue getInstance() {
        if (mSettingKeyValue == null) {
            synchronized (SettingKeyValue.class) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if (mSettingKeyValue == null) {
                    mSettingKeyValue = new SettingKeyValue();
                }
            }
        }
        return mSettingKeyValue;
    }

    public static void LoadSetting() {

    }

    public void CacheAppBg(String appbg) {
        // Only the static field changes; nothing is written to preferences.
        Cache_AppBg = appbg;
    }

    /**
     * Every element of the "Photos" array becomes one PhotoItem row in the "zalradex" database, with
     * one helper opened and closed per photo. A JSONException stops the loop, and rows already
     * inserted stay.
     */
    public void CacheAppBg_Custom(String appbg, Context mContext) {
        try {
            JSONObject resultJson = new JSONObject(appbg);
            JSONObject SettingJSON = new JSONObject();
            JSONArray Photos = new JSONArray();
            // A missing or non-array Photos value throws JSONException here, before any row is
            // inserted.
            Photos = resultJson.getJSONArray("Photos");
            for (int i = 0; i < Photos.length(); i++) {
                // A non-object element fails this cast with ClassCastException, which the
                // JSONException handler does not catch, so it leaves the method.
                JSONObject photoinfo = (JSONObject) Photos.get(i);
                // Each field is read by name with getInt or getString, so one photo lacking any of
                // them ends the import there; the blog id comes from the session and the other
                // arguments are fixed.
                PhotoItem pi = new PhotoItem(photoinfo.getInt("PhotoId"), "",
                        photoinfo.getString("UserId"), 0, 1,
                        photoinfo.getString("CreateTime"),
                        photoinfo.getString("mUrl"),
                        photoinfo.getString("rUrl"),
                        JSession.getInstance().getblogId(), 0, 6, 2);
                if (pi != null) {
                    DatabaseHelper db = new DatabaseHelper(mContext,
                            "zalradex");
                    db.insertPhotoInfo(pi);
                    db.close();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the array to the String[] saveSetting, which stores value[0] as bg_rurl and value[1]
     * as bg_murl; fewer than two elements throws ArrayIndexOutOfBoundsException.
     */
    public void setAppBg(Context context, String[] value) {
        saveSetting(context, ModeType.SET_TYPE.APP_BG, value);
    }

    /**
     * Returns a fresh Bundle holding both URLs, each empty when never saved.
     */
    public Bundle loadAppBg(Context context) {
        return loadSetting(context, ModeType.SET_TYPE.APP_BG);
    }

    /**
     * value is unboxed for putBoolean, so null throws NullPointerException. Each notice or privacy
     * case writes the editor first and the static Bundle second; if that Bundle is still null the
     * call throws before commit, leaving the file unchanged. SET_TYPE values with no case commit
     * an empty edit.
     */
    public void saveSetting(Context context, ModeType.SET_TYPE settype,
                            Boolean value) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;
        userId = JSession.getInstance().getuserId();
        sharedPreferences = context.getSharedPreferences("zalradex_setting_u"
                + userId, Context.MODE_PRIVATE);// 私有数据
        editor = sharedPreferences.edit();// 获取编辑器
        switch (settype) {
            // 提醒设置
            case NOTICE_OPENSOUND:
                editor.putBoolean("NOTICE_OPENSOUND", value);
                // The Bundle from getNoticeSet is updated in place, so every holder of that object
                // sees the new value.
                NoticeSet.putBoolean("NOTICE_OPENSOUND", value);
                break;
            case NOTICE_OPENSHAKE:
                editor.putBoolean("NOTICE_OPENSHAKE", value);
                NoticeSet.putBoolean("NOTICE_OPENSHAKE", value);
                break;
            case NOTICE_PUSHMSG:
                editor.putBoolean("NOTICE_PUSHMSG", value);
                NoticeSet.putBoolean("NOTICE_PUSHMSG", value);
                break;
            case NOTICE_PUSHDIARYNEW:
                editor.putBoolean("NOTICE_PUSHDIARYNEW", value);
                NoticeSet.putBoolean("NOTICE_PUSHDIARYNEW", value);
                break;
            case NOTICE_PUSHDIARYCOMMENT:
                editor.putBoolean("NOTICE_PUSHDIARYCOMMENT", value);
                NoticeSet.putBoolean("NOTICE_PUSHDIARYCOMMENT", value);
                break;
            case NOTICE_PUSHPHOTOCOMMENT:
                editor.putBoolean("NOTICE_PUSHPHOTOCOMMENT", value);
                NoticeSet.putBoolean("NOTICE_PUSHPHOTOCOMMENT", value);
                break;
            case NOTICE_PUSHPHOTONEW:
                editor.putBoolean("NOTICE_PUSHPHOTONEW", value);
                NoticeSet.putBoolean("NOTICE_PUSHPHOTONEW", value);
                break;
            case NOTICE_PUSHQREPLY:
                editor.putBoolean("NOTICE_PUSHQREPLY", value);
                NoticeSet.putBoolean("NOTICE_PUSHQREPLY", value);
                break;
            case NOTICE_PUSHQCOMMENT:
                editor.putBoolean("NOTICE_PUSHQCOMMENT", value);
                NoticeSet.putBoolean("NOTICE_PUSHQCOMMENT", value);
                break;
            case NOTICE_PUSHALBUMNEW:
                editor.putBoolean("NOTICE_PUSHALBUMNEW", value);
                NoticeSet.putBoolean("NOTICE_PUSHALBUMNEW", value);
                break;
            // 隐私设置
            case PRIVACY_OPENVIEW:
                editor.putBoolean("PRIVACY_OPENVIEW", value);
                PrivacySet.putBoolean("PRIVACY_OPENVIEW", value);
                break;
            case PRIVACY_OPENALBUM:
                editor.putBoolean("PRIVACY_OPENALBUM", value);
                PrivacySet.putBoolean("PRIVACY_OPENALBUM", value);
                break;
            case PRIVACY_OPENCOMMENT:
                editor.putBoolean("PRIVACY_OPENCOMMENT", value);
                PrivacySet.putBoolean("PRIVACY_OPENCOMMENT", value);
                break;
        }
        // commit writes synchronously and returns whether it succeeded; the result is ignored
        // here.
        editor.commit();
    }

    /**
     * Only GUEST_ID is stored, as uGuestId; loadSetting reads it back with a default of 0. Any
     * other type commits nothing.
     */
    public void saveSetting(Context context, ModeType.SET_TYPE settype,
                            int value) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;
        userId = JSession.getInstance().getuserId();
        sharedPreferences = context.getSharedPreferences("zalradex_setting_u"
                + userId, Context.MODE_PRIVATE);// 私有数据
        editor = sharedPreferences.edit();// 获取编辑器
        switch (settype) {
            case GUEST_ID:
                editor.putInt("uGuestId", value);
                break;
        }
        editor.commit();
    }

    /**
     * CACHE_QCATE is kept under the key qType, REMEMBER_TEL under uTel and DEVICE_TOKEN under
     * push_device_token. The first two are read by loadSetting, the token only by
     * loadSettingString.
     */
    public void saveSetting(Context context, ModeType.SET_TYPE settype,
                            String value) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;
        userId = JSession.getInstance().getuserId();
        sharedPreferences = context.getSharedPreferences("zalradex_setting_u"
                + userId, Context.MODE_PRIVATE);// 私有数据
        editor = sharedPreferences.edit();// 获取编辑器
        switch (settype) {
            case CACHE_QCATE:
                editor.putString("qType", value);
                break;
            case REMEMBER_TEL:
                editor.putString("uTel", value);
                break;
            case DEVICE_TOKEN:
                editor.putString("push_device_token", value);
                break;
        }
        editor.commit();
    }

    /**
     * The two init cases read only value[0] and write it to every key of their group plus the
     * NOTSETUP flag; NOTICE_ALL reads value[0] to value[9] in key order, needs ten elements and
     * leaves the flag alone.
     */
    public void saveSetting(Context context, ModeType.SET_TYPE settype,
                            boolean[] value) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;
        userId = JSession.getInstance().getuserId();
        sharedPreferences = context.getSharedPreferences("zalradex_setting_u"
                + userId, Context.MODE_PRIVATE);// 私有数据
        editor = sharedPreferences.edit();// 获取编辑器
        switch (settype) {
            // 通知配置初始化
            case NOTICE_INIT:
                editor.putBoolean("NOTICE_OPENSOUND", value[0]);
                editor.putBoolean("NOTICE_OPENSHAKE", value[0]);
                editor.putBoolean("NOTICE_PUSHMSG", value[0]);
                editor.putBoolean("NOTICE_PUSHDIARYNEW", value[0]);
                editor.putBoolean("NOTICE_PUSHDIARYCOMMENT", value[0]);
                editor.putBoolean("NOTICE_PUSHPHOTOCOMMENT", value[0]);
                editor.putBoolean("NOTICE_PUSHPHOTONEW", value[0]);
                editor.putBoolean("NOTICE_PUSHQREPLY", value[0]);
                editor.putBoolean("NOTICE_PUSHQCOMMENT", value[0]);
                editor.putBoolean("NOTICE_PUSHALBUMNEW", value[0]);
                // The flag gets value[0] too: loadSetting passes {true, false}, so the flag
                // becomes true and later loads skip the init. An init with false would leave the
                // flag false and run again at the next load.
                editor.putBoolean("NOTICE_NOTSETUP", value[0]);
                break;
            // 隐私配置初始化
            case PRIVACY_INIT:
                editor.putBoolean("PRIVACY_OPENVIEW", value[0]);
                editor.putBoolean("PRIVACY_OPENALBUM", value[0]);
                editor.putBoolean("PRIVACY_OPENCOMMENT", value[0]);
                System.out.println(value[0] + "value[0]");
                editor.putBoolean("PRIVACY_NOTSETUP", value[0]);
                break;
            // 通知配置应用
            case NOTICE_ALL:
                // This case does not touch NoticeSet, so a Bundle already returned by getNoticeSet
                // keeps its old values until it is reloaded.
                editor.putBoolean("NOTICE_OPENSOUND", value[0]);
                editor.putBoolean("NOTICE_OPENSHAKE", value[1]);
                editor.putBoolean("NOTICE_PUSHMSG", value[2]);
                editor.putBoolean("NOTICE_PUSHDIARYNEW", value[3]);
                editor.putBoolean("NOTICE_PUSHDIARYCOMMENT", value[4]);
                editor.putBoolean("NOTICE_PUSHPHOTOCOMMENT", value[5]);
                editor.putBoolean("NOTICE_PUSHPHOTONEW", value[6]);
                editor.putBoolean("NOTICE_PUSHQREPLY", value[7]);
                editor.putBoolean("NOTICE_PUSHQCOMMENT", value[8]);
                editor.putBoolean("NOTICE_PUSHALBUMNEW", value[9]);
                break;
        }
        editor.commit();
    }

    public void saveSetting(Context context, ModeType.SET_TYPE settype,
                            String[] value) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;
        userId = JSession.getInstance().getuserId();
        sharedPreferences = context.getSharedPreferences("zalradex_setting_u"
                + userId, Context.MODE_PRIVATE);// 私有数据
        editor = sharedPreferences.edit();// 获取编辑器
        switch (settype) {
            case APP_BG:
                // Indexes 0 and 1 are read unchecked; a shorter array throws before commit, so
                // neither URL is saved.
                editor.putString("bg_rurl", value[0]);
                editor.putString("bg_murl", value[1]);
                break;
        }
        editor.commit();
    }

    /**
     * Only DEVICE_TOKEN has a case; every other type returns the empty string, as does a token
     * never saved.
     */
    public String loadSettingString(Context context, ModeType.SET_TYPE settype) {
        userId = JSession.getInstance().getuserId();
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("zalradex_setting_u" + userId,
                        Context.MODE_PRIVATE);
        String result = "";
        switch (settype) {
            case DEVICE_TOKEN:
                result = sharedPreferences.getString("push_device_token", "");
                break;
        }
        return result;
    }

    /**
     * Builds a new Bundle on every call from the current user's file; a type with no case returns
     * it empty. The NOTICE_ALL and PRIVACY_ALL cases can write to the file as well as read it.
     */
    public Bundle loadSetting(Context context, ModeType.SET_TYPE settype) {
        userId = JSession.getInstance().getuserId();
        Bundle b = new Bundle();
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("zalradex_setting_u" + userId,
                        Context.MODE_PRIVATE);
        switch (settype) {
            case GUEST_ID:
                b.putInt("uGuestId", sharedPreferences.getInt("uGuestId", 0));
                break;
            case CACHE_QCATE:
                b.putString("qType", sharedPreferences.getString("qType", ""));
                break;
            case REMEMBER_TEL:
                b.putString("uTel", sharedPreferences.getString("uTel", ""));
                break;
            // Notice and privacy keys default to true when absent, the value their init stores.
            case NOTICE_ALL:
                b.putBoolean("NOTICE_OPENSOUND",
                        sharedPreferences.getBoolean("NOTICE_OPENSOUND", true));
                b.putBoolean("NOTICE_OPENSHAKE",
                        sharedPreferences.getBoolean("NOTICE_OPENSHAKE", true));
                b.putBoolean("NOTICE_PUSHMSG",
                        sharedPreferences.getBoolean("NOTICE_PUSHMSG", true));
                b.putBoolean("NOTICE_PUSHDIARYNEW", sharedPreferences.getBoolean(
                        "NOTICE_PUSHDIARYNEW", true));
                b.putBoolean("NOTICE_PUSHDIARYCOMMENT", sharedPreferences
                        .getBoolean("NOTICE_PUSHDIARYCOMMENT", true));
                b.putBoolean("NOTICE_PUSHPHOTOCOMMENT", sharedPreferences
                        .getBoolean("NOTICE_PUSHPHOTOCOMMENT", true));
                b.putBoolean("NOTICE_PUSHPHOTONEW", sharedPreferences.getBoolean(
                        "NOTICE_PUSHPHOTONEW", true));
                b.putBoolean("NOTICE_PUSHQREPLY",
                        sharedPreferences.getBoolean("NOTICE_PUSHQREPLY", true));
                b.putBoolean("NOTICE_PUSHQCOMMENT", sharedPreferences.getBoolean(
                        "NOTICE_PUSHQCOMMENT", true));
                b.putBoolean("NOTICE_PUSHALBUMNEW", sharedPreferences.getBoolean(
                        "NOTICE_PUSHALBUMNEW", true));
                // The flag is false until an init has stored it, so the first NOTICE_ALL load for
                // a user writes every notice key and the flag as true.
                boolean notsetup_n = sharedPreferences.getBoolean(
                        "NOTICE_NOTSETUP", false);
                if (!notsetup_n) {
                    saveSetting(context, ModeType.SET_TYPE.NOTICE_INIT, new boolean[]{
                            true, false});
                }
                break;
            case APP_BG:
                // Both URLs default to the empty string, which loadAppBg passes on unchanged.
                String rUrl = sharedPreferences.getString("bg_rurl", "");
                String mUrl = sharedPreferences.getString("bg_murl", "");
                b.putString("bg_rurl", rUrl);
                b.putString("bg_murl", mUrl);
                break;
            case PRIVACY_ALL:
                b.putBoolean("PRIVACY_OPENVIEW",
                        sharedPreferences.getBoolean("PRIVACY_OPENVIEW", true));
                b.putBoolean("PRIVACY_OPENALBUM",
                        sharedPreferences.getBoolean("PRIVACY_OPENALBUM", true));
                b.putBoolean(
                        "PRIVACY_OPENCOMMENT",
                        sharedPreferences
                                .getBoolean("PRIVACY_OPENCOMMENT", true));
                // Same first-load init as NOTICE_ALL, for the three privacy keys and
                // PRIVACY_NOTSETUP.
                boolean notsetup_p = sharedPreferences.getBoolean(
                        "PRIVACY_NOTSETUP", false);
                // The init runs after the reads; it stores true, which matches the read defaults.
                if (!notsetup_p) {
                    saveSetting(context, ModeType.SET_TYPE.PRIVACY_INIT, new boolean[]{
                            true, false});
                }
                break;
        }
        return b;
    }

    /**
     * Loaded once per user into a static Bundle, and every caller gets that same object. Later
     * changes reach it only through saveSetting with a Boolean value; JSession.setuserId drops it
     * when another user logs in, so that user's file is read.
     */
    public Bundle getNoticeSet(Context context) {
        if (NoticeSet != null) {
            return NoticeSet;
        } else {
            NoticeSet = loadSetting(context, ModeType.SET_TYPE.NOTICE_ALL);
            return NoticeSet;
        }
    }

    /**
     * Caches the privacy Bundle the same way getNoticeSet caches the notice one; the first call
     * per user may store the privacy init, and it must come before any privacy case of the Boolean
     * saveSetting.
     */
    public Bundle getPrivacySet(Context context) {
        if (PrivacySet != null) {
            return PrivacySet;
        } else {
            PrivacySet = loadSetting(context, ModeType.SET_TYPE.PRIVACY_ALL);
            return PrivacySet;
        }
    }

    /**
     * Blanks title and content in the per-user file "zalradex_diarydraft_u" + userId. The settings
     * file is not touched.
     */
    public void clearSetting(Context context) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;
        userId = JSession.getInstance().getuserId();
        sharedPreferences = context.getSharedPreferences(
                "zalradex_diarydraft_u" + userId, Context.MODE_PRIVATE);// 私有数据
        editor = sharedPreferences.edit();// 获取编辑器
        // The keys stay in the file with empty values instead of being removed.
        editor.putString("title", "");
        editor.putString("content", "");
        editor.commit();
    }

}
