// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; a KakaoStory profile.
package com.kakao.kakaostory.response;

public class ProfileResponse {
    private final String nickName;

    public ProfileResponse(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
