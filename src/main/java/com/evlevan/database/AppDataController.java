/*
 * Gives the rest of the app one entry point to the local database tables. Each method fetches the
 * matching DAO singleton with the stored Context and forwards its arguments and result unchanged.
 * Composition names, brand names, drug data, banner links and banner brands each have their own
 * group of insert, search and clear calls. Any order between calls, such as clearing a table
 * before a bulk insert, is left to the caller.
 */
package com.evlevan.database;

import android.content.Context;

import com.evlevan.dao.BannerAdsDao;
import com.evlevan.dao.BannerBrandDao;
import com.evlevan.dao.BrandNameDao;
import com.evlevan.dao.CompositionDao;
import com.evlevan.dao.DrugDataDao;
import com.evlevan.model.BrandsModel;
import com.evlevan.model.DrugInfoModel;
import com.evlevan.model.DrugSearchModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDataController {

    public static final String TAG = AppDataController.class.getSimpleName();
    /**
     * Created lazily by getInstance. The constructor is public, so code that calls new gets a
     * separate controller.
     */
    private static AppDataController mInstance = null;

    /**
     * Both maps are static, so every controller instance shares them; getInstance creates them and
     * the constructor does not.
     */
    private static HashMap<key, List> mCacheList = null;
    private static HashMap<key, Object> mCache = null;
    private Context mContext;

    public AppDataController(Context context) {
        mContext = context;
    }

    /**
     * Returns the shared controller, keeping the Context of the first call. The static maps are
     * created here on first use, so a controller built directly with new finds them null until
     * some getInstance call runs.
     */
    public static AppDataController getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new AppDataController(context);
        }

        if (mCacheList == null) {
            mCacheList = new HashMap<>();
        }

        if (mCache == null) {
            mCache = new HashMap<>();
        }

        return mInstance;
    }


    public void insertIntoCompositionListInClusterForm(String insertQuery) {
        CompositionDao.getInstance(mContext).insertIntoCompositionListInClusterForm(insertQuery);
    }

    public void insertIntoCompositionName(String compositionName) {
        CompositionDao.getInstance(mContext).insertIntoCompositionList(compositionName);
    }

    public ArrayList<String> getListSearchedByCompositionText(String searchedCompositionTxt) {
        return CompositionDao.getInstance(mContext).getSearchedListByCompositionText(searchedCompositionTxt);
    }

    public void clearCompositionList() {
        CompositionDao.getInstance(mContext).clearCompositionList();
    }

    public void insertIntoBrandNameListInClusterForm(String insertQuery) {
        BrandNameDao.getInstance(mContext).insertIntoBrandListInClusterForm(insertQuery);
    }

    public void insertIntoBrandName(String brandName) {
        BrandNameDao.getInstance(mContext).insertIntoBrandList(brandName);
    }

    public ArrayList<String> getSearchedListByBrandsList(String inputTextBrand) {
        return BrandNameDao.getInstance(mContext).getSearchedListByBrandText(inputTextBrand);
    }

    public void clearBrandNameList() {
        BrandNameDao.getInstance(mContext).clearBrandNameList();
    }

    /**
     * The query text goes unchanged to DrugDataDao, which compiles it as a single statement and
     * runs it in a transaction.
     */
    public void insertIntoDrugInfoListInClusterForm(String insertQuery) {
        DrugDataDao.getInstance(mContext).insertIntoDrugInfoListInClusterForm(insertQuery);
    }

    public void insertIntoDrugInfoList(DrugInfoModel drugInfoModel) {
        DrugDataDao.getInstance(mContext).insertIntoDrugInfoList(drugInfoModel);
    }

    public ArrayList<String> getDrugBrandsList() {
        return DrugDataDao.getInstance(mContext).getBrandsList();
    }

    public ArrayList<String> getDrugCompositionList() {
        return DrugDataDao.getInstance(mContext).getCompositionList();
    }

    public ArrayList<DrugSearchModel> searchRowByBrandName(String name) {
        return DrugDataDao.getInstance(mContext).searchRowByBrandName(name);
    }

    public ArrayList<DrugSearchModel> searchRowByCompositionName(String composition) {
        return DrugDataDao.getInstance(mContext).searchRowByCompositionName(composition);
    }

    /**
     * Deletes only drug rows whose delete_flag is '1'.
     */
    public void clearDrugDataWhereDeleteFlagActive() {
        DrugDataDao.getInstance(mContext).clearDrugDataIFDeleteFlagActive();
    }


    public void insertIntoBannerList(String banner_link) {
        BannerAdsDao.getInstance(mContext).insertIntoBannerList(banner_link);
    }

    public ArrayList<String> getBannerList() {
        return BannerAdsDao.getInstance(mContext).getBannerList();
    }

    public void clearBannerList(){
        BannerAdsDao.getInstance(mContext).clearBannerList();
    }

    public void insertIntoBrandList(BrandsModel brandsModel) {
        BannerBrandDao.getInstance(mContext).insertIntoBrandList(brandsModel);
    }

    public ArrayList<BrandsModel> getBrandInItList(String categories) {
        return BannerBrandDao.getInstance(mContext).getBrandInItList(categories);
    }

    public void clearBrandList() {
        BannerBrandDao.getInstance(mContext).clearBrandList();
    }






    /**
     * Key type of the two static maps; it declares no constants.
     */
    private enum key {

    }

}
