/*
 * Mutable holder for one signature's settings: text options, a watermark image with an alpha, an
 * element id, and a left/top offset defaulting to 0. Only the text, element id and offset have
 * setters. The image and alpha are read through protected getters and are never assigned here, so
 * they keep their defaults of null and 1.0f.
 */
package com.kg.core.beans;

import java.util.Arrays;

public class KgSignatureInfo {
    private KgTextInfoEx textinfo = null;
    private byte[] waterImg = null;
    private float alpha = 1.0f;
    private String elemId = null;
    private int left = 0;
    private int top = 0;

    protected byte[] getWaterImg() {
        return waterImg;
    }

    protected float getAlpha() {
        return alpha;
    }

    public KgTextInfoEx getTextinfo() {
        return textinfo;
    }

    public void setTextinfo(KgTextInfoEx textinfo) {
        this.textinfo = textinfo;
    }

    public String getElemId() {
        return elemId;
    }

    public void setElemId(String elemId) {
        this.elemId = elemId;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public String toString() {
        // Arrays.toString writes out every byte of the image, or "null" when it is unset; alpha is
        // left out of the output.
        return "KgSignatureInfo [textinfo=" + textinfo + ", waterImg=" + Arrays.toString(waterImg) + ", elemId=" + elemId
                + ", left=" + left + ", top=" + top + "]";
    }
}
