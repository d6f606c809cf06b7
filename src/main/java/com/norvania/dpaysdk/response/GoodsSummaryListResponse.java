/*
 * Builds a short list of DPayGoods holding only id, name, image, price and promotion price from
 * the "list" array of a successful reply, and records the total.
 */
package com.norvania.dpaysdk.response;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.ui.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSummaryListResponse extends BaseResponse {
    /**
     * Null if the decoded body was empty; otherwise at least an empty list.
     */
    private ArrayList<DPayGoods> goods;
    int total;

    public GoodsSummaryListResponse(RawResponse netResponse) {
        super(netResponse);
    }

    @Override
    void parseData(String data) {
        // Created before the result check, so a non-SUCCESS reply with a body yields an empty
        // list.
        goods = new ArrayList<DPayGoods>();
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject json = new JSONObject(data);
                total = JsonUtils.optInt(json, "total", 0);
                JSONArray jsonPatternList = json.getJSONArray("list");
                for (int i = 0, length = jsonPatternList.length(); i < length; i++) {
                    JSONObject jsonPattern = jsonPatternList.getJSONObject(i);
                    // The local shadows the field, so the list is reached through this.goods.
                    DPayGoods goods = new DPayGoods();
                    goods.id = JsonUtils.optInt(jsonPattern, "pid", 0);
                    goods.name = JsonUtils.optString(jsonPattern, "pname", "");
                    goods.image = JsonUtils.optString(jsonPattern, "image", "");
                    goods.price = JsonUtils.optFloat(jsonPattern, "prices", 0);
                    // Defaults to -1 when "special" is absent, matching GoodsRecordListResponse.
                    goods.promotionPrice = JsonUtils.optFloat(jsonPattern, "special", -1);
                    this.goods.add(goods);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public ArrayList<DPayGoods> getGoods() {
        return goods;
    }
}
