/*
 * Reuses the personal verification screen for companies by replacing its protected settings in an
 * instance initializer. The result is two picture slots instead of three, its own layout and the
 * "company" type in the upload URL.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import com.galrobex.huobao.huobaoapplication.R;

/**
 * 首次企业认证：企业名称 + 营业执照、组织机构代码证（重新提交见 AuthenticationCompanyFailedActivity）。
 */
public class AuthenticationCompanyActivity extends AuthenticationPersonalActivity {
    {
        // Instance initializers run after the superclass field initializers and before onCreate,
        // so these values replace the personal ones before the layout is set and the slot arrays
        // are built.
        layoutId = R.layout.activity_authentication_company_failed;
        type = "company";
        imageIds = new int[]{R.id.iv_front_view, R.id.iv_back_view};
        removeIds = new int[]{R.id.iv_remove_front, R.id.iv_remove_back};
        partNames = new String[]{"front_view", "back_view"};
        fileNames = new String[]{"IDCardFront.jpg", "IDCardBack.jpg"};
        hints = new String[]{"请添加营业执照", "请添加组织机构代码证"};
    }
}
