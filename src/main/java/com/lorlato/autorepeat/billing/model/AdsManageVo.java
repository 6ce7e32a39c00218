/*
 * A plain value holder for a serial number, a date, a count and a yes/no flag. The fields are
 * filled through either constructor or the setters and read back through the getters, with no
 * validation on any of them.
 */
package com.lorlato.autorepeat.billing.model;

import java.util.Date;

/**
 * 광고 관리를 위한 모델 class
 */
public class AdsManageVo {

    private int adManageSn;
    private Date date;
    private int count;
    private boolean exposeYn;

    public AdsManageVo() {
    }

    public AdsManageVo(int adManageSn, Date date, int count, boolean exposeYn) {
        this.adManageSn = adManageSn;
        this.date = date;
        this.count = count;
        this.exposeYn = exposeYn;
    }

    /**
     * Leaves adManageSn at the int default 0 until setAdManageSn is called.
     */
    public AdsManageVo(Date date, int count, boolean exposeYn) {
        this.date = date;
        this.count = count;
        this.exposeYn = exposeYn;
    }

    public int getAdManageSn() {
        return adManageSn;
    }

    public void setAdManageSn(int adManageSn) {
        this.adManageSn = adManageSn;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Stores the caller's Date object itself rather than a copy, so later changes to that object
     * show through getDate.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isExposeYn() {
        return exposeYn;
    }

    public void setExposeYn(boolean exposeYn) {
        this.exposeYn = exposeYn;
    }
}
