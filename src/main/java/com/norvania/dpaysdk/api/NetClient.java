package com.norvania.dpaysdk.api;

import com.norvania.dpaysdk.DPaySession;
import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.request.BaseRequest;
import com.norvania.dpaysdk.response.RawResponse;
import com.norvania.dpaysdk.ui.AppInfoUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the platform server and reads its reply.
 */
public class NetClient {

    private static final int TIMEOUT = 15000;

    /**
     * POSTs the request as one binary frame, big-endian: short requestCode, byte encryptType, the
     * 21 bytes of keyBuffer, short seqNo, short protocolVersion, the 32 ASCII bytes of the session
     * token, then the Base64 text of encodeRequest() to the end of the body.
     * Never throws: no network or any failure gives a NET_ERROR response with an empty body.
     */
    public static RawResponse send(URL url, BaseRequest request) {
        if (!AppInfoUtils.isNetworkAvailable(DPayManager.getApplicationContext())) {
            return new RawResponse(ResultCode.NET_ERROR, "");
        }
        HttpURLConnection connection = null;
        try {
            byte[] body = request.encodeRequest();
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeShort(request.requestCode);
            out.writeByte(request.encryptType);
            out.write(request.keyBuffer);
            out.writeShort(request.seqNo);
            out.writeShort(request.protocolVersion);
            out.writeBytes(DPaySession.getInstance().getTokenId());
            out.write(body);
            out.flush();
            out.close();

            // A reply other than 200 carries no binary header
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return RawResponse.parse(new DataInputStream(connection.getInputStream()));
            }
            return RawResponse.parseWithRequest(new DataInputStream(connection.getErrorStream()), request);
        } catch (Exception e) {
            e.printStackTrace();
            return new RawResponse(ResultCode.NET_ERROR, "");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 读取全部文本
     */
    public static String readString(BufferedReader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[512];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            text.append(buffer, 0, count);
        }
        return text.toString();
    }
}
