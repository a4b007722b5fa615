/*
 * Plain bean for one custom-list entry. CustomSelectionLoader fills it from its table and
 * renumbers position on save; position also tells addItem where to insert.
 */
package com.zenmeno.finance.a1004.bean;

/**
 * One entry of a custom list ("自选"): display name, product code (id), exchange code
 * (cateName) and the place in the list it goes to.
 */
public class ZixuanItem {
    private String name;
    private String id;
    private String cateName;
    /**
     * 0-based; after a load it matches the stored order.
     */
    private int position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
