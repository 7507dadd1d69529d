package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EaseUI's chat screen (not the real library): a list of the texts in the
 * conversation with the partner from the "userId" argument, an input box with a send button and
 * a button per registered extend-menu item. Sending adds the text to the in-memory conversation.
 */
public class EaseChatFragment extends Fragment {
    protected String toChatUsername;
    protected EaseChatInputMenu inputMenu;
    protected EaseChatInputMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener = new EaseChatInputMenu.EaseChatExtendMenuItemClickListener() {
        @Override
        public void onClick(int itemId, View view) {
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onExtendMenuItemClick(itemId, view);
            }
        }
    };
    private EaseChatFragmentHelper chatFragmentHelper;
    private ListView messageList;
    private List<EMMessage> messages = new ArrayList<EMMessage>();

    public interface EaseChatFragmentHelper {

        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toChatUsername = getArguments().getString(EaseConstant.EXTRA_USER_ID);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        messageList = new ListView(getActivity());
        layout.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        inputMenu = new EaseChatInputMenu(getActivity());
        layout.addView(inputMenu);
        registerExtendMenuItem();
        setUpView();
        return layout;
    }

    public void setChatFragmentListener(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    /** Registers the built-in extend-menu items: none here (no camera, gallery or map). */
    protected void registerExtendMenuItem() {
    }

    protected void setUpView() {
        inputMenu.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputMenu.editText.getText().toString();
                if (text.length() > 0) {
                    EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onSetMessageAttributes(message);
                    }
                    // The message is only stored in the signed-in user's in-memory conversation,
                    // whereas EaseUI's fragment hands it to the SDK to deliver to the partner.
                    EMClient.getInstance().chatManager().sendMessage(message);
                    inputMenu.editText.setText("");
                    showMessages();
                }
            }
        });
        // A tap on any row passes its message to onMessageBubbleClick and ignores the result; no
        // avatar, long-click or custom row provider callback is ever made here, unlike EaseUI,
        // which calls them from its chat rows.
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleClick(messages.get(position));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        showMessages();
    }

    private void showMessages() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        if (conversation != null) {
            messages = conversation.getAllMessages();
        }
        List<String> texts = new ArrayList<String>();
        for (EMMessage message : messages) {
            texts.add(message.getBody().getMessage());
        }
        messageList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, texts));
    }

    /** The input row: text box, send button and one button per extend-menu item. */
    public static class EaseChatInputMenu extends LinearLayout {
        private final EditText editText;
        private final Button sendButton;

        public interface EaseChatExtendMenuItemClickListener {

            void onClick(int itemId, View view);
        }

        EaseChatInputMenu(Context context) {
            super(context);
            editText = new EditText(context);
            addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            sendButton = new Button(context);
            sendButton.setText("发送");
            addView(sendButton);
        }

        /**
         * Each item becomes a button in the input row at once, unlike EaseUI, which puts items in
         * an extend menu opened from a plus button.
         */
        public void registerExtendMenuItem(int nameRes, int drawableRes, final int itemId, final EaseChatExtendMenuItemClickListener listener) {
            Button item = new Button(getContext());
            item.setText(nameRes);
            item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(itemId, v);
                }
            });
            addView(item);
        }
    }
}
