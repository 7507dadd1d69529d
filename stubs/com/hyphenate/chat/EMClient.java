package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hyphenate chat SDK's client (not the real library): sign-in succeeds at once;
 * each signed-in user has an in-memory chat store in this app, and nothing is sent to anyone.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final Map<String, EMChatManager> chatManagers = new HashMap<String, EMChatManager>();
    private final EMGroupManager groupManager = new EMGroupManager();
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(String userName, String password, EMCallBack callback) {
        currentUser = userName;
        callback.onSuccess();
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        EMChatManager chatManager = chatManagers.get(currentUser);
        if (chatManager == null) {
            chatManager = new EMChatManager();
            chatManagers.put(currentUser, chatManager);
        }
        return chatManager;
    }
}
