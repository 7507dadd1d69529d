/*
 * Abstract base for screens that show a new-message badge. It provides static status-bar helpers,
 * which other activities also call directly, and a managed receiver for the new-message broadcast.
 * Subclasses implement initView, setListener and onIMMsgReceiver. addMsgNoticeReceiver registers
 * one receiver for Constants.NEW_MSG_ACTION that forwards each broadcast to onIMMsgReceiver, and
 * removeMsgNoticeReceiver unregisters it.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.WindowManager;

import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 所有带消息红点的页面的基类：状态栏颜色、新消息广播、登录判断。
 */
public abstract class YYBaseActivity extends AutoLayoutActivity {

    /**
     * Non-null only while registered. The null checks make repeated add or remove calls do
     * nothing.
     */
    private BroadcastReceiver msgReceiver;

    protected abstract void initView();

    protected abstract void setListener();

    protected abstract void onIMMsgReceiver(Context context, Intent intent);

    /**
     * Takes effect only on Lollipop and above; older versions keep their status bar. Translucent
     * status must be cleared and system bar drawing enabled for setStatusBarColor to apply.
     */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Sets translucent status on any version, which undoes the flag that setColor clears.
     */
    public static void setTranslucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    protected void addMsgNoticeReceiver() {
        if (msgReceiver == null) {
            msgReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onIMMsgReceiver(context, intent);
                }
            };
            registerReceiver(msgReceiver, new IntentFilter(Constants.NEW_MSG_ACTION));
        }
    }

    /**
     * An activity's registered receiver must be unregistered before the activity is destroyed, or
     * Android reports a leaked receiver.
     */
    protected void removeMsgNoticeReceiver() {
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
    }

    protected boolean isLogged() {
        return YYUtils.isLogged(this);
    }
}
