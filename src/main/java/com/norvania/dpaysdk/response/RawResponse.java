/*
 * Holds a reply as read from the network: a header and the body as text. parse reads a binary
 * header from the stream and then the rest as text. parseWithRequest reads only text and builds
 * the header from the request. The public constructor wraps a known result and body. BaseResponse
 * and its subclasses then decode and parse the body.
 */
package com.norvania.dpaysdk.response;

import com.norvania.dpaysdk.api.NetClient;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.request.BaseRequest;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 服务器原始返回结果
 */
public class RawResponse {

    BaseResponse.Header header;
    String body;

    /**
     * Private, so instances come only from the public constructor or the two parse methods, each
     * of which sets header.
     */
    private RawResponse() {
    }

    public RawResponse(ResultCode result, String body) {
        header = new BaseResponse.Header();
        header.result = result;
        this.body = body;
    }

    /**
     * 保存网络数据
     *
     * @param data 网络请求结果
     * @return 如果出现错误，result值为{@link ResultCode#OTHER_ERROR}
     */
    public static RawResponse parse(DataInputStream data) {
        RawResponse response = new RawResponse();
        try {
            response.header = new BaseResponse.Header();
            // The header is read big-endian in this fixed order: 2-byte random, 4-byte length,
            // 1-byte entryType, 4-byte result code, 2-byte interfaceIndex, then the 19 extra
            // bytes, 32 bytes in all before the body.
            response.header.random = data.readShort();
            response.header.length = data.readInt();
            response.header.entryType = data.readByte();
            response.header.result = ResultCode.fromValue(data.readInt());
            response.header.interfaceIndex = data.readShort();
            data.read(response.header.extra);
            // Everything left after the header is read as the Base64 body text, through a reader
            // with a 512-char buffer.
            response.body = NetClient.readString(new BufferedReader(new InputStreamReader(data), 512));
        } catch (IOException e1) {
            e1.printStackTrace();
            // header was assigned before any read, so it is non-null here, and fields read before
            // the failure keep their values.
            response.header.result = ResultCode.OTHER_ERROR;
        }
        return response;
    }

    public static RawResponse parseWithRequest(DataInputStream data, BaseRequest request) {
        RawResponse response = new RawResponse();
        try {
            response.header = new BaseResponse.Header();
            // entryType 0 makes BaseResponse only Base64-decode the body, and result OTHER_ERROR
            // makes it store the body as errorMessage.
            response.header.entryType = 0;
            response.header.interfaceIndex = request.requestCode;
            response.header.result = ResultCode.OTHER_ERROR;
            response.body = NetClient.readString(new BufferedReader(new InputStreamReader(data), 512));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return response;
    }
}
