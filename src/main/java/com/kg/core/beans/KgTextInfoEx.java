/*
 * Extends KgTextInfo with a flag for showing a time and an int time format; both constructors only
 * delegate to the parent.
 */
package com.kg.core.beans;

import com.kg.services.base.beans.KgTextInfo;

public class KgTextInfoEx extends KgTextInfo {

    private boolean showTime;
    /**
     * Defaults to 0, and no range check is made here.
     */
    private int timeFormat;

    public KgTextInfoEx() {
        super();
    }

    public KgTextInfoEx(String signText) {
        super(signText);
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

}
