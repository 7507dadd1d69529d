/*
 * Opens the app's four named SharedPreferences files in private mode, one accessor per file, so
 * callers share the same file names.
 */
package com.galrobex.huobao.huobaoapplication.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static String USER_INFO_SP_TAG = "loginUser";
    private static String USER_TAG_SP_TAG = "tagsSP";
    private static String SYSTEM_INFO_SP_TAG = "systemInfo";
    private static String DATA_SP_TAG = "dataInfo";

    public static SharedPreferences getUserInfoSP(Context context) {
        return context.getSharedPreferences(USER_INFO_SP_TAG, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getTagsInfoSP(Context context) {
        return context.getSharedPreferences(USER_TAG_SP_TAG, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSystemInfoSP(Context context) {
        return context.getSharedPreferences(SYSTEM_INFO_SP_TAG, Context.MODE_PRIVATE);
    }
    /**
     * The "dataInfo" file is the same one TypeUtil opens directly to cache the trade type list
     * under "typeData".
     */
    public static SharedPreferences getDataInfoSP(Context context){
        return context.getSharedPreferences(DATA_SP_TAG,Context.MODE_PRIVATE);
    }
}
