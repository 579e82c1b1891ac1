// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; a feed message: content and buttons.
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {
    public final ContentObject content;
    public final List<ButtonObject> buttons;

    private FeedTemplate(Builder b) {
        content = b.content;
        buttons = b.buttons;
    }

    public static Builder newBuilder(ContentObject content) {
        Builder b = new Builder();
        b.content = content;
        return b;
    }

    public static class Builder {
        private ContentObject content;
        private final List<ButtonObject> buttons = new ArrayList<ButtonObject>();

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
