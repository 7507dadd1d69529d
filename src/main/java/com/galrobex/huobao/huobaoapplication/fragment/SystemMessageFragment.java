/*
 * A chat fragment bound by its arguments to the "admin" conversation; each time setUserVisibleHint
 * reports it visible, that conversation is marked read and an optional callback fires so the host
 * can refresh its unread dot.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.os.Bundle;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * 消息中心：系统消息，即与 "admin" 的会话；看到后标为已读并通知 IMMsgActivity 刷新红点
 */
public class SystemMessageFragment extends EaseChatFragment {
    private RefreshDotCallback refreshDotCallback;

    public interface RefreshDotCallback {
        void callback();
    }

    public SystemMessageFragment() {
        Bundle args = new Bundle();
        args.putInt("chatType", 1);
        args.putString("userId", "admin");
        setArguments(args);
    }

    public void refreshYYDot(RefreshDotCallback refreshDotCallback) {
        this.refreshDotCallback = refreshDotCallback;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fetched only when visible; when hidden, or when no conversation is returned, nothing is
        // marked read and the callback does not fire.
        EMConversation conversation = isVisibleToUser ? EMClient.getInstance().chatManager().getConversation("admin") : null;
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            if (refreshDotCallback != null) {
                refreshDotCallback.callback();
            }
        }
    }
}
