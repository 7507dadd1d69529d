/*
 * Only shows the push details layout and applies the popup_hide_word colour through
 * YYBaseActivity.setColor; it keeps no state and handles no input.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.os.Bundle;

import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class PushDetailsActivity extends AutoLayoutActivity{

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_push_details);
        YYBaseActivity.setColor(this,getResources().getColor(R.color.popup_hide_word));
    }
}
