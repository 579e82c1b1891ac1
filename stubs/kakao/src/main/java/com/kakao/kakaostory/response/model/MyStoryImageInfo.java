// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; the URLs of one story image.
package com.kakao.kakaostory.response.model;

public class MyStoryImageInfo {
    private final String original, medium, small;

    public MyStoryImageInfo(String original, String medium, String small) {
        this.original = original;
        this.medium = medium;
        this.small = small;
    }

    public String getOriginal() {
        return original;
    }

    public String getMedium() {
        return medium;
    }

    public String getSmall() {
        return small;
    }
}
