/*
 * Holds a list of adverts, each only an image URL; getAdverts returns the stored list itself, or
 * null.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class Advert {
    private List<AdvertsBean> adverts;

    public List<AdvertsBean> getAdverts() {
        return adverts;
    }

    public static class AdvertsBean {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
