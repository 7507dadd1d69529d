/*
 * Turns epoch-millisecond timestamps into display strings: six fixed SimpleDateFormat patterns in
 * the device's default locale and time zone, and one relative "time ago" text. Each method builds
 * its own formatter, so no state is shared between calls.
 */
package com.galrobex.huobao.huobaoapplication.utils;

import java.text.SimpleDateFormat;

public class DateHelper {
    public static String getDDataFromLong(long timeData){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(new java.util.Date(timeData));
    }

    public static String getDotDataFromLong(long timeData){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(new java.util.Date(timeData));
    }

    public static String getActivityPostDataFromLong(long timeData){
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        return sdf.format(new java.util.Date(timeData));
    }

    public static String getSDataFromLong(long timeData){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new java.util.Date(timeData));
    }

    public static String getFinishDateFromLong(long timeData){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new java.util.Date(timeData));
    }

    public static String getCreateFromLong(long timeData){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return sdf.format(new java.util.Date(timeData));
    }

    /**
     * Picks the largest unit whose rounded-up count is at least 2 and then appends the "ago"
     * character. For example, 90 minutes gives minute 90, hour 2 and day 1, so the hour branch
     * yields two hours ago.
     */
    public static String getStandardDate(long timeData) {
        StringBuffer sb = new StringBuffer();
        // A timestamp in the future makes this negative, so every count drops to zero or below and
        // the result is the "just now" text.
        long t = System.currentTimeMillis()-timeData;//毫秒级
        long second = (long)Math.ceil(t/1000);//秒前

        long minute = (long)Math.ceil(t/60/1000.0f);// 分钟前
        long hour = (long)Math.ceil(t/60/60/1000.0f);// 小时
        long day = (long)Math.ceil(t/24/60/60/1000.0f);// 天前
        long month = (long)Math.ceil(t/30/24/60/60/1000.0f);
        long year = (long)Math.ceil(t/365/24/60/60/1000.0f);
        if (year-1 > 0) {
            sb.append(year +"年");
        } else if (month-1 > 0) {
            if (month>=12) {
                sb.append("1年");
            } else {
                sb.append(month +"月");
            }
        } else if (day-1 > 0) {
            if (day>=30) {
                sb.append("1月");
            } else {
                sb.append(day+"天");
            }
        } else if (hour-1 > 0) {
            if (hour>=24) {
                sb.append("1天");
            } else {
                sb.append(hour +"小时");
            }
        } else if (minute-1 > 0) {
            // Between 59 and 60 minutes, hour rounds up only to 1, so this branch sees minute 60
            // and shows one hour instead.
            if (minute == 60) {
                sb.append("1小时");
            } else {
                sb.append(minute +"分钟");
            }
        } else if (second-1 > 0) {
            if (second == 60) {
                sb.append("1分钟");
            } else {
                sb.append(second +"秒");
            }
        } else {
            // Reached when under 2000 ms have passed, since second comes from whole-second
            // division, or when the timestamp lies in the future.
            sb.append("刚刚");
        }
        // Only the "just now" text is left without the trailing "ago" character.
        if(!sb.toString().equals("刚刚")){
            sb.append("前");
        }
        return sb.toString();
    }

}
