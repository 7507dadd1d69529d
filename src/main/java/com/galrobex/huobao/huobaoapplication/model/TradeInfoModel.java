/*
 * Serializable catalog node: an id and name plus a list of subcatalog entries, each with its own
 * id and name.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.io.Serializable;
import java.util.List;

public class TradeInfoModel implements Serializable {
    private int id;
    private String name;
    private List<SubcatalogListBean> subcatalogList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The list instance is written too when serialized, so its runtime class must be Serializable.
     */
    public List<SubcatalogListBean> getSubcatalogList() {
        return subcatalogList;
    }

    public static class SubcatalogListBean implements Serializable {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
