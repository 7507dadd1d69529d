/*
 * Read-only list of skills, each with an image URL, name and status string; fields stay null
 * unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class SkillModel {
    private List<SkillsBean> skills;

    /**
     * Returns the stored list, or null if never set.
     */
    public List<SkillsBean> getSkills() {
        return skills;
    }

    public static class SkillsBean {
        private String imgUrl;
        private String skillName;
        private String status;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getSkillName() {
            return skillName;
        }

        public String getStatus() {
            return status;
        }
    }
}
