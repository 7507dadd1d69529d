/*
 * Turns a string into pinyin one character at a time, through a shared singleton whose pinyin4j
 * format is fixed by the private constructor: lowercase, no tone marks, and ü written as v. Three
 * characters get a fixed reading from a small table instead of the library's first reading.
 * Characters the library gives no reading for are copied unchanged.
 */
package com.galrobex.huobao.huobaoapplication.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换为小写拼音（无声调），非汉字原样保留；城市名中的多音字取地名读音
 */
public class CharacterParser {
    /**
     * PLACE_CHARS and PLACE_READINGS are parallel: a character's index in the string picks its
     * reading. Both must keep the same order and length.
     */
    private static final String PLACE_CHARS = "重长都";
    private static final String[] PLACE_READINGS = {"chong", "chang", "du"};

    private static CharacterParser characterParser = new CharacterParser();
    private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] pinyins = null;
            int place = PLACE_CHARS.indexOf(c);
            if (place >= 0) {
                pinyins = new String[]{PLACE_READINGS[place]};
            } else {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            // If the library throws, or returns null or an empty array (as for a Latin letter or
            // digit), the character itself is appended. For example, "A重" becomes "Achong".
            buffer.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c));
        }
        return buffer.toString();
    }
}
