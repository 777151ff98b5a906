package com.evlevan.response;

import com.evlevan.model.DrugInfoModel;

import java.util.ArrayList;

/**
 * Model to parse server response. Get data from Cloud server.
 */

public class ResponseByCloudDataModel {

    /**
     * drug_info may be null or empty; next_page_flag true means another page is requested.
     */
    private ArrayList<DrugInfoModel> drug_info;
    private boolean next_page_flag;

    public ArrayList<DrugInfoModel> getDrug_info() {
        return drug_info;
    }

    public boolean isNext_page_flag() {
        return next_page_flag;
    }
}
