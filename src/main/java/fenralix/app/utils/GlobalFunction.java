package fenralix.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

// Utility helpers: image bounds and price lookups that read printing and photo-book prices,
// discounts and selling prices from stored preferences.
public class GlobalFunction {
    /**
     * The ranges are written as UTF-16 surrogate pairs. Java's regex engine reads each pair as one
     * code point, so the first three classes span supplementary-plane ranges and the last two stay
     * in the Basic Multilingual Plane.
     */
    private static final String EMOJI_RANGE_REGEX = "[\ud83c\udf00-\ud83d\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]|[\u2700-\u27bf]";
    private static final int MINUTES_TO_STALE = 120000;
    /**
     * Compiled from its own copy of the literal rather than from EMOJI_RANGE_REGEX, so an edit to
     * one must be repeated in the other.
     */
    private static final Pattern PATTERN = Pattern.compile("[\ud83c\udf00-\ud83d\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]|[\u2700-\u27bf]");

    /**
     * Returns the drawable's rectangle after the view's image matrix is applied, that is, where
     * the scaled and translated image sits inside the view.
     */
    public static RectF getImageBounds(ImageView imageView) {
        // Stays an empty rectangle at the origin when the view has no drawable, so callers get
        // zero width and height rather than null.
        RectF bounds = new RectF();

        // The drawable is null until an image is set, and skipping the mapping then avoids a
        // NullPointerException.
        Drawable d = imageView.getDrawable();
        if (d != null)
        {
            // get image matrix value
            Matrix matrix = imageView.getImageMatrix();

            // get drawable bounds
            RectF viewBounds = new RectF(d.getBounds());

            // apply the matrix to the drawable bounds
            matrix.mapRect(bounds, viewBounds);

            // the bounds variable now have resultant image bounds after applying the scaling

            return bounds;
        }
        return bounds;
    }

    // getPrintPhotoPrice() returns the discount price for the given print size code, falling back to built-in defaults
    public static int getPrintPhotoPrice(Context mContext, int selectedSize) {
        int retVal = 0;

        // All price lookups read the private "fenralix_photo" preferences, and each entry holds a
        // JSON object stored as a string.
        SharedPreferences prefs = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);

