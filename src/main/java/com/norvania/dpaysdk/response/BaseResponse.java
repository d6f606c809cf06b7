/*
 * Turns a RawResponse into a typed reply. The constructor copies the header and Base64-decodes the
 * body, then decompresses and/or decrypts it according to the header's entryType. It passes the
 * resulting text to parseData, which subclasses override. Because parseData runs inside this
 * constructor, subclass field initializers and constructor bodies run after it, and an initializer
 * would overwrite what parseData set. When the result is OTHER_ERROR the raw body is kept as
 * errorMessage. Every exception is printed and swallowed, so construction itself does not throw.
 */
package com.norvania.dpaysdk.response;

import android.text.TextUtils;
import android.util.Base64;

import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.crypto.CipherUtils;
import com.norvania.dpaysdk.ui.CompressUtils;

import java.io.IOException;

/**
 * 服务器返回结果基类
 */
public class BaseResponse {
    Header header;
    /**
     * Holds the undecoded body text and is set only for OTHER_ERROR; because it is assigned after
     * decodeBody, an exception while decoding leaves it null.
     */
    String errorMessage;

    public BaseResponse(RawResponse netResponse) {
        header = netResponse.header;
        try {
            String data = decodeBody(netResponse);
            // parseData is skipped for an empty decoded body, so the fields a subclass would set
            // keep their Java defaults (null lists, zeros).
            if (!TextUtils.isEmpty(data)) {
                parseData(data);
            }
            if (header.result == ResultCode.OTHER_ERROR) {
                errorMessage = netResponse.body;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Hook for subclasses; the base version ignores the data, so reply types with no payload just
     * extend this class.
     */
    void parseData(String data) {
    }

    /**
     * 获取服务器返回的结果
     *
     * @return 如果发生的错误不属于服务器返回的结果，直接返回{@link ResultCode#OTHER_ERROR}
     */
    public ResultCode getResult() {
        return header.result;
    }

    /**
     * 解码服务器返回的报文内容（Base64，并按头部的类型解压和/或解密）
     */
    private String decodeBody(RawResponse netResponse) throws Exception {
        byte[] source = new byte[0];
        if (!TextUtils.isEmpty(netResponse.body)) {
            byte[] originSrc = Base64.decode(netResponse.body, Base64.NO_WRAP);
            source = originSrc;
            // If any stage throws, the error is logged and source keeps the Base64-decoded bytes;
            // an entryType outside 0 to 3 also leaves those bytes unchanged.
            switch (netResponse.header.entryType) {
                case 0:
                    break;
                case 1:
                    try {
                        source = CompressUtils.decompress(originSrc);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        source = CipherUtils.decrypt(originSrc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        // For type 3 the order matters: the bytes are decrypted first, then the
                        // plaintext is decompressed.
                        source = CompressUtils.decompress(CipherUtils.decrypt(originSrc));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // Decoded with the platform default charset; an empty body yields an empty string.
        return new String(source);
    }

    static class Header {
        short random;
        int length;
        byte entryType;
        public ResultCode result;
        short interfaceIndex;
        /**
         * Its 19 bytes plus the 13 bytes of fixed fields above make up the 32-byte header that
         * RawResponse.parse reads.
         */
        byte[] extra = new byte[19];

        @Override
        public String toString() {
            return "random=" + random +
                    " length=" + length +
                    " entype=" + entryType +
                    " result=" + result +
                    " interfaceIndex=" + interfaceIndex;
        }
    }
}
