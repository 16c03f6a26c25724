/*
 * A plain mutable bean for one service request, filled field by field through setters; any field
 * not set stays 0, false or null. The class name clashes with com.android.volley.Request, so a
 * class that uses both must qualify one of them.
 */
package com.ixvono.models;

import java.util.ArrayList;

/**
 * One of the user's service requests as listed in {@link com.ixvono.activities.RequestsActivity}.
 */
public class Request {
    private int id;
    /**
     * count and price accept any int, including zero and negative values, because no check is made
     * here.
     */
    private int count;
    private int price;
    private String details;
    private String serviceName;
    private String serviceType;
    /**
     * Both lists are stored and returned by reference, so changes made through a getter's result
     * show up in this object. They are null until set.
     */
    private ArrayList<String> requestOptions;
    private ArrayList<String> attachments;
    private boolean skipPayment;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public ArrayList<String> getRequestOptions() {
        return requestOptions;
    }

    public void setRequestOptions(ArrayList<String> requestOptions) {
        this.requestOptions = requestOptions;
    }

    public ArrayList<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<String> attachments) {
        this.attachments = attachments;
    }

    public boolean isSkipPayment() {
        return skipPayment;
    }

    public void setSkipPayment(boolean skipPayment) {
        this.skipPayment = skipPayment;
    }
}
