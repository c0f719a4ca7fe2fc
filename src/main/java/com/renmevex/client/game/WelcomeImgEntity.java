package com.renmevex.client.game;

/**
 * 欢迎页图片实体.
 */
public class WelcomeImgEntity {
    /**
     * 图片地址
     */
    private String url;
    /**
     * 显示时间
     */
    private int    showTime;
    /**
     * 欢迎持续的时间
     */
    private int    visibleTime;

    /**
     * Gets url.
     *
     * @return the url
     */
    public String getUrl() {
        // The URL stays null until set.
        return url;
    }

    /**
     * Sets url.
     *
     * @param url the url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets show time.
     *
     * @return the show time
     */
    public int getShowTime() {
        // showTime and visibleTime are plain ints with no unit fixed here. Both are 0 until set.
        return showTime;
    }

    /**
     * Sets show time.
     *
     * @param showTime the show time
     */
    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    /**
     * Gets visible time.
     *
     * @return the visible time
     */
    public int getVisibleTime() {
        // Kept separate from showTime. This class places no rule relating the two values.
        return visibleTime;
    }

    /**
     * Sets visible time.
     *
     * @param visibleTime the visible time
     */
    public void setVisibleTime(int visibleTime) {
        this.visibleTime = visibleTime;
    }
}
