package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EaseUI's conversation list (not the real library): one row per in-memory
 * conversation (partner and last text); a tap calls the item click listener.
 */
public class EaseConversationListFragment extends Fragment {
    private EaseConversationListItemClickListener listItemClickListener;
    private ListView conversationListView;
    private List<EMConversation> conversations = new ArrayList<EMConversation>();

    public interface EaseConversationListItemClickListener {

        void onListItemClicked(EMConversation conversation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        conversationListView = new ListView(getActivity());
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listItemClickListener != null) {
                    listItemClickListener.onListItemClicked(conversations.get(position));
                }
            }
        });
        return conversationListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        conversations = loadConversationList();
        List<String> rows = new ArrayList<String>();
        for (EMConversation conversation : conversations) {
            rows.add(conversation.getUserName() + ": " + conversation.getLastMessage().getBody().getMessage());
        }
        conversationListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    /** The conversations to show; subclasses may leave some out. */
    protected List<EMConversation> loadConversationList() {
        // Conversations come in the order they were first started, with empty ones kept, unlike
        // EaseUI's default list, which leaves out empty conversations and sorts by the time of the
        // last message.
        return new ArrayList<EMConversation>(EMClient.getInstance().chatManager().getAllConversations().values());
    }

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }
}
