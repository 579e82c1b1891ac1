// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; the main content of a message.
package com.kakao.message.template;

public class ContentObject {
    public final String title, imageUrl, description;
    public final LinkObject link;

    private ContentObject(Builder b) {
        title = b.title;
        imageUrl = b.imageUrl;
        link = b.link;
        description = b.description;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        Builder b = new Builder();
        b.title = title;
        b.imageUrl = imageUrl;
        b.link = link;
        return b;
    }

    public static class Builder {
        private String title, imageUrl, description;
        private LinkObject link;

        public Builder setDescrption(String description) {
            this.description = description;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
