/*
 * Builds a list of DPayMessage from the "list" array of a successful reply, taking id, title and
 * content from the mes_id, mes_title and mes_content keys, and records the total.
 */
package com.norvania.dpaysdk.response;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.entity.DPayMessage;
import com.norvania.dpaysdk.ui.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListResponse extends BaseResponse {

    /**
     * Null if the decoded body was empty; otherwise at least an empty list.
     */
    private ArrayList<DPayMessage> messages;
    /**
     * Reported total from "total", not checked against messages.size().
     */
    int total;

    public MessageListResponse(RawResponse netResponse) {
        super(netResponse);
    }

    @Override
    void parseData(String data) {
        // Created before the result check, so a non-SUCCESS reply with a body gives an empty list.
        messages = new ArrayList<DPayMessage>();
        try {
            if (header.result == ResultCode.SUCCESS) {
                JSONObject json = new JSONObject(data);
                total = JsonUtils.optInt(json, "total", 0);
                // A missing "list" throws and leaves the list empty; a bad element keeps the
                // messages already added.
                JSONArray jsonPatternList = json.getJSONArray("list");
                for (int i = 0, length = jsonPatternList.length(); i < length; i++) {
                    JSONObject jsonPattern = jsonPatternList.getJSONObject(i);
                    DPayMessage message = new DPayMessage();
                    message.id = JsonUtils.optInt(jsonPattern, "mes_id", 0);
                    message.title = JsonUtils.optString(jsonPattern, "mes_title", "");
                    message.content = JsonUtils.optString(jsonPattern, "mes_content", "");
                    messages.add(message);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public ArrayList<DPayMessage> getMessages() {
        return messages;
    }
}
