package com.renmevex.client.game;

/**
 * An image entry of a recommend-page sub-column.
 */
public class RecommendImageTypeEntity {
    private String id;
    private String name;
    private String imageUrl;
    private String type;
    private String order;
    private int count;
    private String packageName;
    private String activityUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }
}
