/*
 * Parses a list of purchase records. Each JSON element becomes a DPayGoodsRecordItem that pairs a
 * DPayGoods (id, name, type, image, prices, unit, count, locality, description, availability) with
 * a DPayGoodsCategory built from the same element's pcid and pcname. The reported total is stored
 * alongside.
 */
package com.norvania.dpaysdk.response;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.entity.DPayGoodsCategory;
import com.norvania.dpaysdk.entity.DPayGoodsRecordItem;
import com.norvania.dpaysdk.ui.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsRecordListResponse extends BaseResponse {

    /**
     * Null if the decoded body was empty; otherwise at least an empty list.
     */
    private ArrayList<DPayGoodsRecordItem> records;
    /**
     * Taken from "total" as reported, not derived from records.size().
     */
    int total;

    public GoodsRecordListResponse(RawResponse netResponse) {
        super(netResponse);
    }

    @Override
    void parseData(String data) {
        // Created before the result check, so a non-SUCCESS reply with a body gives an empty list
        // rather than null.
        records = new ArrayList<DPayGoodsRecordItem>();
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject json = new JSONObject(data);
                total = JsonUtils.optInt(json, "total", 0);
                // A missing "list" throws and leaves records empty; a failure on a later element
                // keeps the records already added.
                JSONArray jsonPatternList = json.getJSONArray("list");
                for (int i = 0, length = jsonPatternList.length(); i < length; i++) {
                    JSONObject jsonPattern = jsonPatternList.getJSONObject(i);
                    DPayGoodsRecordItem record = new DPayGoodsRecordItem();
                    record.goods = new DPayGoods();
                    record.goods.id = JsonUtils.optInt(jsonPattern, "pid", 0);
                    record.goods.name = JsonUtils.optString(jsonPattern, "pname", "");
                    record.goods.type = JsonUtils.optInt(jsonPattern, "ptype", 0);
                    record.goods.image = JsonUtils.optString(jsonPattern, "image", "");
                    // These price keys differ from GoodsListResponse's: "prices" and "special".
                    // "special" defaults to -1, so a missing promotion price reads as -1 rather
                    // than 0.
                    record.goods.price = JsonUtils.optFloat(jsonPattern, "prices", 0);
                    record.goods.promotionPrice = JsonUtils.optFloat(jsonPattern, "special", -1);
                    record.goods.unit = JsonUtils.optString(jsonPattern, "punit", "");
                    record.goods.count = JsonUtils.optInt(jsonPattern, "num", 0);
                    record.goods.local = JsonUtils.optInt(jsonPattern, "plocalhost", 0);
                    record.goods.description = JsonUtils.optString(jsonPattern, "pdesc", "");
                    // Any nonzero isavailable value counts as true; 0 or a missing key gives
                    // false.
                    record.goods.isAvailable = JsonUtils.optInt(jsonPattern, "isavailable", 0) != 0;

                    // A new category object is built for each record, so two records with the same
                    // pcid get separate, equal-valued categories.
                    record.category = new DPayGoodsCategory();
                    record.category.id = JsonUtils.optInt(jsonPattern, "pcid", 0);
                    record.category.name = JsonUtils.optString(jsonPattern, "pcname", "");
                    records.add(record);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public ArrayList<DPayGoodsRecordItem> getRecords() {
        return records;
    }
}
