/*
 * Holds shared constants: a broadcast action name, the HTTP status treated as success, a key name,
 * third-party app keys, and resource ID arrays for eight tag categories.
 */
package com.galrobex.huobao.huobaoapplication.utils;

import com.galrobex.huobao.huobaoapplication.R;

public class Constants {
    //新消息广播
    public static String NEW_MSG_ACTION = "android.intent.action.receiverNewMsg";

    //成功状态码
    public static final int NET_SUCCESS = 200;

    //addressModel
    public static final String ADDRESSMODEL = "AddressModel";

    //微信APPID
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    //ShareSDK的APPKEY
    public static final String SHARESDK_APPKEY = "YOUR_SHARESDK_APPKEY";

    /**
     * The five tag arrays below each hold eight entries listed in the same category order by
     * resource name, so one index selects the same category in each array.
     */
    public static int[] tagClassIconId = {R.mipmap.internet_label, R.mipmap.study_label, R.mipmap.consult_label,
            R.mipmap.live_label, R.mipmap.exercise_label, R.mipmap.major_label, R.mipmap.firm_label,
            R.mipmap.infant_label};

    public static int[] tagNewClassIconId = {R.mipmap.internet, R.mipmap.study, R.mipmap.advice,
            R.mipmap.life, R.mipmap.sports, R.mipmap.service, R.mipmap.business,
            R.mipmap.baby};

    /**
     * Color resource IDs for tag text in its unselected state.
     */
    public static int[] tagClassWordColorId = {R.color.tag1UnSelected, R.color.tag2UnSelected,
            R.color.tag3UnSelected, R.color.tag4UnSelected, R.color.tag5UnSelected,
            R.color.tag6UnSelected, R.color.tag7UnSelected, R.color.tag8UnSelected};

    /**
     * Background drawables whose names end in _n; tagTypeUnSelectBGId below uses the _y set.
     */
    public static int[] tagTypeSelectBGId = {R.drawable.tag_bg_one_n, R.drawable.tag_bg_two_n,
            R.drawable.tag_bg_three_n, R.drawable.tag_bg_four_n, R.drawable.tag_bg_five_n,
            R.drawable.tag_bg_six_n, R.drawable.tag_bg_seven_n, R.drawable.tag_bg_eight_n};

    public static int[] tagTypeUnSelectBGId = {R.drawable.tag_bg_one_y, R.drawable.tag_bg_two_y,
            R.drawable.tag_bg_three_y, R.drawable.tag_bg_four_y, R.drawable.tag_bg_five_y,
            R.drawable.tag_bg_six_y, R.drawable.tag_bg_seven_y, R.drawable.tag_bg_eight_y};

    /**
     * Holds the same eight IDs in the same order as tagClassIconId.
     */
    public static int[] allClassiClassIconId = {R.mipmap.internet_label, R.mipmap.study_label, R.mipmap.consult_label,
            R.mipmap.live_label, R.mipmap.exercise_label, R.mipmap.major_label, R.mipmap.firm_label,
            R.mipmap.infant_label};
}
