// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; one story of the user.
package com.kakao.kakaostory.response.model;

import java.util.List;

public class MyStoryInfo {
    private final String id, mediaType, createdAt;
    private final List<MyStoryImageInfo> imageInfoList;

    public MyStoryInfo(String id, String mediaType, String createdAt, List<MyStoryImageInfo> imageInfoList) {
        this.id = id;
        this.mediaType = mediaType;
        this.createdAt = createdAt;
        this.imageInfoList = imageInfoList;
    }

    public String getId() {
        return id;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public List<MyStoryImageInfo> getImageInfoList() {
        return imageInfoList;
    }
}
