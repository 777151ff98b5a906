/*
 * Read-only record of one drug search row: all eight values, including price and delete flag, are
 * kept as strings set once in the constructor and exposed only through getters, with no parsing or
 * validation.
 */
package com.evlevan.model;

/**
 * Model to parse Searched drug data
 */

public class DrugSearchModel {
    private String brandId;
    private String brandName;
    private String formulationStrength;
    private String packing;
    private String mrp;
    private String companyName;
    private String group;
    private String deleteFlag;

    /**
     * Arguments are stored in the order given; the snake_case formulation_strength parameter feeds
     * formulationStrength, and nulls are kept as passed.
     */
    public DrugSearchModel(String brandId,String brandName,String formulation_strength,String packing,String mrp,String companyName,String group,String deleteFlag){
        this.brandId = brandId;
        this.brandName = brandName;
        this.formulationStrength = formulation_strength;
        this.packing = packing;
        this.mrp = mrp;
        this.companyName = companyName;
        this.group = group;
        this.deleteFlag = deleteFlag;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getFormulationStrength() {
        return formulationStrength;
    }

    public String getPacking() {
        return packing;
    }

    public String getMrp() {
        return mrp;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getGroup() {
        return group;
    }

    public String getDeleteFlag() {
        return deleteFlag;
    }
}
