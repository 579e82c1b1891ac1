// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; a button under a message.
package com.kakao.message.template;

public class ButtonObject {
    public final String title;
    public final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }
}
