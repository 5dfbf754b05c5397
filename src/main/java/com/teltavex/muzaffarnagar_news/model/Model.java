package com.teltavex.muzaffarnagar_news.model;

/**
 * One tab of HomePage: a category id ("" for Home) and its name.
 */
public class Model {

    public String id;
    private String name;

    public Model(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
