package com.hyphenate.chat;

/** Stand-in for the Hyphenate chat SDK's group manager (not the real library): there are no groups. */
public class EMGroupManager {

    public void loadAllGroups() {
    }
}
