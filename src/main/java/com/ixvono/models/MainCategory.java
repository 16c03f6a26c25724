/*
 * A holder with no setters for one catalogue category as parsed from the services reply: a title,
 * an image string and its sub categories in server order.
 */
package com.ixvono.models;

import java.util.ArrayList;

/**
 * A catalogue category, personal or business, with its sub categories.
 */
public class MainCategory {
    private String title;
    /**
     * The raw Image1 string from the reply, stored unchanged.
     */
    private String image1;
    private ArrayList<SubCategory> subCategories;

    public MainCategory(String title, String image1, ArrayList<SubCategory> subCategories) {
        this.title = title;
        this.image1 = image1;
        this.subCategories = subCategories;
    }

    public String getTitle() {
        return title;
    }

    public String getImage1() {
        return image1;
    }

    public ArrayList<SubCategory> getSubCategories() {
        return subCategories;
    }
}
