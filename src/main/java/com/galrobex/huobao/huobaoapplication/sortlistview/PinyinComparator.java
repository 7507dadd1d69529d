/*
 * Orders models by their sort-letter string, placing any entry whose letters are exactly "#" after
 * all others. Two "#" entries compare as equal.
 */
package com.galrobex.huobao.huobaoapplication.sortlistview;

import java.util.Comparator;

/**
 * 按首字母排序，"#"（非字母）排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
