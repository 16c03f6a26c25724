package com.ixvono.utils;

import com.ixvono.models.MainCategory;
import com.ixvono.models.Request;
import com.ixvono.models.Service;
import com.ixvono.models.SubCategory;

import java.util.ArrayList;

/**
 * Process-wide shared selection state. Every field is null until assigned, and readers do no null
 * check, so selection must happen in order from category to sub category to service.
 */
public class SessionClass {

    /**
     * Current selected category
     */
    public static MainCategory currentCategory;

    /**
     * Current selected sub category
     */
    public static SubCategory currentSubCategory;

    /**
     * Current selected service
     */
    public static Service currentService;

    /**
     * Arraylist of personal categories
     */
    public static ArrayList<MainCategory> personalCategories;

    /**
     * Arraylist of business categories
     */
    public static ArrayList<MainCategory> businessCategories;

    /**
     * Arraylist of current requests in user account
     */
    public static ArrayList<Request> currentRequests;
}
