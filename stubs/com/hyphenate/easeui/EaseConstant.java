package com.hyphenate.easeui;

/** Stand-in for EaseUI's constants (not the real library): the chat partner argument key. */
public class EaseConstant {
    public static final String EXTRA_USER_ID = "userId";
}
