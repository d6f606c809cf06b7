/*
 * Builds a list of DPayGoodsCategory from the "list" array of a successful reply, mapping the
 * pcid, pcname, pcimage and pcdesc keys of each element. It also records the reported total.
 */
package com.norvania.dpaysdk.response;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.entity.DPayGoodsCategory;
import com.norvania.dpaysdk.ui.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCategoryListResponse extends BaseResponse {

    /**
     * Null if the decoded body was empty, because parseData never ran; otherwise at least an empty
     * list.
     */
    private ArrayList<DPayGoodsCategory> categories;
    /**
     * Taken as reported from "total" and never checked against categories.size(); package-visible
     * only.
     */
    int total;

    public GoodsCategoryListResponse(RawResponse netResponse) {
        super(netResponse);
    }

    @Override
    void parseData(String data) {
        // Created before the result check, so a non-SUCCESS reply with a body still yields an
        // empty list rather than null.
        categories = new ArrayList<DPayGoodsCategory>();
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject json = new JSONObject(data);
                total = JsonUtils.optInt(json, "total", 0);
                // getJSONArray throws if "list" is missing, and the catch then leaves the list
                // empty; an error on a later element keeps the elements already added.
                JSONArray jsonPatternList = json.getJSONArray("list");
                for (int i = 0, length = jsonPatternList.length(); i < length; i++) {
                    JSONObject jsonPattern = jsonPatternList.getJSONObject(i);
                    DPayGoodsCategory category = new DPayGoodsCategory();
                    category.id = JsonUtils.optInt(jsonPattern, "pcid", 0);
                    category.name = JsonUtils.optString(jsonPattern, "pcname", "");
                    category.image = JsonUtils.optString(jsonPattern, "pcimage", "");
                    category.description = JsonUtils.optString(jsonPattern, "pcdesc", "");
                    categories.add(category);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public ArrayList<DPayGoodsCategory> getCategories() {
        return categories;
    }
}
