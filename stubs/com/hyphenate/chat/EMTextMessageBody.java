package com.hyphenate.chat;

/** Stand-in for the Hyphenate chat SDK's text message body (not the real library). */
public class EMTextMessageBody {
    private final String message;

    EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
