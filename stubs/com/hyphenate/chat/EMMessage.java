package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Hyphenate chat SDK's message (not the real library): a text to a partner, with attributes. */
public class EMMessage {
    private final String to;
    private final EMTextMessageBody body;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    private EMMessage(String content, String to) {
        this.to = to;
        body = new EMTextMessageBody(content);
    }

    /**
     * This stub keeps only the recipient, text and attributes; the SDK's createTxtSendMessage also
     * sets the sender, a message id and a time.
     */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(content, to);
    }

    public String getTo() {
        return to;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }
}
