// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; result of a sent KakaoLink message.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
