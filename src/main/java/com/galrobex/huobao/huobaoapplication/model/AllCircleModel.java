/*
 * Response for all circles: a retCode and a list of Circles, each pairing a CircleBean (id, name,
 * description, avatar URL) with a countOfPerson.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class AllCircleModel {
    private List<Circles> circles;
    private int retCode;

    public List<Circles> getCircles() {
        return circles;
    }

    public int getRetCode() {
        return retCode;
    }

    /**
     * Wrapper level: the count sits beside the circle rather than inside it, so readers go through
     * getCircle() for the circle's own fields and may get null there.
     */
    public static class Circles {
        private CircleBean circle;
        private int countOfPerson;

        public CircleBean getCircle() {
            return circle;
        }

        public int getCountOfPerson() {
            return countOfPerson;
        }

        public static class CircleBean {
            private String avatarUrl;
            private String description;
            private int id;
            private String name;

            public String getAvatarUrl() {
                return avatarUrl;
            }

            public String getDescription() {
                return description;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
