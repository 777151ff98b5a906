/*
 * Plain holder for one drug row, with every field kept as a string, the price and the delete flag
 * included; setters fill it and getters read it back.
 */
package com.evlevan.model;

/**
 * One drug row of the cloud sync response, stored in the drug_data table.
 */
public class DrugInfoModel {
    private String drug_id;
    private String name;
    private String composition;
    private String packing;
    /**
     * Kept as text because a price may be non-numeric, such as N.A. in the tests.
     */
    private String mrp;
    private String company;
    private String drug_group;
    /**
     * Rows flagged '0' feed the brand and composition lists, and the tests mark deleted rows with
     * '1'.
     */
    private String delete_flag;

    public String getDrug_id() {
        return drug_id;
    }

    public void setDrug_id(String drug_id) {
        this.drug_id = drug_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComposition() {
        return composition;
    }

    public void setComposition(String composition) {
        this.composition = composition;
    }

    public String getPacking() {
        return packing;
    }

    public void setPacking(String packing) {
        this.packing = packing;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDrug_group() {
        return drug_group;
    }

    public void setDrug_group(String drug_group) {
        this.drug_group = drug_group;
    }

    public String getDelete_flag() {
        return delete_flag;
    }

    public void setDelete_flag(String delete_flag) {
        this.delete_flag = delete_flag;
    }
}
