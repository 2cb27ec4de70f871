/*
 * Models one selectable cell of a date strip: setDate fills a short label at day, month or year
 * granularity and marks the current period as 今, setDateNotice fills a month or year caption, and
 * time holds a millisecond value set separately through setTime. setDate both reads and writes the
 * isToday flag, so its result depends on earlier calls on the same object.
 */
package com.valrato.cc.model;

import java.util.Calendar;

public class FortuneDate {
    private String date;
    private boolean isSelect;
    private String dateNotice;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    private long time;

    public String getDateNotice() {
        return dateNotice;
    }

    /** flag 1: 月份提示, flag 2: 年份提示
     * @param time
     * @param flag */
    public void setDateNotice(long time,int flag) {
        Calendar t=Calendar.getInstance();
        t.setTimeInMillis(time);

        if (flag==1){
            // MONTH is zero-based and the int sum happens before string concatenation, so a March
            // time gives 2+1=3 and "3月".
            dateNotice=t.get(Calendar.MONTH)+1+"月";
        }else if (flag==2){
            dateNotice=t.get(Calendar.YEAR)+"年";
            // Keeps the last two digits plus 年, e.g. "2024年" becomes "24年"; a year with fewer than
            // four digits makes substring throw.
            dateNotice=dateNotice.substring(2,5);
        }
    }

    public String getDate() {
        return date;
    }
    private boolean isToday = false;

    public void setDate(long time, int flag) {
        Calendar t=Calendar.getInstance();
        t.setTimeInMillis(time);
        Calendar n=Calendar.getInstance();

        if (flag==1){
            // Only day-of-month and month are compared, not year; once isToday is true, this and
            // the other branches return 今 for any later time.
            if ((t.get(Calendar.DATE)==n.get(Calendar.DATE)&&t.get(Calendar.MONTH)==n.get(Calendar.MONTH))||isToday){
                date="今";
                isToday=true;
            }else {
                date=""+t.get(Calendar.DATE);
                isToday=false;
            }
        }else if (flag==2){
            if ((t.get(Calendar.MONTH)==n.get(Calendar.MONTH)&&t.get(Calendar.YEAR)==n.get(Calendar.YEAR))||isToday){
                date="今";
                isToday=true;
            }else {
                date=""+(t.get(Calendar.MONTH)+1);
                isToday=false;
            }
        }else if (flag==3){
            if (t.get(Calendar.YEAR)==n.get(Calendar.YEAR)||isToday){
                date="今";
                isToday=true;
            }else {
                date=""+t.get(Calendar.YEAR);
                isToday=false;
            }
        }
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public String toString() {
        return "FortuneDate{" +
                "date='" + date + '\'' +
                ", isSelect=" + isSelect +
                ", dateNotice='" + dateNotice + '\'' +
                ", time=" + time +
                '}';
    }
}
