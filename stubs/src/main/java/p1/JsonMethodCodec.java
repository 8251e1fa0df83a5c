// Stand-in for Flutter's method codec: method calls and success envelopes as JSON text.
package p1;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMethodCodec {
    public ByteBuffer encodeMethodCall(String method, Object arguments) {
        try {
            JSONObject call = new JSONObject().put("method", method).put("args", JSONObject.wrap(arguments));
            return encode(call.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    /** A success envelope: the result as the only element of an array. */
    public ByteBuffer b(Object result) {
        return encode(new JSONArray().put(JSONObject.wrap(result)).toString());
    }

    private static ByteBuffer encode(String text) {
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }
}
