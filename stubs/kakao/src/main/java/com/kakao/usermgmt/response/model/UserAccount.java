// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; the account part of a profile, read from the API's JSON.
package com.kakao.usermgmt.response.model;

import com.kakao.util.OptionalBoolean;

import org.json.JSONObject;

public class UserAccount {
    private final JSONObject json;

    public UserAccount(JSONObject json) {
        this.json = json;
    }

    public OptionalBoolean hasEmail() {
        return json.has("email") ? OptionalBoolean.TRUE : OptionalBoolean.FALSE;
    }

    public String getEmail() {
        return json.optString("email", null);
    }

    public OptionalBoolean hasPhoneNumber() {
        return json.has("phone_number") ? OptionalBoolean.TRUE : OptionalBoolean.FALSE;
    }

    public String getPhoneNumber() {
        return json.optString("phone_number", null);
    }

    public JSONObject getResponse() {
        return json;
    }
}
