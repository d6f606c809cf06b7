/*
 * Checks the encoding that server calls use, without a server round trip. A request is JSON,
 * encrypted with the session key through CipherUtils and then Base64-encoded. A reply is a 32-byte
 * binary header followed by a Base64 body, and the header's entry type says whether the body is
 * plain, compressed, encrypted or both. setUp sets appContext by hand instead of starting
 * MainActivity, so the key made by the fresh DPaySession stays the one CipherUtils uses in both
 * directions.
 */
package com.norvania.dpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import com.example.djgametest.TestSupport;
import com.norvania.dpaysdk.api.ResultCode;
import com.norvania.dpaysdk.crypto.CipherUtils;
import com.norvania.dpaysdk.request.LoginRequest;
import com.norvania.dpaysdk.response.RawResponse;
import com.norvania.dpaysdk.response.UserInfoResponse;
import com.norvania.dpaysdk.ui.CompressUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** The wire rules every server call rests on: request encoding, reply decoding, result codes. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        DPayManager.appContext = RuntimeEnvironment.getApplication(); // no start-up load: its key exchange would change the key
        DPaySession.getInstance(); // a fresh session key
    }

    @Test
    public void requestIsJsonEncryptedWithTheSessionKeyThenBase64() throws Exception {
        LoginRequest request = new LoginRequest("tester", "tester123");
        JSONObject json = new JSONObject(new String(CipherUtils.decrypt(
                Base64.decode(request.encodeRequest(), Base64.NO_WRAP))));
        assertEquals("tester", json.getString("uname"));
        assertEquals("tester123", json.getString("upwd"));
        // The request adds appid on its own; only the name and password were passed in.
        assertEquals("1001", json.getString("appid"));
        assertEquals(2, request.requestCode);
        CipherUtils.setKey(null); // a failed encryption fails the request: nothing leaves unencrypted
        assertThrows(IllegalArgumentException.class, request::encodeRequest);
    }

    @Test
    public void replyBodyIsDecodedByItsEntryType() throws Exception {
        byte[] json = "{\"uin\":7,\"present_total\":12.5,\"email\":\"a@b.cn\"}".getBytes();
        // Each body's array index is its entry type: 0 plain, 1 compressed, 2 encrypted, 3
        // compressed then encrypted. The loop passes the index as the type.
        byte[][] bodies = {json, CompressUtils.compress(json), CipherUtils.encrypt(json),
                CipherUtils.encrypt(CompressUtils.compress(json))};
        for (int entryType = 0; entryType < bodies.length; entryType++) {
            UserInfoResponse response = new UserInfoResponse(reply(entryType, 0, bodies[entryType]));
            assertEquals(ResultCode.SUCCESS, response.getResult());
            assertEquals(7, response.getUin());
            assertEquals(12.5f, response.getPresentTotal(), 0);
            assertEquals("a@b.cn", response.getEmail());
        }
    }

    @Test
    public void resultCodesMapToTheListenersCodes() throws Exception {
        // A failure result still parses the encrypted empty body, so the getters fall back to
        // defaults, such as uin 0.
        UserInfoResponse refused = new UserInfoResponse(reply(2, 12001, CipherUtils.encrypt("{}".getBytes())));
        assertEquals(ResultCode.BALANCE_NOT_ENOUGH, refused.getResult());
        assertEquals(0, refused.getUin());
        assertEquals(DPayResultCode.BALANCE_NOT_ENOUGH, DPayResultCode.getResultCode(refused.getResult().code));
        // Server code 902 becomes INVALIDATE_TOKEN, which listeners see as SERVER_ERROR. An
        // unlisted code such as 42 becomes OTHER_ERROR, and USER_NOT_EXIST also reaches listeners
        // as OTHER_ERROR.
        assertEquals(ResultCode.INVALIDATE_TOKEN, ResultCode.fromValue(902));
        assertEquals(DPayResultCode.SERVER_ERROR, DPayResultCode.getResultCode(ResultCode.INVALIDATE_TOKEN.code));
        assertEquals(ResultCode.OTHER_ERROR, ResultCode.fromValue(42));
        assertEquals(DPayResultCode.OTHER_ERROR, DPayResultCode.getResultCode(ResultCode.USER_NOT_EXIST.code));
    }

    /** A reply as the server frames it: the 32-byte header, then the Base64 body. */
    private static RawResponse reply(int entryType, int result, byte[] body) throws Exception {
        byte[] text = Base64.encode(body, Base64.NO_WRAP);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        // The length written is that of the Base64 text, not of the raw body.
        out.writeInt(text.length);
        out.writeByte(entryType);
        out.writeInt(result);
        out.writeShort(2);
        // Zero padding brings the header to 2 + 4 + 1 + 4 + 2 + 19 = 32 bytes before the body text
        // starts.
        out.write(new byte[19]);
        out.write(text);
        return RawResponse.parse(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }
}
