package mysms;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply of the vendor's server: {"ok":bool,"message":str,"data":...}. Code -1 means no
 * connection, any other code is the HTTP status.
 */
public final class ApiResponse {
    public final boolean ok;
    public final int code;
    public final String message;
    /** A JSONObject, a JSONArray or null. */
    public final Object data;

    public ApiResponse(boolean ok, int code, String message, Object data) {
        this.ok = ok;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Runs the call on the calling thread. A failed or cancelled call gives code -1 with the
     * exception's message; a status other than 2xx is not ok, with the server's message when the
     * body carries one.
     */
    public static ApiResponse execute(Call call) {
        try (Response response = call.execute()) {
            int code = response.code();
            String body = response.body() == null ? "" : response.body().string();
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                return new ApiResponse(false, code, response.isSuccessful() ? e.getMessage() : "HTTP " + code, null);
            }
            if (!response.isSuccessful()) {
                return new ApiResponse(false, code, json.optString("message", "HTTP " + code), null);
            }
            Object data = json.opt("data");
            return new ApiResponse(json.optBoolean("ok"), code, json.optString("message"),
                    data == JSONObject.NULL ? null : data);
        } catch (IOException e) {
            return new ApiResponse(false, -1, e.getMessage(), null);
        }
    }
}
