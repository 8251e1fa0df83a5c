// Stand-in for Flutter's JSON method codec: method calls and success envelopes as JSON text.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONMethodCodec {
    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        try {
            JSONObject call = new JSONObject().put("method", methodCall.method).put("args", JSONObject.wrap(methodCall.arguments));
            return encode(call.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    /** A success envelope: the result as the only element of an array. */
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(new JSONArray().put(JSONObject.wrap(result)).toString());
    }

    private static ByteBuffer encode(String text) {
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }
}
