package com.renmevex.client.game;

/**
 * A game as the store describes it, or an app installed on the phone or the TV (state 1 installed, 5 with an update).
 */
public class GameInfoEntity {
    private String id;
    private String packageName;
    private String className;
    private String gameName;
    private String sort;
    private String apkUrl;
    private String iconUrl;
    private String permission;
    private long size;
    private long downloads;
    private String imagesUrl = "";
    private String videoUrl;
    private String raiders;
    private String versionCode;
    private String versionName;
    private String summary;
    private String upgrageLog;
    private String features = "";
    private String appIcon;
    private String recommendPicUrl;
    private String recommendTitle;
    private String recommendAbstract;
    private String attr;
    private float score;
    private int state;
    private int showOrder;
    private boolean hasPresent;
    private boolean hasAction;
    private boolean defaultIcon;

    public void setId(String id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloads() {
        return downloads;
    }

    public void setDownloads(long downloads) {
        this.downloads = downloads;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    public void setImagesUrl(String imagesUrl) {
        this.imagesUrl = imagesUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setRaiders(String raiders) {
        this.raiders = raiders;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUpgrageLog(String upgrageLog) {
        this.upgrageLog = upgrageLog;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getRecommendPicUrl() {
        return recommendPicUrl;
    }

    public void setRecommendPicUrl(String recommendPicUrl) {
        this.recommendPicUrl = recommendPicUrl;
    }

    public void setRecommendTitle(String recommendTitle) {
        this.recommendTitle = recommendTitle;
    }

    public String getRecommendAbstract() {
        return recommendAbstract;
    }

    public void setRecommendAbstract(String recommendAbstract) {
        this.recommendAbstract = recommendAbstract;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public void setHasPresent(boolean hasPresent) {
        this.hasPresent = hasPresent;
    }

    public boolean isHasAction() {
        return hasAction;
    }

    public void setHasAction(boolean hasAction) {
        this.hasAction = hasAction;
    }

    public boolean isDefaultIcon() {
        return defaultIcon;
    }

    public void setDefaultIcon(boolean defaultIcon) {
        this.defaultIcon = defaultIcon;
    }
}
