/*
 * Mutable holder for three brand strings, an image URL, an init value and a name, each with a
 * plain getter and setter and no checks, so any field stays null until its setter runs.
 */
package com.evlevan.model;

/**
 * Brand Name model to parse data
 */

public class BrandsModel {
    private String brand_image_url;

    public String getBrand_image_url() {
        return brand_image_url;
    }

    public void setBrand_image_url(String brand_image_url) {
        this.brand_image_url = brand_image_url;
    }

    public String getBrand_init() {
        return brand_init;
    }

    public void setBrand_init(String brand_init) {
        this.brand_init = brand_init;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    private String brand_init;
    private String brand_name;
}
