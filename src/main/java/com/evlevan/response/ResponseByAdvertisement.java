package com.evlevan.response;

import com.evlevan.model.BrandsModel;

import java.util.ArrayList;

/**
 * Model to parse the advertisements response: banner image URLs and the brands of the full ads.
 */

public class ResponseByAdvertisement {

    private ArrayList<String> banner;
    private ArrayList<BrandsModel> brands;

    public ArrayList<String> getBanner() {
        return banner;
    }

    public ArrayList<BrandsModel> getBrands() {
        return brands;
    }
}
