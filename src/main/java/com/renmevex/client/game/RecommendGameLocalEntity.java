package com.renmevex.client.game;

/**
 * A sub-column of the store's recommend page; type 1 and 3 hold images, 2 game abstracts.
 */
public class RecommendGameLocalEntity {
    private String id;
    private String type;
    private String location;
    private String name;
    private int count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
