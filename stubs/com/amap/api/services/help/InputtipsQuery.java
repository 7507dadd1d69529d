package com.amap.api.services.help;

/** Stand-in for AMap search's input-tips query (not the real library): a keyword in a city. */
public class InputtipsQuery {

    public InputtipsQuery(String keyword, String city) {
    }
}
