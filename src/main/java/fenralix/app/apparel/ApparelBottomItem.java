package fenralix.app.apparel;

/**
 * One page of the bottom page sheet: the back image file name (under
 * LOCAL_APPAREL_BACKGROUND_DIR) and the page name shown under it.
 */
public class ApparelBottomItem {
    private String image_id;
    private String text;

    ApparelBottomItem(String image_id, String text) {
        this.image_id = image_id;
        this.text = text;
    }

    public String getImage_id() {
        return image_id;
    }

    public String getText() {
        return text;
    }
}
