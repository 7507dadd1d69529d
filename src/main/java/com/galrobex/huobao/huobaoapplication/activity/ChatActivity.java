/*
 * Hosts a ChatFragment that fills frame_layout, passing it the "userId" from the launching intent
 * and a chatType of 1.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.os.Bundle;

import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.fragment.ChatFragment;
import com.zhy.autolayout.AutoLayoutActivity;

public class ChatActivity extends AutoLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        YYBaseActivity.setColor(ChatActivity.this, getResources().getColor(R.color.popup_hide_word));
        String imUserName = getIntent().getStringExtra("userId");
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would put a second chat fragment on screen.
        if (savedInstanceState == null) {
            chat(imUserName);
        }
    }

    private void chat(String imUserName) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt("chatType", 1);
        args.putString("userId", imUserName);
        chatFragment.setArguments(args);
        // The fragment receives its arguments before the transaction commits.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, chatFragment).commit();
    }
}
