// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; the signed-in user's profile, read from the API's JSON.
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;
import com.kakao.util.OptionalBoolean;

import org.json.JSONObject;

public class MeV2Response {
    private final JSONObject json;

    public MeV2Response(JSONObject json) {
        this.json = json;
    }

    public long getId() {
        return json.optLong("id");
    }

    public String getNickname() {
        JSONObject p = json.optJSONObject("properties");
        return p == null ? null : p.optString("nickname", null);
    }

    public OptionalBoolean hasSignedUp() {
        return !json.has("has_signed_up") ? OptionalBoolean.NONE : json.optBoolean("has_signed_up") ? OptionalBoolean.TRUE : OptionalBoolean.FALSE;
    }

    public UserAccount getKakaoAccount() {
        JSONObject a = json.optJSONObject("kakao_account");
        return new UserAccount(a == null ? new JSONObject() : a);
    }
}
