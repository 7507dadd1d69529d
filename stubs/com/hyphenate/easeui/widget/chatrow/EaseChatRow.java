package com.hyphenate.easeui.widget.chatrow;

/** Stand-in for EaseUI's chat row view type (not the real library): never made, rows are text. */
public abstract class EaseChatRow {
}
