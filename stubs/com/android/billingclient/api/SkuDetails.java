// Stand-in for Play Billing Library 2.x (no Play Store here; the stand-in never sells anything): a product's details. The stand-in finds no product, so none is ever made.
package com.android.billingclient.api;

public class SkuDetails {
    private String sku;
    private String price;
    private String title;
    private String description;

    private SkuDetails() {
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
