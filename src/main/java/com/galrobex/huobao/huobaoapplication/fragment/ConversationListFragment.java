package com.galrobex.huobao.huobaoapplication.fragment;

import com.hyphenate.easeui.ui.EaseConversationListFragment;

/**
 * 消息中心：会话列表（EaseUI 会话列表，点击由 IMMsgActivity 设置）
 */
public class ConversationListFragment extends EaseConversationListFragment {
}
