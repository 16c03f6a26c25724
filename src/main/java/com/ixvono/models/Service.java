package com.ixvono.models;

/**
 * A service that can be requested. The name is its path segment in the service link; a service
 * that skips payment is confirmed instead of paid.
 */
public class Service {
    private int id;
    private String title;
    private String name;
    private boolean skipPayment;

    public Service(int id, String title, String name, boolean skipPayment) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.skipPayment = skipPayment;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public boolean isSkipPayment() {
        return skipPayment;
    }
}
