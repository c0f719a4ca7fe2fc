package com.renmevex.client.game;

/**
 * A game abstract of a recommend-page sub-column.
 */
public class RecommendGameAbstractEntity {
    private String apkId;
    private String apkName;
    private String apkPackgeName;
    private float level;
    private String imageUrl;
    private String order;
    private String type;

    public void setApkId(String apkId) {
        this.apkId = apkId;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setApkPackgeName(String apkPackgeName) {
        this.apkPackgeName = apkPackgeName;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setType(String type) {
        this.type = type;
    }
}
