/*
 * Builds DPayGoods entries from the "list" array of a successful reply, copying id, name, type,
 * category, image, description, prices, unit and locality from each element. It also records the
 * reported total. The list is built in parseData, which runs inside the base constructor.
 */
package com.norvania.dpaysdk.response;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.ui.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListResponse extends BaseResponse {

    /**
     * Package-visible; null when the decoded body was empty, because parseData did not run.
     */
    ArrayList<DPayGoods> goods;
    int total;

    public GoodsListResponse(RawResponse netResponse) {
        super(netResponse);
    }

    @Override
    void parseData(String data) {
        // Created before the result check, so a non-SUCCESS reply with a body gives an empty list.
        goods = new ArrayList<DPayGoods>();
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject json = new JSONObject(data);
                total = JsonUtils.optInt(json, "total", 0);
                JSONArray jsonPatternList = json.getJSONArray("list");
                for (int i = 0, length = jsonPatternList.length(); i < length; i++) {
                    JSONObject jsonPattern = jsonPatternList.getJSONObject(i);
                    // This local variable shadows the field, which is why the list below is
                    // reached through this.goods.
                    DPayGoods goods = new DPayGoods();
                    goods.id = JsonUtils.optInt(jsonPattern, "pid", 0);
                    goods.name = JsonUtils.optString(jsonPattern, "pname", "");
                    goods.type = JsonUtils.optInt(jsonPattern, "ptype", 0);
                    goods.classificationId = JsonUtils.optInt(jsonPattern, "pcid", 0);
                    goods.classificationName = JsonUtils.optString(jsonPattern, "pcname", "");
                    goods.image = JsonUtils.optString(jsonPattern, "pimage", "");
                    goods.description = JsonUtils.optString(jsonPattern, "pdesc", "");
                    // Both prices default to 0f here, whereas GoodsSummaryListResponse and
                    // GoodsRecordListResponse default the promotion price to -1.
                    goods.price = JsonUtils.optFloat(jsonPattern, "price", 0);
                    goods.promotionPrice = JsonUtils.optFloat(jsonPattern, "ppromotionprice", 0);
                    // Read from the key "puint"; GoodsRecordListResponse reads the unit from
                    // "punit".
                    goods.unit = JsonUtils.optString(jsonPattern, "puint", "");
                    goods.local = JsonUtils.optInt(jsonPattern, "plocalhost", 0);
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