        try {
            JSONObject sObj;
            // Codes 0 and 1 share the 3_5 entry, and any code outside 0 to 10 also reads it.
            switch (selectedSize) {
                case 0:
                case 1:
                    // A missing entry yields "{}", which parses to an empty object, so the
                    // getString below throws and the price stays 0.
                    sObj = new JSONObject(prefs.getString("print3_5Price", "{}"));
                    break;
                case 2:
                    sObj = new JSONObject(prefs.getString("printD_4Price", "{}"));
                    break;
                case 3:
                    sObj = new JSONObject(prefs.getString("print4_6Price", "{}"));
                    break;
                case 4:
                    sObj = new JSONObject(prefs.getString("print5_7Price", "{}"));
                    break;
                case 5:
                    sObj = new JSONObject(prefs.getString("print6_8Price", "{}"));
                    break;
                case 6:
                    sObj = new JSONObject(prefs.getString("print8_10Price", "{}"));
                    break;
                case 7:
                    sObj = new JSONObject(prefs.getString("print10_14Price", "{}"));
                    break;
                case 8:
                    sObj = new JSONObject(prefs.getString("print11_14Price", "{}"));
                    break;
                case 9:
                    sObj = new JSONObject(prefs.getString("print12_17Price", "{}"));
                    break;
                case 10:
                    sObj = new JSONObject(prefs.getString("printA_4Price", "{}"));
                    break;
                default:
                    sObj = new JSONObject(prefs.getString("print3_5Price", "{}"));
                    break;
            }

            // getString also accepts a numeric JSON value and returns its text, so both
            // {"discount_price":"127"} and {"discount_price":127} give 127. A decimal such as
            // "127.5" or an empty string makes parseInt throw NumberFormatException, which is
            // caught below and leaves 0.
            retVal = Integer.parseInt(sObj.getString("discount_price"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Zero means no usable stored price, so a stored discount price of 0 is also replaced by
        // the built-in value.
        if (retVal == 0) {
            switch (selectedSize) {
                case 2:
                    retVal = 127;
                    break;
                case 3:
                    retVal = 93;
                    break;
                case 4:
                    retVal = 246;
                    break;
                case 5:
                    retVal = 490;
                    break;
                case 6:
                    retVal = 999;
                    break;
                // Codes 7 and 8 read different entries but share one default.
                case 7:
                case 8:
                    retVal = 1990;
                    break;
                case 9:
                    retVal = 3190;
                    break;
                case 10:
                    retVal = 980;
                    break;
                // Covers 0, 1 and every unknown code, matching the entry read for them above.
                default:
                    retVal = 68;
                    break;
            }
        }

        return retVal;
    }

    /**
     * Reads discount_price from the "Old" cover entries. Unlike the print lookup there is no
     * built-in default: a missing entry or a bad value returns 0, so callers must treat 0 as no
     * price.
     */
    public static int getDicaBookPriceOld(Context mContext, int coverType) {
        int retVal = 0;

        SharedPreferences prefs = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);

        try {
            JSONObject sObj;
            // Codes 5, 6 and 13 to 21 have no case and read the hard 88 entry. Codes 22 and 23
            // read the same keys as the current lookups, without the Old suffix.
            switch (coverType) {
                case 1:
                    sObj = new JSONObject(prefs.getString("dicahard88CoverPriceOld", "{}"));
                    break;
                case 2:
                    sObj = new JSONObject(prefs.getString("dicaleather88CoverPriceOld", "{}"));
                    break;
                case 3:
                    sObj = new JSONObject(prefs.getString("dicahard66CoverPriceOld", "{}"));
                    break;
                case 4:
                    sObj = new JSONObject(prefs.getString("dicaleather66CoverPriceOld", "{}"));
                    break;
                case 7:
                    sObj = new JSONObject(prefs.getString("dicahard75CoverPriceOld", "{}"));
                    break;
                case 8:
                    sObj = new JSONObject(prefs.getString("dicaleather75CoverPriceOld", "{}"));
                    break;
                case 9:
                    sObj = new JSONObject(prefs.getString("dicahard108CoverPriceOld", "{}"));
                    break;
                case 10:
                    sObj = new JSONObject(prefs.getString("dicaleather108CoverPriceOld", "{}"));
                    break;
                case 11:
                    sObj = new JSONObject(prefs.getString("dicahard1010CoverPriceOld", "{}"));
                    break;
                case 12:
                    sObj = new JSONObject(prefs.getString("dicaleather1010CoverPriceOld", "{}"));
                    break;
                case 22:
                    sObj = new JSONObject(prefs.getString("probookleather1411CoverPrice", "{}"));
                    break;
                case 23:
                    sObj = new JSONObject(prefs.getString("probookleather1212CoverPrice", "{}"));
                    break;
                default:
                    sObj = new JSONObject(prefs.getString("dicahard88CoverPriceOld", "{}"));
                    break;
            }

            retVal = Integer.parseInt(sObj.getString("discount_price"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Current-price counterpart of getDicaBookPriceOld, with the soft cover codes 13 to 21 added.
     * It returns 0 on any missing or unparsable value.
     */
    public static int getDicaBookPrice(Context mContext, int coverType) {
        int retVal = 0;

        SharedPreferences prefs = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);

        try {
            JSONObject sObj;
            // Codes 5 and 6 have no case and fall to the hard 88 entry. This key table is repeated
            // in getDicaBookSellingPrice, so a new cover code must be added in both.
            switch (coverType) {
                case 1:
                    sObj = new JSONObject(prefs.getString("dicahard88CoverPrice", "{}"));
                    break;
                case 2:
                    sObj = new JSONObject(prefs.getString("dicaleather88CoverPrice", "{}"));
                    break;
                case 3:
                    sObj = new JSONObject(prefs.getString("dicahard66CoverPrice", "{}"));
                    break;
                case 4:
                    sObj = new JSONObject(prefs.getString("dicaleather66CoverPrice", "{}"));
                    break;
                case 7:
                    sObj = new JSONObject(prefs.getString("dicahard75CoverPrice", "{}"));
                    break;
                case 8:
                    sObj = new JSONObject(prefs.getString("dicaleather75CoverPrice", "{}"));
                    break;
                case 9:
                    sObj = new JSONObject(prefs.getString("dicahard108CoverPrice", "{}"));
                    break;
                case 10:
                    sObj = new JSONObject(prefs.getString("dicaleather108CoverPrice", "{}"));
                    break;
                case 11:
                    sObj = new JSONObject(prefs.getString("dicahard1010CoverPrice", "{}"));
                    break;
                case 12:
                    sObj = new JSONObject(prefs.getString("dicaleather1010CoverPrice", "{}"));
                    break;
                case 13:
                    sObj = new JSONObject(prefs.getString("dicasoft88CoverPrice", "{}"));
                    break;
                case 14:
                    sObj = new JSONObject(prefs.getString("dicasoft66CoverPrice", "{}"));
                    break;
                case 15:
                    sObj = new JSONObject(prefs.getString("dicasoft75CoverPrice", "{}"));
                    break;
                case 16:
                    sObj = new JSONObject(prefs.getString("dicasoft108CoverPrice", "{}"));
                    break;
                case 17:
                    sObj = new JSONObject(prefs.getString("dicasoft1010CoverPrice", "{}"));
                    break;
                case 18:
                    sObj = new JSONObject(prefs.getString("dicasoft46CoverPrice", "{}"));
                    break;
                case 19:
                    sObj = new JSONObject(prefs.getString("dicasoft57CoverPrice", "{}"));
                    break;
                case 20:
                    sObj = new JSONObject(prefs.getString("dicasoftB5CoverPrice", "{}"));
                    break;
                case 21:
                    sObj = new JSONObject(prefs.getString("dicasoftA4CoverPrice", "{}"));
                    break;
                case 22:
                    sObj = new JSONObject(prefs.getString("probookleather1411CoverPrice", "{}"));
                    break;
                case 23:
                    sObj = new JSONObject(prefs.getString("probookleather1212CoverPrice", "{}"));
                    break;
                default:
                    sObj = new JSONObject(prefs.getString("dicahard88CoverPrice", "{}"));
                    break;
            }

            retVal = Integer.parseInt(sObj.getString("discount_price"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Same key table as getDicaBookPriceOld but reads selling_price. The two switches must stay in
     * step when a cover code is added.
     */
    public static int getDicaBookSellingPriceOld(Context mContext, int coverType) {
        int retVal = 0;

        SharedPreferences prefs = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);

        try {
            JSONObject sObj;
            switch (coverType) {
                case 1:
                    sObj = new JSONObject(prefs.getString("dicahard88CoverPriceOld", "{}"));
                    break;
                case 2:
                    sObj = new JSONObject(prefs.getString("dicaleather88CoverPriceOld", "{}"));
                    break;
                case 3:
                    sObj = new JSONObject(prefs.getString("dicahard66CoverPriceOld", "{}"));
                    break;
                case 4:
                    sObj = new JSONObject(prefs.getString("dicaleather66CoverPriceOld", "{}"));
                    break;
                case 7:
                    sObj = new JSONObject(prefs.getString("dicahard75CoverPriceOld", "{}"));
                    break;
                case 8:
                    sObj = new JSONObject(prefs.getString("dicaleather75CoverPriceOld", "{}"));
                    break;
                case 9:
                    sObj = new JSONObject(prefs.getString("dicahard108CoverPriceOld", "{}"));
                    break;
                case 10:
                    sObj = new JSONObject(prefs.getString("dicaleather108CoverPriceOld", "{}"));
                    break;
                case 11:
                    sObj = new JSONObject(prefs.getString("dicahard1010CoverPriceOld", "{}"));
                    break;
                case 12:
                    sObj = new JSONObject(prefs.getString("dicaleather1010CoverPriceOld", "{}"));
                    break;
                case 22:
                    sObj = new JSONObject(prefs.getString("probookleather1411CoverPrice", "{}"));
                    break;
                case 23:
                    sObj = new JSONObject(prefs.getString("probookleather1212CoverPrice", "{}"));
                    break;
                default:
                    sObj = new JSONObject(prefs.getString("dicahard88CoverPriceOld", "{}"));
                    break;
            }

            retVal = Integer.parseInt(sObj.getString("selling_price"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Same key table as getDicaBookPrice but reads selling_price, so one stored entry supplies
     * both the discount and the selling price for a cover.
     */
    public static int getDicaBookSellingPrice(Context mContext, int coverType) {
        int retVal = 0;

        SharedPreferences prefs = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);

        try {
            JSONObject sObj;
            switch (coverType) {
                case 1:
                    sObj = new JSONObject(prefs.getString("dicahard88CoverPrice", "{}"));
                    break;
                case 2:
                    sObj = new JSONObject(prefs.getString("dicaleather88CoverPrice", "{}"));
                    break;
                case 3:
                    sObj = new JSONObject(prefs.getString("dicahard66CoverPrice", "{}"));
                    break;
                case 4:
                    sObj = new JSONObject(prefs.getString("dicaleather66CoverPrice", "{}"));
                    break;
                case 7:
                    sObj = new JSONObject(prefs.getString("dicahard75CoverPrice", "{}"));
                    break;
                case 8:
                    sObj = new JSONObject(prefs.getString("dicaleather75CoverPrice", "{}"));
                    break;
                case 9:
                    sObj = new JSONObject(prefs.getString("dicahard108CoverPrice", "{}"));
                    break;
                case 10:
                    sObj = new JSONObject(prefs.getString("dicaleather108CoverPrice", "{}"));
                    break;
                case 11:
                    sObj = new JSONObject(prefs.getString("dicahard1010CoverPrice", "{}"));
                    break;
                case 12:
                    sObj = new JSONObject(prefs.getString("dicaleather1010CoverPrice", "{}"));
                    break;
                case 13:
                    sObj = new JSONObject(prefs.getString("dicasoft88CoverPrice", "{}"));
                    break;
                case 14:
                    sObj = new JSONObject(prefs.getString("dicasoft66CoverPrice", "{}"));
                    break;
                case 15:
                    sObj = new JSONObject(prefs.getString("dicasoft75CoverPrice", "{}"));
                    break;
                case 16:
                    sObj = new JSONObject(prefs.getString("dicasoft108CoverPrice", "{}"));
                    break;
                case 17:
                    sObj = new JSONObject(prefs.getString("dicasoft1010CoverPrice", "{}"));
                    break;
                case 18:
                    sObj = new JSONObject(prefs.getString("dicasoft46CoverPrice", "{}"));
                    break;
                case 19:
                    sObj = new JSONObject(prefs.getString("dicasoft57CoverPrice", "{}"));
                    break;
                case 20:
                    sObj = new JSONObject(prefs.getString("dicasoftB5CoverPrice", "{}"));
                    break;
                case 21:
                    sObj = new JSONObject(prefs.getString("dicasoftA4CoverPrice", "{}"));
                    break;
                case 22:
                    sObj = new JSONObject(prefs.getString("probookleather1411CoverPrice", "{}"));
                    break;
                case 23:
                    sObj = new JSONObject(prefs.getString("probookleather1212CoverPrice", "{}"));
                    break;
                default:
                    sObj = new JSONObject(prefs.getString("dicahard88CoverPrice", "{}"));
                    break;
            }

            // Each field is read on its own, so this returns 0 when selling_price is absent even
            // if discount_price is present.
            retVal = Integer.parseInt(sObj.getString("selling_price"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Reads page_price from the same entries as getDicaBookPriceOld, and returns 0 on any failure.
     */
    public static int getDicaBookPagePriceOld(Context mContext, int coverType) {
        int retVal = 0;

        SharedPreferences prefs = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);

        try {
            JSONObject sObj;
            switch (coverType) {
                case 1:
                    sObj = new JSONObject(prefs.getString("dicahard88CoverPriceOld", "{}"));
                    break;
                case 2:
                    sObj = new JSONObject(prefs.getString("dicaleather88CoverPriceOld", "{}"));
                    break;
                case 3:
                    sObj = new JSONObject(prefs.getString("dicahard66CoverPriceOld", "{}"));
                    break;
                case 4:
                    sObj = new JSONObject(prefs.getString("dicaleather66CoverPriceOld", "{}"));
                    break;
                case 7:
                    sObj = new JSONObject(prefs.getString("dicahard75CoverPriceOld", "{}"));
                    break;
                case 8:
                    sObj = new JSONObject(prefs.getString("dicaleather75CoverPriceOld", "{}"));
                    break;
                case 9:
                    sObj = new JSONObject(prefs.getString("dicahard108CoverPriceOld", "{}"));
                    break;
                case 10:
                    sObj = new JSONObject(prefs.getString("dicaleather108CoverPriceOld", "{}"));
                    break;
                case 11:
                    sObj = new JSONObject(prefs.getString("dicahard1010CoverPriceOld", "{}"));
                    break;
                case 12:
                    sObj = new JSONObject(prefs.getString("dicaleather1010CoverPriceOld", "{}"));
                    break;
                case 22:
                    sObj = new JSONObject(prefs.getString("probookleather1411CoverPrice", "{}"));
                    break;
                case 23:
                    sObj = new JSONObject(prefs.getString("probookleather1212CoverPrice", "{}"));
                    break;
                default:
                    sObj = new JSONObject(prefs.getString("dicahard88CoverPriceOld", "{}"));
                    break;
            }

            // A stored entry {"page_price":"300"} returns 300.
            retVal = Integer.parseInt(sObj.getString("page_price"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

}
