/*
 * Parses the tray JSON by hand with org.json into Tray entries. Each entry holds a user filled by
 * SearchUserInfoResponse.User's own reader, so both responses share one user type and one field
 * mapping.
 */
package com.postdownloader.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The followed users who have stories: {"tray": [{"user": {"username", "full_name", "profile_pic_url"}}]}
 */
public class ReelsTrayResponse {

    private final ArrayList<Tray> tray = new ArrayList<>();

    public static ReelsTrayResponse fromJson(String json) throws JSONException {
        ReelsTrayResponse response = new ReelsTrayResponse();
        JSONArray trays = new JSONObject(json).optJSONArray("tray");
        // A missing tray array gives an empty list rather than an error.
        for (int index = 0; trays != null && index < trays.length(); index++) {
            Tray tray = new Tray();
            JSONObject user = trays.getJSONObject(index).optJSONObject("user");
            // An entry without a user object is still added, and its getUser() returns null.
            if (user != null) {
                tray.user = new Tray.User();
                tray.user.read(user);
            }
            response.tray.add(tray);
        }
        return response;
    }

    public ArrayList<Tray> getTray() {
        // Returns the live list, not a copy.
        return tray;
    }

    public static class Tray {

        private User user;

        public User getUser() {
            return user;
        }

        /** A tray's user: the same fields as a found user. */
        public static class User extends SearchUserInfoResponse.User {
        }
    }
}
