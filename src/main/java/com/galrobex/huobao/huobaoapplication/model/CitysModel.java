/*
 * Holds a list of cities, each with a name and a double latitude and longitude; it has no retCode
 * or success flag.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class CitysModel {
    private List<CitysBean> citys;

    public List<CitysBean> getCitys() {
        return citys;
    }

    public static class CitysBean {
        /**
         * Primitive doubles read 0.0 when unset.
         */
        private double cityLat;
        private double cityLng;
        private String cityName;

        public double getCityLat() {
            return cityLat;
        }

        public double getCityLng() {
            return cityLng;
        }

        public String getCityName() {
            return cityName;
        }
    }
}
