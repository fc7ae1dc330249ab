// Stand-in for com.facebook.GraphRequest (Facebook Android SDK 4.x): only the "me" request. It answers
// the fields of the local account (facebook-account.properties) on the main looper, without network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Fields answered when the request names none (the Graph API's default for /me). */
    private static final String DEFAULT_FIELDS = "id,name";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask and calls the Graph API
     * in the background, this returns nothing and builds the answer at once on the calling thread;
     * only the callback is posted.
     */
    public void executeAsync() {
        JSONObject object = null;
        FacebookRequestError error = null;
        try {
            object = answerMe();
        } catch (FacebookException e) {
            error = new FacebookRequestError(e.getMessage());
        } catch (JSONException e) {
            error = new FacebookRequestError(e.getMessage());
        }
        final JSONObject result = object;
        final GraphResponse response = new GraphResponse(error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(result, response);
                }
            }
        });
    }

    private JSONObject answerMe() throws JSONException {
        Properties account = LocalFacebookAccount.load();
        String id = account.getProperty("id");
        if (accessToken == null || !id.equals(accessToken.getUserId())) {
            throw new FacebookException("Invalid OAuth access token.");
        }
        String fields = parameters != null ? parameters.getString("fields") : null;
        if (fields == null) {
            fields = DEFAULT_FIELDS;
        }
        JSONObject me = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            // name is made from the local account's first_name and last_name.
            if (field.equals("name")) {
                me.put("name", (account.getProperty("first_name", "") + " "
                        + account.getProperty("last_name", "")).trim());
            } else if (field.equals("picture")) {
                me.put("picture", new JSONObject().put("data", new JSONObject()
                        .put("url", account.getProperty("picture_url"))));
            } else if (!field.isEmpty() && !field.equals("access_token")
                    && account.getProperty(field) != null) {
                // Fields the account does not have are left out, as the Graph API does.
                me.put(field, account.getProperty(field));
            }
        }
        return me;
    }
}
