package com.teltavex.muzaffarnagar_news.model;

/**
 * One tab of HomePage: a category id ("" for Home) and its name.
 */
public class Model {

    public String id;
    private String item1;

    public Model(String id, String item1) {
        this.id = id;
        this.item1 = item1;
    }

    public String getItem1() {
        return item1;
    }
}
