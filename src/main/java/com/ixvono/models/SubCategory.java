package com.ixvono.models;

import java.util.ArrayList;

/**
 * A sub category of a {@link MainCategory}; its title is the type shown for its services'
 * requests.
 */
public class SubCategory {
    private String title;
    private ArrayList<Service> services;

    public SubCategory(String title, ArrayList<Service> services) {
        this.title = title;
        this.services = services;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Service> getServices() {
        return services;
    }
}
