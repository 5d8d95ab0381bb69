/*
 * Parses the search JSON by hand into User objects. User.read is package-private, so only parsers
 * in this package fill a User, and it returns the same object so it can be chained.
 */
package com.postdownloader.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The users a search found: {"users": [{"username", "full_name", "profile_pic_url"}]}
 */
public class SearchUserInfoResponse {

    private final ArrayList<User> users = new ArrayList<>();

    public static SearchUserInfoResponse fromJson(String json) throws JSONException {
        SearchUserInfoResponse response = new SearchUserInfoResponse();
        JSONArray users = new JSONObject(json).optJSONArray("users");
        // A missing users array gives an empty list; an entry that is not an object throws and
        // fails the whole parse.
        for (int index = 0; users != null && index < users.length(); index++) {
            response.users.add(new User().read(users.getJSONObject(index)));
        }
        return response;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public static class User {

        private String username;
        private String fullname;
        private String profilePicUrl;

        User read(JSONObject json) {
            // optString gives an empty string rather than null for a missing field.
            username = json.optString("username");
            fullname = json.optString("full_name");
            profilePicUrl = json.optString("profile_pic_url");
            return this;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }

        public String getUsername() {
            return username;
        }

        public String getFullname() {
            return fullname;
        }
    }
}
