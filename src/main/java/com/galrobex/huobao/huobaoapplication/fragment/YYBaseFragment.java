/*
 * Subclasses supply view setup and listener hooks, can opt into a broadcast receiver for
 * new-message intents that forwards each one to onIMMsgReceiver, and can ask whether the user is
 * logged in.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

/**
 * 首页各个tab的基类：新消息广播、登录判断。
 */
public abstract class YYBaseFragment extends Fragment {

    private BroadcastReceiver msgReceiver;

    protected abstract void initView(View view);

    protected abstract void setListener();

    protected abstract void onIMMsgReceiver(Context context, Intent intent);

    /**
     * The null check prevents registering twice; this needs an attached activity and must be
     * matched by removeMsgNoticeReceiver on the same activity.
     */
    protected void addMsgNoticeReceiver() {
        if (msgReceiver == null) {
            msgReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onIMMsgReceiver(context, intent);
                }
            };
            getActivity().registerReceiver(msgReceiver, new IntentFilter(Constants.NEW_MSG_ACTION));
        }
    }

    protected void removeMsgNoticeReceiver() {
        if (msgReceiver != null) {
            getActivity().unregisterReceiver(msgReceiver);
            // Clearing the field lets a later addMsgNoticeReceiver register again.
            msgReceiver = null;
        }
    }

    protected boolean isLogged() {
        return YYUtils.isLogged(getActivity());
    }
}
