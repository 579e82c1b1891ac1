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
import android.graphics.Bitmap;
import fenralix.app.newphotobook.BookConfig;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.util.Patterns;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import fenralix.app.R;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import fenralix.app.data.PageImageDownload;
import fenralix.app.data.PageTemplate;
import fenralix.app.data.PhotoBook;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoBookPage;
import fenralix.app.photobook.PhotoBookContents;
import android.graphics.Typeface;
import java.io.File;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate;
import fenralix.app.newphotobook.PhotoBookInfo;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate.IconFrame;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate.ImageFrame;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate.TextFrame;
import fenralix.app.kidsgom.KidsBookInfo;
import fenralix.app.kidsgom.KidsBookPageTemplate;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import java.util.Iterator;
import fenralix.app.output.OutputPageTemplate;
import fenralix.app.data.StickerTincaseOptionInfo;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.sticker.StickerEditActivity;
import fenralix.app.sticker.StickerPageTemplate;
import fenralix.app.sticker.tincase.StickerTincaseServerXML;
import fenralix.app.sticker.StickerPageTemplate.PageElement;
import fenralix.app.apparel.ApparelPageTemplate;
import fenralix.app.transparentphotocard.TransPhotoCardPageTemplate;
import fenralix.app.longsticker.LongStickerPageTemplate;
import fenralix.app.namesticker.NameStickerTemplate;
import fenralix.app.photocard.PhotoCardPageTemplate;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.newcalendar.NewCalendarFile;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.instagrambook.InstagramBook;
import fenralix.app.instagrambook.InstagramBookFile;
import fenralix.app.instagrambook.InstagramBookPage;
import fenralix.app.instagrambook.InstagramBookPageImageDownload;
import fenralix.app.instagrambook.InstagramBookPageTemplate;
import android.util.TypedValue;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import fenralix.app.photoprint.id.ImageFile;
import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import fenralix.app.data.PhotoFrameFile;
import fenralix.app.data.PhotoFrameInfo;
import fenralix.app.data.PhotoFrameTemplate;
import fenralix.app.db.FontDbAdapter;
import fenralix.app.db.FontDbNewAdapter;
import fenralix.app.canvas.CanvasFramePageTemplate;
import fenralix.app.data.PhoneCaseFile;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.data.PrintProductPhotoInfo;
import fenralix.app.newphotoframe.PhotoFramePageTemplate;
import fenralix.app.bigprint.BigPrintPageTemplate;
import fenralix.app.mask.MaskPageTemplate;
import fenralix.app.aluminum.AluminumPageTemplate;
import fenralix.app.diagonal.DiagonalPageTemplate;
import fenralix.app.data.MetalFramePhotoInfo;
import fenralix.app.data.PhotoBtnPhotoInfo;
import fenralix.app.data.XbannerPhotoInfo;
import fenralix.app.data.MugCupInfo;
import fenralix.app.data.TumblerInfo;
import fenralix.app.fourcut.FourCutInfo;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import fenralix.app.data.PhotoPackPhotoInfo;
import fenralix.app.data.PhotoPackPhotoInfo.BgInfo;
import fenralix.app.data.PhotoPackPhotoInfo.FrameInfo;
import fenralix.app.data.PhotoPackPhotoInfo.IconInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import org.json.JSONArray;
import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.data.ThemeInfo;
import fenralix.app.photopack.ConfigXMLInfo;
import fenralix.app.photopack.skin;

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

    private static long sLastPreviewTime;

    /**
     * The time in milliseconds for a page's preview name, moved forward when needed so that pages
     * created in the same millisecond still get distinct names.
     */
    public static synchronized long nextPreviewTime() {
        sLastPreviewTime = Math.max(System.currentTimeMillis(), sLastPreviewTime + 1);
        return sLastPreviewTime;
    }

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

	/**
	 * These are static price lookups for each product. Most read a JSON object stored as a string in
	 * the "fenralix_photo" preferences and parse one field as an int. A missing preference becomes "{}",
	 * and a missing key or non-numeric value is caught and logged, so most methods return 0 rather
	 * than throwing.
	 */
	/**
	 * Returns page_price for the chosen cover. Any cover number not listed falls back to
	 * dicahard88CoverPrice.
	 */
	public static int getDicaBookPagePrice(Context con,int mCurCoverImage){
		int result = 0;
		String tmpPrice = "";
		SharedPreferences priceSett = con.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		JSONObject jsnobject = null;
		
		try {
			switch(mCurCoverImage){
			case 1:
				jsnobject = new JSONObject(priceSett.getString("dicahard88CoverPrice"	, "{}"));
				break;
			case 3:
				jsnobject = new JSONObject(priceSett.getString("dicahard66CoverPrice"	, "{}"));
				break;
			case 7:
				jsnobject = new JSONObject(priceSett.getString("dicahard75CoverPrice"	, "{}"));
				break;
			case 9:
				jsnobject = new JSONObject(priceSett.getString("dicahard108CoverPrice"	, "{}"));
				break;
			case 11:
				jsnobject = new JSONObject(priceSett.getString("dicahard1010CoverPrice"	, "{}"));
				break;
			case 2:
				jsnobject = new JSONObject(priceSett.getString("dicaleather88CoverPrice"	, "{}"));
				break;
			case 4:
				jsnobject = new JSONObject(priceSett.getString("dicaleather66CoverPrice"	, "{}"));
				break;
			case 8:
				jsnobject = new JSONObject(priceSett.getString("dicaleather75CoverPrice"	, "{}"));
				break;
			case 10:
				jsnobject = new JSONObject(priceSett.getString("dicaleather108CoverPrice"	, "{}"));
				break;
			case 12:
				jsnobject = new JSONObject(priceSett.getString("dicaleather1010CoverPrice"	, "{}"));
				break;
			case 13:
				jsnobject = new JSONObject(priceSett.getString("dicasoft88CoverPrice"	, "{}"));
				break;
			case 14:
				jsnobject = new JSONObject(priceSett.getString("dicasoft66CoverPrice"	, "{}"));
				break;
			case 15:
				jsnobject = new JSONObject(priceSett.getString("dicasoft75CoverPrice"	, "{}"));
				break;
			case 16:
				jsnobject = new JSONObject(priceSett.getString("dicasoft108CoverPrice"	, "{}"));
				break;
			case 17:
				jsnobject = new JSONObject(priceSett.getString("dicasoft1010CoverPrice"	, "{}"));
				break;
				case 18:
					jsnobject = new JSONObject(priceSett.getString("dicasoft46CoverPrice"	, "{}"));
					break;
				case 19:
					jsnobject = new JSONObject(priceSett.getString("dicasoft57CoverPrice"	, "{}"));
					break;
				case 20:
					jsnobject = new JSONObject(priceSett.getString("dicasoftB5CoverPrice"	, "{}"));
					break;
				case 21:
					jsnobject = new JSONObject(priceSett.getString("dicasoftA4CoverPrice"	, "{}"));
					break;
			case 22:
				jsnobject = new JSONObject(priceSett.getString("probookleather1411CoverPrice"	, "{}"));
				break;
			case 23:
				jsnobject = new JSONObject(priceSett.getString("probookleather1212CoverPrice"	, "{}"));
				break;
			default:
				jsnobject = new JSONObject(priceSett.getString("dicahard88CoverPrice"	, "{}"));
				break;
			}
			// Fields are stored as strings, so they are read with getString and parsed. A value
			// like "500" gives 500, and an empty or non-numeric value gives 0 through the catch.
			tmpPrice = jsnobject.getString("page_price");
			result = Integer.parseInt(tmpPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Returns discount_price for the hard or soft cover. Any cover other than 2 is priced as hard.
	 */
	public static int getKidsBookPrice(Context context,int mCurCoverImage,int mCurCoverImagePage){
		int result = 0;

		SharedPreferences priceSett = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		JSONObject jsnobject = null;
		try {
			if(mCurCoverImage == 1){
				jsnobject = new JSONObject(priceSett.getString("Kidshard88CoverPrice", "{}"));
				result = Integer.parseInt( jsnobject.getString("discount_price") );

				// A 48-page book ignores the stored discount_price and uses a fixed price: 13700
				// for hard or any unknown cover, 13200 for soft. Such a book costs 13700 even if
				// the stored price fails to parse, because the override runs after the parse.
				if (mCurCoverImagePage == 48)
					result = 13700;
			}else if(mCurCoverImage==2) {
				jsnobject = new JSONObject(priceSett.getString("Kidssoft88CoverPrice", "{}"));
				result = Integer.parseInt( jsnobject.getString("discount_price") );

				if (mCurCoverImagePage == 48)
					result = 13200;
			}else {
				jsnobject = new JSONObject(priceSett.getString("Kidshard88CoverPrice", "{}"));
				result = Integer.parseInt( jsnobject.getString("discount_price") );

				if (mCurCoverImagePage == 48)
					result = 13700;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns discount_price. Any cover other than 2 is priced as hard.
	 */
	public static int getInstagramBookPrice(Context context, int mCurCoverImage) {
		int result = 0;

		SharedPreferences priceSett = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		JSONObject jsnobject = null;
		try {
			if (mCurCoverImage == 1) {
				jsnobject = new JSONObject(priceSett.getString("InstagramBookHard86Price", "{}"));
				result = Integer.parseInt(jsnobject.getString("discount_price"));
			} else if (mCurCoverImage == 2) {
				jsnobject = new JSONObject(priceSett.getString("InstagramBookSoft86Price", "{}"));
				result = Integer.parseInt(jsnobject.getString("discount_price"));
			} else {
				jsnobject = new JSONObject(priceSett.getString("InstagramBookHard86Price", "{}"));
				result = Integer.parseInt(jsnobject.getString("discount_price"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * This mirrors getInstagramBookPrice but reads selling_price, with the same hard fallback.
	 */
	public static int getInstagramBookSellingPrice(Context context, int mCurCoverImage) {
		int result = 0;

		SharedPreferences priceSett = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		JSONObject jsnobject = null;
		try {
			if (mCurCoverImage == 1) {
				jsnobject = new JSONObject(priceSett.getString("InstagramBookHard86Price", "{}"));
				result = Integer.parseInt(jsnobject.getString("selling_price"));
			} else if (mCurCoverImage == 2) {
				jsnobject = new JSONObject(priceSett.getString("InstagramBookSoft86Price", "{}"));
				result = Integer.parseInt(jsnobject.getString("selling_price"));
			} else {
				jsnobject = new JSONObject(priceSett.getString("InstagramBookHard86Price", "{}"));
				result = Integer.parseInt(jsnobject.getString("selling_price"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static int getInstagramBookPagePrice(Context context, int mCurCoverImage){
		int result = 0;

		SharedPreferences priceSett = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		JSONObject jsnobject = null;
		try {
			// There is no default branch. A cover other than 1 or 2 leaves jsnobject null, the
			// lookup below throws inside the try, and the method returns 0.
			if(mCurCoverImage == 1){
				jsnobject = new JSONObject(priceSett.getString("InstagramBookHard86Price", "{}"));
			}else if(mCurCoverImage==2) {
				jsnobject = new JSONObject(priceSett.getString("InstagramBookSoft86Price", "{}"));
			}
			result = Integer.parseInt( jsnobject.getString("page_price") );
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static int getInstagramBookPaperPrice(Context context, int mCurCoverImage,int paperDataIndex){
		int result = 0;

		SharedPreferences priceSett = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		JSONObject jsnobject = null;
		String tmpPrice ="";
		// This index is read before the try, so an index outside PAPER_PARAMETERS throws to the
		// caller instead of yielding 0.
		String paperParam = GlobalConst.PAPER_PARAMETERS[paperDataIndex];
		try {
			// Only covers 1 and 2 load a price object. Any other value ends in the catch, so the
			// method returns 0.
			if(mCurCoverImage == 1){
				jsnobject = new JSONObject(priceSett.getString("InstagramBookHard86Price", "{}"));
			}else if(mCurCoverImage==2) {
				jsnobject = new JSONObject(priceSett.getString("InstagramBookSoft86Price", "{}"));
			}
			tmpPrice = jsnobject.getString(paperParam);
			result = Integer.parseInt(tmpPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns discount_price for the cover. Unknown covers read hard68CoverPrice.
	 */
	public static int getPhotoBookPrice(Context context, int mCurCoverImage){
		int result = 0;

		SharedPreferences priceSett = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		JSONObject jsnobject = null;
		try {
			switch(mCurCoverImage){
				case 1:
					jsnobject = new JSONObject(priceSett.getString("soft57CoverPrice"	, "{}"));
					break;
				case 2:
					jsnobject = new JSONObject(priceSett.getString("hard68CoverPrice"	, "{}"));
					break;
				case 3:
					jsnobject = new JSONObject(priceSett.getString("hard88CoverPrice"	, "{}"));
					break;
				case 4:
					jsnobject = new JSONObject(priceSett.getString("soft66CoverPrice"	, "{}"));
					break;
				case 5:
					jsnobject = new JSONObject(priceSett.getString("hard1010CoverPrice"	, "{}"));
					break;
				case 6:
					jsnobject = new JSONObject(priceSett.getString("hard66CoverPrice"	, "{}"));
					break;
				case 7:
					jsnobject = new JSONObject(priceSett.getString("soft68CoverPrice"	, "{}"));
					break;
				case 8:
					jsnobject = new JSONObject(priceSett.getString("hard1212CoverPrice"	, "{}"));
					break;
				case 9:
					jsnobject = new JSONObject(priceSett.getString("soft88CoverPrice"	, "{}"));
					break;
				case 10:
					jsnobject = new JSONObject(priceSett.getString("hard811CoverPrice"	, "{}"));
					break;
				case 11:
					jsnobject = new JSONObject(priceSett.getString("soft811CoverPrice"	, "{}"));
					break;
				default:
					jsnobject = new JSONObject(priceSett.getString("hard68CoverPrice"	, "{}"));
					break;
			}

			result = Integer.parseInt( jsnobject.getString("discount_price") );
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//if price is zero;
		if(result==0){
			if(mCurCoverImage==2){
				result= 9900;
			}else if(mCurCoverImage==1){
				result= 9400;
			}else if(mCurCoverImage==3){
				result= 13800;
			}else if(mCurCoverImage==4){
				result= 11800;
			}
		}


		return result;
	}

	/**
	 * Returns the price stored under the paper parameter name for this cover.
	 */
	public static int getPhotoBookPaperPrice(Context context, int mCurCoverImage,int paperDataIndex){
		int result = 0;

		SharedPreferences priceSett = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		JSONObject jsnobject = null;
		String tmpPrice ="";
		// This is read outside the try, so paperDataIndex must be a valid index into
		// PAPER_PARAMETERS.
		String paperParam = GlobalConst.PAPER_PARAMETERS[paperDataIndex];
		try {
			// Unlike the other photo book lookups, this switch has no default, so an unknown cover
			// gives 0 instead of a fallback cover's paper price.
			switch(mCurCoverImage){
				case 1:
					jsnobject = new JSONObject(priceSett.getString("soft57CoverPrice"	, "{}"));
					break;
				case 2:
					jsnobject = new JSONObject(priceSett.getString("hard68CoverPrice"	, "{}"));
					break;
				case 3:
					jsnobject = new JSONObject(priceSett.getString("hard88CoverPrice"	, "{}"));
					break;
				case 4:
					jsnobject = new JSONObject(priceSett.getString("soft66CoverPrice"	, "{}"));
					break;
				case 5:
					jsnobject = new JSONObject(priceSett.getString("hard1010CoverPrice"	, "{}"));
					break;
				case 6:
					jsnobject = new JSONObject(priceSett.getString("hard66CoverPrice"	, "{}"));
					break;
				case 7:
					jsnobject = new JSONObject(priceSett.getString("soft68CoverPrice"	, "{}"));
					break;
				case 8:
					jsnobject = new JSONObject(priceSett.getString("hard1212CoverPrice"	, "{}"));
					break;
				case 9:
					jsnobject = new JSONObject(priceSett.getString("soft88CoverPrice"	, "{}"));
					break;
				case 10:
					jsnobject = new JSONObject(priceSett.getString("hard811CoverPrice"	, "{}"));
					break;
				case 11:
					jsnobject = new JSONObject(priceSett.getString("soft811CoverPrice"	, "{}"));
					break;
			}
			tmpPrice = jsnobject.getString(paperParam);
			result = Integer.parseInt(tmpPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	//get rayplate price
	public static int getPhotoBookRayPlatePrice(int mCurCoverIndex,BookConfig config,String paperCode){
		int result = 0;
		BookConfig.PaperInfo p;
		for(int i =0; i < config.paperInfos.size(); i++){
			 p = config.paperInfos.get(i);
			// Only the paper code depends on the loop entry. Size and cover come from the config,
			// so if they do not match the index, every entry is skipped and 0 is returned. When
			// several entries share the code, the last one wins.
			if(config.size.equals(getPhotoBookSize(mCurCoverIndex)) && p.code.equals(paperCode) && config.cover.equals(getPhotoBookType(mCurCoverIndex)))
				result = Integer.valueOf(p.discount_price);
				}
		return  result;
	}

	// mirrors the bitmap horizontally and/or vertically around its centre
	public static Bitmap createFlippedBitmap(Bitmap source, boolean xFlip, boolean yFlip) {
		Matrix matrix = new Matrix();
		// Scaling by -1 about the centre mirrors the image in place, and passing 1 leaves that
		// axis unchanged.
		matrix.postScale(xFlip ? -1 : 1, yFlip ? -1 : 1, source.getWidth() / 2f, source.getHeight() / 2f);
		// The last argument turns on filtering, and the result is a new bitmap the size of the
		// source.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	//get rayplate selling price
	public static int getPhotoBookRayPlateOriginPrice(int mCurCoverIndex,BookConfig config,String paperCode){
		int result = 0;
		BookConfig.PaperInfo p;
		for(int i =0; i < config.paperInfos.size(); i++){
			p = config.paperInfos.get(i);
			// The same match rule as the discount lookup is used here, so the selling price and
			// the discount price always come from the same paper entry.
			if(config.size.equals(getPhotoBookSize(mCurCoverIndex)) && p.code.equals(paperCode) && config.cover.equals(getPhotoBookType(mCurCoverIndex)))
				result = Integer.valueOf(p.selling_price);
		}
		return  result;
	}

	//get rayplate page_price
	public static int getPhotoBookRayPlatePagePrice(int mCurCoverIndex,BookConfig config,String paperCode){
		int result = 0;
		BookConfig.PaperInfo p;
		for(int i =0; i < config.paperInfos.size(); i++){
			p = config.paperInfos.get(i);
			// The same match rule is used for the per-page price, so this stays consistent with
			// the other two lookups for the same code.
			if(config.size.equals(getPhotoBookSize(mCurCoverIndex)) && p.code.equals(paperCode) && config.cover.equals(getPhotoBookType(mCurCoverIndex)))
				result = Integer.valueOf(p.page_price);
		}
		return  result;
	}

	/**
	 * Unknown covers read hard88CoverPrice here, not hard68 as getPhotoBookPrice does.
	 */
	public static int getPhotoBookPagePrice(Context context, int mCurCoverImage, int mImagePriceType){
		int result = 0;

		SharedPreferences priceSett = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		JSONObject jsnobject = null;
		String tmpPrice ="";
		try {
			switch(mCurCoverImage){
			case 1:
				jsnobject = new JSONObject(priceSett.getString("soft57CoverPrice"	, "{}"));
				break;
			case 2:
				jsnobject = new JSONObject(priceSett.getString("hard68CoverPrice"	, "{}"));
				break;
			case 3:
				jsnobject = new JSONObject(priceSett.getString("hard88CoverPrice"	, "{}"));
				break;
			case 4:
				jsnobject = new JSONObject(priceSett.getString("soft66CoverPrice"	, "{}"));
				break;
			case 5:
				jsnobject = new JSONObject(priceSett.getString("hard1010CoverPrice"	, "{}"));
				break;
			case 6:
				jsnobject = new JSONObject(priceSett.getString("hard66CoverPrice"	, "{}"));
				break;
			case 7:
				jsnobject = new JSONObject(priceSett.getString("soft68CoverPrice"	, "{}"));
				break;
			case 8:
				jsnobject = new JSONObject(priceSett.getString("hard1212CoverPrice"	, "{}"));
				break;
			case 9:
				jsnobject = new JSONObject(priceSett.getString("soft88CoverPrice"	, "{}"));
				break;
			case 10:
				jsnobject = new JSONObject(priceSett.getString("hard811CoverPrice"	, "{}"));
				break;
			case 11:
				jsnobject = new JSONObject(priceSett.getString("soft811CoverPrice"	, "{}"));
				break;
			default:
				jsnobject = new JSONObject(priceSett.getString("hard88CoverPrice"	, "{}"));
				break;
			}
			// type 2 is the premium page price, any other type the basic one
			if(mImagePriceType!=2){
				tmpPrice = jsnobject.getString("page_price");
			}else{
				tmpPrice = jsnobject.getString("premium_page_price");
			}
			// The caller gets the parsed page_price, or premium_page_price when the type is 2, and
			// 0 when the stored price or its key is missing or not a number.
			result = Integer.parseInt(tmpPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns discount_price for the pack chosen by style and size.
	 */
	public static int getPhotoPackDiscountPrice(Context context, String coverStyle, String cuSize){
		int result = 0;

		SharedPreferences priceSett = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		JSONObject jsnobject = null;
		try {
			int tmpVal = -1;
			// The style and size are joined into a single key. For example, "S" and "5x5" become
			// "S^5x5", which maps to slot 3 and SoftPack55Price. Any pair not listed keeps -1 and
			// falls through to the TinPack35Price default.
			String target = coverStyle + "^" + cuSize;
			switch (target) {
				case "H^3x5" :
					tmpVal = 0;
					break;
				case "H^5x5" :
					tmpVal = 1;
					break;
				case "S^3x5" :
					tmpVal = 2;
					break;
				case "S^5x5" :
					tmpVal = 3;
					break;
			}

			switch(tmpVal){
				case 0:
					jsnobject = new JSONObject(priceSett.getString("TinPack35Price", "{}"));
					break;
				case 1:
					jsnobject = new JSONObject(priceSett.getString("TinPack55Price", "{}"));
					break;
				case 2:
					jsnobject = new JSONObject(priceSett.getString("SoftPack35Price", "{}"));
					break;
				case 3:
					jsnobject = new JSONObject(priceSett.getString("SoftPack55Price", "{}"));
					break;
				default:
					jsnobject = new JSONObject(priceSett.getString("TinPack35Price", "{}"));
					break;
			}

			result = Integer.parseInt( jsnobject.getString("discount_price") );
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns selling_price for the pack chosen by style and size.
	 */
	public static int getPhotoPackSellingPrice(Context context, String coverStyle, String cuSize){
		int result = 0;

		SharedPreferences priceSett = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		JSONObject jsnobject = null;
		try {
			int tmpVal = -1;
			// This uses the same key mapping as getPhotoPackDiscountPrice. Both lists must change
			// together so that discount and selling prices refer to the same pack.
			String target = coverStyle + "^" + cuSize;
			switch (target) {
				case "H^3x5" :
					tmpVal = 0;
					break;
				case "H^5x5" :
					tmpVal = 1;
					break;
				case "S^3x5" :
					tmpVal = 2;
					break;
				case "S^5x5" :
					tmpVal = 3;
					break;
			}

			switch(tmpVal){
				case 0:
					jsnobject = new JSONObject(priceSett.getString("TinPack35Price", "{}"));
					break;
				case 1:
					jsnobject = new JSONObject(priceSett.getString("TinPack55Price", "{}"));
					break;
				case 2:
					jsnobject = new JSONObject(priceSett.getString("SoftPack35Price", "{}"));
					break;
				case 3:
					jsnobject = new JSONObject(priceSett.getString("SoftPack55Price", "{}"));
					break;
				default:
					jsnobject = new JSONObject(priceSett.getString("TinPack35Price", "{}"));
					break;
			}


			result = Integer.parseInt( jsnobject.getString("selling_price") );
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

    public static int getCalendarPrice(Context context, int type, int paper)
    {
        int price = 0;
        JSONObject jsonobject = null;
        int gp_price = 0;
        int mp_price = 0;
        int extra = 0;
        SharedPreferences sharedpreferences;
        sharedpreferences = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
        try
        {
            switch (type)
            {
                case 21: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk86Price", "{}")); break;
                case 22: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk118DPrice", "{}")); break;
                case 23: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall118WPrice", "{}")); break;
                case 24: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall1510Price", "{}")); break;
                case 25: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk68Price", "{}")); break;
                case 26: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk84Price", "{}")); break;
                // Only types 27 to 29 add the "wood" surcharge. A missing "wood" key throws here
                // and the price stays 0.
                case 27: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWoodDesk86Price", "{}")); extra = Integer.parseInt(jsonobject.getString("wood")); break;
                case 28: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWoodDesk84Price", "{}")); extra = Integer.parseInt(jsonobject.getString("wood")); break;
                case 29: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWoodWall1116Price", "{}")); extra = Integer.parseInt(jsonobject.getString("wood")); break;
                case 30: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall1116Price", "{}")); break;
                case 31: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall1522Price", "{}")); break;
                case 32: jsonobject = new JSONObject(sharedpreferences.getString("CalendarSchedule118SPrice", "{}")); break;
                case 33: jsonobject = new JSONObject(sharedpreferences.getString("CalendarMiniPrice", "{}")); break;
                case 34: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall20282Price", "{}")); break;
                // Unknown types fall back to the 21 entry. A preference that was never stored
                // yields "{}", whose getString calls throw, so the result is 0.
                default: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk86Price", "{}")); break;
            }
            if (paper == 1)
                gp_price = Integer.parseInt(jsonobject.getString("gp"));
            else
                mp_price = Integer.parseInt(jsonobject.getString("mp"));
            // Only one of gp or mp is read, so the other stays 0. For example, wood 3000 plus gp
            // 2000 plus discount_price 15000 gives 20000. Because this is the single assignment,
            // any missing key or unparsable number returns 0, even if wood was already parsed.
            price = extra + gp_price + mp_price + Integer.parseInt(jsonobject.getString("discount_price"));
        }catch (JSONException e1) {
            e1.printStackTrace();
        }catch (Exception e2) {
            e2.printStackTrace();
        }

        return price;
    }

    public static String getCalendarName(int type)
    {
        // Type 21 maps to index 0. A type below 21, or one past the end of the name list, throws
        // ArrayIndexOutOfBoundsException.
        return GlobalConst.CALENDAR_NAME_LIST[type - 21];
    }

    public static int getCalendarSellingPrice(Context context, int type)
    {
        int price = 0;
        JSONObject jsonobject = null;
        SharedPreferences sharedpreferences;
        sharedpreferences = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
        try
        {
            switch (type)
            {
                case 21: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk86Price", "{}")); break;
                case 22: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk118DPrice", "{}")); break;
                case 23: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall118WPrice", "{}")); break;
                case 24: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall1510Price", "{}")); break;
                case 25: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk68Price", "{}")); break;
                case 26: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk84Price", "{}")); break;
                case 27: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWoodDesk86Price", "{}")); break;
                case 28: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWoodDesk84Price", "{}")); break;
                case 29: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWoodWall1116Price", "{}")); break;
                case 30: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall1116Price", "{}")); break;
                case 31: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall1522Price", "{}")); break;
                case 32: jsonobject = new JSONObject(sharedpreferences.getString("CalendarSchedule118SPrice", "{}")); break;
                case 33: jsonobject = new JSONObject(sharedpreferences.getString("CalendarMiniPrice", "{}")); break;
                case 34: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall20282Price", "{}")); break;
                default: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk86Price", "{}")); break;
            }
            // No wood surcharge is added here. Any failure returns 0.
            price = Integer.parseInt(jsonobject.getString("selling_price"));
        }catch (JSONException e1) {
            e1.printStackTrace();
        }catch (Exception e2) {
            e2.printStackTrace();
        }

        return price;
    }

    public static String getCalendarEditPage(Context context, int type)
    {
        String editor_page = "";
        JSONObject jsonobject = null;
        SharedPreferences sharedpreferences;
        sharedpreferences = context.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
        try
        {
            switch (type)
            {
                case 21: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk86Price", "{}")); break;
                case 22: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk118DPrice", "{}")); break;
                case 23: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall118WPrice", "{}")); break;
                case 24: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall1510Price", "{}")); break;
                case 25: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk68Price", "{}")); break;
                case 26: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk84Price", "{}")); break;
                case 27: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWoodDesk86Price", "{}")); break;
                case 28: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWoodDesk84Price", "{}")); break;
                case 29: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWoodWall1116Price", "{}")); break;
                case 30: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall1116Price", "{}")); break;
                case 31: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall1522Price", "{}")); break;
                case 32: jsonobject = new JSONObject(sharedpreferences.getString("CalendarSchedule118SPrice", "{}")); break;
                case 33: jsonobject = new JSONObject(sharedpreferences.getString("CalendarMiniPrice", "{}")); break;
                case 34: jsonobject = new JSONObject(sharedpreferences.getString("CalendarWall20282Price", "{}")); break;
                default: jsonobject = new JSONObject(sharedpreferences.getString("CalendarDesk86Price", "{}")); break;
            }
            // Any missing key or parse failure returns an empty string.
            editor_page = jsonobject.getString("editor_page");
        }catch (JSONException e1) {
            e1.printStackTrace();
        }catch (Exception e2) {
            e2.printStackTrace();
        }

        return editor_page;
    }

    public static int getCalendarIndex(String size)
    {
        int index = 0;
        // The first match wins. No match also returns 0, which cannot be told apart from a match
        // at index 0.
        for (int i = 0; i< GlobalConst.CALENDAR_S8_SIZE_STR.length; i++)
        {
            if (GlobalConst.CALENDAR_S8_SIZE_STR[i].equals(size))
            {
                index = i;
                break;
            }
        }

        return index;
    }

    public static String getPhotoBookPaperType(String paper_type)
    {
        // 유광, 무광, 프리미엄, 레이플랫
        String type = "";
        // A null argument throws NullPointerException, as with any String switch. Unknown names
        // return an empty string. This is the inverse of getPhotoBookPaperTypeName.
        switch (paper_type)
        {
            case "유광":
                type = "GP"; break;
            case "무광":
                type = "MP"; break;
            case "프리미엄":
                type = "PP"; break;
            case "레이플랫":
                type = "LF"; break;
        }
        return type;
    }

    public static String getPhotoBookPaperTypeName(String paper_type)
    {
        // 유광, 무광, 프리미엄, 레이플랫
        String type = "";
        // Unknown codes return an empty string.
        switch (paper_type)
        {
            case "GP":
                type = "유광"; break;
            case "MP":
                type = "무광"; break;
            case "PP":
                type = "프리미엄"; break;
            case "LF":
                type = "레이플랫"; break;
        }
        return type;
    }

    public static int getPhotoBookProduct(String product)
    {
        // 포토북
        int product_index = 3;
        // Keys have the form size^letter. Unmatched keys return 3, and null throws.
        switch (product)
        {
            case "6x6^H": product_index = 6; break;
            case "6x6^S": product_index = 4; break;
            case "6x8^H": product_index = 2;
                break;
            case "6x8^S": product_index = 7;
                break;
            case "8x8^S": product_index = 9; break;
            case "8x11^S": product_index = 11; break;
            case "8x11^H": product_index = 10; break;
            case "10x10^H": product_index = 5; break;
            case "12x12^H": product_index = 8; break;
        }

        return product_index;
    }

    public static int getDicaBookProduct(String product)
    {
        // 디카북
        int product_index = 1;
        // Unmatched keys return 1.
        switch (product)
        {
            case "8x8^S": product_index = 13; break;
            case "8x8^L": product_index = 2; break;
            case "10x10^H": product_index = 11; break;
            case "10x10^S": product_index = 17; break;
            case "10x10^L": product_index = 12; break;
            case "12x12^L": product_index = 23; break;

            case "6x6^H": product_index = 3; break;
            case "6x6^S": product_index = 14; break;
            case "6x6^L": product_index = 4; break;

            case "7x5^S": product_index = 15; break;
            case "7x5^H": product_index = 7; break;
            case "7x5^L": product_index = 8; break;
            case "10x8^S": product_index = 16; break;
            case "10x8^H": product_index = 9; break;
            case "10x8^L": product_index = 10; break;

            case "4x6^S": product_index = 18; break;
            case "5x7^S": product_index = 19; break;

            case "A4^S": product_index = 21; break;

            case "B5^S": product_index = 20; break;
            case "14x11^L": product_index = 22; break;
        }

        return product_index;
    }

    public static int getMetalFrameSizeType(String size)
    {
        int type = 0;
        // Orientation matters, so "5x7" and "7x5" map to different types. Unmatched sizes return
        // 0.
        switch (size)
        {
            case "8x8": type = 1; break;
            case "5x7": type = 2; break;
            case "7x5": type = 3; break;
            case "11x16": type = 6; break;
            case "16x11": type = 7; break;
            case "16x23": type = 8; break;
            case "23x16": type = 10; break;

            case "8x10": type = 4; break;
            case "10x8": type = 5; break;
            case "23x33": type = 11; break;
            case "33x23": type = 12; break;
        }

        return type;
    }

    private static boolean isSameProvider(String provider1, String provider2)
    {
        // Null-tolerant equality: two null providers count as the same.
        if (provider1 == null)
            return provider2 == null;
        return provider1.equals(provider2);
    }

    public static Location getBestLocation(Location location, Location oldlocation)
    {
        // Only oldlocation may be null. A null location throws here.
        if (oldlocation == null)
            return location;
        long timeDelta = location.getTime() - oldlocation.getTime();
        // two minutes in milliseconds
        boolean isSignificantlyNewer = timeDelta > 120000L;
        boolean isSignificantlyOlder = timeDelta < -120000L;
        boolean isNewer = timeDelta > 0;

        // Time is checked before accuracy. A fix more than two minutes newer always wins, and one
        // more than two minutes older always loses, whatever their accuracy.
        if (isSignificantlyNewer)
            return location;
        else if (isSignificantlyOlder)
            return oldlocation;

        // getAccuracy is a radius in meters, so a positive delta means the new fix is worse. The
        // int cast truncates: 10.7 minus 10.2 gives 0, and both fixes count as equally accurate.
        int accuracyDelta = (int)(location.getAccuracy() - oldlocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                oldlocation.getProvider());

        if (isMoreAccurate)
            return location;
        else if (isNewer && !isLessAccurate)
            return location;
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
            return location;

        // This is also reached when both fixes have the same time and accuracy. The existing fix
        // is then kept.
        return oldlocation;
    }

    public static ComponentName isServiceExisted(Context context, String className)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE places no cap on the list length. Since Android 8.0 only the caller's
        // own services are listed.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfos.size() <= 0)
            return null;
        for (int i = 0; i < runningServiceInfos.size(); i++)
        {
            ComponentName component = runningServiceInfos.get(i).service;
            // Only the class name is compared, not the package.
            if (component.getClassName().equals(className))
                return component;
        }

        return null;
    }

    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The added 0.5 rounds positive results to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5, plus 0.5 is 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getDateString(Date date)
    {
        // Date.getMonth is 0-based, so index 8 (month 9) is the last to be zero-padded. getYear
        // counts from 1900. Month index 2 and day 5 give "… 03. 05".
        String monthstr = date.getMonth() < 9 ? "0" + (date.getMonth() + 1) : "" + (date.getMonth() + 1);
        String datestr = date.getDate() < 10 ? "0" + date.getDate() : "" + date.getDate();
        return (date.getYear() + 1900) + ". " + monthstr + ". " + datestr;
    }

    public static String getCurrentTimeStamp()
    {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads. It uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getTodayStr()
    {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date());
    }

    public static String getYesterdayStr()
    {
        SimpleDateFormat time = new SimpleDateFormat("yyyy.MM.dd");
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries. The first of a month gives the last
        // day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return time.format(calendar.getTime());
    }

    public static String DayofDate(int year, int month, int day)
    {
        int total = 0;
        String day_kor = "";

        // Days are counted from the first of January 1900, which was a Monday. So day 1 of that
        // month gives total 1, which maps to "월". The year must be 1900 or later and month is
        // 1-based.
        for(int Cyear = 1900; Cyear <= year; Cyear++)
        {
            if(Cyear < year)
            {
                for(int Cmonth=1; Cmonth<=12; Cmonth++)
                    total += MonthDays(Cyear, Cmonth);
            }
            else
            {
                for(int Cmonth=1; Cmonth<month; Cmonth++)
                    total += MonthDays(Cyear, Cmonth);
            }
        }

        total+=day;

        // Remainder 0 is Sunday, following from the Monday start.
        switch(total%7)
        {
            case 0: day_kor = "일"; break;
            case 1: day_kor = "월"; break;
            case 2: day_kor = "화"; break;
            case 3: day_kor = "수"; break;
            case 4: day_kor = "목"; break;
            case 5: day_kor = "금"; break;
            case 6: day_kor = "토"; break;
        }

        return day_kor;
    }

    public static int MonthDays(int year, int month)
    {
        // This is the Gregorian rule: 1900 is not a leap year but 2000 is. Any month outside the
        // listed ones, including values outside 1 to 12, gets 30.
        Boolean no2day = ((year%4==0)&&(!(year%100==0)))||(year%400==0);
        Boolean month_31_Check = (month == 1 || month ==3 || month ==5 || month ==7 || month ==8 || month ==10 || month ==12);
        if(no2day&&(month==2))	//윤년과 이 2월때
            return 29;
        else if((!no2day)&&(month==2)) //윤년이 아니고 이 2월때
            return 28;
        else if(month_31_Check) //31일있는 달
            return 31;
        else	//나머지 달
            return 30;
    }

    public static String formatPrice(int price)
    {
        // Groups by thousands with the default locale's separator: 15000 gives "15,000" and 0
        // gives "0".
        DecimalFormat format = new DecimalFormat("#,###");
        return format.format(price);
    }

    /**
     * Checks if the target char sequences is a valid email address.
     *
     * @return True if the char sequence is a valid email address, otherwise false.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    // Draws the cover shadow over the bitmap, shifted right by the shadow width
    public static Bitmap AddCoverShadow(Context context, Bitmap bitmap, String csize)
    {
        Bitmap spine_bitmap;
        // Sizes "13" and "14" use the black shadow variant.
        if (csize.equals("13") || csize.equals("14"))
            spine_bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.big_photobook_shadow_black);
        else
            spine_bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.big_photobook_shadow);

        // Shadow width is 4/334 of the cover width. For example, width 668 gives 8 px. The extra
        // height is 19/465 of the height, so 930 gives 38 px.
        int shadow_width = (int)(((float)bitmap.getWidth() / 334) * 4);

        int srcWidth = bitmap.getWidth() + shadow_width;
        int srcHeight = bitmap.getHeight() + (int)(((float)bitmap.getHeight() / 465) * 19);

        // With filtering off, scaling uses nearest-neighbour sampling.
        Bitmap scaled_spine_bitmap = Bitmap.createScaledBitmap(spine_bitmap, srcWidth, srcHeight, false);

        Bitmap newbitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbitmap);

        Drawable dr_bitmap = new BitmapDrawable(bitmap);
        // The cover keeps its own height and is drawn first. The scaled shadow is drawn over it,
        // filling the left strip and the extra space at the bottom.
        dr_bitmap.setBounds(shadow_width, 0, srcWidth, bitmap.getHeight());
        dr_bitmap.draw(canvas);

        Drawable dr_spine = new BitmapDrawable(scaled_spine_bitmap);
        dr_spine.setBounds(0, 0, srcWidth, srcHeight);
        dr_spine.draw(canvas);
        scaled_spine_bitmap.recycle();

        // The input bitmap is recycled, so callers must not use it after this call.
        bitmap.recycle();

        return newbitmap;
    }

    public static Bitmap AddBorder(Context context, Bitmap bitmap)
    {
        if (bitmap == null)
            return null;
        int srcWidth = bitmap.getWidth() + 0;
        int srcHeight = bitmap.getHeight() + 0;
        Bitmap newbitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbitmap);

        Drawable dr_bitmap = new BitmapDrawable(bitmap);
        dr_bitmap.setBounds(0, 0, srcWidth, srcHeight);
        dr_bitmap.draw(canvas);

        // The 1 px stroke is inset 1 px at the left and top and 2 px at the right and bottom.
        Rect targetRect = new Rect(1, 1, srcWidth - 2, srcHeight - 2);

        Paint targetPaint = new Paint();
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setStrokeWidth(1);
        targetPaint.setColor(Color.parseColor("#8b8b8b"));
        targetPaint.setAntiAlias(true);
        canvas.drawRect(targetRect, targetPaint);

        // The input is recycled. Only the returned copy is valid afterwards.
        bitmap.recycle();
        return newbitmap;
    }

    public static Bitmap AddBorderWithColor(Context context, Bitmap bitmap, String color)
    {
        if (bitmap == null)
            return null;
        int srcWidth = bitmap.getWidth() + 0;
        int srcHeight = bitmap.getHeight() + 0;
        Bitmap newbitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbitmap);

        Drawable dr_bitmap = new BitmapDrawable(bitmap);
        dr_bitmap.setBounds(0, 0, srcWidth, srcHeight);
        dr_bitmap.draw(canvas);

        Rect targetRect = new Rect(1, 1, srcWidth - 2, srcHeight - 2);

        Paint targetPaint = new Paint();
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setStrokeWidth(1);
        // Color.parseColor throws IllegalArgumentException for an unrecognized string. This
        // happens before the input is recycled.
        targetPaint.setColor(Color.parseColor(color));
        targetPaint.setAntiAlias(true);
        canvas.drawRect(targetRect, targetPaint);

        bitmap.recycle();
        return newbitmap;
    }

    // Draws the 8x8 cover shadow over the bitmap, shifted right by the shadow width
    public static Bitmap Add88CoverShadow(Context context, Bitmap bitmap, String csize)
    {
        Bitmap spine_bitmap;
        if (csize.equals("13") || csize.equals("14"))
            spine_bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.big_88_cover_shadow_black);
        else
            spine_bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.big_88_cover_shadow);

        // Same geometry and draw order as AddCoverShadow, with only the drawables differing.
        int shadow_width = (int)(((float)bitmap.getWidth() / 334) * 4);

        int srcWidth = bitmap.getWidth() + shadow_width;
        int srcHeight = bitmap.getHeight() + (int)(((float)bitmap.getHeight() / 465) * 19);

        Bitmap scaled_spine_bitmap = Bitmap.createScaledBitmap(spine_bitmap, srcWidth, srcHeight, false);

        Bitmap newbitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbitmap);

        Drawable dr_bitmap = new BitmapDrawable(bitmap);
        dr_bitmap.setBounds(shadow_width, 0, srcWidth, bitmap.getHeight());
        dr_bitmap.draw(canvas);

        Drawable dr_spine = new BitmapDrawable(scaled_spine_bitmap);
        dr_spine.setBounds(0, 0, srcWidth, srcHeight);
        dr_spine.draw(canvas);
        scaled_spine_bitmap.recycle();

        // The input bitmap is recycled here too.
        bitmap.recycle();

        return newbitmap;
    }

	/**
	 * Renders one template page: background, masked photos with optional borders, icons and text.
	 * It then composites the result onto a shadow or paper overlay and returns the new bitmap, or
	 * null on failure.
	 */
	public static final Bitmap getPhotoBookPage(Context context, 
			PhotoBook photoBook, PageTemplate pageTemplate, float compressRatio) {
		try {
			// Template units are divided by compressRatio to get output pixels. For example, 2000
			// wide at ratio 2 gives 1000. Every frame below is scaled by the same ratio, so the
			// ratio must stay as doubled here.
			int pageW = (int)(pageTemplate.getPageWidth()/compressRatio);
			int pageH = (int)(pageTemplate.getPageHeight()/compressRatio);
			// On out of memory, halve the resolution and try again (twice at most)
			Bitmap pageImage;
			try {
				pageImage = Bitmap.createBitmap(pageW, pageH, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				compressRatio *= 2;
				pageW = (int)(pageTemplate.getPageWidth()/compressRatio);
				pageH = (int)(pageTemplate.getPageHeight()/compressRatio);
				try {
					pageImage = Bitmap.createBitmap(pageW, pageH, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e2) {
					e2.printStackTrace();
					compressRatio *= 2;
					pageW = (int)(pageTemplate.getPageWidth()/compressRatio);
					pageH = (int)(pageTemplate.getPageHeight()/compressRatio);
					// A third OutOfMemoryError is an Error, not an Exception, so it is not caught
					// at 627 and leaves the method.
					pageImage = Bitmap.createBitmap(pageW, pageH, Bitmap.Config.ARGB_8888);
				}
			}

			Canvas pageCanvas = new Canvas(pageImage);

			String backgroundImageName = String.format("background/%s", 	
				pageTemplate.getBackgroundImageName());
			
			Drawable bgDrawable;

			BufferedInputStream bis = null;
			try {
				// Assets are used when the template is local, or when it has no border and its
				// page type is 0 or 2; every other case reads from the theme download directory.
				if (pageTemplate.mIsLocal == 1 || ((pageTemplate.mHasBorder || pageTemplate.mPageType != 0 && pageTemplate.mPageType != 2) == false)) {
					AssetManager am = context.getAssets();
					Log.e("load page background", backgroundImageName);
					InputStream is = am.open(backgroundImageName);
					bis = new BufferedInputStream(is);
					bgDrawable = new BitmapDrawable(bis);
				} else {
					String fileName = GlobalConst.THEME_DOWNLOAD_DIR
							+ backgroundImageName;
					Bitmap bgImage = loadImageFromFile(fileName, pageW, pageH);
					bgDrawable = new BitmapDrawable(bgImage);				
				}
			} catch (FileNotFoundException e) {
				// The theme resources are downloaded and the file is read again. If it is still
				// missing, the exception reaches the outer catch and the method returns null.
				String themeName = photoBook.m_sThemeName;
				String xmlUrl = pageTemplate.getXmlUrl();
				PageImageDownload downloader = new PageImageDownload(context, themeName, xmlUrl);
				downloader.downloadResource();

				String fileName = GlobalConst.THEME_DOWNLOAD_DIR
						+ backgroundImageName;
				Bitmap bgImage = loadImageFromFile(fileName, pageW, pageH);
				bgDrawable = new BitmapDrawable(bgImage);
			}
			
			bgDrawable.setBounds(0, 0, pageW, pageH);
			bgDrawable.draw(pageCanvas);
			
			// The background pixels are already on pageCanvas, so its bitmap is freed at once.
			if(((BitmapDrawable) bgDrawable).getBitmap() != null){
				((BitmapDrawable) bgDrawable).getBitmap().recycle();
			}
			if (bis != null){
				bis.close();
			}

			int i = 0;
			// i walks mPhotoList in step with the frames. mPhotoList needs at least as many
			// entries as mListImageFrame, otherwise get(i) throws and the method returns null.
			for (PageTemplate.ImageFrame imageFrame : pageTemplate.mListImageFrame) {

				String photoFileName = pageTemplate.mPhotoList.get(i).m_strFilePath;

				PhotoBookFile photoFile = pageTemplate.mPhotoList.get(i);
				Bitmap photoImage;
				BitmapDrawable photoDrawable;
				
				if(photoFile.mIsEdited) {

						PhotoBookFile pbf = photoFile;
						Utils.getSafeDecodeBitmapAndRotate(photoFileName, 800, pbf.m_nRotation);

						float x = imageFrame.x / compressRatio;
						float y = imageFrame.y / compressRatio;
						float w = imageFrame.width / compressRatio;
						float h = imageFrame.height / compressRatio;
						
						Bitmap bitmap = Utils.getSafeDecodeBitmapAndRotate(pbf.m_strFilePath, 800, pbf.m_nRotation);

						// fScale maps edit coordinates to decoded pixels. For example, a decoded
						// width of 800 over a span of 400 gives 2, and an mImageLeft of -50 then
						// gives a crop left of 100. A positive offset gives a negative start,
						// which is clamped to 0 below.
						float fScale = bitmap.getWidth() / (pbf.mImageRight - pbf.mImageLeft);
						int left = (int) (pbf.mImageLeft * fScale * -1f);
						int top = (int) (pbf.mImageTop * fScale * -1f);
						// Multiplying by compressRatio undoes the division at 122, so w2 is
						// imageFrame.width * fScale, in decoded pixels.
						int w2 = (int) (w * fScale * compressRatio);
						int h2 = (int) (fScale * h * compressRatio);
						if(left< 0 ) left = 0;
						if(top< 0 ) top = 0;
						// The crop width and height are cut back so the region never runs past the
						// right or bottom edge of the decoded bitmap.
						bitmap = Bitmap.createBitmap(bitmap, left, top, (left + w2 > bitmap.getWidth() ? bitmap.getWidth() - left : w2), (top + h2 > bitmap.getHeight() ? bitmap.getHeight() - top : h2));
						
						int maskID = pageTemplate.mPhotoList.get(i).maskType == 1 ? R.drawable.mask_ellips : R.drawable.mask_rect;
						Bitmap mask = ((BitmapDrawable)context.getResources().getDrawable(maskID)).getBitmap();
						

						// The mask is stretched to the cropped photo's size whatever its own size.
						Bitmap maskedImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas sourceCanvas = new Canvas(maskedImage);		
					
						int w3 = mask.getWidth();
						int h3 = mask.getHeight();		
						Rect maskRect = new Rect(0, 0, w3, h3);
							
						int w4 = bitmap.getWidth();
						int h4 = bitmap.getHeight();
						Rect maskedRect = new Rect(0, 0, w4, h4);					
						sourceCanvas.drawBitmap(mask, maskRect, maskedRect, null );
							
								
						Bitmap resultImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas resultCanvas = new Canvas(resultImage);
						Matrix m = new Matrix();
						Paint paint2 = new Paint();
						paint2.setAntiAlias(true);
						paint2.setFilterBitmap(true);
						paint2.setDither(true);
						paint2.setSubpixelText(true);
						// DST_IN keeps the photo's pixels only where the stretched mask has alpha,
						// scaled by that alpha, so an ellipse mask leaves transparent corners.
						paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));			
											
						resultCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						resultCanvas.drawBitmap(bitmap, m, null);
						resultCanvas.drawBitmap(maskedImage,0, 0, paint2);
			    
						photoDrawable = new BitmapDrawable(resultImage);
						if(pageTemplate.m_nBorderColorIdx>-1 && pageTemplate.mHasBorder) {
							int left2 = (int) x;
							if(left2< 0 ) left2 = 0;
							int y2 = (int) y;
							int top2 = y2 < 0 ? 0 : y2;
							int right2 = (int) (w + x);
							if(right2> pageW) right2 = pageW;
							// The photo is inset 4 px on each side. The border stroke at 194 is 4
							// wide and centred on a rect inset 2 px, so it covers exactly that 0
							// to 4 px gap.
							photoDrawable.setBounds(left2 + 4, top2 + 4, right2 - 4, (y2 + h > pageH ? pageH : (int) (y + h)) - 4);
						} else {
							photoDrawable.setBounds((int) x, (int) y, (int) (w + x), (int) (h + y));
						}

						photoDrawable.draw(pageCanvas);
						
						// Freed right after drawing; the pixels now live in pageImage.
						if(resultImage!=null)  resultImage.recycle();

						if(pageTemplate.m_nBorderColorIdx>-1 && pageTemplate.mHasBorder) {
							Paint boderPaint = new Paint();
							
							int left2 = (int) x;
							if(left2< 0 ) left2 = 0;
							int y2 = (int) y;
							int top2 = y2 < 0 ? 0 : y2;
							int right2 = (int) (w + x);
							if(right2> pageW) right2 = pageW;
							int bottom2 = y2 + h > pageH ? pageH : (int) (y + h);
							Rect r = new Rect(left2 + 2, top2 + 2, right2 - 2, bottom2 - 2);
							
							boderPaint.setStyle(Paint.Style.STROKE);
							boderPaint.setStrokeWidth(4);
							boderPaint.setColor(PhotoBookContents.BORDER_COLORS[pageTemplate.m_nBorderColorIdx]);
							boderPaint.setAntiAlias(true);
							if(pageTemplate.mPhotoList.get(i).maskType == 1) {
								RectF oval = new RectF(r);
								pageCanvas.drawOval(oval, boderPaint);
							} else {
								pageCanvas.drawRect(r, boderPaint);
							}
						}
				} else {
					// The frame is converted to page pixels and clamped to the page, so the bounds
					// never leave pageImage.
					int left = (int) (imageFrame.x / compressRatio);
					int top = (int) (imageFrame.y / compressRatio);
					int right = (int) ((imageFrame.x + imageFrame.width) / compressRatio);
					int bottom = (int) ((imageFrame.y + imageFrame.height) / compressRatio);
					if(left< 0 ) left = 0;
					if(top< 0 ) top = 0;
					if(right> pageW) right = pageW;
					if(bottom> pageH) bottom = pageH;

					if (pageTemplate.mHasBorder) {
						// The retry repeats the same decode. A second OutOfMemoryError leaves the
						// method uncaught.
						try {
							Resources res = context.getResources();
							Bitmap image = Utils.getSafeDecodeBitmapAndRotate(photoFileName, 400, pageTemplate.mPhotoList.get(i).m_nRotation);
							photoDrawable = new BitmapDrawable(res, image);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							Resources res = context.getResources();
							Bitmap image = Utils.getSafeDecodeBitmapAndRotate(photoFileName, 400, pageTemplate.mPhotoList.get(i).m_nRotation);
							photoDrawable = new BitmapDrawable(res, image);
						}
						photoImage = photoDrawable.getBitmap();
						if (photoImage != null) {
							// Crop the photo to the aspect ratio of the frame, centered
							float y0 = photoImage.getHeight();
							float y1 = bottom - top;
							float yScale = y0/y1;
							float x0 = photoImage.getWidth();
							float x1 = right - left;
							float xScale = x0/x1;
							if(xScale > yScale) {
								float imageWidth = photoImage.getWidth();
								float nWidth = x1 * yScale;
								photoImage = Bitmap.createBitmap(photoImage, (int)((imageWidth - nWidth)/2), 0, (int) nWidth, photoImage.getHeight());
								photoDrawable = new BitmapDrawable(photoImage);
							} else {
								float imageHeight = photoImage.getHeight();
								float nHeight = y1 * xScale;
								photoImage = Bitmap.createBitmap(photoImage, 0, (int)((imageHeight - nHeight)/2), photoImage.getWidth(), (int) nHeight);
								photoDrawable = new BitmapDrawable(photoImage);							
							}
						}
					}
					else {
						// This is the frame's height-to-width ratio, passed with width 1.0 as the
						// crop aspect.
						float h = imageFrame.height / imageFrame.width;
						try {
							Resources res = context.getResources();
							Bitmap image = Utils.getSafeDecodeBitmapAndRotateAndCrop(photoFileName, 500, pageTemplate.mPhotoList.get(i).m_nRotation, 1.0f, h);
							photoDrawable = new BitmapDrawable(res, image);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							Resources res = context.getResources();
							Bitmap image = Utils.getSafeDecodeBitmapAndRotateAndCrop(photoFileName, 500, pageTemplate.mPhotoList.get(i).m_nRotation, 1.0f, h);
							photoDrawable = new BitmapDrawable(res, image);
						}
						photoImage = photoDrawable.getBitmap();
					}
					
					int id = pageTemplate.mPhotoList.get(i).maskType == 1 ? R.drawable.mask_ellips : R.drawable.mask_rect;
					Bitmap mask = ((BitmapDrawable)context.getResources().getDrawable(id)).getBitmap();
					
					Bitmap maskedImage = Bitmap.createBitmap(photoImage.getWidth(), photoImage.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas sourceCanvas = new Canvas(maskedImage);		
				
					int w = mask.getWidth();
					int h = mask.getHeight();		
					Rect maskRect = new Rect(0, 0, w, h);
						
					int w2 = photoImage.getWidth();
					int h2 = photoImage.getHeight();
					Rect maskedRect = new Rect(0, 0, w2, h2);					
					sourceCanvas.drawBitmap(mask, maskRect, maskedRect, null );
							
							
					Bitmap resultImage = Bitmap.createBitmap(photoImage.getWidth(), photoImage.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas resultCanvas = new Canvas(resultImage);
					Matrix m = new Matrix();
					Paint paint2 = new Paint();
					paint2.setAntiAlias(true);
					paint2.setFilterBitmap(true);
					paint2.setDither(true);
					paint2.setSubpixelText(true);
					paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));			
											
					resultCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					resultCanvas.drawBitmap(photoImage, m, null);
					resultCanvas.drawBitmap(maskedImage,0, 0, paint2);
			    
					photoDrawable = new BitmapDrawable(resultImage);
					if(pageTemplate.m_nBorderColorIdx>-1 && pageTemplate.mHasBorder) {
						photoDrawable.setBounds(left + 4, top + 4, right - 4, bottom - 4);
					} else {
						photoDrawable.setBounds(left, top, right, bottom);
					}

					photoDrawable.draw(pageCanvas);
					
					if(resultImage!=null) resultImage.recycle();

					if(pageTemplate.m_nBorderColorIdx>-1 && pageTemplate.mHasBorder) {
						Paint boderPaint = new Paint();
						
						if(left< 0 ) left = 0;
						if(top< 0 ) top = 0;
						if(right> pageW) right = pageW;
						// left, top and right were already clamped at 212-214. The only change
						// here is the 2 px inset on the bottom, matching the rect at 194.
						bottom -= 2;
						Rect r = new Rect(left + 2, top + 2, right - 2, bottom);
						
						boderPaint.setStyle(Paint.Style.STROKE);
						boderPaint.setStrokeWidth(4);
						boderPaint.setColor(PhotoBookContents.BORDER_COLORS[pageTemplate.m_nBorderColorIdx]);
						boderPaint.setAntiAlias(true);
						if(pageTemplate.mPhotoList.get(i).maskType == 1) {
							RectF oval = new RectF(r);
							pageCanvas.drawOval(oval, boderPaint);
						} else {
							pageCanvas.drawRect(r, boderPaint);
						}
					}
				}
				i++;
			}

			for (PageTemplate.IconFrame iconFrame : pageTemplate.mListIconFrame) {
				Drawable iconDrawable;
				int left, top, right, bottom;
				try {
					left = (int) (iconFrame.x / compressRatio);
					top = (int) (iconFrame.y / compressRatio);
					right = (int) ((iconFrame.x + iconFrame.width) / compressRatio);
					bottom = (int) ((iconFrame.y + iconFrame.height) / compressRatio);
					
					boolean ismaker = false;
					// This one icon is always read from assets, whatever mIsLocal says.
					if(iconFrame.filename.equals("ico_01_107.png")) ismaker = true;
					if (ismaker || pageTemplate.mIsLocal == 1) {
						AssetManager am = context.getAssets();
						InputStream is = am.open("background/" + iconFrame.filename);
						BufferedInputStream bis2 = new BufferedInputStream(is);
						iconDrawable = new BitmapDrawable(bis2);
					} else {
						try {
							String fileName = GlobalConst.THEME_DOWNLOAD_DIR + "background/" + iconFrame.filename;
							FileInputStream is = new FileInputStream(fileName);
							iconDrawable = new BitmapDrawable(is);
						} catch (FileNotFoundException e) {
							String themeName = photoBook.m_sThemeName;
							String xmlUrl = pageTemplate.getXmlUrl();
							PageImageDownload downloader = new PageImageDownload(context, themeName, xmlUrl);
							downloader.downloadResource();
							String fileName = GlobalConst.THEME_DOWNLOAD_DIR + "background/" + iconFrame.filename;
							FileInputStream is = new FileInputStream(fileName);
							iconDrawable = new BitmapDrawable(is);
						} catch (OutOfMemoryError ep) {
							ep.printStackTrace();
							continue;
						}	
					}
					
					try {
						iconDrawable.setBounds(left, top, right, bottom);
						iconDrawable.draw(pageCanvas);

						if(((BitmapDrawable) iconDrawable).getBitmap() != null){
							((BitmapDrawable) iconDrawable).getBitmap().recycle();
						}
					} catch(Exception ex) {	
						Log.e("Load icon error", "s_" + iconFrame.filename);
						ex.printStackTrace();
					}
				}
				catch (Exception e) {
					Log.e("Load icon error", "s_" + iconFrame.filename);
					e.printStackTrace();				
				}
			}

			// Draw the text frames
			Bitmap bitmapText = null;
			Drawable drawText;

			for (PageTemplate.TextFrame textFrame : pageTemplate.mListTextFrame) {
				// 날자와 시간은 표시 하고 있을 떄만 표시 한다.
				if (textFrame.mTextKind == 10
						|| textFrame.mTextKind == 3 || textFrame.mTextKind == 4) {
					if (pageTemplate.viewDate == 0)
						continue;
				}

				float fWidth = 0, fHeight = 0, fX = 0, fY = 0;
				String text = "";
				int nFontSize = 18;
				int r = 0, g = 0, b = 0;
				String fontName = "nanumgothic";
				Paint.Align textAlign;
				
				fWidth = textFrame.width;
				fHeight = textFrame.height;
				fX = textFrame.x;
				fY = textFrame.y;
				text = textFrame.text;
				nFontSize = textFrame.mFontSize;
				r = textFrame.colorR;
				g = textFrame.colorG;
				b = textFrame.colorB;
				textAlign = textFrame.mTextAlign;

				// Types 5 and 6 take the book title, 7 the book content and 8 today's date. The
				// value is written back into textFrame.text, so the template is changed. Types 7,
				// 8 and 11 keep the "nanumgothic" font.
				switch (textFrame.mTextType) {
				case 5:
				case 6:
					text = photoBook.m_sPhotoBookTitle;
					textFrame.text = text;
					fontName = textFrame.mFontName;
					break;
				case 7:
					text = photoBook.m_sPhotoBookContent; 
					textFrame.text = text;
					Log.w("GlobalFunction", "GlobalConst.TEXT_TYPE_AUTHOR"+text);
					break;					
				case 8:
					text = getDateString(new Date());
					textFrame.text = text;
					break;
				case 11:
					break;
				default:
					fontName = textFrame.mFontName;
					break;
				}

				int color = Color.rgb(r, g, b);

				// The text is wrapped to the frame width before rendering, and the wrapped text is
				// what gets drawn.
				text = getReLineText(context, text, fontName,
						color, nFontSize, fWidth, fHeight, textAlign);
				bitmapText = getFontTextBitmap(context, text, fontName, 
						color, nFontSize, fWidth, fHeight, textAlign);

				// dValign is added after dividing by compressRatio, so it is in output pixels, not
				// template units.
				float dValign = 0;
				if(textFrame.mVerticalAlign.equals("middle")) {
					dValign = 18f;					
				} else if (textFrame.mVerticalAlign.equals("bottom")) {
					dValign = 0;
				}
				
				// Vertical title: rotate the rendered text by 90 degrees
				if(textFrame.mTextType == 6) {
					Matrix m = new Matrix();
					m.postRotate(90);
					Bitmap bitmapText90 = Bitmap.createBitmap(bitmapText, 0, 0, bitmapText.getWidth(), bitmapText.getHeight(),
							m, true);
					bitmapText.recycle();
					bitmapText =  bitmapText90;
				}
				drawText = new BitmapDrawable(bitmapText);
				if(textFrame.mTextType == 6) {
					// Width and height are swapped around the frame centre. Example: a 100x20
					// frame at 0,0 gives x 36..56 and y -40..60 before scaling.
					float x1 = fWidth/2 + fX;
					float y1 = fHeight/2 + fY;
					drawText.setBounds((int) ((x1-fHeight/2-4)/compressRatio), (int) ((y1-fWidth/2)/compressRatio),
							(int) ((x1+fHeight/2-4)/compressRatio), (int) ((y1+fWidth/2 )/compressRatio));
				} else {
					// The bottom edge follows the rendered bitmap's height, not the frame height.
					drawText.setBounds((int) (fX/compressRatio), (int) (fY/compressRatio+dValign),
							(int) (fX/compressRatio + fWidth/compressRatio), (int) (fY/compressRatio + bitmapText.getHeight()/compressRatio + dValign));
				}
				drawText.draw(pageCanvas);
				bitmapText.recycle();

			}

			// The page is drawn offset by translate_x/translate_y inside a larger canvas, and the
			// shadow or paper overlay is stretched over the whole canvas. Example, page type 1
			// with a 1194x834 page: translate 4,4, page drawn to 1198x838, output 1200x850.
			int translate_x, translate_y, page_right, page_bottom, output_width, output_height;
			// Page type 1 reads mCoverType from the template. Other page types read m_nCoverType
			// from the book.
			if (pageTemplate.mPageType == 1)
			{
				if (pageTemplate.mCoverType != 3 &&
						pageTemplate.mCoverType != 5 && 
						pageTemplate.mCoverType != 8 &&
						pageTemplate.mCoverType != 6)
				{
					translate_x = (int) (((float)pageImage.getWidth() / 597f) * 2);
					translate_y = (int) (((float)pageImage.getHeight() / 417f) * 2);

					page_right = pageImage.getWidth() + translate_x;
					page_bottom = pageImage.getHeight() + translate_y;
					output_width = (int) (((float)pageImage.getWidth() / 597f) * 1) + page_right;
					output_height = (int) (((float)pageImage.getHeight() / 417f) * 6) + page_bottom;
					
					bitmapText = Utils.zoomBitmapFromResource(context, R.drawable.photobook_cover_shadow, output_width,
							output_height);
				}
				else
				{
					translate_x = (int) (((float)pageImage.getWidth() / 597f) * 2);
					translate_y = 0;

					page_right = pageImage.getWidth() + translate_x;
					page_bottom = pageImage.getHeight() + translate_y;
					output_width = (int) (((float)pageImage.getWidth() / 804f) * 1) + page_right;
					output_height = (int) (((float)pageImage.getHeight() / 458f) * 3) + page_bottom;
				 
					bitmapText = Utils.zoomBitmapFromResource(context, R.drawable.photobook_cover_88_shadow, output_width,
							output_height);
				}
			}
			else
			{
				if (photoBook.m_nCoverType == 2)
				{
					translate_x = (int) (((float)pageImage.getWidth() / 637f) * 22);
					translate_y = (int) (((float)pageImage.getHeight() / 437f) * 11);
					page_right = pageImage.getWidth() + translate_x;
					page_bottom = pageImage.getHeight() + translate_y;
					output_width = (int) (((float)pageImage.getWidth() / 637f) * 26) + page_right;
					output_height = (int) (((float)pageImage.getHeight() / 437f) * 19) + page_bottom;
				}
				else if (photoBook.m_nCoverType == 7 ||
						photoBook.m_nCoverType == 1 ||
						photoBook.m_nCoverType == 9 ||
						photoBook.m_nCoverType == 4)
				{
					translate_x = (int) (((float)pageImage.getWidth() / 597f) * 2);
					translate_y = (int) (((float)pageImage.getHeight() / 417f) * 1);
					page_right = pageImage.getWidth() + translate_x;
					page_bottom = pageImage.getHeight() + translate_y;
					output_width = (int) (((float)pageImage.getWidth() / 597f) * 1) + page_right;
					output_height = (int) (((float)pageImage.getHeight() / 417f) * 6) + page_bottom;
				}
				else if (photoBook.m_nCoverType == 6 ||
						photoBook.m_nCoverType == 3 || 
						photoBook.m_nCoverType == 5 || 
						photoBook.m_nCoverType == 8)
				{
					translate_x = (int) (((float)pageImage.getWidth() / 844f) * 22);
					translate_y = (int) (((float)pageImage.getHeight() / 427f) * 13);
					page_right = pageImage.getWidth() + translate_x;
					page_bottom = pageImage.getHeight() + translate_y;
					output_width = (int) (((float)pageImage.getWidth() / 844f) * 22) + page_right;
					output_height = (int) (((float)pageImage.getHeight() / 427f) * 14) + page_bottom;
				}
				else
				{
					// Cover types not listed leave every size at 0. createBitmap then throws
					// IllegalArgumentException, and the method returns null from the outer catch.
					translate_x = 0;
					translate_y = 0;
					page_right = 0;
					page_bottom = 0;
					output_width = 0;
					output_height = 0;
				}

				if (photoBook.m_nCoverType == 2 ||
						photoBook.m_nCoverType == 3 ||
						photoBook.m_nCoverType == 5 ||
						photoBook.m_nCoverType == 8 ||
						photoBook.m_nCoverType == 6)
				{
					String paperFileName;
					if(photoBook.m_nCoverType == 2)
						paperFileName = String.format("shadow/photobook_paper_shadow_app%s.png", ((PhotoBookPage) photoBook.m_vtPageList.get(0)).mThemeName);
					else
						paperFileName = String.format("shadow/photobook_paper_88_shadow_app%s.png", ((PhotoBookPage) photoBook.m_vtPageList.get(0)).mThemeName);
						
					Drawable drawPaper;
					try {
						if(((PhotoBookPage) photoBook.m_vtPageList.get(0)).mIsLocal == 1) {
							AssetManager am = context.getAssets();
							InputStream is = am.open("photobook/" + paperFileName);
							BufferedInputStream bis2 = new BufferedInputStream(is);
							drawPaper = new BitmapDrawable(bis2);                    		
						} else {
							String fileName = GlobalConst.THEME_DOWNLOAD_DIR + paperFileName;
							FileInputStream is = new FileInputStream(fileName);
							drawPaper = new BitmapDrawable(is);
						}
					} catch (IOException e) {
						e.printStackTrace();
						drawPaper = null;
					}

					bitmapText = ((BitmapDrawable) drawPaper).getBitmap();
				}
				else
				{
					try {
						bitmapText = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.photobook_paper_shadow);
					} catch (OutOfMemoryError e) {
						bitmapText = null;
					}
				}
			}

			// On out of memory, halve the composite size once and try again
			Bitmap COMPOSITE_TEMP_IMAGE;
			// All geometry is halved together so the page keeps its place inside the overlay.
			try {
				COMPOSITE_TEMP_IMAGE = Bitmap.createBitmap(output_width, output_height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				output_width /= 2;
				output_height /= 2;
				translate_x /= 2;
				translate_y /= 2;
				page_right /= 2;
				page_bottom /= 2;
				COMPOSITE_TEMP_IMAGE = Bitmap.createBitmap(output_width, output_height, Bitmap.Config.ARGB_8888);
			}
			Canvas composite_canvas = new Canvas(COMPOSITE_TEMP_IMAGE);

			Drawable composite_drawble;
		    
			composite_drawble = new BitmapDrawable(pageImage);
			composite_drawble.setBounds(translate_x, translate_y, page_right, page_bottom);
			composite_drawble.draw(composite_canvas);

			if (bitmapText != null)
			{
				Drawable overlayDrawable = new BitmapDrawable(bitmapText);
				overlayDrawable.setBounds(0, 0, output_width, output_height);
				overlayDrawable.draw(composite_canvas);
			}

			// pageImage is freed too. The caller gets only the composite.
			if (bitmapText != null)
				bitmapText.recycle();
			if (pageImage != null)
				pageImage.recycle();
			return COMPOSITE_TEMP_IMAGE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	

    /**
     * Renders the cover spread at 1/fPageScale of template size, then returns only the right-hand
     * page. Any Exception that escapes the inner handlers makes it return null, so callers must
     * handle null.
     */
    public static final Bitmap getNewPhotoBookCoverPage(Context context, PhotoBookInfo photoBookInfo, NewPhotoBookPageTemplate m_pPageTemplate, float fPageScale) {

        int nTitleFrameIndex = -1;
        for (int i = 0; i < m_pPageTemplate.mListTextFrame.size(); i++) {
            if (m_pPageTemplate.mListTextFrame.get(i).mTextType == 5) {
                nTitleFrameIndex = i;
                break;
            }
        }

        // Width is divided by the scale here and height only when the bitmap is made. A 2000x1000
        // template at scale 2 gives a 1000x500 canvas.
        float fPageWidth   = m_pPageTemplate.getPageWidth() / fPageScale;
        float fPageHeight  = m_pPageTemplate.getPageHeight();

        Bitmap pageImage = null;
        // Holds the drawable loaded last; the icon loops recycle its bitmap
        Drawable resultImage = null;

        try {
            pageImage =  Bitmap.createBitmap((int)fPageWidth, (int)(fPageHeight/fPageScale), Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(pageImage);


            String backgroundName = m_pPageTemplate.getBackgroundImageName();
            try {
                String path = GlobalConst.PHOTOBOOK_BACKGROUND_PATH + backgroundName;
                File file = new File(path);
                if (file.exists()) {

                    // The background is stretched over the whole canvas. If it is missing, the
                    // page is drawn without one.
                    resultImage = new BitmapDrawable(new FileInputStream(GlobalConst.PHOTOBOOK_BACKGROUND_PATH + backgroundName));
                    resultImage.setBounds(0, 0, (int)fPageWidth, (int)(fPageHeight/fPageScale));
                    resultImage.draw(c);
                }
            } catch (FileNotFoundException e) {
                // a missing background is skipped
            }

            // Draw Background Icon
            for (int i = 0; i < m_pPageTemplate.mListBackgroundIconFrame.size(); i++) {
                try {
                    NewPhotoBookPageTemplate.IconFrame iconFrame = m_pPageTemplate.mListBackgroundIconFrame.get(i);

                    String strFileName = "";
                    // Template coordinates are divided by the scale and truncated, so an icon at x
                    // 101 with scale 2 starts at pixel 50.
                    int left = (int)( iconFrame.x / fPageScale );
                    int top = (int) ( iconFrame.y / fPageScale );
                    int right = (int) ((iconFrame.x + iconFrame.width) / fPageScale);
                    int bottom = (int) ((iconFrame.y + iconFrame.height) / fPageScale);

                    try {
                        strFileName = GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename;
                        File file = new File(strFileName);
                        if (file.exists()) {
                            resultImage = new BitmapDrawable(new FileInputStream(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename));
                            resultImage.setBounds(left, top, right, bottom);
                            resultImage.draw(c);
                        }

                    } catch (FileNotFoundException e) {
                    }

                    // Once drawn, the icon's pixels are in pageImage, so its bitmap is released
                    // straight away to keep memory down across many icons.
                    if (resultImage != null && ((BitmapDrawable) resultImage).getBitmap() != null) {
                        ((BitmapDrawable) resultImage).getBitmap().recycle();
                    }


                } catch (RuntimeException re){
                    // A failure on one icon is logged and the loop goes on, so one bad file does
                    // not lose the page. OutOfMemoryError is only printed.
                    Log.e("Load icon error", m_pPageTemplate.mListBackgroundIconFrame.get(i).filename);
                    re.printStackTrace();
                } catch (Exception e){
                    Log.e("Load icon error", m_pPageTemplate.mListBackgroundIconFrame.get(i).filename);
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                }

            }

            // Draw Layout Icon
            for (int i = 0; i < m_pPageTemplate.mListLayoutIconFrame.size(); i++) {
                // Layout and deco icons whose id contains "low" go under the photos. Those with
                // "high" are drawn after the photos and before the text, and icons with neither
                // are never drawn. Background icons are all drawn first.
                if (!m_pPageTemplate.mListLayoutIconFrame.get(i).id.contains("low")) {
                    continue;
                }

                try {
                    NewPhotoBookPageTemplate.IconFrame iconFrame = m_pPageTemplate.mListLayoutIconFrame.get(i);

                    String strFileName = "";
                    int left = (int)( iconFrame.x / fPageScale );
                    int top = (int) ( iconFrame.y / fPageScale );
                    int right = (int) ((iconFrame.x + iconFrame.width) / fPageScale);
                    int bottom = (int) ((iconFrame.y + iconFrame.height) / fPageScale);

                    try {
                        strFileName = GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename;
                        File file = new File(strFileName);
                        if (file.exists()) {
                            resultImage = new BitmapDrawable(new FileInputStream(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename));
                            resultImage.setBounds(left, top, right, bottom);
                            resultImage.draw(c);
                        }

                    } catch (FileNotFoundException e) {
                    }

                    if (resultImage != null && ((BitmapDrawable) resultImage).getBitmap() != null) {
                        ((BitmapDrawable) resultImage).getBitmap().recycle();
                    }


                } catch (RuntimeException re){
                    Log.e("Load icon error", m_pPageTemplate.mListLayoutIconFrame.get(i).filename);
                    re.printStackTrace();
                } catch (Exception e){
                    Log.e("Load icon error", m_pPageTemplate.mListLayoutIconFrame.get(i).filename);
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                }

            }

            // Draw Deco Icon
            for (int i = 0; i < m_pPageTemplate.mListDecoIconFrame.size(); i++) {
                if (!m_pPageTemplate.mListDecoIconFrame.get(i).id.contains("low")) {
                    continue;
                }

                try {
                    NewPhotoBookPageTemplate.IconFrame iconFrame = m_pPageTemplate.mListDecoIconFrame.get(i);

                    String strFileName = "";
                    int left = (int)( iconFrame.x / fPageScale );
                    int top = (int) ( iconFrame.y / fPageScale );
                    int right = (int) ((iconFrame.x + iconFrame.width) / fPageScale);
                    int bottom = (int) ((iconFrame.y + iconFrame.height) / fPageScale);

                    try {
                        strFileName = GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename;
                        File file = new File(strFileName);
                        if (file.exists()) {
                            resultImage = new BitmapDrawable(new FileInputStream(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename));
                            resultImage.setBounds(left, top, right, bottom);
                            resultImage.draw(c);
                        }

                    } catch (FileNotFoundException e) {
                    }

                    if (resultImage != null && ((BitmapDrawable) resultImage).getBitmap() != null) {
                        ((BitmapDrawable) resultImage).getBitmap().recycle();
                    }


                } catch (RuntimeException re){
                    Log.e("Load icon error", m_pPageTemplate.mListDecoIconFrame.get(i).filename);
                    re.printStackTrace();
                } catch (Exception e){
                    Log.e("Load icon error", m_pPageTemplate.mListDecoIconFrame.get(i).filename);
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                }

            }

            // Photos, masked and optionally bordered
            for (int i = 0; i < m_pPageTemplate.mListImageFrame.size(); i++) {


                float x = 98, y = 79, w = 154, h = 153;
                NewPhotoBookPageTemplate.ImageFrame imgframe = m_pPageTemplate.mListImageFrame.get(i);
                if(imgframe != null) {
                    x = imgframe.x / fPageScale;
                    y = imgframe.y / fPageScale;
                    w = imgframe.width / fPageScale;
                    h = imgframe.height / fPageScale;
                }
                String filePath = "";

                // Photos pair with image frames by index. A missing or null photo leaves filePath
                // empty, and that frame is skipped.
                if (m_pPageTemplate.mPhotoList.size() > i) {
                    if( m_pPageTemplate.mPhotoList.get(i) != null)
                        filePath = m_pPageTemplate.mPhotoList.get(i).m_strFilePath;
                }


                if (imgframe != null && !filePath.equals("")) {
                    Bitmap bitmap = null;
                    PhotoBookFile pbfile = m_pPageTemplate.mPhotoList.get(i);
                    // There are three crop sources. A hand-edited photo uses its on-screen view
                    // rectangle. An auto-edited photo uses mAutoEditInfo. Any other photo is
                    // centre-cropped to the frame's aspect.
                    if(pbfile != null && pbfile.mIsEdited) {

                        Bitmap rotated = Utils.getSafeDecodeBitmapAndRotate(filePath, 1024, pbfile.m_nRotation);

                        // fRatio maps view units to decoded pixels. With a decoded width of 1024
                        // and a view width of 512, fRatio is 2, so a frame at x 100 over an image
                        // left of 50 starts at pixel 100.
                        float fViewWidth = pbfile.mImageRight - pbfile.mImageLeft;
                        float fRatio = rotated.getWidth() / fViewWidth;

                        int ix = (int)((imgframe.x - pbfile.mImageLeft) * fRatio);
                        int iy = (int)((imgframe.y - pbfile.mImageTop) * fRatio);
                        int iw = (int)(imgframe.width * fRatio);
                        int ih = (int)(imgframe.height * fRatio);

                        // Clamping keeps the region inside the decoded bitmap, which
                        // Bitmap.createBitmap requires. For width 1024, ix 900 and iw 300, iw
                        // becomes 124.
                        if (ix < 0)
                            ix = 0;
                        if (iy < 0)
                            iy = 0;

                        if (ix + iw > rotated.getWidth())
                            iw = rotated.getWidth() - ix;

                        if (iy + ih > rotated.getHeight())
                            ih = rotated.getHeight() - iy;

                        bitmap = Bitmap.createBitmap(rotated, ix, iy, iw, ih);
                    }
                    else if(pbfile != null && pbfile.mIsAutoEdited){
                        Bitmap rotated = Utils.getSafeDecodeBitmapAndRotate(filePath, 1024, pbfile.m_nRotation);

                        float fViewWidth = 0.0f;
                        // A 90 or 270 degree rotation swaps the sides, so the rotated bitmap's
                        // width matches the stored height.
                        if(pbfile.m_nRotation % 180 == 0){
                            fViewWidth = pbfile.m_Width;
                        }
                        else{
                            fViewWidth = pbfile.m_Height;
                        }


                        float fRatio = rotated.getWidth() / fViewWidth;

                        int ix = (int) (pbfile.mAutoEditInfo.mLeft * fRatio);
                        int iy = (int) (pbfile.mAutoEditInfo.mTop * fRatio);
                        int iw = (int) ((pbfile.mAutoEditInfo.mRight - pbfile.mAutoEditInfo.mLeft) * fRatio);
                        int ih = (int) ((pbfile.mAutoEditInfo.mBottom - pbfile.mAutoEditInfo.mTop) * fRatio);

                        if (ix < 0)
                            ix = 0;
                        if (iy < 0)
                            iy = 0;

                        if (ix + iw > rotated.getWidth())
                            iw = rotated.getWidth() - ix;

                        if (iy + ih > rotated.getHeight())
                            ih = rotated.getHeight() - iy;

                        bitmap = Bitmap.createBitmap(rotated, ix, iy, iw, ih);

                    }
                    else {

                        // The frame's height-to-width ratio is passed as the crop aspect. A
                        // 200x100 frame gives 0.5.
                        float alpha = h / w;

                        Resources resources = context.getResources();
                        bitmap = new BitmapDrawable(resources, Utils.getSafeDecodeBitmapAndRotateAndCrop(filePath, 1024, pbfile.m_nRotation, 1.0f, alpha)).getBitmap();

                    }


                    final Paint paint = new Paint();
                    final Paint paint2 = new Paint();

                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);
                    paint.setSubpixelText(true);
                    // DST_IN keeps the photo pixels only where the mask is opaque, scaled by the
                    // mask's alpha.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                    paint2.setAntiAlias(true);
                    paint2.setFilterBitmap(true);
                    paint2.setDither(true);
                    paint2.setSubpixelText(true);

                    // A maskType outside 0..5 falls back to the plain rectangle mask.
                    int maskId = R.drawable.mask_rect;

                    if(m_pPageTemplate.mPhotoList.get(i).maskType == 0)
                        maskId = R.drawable.mask_rect;
                    else if(m_pPageTemplate.mPhotoList.get(i).maskType == 1)
                        maskId = R.drawable.mask_ellips;
                    else if(m_pPageTemplate.mPhotoList.get(i).maskType == 2)
                        maskId = R.drawable.mask_star;
                    else if(m_pPageTemplate.mPhotoList.get(i).maskType == 3)
                        maskId = R.drawable.mask_trangle;
                    else if(m_pPageTemplate.mPhotoList.get(i).maskType == 4)
                        maskId = R.drawable.mask_rect2;
                    else if(m_pPageTemplate.mPhotoList.get(i).maskType == 5)
                        maskId = R.drawable.mask_rect3;



                    Bitmap maskBitmap = ((BitmapDrawable) context.getResources().getDrawable(maskId)).getBitmap();


                    int maskwidth = maskBitmap.getWidth();
                    int maskheight = maskBitmap.getHeight();
                    Rect maskRect = new Rect(0, 0, maskwidth, maskheight);

                    int photowidth = bitmap.getWidth();
                    int photoheight = bitmap.getHeight();
                    Rect photoRect = new Rect(0, 0, photowidth, photoheight);

                    // The order matters: clear, then draw the photo, then draw the mask with
                    // DST_IN. Drawing the mask first would leave nothing for DST_IN to keep.
                    Bitmap screenBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(screenBitmap);

                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    canvas.drawBitmap(bitmap, 0, 0, null);

                    // The mask is stretched to the photo's size whatever its own aspect ratio, so
                    // its shape follows the crop.
                    canvas.drawBitmap(maskBitmap, maskRect, photoRect, paint);


                    resultImage = new BitmapDrawable(screenBitmap);
                    // With a border colour, the photo is inset by 4 on every side. The 4-wide
                    // stroke is centred 2 inside the frame, so it covers 0..4 and meets the photo
                    // edge.
                    if(pbfile.m_nBorderColorIdx > -1){
                        resultImage.setBounds((int) (x+4), (int) (y+4), (int) (w + x - 4) , (int) (h + y - 4) );
                    }
                    else
                        resultImage.setBounds((int) x, (int) y, (int) (w + x), (int) (h + y));
                    resultImage.draw(c);

                    // Only the cropped source is released here; screenBitmap stays referenced by
                    // resultImage after drawing.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                    // The border is drawn only for photos edited by hand, although the inset above
                    // applies whenever a colour index is set.
                    if (pbfile != null && pbfile.mIsEdited && pbfile.m_nBorderColorIdx > -1) {
                        Paint borderPaint = new Paint();
                        Rect borderRect = new Rect((int) x + 2, (int) y + 2, (int) (x + w) - 2, (int) (y + h) - 2);
                        borderPaint.setStyle(Paint.Style.STROKE);
                        borderPaint.setStrokeWidth(4);
                        // m_nBorderColorIdx must be a valid index into BORDER_COLORS, or this
                        // throws and the whole page returns null.
                        borderPaint.setColor(PhotoBookContents.BORDER_COLORS[pbfile.m_nBorderColorIdx]);
                        borderPaint.setAntiAlias(true);
                        // Only the ellipse mask gets an oval border; every other mask shape gets a
                        // rectangle.
                        if (m_pPageTemplate.mPhotoList.get(i).maskType == 1) {
                            c.drawOval(new RectF(borderRect), borderPaint);
                        } else {
                            c.drawRect(borderRect, borderPaint);
                        }
                    }
                }
            }


            final Paint paint = new Paint();
            Typeface type = GlobalFunction.createFontTypeFace(photoBookInfo.m_sFontPath, context);

            paint.setTypeface(type);
            paint.setStrokeWidth(1.0f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            // Draw Layout Icon

            for (int i = 0; i < m_pPageTemplate.mListLayoutIconFrame.size(); i++) {

                if (!m_pPageTemplate.mListLayoutIconFrame.get(i).id.contains("high")) {
                    continue;
                }

                try {
                    NewPhotoBookPageTemplate.IconFrame iconFrame = m_pPageTemplate.mListLayoutIconFrame.get(i);

                    String strFileName = "";
                    int left = (int)( iconFrame.x / fPageScale );
                    int top = (int) ( iconFrame.y / fPageScale );
                    int right = (int) ((iconFrame.x + iconFrame.width) / fPageScale);
                    int bottom = (int) ((iconFrame.y + iconFrame.height) / fPageScale);

                    try {

                        strFileName = GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename;
                        File file = new File(strFileName);
                        if (file.exists()) {
                            resultImage = new BitmapDrawable(new FileInputStream(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename));
                            resultImage.setBounds(left, top, right, bottom);
                            resultImage.draw(c);
                        }

                    } catch (FileNotFoundException e) {

                    }

                    if (resultImage != null && ((BitmapDrawable) resultImage).getBitmap() != null) {
                        ((BitmapDrawable) resultImage).getBitmap().recycle();
                    }


                } catch (RuntimeException re){
                    Log.e("Load icon error", m_pPageTemplate.mListLayoutIconFrame.get(i).filename);
                    re.printStackTrace();
                } catch (Exception e){
                    Log.e("Load icon error", m_pPageTemplate.mListLayoutIconFrame.get(i).filename);
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                }

            }

            // Draw Deco Icon
            for (int i = 0; i < m_pPageTemplate.mListDecoIconFrame.size(); i++) {
                if (!m_pPageTemplate.mListDecoIconFrame.get(i).id.contains("high")) {
                    continue;
                }

                try {
                    NewPhotoBookPageTemplate.IconFrame iconFrame = m_pPageTemplate.mListDecoIconFrame.get(i);

                    String strFileName = "";
                    int left = (int)( iconFrame.x / fPageScale );
                    int top = (int) ( iconFrame.y / fPageScale );
                    int right = (int) ((iconFrame.x + iconFrame.width) / fPageScale);
                    int bottom = (int) ((iconFrame.y + iconFrame.height) / fPageScale);

                    try {

                        strFileName = GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename;
                        File file = new File(strFileName);
                        if (file.exists()) {
                            resultImage = new BitmapDrawable(new FileInputStream(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename));
                            resultImage.setBounds(left, top, right, bottom);
                            resultImage.draw(c);
                        }
                    } catch (FileNotFoundException e) {
                    }

                    if (resultImage != null && ((BitmapDrawable) resultImage).getBitmap() != null) {
                        ((BitmapDrawable) resultImage).getBitmap().recycle();
                    }


                } catch (RuntimeException re){
                    Log.e("Load icon error", m_pPageTemplate.mListDecoIconFrame.get(i).filename);
                    re.printStackTrace();
                } catch (Exception e){
                    Log.e("Load icon error", m_pPageTemplate.mListDecoIconFrame.get(i).filename);
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                }

            }

            // Text Box
            for (int i = 0; i < m_pPageTemplate.mListTextFrame.size(); i++) {
                NewPhotoBookPageTemplate.TextFrame textFrame = m_pPageTemplate.mListTextFrame.get(i);
                // Empty frames and the "book_textbox_seneca" frame are never drawn here.
                if (textFrame == null || textFrame.text == null || textFrame.text.equals("")
                        || textFrame.id.equals("book_textbox_seneca")) {
                    continue;
                }

                // The re-lined text replaces textFrame.text in the template, so later readers of
                // the frame see the wrapped text.
                textFrame.text = getReLineText(context, textFrame.text, textFrame.mFontName,
                        Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB), textFrame.mFontSize,
                        textFrame.width, textFrame.height, textFrame.mTextAlign);
                Bitmap fontTextBitmap = getFontTextBitmap(context, textFrame.text, textFrame.mFontName,
                        Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB), textFrame.mFontSize,
                        textFrame.width, textFrame.height, textFrame.mLineHeight, textFrame.mTextAlign);
                Drawable textImage = new BitmapDrawable(fontTextBitmap);

                // the frame's y is moved to the vertically aligned position
                if (textFrame.mVerticalAlign.equals("middle")) {
                    // This writes into the template frame itself, in unscaled units. For height
                    // 100 and a 60-pixel bitmap, y moves down by 20 for "middle" and by 40 for
                    // "bottom".
                    textFrame.y += (textFrame.height - fontTextBitmap.getHeight()) / 2.0f;
                } else if (textFrame.mVerticalAlign.equals("bottom")) {
                    textFrame.y += textFrame.height - fontTextBitmap.getHeight();
                }

                // The drawn height is the rendered text's height, not the frame's, so the text is
                // not stretched to fill the box.
                textImage.setBounds((int) (textFrame.x / fPageScale), (int) (textFrame.y / fPageScale),
                        (int) (textFrame.x / fPageScale + textFrame.width / fPageScale),
                        (int) (textFrame.y / fPageScale + fontTextBitmap.getHeight() / fPageScale));

                // For product type 3, the writer frame and frames with an empty id are not drawn,
                // but their y has already been shifted above.
                if (m_pPageTemplate.mProductType == 3
                        && (textFrame.id.equals("book_textbox_writer") || textFrame.id.equals(""))) {
                    continue;
                }
                textImage.draw(c);
            }

            // Cut the right-hand page out of the spread
            float fLeftPadding;
            float fTopPadding;
            // For type "H" the padding centres the edit area inside the template. Other types use
            // the full page.
            if (GlobalFunction.getPhotoBookType(photoBookInfo.m_nProductType).equals("H")) {
                fLeftPadding = (m_pPageTemplate.getPageWidth() - photoBookInfo.mEditWidth) / 2.0f;
                fTopPadding = (m_pPageTemplate.getPageHeight() - photoBookInfo.mEditHeight) / 2.0f;
            } else {
                fTopPadding = 0.0f;
                fLeftPadding = 0.0f;
            }

            // Half the spread width is where the right-hand page begins.
            int nPageWidth = (int) m_pPageTemplate.getPageWidth() / 2;
            int m_nPageHeight = (int) m_pPageTemplate.getPageHeight();
            int nViewPageWidth;
            int nViewPageHeight;
            if (GlobalFunction.getPhotoBookType(photoBookInfo.m_nProductType).equals("H")) {
                // The view width drops the left padding and 8 more. For a page 2000 wide and an
                // edit area 1800 wide, that gives 1000 - 100 - 8 = 892.
                nViewPageWidth = (int) (nPageWidth - fLeftPadding - 8.0f);
                nViewPageHeight = (int) (m_nPageHeight - 2.0f * fTopPadding);
            } else {
                nViewPageHeight = m_nPageHeight;
                nViewPageWidth = nPageWidth;
            }

            GlobalFunction.getPhotoBookType(photoBookInfo.m_nProductType).equals("H");
            int nOffset = (int) (0 / fPageScale);
            int nScaledWidth = (int) (nViewPageWidth / fPageScale);
            int nScaledHeight = (int) (nViewPageHeight / fPageScale);
            int nScaledPageWidth = (int) (nPageWidth / fPageScale);
            float fScaledTopPadding = fTopPadding / fPageScale;

            Bitmap tmpBmp = Bitmap.createBitmap(nScaledWidth + nOffset, nOffset + nScaledHeight, Bitmap.Config.ARGB_8888);
            // The source rectangle is the right half of the spread, less the side padding and
            // trimmed top and bottom, and it is stretched into the destination. With scale 2, page
            // 2000x1000 and edit area 1800x900, the source is x 500..950 and y 25..475, and the
            // destination is 446x450, so the width shrinks by 8/fPageScale pixels.
            new Canvas(tmpBmp).drawBitmap(pageImage,
                    new Rect(nScaledPageWidth, (int) fScaledTopPadding,
                            (int) (nScaledPageWidth * 2 - fLeftPadding / fPageScale),
                            (int) ((int) (m_nPageHeight / fPageScale) - fScaledTopPadding)),
                    new Rect(0, 0, nScaledWidth, nScaledHeight), null);

            return tmpBmp;
        }  catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

	/**
	 * Renders one page of the book into a bitmap scaled down by fRatio, with an extra margin
	 * around it for non-cover pages. pageTemplate supplies the content; pageTemplate1 supplies the
	 * mirrored under-layer and the page size used for the hard-cover crop. Returns null if any
	 * Exception is thrown, or for a hard-cover cover page whose edit width equals the page width.
	 */
	public static final Bitmap getNewPhotoBookPage(Context context, PhotoBookInfo photoBookInfo, NewPhotoBookPageTemplate pageTemplate, NewPhotoBookPageTemplate pageTemplate1, float fRatio) {
		
		
		String strPageBackImageName;
		
		boolean bCoverPage = false;
		for (int i=0; i<pageTemplate.mListTextFrame.size(); i++) {
			if (pageTemplate.mListTextFrame.get(i).mTextType == 5) {
				bCoverPage = true;
				break;
			}
		}
		
		int margin_x=28;
		int margin_y=10;
		
		// Page type 1 gets no margin and a cover shadow image; every other type keeps the 28 x 10
		// margin before scaling.
		if (pageTemplate.mPageType == 1) {
			margin_x = 0;
			margin_y = 0;
			// "H" picks the hard_* shadow file; a non-square product adds the _h suffix.
			if (getPhotoBookType(pageTemplate.mProductType).equals("H")) {
				if (isPhotoBookSquare(pageTemplate.mProductType))
					strPageBackImageName = "hard_cover.png";
				else {
					strPageBackImageName = "hard_cover_h.png";
				}
			} else {
				if (isPhotoBookSquare(pageTemplate.mProductType))
					strPageBackImageName = "soft_cover.png";
				else {
					strPageBackImageName = "soft_cover_h.png";
				}
			}
				
		} else {
			if (getPhotoBookType(pageTemplate.mProductType).equals("H")) {
				if (isPhotoBookSquare(pageTemplate.mProductType))
					strPageBackImageName = "hard_page.png";
				else {
					strPageBackImageName = "hard_page_h.png";
				}
			} else {
				if (isPhotoBookSquare(pageTemplate.mProductType))
					strPageBackImageName = "soft_page.png";
				else {
					strPageBackImageName = "soft_page_h.png";
				}
			}
		}
		
	
		// total margin of both sides; margin_x / 2 is the margin on one side
		margin_x = (int) (margin_x * 2 / fRatio);
		// Example: margin_y 10 with fRatio 2 gives 10 in total, 5 above and 5 below the page.
		margin_y = (int) (margin_y * 2 / fRatio);
		
		float nPageW = pageTemplate.getPageWidth() / fRatio;
		float nPageH = pageTemplate.getPageHeight() / fRatio;
		
		try {

			// The canvas holds the page plus both margins; every layer below is shifted by half a
			// margin so the page sits centred.
			Bitmap bmapPage = Bitmap.createBitmap((int)(nPageW + margin_x), (int)(nPageH + margin_y), Bitmap.Config.ARGB_8888);
			Canvas canvasPage = new Canvas(bmapPage);
			
			if (getPhotoBookType(photoBookInfo.m_nProductType).equals("H")) {
				// Only non-cover pages of a hard-cover product get the mirrored under-layer. It is
				// drawn first, so everything else covers it.
				if (pageTemplate.mPageType != 1) {
					
					Bitmap bitmapOriginal = loadImageFromFile(GlobalConst.PHOTOBOOK_BACKGROUND_PATH + pageTemplate1.getBackgroundImageName(), (int)(nPageW + margin_x), (int)(nPageH + margin_y));
				
					float fEdittedX=0, fEdittedY =0;
					
					if (getPhotoBookType(photoBookInfo.m_nProductType).equals("H")) {
						// The edit area is centred on the page: page width 1000 and edit width 900
						// give an offset of 50 on each side.
						fEdittedX = (pageTemplate1.getPageWidth() - photoBookInfo.mEditWidth) / 2.0f;
						fEdittedY = (pageTemplate1.getPageHeight() - photoBookInfo.mEditHeight) / 2.0f;
					}
					
					// A zero offset means the edit area spans the full width, so no crop is made.
					if (fEdittedX != 0) {
						float fZoomRatio;
						// The larger page-to-bitmap ratio is used as the zoom, so the crop is
						// measured in bitmap pixels.
						if (pageTemplate1.getPageWidth() / bitmapOriginal.getWidth() > pageTemplate1.getPageHeight() / bitmapOriginal.getHeight())
							fZoomRatio = (float)pageTemplate1.getPageWidth() / (float)bitmapOriginal.getWidth(); 
						else
							fZoomRatio = (float)pageTemplate1.getPageHeight() / (float)bitmapOriginal.getHeight();
						
						int nCropLeft = (int)(fEdittedX / fZoomRatio);
						int nCropTop = (int)(fEdittedY / fZoomRatio);
						int nCropW = (int)(photoBookInfo.mEditWidth / fZoomRatio);
						int nCropH = (int)(photoBookInfo.mEditHeight / fZoomRatio);
						
						bitmapOriginal = Bitmap.createBitmap(bitmapOriginal, nCropLeft, nCropTop, nCropW, nCropH);
						
					} 
					
					Bitmap bitmapFliped = Bitmap.createBitmap((int)(nPageW + margin_x), (int)(nPageH + margin_y), Bitmap.Config.ARGB_8888);
					Canvas canvasFliped = new Canvas(bitmapFliped);
					
					Drawable drawable1 = new BitmapDrawable(bitmapOriginal);
					drawable1.setBounds(0, 0, (int)(nPageW + margin_x), (int)(nPageH + margin_y));
					drawable1.draw(canvasFliped);
					
					Matrix mfliped = new Matrix();
					// Scaling by -1 about the canvas centre mirrors the image left to right but
					// keeps it inside the same bounds.
					mfliped.preScale(-1, 1, (int)(nPageW + margin_x) / 2,(int)(nPageH + margin_y) / 2);
					canvasPage.drawBitmap(bitmapFliped, mfliped, null);
					
				}
			}
			
			
			String strPageBGPath = pageTemplate.getBackgroundImageName();
			BitmapDrawable nullPngCheck = null;
			try {
				if((new File(GlobalConst.PHOTOBOOK_BACKGROUND_PATH + strPageBGPath)).exists()) {
					FileInputStream fis = new FileInputStream(GlobalConst.PHOTOBOOK_BACKGROUND_PATH + strPageBGPath);
					nullPngCheck = new BitmapDrawable(fis);
					
					// The background fills the page area only, inset by half the margin on every
					// side.
					nullPngCheck.setBounds(margin_x/2, margin_y/2, (int)(nPageW + margin_x/2), (int)(nPageH + margin_y/2));
					nullPngCheck.draw(canvasPage);
				}
				
			} catch (FileNotFoundException e) {
				// without a background image the page stays blank
			}
			
			// Drawing order sets the stacking: background icons, "low" layout and deco icons,
			// photos, "high" icons, text, and finally the shadow.
			for (IconFrame iconFrame_ : pageTemplate.mListBackgroundIconFrame) {

				Drawable drawable_ = null;
				try {

					int x = (int) (iconFrame_.x / fRatio);
					int y = (int) (iconFrame_.y / fRatio);
					// Example: x 100, width 50, fRatio 2 gives left 50 and right 75.
					int right = (int) ((iconFrame_.x + iconFrame_.width)
							/ fRatio);
					int bottom = (int) ((iconFrame_.y + iconFrame_.height)
							/ fRatio);

					FileInputStream fis = null;
					String strIconImgPath = GlobalConst.PHOTOBOOK_DECO_PATH
							+ iconFrame_.filename;

					if ((new File(strIconImgPath)).exists()) {
						try {
							fis = new FileInputStream(strIconImgPath);
							drawable_ = new BitmapDrawable(fis);
							drawable_.setBounds(x + margin_x/2, y + margin_y/2, right + margin_x/2, bottom + margin_y/2);
							drawable_.draw(canvasPage);
						} catch (FileNotFoundException e) {
							// the icon is skipped silently
						}
					}

					// Each icon bitmap is decoded fresh from file and used for one draw only, so
					// it is recycled at once.
					if (drawable_ != null
							&& ((BitmapDrawable) drawable_).getBitmap() != null)
						((BitmapDrawable) drawable_).getBitmap().recycle();
					
				} catch (RuntimeException e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (Exception e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {

					e.printStackTrace();
				}
			}
			
			

			for (IconFrame iconFrame_ : pageTemplate.mListLayoutIconFrame) {

				if (!iconFrame_.id.contains("low"))
					continue;

				Drawable drawable_ = null;
				try {

					int x = (int) (iconFrame_.x / fRatio);
					int y = (int) (iconFrame_.y / fRatio);
					int right = (int) ((iconFrame_.x + iconFrame_.width)
							/ fRatio);
					int bottom = (int) ((iconFrame_.y + iconFrame_.height)
							/ fRatio);

					FileInputStream fis = null;
					String strIconImgPath = GlobalConst.PHOTOBOOK_DECO_PATH
							+ iconFrame_.filename;

					if ((new File(strIconImgPath)).exists()) {
						try {
							fis = new FileInputStream(strIconImgPath);
							drawable_ = new BitmapDrawable(fis);
							drawable_.setBounds(x + margin_x/2, y + margin_y/2, right + margin_x/2, bottom + margin_y/2);
							drawable_.draw(canvasPage);
						} catch (FileNotFoundException e) {
							// the icon is skipped silently
						}
					}

					if (drawable_ != null
							&& ((BitmapDrawable) drawable_).getBitmap() != null)
						((BitmapDrawable) drawable_).getBitmap().recycle();

				} catch (RuntimeException e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (Exception e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {

					e.printStackTrace();
				}
			}
			

			for (IconFrame iconFrame_ : pageTemplate.mListDecoIconFrame) {

				if (!iconFrame_.id.contains("low"))
					continue;

				Drawable drawable_ = null;
				try {

					int x = (int) (iconFrame_.x / fRatio);
					int y = (int) (iconFrame_.y / fRatio);
					int right = (int) ((iconFrame_.x + iconFrame_.width)
							/ fRatio);
					int bottom = (int) ((iconFrame_.y + iconFrame_.height)
							/ fRatio);

					FileInputStream fis = null;
					String strIconImgPath = GlobalConst.PHOTOBOOK_DECO_PATH
							+ iconFrame_.filename;

					if ((new File(strIconImgPath)).exists()) {
						try {
							fis = new FileInputStream(strIconImgPath);
							drawable_ = new BitmapDrawable(fis);
							drawable_.setBounds(x + margin_x/2, y + margin_y/2, right + margin_x/2, bottom + margin_y/2);
							drawable_.draw(canvasPage);
						} catch (FileNotFoundException e) {
							// the icon is skipped silently
						}
					}

					if (drawable_ != null
							&& ((BitmapDrawable) drawable_).getBitmap() != null)
						((BitmapDrawable) drawable_).getBitmap().recycle();

				} catch (RuntimeException e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (Exception e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {

					e.printStackTrace();
				}
			}
			
			for (int i=0;i<pageTemplate.mListImageFrame.size(); i++){
				
				
				ImageFrame iFrame = pageTemplate.mListImageFrame.get(i);
				
				float x=98, y=79;
				float w=154, h=153;

				if(iFrame != null)
				{
					x = (float)iFrame.x / fRatio;
					y = (float)iFrame.y / fRatio;
					w = (float) iFrame.width / fRatio;
					h = (float)iFrame.height / fRatio;
				}
				
				String strImgPath;
				
				// Image frame i takes photo i from mPhotoList. A missing entry or an empty path
				// leaves the frame empty.
				if(pageTemplate.mPhotoList.size() > i && pageTemplate.mPhotoList.get(i) != null)
					strImgPath = pageTemplate.mPhotoList.get(i).m_strFilePath;
				else
					strImgPath = "";
				
				if(iFrame == null || strImgPath.equals(""))
					continue;
				
				// Reaching here means the entry at i was not null.
				PhotoBookFile photoFileItem = pageTemplate.mPhotoList.get(i);
				
				Bitmap bitmapOriginal;
				if (photoFileItem != null && photoFileItem.mIsEdited) {
					bitmapOriginal = Utils.getSafeDecodeBitmapAndRotate(strImgPath, 1024, photoFileItem.m_nRotation);
					// fZoomRatio is decoded pixels per template unit across the placed image. The
					// crop is the frame's position relative to the image's top-left corner.
					float fZoomRatio = bitmapOriginal.getWidth() / (photoFileItem.mImageRight - photoFileItem.mImageLeft);
					
					int nCropLeft = (int)((iFrame.x - photoFileItem.mImageLeft) * fZoomRatio);
					int nCropTop = (int)((iFrame.y - photoFileItem.mImageTop) * fZoomRatio);
					int nCropW = (int)(iFrame.width  * fZoomRatio);
					int nCropH = (int)(iFrame.height * fZoomRatio);
					
					// The crop rectangle is clamped to the bitmap. Example: bitmap width 1000,
					// left 900 and width 200 shrink the width to 100.
					nCropLeft = nCropLeft < 0 ? 0 : nCropLeft;
					nCropTop = nCropTop < 0 ? 0 : nCropTop;
					nCropW = nCropLeft + nCropW > bitmapOriginal.getWidth() ? (bitmapOriginal.getWidth() - nCropLeft) : nCropW;
					nCropH = nCropTop + nCropH > bitmapOriginal.getHeight() ? (bitmapOriginal.getHeight() - nCropTop) : nCropH;
				
					
					bitmapOriginal = Bitmap.createBitmap(bitmapOriginal, nCropLeft, nCropTop, nCropW, nCropH);
				} else if (photoFileItem != null && photoFileItem.mIsAutoEdited) {
					// auto edit mode.
					bitmapOriginal = Utils.getSafeDecodeBitmapAndRotate(strImgPath, 1024, photoFileItem.m_nRotation);
					// At 90 or 270 degrees the decoded width matches the original height. Example:
					// m_Height 2000 and a decoded width of 1000 give 0.5.
					float fZoomRatio = bitmapOriginal.getWidth() / (float) (photoFileItem.m_nRotation % 180 == 0 ?  photoFileItem.m_Width : photoFileItem.m_Height);
					
					int nCropLeft = (int)(photoFileItem.mAutoEditInfo.mLeft * fZoomRatio);
					int nCropTop = (int)(photoFileItem.mAutoEditInfo.mTop * fZoomRatio);
					int nCropW = (int)((photoFileItem.mAutoEditInfo.mRight - photoFileItem.mAutoEditInfo.mLeft) * fZoomRatio);
					int nCropH = (int)((photoFileItem.mAutoEditInfo.mBottom - photoFileItem.mAutoEditInfo.mTop)  * fZoomRatio);
					
					nCropLeft = nCropLeft < 0 ? 0 : nCropLeft;
					nCropTop = nCropTop < 0 ? 0 : nCropTop;
					nCropW = nCropLeft + nCropW > bitmapOriginal.getWidth() ? (bitmapOriginal.getWidth() - nCropLeft) : nCropW;
					nCropH = nCropTop + nCropH > bitmapOriginal.getHeight() ? (bitmapOriginal.getHeight() - nCropTop) : nCropH;
				
					
					bitmapOriginal = Bitmap.createBitmap(bitmapOriginal, nCropLeft, nCropTop, nCropW, nCropH);
				}  else {
					// A photo with no edits is centre-cropped to the frame's aspect ratio h / w.
					float nRatio = h / w;
					Resources res = context.getResources();
					Bitmap bmpCached = Utils.getSafeDecodeBitmapAndRotateAndCrop(strImgPath,1024, photoFileItem.m_nRotation, 1f, nRatio);
					Drawable drawable_img = new BitmapDrawable(res, bmpCached);
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable_img;
					bitmapOriginal = bitmapDrawable.getBitmap();
				}
				
				Paint paint_ = new Paint();
				Paint paintRound = new Paint();
				
				paint_.setAntiAlias(true);
				paint_.setFilterBitmap(true);
				paint_.setDither(true);
				paint_.setSubpixelText(true);

				// DST_IN keeps the photo only where the mask is opaque, so the mask's alpha shapes
				// the photo.
				paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

				paintRound.setAntiAlias(true);
				paintRound.setFilterBitmap(true);
				paintRound.setDither(true);
				paintRound.setSubpixelText(true);

				
				// A mask type of 0, or any value not listed, gives the plain rectangle mask.
				int nRoundh = R.drawable.mask_rect;
				if (photoFileItem.maskType != 0) {
					if (photoFileItem.maskType == 1) {
						nRoundh = R.drawable.mask_ellips;
					}
					else if (photoFileItem.maskType == 2){
						nRoundh = R.drawable.mask_star;
					}
					else if (photoFileItem.maskType == 3){
						nRoundh = R.drawable.mask_trangle;
					}
					else if (photoFileItem.maskType == 4){
						nRoundh = R.drawable.mask_rect2;
					}
					else if (photoFileItem.maskType == 5){
						nRoundh = R.drawable.mask_rect3;
					}
				}
				
				
				Bitmap bmapMask = ((BitmapDrawable)context.getResources().getDrawable(nRoundh)).getBitmap();
				
				int mask_w = bmapMask.getWidth();
				int mask_h = bmapMask.getHeight();
				Rect bm_rect = new Rect(0, 0, mask_w, mask_h);
				
				int cropBmW = bitmapOriginal.getWidth();
				int cropBmH = bitmapOriginal.getHeight();
				Rect crop_rect = new Rect(0, 0, cropBmW, cropBmH);

				Bitmap mskBitmap = Bitmap.createBitmap(bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(mskBitmap);
                // The photo is drawn into a cleared bitmap, and then the mask is stretched over it
                // to the photo's full size.
                maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                maskCanvas.drawBitmap(bitmapOriginal, 0, 0, null);
                maskCanvas.drawBitmap(bmapMask, bm_rect, crop_rect, paint_);

				
			
				Drawable drawable_img = new BitmapDrawable(mskBitmap);
				
			
				// Framed photos are inset 4 px on each side. The 4 px stroke, centred 2 px in,
				// then runs up to the photo edge without covering it.
				if(photoFileItem.m_nBorderColorIdx > -1)
					drawable_img.setBounds((int) (x + 4 + margin_x/2), (int) (y + 4 + margin_y/2), (int) (w + x - 4 + margin_x/2), (int) (h + y - 4 + margin_y/2));
				else
					drawable_img.setBounds((int) (x  + margin_x/2), (int) (y + margin_y/2), (int) (w + x + margin_x/2), (int) (h + y + margin_y/2));
				
				drawable_img.draw(canvasPage);
				
				
				// mskBitmap holds its own copy of the pixels, so the source can be recycled once
				// it has been drawn.
				if (bitmapOriginal != null)
					bitmapOriginal.recycle();
				
				
				// Only manually edited photos get a border. The ellipse mask gets an oval outline;
				// all others get a rectangle.
				if (photoFileItem != null && photoFileItem.mIsEdited && photoFileItem.m_nBorderColorIdx > -1) {
					
					Paint paintBorder = new Paint();
					
					Rect dstRect_ = new Rect((int)x + margin_x/2 + 2, (int)y + margin_y/2 + 2, (int)(x + w + margin_x/2) - 2, (int)(y + h + margin_y/2) - 2);
					
					paintBorder.setStyle(Paint.Style.STROKE);
					paintBorder.setStrokeWidth(4);
					// m_nBorderColorIdx must be a valid index into BORDER_COLORS.
					paintBorder.setColor(PhotoBookContents.BORDER_COLORS[photoFileItem.m_nBorderColorIdx]);
					paintBorder.setAntiAlias(true);
					
					if (pageTemplate.mPhotoList.get(i).maskType == 1) {
						RectF rectf = new RectF(dstRect_);
						canvasPage.drawOval(rectf, paintBorder);
					}
					else
						canvasPage.drawRect(dstRect_, paintBorder);
					
					
				}

			}
			
			Paint paint = new Paint();

			Typeface tf = createFontTypeFace(photoBookInfo.m_sFontPath,
					context);

			paint.setTypeface(tf);
			paint.setStrokeWidth((float) 1);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);

			for (IconFrame iconFrame_ : pageTemplate.mListLayoutIconFrame) {

				if (!iconFrame_.id.contains("high"))
					continue;

				Drawable drawable_ = null;
				try {

					int x = (int) (iconFrame_.x / fRatio);
					int y = (int) (iconFrame_.y / fRatio);
					int right = (int) ((iconFrame_.x + iconFrame_.width)
							/ fRatio);
					int bottom = (int) ((iconFrame_.y + iconFrame_.height)
							/ fRatio);

					FileInputStream fis = null;
					String strIconImgPath = GlobalConst.PHOTOBOOK_DECO_PATH
							+ iconFrame_.filename;

					if ((new File(strIconImgPath)).exists()) {
						try {
							fis = new FileInputStream(strIconImgPath);
							drawable_ = new BitmapDrawable(fis);
							drawable_.setBounds(x + margin_x/2, y + margin_y/2, right + margin_x/2, bottom + margin_y/2);
							drawable_.draw(canvasPage);
						} catch (FileNotFoundException e) {
							// the icon is skipped silently
						}
					}

					if (drawable_ != null
							&& ((BitmapDrawable) drawable_).getBitmap() != null)
						((BitmapDrawable) drawable_).getBitmap().recycle();

				} catch (RuntimeException e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (Exception e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {

					e.printStackTrace();
				}
			}
			
			for (IconFrame iconFrame_ : pageTemplate.mListDecoIconFrame) {
				
				if (!iconFrame_.id.contains("high"))
					continue;
				
				Drawable drawable_ = null;
				try {
					
					int x = (int) (iconFrame_.x / fRatio);
					int y = (int) (iconFrame_.y / fRatio);
					int right = (int) ((iconFrame_.x + iconFrame_.width)
							/ fRatio);
					int bottom = (int) ((iconFrame_.y + iconFrame_.height)
							/ fRatio);
					
					FileInputStream fis = null;
					String strIconImgPath = GlobalConst.PHOTOBOOK_DECO_PATH
							+ iconFrame_.filename;
					
					if ((new File(strIconImgPath)).exists()) {
						try {
							fis = new FileInputStream(strIconImgPath);
							drawable_ = new BitmapDrawable(fis);
							drawable_.setBounds(x + margin_x/2, y + margin_y/2, right + margin_x/2, bottom + margin_y/2);
							drawable_.draw(canvasPage);
						} catch (FileNotFoundException e) {
							// the icon is skipped silently
						}
					}

					if (drawable_ != null
							&& ((BitmapDrawable) drawable_).getBitmap() != null)
						((BitmapDrawable) drawable_).getBitmap().recycle();
					
				} catch (RuntimeException e) {
					
					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (Exception e) {
					
					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					
					e.printStackTrace();
				}
			}
			
			Matrix matrix;

			for (TextFrame textFrame_ : pageTemplate.mListTextFrame) {

				if (textFrame_ == null)
					continue;
				
				if (textFrame_.text.equals(""))
					continue;
				
				int nFontSize = textFrame_.mFontSize;
				
				if (textFrame_.id.equals("book_textbox_seneca")) {
					String strCurSize = getPhotoBookSize(pageTemplate.mProductType);
					
					String strMaxH;
					
					if (isPhotoBookSquare(pageTemplate.mProductType)) {
						strMaxH = getPhotoBookSize(3);
					} else {
						strMaxH = getPhotoBookSize(2);
					}
					
					String[] strMaxSize = strMaxH.split("x");
					String[] strCurrentSize = strCurSize.split("x");
					
					// the sizes are only parsed; a malformed size string aborts the page
					Float.parseFloat(strCurrentSize[0]);
					Float.parseFloat(strCurrentSize[1]);
					
					Float.parseFloat(strMaxSize[0]);
					Float.parseFloat(strMaxSize[1]);
					
					nFontSize = textFrame_.mFontSize;
					
				}
				
				
				// The wrapped text replaces the template's own text, so the template holds the
				// wrapped form from now on.
				textFrame_.text = getReLineText(
						context,
						textFrame_.text,
						textFrame_.mFontName,
						Color.rgb(textFrame_.colorR, textFrame_.colorG,
								textFrame_.colorB),
						nFontSize, textFrame_.width,
						textFrame_.height,
						textFrame_.mTextAlign);
				
				Bitmap textBitmap = getFontTextBitmap(
						context,
						textFrame_.text,
						textFrame_.mFontName,
						Color.rgb(textFrame_.colorR, textFrame_.colorG,
								textFrame_.colorB),
						nFontSize, textFrame_.width,
						textFrame_.height,
						textFrame_.mLineHeight,
						textFrame_.mTextAlign);
				
				// Type 6 and the "seneca" box are rotated 90 degrees clockwise, which swaps the
				// bitmap's width and height.
				if (textFrame_.mTextType == 6 || textFrame_.id.equals("book_textbox_seneca")) {
					
					matrix = new Matrix();
					matrix.postRotate(90);
					
					textBitmap = Bitmap.createBitmap(textBitmap, 0, 0,
							textBitmap.getWidth(),
							textBitmap.getHeight(), matrix, true);
					
					Drawable drawable_ = new BitmapDrawable(
							textBitmap);
					
					// The rotated text is centred horizontally on the frame. Example: frame x 100,
					// width 200, rotated width 60, fRatio 1 gives left 170 and right 230.
					float x = ((textFrame_.x + textFrame_.width / (float)2 - textBitmap.getWidth()
							/ 2) / fRatio);
					float y = ((textFrame_.y + textBitmap.getWidth()
							/ 2 - textFrame_.width / (float)2) / fRatio);
					
					
					drawable_.setBounds((int)(x + margin_x/2), (int)(y + margin_y/2),
							(int) ((textFrame_.x + textFrame_.width / (float)2 + textBitmap.getWidth()/2) / fRatio + margin_x/2),
							(int)((textFrame_.y + textBitmap.getWidth()/2 + textFrame_.width / (float)2) / fRatio + margin_y/2));
					
					drawable_.draw(canvasPage);
					
				} else {
					float x = (textFrame_.x / fRatio);
					float y = (textFrame_.y / fRatio);
					
					Drawable drawable_ = new BitmapDrawable(
							textBitmap);
					
					// The right edge follows the frame width; the bottom follows the rendered text
					// height.
					drawable_.setBounds((int)(x  + margin_x/2), (int)(y + margin_y/2),
							(int) ((textFrame_.x / fRatio) + (textFrame_.width / fRatio) + margin_x/2),
							(int) (y + (textBitmap.getHeight()/fRatio) + margin_y/2));
					
					// On page type 3, writer boxes and boxes with an empty id are laid out but not
					// drawn.
					if (pageTemplate.mPageType == 3 && 
							(textFrame_.id.equals("book_textbox_writer") || textFrame_.id.equals(""))) {
						
					} else {
						drawable_.draw(canvasPage);
					}
					
					
				}
			}
			
			
			// From here on, only the page type decides whether the hard-cover crop is applied.
			bCoverPage = pageTemplate.mPageType == 1;
			
			
			// For a hard cover, the whole composed page is cropped to the centred edit area. On a
			// cover the margins are zero, so the output is exactly the scaled edit size.
			if (getPhotoBookType(photoBookInfo.m_nProductType).equals("H") && bCoverPage) {
				float fEdittedX=0, fEdittedY =0;
				
				if (getPhotoBookType(photoBookInfo.m_nProductType).equals("H")) {
					fEdittedX = (pageTemplate1.getPageWidth() - photoBookInfo.mEditWidth) / 2.0f;
					fEdittedY = (pageTemplate1.getPageHeight() - photoBookInfo.mEditHeight) / 2.0f;
				}
				
				if (fEdittedX != 0) {
					float fZoomRatio;
					// This uses the same zoom choice as the under-layer crop, measured against the
					// composed page.
					if (pageTemplate1.getPageWidth() / bmapPage.getWidth() > pageTemplate1.getPageHeight() / bmapPage.getHeight())
						fZoomRatio = (float)pageTemplate1.getPageWidth() / (float)bmapPage.getWidth(); 
					else
						fZoomRatio = (float)pageTemplate1.getPageHeight() / (float)bmapPage.getHeight();
					
					int nCropLeft = (int)(fEdittedX / fZoomRatio);
					int nCropTop = (int)(fEdittedY / fZoomRatio);
					int nCropW = (int)(photoBookInfo.mEditWidth / fZoomRatio);
					int nCropH = (int)(photoBookInfo.mEditHeight / fZoomRatio);
					
					Bitmap bmapEdittedPage = Bitmap.createBitmap(bmapPage, nCropLeft, nCropTop, nCropW, nCropH);
				
					Drawable drawable_ = new BitmapDrawable(
							bmapEdittedPage);
					
					float fScaledW = photoBookInfo.mEditWidth / fRatio;
					float fScaledH = photoBookInfo.mEditHeight / fRatio;

					Bitmap bmapScaledPage = Bitmap.createBitmap((int)(fScaledW) + margin_x, (int)(fScaledH) + margin_y, Bitmap.Config.ARGB_8888);
					Canvas canvasScaledPage = new Canvas(bmapScaledPage);
					
					int nScaledW = (int)(fScaledW + margin_x);
					int nScaledH = (int)(fScaledH + margin_y);
					
					drawable_.setBounds(0, 0, nScaledW, nScaledH);
					drawable_.draw(canvasScaledPage);
					
					// createFromPath returns null when the file is absent or cannot be decoded;
					// the shadow is then skipped.
					Drawable drawable_1 = Drawable.createFromPath(GlobalConst.PHOTOBOOK_SHADOW_PATH
								+ strPageBackImageName);
					
					if (drawable_1 != null) {
						drawable_1.setBounds(0, 0, nScaledW, nScaledH);
						drawable_1.draw(canvasScaledPage);
					}
					
					return bmapScaledPage;
				}
				
				// a hard cover without a narrower edit area yields no page
				return null;
			}
			
			// The shadow goes on last, over the whole canvas including the margins.
			Drawable drawable_shadow = Drawable.createFromPath(GlobalConst.PHOTOBOOK_SHADOW_PATH
						+ strPageBackImageName);
			
			if (drawable_shadow != null) {
				drawable_shadow.setBounds(0, 0, (int)(nPageW + margin_x), (int)(nPageH + margin_y));
				drawable_shadow.draw(canvasPage);
			}
			
			return bmapPage;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
		
	}

    /**
     * Renders the whole spread at 1/fViewZoom scale and returns only the front half as a new
     * bitmap. Layers are painted in this order: background, background icons, "low" layout icons,
     * "low" deco icons, photos, "high" layout icons, "high" deco icons, then text. Any exception
     * escaping the per-icon handlers drops the whole cover and returns null.
     */
    public static final Bitmap getKidsBookCoverPage(Context context,
                                                    KidsBookInfo bookInfo, KidsBookPageTemplate pageTemplate,
                                                    float fViewZoom) {
        int selectedTextFrameIdx = -1;
        for (int index = 0; index < pageTemplate.mListTextFrame.size(); index++) {
            if (pageTemplate.mListTextFrame.get(index).mTextType == 5)
            {
                selectedTextFrameIdx = index;
                break;
            }
        }

        float fWidth = pageTemplate.getPageWidth() / fViewZoom;
        // fHeight stays in template units and is divided by fViewZoom where it is used, while
        // fWidth is already scaled.
        float fHeight = pageTemplate.getPageHeight();

        try {
            // The canvas is the full spread scaled down. For example, a 2000 by 1000 template at
            // zoom 2 gives a 1000 by 500 bitmap.
            Bitmap bmp = Bitmap.createBitmap((int) fWidth, (int) (fHeight / fViewZoom), Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas = new Canvas(bmp);

            Drawable backgroundDrawable = null;
            String backgroundFileName = pageTemplate.getBackgroundImageName();
            try {
                if (new File(GlobalConst.KIDSBOOK_BACKGROUND_PATH + backgroundFileName).exists()) {
                    FileInputStream fis = new FileInputStream(GlobalConst.KIDSBOOK_BACKGROUND_PATH + backgroundFileName);
                    backgroundDrawable = new BitmapDrawable(fis);
                    backgroundDrawable.setBounds(0, 0, (int) fWidth, (int) (fHeight / fViewZoom));
                    backgroundDrawable.draw(cacheCanvas);
                }
            } catch (FileNotFoundException e) {
                backgroundDrawable = null;
            }

            // 아이콘 적용
            for (KidsBookPageTemplate.IconFrame iconFrame : pageTemplate.mListBackgroundIconFrame) {
                try {
                    int nLeft, nTop, nRight, nBottom;
                    // Template coordinates are divided by the zoom and truncated. For example, x
                    // 205 at zoom 2 becomes pixel 102.
                    nLeft = (int) (iconFrame.x / fViewZoom);
                    nTop = (int) (iconFrame.y / fViewZoom);
                    nRight = (int) ((iconFrame.x + iconFrame.width) / fViewZoom);
                    nBottom = (int) ((iconFrame.y + iconFrame.height) / fViewZoom);

                    try {
                        if (new File(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename).exists()) {
                            FileInputStream fis = new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename);
                            backgroundDrawable = new BitmapDrawable(fis);
                            backgroundDrawable.setBounds(nLeft, nTop, nRight, nBottom);
                            backgroundDrawable.draw(cacheCanvas);
                        }
                    } catch (FileNotFoundException e) {
                        // the last loaded drawable is kept and recycled below
                    }

                    if ((BitmapDrawable) backgroundDrawable != null) {
                        if (((BitmapDrawable) backgroundDrawable).getBitmap() != null)
                            ((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", iconFrame.filename);
                    re.printStackTrace();
                } catch (Exception ex) {
                    Log.e("Load icon error", iconFrame.filename);
                    ex.printStackTrace();
                } catch (OutOfMemoryError m) {
                    m.printStackTrace();
                }
            }

            for (KidsBookPageTemplate.IconFrame iconFrame : pageTemplate.mListLayoutIconFrame) {
                // Only ids containing "low" are drawn here, beneath the photos. Ids containing
                // "high" are drawn after them, and ids with neither are never drawn.
                if (iconFrame.id.contains("low") == false) {
                    continue;
                }
                try {
                    int nLeft, nTop, nRight, nBottom;
                    nLeft = (int) (iconFrame.x / fViewZoom);
                    nTop = (int) (iconFrame.y / fViewZoom);
                    nRight = (int) ((iconFrame.x + iconFrame.width) / fViewZoom);
                    nBottom = (int) ((iconFrame.y + iconFrame.height) / fViewZoom);

                    try {
                        if (new File(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename).exists()) {
                            FileInputStream fis = new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename);
                            backgroundDrawable = new BitmapDrawable(fis);
                            backgroundDrawable.setBounds(nLeft, nTop, nRight, nBottom);
                            backgroundDrawable.draw(cacheCanvas);
                        }
                    } catch (FileNotFoundException e) {
                        // the last loaded drawable is kept and recycled below
                    }

                    if ((BitmapDrawable) backgroundDrawable != null) {
                        if (((BitmapDrawable) backgroundDrawable).getBitmap() != null)
                            ((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", iconFrame.filename);
                    re.printStackTrace();
                } catch (Exception ex) {
                    Log.e("Load icon error", iconFrame.filename);
                    ex.printStackTrace();
                } catch (OutOfMemoryError m) {
                    m.printStackTrace();
                }
            }

        /* low 레이어먼저 출력 */
            for (KidsBookPageTemplate.IconFrame iconFrame : pageTemplate.mListDecoIconFrame) {
                // Deco icons follow the same low/high split as layout icons, so low ones sit under
                // the photos.
                if (iconFrame.id.contains("low") == false) {
                    continue;
                }

                try {
                    int nLeft, nTop, nRight, nBottom;
                    nLeft = (int) (iconFrame.x / fViewZoom);
                    nTop = (int) (iconFrame.y / fViewZoom);
                    nRight = (int) ((iconFrame.x + iconFrame.width) / fViewZoom);
                    nBottom = (int) ((iconFrame.y + iconFrame.height) / fViewZoom);

                    try {
                        if (new File(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename).exists()) {
                            FileInputStream fis = new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename);
                            backgroundDrawable = new BitmapDrawable(fis);
                            backgroundDrawable.setBounds(nLeft, nTop, nRight, nBottom);
                            backgroundDrawable.draw(cacheCanvas);
                        }
                    } catch (FileNotFoundException e) {
                        // the last loaded drawable is kept and recycled below
                    }

                    if ((BitmapDrawable) backgroundDrawable != null) {
                        if (((BitmapDrawable) backgroundDrawable).getBitmap() != null)
                            ((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", iconFrame.filename);
                    re.printStackTrace();
                } catch (Exception ex) {
                    Log.e("Load icon error", iconFrame.filename);
                    ex.printStackTrace();
                } catch (OutOfMemoryError m) {
                    m.printStackTrace();
                }
            }


            for (int index = 0; index < pageTemplate.mListImageFrame.size(); index++) {
                KidsBookPageTemplate.ImageFrame imageFrame = pageTemplate.mListImageFrame.get(index);

                float nLeft = 98, nTop = 79, nWidth = 154, nHeight = 153;
                String strImagePath = "";
                if (imageFrame != null) {
                    nLeft = imageFrame.x / fViewZoom;
                    nTop = imageFrame.y / fViewZoom;
                    nWidth = imageFrame.width / fViewZoom;
                    nHeight = imageFrame.height / fViewZoom;
                }

                // Photos are matched to frames by index. A frame with no photo entry, or an empty
                // path, is left unfilled.
                if (pageTemplate.mPhotoList.size() > index && pageTemplate.mPhotoList.get(index) != null)
                    strImagePath = pageTemplate.mPhotoList.get(index).m_strFilePath;

                if (imageFrame != null && !strImagePath.equals("")) {
                    PhotoBookFile photoFile = pageTemplate.mPhotoList.get(index);
                    Bitmap bmpPhoto;
                    // strImagePath is non-empty only when the list entry at this index exists, so
                    // photoFile is non-null in both branches.
                    if (photoFile != null && !photoFile.mIsEdited) {
                        // not edited: crop the photo to the frame's aspect ratio
                        Resources resources = context.getResources();
                        // The last argument is the frame's height-to-width ratio. For example, a
                        // frame 300 wide and 150 high asks for a 0.5 crop.
                        Bitmap bmpCropped = Utils.getSafeDecodeBitmapAndRotateAndCrop(strImagePath,
                                1024, photoFile.m_nRotation, 1.0f, nHeight / nWidth);
                        bmpPhoto = new BitmapDrawable(resources, bmpCropped).getBitmap();
                    } else {
                        // edited: cut out the part of the photo placed in the frame
                        Bitmap bmpRotated = Utils.getSafeDecodeBitmapAndRotate(strImagePath, 1024,
                                photoFile.m_nRotation);
                        // Maps template units to bitmap pixels for the edited photo. mImageLeft
                        // and mImageTop hold the photo's offset inside the frame, and cropping
                        // starts at their negation. For example, a 1024-wide bitmap shown 512 wide
                        // gives a scale of 2, so mImageLeft -50 starts the crop at x 100.
                        float fScale = bmpRotated.getWidth() / (photoFile.mImageRight - photoFile.mImageLeft);
                        int nCropLeft = (int) (photoFile.mImageLeft * -1.0f * fScale);
                        int nCropTop = (int) (photoFile.mImageTop * -1.0f * fScale);
                        int nCropWidth = (int) (imageFrame.width * fScale);
                        int nCropHeight = (int) (imageFrame.height * fScale);
                        // The four clamps keep the crop rectangle inside bmpRotated, because
                        // Bitmap.createBitmap throws when the region runs past the source. A photo
                        // that does not fill the frame is cut to the part it covers.
                        if (nCropLeft < 0) {
                            nCropLeft = 0;
                        }
                        if (nCropTop < 0) {
                            nCropTop = 0;
                        }
                        if (nCropLeft + nCropWidth > bmpRotated.getWidth()) {
                            nCropWidth = bmpRotated.getWidth() - nCropLeft;
                        }
                        if (nCropTop + nCropHeight > bmpRotated.getHeight()) {
                            nCropHeight = bmpRotated.getHeight() - nCropTop;
                        }
                        bmpPhoto = Bitmap.createBitmap(bmpRotated, nCropLeft, nCropTop, nCropWidth, nCropHeight);
                    }

                    Paint maskPaint = new Paint();
                    Paint photoPaint = new Paint();
                    maskPaint.setAntiAlias(true);
                    maskPaint.setFilterBitmap(true);
                    maskPaint.setDither(true);
                    maskPaint.setSubpixelText(true);
                    // With DST_IN, the result keeps the photo's pixels only where the mask is
                    // opaque. The mask is stretched to the photo's size, so one mask image serves
                    // frames of any size.
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    photoPaint.setAntiAlias(true);
                    photoPaint.setFilterBitmap(true);
                    photoPaint.setDither(true);
                    photoPaint.setSubpixelText(true);

                    // Types 1 to 5 pick a shape. Any other value falls back to the plain rectangle
                    // mask.
                    int maskType = photoFile.maskType;
                    int nMaskResId = R.drawable.mask_rect;
                    if (maskType == 1) {
                        nMaskResId = R.drawable.mask_ellips;
                    } else if (maskType == 2) {
                        nMaskResId = R.drawable.mask_star;
                    } else if (maskType == 3) {
                        nMaskResId = R.drawable.mask_trangle;
                    } else if (maskType == 4) {
                        nMaskResId = R.drawable.mask_rect2;
                    } else if (maskType == 5) {
                        nMaskResId = R.drawable.mask_rect3;
                    }

                    // apply the mask shape to the photo
                    Bitmap bmpMask = ((BitmapDrawable) context.getResources().getDrawable(nMaskResId)).getBitmap();
                    Rect maskRect = new Rect(0, 0, bmpMask.getWidth(), bmpMask.getHeight());
                    Rect photoRect = new Rect(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight());
                    Bitmap bmpMasked = Bitmap.createBitmap(bmpPhoto.getWidth(), bmpPhoto.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(bmpMasked);
                    maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    maskCanvas.drawBitmap(bmpPhoto, 0.0f, 0.0f, null);
                    maskCanvas.drawBitmap(bmpMask, maskRect, photoRect, maskPaint);

                    backgroundDrawable = new BitmapDrawable(bmpMasked);
                    // With a border, the photo is inset 4 px on every side. The 4 px stroke drawn
                    // later is centred on a line inset 2 px, so it covers exactly that band.
                    if (photoFile.m_nBorderColorIdx > -1) {
                        float borderThickness = 4;
                        backgroundDrawable.setBounds((int) (nLeft + borderThickness),
                                (int) (nTop + borderThickness),
                                (int) (nWidth + nLeft - borderThickness),
                                (int) (nHeight + nTop - borderThickness));
                    } else {
                        backgroundDrawable.setBounds((int) nLeft, (int) nTop, (int) (nWidth + nLeft),
                                (int) (nHeight + nTop));
                    }
                    backgroundDrawable.draw(cacheCanvas);
                    // Only the decoded photo is released here. bmpMasked is still referenced by
                    // the drawable that was just drawn.
                    if (bmpPhoto != null)
                        bmpPhoto.recycle();

                    // Borders are drawn only for edited photos. An unedited photo keeps its 4 px
                    // inset with no stroke in it.
                    if (pageTemplate.mPhotoList.get(index) == null) {
                        continue;
                    }

                    if (pageTemplate.mPhotoList.get(index).mIsEdited != true) {
                        continue;
                    }

                    if (pageTemplate.mPhotoList.get(index).m_nBorderColorIdx > -1) {
                        Paint paint = new Paint();
                        Rect rect = new Rect((int) nLeft + 2, (int) nTop + 2,
                                (int) (nLeft + nWidth) - 2, (int) (nTop + nHeight) - 2);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(4);
                        paint.setColor(PhotoBookContents.BORDER_COLORS[pageTemplate.mPhotoList.get(index).m_nBorderColorIdx]);
                        paint.setAntiAlias(true);
                        // Mask type 1 gets an oval outline. Every other mask type gets a
                        // rectangle, including star and triangle.
                        if (pageTemplate.mPhotoList.get(index).maskType == 1) {
                            cacheCanvas.drawOval(new RectF(rect), paint);
                        } else {
                            cacheCanvas.drawRect(rect, paint);
                        }
                    }
                }
            }

            Paint fontBitmapForDrawSingleText = new Paint();
            fontBitmapForDrawSingleText.setTypeface(createFontTypeFace(bookInfo.m_sFontPath, context));
            fontBitmapForDrawSingleText.setStrokeWidth(1);
            fontBitmapForDrawSingleText.setTextAlign(Paint.Align.CENTER);
            fontBitmapForDrawSingleText.setStyle(Paint.Style.FILL);
            fontBitmapForDrawSingleText.setAntiAlias(true);

            // 아이콘 적용
            for (KidsBookPageTemplate.IconFrame iconFrame : pageTemplate.mListLayoutIconFrame) {
                if (iconFrame.id.contains("high") == false) {
                    continue;
                }
                try {
                    int nLeft, nTop, nRight, nBottom;
                    nLeft = (int) (iconFrame.x / fViewZoom);
                    nTop = (int) (iconFrame.y / fViewZoom);
                    nRight = (int) ((iconFrame.x + iconFrame.width) / fViewZoom);
                    nBottom = (int) ((iconFrame.y + iconFrame.height) / fViewZoom);

                    try {
                        if (new File(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename).exists()) {
                            FileInputStream fis = new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename);
                            backgroundDrawable = new BitmapDrawable(fis);
                            backgroundDrawable.setBounds(nLeft, nTop, nRight, nBottom);
                            backgroundDrawable.draw(cacheCanvas);
                        }
                    } catch (FileNotFoundException e) {
                        // the last loaded drawable is kept and recycled below
                    }

                    if ((BitmapDrawable) backgroundDrawable != null) {
                        if (((BitmapDrawable) backgroundDrawable).getBitmap() != null)
                            ((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", iconFrame.filename);
                    re.printStackTrace();
                } catch (Exception ex) {
                    Log.e("Load icon error", iconFrame.filename);
                    ex.printStackTrace();
                } catch (OutOfMemoryError m) {
                    m.printStackTrace();
                }
            }

            for (KidsBookPageTemplate.IconFrame iconFrame : pageTemplate.mListDecoIconFrame) {

                if (iconFrame.id.contains("high") == false) {
                    continue;
                }

                try {
                    int nLeft, nTop, nRight, nBottom;
                    nLeft = (int) (iconFrame.x / fViewZoom);
                    nTop = (int) (iconFrame.y / fViewZoom);
                    nRight = (int) ((iconFrame.x + iconFrame.width) / fViewZoom);
                    nBottom = (int) ((iconFrame.y + iconFrame.height) / fViewZoom);

                    try {
                        if (new File(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename).exists()) {
                            FileInputStream fis = new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename);
                            backgroundDrawable = new BitmapDrawable(fis);
                            backgroundDrawable.setBounds(nLeft, nTop, nRight, nBottom);
                            backgroundDrawable.draw(cacheCanvas);
                        }
                    } catch (FileNotFoundException e) {
                        // the last loaded drawable is kept and recycled below
                    }

                    if ((BitmapDrawable) backgroundDrawable != null) {
                        if (((BitmapDrawable) backgroundDrawable).getBitmap() != null)
                            ((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", iconFrame.filename);
                    re.printStackTrace();
                } catch (Exception ex) {
                    Log.e("Load icon error", iconFrame.filename);
                    ex.printStackTrace();
                } catch (OutOfMemoryError m) {
                    m.printStackTrace();
                }
            }



            // merge all texts and draw
            for (int index = 0; index < pageTemplate.mListTextFrame.size(); index++) {
                KidsBookPageTemplate.TextFrame textFrame = pageTemplate.mListTextFrame.get(index);

                if (textFrame == null)
                    continue;

                // A null text throws here and aborts the whole cover through the outer catch.
                if (textFrame.text.equals(""))
                    continue;

                if ("book_textbox_seneca".equals(textFrame.id))
                    continue;

                // The wrapped text is written back into the template's frame, so the caller's
                // template changes.
                textFrame.text = getReLineText(context, textFrame.text,
                        textFrame.mFontName,
                        Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB),
                        textFrame.mFontSize,
                        textFrame.width,
                        textFrame.height,
                        textFrame.mTextAlign);

                Bitmap bitmap = getFontTextBitmap(context, textFrame.text,
                        textFrame.mFontName,
                        Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB),
                        textFrame.mFontSize,
                        textFrame.width,
                        textFrame.height,
                        textFrame.mLineHeight,
                        textFrame.mTextAlign);

                Drawable drawable = new BitmapDrawable(bitmap);

                // valign top이면 그대로임
                if (textFrame.mVerticalAlign.equals("middle")) {
                    textFrame.y += (textFrame.height - bitmap.getHeight()) / 2.0f;
                } else if (textFrame.mVerticalAlign.equals("bottom")) {
                    textFrame.y += (textFrame.height - bitmap.getHeight());
                }

                // The width comes from the frame, while the height comes from the rendered text
                // bitmap.
                drawable.setBounds((int) (textFrame.x / fViewZoom),
                        (int) (textFrame.y / fViewZoom),
                        (int) ((textFrame.x / fViewZoom + textFrame.width / fViewZoom)),
                        (int) ((textFrame.y / fViewZoom + bitmap.getHeight() / fViewZoom)));
                drawable.draw(cacheCanvas);
            }

            float splitX = 0, splitY = 0;
            // Type "H" books have a margin around the editable area. Half the difference on each
            // axis is trimmed. For example, a page width of 2000 with an edit width of 1800 gives
            // splitX 100.
            if (getKidsBookType(bookInfo.m_nProductType).equals("H")) {
                splitX = (pageTemplate.getPageWidth() - bookInfo.mEditWidth) / 2.0f;
                splitY = (pageTemplate.getPageHeight() - bookInfo.mEditHeight) / 2.0f;
            }

            // duplicate front.png (left and right page)
            int nPageWidth = (int) pageTemplate.getPageWidth() / 2, nPageHeight = (int) pageTemplate.getPageHeight();
            int nWidth = nPageWidth, nHeight = nPageHeight;
            if (getKidsBookType(bookInfo.m_nProductType).equals("H")) {
                // A further 8 units are trimmed from the width. For example, with a half-page of
                // 1000 and splitX 100, nWidth is 892.
                nWidth = (int) (nPageWidth - splitX - 8.0f);
                nHeight = (int) (nPageHeight - 2 * splitY);
            }

            int nDstWidth = (int) (nWidth / fViewZoom);
            int nDstHeight = (int) (nHeight / fViewZoom);
            int nSrcLeft = (int) (nPageWidth / fViewZoom);
            int nSrcHeight = (int) (nPageHeight / fViewZoom);
            float fSplitX = splitX / fViewZoom;
            float fSplitY = splitY / fViewZoom;

            // The source is the right half of the spread, which is the front cover. It runs from
            // the centre line to the outer edge minus the margin, and vertically inside the top
            // and bottom margins.
            Rect srcRect = new Rect(
                    nSrcLeft,
                    (int) fSplitY,
                    (int) (nSrcLeft * 2 - fSplitX),
                    (int) (nSrcHeight - fSplitY));
            Rect dstrect = new Rect(0, 0, nDstWidth, nDstHeight);

            Bitmap bmp2 = Bitmap.createBitmap(nDstWidth, nDstHeight, Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas2 = new Canvas(bmp2);

            // The source and destination sizes can differ slightly, for example 900 versus 892
            // wide at zoom 1. drawBitmap scales the source to fit the destination.
            cacheCanvas2.drawBitmap(bmp, srcRect, dstrect, null);

            return bmp2;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

	/**
	 * Renders one kids-book page into a new ARGB_8888 bitmap, with template units divided by
	 * fScale to get pixels. Layers go bottom to top: the mirrored cover background, the page
	 * background, the background icons, the "low" layout and deco icons, the photos, the "high"
	 * layout and deco icons, the text, and then the shadow. Moving a loop changes what covers
	 * what. Any Exception makes the method return null.
	 */
	public static final Bitmap getKidsBookPage(Context context, KidsBookInfo kidsbook, KidsBookPageTemplate pageTemplate, KidsBookPageTemplate coverPageTemplate, float fScale) {
		KidsBookPageTemplate.TextFrame textFrame = null;
		for ( int i = 0; i< pageTemplate.mListTextFrame.size(); i++) {
			textFrame = pageTemplate.mListTextFrame.get(i);
			if( textFrame.mTextType == 5 ) {
				break;
			}
				
		}
		String shadowImage = "hard_page.png";
		
		int add = 0;
		int add2 = 0;
		// Only product types 1 and 2 pick a shadow image and add margins. Cover pages (mPageType
		// 1) get no margin. Any other product type keeps "hard_page.png" with zero margins.
		if( kidsbook.m_nProductType == 1 ) {
			shadowImage = "hard_page.png";
			add = 28;
			add2 = 10;
			if( pageTemplate.mPageType == 1) {
				shadowImage = "hard_cover.png";
				add2 = 0;
				add = 0;
			}
		} else if( kidsbook.m_nProductType == 2 ) {
			shadowImage = "soft_page.png";
			add = 28;
			add2 = 10;
			if( pageTemplate.mPageType == 1) {
				shadowImage = "soft_cover.png";
				add2 = 0;
				add = 0;
			}
		}


		// Margins are in pixels. With fScale 2 on a non-cover page, left is 14, top is 5, right is
		// 28 and bottom is 10. The right and bottom values are doubled because they widen the
		// canvas: the page sits offset by the left margin and keeps an equal gap on the far side.
		int marginLeft  = (int)( add / fScale );
		int marginTop = (int)( add2 / fScale );
		
		int marginRight = (int)( add * 2 / fScale );
		int marginBottom = (int)( add2 * 2 / fScale );
		
		float fWidth = 0.0f;
		float fHeight = 0.0f;
		
		float fValue =  0.0f;
		fValue = pageTemplate.getPageWidth();
		
		fWidth = fValue / fScale;
		
		fValue = pageTemplate.getPageHeight();
		fHeight = fValue / fScale;
		    
	    try {
	    	
		    int nWidth = (int) ( fWidth );
		    int nHeight = (int) ( fHeight );
		    Bitmap bitmap = null;
		    
		    bitmap = Bitmap.createBitmap(nWidth+marginRight, nHeight+marginBottom, Bitmap.Config.ARGB_8888);
		    Canvas sharedCanvas = new Canvas(bitmap);
		    
		    int left;
		    int top;
		    
		    // Inner pages of product type 1 first lay the cover's background, mirrored, behind the
		    // page, filling the whole canvas including the margins.
		    if( kidsbook.m_nProductType == 1 && pageTemplate.mPageType != 1) {
		    	
		    	Bitmap bitmapBackBg = loadImageFromFile(GlobalConst.KIDSBOOK_BACKGROUND_PATH + coverPageTemplate.getBackgroundImageName(),nWidth+marginRight, nHeight+marginBottom);
		    	float fTrimOffsetX = 0;
		    	float fTrimOffsetY = 0;
		    	
		    	if( getKidsBookType(kidsbook.m_nProductType).equals("H") ) {
		    		fTrimOffsetX = (coverPageTemplate.getPageWidth()-kidsbook.mEditWidth)/2.0f;
		    		fTrimOffsetY = (coverPageTemplate.getPageHeight()-kidsbook.mEditHeight)/2.0f;
		    	}
		    	
		    	// The background is trimmed only when the cover page is wider than the edit area,
		    	// which happens only for type "H".
		    	if (fTrimOffsetX != 0) {
					float fRatio = 0;
					
					// fRatio is cover-template units per background pixel. The larger of the two
					// axis ratios is used so the trimmed rectangle stays inside the bitmap.
					fRatio = coverPageTemplate.getPageWidth() / bitmapBackBg.getWidth() ;
					if ( coverPageTemplate.getPageWidth() / bitmapBackBg.getWidth() > coverPageTemplate.getPageHeight() / bitmapBackBg.getHeight()) {
						fRatio = coverPageTemplate.getPageWidth() / bitmapBackBg.getWidth() ;
					} else {
						fRatio = coverPageTemplate.getPageHeight() / bitmapBackBg.getHeight();
					}
					fTrimOffsetX = (int) (fTrimOffsetX / fRatio);
					 fTrimOffsetY = (int)(fTrimOffsetY / fRatio);
					 int nTrimWidth = (int) (kidsbook.mEditWidth / fRatio); 
					 int nTrimHeight = (int)( kidsbook.mEditHeight / fRatio );
			    	 
				     bitmapBackBg = Bitmap.createBitmap(bitmapBackBg, (int) fTrimOffsetX, (int) fTrimOffsetY,  nTrimWidth, nTrimHeight );
				}
		    	
		    	Bitmap bitmap2 = Bitmap.createBitmap(nWidth+marginRight, nHeight+marginBottom, Bitmap.Config.ARGB_8888);
				Canvas mCanvas = new Canvas(bitmap2);
		    	
		    	Drawable drawableBg = new BitmapDrawable(bitmapBackBg);
		    	drawableBg.setBounds(0,0, nWidth+marginRight, nHeight+marginBottom);
		    	drawableBg.draw(mCanvas);
		    	// the cover background is drawn mirrored horizontally
		    	Matrix sy = new Matrix();
                // A scale of -1 about the canvas centre flips the image left to right without
                // shifting it.
                sy.preScale(-1, 1, (nWidth + marginRight) / 2, (nHeight + marginBottom) / 2);
                
                sharedCanvas.drawBitmap(bitmap2, sy, null);
		    }
	
		    
		    String strBackgroundImage = pageTemplate.getBackgroundImageName();
		    Drawable   d = null;
	    	try{
	   	   		 // The file is checked for existence before opening, so a missing background
	   	   		 // leaves the canvas as it is.
	   	   		 if( new File( GlobalConst.KIDSBOOK_BACKGROUND_PATH + strBackgroundImage ).exists() ) {
	   	    		 d = new BitmapDrawable(new FileInputStream(GlobalConst.KIDSBOOK_BACKGROUND_PATH + strBackgroundImage));
	
	   	    		 d.setBounds((int) (0 + marginLeft), (int) (0 + marginTop), (int) (nWidth + marginLeft),  (int) (nHeight + marginTop));
					 d.draw(sharedCanvas);
	   	    	 }
	    	} catch ( FileNotFoundException e ) {
	    		// missing background file: nothing is drawn
	    	}
	    	
		    for( final KidsBookPageTemplate.IconFrame frame : pageTemplate.mListBackgroundIconFrame ) {
		    	try {
		    		left = (int) ( frame.x / fScale);
		    		top = (int) ( frame.y / fScale);
		    		
		    		int right =  (int) ( (frame.x + frame.width) / fScale);
		    		int bottom = (int) ( (frame.y + frame.height) / fScale);
		    	
		    		try {
		   	   		 if( new File( GlobalConst.KIDSBOOK_DECO_PATH + frame.filename ).exists() ) {
		   	    		d = new BitmapDrawable(new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH +frame.filename));

		   	    		d.setBounds((int) (left+marginLeft),(int) (top+marginTop), (int) ( right+marginLeft) ,(int) ( bottom+marginTop) );
						 d.draw(sharedCanvas);
		   	    	 }
		    		} catch ( FileNotFoundException e ) {
		    			// missing icon file: nothing is drawn
		    		}
		   	   		 
					// d keeps the last drawable assigned, so when this frame's file is absent it
					// still refers to an earlier one. Recycling happens only after drawing, so
					// every bitmap is freed right after use.
					if( d != null && ((BitmapDrawable) d).getBitmap() != null ) {
						 ((BitmapDrawable) d).getBitmap().recycle();
					}
		    	}catch (RuntimeException re) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 re.printStackTrace();
		   	   		
		   	   	} catch ( Exception e ) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 e.printStackTrace();
		   	   		
		   	   	}
		   	   	catch (OutOfMemoryError error) {

		   	   		error.printStackTrace();
				}
		    }
		    
		    for( final KidsBookPageTemplate.IconFrame frame : pageTemplate.mListLayoutIconFrame ) {
		    	
		    	// Only ids containing "low" are drawn here, beneath the photos. Ids containing
		    	// "high" are drawn after the photos.
		    	if( !frame.id.contains("low") ) {
		    		continue;
		    	}
		    	
		    	try {
		    		left = (int) ( frame.x / fScale);
		    		top = (int) ( frame.y / fScale);
		    		
		    		int right =  (int) ( (frame.x + frame.width) / fScale);
		    		int bottom = (int) ( (frame.y + frame.height) / fScale);
		    	
		    		try {
		   	   		 if( new File( GlobalConst.KIDSBOOK_DECO_PATH + frame.filename ).exists() ) {
		   	    		d = new BitmapDrawable(new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH +frame.filename));

		   	    		d.setBounds((int) (left+marginLeft),(int) (top+marginTop), (int) ( right+marginLeft) ,(int) ( bottom+marginTop) );
						 d.draw(sharedCanvas);
		   	    	 }
		    		} catch ( FileNotFoundException e ) {
		    			// missing icon file: nothing is drawn
		    		}
		   	   		 
					if( d != null && ((BitmapDrawable) d).getBitmap() != null ) {
						 ((BitmapDrawable) d).getBitmap().recycle();
					}
		    	}catch (RuntimeException re) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 re.printStackTrace();
		   	   		
		   	   	} catch ( Exception e ) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 e.printStackTrace();
		   	   		
		   	   	}
		   	   	catch (OutOfMemoryError error) {

		   	   		error.printStackTrace();
				}
		    }
		    
		    for( final KidsBookPageTemplate.IconFrame frame : pageTemplate.mListDecoIconFrame ) {
		    	
		    	if( !frame.id.contains("low") ) {
		    		continue;
		    	}
		    	
		    	try {
		    		left = (int) ( frame.x / fScale);
		    		top = (int) ( frame.y / fScale);
		    		
		    		int right =  (int) ( (frame.x + frame.width) / fScale);
		    		int bottom = (int) ( (frame.y + frame.height) / fScale);
		    	
		    		try {
		   	   		 if( new File( GlobalConst.KIDSBOOK_DECO_PATH+ frame.filename ).exists() ) {
		   	    		 d = new BitmapDrawable(new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + frame.filename));
		   	    		 
		   	    		d.setBounds((int) (left+marginLeft),(int) (top+marginTop), (int) ( right+marginLeft) ,(int) ( bottom+marginTop) );
						 d.draw(sharedCanvas);
		   	    	 } 
		    		} catch ( FileNotFoundException e ) {
		    			// missing icon file: nothing is drawn
		    		}
		   	   		 
					if( d != null && ((BitmapDrawable) d).getBitmap() != null ) {
						 ((BitmapDrawable) d).getBitmap().recycle();
					}
		    	}catch (RuntimeException re) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 re.printStackTrace();
		   	   		
		   	   	} catch ( Exception e ) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 e.printStackTrace();
		   	   		
		   	   	}
		    	catch (OutOfMemoryError error ) {

		   	   		error.printStackTrace();
				}
		    }
		    
		    
		    for (int i = 0; i < pageTemplate.mListImageFrame.size(); i++) {
		    	
		    	final KidsBookPageTemplate.ImageFrame frame = pageTemplate.mListImageFrame.get(i);
		    	float sx = 98.0f;
		 	   	float sy = 79.0f;
		 	   	
		 	   	float width = 154.0f;
		 	   	float height = 153.0f;
		 	   	
		 	   	if (frame != null) {
		 	   		sx = frame.x / fScale;
		 	   		sy = frame.y / fScale;
		 	   	
		 	   		width = frame.width / fScale;
		 	   		height = frame.height / fScale;
		 	   	}

		 	   	int photo_idx = i;
		
		 	   	// On a page whose m_nPageOrder is 1, every image frame takes the photo at index 1.
		 	   	if( pageTemplate.m_nPageOrder == 1 ) {
		 	   		photo_idx = 1;
		 	   	}
		 	   	
		 	   	String strPhotoPath = "";
		 	   	if( pageTemplate.mPhotoList.get(photo_idx) != null 
		 	   			&& pageTemplate.mPhotoList.size() > i ) {
		 	   		strPhotoPath = pageTemplate.mPhotoList.get(photo_idx).m_strFilePath;
		 	   	}
		 	  
		 		// A frame with an empty photo path is skipped and draws nothing.
		 		if( frame != null && !strPhotoPath.equals("") ) {
		 		    Bitmap b = null;
		 		    PhotoBookFile file = pageTemplate.mPhotoList.get(photo_idx);
		            // Unedited photos are rotated and centre-cropped to the frame's height/width
		            // ratio. Edited photos are cropped from the stored image rectangle instead.
		            if (file != null && !file.mIsEdited) {
		            	
		            	Resources resource = context.getResources();
		 	   			b = Utils.getSafeDecodeBitmapAndRotateAndCrop(strPhotoPath, 1024, file.m_nRotation, 1.0f, height / width);
		 	   			
		 	   			BitmapDrawable photoDrawable = new BitmapDrawable(resource,  b);
		 	   			b = photoDrawable.getBitmap();
		 	   		} else {
		 	   			b = Utils.getSafeDecodeBitmapAndRotate(strPhotoPath, 1024, file.m_nRotation);
			 	   		
			 		   	// Source pixels per edit unit. For example, a 1024 px wide decode over an
			 		   	// edit span of 512 gives a scale of 2. With mImageLeft = -50, xOff is 100,
			 		   	// so the crop starts 100 px into the photo.
			 		   	float scale = b.getWidth() / ( file.mImageRight - file.mImageLeft );
			 		 	int xOff, yOff, w, h;
			 		   	xOff = (int) (-1*file.mImageLeft*scale);
			 		   	yOff = (int) (-1*file.mImageTop*scale);
			 		   	w = (int) (frame.width*scale);
			 		   	h = (int) (frame.height*scale);
			 		   	
			 		   	// An image edge that starts inside the frame gives a negative offset, so
			 		   	// the crop is clamped to the bitmap's origin.
			 		   	if ( xOff < 0 ) xOff = 0;
			 		   	if ( yOff < 0 ) yOff = 0;
			 		   	
			 		   	// The crop size is clamped so createBitmap never reads past the decoded
			 		   	// bitmap.
			 		   	if ( xOff + w > b.getWidth() ) 		w = b.getWidth() - xOff;
			 		   	if ( yOff + h  > b.getHeight() ) 		h = b.getHeight() - yOff;
			 	   		
			 	   		b = Bitmap.createBitmap(b, xOff, yOff, w, h);
		 	   			
		 	   		}
		 	   		
	 	   			Paint ppaint =new Paint();
	 		   	    Paint paint1=new Paint();
	 		   	    ppaint.setAntiAlias(true);
	 		   	    ppaint.setFilterBitmap(true);
	 		   	    ppaint.setDither(true);
	 		   	    ppaint.setSubpixelText(true);
	 		   	    // DST_IN keeps the photo only where the mask is opaque, which cuts it to the
	 		   	    // mask shape.
	 		   	    ppaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

	 		   	    paint1.setAntiAlias(true);
	 		   	    paint1.setFilterBitmap(true);
	 		   	    paint1.setDither(true);
	 		   	    paint1.setSubpixelText(true);
	 		   	    
	 		   	    int nResource = R.drawable.mask_rect;
	 		   	
	 				// A maskType outside 0..5 falls back to the plain rectangle mask.
	 				if (file.maskType == 0) {
	 					nResource = R.drawable.mask_rect;
	 				} else 	if (file.maskType == 1) {
	 					nResource = R.drawable.mask_ellips;
	 				} else 	if (file.maskType == 2) {
	 					nResource = R.drawable.mask_star;
	 				} else 	if (file.maskType == 3) {
	 					nResource = R.drawable.mask_trangle;
	 				} else 	if (file.maskType == 4) {
	 					nResource = R.drawable.mask_rect2;
	 				} else 	if (file.maskType == 5) {
	 					nResource = R.drawable.mask_rect3;
	 				}
	 			
	 		   	    Bitmap b1 =((BitmapDrawable) (context.getResources().getDrawable(nResource))).getBitmap();
	 		   	    
	 		   	    int marginWidth = b1.getWidth();
	 		   	    int marginHeight =b1.getHeight(); 
	 		   	    
	 		   	    Rect rec = new Rect(0, 0, marginWidth, marginHeight);
	 		   	    
	 		   	    int photoWidth = b.getWidth();
	 		   	    int photoHeight = b.getHeight();
	 		   	    
	 		   	    Rect reactb = new Rect(0, 0, photoWidth, photoHeight);
	 		   	    
	 		   	    Bitmap pic = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
	 		   	    Canvas canvas = new Canvas(pic);
	 		   	    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
	 		   	 
	 		   	    canvas.drawBitmap(b, 0, 0, null); // draw image
	 		   	    // The mask is stretched from its own size to the photo's size, so any mask
	 		   	    // resource fits any photo.
	 		   	    canvas.drawBitmap(b1, rec, reactb, ppaint);// draw mask
	 		   	   
	 		   	    d = new BitmapDrawable(pic);
	 	   			
	 	   			// A photo with a border index is inset 4 px on every side. The border stroke
	 	   			// drawn for edited photos is 4 wide and centred on a rect inset 2, so it
	 	   			// covers 0 to 4 px inside the frame edge and meets the photo exactly.
	 	   			if( file.m_nBorderColorIdx > -1 ) {

	 	   				float border = 4;
	 	 				d.setBounds((int)(sx + border + marginLeft), (int)(sy + border + marginTop), 
	 	 						(int) (width+ sx - border + marginLeft), (int) (height+ sy - border + marginTop));
	 		 	   	} else {
	 		 	   		d.setBounds((int) (sx + marginLeft), (int) (sy + marginTop), 
	 		 					(int) (width + sx + marginLeft), (int) (height + sy + marginTop));
	 		 	   	}
	 	   			
	 		 	   	d.draw(sharedCanvas);
	 	   			
	 	   			// The masked copy pic already holds the pixels, so the decoded photo can be
	 	   			// freed.
	 	   			if( b != null ) {
	 	   				b.recycle();
	 	   			}
	 	   			
	 	   			if( file != null && file.mIsEdited ) {
	 		 	   		if( file.m_nBorderColorIdx > -1 ) {
	 		 	   		
	 		 	   			Paint onePaint = new Paint();
	 				   		Rect r = new Rect((int) sx + marginLeft + 2, (int) sy + marginTop + 2,  (int) ((sx + width) + marginLeft) - 2,(int)((sy + height) + marginTop) - 2);
	 				   		
	 				   		onePaint.setStyle(Paint.Style.STROKE);
	 				   		onePaint.setStrokeWidth(4);
	 				   		// m_nBorderColorIdx must be a valid index into BORDER_COLORS.
	 				   		onePaint.setColor(PhotoBookContents.BORDER_COLORS[ file.m_nBorderColorIdx ]);
	 				   		onePaint.setAntiAlias(true);
	 		 	   		
	 				   		// Only the ellipse mask (type 1) gets an oval border. Every other mask
	 				   		// shape gets a rectangle.
	 				   		if (pageTemplate.mPhotoList.get(i).maskType == 1) {
	 				   			RectF oval = new RectF(r);
	 				   			sharedCanvas.drawOval(oval, onePaint);
	 			   			} else {
	 			   				sharedCanvas.drawRect(r, onePaint);	
	 			   			}
	 		 	   		}
	 	   			}
		 		}
		    }
		    
		    
		    Paint mTextPaint = new Paint();
		    mTextPaint.setTypeface(createFontTypeFace(kidsbook.m_sFontPath, context));

		    mTextPaint.setStrokeWidth(1.0f);
		    mTextPaint.setTextAlign(Paint.Align.CENTER);
		    mTextPaint.setStyle(Paint.Style.FILL);
		    mTextPaint.setAntiAlias(true);
		    
		    for( final KidsBookPageTemplate.IconFrame frame : pageTemplate.mListLayoutIconFrame ) {
		    	
		    	if (!frame.id.contains("high")) {
		    		continue;
		    	}
		    	
		    	try {
			    	left = (int) ( frame.x / fScale);
			    	top = (int) ( frame.y / fScale);
		    		
		    		int right =  (int) ( (frame.x + frame.width) / fScale);
		    		int bottom = (int) ( (frame.y + frame.height) / fScale);
		    	
		    		try {
		   	   		 if( new File( GlobalConst.KIDSBOOK_DECO_PATH + frame.filename ).exists() ) {
		   	    		d = new BitmapDrawable(new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + frame.filename));
		   	    		d.setBounds((int) (left+marginLeft),(int) (top+marginTop), (int) ( right+marginLeft) ,(int) ( bottom+marginTop) );
						 d.draw(sharedCanvas);
		   	    	 }
		    		} catch ( FileNotFoundException e ) {
		    			// missing icon file: nothing is drawn
		    		}
					
					 if( d != null && ((BitmapDrawable) d).getBitmap() != null ) {
						 ((BitmapDrawable) d).getBitmap().recycle();
					 }
		   	   		 
		    	}catch (RuntimeException re) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 re.printStackTrace();
		   	   		
		   	   	} catch ( Exception e ) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 e.printStackTrace();
		   	   		
		   	   	}
		    	catch (OutOfMemoryError error) {

		   	   		error.printStackTrace();
				}
		    }
		    
		    for( final KidsBookPageTemplate.IconFrame frame : pageTemplate.mListDecoIconFrame ) {
		    	
		    	if( !frame.id.contains("high")) {
		    		continue;
		    	}
		    	try {
		    		left = (int) ( frame.x / fScale);
		    		top = (int) ( frame.y / fScale);
		    		
		    		int right =  (int) ( (frame.x + frame.width) / fScale);
		    		int bottom = (int) ( (frame.y + frame.height) / fScale);
		    	
		    		try {
		   	   		if( new File( GlobalConst.KIDSBOOK_DECO_PATH + frame.filename ).exists() ) {
		   	    		d = new BitmapDrawable(new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + frame.filename));
		   	    		d.setBounds((int) (left+marginLeft),(int) (top+marginTop), (int) ( right+marginLeft) ,(int) ( bottom+marginTop) );
						 d.draw(sharedCanvas);
		   	    	 }
		    		} catch ( FileNotFoundException e ) {
		    			// missing icon file: nothing is drawn
		    		}
		   	   		 
					if( d != null && ((BitmapDrawable) d).getBitmap() != null ) {
						 ((BitmapDrawable) d).getBitmap().recycle();
					}
		    	}catch (RuntimeException re) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 re.printStackTrace();
		   	   		
		   	   	} catch ( Exception e ) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 e.printStackTrace();
		   	   		
		   	   	}
		   	   	catch (OutOfMemoryError error) {

		   	   		error.printStackTrace();
				}
		    }
		    
		    for( final KidsBookPageTemplate.TextFrame frame : pageTemplate.mListTextFrame ) {
		    	if( frame != null && !frame.text.equals("")) {
		    		// The re-lined text is written back into the template's frame.
		    		frame.text = getReLineText(context, frame.text, frame.mFontName, Color.rgb(frame.colorR, frame.colorG, frame.colorB), frame.mFontSize, frame.width, frame.height, frame.mTextAlign);
		    		
		    		Bitmap bitmapText = getFontTextBitmap(context, frame.text, frame.mFontName, Color.rgb(frame.colorR, frame.colorG, frame.colorB), frame.mFontSize, frame.width, frame.height,frame.mLineHeight, frame.mTextAlign );
		    		
		    		if( frame.mRoundEdge ) {
		    			String[] split = frame.text.split("\n");
						Drawable   picDrawable = new BitmapDrawable(bitmapText);
		    		    // The round-edge background takes the frame's full height, and the text
		    		    // bitmap is centred vertically inside it.
		    		    Bitmap mutableBitmap = Bitmap.createBitmap(bitmapText.getWidth(), (int)frame.height, Bitmap.Config.ARGB_8888 );
		    			 
		    			Drawable roundEdge = context.getResources().getDrawable(R.drawable.kids_text_round);

		    			Canvas canvs = new Canvas(mutableBitmap);
		    			roundEdge.setBounds(0,0,canvs.getWidth(),canvs.getHeight());
		    		    roundEdge.draw(canvs);
		    		      
		    		    picDrawable.setBounds(0,(mutableBitmap.getHeight() - bitmapText.getHeight())/2, mutableBitmap.getWidth(), mutableBitmap.getHeight()/2 + bitmapText.getHeight()/2);
		    		    picDrawable.draw(canvs);
		    		     
		    		    bitmapText = mutableBitmap;
		    		}
		    		
		    		// Text of type 6, and the frame with id "book_textbox_seneca", are drawn
		    		// rotated. All other text is drawn upright.
		    		if( frame.mTextType != 6 && !"book_textbox_seneca".equals(frame.id) ) {
		    		
		    			float y = frame.y;
		    			// Vertical alignment is computed in template units before scaling. Any
		    			// value other than "middle" or "bottom" leaves the text at the top.
		    			if( frame.mVerticalAlign.equals("middle") ) {
		    				y += (frame.height - bitmapText.getHeight())/2.0f;
		    			} else if( frame.mVerticalAlign.equals("bottom") ) {
		    				y += (frame.height - bitmapText.getHeight());
		    			}
		    			
		    			Drawable   picDrawable = new BitmapDrawable(bitmapText);
		    			   	    
		    		   	picDrawable.setBounds((int) (frame.x / fScale + marginLeft) , (int)( y / fScale + marginTop ),
		    		   			(int) ( frame.x / fScale + frame.width / fScale + marginLeft ), (int) ( y / fScale + bitmapText.getHeight() / fScale + marginTop) );
		    		  
		    		   	picDrawable.draw(sharedCanvas);
			    	
		    		} else {
		    		
		    			// vertical text: rotated by 90 degrees around the frame centre
		    			Matrix matrix = new Matrix();
			
						matrix.postRotate(90);
			
						Bitmap mutable = Bitmap.createBitmap(bitmapText, 0, 0, bitmapText.getWidth(), bitmapText.getHeight(),
		    			          matrix, true);
		    		
		    			Drawable   picDrawable = new BitmapDrawable(mutable);
		    			   	    
		    		   	picDrawable.setBounds((int) ((frame.x + frame.width/2.0f - mutable.getWidth()/2) / fScale + marginLeft), (int) ((frame.y + mutable.getWidth()/2 - frame.width/2.0f) / fScale + marginTop),
		    		   			(int) ( (frame.x + frame.width/2.0f + mutable.getWidth()/2) / fScale + marginLeft), (int) ( (frame.y + mutable.getWidth()/2 + frame.width/2.0f) / fScale + marginTop));
		    		  
		    		   	picDrawable.draw(sharedCanvas);
		    		}
		    	}
		    }
			
			// Every page except an "H" cover gets the shadow over the whole canvas, including the
			// margins, and is returned at full size.
			if( !getKidsBookType(kidsbook.m_nProductType).equals("H") 
					|| pageTemplate.mPageType != 1 ) {
				
				Drawable   shadow = Drawable.createFromPath(GlobalConst.SHADOW_IMAGE_PATH+shadowImage);
				
				if (shadow != null) {
				 	shadow.setBounds(0, 0, (int) (fWidth + marginRight), (int) (fHeight + marginBottom));
				 	shadow.draw(sharedCanvas);
				}
				
				return bitmap;
			} else {

		    	float fTrimOffsetX = 0;
		    	float fTrimOffsetY = 0;
		    	
		    	if( getKidsBookType(kidsbook.m_nProductType).equals("H") ) {
		    		fTrimOffsetX = (coverPageTemplate.getPageWidth()-kidsbook.mEditWidth)/2.0f;
		    		fTrimOffsetY = (coverPageTemplate.getPageHeight()-kidsbook.mEditHeight)/2.0f;
		    	}
		    	
		    	if (fTrimOffsetX != 0) {
		    		// trim the cover page to the edit area
		    		float fRatio = 0;
		    		// Same ratio rule as the background trim, but measured against the rendered
		    		// page bitmap. For example, a page width of 1000 over 500 px gives a ratio of
		    		// 2, so a 50-unit offset becomes 25 px.
		    		if ( coverPageTemplate.getPageWidth() / bitmap.getWidth() > coverPageTemplate.getPageHeight() / bitmap.getHeight()) {
		    			fRatio = coverPageTemplate.getPageWidth() / bitmap.getWidth();
		    		} else {
		    			fRatio = coverPageTemplate.getPageHeight() / bitmap.getHeight();
		    		}
		    		Bitmap bitmapTrim = Bitmap.createBitmap(bitmap, (int) (fTrimOffsetX / fRatio), (int) (fTrimOffsetY / fRatio),
		    				(int) (kidsbook.mEditWidth / fRatio), (int) (kidsbook.mEditHeight / fRatio));

			    	Drawable drawableMarkBg = new BitmapDrawable(bitmapTrim);
			    	float fValuePdf = kidsbook.mEditWidth / fScale;
			    	
			    	// The output is the edit area scaled to pixels. Cover margins are 0, so this
			    	// equals the edit size divided by fScale.
			    	nWidth = (int) (fValuePdf + marginRight);
					
			    	fValuePdf = kidsbook.mEditHeight / fScale;
			    	nHeight = (int) (fValuePdf + marginBottom);
					
			    	Bitmap bitmapOverWrite = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
					Canvas mCanvas = new Canvas(bitmapOverWrite);
					
			    	drawableMarkBg.setBounds(0,0, nWidth, nHeight);
			    	drawableMarkBg.draw(mCanvas);
					
					Drawable   shadow = Drawable.createFromPath(GlobalConst.SHADOW_IMAGE_PATH+shadowImage);
					if (shadow != null) {
						
					 	// The shadow is fitted to the trimmed size, not the full cover size.
					 	shadow.setBounds(0, 0, nWidth,nHeight);
					 	shadow.draw(mCanvas);
					}
			    	
			    	return bitmapOverWrite;
				}
			}
	    } catch ( Exception e ) {
	    	e.printStackTrace();
	    } 
		    
		return null;
	}

	/**
	 * Static helpers for rendering book pages to bitmaps.
	 */
	/**
	 * Renders one book page from its template: background, decoration icons, photos,
	 * text frames and the page shadow. Returns null when rendering fails.
	 */
	public static final Bitmap getDicaBookPage(Context context, DicaBookInfo book, DicaBookPageTemplate page, DicaBookPageTemplate oriPage, float rate)	{
		// Rendering changes its inputs. Text frames keep their wrapped text, and pro covers keep
		// the copper and frame changes, so a second call starts from altered values.
		Bitmap retBitmap = null;
		boolean isTaly = false;
		for(int i=0;i<page.mListTextFrame.size();i++)
		{
			if(page.mListTextFrame.get(i).mTextType == 5)
			{
				isTaly = true;
				break;
			}
		}
		
		int pageOffsetX = 0;
		int pageOffsetY = 0;
		// Only version 2 hard covers are shifted, by 42 horizontally and by 42 or 56 vertically
		// depending on the book code. Photos, decorations and text on them add these offsets.
		if(book.m_nVersion == 2 && getDicaBookType(page.mProductType).equals("H") && page.mPageType == 1)
		{
			if(getDicaBookCode(page.mProductType).equals("10x8^H"))
				pageOffsetY = 42;
			else
				pageOffsetY = 56;
			pageOffsetX = 42;
		}
		String pageType = "page";
		if(page.mPageType == 1)
		{
			pageType = "cover";
		}
		String shadowFilename = "hard_page_10x10.png";
		int bgMarginX=28;
		int bgMarginY=10;
		// These branches pick the shadow overlay and the margins around the page. Any product type
		// that matches no branch keeps the defaults of 28/10 and hard_page_10x10.png.
		if(page.mPageType == 1)
		{
			if(getDicaBookType(book.m_nProductType).equals("H"))
			{
				if(isDicaBookSquare(book.m_nProductType))
				{
					bgMarginX = 10;
					bgMarginY = 10;
					shadowFilename = "hard_cover_"+getDicaBookSize(page.mProductType)+".png";
				}else if(book.m_nProductType == 9)
				{
					bgMarginX = 10;
					bgMarginY = 10;
					shadowFilename = "hard_cover_10x8.png";
				}else if(book.m_nProductType == 7)
				{
					bgMarginX = 8;
					bgMarginY = 8;
					shadowFilename = "hard_cover_7x5.png";
				}
			}else if(getDicaBookType(book.m_nProductType).equals("S"))
			{
				if(isDicaBookSquare(book.m_nProductType))
				{
					bgMarginX = 10;
					bgMarginY = 10;
					shadowFilename = "soft_cover_"+getDicaBookSize(page.mProductType)+".png";
				}else if(book.m_nProductType == 16)
				{
					bgMarginX = 10;
					bgMarginY = 10;
					shadowFilename = "soft_cover_10x8.png";
				}else if(book.m_nProductType == 15)
				{
					bgMarginX = 8;
					bgMarginY = 8;
					shadowFilename = "soft_cover_7x5.png";
				}
			}else if(!isProBook(book.m_nProductType)) 	{
				if(isDicaBookSquare(book.m_nProductType))
					shadowFilename = "leather_cover_icon_"+page.mLeatherCompose+"_10x10.png";
				else
					shadowFilename = "leather_cover_icon_"+page.mLeatherCompose+"_"+getDicaBookSize(page.mProductType)+".png";
				bgMarginX = 0;
				bgMarginY = 0;
			}else{
				bgMarginX = 28;
				bgMarginY = 10; 
				shadowFilename = "";
			}
		}else	{
			if(getDicaBookType(book.m_nProductType).equals("H"))
			{
				if(isDicaBookSquare(book.m_nProductType))	{
					shadowFilename = "hard_page_10x10.png";
				}else if(book.m_nProductType == 9)
				{
					shadowFilename = "hard_page_10x8.png";
				}else if(book.m_nProductType == 7)
				{
					bgMarginX = 18;
					bgMarginY = 7;
					shadowFilename = "hard_page_7x5.png";
				} 
			}else if(getDicaBookType(book.m_nProductType).equals("S"))
			{
				if(isDicaBookSquare(book.m_nProductType))	{
					shadowFilename = "soft_page_10x10.png";
				}else if(book.m_nProductType == 16)
				{
					shadowFilename = "soft_page_10x8.png";
				}else if(book.m_nProductType == 15)
				{
					bgMarginX = 18;
					bgMarginY = 7;
					shadowFilename = "soft_page_7x5.png";
				}
			}else 	{
				if(isDicaBookSquare(book.m_nProductType))	{
					shadowFilename = "leather_page_"+getDicaBookLeatherColor(book.m_sLeatherCode)+"_10x10.png";
				}else	{
					shadowFilename = "leather_page_"+getDicaBookLeatherColor(book.m_sLeatherCode)+"_"+getDicaBookSize(book.m_nProductType)+".png";
				}
				if(isProBook(page.mProductType) && page.mPageType != 1)		{
					pageType = "page";
					// This parseInt runs before the try block below. A non-numeric copper colour
					// therefore propagates to the caller instead of making the method return null.
					shadowFilename = pageType+"_"+getDicaBookSize(page.mProductType)+"_"+Integer.parseInt(book.m_sLeatherCopper_Color)+".png";
				}
			}
		}
		// Sizes in output pixels are template units divided by rate. The doubled margin is
		// computed from the unrounded value, so it can differ from twice margin_x. For example,
		// with bgMarginY 7 and rate 2, margin_y is 3 but doubleMarginY is 7, leaving one extra
		// pixel at the bottom.
		int margin_x = (int) (bgMarginX / rate);
		int margin_y = (int) (bgMarginY / rate);
		int doubleMarginX = (int) (bgMarginX * 2 / rate);
		int doubleMarginY = (int) (bgMarginY * 2 / rate);
		float fPageWidth = page.getPageWidth() / rate;
		float fPageHeight = page.getPageHeight() / rate;
		int pageWidth = (int) fPageWidth;
		// The output bitmap is the page plus a margin on each side. With a page width of 1000,
		// bgMarginX 28 and rate 2, this gives 500 + 28 = 528 pixels.
		int nWidth = pageWidth + doubleMarginX;
		int pageHeight = (int) fPageHeight;
		int nHeight = pageHeight + doubleMarginY;
		try{
			retBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(retBitmap);
			// Inner pages of version 2 hard books get a mirrored copy of the template's
			// background. It is drawn first, so the page's own background and everything else
			// paint over it.
			if(book.m_nVersion == 2 &&
					(getDicaBookType(book.m_nProductType).equals("H") && page.mPageType != 1)
				)
			{ 
				Bitmap bg = loadImageFromFile(GlobalConst.DICABOOK_BACKGROUND_PATH + oriPage.getBackgroundImageName(), nWidth, nHeight);
				if(pageOffsetX!=0)
				{
					float fScale = 1;
					if(oriPage.getPageWidth()/bg.getWidth() > oriPage.getPageHeight()/bg.getHeight())
						fScale = page.getPageWidth()/bg.getWidth();
					else
						fScale = page.getPageHeight()/bg.getHeight();
					bg = Bitmap.createBitmap(bg, (int)(pageOffsetX/fScale), (int)(pageOffsetY/fScale), (int)((page.getPageWidth()-pageOffsetX*2)/fScale), (int)((page.getPageHeight()-pageOffsetY*2)/fScale));
				}
				
				Bitmap bitmap2 = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas2 = new Canvas(bitmap2);
				BitmapDrawable drawable2 = new BitmapDrawable(bg);
				drawable2.setBounds(0, 0, nWidth, nHeight);
				drawable2.draw(canvas2);
				// Draw the background mirrored horizontally
				Matrix matrixMirror = new Matrix();
				// The pivot sits at the centre of the output bitmap, so the flip keeps the image
				// in place. With fPageWidth 500 and doubleMarginX 28, the pivot x is 264.
				matrixMirror.preScale(-1,1,(int)(doubleMarginX + fPageWidth)/2,(int)(doubleMarginY + fPageHeight)/2);
				canvas.drawBitmap(bitmap2, matrixMirror, null);
			}
			String pageStr = page.getBackgroundImageName();
			String path = GlobalConst.DICABOOK_BACKGROUND_PATH + pageStr;
			// Every page except a leather cover reads its background from the background folder,
			// or from the old folder for version 1. Leather covers read it from the shadow folder,
			// and pro books use a name built from size and leather type.
			if ( page.mPageType != 1 || !getDicaBookType(page.mProductType).equals("L")) {
				if(book.m_nVersion == 1)
					path = GlobalConst.DICABOOK_BACKGROUND_PATH_OLD + pageStr;
			}else
			{
				if(isProBook(book.m_nProductType)){
					pageStr = "leather_"+pageType+"_"+getDicaBookSize(book.m_nProductType)+"_"+book.m_nLeatherType + ".jpg";
				}
				// Leather cover backgrounds are always read from the current shadow folder
				path = GlobalConst.DICABOOK_SHADOW_PATH + pageStr;
			}
			// Shared by the background, the icon frames and the photo frames below
			Drawable drawable = null;
			File pageFile = new File(path);
			try {
				if (pageFile.exists()){
					FileInputStream inputStream = new FileInputStream(path);
					drawable = new BitmapDrawable(inputStream);
					// The background fills the page inside the margins. Only a pro book's cover
					// stretches it over the margins as well.
					drawable.setBounds(margin_x, margin_y, pageWidth+margin_x, pageHeight+margin_y); // l, t, r, b
					if(isProBook(book.m_nProductType)){
						if(page.mPageType == 1)
							drawable.setBounds(0, 0, nWidth, nHeight);
					}
					drawable.draw(canvas);
				}
			} catch (FileNotFoundException e) {}
			
			for(DicaBookPageTemplate.IconFrame frame: page.mListBackgroundIconFrame)
			{
				try{
					// On pro covers this block overwrites the copper frame's position and height,
					// and it can also write the copper size back into the book. The changes
					// persist in the template and the book after the call returns. If the position
					// or a size string is null or non-numeric, the exception is only logged and
					// the frame keeps whatever values it already had.
					if(isProBook(book.m_nProductType) && page.mPageType == 1)	{
						try {
							// Fall back to the frame's own size when no copper size is set
							if(book.m_sLeatherCopper_Width == null || book.m_sLeatherCopper_Height == null
									|| book.m_sLeatherCopper_Width.equals("") || book.m_sLeatherCopper_Height.equals(""))
							{
								book.m_sLeatherCopper_Height = String.format("%f", frame.height);
								book.m_sLeatherCopper_Width = String.format("%f", frame.width);
							}
							if(book.m_sLeatherCopper_Pos.equals("2"))
							{
								frame.x = page.getPageWidth() - frame.width;
								frame.y = page.getPageHeight() - frame.height;
							}
							else
							{
								// The copper sits centred in the right half of the cover. For a
								// page width of 1000 and a frame width of 200, x = 500 + (500 -
								// 200) / 2 = 650. Its height follows the copper's own aspect
								// ratio, so the copper is never stretched.
								frame.x = page.getPageWidth()/2.0f + (page.getPageWidth()/2.0f-frame.width)/2.0f;
								frame.height = frame.width/Float.parseFloat(book.m_sLeatherCopper_Width)*Float.parseFloat(book.m_sLeatherCopper_Height);
								frame.y = (page.getPageHeight()-frame.height)/2.0f;
							}
						} catch ( Exception e ) {
							e.printStackTrace();
						}
					}
					// Background icons ignore pageOffsetX/Y, unlike the layout and deco icons
					// further down.
					int l = (int)((frame.x) / rate);
					int top = (int)((frame.y) / rate);
					int r = (int)((frame.x + frame.width) / rate);
					int b = (int)((frame.y + frame.height) / rate);
					if(isProBook(book.m_nProductType) && page.mPageType == 1)	{
						// parseInt normalises the option number, so "03" becomes
						// "coverfrom_3_...". A non-numeric option throws, and the outer per-frame
						// catch then skips only this icon.
						frame.filename = "coverfrom_"+ String.format("%d", Integer.parseInt(book.m_sLeatherCopper_Opt)) + "_"+ book.m_sLeatherTooling_Opt+".png";
					}
					path = GlobalConst.DICABOOK_DECO_PATH + frame.filename;
					if(book.m_nVersion == 1)
						path = GlobalConst.DICABOOK_DECO_PATH_OLD + frame.filename;
					pageFile = new File(path);
					if (pageFile.exists())	{
						try {
							FileInputStream inputStream = new FileInputStream(path);
							drawable = new BitmapDrawable(inputStream);
							drawable.setBounds(l + margin_x, top + margin_y, r + margin_x , b + margin_y); // l, t, r, b
							drawable.draw(canvas);
						} catch (FileNotFoundException e) {}
					}
					// The icon's decoded bitmap is released once it has been drawn, because its
					// pixels now live on the page canvas.
					if((BitmapDrawable)drawable != null && ((BitmapDrawable)drawable).getBitmap() != null)	
						((BitmapDrawable)drawable).getBitmap().recycle();
				}catch ( Exception e ) {
					Log.e( "Load icon error", frame.filename);
					e.printStackTrace(); 
				} catch ( OutOfMemoryError e ) {
					e.printStackTrace(); 
				}
			}

			// Layer order is background, then low decorations, photos, high decorations, text,
			// shadow, and finally the crop. Moving a loop changes what overlaps what.
			for(DicaBookPageTemplate.IconFrame frame: page.mListLayoutIconFrame)
			{
				String iconID = frame.id;
				if(iconID.equals("deco_low") || iconID.equals("layout_deco_low"))
				{
					String shapefilename = frame.filename; 
					try{
						int l = (int)((frame.x + pageOffsetX) / rate);
						int top = (int)((frame.y + pageOffsetY) / rate);  
						int r = (int)((frame.x + frame.width + pageOffsetX) / rate);
						int b = (int)((frame.y + frame.height + pageOffsetY) / rate);
						path = GlobalConst.DICABOOK_DECO_PATH + shapefilename;
						if(book.m_nVersion == 1)
							path = GlobalConst.DICABOOK_DECO_PATH_OLD + shapefilename;
						pageFile = new File(path);
						if (pageFile.exists())	{
							try {
								FileInputStream inputStream = new FileInputStream(path);
								drawable = new BitmapDrawable(inputStream);
								drawable.setBounds(l + margin_x, top + margin_y, r + margin_x , b + margin_y); // l, t, r, b
								drawable.draw(canvas);
							} catch (FileNotFoundException e) {}
						}
						if((BitmapDrawable)drawable != null && ((BitmapDrawable)drawable).getBitmap() != null)	
							((BitmapDrawable)drawable).getBitmap().recycle();
					} catch ( Exception e ) {
						Log.e( "Load icon error", shapefilename);
						e.printStackTrace();
						continue;
					} catch ( OutOfMemoryError e ) {
						e.printStackTrace(); 
					}
				}
			}

			for(DicaBookPageTemplate.IconFrame frame: page.mListDecoIconFrame)
			{
				String iconID = frame.id;
				if(iconID.equals("deco_low"))
				{
					String shapefilename = frame.filename; 
					try{
						int l = (int)((frame.x + pageOffsetX) / rate);
						int top = (int)((frame.y + pageOffsetY) / rate);  
						int r = (int)((frame.x + frame.width + pageOffsetX) / rate);
						int b = (int)((frame.y + frame.height + pageOffsetY) / rate);
						path = GlobalConst.DICABOOK_DECO_PATH + shapefilename;
						if(book.m_nVersion == 1)
							path = GlobalConst.DICABOOK_DECO_PATH_OLD + shapefilename;
						pageFile = new File(path);
						if (pageFile.exists())	{
							try {
								FileInputStream inputStream = new FileInputStream(path);
								drawable = new BitmapDrawable(inputStream);
								drawable.setBounds(l + margin_x, top + margin_y, r + margin_x , b + margin_y); // l, t, r, b
								drawable.draw(canvas);
							} catch (FileNotFoundException e) {}
						}
						if((BitmapDrawable)drawable != null && ((BitmapDrawable)drawable).getBitmap() != null)	
							((BitmapDrawable)drawable).getBitmap().recycle();
					} catch ( Exception e ) {
						Log.e( "Load icon error", shapefilename);
						e.printStackTrace();
						continue;
					} catch ( OutOfMemoryError e ) {
						e.printStackTrace(); 
					}
				}
			}

			// Image frames are paired with mPhotoList by position, with order counting from 1. A
			// frame with no photo is left empty but still advances the index.
			int order = 1;
			for(DicaBookPageTemplate.ImageFrame frame: page.mListImageFrame)
			{
				DicaBookPageTemplate.ImageFrame imageFrame = frame;
				float x = 98; float y = 79; float width = 154; float height = 153;
				if(imageFrame != null)
				{
					x = (imageFrame.x + pageOffsetX) / rate; 
					y = (imageFrame.y + pageOffsetY) / rate;
					width = imageFrame.width / rate;
					height = imageFrame.height / rate;
				}
				
				int imageIndex = order-1;
				String imgPath = "";
				Bitmap bitmap = null;
				if(page.mPhotoList.size()>imageIndex && page.mPhotoList.get(imageIndex) != null)
				{
					imgPath = page.mPhotoList.get(imageIndex).m_strFilePath;
				}
				
				if(imageFrame != null && !imgPath.equals(""))
				{
					DicaBookFile imageInfo = page.mPhotoList.get(imageIndex);
					if(imageInfo != null && imageInfo.mIsEdited)
					{
						 // fdevRate converts template units into pixels of the decoded photo. For
						 // a 1024-pixel bitmap over an image spanning 512 units, it is 2. A frame
						 // 50 units right of the image's left edge then starts at dx 100. The
						 // clamps keep the crop inside the bitmap, but a frame wholly outside the
						 // image gives dw ≤ 0. createBitmap then throws, and the whole page
						 // returns null.
						 bitmap = Utils.getSafeDecodeBitmapAndRotate( imgPath, 1024, imageInfo.m_nRotation );
						 // compute the deviation
						 float fdevRate = bitmap.getWidth()/(imageInfo.mImageRight-imageInfo.mImageLeft);
						 int dx = (int) ((imageFrame.x - imageInfo.mImageLeft)* fdevRate);
						 int dy = (int) ((imageFrame.y - imageInfo.mImageTop) * fdevRate);
						 int dw = (int) (imageFrame.width* fdevRate);
						 int dh = (int) (imageFrame.height* fdevRate);
						 if(dx<0) dx= 0;
						 if(dy<0) dy= 0;
						 if (dx+dw > bitmap.getWidth()) dw = bitmap.getWidth()-dx;
						 if (dy+dh > bitmap.getHeight()) dh = bitmap.getHeight()-dy;

						 bitmap = Bitmap.createBitmap(bitmap, dx, dy, dw, dh);
					}else if(imageInfo != null && imageInfo.mIsAutoEdited)
					{
						bitmap = Utils.getSafeDecodeBitmapAndRotate( imgPath, 1024, imageInfo.m_nRotation );
						// The stored width is in the original orientation, so a 90 or 270 degree
						// rotation swaps width and height before the scale is taken.
						float fWidth = (imageInfo.m_nRotation % 180) == 0 ? imageInfo.m_Width : imageInfo.m_Height;
						 // compute the deviation
						float fdevRate = bitmap.getWidth() / fWidth;
						 int dx = (int)(imageInfo.mAutoEditInfo.mLeft * fdevRate); 
						 int dy = (int)(imageInfo.mAutoEditInfo.mTop * fdevRate);
						 int dw = (int)((imageInfo.mAutoEditInfo.mRight - imageInfo.mAutoEditInfo.mLeft) * fdevRate);
						 int dh = (int)((imageInfo.mAutoEditInfo.mBottom - imageInfo.mAutoEditInfo.mTop)* fdevRate);
						 if(dx<0) dx= 0;
						 if(dy<0) dy= 0;
						 if (dx+dw > bitmap.getWidth()) dw = bitmap.getWidth()-dx;
						 if (dy+dh > bitmap.getHeight()) dh = bitmap.getHeight()-dy;

						 bitmap = Bitmap.createBitmap(bitmap, dx, dy, dw, dh);
					}
					else
					{
						// Unedited photos are cropped to the frame's aspect ratio, height / width,
						// so filling the frame does not distort them.
						bitmap = new BitmapDrawable(context.getResources(), Utils.getSafeDecodeBitmapAndRotateAndCrop(imgPath, 1024, imageInfo.m_nRotation, 1.0f, height / width)).getBitmap();
					} 
					
					Paint paint = new Paint();
					Paint paint2 = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					paint.setDither(true);
					paint.setSubpixelText(true);
					// DST_IN keeps the photo's pixels only where the mask is opaque. The mask is
					// stretched over the whole photo from src to dst.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					paint2.setAntiAlias(true);
					paint2.setFilterBitmap(true);
					paint2.setDither(true);
					paint2.setSubpixelText(true);
					// Mask types outside 0–5 fall back to the plain rectangle.
					int srcID = R.drawable.mask_rect;
					if(page.mPhotoList.get(imageIndex).maskType == 0)
						srcID = R.drawable.mask_rect;
					else if(page.mPhotoList.get(imageIndex).maskType == 1)
						srcID = R.drawable.mask_ellips;
					else if(page.mPhotoList.get(imageIndex).maskType == 2)
						srcID = R.drawable.mask_star;
					else if(page.mPhotoList.get(imageIndex).maskType == 3)
						srcID = R.drawable.mask_trangle;
					else if(page.mPhotoList.get(imageIndex).maskType == 4)
						srcID = R.drawable.mask_rect2;
					else if(page.mPhotoList.get(imageIndex).maskType == 5)
						srcID = R.drawable.mask_rect3;

					Drawable maskDrawable = context.getResources().getDrawable(srcID);
					Bitmap bitmap2 = ((BitmapDrawable) maskDrawable).getBitmap();
					int bwidth = bitmap2.getWidth();
					int bheight = bitmap2.getHeight();
					Rect src = new Rect(0, 0, bwidth, bheight );
					int iw = bitmap.getWidth();
					int ih = bitmap.getHeight();
					Rect dst = new Rect(0, 0, iw, ih );
					// Apply the frame mask to the photo
					Bitmap tempBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas tempCanvas = new Canvas(tempBitmap);
					tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					tempCanvas.drawBitmap(bitmap, 0, 0, null);			
					tempCanvas.drawBitmap(bitmap2, src, dst, paint);
					drawable = new BitmapDrawable(tempBitmap);
					// leave room for the border
					if(imageInfo.m_nBorderColorIdx > -1)	{
						drawable.setBounds((int) (x + 4 + margin_x), (int) (y + 4 + margin_y), (int) (width + x - 4 + margin_x), (int) (height + y - 4 + margin_y));
					}else
						drawable.setBounds((int) (x + margin_x), (int) (y + margin_y), (int) (width + x + margin_x), (int) (height + y + margin_y));
					drawable.draw(canvas);
					if(bitmap!=null)	{
						bitmap.recycle();
						bitmap = null;
					} 
					
					if(imageInfo != null && imageInfo.mIsEdited && (imageInfo.m_nBorderColorIdx > -1)){
						paint2 = new Paint();
						Rect pRect = new Rect((int) x + margin_x + 2, (int) y + margin_y + 2, (int) (x + width + margin_x) - 2, (int) (y + height + margin_y) - 2);
						paint2.setStyle(Paint.Style.STROKE);
						paint2.setStrokeWidth(4);
						paint2.setColor(PhotoBookContents.BORDER_COLORS[imageInfo.m_nBorderColorIdx]);
						paint2.setAntiAlias(true);
						// Ellipse-masked photos get an oval border that follows the mask.
						if(page.mPhotoList.get(imageIndex).maskType == 1)
						{
							RectF ovalRect = new RectF(pRect);
							canvas.drawOval(ovalRect, paint2);
						}	else
							canvas.drawRect(pRect, paint2);
					}
				} 
				order ++;
			}

			Paint paint = new Paint();
			paint.setTypeface(createFontTypeFace(book.m_sFontPath, context));
			paint.setStrokeWidth(1);
			paint.setTextAlign( Paint.Align.CENTER);
			paint.setStyle( Paint.Style.FILL);
			paint.setAntiAlias(true);

			for(DicaBookPageTemplate.IconFrame frame: page.mListLayoutIconFrame)
			{
				String iconID = frame.id;
				if(iconID.equals("deco_high") || iconID.equals("layout_deco_high"))
				{
					String shapefilename = frame.filename; 
					try{
						int l = (int)((frame.x + pageOffsetX) / rate);
						int top = (int)((frame.y + pageOffsetY) / rate);  
						int r = (int)((frame.x + frame.width + pageOffsetX) / rate);
						int b = (int)((frame.y + frame.height + pageOffsetY) / rate);
						path = GlobalConst.DICABOOK_DECO_PATH + shapefilename;
						if(book.m_nVersion == 1)
							path = GlobalConst.DICABOOK_DECO_PATH_OLD + shapefilename;
						pageFile = new File(path);
						if (pageFile.exists())	{
							try {
								FileInputStream inputStream = new FileInputStream(path);
								drawable = new BitmapDrawable(inputStream);
								drawable.setBounds(l + margin_x, top + margin_y, r + margin_x , b + margin_y); // l, t, r, b
								drawable.draw(canvas);
							} catch (FileNotFoundException e) {}
						}
						if((BitmapDrawable)drawable != null && ((BitmapDrawable)drawable).getBitmap() != null)	
							((BitmapDrawable)drawable).getBitmap().recycle();
					} catch ( Exception e ) {
						Log.e( "Load icon error", shapefilename);
						e.printStackTrace();
						continue;
					} catch ( OutOfMemoryError e ) {
						e.printStackTrace(); 
					}
				}
					
			}

			for(DicaBookPageTemplate.IconFrame frame: page.mListDecoIconFrame)
			{
				String iconID = frame.id;
				if(iconID.equals("deco_high"))
				{
					String shapefilename = frame.filename; 
					try{
						int l = (int)((frame.x + pageOffsetX) / rate);
						int top = (int)((frame.y + pageOffsetY) / rate);  
						int r = (int)((frame.x + frame.width + pageOffsetX) / rate);
						int b = (int)((frame.y + frame.height + pageOffsetY) / rate);
						path = GlobalConst.DICABOOK_DECO_PATH + shapefilename;
						if(book.m_nVersion == 1)
							path = GlobalConst.DICABOOK_DECO_PATH_OLD + shapefilename;
						pageFile = new File(path);
						if (pageFile.exists())	{
							try {
								FileInputStream inputStream = new FileInputStream(path);
								drawable = new BitmapDrawable(inputStream);
								drawable.setBounds(l + margin_x, top + margin_y, r + margin_x , b + margin_y); // l, t, r, b
								drawable.draw(canvas);
							} catch (FileNotFoundException e) {}
						}
						if((BitmapDrawable)drawable != null && ((BitmapDrawable)drawable).getBitmap() != null)	
							((BitmapDrawable)drawable).getBitmap().recycle();
					} catch ( Exception e ) {
						Log.e( "Load icon error", shapefilename);
						e.printStackTrace();
						continue;
					} catch ( OutOfMemoryError e ) {
						e.printStackTrace(); 
					}
				}
			}
			
			for(DicaBookPageTemplate.TextFrame _frame : page.mListTextFrame) {
				if(_frame == null || _frame.text.equals(""))
					continue;
				int fontSize = _frame.mFontSize;
				if(_frame.id.equals("book_textbox_seneca"))	{
					String curSize = getDicaBookSize(page.mProductType);
					String oriSize = getDicaBookSize(1);
					String[] cur = curSize.split("x");
					String[] ori = oriSize.split("x");
					float devW = Float.parseFloat(cur[0]) / Float.parseFloat(ori[0]);
					float devH = Float.parseFloat(cur[1]) / Float.parseFloat(ori[1]);
				}else	{
					fontSize = _frame.mFontSize;
				}
				// The wrapped text is stored back into the frame, and the same parameters are used
				// to render the bitmap so it matches the wrapped lines.
				_frame.text = getReLineText( context, _frame.text, _frame.mFontName, Color.rgb(_frame.colorR, _frame.colorG, _frame.colorB), fontSize, _frame.width, _frame.height, _frame.mTextAlign);
				Bitmap bitmap = getFontTextBitmap( context, _frame.text, _frame.mFontName, Color.rgb(_frame.colorR, _frame.colorG, _frame.colorB), fontSize, _frame.width, _frame.height, _frame.mTextAlign);
				// Type 6 frames and the spine textbox are rotated 90 degrees. They are centred on
				// the frame's horizontal centre, and their drawn height equals the frame's width.
				if(_frame.mTextType == 6 || _frame.id.equals("book_textbox_seneca"))
				{
					// Vertical text: rotate the rendered text by 90 degrees
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					Bitmap dsBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
					BitmapDrawable taleyDrawable = new BitmapDrawable(dsBitmap); 
					taleyDrawable.setBounds((int)((_frame.x + _frame.width/2.0f - dsBitmap.getWidth()/2 + pageOffsetX)/rate + margin_x), (int)((_frame.y + dsBitmap.getWidth()/2 - _frame.width/2.0f + pageOffsetY)/rate + margin_y), (int)((_frame.x + _frame.width/2.0f + dsBitmap.getWidth()/2 + pageOffsetX)/rate + margin_x), (int)((_frame.y + dsBitmap.getWidth()/2 + _frame.width/2.0f + pageOffsetY)/rate + margin_y));
					taleyDrawable.draw(canvas);
				}else	{
					// Keep the text inside the page vertically
					float top = _frame.y;
					// The text is kept at least 7.5 units above the page bottom and at least 15
					// from the top. The top rule is applied last, so it wins when the text is
					// taller than the space.
					if(bitmap.getHeight() + top > page.getPageHeight() - 7.5f )
						top = page.getPageHeight() - 7.5f - bitmap.getHeight();
					if(top < 15)
						top = 15;
					BitmapDrawable textDrawable = new BitmapDrawable(bitmap);
					textDrawable.setBounds((int)((_frame.x + pageOffsetX) / rate + margin_x),(int)((top + pageOffsetY) / rate + margin_y), (int)((_frame.x + pageOffsetX) / rate + _frame.width / rate + margin_x), (int)((top + pageOffsetY) / rate + bitmap.getHeight() / rate + margin_y)); // l, t, r, b
					textDrawable.draw(canvas);
				}
			}

			path = GlobalConst.DICABOOK_SHADOW_PATH;
			if(book.m_nVersion == 1)
				path = GlobalConst.DICABOOK_SHADOW_PATH_OLD;
			// createFromPath returns null for a missing file, and the shadow is then skipped. With
			// the empty pro-cover name, the path is only the folder. The shadow covers the whole
			// bitmap, margins included, and is drawn over everything else.
			Drawable shadowDrawable = Drawable.createFromPath(path + shadowFilename);
			if ( shadowDrawable != null) {
				shadowDrawable.setBounds(0, 0, (int)(fPageWidth + doubleMarginX), (int)(fPageHeight + doubleMarginY)); // l, t, r, b
				shadowDrawable.draw( canvas );
			}

			// Hard covers of version 2 books are cut to the printable area
			if(book.m_nVersion == 2 && (getDicaBookType(page.mProductType).equals("H") && page.mPageType == 1))
			{
				// Each size crops fixed fractions of the bitmap. For 10x10 and a 534-pixel width,
				// left is 534 * 42 / 1068 = 21 and width is 492, leaving 21 on the right.
				// Multiplying before dividing keeps integer precision.
				int cropLeft;
				int cropTop;
				int cropWidth;
				int cropHeight;
				if(getDicaBookSize(page.mProductType).equals("10x10"))
				{
					cropLeft = retBitmap.getWidth() * 42 / 1068;
					cropTop = retBitmap.getHeight() * 50 / 580;
					cropWidth = retBitmap.getWidth() * 984 / 1068;
					cropHeight = retBitmap.getHeight() * 480 / 580;
				}else if(getDicaBookSize(page.mProductType).equals("8x8"))
				{
					cropLeft = retBitmap.getWidth() * 33 / 1037;
					cropTop = retBitmap.getHeight() * 44 / 562;
					cropWidth = retBitmap.getWidth() * 971 / 1037;
					cropHeight = retBitmap.getHeight() * 474 / 562;
				}else if(getDicaBookSize(page.mProductType).equals("6x6"))
				{
					cropLeft = retBitmap.getWidth() * 42 / 1029;
					cropTop = retBitmap.getHeight() * 56 / 562;
					cropWidth = retBitmap.getWidth() * 945 / 1029;
					cropHeight = retBitmap.getHeight() * 450 / 562;
				}else if(getDicaBookSize(page.mProductType).equals("10x8"))
				{
					cropLeft = retBitmap.getWidth() * 42 / 1068;
					cropTop = retBitmap.getHeight() * 50 / 484;
					cropWidth = retBitmap.getWidth() * 984 / 1068;
					cropHeight = retBitmap.getHeight() * 384 / 484;
				}else	
				{
					cropLeft = retBitmap.getWidth() * 42 / 1068;
					cropTop = retBitmap.getHeight() * 48 / 444;
					cropWidth = retBitmap.getWidth() * 984 / 1068;
					cropHeight = retBitmap.getHeight() * 348 / 444;
				}
				// The cropped result is a new bitmap.
				return Bitmap.createBitmap(retBitmap, cropLeft, cropTop, cropWidth, cropHeight);
			}
			return retBitmap;
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
		
	}

	/**
	 * Renders the front-cover thumbnail in layers: background, leather overlay, low decorations,
	 * photos, high decorations, text, then the shadow. Each layer covers the ones before it.
	 * Template coordinates are divided by DPI_FLAG, so a 2000x1000 template at 4 becomes 500x250.
	 * Any Exception outside the per-frame handlers returns null.
	 */
	public static final Bitmap getDicaBookCoverPage(Context context, DicaBookInfo btd, DicaBookPageTemplate pageTemplate, float DPI_FLAG) {
		float width, height;
		Bitmap bitmap = null;

		// offsets of the cover area inside the template (x, y)
		int offset = 0;
		int iconOffsetX = 42;

		// Only version-2 hard covers with page type 1 get a margin: offset is 42 for "10x8^H",
		// otherwise 56, and iconOffsetX is 42. Every other book draws unshifted.
		if (btd.m_nVersion == 2 && getDicaBookType(pageTemplate.mProductType).equals("H") && pageTemplate.mPageType == 1) {
			if (getDicaBookCode(pageTemplate.mProductType).equals("10x8^H")) {
				offset = 42;
			} else {
				offset = 56;
			}

		} else {
			iconOffsetX = 0;
			offset = 0;
		}

		for (int i = 0; i < pageTemplate.mListTextFrame.size(); i++) {
			if (pageTemplate.mListTextFrame.get(i).mTextType == 5) {
				break;
			}
		}

		width = pageTemplate.getPageWidth();
		height = pageTemplate.getPageHeight();

		try {
			// Sizes are truncated, so width 1001 at DPI_FLAG 2 gives 500. A size of zero throws,
			// and the method then returns null.
			bitmap = Bitmap.createBitmap((int) (width / DPI_FLAG), (int) (height / DPI_FLAG), Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);

			Drawable d1 = null;
			Drawable d3 = null;
			String fileName;

			if (isProBook(btd.m_nProductType)) {
				fileName = ("leather_cover_");
				fileName += getDicaBookSize(btd.m_nProductType);
				fileName += "_";
				fileName += btd.m_nLeatherType;
				fileName +=".jpg";
			} else {
				fileName = ((pageTemplate.getBackgroundImageName()));
			}
			
			// An empty value means no overlay. It is set only for leather ("L") templates that are
			// not pro books.
			String leatherTypeBack = ("");

			if (getDicaBookType(pageTemplate.mProductType).equals("L") && !isProBook(pageTemplate.mProductType)) {
				fileName = GlobalConst.DICABOOK_SHADOW_PATH + fileName;
				if (isDicaBookSquare(pageTemplate.mProductType)) {
					leatherTypeBack = GlobalConst.DICABOOK_SHADOW_PATH + "leather_cover_icon_" + pageTemplate.mLeatherCompose + "_10x10.png";
				} else {
					leatherTypeBack = GlobalConst.DICABOOK_SHADOW_PATH + "leather_cover_icon_" + pageTemplate.mLeatherCompose  + "_" + getDicaBookSize(pageTemplate.mProductType) + ".png";
				}
			} else {
				if (isProBook(pageTemplate.mProductType)) {
					fileName = GlobalConst.DICABOOK_SHADOW_PATH + fileName;
				} else {
					fileName = GlobalConst.DICABOOK_BACKGROUND_PATH + fileName;
				}
			}

			// A missing file is skipped, and this catch covers only a file that vanishes between
			// exists() and opening.
			try {
				File file = new File(fileName);
				if (file.exists()) {
					FileInputStream fin = new FileInputStream(fileName);
					d1 = new BitmapDrawable(fin);
					// The background and the overlay both fill the whole canvas and ignore the
					// offsets.
					d1.setBounds(0, 0, (int) (width / DPI_FLAG), (int) (height / DPI_FLAG));
					d1.draw(canvas);
				}
				
				if (!leatherTypeBack.equals("")) {
					file = new File(leatherTypeBack);
					if (file.exists()) {
						FileInputStream fin = new FileInputStream(leatherTypeBack);
						d3 = new BitmapDrawable(fin);
						d3.setBounds(0, 0, (int) (width / DPI_FLAG), (int) (height / DPI_FLAG));
						d3.draw(canvas);
					}
				}
			} catch (FileNotFoundException e) {
			}

			// last loaded drawable; its bitmap is recycled after each icon frame
			Drawable d2 = (d3 != null) ? d3 : d1;

			// Background icons come first, are not filtered by id, and always load from
			// DICABOOK_DECO_PATH.
			for (int i = 0; i < pageTemplate.mListBackgroundIconFrame.size(); i++) {
				DicaBookPageTemplate.IconFrame iconFrame = pageTemplate.mListBackgroundIconFrame.get(i);
				String strPath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;

				// Each frame has its own try, so a failure, including OutOfMemoryError, skips only
				// that frame.
				try {
					// For example, x 100 with iconOffsetX 42 at DPI_FLAG 2 gives x1 71, and width
					// 60 gives x2 101.
					int x1 = (int) ((iconFrame.x + iconOffsetX) / DPI_FLAG);
					int y1 = (int) ((iconFrame.y + offset) / DPI_FLAG);
					int x2 = (int) ((iconFrame.x + iconFrame.width + iconOffsetX) / DPI_FLAG);
					int y2 = (int) ((iconFrame.y + iconFrame.height + offset) / DPI_FLAG);

					try {
						File file = new File(strPath);
						if (file.exists()) {
							String filePath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;
							FileInputStream fin = new FileInputStream(filePath);
							d2 = new BitmapDrawable(fin);
							d2.setBounds(x1, y1, x2, y2);
							d2.draw(canvas);
						}
					} catch (FileNotFoundException e) {
					}

					if (d2 != null) {
						BitmapDrawable bd = ((BitmapDrawable) d2);
						if (bd != null && bd.getBitmap() != null) {
							bd.getBitmap().recycle();
						}
					}
				} catch (RuntimeException e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			// Only "deco_low" and "layout_deco_low" ids are drawn here, beneath the photos. The
			// "high" ids come after the photos.
			for (int i = 0; i < pageTemplate.mListLayoutIconFrame.size(); i++) {
				DicaBookPageTemplate.IconFrame iconFrame = pageTemplate.mListLayoutIconFrame.get(i);
				if (!iconFrame.id.equals("deco_low") && !iconFrame.id.equals("layout_deco_low")) {
					continue;
				}
				String strPath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;

				try {
					int x1 = (int) ((iconFrame.x + iconOffsetX) / DPI_FLAG);
					int y1 = (int) ((iconFrame.y + offset) / DPI_FLAG);
					int x2 = (int) ((iconFrame.x + iconFrame.width + iconOffsetX) / DPI_FLAG);
					int y2 = (int) ((iconFrame.y + iconFrame.height + offset) / DPI_FLAG);

					try {
						File file = new File(strPath);

						// Version 1 books check for and open decorations under the old deco path.
						if (btd.m_nVersion == 1) {
							strPath = GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename;
							file = new File(strPath);
						}
						if (file.exists()) {
							FileInputStream fin = new FileInputStream(strPath);
							d2 = new BitmapDrawable(fin);
							d2.setBounds(x1, y1, x2, y2);
							d2.draw(canvas);
						}
					} catch (FileNotFoundException e) {
					}

					if (d2 != null) {
						BitmapDrawable bd = ((BitmapDrawable) d2);
						if (bd != null && bd.getBitmap() != null) {
							bd.getBitmap().recycle();
						}
					}
				} catch (RuntimeException e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			// Only "deco_low" is drawn here; "deco_high" is drawn after the photos.
			for (int i = 0; i < pageTemplate.mListDecoIconFrame.size(); i++) {
				DicaBookPageTemplate.IconFrame iconFrame = pageTemplate.mListDecoIconFrame.get(i);
				if (!iconFrame.id.equals("deco_low")) {
					continue;
				}
				String strPath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;

				try {
					int x1 = (int) ((iconFrame.x + iconOffsetX) / DPI_FLAG);
					int y1 = (int) ((iconFrame.y + offset) / DPI_FLAG);
					int x2 = (int) ((iconFrame.x + iconFrame.width + iconOffsetX) / DPI_FLAG);
					int y2 = (int) ((iconFrame.y + iconFrame.height + offset) / DPI_FLAG);

					try {
						File file = new File(strPath);

						if (btd.m_nVersion == 1) {
							strPath = GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename;
							file = new File(strPath);
						}
						if (file.exists()) {
							FileInputStream fin = new FileInputStream(strPath);
							d2 = new BitmapDrawable(fin);
							d2.setBounds(x1, y1, x2, y2);
							d2.draw(canvas);
						}
					} catch (FileNotFoundException e) {
					}

					if (d2 != null) {
						BitmapDrawable bd = ((BitmapDrawable) d2);
						if (bd != null && bd.getBitmap() != null) {
							bd.getBitmap().recycle();
						}
					}
				} catch (RuntimeException e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			for (int i = 0; i < pageTemplate.mListImageFrame.size(); i++) {
				DicaBookPageTemplate.ImageFrame imageFrame = pageTemplate.mListImageFrame.get(i);
				float leftMargin = 98;
				float topMargin = 79;
				float frameWidth = 154;
				float frameHeight = 153;
				if (imageFrame != null) {
					leftMargin = (imageFrame.x + iconOffsetX) / DPI_FLAG;
					topMargin = (imageFrame.y + offset) / DPI_FLAG;
					frameWidth = imageFrame.width / DPI_FLAG;
					frameHeight = imageFrame.height / DPI_FLAG;
				}

				String photoPath = ("");
				// Photos pair with image frames by index. A frame with no photo, or with an empty
				// path, stays empty.
				if ((pageTemplate.mPhotoList.size() > i) && (pageTemplate.mPhotoList.get(i) != null)) {
					photoPath = (pageTemplate.mPhotoList.get(i).m_strFilePath);
				}

				if (imageFrame != null && !photoPath.equals("")) {
					Bitmap bmp = null;
					DicaBookFile dicaBookFile = null;
					dicaBookFile = pageTemplate.mPhotoList.get(i);
					if (dicaBookFile != null && dicaBookFile.mIsEdited == true) {
						// ratio turns template units into decoded pixels. For example, a 1000 px
						// decoded width over a span of 500 gives 2, and frame x 150 with
						// mImageLeft 100 gives a crop x of 100.
						Bitmap srcBmp = Utils.getSafeDecodeBitmapAndRotate(photoPath, 1024, dicaBookFile.m_nRotation);
						float ratio = srcBmp.getWidth() / (dicaBookFile.mImageRight - dicaBookFile.mImageLeft);
						int x = (int) ((imageFrame.x - dicaBookFile.mImageLeft) * ratio);
						int y = (int) ((imageFrame.y - dicaBookFile.mImageTop) * ratio);
						int w = (int) (imageFrame.width * ratio);
						int h = (int) (imageFrame.height * ratio);

						// The clamping keeps the crop inside the decoded bitmap. This call is
						// outside the per-frame try, so a crop that still fails (such as w <= 0)
						// makes the whole method return null.
						if (x < 0)
							x = 0;
						if (y < 0)
							y = 0;

						if (x + w > srcBmp.getWidth())
							w = srcBmp.getWidth() - x;
						if (y + h > srcBmp.getHeight())
							h = srcBmp.getHeight() - y;
						bmp = Bitmap.createBitmap(srcBmp, x, y, w, h);
					} else if (dicaBookFile != null && dicaBookFile.mIsAutoEdited == true) {
						Bitmap srcBmp = null;

						srcBmp = Utils.getSafeDecodeBitmapAndRotate(photoPath, 1024, dicaBookFile.m_nRotation);

						float wh;
						// At 90 or 270 degrees the decoded width matches the original height, so
						// the ratio uses m_Height. For example, m_Height 3000 with a decoded width
						// of 768 gives a ratio of 0.256.
						if (dicaBookFile.m_nRotation % 180 == 0) {
							wh = dicaBookFile.m_Width;
						} else {
							wh = dicaBookFile.m_Height;
						}

						float ratio = srcBmp.getWidth() / wh;

						int x = (int) (dicaBookFile.mAutoEditInfo.mLeft * ratio);
						int y = (int) (dicaBookFile.mAutoEditInfo.mTop * ratio);
						int w = (int) ((dicaBookFile.mAutoEditInfo.mRight - dicaBookFile.mAutoEditInfo.mLeft) * ratio);
						int h = (int) ((dicaBookFile.mAutoEditInfo.mBottom - dicaBookFile.mAutoEditInfo.mTop) * ratio);
						if (x < 0)
							x = 0;
						if (y < 0)
							y = 0;

						if (x + w > srcBmp.getWidth())
							w = srcBmp.getWidth() - x;
						if (y + h > srcBmp.getHeight())
							h = srcBmp.getHeight() - y;
						bmp = Bitmap.createBitmap(srcBmp, x, y, w, h);
					} else {
						// dicaBookFile is non-null here, because photoPath is non-empty only when
						// get(i) is non-null. The crop follows the frame's height/width ratio, so
						// a 154x153 frame gives about 0.994.
						float imageRatio = frameHeight / frameWidth;
						Resources res = context.getResources();
						Bitmap bm = Utils.getSafeDecodeBitmapAndRotateAndCrop(photoPath, 1024, dicaBookFile.m_nRotation, 1.0f, imageRatio);
						BitmapDrawable bd = new BitmapDrawable(res, bm);
						bmp = bd.getBitmap();
					}

					Paint paint = new Paint();
					Paint canvasPaint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					paint.setDither(true);
					paint.setSubpixelText(true);
					// DST_IN keeps photo pixels only where the mask is opaque, weighted by the
					// mask's alpha. The mask is stretched to the photo's size.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					canvasPaint.setAntiAlias(true);
					canvasPaint.setFilterBitmap(true);
					canvasPaint.setDither(true);
					canvasPaint.setSubpixelText(true);
					// maskType 0 to 5 each select a shape, and any other value falls back to
					// mask_rect.
					int resId = R.drawable.mask_rect;
					if (pageTemplate.mPhotoList.get(i).maskType == 0) {
						resId = R.drawable.mask_rect;

					} else if (pageTemplate.mPhotoList.get(i).maskType == 1) {

						resId = R.drawable.mask_ellips;
					} else if (pageTemplate.mPhotoList.get(i).maskType == 2) {
						resId = R.drawable.mask_star;
					} else if (pageTemplate.mPhotoList.get(i).maskType == 3) {
						resId = R.drawable.mask_trangle;

					} else if (pageTemplate.mPhotoList.get(i).maskType == 4) {
						resId = R.drawable.mask_rect2;
					} else if (pageTemplate.mPhotoList.get(i).maskType == 5) {
						resId = R.drawable.mask_rect3;
					}

					Drawable front = context.getResources().getDrawable(resId);

					Bitmap bmp_front = ((BitmapDrawable) front).getBitmap();
					int maskWidth = bmp_front.getWidth();
					int maskHeight = bmp_front.getHeight();

					Rect src = new Rect(0, 0, maskWidth, maskHeight);
					Rect dst = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
					Bitmap sticker = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvasSticker = new Canvas(sticker);
					// The sticker starts fully transparent, so the area outside the mask stays
					// see-through.
					canvasSticker.drawColor(0x00000000, android.graphics.PorterDuff.Mode.CLEAR);
					canvasSticker.drawBitmap(bmp, 0, 0, null);
					canvasSticker.drawBitmap(bmp_front, src, dst, paint);

					Drawable drawable = new BitmapDrawable(sticker);

					// With a border index above -1 the photo is inset 4 on every side. The 4-wide
					// stroke below is centred 2 inside the frame, so it spans exactly that gap.
					// The stroke is drawn only for manually edited photos.
					if ((dicaBookFile.m_nBorderColorIdx > -1)) {
						int margin = 4;

						drawable.setBounds((int) (leftMargin + margin), (int) (topMargin + margin), (int) (leftMargin + frameWidth - margin), (int) (topMargin + frameHeight - margin));
					} else {
						drawable.setBounds((int) leftMargin, (int) topMargin, (int) (leftMargin + frameWidth), (int) (topMargin + frameHeight));
					}

					drawable.draw(canvas);

					if (bmp != null) {
						bmp.recycle();
					}

					if (dicaBookFile != null && dicaBookFile.mIsEdited == true && (dicaBookFile.m_nBorderColorIdx > -1)) {
						Paint drawPaint = new Paint();
						int margin = 2;
						Rect backFrame = new Rect((int) leftMargin + margin, (int) topMargin + margin, (int) (leftMargin + frameWidth) - margin, (int) (topMargin + frameHeight) - margin);
						drawPaint.setStyle(Paint.Style.STROKE);
						drawPaint.setStrokeWidth(4);
						// m_nBorderColorIdx must be a valid index into BORDER_COLORS.
						drawPaint.setColor(PhotoBookContents.BORDER_COLORS[dicaBookFile.m_nBorderColorIdx]);
						drawPaint.setAntiAlias(true);

						// Only maskType 1 gets an oval border; every other mask gets a rectangle.
						if (pageTemplate.mPhotoList.get(i).maskType == 1) {

							canvas.drawOval(new RectF(backFrame), drawPaint);

						} else {

							canvas.drawRect(backFrame, drawPaint);
						}
					}
					d2 = drawable;
				}
			}

			Paint paint;
			
			paint = new Paint();

			paint.setTypeface(createFontTypeFace(btd.m_sFontPath, context));
			
	
			paint.setStrokeWidth(1);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			

			// High layout decorations are drawn after the photos so they sit on top of them.
			for (int i = 0; i < pageTemplate.mListLayoutIconFrame.size(); i++) {
				DicaBookPageTemplate.IconFrame iconFrame = pageTemplate.mListLayoutIconFrame.get(i);
				if (!iconFrame.id.equals("deco_high") && !iconFrame.id.equals("layout_deco_high")) {
					continue;
				}
				String strPath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;

				try {
					int x1 = (int) ((iconFrame.x + iconOffsetX) / DPI_FLAG);
					int y1 = (int) ((iconFrame.y + offset) / DPI_FLAG);
					int x2 = (int) ((iconFrame.x + iconFrame.width + iconOffsetX) / DPI_FLAG);
					int y2 = (int) ((iconFrame.y + iconFrame.height + offset) / DPI_FLAG);

					try {
						File file = new File(strPath);

						if (btd.m_nVersion == 1) {
							strPath = GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename;
							file = new File(strPath);
						}
						if (file.exists()) {
							FileInputStream fin = new FileInputStream(strPath);
							d2 = new BitmapDrawable(fin);
							d2.setBounds(x1, y1, x2, y2);
							d2.draw(canvas);
						}
					} catch (FileNotFoundException e) {
					}

					if (d2 != null) {
						BitmapDrawable bd = ((BitmapDrawable) d2);
						if (bd != null && bd.getBitmap() != null) {
							bd.getBitmap().recycle();
						}
					}

				} catch (RuntimeException e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			for (int i = 0; i < pageTemplate.mListDecoIconFrame.size(); i++) {
				DicaBookPageTemplate.IconFrame iconFrame = pageTemplate.mListDecoIconFrame.get(i);
				if (!iconFrame.id.equals("deco_high")) {
					continue;
				}
				String strPath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;

				try {
					int x1 = (int) ((iconFrame.x + iconOffsetX) / DPI_FLAG);
					int y1 = (int) ((iconFrame.y + offset) / DPI_FLAG);
					int x2 = (int) ((iconFrame.x + iconFrame.width + iconOffsetX) / DPI_FLAG);
					int y2 = (int) ((iconFrame.y + iconFrame.height + offset) / DPI_FLAG);

					try {
						File file = new File(strPath);

						if (btd.m_nVersion == 1) {
							strPath = GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename;
							file = new File(strPath);
						}
						if (file.exists()) {
							FileInputStream fin = new FileInputStream(strPath);
							d2 = new BitmapDrawable(fin);
							d2.setBounds(x1, y1, x2, y2);
							d2.draw(canvas);
						}
					} catch (FileNotFoundException e) {
					}

					if (d2 != null) {
						BitmapDrawable bd = ((BitmapDrawable) d2);
						if (bd != null && bd.getBitmap() != null) {
							bd.getBitmap().recycle();
						}
					}

				} catch (RuntimeException e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			for (int i = 0; i < pageTemplate.mListTextFrame.size(); i++) {

				DicaBookPageTemplate.TextFrame textFrame = pageTemplate.mListTextFrame.get(i);
				// This writes back into the template. text becomes the re-wrapped string and y is
				// shifted by the vertical alignment, so a later render of the same template starts
				// from these changed values.
				if (textFrame != null && !textFrame.text.equals("") && !textFrame.id.equals("book_textbox_seneca")) {
					
					textFrame.text = getReLineText(context, textFrame.text, textFrame.mFontName,Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB), textFrame.mFontSize,textFrame.width, textFrame.height, textFrame.mTextAlign);
					Bitmap bmpText = getFontTextBitmap(context, textFrame.text, textFrame.mFontName,Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB), textFrame.mFontSize,textFrame.width, textFrame.height, textFrame.mTextAlign);

					Drawable dTitleWrite = new BitmapDrawable(bmpText);
					

					if (textFrame.mVerticalAlign.equals("middle")) {
						// bmpText's height is compared directly with the frame height. For
						// example, a frame 100 high with text 40 high moves y down by 30 for
						// "middle" or 60 for "bottom".
						textFrame.y += (textFrame.height - bmpText.getHeight()) / 2.0f;
					} else if (textFrame.mVerticalAlign.equals("bottom")) {
						textFrame.y += (textFrame.height - bmpText.getHeight());
					}
					// The width comes from the frame, and the height from the rendered text
					// bitmap.
					dTitleWrite.setBounds((int) ((textFrame.x + iconOffsetX) / DPI_FLAG), (int) ((textFrame.y + offset) / DPI_FLAG), 
							(int) ((textFrame.x + iconOffsetX) / DPI_FLAG + (textFrame.width) / DPI_FLAG),
							(int) ((textFrame.y + offset) / DPI_FLAG + bmpText.getHeight() / DPI_FLAG));
			
					dTitleWrite.draw(canvas);
				}
			}

			// hard_page.png is kept for any product type not listed below.
			String shadowFileName = "hard_page.png";

			if (getDicaBookType(btd.m_nProductType).equals("H")) {
				if (isDicaBookSquare(btd.m_nProductType)) {
					shadowFileName = "basket_dicabook_cover_hard_10x10.png";
				} else if (btd.m_nProductType == 9) {
					shadowFileName = "basket_dicabook_cover_hard_10x8.png";
				} else if (btd.m_nProductType == 7) {
					shadowFileName = "basket_dicabook_cover_hard_7x5.png";
				}
			} else if (getDicaBookType(btd.m_nProductType).equals("S")) {
				if (isDicaBookSquare(btd.m_nProductType)) {
					shadowFileName = "basket_dicabook_cover_soft_10x10.png";
				} else if (btd.m_nProductType == 16) {
					shadowFileName = "basket_dicabook_cover_soft_10x8.png";
				} else if (btd.m_nProductType == 15) {
					shadowFileName = "basket_dicabook_cover_soft_7x5.png";
				} else if (btd.m_nProductType == 18) {
					shadowFileName = "basket_simplebook_cover_soft_4x6.png";
				} else if (btd.m_nProductType == 19) {
					shadowFileName = "basket_simplebook_cover_soft_5x7.png";
				} else if (btd.m_nProductType == 20) {
					shadowFileName = "basket_simplebook_cover_soft_B5.png";
				} else if (btd.m_nProductType == 21) {
					shadowFileName = "basket_simplebook_cover_soft_A4.png";
				}
			} else {
				if (isDicaBookSquare(btd.m_nProductType)) {
					shadowFileName = "basket_dicabook_cover_leather_10x10.png";
				} else if (btd.m_nProductType == 10) {
					shadowFileName = "basket_dicabook_cover_leather_10x8.png";
				} else if (btd.m_nProductType == 8) {
					shadowFileName = "basket_dicabook_cover_leather_7x5.png";
				}
			}
			
			// The pro-book check runs last, so its name replaces any type-based choice.
			if (isProBook(btd.m_nProductType)) {
				shadowFileName = "basket_probook_cover_" + getDicaBookSize(btd.m_nProductType) + ".png";
			}

			// the front cover is the right half of the spread
			Bitmap outBitmap = null;
			// This reserves room on the right and bottom for the shadow. At DPI_FLAG 2 it is 2 px,
			// and at any DPI_FLAG above 5 it is 0.
			int add_shadow =(int) (5/DPI_FLAG);
			if (btd.m_nVersion == 1) {
				// Integer halving means a 1001-wide canvas copies columns 500 to 1000.
				int outputWidth = (int) (width / DPI_FLAG) / 2;
				int outputHeight = (int) (height / DPI_FLAG);
				outBitmap = Bitmap.createBitmap(outputWidth+add_shadow, outputHeight+add_shadow, Bitmap.Config.ARGB_8888);
				final Canvas cv = new Canvas(outBitmap);
				Rect src = new Rect(outputWidth, 0, outputWidth * 2, outputHeight);
				Rect dst = new Rect(0, 0, outputWidth, outputHeight);
				cv.drawBitmap(bitmap, src, dst, null);
			} else {
				// Version 2 first trims iconOffsetX from left and right and offset from top and
				// bottom. For example, a 1200x800 canvas at DPI_FLAG 1 with offsets 42 and 56
				// becomes 1116x688, and the front half is then 558 wide.
				Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, (int) (iconOffsetX / DPI_FLAG), (int) (offset / DPI_FLAG), (int) (bitmap.getWidth() - iconOffsetX * 2 / DPI_FLAG), (int) (bitmap.getHeight() - offset * 2 / DPI_FLAG));
				int outputWidth = tmpBitmap.getWidth() / 2;
				int outputHeight = tmpBitmap.getHeight();
				outBitmap = Bitmap.createBitmap(outputWidth+add_shadow, outputHeight+add_shadow, Bitmap.Config.ARGB_8888);
				final Canvas cv = new Canvas(outBitmap);
				Rect src = new Rect(outputWidth, 0, outputWidth * 2, outputHeight);
				Rect dst = new Rect(0, 0, outputWidth, outputHeight);
				cv.drawBitmap(tmpBitmap, src, dst, null);
			}

			String shadowPath = GlobalConst.DICABOOK_SHADOW_PATH + shadowFileName;

			// If the shadow file is missing the cover is returned without it. Otherwise the shadow
			// stretches over the whole output, including the extra margin.
			Drawable dbitmap = Drawable.createFromPath(shadowPath);

			if (dbitmap != null) {
				dbitmap.setBounds(0, 0, outBitmap.getWidth(), outBitmap.getHeight());
				dbitmap.draw(new Canvas(outBitmap));
			}
			return outBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Static helpers that render an output page template into one ARGB bitmap, for printing or
	 * preview.
	 */
	/**
	 * Draws the layers in this order, each painting over the last: background, "deco_low" icons,
	 * photos, "deco_high" icons, then the cutline overlay. Returns null if any Exception escapes
	 * the steps below.
	 */
	public static Bitmap getOutPutPage(Context context, OutputPageTemplate pageTemplate, float scale) 
	{
		float templateWidth = pageTemplate.getPageWidth() * 1.0f;
		float templateHeight = pageTemplate.getPageHeight() * 1.0f;
		// Template units times scale, truncated; a 1000 x 1400 page at scale 0.5 gives a 500 x 700
		// bitmap.
		int pageWidth = (int)(templateWidth * scale);
		int pageHeight = (int)(templateHeight * scale);

		try {
			Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// background image
			BitmapDrawable bitmapDrawable = null;
			String filenameBackground = null;

			filenameBackground = pageTemplate.getBackgroundImageName();

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(GlobalConst.OUTPUT_BACKGROUND_PATH + filenameBackground);
				bitmapDrawable = new BitmapDrawable(fis);
			} catch (FileNotFoundException e) {
				// a missing background makes the drawing below fail and the page is not built
			}
			
			bitmapDrawable.setBounds(0, 0, pageWidth, pageHeight);
			bitmapDrawable.draw(canvas);

			BitmapDrawable oDrawable = null;
			// Icons are matched by substring, so any id containing "deco_low" belongs to this
			// lower layer.
			for (Iterator<OutputPageTemplate.IconFrame> iter = pageTemplate.mListDecoIconFrame.iterator(); iter.hasNext(); ) {
				OutputPageTemplate.IconFrame iconFrame = iter.next();
				if (iconFrame.id.contains("deco_low") == false) {
					continue;
				}
				try {
					// Edges are scaled separately and truncated; x 100, width 50 at scale 2 gives
					// left 200, right 300.
					int left   = (int) (iconFrame.x * scale);
					int top    = (int) (iconFrame.y * scale);
					int right  = (int) ((iconFrame.x + iconFrame.width)  * scale);
					int bottom = (int) ((iconFrame.y + iconFrame.height) * scale);

					try {
						fis = new FileInputStream(GlobalConst.OUTPUT_DECO_PATH + iconFrame.filename);
						oDrawable = new BitmapDrawable(fis);
					} catch (FileNotFoundException e) {
						Log.d("PJSLOG", "file not found");
						// A missing icon file skips only that icon; the rest of the page is still
						// drawn.
						continue;
					}

					oDrawable.setBounds(left, top, right, bottom);
					oDrawable.draw(canvas);

					// The icon's pixels are already on the canvas, so its decoded bitmap is
					// released right away.
					if (oDrawable.getBitmap() != null) oDrawable.getBitmap().recycle();
				} catch (RuntimeException e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (Exception e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (OutOfMemoryError e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				}
			}

			BitmapDrawable drawable = null;
			// Frame i pairs with photo i, so mPhotoList needs at least as many entries as
			// mListImageFrame. mPhotoList.get runs before the size check, so a shorter list throws
			// and the whole page returns null.
			for (int pageIndex = 0; pageIndex < pageTemplate.mListImageFrame.size(); pageIndex++) {
				OutputPageTemplate.ImageFrame frame = pageTemplate.mListImageFrame.get(pageIndex);

				float pleft = 0.0f, ptop = 0.0f, pwidth = 0.0f, pheight = 0.0f;
				if (frame != null) {
					pleft = frame.x * scale;
					ptop = frame.y * scale;
					pwidth = frame.width * scale;
					pheight = frame.height * scale;
				}

				String filePath = "";
				if (pageTemplate.mPhotoList.get(pageIndex) != null && pageTemplate.mPhotoList.size() > pageIndex) {
					filePath = pageTemplate.mPhotoList.get(pageIndex).m_strFilePath;
				}

				if (frame != null) {
					DicaBookFile mBookFile = pageTemplate.mPhotoList.get(pageIndex);
					if (mBookFile != null) 
					{
						Bitmap bitmap2 = null;
						if (mBookFile.mIsEdited == false)
						{
							Resources res = context.getResources();
							// An unedited photo gets the frame's height-to-width ratio, so a 300 x
							// 200 frame passes 0.667. A zero-width frame gives an infinite or NaN
							// float ratio, not an exception.
							Bitmap crop = Utils.getSafeDecodeBitmapAndRotateAndCrop(
														filePath,
														1024,
														mBookFile.m_nRotation,
														1.0f, 
														pheight / pwidth);
							drawable = new BitmapDrawable(res, crop);
							bitmap2 = drawable.getBitmap();
						}
						else 
						{
							Bitmap bitmap3 = Utils.getSafeDecodeBitmapAndRotate(filePath, 1024, mBookFile.m_nRotation);
							// Pixels per template unit across the photo's stored extent. A 1024 px
							// wide decode spanning 512 units gives 2, so a frame 10 units right of
							// mImageLeft starts at pixel 20.
							float bitmapScale = bitmap3.getWidth() / (mBookFile.mImageRight - mBookFile.mImageLeft);
							int left = (int)((frame.x - (mBookFile.mImageLeft)) * bitmapScale);
							int top = (int)((frame.y - (mBookFile.mImageTop)) * bitmapScale);
							int width  = (int)(frame.width * bitmapScale);
							int height = (int)(frame.height * bitmapScale);

							// These clamps keep the crop rectangle inside bitmap3, as createBitmap
							// requires. If left is already past the right edge, width ends up zero
							// or negative, createBitmap throws, and the page returns null.
							if (left < 0) {
								left = 0;
							}
	
							if (top < 0) {
								top = 0;
							}
	
							if ((left + width) > (bitmap3.getWidth())) {
								width = bitmap3.getWidth() - left;
	
							}
	
							if ((top + height) > (bitmap3.getHeight())) {
								height = bitmap3.getHeight() - top;
							}	
							bitmap2 = Bitmap.createBitmap(bitmap3, left, top, width, height);
						}
						
						// The crop is copied onto a cleared transparent ARGB_8888 bitmap and then
						// stretched to the frame's scaled bounds, whatever its own aspect ratio.
						Bitmap outputImage = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas cavas = new Canvas(outputImage);
						cavas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						cavas.drawBitmap(bitmap2, 0, 0, null);
						drawable = new BitmapDrawable(outputImage);

						drawable.setBounds((int)pleft , (int)ptop, (int)(pleft + pwidth), (int)(ptop + pheight));
						drawable.draw(canvas);
						
						// Only the decoded or cropped source is recycled here, after it has been
						// drawn.
						if (bitmap2 != null) bitmap2.recycle();
					}
				}
			}

			// Drawn after the photos so these icons sit on top of them.
			for (Iterator<OutputPageTemplate.IconFrame> iter = pageTemplate.mListDecoIconFrame.iterator(); iter.hasNext(); ) {
				OutputPageTemplate.IconFrame iconFrame = iter.next();
				if (iconFrame.id.contains("deco_high") == false) {
					continue;
				}
				try {
					int left = (int) (iconFrame.x * scale);
					int top = (int) (iconFrame.y * scale);
					int right = (int) ((iconFrame.x + iconFrame.width) * scale);
					int bottom = (int) ((iconFrame.y + iconFrame.height) * scale);

					try {
						fis = new FileInputStream(GlobalConst.OUTPUT_DECO_PATH + iconFrame.filename);
						oDrawable = new BitmapDrawable(fis);
					} catch (FileNotFoundException e) {
						Log.d("PJSLOG", "file not found");
						continue;
					}

					oDrawable.setBounds(left, top, right, bottom);
					oDrawable.draw(canvas);

					if (oDrawable.getBitmap() != null) oDrawable.getBitmap().recycle();
				} catch (RuntimeException e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (Exception e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (OutOfMemoryError e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				}
			}

			/*=== Draw the Cutline ===*/
			String productKey = getOutputProductCode(pageTemplate.mProductType);
			Bitmap cutline = null;
			// The product code picks the overlay. Type 22 is checked only when no code matches,
			// and anything else falls back to the slogan cutline.
			if ( productKey.equals("slogan") )
			{
				cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_slogan);
			}
			else if ( productKey.equals("poster") )
			{
				// Only page order 0 gets the plain poster cutline; every other page gets the
				// barcode variant.
				if (pageTemplate.m_nPageOrder == 0)
					cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_poster);
				else 
					cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_poster_barcode);
			}
			else if ( productKey.equals("postcard") )
			{
				cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_postcard);
			}
			else if (pageTemplate.mProductType == 22)
			{
				// design id product
				cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_designid);
			}
			else
			{
				cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_slogan);
			}

			if (cutline != null)
			{
				// Marks the overlay as having alpha so its transparent parts leave the layers
				// below visible.
				cutline.setHasAlpha(true);
				drawable = new BitmapDrawable(cutline);
				// Stretched to the full page, like the background.
				drawable.setBounds(0, 0, pageWidth, pageHeight);
				drawable.draw(canvas);
				if (drawable.getBitmap() != null) drawable.getBitmap().recycle();
			}

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same layer pipeline as getOutPutPage, but it reads files from the DESIGNID paths and always
	 * uses the poster cutline.
	 */
	public static Bitmap getDesignIdPage(Context context, OutputPageTemplate pageTemplate, float scale) 
	{
		float templateWidth = pageTemplate.getPageWidth() * 1.0f;
		float templateHeight = pageTemplate.getPageHeight() * 1.0f;
		int pageWidth = (int)(templateWidth * scale);
		int pageHeight = (int)(templateHeight * scale);

		try {
			Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// background image
			BitmapDrawable bitmapDrawable = null;
			String filenameBackground = null;

			filenameBackground = pageTemplate.getBackgroundImageName();

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(GlobalConst.DESIGNID_BACKGROUND_PATH + filenameBackground);
				bitmapDrawable = new BitmapDrawable(fis);
			} catch (FileNotFoundException e) {
				// a missing background makes the drawing below fail and the page is not built
			}
			
			// With no background file, bitmapDrawable is null here, and the resulting exception
			// makes the method return null.
			bitmapDrawable.setBounds(0, 0, pageWidth, pageHeight);
			bitmapDrawable.draw(canvas);

			BitmapDrawable oDrawable = null;
			for (Iterator<OutputPageTemplate.IconFrame> iter = pageTemplate.mListDecoIconFrame.iterator(); iter.hasNext(); ) {
				OutputPageTemplate.IconFrame iconFrame = iter.next();
				if (iconFrame.id.contains("deco_low") == false) {
					continue;
				}
				try {
					int left   = (int) (iconFrame.x * scale);
					int top    = (int) (iconFrame.y * scale);
					int right  = (int) ((iconFrame.x + iconFrame.width)  * scale);
					int bottom = (int) ((iconFrame.y + iconFrame.height) * scale);

					try {
						fis = new FileInputStream(GlobalConst.DESIGNID_DECO_PATH + iconFrame.filename);
						oDrawable = new BitmapDrawable(fis);
					} catch (FileNotFoundException e) {
						Log.d("PJSLOG", "file not found");
						continue;
					}

					oDrawable.setBounds(left, top, right, bottom);
					oDrawable.draw(canvas);

					if (oDrawable.getBitmap() != null) oDrawable.getBitmap().recycle();
				} catch (RuntimeException e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (Exception e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (OutOfMemoryError e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				}
			}

			BitmapDrawable drawable = null;
			// Frame i pairs with photo i. mPhotoList must be at least as long as mListImageFrame,
			// or get throws and the page returns null.
			for (int pageIndex = 0; pageIndex < pageTemplate.mListImageFrame.size(); pageIndex++) {
				OutputPageTemplate.ImageFrame frame = pageTemplate.mListImageFrame.get(pageIndex);

				float pleft = 0.0f, ptop = 0.0f, pwidth = 0.0f, pheight = 0.0f;
				if (frame != null) {
					pleft = frame.x * scale;
					ptop = frame.y * scale;
					pwidth = frame.width * scale;
					pheight = frame.height * scale;
				}

				String filePath = "";
				if (pageTemplate.mPhotoList.get(pageIndex) != null && pageTemplate.mPhotoList.size() > pageIndex) {
					filePath = pageTemplate.mPhotoList.get(pageIndex).m_strFilePath;
				}

				if (frame != null) {
					DicaBookFile mBookFile = pageTemplate.mPhotoList.get(pageIndex);
					if (mBookFile != null) 
					{
						Bitmap bitmap2 = null;
						if (mBookFile.mIsEdited == false)
						{
							Resources res = context.getResources();
							Bitmap crop = Utils.getSafeDecodeBitmapAndRotateAndCrop(
														filePath,
														1024,
														mBookFile.m_nRotation,
														1.0f, 
														pheight / pwidth);
							drawable = new BitmapDrawable(res, crop);
							bitmap2 = drawable.getBitmap();
						}
						else 
						{
							Bitmap bitmap3 = Utils.getSafeDecodeBitmapAndRotate(filePath, 1024, mBookFile.m_nRotation);
							// Pixels per template unit of the edited photo's stored extent; 1024
							// px over 512 units gives 2.
							float bitmapScale = bitmap3.getWidth() / (mBookFile.mImageRight - mBookFile.mImageLeft);
							int left = (int)((frame.x - (mBookFile.mImageLeft)) * bitmapScale);
							int top = (int)((frame.y - (mBookFile.mImageTop)) * bitmapScale);
							int width  = (int)(frame.width * bitmapScale);
							int height = (int)(frame.height * bitmapScale);

							if (left < 0) {
								left = 0;
							}
	
							if (top < 0) {
								top = 0;
							}
	
							// Clamps keep the crop inside bitmap3. A left beyond the right edge
							// still yields a non-positive width, createBitmap throws, and the page
							// returns null.
							if ((left + width) > (bitmap3.getWidth())) {
								width = bitmap3.getWidth() - left;
	
							}
	
							if ((top + height) > (bitmap3.getHeight())) {
								height = bitmap3.getHeight() - top;
							}	
							bitmap2 = Bitmap.createBitmap(bitmap3, left, top, width, height);
						}
						
						Bitmap outputImage = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas cavas = new Canvas(outputImage);
						cavas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						cavas.drawBitmap(bitmap2, 0, 0, null);
						drawable = new BitmapDrawable(outputImage);

						drawable.setBounds((int)pleft , (int)ptop, (int)(pleft + pwidth), (int)(ptop + pheight));
						drawable.draw(canvas);
						
						if (bitmap2 != null) bitmap2.recycle();
					}
				}
			}

			for (Iterator<OutputPageTemplate.IconFrame> iter = pageTemplate.mListDecoIconFrame.iterator(); iter.hasNext(); ) {
				OutputPageTemplate.IconFrame iconFrame = iter.next();
				if (iconFrame.id.contains("deco_high") == false) {
					continue;
				}
				try {
					int left = (int) (iconFrame.x * scale);
					int top = (int) (iconFrame.y * scale);
					int right = (int) ((iconFrame.x + iconFrame.width) * scale);
					int bottom = (int) ((iconFrame.y + iconFrame.height) * scale);

					try {
						fis = new FileInputStream(GlobalConst.DESIGNID_DECO_PATH + iconFrame.filename);
						oDrawable = new BitmapDrawable(fis);
					} catch (FileNotFoundException e) {
						Log.d("PJSLOG", "file not found");
						continue;
					}

					oDrawable.setBounds(left, top, right, bottom);
					oDrawable.draw(canvas);

					if (oDrawable.getBitmap() != null) oDrawable.getBitmap().recycle();
				} catch (RuntimeException e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (Exception e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (OutOfMemoryError e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				}
			}

			/*=== Draw the Cutline ===*/
			getOutputProductCode(pageTemplate.mProductType);
			Bitmap cutline = null;
			// The poster cutline is used regardless of product type or page order.
			cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_poster);

			if (cutline != null)
			{
				cutline.setHasAlpha(true);
				drawable = new BitmapDrawable(cutline);
				drawable.setBounds(0, 0, pageWidth, pageHeight);
				drawable.draw(canvas);
				if (drawable.getBitmap() != null) drawable.getBitmap().recycle();
			}

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

    public static Bitmap getStickerThumbBitmap(Context context, StickerPageTemplate page, Bitmap bitmap, String sMaterial,
                                               int device, String strBookSize) {

        Bitmap thumb = null;
        String strTemp = "";
        String siY = "";
        String siW = "";
        String siH = "";
        Paint paint = new MyPaint();

        // 스티커북 규격 리스트 읽어오기
        try {
            // The list is loaded once into a shared static field. Later calls reuse it whatever
            // device they pass.
            if ( StickerEditActivity.mOptionList == null || StickerEditActivity.mOptionList.size() == 0 ) {
                StickerTincaseServerXML mXML = new StickerTincaseServerXML(device, context);
                StickerEditActivity.mOptionList = mXML.mListPageSet;
            }

            // An empty size falls back to a default for the device. Unknown devices get "2.5x3.7".
            if ("".equals(strBookSize)) {
                switch (device) {
                    case 9:
                        strBookSize = "2.5x3.7";
                        break;
                    case 10:
                        strBookSize = "2.6x4";
                        break;
                    case 11:
                        strBookSize = "5x5";
                        break;
                    default:
                        strBookSize = "2.5x3.7";
                        break;
                }
            }

            StickerTincaseOptionInfo info;
            // If several entries share the book size, the last one wins.
            for(int i = 0; i < StickerEditActivity.mOptionList.size(); i++) {
                info = StickerEditActivity.mOptionList.get(i);
                if(info.book_size.equals(strBookSize)) {
                    siW = info.crop_w.replaceAll("mm", "");
                    siH = info.crop_h.replaceAll("mm", "");
                    strTemp = info.crop_x.replaceAll("mm", "");
                    siY = info.crop_y.replaceAll("mm", "");
                }
            }
        } catch (Exception e) {
            Log.d("tinsticker image file:", "file not found");
            return null;

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        // Unknown devices keep this base, and device 11 ignores the material.
        int baseId = R.drawable.s_silver_s5;
        try
        {
            switch ( device ) {
                case 9:
                    if(sMaterial.equals("svr")) {
                        baseId = R.drawable.s_silver_s5;
                    } else {
                        baseId = R.drawable.s_white_s5;
                    }

                    break;
                case 10:
                    if(sMaterial.equals("svr")) {
                        baseId = R.drawable.m_silver_s6;
                    } else {
                        baseId = R.drawable.m_white_s6;
                    }

                    break;
                case 11:
                    baseId = R.drawable.l_silver_s5;
                    break;
                default:
                    break;
            }//end switch

            // If the resource cannot be decoded, the next line throws and null is returned.
            Bitmap stickerbody = BitmapFactory.decodeResource(context.getResources(), baseId);

            thumb = Bitmap.createBitmap(stickerbody.getWidth(), stickerbody.getHeight(),
                    Bitmap.Config.ARGB_8888);
            int canvasWidth = thumb.getWidth();
            int canvasHeight = thumb.getHeight();
            Canvas canvas = new Canvas(thumb);

            canvas.drawBitmap(stickerbody, 0, 0, paint);

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // The crop values are read as if the bitmap spans 140 by 200 units. For example, w=700
            // gives ratioW=5, so a crop_x of "10mm" becomes dstx=50.
            float ratioW = w / 140.0F;
            float ratioH = h / 200.0F;

            // If no book size matched, these strings are still empty, parsing throws, and the
            // method returns null.
            int dstx = (int) (Float.valueOf(strTemp) * ratioW);
            int dsty = (int) (Float.valueOf(siY) * ratioH);
            int dstw = (int) (Float.valueOf(siW) * ratioW);
            int dsth = (int) (Float.valueOf(siH) * ratioH);

            Rect mRectFaceEdit;
            Rect dst = new Rect(dstx, dsty, dstx + dstw, dsty + dsth);
            mRectFaceEdit = new Rect(0, 0, stickerbody.getWidth(), stickerbody.getHeight());

            // When the crop starts above the image, the source top is clamped to 0 and the
            // destination top moves down by the share of the crop that was cut off, so the rest is
            // not stretched. For example, dsty=-20, dsth=200 and body height 1000 give y=100.
            if(dsty < 0) {
                dst = new Rect(dstx, 0, dstx + dstw, dsty + dsth);
                int y = (int)(((float)-dsty / (float)dsth) * (float)stickerbody.getHeight());
                mRectFaceEdit = new Rect(0, y, stickerbody.getWidth(), (int)stickerbody.getHeight());
            }

            // 유저가 붙여넣은 모자이크 이미지 canvas 에 그리기
            canvas.drawBitmap(bitmap, dst, mRectFaceEdit, paint);

            // 스티커 몸체 이미지 canvas 에 그리기
            canvas.drawBitmap(stickerbody, 0, 0, paint);

            return thumb;

        } catch (Exception e) {
            Log.d("tinsticker image file:", "file not found");

            Paint paint2 = new Paint();
            Paint paint3 = new Paint();

            paint2.setAntiAlias(true);// set anti alias so it smooths
            // out
            paint2.setFilterBitmap(true);// set bit map or else it'll be
            // all pixelated!
            paint2.setDither(true); // set dither so there are no
            // harsh lines
            paint2.setSubpixelText(true);// this is used for fonts
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            paint3.setAntiAlias(true);// set anti alias so it smooths
            // out
            paint3.setFilterBitmap(true);// set bit map or else it'll be
            // all pixelated!
            paint3.setDither(true); // set dither so there are no
            // harsh lines
            paint3.setSubpixelText(true);// this is used for fonts

            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * Renders a sticker page at scalingFactor into a new ARGB_8888 bitmap. Layers are drawn bottom
	 * to top: tattoo backing (type 7), background, deco_low icons, masked photos, deco_high icons,
	 * then the overlay and border for types 5, 8, 7 and 9 to 11. Type 12 instead returns a masked
	 * copy of the page.
	 */
	public static Bitmap getStickerPage(Context ctx, StickerPageTemplate p, float scalingFactor, int type)
    {
		Bitmap image = null;
        try
        {
            // The size is truncated when it is cast to int. For example, 333 × 0.5 = 166.5 becomes
            // 166.
            float width = (float)p.getPageWidth() * scalingFactor;
            float height = (float)p.getPageHeight() * scalingFactor;

            image = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            
            // tattoo sticker: transparent backing first
            if (type == 7) {
            	Drawable tattoo = null;
            	try {
					tattoo = new BitmapDrawable(((BitmapDrawable)ctx.getResources().getDrawable(R.drawable.sticker_transparent_back)).getBitmap());
				} catch(Exception ex) {
				}
            	tattoo.setBounds(0, 0, (int)width, (int)height);
            	tattoo.draw(canvas);
            } 
            
            // draw background
            String bgpath = p.getBackgroundImageName();
            Drawable bg = null;
            
            try {
                File fFile = new File(GlobalConst.STICKER_BACKGROUND_DIR + bgpath);
                FileInputStream fis = new FileInputStream(fFile);
                bg = new BitmapDrawable(fis);
            } catch(FileNotFoundException ex) {
            }
            
            bg.setBounds(0, 0, (int)width, (int)height);
            bg.draw(canvas);
            
            // draw icons below the photos
            for (StickerPageTemplate.IconFrame icon : p.mListIconFrame)
            {
            	// Icons are split by id. Those containing "deco_low" are drawn here, below the
            	// photos, and those containing "deco_high" are drawn in the later loop, above
            	// them. An id containing both is drawn twice, and one containing neither is never
            	// drawn.
            	if(icon.id.contains("deco_low") == false)
	                continue;
                Drawable drawable = null;

            	try {
	                // Both edges are scaled and truncated separately, so the drawn size can differ
	                // from the scaled width by a pixel. For example, x = 3 and width = 3 at 0.5
	                // give left 1 and right 3.
	                int left = (int)((float)icon.x * scalingFactor);
	                int top = (int)((float)icon.y * scalingFactor);
	                int right = (int)((float)(icon.x + icon.width) * scalingFactor);
	                int bottom = (int)((float)(icon.y + icon.height) * scalingFactor);

	                try {
	            		File fFile = new File(GlobalConst.STICKER_ICON_DIR + icon.filename);
	            		FileInputStream fis = new FileInputStream(fFile);
	            		drawable = new BitmapDrawable(fis);
	            	} catch(FileNotFoundException ex) {
	            		Log.d("PJSLOG", "file not found");
	            		// A missing icon file is only logged, and the remaining icons are still
	            		// drawn.
	            		continue;
	            	}

	                if(drawable != null)
	                {
	                    drawable.setBounds(left, top, right, bottom);
	                    drawable.draw(canvas);
	                    // Once drawn, the icon's pixels live in the page bitmap, so its own bitmap
	                    // is recycled at once. The drawable must not be drawn again.
	                    if (((BitmapDrawable) drawable).getBitmap() != null) {
	                    	((BitmapDrawable) drawable).getBitmap().recycle();
	                    }
	                }
            	} catch (RuntimeException  e) {
            		Log.e("Load icon error",icon.filename);
        			e.printStackTrace();
        		} catch (Exception e) {
            		Log.e("Load icon error",icon.filename);
        			e.printStackTrace();
        		} catch (OutOfMemoryError e) {
        			e.printStackTrace();
        		}
            }
            
            // draw photos
            for (int i = 0; i < p.mListImageFrame.size(); i++) {
            	Drawable imagePhoto = null;
            	StickerPageTemplate.ImageFrame imageFrame = p.mListImageFrame.get(i);
                float x = 0;
                float y = 0;
                float width1 = 0;
                float height1 = 0;

                if (imageFrame != null)
                {
                    x = imageFrame.x * scalingFactor;
                    y = imageFrame.y * scalingFactor;
                    width1 = imageFrame.width * scalingFactor;
                    height1 = imageFrame.height * scalingFactor;
                }
            	
                // An empty path is passed to the decoder when the photo entry is missing.
                String path = "";
                if(p.mPhotoList.get(i)!= null && p.mPhotoList.size() > i)
                	path = p.mPhotoList.get(i).m_strFilePath;
                
                StickerPageTemplate.ImageFrame frame = p.mListImageFrame.get(i);
                DicaBookFile photo = p.mPhotoList.get(i);
                // A missing frame or photo leaves that slot empty and nothing is drawn for it.
                if (frame == null || p.mPhotoList.get(i) == null) continue;

                Bitmap fBitmap = null;
                // An unedited photo is decoded at the 1024 limit, rotated, and cropped to the
                // frame's aspect ratio, height1 / width1 (a 200 x 100 frame gives 0.5). An edited
                // photo is cropped to the part of it that the frame covers.
                if (!p.mPhotoList.get(i).mIsEdited) {
    				fBitmap = Utils.getSafeDecodeBitmapAndRotateAndCrop(path, 1024, photo.m_nRotation, 1.0f, (float)height1/(float)width1);
    				imagePhoto = new BitmapDrawable(ctx.getResources(), fBitmap); 
                } else {
    				fBitmap = Utils.getSafeDecodeBitmapAndRotate(path, 1024, photo.m_nRotation);
    				
    				int draw_width = fBitmap.getWidth();
        	        float scale = draw_width / (photo.mImageRight - photo.mImageLeft);
                    // Example: a 1000 px wide decode of a photo spanning 500 units (mImageLeft
                    // 100, mImageRight 600) gives scale 2, so a frame at x = 150 starts the crop
                    // at 100 px.
                    int crop_x = (int)((frame.x - photo.mImageLeft) * scale);
                    int crop_y = (int)((frame.y - photo.mImageTop) * scale);
                    int crop_width = (int)(frame.width * scale);
                    int crop_height = (int)(frame.height * scale);

                    // Bitmap.createBitmap requires the crop rectangle to lie inside the source. A
                    // negative start is moved to 0 without shortening the width, and the width or
                    // height is then cut back to the bitmap's edge.
                    if(crop_x < 0)
                    	crop_x = 0;
                    
                    if(crop_y < 0)
                    	crop_y = 0;
                    
                    if(crop_x + crop_width > fBitmap.getWidth())
                    	crop_width = fBitmap.getWidth() - crop_x;
                    
                    if(crop_y + crop_height > fBitmap.getHeight())
                    	crop_height = fBitmap.getHeight() - crop_y;

    				fBitmap = Bitmap.createBitmap(fBitmap, crop_x, crop_y, crop_width, crop_height);
                }

                Paint rectPaint = new Paint();
                Paint srcPaint = new Paint();
                
                rectPaint.setAntiAlias(true);
                rectPaint.setFilterBitmap(true);
                rectPaint.setDither(true);
                rectPaint.setSubpixelText(true);
                // DST_IN keeps the pixels already on tempCanvas only where the mask is opaque,
                // scaled by the mask's alpha, so the photo takes the mask's shape and everything
                // outside it turns transparent.
                rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                
                srcPaint.setAntiAlias(true);
                srcPaint.setFilterBitmap(true);
                srcPaint.setDither(true);
                srcPaint.setSubpixelText(true);
                
                // maskType 1 to 5 selects a shaped mask. 0 and any other value use mask_rect.
                int picMask = R.drawable.mask_rect;
                
                if (photo.maskType != 0) {
                	if ( photo.maskType == 1 ) {
    					picMask = R.drawable.mask_ellips;
                	} else if ( photo.maskType == 2 ) {
    					picMask = R.drawable.mask_star;
                	} else if ( photo.maskType == 3 ) {
    					picMask = R.drawable.mask_trangle;
                	} else if ( photo.maskType == 4 ) {
    					picMask = R.drawable.mask_rect2;
                	} else if ( photo.maskType == 5 ) {
    					picMask = R.drawable.mask_rect3;
                	}
                }
                
                Bitmap mOvercoatBitmap = ((BitmapDrawable)ctx.getResources().getDrawable(picMask)).getBitmap();
                
                int left = 0;
                int top = 0;
                int right = mOvercoatBitmap.getWidth();
                int bottom = mOvercoatBitmap.getHeight();
                
                Rect temp = new Rect(left, top, right, bottom);
                
                int left1 = 0;
                int top1 = 0;
                int right1 = fBitmap.getWidth();
                int bottom1 = fBitmap.getHeight();

                Rect temp1 = new Rect(left1, top1, right1, bottom1);

                Bitmap tempBitmap = Bitmap.createBitmap(fBitmap.getWidth(), fBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas tempCanvas = new Canvas(tempBitmap);
                // Clearing starts the composite from fully transparent pixels, so the mask pass
                // works only on the photo.
                tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                tempCanvas.drawBitmap(fBitmap, 0, 0, null);
                // The mask is stretched from its own size to the full photo bitmap, so the shape
                // follows the photo's size whatever the mask's resolution.
                tempCanvas.drawBitmap(mOvercoatBitmap, temp, temp1, rectPaint);

                BitmapDrawable tempd = new BitmapDrawable(tempBitmap);
                // The masked photo is stretched into the frame rectangle on the page, with its
                // corners truncated to whole pixels.
                tempd.setBounds((int)x, (int)y, (int)(x+width1), (int)(y+height1));
                tempd.draw(canvas);
                
                // fBitmap is not needed after being copied into tempBitmap.
                if(fBitmap != null)
            		fBitmap.recycle();
            }
            
            // draw icons above the photos
            for (StickerPageTemplate.IconFrame icon : p.mListIconFrame)
            {
            	// These icons are drawn after the photos, so they cover them.
            	if(icon.id.contains("deco_high") == false)
	                continue;
                Drawable drawable = null;

            	try {
	                int left = (int)((float)icon.x * scalingFactor);
	                int top = (int)((float)icon.y * scalingFactor);
	                int right = (int)((float)(icon.x + icon.width) * scalingFactor);
	                int bottom = (int)((float)(icon.y + icon.height) * scalingFactor);

	                try {
	            		File fFile = new File(GlobalConst.STICKER_ICON_DIR + icon.filename);
	            		FileInputStream fis = new FileInputStream(fFile);
	            		drawable = new BitmapDrawable(fis);
	            	} catch(FileNotFoundException ex) {
	            		continue;
	            	}

	                if(drawable != null)
	                {
	                    drawable.setBounds(left, top, right, bottom);
	                    drawable.draw(canvas);
	                    if (((BitmapDrawable) drawable).getBitmap() != null) {
	                    	((BitmapDrawable) drawable).getBitmap().recycle();
	                    }
	                }
            	} catch (RuntimeException  e) {
            		Log.e("Load icon error",icon.filename);
        			e.printStackTrace();
        		} catch (Exception e) {
            		Log.e("Load icon error",icon.filename);
        			e.printStackTrace();
        		} catch (OutOfMemoryError e) {
        			e.printStackTrace();
        		}
            }
            
            // custom sticker overlay and border
            if (type == 5) {
            	File f = new File(GlobalConst.CUSTOM_STICKER_INDEX);
            	if(f.exists() == true)
            	{
                	try {
                		int mWidth = image.getWidth();
                		int mHeight = image.getHeight();
                		
                		File fFile = new File(GlobalConst.CUSTOM_STICKER_INDEX);
                		FileInputStream fis = new FileInputStream(fFile);
                		BitmapDrawable drawable = new BitmapDrawable(fis);
                		drawable.setBounds(0, 0, mWidth, mHeight);
                        drawable.draw(canvas);
                        if(drawable.getBitmap() != null)
                        {
                        	drawable.getBitmap().recycle();
                        }
                    } catch(Exception e) {
                    	Log.e("error", "Load icon error");
                    	e.printStackTrace();
                    } catch(OutOfMemoryError e) {
                    	e.printStackTrace();
                    }
            	}
                
                
                // Strokes are centred on the page edges, so only about half of each 3 px line
                // falls inside the bitmap.
                Paint linePaint = new Paint();
    			linePaint.setColor(Color.parseColor("#D1D1D1"));
    			linePaint.setStrokeWidth(3);
    			
    			canvas.drawLine(0,0,image.getWidth(), 0, linePaint);
    			canvas.drawLine(0,0,0, image.getHeight(), linePaint);
    			canvas.drawLine(image.getWidth(), 0,image.getWidth(), image.getHeight(), linePaint);
    			canvas.drawLine(0, image.getHeight(),image.getWidth(), image.getHeight(), linePaint);
        	}
            
            // tin case sticker overlay and border
            if (type == 11
            		|| type == 10
            		|| type == 9) {
            	File f = new File(GlobalConst.TINCASE_STICKER_INDEX);
            	if(f.exists() == true)
            	{
                	try {
                		int mWidth = image.getWidth();
                		int mHeight = image.getHeight();
                		
                		File fFile = new File(GlobalConst.TINCASE_STICKER_INDEX);
                		FileInputStream fis = new FileInputStream(fFile);
                		BitmapDrawable drawable = new BitmapDrawable(fis);
                		drawable.setBounds(0, 0, mWidth, mHeight);
                        drawable.draw(canvas);
                        if(drawable.getBitmap() != null)
                        {
                        	drawable.getBitmap().recycle();
                        }
                    } catch(Exception e) {
                    	Log.e("error", "Load icon error");
                    	e.printStackTrace();
                    } catch(OutOfMemoryError e) {
                    	e.printStackTrace();
                    }
            	}
                
                
                Paint linePaint = new Paint();
    			linePaint.setColor(Color.parseColor("#D1D1D1"));
    			linePaint.setStrokeWidth(3);
    			
    			canvas.drawLine(0,0,image.getWidth(), 0, linePaint);
    			canvas.drawLine(0,0,0, image.getHeight(), linePaint);
    			canvas.drawLine(image.getWidth(), 0,image.getWidth(), image.getHeight(), linePaint);
    			canvas.drawLine(0, image.getHeight(),image.getWidth(), image.getHeight(), linePaint);
            }
            
            // card sticker overlay and border
            if (type == 8) {
            	File f = new File(GlobalConst.CARD_STICKER_INDEX);
            	if(f.exists() == true)
            	{
                	try {
                		int mWidth = image.getWidth();
                		int mHeight = image.getHeight();
                		
                		File fFile = new File(GlobalConst.CARD_STICKER_INDEX);
                		FileInputStream fis = new FileInputStream(fFile);
                		BitmapDrawable drawable = new BitmapDrawable(fis);
                		drawable.setBounds(0, 0, mWidth, mHeight);
                        drawable.draw(canvas);
                        if(drawable.getBitmap() != null)
                        {
                        	drawable.getBitmap().recycle();
                        }
                    } catch(Exception e) {
                    	Log.e("error", "Load icon error");
                    	e.printStackTrace();
                    } catch(OutOfMemoryError e) {
                    	e.printStackTrace();
                    }
            	}
            	
                Paint linePaint = new Paint();
    			linePaint.setColor(Color.parseColor("#D1D1D1"));
    			linePaint.setStrokeWidth(3);
    			
    			canvas.drawLine(0,0,image.getWidth(), 0, linePaint);
    			canvas.drawLine(0,0,0, image.getHeight(), linePaint);
    			canvas.drawLine(image.getWidth(), 0,image.getWidth(), image.getHeight(), linePaint);
    			canvas.drawLine(0, image.getHeight(),image.getWidth(), image.getHeight(), linePaint);
            }
            
            // tattoo sticker overlay and border
            if (type == 7) {
            	File f = new File(GlobalConst.TATTOO_STICKER_INDEX);
            	if(f.exists() == true)
            	{
                	try {
                		int mWidth = image.getWidth();
                		int mHeight = image.getHeight();
                		
                		File fFile = new File(GlobalConst.TATTOO_STICKER_INDEX);
                		FileInputStream fis = new FileInputStream(fFile);
                		BitmapDrawable drawable = new BitmapDrawable(fis);
                		drawable.setBounds(0, 0, mWidth, mHeight);
                        drawable.draw(canvas);
                        if(drawable.getBitmap() != null)
                        {
                        	drawable.getBitmap().recycle();
                        }
                    } catch(Exception e) {
                    	Log.e("error", "Load icon error");
                    	e.printStackTrace();
                    } catch(OutOfMemoryError e) {
                    	e.printStackTrace();
                    }
            	}
            	
                Paint linePaint = new Paint();
    			linePaint.setColor(Color.parseColor("#D1D1D1"));
    			linePaint.setStrokeWidth(3);
    			
    			canvas.drawLine(0,0,image.getWidth(), 0, linePaint);
    			canvas.drawLine(0,0,0, image.getHeight(), linePaint);
    			canvas.drawLine(image.getWidth(), 0,image.getWidth(), image.getHeight(), linePaint);
    			canvas.drawLine(0, image.getHeight(),image.getWidth(), image.getHeight(), linePaint);
            }
            

            // smarttok: draw preview, then cut the page out with the smarttok mask
            if (type == 12) {
            	Drawable drawable = null;
                try {
	        		int mWidth = image.getWidth();
	        		int mHeight = image.getHeight();
	        		// The preview file in STICKER_SDHADOW_DIR is used if present. Otherwise, or if
	        		// loading it throws, the bundled resource is used.
	        		try {
	        			File fFile = new File(GlobalConst.STICKER_SDHADOW_DIR+"smarttok_preview.png");
	        			if(fFile.exists())
	        				drawable = Drawable.createFromPath(GlobalConst.STICKER_SDHADOW_DIR+"smarttok_preview.png");
	        			else
	        				drawable = ctx.getResources().getDrawable(R.drawable.smarttok_preview);
	        		} catch(Exception e) {
	        			drawable = ctx.getResources().getDrawable(R.drawable.smarttok_preview);
	            	}
	                
	                drawable.setBounds(0, 0, mWidth, mHeight);
	                drawable.draw(canvas);
	                if(drawable != null)
	                {
	                	if (((BitmapDrawable) drawable).getBitmap() != null) {
	                		((BitmapDrawable) drawable).getBitmap().recycle();
	                	}
	                }
	                
	                Paint rectPaint = new Paint();
	                Paint srcPaint = new Paint();
	                
	                rectPaint.setAntiAlias(true);
	                rectPaint.setFilterBitmap(true);
	                rectPaint.setDither(true);
	                rectPaint.setSubpixelText(true);
	                rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	                
	                srcPaint.setAntiAlias(true);
	                srcPaint.setFilterBitmap(true);
	                srcPaint.setDither(true);
	                srcPaint.setSubpixelText(true);
	                
	                Bitmap mOvercoatBitmap = ((BitmapDrawable)ctx.getResources().getDrawable(R.drawable.smarttok_mask)).getBitmap();
	                
	                int left = 0;
	                int top = 0;
	                int right = mOvercoatBitmap.getWidth();
	                int bottom = mOvercoatBitmap.getHeight();
	                
	                Rect temp = new Rect(left, top, right, bottom);
	                
	                int left1 = 0;
	                int top1 = 0;
	                int right1 = image.getWidth();
	                int bottom1 = image.getHeight();

	                Rect temp1 = new Rect(left1, top1, right1, bottom1);

	                Bitmap tempBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

	                Canvas tempCanvas = new Canvas(tempBitmap);
	                tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	                tempCanvas.drawBitmap(image, 0, 0, null);
	                // The smarttok mask is stretched over the whole page and applied with DST_IN,
	                // so only the part of the page under the mask's opaque area is kept in the
	                // returned bitmap.
	                tempCanvas.drawBitmap(mOvercoatBitmap, temp, temp1, rectPaint);

	                return tempBitmap;
                } catch (RuntimeException  e) {
            		Log.e("error", "Load icon error");
        			e.printStackTrace();
        		} catch (Exception e) {
            		Log.e("error", "Load icon error");
        			e.printStackTrace();
        		} catch (OutOfMemoryError e) {
        			e.printStackTrace();
        		}
                return image;
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	image = null;
        }
        return image;
    }  	

	/**
	 * Builds one page bitmap in layers: background, "deco_low" icons, photos in their image
	 * frames, "deco_high" icons, then text. Template coordinates are page units, multiplied by
	 * scale to get pixels.
	 */
	public static Bitmap getMagnetPage(Context context, StickerPageTemplate mStickerPageTemplate, float scale, String strMagnetBackground) {
		float width = mStickerPageTemplate.getPageWidth()*scale;
		float height = mStickerPageTemplate.getPageHeight();
		Drawable icon = null;
		try {
			// The bitmap is pageWidth*scale by pageHeight*scale; a 600x800 page at scale 0.5 gives
			// 300x400.
			Bitmap decorationBitmap = Bitmap.createBitmap((int)(width), (int)(height*scale), Bitmap.Config.ARGB_8888);
			Canvas decorationCanvas = new Canvas(decorationBitmap);
			try {
				String backgroundFile = GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR + strMagnetBackground;
				FileInputStream fis = new FileInputStream(backgroundFile);
				icon = new BitmapDrawable(fis);
			} catch (FileNotFoundException e) {			}
			// The background is stretched to cover the whole page bitmap.
			icon.setBounds(0,0, (int)(width), (int)(height*scale));
			icon.draw(decorationCanvas);
			// Only "deco_low" frames are drawn here, so they sit beneath the photos; the
			// "deco_high" pass below draws over them. Loop order sets the stacking.
			for (StickerPageTemplate.IconFrame iconFrame : mStickerPageTemplate.mListIconFrame)
			{
				if(iconFrame.id.contains("deco_low")){
					try {
						try {
							float x = iconFrame.x;
							float y = iconFrame.y;
							float left = iconFrame.x;
							float w = iconFrame.width;
							float top = iconFrame.y;
							float h = iconFrame.height;
							
							String filename = GlobalConst.LOCAL_MAGNET_ICON_DIR + iconFrame.filename;
							FileInputStream testFileIS = new FileInputStream(filename);
							Bitmap bm = BitmapFactory.decodeStream(testFileIS);				
							// The flip string may contain "flipx" and/or "rotate180"; null or
							// empty draws the icon as decoded.
							if (iconFrame.flip != null && iconFrame.flip.equals("") == false){
								bm = createFlippedBitmap(bm, iconFrame.flip.contains("flipx"), iconFrame.flip.contains("rotate180"));
							}
							icon = new BitmapDrawable(bm);
						} catch (FileNotFoundException e) {
							Log.d("PJSLOG", "file not found");
							// A missing icon file skips only this frame; the rest of the page
							// still renders.
							continue;
						}
						// save/restore keeps this icon's rotation from carrying over to later
						// layers.
						decorationCanvas.save();
						// Example: x=100, y=50, width=40, height=20, scale 2 gives dw=40, dh=20,
						// cx=240, cy=120. The bounds are then left 200, top 100, right 280, bottom
						// 140.
						final float dw = iconFrame.width*scale/2;
						final float dh = iconFrame.height*scale/2;
						final float cx = (iconFrame.x*scale + iconFrame.width*scale/2.0f);
						final float cy = (iconFrame.y*scale + iconFrame.height*scale/2.0f);
						final float rectR = cx + dw;
						final float rectL = cx - dw;
						final float rectB = cy + dh;
						final float rectT = cy - dh;
						
						float centerX = (rectR + rectL)/2;
						float centerY = (rectB + rectT)/2;
						// Translating to the centre, rotating and translating back turns the icon
						// about its own centre, not the canvas origin. The angle is in radians, so
						// pi/2 becomes 90 degrees.
						decorationCanvas.translate(centerX, centerY);
						decorationCanvas.rotate(iconFrame.angle*180/(float)Math.PI);
						decorationCanvas.translate(-centerX, -centerY);
						
						icon.setBounds((int)(rectL), (int)(rectT), (int)(rectR), (int)(rectB));
						icon.draw(decorationCanvas);
						decorationCanvas.restore();
						
						// The icon bitmap was decoded only for this draw; its pixels are already
						// on decorationBitmap.
						if(((BitmapDrawable)icon).getBitmap() != null)
						{
							((BitmapDrawable)icon).getBitmap().recycle();
						}
					}catch(RuntimeException e)
					{
						// Errors are caught per frame, including OutOfMemoryError, so one bad icon
						// does not abort the page.
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					}catch (Exception e){
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					}catch(OutOfMemoryError e) 
					{						
						e.printStackTrace();
					}
				}
			}
			
			/*
			 * 이 위로 백그라운드 및 아이콘 그리기
			 */
					for (int i=0;i<mStickerPageTemplate.mListImageFrame.size();i++)
					{
						// Photos pair with image frames by index i.
						StickerPageTemplate.ImageFrame imageFrame = mStickerPageTemplate.mListImageFrame.get(i);
						
						float x = 0;
						float y = 0;
						float pageWidth = 0;
						float pageheight = 0;
						
						if (imageFrame != null) {
							x = imageFrame.x*scale;
							y = imageFrame.y*scale;
							pageWidth = imageFrame.width*scale;
							pageheight = imageFrame.height*scale;
						}
						
						String strFileName;
						if (mStickerPageTemplate.mPhotoList.get(i) != null && mStickerPageTemplate.mPhotoList.size() > i)
						{
							strFileName = mStickerPageTemplate.mPhotoList.get(i).m_strFilePath;
						}
						else
							strFileName = "";					
						
						Bitmap mBmp = null;
						DicaBookFile mPhotoFile = mStickerPageTemplate.mPhotoList.get(i);
						if (imageFrame != null && mStickerPageTemplate.mPhotoList.get(i) != null) {
							if(mStickerPageTemplate.mPhotoList.get(i).mIsEdited == false)
							{
								// The crop ratio is the frame's height/width; a 300x200 frame
								// passes about 0.667.
								BitmapDrawable view = new BitmapDrawable(context.getResources(), Utils.getSafeDecodeBitmapAndRotateAndCrop(strFileName, 1024, mStickerPageTemplate.mPhotoList.get(i).m_nRotation, 1.0f, pageheight/pageWidth));
								mBmp  = view.getBitmap();
							}
							else
							{
								Bitmap bm = Utils.getSafeDecodeBitmapAndRotate(strFileName, 1024, mPhotoFile.m_nRotation);
								// editedRatio converts page units to photo pixels. A 1000 px wide
								// photo spanning mImageLeft 100 to mImageRight 600 gives 2. A
								// frame x of 150 then gives templateLeft (150-100)*2 = 100.
								float editedRatio =  (float)bm.getWidth()/(mPhotoFile.mImageRight-mPhotoFile.mImageLeft)   ;

								int templateLeft = (int)((imageFrame.x-mPhotoFile.mImageLeft)*editedRatio);
								int templateTop = (int)((imageFrame.y-mPhotoFile.mImageTop)*editedRatio);
								int templateWidth = (int)(imageFrame.width*editedRatio);
								int templateHeight = (int)(imageFrame.height*editedRatio);
								
								// The crop origin is clamped to 0 when the frame starts left of or
								// above the photo.
								if(templateLeft < 0)
								{
									templateLeft =0;
								}
								
								if(templateTop<0)
								{
									templateTop = 0;
								}
								
								
								
								// The crop is trimmed to stay inside bm, since Bitmap.createBitmap
								// throws when the region exceeds the source.
								if(templateLeft + templateWidth > bm.getWidth())
								{
									templateWidth = bm.getWidth() - templateLeft;
								}
								//이미지 사이즈를 벗어나는 경우에는 좌우 잘라버림
								
								if(templateTop + templateHeight > bm.getHeight())
								{
									templateHeight = bm.getHeight() - templateTop;
								}
								
						        mBmp = Bitmap.createBitmap(bm, templateLeft, templateTop, templateWidth, templateHeight);
							}
							Paint paint = new Paint();	
							Paint pt = new Paint();
							// smooths out edges of what is drawn without affecting shape. 
							paint.setAntiAlias(true);
							// filter bitmaps that are scaled to a larger size
							paint.setFilterBitmap(true);
							// helps to stop color banding when a color is scaled
							paint.setDither(true);
							// **** Subpixel functionality
							paint.setSubpixelText(true);
							
							// DST_IN keeps the photo only where the mask has alpha.
							paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
							pt.setAntiAlias(true);
							pt.setFilterBitmap(true);
							pt.setDither(true);
							pt.setSubpixelText(true);
							
							
							// maskType 0 to 5 picks the shape; any other value keeps mask_rect.
							int curType = mPhotoFile.maskType;
							int maskdrawId = R.drawable.mask_rect;
							if(curType == 0)
								maskdrawId = R.drawable.mask_rect;
							else if(curType == 1)
								maskdrawId = R.drawable.mask_ellips;
							else if(curType == 2)
								maskdrawId = R.drawable.mask_star;
							else if(curType == 3)
								maskdrawId = R.drawable.mask_trangle;
							else if(curType == 4)
								maskdrawId = R.drawable.mask_rect2;
							else if(curType == 5)
								maskdrawId = R.drawable.mask_rect3;
							Bitmap mask = ((BitmapDrawable)context.getResources().getDrawable(maskdrawId)).getBitmap();
							final int width2 = mask.getWidth();
							final int height2 = mask.getHeight();
							final Rect rectDest2 = new Rect(0, 0, width2, height2);
						
							final int width1 = mBmp.getWidth();
			                final int height1 = mBmp.getHeight();
			                final Rect rect = new Rect(0, 0, width1, height1);
							
							Bitmap masked = Bitmap.createBitmap(mBmp.getWidth(), mBmp.getHeight(), Bitmap.Config.ARGB_8888);	
							Canvas maskcan = new Canvas(masked);
							maskcan.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
				            maskcan.drawBitmap(mBmp, 0.0f, 0.0f, null);
				            // The mask is scaled from its own size to the photo's size.
				            maskcan.drawBitmap(mask, rectDest2, rect, paint);
				            BitmapDrawable maskBitmap = new BitmapDrawable(masked);
							// The masked photo is stretched into the frame rectangle in page
							// pixels.
							maskBitmap.setBounds((int)x, (int)y, (int)(pageWidth+x), (int)(pageheight+y));
							maskBitmap.draw(decorationCanvas);
				            
							if(mBmp != null)
							{
								mBmp.recycle();
								mBmp = null;
							}
						}

					}
			for (StickerPageTemplate.IconFrame iconFrame : mStickerPageTemplate.mListIconFrame)
			{
				if(iconFrame.id.contains("deco_high")){
					try {
						try {
							
							float x = iconFrame.x;
							float y = iconFrame.y;
							float left = iconFrame.x;
							float w = iconFrame.width;
							float top = iconFrame.y;
							float h = iconFrame.height;
							
							Bitmap bm = null;
							String filename = GlobalConst.LOCAL_MAGNET_ICON_DIR + iconFrame.filename;
							FileInputStream testFileIS = new FileInputStream(filename);
							bm = BitmapFactory.decodeStream(testFileIS);
							if (iconFrame.flip != null && iconFrame.flip.equals("") == false){
								bm = createFlippedBitmap(bm, iconFrame.flip.contains("flipx"), iconFrame.flip.contains("rotate180"));
							}
							icon = new BitmapDrawable(bm);
						} catch (FileNotFoundException e) {
							continue;
						}
						decorationCanvas.save();
						final float dw = iconFrame.width*scale/2;
						final float dh = iconFrame.height*scale/2;
						final float cx = (iconFrame.x*scale + iconFrame.width*scale/2.0f);
						final float cy = (iconFrame.y*scale + iconFrame.height*scale/2.0f);
						final float rectR = cx + dw;
						final float rectL = cx - dw;
						final float rectB = cy + dh;
						final float rectT = cy - dh;
						float centerX = (rectR + rectL)/2;
						float centerY = (rectB + rectT)/2;
						decorationCanvas.translate(centerX, centerY);
						decorationCanvas.rotate(iconFrame.angle*180/(float)Math.PI);
						decorationCanvas.translate(-centerX, -centerY);
						icon.setBounds((int)(rectL), (int)(rectT), (int)(rectR), (int)(rectB));
						icon.draw(decorationCanvas);
						decorationCanvas.restore();
						
						if(((BitmapDrawable)icon).getBitmap() != null)
						{
							((BitmapDrawable)icon).getBitmap().recycle();
						}
					}catch(RuntimeException e)
					{
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					}catch (Exception e){
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					}catch(OutOfMemoryError e) 
					{						
						e.printStackTrace();
					}
				}
				
			}
			// Text is drawn last, so it sits above every other layer.
			for (StickerPageTemplate.TextFrame textFrame : mStickerPageTemplate.mListTextFrame)
			{
				if(textFrame != null && !textFrame.text.equals("")){
					// The rewrapped text is written back into the template frame.
					textFrame.text = getReLineText(context, textFrame.text, textFrame.mFontName, Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB), textFrame.mFontSize, textFrame.width, textFrame.height, textFrame.mTextAlign);
					Bitmap bm_font = getFontTextBitmap(context, textFrame.text, textFrame.mFontName, Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB), textFrame.mFontSize, textFrame.width, textFrame.height, textFrame.mTextAlign);			
					BitmapDrawable text = new BitmapDrawable(bm_font);
					if(textFrame.mVerticalAlign.equals("middle"))
					{
						// This shifts the template's own y, and the shift remains after return.
						// Example: height 100 with a 40-high text bitmap adds 30 for "middle" and
						// 60 for "bottom".
						textFrame.y +=(textFrame.height - bm_font.getHeight()) / 2;
					}
					else if(textFrame.mVerticalAlign.equals("bottom"))
					{
						textFrame.y += textFrame.height - bm_font.getHeight();
					}
					decorationCanvas.save();
					final float dw = textFrame.width*scale/2;
					final float dh = textFrame.height*scale/2;
					final float cx = (textFrame.x*scale + textFrame.width*scale/2.0f);
					final float cy = (textFrame.y*scale + textFrame.height*scale/2.0f);
					final float rectR = cx + dw;
					final float rectL = cx - dw;
					final float rectB = cy + dh;
					final float rectT = cy - dh;
					float centerX = (rectR + rectL)/2;
					float centerY = (rectB + rectT)/2;
					decorationCanvas.translate(centerX, centerY);
					decorationCanvas.rotate(textFrame.mTextAngle*180/(float)Math.PI);
					decorationCanvas.translate(-centerX, -centerY);
					text.setBounds((int)(rectL), (int)(rectT), (int)(rectR), (int)(rectB));
					text.draw(decorationCanvas);
					decorationCanvas.restore();				
				}
			}
			return decorationBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a thumbnail of one page at fWidthRadio scale. The background is drawn first, then the
	 * frames in list order, then a size overlay on top. Template units are multiplied by
	 * fWidthRadio, so a 1000-unit-wide page at 0.3 gives a 300 px bitmap. Any exception outside
	 * the per-frame handlers makes the whole call return null.
	 */
	public static Bitmap getMagnetPageThumb(Context mContext, StickerPageTemplate mPageTemplate, float fWidthRadio, String strBackImgPath, String strSize)
	{
		Bitmap b_result = null;
		float fThumbWidth = mPageTemplate.getPageWidth() * fWidthRadio;
		float fThumbHeight = mPageTemplate.getPageHeight() * fWidthRadio;
		
		try{
			// Sizes are truncated to int, and a zero size makes createBitmap throw, which returns
			// null.
			b_result = Bitmap.createBitmap((int)fThumbWidth, (int)fThumbHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b_result);
			
			Drawable mainDrawable = null;
			try {
				FileInputStream fiStream;
				String selImgPath = GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR+strBackImgPath;
				fiStream = new FileInputStream(selImgPath);
				mainDrawable = new BitmapDrawable(fiStream);
			} catch (FileNotFoundException e) {
				
			}
			mainDrawable.setBounds(0, 0, (int)fThumbWidth, (int)fThumbHeight);
			mainDrawable.draw(c);
		  		
			int nCount = 0;
			for(PageElement aDDrawable:mPageTemplate.mListPageFrame)
			{
				if(aDDrawable.pageType == 1)
				{ 
					StickerPageTemplate.ImageFrame imgFrame = (StickerPageTemplate.ImageFrame) aDDrawable;
					// Only image frames advance nCount, so the nth image frame takes mPhotoList
					// entry n-1; text and icon frames consume no photo.
					nCount++;
					try{
						float imgWidth = 0;
						float imgHeight = 0;
						float imgXpos = 0;
						float imgYpos = 0;
												
						if (imgFrame != null) {
							imgXpos = imgFrame.x * fWidthRadio;
							imgYpos = imgFrame.y * fWidthRadio;
							imgWidth = imgFrame.width * fWidthRadio;
							imgHeight = imgFrame.height * fWidthRadio;
						}
						
						String selPath = "";
						if(mPageTemplate.mPhotoList.get(nCount - 1) != null)
						{
							if(mPageTemplate.mPhotoList.size() > (nCount - 1))
								selPath = mPageTemplate.mPhotoList.get(nCount - 1).m_strFilePath;
						}
						
						DicaBookFile aBokkFile = mPageTemplate.mPhotoList.get(nCount - 1);
						if(imgFrame == null)
							continue;
						
						BitmapDrawable resDrawable = null;

						int nFixedPhotoResolution = 1024;
						
						Bitmap resBmp = null;
						if( aBokkFile != null )
						{
							if(aBokkFile.mIsEdited == false) {
								// A 200 by 100 frame gives ratio 2.0, so the crop matches the
								// frame's aspect rather than the photo's.
								float imgRatio = imgHeight / imgWidth;
								resBmp = Utils.getSafeDecodeBitmapAndRotateAndCrop(selPath, nFixedPhotoResolution, aBokkFile.m_nRotation, 1.0f, imgRatio);
								resDrawable = new BitmapDrawable(mContext.getResources(), resBmp);
								
								if (resDrawable != null)
									resBmp = resDrawable.getBitmap();
							} else {
								resBmp = Utils.getSafeDecodeBitmapAndRotate(selPath, nFixedPhotoResolution, aBokkFile.m_nRotation);

								// Maps template units to pixels of the decoded photo, whose extent
								// is mImageLeft..mImageRight in template units. A 1024 px bitmap
								// spanning 512 units gives 2.0, and a frame at x 300 over an image
								// starting at 200 then crops from pixel 200.
								float fRatio = resBmp.getWidth()/(aBokkFile.mImageRight - aBokkFile.mImageLeft);
								int modifiedX = (int)((imgFrame.x - aBokkFile.mImageLeft) * fRatio);
								int modifiedY = (int)((imgFrame.y - aBokkFile.mImageTop) * fRatio);
								int modifiedWidth = (int)(imgFrame.width * fRatio);
								int modifiedHeight = (int)(imgFrame.height * fRatio);

								// Clamping keeps the crop rectangle inside the bitmap. Otherwise
								// createBitmap throws and this photo is skipped by the catch
								// below.
								if (modifiedX < 0)
									modifiedX = 0;
								if (modifiedY < 0)
									modifiedY = 0;
								
								if((modifiedX + modifiedWidth) > resBmp.getWidth())
									modifiedWidth = resBmp.getWidth() - modifiedX;
								
								if((modifiedY + modifiedHeight) > resBmp.getHeight())
									modifiedHeight = resBmp.getHeight() - modifiedY;
								
								resBmp = Bitmap.createBitmap(resBmp, modifiedX, modifiedY, modifiedWidth, modifiedHeight);
							}
							
							Paint paint = null;
						    Paint maskPaint = null;
						    
						    paint = new Paint();
						    paint.setAntiAlias(true);
						    paint.setFilterBitmap(true);
						    paint.setDither(true);
						    paint.setSubpixelText(true);
						    // DST_IN keeps the photo pixels already on the canvas only where the
						    // mask is opaque, so the photo must be drawn before the mask.
						    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
						    
						    maskPaint = new Paint(); 
						    maskPaint.setAntiAlias(true);
						    maskPaint.setFilterBitmap(true);
						    maskPaint.setDither(true);
						    maskPaint.setSubpixelText(true);
						    
						    // Pick the mask shape for the photo
						    int nResId = R.drawable.mask_rect;
						    // Any maskType outside 0 to 5 keeps the rectangular mask set above.
						    if(aBokkFile.maskType == 0)
						        nResId = R.drawable.mask_rect;
						    else
						    if(aBokkFile.maskType == 1)
						        nResId = R.drawable.mask_ellips;
						    else
						    if(aBokkFile.maskType == 2)
						        nResId = R.drawable.mask_star;
						    else
						    if(aBokkFile.maskType == 3)
						        nResId = R.drawable.mask_trangle;
						    else
						    if(aBokkFile.maskType == 4)
						        nResId = R.drawable.mask_rect2;
						    else
						    if(aBokkFile.maskType == 5)
						        nResId = R.drawable.mask_rect3;
						        						    
						    BitmapDrawable d = (BitmapDrawable) mContext.getResources().getDrawable(nResId);
						    Bitmap b = d.getBitmap();
						    int bw = b.getWidth();
						    int bh = b.getHeight();
						    
						    Rect mBaseRect = new Rect(0, 0, bw, bh);
						    
						    int mBottomWidth = resBmp.getWidth();
						    int mBottomHeight = resBmp.getHeight();
						    // The mask bitmap is stretched to the full size of the cropped photo.
						    Rect mResultRect = new Rect(0, 0, mBottomWidth, mBottomHeight);
						    
						    Bitmap bmpResult = Bitmap.createBitmap(resBmp.getWidth(), resBmp.getHeight(), Bitmap.Config.ARGB_8888);
						    Canvas canvas = new Canvas(bmpResult);
						    canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

						    canvas.drawBitmap(resBmp, 0, 0, null);
						    // Keep only the photo pixels inside the mask
						    canvas.drawBitmap(b, mBaseRect, mResultRect, paint);
						    
						    Drawable aPhotoItem = new BitmapDrawable(bmpResult);
						    
							// The masked photo is scaled into the frame rectangle on the page.
							aPhotoItem.setBounds((int)imgXpos, (int)imgYpos, (int)(imgXpos+imgWidth), (int)(imgYpos+imgHeight));
							aPhotoItem.draw(c);
							
							if( resBmp != null )
								resBmp.recycle();
						}
					}catch(Exception e) {
						// A failing photo is logged and skipped; the remaining frames are still
						// drawn.
						e.printStackTrace();
					}
				}else if(aDDrawable.pageType == 3){
					StickerPageTemplate.TextFrame aTDrawable = (StickerPageTemplate.TextFrame)aDDrawable;
					if( aTDrawable != null && aTDrawable.text.equals("") == false )
					{
						// Writes the re-wrapped text back into the template frame, so the template
						// is changed by this call.
						aTDrawable.text = getReLineText(mContext, aTDrawable.text, aTDrawable.mFontName, Color.rgb(aTDrawable.colorR, aTDrawable.colorG, aTDrawable.colorB), aTDrawable.mFontSize, aTDrawable.width, aTDrawable.height, aTDrawable.mTextAlign);
						float nPageRatio = 4.0f;
						Bitmap textBMP = getFontTextBitmapWithScale(mContext, aTDrawable.text, aTDrawable.mFontName, Color.rgb(aTDrawable.colorR, aTDrawable.colorG, aTDrawable.colorB), aTDrawable.mFontSize, aTDrawable.width, aTDrawable.height, aTDrawable.mTextAlign, nPageRatio);

						// The text is rendered at 4x and then scaled by fWidthRadio / 4. A 400 px
						// render at ratio 0.5 ends up 50 px wide.
						textBMP = Utils.getResizedBitmap(mContext, (int)(textBMP.getWidth()/nPageRatio*fWidthRadio), (int)(textBMP.getHeight()/nPageRatio*fWidthRadio), textBMP, 0);

						// Stores the rendered height back into the frame in template units.
						aTDrawable.height = textBMP.getHeight() / fWidthRadio;

						Drawable aItem = new BitmapDrawable(textBMP);

						if ((aTDrawable.height * fWidthRadio) < textBMP.getHeight())
							aTDrawable.height = textBMP.getHeight() / fWidthRadio;

						if (aTDrawable.mVerticalAlign.equals("middle")) {
							aTDrawable.y = aTDrawable.y + (aTDrawable.height - textBMP.getHeight() / fWidthRadio) / 2;
						} else if (aTDrawable.mVerticalAlign.equals("bottom")) {
							aTDrawable.y = aTDrawable.y + (aTDrawable.height - textBMP.getHeight() / fWidthRadio);
						}

						
						c.save();          
						float angle = aTDrawable.mTextAngle;
						float left = aTDrawable.x * fWidthRadio;
						float top = aTDrawable.y * fWidthRadio;
						float right = left + (aTDrawable.width * fWidthRadio);
						float bottom = top + (aTDrawable.height * fWidthRadio);
						
						float newLeft = left;
						float newRight = right;
						float newTop = top;
						float newBottom = bottom;
						float offsetX = left + (aTDrawable.width * fWidthRadio)/2;
						float offsetY = top + (aTDrawable.height * fWidthRadio)/2;
						newLeft = offsetX - (aTDrawable.width * fWidthRadio)/2;
						newRight = offsetX + (aTDrawable.width * fWidthRadio)/2;
						newTop = offsetY - (aTDrawable.height * fWidthRadio)/2;
						newBottom = offsetY + (aTDrawable.height * fWidthRadio)/2;
						
						float pivotX = (float)((left + right)/2);
						float pivotY = (float)((top + bottom)/2); 
					    
						// Rotate around the frame centre (angle is in radians)
						c.translate(pivotX, pivotY);
						c.rotate((float) (angle * 180/ Math.PI));
						c.translate(-pivotX, -pivotY);
							
						aItem.setBounds((int)newLeft, (int)newTop, (int)newRight, (int)newBottom);
						aItem.draw(c);

						c.restore();
					}
				} else if(aDDrawable.pageType == 2){
					try{
						StickerPageTemplate.IconFrame iFrame = (StickerPageTemplate.IconFrame)aDDrawable;
						BitmapDrawable iconDrawable = null;
						try{
							FileInputStream fiStream;
							String selImgPath = GlobalConst.LOCAL_MAGNET_ICON_DIR+iFrame.filename;
							fiStream = new FileInputStream(selImgPath);
							Bitmap aBitmap = BitmapFactory.decodeStream(fiStream);
							// The flip string may hold "flipx", "rotate180" or both, and each one
							// found is applied.
							if( iFrame.flip != null && iFrame.flip.equals("") == false )
							{
								boolean bFlipX = iFrame.flip.contains("flipx");
								boolean bRotate180 = iFrame.flip.contains("rotate180");
								aBitmap = createFlippedBitmap(aBitmap, bFlipX, bRotate180);
							}
							iconDrawable = new BitmapDrawable(aBitmap);
						}catch(FileNotFoundException e){
							Log.d("PJSLOG", "file not found");
							// A missing icon file skips only that icon.
							continue;
						}

						c.save();          
						float angle = iFrame.angle;
						float left = iFrame.x * fWidthRadio;
						float top = iFrame.y * fWidthRadio;
						float right = left + (iFrame.width * fWidthRadio);
						float bottom = top + (iFrame.height * fWidthRadio);

						float newLeft = left;
						float newRight = right;
						float newTop = top;
						float newBottom = bottom;
						float offsetX = left + (iFrame.width * fWidthRadio)/2;
						float offsetY = top + (iFrame.height * fWidthRadio)/2;
						newLeft = offsetX - (iFrame.width * fWidthRadio)/2;
						newRight = offsetX + (iFrame.width * fWidthRadio)/2;
						newTop = offsetY - (iFrame.height * fWidthRadio)/2;
						newBottom = offsetY + (iFrame.height * fWidthRadio)/2;

						float pivotX = (float)((left + right)/2);
						float pivotY = (float)((top + bottom)/2);
						
						c.translate(pivotX, pivotY);
						// Canvas.rotate takes degrees, so an angle of pi/2 radians becomes 90. The
						// surrounding translates make the rotation pivot on the icon centre.
						c.rotate((float) (angle * 180/ Math.PI));
						c.translate(-pivotX, -pivotY);

						iconDrawable.setBounds((int)newLeft, (int)newTop, (int)newRight, (int)newBottom);
						iconDrawable.draw(c);

						c.restore();
						
						// The pixels are already on the page canvas, so the icon bitmap is no
						// longer needed.
						if( iconDrawable != null && iconDrawable.getBitmap() != null ){
							iconDrawable.getBitmap().recycle();
						}
					}catch(RuntimeException e) {
						e.printStackTrace();
					}catch(Exception e) {
						e.printStackTrace();
					}catch(OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
			
			// A size such as "5.5x8" selects basket_55x80_magnet_form.png. A string without "x"
			// draws no overlay.
			String[] arrSize = strSize.split("x");
			if (arrSize.length > 1)
			{
				String old_path = GlobalConst.LOCAL_MAGNET_DOWNLOAD_DIR + String.format("basket_%dx%d_magnet_form.png", (int)(Float.parseFloat(arrSize[0])*10), (int)(Float.parseFloat(arrSize[1])*10) );
			    
			    FileInputStream fiStream;
				// If the overlay file is missing, the outer catch returns null for the whole
				// thumbnail.
				fiStream = new FileInputStream(old_path);
				Drawable aDrawable = new BitmapDrawable(fiStream);
				aDrawable.setBounds(0, 0, (int)fThumbWidth, (int)fThumbHeight);
				aDrawable.draw(c);
			    
			    if( aDrawable != null && ((BitmapDrawable) aDrawable).getBitmap() != null ){
			    	((BitmapDrawable) aDrawable).getBitmap().recycle();
			    	aDrawable = null;
			    }
			}
			
			return b_result;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Renders a page thumbnail at the given scale: the background first, then each frame in list
	 * order, so later frames cover earlier ones. Returns null if the bitmap can't be created or
	 * the background fails to draw. A failing image or icon frame only drops that frame.
	 */
	public static Bitmap getApparelPageThumb(Context context, ApparelPageTemplate pageTemplate, float scale, String backgroundPath) {
		float bitmapWidth = pageTemplate.getPageWidth()*scale;
		float bitmapHeight = pageTemplate.getPageHeight()*scale;
		Bitmap bitmap = null;
		Canvas canvas = null;
		BitmapDrawable backgroundDrawable = null;
		FileInputStream fileInputStream;
		try {
			// Size is page size times scale, truncated. For example, 600x800 at scale 0.25 gives
			// 150x200. A zero size makes createBitmap throw, and the outer catch then returns
			// null.
			bitmap = Bitmap.createBitmap((int) bitmapWidth, (int) bitmapHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			
			// a missing background file leaves the page without background
			try {
				String path = GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR + backgroundPath;
				fileInputStream = new FileInputStream(path);
				backgroundDrawable = new BitmapDrawable(fileInputStream);
			} catch (FileNotFoundException e) {
				
			}
			
			
			if( backgroundDrawable != null ) {
				try {
					backgroundDrawable.setBounds(0, 0, (int)bitmapWidth, (int)bitmapHeight);
					backgroundDrawable.draw(canvas);
				} catch( Exception ex ) {
					ex.printStackTrace();
					return null;
				}
			}
			
			ApparelPageTemplate.PageElement frame;
			// Counts image frames only, so the nth image frame takes the nth entry of mPhotoList.
			// Text and icon frames don't advance it.
			int iPhotoIndex = -1;
			for (Iterator<ApparelPageTemplate.PageElement> iterator = pageTemplate.mListPageFrame.iterator(); iterator.hasNext();) {
				frame = iterator.next();
				if (frame.pageType == 3) {
					// text frame
					ApparelPageTemplate.TextFrame textFrame = (ApparelPageTemplate.TextFrame) frame;
					if (textFrame != null) {
						if (textFrame.text.equals("")) {
							continue;
						} else {
							// Writes the re-wrapped text back into the template. The height and y
							// changes below also change the template itself.
							textFrame.text = getReLineText(context, textFrame.text,
									textFrame.mFontName,
									Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB),
									textFrame.mFontSize, textFrame.width, textFrame.height,
									textFrame.mTextAlign);

							// Text is rendered at 4x and then scaled to the thumbnail. A 400 px
							// wide render at scale 0.5 ends up (400/4)*0.5 = 50 px wide.
							Bitmap bitmap1 = getFontTextBitmapWithScale(context, textFrame.text,
									textFrame.mFontName,
									Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB),
									textFrame.mFontSize,
									textFrame.width, textFrame.height, textFrame.mTextAlign, 4.0F);
							Bitmap resizedBitmap = Utils.getResizedBitmap(context, (int)(scale*(bitmap1.getWidth()/4.0f)), (int)(scale*(bitmap1.getHeight()/4.0f)), bitmap1, 0);

							textFrame.height = resizedBitmap.getHeight()/scale;

							Drawable drawable = new BitmapDrawable(resizedBitmap);
							if( scale*textFrame.height < resizedBitmap.getHeight() ) {
							    textFrame.height = resizedBitmap.getHeight()/scale;
							}
							
							if( textFrame.mVerticalAlign.equals("middle") ) {
								textFrame.y += (textFrame.height - resizedBitmap.getHeight()/scale)/2.0f;
							} else if( textFrame.mVerticalAlign.equals("bottom") ) {
								textFrame.y += textFrame.height - resizedBitmap.getHeight()/scale;
							}
							canvas.save();
							float w_2 = scale * textFrame.width / 2.0f;
							float h_2 = scale * textFrame.height / 2.0f;
							float cx = (scale * textFrame.x + scale * textFrame.width / 2.0f);
							float cy = (scale * textFrame.y + scale * textFrame.height / 2.0f);
							// Works out to (cx, cy), so each frame rotates about its own centre.
							float pivotX = ((cx + w_2) + (cx - w_2)) / 2.0f;
							float pivotY = ((cy + h_2) + (cy - h_2)) / 2.0f;

							canvas.translate(pivotX, pivotY);
							// Angles are stored in radians and converted to degrees here: PI/2
							// gives 90.
							canvas.rotate(180.0f * textFrame.mTextAngle / (float) Math.PI);
							canvas.translate(-pivotX, -pivotY);

							drawable.setBounds((int) (cx - w_2), (int) (cy - h_2), (int) (cx + w_2), (int) (cy + h_2));
							drawable.draw(canvas);
							canvas.restore();
						}
					}
				} else if(frame.pageType == 1) {
					// image frame
					ApparelPageTemplate.ImageFrame imageFrame = (ApparelPageTemplate.ImageFrame) frame;
					iPhotoIndex++;
					float pX=0,pY=0,pWidth=0,pHeight=0;
					String path = "";
					try {
						if( imageFrame != null ) {
							pX = scale*imageFrame.x;
							pY = scale*imageFrame.y;
							pWidth = scale*imageFrame.width;
							pHeight = scale*imageFrame.height;
						}
						// An image frame with no matching photo throws here, and the catch below
						// skips that frame.
						if( pageTemplate.mPhotoList.get(iPhotoIndex) != null ) {
							if( pageTemplate.mPhotoList.size() > iPhotoIndex )
								path = pageTemplate.mPhotoList.get(iPhotoIndex).m_strFilePath;
						}

						DicaBookFile file = pageTemplate.mPhotoList.get(iPhotoIndex);
						if( imageFrame == null )
							continue;

						DicaBookFile arFile = pageTemplate.mPhotoList.get(iPhotoIndex);
						if( arFile == null )
							continue;
						Bitmap sourceBitmap;
 						if( !arFile.mIsEdited ) {
							Resources resources = context.getResources();
							sourceBitmap = Utils.getSafeDecodeBitmapAndRotateAndCrop(path, 1024, arFile.m_nRotation, 1.0f, pHeight/pWidth);
							BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, sourceBitmap);
							sourceBitmap = bitmapDrawable.getBitmap();
						} else {
							// crop the part of the edited photo that lies inside the frame
							sourceBitmap = Utils.getSafeDecodeBitmapAndRotate(path, 1024, arFile.m_nRotation);
							// Maps page units to pixels of the edited photo. The x factor is used
							// for y too. For example, a 1000 px bitmap over a 200 unit image span
							// gives 5, and a frame 20 units right of mImageLeft starts at cropX
							// 100.
							float scaleX = sourceBitmap.getWidth()/(arFile.mImageRight-arFile.mImageLeft);
							int cropX = (int) (scaleX*(imageFrame.x - arFile.mImageLeft));
							int cropY = (int)(scaleX*(imageFrame.y - arFile.mImageTop));
							int cropW = (int)(scaleX*imageFrame.width);
							int cropH = (int)(scaleX*imageFrame.height);
							// Keeps the crop inside the bitmap, since createBitmap throws for a
							// region that runs outside it.
							if( cropX < 0 ) cropX = 0;
							if( cropY < 0 ) cropY = 0;
							if( cropX + cropW > sourceBitmap.getWidth() ) cropW = sourceBitmap.getWidth() - cropX;
							if( cropY + cropH > sourceBitmap.getHeight() ) cropH = sourceBitmap.getHeight() - cropY;
							sourceBitmap = Bitmap.createBitmap(sourceBitmap, cropX, cropY, cropW, cropH);
						}

						Paint paint = new Paint();
						Paint p = new Paint();
						paint.setAntiAlias(true);
						paint.setFilterBitmap(true);
						paint.setDither(true);
						paint.setSubpixelText(true);
						// DST_IN keeps the photo's pixels only where the mask is opaque, which
						// cuts the photo to the mask shape.
						paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
						
						p.setAntiAlias(true);
						p.setFilterBitmap(true);
						p.setDither(true);
						p.setSubpixelText(true);

						// maskType 0 or any value not listed uses the plain rectangle mask.
						int nFrameP = R.drawable.mask_rect;
						if( file.maskType != 0 )
						{
							if( file.maskType == 1 ) nFrameP = R.drawable.mask_ellips;
							else if( file.maskType == 2 ) nFrameP = R.drawable.mask_star;
							else if( file.maskType == 3 ) nFrameP = R.drawable.mask_trangle;
							else if( file.maskType == 4 ) nFrameP = R.drawable.mask_rect2;
							else if( file.maskType == 5 ) nFrameP = R.drawable.mask_rect3;
						}
						
						BitmapDrawable frameDrawable = (BitmapDrawable)context.getResources().getDrawable(nFrameP);
						Bitmap maskBitmap = frameDrawable.getBitmap();
						int mfW = maskBitmap.getWidth();
						int mfH = maskBitmap.getHeight();
						Rect src = new Rect(0, 0, mfW, mfH);
						Rect dst = new Rect(0,0, sourceBitmap.getWidth(),sourceBitmap.getHeight());

						// apply the mask shape to the photo
						Bitmap clipBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(clipBitmap);
						c.drawColor(0, PorterDuff.Mode.CLEAR);
						c.drawBitmap(sourceBitmap, 0, 0, null);
						// The mask is stretched over the full photo.
						c.drawBitmap(maskBitmap, src, dst, paint);
						
						Drawable drawable = new BitmapDrawable(clipBitmap);
						Rect rect = new Rect((int)pX, (int)pY, (int)(pWidth+pX), (int)(pHeight+pY));
						drawable.setBounds(rect);
						canvas.save();
						float w_2 = scale * imageFrame.width / 2.0f;
						float h_2 = scale * imageFrame.height / 2.0f;
						float cx = (scale * imageFrame.x + scale * imageFrame.width / 2.0f);
						float cy = (scale * imageFrame.y + scale * imageFrame.height / 2.0f);
						float pivotX = ((cx + w_2) + (cx - w_2)) / 2.0f;
						float pivotY = ((cy + h_2) + (cy - h_2)) / 2.0f;
						canvas.translate(pivotX, pivotY);
						canvas.rotate(180.0f * imageFrame.angle / (float) Math.PI);
						canvas.translate(-pivotX, -pivotY);
						drawable.setBounds((int) (cx - w_2), (int) (cy - h_2), (int) (cx + w_2), (int) (cy + h_2));
						drawable.draw(canvas);
						canvas.restore();

						// The clipped copy is already drawn, so the source photo isn't needed any
						// more.
						if( sourceBitmap != null )
							sourceBitmap.recycle();

					} catch(Exception e) {
						e.printStackTrace();
					}
					
				} else if( frame.pageType == 2 ) {
					// icon frame
					try {
						ApparelPageTemplate.IconFrame iconFrame = (ApparelPageTemplate.IconFrame) frame;
						String path = GlobalConst.LOCAL_APPAREL_ICON_DIR + iconFrame.filename;
						Bitmap bitmap1 = BitmapFactory.decodeStream(new FileInputStream(path));
						if( iconFrame.flip != null && !iconFrame.flip.equals("") ) {
							// The flags are substring tests, so one flip string can request both.
							bitmap1 = GlobalFunction.createFlippedBitmap(bitmap1, iconFrame.flip.contains("flipx"), iconFrame.flip.contains("rotate180"));
						}
						Drawable drawable = new BitmapDrawable(bitmap1);
						canvas.save();
						float w_2 = scale * iconFrame.width / 2.0f;
						float h_2 = scale * iconFrame.height / 2.0f;
						float cx = (scale * iconFrame.x + scale * iconFrame.width / 2.0f);
						float cy = (scale * iconFrame.y + scale * iconFrame.height / 2.0f);
						float pivotX = ((cx + w_2) + (cx - w_2)) / 2.0f;
						float pivotY = ((cy + h_2) + (cy - h_2)) / 2.0f;
						canvas.translate(pivotX, pivotY);
						canvas.rotate(180.0f * iconFrame.angle / (float) Math.PI);
						canvas.translate(-pivotX, -pivotY);
						drawable.setBounds((int) (cx - w_2), (int) (cy - h_2), (int) (cx + w_2), (int) (cy + h_2));
						drawable.draw(canvas);
						canvas.restore();
						
						// The icon is already drawn into the page bitmap at this point.
						if( ((BitmapDrawable)drawable).getBitmap() != null )
						((BitmapDrawable)drawable).getBitmap().recycle();

					} catch(FileNotFoundException e) {
						// A missing icon file skips only that icon. The same goes for the errors
						// caught below, including running out of memory.
						Log.d("DEVLOG", "file not found");
						continue;
					} catch( RuntimeException ex ) {
						ex.printStackTrace();
					} catch(Exception e) {
						e.printStackTrace();
					} catch(OutOfMemoryError e ) {
						e.printStackTrace();
					}
				} else {
					// Frames of any other pageType are not drawn.
					continue;
				}
			}
			return bitmap;
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
		return null;
	}

    /**
     * Renders one transparent photocard page into a new ARGB_8888 bitmap at the given scale.
     * Layers go bottom to top: background, "deco_low" icons, JPEG photos, the transparent overlay,
     * non-JPEG photos, "deco_high" icons, then the photocard mask. Any Exception returns null
     * instead of a page.
     */
    public static Bitmap getTransPhotoCardPage(Context context, TransPhotoCardPageTemplate pageTemplate, float scale)
    {
        float pageWidth=pageTemplate.getPageWidth()*scale;

        float pageHeight= pageTemplate.getPageHeight() ;
        int nPageWidth = (int) (pageWidth);
        // Both sides end up scaled. For example, a 600x900 template at scale 0.5 gives a 300x450
        // bitmap.
        int nPageHeight = (int) (pageHeight * scale);

        try {

            Bitmap bmp = Bitmap.createBitmap(nPageWidth, nPageHeight, Bitmap.Config.ARGB_8888);

            Canvas bmpCanvas = new Canvas(bmp);
            String backgrounFileName = pageTemplate.mBackgroundFile;
            // Takes the text after the last dot. A name with no dot yields the whole name. The
            // result decides whether the overlay is applied per photo ("png") or once for the
            // page.
            String backgroundType = backgrounFileName.substring(backgrounFileName.lastIndexOf(".") + 1);
            backgroundType=backgroundType.toLowerCase();
            Drawable tempDrawable = null;

            try
            {
                // If the background file is missing, tempDrawable stays null and setBounds below
                // throws. The outer catch then makes the method return null.
                String srcImage = GlobalConst.TRANSPHOTOCARD_BACK_DIR + backgrounFileName;
                FileInputStream is = new FileInputStream(srcImage);
                tempDrawable = new BitmapDrawable(is);
            }
            catch (FileNotFoundException e) {

            }

            // Stretches the background to the full page, whatever its pixel size.
            tempDrawable.setBounds(0, 0, nPageWidth, nPageHeight);
            tempDrawable.draw(bmpCanvas);

            //draw low icon image
            for(TransPhotoCardPageTemplate.IconFrame iconFrame:pageTemplate.mListIconFrame)
            {
                // Only ids containing "deco_low" are drawn here. An id containing neither tag is
                // never drawn, and one containing both is drawn in both passes.
                if(iconFrame.id.contains("deco_low")==false)
                    continue;

                try{

                    int frameStartX = (int) (iconFrame.x * scale);
                    int frameStartY = (int) (iconFrame.y * scale);
                    // For example, x=10, width=40, scale 2 gives left 20 and right 100.
                    int frameRight = (int) ((iconFrame.x+iconFrame.width) * scale);
                    int frameBottom = (int) ((iconFrame.y+ iconFrame.height) * scale);

                    Drawable deco = null;
                    try {
                        String srcImage = GlobalConst.TRANSPHOTOCARD_ICON_DIR + iconFrame.filename;
                        FileInputStream is = new FileInputStream(srcImage);
                        deco = new BitmapDrawable(is);
                    }
                    catch (FileNotFoundException e) {
                        Log.d("PJSLOG","file not found");
                        // A missing icon file skips only this icon.
                        continue;
                    }


                    deco.setBounds(frameStartX, frameStartY, frameRight, frameBottom);
                    deco.draw(bmpCanvas);

                    BitmapDrawable decoDrawable=(BitmapDrawable)deco;

                    if(decoDrawable.getBitmap()!=null){
                        BitmapDrawable drawable = (BitmapDrawable)deco;
                        // The icon bitmap is freed right after drawing because this drawable is
                        // not drawn again.
                        drawable.getBitmap().recycle();
                    }
                }
                catch(RuntimeException e)
                {
                    Log.e("Load icon error",iconFrame.filename);
                    e.printStackTrace();
                }
                catch(Exception e)
                {
                    Log.e("Load icon error",iconFrame.filename);
                    e.printStackTrace();

                }
                catch(OutOfMemoryError ex){
                    ex.printStackTrace();
                }
            }

            //draw JPEG photos, below the transparent overlay
            for (int i = 0; i <pageTemplate.mListImageFrame.size() ; i++)
            {
                TransPhotoCardPageTemplate.ImageFrame imageFrame = pageTemplate.mListImageFrame.get(i);
                float imageFrameX= 0, imageFrameY=0, imageFrameWidth=0, imageFrameHeight=0 ;

                if (imageFrame != null)
                {
                    imageFrameX = imageFrame.x*scale;
                    imageFrameY = imageFrame.y*scale;
                    imageFrameWidth = imageFrame.width*scale;
                    imageFrameHeight = imageFrame.height*scale;
                }

                String filepath = "";
                // Photos pair with frames by index, so mPhotoList needs an entry for every frame
                // index.
                if (pageTemplate.mPhotoList.get(i) != null)
                {
                    if (pageTemplate.mPhotoList.size() > i)
                    {
                        filepath = pageTemplate.mPhotoList.get(i).m_strFilePath;
                    }
                }
                DicaBookFile item = pageTemplate.mPhotoList.get(i);

                // Only all-lowercase or all-uppercase extensions match. "Jpg", for example, is
                // handled in the non-JPEG pass.
                if (item != null && (item.getFileExtension().equals("jpg") || item.getFileExtension().equals("jpeg") || item.getFileExtension().equals("JPG") || item.getFileExtension().equals("JPEG")))
                {

                    if (imageFrame != null)
                    {
                        DicaBookFile file = pageTemplate.mPhotoList.get(i);
                        if (file != null)
                        {
                            Bitmap srcBmp=null;
                            if (file.mIsEdited == false) {

                                int towidth=1024;

                                Resources res = context.getResources();
                                // Decodes at width 1024 and passes the frame's height/width ratio.
                                // For example, a 300x200 frame passes 200/300, about 0.67.
                                Bitmap customBmp = Utils.getSafeDecodeBitmapAndRotateAndCrop(filepath, towidth, file.m_nRotation, 1, (imageFrameHeight/imageFrameWidth));
                                Drawable drawable = new BitmapDrawable(res, customBmp);

                                srcBmp = ((BitmapDrawable)drawable).getBitmap();

                            }
                            else
                            {
                                Bitmap originBmp = Utils.getSafeDecodeBitmapAndRotate(filepath, 1024, file.m_nRotation);
                                // Maps page coordinates of the placed image to pixels of the
                                // decoded bitmap. For example, width 1024 over a span of 612-100 =
                                // 512 gives ratio 2. A frame at x=150 then starts at (150-100)*2 =
                                // 100 px.
                                float ratio=originBmp.getWidth()/(file.mImageRight-file.mImageLeft);
                                int tempX=(int)((imageFrame.x - file.mImageLeft) * ratio);
                                int tempY=(int)((imageFrame.y - file.mImageTop) * ratio);

                                int tempWidth=(int)(imageFrame.width * ratio);
                                int tempHeight=(int)(imageFrame.height * ratio);

                                // Clamps the crop to the bitmap, since createBitmap throws when
                                // the rectangle extends past its edges. A frame lying wholly
                                // outside still leaves a width of zero or less. createBitmap then
                                // throws, and the whole page returns null.
                                if(tempX<0)
                                    tempX=0;
                                if(tempY<0)
                                    tempY=0;
                                if(tempX+tempWidth>originBmp.getWidth())
                                    tempWidth=originBmp.getWidth()-tempX;
                                if(tempY+tempHeight>originBmp.getHeight())
                                    tempHeight=originBmp.getHeight()-tempY;

                                srcBmp = Bitmap.createBitmap(originBmp,tempX ,tempY ,tempWidth ,tempHeight );
                            }


                            Paint p = new Paint();
                            Paint imgPj=new Paint();

                            p.setAntiAlias(true);
                            p.setFilterBitmap(true);
                            p.setDither(true);
                            p.setSubpixelText(true);
                            // DST_IN keeps the photo's pixels only where the mask is opaque,
                            // scaled by the mask's alpha.
                            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                            imgPj.setAntiAlias(true);
                            imgPj.setFilterBitmap(true);
                            imgPj.setDither(true);
                            imgPj.setSubpixelText(true);

                            // maskType 0 to 5 picks a shape. Any other value falls back to the
                            // rectangle mask.
                            int maskResID = file.maskType;
                            if (maskResID == 0) {
                                maskResID = R.drawable.mask_rect; //default mask
                            }
                            else if (maskResID == 1) {
                                maskResID = R.drawable.mask_ellips;
                            }
                            else if (maskResID == 2) {
                                maskResID = R.drawable.mask_star;
                            }
                            else if (maskResID == 3) {
                                maskResID = R.drawable.mask_trangle;
                            }
                            else if (maskResID == 4) {
                                maskResID = R.drawable.mask_rect2;
                            } else if (maskResID == 5) {
                                maskResID = R.drawable.mask_rect3;
                            } else {
                                maskResID = R.drawable.mask_rect; //default mask
                            }

                            Bitmap maskBmp = ((BitmapDrawable) context.getResources().getDrawable(maskResID)).getBitmap();
                            int maskImgw = maskBmp.getWidth();
                            int maskImgh = maskBmp.getHeight();
                            // The mask is stretched to the photo's full size through drawRect,
                            // whatever its own resolution.
                            Rect maskRect = new Rect(0, 0, maskImgw, maskImgh);

                            int srcImgw = srcBmp.getWidth();
                            int srcImgh = srcBmp.getHeight();

                            Rect drawRect = new Rect(0, 0, srcImgw, srcImgh);

                            // A separate ARGB_8888 copy is masked so the cut-out areas become
                            // transparent before it lands on the page.
                            Bitmap tmpSrcBmp=Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas tmpCanvas=new Canvas(tmpSrcBmp);
                            tmpCanvas.drawColor(0,PorterDuff.Mode.CLEAR);
                            tmpCanvas.drawBitmap(srcBmp,0,0,null);


                            // With a PNG background the page-wide overlay is skipped. Each JPEG
                            // photo gets the overlay here, under its mask, so it is cut to the
                            // same shape.
                            if(backgroundType.equals("png"))
                            {
                                Bitmap transBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.transparent_back)).getBitmap();
                                int transImgw = transBmp.getWidth();
                                int transImgh = transBmp.getHeight();
                                Rect transRect = new Rect(0, 0, transImgw, transImgh);

                                tmpCanvas.drawBitmap(transBmp,transRect,drawRect,null);

                            }


                            tmpCanvas.drawBitmap(maskBmp, maskRect, drawRect, p);

                            Drawable drawSrcImage=new BitmapDrawable(tmpSrcBmp);
                            // Scales the masked photo into the frame rectangle on the page.
                            drawSrcImage.setBounds((int)(imageFrameX),(int) (imageFrameY), (int) (imageFrameX + imageFrameWidth), (int) (imageFrameY + imageFrameHeight));
                            drawSrcImage.draw(bmpCanvas);


                            if (srcBmp != null)
                            {
                                // Freed after drawing. The page now holds the pixels.
                                srcBmp.recycle();
                            }
                        }
                    }
                }
            }

            // With a non-PNG background, one overlay covers the whole page. It sits after the JPEG
            // pass and before the non-JPEG pass, so only non-JPEG photos appear above it.
            if(backgroundType.equals("png")==false)
            {
                Bitmap transBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.transparent_back)).getBitmap();
                int transImgw = transBmp.getWidth();
                int transImgh = transBmp.getHeight();
                Rect transRect = new Rect(0, 0, transImgw, transImgh);

                int maskImgw = bmp.getWidth();
                int maskImgh = bmp.getHeight();
                Rect maskRect = new Rect(0, 0, maskImgw, maskImgh);

                bmpCanvas.drawBitmap(transBmp,transRect,maskRect,null);
            }
            //draw non-JPEG photos, above the transparent overlay
            for (int i = 0; i <pageTemplate.mListImageFrame.size() ; i++)
            {
                TransPhotoCardPageTemplate.ImageFrame imageFrame = pageTemplate.mListImageFrame.get(i);
                float imageFrameX= 0, imageFrameY=0, imageFrameWidth=0, imageFrameHeight=0 ;
                if (imageFrame != null)
                {
                    imageFrameX = imageFrame.x*scale;
                    imageFrameY = imageFrame.y*scale;
                    imageFrameWidth = imageFrame.width*scale;
                    imageFrameHeight = imageFrame.height*scale;
                }

                String filepath = "";
                if (pageTemplate.mPhotoList.get(i) != null)
                {
                    if (pageTemplate.mPhotoList.size() > i)
                    {
                        filepath = pageTemplate.mPhotoList.get(i).m_strFilePath;
                    }
                }
                DicaBookFile item = pageTemplate.mPhotoList.get(i);

                // This is the inverse of the JPEG test, so every non-null photo is drawn in
                // exactly one of the two passes.
                if (item != null && !(item.getFileExtension().equals("jpg") || item.getFileExtension().equals("jpeg") || item.getFileExtension().equals("JPG") || item.getFileExtension().equals("JPEG")))
                {

                    if (imageFrame != null)
                    {
                        DicaBookFile file = pageTemplate.mPhotoList.get(i);
                        if (file != null)
                        {
                            Bitmap srcBmp=null;
                            if (file.mIsEdited == false) {

                                int towidth=1024;

                                Resources res = context.getResources();
                                Bitmap customBmp = Utils.getSafeDecodeBitmapAndRotateAndCrop(filepath, towidth, file.m_nRotation, 1, (imageFrameHeight/imageFrameWidth));
                                Drawable drawable = new BitmapDrawable(res, customBmp);

                                srcBmp = ((BitmapDrawable)drawable).getBitmap();

                            }
                            else
                            {
                                Bitmap originBmp = Utils.getSafeDecodeBitmapAndRotate(filepath, 1024, file.m_nRotation);
                                // Same mapping as the JPEG pass. Page coordinates are multiplied
                                // by decoded width over the image's page span.
                                float ratio=originBmp.getWidth()/(file.mImageRight-file.mImageLeft);
                                int tempX=(int)((imageFrame.x - file.mImageLeft) * ratio);
                                int tempY=(int)((imageFrame.y - file.mImageTop) * ratio);

                                int tempWidth=(int)(imageFrame.width * ratio);
                                int tempHeight=(int)(imageFrame.height * ratio);

                                // Keeps the crop inside the bitmap for createBitmap. A frame
                                // wholly outside still ends in an exception and a null page.
                                if(tempX<0)
                                    tempX=0;
                                if(tempY<0)
                                    tempY=0;
                                if(tempX+tempWidth>originBmp.getWidth())
                                    tempWidth=originBmp.getWidth()-tempX;
                                if(tempY+tempHeight>originBmp.getHeight())
                                    tempHeight=originBmp.getHeight()-tempY;

                                srcBmp = Bitmap.createBitmap(originBmp,tempX ,tempY ,tempWidth ,tempHeight );
                            }


                            Paint p = new Paint();
                            Paint imgPj=new Paint();

                            p.setAntiAlias(true);
                            p.setFilterBitmap(true);
                            p.setDither(true);
                            p.setSubpixelText(true);
                            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                            imgPj.setAntiAlias(true);
                            imgPj.setFilterBitmap(true);
                            imgPj.setDither(true);
                            imgPj.setSubpixelText(true);

                            // Same mapping as the JPEG pass. 0 to 5 pick a shape and anything else
                            // gives the rectangle mask.
                            int maskResID = file.maskType == 0 ? R.drawable.mask_rect : file.maskType == 1 ? R.drawable.mask_ellips : file.maskType == 2 ? R.drawable.mask_star : file.maskType == 3 ? R.drawable.mask_trangle : file.maskType == 4 ? R.drawable.mask_rect2 : file.maskType == 5 ? R.drawable.mask_rect3 : R.drawable.mask_rect;

                            Bitmap maskBmp = ((BitmapDrawable) context.getResources().getDrawable(maskResID)).getBitmap();
                            int maskImgw = maskBmp.getWidth();
                            int maskImgh = maskBmp.getHeight();
                            Rect maskRect = new Rect(0, 0, maskImgw, maskImgh);

                            int srcImgw = srcBmp.getWidth();
                            int srcImgh = srcBmp.getHeight();

                            Rect drawRect = new Rect(0, 0, srcImgw, srcImgh);

                            Bitmap tmpSrcBmp=Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas tmpCanvas=new Canvas(tmpSrcBmp);
                            tmpCanvas.drawColor(0,PorterDuff.Mode.CLEAR);
                            tmpCanvas.drawBitmap(srcBmp,0,0,null);
                            tmpCanvas.drawBitmap(maskBmp, maskRect, drawRect, p);

                            Drawable drawSrcImage=new BitmapDrawable(tmpSrcBmp);
                            drawSrcImage.setBounds((int)(imageFrameX),(int) (imageFrameY), (int) (imageFrameX + imageFrameWidth), (int) (imageFrameY + imageFrameHeight));
                            drawSrcImage.draw(bmpCanvas);


                            if (srcBmp != null)
                            {
                                srcBmp.recycle();
                            }
                        }
                    }
                }
            }


            //draw high icon image
            for(TransPhotoCardPageTemplate.IconFrame iconFrame:pageTemplate.mListIconFrame)
            {
                // Only ids containing "deco_high" are drawn here, above all photos.
                if(iconFrame.id.contains("deco_high")==false)
                    continue;

                try{
                    int frameStartX = (int) (iconFrame.x * scale);
                    int frameStartY = (int) (iconFrame.y * scale);
                    int frameRight = (int) ((iconFrame.x+iconFrame.width) * scale);
                    int frameBottom = (int) ((iconFrame.y+ iconFrame.height) * scale);

                    Drawable deco = null;
                    try {
                        String srcImage = GlobalConst.TRANSPHOTOCARD_ICON_DIR + iconFrame.filename;
                        FileInputStream is = new FileInputStream(srcImage);
                        deco = new BitmapDrawable(is);
                    }
                    catch (FileNotFoundException e) {
                        // A missing icon file skips only this icon, without logging.
                        continue;
                    }


                    deco.setBounds(frameStartX, frameStartY, frameRight, frameBottom);
                    deco.draw(bmpCanvas);

                    BitmapDrawable decoDrawable=(BitmapDrawable)deco;
                    if(decoDrawable.getBitmap()!=null){
                        BitmapDrawable drawable = (BitmapDrawable)deco;
                        // Freed right after drawing because this drawable is not reused.
                        drawable.getBitmap().recycle();
                    }
                }
                catch(RuntimeException e)
                {
                    Log.e("Load icon error",iconFrame.filename);
                    e.printStackTrace();
                }
                catch(Exception e)
                {
                    Log.e("Load icon error",iconFrame.filename);
                    e.printStackTrace();

                }
                catch(OutOfMemoryError ex){
                    ex.printStackTrace();
                }
            }


            // The photocard mask is drawn last and stretched over the whole page, so it covers
            // every layer beneath it.
            Bitmap maskBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.photocard_mask)).getBitmap();

            int maskw = maskBmp.getWidth();
            int maskh = maskBmp.getHeight();
            Rect maskRect = new Rect(0, 0, maskw, maskh);


            int bmpw = bmp.getWidth();
            int bmph = bmp.getHeight();
            Rect photocardmaskRect = new Rect(0, 0, bmpw, bmph);


            bmpCanvas.drawBitmap(maskBmp, maskRect, photocardmaskRect, null);

            return bmp;
        }
        catch (Exception e) {
            // An OutOfMemoryError outside the icon loops is not an Exception and is not caught
            // here.
            e.printStackTrace();
        }
        return null;

    }

	/**
	 * Composes one long-sticker page scaled by rate. The layers go in this order: background,
	 * deco_low icons, photo frames, deco_high icons, then the cutline on top. In preview mode,
	 * empty frames show no plus icon. Returns null if any Exception escapes.
	 */
	public static Bitmap getLongStickerPage(Context context, LongStickerPageTemplate template, float rate, boolean a_bPreView)
	{
		float nWidth = (float)template.getPageWidth() * rate;
		float nHeight = (float)template.getPageHeight() * rate;
		
		try
		{
			// The size is truncated. A 600x1800 page at rate 0.5 gives 300x900. A zero size
			// throws, and the method then returns null.
			Bitmap bmp = Bitmap.createBitmap((int)nWidth, (int)nHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			
			String strBGFileName = template.mBackgroundFile;
			try
			{
				// A missing background file leaves the page transparent underneath.
				FileInputStream fis = new FileInputStream(GlobalConst.LOCAL_LONGSTICKER_BACKGROUND_DIR + strBGFileName);
				BitmapDrawable bmpdraw = new BitmapDrawable(fis);
				bmpdraw.setBounds(0, 0, (int)nWidth, (int)nHeight);
				bmpdraw.draw(canvas);
			}
			catch(FileNotFoundException e)
			{
			}
			
			// Icons whose id contains deco_low are drawn before the photos, so the photos cover
			// them. deco_high icons are drawn after the photos.
			for(LongStickerPageTemplate.IconFrame iconInfo : template.mListIconFrame)
			{
				if(iconInfo.id.contains("deco_low") == false)
					continue;
				
				try
				{
					int nLeft = (int)(iconInfo.x * rate);
					int nTop = (int)(iconInfo.y * rate);
					int nRight = (int)((iconInfo.x + iconInfo.width) * rate);
					int nBottom = (int)((iconInfo.y + iconInfo.height) * rate);
					
					Drawable draw = null;
					try
					{
						FileInputStream fis = new FileInputStream(GlobalConst.LOCAL_LONGSTICKER_ICON_DIR + iconInfo.filename);
						draw = new BitmapDrawable(fis);
					}
					catch(FileNotFoundException e)
					{
						Log.d("PJSLOG", "file not found");
						continue;
					}
						
					draw.setBounds(nLeft, nTop, nRight, nBottom);		
					draw.draw(canvas);
					// The icon bitmap was decoded just for this draw, so it is freed at once.
					if(((BitmapDrawable)draw).getBitmap() != null)
						((BitmapDrawable)draw).getBitmap().recycle();
				}
				catch(RuntimeException e)
				{
					Log.e("Load icon error", iconInfo.filename);
					e.printStackTrace();
				}
				catch(Exception e)
				{
					Log.e("Load icon error", iconInfo.filename);
					e.printStackTrace();
				}
				catch(OutOfMemoryError e)
				{
					e.printStackTrace();
				}
				
			}
			
			Paint paint = null;
			for(int i = 0; i < template.mListImageFrame.size(); i++)
			{
				LongStickerPageTemplate.ImageFrame itemBitmap = template.mListImageFrame.get(i);
				
				float left = 0.0f;
				float top = 0.0f;
				float right = 0.0f;
				float bottom = 0.0f;
				
				if(itemBitmap != null)
				{
					// Here right and bottom hold the frame's scaled width and height, not its
					// edges. Every rectangle below adds left or top to get the far edge.
					left = itemBitmap.x * rate;
					top = itemBitmap.y * rate;
					right = itemBitmap.width * rate;
					bottom = itemBitmap.height * rate;
				}
				
				String strPath = "";
				// When there are fewer photos than frames, the frame gets a placeholder. This is a
				// grey rectangle with a white one inset 2 on the left and top and 4 on the right
				// and bottom.
				if(template.mPhotoList.size() <= i)
				{
					
					paint = new Paint();
					paint.setColor(Color.parseColor("#dedede"));
					
					RectF boardRect = new RectF();
					boardRect.set(left, top, right + left, bottom + top);
					canvas.drawRect(boardRect, paint);
					
					paint.setColor(Color.WHITE);
					
					RectF secondBoardRect = new RectF();
					secondBoardRect.set(left + 2.0f, top + 2.0f, right + left - 4.0f, bottom + top - 4.0f);
					canvas.drawRect(secondBoardRect, paint);
					
					if(a_bPreView == false)
					{
						BitmapDrawable drawableCenter = (BitmapDrawable)context.getResources().getDrawable(R.drawable.icon_yello_circle_plus);
						Bitmap bmpCenter = drawableCenter.getBitmap();
						int centerWidth = bmpCenter.getWidth();
						int centerHeight = bmpCenter.getHeight();
						Rect bmpRect = new Rect(0, 0, centerWidth, centerHeight);
						// The plus icon goes into a fixed 30x30 box centred on the frame, whatever
						// the icon size or rate. A frame at left 100 with width 200 gets x from
						// 185 to 215.
						Rect canvasRect = new Rect(  (int)(left + (right / 2) - 15.0f)
												   , (int)(top + (bottom / 2) - 15.0f)
												   , (int)(left + (right / 2) + 15.0f)
												   , (int)(top + (bottom / 2) + 15.0f));
						canvas.drawBitmap(bmpCenter, bmpRect, canvasRect, null);
					}
					
					continue;
				}
				else if(template.mPhotoList.get(i) != null && template.mPhotoList.size() > i)
				{
					strPath = template.mPhotoList.get(i).m_strFilePath;
				}
				
				// A null entry in the photo list gets the same placeholder as a missing one.
				DicaBookFile dicabookPhoto = template.mPhotoList.get(i);
				if(dicabookPhoto == null)
				{
					
					paint = new Paint();
					paint.setColor(Color.parseColor("#dedede"));
					
					RectF boardRect = new RectF();
					boardRect.set(left, top, right + left, bottom + top);
					canvas.drawRect(boardRect, paint);
					
					paint.setColor(Color.WHITE);
					
					RectF secondBoardRect = new RectF();
					secondBoardRect.set(left + 2.0f, top + 2.0f, right + left - 4.0f, bottom + top - 4.0f);
					canvas.drawRect(secondBoardRect, paint);
					
					if(a_bPreView == false)
					{
						BitmapDrawable drawableCenter = (BitmapDrawable)context.getResources().getDrawable(R.drawable.icon_yello_circle_plus);
						Bitmap bmpCenter = drawableCenter.getBitmap();
						int centerWidth = bmpCenter.getWidth();
						int centerHeight = bmpCenter.getHeight();
						Rect bmpRect = new Rect(0, 0, centerWidth, centerHeight);
						Rect canvasRect = new Rect(  (int)(left + (right / 2) - 15.0f)
												   , (int)(top + (bottom / 2) - 15.0f)
												   , (int)(left + (right / 2) + 15.0f)
												   , (int)(top + (bottom / 2) + 15.0f));
						canvas.drawBitmap(bmpCenter, bmpRect, canvasRect, null);
					}
					
					continue;
				}
				
				Bitmap resizeBitmap = null;
				if(itemBitmap != null)
				{

					dicabookPhoto = template.mPhotoList.get(i);
					if(dicabookPhoto == null)
						continue;
					
					if(dicabookPhoto.mIsEdited == false)
					{
						// The crop aspect is the frame's height over its width. A 200x300 frame
						// gives 1.5.
						resizeBitmap = Utils.getSafeDecodeBitmapAndRotateAndCrop(strPath, 1024, dicabookPhoto.m_nRotation, 1.0f, bottom / right);
						Drawable dr = new BitmapDrawable(context.getResources(), resizeBitmap);
						resizeBitmap = ((BitmapDrawable)dr).getBitmap();
					}
					else
					{
						Bitmap bmpPhoto = Utils.getSafeDecodeBitmapAndRotate(strPath, 1024, dicabookPhoto.m_nRotation);
						
						// Edited photos are placed in template units from mImageLeft to
						// mImageRight, so this ratio maps template units to decoded pixels. For
						// example, a decoded width of 2000 over a span of 500 gives 4.0, and a
						// frame at x 600 with mImageLeft 500 starts at pixel 400. The frame values
						// here are unscaled by rate.
						float nBmpRate = (float)bmpPhoto.getWidth()/(float)(dicabookPhoto.mImageRight - dicabookPhoto.mImageLeft);
						int nX = (int)((itemBitmap.x - dicabookPhoto.mImageLeft) * nBmpRate);
						int nY = (int)((itemBitmap.y - dicabookPhoto.mImageTop) * nBmpRate);
						int nWidth1 = (int)(itemBitmap.width * nBmpRate);
						int nHeight1 = (int)(itemBitmap.height * nBmpRate);
						
						
						// Clamp the crop to the decoded bitmap, because createBitmap throws on a
						// region outside it. That exception would reach the outer catch and drop
						// the whole page.
						int nTempX = nX;
						if(nTempX < 0)
							nTempX = 0;

						int nTempY = nY;
						if(nTempY < 0)
							nTempY = 0;
						
						int nTempWidth = nWidth1;
						if(nTempX + nTempWidth > bmpPhoto.getWidth())
							nTempWidth = bmpPhoto.getWidth() - nTempX;
						
						int nTempHeight = nHeight1;
						if(nTempY + nTempHeight > bmpPhoto.getHeight())
							nTempHeight = bmpPhoto.getHeight() - nTempY;
							
						resizeBitmap = Bitmap.createBitmap(bmpPhoto, nTempX, nTempY, nTempWidth, nTempHeight);
					}
				
					Paint dstPaint = new Paint();
					Paint newPaint = new Paint();
					
					dstPaint.setAntiAlias(true);
	
					dstPaint.setFilterBitmap(true);
	
					dstPaint.setDither(true);
	
					dstPaint.setSubpixelText(true);
					
					// DST_IN keeps the photo only where the mask has alpha. This cuts the photo to
					// the mask's shape.
					dstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					
					newPaint.setAntiAlias(true);
					
					newPaint.setFilterBitmap(true);
					
					newPaint.setDither(true);
					
					newPaint.setSubpixelText(true);
					
					// mask shape chosen by maskType, rectangle by default
					int nMaskID = 0;
					nMaskID = R.drawable.mask_rect;
					if(dicabookPhoto.maskType == 0)
					{
						nMaskID = R.drawable.mask_rect;
					}
					else if(dicabookPhoto.maskType == 1)
					{
						nMaskID = R.drawable.mask_ellips;
					}
					else if(dicabookPhoto.maskType == 2)
					{
						nMaskID = R.drawable.mask_star;
					}
					else if(dicabookPhoto.maskType == 3)
					{
						nMaskID = R.drawable.mask_trangle;
					}
					else if(dicabookPhoto.maskType == 4)
					{
						nMaskID = R.drawable.mask_rect2;
					}
					else if(dicabookPhoto.maskType == 5)
					{
						nMaskID = R.drawable.mask_rect3;
					}
					
					BitmapDrawable maskDraw = (BitmapDrawable)context.getResources().getDrawable(nMaskID);
					
					Bitmap maskBmp = maskDraw.getBitmap();
					int maskWidth = maskBmp.getWidth();
					int maskHeight = maskBmp.getHeight();
					
					Rect maskImageRect = new Rect(0, 0, maskWidth, maskHeight);
					
					int nPhotoWidth = resizeBitmap.getWidth();
					int nPhotoHeight = resizeBitmap.getHeight();
					
					Rect photoRect = new Rect(0, 0, nPhotoWidth, nPhotoHeight);
					
					Bitmap bmpNew = Bitmap.createBitmap(resizeBitmap.getWidth(), resizeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvasNew = new Canvas(bmpNew);
					
					// The new bitmap starts fully transparent, so areas outside the mask stay
					// see-through on the page.
					canvasNew.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					
					canvasNew.drawBitmap(resizeBitmap, 0, 0, null);
					// The mask is stretched to the photo's size, whatever its own pixel size.
					canvasNew.drawBitmap(maskBmp, maskImageRect, photoRect, dstPaint);
					
					Drawable maksPhotoDraw = new BitmapDrawable(bmpNew);
					maksPhotoDraw.setBounds((int)left, (int)top, (int)(right + left) , (int)(bottom + top));
					maksPhotoDraw.draw(canvas);
					if(resizeBitmap != null)
					{
						resizeBitmap.recycle();
					}
				}
			}
			
			for(LongStickerPageTemplate.IconFrame iconInfo : template.mListIconFrame)
			{
				if(iconInfo.id.contains("deco_high") == false)
					continue;
				
				try
				{
					int nLeft = (int)(iconInfo.x * rate);
					int nTop = (int)(iconInfo.y * rate);
					int nRight = (int)((iconInfo.x + iconInfo.width) * rate);
					int nBottom = (int)((iconInfo.y + iconInfo.height) * rate);
					
					Drawable draw = null;
					try
					{
						FileInputStream fis = new FileInputStream(GlobalConst.LOCAL_LONGSTICKER_ICON_DIR + iconInfo.filename);
						draw = new BitmapDrawable(fis);
					}
					catch(FileNotFoundException e)
					{
						continue;
					}
					
					draw.setBounds(nLeft, nTop, nRight, nBottom);
					
					draw.draw(canvas);
					if(((BitmapDrawable)draw).getBitmap() != null)
						((BitmapDrawable)draw).getBitmap().recycle();
				}
				catch(RuntimeException e)
				{
					Log.e("Load icon error", iconInfo.filename);
					e.printStackTrace();
				}
				catch(Exception e)
				{
					Log.e("Load icon error", iconInfo.filename);
					e.printStackTrace();
				}
				catch(OutOfMemoryError e)
				{
					e.printStackTrace();
				}
				
			}
			
			// The cutline is stretched over the whole page and drawn last, so it overlays
			// everything.
			BitmapDrawable draw = (BitmapDrawable)context.getResources().getDrawable(R.drawable.cutline_longsticker);
			Bitmap bmp1 = draw.getBitmap();
			int nCutlineWidth = bmp1.getWidth();
			int nCutlineHeight = bmp1.getHeight();
			
			Rect cutRect = new Rect(0, 0, nCutlineWidth, nCutlineHeight);
			
			int nBitmapWidth = bmp.getWidth();
			int nBitmapHeight = bmp.getHeight();
			Rect toRect = new Rect(0, 0, nBitmapWidth, nBitmapHeight);
			
			canvas.drawBitmap(bmp1, cutRect, toRect, null);
			
			return bmp;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}	

    /**
     * Renders one photo card page at scale persent, where template coordinates times persent give
     * pixels. Layers go bottom to top: background, "deco_low" icons, photos, "deco_high" icons,
     * then the card overlay. When bSimple is true the plus marker on empty frames is left out. Any
     * Exception returns null, so callers must handle null.
     */
    public static Bitmap getPhotoCardPage(Context context, final PhotoCardPageTemplate pageTemplate, float persent, boolean bSimple) {
        float fPageWidth = pageTemplate.getPageWidth() * persent;
        // Height is kept unscaled here and multiplied by persent where it is used, unlike the
        // width.
        float fPageHeight = pageTemplate.getPageHeight();

        try {
            Bitmap bmPage = Bitmap.createBitmap((int) fPageWidth, (int) (fPageHeight * persent), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmPage);

            String strFileName = pageTemplate.mBackgroundFile;
            Drawable bgImg = null;

            String pathback;
            try {
                pathback = GlobalConst.PHOTOCARD_BACK_DIR + strFileName;
                FileInputStream fileInputStream = new FileInputStream(pathback);
                bgImg = new BitmapDrawable(fileInputStream);
            } catch (FileNotFoundException e) {
            }
            // A missing background file leaves bgImg null, so this call throws and the whole
            // render returns null from the outer catch.
            bgImg.setBounds(0, 0, (int) fPageWidth, (int) (fPageHeight * persent));
            bgImg.draw(canvas);

            String pathicon;
            FileInputStream fileInputStream;
            for (PhotoCardPageTemplate.IconFrame iconFrame : pageTemplate.mListIconFrame) {
                // Only icons whose id contains "deco_low" are drawn here, beneath the photos.
                // "deco_high" icons are drawn after them.
                if (iconFrame.id.contains("deco_low") == false) continue;
                try {
                    int left = (int) (iconFrame.x * persent);
                    int top = (int) (iconFrame.y * persent);
                    int right= (int) ((iconFrame.x + iconFrame.width) * persent);
                    int bottom= (int) ((iconFrame.y + iconFrame.height) * persent);

                    Drawable icon = null;
                    try {
                        pathicon = GlobalConst.PHOTOCARD_ICON_DIR + iconFrame.filename;
                        fileInputStream = new FileInputStream(pathicon);
                        icon = new BitmapDrawable(fileInputStream);
                    } catch (FileNotFoundException e) {
                        Log.d("PJSLOG", "file not found");
                        continue;
                    }
                    icon.setBounds(left, top, right, bottom);
                    icon.draw(canvas);
                    // The pixels are already on the page canvas, so the decoded icon bitmap can be
                    // freed at once.
                    if (((BitmapDrawable)icon).getBitmap() != null) {
                        ((BitmapDrawable)icon).getBitmap().recycle();
                    }
                } catch (RuntimeException e) {
                    Log.e("Load icon error", iconFrame.filename);
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e("Load icon error", iconFrame.filename);
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            // Frame i takes photo i. Frames beyond the photo list, or with a null entry, get the
            // empty placeholder.
            for (int i = 0; i < pageTemplate.mListImageFrame.size(); i++) {
                PhotoCardPageTemplate.ImageFrame imageFrame = pageTemplate.mListImageFrame.get(i);
                float imageLeft = 0, imageTop = 0, imageWidth = 0, imageHeight = 0;
                if (imageFrame != null) {
                    imageLeft = imageFrame.x * persent;
                    imageTop = imageFrame.y * persent;
                    imageWidth = imageFrame.width * persent;
                    imageHeight = imageFrame.height * persent;
                }
                String path = "";
                if(pageTemplate.mPhotoList.size() <= i){
                    Paint mPaint = new Paint();
                    mPaint.setColor(Color.parseColor("#dedede"));
                    RectF rectF = new RectF();
                    rectF.set(imageLeft, imageTop, imageLeft + imageWidth, imageTop + imageHeight);
                    canvas.drawRect(rectF, mPaint);

                    mPaint.setColor(Color.WHITE);
                    rectF = new RectF();
                    // The white inset leaves a gray border 2 px wide on the left and top and 4 px
                    // on the right and bottom. For a frame at x=10, 100 wide, the white fill spans
                    // 12 to 106.
                    rectF.set(imageLeft + 2, imageTop + 2, imageLeft + imageWidth -4, imageTop + imageHeight-4);
                    canvas.drawRect(rectF, mPaint);

                    if (bSimple == false) {
                        Drawable d = context.getResources().getDrawable((R.drawable.icon_yello_circle_plus));

                        Bitmap b = ((BitmapDrawable) d).getBitmap();
                        int width1 = b.getWidth();
                        int height1 =b.getHeight();
                        Rect rectsource1 = new Rect(0, 0, width1, height1);

                        float cX = imageLeft + imageWidth/2;
                        float cY = imageTop + imageHeight/2;
                        // The marker is a fixed 30x30 pixel square centred on the frame, whatever
                        // the scale.
                        Rect rectdest = new Rect((int) (cX - 15), (int) (cY - 15), (int) (cX + 15), (int) (cY + 15));
                        canvas.drawBitmap(b, rectsource1, rectdest, null);
                    }
                } else {
                    if (pageTemplate.mPhotoList.get(i) != null && (pageTemplate.mPhotoList.size()) > i) {
                        path = pageTemplate.mPhotoList.get(i).m_strFilePath;
                    }
                    DicaBookFile dicaBookFile = pageTemplate.mPhotoList.get(i);
                    if(dicaBookFile == null) {
                        Paint mPaint = new Paint();
                        mPaint.setColor(Color.parseColor("#dedede"));
                        RectF rectF = new RectF();
                        rectF.set(imageLeft, imageTop, imageLeft + imageWidth, imageTop + imageHeight);
                        canvas.drawRect(rectF, mPaint);

                        mPaint.setColor(Color.WHITE);
                        rectF = new RectF();
                        rectF.set(imageLeft + 2, imageTop + 2, imageLeft + imageWidth -4, imageTop + imageHeight-4);
                        canvas.drawRect(rectF, mPaint);

                        if (bSimple == false) {
                            Drawable d = context.getResources().getDrawable(R.drawable.icon_yello_circle_plus);

                            Bitmap b = ((BitmapDrawable) d).getBitmap();
                            int width1 = b.getWidth();
                            int height1 = b.getHeight();
                            Rect rectsource1 = new Rect(0, 0, width1, height1);

                            float cX = imageLeft + imageWidth / 2;
                            float cY = imageTop + imageHeight / 2;
                            Rect rectdest = new Rect((int) (cX - 15), (int) (cY - 15), (int) (cX + 15), (int) (cY + 15));
                            canvas.drawBitmap(b, rectsource1, rectdest, null);
                        }
                    } else {
                        if(imageFrame != null) {
                            DicaBookFile file = pageTemplate.mPhotoList.get(i);
                            if (file != null) {
                                Bitmap bmPhoto = null;
                                // Unedited photos are cropped to the frame's aspect. Edited photos
                                // are cut out using the image bounds stored on the file.
                                if (file.mIsEdited == false) {
                                    Resources res = context.getResources();
                                    // The aspect is height over width, so a 100x150 frame passes
                                    // 1.5.
                                    bmPhoto = Utils.getSafeDecodeBitmapAndRotateAndCrop(path, 1024, file.m_nRotation, 1, (float) imageHeight / imageWidth);
                                    BitmapDrawable tmp = new BitmapDrawable(res, bmPhoto);

                                    bmPhoto = tmp.getBitmap();
                                } else {
                                    Bitmap bmOrigin = Utils.getSafeDecodeBitmapAndRotate(path, 1024, file.m_nRotation);
                                    // Bitmap pixels per template unit of the placed image. A 2000
                                    // px wide bitmap spanning 500 units gives 4, and a frame at
                                    // x=120 over an image whose left edge is at 100 then starts at
                                    // sx=80.
                                    float persentScale = (float) bmOrigin.getWidth() / (file.mImageRight - file.mImageLeft);
                                    int sx = (int) ((imageFrame.x - file.mImageLeft) * persentScale);
                                    int sy = (int) ((imageFrame.y - file.mImageTop) * persentScale);
                                    int sw = (int) (imageFrame.width * persentScale);
                                    int sh = (int) (imageFrame.height * persentScale);

                                    // These clamps keep the crop rectangle inside the bitmap,
                                    // because createBitmap throws on a region outside it.
                                    if (sx < 0) {
                                        sx = 0;
                                    }
                                    if (sy < 0) {
                                        sy = 0;
                                    }
                                    if ((sx + sw) > bmOrigin.getWidth()) {
                                        sw = bmOrigin.getWidth() - sx;
                                    }
                                    if ((sy + sh) > bmOrigin.getHeight()) {
                                        sh = bmOrigin.getHeight() - sy;
                                    }

                                    bmPhoto = Bitmap.createBitmap(bmOrigin, sx, sy, sw, sh);
                                }

                                // mask the photo with the selected shape
                                Paint mPhotoCardPaint = new Paint();
                                Paint mPaint = new Paint();

                                mPhotoCardPaint.setAntiAlias(true);
                                mPhotoCardPaint.setFilterBitmap(true);
                                mPhotoCardPaint.setDither(true);
                                mPhotoCardPaint.setSubpixelText(true);
                                // With DST_IN the photo keeps its pixels only where the mask is
                                // opaque, and mask alpha scales photo alpha.
                                mPhotoCardPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                                mPaint.setAntiAlias(true);
                                mPaint.setFilterBitmap(true);
                                mPaint.setDither(true);
                                mPaint.setSubpixelText(true);
                                // A maskType outside 0 to 5 falls back to the plain rectangle
                                // mask.
                                int masking_asset_id = R.drawable.mask_rect;

                                if (dicaBookFile.maskType == 0){
                                    masking_asset_id = R.drawable.mask_rect;
                                }else if(dicaBookFile.maskType == 1){
                                    masking_asset_id = R.drawable.mask_ellips;
                                }else if(dicaBookFile.maskType == 2){
                                    masking_asset_id = R.drawable.mask_star;
                                }else if(dicaBookFile.maskType == 3){
                                    masking_asset_id = R.drawable.mask_trangle;
                                }else if(dicaBookFile.maskType == 4){
                                    masking_asset_id = R.drawable.mask_rect2;
                                }else if(dicaBookFile.maskType == 5){
                                    masking_asset_id = R.drawable.mask_rect3;
                                }
                                Drawable d = context.getResources().getDrawable((masking_asset_id));

                                Bitmap b = ((BitmapDrawable) d).getBitmap();
                                int width1 = b.getWidth();
                                int height1 =b.getHeight();
                                Rect rectsource1 = new Rect(0, 0, width1, height1);

                                int w = bmPhoto.getWidth();
                                int h = bmPhoto.getHeight();
                                Rect rectdest = new Rect(0, 0, w, h);

                                Bitmap result = Bitmap.createBitmap(bmPhoto.getWidth(),bmPhoto.getHeight(),Bitmap.Config.ARGB_8888);
                                Canvas bufferCanvas = new Canvas(result);

                                // The buffer starts fully transparent, so the areas the mask
                                // removes stay transparent on the page.
                                bufferCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                                bufferCanvas.drawBitmap(bmPhoto, 0, 0, null);
                                // The mask is stretched to the photo's full size whatever its own
                                // aspect.
                                bufferCanvas.drawBitmap(b, rectsource1, rectdest, mPhotoCardPaint);

                                Drawable resultDraw = new BitmapDrawable(result);
                                // The masked result is stretched into the frame rectangle on the
                                // page.
                                resultDraw.setBounds((int) imageLeft, (int) imageTop, (int) (imageLeft+imageWidth), (int) (imageTop+imageHeight));
                                resultDraw.draw(canvas);
                                if(bmPhoto != null) {
                                    bmPhoto.recycle();
                                }
                            }
                        }
                    }
                }
            }

            for (PhotoCardPageTemplate.IconFrame iconFrame : pageTemplate.mListIconFrame) {
                // High decorations are drawn after the photos so they sit on top of them.
                if (iconFrame.id.contains("deco_high") == false) continue;

                try {
                    int left = (int) (iconFrame.x * persent);
                    int top = (int) (iconFrame.y * persent);
                    int right= (int) ((iconFrame.x + iconFrame.width) * persent);
                    int bottom= (int) ((iconFrame.y + iconFrame.height) * persent);

                    Drawable icon = null;
                    try {
                        pathicon = GlobalConst.PHOTOCARD_ICON_DIR + iconFrame.filename;
                        fileInputStream = new FileInputStream(pathicon);
                        icon = new BitmapDrawable(fileInputStream);

                    } catch (FileNotFoundException e) {
                        continue;
                    }

                    icon.setBounds(left, top, right, bottom);
                    icon.draw(canvas);
                    if (((BitmapDrawable)icon).getBitmap() != null) {
                        ((BitmapDrawable)icon).getBitmap().recycle();
                    }
                } catch (RuntimeException e) {
                    Log.e("Load icon error", iconFrame.filename);
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e("Load icon error", iconFrame.filename);
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            // The card overlay is drawn last and stretched over the whole page, so it covers every
            // other layer.
            Drawable d = context.getResources().getDrawable((R.drawable.photocard_mask));
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            int width1 = b.getWidth();
            int height1 =b.getHeight();
            Rect rectsource1 = new Rect(0, 0, width1, height1);

            int w = bmPage.getWidth();
            int h = bmPage.getHeight();
            Rect rectdest = new Rect(0, 0, w, h);
            canvas.drawBitmap(b, rectsource1, rectdest, null);
            return bmPage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the stored full preview image as is. BitmapFactory.decodeFile gives null when the
     * file cannot be decoded.
     */
    public static Bitmap getNameStickerPage(Context context, final NameStickerTemplate pageTemplate) {
        return BitmapFactory.decodeFile(pageTemplate.m_strAllPreview);
    }

    /**
     * Renders one calendar page into a new bitmap, layered bottom to top: background, photos,
     * icons, grids, barcode, text, then the product's shadow overlay. Any Exception escaping the
     * steps below makes the method return null instead of a bitmap.
     */
    public static final Bitmap getNewCalendarPage (Context context, NewCalendarInfo info, NewCalPageTemplate template, float factor)
    {
        for(int i=0; i<template.mListTextFrame.size(); i++) {
            if (template.mListTextFrame.get(i).mTextType == 5) {
                break;
            }
        }

        String shadow_path = "";
        int shadow_top = 0;
        int shadow_width = 0;
        int shadow_height = 0;
        int image_left = 0;

        // Each product type sets a shadow asset plus extra space around the page. The canvas grows
        // by shadow_width and shadow_height, and every layer except the shadow is shifted by
        // image_left and shadow_top. Unlisted types keep an empty path and zero offsets.
        if(info.m_nProductType == 21 || info.m_nProductType == 22 || info.m_nProductType == 32) {
            shadow_path = "calendar/shadow/calendar_desk_86_shadow.png";
            shadow_top = 10;
            shadow_height = 33;
        } else if(info.m_nProductType == 23 || info.m_nProductType == 24) {
            if(template.mPageType == 1 || template.mPageType == 9) {
                shadow_path = "calendar/shadow/calendar_wall_landscape_a_shadow.png";
                shadow_top = 9;
                shadow_height = 9;
            } else if(template.mPageType == 8 || template.mPageType == 3) {
                shadow_path = "calendar/shadow/calendar_wall_landscape_b_shadow.png";
                shadow_height = 9;
            }
        } else if(info.m_nProductType == 30  || info.m_nProductType == 31 || info.m_nProductType == 34) {
            shadow_path = "calendar/shadow/calendar_wall_portrait_shadow.png";
            shadow_top = 14;
            shadow_height = 14;
        } else if(info.m_nProductType == 26) {
            shadow_path = "calendar/shadow/calendar_desk_84_shadow.png";
            shadow_top = 26;
            shadow_height = 78;
        } else if(info.m_nProductType == 25) {
            shadow_path = "calendar/shadow/calendar_desk_68_shadow.png";
            shadow_top = 20;
            shadow_height = 65;
        } else if(info.m_nProductType == 27) {
            shadow_path = "calendar/shadow/calendar_wood_86_shadow.png";
            shadow_height = 25;
        } else if(info.m_nProductType == 28) {
            shadow_path = "calendar/shadow/calendar_wood_84_shadow.png";
            shadow_height = 55;
        } else if(info.m_nProductType == 29) {
            shadow_path = "calendar/shadow/calendar_wood_wall_shadow.png";
            image_left = 6;
            shadow_width = 12;
        } else if(info.m_nProductType == 33) {
            shadow_path = "calendar/shadow/calendar_mini_45_shadow.png";
            shadow_top = 15;
            shadow_height = 17;
        }
        // Types 26 and 28 divide factor by 4, so the page renders four times larger. For example,
        // factor 2 becomes 0.5 and a 1000-unit page becomes 2000 px. padding and inner_padding are
        // doubled below for the same types so borders keep their proportion.
        if(info.m_nProductType == 26 || info.m_nProductType == 28) {
            factor /= 4.0f;
        }

        // Template units divided by factor give output pixels. For example, width 1200 and factor
        // 4 give 300 px.
        float newFactorW = template.getPageWidth()/factor;
        float newFactorH = template.getPageHeight()/factor;

        int padding = 4;
        int inner_padding = 2;
        if(info.m_nProductType == 26 || info.m_nProductType == 28) {
            padding = 8;
            inner_padding = 4;
        }

        try {
            Bitmap saveBitmap = Bitmap.createBitmap((int)newFactorW+shadow_width, (int)newFactorH+shadow_height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(saveBitmap);
            String bg_filename = "";
            Drawable bgDrawable = null;
            FileInputStream in;
            try{
                // If the background file is missing, bgDrawable stays null and the setBounds call
                // below throws, so the method returns null.
                bg_filename = template.getBackgroundImageName();
                in = new FileInputStream(GlobalConst.CALENDAR_BACKGROUND_PATH + bg_filename);
                bgDrawable = new BitmapDrawable(in);
            } catch (FileNotFoundException e) { }

            // Background Image Load
            bgDrawable.setBounds(image_left,shadow_top,(int)newFactorW+image_left,(int)newFactorH+shadow_top);
            bgDrawable.draw(canvas);
            // The background has already been drawn into saveBitmap, so its source bitmap can be
            // recycled.
            if(bgDrawable != null && ((BitmapDrawable)bgDrawable).getBitmap() != null){
                ((BitmapDrawable)bgDrawable).getBitmap().recycle();
            }

            for(int i=0; i<template.mListImageFrame.size(); i++) {
                NewCalPageTemplate.ImageFrame img_frame = template.mListImageFrame.get(i);

                float img_x = 98.0f;
                float img_y = 79.0f;
                float img_width = 154.0f;
                float img_height = 153.0f;
                if(img_frame != null) {
                    img_x = img_frame.x/factor;
                    img_y = img_frame.y/factor;
                    img_width = img_frame.width/factor;
                    img_height = img_frame.height/factor;
                }
                String file_path = "";

                // mPhotoList may be shorter than mListImageFrame or hold nulls. A frame with no
                // photo path is left empty.
                if(template.mPhotoList.size() > i && template.mPhotoList.get(i) != null) {
                    file_path = template.mPhotoList.get(i).m_strFilePath;
                }
                if(img_frame != null) {
                    if(!file_path.equals("")) {
                        Bitmap photoBmp = null;
                        NewCalendarFile photoTmp = template.mPhotoList.get(i);

                        // There are three decode paths: a manual edit crops by the image's
                        // placement relative to the frame, an auto edit crops by mAutoEditInfo,
                        // and otherwise the photo is center-cropped to the frame's aspect ratio.
                        if(photoTmp != null && photoTmp.mIsEdited) {
                            photoBmp = Utils.getSafeDecodeBitmapAndRotate(file_path, 1024, photoTmp.m_nRotation);
                            // scaleX maps template units to decoded pixels and is also used for
                            // the vertical axis. For example, a decoded width of 1024 over an
                            // image span of 512 gives 2, so a frame at x 150 with mImageLeft 50
                            // gives topX 200.
                            float scaleX = (float)photoBmp.getWidth() / (photoTmp.mImageRight - photoTmp.mImageLeft);
                            int topX = (int)((img_frame.x - photoTmp.mImageLeft) * scaleX);
                            int topY = (int)((img_frame.y - photoTmp.mImageTop) * scaleX);
                            int crop_width = (int)(img_frame.width * scaleX);
                            int crop_height = (int)(img_frame.height * scaleX);

                            // The crop rectangle is clamped to the bitmap's edges because
                            // Bitmap.createBitmap throws when the rectangle leaves the source.
                            if(topX < 0) {
                                topX = 0;
                            }
                            if(topY < 0) {
                                topY = 0;
                            }
                            if((topX + crop_width) > photoBmp.getWidth()) {
                                crop_width = photoBmp.getWidth()-topX;
                            }
                            if((topY + crop_height) > photoBmp.getHeight()) {
                                crop_height = photoBmp.getHeight()-topY;
                            }

                            photoBmp = Bitmap.createBitmap(photoBmp, topX, topY, crop_width, crop_height);
                        } else if(photoTmp != null && photoTmp.mIsAutoEdited) {
                            photoBmp = Utils.getSafeDecodeBitmapAndRotate(file_path, 1024, photoTmp.m_nRotation);
                            // The auto-edit rectangle is measured against the unrotated image.
                            // After a 90 or 270 degree rotation, the decoded width corresponds to
                            // the original height, so that value is the divisor.
                            float MAX_SIZE = photoTmp.m_Width;
                            if(photoTmp.m_nRotation % 180 != 0)
                                MAX_SIZE = photoTmp.m_Height;
                            float scaleX = (float)photoBmp.getWidth() / MAX_SIZE;
                            int topX = (int)((photoTmp.mAutoEditInfo.mLeft) * scaleX);
                            int topY = (int)((photoTmp.mAutoEditInfo.mTop) * scaleX);
                            int crop_width = (int)((photoTmp.mAutoEditInfo.mRight - photoTmp.mAutoEditInfo.mLeft) * scaleX);
                            int crop_height = (int)((photoTmp.mAutoEditInfo.mBottom - photoTmp.mAutoEditInfo.mTop) * scaleX);

                            if(topX < 0) {
                                topX = 0;
                            }
                            if(topY < 0) {
                                topY = 0;
                            }
                            if((topX + crop_width) > photoBmp.getWidth()) {
                                crop_width = photoBmp.getWidth()-topX;
                            }
                            if((topY + crop_height) > photoBmp.getHeight()) {
                                crop_height = photoBmp.getHeight()-topY;
                            }

                            photoBmp = Bitmap.createBitmap(photoBmp, topX, topY, crop_width, crop_height);
                        } else {
                            // The height-to-width ratio lets the decoder crop the photo to the
                            // frame's shape, so stretching it into the bounds below does not
                            // distort it.
                            float imgRatio = img_height / img_width;
                            Resources res = context.getResources();
                            photoBmp = Utils.getSafeDecodeBitmapAndRotateAndCrop(file_path, 1024, photoTmp.m_nRotation, 1.0f, imgRatio);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(res, photoBmp);
                            photoBmp = bitmapDrawable.getBitmap();
                        }

                        Paint paint = new Paint();
                        Paint bitmapPaint = new Paint();

                        paint.setAntiAlias(true);
                        paint.setFilterBitmap(true);
                        paint.setDither(true);
                        paint.setSubpixelText(true);
                        // DST_IN keeps the photo's pixels only where the mask is opaque. The mask
                        // is stretched from r1 over the whole photo in r2.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                        bitmapPaint.setAntiAlias(true);
                        bitmapPaint.setFilterBitmap(true);
                        bitmapPaint.setDither(true);
                        bitmapPaint.setSubpixelText(true);

                        // An unknown maskType falls back to the plain rectangle mask.
                        int maskResource = R.drawable.mask_rect;
                        if (template.mPhotoList.get(i).maskType == 0) {
                            maskResource = R.drawable.mask_rect;
                        } else if (template.mPhotoList.get(i).maskType == 1) {
                            maskResource = R.drawable.mask_ellips;
                        } else if (template.mPhotoList.get(i).maskType == 2) {
                            maskResource = R.drawable.mask_star;
                        } else if (template.mPhotoList.get(i).maskType == 3) {
                            maskResource = R.drawable.mask_trangle;
                        } else if (template.mPhotoList.get(i).maskType == 4) {
                            maskResource = R.drawable.mask_rect2;
                        } else if (template.mPhotoList.get(i).maskType == 5) {
                            maskResource = R.drawable.mask_rect3;
                        }

                        Bitmap maskBit = ((BitmapDrawable)context.getResources().getDrawable(maskResource)).getBitmap();

                        int maskW = maskBit.getWidth();
                        int maskH = maskBit.getHeight();

                        Rect r1 = new Rect(0, 0, maskW, maskH);

                        int imgW = photoBmp.getWidth();
                        int imgH = photoBmp.getHeight();

                        Rect r2 = new Rect(0, 0, imgW, imgH);

                        Bitmap bitmap;
                        bitmap = Bitmap.createBitmap(photoBmp.getWidth(), photoBmp.getHeight(), Bitmap.Config.ARGB_8888);

                        Canvas tCanvas = new Canvas(bitmap);
                        // The layer starts fully transparent so that areas cut away by the mask
                        // stay see-through on the page.
                        tCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        tCanvas.drawBitmap(photoBmp, 0, 0, null);
                        tCanvas.drawBitmap(maskBit, r1, r2, paint);

                        Drawable bitmapDrawable = new BitmapDrawable(bitmap);

                        // An index above -1 means the photo has a border. The photo is then inset
                        // by padding on every side to leave room for the stroke.
                        if(photoTmp.m_nBorderColorIdx > -1) {
                            bitmapDrawable.setBounds((int)(img_x+padding+image_left),(int)(img_y+padding+shadow_top),(int)(img_x+img_width-padding+image_left),(int)(img_y+img_height-padding+shadow_top));
                        } else {
                            bitmapDrawable.setBounds((int)(img_x+image_left),(int)(img_y+shadow_top),(int)(img_x+img_width+image_left),(int)(img_y+img_height+shadow_top));
                        }
                        bitmapDrawable.draw(canvas);

                        // The masked copy and the decoded photo have already been drawn onto the
                        // page, so both are recycled.
                        if(bitmapDrawable != null && ((BitmapDrawable)bitmapDrawable).getBitmap() != null){
                            ((BitmapDrawable)bitmapDrawable).getBitmap().recycle();
                        }

                        if(photoBmp != null) {
                            photoBmp.recycle();
                        }

                        // The border is drawn only for manually edited photos. Its stroke is
                        // padding wide and centered on a rectangle inset by inner_padding, which
                        // is half of padding. With padding 4, it covers the outer 4 px of the
                        // frame, exactly up to the inset photo.
                        if(photoTmp != null && photoTmp.mIsEdited && photoTmp.m_nBorderColorIdx > -1) {
                            Paint borderPaint = new Paint();
                            Rect centerRect = new Rect(((int)img_x)+image_left+inner_padding,((int)img_y)+shadow_top+inner_padding, ((int)(img_x+img_width+image_left))-inner_padding, ((int)(img_y+img_height+shadow_top))-inner_padding);
                            borderPaint.setStyle(Paint.Style.STROKE);
                            borderPaint.setStrokeWidth(padding);
                            borderPaint.setColor(PhotoBookContents.BORDER_COLORS[photoTmp.m_nBorderColorIdx]);
                            borderPaint.setAntiAlias(true);
                            // The ellipse mask gets an oval border. Every other mask gets a
                            // rectangle.
                            if (template.mPhotoList.get(i).maskType == 1) {
                                canvas.drawOval(new RectF(centerRect), borderPaint);
                            } else {
                                canvas.drawRect(centerRect, borderPaint);
                            }

                        }
                    }
                }
            }

            Paint paint = new Paint();
            paint.setTypeface(createFontTypeFace(info.m_sFontPath, context));
            paint.setStrokeWidth(1.0f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            for(NewCalPageTemplate.IconFrame icon_frame : template.mListIconFrame) {
                try{
                    int icon_x = (int)(icon_frame.x/factor);
                    int icon_y = (int)(icon_frame.y/factor);
                    int icon_right = (int)((icon_frame.x+icon_frame.width)/factor);
                    int icon_bottom = (int)((icon_frame.y+icon_frame.height)/factor);

                    String icon_filename = icon_frame.filename;
                    Drawable iconDrawable = null;
                    FileInputStream iconFis;

                    try{

                        iconFis = new FileInputStream(GlobalConst.CALENDAR_ICON_PATH + icon_filename);
                        iconDrawable = new BitmapDrawable(iconFis);
                    } catch (FileNotFoundException e) {
                        Log.d("PJSLOG", "file not found");
                        // A missing icon is logged and skipped, and the rest of the page still
                        // renders.
                        continue;
                    }


                    iconDrawable.setBounds(icon_x+image_left,icon_y+shadow_top,icon_right+image_left,icon_bottom+shadow_top);
                    iconDrawable.draw(canvas);
                    if(iconDrawable != null && ((BitmapDrawable)iconDrawable).getBitmap() != null){
                        ((BitmapDrawable)iconDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", icon_frame.filename);
                    re.printStackTrace();
                } catch ( Exception e ) {
                    Log.e("Load icon error", icon_frame.filename);
                    e.printStackTrace();
                } catch ( OutOfMemoryError e ) {
                    e.printStackTrace();
                }
            }

            // Grid frames reuse the IconFrame type. A missing local file is downloaded to the same
            // path and opened again. If that also fails, the frame is logged and skipped.
            for(NewCalPageTemplate.IconFrame grid_frame : template.mListGridFrame) {
                try{
                    int icon_x = (int)(grid_frame.x/factor);
                    int icon_y = (int)(grid_frame.y/factor);
                    int icon_right = (int)((grid_frame.x+grid_frame.width)/factor);
                    int icon_bottom = (int)((grid_frame.y+grid_frame.height)/factor);

                    Drawable gridDrawable = null;
                    FileInputStream in_grid;

                    try {
                        try{
                            in_grid = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + grid_frame.filename);
                        } catch (Exception e1) {
                            // grid image is missing locally: fetch it from the server
                            Utils.downloadFile(Utils.getServer(context) + "download/calendar_s9/grid/" + grid_frame.filename, GlobalConst.CALENDAR_GRID_PATH + grid_frame.filename);
                            in_grid = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + grid_frame.filename);
                        }

                        // a skipped frame leaves gridDrawable null and ends in the error log below
                        if(!(template.mIsChangeLayout && grid_frame.id.equals("calendar_imgicon"))) {
                            // Only version "S8" filters out "calendar_gridicon". For a null or any
                            // other version, the grid image is always decoded.
                            if(info.m_nProductVersion == null) {
                                gridDrawable = new BitmapDrawable(in_grid);
                            } else if(info.m_nProductVersion != null && info.m_nProductVersion.equals("S8")) {
                                try {
                                    if(template.isForm || !grid_frame.id.equals("calendar_gridicon")) {
                                        gridDrawable = new BitmapDrawable(in_grid);
                                    }
                                } catch (Exception e1) {
                                    gridDrawable = new BitmapDrawable(in_grid);
                                }
                            } else{
                                gridDrawable = new BitmapDrawable(in_grid);
                            }
                        }
                    } catch (Exception e2) {
                        // Any other failure while building the drawable, such as an unreadable
                        // local file, downloads the file again over the local copy before
                        // decoding.
                        Utils.downloadFile(Utils.getServer(context) + "download/calendar_s9/grid/" + grid_frame.filename, GlobalConst.CALENDAR_GRID_PATH + grid_frame.filename);
                        in_grid = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + grid_frame.filename);
                        gridDrawable = new BitmapDrawable(in_grid);
                    }

                    gridDrawable.setBounds(icon_x+image_left,icon_y+shadow_top,icon_right+image_left,icon_bottom+shadow_top);
                    gridDrawable.draw(canvas);
                    if(gridDrawable != null && ((BitmapDrawable)gridDrawable).getBitmap() != null){
                        ((BitmapDrawable)gridDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", grid_frame.filename);
                    re.printStackTrace();
                } catch ( Exception e ) {
                    Log.e("Load icon error", grid_frame.filename);
                    e.printStackTrace();
                } catch ( OutOfMemoryError e ) {
                    e.printStackTrace();
                }
            }


            // The barcode appears only on page type 3 of "S8" products, and only when a barcode
            // file name is set.
            if(template.mPageType == 3 && info.m_nProductVersion != null && info.m_nProductVersion.equals("S8")) {
                if(!info.m_nBarcode.equals("")) {
                    try {
                        Drawable barcodeDrawable = null;
                        FileInputStream in_barcode;

                        try{
                            in_barcode = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + info.m_nBarcode);
                            barcodeDrawable = new BitmapDrawable(in_barcode);
                            // The barcode is scaled to the full page width, and its height follows
                            // the same ratio. For example, a page width of 2000 and a 500 x 100
                            // barcode give a ratio of 0.25 and a height of 400 units, anchored to
                            // the page bottom.
                            float barcode_ratio = (barcodeDrawable.getIntrinsicWidth())/(template.getPageWidth());

                            barcodeDrawable.setBounds(image_left,(int)((template.getPageHeight() - (barcodeDrawable.getIntrinsicHeight()/(barcode_ratio)))/factor)+shadow_top,(int)((template.getPageWidth())/factor)+image_left,(int)(template.getPageHeight()/factor)+shadow_top);
                            barcodeDrawable.draw(canvas);
                        } catch (FileNotFoundException e) {
                            Log.d("PJSLOG", "file not found");
                        } catch ( OutOfMemoryError e ) {
                            e.printStackTrace();
                        }

                        if(barcodeDrawable != null && ((BitmapDrawable)barcodeDrawable).getBitmap() != null){
                            ((BitmapDrawable)barcodeDrawable).getBitmap().recycle();
                        }

                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }


            // Text Image Load
            for(NewCalPageTemplate.TextFrame text_frame : template.mListTextFrame) {
                // Frames with empty text draw nothing.
                if(text_frame != null && !text_frame.text.equals("")) {


                    // Both text and y are written back into the template. Rendering the same
                    // template object again re-wraps the already wrapped text and shifts middle-
                    // or bottom-aligned text a second time.
                    text_frame.text = getReLineText(context, text_frame.text, text_frame.mFontName, Color.rgb(text_frame.colorR, text_frame.colorG, text_frame.colorB), text_frame.mFontSize, text_frame.width, text_frame.height, text_frame.mTextAlign);

                    Bitmap fontBitmap = getFontTextBitmap(context, text_frame.text, text_frame.mFontName, Color.rgb(text_frame.colorR, text_frame.colorG, text_frame.colorB), text_frame.mFontSize, text_frame.width, text_frame.height, text_frame.mTextAlign);
                    Drawable textDrawable = new BitmapDrawable(fontBitmap);

                    if(text_frame.mVerticalAlign.equals("middle")) {
                        // Centering uses template units before division by factor. For example, a
                        // frame height of 100 and a text bitmap height of 60 move y down by 20.
                        text_frame.y = text_frame.y + ((text_frame.height - fontBitmap.getHeight())/2);
                    } else if(text_frame.mVerticalAlign.equals("bottom")){
                        text_frame.y = text_frame.y + (text_frame.height - fontBitmap.getHeight());
                    }

                    textDrawable.setBounds((int)(text_frame.x/factor+image_left),(int)(text_frame.y/factor+shadow_top),(int)(text_frame.x/factor+text_frame.width/factor+image_left),(int)(text_frame.y/factor+fontBitmap.getHeight()/factor+shadow_top));
                    textDrawable.draw(canvas);
                }
            }


            // The shadow is drawn last and covers the whole canvas, so it overlays every earlier
            // layer. If the asset cannot be opened, shadowDrawable stays null, setBounds throws,
            // and the method returns null.
            Drawable shadowDrawable = null;
            AssetManager am = context.getAssets();
            InputStream shadowIs = null;
            try {
                shadowIs = am.open(shadow_path);
                BufferedInputStream buf = new BufferedInputStream(shadowIs);
                shadowDrawable = new BitmapDrawable(buf);
            } catch ( IOException e ) {
                e.printStackTrace();
            }

            if(info.m_nProductType == 29) {
                // Product 29 draws its shadow 20 px above the canvas top.
                shadowDrawable.setBounds(0,-20,(int)(newFactorW+shadow_width),(int)(newFactorH+shadow_height));
            } else {
                shadowDrawable.setBounds(0,0,(int)(newFactorW+shadow_width),(int)(newFactorH+shadow_height));
            }


            shadowDrawable.draw(canvas);
            return saveBitmap;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * Renders one template page into a new bitmap, with template coordinates divided by nIdx (a
	 * 1200-unit-wide page at nIdx 2 gives 600 px). The page is then placed on a larger canvas with
	 * margins and a shadow. Returns null if any Exception is thrown. The caller owns the returned
	 * bitmap.
	 */
	public static final Bitmap getInstagramBookPage(Context context,
			InstagramBook book, InstagramBookPageTemplate page, float nIdx) {
		try {
			int nPageWidth = (int) (page.getPageWidth() / nIdx);
			int nPageHeight = (int) (page.getPageHeight() / nIdx);

			// on out of memory the page is drawn at half, then at a quarter of the size
			Bitmap bmContentsBitmap = null;
			try {
				bmContentsBitmap = Bitmap.createBitmap(nPageWidth,
						nPageHeight, Bitmap.Config.ARGB_8888);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();

				// nIdx is doubled rather than just the size, so every frame below is scaled the
				// same way as the smaller page. An OutOfMemoryError on the third attempt is an
				// Error, not an Exception, so it escapes this method.
				nIdx = nIdx * 2;
				nPageWidth = (int) (page.getPageWidth() / nIdx);
				nPageHeight = (int) (page.getPageHeight() / nIdx);

				try {
					bmContentsBitmap = Bitmap.createBitmap(nPageWidth,
							nPageHeight, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e2) {
					e2.printStackTrace();

					nIdx = nIdx * 2;
					nPageWidth = (int) (page.getPageWidth() / nIdx);
					nPageHeight = (int) (page.getPageHeight() / nIdx);

					bmContentsBitmap = Bitmap.createBitmap(nPageWidth,
							nPageHeight, Bitmap.Config.ARGB_8888);
				}
			}

			Canvas canvas = new Canvas(bmContentsBitmap);

			Drawable backgroundDrawable = null;

			try {

				// Local pages and page types 0 and 2 stream the background at its stored size. The
				// others decode it sized to the page.
				if (page.mIsLocal == 1 || page.mPageType == 0
						|| page.mPageType == 2) {
					String strImagePath = String.format("background/%s",
							page.getBackgroundImageName());
					InputStream is = new FileInputStream(
							GlobalConst.INSTAGRAM_DOWNLOAD_DIR + strImagePath);

					backgroundDrawable = new BitmapDrawable(is);
				} else
					backgroundDrawable = new BitmapDrawable(
							loadImageFromFile(
									GlobalConst.INSTAGRAM_DOWNLOAD_DIR
											+ String.format("background/%s",
													page.getBackgroundImageName()),
									nPageWidth, nPageHeight));
			} catch (FileNotFoundException e) {
				// A missing background triggers a download of the theme resources, then one retry.
				new InstagramBookPageImageDownload(context,
						book.m_sThemeName, page.getXmlUrl()).downloadResource(context);
				backgroundDrawable = new BitmapDrawable(loadImageFromFile(
						GlobalConst.INSTAGRAM_DOWNLOAD_DIR
								+ String.format("background/%s",
										page.getBackgroundImageName()),
						nPageWidth, nPageHeight));

			}

			backgroundDrawable.setBounds(0, 0, nPageWidth, nPageHeight);
			backgroundDrawable.draw(canvas);

			// The background is already painted into the canvas, so its bitmap can be freed. The
			// variable is reused below.
			if (((BitmapDrawable) backgroundDrawable).getBitmap() != null) {
				((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
			}

			int nFrameIndex = 0;
			Iterator<InstagramBookPageTemplate.ImageFrame> listImageFrameItr = page.mListImageFrame
					.iterator();

			while (listImageFrameItr.hasNext()) {

				InstagramBookPageTemplate.ImageFrame ruleFrame = listImageFrameItr.next();
				// Frames and photos are paired by index. mPhotoList needs at least as many entries
				// as mListImageFrame, or get() throws and the method returns null.
				String strImagePath = page.mPhotoList.get(nFrameIndex).m_strFilePath;

				InstagramBookFile bookFile = page.mPhotoList.get(nFrameIndex);

				
					if (bookFile.mIsEdited == false) {
						// Frame x becomes the left edge and y the top edge passed to
						// setBounds(left, top, right, bottom). The result is clamped to the page.
						int nLeft = (int) (ruleFrame.x / nIdx);
						int nTop = (int) (ruleFrame.y / nIdx);

						int nRight = (int) ((ruleFrame.x + ruleFrame.width) / nIdx);
						int nBottom = (int) ((ruleFrame.y + ruleFrame.height) / nIdx);

						if (nLeft < 0) {
							nLeft = 0;
						}
						if (nTop < 0) {
							nTop = 0;
						}
						if (nRight > nPageWidth) {
							nRight = nPageWidth;
						}
						if (nBottom > nPageHeight) {
							nBottom = nPageHeight;
						}

						// Aspect used for the crop. A 300 wide by 200 high frame gives 0.667.
						float nPhotoRatio = ruleFrame.height / ruleFrame.width;

						BitmapDrawable bmPhotoDrawalbe = null;
						Bitmap bitmap = null;

						try {
							// Retried once with the same arguments on OutOfMemoryError. A second
							// failure escapes the method.
							bmPhotoDrawalbe = new BitmapDrawable(
									context.getResources(),
									Utils.getSafeDecodeBitmapAndRotateAndCrop(
											strImagePath, 500,
											page.mPhotoList
													.get(nFrameIndex).m_nRotation,
											1.0f, nPhotoRatio));
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							bmPhotoDrawalbe = new BitmapDrawable(
									context.getResources(),
									Utils.getSafeDecodeBitmapAndRotateAndCrop(
											strImagePath, 500,
											page.mPhotoList
													.get(nFrameIndex).m_nRotation,
											1.0f, nPhotoRatio));
						}

						bitmap = bmPhotoDrawalbe.getBitmap();

						int nResId = R.drawable.mask_rect;
						if (page.mPhotoList.get(nFrameIndex).maskType == 1) {
							nResId = R.drawable.mask_ellips;
						}
						Bitmap bmMask = ((BitmapDrawable) context
								.getResources().getDrawable(nResId))
								.getBitmap();

						// The mask is stretched to the photo size.
						Bitmap bmResultMask = Bitmap.createBitmap(
								bitmap.getWidth(), bitmap.getHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas maskCanvas = new Canvas(bmResultMask);

						int bitmapWidth = bmMask.getWidth();
						int bitmapHeight = bmMask.getHeight();
						int imageWidth = bitmap.getWidth();
						int imageHeight = bitmap.getHeight();

						android.graphics.Rect rectBitmap = new android.graphics.Rect(
								0, 0, (int) bitmapWidth, (int) bitmapHeight);
						android.graphics.Rect rectImage = new android.graphics.Rect(
								0, 0, (int) imageWidth, (int) imageHeight);

						maskCanvas.drawBitmap(bmMask, rectBitmap, rectImage,
								null);

						Bitmap bmResultBitmap = Bitmap.createBitmap(
								bitmap.getWidth(), bitmap.getHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas bitmapCanvas = new Canvas(bmResultBitmap);

						Matrix m = new Matrix();

						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setFilterBitmap(true);
						paint.setDither(true);
						paint.setSubpixelText(true);

						paint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.DST_IN));

						// Order matters: clear, draw the photo, then apply the mask with DST_IN.
						// This keeps photo pixels only where the mask has alpha, which cuts the
						// photo to the rect or ellipse shape.
						bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						bitmapCanvas.drawBitmap(bitmap, m, null);
						bitmapCanvas.drawBitmap(bmResultMask, 0.0f, 0.0f,
								paint);

						BitmapDrawable drawable = new BitmapDrawable(
								bmResultBitmap);

						drawable.setBounds(nLeft, nTop, nRight, nBottom);
						drawable.draw(canvas);
						// The masked bitmap is already drawn into the page canvas, so it is freed
						// here.
						if (bmResultBitmap != null)
							bmResultBitmap.recycle();

						backgroundDrawable = drawable;
					} else {
					int nPhotoSrcWidth = 800;
					Utils.getSafeDecodeBitmapAndRotate(strImagePath,
							nPhotoSrcWidth, bookFile.m_nRotation);

					float photoLeft = ruleFrame.x/ nIdx;
					float photoTop = ruleFrame.y/ nIdx;
					float photoW = ruleFrame.width
							 / nIdx;
					float photoH = ruleFrame.height
							 / nIdx;

					Bitmap bmCropResultBitmap = Utils
							.getSafeDecodeBitmapAndRotate(
									bookFile.m_strFilePath,
									nPhotoSrcWidth, bookFile.m_nRotation);

					// Decoded pixels per unit of the edited image width. With a decoded width of
					// 800 and mImageRight - mImageLeft = 400 the ratio is 2, and mImageLeft = -50
					// gives a = 100.
					float nRatio = (float) (bmCropResultBitmap.getWidth())
							/ (bookFile.mImageRight - bookFile.mImageLeft);

					// crop rectangle of the edited image in decoded bitmap pixels
					int a = (int) (bookFile.mImageLeft
							* -1.0f * nRatio);
					int b = (int) (bookFile.mImageTop
							* -1.0f * nRatio);
					// photoW * nIdx is the frame width in template units, so w is the frame width
					// in decoded pixels.
					int w = (int) (photoW * nRatio * nIdx);
					int h = (int) (photoH * nRatio * nIdx);
					// Clamped so the subset passed to Bitmap.createBitmap lies inside the source.
					// Bitmap.createBitmap throws if it does not, or if w or h is not positive.
					if (a < 0) {
						a = 0;
					}
					if (b < 0) {
						b = 0;
					}
					if (a + w > bmCropResultBitmap.getWidth()) {
						w = bmCropResultBitmap.getWidth() - a;
					}
					if (b + h > bmCropResultBitmap.getHeight()) {
						h = bmCropResultBitmap.getHeight() - b;
					}
					bmCropResultBitmap = Bitmap.createBitmap(
							bmCropResultBitmap, a, b, w, h);

					int nResId = R.drawable.mask_rect;
					if (page.mPhotoList.get(nFrameIndex).maskType == 1) {
						nResId = R.drawable.mask_ellips;
					}
					Bitmap bmMask = ((BitmapDrawable) context.getResources()
							.getDrawable(nResId)).getBitmap();

					Bitmap bmResultMask = Bitmap.createBitmap(
							bmCropResultBitmap.getWidth(),
							bmCropResultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas maskCanvas = new Canvas(bmResultMask);

					int bitmapWidth = bmMask.getWidth();
					int bitmapHeight = bmMask.getHeight();
					int imageWidth = bmCropResultBitmap.getWidth();
					int imageHeight = bmCropResultBitmap.getHeight();

					android.graphics.Rect rectBitmap = new android.graphics.Rect(
							0, 0, (int) bitmapWidth, (int) bitmapHeight);
					android.graphics.Rect rectImage = new android.graphics.Rect(
							0, 0, (int) imageWidth, (int) imageHeight);

					maskCanvas.drawBitmap(bmMask, rectBitmap, rectImage, null);

					Bitmap bmResultBitmap = Bitmap.createBitmap(
							bmCropResultBitmap.getWidth(),
							bmCropResultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas bitmapCanvas = new Canvas(bmResultBitmap);

					Matrix m = new Matrix();

					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					paint.setDither(true);
					paint.setSubpixelText(true);

					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.DST_IN));

					bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					bitmapCanvas.drawBitmap(bmCropResultBitmap, m, null);
					bitmapCanvas.drawBitmap(bmResultMask, 0.0f, 0.0f, paint);

					BitmapDrawable drawable = new BitmapDrawable(bmResultBitmap);

					// Edited photos are placed at the frame position without clamping to the page.
					drawable.setBounds((int) (photoLeft), (int) (photoTop),
							(int) (photoLeft + photoW),
							(int) (photoTop + photoH));
					drawable.draw(canvas);
					bmResultBitmap.recycle();

					backgroundDrawable = drawable;
				}
				nFrameIndex++;
			}

			// 아이콘 그리기.
			Iterator<InstagramBookPageTemplate.IconFrame> iconFrameItr = page.mListIconFrame.iterator();

			while (iconFrameItr.hasNext()) {
				InstagramBookPageTemplate.IconFrame iconFrame = iconFrameItr.next();
				try {
					// Icons use the same mapping as photos: x is the left edge and y is the top.
					int nLeft = (int) (iconFrame.x / nIdx);
					int nTop = (int) (iconFrame.y / nIdx);

					int nRight = (int) ((iconFrame.x + iconFrame.width) / nIdx);
					int nBottom = (int) ((iconFrame.y + iconFrame.height) / nIdx);

					try {
						backgroundDrawable = new BitmapDrawable(
								new FileInputStream(
										GlobalConst.INSTAGRAM_DOWNLOAD_DIR +
													"icon/"
																+ iconFrame.filename));
					} catch (FileNotFoundException e) {
						// a failed retry is logged below and the icon is skipped
						new InstagramBookPageImageDownload(context,
								book.m_sThemeName, page.getXmlUrl()).downloadResource(context);
							
						backgroundDrawable = new BitmapDrawable(
								new FileInputStream(
										GlobalConst.INSTAGRAM_DOWNLOAD_DIR +
															"icon/"
																	+ iconFrame.filename));
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				
					// The icon bitmap is freed after drawing. Any exception in this loop only
					// skips this icon.
					backgroundDrawable.setBounds(nLeft, nTop, nRight, nBottom);
					backgroundDrawable.draw(canvas);
					
					if(((BitmapDrawable) backgroundDrawable).getBitmap() != null){
						((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
					}
				} catch (Exception e) {
					Log.e("Load icon error", "s_" + iconFrame.filename);
					e.printStackTrace();
				}
				
			}

			Iterator<InstagramBookPageTemplate.TextFrame> listTextFrameItr = page.mListTextFrame.iterator();

			while (listTextFrameItr.hasNext()) {

				InstagramBookPageTemplate.TextFrame textFrame = listTextFrameItr.next();

				// Text kinds 10, 3 and 4 are not drawn on the page bitmap.
				if(textFrame.mTextKind == 10 
						|| textFrame.mTextKind == 3 
						|| textFrame.mTextKind == 4)
				{
					continue;
				}
				
				float width = textFrame.width;
				float height = textFrame.height;
				float x = textFrame.x;
				float y = textFrame.y;
				String text = textFrame.text;
				int textSize = textFrame.mFontSize;
				int r = textFrame.colorR;
				int g = textFrame.colorG;
				int b = textFrame.colorB;
				String fontName = textFrame.mFontName;
				String fontStyle = textFrame.mFontStyle;
				
				if(textFrame.mTextType == 5
						|| textFrame.mTextType == 6)
				{
					// these types keep the frame's own font
				}else if(textFrame.mTextType == 7)
				{
					Log.w("GlobalFunction", "GlobalConst.TEXT_TYPE_AUTHOR" + textFrame.text);
					fontName = "nanumgothic";
				}
				else if(textFrame.mTextType == 8)
				{
					// The current date is also written back into the frame, so the model holds the
					// drawn text.
					text = textFrame.text = getDateString(new Date());
					fontName = "nanumgothic";
				}else if(textFrame.mTextType == 11)
				{
					fontName = "nanumgothic";
				}

				Bitmap text_bitmap = getFontStyleTextBitmap(context, text,
						fontName, fontStyle, Color.rgb(r, g, b), textSize,
						width, height, textFrame.mTextAlign);

				if (textFrame.mVerticalAlign.
						equals("middle")) {

				} else if (textFrame.mVerticalAlign
						.equals("bottom")) {

				}

				// type 6 is vertical text: the bitmap is turned by 90 degrees
				if(textFrame.mTextType == 6)
				{
					Matrix matrix = new Matrix();
		            matrix.postRotate(90);  
		            // Rotation swaps the bitmap's width and height, and the bounds below swap them
		            // too.
		            Bitmap rotatedBitmap = Bitmap.createBitmap(text_bitmap, 0, 0, text_bitmap.getWidth(), text_bitmap.getHeight(), matrix, true);
		            text_bitmap.recycle();
		            text_bitmap = rotatedBitmap;
				}
				Drawable buttonDrawable = new BitmapDrawable(text_bitmap);
						
				if(textFrame.mTextType == 6){
					
					float top = y;
					float left = x;
					
					float centerH = left + (width/2.0f);
					float centerV = top + (height/2.0f);
					
					// The rotated text is centred on the frame and shifted 4 units left. A frame
					// at x 100, y 50, width 40, height 200 gives bounds 16, 130, 216, 170, each
					// divided by nIdx.
					buttonDrawable.setBounds((int)((centerH-(height/2.0f)-4.0f)/nIdx), (int)((centerV-(width/2.0f))/nIdx), (int)((centerH+(height/2.0f)-4.0f)/nIdx), (int)((centerV+(width/2.0f))/nIdx));
					
					}else{
					// Width comes from the frame. Height comes from the rendered text bitmap.
					buttonDrawable.setBounds((int) ((x / nIdx)), (int) (0.0f+(y / nIdx)), 
							(int) ((x / nIdx) + (width / nIdx)), (int) (0.0f+(y / nIdx)+text_bitmap.getHeight()/nIdx));		
				}
				

				buttonDrawable.draw(canvas);

				text_bitmap.recycle();	
			} // text frame end

			Bitmap bmFgShadow = null;
			int nCanvasWidth = 0;
			int nCanvasHeight = 0;
			int nCanvasOffsetX = 0;
			int nCanvasOffsetY = 0;
			int nContentsRight = 0;
			int nContentsBottom = 0;
			// result canvas size, page position on it and shadow overlay
			
			if (page.mPageType == 1) {
				
				if (page.mCoverType == 3 || 
						page.mCoverType == 5 || 
						page.mCoverType == 8 || 
						page.mCoverType == 6) {
				
				// Margins are fixed fractions of the contents size. Contents 1194 px wide give a
				// left offset of 1194 / 597 * 2 = 4 px.
				nCanvasOffsetX = (int)((float)bmContentsBitmap.getWidth() / 597.0f * 2.0f); // 왼쪽
				nCanvasOffsetY = 0;
				nContentsRight = bmContentsBitmap.getWidth() + nCanvasOffsetX;
				nContentsBottom = bmContentsBitmap.getHeight() + nCanvasOffsetY;
				// Canvas width is the contents plus the left margin plus a right margin.
				nCanvasWidth = bmContentsBitmap.getWidth() + ((int)((float)bmContentsBitmap.getWidth() / 597.0f * 2.0f)) + (int)((float)bmContentsBitmap.getWidth() / 804.0f * 1.0f);
				nCanvasHeight = bmContentsBitmap.getHeight() + (int)((float)bmContentsBitmap.getHeight() / 458.0f * 3.0f);
				
				bmFgShadow = Utils.zoomBitmapFromResource(context, R.drawable.photobook_cover_88_shadow, nCanvasWidth, nCanvasHeight);
				
				}else{
					nCanvasOffsetX = (int)((float)bmContentsBitmap.getWidth() / 597.0f * 2.0f); // 왼쪽
					nCanvasOffsetY = (int)((float)bmContentsBitmap.getHeight() / 417.0f * 2.0f);
					nContentsRight = bmContentsBitmap.getWidth() + nCanvasOffsetX;
					nContentsBottom = bmContentsBitmap.getHeight() + nCanvasOffsetY;
					nCanvasWidth = bmContentsBitmap.getWidth()  + nCanvasOffsetX + (int)((float)bmContentsBitmap.getWidth() / 597.0f * 1.0f);
					nCanvasHeight = bmContentsBitmap.getHeight()  + nCanvasOffsetY + (int)((float)bmContentsBitmap.getHeight() / 417.0f * 6.0f);
					
					bmFgShadow = Utils.zoomBitmapFromResource(context, R.drawable.photobook_cover_shadow, nCanvasWidth, nCanvasHeight);
				}
			}else{

				// If the cover type matches none of these branches, all sizes stay 0 and the
				// result bitmap cannot be created. Bitmap.createBitmap throws
				// IllegalArgumentException, and the method returns null.
				if(book.m_nCoverType == 2)
				{
					//템플릿 실제그림 출력위치 z보정
					nCanvasOffsetX = (int)((float)bmContentsBitmap.getWidth() / 637.0f * 22.0f); // 왼쪽
					nCanvasOffsetY = (int)((float)bmContentsBitmap.getHeight() / 437.0f * 11.0f);
					nContentsRight = bmContentsBitmap.getWidth() + nCanvasOffsetX;
					nContentsBottom = bmContentsBitmap.getHeight() + nCanvasOffsetY;
					nCanvasWidth = bmContentsBitmap.getWidth()  + nCanvasOffsetX + (int)((float)bmContentsBitmap.getWidth() / 637.0f * 26.0f);
					nCanvasHeight = bmContentsBitmap.getHeight() + nCanvasOffsetY + (int)((float)bmContentsBitmap.getHeight() / 437.0f * 19.0f);
				}else if(book.m_nCoverType == 7 
						|| book.m_nCoverType == 1
						|| book.m_nCoverType == 9
						|| book.m_nCoverType == 4)
				{
					//템플릿 실제그림 출력위치 z보정
					nCanvasOffsetX = (int)((float)bmContentsBitmap.getWidth() / 597.0f * 2.0f); // 왼쪽
					nCanvasOffsetY = (int)((float)bmContentsBitmap.getHeight() / 417.0f * 1.0f);
					nContentsRight = bmContentsBitmap.getWidth() + nCanvasOffsetX;
					nContentsBottom = bmContentsBitmap.getHeight() + nCanvasOffsetY;
					nCanvasWidth = bmContentsBitmap.getWidth()  + nCanvasOffsetX + (int)((float)bmContentsBitmap.getWidth() / 597.0f * 1.0f);
					nCanvasHeight = bmContentsBitmap.getHeight() + nCanvasOffsetY + (int)((float)bmContentsBitmap.getHeight() / 417.0f * 6.0f);
				}else if(book.m_nCoverType == 6 
						|| book.m_nCoverType == 3
						|| book.m_nCoverType == 5
						|| book.m_nCoverType == 8)
				{
					//템플릿 실제그림 출력위치 z보정
					nCanvasOffsetX = (int)((float)bmContentsBitmap.getWidth() / 844.0f * 22.0f); // 왼쪽
					nCanvasOffsetY = (int)((float)bmContentsBitmap.getHeight() / 427.0f * 13.0f);
					nContentsRight = bmContentsBitmap.getWidth() + nCanvasOffsetX;
					nContentsBottom = bmContentsBitmap.getHeight() + nCanvasOffsetY;
					nCanvasWidth = bmContentsBitmap.getWidth()  + nCanvasOffsetX + (int)((float)bmContentsBitmap.getWidth() / 844.0f * 22.0f);
					nCanvasHeight = bmContentsBitmap.getHeight() + nCanvasOffsetY + (int)((float)bmContentsBitmap.getHeight() / 427.0f * 14.0f);
				}
				
				Bitmap bmPageMargin = null;

				// The margin shadow file depends on the cover type and on the theme of the first
				// page. m_vtPageList must not be empty.
				if(book.m_nCoverType == 2 || book.m_nCoverType == 3 || book.m_nCoverType == 5
						|| book.m_nCoverType == 8 || book.m_nCoverType == 6)
				{
						
					String strFileName = null;
						
					if (book.m_nCoverType == 2){											
						strFileName = String.format(
								"shadow/photobook_paper_shadow_app%s.png",
								((InstagramBookPage) book.m_vtPageList.get(0)).mThemeName);
					}else{
						
						strFileName = String.format(
								"shadow/" +
											"photobook_paper_88_shadow_app%s.png",
								((InstagramBookPage) book.m_vtPageList.get(0)).mThemeName);
					}

					BitmapDrawable drawable = null;

					try {
						// Local themes read the shadow from assets. Others read it from the theme
						// download directory.
						if (((InstagramBookPage) book.m_vtPageList.get(0)).mIsLocal == 1) {

							InputStream is = context.getAssets().open("photobook/" + strFileName);
							BufferedInputStream bis = new BufferedInputStream(is);

							drawable = new BitmapDrawable(bis);

						} else {
							InputStream is = new FileInputStream(GlobalConst.THEME_DOWNLOAD_DIR
									+ strFileName);

							drawable = new BitmapDrawable(is);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// A missing shadow file leaves bmPageMargin null, and no overlay is drawn.
					bmPageMargin = drawable != null ? drawable.getBitmap() : null;
				}else{
					
					try {
						bmPageMargin = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.photobook_paper_shadow);
					} catch (OutOfMemoryError e) {
						bmPageMargin = null;
					}
				}

				bmFgShadow = bmPageMargin;
			}
			///////////////////////// 페이지 그리기./////////////////
			Bitmap bmResultBitmap = null;
			try{
				bmResultBitmap = Bitmap.createBitmap(nCanvasWidth,
						nCanvasHeight, Bitmap.Config.ARGB_8888);
			}catch(OutOfMemoryError e){
				// Every size and offset is halved together, so the contents keep their relative
				// place on the smaller canvas. A second OutOfMemoryError escapes the method.
				nCanvasWidth /= 2;
				nCanvasHeight /= 2;
				nCanvasOffsetX /= 2;
				nCanvasOffsetY /= 2;
				nContentsRight /= 2;
				nContentsBottom /= 2;
				
				bmResultBitmap = Bitmap.createBitmap(nCanvasWidth,
						nCanvasHeight, Bitmap.Config.ARGB_8888);
			}
			Canvas resultCanvas = new Canvas(bmResultBitmap);

			Drawable drwa = new BitmapDrawable(bmContentsBitmap);
			// The contents bitmap is scaled into these bounds, which also covers the halved case.
			drwa.setBounds(nCanvasOffsetX, nCanvasOffsetY, nContentsRight, nContentsBottom);
			drwa.draw(resultCanvas);
			
			// The shadow is stretched over the whole result and drawn after the contents, so it
			// lies on top of them.
			if (bmFgShadow != null) {
				BitmapDrawable drawable = new BitmapDrawable(bmFgShadow);
				drawable.setBounds(0, 0, bmResultBitmap.getWidth(), bmResultBitmap.getHeight());
				drawable.draw(resultCanvas);
			}
			// Only bmResultBitmap leaves this method. The shadow and contents bitmaps are freed
			// once they have been drawn.
			if (bmFgShadow != null) {
				bmFgShadow.recycle();
			}
			if (bmContentsBitmap != null) {
				bmContentsBitmap.recycle();
			}

			return bmResultBitmap;
		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;
	}

    /**
     * Static text helpers that wrap strings to a pixel width and render them into ARGB_8888 bitmaps.
     * Measuring uses a Paint set up from the same font, size and align as drawing.
     */
    public static final String getReLineText(Context context, String str, String font_asset_name, int renderColor, int fontSize, float width, float charSpace, Paint.Align align) {
        String resultStr = "";
        String[] rows = str.split("\n");
        int rowCount = rows.length;

        // The split on "\r" is tried only when "\n" gave fewer than 2 rows. String.split drops
        // trailing empty rows, and an empty str still yields one empty row.
        if (rowCount < 2) {
            rows = str.split("\r");
            rowCount = rows.length;
        }

        Paint paint = new Paint();

        float defaltSize = 1.0f;
        int realFontSize = (int) (fontSize * defaltSize);
        // font_asset_name must not be null. An empty name keeps the default typeface.
        if(!font_asset_name.equals(""))
            paint.setTypeface(createFontTypeFace(font_asset_name, context));
        paint.setColor(renderColor);
        // With COMPLEX_UNIT_PX, applyDimension returns the value as given, so textSize equals the
        // int-truncated fontSize in pixels.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, realFontSize, context.getResources().getDisplayMetrics());
        paint.setTextAlign(align);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        // With a single row the whole string is wrapped. Otherwise each row is wrapped on its own,
        // and its original break is kept.
        if (rowCount < 2) {
            ArrayList<String> tmpRows = new ArrayList<>();
            int lastPost = 0;
            for(int i=1; i<=str.length(); i++){
                // Greedy wrap by character: once [lastPost, i) measures wider than width, the row
                // ends one character earlier and the next row starts at that character. Words are
                // cut wherever the width runs out.
                if(paint.measureText(str.substring(lastPost, i)) > width){
                    tmpRows.add(str.substring(lastPost,i-1));
                    lastPost = i-1;
                }
            }
            // This always adds the remainder, so rows has at least one entry and rows[rowCount-1]
            // below is always in range.
            tmpRows.add(str.substring(lastPost, str.length()));
            rowCount = tmpRows.size();
            rows = new String[rowCount];
            for (int i = 0; i < tmpRows.size(); i++) {
                rows[i] = tmpRows.get(i);
            }
        } else {
            ArrayList<String> tmpRows = new ArrayList<>();

            for(int rowNum = 0; rowNum<rows.length; rowNum++){
                String row = rows[rowNum];
                int lastPost = 0;
                for(int i=1; i<=row.length(); i++){
                    if(paint.measureText(row.substring(lastPost, i)) > width){
                        tmpRows.add(row.substring(lastPost,i-1));
                        lastPost = i-1;
                    }
                }
                tmpRows.add(row.substring(lastPost, row.length()));
            }

            rowCount = tmpRows.size();
            rows = new String[rowCount];
            for (int i = 0; i < tmpRows.size(); i++) {
                rows[i] = tmpRows.get(i);
            }
        }



        // Rows are always joined with "\n", even when the input used "\r".
        for(int i=0; i<rowCount-1; i++){
            resultStr += rows[i] + "\n";
        }

        resultStr += rows[rowCount-1];

        return resultStr;
    }

    public static final Bitmap getFontTextBitmapWithScale(Context context, String str, String font_asset_name, int renderColor, int fontSize, float sizeWidth, float charSpace, Paint.Align align, float zoomScale) {
        float width = sizeWidth * zoomScale;
        String[] rows = str.split("\n");
        int rowCount = rows.length;

        if (rowCount < 2) {
            rows = str.split("\r");
            rowCount = rows.length;
        }

        Paint paint = new Paint();

        float defaltSize = 1.0f;
        int realFontSize = (int) (fontSize * defaltSize);
        if(!font_asset_name.equals(""))
            paint.setTypeface(createFontTypeFace(font_asset_name, context));
        paint.setColor(renderColor);
        // width and textSize are both scaled by zoomScale so the layout grows uniformly. Example:
        // zoomScale 2 and fontSize 20 give textSize 40, and 2 rows then give 96 - 8 = 88 px
        // height.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, realFontSize, context.getResources().getDisplayMetrics()) * zoomScale;
        paint.setTextAlign(align);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        int index = 0, count = 0;
        for (int i = 0; i < rowCount; i++) {
            // The widest row is picked by character count, not by measured width, and only that
            // row sets the bitmap width.
            if (rows[i].length() > rows[index].length()) {
                index = i;
            }
        }

        int bitmapWidth = (int) (float) paint.measureText(rows[index]);
        // Rows are 1.2 * textSize apart with no gap after the last one. Example: textSize 20 and 3
        // rows gives 72 - 4 = 68 px.
        int bitmapHeight = (int) (float) (1.2f * textSize * rowCount - 0.2f * textSize);

        // Create the bitmap:
        Bitmap bitmap;
        // The bitmap is at least the requested width. createBitmap throws if either size is 0, for
        // example an empty str with width below 1.
        if (width > bitmapWidth) {
            bitmap = Bitmap.createBitmap((int) width, bitmapHeight, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap((int) bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }

        // Set up the rect:
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Lock the canvas to the bitmap:
        Canvas canvas = new Canvas(bitmap);

        // Draw the text on the canvas:
        for (String line : rows) {
            if (align == Paint.Align.LEFT) {
                // The first baseline is at 0.8 * textSize (16 px for size 20). The x value is read
                // as left edge, right edge or centre according to the Paint's text align.
                canvas.drawText(line, rect.left, (0.8f * textSize) + 1.2f * textSize * count, paint);
            } else if (align == Paint.Align.RIGHT) {
                canvas.drawText(line, rect.right, (0.8f * textSize) + 1.2f * textSize * count, paint);
            } else {
                canvas.drawText(line, (float) (rect.left + rect.right) * 0.5f, (0.8f * textSize) + 1.2f * textSize * count, paint);
            }
            count++;
        }

        return bitmap;
    }

    /**
     * Strips every trailing character that is not a letter, digit, '.' or ','. Example: "ab, -"
     * becomes "ab,". null or "" gives "".
     */
    public static String getStrRemovedRightSideSpace(String strVal) {
        if (strVal == null || strVal.equals("")) return "";

        int spaceIdx = 0;
        // spaceIdx counts the run of unwanted characters since the last kept one, so at the end it
        // is the length of the trailing run.
        for (int i=0; i<strVal.length(); i++) {
            if (Character.isLetterOrDigit(strVal.charAt(i)) || Character.toString(strVal.charAt(i)).equals(".") || Character.toString(strVal.charAt(i)).equals(",")) {
                spaceIdx = 0;
            } else {
                spaceIdx++;
            }
        }

        strVal = strVal.substring(0, strVal.length()-spaceIdx);

        return strVal;
    }

    public static final Bitmap getFontTextBitmap(Context context, String str, String font_asset_name, int renderColor, int fontSize, float width, float charSpace, Paint.Align align) {
        int rowCount = 0;
        String[] rows = str.split("\n");
        rowCount = rows.length;

        if (rowCount < 2) {
            rows = str.split("\r");
            rowCount = rows.length;
        }

        Paint paint = new Paint();

        float defaltSize = 1.0f;
        int realFontSize = (int)(fontSize * defaltSize);
        if(!font_asset_name.equals(""))
            paint.setTypeface(createFontTypeFace(font_asset_name, context));

        paint.setColor(renderColor);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, realFontSize, context.getResources().getDisplayMetrics());
        paint.setTextAlign(align);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        int index = 0, count = 0;
        for (int i = 0; i < rowCount; i++) {
            if (rows[i].length() > rows[index].length()) {
                index = i;
            }
        }

        int bitmapWidth = (int)(float) paint.measureText(rows[index]);
        int bitmapHeight = (int)(float) (1.2f * textSize * rowCount - 0.2f * textSize);

        // Create the bitmap:
        Bitmap bitmap;
        if(width > bitmapWidth){
            bitmap = Bitmap.createBitmap((int)width, bitmapHeight, Bitmap.Config.ARGB_8888);
        }else {
            bitmap = Bitmap.createBitmap((int)bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }

        // Set up the rect:
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Lock the canvas to the bitmap:
        Canvas canvas = new Canvas(bitmap);

        // Draw the text on the canvas:
        for (String line : rows) {
            if (align == Paint.Align.LEFT) {
                canvas.drawText(line, rect.left, (0.8f * textSize) + 1.2f * textSize * count, paint);
            } else if (align == Paint.Align.RIGHT) {
                canvas.drawText(line, rect.right, (0.8f * textSize) + 1.2f * textSize * count, paint);
            } else {
                canvas.drawText(line, (float) (rect.left + rect.right) * 0.5f, (0.8f * textSize) + 1.2f * textSize * count, paint);
            }
            count++;
        }

        return bitmap;
    }

    public static final Bitmap getFontTextBitmapWithAngle(Context context, String str, String font_asset_name, int renderColor, int fontSize, float width, float charSpace, Paint.Align align, float angle) {
        int rowCount = 0;
        String[] rows = str.split("\n");
        rowCount = rows.length;

        if (rowCount < 2) {
            rows = str.split("\r");
            rowCount = rows.length;
        }

        Paint paint = new Paint();

        float defaltSize = 1.0f;
        int realFontSize = (int)(fontSize * defaltSize);
        if(!font_asset_name.equals(""))
            paint.setTypeface(createFontTypeFace(font_asset_name, context));
        paint.setColor(renderColor);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, realFontSize, context.getResources().getDisplayMetrics());
        paint.setTextAlign(align);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        int index = 0, count = 0;
        for (int i = 0; i < rowCount; i++) {
            if (rows[i].length() > rows[index].length()) {
                index = i;
            }
        }

        int bitmapWidth = (int)(float) paint.measureText(rows[index]);
        int bitmapHeight = (int)(float) (1.2f * textSize * rowCount - 0.2f * textSize);



        // Create the bitmap:
        Bitmap bitmap;
        if(width > bitmapWidth){
            bitmap = Bitmap.createBitmap((int)width, bitmapHeight, Bitmap.Config.ARGB_8888);
        }else {
            bitmap = Bitmap.createBitmap((int)bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        // Set up the rect:
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Lock the canvas to the bitmap:
        Canvas canvas = new Canvas(bitmap);
        canvas.save();

        // Draw the text on the canvas:
        for (String line : rows) {
            if (align == Paint.Align.LEFT) {
                canvas.drawText(line, rect.left, (0.8f * textSize) + 1.2f * textSize * count, paint);
            } else if (align == Paint.Align.RIGHT) {
                canvas.drawText(line, rect.right, (0.8f * textSize) + 1.2f * textSize * count, paint);
            } else {
                canvas.drawText(line, (float) (rect.left + rect.right) * 0.5f, (0.8f * textSize) + 1.2f * textSize * count, paint);
            }
            count++;
        }
        canvas.restore();

        return bitmap;
    }

    public static final Bitmap getFontTextBitmap(Context context, String str, String font_asset_name, int renderColor, int fontSize, float width, float charSpace, float lineSpace, Paint.Align align) {
        // A lineSpace of 0 falls back to the same 1.2 pitch the other bitmap methods use.
        if (lineSpace == 0) lineSpace = 1.2f;

        int rowCount = 0;
        String[] rows = str.split("\n");
        rowCount = rows.length;

        if (rowCount < 2) {
            rows = str.split("\r");
            rowCount = rows.length;
        }

        Paint paint = new Paint();

        float defalytSize = 1.0f;
        int realFontSize = (int)(fontSize * defalytSize);
        if(!font_asset_name.equals("")){
            paint.setTypeface(createFontTypeFace(font_asset_name, context));
        }

        paint.setColor(renderColor);

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, realFontSize, context.getResources().getDisplayMetrics());
        paint.setTextAlign(align);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        int index = 0, count = 0;
        for (int i = 0; i < rowCount; i++) {
            if (rows[i].length() > rows[index].length()) {
                index = i;
            }
        }

        int bitmapWidth = (int)(float) paint.measureText(rows[index]);
        // Rows sit lineSpace * textSize apart, and the last row keeps only 1.1 * textSize of its
        // pitch. Example: textSize 20, lineSpace 1.5, 2 rows gives 60 - 8 = 52 px.
        int bitmapHeight = (int)(float) (rowCount * textSize * lineSpace - (lineSpace-1.1f) * textSize);

        // Create the bitmap:
        Bitmap bitmap;
        if(width > bitmapWidth){
            bitmap = Bitmap.createBitmap((int)width, bitmapHeight, Bitmap.Config.ARGB_8888);
        }else {
            bitmap = Bitmap.createBitmap((int)bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }

        // Set up the rect:
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Lock the canvas to the bitmap:
        Canvas canvas = new Canvas(bitmap);
        // Draw the text on the canvas:
        for (String line : rows) {
            if (align == Paint.Align.LEFT) {
                // The first baseline sits at 0.86 * textSize, and each later row drops by
                // lineSpace * textSize. With textSize 20 and lineSpace 1.5 the baselines are 17.2
                // and 47.2.
                canvas.drawText(line, rect.left, (0.86f * textSize) + lineSpace * textSize * count, paint);
            } else if (align == Paint.Align.RIGHT) {
                canvas.drawText(line, rect.right, (0.86f * textSize) + lineSpace * textSize * count, paint);
            } else {
                canvas.drawText(line, (float) (rect.left + rect.right) * 0.5f, (0.86f * textSize) + lineSpace * textSize * count, paint);
            }
            count++;
        }

        return bitmap;
    }

    public static final Bitmap getFontStyleTextBitmap(Context context, String str, String font_asset_name, String font_style_name, int renderColor,
                                                        int fontSize, float width, float charSpace, Paint.Align align) {
        int rowCount = 0;
        String[] rows = str.split("\n");
        rowCount = rows.length;

        if (rowCount < 2) {
            rows = str.split("\r");
            rowCount = rows.length;
        }

        Paint paint = new Paint();

        float defaltSize = 1.0f;
        int realFontSize = (int) (fontSize * defaltSize);
        // The asset font is used only when no style name is given. "ExtraBold" passes
        // font_asset_name to Typeface.create as a family name in bold. Any other style keeps the
        // default typeface. font_style_name must not be null.
        if (!font_asset_name.equals("") && font_style_name.equals("")) {
            paint.setTypeface(createFontTypeFace(font_asset_name, context));
        } else if (font_style_name.equals("ExtraBold")) {
            paint.setTypeface(Typeface.create(font_asset_name, Typeface.BOLD));
        }

        paint.setColor(renderColor);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, realFontSize, context.getResources().getDisplayMetrics());
        paint.setTextAlign(align);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        int index = 0, count = 0;
        for (int i = 0; i < rowCount; i++) {
            if (rows[i].length() > rows[index].length()) {
                index = i;
            }
        }

        int bitmapWidth = (int) (float) paint.measureText(rows[index]);
        // Each row gets 1.2 * textSize plus 3 px, the last row included. Example: textSize 20 and
        // 2 rows gives 54 px.
        int bitmapHeight = (int) (float) ((1.2f * textSize + 3f) * rowCount);

        // Create the bitmap:
        Bitmap bitmap;
        if (width > bitmapWidth) {
            bitmap = Bitmap.createBitmap((int) width, bitmapHeight, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap((int) bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }

        // Set up the rect:
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Lock the canvas to the bitmap:
        Canvas canvas = new Canvas(bitmap);

        // Draw the text on the canvas:
        for (String line : rows) {
            if (align == Paint.Align.LEFT) {
                canvas.drawText(line, rect.left, (0.8f * textSize) + 1.2f * textSize * count, paint);
            } else if (align == Paint.Align.RIGHT) {
                canvas.drawText(line, rect.right, (0.8f * textSize) + 1.2f * textSize * count, paint);
            } else {
                canvas.drawText(line, (float) (rect.left + rect.right) * 0.5f, (0.8f * textSize) + 1.2f * textSize * count, paint);
            }
            count++;
        }

        return bitmap;
    }

    public static final String getXMLText(Context context, String str, String font_asset_name, int fontSize, float width, Paint.Align align) {
        String resultStr = "";
        int rowCount = 0;
        String[] rows = str.split("\n");
        rowCount = rows.length;

        if (rowCount < 2) {
            rows = str.split("\r");
            rowCount = rows.length;
        }

        Paint paint = new Paint();

        float defaltSize = 1.0f;
        int realFontSize = (int) (fontSize * defaltSize);

            if(!font_asset_name.equals("")){
                paint.setTypeface(createFontTypeFace(font_asset_name, context));
            }

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, realFontSize, context.getResources().getDisplayMetrics());
        paint.setTextAlign(align);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        // Only single-row input is wrapped to width. Input that already has line breaks keeps its
        // rows unwrapped.
        if (rowCount < 2) {
            ArrayList<String> tmpRows = new ArrayList<>();
            int lastPost = 0;
            for(int i=1; i<=str.length(); i++){
                if(paint.measureText(str.substring(lastPost, i)) > width){
                    tmpRows.add(str.substring(lastPost,i-1));
                    lastPost = i-1;
                }
            }
            tmpRows.add(str.substring(lastPost, str.length()));
            rowCount = tmpRows.size();
            rows = new String[rowCount];
            for (int i = 0; i < tmpRows.size(); i++) {
                rows[i] = tmpRows.get(i);
            }
        }

        for (int i = 0; i < rowCount; i++) {
            resultStr += rows[i];
            if (i<rowCount-1) resultStr += "\n";
        }


        // The result is returned in NFC, so decomposed characters come back composed.
        return normalizeString(resultStr);
    }

    public static final String normalizeString(String str) {
        Normalizer.Form form = Normalizer.Form.NFC;
        // An already-NFC string is returned as the same instance, without a new copy.
        boolean isNormal = Normalizer.isNormalized(str, form);
        String correctedStr = null;
        if (isNormal == false) {
            correctedStr = Normalizer.normalize(str, form);
        } else {
            correctedStr = str;
        }

        return correctedStr;
    }

    public static final String checkEmoticons(String str) {
        // the result of replace is not used; str is returned unchanged
        str.replace("/[\u2190-\u21ff]|[\u2600-\u26ff]|[\u2700-\u27bf]|[\u3000-\u303f]|[\u1f300-\u1f64F]|[\u1f680-\u1f6fF]/g", "");
        return str;
    }

    public static final String eraseEmojis(String str) {
        // null and "" are returned unchanged.
        if (str == null || str.equals("")) return str;

        Matcher matcher = PATTERN.matcher(str);
        StringBuffer sb = new StringBuffer();

        while(matcher.find()) {
            // The replacement " " holds no '$' or '\', so appendReplacement copies it literally.
            matcher.appendReplacement(sb, " "); //이모티콘 부분만 공백으로 치환
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

	/**
	 * This renders the right half of a photo book spread as the cover. It draws the background,
	 * masked photos, icons and the title, in that order.
	 */
	public static final Bitmap getPhotoBookCoverBitmap(Context context, PhotoBook book, PageTemplate aLoadTemplate)
	{
	  Paint lPtsTextPaint;
      PageTemplate.TextFrame mTextFrame = null;
      
      // text type 5 marks the cover title; without one the last text frame is kept
      for (int i = 0; i < aLoadTemplate.mListTextFrame.size() ; i++) {
			mTextFrame = aLoadTemplate.mListTextFrame.get(i);
			if (mTextFrame.mTextType == 5) {
				break;
			}
	}
      

	  // The cover is the right half of the template spread, so the bitmap is half the page width
	  // and every x is shifted left by that half. For example, a 2000 wide template gives a 1000
	  // px bitmap, and a frame at x=1200 lands at 200.
	  float lPageWidth = aLoadTemplate.getPageWidth() / 2.0f;
	  float lPageHeight = aLoadTemplate.getPageHeight();
      
      try {
    	  int nPageWidth = (int)lPageWidth;
    	  int nPageHeight = (int)lPageHeight;

		  Bitmap bitmap = Bitmap.createBitmap(nPageWidth, nPageHeight, Bitmap.Config.ARGB_8888);
		  Canvas noticeCanvas = new Canvas(bitmap);

			String BgImage = String.format("background/%s", aLoadTemplate.getBackgroundImageName());
			if(aLoadTemplate.mIsLocal == 1)
			{
				InputStream bgImg = context.getAssets().open(BgImage);
				Drawable lDrawItem = new BitmapDrawable(bgImg);
				// The background spans the whole spread from -nPageWidth to nPageWidth, so only
				// its right half falls on the canvas.
				lDrawItem.setBounds(-nPageWidth, 0, nPageWidth, nPageHeight);
			    lDrawItem.draw(noticeCanvas);	
			}
			else
			{
				String photoAlbumPath = GlobalConst.THEME_DOWNLOAD_DIR;
				
				photoAlbumPath += BgImage;
				
				try	//get bitmap from local path
				{
					FileInputStream bgImg = new FileInputStream(photoAlbumPath);
					Drawable lDrawItem = new BitmapDrawable(bgImg);
					lDrawItem.setBounds(-nPageWidth, 0, nPageWidth, nPageHeight);
				    lDrawItem.draw(noticeCanvas);	
				}
				catch (FileNotFoundException e)
				{
					// not downloaded yet: fetch the theme resources and retry
					new PageImageDownload(context, book.m_sThemeName, aLoadTemplate.getXmlUrl()).downloadResource();
					
					FileInputStream bgImg = new FileInputStream(photoAlbumPath);
					Drawable lDrawItem = new BitmapDrawable(bgImg);
					lDrawItem.setBounds(-nPageWidth, 0, nPageWidth, nPageHeight);
				    lDrawItem.draw(noticeCanvas);	
				}
			}

			
			
			for (int i = 0; i < aLoadTemplate.mListImageFrame.size(); i++) {
				PageTemplate.ImageFrame lDrawFrame = aLoadTemplate.mListImageFrame
						.get(i);

				float nX = 0, nY = 79, nWidth = 154, nHeight = 153;
				String photoPath = "";
				if (aLoadTemplate.mPhotoList != null
						&& aLoadTemplate.mPhotoList.size() > i)
					photoPath = aLoadTemplate.mPhotoList.get(i).m_strFilePath;

				if (lDrawFrame != null) {
					nX = lDrawFrame.x - lPageWidth;
					nY = lDrawFrame.y;
					nWidth = lDrawFrame.width;
					nHeight = lDrawFrame.height;

					// widen frames near the spine on "S" type covers
					if (getPhotoBookType(book.m_nCoverType).equals("S")) {
						// A frame within 20 of the left edge moves 12 left and grows 12, clamped
						// at 0. With nX=5 and width 100, the frame becomes x=0 and width 112, so
						// its right edge also moves from 105 to 112.
						if (nX < 20) {
							nX = nX - 12;
							nWidth = nWidth + 12;

							if (nX < 0)
								nX = 0;
						}
					}

				}
				
				int left = (int) nX;
				int top  = (int) nY;
				int right = (int) (nX + nWidth); 
				int bottom = (int) (nY + nHeight);

				Bitmap rotateBitmap = null;
				Bitmap draw_bitmap = null;
				
				// crop
				if (lDrawFrame != null) {

					if (aLoadTemplate.mPhotoList.get(i).mIsEdited == false) {

						Resources r = context.getResources();
						rotateBitmap = Utils.getSafeDecodeBitmapAndRotateAndCrop(photoPath, 1024, aLoadTemplate.mPhotoList.get(i).m_nRotation, 1.0f,  nHeight / nWidth);
						
						Drawable lDrawItem = new BitmapDrawable(r, rotateBitmap);

						BitmapDrawable bd = (BitmapDrawable) lDrawItem;
						draw_bitmap = bd.getBitmap();
						
				
					} else {
						PhotoBookFile photoFile = aLoadTemplate.mPhotoList.get(i);

						Bitmap rorateBitmap = Utils.getSafeDecodeBitmapAndRotate(photoPath, 1024, photoFile.m_nRotation);
						// This maps editor units to decoded pixels. If the decoded width is 1024
						// and the shown width (mImageRight - mImageLeft) is 512, the ratio is 2. A
						// photo shifted to mImageLeft=-50 then crops from rect_x=100.
						float imageRatio = (float) rorateBitmap.getWidth() / (photoFile.mImageRight - photoFile.mImageLeft);
						
						int rect_x = (int) (photoFile.mImageLeft * -1.0f * imageRatio);
						int rect_y = (int) (photoFile.mImageTop * -1.0f* imageRatio);
						
						
						int rect_w = (int) (nWidth * imageRatio);
						int rect_h = (int) (nHeight * imageRatio);

						// crop
						if (rect_x < 0)
							rect_x = 0;
						if (rect_y < 0)
							rect_y = 0;
						
						if ((rect_x+rect_w) > rorateBitmap.getWidth())
							rect_w = rorateBitmap.getWidth() - rect_x;
						if ((rect_y+rect_h) > rorateBitmap.getHeight())
							rect_h = rorateBitmap.getHeight() - rect_y;

						draw_bitmap = Bitmap.createBitmap(rorateBitmap, rect_x, rect_y, rect_w, rect_h);

					}
				// for mask
				Paint mPaint = new Paint();
				
				Paint mTransPaint = new Paint();
				mTransPaint.setAntiAlias(true);
				mTransPaint.setFilterBitmap(true);
				mTransPaint.setDither(true);
				mTransPaint.setSubpixelText(true);
				// DST_IN keeps the photo's pixels only where the mask has alpha. The mask is
				// stretched from its own size to the photo's size.
				mTransPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

				mPaint.setAntiAlias(true);
				mPaint.setFilterBitmap(true);
				mPaint.setDither(true);
				mPaint.setSubpixelText(true);

				int nMaskType = aLoadTemplate.mPhotoList.get(i).maskType;
				
				// Mask types 1 to 5 pick a shape; any other value falls back to mask_rect.
				int nResId = R.drawable.mask_rect;
				if(nMaskType==1)
				{
					nResId = R.drawable.mask_ellips;
				}
				else if(nMaskType == 2)
				{
					nResId = R.drawable.mask_star;
				}
				else if(nMaskType == 3)
				{
					nResId = R.drawable.mask_trangle;
				}
				else if(nMaskType == 4)
				{
					nResId = R.drawable.mask_rect2;
				}
				else if(nMaskType == 5)
				{
					nResId = R.drawable.mask_rect3;
				}

				Bitmap maskBitmap = null;
				maskBitmap = ((BitmapDrawable)context.getResources().getDrawable(nResId)).getBitmap();
				
				int imageWidth = maskBitmap.getWidth();
				int imageHeight = maskBitmap.getHeight();
			 
				Rect mPhotoRect = new Rect (0, 0, imageWidth, imageHeight); 
				int bitmapWidth = draw_bitmap.getWidth();
				int bitmapHeight = draw_bitmap.getHeight();

				Rect mMaskRect = new Rect(0, 0, bitmapWidth, bitmapHeight);

				  
				Bitmap resultbitmap = Bitmap.createBitmap(draw_bitmap.getWidth(),
			      draw_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				
				Canvas maskCanvas = new Canvas(resultbitmap);
			    
				// The canvas is cleared first so that areas outside the mask stay transparent on
				// the cover.
				maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			    maskCanvas.drawBitmap(draw_bitmap, 0, 0, null);
			    maskCanvas.drawBitmap(maskBitmap, mPhotoRect, mMaskRect, mTransPaint);
			    
				Drawable lDrawItem = new BitmapDrawable(resultbitmap);

				lDrawItem.setBounds(left, top, right, bottom);

				lDrawItem.draw(noticeCanvas);
				
				// The masked copy in resultbitmap has already been drawn, so the source crop is no
				// longer needed.
				if(draw_bitmap != null ) draw_bitmap.recycle();
			}

			}
			
			 

          lPtsTextPaint = new Paint();
		  lPtsTextPaint.setTypeface(createFontTypeFace(book.m_sFontPath, context));
		  lPtsTextPaint.setStrokeWidth(1);
		  lPtsTextPaint.setTextAlign(Paint.Align.CENTER);
		  lPtsTextPaint.setStyle(Paint.Style.FILL);
		  lPtsTextPaint.setAntiAlias(true);

				for (PageTemplate.IconFrame lDrawIcon : aLoadTemplate.mListIconFrame) {
					int left = 0;
					int top = 0;
					int right = 0;
					int bottom = 0;
					// An icon that fails to load or runs out of memory is logged and skipped, and
					// the remaining icons are still drawn.
					try {
						// set top, left, right, bottom
						left = (int) (lDrawIcon.x - nPageWidth);
						top = (int) lDrawIcon.y;
						right = (int) (lDrawIcon.x + lDrawIcon.width - nPageWidth);
						bottom = (int) (lDrawIcon.y + lDrawIcon.height);

						Drawable iconDrawable;

						// this icon always comes from the bundled assets
						if(lDrawIcon.filename.equals("ico_01_107.png") || aLoadTemplate.mIsLocal == 1)
						{
							InputStream inputStream = context.getAssets().open("background/" + lDrawIcon.filename);
							iconDrawable = new BitmapDrawable(inputStream);
						}
						else
						{
							try
							{
								String photoAlbumPath = GlobalConst.THEME_DOWNLOAD_DIR + "background/" + lDrawIcon.filename;		 
								
								FileInputStream fis = new FileInputStream(photoAlbumPath);
								iconDrawable = new BitmapDrawable(fis);
							}
							catch(FileNotFoundException e)
							{
								new PageImageDownload(context, book.m_sThemeName, aLoadTemplate.getXmlUrl()).downloadResource();
								String photoAlbumPath = GlobalConst.THEME_DOWNLOAD_DIR + "background/" + lDrawIcon.filename;		 
								FileInputStream fis = new FileInputStream(photoAlbumPath);
								iconDrawable = new BitmapDrawable(fis);
							}
						}

						iconDrawable.setBounds(left, top, right, bottom);
						iconDrawable.draw(noticeCanvas);
						
						BitmapDrawable bd = (BitmapDrawable)iconDrawable;
						// Each icon is decoded fresh for this draw, so its bitmap is released
						// right after being drawn onto the cover.
						if(bd.getBitmap() != null ) bd.getBitmap().recycle();
						

					} catch (RuntimeException e) {
						Log.e("Load icon error", lDrawIcon.filename);
						e.printStackTrace();
					} catch (java.lang.Exception e) {
						Log.e("Load icon error", lDrawIcon.filename);
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			
			if (mTextFrame != null) 
			{
				// The wrapped title is written back to the book, so this call changes
				// m_sPhotoBookTitle as a side effect.
				book.m_sPhotoBookTitle = getReLineText(context, book.m_sPhotoBookTitle, mTextFrame.mFontName, Color.rgb(mTextFrame.colorR, mTextFrame.colorG, mTextFrame.colorB),  mTextFrame.mFontSize, mTextFrame.width, mTextFrame.height, mTextFrame.mTextAlign);
				
				Bitmap titleBitmap = getFontTextBitmap(context, book.m_sPhotoBookTitle, mTextFrame.mFontName, Color.rgb(mTextFrame.colorR, mTextFrame.colorG, mTextFrame.colorB), mTextFrame.mFontSize, mTextFrame.width, mTextFrame.height, mTextFrame.mTextAlign);
				
			    noticeCanvas.drawBitmap(titleBitmap, (mTextFrame.x - lPageWidth), mTextFrame.y, lPtsTextPaint);			
			}
	

		// The cover is returned only if every step succeeds. Any exception outside the icon loop
		// makes the method return null.
		return bitmap;
	}
	catch (java.lang.Exception e)
	{
		e.printStackTrace();
	}

	return null;
	}

	/**
	 * This builds a quarter-size calendar preview. It draws the layout background, cropped photos,
	 * low-resolution markers and then the type's shadow.
	 */
	public static Bitmap getNewCalendarPreviewBitmap(Context context, String aLoadTemplate, NewCalPageTemplate template, ArrayList<ImageFile> myImageList, int nCalendarType) {
		float fThumbWidth = (float) (template.getPreviewPageWidth());
		float fThumbHeight = (float) (template.getPreviewPageHeight());
		
		// If either preview dimension is zero, the full page size is used instead.
		if(fThumbWidth==0 || fThumbHeight ==0)
		{
			fThumbWidth = (float) (template.getPageWidth());
			fThumbHeight = (float) (template.getPageHeight());
		}
		
		MyPaint lPtsTextPaint = new MyPaint();
		
		int nImageWidth;
		int nImageHeight;
		int offset_x;
		int offset_y;
		String shadowPath = "";
		
		// Each calendar type enlarges the canvas to leave room for its shadow image. The offsets
		// place the page inside that larger area, in layout units before the quarter scaling.
		switch(nCalendarType){
		case 21:
		case 22:
			shadowPath = "calendar_desk_86_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth + 10);
        	nImageHeight = (int) (fThumbHeight + 65);
        	offset_x = 10;
			offset_y = 25;
			break;
		case 23:
		case 24:
			if(template.mPageType==1 || template.mPageType==9) 
			{
				shadowPath = "calendar_wall_landscape_a_preview_shadow.png";
	        	nImageWidth = (int) (fThumbWidth);
	        	nImageHeight = (int) (fThumbHeight + 15);
	        	offset_x = 0;
				offset_y = 15;		
			}
			else
			{
				shadowPath = "calendar_wall_landscape_b_preview_shadow.png";
	        	nImageWidth = (int) (fThumbWidth);
	        	nImageHeight = (int) (fThumbHeight + 25);
	        	offset_x = 0;
				offset_y = 0;		
			}
			break;
		case 25:
			shadowPath = "calendar_desk_68_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight + 190);
        	offset_x = 0;
			offset_y = 65;
			break;
		case 26:
			shadowPath = "calendar_desk_84_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight + 20);
        	offset_x = 0;
			offset_y = 10;
			break;
		case 27:
			shadowPath = "calendar_wood_86_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight + 40);
        	offset_x = 0;
			offset_y = 5;
			break;
		case 28:
			shadowPath = "calendar_wood_84_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight + 15);
        	offset_x = 0;
			offset_y = 2;
			break;
		case 32:
			shadowPath = "calendar_schedule_86_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight + 10);
        	offset_x = 0;
			offset_y = 10;
			break;
		case 29:
			shadowPath = "calendar_wood_wall_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth + 25);
        	nImageHeight = (int) (fThumbHeight + 130);
        	offset_x = 10;
			offset_y = 130;
			break;
		case 34:
		case 30:
		case 31:
			shadowPath = "calendar_wall_portrait_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight + 30);
        	offset_x = 0;
			offset_y = 30;
			break;
		case 33:		
			shadowPath = "calendar_mini_45_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth + 0);
        	nImageHeight = (int) (fThumbHeight + 30);
        	offset_x = 0;
			offset_y = 15;	
			break;
		default:
			shadowPath = "";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight);
        	offset_x = 0;
			offset_y = 0;
			break;
		}
		
		// the preview is drawn at a quarter of the layout size
		nImageWidth *= 0.25f;
		nImageHeight *= 0.25f;

		Bitmap bitmap = Bitmap.createBitmap(nImageWidth, nImageHeight,
				Bitmap.Config.ARGB_8888);
		Canvas noticeCanvas = new Canvas(bitmap);

		Drawable lDrawItem = null;

		// A missing or unreadable background is ignored, and the preview is still built on a
		// transparent canvas.
		try {
			String backgroundImage = GlobalConst.CALENDAR_LAYOUT_PATH + aLoadTemplate;
			
			FileInputStream fis = new FileInputStream(backgroundImage);

			lDrawItem = new BitmapDrawable(fis);

			lDrawItem.setBounds((int) (offset_x ), (int) (offset_y ),
					(int) (1.0 * fThumbWidth) + offset_x, (int) (1.0 * fThumbHeight) + offset_y);	
			lDrawItem.setBounds((int) (0.25f * offset_x), (int) (0.25f * offset_y), (int) (0.25f * (fThumbWidth+offset_x)), (int) (0.25f * (fThumbHeight+offset_y)));

			lDrawItem.draw(noticeCanvas);
		} catch (Exception e) {

		}
		
		for (int i=0 ;i< myImageList.size();i++) {
			ImageFile mPhotoTemplate= myImageList.get(i);
			
			// photos whose file does not exist are skipped
			if(mPhotoTemplate!=null){
				
				if(mPhotoTemplate.m_bSNS) {
					// This changes the path stored in the list item itself, so each call on the
					// same list appends "_.jpg" again.
					mPhotoTemplate.m_strFilePath = mPhotoTemplate.m_strFilePath +  "_.jpg";
				}
			
					File imagefile = new File(mPhotoTemplate.m_strFilePath);
					if(!imagefile.exists())
						continue;
					
					// Frames are matched to photos by index, so mListImageFrame needs at least as
					// many entries as myImageList.
					NewCalPageTemplate.ImageFrame lDrawFrame = template.mListImageFrame.get(i);
	
					Bitmap cropBitmap = null;
		
					mPhotoTemplate.setInitRotationAndImageSize();
					mPhotoTemplate.setCropRect(lDrawFrame.width, lDrawFrame.height);
					// crop
					if(imagefile != null) {
					
						Bitmap rorateBitmap = Utils.getSafeDecodeBitmapAndRotate(mPhotoTemplate.m_strFilePath, 256,mPhotoTemplate.m_nRotation);
						if (rorateBitmap != null) {
							int rect_x, rect_y, rect_w, rect_h;
							
							//crop
							float fRatio = 1.0f;
							// This scales the crop rect from getRWidth() units to the decoded
							// bitmap, which is limited to 256. With an RWidth of 2048 and a
							// decoded width of 256, the ratio is 0.125, so a crop left of 400
							// becomes 50.
							fRatio = (float) rorateBitmap.getWidth()/ (float)mPhotoTemplate.getRWidth();
							
							rect_x =(int) (mPhotoTemplate.mCropLeft * fRatio);
							rect_y = (int) (mPhotoTemplate.mCropTop* fRatio);
							rect_w = (int) ((mPhotoTemplate.mCropRight-mPhotoTemplate.mCropLeft) * fRatio);
							rect_h = (int) ((mPhotoTemplate.mCropBottom-mPhotoTemplate.mCropTop)* fRatio);
	
							// crop
							if (rect_x < 0)
								rect_x = 0;
							if (rect_y < 0)
								rect_y = 0;
	
							if ((rect_x + rect_w) > rorateBitmap
									.getWidth())
								rect_w = rorateBitmap.getWidth() - rect_x;
							if ((rect_y + rect_h) > rorateBitmap
									.getHeight())
								rect_h = rorateBitmap.getHeight()- rect_y;
								
								// After clamping, a zero size would make createBitmap throw, so
								// the photo is skipped instead.
								if(rect_w == 0 || rect_h == 0)
									continue;
	
							cropBitmap = Bitmap.createBitmap(rect_w,
									rect_h, Bitmap.Config.ARGB_8888);
							Canvas mResultCanvas = new Canvas(
									cropBitmap);
	
							if (rorateBitmap != null) {
								mResultCanvas.drawBitmap(rorateBitmap, 
										 new Rect (rect_x, rect_y, rect_x+rect_w, rect_y+rect_h),
										 new Rect (0, 0, rect_w, rect_h),
										 lPtsTextPaint);
								rorateBitmap.recycle();
							}
						} else {
							// nothing is drawn for a photo that could not be decoded
							continue;
						}
					} // imagefile != null
	
					int left = (int) lDrawFrame.x;
					int top = (int) lDrawFrame.y;
					int right = (int) (lDrawFrame.x + lDrawFrame.width);
					int bottom = (int) (lDrawFrame.y + lDrawFrame.height);
	
					// Only left and top are clamped, so a frame that extends past the page still
					// draws up to its right and bottom edges.
					if (left < 0)
						left = 0;
					if (top < 0)
						top = 0;
	
					if (cropBitmap != null) {
						lDrawItem = new BitmapDrawable(cropBitmap);
	
						lDrawItem.setBounds((int)((left+offset_x) * 0.25f), (int)((top+offset_y)  * 0.25f),
								(int)((right+offset_x) * 0.25f), (int)((bottom+offset_y) * 0.25f));
						lDrawItem.draw(noticeCanvas);
						cropBitmap.recycle();
					}
	
					// warning icon for low resolution photos
					InputStream lowStream;
					if(mPhotoTemplate!=null && mPhotoTemplate.mIsLow) {
						try {
							AssetManager assets = context.getAssets();

							lowStream = new BufferedInputStream(assets.open("utils/low_dimension_alert.png"));
							Drawable lDrawItem2 = new BitmapDrawable(lowStream);
							lowStream.close();
							lowStream = new BufferedInputStream(assets.open("utils/low_dimension_alert.png"));
							Bitmap lowBitmap = BitmapFactory.decodeStream(lowStream);
							lowStream.close();

							if(lowBitmap!=null) {
								// A 150x150 warning icon is centred on the frame in layout units
								// and then quartered like everything else. A frame from 0 to 400
								// gives cx=125, with bounds from 125 to 275.
								int cx = left + (right - left) / 2 - 75;
								int cy = top + (bottom - top) / 2 - 75;
								lDrawItem2.setBounds((int) ((cx + offset_x) * 0.25f), (int) ((cy + offset_y) * 0.25f),
										(int) ((cx + 150 + offset_x) * 0.25f), (int) ((cy + 150 + offset_y) * 0.25f));
								lDrawItem2.draw(noticeCanvas);

								lowBitmap.recycle();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
	
					}
			}
		}
		
		InputStream shadowStream;

		try {
			// The shadow is drawn last over the page and photos, stretched across the whole
			// enlarged canvas.
			shadowStream = context.getAssets().open("calendar/shadow/" + shadowPath);
			Drawable lDrawItem2 = new BitmapDrawable(shadowStream);
			
			lDrawItem2.setBounds(0, 0, nImageWidth, nImageHeight);
			lDrawItem2.draw(noticeCanvas);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;

	}

	public static Bitmap getNewCalendars8PreviewBitmap(Context context, String strCalendarId, NewCalPageTemplate pageTemplate, ArrayList<ImageFile> listImages, int step, boolean showGridIcon) {
		float scale = 0.25f;
		float pageWidth = pageTemplate.getPreviewPageWidth();
		float pageHeight = pageTemplate.getPreviewPageHeight();
		
		// A template with no preview size falls back to its full page size.
		if(pageWidth == 0 || pageHeight == 0) {
			pageWidth = pageTemplate.getPageWidth();
			pageHeight = pageTemplate.getPageHeight();
		}

		MyPaint p = new MyPaint();		
		
		int shadowHeight = 130, shadowWidth = 0, shadowLeftMargin = 0, shadowTopMargin = 15;
		
		// Pick the shadow image and its margins for the calendar step
		String shadowFilename;
		// Each step sets how far the canvas grows for its shadow and where the page sits inside
		// it. Steps not listed here get no extra height or offset.
		if(step == 21 || step == 22) {
			shadowFilename = "calendar_desk_86_preview_shadow.png";
			shadowHeight = 65;
			shadowTopMargin = 25;
			shadowWidth = 10;
			shadowLeftMargin = 10;
		}
		else if(step == 26) {
			shadowFilename = "calendar_desk_84_preview_shadow.png";
			shadowHeight = 20;
			shadowTopMargin = 10;
		}
		else if(step == 27) {
			shadowFilename = "calendar_wood_86_preview_shadow.png";
			shadowHeight = 40;
			shadowTopMargin = 5;
		}
		else if(step == 28) {
			shadowFilename = "calendar_wood_84_preview_shadow.png";
			shadowHeight = 15;
			shadowTopMargin = 2;
		}
		else if(step == 32) {
			shadowFilename = "calendar_schedule_86_preview_shadow.png";
			shadowHeight = 10;
			shadowTopMargin = 10;
		}
		else if(step == 23 || step == 24) {				
			// Wall landscape templates use shadow "a" for page types 1 and 9 and shadow "b" for
			// the rest.
			if(pageTemplate.mPageType == 1 || pageTemplate.mPageType == 9) {
				shadowFilename = "calendar_wall_landscape_a_preview_shadow.png";
				shadowHeight = 15;	
			}
			else {
				shadowFilename = "calendar_wall_landscape_b_preview_shadow.png";
				shadowHeight = 25;	
				shadowTopMargin = 0;
			}
		}
		else if(step == 25) {
			shadowFilename = "calendar_desk_68_preview_shadow.png";
			shadowHeight = 190;
			shadowTopMargin = 65;
		}
		else if(step == 30 || step == 31 || step == 34) {
			shadowFilename = "calendar_wall_portrait_preview_shadow.png";
			shadowHeight = 30;
			shadowTopMargin = 30;
		}
		else if(step == 29) {
			// Step 29 keeps the default shadowHeight of 130.
			shadowFilename = "calendar_wood_wall_preview_shadow.png";		
			shadowTopMargin = 130;
			shadowWidth = 25;
			shadowLeftMargin = 10;
		}
		else if(step == 33) {
			shadowFilename = "calendar_mini_45_preview_shadow.png";		
			shadowHeight = 30;
		}
		else {
			shadowFilename = "";
			shadowHeight = 0;
			shadowTopMargin = 0;
		}
		
		// The canvas grows by the shadow margins so the page can sit offset inside it. Example:
		// pageWidth 1000 and shadowWidth 10 at scale 0.25 give a preview 252 pixels wide.
		int previewWidth = (int) ((pageWidth+shadowWidth)*scale);
		int previewHeight = (int) ((pageHeight+shadowHeight)*scale);
		Bitmap overall = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overall);
		
		try {
			Drawable drawable;
			String backgroundFilename = pageTemplate.getBackgroundImageName();
			FileInputStream f_input = new FileInputStream(GlobalConst.CALENDAR_BACKGROUND_PATH + backgroundFilename);
			drawable = new BitmapDrawable(f_input);
			// The background fills the page area only, offset by the shadow margins. A missing
			// background file leaves that area transparent.
			drawable.setBounds((int)(shadowLeftMargin * scale), (int)(shadowTopMargin * scale), (int)((pageWidth + shadowLeftMargin) * scale), (int)((pageHeight + shadowTopMargin) * scale));
			drawable.draw(canvas);
		} catch (Exception e) {
		}
		//Add images
		for(int i=0;i<listImages.size();i++) {
			ImageFile image = listImages.get(i);
			if(image == null) {
				// An empty slot is filled with a gray placeholder at the frame position, shifted
				// by the shadow margins.
				NewCalPageTemplate.ImageFrame frameRect = pageTemplate.mListImageFrame.get(i);
				Rect rect = new Rect((int)frameRect.x + shadowLeftMargin, (int)frameRect.y + shadowTopMargin, 
						(int)(frameRect.x + frameRect.width) + shadowLeftMargin, 
						(int)(frameRect.y + frameRect.height) + shadowTopMargin);
				
				Drawable drawable = context.getResources().getDrawable(R.drawable.bg_color_gray);
				drawable.setBounds((int)(rect.left * scale), (int)(rect.top* scale),
						(int)(rect.right * scale), (int)(rect.bottom * scale));
				drawable.draw(canvas);				
			}
			else {
				if(image.m_bSNS)
					image.m_strFilePath = image.m_strFilePath+"_.jpg";
				File myfile = new File(image.m_strFilePath);
				if(myfile.exists()) {
					NewCalPageTemplate.ImageFrame frameRect = pageTemplate.mListImageFrame.get(i);
					image.setInitRotationAndImageSize();
					image.setCropRect(frameRect.width, frameRect.height);
					Bitmap bmp = Utils.getSafeDecodeBitmapAndRotate(image.m_strFilePath, 256, image.m_nRotation);
					if(bmp != null) {
						// Crop coordinates are in the units of getRWidth(), so ratio rescales them
						// to the decoded bitmap. Example: RWidth 4000 and a 256-wide bitmap give
						// ratio 0.064, so mCropLeft 1000 becomes x 64.
						float ratio = (float)bmp.getWidth()/image.getRWidth();
						int x = (int)(image.mCropLeft * ratio);					
						int y = (int)(image.mCropTop * ratio);	
						int w = (int)((image.mCropRight-image.mCropLeft) * ratio);					
						int h = (int)((image.mCropBottom-image.mCropTop) * ratio);
						// Clamp the crop to the decoded bitmap so the source rect stays inside it
						// after rounding.
						if(x < 0) x = 0;
						if(y < 0) y = 0;
						if((x+w) > bmp.getWidth()) w = bmp.getWidth()-x;
						if((y+h) > bmp.getHeight()) h = bmp.getHeight()-y;
						// Bitmap.createBitmap throws on a zero width or height, so an empty crop
						// skips this frame.
						if((w == 0)||(h == 0)) continue;
						
						Bitmap dest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						Canvas dest_canvas = new Canvas(dest);
						if(bmp != null) {
							dest_canvas.drawBitmap(bmp, new Rect(x,y,x+w,y+h), new Rect(0, 0, w, h), p);
							bmp.recycle();
						}					
											
						int draw_left = (int) frameRect.x;
						int draw_top = (int) frameRect.y;
						int draw_right = (int) (frameRect.x + frameRect.width);
						int draw_bottom = (int) (frameRect.y + frameRect.height);
						if(draw_left < 0) draw_left = 0;
						if(draw_top < 0 ) draw_top = 0;
						
						if(dest != null) {
							Drawable d = new BitmapDrawable(dest);
							// Page coordinates are shifted by the shadow margins before scaling,
							// the same as the background, so photos line up with it.
							d.setBounds((int)((draw_left + shadowLeftMargin) * scale), (int)((draw_top + shadowTopMargin) * scale), 
									(int)((draw_right + shadowLeftMargin) * scale), (int)((draw_bottom + shadowTopMargin) * scale));
							d.draw(canvas);
							dest.recycle();
						}
						if(image != null && image.mIsLow) {
							try {
								AssetManager assetMgr = context.getAssets();
								
								BufferedInputStream bis = new BufferedInputStream(assetMgr.open("utils/low_dimension_alert.png"));
								Drawable wd = new BitmapDrawable(bis);
								bis.close();
								
								bis = new BufferedInputStream(assetMgr.open("utils/low_dimension_alert.png"));
								Bitmap tmpBmp = BitmapFactory.decodeStream(bis);
								bis.close();
								if(tmpBmp != null) {
									// The alert is a 150 by 150 square in page units, centred on
									// the frame. At scale 0.25 it is drawn about 37 pixels wide.
									int nLeft = draw_left + (draw_right - draw_left) / 2 - 75;
									int nTop = draw_top + (draw_bottom - draw_top) / 2 - 75;
									int nRight = nLeft + 150;
									int nBottom = nTop + 150;
									
									wd.setBounds((int) ((nLeft + shadowLeftMargin) * scale), (int)((nTop + shadowTopMargin) * scale),
											(int) ((nRight + shadowLeftMargin) * scale), (int)((nBottom + shadowTopMargin) * scale));
									wd.draw(canvas);
									tmpBmp.recycle();
								}
							} catch(IOException ioe) {
								ioe.printStackTrace();
							}
						}
					}
				}
			}
		}
		//Add icon to image
		try {
			// Grid icons are drawn after the photos so they sit on top of them.
			for(NewCalPageTemplate.IconFrame iconFrame : pageTemplate.mListGridFrame) {
				try {
					// With showGridIcon false only the icon whose id is "calendar_gridicon" is
					// left out.
					if(!showGridIcon && iconFrame.id.equals("calendar_gridicon"))//Don't show Gridicon
						continue;
					Rect rect = new Rect((int)((iconFrame.x + shadowLeftMargin)*scale), (int)((iconFrame.y + shadowTopMargin)*scale),
											(int)((iconFrame.x + iconFrame.width + shadowLeftMargin)*scale), (int)((iconFrame.y + iconFrame.height + shadowTopMargin)*scale));
					Drawable drawable = null;
					try {
						FileInputStream f_input = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + iconFrame.filename);
						drawable = new BitmapDrawable(f_input);
					} catch(FileNotFoundException e) {
						Log.d("PJSLOG", "file not found");
						// A missing icon file skips that icon alone, and the loop goes on to the
						// next one.
						continue;
					} catch(OutOfMemoryError e) {
						e.printStackTrace();
					}
					drawable.setBounds(rect);
					drawable.draw(canvas);
					// The icon bitmap is used for one draw only, so it is recycled right away.
					if(((BitmapDrawable)drawable).getBitmap() != null)
						((BitmapDrawable)drawable).getBitmap().recycle();
				} catch(Exception e) {
					Log.e("Load icon error","s_" + iconFrame.filename);
					e.printStackTrace();
				}						
			}
	    } catch(Exception e) {}		
		//Add shadow to overall bitmap.
		try { 										 
			String strResFile = "calendar/shadow/" + shadowFilename;
			AssetManager assetMgr = context.getAssets();
			InputStream is = assetMgr.open(strResFile);
			Drawable d = new BitmapDrawable(is);			
			d.setBounds(0, 0, previewWidth, previewHeight);
			d.draw(canvas);			
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}		 	
		
		
		return overall;
	}

	/**
	 * Builds the preview at half scale: photos or gray placeholders, a gray border, and a spine
	 * shadow down the centre.
	 */
	public static Bitmap getDicaBookPreviewBitmap(Context context, String strBookId, DicaBookPageTemplate pageTemplate, ArrayList<ImageFile> listImages, int step, String strColor, String mCurFontColor) {
		// Center shadow resource for the book type
		int imgShadowResID;
		// Page type 1 uses the cover shadow and other types use the inner page shadow. Type "H"
		// selects the hardcover variant.
		if(pageTemplate.mPageType == 1) {			
			if(getDicaBookType(step).equals("H"))
				 imgShadowResID = R.drawable.hardcover_center_shadow;
			else
				 imgShadowResID = R.drawable.softcover_center_shadow;
		} else {
			if(getDicaBookType(step).equals("H"))
				 imgShadowResID = R.drawable.hardpage_center_shadow;
			else
				 imgShadowResID = R.drawable.softpage_center_shadow;
		}		
		float scale = 0.5f;
		float pageWidth = pageTemplate.getPreviewPageWidth();
		float pageHeight = pageTemplate.getPreviewPageHeight();
		if(pageWidth == 0 || pageHeight == 0) {
			pageWidth = pageTemplate.getPageWidth();
			pageHeight = pageTemplate.getPageHeight();
		}
		// Returns null when neither the preview size nor the page size is set, because a
		// zero-sized bitmap cannot be created.
		if((pageWidth == 0)||(pageHeight == 0))
			return null;
		
		MyPaint p = new MyPaint();
		int previewWidth = (int) ((pageWidth)*scale);
		int previewHeight = (int) ((pageHeight)*scale);
		Bitmap overall = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overall);
		
		//Add images
		for(int i=0;i<listImages.size();i++) {
			DicaBookPageTemplate.ImageFrame frameRect = pageTemplate.mListImageFrame.get(i);
			int draw_left = (int) frameRect.x;
			int draw_top = (int) frameRect.y;
			int draw_right = (int) (frameRect.x + frameRect.width);
			int draw_bottom = (int) (frameRect.y + frameRect.height);
			if(draw_left < 0) draw_left = 0;
			if(draw_top < 0 ) draw_top = 0;
			
			ImageFile image = listImages.get(i);			
			if(image == null) {
				MyPaint emptyPaint = new MyPaint();
				emptyPaint.setColor(Color.parseColor("#b3b3b3"));
				canvas.drawRect(draw_left*scale, draw_top*scale, (int)(draw_right*scale), (int)(draw_bottom*scale), emptyPaint);				
			}
			else {
				if(image.m_bSNS)
					image.m_strFilePath = image.m_strFilePath+"_.jpg";
				File myfile = new File(image.m_strFilePath);				
				if(myfile.exists()) {
					image.setInitRotationAndImageSize();
					image.setCropRect(frameRect.width, frameRect.height);
					Bitmap bmp = Utils.getSafeDecodeBitmapAndRotate(image.m_strFilePath, 256, image.m_nRotation);
					if(bmp != null) {
						float ratio = (float)bmp.getWidth()/image.getRWidth();						
						

						int x = (int)(image.mCropLeft * ratio);					
						int y = (int)(image.mCropTop * ratio);	
						int w = (int)((image.mCropRight-image.mCropLeft) * ratio);					
						int h = (int)((image.mCropBottom-image.mCropTop) * ratio);
						if(x < 0) x = 0;
						if(y < 0) y = 0;
						if((x+w) > bmp.getWidth()) w = bmp.getWidth()-x;
						if((y+h) > bmp.getHeight()) h = bmp.getHeight()-y;
						if((w == 0)||(h == 0)) continue;
						
						Bitmap dest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						Canvas dest_canvas = new Canvas(dest);
						if(bmp != null) {
							dest_canvas.drawBitmap(bmp, new Rect(x,y,x+w,y+h), new Rect(0, 0, w, h), p);
							bmp.recycle();
						}
						
						if(dest != null) {
							Drawable d = new BitmapDrawable(dest);							
							d.setBounds((int)(draw_left*scale), (int)(draw_top*scale), (int)(draw_right*scale), (int)(draw_bottom*scale));
							d.draw(canvas);
							dest.recycle();
						}
						
						if(image.mIsLow) {
							try {
								AssetManager assetMgr = context.getAssets();
								
								BufferedInputStream bis = new BufferedInputStream(assetMgr.open("utils/low_dimension_alert.png"));
								Drawable wd = new BitmapDrawable(bis);
								bis.close();
								
								bis = new BufferedInputStream(assetMgr.open("utils/low_dimension_alert.png"));
								Bitmap tmpBmp = BitmapFactory.decodeStream(bis);
								bis.close();
								if(tmpBmp != null) {
									int nLeft = draw_left + (draw_right - draw_left) / 2 - 75;
									int nTop = draw_top + (draw_bottom - draw_top) / 2 - 75;
									int nRight = nLeft + 150;
									int nBottom = nTop + 150;
									
									wd.setBounds((int) (nLeft*scale), (int)(nTop*scale),
											(int) (nRight*scale), (int)(nBottom*scale));
									wd.draw(canvas);
									tmpBmp.recycle();
								}
							} catch(IOException ioe) {
								ioe.printStackTrace();
							}
						}
					}
				}				
			}			
		}
		// Border around the page
		MyPaint linePaint = new MyPaint();
		linePaint.setColor(Color.parseColor("#b3b3b3"));
		linePaint.setStrokeWidth(1);
		// The border is drawn on the canvas edges, after the photos, so it stays visible over
		// images that reach the page edge.
		canvas.drawLine(0,0,overall.getWidth(),0,linePaint);
		canvas.drawLine(overall.getWidth(),0,overall.getWidth(),overall.getHeight(),linePaint);
		canvas.drawLine(0,overall.getHeight(),overall.getWidth(),overall.getHeight(),linePaint);
		canvas.drawLine(0,0,0,overall.getHeight(),linePaint);
		
		// The spine shadow is 5.15% of the preview width and spans the full height, centred.
		// Example: width 1000 gives W 51, drawn from x 474 to 525.
		int W = (int)(overall.getWidth() * 0.0515f);
		int H = overall.getHeight();
		
		// The shadow drawable is stretched to the spine rect and drawn after the border, so it
		// covers the border where they meet.
		Bitmap bmpShadow = BitmapFactory.decodeResource(context.getResources(), imgShadowResID); 
		canvas.drawBitmap(bmpShadow, new Rect(0,0,bmpShadow.getWidth(),bmpShadow.getHeight()), new Rect((overall.getWidth() - W)/2,0,(overall.getWidth() - W)/2 + W,H),p);
		
		bmpShadow.recycle();
										
		return overall;	
	}

    /**
     * Static helpers that render photo book preview bitmaps from a page template, its layout image and
     * the user's photos.
     */
    /** 북프린트 미리보기 이미지 */
    public static Bitmap getPhotoBookPreviewBitmap(Context context, String resourceName,
            NewPhotoBookPageTemplate iTemplateData, ArrayList<ImageFile> iImageFiles, int iPageIndex) {

        // Renders a page preview at a quarter of layout size. It draws the layout image, then each
        // photo cropped to its frame, then an alert icon on low-resolution photos, then a shadow
        // on top. A missing layout, photo or shadow file is skipped rather than failing the whole
        // preview.
        String _strShadowFileName = "";
        String _strPhotoBookType = "";
        
        // 0. 그림자 범위 지정
        int _nShadowLeft = 0;
        int _nShadowRight = 0;
        int _nShadowTop = 0;
        int _nShadowBottom = 0;

        int _nShadowStart = 0;
        int _nShadowEnd = 0;
            
        // 페이지 타입 1: 표지
        if (iTemplateData.mPageType == 1) {
            _nShadowStart = 2;
            _nShadowEnd = 2;

        } else {
            _nShadowStart = 20;
            _nShadowEnd = 10;
        }

        _nShadowLeft = _nShadowStart;
        _nShadowRight = _nShadowStart;
        _nShadowTop = _nShadowEnd;
        _nShadowBottom = _nShadowEnd;

        int _nRectLeft = 0;
        int _nRectTop = 0;
        int _nRectRight = 0;
        int _nRectBottom = 0;

        // 그림자 파일 이름 지정
        _strPhotoBookType = getPhotoBookType(iTemplateData.mProductType);
        // The shadow image depends on three things: hard binding ("H") or soft, cover or page, and
        // square or not. The name is resolved under PHOTOBOOK_SHADOW_PATH in step 3.
        if (_strPhotoBookType.equals("H")) {
            if (iTemplateData.mPageType == 1) {
                if (isPhotoBookSquare(iTemplateData.mProductType)) {
                    _strShadowFileName = "thumb_hard_cover.png";

                } else {
                    _strShadowFileName = "thumb_hard_cover_h.png";
                }

            } else {
                if (isPhotoBookSquare(iTemplateData.mProductType)) {
                    _strShadowFileName = "thumb_hard_page.png";
                } else {
                    _strShadowFileName = "thumb_hard_page_h.png";
                }
            }

        } else {
            if (iTemplateData.mPageType == 1) {
                if (isPhotoBookSquare(iTemplateData.mProductType)) {
                    _strShadowFileName = "thumb_soft_cover.png";
                } else {
                    _strShadowFileName = "thumb_soft_cover_h.png";
                }

            } else {
                if (isPhotoBookSquare(iTemplateData.mProductType)) {
                    _strShadowFileName = "thumb_soft_page.png";
                } else {
                    _strShadowFileName = "thumb_soft_page_h.png";
                }
            }
        }

        // 레이아웃 이미지의 크기
        float _fLayoutWidth = iTemplateData.getPreviewPageWidth();
        float _fLayoutHeight = iTemplateData.getPreviewPageHeight();
        
        // If either preview dimension is 0, both fall back to the page size.
        if (_fLayoutWidth == 0.0f || _fLayoutHeight == 0.0f) {
            _fLayoutWidth = iTemplateData.getPageWidth();
            _fLayoutHeight = iTemplateData.getPageHeight();
        }

        /* bitmap 생성 */
        /*
        arg1 : 실제 넓이 + 오른쪽 그림자 범위 + 왼쪽 그림자 범위 * 0.25
        arg2 : 실제 높이 + 아래쪽 그림자 범위 + 위쪽 그림자 범위 * 0.25
        */
        
        MyPaint _myPaint = new MyPaint();
        
    	// The canvas is the layout size plus the shadow margin on each side, shrunk to a quarter.
    	// For an inner page of 800x600 that is (20+20+800)*0.25 = 210 wide and (10+10+600)*0.25 =
    	// 155 high.
    	int width = (int)((_nShadowLeft + _nShadowRight + _fLayoutWidth) * 0.25f);
    	int height = (int)((_nShadowTop + _nShadowBottom + _fLayoutHeight) * 0.25f);
        Bitmap _bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        Canvas _canvas = new Canvas(_bitmap);
        // (0.25f)를 곱해서 이미지를 줄인다.
        {
            // 1. 레이아웃 삽입
            try {
                // <Layout 파일 설정, Canvas 객체 적용>
                FileInputStream _is = new FileInputStream(GlobalConst.PHOTOBOOK_LAYOUT_PATH + resourceName);
                Drawable _layoutDrawable = new BitmapDrawable(_is);

                _fLayoutWidth *= 0.25f;
                _fLayoutHeight *= 0.25f;

                // -0.25f를 곱한 값임.
                _nRectLeft = (int) (_nShadowLeft * 0.25f);
                _nRectTop = (int) (_nShadowTop * 0.25f);
                _nRectRight = (int)((_nShadowLeft * 0.25f) + _fLayoutWidth);
                _nRectBottom = (int)((_nShadowTop * 0.25f) + _fLayoutHeight);

                _layoutDrawable.setBounds(_nRectLeft, _nRectTop, _nRectRight, _nRectBottom);
                _layoutDrawable.draw(_canvas);

            } catch (FileNotFoundException _fe) {
                // 레이아웃 파일이 없으면 레이아웃 없이 진행한다.
            }

            // 2. 이미지 삽입
            for (int i = 0; i < iImageFiles.size(); i++) {
                ImageFile _imageFile = iImageFiles.get(i);

                if (_imageFile == null) {
                    continue;
                }

                // mListImageFrame must hold at least as many entries as iImageFiles, because image
                // i is always placed in frame i. A null or missing file leaves its frame empty
                // rather than shifting later images.
                NewPhotoBookPageTemplate.ImageFrame _imageFrame = iTemplateData.mListImageFrame.get(i);
                // SNS 이미지는 이미지 파일네임의 변경이 필요하기 때문에 파일의 존재유무를 확인하기위해 사용된다.
                if (true == _imageFile.m_bSNS) {
                    // The suffix is written into the caller's ImageFile, so the changed path
                    // outlives this call, and calling again on the same list appends it once more.
                    _imageFile.m_strFilePath = _imageFile.m_strFilePath + "_.jpg";
                }

                // 해당 경로에 파일이 있다면 이후 프로세스를 진행한다.
                // 그렇지 않을 경우는 다음 이미지를 처리한다.
                if (new File(_imageFile.m_strFilePath).exists() == false) {
                    continue;
                }

                // >>>>> 회전상태를 확인하기 위해서 있음. <<<<<
                if (true) {
                    _imageFile.setInitRotationAndImageSize();
                    _imageFile.setCropRect(_imageFrame.width, _imageFrame.height);
                }

                // -이미지를 디코딩하고 회전을 적용
                Bitmap _test = Utils.getSafeDecodeBitmapAndRotate(
                        _imageFile.m_strFilePath, 256, _imageFile.m_nRotation);

                if (_test != null) {
                    // >>>>> 이미지 보정 Indent Start <<<<<<
                    float _fRate = (float) _test.getWidth() / (float) _imageFile.getRWidth();

                    int _nCropLeft = (int) ((float) _imageFile.mCropLeft * _fRate);
                    int _nCropTop = (int) ((float) _imageFile.mCropTop * _fRate);

                    int _nCropWidth = (int) ((_imageFile.mCropRight - _imageFile.mCropLeft) * _fRate);
                    int _nCropHeight = (int) ((_imageFile.mCropBottom - _imageFile.mCropTop) * _fRate);

                    // Clamping keeps the source rect inside _test, so drawBitmap below never reads
                    // past its edges.
                    if (_nCropLeft < 0) {
                        _nCropLeft = 0;
                    }

                    if (_nCropTop < 0) {
                        _nCropTop = 0;
                    }

                    if (_nCropLeft + _nCropWidth > _test.getWidth()) {
                        _nCropWidth = _test.getWidth() - _nCropLeft;
                    }

                    if (_nCropTop + _nCropHeight > _test.getHeight()) {
                        _nCropHeight = _test.getHeight() - _nCropTop;
                    }

                    // createBitmap rejects a zero width or height, so an empty crop skips this
                    // image.
                    if (_nCropWidth == 0 || _nCropHeight == 0) {
                        continue;
                    }

                    // -회전최종 이미지
                    Bitmap _bitmapForRotate = Bitmap.createBitmap(_nCropWidth, _nCropHeight,
                            Bitmap.Config.ARGB_8888);
                    Canvas _cDrawBitmap = new Canvas(_bitmapForRotate);

                    if (_test != null) {
                        // _test에서 크롭 영역만큼 추출한다.
                        _cDrawBitmap.drawBitmap(
                                _test,
                                new Rect(_nCropLeft, _nCropTop, _nCropLeft + _nCropWidth,
                                        _nCropTop + _nCropHeight),
                                new Rect(0, 0, _nCropWidth, _nCropHeight), _myPaint);

                        // _test is not needed once the crop has been copied. It must be recycled
                        // only after the drawBitmap above.
                        _test.recycle();
                    }
                    // >>>>> 이미지 보정 Indent End <<<<<

                    // -이미지를 배치할 위치 추출
                    int left   = (int) _imageFrame.x;
                    int top    = (int) _imageFrame.y;
                    int right  = (int) (_imageFrame.x + _imageFrame.width);
                    int bottom = (int) (_imageFrame.y + _imageFrame.height);

                    // Only left and top are clamped, while right and bottom keep the frame's far
                    // edge. A frame starting off the page is therefore drawn narrower rather than
                    // moved.
                    if (left < 0) {
                        left = 0;
                    }
                    if (top < 0) {
                        top = 0;
                    }

                    // -이미지 삽입
                    if (_bitmapForRotate != null) {
                        Drawable _drawable = new BitmapDrawable(_bitmapForRotate);
                        _drawable.setBounds((int) ((left + _nShadowLeft) * 0.25f),
                                (int) ((top + _nShadowTop) * 0.25f),
                                (int) ((right + _nShadowLeft) * 0.25f),
                                (int) ((bottom + _nShadowTop) * 0.25f));
                        _drawable.draw(_canvas);

                        _bitmapForRotate.recycle();
                    }

                    if( _imageFile.mIsLow ) {
                    	try {
                    		AssetManager _manager = context.getAssets();
                			BufferedInputStream _stream2 = new BufferedInputStream( _manager.open("utils/low_dimension_alert.png") );
                			Drawable _drawable = new BitmapDrawable(_stream2);
                			_stream2.close();
                			
                			_stream2 = new BufferedInputStream( _manager.open("utils/low_dimension_alert.png") );
                			Bitmap _bmp = BitmapFactory.decodeStream( _stream2 );
                			_stream2.close();
                			if( _bmp != null ) {
                        		// !< 아이콘을 이미지 중앙에 배치한다.
                				left += ((right-left)/2 - (150/2));
                				top  += ((bottom-top)/2 - (150/2));
                				
                				_drawable.setBounds( (int)((left + _nShadowLeft)*0.25f), (int)((top + _nShadowTop)*0.25f),
            						(int)(( (left+150) + _nShadowLeft)*0.25f), (int)(( (top+150) + _nShadowTop)*0.25f));
                				_drawable.draw(_canvas);
                				
                				_bmp.recycle();
                			}
                			
                		} catch (IOException e) {
                			e.printStackTrace();
                		}
                    }
                }
            }

            // 3. 그림자 삽입
            {
                // -파일 경로로부터 Drawable 객체 생성
                Drawable _drawable = Drawable
                        .createFromPath(GlobalConst.PHOTOBOOK_SHADOW_PATH + _strShadowFileName);

                // The shadow is drawn last so it covers the layout and the photos, and its bounds
                // fill the whole bitmap. Without the shadow file the preview has no shadow.
                if (_drawable != null) {
                    _drawable.setBounds(0, 0, width, height);
                    _drawable.draw(_canvas);
                }
            }
        }

        return _bitmap;
    }

    /**
     * Draws the full layout at its own size with no shadow margin. It then cuts out the cover
     * area, centred in the preview page, and shrinks it to 0.25 with a small border for the hard
     * cover shadow. The page type is not checked, so the hard cover shadow is always used.
     */
    public static Bitmap getPhotoBookPreviewHardCoverBitmap(Context context, String resourceName,
            NewPhotoBookPageTemplate iTemplateData, ArrayList<ImageFile> iImageFiles, int iPageIndex,
            float coverWidth, float coverHeight) {

        String _strShadowFileName = "";
        
        // The cover area is centred in the preview page, so each margin is half the difference
        // between preview size and cover size. A preview 1000 wide with a cover 800 wide gives 100
        // on each side.
        float _fMarginLeftRight = (iTemplateData.getPreviewPageWidth() - coverWidth)/2.0f;
        float _fMarginTopBottom = (iTemplateData.getPreviewPageHeight() - coverHeight)/2.0f;
        
        if( isPhotoBookSquare(iTemplateData.mProductType) == true ) {
        	_strShadowFileName = "thumb_hard_cover.png";
        } else {
        	_strShadowFileName = "thumb_hard_cover_h.png";
        }

        int _nRectLeft = 0;
        int _nRectTop = 0;
        int _nRectRight = 0;
        int _nRectBottom = 0;
        
        // 레이아웃 이미지의 크기
        float _fLayoutWidth  = iTemplateData.getPreviewPageWidth();
        float _fLayoutHeight = iTemplateData.getPreviewPageHeight();
        
        if (_fLayoutWidth == 0.0f || _fLayoutHeight == 0.0f) {
            _fLayoutWidth  = iTemplateData.getPageWidth();
            _fLayoutHeight = iTemplateData.getPageHeight();
        }
        
        // With no usable size from either the preview or the page, null is returned before
        // createBitmap is reached.
        if (_fLayoutWidth == 0.0f || _fLayoutHeight == 0.0f) {
            return null;
        }

        /* bitmap 생성 : 레이아웃 실제 크기 */
        
        MyPaint _myPaint = new MyPaint();
        
        int width = (int)_fLayoutWidth;
        int height = (int)_fLayoutHeight;
        
        Bitmap _bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        Canvas _canvas = new Canvas(_bitmap);
        
        {
            // 1. 레이아웃 삽입
            try {
                // <Layout 파일 설정, Canvas 객체 적용>
                FileInputStream _is = new FileInputStream(GlobalConst.PHOTOBOOK_LAYOUT_PATH + resourceName);
                Drawable _layoutDrawable = new BitmapDrawable(_is);

            	_nRectLeft = 0;
            	_nRectTop = 0;
            	_nRectRight = width;
            	_nRectBottom = height;
            	
                _layoutDrawable.setBounds(_nRectLeft, _nRectTop, _nRectRight, _nRectBottom);
                _layoutDrawable.draw(_canvas);

            } catch (FileNotFoundException _fe) {
                // 레이아웃 파일이 없으면 레이아웃 없이 진행한다.
            }

            // 2. 이미지 삽입
            for (int i = 0; i < iImageFiles.size(); i++) {
                ImageFile _imageFile = iImageFiles.get(i);

                if (_imageFile == null) {
                    continue;
                }

                NewPhotoBookPageTemplate.ImageFrame _imageFrame = iTemplateData.mListImageFrame.get(i);
                // SNS 이미지는 이미지 파일네임의 변경이 필요하기 때문에 파일의 존재유무를 확인하기위해 사용된다.
                if (true == _imageFile.m_bSNS) {
                    _imageFile.m_strFilePath = _imageFile.m_strFilePath + "_.jpg";
                }

                // 해당 경로에 파일이 있다면 이후 프로세스를 진행한다.
                // 그렇지 않을 경우는 다음 이미지를 처리한다.
                if (new File(_imageFile.m_strFilePath).exists() == false) {
                    continue;
                }

                // >>>>> 회전상태를 확인하기 위해서 있음. <<<<<
                if (true) {
                    _imageFile.setInitRotationAndImageSize();
                    _imageFile.setCropRect(_imageFrame.width, _imageFrame.height);
                }

                // -이미지를 디코딩하고 회전을 적용
                Bitmap _test = Utils.getSafeDecodeBitmapAndRotate(
                        _imageFile.m_strFilePath, 256, _imageFile.m_nRotation);

                if (_test != null) {
                    // >>>>> 이미지 보정 Indent Start <<<<<<
                    float _fRate = (float) _test.getWidth() / (float) _imageFile.getRWidth();

                    int _nCropLeft = (int) ((float) _imageFile.mCropLeft * _fRate);
                    int _nCropTop = (int) ((float) _imageFile.mCropTop * _fRate);

                    int _nCropWidth = (int) ((_imageFile.mCropRight - _imageFile.mCropLeft) * _fRate);
                    int _nCropHeight = (int) ((_imageFile.mCropBottom - _imageFile.mCropTop) * _fRate);

                    if (_nCropLeft < 0) {
                        _nCropLeft = 0;
                    }

                    if (_nCropTop < 0) {
                        _nCropTop = 0;
                    }

                    if (_nCropLeft + _nCropWidth > _test.getWidth()) {
                        _nCropWidth = _test.getWidth() - _nCropLeft;
                    }

                    if (_nCropTop + _nCropHeight > _test.getHeight()) {
                        _nCropHeight = _test.getHeight() - _nCropTop;
                    }

                    if (_nCropWidth == 0 || _nCropHeight == 0) {
                        continue;
                    }

                    // -회전최종 이미지
                    Bitmap _bitmapForRotate = Bitmap.createBitmap(_nCropWidth, _nCropHeight,
                            Bitmap.Config.ARGB_8888);
                    Canvas _cDrawBitmap = new Canvas(_bitmapForRotate);

                    if (_test != null) {
                        // _test에서 크롭 영역만큼 추출한다.
                        _cDrawBitmap.drawBitmap(
                                _test,
                                new Rect(_nCropLeft, _nCropTop, _nCropLeft + _nCropWidth,
                                        _nCropTop + _nCropHeight),
                                new Rect(0, 0, _nCropWidth, _nCropHeight), _myPaint);

                        _test.recycle();
                    }
                    // >>>>> 이미지 보정 Indent End <<<<<

                    // -이미지를 배치할 위치 추출
                    int left   = (int) _imageFrame.x;
                    int top    = (int) _imageFrame.y;
                    int right  = (int) (_imageFrame.x + _imageFrame.width);
                    int bottom = (int) (_imageFrame.y + _imageFrame.height);

                    if (left < 0) {
                        left = 0;
                    }
                    if (top < 0) {
                        top = 0;
                    }

                    // -이미지 삽입
                    if (_bitmapForRotate != null) {
                        Drawable _drawable = new BitmapDrawable(_bitmapForRotate);
                        
                        // Frames are drawn unscaled at their template coordinates, since this
                        // canvas is the full layout size.
                        _drawable.setBounds( left, top, right, bottom );
                        _drawable.draw(_canvas);

                        _bitmapForRotate.recycle();
                    }

                    if( _imageFile.mIsLow ) {
                    	try {
                    		AssetManager _manager = context.getAssets();
                			BufferedInputStream _stream2 = new BufferedInputStream( _manager.open("utils/low_dimension_alert.png") );
                			Drawable _drawable = new BitmapDrawable(_stream2);
                			_stream2.close();
                			
                			_stream2 = new BufferedInputStream( _manager.open("utils/low_dimension_alert.png") );
                			Bitmap _bmp = BitmapFactory.decodeStream( _stream2 );
                			_stream2.close();
                			if( _bmp != null ) {
                        		// !< 아이콘을 이미지 중앙에 배치한다.
                				left += ((right-left)/2 - (150/2));
                				top  += ((bottom-top)/2 - (150/2));
                				
                				// The icon is 150 units square at full scale, centred on the
                				// clamped frame the same way as in the quarter-scale preview.
                				_drawable.setBounds( left, top, left + 150, top + 150 );
                				_drawable.draw(_canvas);
                				
                				_bmp.recycle();
                			}
                			
                		} catch (IOException e) {
                			e.printStackTrace();
                		}
                    }
                }
            }
        }
        
        /* Board Canvas : 표지 영역만 잘라 (0.25f)를 곱해서 줄인다. */
        {
        	// Leaves 4 units horizontally and 2 vertically on each side of the cover. A 600x800
        	// cover gives (608)*0.25 = 152 by (804)*0.25 = 201. The cover lands in
        	// (1,0)-(151,200), since 4*0.25 = 1 and 2*0.25 truncates to 0.
        	width  = (int)((coverWidth  + 8) * 0.25f);
        	height = (int)((coverHeight + 4) * 0.25f);
        	
        	Bitmap _bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        	
        	Canvas _canvas2 = new Canvas(_bitmap2);
        	
        	// Draw Book Cover
        	if( _bitmap != null ) {
        		_canvas2.drawBitmap(_bitmap,
						new Rect((int)(_fMarginLeftRight), (int)(_fMarginTopBottom), (int)(_fMarginLeftRight+coverWidth), (int)(_fMarginTopBottom+coverHeight) ),
						new Rect((int)(4*0.25f), (int)(2*0.25f), (int)((4 + coverWidth) * 0.25f), (int)((2 + coverHeight) * 0.25f)),
						_myPaint
					);
        		
        		// The full-size page bitmap is only an intermediate step and is recycled once it
        		// has been copied into _bitmap2.
        		_bitmap.recycle();
        	}
        	
        	// 3. 그림자 삽입
        	{
                // -파일 경로로부터 Drawable 객체 생성
                Drawable _drawable = Drawable
                        .createFromPath(GlobalConst.PHOTOBOOK_SHADOW_PATH + _strShadowFileName);

                if (_drawable != null) {
                    // The shadow spans the whole output, border included, and is drawn over the
                    // cover.
                    _drawable.setBounds(0, 0, width, height);
                    _drawable.draw(_canvas2);
                }
            }
        	
        	return _bitmap2;
        }
    }

	public static final Bitmap getInstagramBookCoverBitmap(Context context, InstagramBook book, InstagramBookPageTemplate template)
	{
		float nMargin = 0.0f;
		float templatePageWidth = template.getPageWidth();
		float templatePageHeight = template.getPageHeight();

		float pageWidth = templatePageWidth / 2.0f;
		float pageHeight = templatePageHeight;

		Bitmap pageBitmap;
		Canvas canvas;

		BitmapDrawable drawable;
		try {
			pageBitmap = Bitmap.createBitmap((int)(pageWidth - nMargin), (int)pageHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(pageBitmap);

			//fill background
			String bgImage = String.format("background/%s", template.getBackgroundImageName());
			if(template.mIsLocal == 0)
			{
				InputStream istr = context.getAssets().open(bgImage);
				drawable = new BitmapDrawable(istr);
			}else
			{
				try{
					String strLocalFile = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + bgImage;
					FileInputStream stFile = new FileInputStream (strLocalFile);
					drawable = new BitmapDrawable(stFile);
				}catch (FileNotFoundException e) {
					String szPan = book.m_sThemeName;
					String xmlName = template.getXmlUrl();
					InstagramBookPageImageDownload imageDownload = new InstagramBookPageImageDownload(context, szPan, xmlName);
					imageDownload.downloadResource(context);
					String strLocalFile = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + bgImage;
					FileInputStream stFile = new FileInputStream (strLocalFile);
					drawable = new BitmapDrawable(stFile);
				}

			}

			// The cover is the right half of a two-page spread. The background is drawn across the
			// whole spread starting at -pageWidth, so only its right half lands on this bitmap.
			// For example, a template width of 1200 gives a 600 px page, and the background bounds
			// run from -600 to 600.
			int nLeft = (int)((pageWidth + nMargin) * -1.0f );
			drawable.setBounds(nLeft, 0, (int)(pageWidth - nMargin), (int)pageHeight);
			drawable.draw(canvas);

			for(int i=0; i<template.mListImageFrame.size(); i++)
			{
				InstagramBookPageTemplate.ImageFrame imageFrame = template.mListImageFrame.get(i);
				float widthRatio = 154;
				float heightRatio = 153;
				float left = 98;
				float top = 79;

				if(imageFrame != null)
				{
					// Frame coordinates are in spread space, so subtracting pageWidth moves them
					// onto the cover page.
					left = imageFrame.x - pageWidth;
					top = imageFrame.y;
					widthRatio = imageFrame.width;
					heightRatio = imageFrame.height;

					// Frames near the left edge grow 12 px to the left. The left edge is clamped
					// at 0 but the added width is kept: a left of 5 becomes -7, then 0, with width
					// +12.
					if(left < 20.0f)
					{
						left = left - 12.0f;
						widthRatio = widthRatio + 12.0f;
						if(left < 0.0f)
						{
							left = 0.0f;
						}
					}

				}

				String strFilePath = "";
				if (template.mPhotoList != null && template.mPhotoList.size() > i)
				{
					strFilePath = template.mPhotoList.get(i).m_strFilePath;
				}

				if(imageFrame != null)
				{
					BitmapDrawable source = null;
					Bitmap bitmapSrc = null;
					float fWidthRatio = 1.0f;
					// The crop shape is given as height per unit width; a 154x153 frame gives
					// about 0.994.
					float fHeightRatio = heightRatio / widthRatio;
					if(template.mPhotoList.get(i).mIsEdited == false)
					{
						Resources r = context.getResources();
						Bitmap tmpBitmap = null;

						tmpBitmap = Utils.getSafeDecodeBitmapAndRotateAndCrop(strFilePath, 1024, template.mPhotoList.get(i).m_nRotation, fWidthRatio, fHeightRatio);
						source = new BitmapDrawable(r,tmpBitmap);
						bitmapSrc = source.getBitmap();
					}else
					{

						InstagramBookFile bookFile = template.mPhotoList.get(i);
						Bitmap tmpBitmap = null;

						tmpBitmap = Utils.getSafeDecodeBitmapAndRotate(strFilePath, 1024, bookFile.m_nRotation);

						// For edited photos, fRatio maps the on-screen image rectangle to decoded
						// pixels. The crop offset is the negated image left/top scaled by that
						// ratio.
						float fRatio = tmpBitmap.getWidth() / (bookFile.mImageRight -bookFile.mImageLeft);

						int nOffsetX = (int) (-1.0f * bookFile.mImageLeft * fRatio);
						int nOffsetY = (int) (-1.0f * bookFile.mImageTop * fRatio);
						int nWidth2 = (int)(widthRatio * fRatio);
						int nHeight2 = (int)(fRatio * heightRatio);
						if (nOffsetX < 0)
						{
							nOffsetX = 0;
						}

						if (nOffsetY < 0)
						{
							nOffsetY = 0;
						}

						// The crop is trimmed so that offset plus size stays inside tmpBitmap,
						// because createBitmap throws otherwise.
						if (nOffsetX + nWidth2 > tmpBitmap.getWidth())
						{
							nWidth2 = tmpBitmap.getWidth() - nOffsetX;
						}

						if (nOffsetY + nHeight2 > tmpBitmap.getHeight())
						{
							nHeight2 = tmpBitmap.getHeight() - nOffsetY;
						}

						bitmapSrc = Bitmap.createBitmap(tmpBitmap, nOffsetX, nOffsetY, nWidth2, nHeight2);
					}

					Paint paint = new Paint();
					Paint paint2 = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					paint.setDither(true); paint.setSubpixelText(true);
					// DST_IN keeps the photo only where the mask is opaque, so the mask's alpha
					// gives the frame its shape.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					paint2.setAntiAlias(true);
					paint2.setFilterBitmap(true);
					paint2.setDither(true); paint2.setSubpixelText(true);

					int nResourceId = 0;
					// maskType 0 to 5 selects a mask shape; any other value falls back to the
					// plain rectangle.
					if(template.mPhotoList.get(i).maskType == 0)
					{
						nResourceId = R.drawable.mask_rect;
					}else if(template.mPhotoList.get(i).maskType == 1)
					{
						nResourceId = R.drawable.mask_ellips;
					}else if(template.mPhotoList.get(i).maskType == 2)
					{
						nResourceId = R.drawable.mask_star;
					}else if(template.mPhotoList.get(i).maskType == 3)
					{
						nResourceId = R.drawable.mask_trangle;
					}else if(template.mPhotoList.get(i).maskType == 4)
					{
						nResourceId = R.drawable.mask_rect2;
					}else if(template.mPhotoList.get(i).maskType == 5)
					{
						nResourceId = R.drawable.mask_rect3;
					}else
					{
						nResourceId = R.drawable.mask_rect;
					}

					BitmapDrawable maskDrawable = (BitmapDrawable) context.getResources().getDrawable(nResourceId);
					Bitmap maskBitmap = maskDrawable.getBitmap();
					int widthM = maskBitmap.getWidth();
					int heightM = maskBitmap.getHeight();
					Rect rect1 = new Rect(0,0,widthM,heightM);
					int widthB = bitmapSrc.getWidth();
					int heightB = bitmapSrc.getHeight();
					Rect rect2 = new Rect(0,0,widthB,heightB);
					Bitmap newImage = Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas canvas2 = new Canvas(newImage);
					canvas2.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					canvas2.drawBitmap(bitmapSrc, 0, 0, null);
					// The mask is stretched from its own size to the photo's size, so a mask of
					// any resolution fits.
					canvas2.drawBitmap(maskBitmap, rect1,rect2, paint);

					Drawable drawable_bmp = new BitmapDrawable(newImage);

					drawable_bmp.setBounds((int)left, (int)top, (int)(left + widthRatio), (int)(top + heightRatio));

					drawable_bmp.draw(canvas);

					// The masked pixels were already drawn into newImage and the page, so the
					// source can be released.
					if(bitmapSrc != null)
						bitmapSrc.recycle();
				}


			}


			//draw icons
			Paint textPaint = new Paint();
			Typeface tf = createFontTypeFace(book.m_sFontPath, context);
			textPaint.setTypeface(tf);
			textPaint.setStrokeWidth(1);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setAntiAlias(true);

			for(int i = 0; i < template.mListIconFrame.size(); i++)
			{
				InstagramBookPageTemplate.IconFrame iconFrame = template.mListIconFrame.get(i);

				try{
					int left = (int)((float)iconFrame.x - (int)pageWidth);
					int top = (int)iconFrame.y;
					int right = (int)((float)(iconFrame.x + iconFrame.width) - (int)pageWidth);
					int bottom = (int)(iconFrame.y + iconFrame.height);

					boolean bOnAssets = false;

					// This one icon is always read from assets, even for downloaded themes.
					if(iconFrame.filename.equals("ico_01_107.png") == true)
					{
						bOnAssets = true;
					}

					if(bOnAssets == false && template.mIsLocal != 0)
					{
						try{
							String strLocalFile = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + "icon/" + iconFrame.filename;
							FileInputStream stFile = new FileInputStream (strLocalFile);
							drawable = new BitmapDrawable(stFile);
						}catch (FileNotFoundException e) {
							String szPan = book.m_sThemeName;
							String xmlName = template.getXmlUrl();
							InstagramBookPageImageDownload imageDownload = new InstagramBookPageImageDownload(context, szPan, xmlName);
							imageDownload.downloadResource(context);
							String strLocalFile = GlobalConst.INSTAGRAM_DOWNLOAD_DIR + "icon/" + iconFrame.filename;
							FileInputStream stFile = new FileInputStream (strLocalFile);
							drawable = new BitmapDrawable(stFile);
						}
					}else
					{
						InputStream istr = context.getAssets().open("icon/" + iconFrame.filename);
						drawable = new BitmapDrawable(istr);
					}



					drawable.setBounds(left, top, right, bottom);
					drawable.draw(canvas);
					if(drawable.getBitmap() != null)
						drawable.getBitmap().recycle();

				}catch(java.lang.RuntimeException e){
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				}catch(Exception e)
				{
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				}catch(OutOfMemoryError e)
				{
					e.printStackTrace();
				}

			}



			//draw texts
			for(int i=0; i<template.mListTextFrame.size(); i++)
			{
				InstagramBookPageTemplate.TextFrame textFrame = template.mListTextFrame.get(i);


				//fontsize
				int nFontSize = textFrame.mFontSize;
				// Only text type 5 is drawn on the cover; other text frames are ignored here.
				if(textFrame.mTextType == 5)
				{
					Bitmap fontTextBitmap = getFontStyleTextBitmap(context, textFrame.text, textFrame.mFontName, textFrame.mFontStyle, Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB), nFontSize, textFrame.width, textFrame.height, textFrame.mTextAlign);
					float nTextLeft = textFrame.x - pageWidth;
					canvas.drawBitmap(fontTextBitmap, nTextLeft, textFrame.y, textPaint);
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}

		return pageBitmap;
	}

	public static boolean isUSBMounted(Context context)
	{
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
		String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " desc";
		// The context must be an Activity. True only when the image MediaStore query returns a
		// cursor.
		Cursor cursor = ((Activity) context).getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
		if(cursor == null){
			return false;
		}else
		{
			cursor.close();
			return true;
		}
	}

	public static Typeface createFontTypeFace(String fontName, Context context) {
		Typeface tf = null;

		tf = Typefaces.get(context, fontName);

		return tf;
	}

	/**
	 * Each entry's canonical path must equal the target directory or start with it plus a
	 * separator, so entry names that resolve outside it abort the whole extraction. The appended
	 * separator stops a sibling such as "targetX" from matching "target".
	 */
	public static void unzip(File source, File targetDir) throws IOException {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
				new FileInputStream(source)));
		try {
			ZipEntry ze;
			int count;
			byte[] buffer = new byte[8192];
			String canonicalTarget = targetDir.getCanonicalPath();
			String canonicalTargetPrefix = canonicalTarget.endsWith(File.separator)
					? canonicalTarget : canonicalTarget + File.separator;
			while ((ze = zis.getNextEntry()) != null) {
				File file = new File(targetDir, ze.getName());
				String canonicalFile = file.getCanonicalPath();
				if (!canonicalFile.equals(canonicalTarget)
						&& !canonicalFile.startsWith(canonicalTargetPrefix))
					throw new IOException("Zip entry outside of target directory: " +
							ze.getName());
				// Parent directories are created even when the archive has no directory entries.
				// Existing files are overwritten.
				File dir = ze.isDirectory() ? file : file.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs())
					throw new FileNotFoundException("Failed to ensure directory: " +
							dir.getAbsolutePath());
				if (ze.isDirectory())
					continue;
				FileOutputStream fout = new FileOutputStream(file);
				try {
					while ((count = zis.read(buffer)) != -1)
						fout.write(buffer, 0, count);
				} finally {
					fout.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * The older font table is checked first, then the newer one, then a fixed default name. An
	 * empty name counts as not found.
	 */
	public static String getFontName(Context context, String fontPath){

		String szFontName = "";
		FontDbAdapter dbHelper = new FontDbAdapter(context);
		dbHelper.open();
		szFontName = dbHelper.getFontName(fontPath);
		dbHelper.close();

		if(szFontName.equals(""))
		{
			FontDbNewAdapter dbHelperNew = new FontDbNewAdapter(context);
			dbHelperNew.open();
			szFontName = dbHelperNew.getFontName(fontPath);
			dbHelperNew.close();
		}
		if(szFontName.equals(""))
		{
			szFontName = "나눔고딕";
		}

		return szFontName;
	}

	//------------------------------------------------------------------------------------------------------------------
	/**
	 * 파일로 부터 bitmap을 읽는다.
	 *
	 * @param strImagePath 읽어올 파일 경로
	 * @param nTargetWidth 원하는 넓이(이값보다 크다면, samplesize를 조정해 작은 비트맵을 읽는다.)
	 * @param nTargetHeight 원하는 높이 (이값보다 크다면, samplesize를 조정해 작은 비트맵을 읽는다.)
	 * @return 성공시 비트맵, 실패시 null 리턴
	 */
	public static Bitmap loadImageFromFile(String strImagePath, int nTargetWidth, int nTargetHeight) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bitmap = null;
		FileInputStream in = null;

		//이미지 사이즈를 구해오기 위해 bounds만 읽는다.
		opts.inJustDecodeBounds = true;

		//파일의 존재 여부를 확인한다.
		try {
			File f = new File (strImagePath);
			// A missing file returns null before any decoding.
			if (!f.exists()) {
				return null;
			}

			//먼저 사이즈를 구한다.
			in = new FileInputStream (strImagePath);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//디코딩 옵션에 sample size를 조정해준다.
		int nResizeWidth = opts.outWidth;
		int nResizeHeight = opts.outHeight;

		// Width and height are halved alternately, and the loop stops as soon as either fits its
		// target, so the decoded image may be up to twice the target. For example, 4000x3000 with
		// a 1000x1000 target gives a sample size of 2, which decodes at 2000x1500. If the bounds
		// were never read, outWidth halves to 0 and the sample size stays 1.
		int nSampleSize = 1;
		while (true) {
			nResizeWidth /= 2;
			if (nResizeWidth <= nTargetWidth) {
				break;
			}

			nResizeHeight /= 2;
			if (nResizeHeight <= nTargetHeight) {
				break;
			}

			nSampleSize *= 2;
		}

		//이미지 문서를 읽는다.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = nSampleSize;

		try {
			in = new FileInputStream (strImagePath);
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// do nothing
		}

		return bitmap;
	}// end fun

	public final static Bitmap getPhotoFrameBitmap(Context context, PhotoFrameInfo frameInfo, PhotoFrameFile photoFile)
	{
		Bitmap pageBitmap;
		Canvas canvas;

		BitmapDrawable drawable;

		PhotoFrameTemplate template = new PhotoFrameTemplate(context, frameInfo);
		try{
			try {
				pageBitmap = Bitmap.createBitmap((int)template.getPageWidth(), (int)template.getPageHeight(),
						Bitmap.Config.ARGB_8888);
		    } catch (OutOfMemoryError e) {
			    return null;
		    }
			canvas = new Canvas(pageBitmap);
			float mImageLeft = template.mImageLeft;
			float mImageTop = template.mImageTop;
			float mImageWidth = template.mImageWidth;
			float mImageHeight = template.mImageHeight;

			Bitmap b = Utils.getSafeDecodeBitmapAndRotate(photoFile.m_strFilePath, 1000, photoFile.m_nRotation);
			drawable = new BitmapDrawable(b);
			if(photoFile.mIsEdited)
			{
				// Edited photos use their stored rectangle as is.
				drawable.setBounds((int)photoFile.mImageLeft, (int)photoFile.mImageTop, (int)photoFile.mImageRight, (int)photoFile.mImageBottom);
			}else
			{
				// Unedited photos are scaled to cover the image area with aspect kept, centred,
				// and overflowing equally on both sides. For example, a 1000x500 photo in a
				// 400x400 area gets an imgRatio of 1.25, a width of 800 and a left edge shifted
				// 200 px left.
				float imgRatio = (float)b.getHeight() / mImageHeight;
				float frameRatio = (float)b.getWidth() / mImageWidth;
				if(frameRatio > imgRatio)
				{
					float nNewImageWidth = b.getWidth() / imgRatio;
					mImageLeft = mImageLeft - (nNewImageWidth - mImageWidth) / 2.0f;
					mImageWidth = mImageWidth + (nNewImageWidth - mImageWidth);
				}else
				{
					float nNewImageHeight = b.getHeight() / frameRatio;
					mImageTop = mImageTop - (nNewImageHeight - mImageHeight) / 2.0f;
					mImageHeight = mImageHeight + (nNewImageHeight - mImageHeight);
				}

				drawable.setBounds((int)mImageLeft, (int)mImageTop, (int)(mImageLeft + mImageWidth), (int)(mImageTop + mImageHeight));
			}
			drawable.draw(canvas);
			b.recycle();

			// The frame overlay is drawn over the photo. If it cannot be loaded, the photo-only
			// page is still returned.
			try{
				FileInputStream stFile = new FileInputStream (GlobalConst.PRINTFRAME_DOWNLOAD_DIR + frameInfo.getImageName());
				drawable = new BitmapDrawable(stFile);
				Bitmap bitmap = drawable.getBitmap();

				drawable.setBounds(0, 0, (int)template.getPageWidth(), (int)template.getPageHeight());
				drawable.draw(canvas);
				if(bitmap != null)
					bitmap.recycle();
			}catch (Exception e) {
				e.printStackTrace();
				return pageBitmap;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return pageBitmap;
	}

	/**
	 * Composes finished product images off screen from templates and the user's photo files. Each
	 * method returns null when it fails.
	 */
	/**
	 * Draws backgrounds, then photos, then the top layer, at 2.5 times the case coordinates.
	 * Example: a case width of 400 gives 1000 pixels. Only Exception is caught below, so an
	 * OutOfMemoryError after this allocation is not turned into null.
	 */
	public static final Bitmap getPhoneCaseBitmap(Context context,PhoneCaseInfo phoneCaseInfo, ArrayList<PhoneCaseFile> fileList)
	{
		try
		{
			Bitmap resultMap = null;
			try
			{
				resultMap = Bitmap.createBitmap((int) (phoneCaseInfo.wid * 2.5f), (int) (phoneCaseInfo.hei * 2.5f),
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e)
			{
				return null;
			}
			Canvas canvas = new Canvas(resultMap);

			int viewidx = 0;
			for (int i = 0; i < phoneCaseInfo.bgList.size(); i++)
			{
				float x = phoneCaseInfo.bgList.get(viewidx).bgX * 2.5f;
				float y = phoneCaseInfo.bgList.get(viewidx).bgY * 2.5f;
				float wid = phoneCaseInfo.bgList.get(viewidx).bgWid * 2.5f;
				float hei = phoneCaseInfo.bgList.get(viewidx).bgHei * 2.5f;

				Bitmap fileBmp = Utils.getSafeDecodeBitmap(phoneCaseInfo.bgList.get(viewidx).getBgPath(), 1024);
				Drawable myDrawable = new BitmapDrawable(fileBmp);
				float scaley = fileBmp.getHeight() / hei;
				float scalex = fileBmp.getWidth() / wid;
				// 긴부분에 맞게
				if (scalex > scaley)
				{
					// The bitmap is relatively wider than the slot, so it is fitted to the slot
					// height and overflows left and right equally. Example: a 1000x500 bitmap in a
					// 200x200 slot gives scaley 2.5 and a drawn width of 400, so x moves left by
					// 100 and wid becomes 400.
					float fcoor = fileBmp.getWidth() / scaley;
					fcoor = (fcoor - wid) / 2;
					x -= fcoor;
					wid += fcoor * 2;
				} else
				{
					// The bitmap is relatively taller, so it is fitted to the slot width and
					// overflows top and bottom equally, which keeps the slot fully covered.
					float fcoor = fileBmp.getHeight() / scalex;
					fcoor = (fcoor - hei) / 2;
					y -= fcoor;
					hei += fcoor * 2;
				}

				myDrawable.setBounds((int) x, (int) y, (int) (x + wid), (int) (y + hei));
				myDrawable.draw(canvas);

				// The pixels are already copied into resultMap, so the source bitmap can be freed
				// at once to save memory.
				if (fileBmp != null)
					fileBmp.recycle();

				viewidx++;
			}

			for (int i = 0; i < phoneCaseInfo.imgList.size(); i++)
			{
				// 회전,확대,이동에 따라서 찍어준다.
				float x = phoneCaseInfo.imgList.get(i).x * 2.5f;
				float y = phoneCaseInfo.imgList.get(i).y * 2.5f;
				float wid = phoneCaseInfo.imgList.get(i).wid * 2.5f;
				float hei = phoneCaseInfo.imgList.get(i).hei * 2.5f;

				Drawable myDrawable = null;
				Bitmap fileBmp = null;
				Bitmap rs = null;
				MyPaint rp = new MyPaint();
				// Image slots without a matching file get the blank drawable, so a shorter
				// fileList still renders every slot.
				if (i < fileList.size())
				{
					if (fileList.get(i).mIsEdited)
					{
						fileBmp = Utils.getSafeDecodeBitmapAndRotate(fileList.get(i).m_strFilePath, 1024, fileList.get(i).m_nRotation);

						float tLeft = fileList.get(i).mImageLeft * 2.5f;
						float tRight = fileList.get(i).mImageRight * 2.5f;
						float oldImageWidth = tRight - tLeft;

						// Bitmap pixels per on-screen image pixel. The edited image edges are
						// stored at screen scale, so the frame size and offset must be mapped
						// through this before cropping.
						float rateimg = fileBmp.getWidth() / oldImageWidth;

						// The image left and top edges relative to the frame, negated, give how
						// far the frame reaches into the image.
						float tLeft_real = -1 * fileList.get(i).mImageLeft * 2.5f;
						float tTop_real = -1 * fileList.get(i).mImageTop * 2.5f;

						float swid = wid * rateimg;
						float shei = hei * rateimg;
						int tLeft_initial_projection = (int) (tLeft_real * rateimg);
						int tTop_initial_projection = (int) (tTop_real * rateimg);

						// The offsets are clamped to zero and the size to the bitmap edges because
						// createBitmap throws when the source rectangle leaves the bitmap.
						if (tLeft_initial_projection < 0)
							tLeft_initial_projection = 0;
						if (tTop_initial_projection < 0)
							tTop_initial_projection = 0;

						if (tLeft_initial_projection + (int) (swid) > fileBmp.getWidth())
						{
							swid = fileBmp.getWidth() - tLeft_initial_projection;
						}

						if (tTop_initial_projection + (int) (shei) > fileBmp.getHeight())
						{
							shei = fileBmp.getHeight() - tTop_initial_projection;
						}

						rs = Bitmap.createBitmap(fileBmp, tLeft_initial_projection, tTop_initial_projection, (int) swid, (int) shei);
						myDrawable = new BitmapDrawable(rs);
						myDrawable.setBounds((int) x, (int) y, (int) (x + wid), (int) (y + hei));
					} else
					{
						// 자동으로 사용할 경우
						rs = Utils.getSafeDecodeBitmapAndRotateAndCrop(fileList.get(i).m_strFilePath, 1024, fileList.get(i).m_nRotation, wid, hei);
						myDrawable = new BitmapDrawable(rs);
						canvas.drawBitmap(rs, new Rect(0, 0, rs.getWidth(), rs.getHeight()), new Rect((int) x, (int) y, (int) (x + wid), (int) (y + hei)), rp);
					}

				} else
				{
					// Transient Drawable 이다
					myDrawable = context.getResources().getDrawable(R.drawable.blank);
					myDrawable.setBounds((int) x, (int) y, (int) (x + wid), (int) (y + hei));
				}

				myDrawable.draw(canvas);

				if (rs != null)
					rs.recycle();
				if (fileBmp != null)
					fileBmp.recycle();
			}

			// 맨꼭대기에있는것
			for (int i = 0; i < phoneCaseInfo.mkList.size(); i++)
			{
				float x = phoneCaseInfo.mkList.get(i).mkX * 2.5f;
				float y = phoneCaseInfo.mkList.get(i).mkY * 2.5f;
				float wid = phoneCaseInfo.mkList.get(i).mkWid * 2.5f;
				float hei = phoneCaseInfo.mkList.get(i).mkHei * 2.5f;

				Bitmap fileBmp = Utils.getSafeDecodeBitmap(phoneCaseInfo.mkList.get(i).getMkPath(), 1000);
				Drawable myDrawable = new BitmapDrawable(fileBmp);
				float scaley = fileBmp.getHeight() / hei;
				float scalex = fileBmp.getWidth() / wid;
				// 긴부분에 맞게
				if (scalex > scaley)
				{
					float fcoor = fileBmp.getWidth() / scaley;
					fcoor = (fcoor - wid) / 2;
					x -= fcoor;
					wid += fcoor * 2;
				} else
				{
					float fcoor = fileBmp.getHeight() / scalex;
					fcoor = (fcoor - hei) / 2;
					y -= fcoor;
					hei += fcoor * 2;
				}

				myDrawable.setBounds((int) x, (int) y, (int) (x + wid), (int) (y + hei));
				myDrawable.draw(canvas);
				if (fileBmp != null)
					fileBmp.recycle();
			}
			return resultMap;
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Draws backgrounds, photos and icons at 2.5 times the product size. With flag 0 the page is
	 * first filled white and the first photo goes in every frame. Otherwise photos map to frames
	 * by index, and frames stop when the photos run out.
	 */
	public static Bitmap getPrintProductBitmap(Context context, int nImageUseFlag, PrintProductPhotoInfo product_info, ArrayList<ImageFile> photoList)
	{
		MyPaint rp = new MyPaint();
		MyPaint rp_fill = new MyPaint();

		try
		{
			Bitmap resultMap = null;
			resultMap = Bitmap.createBitmap((int) (product_info.getWidth() * 2.5f), (int) (product_info.getHeight() * 2.5f), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultMap);

			if (nImageUseFlag == 0)
			{
				rp_fill.setStyle(Paint.Style.FILL);
				rp_fill.setColor(Color.WHITE);
				canvas.drawRect(new RectF(0, 0, (int) (product_info.getWidth() * 2.5f), (int) (product_info.getHeight() * 2.5f)), rp_fill);
			}

			// 배경
			for (int i = 0; i < product_info.getBgArray().size(); i++)
			{
				PrintProductPhotoInfo.BgInfo bginfo = product_info.getBgArray().get(i);

				float x = bginfo.getX() * 2.5f;
				float y = bginfo.getY() * 2.5f;
				float wid = bginfo.getWidth() * 2.5f;
				float hei = bginfo.getHeight() * 2.5f;

				Bitmap fileBmp = Utils.getSafeDecodeBitmap(bginfo.getBgPath(nImageUseFlag), 1024);
				if (fileBmp != null)
				{
					canvas.drawBitmap(fileBmp, new Rect(0, 0, fileBmp.getWidth(), fileBmp.getHeight()), new Rect((int) x, (int) y, (int) (x + wid), (int) (y + hei)),
							rp);

					fileBmp.recycle();
				}
			}

			// 사진
			int nFrameIndex = 0;
			for (int i = 0; i < 1; i++)
			{
				for (nFrameIndex = 0; nFrameIndex < product_info.getFrameArray().size(); nFrameIndex++)
				{
					float x = (product_info.getFrameArray().get(nFrameIndex).getX()) * 2.5f;
					float y = (product_info.getFrameArray().get(nFrameIndex).getY()) * 2.5f;
					float wid = product_info.getFrameArray().get(nFrameIndex).getWidth() * 2.5f;
					float hei = product_info.getFrameArray().get(nFrameIndex).getHeight() * 2.5f;

					ImageFile fInfo = null;
					if (nImageUseFlag == 0)
						fInfo = photoList.get(0);
					else
					{
						if (nFrameIndex < photoList.size())
							fInfo = photoList.get(nFrameIndex);
						else
							break;
					}

					if (fInfo != null)
					{
						String picPath = fInfo.m_strFilePath;
						Bitmap fileBmp = Utils.getSafeDecodeBitmapAndRotate(picPath, 1024, fInfo.getRotation());

						// Crop values are stored in getRWidth units and are mapped into decoded
						// bitmap pixels. Example: RWidth 4000 and a decoded width of 1000 give
						// fScale 0.25, so a crop left of 800 becomes 200.
						float fScale = (float) fileBmp.getWidth() / (float) fInfo.getRWidth();

						int tLeft = (int) (fInfo.mCropLeft * fScale);
						int tTop = (int) (fInfo.mCropTop * fScale);
						int swid = (int) ((fInfo.mCropRight - fInfo.mCropLeft) * fScale);
						int shei = (int) ((fInfo.mCropBottom - fInfo.mCropTop) * fScale);

						if (tLeft < 0)
							tLeft = 0;
						if (tTop < 0)
							tTop = 0;

						// Rounding and the clamps above can push the source rectangle past the
						// decoded bitmap, so it is trimmed to the bitmap edges.
						if (tLeft + swid > fileBmp.getWidth())
							swid = fileBmp.getWidth() - tLeft;

						if (tTop + shei > fileBmp.getHeight())
							shei = fileBmp.getHeight() - tTop;

						if (fileBmp != null)
						{
							canvas.drawBitmap(fileBmp, new Rect(tLeft, tTop, tLeft + swid, tTop + shei), new Rect((int) x, (int) y, (int) (x + wid), (int) (y + hei)), rp);

							fileBmp.recycle();
						}
					}
				}
			}

			// mk
			for (int i = 0; i < product_info.getIconArray().size(); i++)
			{
				float x = product_info.getIconArray().get(i).getX() * 2.5f;
				float y = product_info.getIconArray().get(i).getY() * 2.5f;
				float wid = product_info.getIconArray().get(i).getWidth() * 2.5f;
				float hei = product_info.getIconArray().get(i).getHeight() * 2.5f;

				{
					String iconPath = product_info.getIconArray().get(i).getIconPath(nImageUseFlag);

					Bitmap fileBmp = Utils.getSafeDecodeBitmap(iconPath, 512);

					if (fileBmp != null)
					{
						canvas.drawBitmap(fileBmp, new Rect(0, 0, fileBmp.getWidth(), fileBmp.getHeight()),
								new Rect((int) x, (int) y, (int) (x + wid), (int) (y + hei)), rp);
						fileBmp.recycle();
					}
				}
			}

			return resultMap;

		} catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			return null;
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Draws each photo into its frame, then lays the background image over the page. Frames beyond
	 * fileList are left empty, and photos whose file is missing are skipped.
	 */
	public static Bitmap getNewPhotoFrameBitmap(Context context, PhotoFramePageTemplate temp, ArrayList<ImageFile> fileList, boolean isProjection)
	{
		MyPaint rp = new MyPaint();

		try
		{
			float fLeftBleed = 0.0f;
			float fTopBleed = 0.0f;
			float fRightBleed = 0.0f;
			float fBottomBleed = 0.0f;

			// Bleed enlarges the page only for non-external types. bleed_Value holds the left,
			// right, top and bottom margins in that order.
			if (!isExternalPhotoFrame(temp.mProductType))
			{
				fLeftBleed = (float) ((temp.mMargin.bleed_Value[0]) * 1.0f);
				fRightBleed = (float) ((temp.mMargin.bleed_Value[1]) * 1.0f);
				fTopBleed = (float) ((temp.mMargin.bleed_Value[2]) * 1.0f);
				fBottomBleed = (float) ((temp.mMargin.bleed_Value[3]) * 1.0f);
			}

			float fWidth = (float) ((temp.getPageWidth() + fLeftBleed + fRightBleed) * 1.0f);
			float fHeight = (float) ((temp.getPageHeight() + fTopBleed + fBottomBleed) * 1.0f);

			Bitmap resultMap = Bitmap.createBitmap((int) fWidth, (int) fHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultMap);

			for (int i = 0; i < temp.mListImageFrame.size(); i++)
			{
				// Frame positions are shifted by the left and top bleed so they stay in place on
				// the enlarged page.
				float x = (float) ((temp.mListImageFrame.get(i).x + fLeftBleed) * 1.0f);
				float y = (float) ((temp.mListImageFrame.get(i).y + fTopBleed) * 1.0f);
				float wid = (float) (temp.mListImageFrame.get(i).width * 1.0f);
				float hei = (float) (temp.mListImageFrame.get(i).height * 1.0f);

				if (i >= fileList.size())
					break;

				ImageFile fInfo = null;
				fInfo = fileList.get(i);

				if (fInfo != null)
				{
					if (fInfo.m_bSNS)
					{
						// This changes the caller's ImageFile path in place, and the changed path
						// is the one checked and decoded below.
						fInfo.m_strFilePath += "_" + ".jpg";
					}

					File f = new File(fInfo.m_strFilePath);
					if (!f.exists())
						continue;

					String picPath = fInfo.m_strFilePath;

					// 투영이면 무조건 여백을 채우게 한다.
					if (isExternalPhotoFrame(temp.mProductType) && isProjection == true)
					{
						fInfo.setInitRotationAndImageSize();
						fInfo.setCropRect(temp.mListImageFrame.get(i).width, temp.mListImageFrame.get(i).height);
					}

					Bitmap fileBmp = Utils.getSafeDecodeBitmapAndRotate(picPath, 512, fInfo.getRotation());

					float fScale = (float) fileBmp.getWidth() / (float) fInfo.getRWidth();
					int tLeft = (int) (fInfo.mCropLeft * fScale);
					int tTop = (int) (fInfo.mCropTop * fScale);
					int swid = (int) ((fInfo.mCropRight - fInfo.mCropLeft) * fScale);
					int shei = (int) ((fInfo.mCropBottom - fInfo.mCropTop) * fScale);

					if (tLeft < 0)
						tLeft = 0;
					if (tTop < 0)
						tTop = 0;

					if (tLeft + swid > fileBmp.getWidth())
						swid = fileBmp.getWidth() - tLeft;

					if (tTop + shei > fileBmp.getHeight())
						shei = fileBmp.getHeight() - tTop;

					if (fileBmp != null)
					{
						canvas.drawBitmap(fileBmp, new Rect(tLeft, tTop, tLeft + swid, tTop + shei), new Rect((int) x, (int) y, (int) (x + wid), (int) (y + hei)), rp);
						fileBmp.recycle();
					}
				}
			}

			// The background is drawn after the photos, so it lies on top of them and only its
			// transparent parts let them show.
			Bitmap fileBmp = Utils.getSafeDecodeBitmap(GlobalConst.PHOTOFRAME_LAYOUT_PATH + temp.getBackgroundImageName(), 512);

			if (fileBmp != null)
			{
				canvas.drawBitmap(fileBmp, new Rect(0, 0, fileBmp.getWidth(), fileBmp.getHeight()), new Rect(0, 0, (int) fWidth, (int) fHeight), rp);
				fileBmp.recycle();
			}
			return resultMap;

		} catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Draws background, photos, icons and finally the shadow overlay stretched over the whole
	 * page. Null entries in fileList are drawn as empty grey placeholder boxes.
	 */
	public static Bitmap getCanvasFrameBitmap(Context context, CanvasFramePageTemplate temp, ArrayList<ImageFile> fileList, String shadow, boolean renew)
	{
		// Runs outside the try, so a null shadow throws instead of returning null. The lowered
		// name is used as a file name in the shadow directory.
		shadow = shadow.toLowerCase();	//소문자로 변환
		float fScaleFactor = 1.0f;
		int nImageSize = 1024;
		// Renew renders at a quarter size from smaller decodes. Example: a page width of 4000
		// gives a 1000-pixel-wide result.
		if (renew)
		{
			fScaleFactor = 0.25f;
			nImageSize = 512;
		}

		MyPaint rp = new MyPaint();

		try
		{
			float fLeftBleed = 0.0f;
			float fTopBleed = 0.0f;
			float fRightBleed = 0.0f;
			float fBottomBleed = 0.0f;

			float fWidth = (float) ((temp.getPageWidth() + fLeftBleed + fRightBleed) * fScaleFactor);
			float fHeight = (float) ((temp.getPageHeight() + fTopBleed + fBottomBleed) * fScaleFactor);

			Bitmap resultMap = Bitmap.createBitmap((int) fWidth, (int) fHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultMap);

			float fx = (float) ((fLeftBleed) * fScaleFactor);
			float fy = (float) ((fTopBleed) * fScaleFactor);

			float fWid = (float) (temp.getPageWidth() * fScaleFactor);
			float fHei = (float) (temp.getPageHeight() * fScaleFactor);

			Bitmap fileBmp = Utils.getSafeDecodeBitmap(GlobalConst.CANVAS_BACKGROUND_DIR + temp.getBackgroundImageName(), nImageSize);

			if (fileBmp != null)
			{
				canvas.drawBitmap(fileBmp, new Rect(0, 0, fileBmp.getWidth(), fileBmp.getHeight()), new Rect((int) (fx), (int) (fy), (int) (fx + fWid), (int) (fy + fHei)),
						rp);
				fileBmp.recycle();
			}

			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#b3b3b3"));

			// This fill is opaque and covers the whole page, including the background drawn just
			// above it.
			if (renew)
				canvas.drawRect(0, 0, fWidth, fHeight, paint);

			for (int i = 0; i < temp.mListImageFrame.size(); i++)
			{
				float x = (float) (((temp.mListImageFrame.get(i).x + fLeftBleed) * fScaleFactor));
				float y = (float) (((temp.mListImageFrame.get(i).y + fTopBleed) * fScaleFactor));
				float wid = (float) (temp.mListImageFrame.get(i).width * fScaleFactor);
				float hei = (float) (temp.mListImageFrame.get(i).height * fScaleFactor);

				if (i >= fileList.size())
					break;

				ImageFile fInfo = null;
				fInfo = fileList.get(i);

				if (fInfo == null)
				{
					paint.setColor(Color.parseColor("#b3b3b3"));

					canvas.drawRect((int) x, (int) y, (int) (x + wid), (int) (y + hei), paint);

					paint.setColor(Color.parseColor("#e6e6e6"));

					// The light fill is inset by one pixel on the left and top and two on the
					// right and bottom, which leaves a grey border around the empty frame.
					canvas.drawRect((int) x + 1, (int) y + 1, (int) (x + wid) - 2, (int) (y + hei) - 2, paint);

				} else
					if (fInfo != null)
					{
						if (fInfo.m_bSNS)
						{
							fInfo.m_strFilePath += "_" + ".jpg";
						}
						File f = new File(fInfo.m_strFilePath);
						if (!f.exists())
						{
							continue;
						}

						String picPath = fInfo.m_strFilePath;

						// 투영이면 무조건 여백을 채우게 한다.
						if (renew)
						{
							fInfo.setInitRotationAndImageSize();
							fInfo.setCropRect(temp.mListImageFrame.get(i).width, temp.mListImageFrame.get(i).height);
						}

						fileBmp = Utils.getSafeDecodeBitmapAndRotate(picPath, nImageSize, fInfo.getRotation());

						float fScale = (float) fileBmp.getWidth() / (float) fInfo.getRWidth();
						int tLeft = (int) (fInfo.mCropLeft * fScale);
						int tTop = (int) (fInfo.mCropTop * fScale);
						int swid = (int) ((fInfo.mCropRight - fInfo.mCropLeft) * fScale);
						int shei = (int) ((fInfo.mCropBottom - fInfo.mCropTop) * fScale);

						if (tLeft < 0)
							tLeft = 0;
						if (tTop < 0)
							tTop = 0;

						if (tLeft + swid > fileBmp.getWidth())
							swid = fileBmp.getWidth() - tLeft;

						if (tTop + shei > fileBmp.getHeight())
							shei = fileBmp.getHeight() - tTop;

						if (fileBmp != null)
						{
							canvas.drawBitmap(fileBmp, new Rect(tLeft, tTop, tLeft + swid, tTop + shei), new Rect((int) x, (int) y, (int) (x + wid), (int) (y + hei)), rp);
							fileBmp.recycle();
						}
					}
			}

			for (int i = 0; i < temp.mListIconFrame.size(); i++)
			{

				CanvasFramePageTemplate.IconFrame iconframe = temp.mListIconFrame.get(i);

				float x = (float) (((iconframe.x + fLeftBleed) * fScaleFactor));
				float y = (float) (((iconframe.y + fTopBleed) * fScaleFactor));
				float wid = (float) (iconframe.width * fScaleFactor);
				float hei = (float) (iconframe.height * fScaleFactor);

				fileBmp = Utils.getSafeDecodeBitmap(GlobalConst.CANVAS_ICON_DIR + iconframe.filename, nImageSize);
				if (fileBmp != null)
				{
					canvas.drawBitmap(fileBmp, new Rect(0, 0, fileBmp.getWidth(), fileBmp.getHeight()), new Rect((int) (x), (int) (y), (int) (x + wid), (int) (y + hei)), rp);
					fileBmp.recycle();
				}
			}

			fileBmp = Utils.getSafeDecodeBitmap(GlobalConst.CANVAS_SDHADOW_DIR + shadow, nImageSize);

			if (fileBmp != null)
			{
				canvas.drawBitmap(fileBmp, new Rect(0, 0, fileBmp.getWidth(), fileBmp.getHeight()), new Rect(0, 0, (int) fWidth, (int) fHeight), rp);
				fileBmp.recycle();
			}

			return resultMap;

		} catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * Renders a big-print page into a bitmap from a page template, its
	 * background, icon and shadow images, and the user's photos.
	 */
	public static Bitmap getBigPrintBitmap(int mode, Context context, BigPrintPageTemplate temp,
			ArrayList<ImageFile> mImageFileAddList,
			String shadowName, int printType, int paperType) {
		// Mode 0 renders at quarter scale, and other modes at full scale. Any exception or
		// out-of-memory error is only printed, and the method returns null, so callers must handle
		// null.
		String shadowFileName = shadowName.toLowerCase();
		Bitmap dstBitmap = null;
		try {
			float setLeft;
			float setRight;
			float setTop;
			float setBottom;
			
			// margins around the page, scaled to the paper type
			if (paperType == 0) {
				// Margins are fixed amounts on a reference sheet, scaled to the page size. For
				// example, a landscape page 1492 by 1054 on paperType 0 gets left and right
				// margins of 1492/746*27 = 54 and top and bottom margins of 1054/527*26.5 = 53.
				// Any other paper type has no margins.
				if (temp.getPageWidth() > temp.getPageHeight()) {	// landscape
					setLeft = 27.0f;
					setRight = 27.0f;
					setBottom = 26.5f;
					setTop = 26.5f;

					setLeft = (temp.getPageWidth() / 746.0f) * setLeft;
					setRight = (temp.getPageWidth() / 746.0f) * setRight;
					setTop = (temp.getPageHeight() / 527.0f) * setBottom;
					setBottom = (temp.getPageHeight() / 527.0f) * setBottom;
				} else {		// portrait
					setLeft = 26.5f;
					setRight = 26.5f;
					setBottom = 27.0f;
					setTop = 27.0f;

					setLeft = (temp.getPageWidth() / 527.0f) * setLeft;
					setRight = (temp.getPageWidth() / 527.0f) * setRight;
					setTop = (temp.getPageHeight() / 746.0f) * setBottom;
					setBottom = (temp.getPageHeight() / 746.0f) * setBottom;
				}
			} else if (paperType == 1) {
				if (temp.getPageWidth() > temp.getPageHeight()) {	// landscape
					setLeft = 42.0f;
					setRight = 42.0f;
					setBottom = 41.0f;
					setTop = 41.0f;

					setLeft = (temp.getPageWidth() / 716.0f) * setLeft;
					setRight = (temp.getPageWidth() / 716.0f) * setRight;
					setTop = (temp.getPageHeight() / 506.0f) * setBottom;
					setBottom = (temp.getPageHeight() / 506.0f) * setBottom;
				} else {	// portrait
					setLeft = 41.0f;
					setRight = 41.0f;
					setBottom = 42.0f;
					setTop = 42.0f;

					setLeft = (temp.getPageWidth() / 506.0f) * setLeft;
					setRight = (temp.getPageWidth() / 506.0f) * setRight;
					setTop = (temp.getPageHeight() / 716.0f) * setBottom;
					setBottom = (temp.getPageHeight() / 716.0f) * setBottom;
				}
			} else if (paperType == 2) {
				if (temp.getPageWidth() > temp.getPageHeight()) {	// landscape
					setLeft = 56.0f;
					setRight = 56.0f;
					setBottom = 54.0f;
					setTop = 54.0f;

					setLeft = (temp.getPageWidth() / 688.0f) * setLeft;
					setRight = (temp.getPageWidth() / 688.0f) * setRight;
					setTop = (temp.getPageHeight() / 484.0f) * setBottom;
					setBottom = (temp.getPageHeight() / 484.0f) * setBottom;
				} else {	// portrait
					setLeft = 54.0f;
					setRight = 54.0f;
					setBottom = 56.0f;
					setTop = 56.0f;

					setLeft = (temp.getPageWidth() / 484.0f) * setLeft;
					setRight = (temp.getPageWidth() / 484.0f) * setRight;
					setTop = (temp.getPageHeight() / 688.0f) * setBottom;
					setBottom = (temp.getPageHeight() / 688.0f) * setBottom;
				}
			} else {
				setLeft = 0.0f;
				setRight = 0.0f;
				setTop = 0.0f;
				setBottom = 0.0f;
			}

			String bgFileName = temp.getBackgroundImageName();
			
			float scale = 0.0f;
			float bitmapWidth = 0.0f;
			float bitmapHeight = 0.0f;
			int scaleSize = 0;
			// scaleSize is passed as the decode size to every image load below.
			if ( mode == 0 ) {
				scale = 0.25f;
				// Example: the page above in mode 0 gives a bitmap of (1492+108)*0.25 = 400 by
				// (1054+106)*0.25 = 290. Casting to int truncates any fraction.
				bitmapWidth = (temp.getPageWidth() + setLeft + setRight) * scale;
				bitmapHeight = (temp.getPageHeight() + setTop + setBottom) * scale;
				
				scaleSize = 512;
			}
			else {
				scale = 1.0f;
				bitmapWidth = (temp.getPageWidth() + setLeft + setRight) * scale;
				bitmapHeight = (temp.getPageHeight() + setTop + setBottom) * scale;
				
				scaleSize = 1024;
			}
			int bmpWidthInt = (int) bitmapWidth;
			int bmpHeightInt = (int) bitmapHeight;
			
			dstBitmap = Bitmap.createBitmap(bmpWidthInt, bmpHeightInt, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(dstBitmap);
			
			float rleft = setLeft * scale;
			float rtop = setTop * scale;
			float rwidth = temp.getPageWidth() * scale;
			float rheight = temp.getPageHeight() * scale;
			Bitmap tempBitmap = null;
			MyPaint paint = new MyPaint();
			Rect src;
			Rect dest;
			tempBitmap = Utils.getSafeDecodeBitmap(GlobalConst.BIGPRINT_BACKGROUND_DIR + bgFileName, scaleSize);
			if (tempBitmap != null) {
				src = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
				dest = new Rect((int)rleft, (int)rtop, (int)(rleft + rwidth), (int)(rtop + rheight));
				c.drawBitmap(tempBitmap, src, dest, paint);
				tempBitmap.recycle();
			}
			
			Paint pnt = new Paint();
			int color = Color.parseColor("#b3b3b3");
			pnt.setColor(color);
	        if ( mode == 0 ) {
	        	float left = rleft;
	        	float top = rtop;
	        	float right = rleft + rwidth;
	        	float bottom = rtop + rheight;
				c.drawRect(left, top, right, bottom, pnt);
	        }
		
	        // Layer order depends on loop order. Icons with "low" in their id go beneath the
	        // photos and "high" ones above. An id containing both is drawn twice.
	        for (int i = 0; i < temp.mListIconFrame.size(); i++) {
				BigPrintPageTemplate.IconFrame iconFrame = temp.mListIconFrame.get(i);
				if (iconFrame.id.contains("low")) {		// icons drawn below the photos
					float ux = (iconFrame.x + setLeft) * scale;
					float uy = (iconFrame.y + setTop) * scale;
					float uw = iconFrame.width * scale;
					float uh = iconFrame.height * scale;
					
					tempBitmap = Utils.getSafeDecodeBitmap(GlobalConst.BIGPRINT_ICON_DIR + iconFrame.filename, scaleSize);
					if (tempBitmap != null) {
						src = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
						dest = new Rect((int)ux, (int)uy, (int)(ux + uw), (int)(uy + uh));
						c.drawBitmap(tempBitmap, src, dest, paint);
						tempBitmap.recycle();
					}
				}
			}
	        
	        for (int i = 0; i < temp.mListDecoIconFrame.size(); i++) {
				BigPrintPageTemplate.IconFrame iconFrame = temp.mListDecoIconFrame.get(i);
				if (iconFrame.id.contains("low")) {		// icons drawn below the photos
					float ux = (iconFrame.x + setLeft) * scale;
					float uy = (iconFrame.y + setTop) * scale;
					float uw = iconFrame.width * scale;
					float uh = iconFrame.height * scale;
					
					tempBitmap = Utils.getSafeDecodeBitmap(GlobalConst.BIGPRINT_ICON_DIR + iconFrame.filename, scaleSize);
					if (tempBitmap != null) {
						src = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
						dest = new Rect((int)ux, (int)uy, (int)(ux + uw), (int)(uy + uh));
						c.drawBitmap(tempBitmap, src, dest, paint);
						tempBitmap.recycle();
					}
				}
			}
			
			for (int i = 0; i < temp.mListImageFrame.size(); i++) {
				float ux, uy, uw, uh;
				
				// A frame starting left of the page is clamped to the page edge and loses the
				// hidden part. For example, x -20 and width 200 draw 180 units from the left
				// margin. A frame running past the right edge is cut at the page width. For
				// example, x 1400 and width 200 on a page 1492 wide keep 92.
				if (temp.mListImageFrame.get(i).x < 0) {
					ux = rleft;
					uw = (temp.mListImageFrame.get(i).width + temp.mListImageFrame.get(i).x) * scale;
					if ((temp.mListImageFrame.get(i).width + temp.mListImageFrame.get(i).x) > temp
							.getPageWidth()) {
						uw = temp.getPageWidth() * scale;
					}
				} else {
					ux = (temp.mListImageFrame.get(i).x + setLeft) * scale;
					uw = temp.mListImageFrame.get(i).width * scale;
					if ((temp.mListImageFrame.get(i).width + temp.mListImageFrame.get(i).x) > temp
							.getPageWidth()) {
						uw = (temp.getPageWidth() - temp.mListImageFrame.get(i).x) * scale;
					}
				}
				if (temp.mListImageFrame.get(i).y < 0) {
					uy = rtop;
					uh = (temp.mListImageFrame.get(i).height + temp.mListImageFrame.get(i).y)
							* scale;
					if ((temp.mListImageFrame.get(i).height + temp.mListImageFrame.get(i).y) > temp
							.getPageHeight()) {
						uh = temp.getPageHeight() * scale;
					}
				} else {
					uy = (temp.mListImageFrame.get(i).y + setTop) * scale;
					uh = temp.mListImageFrame.get(i).height * scale;
					if ((temp.mListImageFrame.get(i).height + temp.mListImageFrame.get(i).y) > temp
							.getPageHeight()) {
						uh = (temp.getPageHeight() - temp.mListImageFrame.get(i).y) * scale;
					}
				}

				// Photos are matched to frames by index. Once the photo list runs out, the
				// remaining frames are left undrawn.
				if (i < mImageFileAddList.size()) {
					ImageFile imageFile = mImageFileAddList.get(i);
					if (imageFile == null) {
						if (mode == 0) {
							int colorImgPaste = Color.parseColor("#b3b3b3");
							pnt.setColor(colorImgPaste);
				        	int left = (int) ux;
				        	int top = (int) uy;
				        	int right = (int) (ux + uw);
				        	int bottom = (int) (uy + uh);
							c.drawRect(left, top, right, bottom, pnt);
							
							int colorImgPasteGround = Color.parseColor("#e6e6e6");
							pnt.setColor(colorImgPasteGround);
							// In the preview, an empty slot shows a one-pixel darker border around
							// a lighter fill.
							c.drawRect(left + 1, top + 1, right - 2, bottom - 2, pnt);
							continue;
						} else {
							int colorImgGround = Color.parseColor("#b5b5b5");
							pnt.setColor(colorImgGround);
							c.drawRect((int) ux, (int) uy, (int) (ux + uw), (int) (uy + uh), pnt);
							
							tempBitmap = Utils.getSafeDecodeBitmapFromRes(context, R.drawable.gray_blank_image, 512);
							src = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
							
							// The blank placeholder is drawn as a square with side equal to the
							// shorter frame edge, centred along the longer edge.
							if (uw > uh) {
								ux = ux + ((uw - uh) / 2);
								uw = uh;
							} else if (uw < uh) {
								uy = uy + ((uh - uw) / 2);
							}
							dest = new Rect((int)ux, (int)uy, (int)(ux + uw), (int)(uy + uw));
							
							c.drawBitmap(tempBitmap, src, dest, paint);
							tempBitmap.recycle();
						}
					} else {
						if(imageFile.m_bSNS)
							imageFile.m_strFilePath = imageFile.m_strFilePath + "_.jpg";
						String path = imageFile.m_strFilePath;
						// A missing photo file leaves the frame showing only what was drawn
						// beneath it.
						if (new File(path).exists() == false) {
							continue;
						}

						// Only the preview resets rotation and crop to fit this frame. Other modes
						// use the crop the image file already holds.
						if (mode == 0) {
							imageFile.setInitRotationAndImageSize();
							imageFile.setCropRect(temp.mListImageFrame.get(i).width, temp.mListImageFrame.get(i).height);
						}

						tempBitmap = Utils.getSafeDecodeBitmapAndRotate(path, scaleSize, imageFile.getRotation());
						// Crop edges are kept in the image's own size, so they are rescaled to the
						// decoded bitmap. For example, decoded width 512 and getRWidth 2048 give a
						// rate of 0.25, so a crop left of 400 becomes 100.
						float decodeSizeRate = (float) tempBitmap.getWidth() / imageFile.getRWidth();
						int rcLeft  = (int)(imageFile.mCropLeft * decodeSizeRate);
						int rcTop   = (int)(imageFile.mCropTop * decodeSizeRate);
						int rcWidth = (int)((imageFile.mCropRight - imageFile.mCropLeft) * decodeSizeRate);
						int rcHeight= (int)((imageFile.mCropBottom - imageFile.mCropTop) * decodeSizeRate);
						
						// Clamps the crop rectangle to the decoded bitmap so the source rect stays
						// inside it.
						if (rcLeft < 0)	{rcLeft = 0;}
						if (rcTop  < 0)	{rcTop  = 0;}
						if (rcLeft + rcWidth > tempBitmap.getWidth()) {
							rcWidth = tempBitmap.getWidth() - rcLeft;
						}
						if (rcTop + rcHeight > tempBitmap.getHeight()) {
							rcHeight = tempBitmap.getHeight() - rcTop;
						}
						
						if (tempBitmap != null) {
							src = new Rect(rcLeft, rcTop, rcLeft + rcWidth, rcTop + rcHeight);
							dest = new Rect((int)ux, (int)uy, (int)(ux + uw), (int)(uy + uh));
							c.drawBitmap(tempBitmap, src, dest, paint);
							tempBitmap.recycle();
						}
					}
				} else {
					break;
				}

			}
			
			for (int i = 0; i < temp.mListIconFrame.size(); i++) {
				BigPrintPageTemplate.IconFrame iconFrame = temp.mListIconFrame.get(i);
				if (iconFrame.id.contains("high")) {	// icons drawn above the photos
					float ux = (iconFrame.x + setLeft) * scale;
					float uy = (iconFrame.y + setTop) * scale;
					float uw = iconFrame.width * scale;
					float uh = iconFrame.height * scale;

					tempBitmap = Utils.getSafeDecodeBitmap(GlobalConst.BIGPRINT_ICON_DIR + iconFrame.filename, scaleSize);
					if (tempBitmap != null) {
						src = new Rect(0, 0, tempBitmap.getWidth(),	tempBitmap.getHeight());
						dest = new Rect((int) ux, (int) uy, (int) (ux + uw), (int) (uy + uh));
						c.drawBitmap(tempBitmap, src, dest, paint);
						tempBitmap.recycle();
					}
				}
			}
			
			for (int i = 0; i < temp.mListDecoIconFrame.size(); i++) {
				BigPrintPageTemplate.IconFrame iconFrame = temp.mListDecoIconFrame.get(i);
				if (iconFrame.id.contains("high")) {	// icons drawn above the photos
					float ux = (iconFrame.x + setLeft) * scale;
					float uy = (iconFrame.y + setTop) * scale;
					float uw = iconFrame.width * scale;
					float uh = iconFrame.height * scale;

					tempBitmap = Utils.getSafeDecodeBitmap(GlobalConst.BIGPRINT_ICON_DIR + iconFrame.filename, scaleSize);
					if (tempBitmap != null) {
						src = new Rect(0, 0, tempBitmap.getWidth(),	tempBitmap.getHeight());
						dest = new Rect((int) ux, (int) uy, (int) (ux + uw), (int) (uy + uh));
						c.drawBitmap(tempBitmap, src, dest, paint);
						tempBitmap.recycle();
					}
				}
			}
			
			if ( mode == 1 ) {
				int l = (int)setLeft;
				int t = (int)setTop;
				int w = (int)(bitmapWidth - (setLeft * 2.0f));
				int h = (int)(bitmapHeight - (setTop * 2.0f));
				// Takes the page area out and puts it back at the same place after filling the
				// canvas, so only the margins keep the fill. With scale 1.0 in this mode, the
				// unscaled margins match pixels.
				Bitmap mImg = Bitmap.createBitmap(dstBitmap, l, t, w, h);
				
				int bgColor3 = -1052689;
				c.drawColor(bgColor3);
				Rect src3 = new Rect(0, 0, mImg.getWidth(), mImg.getHeight());
				Rect dest3 = new Rect(
						l, 
						t,
						(int)(bitmapWidth - setLeft), 
						(int)(bitmapHeight - setTop));
				c.drawBitmap(mImg, src3, dest3, paint);
				
				if (mImg != null) {
					mImg.recycle();
				}
			}
			
			// The shadow is stretched over the whole bitmap, margins included, and drawn after the
			// margin fill so it lies on top.
			tempBitmap = Utils.getSafeDecodeBitmap(GlobalConst.BIGPRINT_SHADOW_DIR + shadowFileName, scaleSize);
			if (tempBitmap != null) {
				src = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
				dest = new Rect(0, 0, bmpWidthInt, bmpHeightInt);
				c.drawBitmap(tempBitmap, src, dest, paint);
				tempBitmap.recycle();
			}
			
			// trim the margins off the finished page
			if ( mode == 2 ) {
				if ( printType == 0 || printType == 10 ) {
					// Top and bottom are cut equally because every paper type sets them to the
					// same value.
					int l = (int)setLeft; 
					int t = (int)setTop; 
					int w = (int)(bitmapWidth - setLeft * 2.0f); 
					int h = (int)(bitmapHeight - 2.0f * setTop);
					Bitmap mImg = Bitmap.createBitmap(dstBitmap, l, t, w, h);
					return mImg;
				}
				// Keeps the left and top margins but cuts less from the right and bottom. For
				// paperType 0 landscape 1492 wide, the right margin is 40 against 54 on the left.
				// Paper types outside 0 to 2 keep zero margins.
				if ( printType == 1 ) {
					// narrower margins on the right and bottom
					if ( paperType == 0 ) {
						if (temp.getPageWidth() > temp.getPageHeight()) {	// landscape	
							setRight = (temp.getPageWidth() / 746.0f) * 20.0f;
							setBottom = (temp.getPageHeight() / 527.0f) * 21.0f;
						} else {	// portrait	
							setRight = (temp.getPageWidth() / 527.0f) * 21.0f;
							setBottom = (temp.getPageHeight() / 746.0f) * 21.0f;
						}
					}
					else if (paperType == 1){
						if (temp.getPageWidth() > temp.getPageHeight()) {	// landscape	
							setRight = (temp.getPageWidth() / 716.0f) * 33.0f;
							setBottom = (temp.getPageHeight() / 506.0f) * 31.0f;
						} else {	// portrait	
							setRight = (temp.getPageWidth() / 506.0f) * 31.0f;
							setBottom = (temp.getPageHeight() / 716.0f) * 34.0f;
						}
					}
					else if (paperType == 2){
						if (temp.getPageWidth() > temp.getPageHeight()) {	// landscape	
							setRight = (temp.getPageWidth() / 688.0f) * 44.0f;
							setBottom = (temp.getPageHeight() / 484.0f) * 43.0f;
						} else {	// portrait	
							setRight = (temp.getPageWidth() / 484.0f) * 43.0f;
							setBottom = (temp.getPageHeight() / 688.0f) * 47.0f;
						}
					}
					
					int l = (int)setLeft; 
					int t = (int)setTop; 
					int w = (int)(bitmapWidth - setLeft - setRight); 
					int h = (int)(bitmapHeight - setTop - setBottom);
					Bitmap mImg = Bitmap.createBitmap(dstBitmap, l, t, w, h);
					return mImg;
				}
			}
			
			return dstBitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 *
	 * @param type 0: 작은 크기의 미리보기 이미지, 그 외: 큰 크기의 편집용 이미지
	 * @param pageSize 형식 : 인화용지 가로^인화용지 세로^인화 영역 시작x^인화 영역 시작y^인화 영역 너비^인화 영역 높이 단위는 inch
	 * @param maskImageUrl 마스크 이미지 파일 이름
	 * @return 실패하면 null
	 */
	public static Bitmap getMaskBitmap(int type, Context context, MaskPageTemplate templates, ArrayList<ImageFile> listImages, String pageSize, String maskImageUrl){
		int compressedSize = 512;
		float scale = 0.25f;

		// Preview decodes at 512 with scale 0.25; any other type decodes at 1024 with scale 10.
		if(type != 0)
		{
			compressedSize = 1024;
			scale = 10f;
		}

		// pageSize needs at least six fields; fewer, or a non-number, throws and the method
		// returns null.
		String[] data = pageSize.split("\\^");
		MyPaint myPaint = new MyPaint();

		Bitmap target = null;
		try {
			// Width is data[0] times scale, truncated; 8.5 at scale 10 gives 85 px.
			target = Bitmap.createBitmap((int)(Float.parseFloat(data[0])*scale), (int)(Float.parseFloat(data[1])*scale), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(target);
			float paperWidth = Float.parseFloat(data[0])*scale;
			float paperHeight = Float.parseFloat(data[1])*scale;

			// 마스크 이미지를 인화용지 전체에 그린다.
			Bitmap ai = Utils.getSafeDecodeBitmap(GlobalConst.MASK_DOWNLOAD_DIR + maskImageUrl, compressedSize);
			if ( ai != null )
			{
				canvas.drawBitmap(ai, new Rect(0, 0, ai.getWidth(), ai.getHeight()), new Rect(0, 0, (int)paperWidth, (int)paperHeight), myPaint);
				ai.recycle();
			}

			Paint p = new Paint();
			p.setColor(Color.parseColor("#b3b3b3"));
			// 미리보기에서는 인화용지를 회색으로 덮는다.
			if(type == 0)
			{
				// This fill covers the whole mask drawn above, so the preview never shows the
				// mask.
				canvas.drawRect(0, 0, paperWidth, paperHeight, p);
			}

			for (int i = 0; i < templates.mListImageFrame.size(); i++) {
				MaskPageTemplate.ImageFrame ImageFrame = templates.mListImageFrame.get(i);
				float offset_pageStartY 	= Float.parseFloat(data[2]);
				float offset_pageStartX 	= Float.parseFloat(data[4]);
				float offset_pageHeight 	= Float.parseFloat(data[3]);
				float offset_pageWidth 		= Float.parseFloat(data[5]);

			   	// Maps a frame from template page units into the print area in inches, then into
			   	// pixels; x 50 on page width 100, area width 4, start 0.5 gives 2.5 inches, which
			   	// is 25 px at scale 10.
			   	float curX = (ImageFrame.x / templates.getPageWidth() * Float.parseFloat(data[4]) + Float.parseFloat(data[2])) * scale;
				float curWidth = ImageFrame.width / templates.getPageWidth() * Float.parseFloat(data[4]) * scale;
				float curY = (ImageFrame.y / templates.getPageHeight() * Float.parseFloat(data[5]) + Float.parseFloat(data[3])) * scale;
				float curHeight = ImageFrame.height / templates.getPageHeight() * Float.parseFloat(data[5]) * scale;

				// 다음 이미지가 없으면 빈 공간으로 둡니다.
				if (i < listImages.size()) {
					ImageFile imageFile = listImages.get(i);
					if (imageFile == null) {
						if(type == 0)
						{
							p.setColor(Color.parseColor("#b3b3b3"));
							canvas.drawRect((int)curX, (int)curY, (int)(curX + curWidth), (int)(curY + curHeight), p);
							p.setColor(Color.parseColor("#e6e6e6"));
							canvas.drawRect((int)curX, (int)curY, (int)(curX + curWidth), (int)(curY + curHeight), p);
						}
						else
						{
							p.setColor(Color.parseColor("#b5b5b5"));
							canvas.drawRect((int)curX, (int)curY, (int)(curX + curWidth), (int)(curY + curHeight), p);
							// 빈 공간은 빈 이미지를 그립니다.
							Bitmap gBlank = Utils.getSafeDecodeBitmapFromRes(context, R.drawable.gray_blank_image, 512);
							Rect rSrc = new Rect(0,0,gBlank.getWidth(),gBlank.getHeight());
							// 빈 이미지는 프레임 가운데에 정사각형으로 그린다.
							if(curWidth > curHeight)
							{
								curX += (curWidth - curHeight)/2;
								curWidth = curHeight;
							}
							else
							{
								curY += (curHeight - curWidth)/2;
								curHeight = curWidth;
							}
							Rect rTarget = new Rect((int)curX, (int)curY, (int)(curX + curWidth), (int)(curY + curHeight));
							canvas.drawBitmap(gBlank, rSrc, rTarget, myPaint);
							gBlank.recycle();
						}
					} else {
						// 이미지가 있으면 그 이미지를 그립니다.
						if(imageFile.m_bSNS)
							imageFile.m_strFilePath += "_.jpg";
						File f = new File(imageFile.m_strFilePath);
						if(f.exists())
						{
							// In preview the rotation and crop are reset to fit this frame before
							// decoding, so the crop values read below come from that reset.
							if(type == 0)
							{
								ImageFile img = listImages.get(i);
								img.setInitRotationAndImageSize();
								img.setCropRect(templates.mListImageFrame.get(i).width, templates.mListImageFrame.get(i).height);
							}

							Bitmap bmImage = Utils.getSafeDecodeBitmapAndRotate(imageFile.m_strFilePath, compressedSize, imageFile.getRotation());
							//텍스춰를 이동용 원 이미지로 대응할때 bitmap Rect 값을 구한다.
							float scaleImage = (float)bmImage.getWidth()/(float)imageFile.getRWidth();

							int x = (int) (imageFile.mCropLeft*scaleImage);
							int y = (int) (imageFile.mCropTop*scaleImage);
							int width = (int) ((imageFile.mCropRight-imageFile.mCropLeft)*scaleImage);
							int height = (int) ((imageFile.mCropBottom-imageFile.mCropTop)*scaleImage);

							// Clamps the source rectangle into the bitmap; a negative origin moves
							// to 0 but width and height are not shrunk for it.
							if(x < 0)
								x = 0;
							if(y < 0)
								y = 0;

							if(x + width > bmImage.getWidth())
								width = bmImage.getWidth() - x;
							if(y + height > bmImage.getHeight())
								height = bmImage.getHeight() - y;
							if ( bmImage != null ) {
								canvas.drawBitmap(bmImage, new Rect(x, y, x + width, y + height), new Rect((int)curX, (int)curY, (int)(curX + curWidth), (int)(curY + curHeight)), myPaint);
								bmImage.recycle();
							}
						}
					}
				} else {
					// Frames past the end of listImages keep whatever the mask or gray fill left
					// there.
					break;
				}
			}

			return target;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Reached after OutOfMemoryError or any exception; the partly drawn target is dropped.
		return null;
	}

	public static Bitmap getMaskEditBitmap(int type, Context context, MaskPageTemplate templates, ArrayList<ImageFile> listImages, String pageInfo, String maskImageUrl, String orderType, float tempSafeMargin){
		int compressedSize = 1024;
		String[] data = pageInfo.split("\\^");

		MyPaint myPaint = new MyPaint();

		Bitmap target = null;
		try {
			float pageAreaWidth = Float.parseFloat(data[4]);
			float safetyY = Float.parseFloat(data[1]);
			float safetyXOffset;
			float safetyRightWidth;
			//안전 여백과 도안 결합
			if(orderType.equals("L")) {
				safetyXOffset = Float.parseFloat(data[2]);
				safetyRightWidth = tempSafeMargin;
			} else {
				safetyRightWidth = Float.parseFloat(data[0]) - Float.parseFloat(data[2]) - Float.parseFloat(data[4]);
				safetyXOffset = tempSafeMargin;
			}
			float safetyTempWidth = pageAreaWidth + safetyXOffset + safetyRightWidth;

			// inch 값에 25.4를 곱해 그릴 크기를 정한다.
			float safetyWidth = safetyTempWidth * 25.4f;
			safetyY = safetyY * 25.4f;
			target = Bitmap.createBitmap((int)(safetyWidth), (int)(safetyY), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(target);
			float paperWidth = Float.parseFloat(data[0]) * 25.4f;
			float paperHeight = Float.parseFloat(data[1]) * 25.4f;
			// Both values are fractions of the paper width that pick the horizontal band of the
			// mask; paper 10, data[2] 1 and offset 0.5 give 0.05, and a total width of 9 gives
			// 0.9.
			float maskOriginOffset = ((Float.parseFloat(data[2]) - safetyXOffset) / Float.parseFloat(data[0])) ;
			float maskWidth =  safetyTempWidth/Float.parseFloat(data[0]);

			// 마스크 이미지에서 안전 여백을 포함한 영역만 잘라 그린다.
			Bitmap ai = Utils.getSafeDecodeBitmap(GlobalConst.MASK_DOWNLOAD_DIR + maskImageUrl, compressedSize);
			if ( ai != null )
			{
				canvas.drawBitmap(ai, new Rect((int)(ai.getWidth()*maskOriginOffset), 0, (int)(ai.getWidth() * maskWidth + ai.getWidth() * maskOriginOffset), ai.getHeight()), new Rect(0, 0, (int)safetyWidth, (int)safetyY), myPaint);
				ai.recycle();
			}

			Paint p = new Paint();
			p.setColor(Color.parseColor("#b3b3b3"));
			if(type == 0)
			{
				canvas.drawRect(0, 0, paperWidth, paperHeight, p);
			}

			for (int i = 0; i < templates.mListImageFrame.size(); i++) {
				MaskPageTemplate.ImageFrame ImageFrame = templates.mListImageFrame.get(i);

				// curX leaves out data[2] here; safetyXOffset is added only just before drawing,
				// while curY still includes data[3].
				float curX = ImageFrame.x / templates.getPageWidth() * Float.parseFloat(data[4]) * 25.4f;
				float curWidth = ImageFrame.width / templates.getPageWidth() * Float.parseFloat(data[4]) * 25.4f;
				float curY = (ImageFrame.y / templates.getPageHeight() * Float.parseFloat(data[5]) + Float.parseFloat(data[3])) * 25.4f;
				float curHeight = ImageFrame.height / templates.getPageHeight() * Float.parseFloat(data[5]) * 25.4f;

				// 다음 이미지가 없으면 빈 공간으로 둡니다.
				if (i < listImages.size()) {
					ImageFile imageFile = listImages.get(i);
					if (imageFile == null) {
						if(type == 0)
						{
							p.setColor(Color.parseColor("#b3b3b3"));
							int left = (int)(curX);
							int top = (int)(curY);
							int right = (int)(curX + curWidth);
							int bottom = (int)(curY + curHeight);
							canvas.drawRect(left, top, right, bottom, p);
							p.setColor(Color.parseColor("#e6e6e6"));
							// Insets 1 px on the left and top and 2 px on the right and bottom,
							// leaving a #b3b3b3 border.
							canvas.drawRect(left + 1, top + 1, right - 2, bottom - 2, p);
						}
						else
						{
							p.setColor(Color.parseColor("#b5b5b5"));
							curX += safetyXOffset * 25.4f;
							int left = (int)(curX);
							int top = (int)(curY);
							int right = (int)(curX + curWidth);
							int bottom = (int)(curY + curHeight);

							canvas.drawRect(left, top, right, bottom, p);
							// 빈 공간은 빈 이미지를 그립니다.
							Bitmap gBlank = Utils.getSafeDecodeBitmapFromRes(context, R.drawable.gray_blank_image, 512);
							Rect rSrc = new Rect(0,0,gBlank.getWidth(),gBlank.getHeight());
							Rect rTarget = new Rect(left, top, right, bottom);
							canvas.drawBitmap(gBlank, rSrc, rTarget, myPaint);
							gBlank.recycle();
						}
					} else {
						// 이미지가 있으면 그 이미지를 그립니다.
						if(imageFile.m_bSNS)
							imageFile.m_strFilePath += "_.jpg";
						File f = new File(imageFile.m_strFilePath);
						if(f.exists())
						{
							if(type == 0)
							{
								ImageFile img = listImages.get(i);
								img.setInitRotationAndImageSize();
								img.setCropRect(templates.mListImageFrame.get(i).width, templates.mListImageFrame.get(i).height);
							}

							Bitmap bmImage = Utils.getSafeDecodeBitmapAndRotate(imageFile.m_strFilePath, compressedSize, imageFile.getRotation());
							//텍스춰를 이동용 원 이미지로 대응할때 bitmap Rect 값을 구한다.
							float scaleImage = (float)bmImage.getWidth()/(float)imageFile.getRWidth();

							int x = (int) (imageFile.mCropLeft*scaleImage);
							int y = (int) (imageFile.mCropTop*scaleImage);
							int width = (int) ((imageFile.mCropRight-imageFile.mCropLeft)*scaleImage);
							int height = (int) ((imageFile.mCropBottom-imageFile.mCropTop)*scaleImage);

							if(x < 0)
								x = 0;
							if(y < 0)
								y = 0;

							if(x + width > bmImage.getWidth())
								width = bmImage.getWidth() - x;
							if(y + height > bmImage.getHeight())
								height = bmImage.getHeight() - y;
							if ( bmImage != null ) {
								curX += safetyXOffset * 25.4f;
								canvas.drawBitmap(bmImage, new Rect(x, y, x + width, y + height), new Rect((int) (curX), (int) (curY), (int) (curX + curWidth), (int) (curY + curHeight)), myPaint);
								bmImage.recycle();
							}
						}
					}
				} else {
					break;
				}
			}
			for (int i = 0; i < templates.mListIconFrame.size(); i++) {
				MaskPageTemplate.IconFrame iconFrame = templates.mListIconFrame.get(i);
				// Only icons whose id contains "high" are drawn, and their coordinates are taken
				// as inches on the target, not scaled by the template page.
				if (iconFrame.id.contains("high")) {
					float curX = iconFrame.x * 25.4f;
					float curY = iconFrame.y * 25.4f;
					float curWidth = iconFrame.width * 25.4f;
					float curHeight = iconFrame.height * 25.4f;
					Bitmap icon = Utils.getSafeDecodeBitmap(GlobalConst.ALUMINUM_ICON_DIR + iconFrame.filename, compressedSize);
					if (icon != null) {
						canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), new Rect((int) (curX), (int) (curY), (int) (curX + curWidth), (int) (curY + curHeight)), myPaint);
						icon.recycle();
					}
				}
			}

			return target;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Reached after OutOfMemoryError or any exception; the partly drawn target is dropped.
		return null;
	}

	/**
	 * Renders an aluminum print page with its background, icons, photos and shadow. checkSize 0 is
	 * the preview at 0.25 scale with images decoded near 512; any other value is full size at
	 * scale 1 with decoding near 1024. Returns null if an OutOfMemoryError or exception occurs.
	 */
	public static Bitmap getAluminumBitmap(int checkSize, Context context, AluminumPageTemplate pageTemplate, ArrayList<ImageFile> listImageFile, String format, String paperType) {

		// checkSize : 0은 미리보기용, 1은 full size.
		// nBackSize : 배경 이미지를 불러올 사이즈.
		// fScale : full size로 만들기 위해 좌표를 키울 스케일링 값.
		
		format = format.toLowerCase();
		
		float fScale;
		int nBackSize;
		if (checkSize == 0) {
			fScale = 0.25f;
			nBackSize = 512;
		} else {
			fScale = 1f;
			nBackSize = 1024;
		}

		MyPaint paint = new MyPaint();

		try {
			float marginLeft = 0, marginRight = 0, marginTop = 0, marginBottom = 0;
			// The margin is the page size divided by a base size, times a fixed margin. Example:
			// an A1 landscape page 1616 wide gives 1616 / 808 * 6 = 12 on the left and on the
			// right.
			if (paperType.equals("A1")) {
				if (pageTemplate.getPageWidth() > pageTemplate.getPageHeight()) {
					marginLeft = ((float) pageTemplate.getPageWidth() / 808f * 6f);
					marginRight = ((float) pageTemplate.getPageWidth() / 808f) * 6f;
					marginTop = ((float) pageTemplate.getPageHeight() / 568f) * 6f;
					marginBottom = ((float) pageTemplate.getPageHeight() / 568f) * 6f;
				} else {
					marginLeft = ((float) pageTemplate.getPageWidth() / 568f * 6f);
					marginRight = ((float) pageTemplate.getPageWidth() / 568f) * 6f;
					marginTop = ((float) pageTemplate.getPageHeight() / 808f) * 6f;
					marginBottom = ((float) pageTemplate.getPageHeight() / 808f) * 6f;
				}
			} else if (paperType.equals("A2")) {
				if (pageTemplate.getPageWidth() > pageTemplate.getPageHeight()) {
					marginLeft = ((float) pageTemplate.getPageWidth() / 802f * 9f);
					marginRight = ((float) pageTemplate.getPageWidth() / 802f) * 9f;
					marginTop = ((float) pageTemplate.getPageHeight() / 562f) * 9f;
					marginBottom = ((float) pageTemplate.getPageHeight() / 562f) * 9f;
				} else {
					marginLeft = ((float) pageTemplate.getPageWidth() / 562f * 9f);
					marginRight = ((float) pageTemplate.getPageWidth() / 562f) * 9f;
					marginTop = ((float) pageTemplate.getPageHeight() / 802f) * 9f;
					marginBottom = ((float) pageTemplate.getPageHeight() / 802f) * 9f;
				}
			} else if (paperType.equals("A3")) {
				if (pageTemplate.getPageWidth() > pageTemplate.getPageHeight()) {
					marginLeft = ((float) pageTemplate.getPageWidth() / 796f * 12f);
					marginRight = ((float) pageTemplate.getPageWidth() / 796f) * 12f;
					marginTop = ((float) pageTemplate.getPageHeight() / 556f) * 12f;
					marginBottom = ((float) pageTemplate.getPageHeight() / 556f) * 12f;
				} else {
					marginLeft = ((float) pageTemplate.getPageWidth() / 556f * 12f);
					marginRight = ((float) pageTemplate.getPageWidth() / 556f) * 12f;
					marginTop = ((float) pageTemplate.getPageHeight() / 796f) * 12f;
					marginBottom = ((float) pageTemplate.getPageHeight() / 796f) * 12f;
				}
			} else {
				// Other paper types get no margin, so the paper fills the whole bitmap.
				marginLeft = 0;
				marginRight = 0 * 2;
				marginTop = 0 * 2;
				marginBottom = 0;
			}
			float fFullW = (pageTemplate.getPageWidth() + marginLeft + marginRight) * fScale;
			float fFullH = (pageTemplate.getPageHeight() + marginTop + marginBottom) * fScale;
			float fPaperX = marginLeft * fScale;
			float fPaperY = marginTop * fScale;
			float fPaperW = pageTemplate.getPageWidth() * fScale;
			float fPaperH = pageTemplate.getPageHeight() * fScale;
			
			// Sizes are truncated, so fractional pixels are dropped.
			int nFullW = (int) fFullW;
			int nFullH = (int) fFullH;
			
			Bitmap retBmp = Bitmap.createBitmap(nFullW, nFullH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(retBmp);

			// The background is stretched to the paper rect whatever its aspect ratio.
			Bitmap bgBitmap = Utils.getSafeDecodeBitmap(GlobalConst.ALUMINUM_BACKGROUND_DIR + pageTemplate.getBackgroundImageName(), nBackSize);
			if (bgBitmap != null) {
				Rect srcRect = new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
				Rect dstRect = new Rect((int) fPaperX, (int) fPaperY, (int) (fPaperX + fPaperW), (int) (fPaperY + fPaperH));
				canvas.drawBitmap(bgBitmap, srcRect, dstRect, paint);
				bgBitmap.recycle();
			}

			Paint rectPaint = new Paint();
			rectPaint.setColor(Color.parseColor("#b3b3b3")); 
			
			//배경에 회색 패널깔아주자.
			if (checkSize == 0) {
				// Preview only. This panel is drawn over the background just placed.
				canvas.drawRect(fPaperX, fPaperY, fPaperX + fPaperW, fPaperY + fPaperH, rectPaint);	
			}

			// 사진 아래에 깔리는(low) 아이콘을 그린다.
			for (int i = 0; i < pageTemplate.mListIconFrame.size(); i++) {
				AluminumPageTemplate.IconFrame iconFrame = pageTemplate.mListIconFrame.get(i);
				if(iconFrame.id.contains("low")){
					float fX = iconFrame.x;
					float fY = iconFrame.y;
					float fIconW = iconFrame.width;
					float fIconH = iconFrame.height;
					float fGetX = (fX + marginLeft) * fScale;
					float fGetY = (fY + marginTop) * fScale;
					float fGetW = fIconW * fScale;
					float fGetH = fIconH * fScale;
					String filename = GlobalConst.ALUMINUM_ICON_DIR + iconFrame.filename;
					Bitmap tmpBitmap = Utils.getSafeDecodeBitmap(filename, nBackSize);
					if (tmpBitmap != null) {
						Rect srcRect = new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight());
						Rect dstRect = new Rect((int) fGetX, (int) fGetY, (int) (fGetX + fGetW), (int) (fGetY + fGetH));
						canvas.drawBitmap(tmpBitmap, srcRect, dstRect, paint);
						tmpBitmap.recycle();
					}
				}
			}
			
			// 이미지 프레임마다 사진을 파일 경로에서 읽어 크롭해 그린다.
			for (int i = 0; i < pageTemplate.mListImageFrame.size(); ++i) {
				float fX, fY, fW, fH;
				float fGetX, fGetY, fGetW, fGetH;
				// x,y값이 음수일 경우 좌측 상단이 짤렸을때 x,y값이 음수로 들어온다. 좌측에서 얼마만큼 잘렸는지 판단할 수 있다.
				if (pageTemplate.mListImageFrame.get(i).x < 0) {
					// A negative x means the frame starts left of the page. Only width + x is
					// visible, capped at the page width, drawn from the paper's left edge.
					// Example: x -20 and width 100 give 80.
					fGetW = (fX = pageTemplate.mListImageFrame.get(i).width + pageTemplate.mListImageFrame.get(i).x) * fScale;
					if (pageTemplate.mListImageFrame.get(i).width + pageTemplate.mListImageFrame.get(i).x > pageTemplate.getPageWidth())
						fGetW = pageTemplate.getPageWidth() * fScale;
					fGetX = fPaperX;
				} else {
					fGetX = (fX = pageTemplate.mListImageFrame.get(i).x + marginLeft) * fScale;
					fGetW = (fX = pageTemplate.mListImageFrame.get(i).width) * fScale;
					// Cuts the frame off at the page's right edge.
					if (pageTemplate.mListImageFrame.get(i).width + pageTemplate.mListImageFrame.get(i).x > pageTemplate.getPageWidth())
						fGetW = (pageTemplate.getPageWidth() - pageTemplate.mListImageFrame.get(i).x) * fScale;
				}
				// x,y값이 음수일 경우 좌측 상단이 짤렸을때 x,y값이 음수로 들어온다. 상단에서 얼마만큼 잘렸는지 판단할 수 있다.
				if (pageTemplate.mListImageFrame.get(i).y < 0) {
					fGetH = (fY = pageTemplate.mListImageFrame.get(i).height + pageTemplate.mListImageFrame.get(i).y) * fScale;
					if (pageTemplate.mListImageFrame.get(i).height + pageTemplate.mListImageFrame.get(i).y > pageTemplate.getPageHeight())
						fGetH = pageTemplate.getPageHeight() * fScale;
					fGetY = fPaperY;
				} else {
					fGetY = (fY = pageTemplate.mListImageFrame.get(i).y + marginTop) * fScale;
					fGetH = (fY = pageTemplate.mListImageFrame.get(i).height) * fScale;
					if (pageTemplate.mListImageFrame.get(i).height + pageTemplate.mListImageFrame.get(i).y > pageTemplate.getPageHeight())
						fGetH = (pageTemplate.getPageHeight() - pageTemplate.mListImageFrame.get(i).y) * fScale;
				}
				// Frames past the end of listImageFile stop the loop, so they get no photo and no
				// blank placeholder.
				int nKey = i;
				if (nKey >= listImageFile.size())
					break;

				ImageFile imageFile = listImageFile.get(nKey);

				if (imageFile == null) // 사진이 들어가지 않는 빈 프레임일 때
				{
					if (checkSize == 0) { // 미리보기
						rectPaint.setColor(Color.parseColor("#b3b3b3")); 
						canvas.drawRect((int)fGetX, (int)fGetY, (int)(fGetX + fGetW), (int)(fGetY + fGetH), rectPaint);
						rectPaint.setColor(Color.parseColor("#e6e6e6")); 
						// The inset leaves a #b3b3b3 border of 1 px at the left and top and 2 px
						// at the right and bottom.
						canvas.drawRect((int)fGetX+1, (int)fGetY+1, (int)(fGetX + fGetW)-2, (int)(fGetY + fGetH)-2, rectPaint);
						continue;
					} else {
						rectPaint.setColor(Color.parseColor("#b5b5b5")); 
						canvas.drawRect((int)fGetX, (int)fGetY, (int)(fGetX + fGetW),(int) (fGetY + fGetH), rectPaint);
						
						//이미지가 없으면 빈 이미지 표시.
						int tmpResourceID = R.drawable.gray_blank_image;
						Bitmap tmpBitmap = Utils.getSafeDecodeBitmapFromRes(context, tmpResourceID, 512);
						Rect srcRect = new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight());
						float fGetBlankX = fGetX;
						float fGetBlankW = fGetW;
						float fGetBlankY = fGetY;
						float fGetBlankH = fGetH;
						// The blank icon becomes a square on the shorter side, centred on the
						// longer side. Example: 300x200 gives x + 50 and 200x200.
						if (fGetW > fGetH) { // 가로로 빈 공간이 넓으면 가로 중심축에 맞추고 세로 길이를 맞춘다. (세로 길이에 맞춰서 가로 길이를 줄인다.)
							fGetBlankX += (fGetW - fGetH) / 2;
							fGetBlankW = fGetH;
							fGetBlankH = fGetH;
						} else { // 세로로 빈 공간이 길면 세로 중심축에 맞추고 가로 길이를 맞춘다. (가로 길이에 맞춰 세로 길이를 줄인다.)
							fGetBlankY += (fGetH - fGetW) / 2;
							fGetBlankH = fGetW;
						}
						Rect dstRect = new Rect((int) fGetBlankX, (int) fGetBlankY, (int) (fGetBlankX + fGetBlankW), (int) (fGetBlankY + fGetBlankH));
						canvas.drawBitmap(tmpBitmap, srcRect, dstRect, paint);
						tmpBitmap.recycle();
						continue;
					}
				}
				
				// This changes the path on the caller's ImageFile itself, so the suffix stays
				// after this call returns.
				if (imageFile.m_bSNS) {
					// SNS에서 업로드한 이미지 파일은 파일위치 뒤에 "_.jpg"가 추가되어서 local에 저장된다.
					imageFile.m_strFilePath += "_.jpg";
				}
				
				File tmpFile = new File(imageFile.m_strFilePath);
				if (tmpFile.exists()) {
					// In preview, rotation and crop are reset to the default fill for this frame
					// size, so any earlier crop on the ImageFile is replaced.
					if (checkSize == 0) { // 미리보기용인 경우엔 가상으로만 미리보기 페이지를 채워주는것.
						// 사진을 가로 크기 중심으로 화면을 가득 채워주도록.
						imageFile.setInitRotationAndImageSize();
						imageFile.setCropRect(pageTemplate.mListImageFrame.get(i).width,pageTemplate.mListImageFrame.get(i).height); // 디폴트
					}
					
					Bitmap bmp = Utils.getSafeDecodeBitmapAndRotate(imageFile.m_strFilePath, nBackSize, imageFile.getRotation());

					// The crop rect is in getRWidth() coordinates. One width-based factor scales
					// both axes. Example: decoded width 1024 and RWidth 4096 give 0.25, so
					// mCropLeft 400 becomes 100.
					float multiplierW = (float) bmp.getWidth() / (float) imageFile.getRWidth();
					int nGetX = (int) (imageFile.mCropLeft * multiplierW);
					int nGetY = (int) (imageFile.mCropTop * multiplierW);
					int nGetW = (int) ((imageFile.mCropRight - imageFile.mCropLeft) * multiplierW);
					int nGetH = (int) ((imageFile.mCropBottom - imageFile.mCropTop) * multiplierW);
					
					// 예외처리
					if (nGetX<0) nGetX = 0;
					if (nGetY<0) nGetY = 0;
					if (nGetX+nGetW>bmp.getWidth()) nGetW = bmp.getWidth()-nGetX;
					if (nGetY+nGetH>bmp.getHeight()) nGetH = bmp.getHeight()-nGetY;
					
					if (bmp != null) {
						Rect srcRect = new Rect(nGetX, nGetY, nGetX + nGetW, nGetY + nGetH);
						Rect dstRect = new Rect((int) fGetX, (int) fGetY, (int) (fGetX + fGetW), (int) (fGetY + fGetH));
						canvas.drawBitmap(bmp, srcRect, dstRect, paint);
						bmp.recycle();
					}
				}

			}

			// 사진 위에 올라가는(high) 아이콘을 그린다.
			for (int i = 0; i < pageTemplate.mListIconFrame.size(); i++) {
				AluminumPageTemplate.IconFrame iconFrame = pageTemplate.mListIconFrame.get(i);
				if(iconFrame.id.contains("high")){
					float fX = iconFrame.x;
					float fY = iconFrame.y;
					float fIconW = iconFrame.width;
					float fIconH = iconFrame.height;
					float fGetX = (fX + marginLeft) * fScale;
					float fGetY = (fY + marginTop) * fScale;
					float fGetW = fIconW * fScale;
					float fGetH = fIconH * fScale;
					
					String filename = GlobalConst.ALUMINUM_ICON_DIR + iconFrame.filename;
					Bitmap tmpBitmap = Utils.getSafeDecodeBitmap(filename, nBackSize);
					if (tmpBitmap != null) {
						Rect srcRect = new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight());
						Rect dstRect = new Rect((int) fGetX, (int) fGetY, (int) (fGetX + fGetW), (int) (fGetY + fGetH));
						canvas.drawBitmap(tmpBitmap, srcRect, dstRect, paint);
						tmpBitmap.recycle();
					}
				}
			}
			// Full size only. The paper area is copied out before drawColor wipes the canvas, so
			// this order must stay. After the copy is drawn back, the margins are solid #EFEFEF.
			// nW and nH subtract twice the left and top margin, which matches because every branch
			// sets equal left/right and top/bottom margins.
			if(checkSize == 1){
				// 여백을 배경색으로 채우고 본문 영역만 다시 그린다.
				int nX = (int) marginLeft;
				int nY = (int) marginTop;
				int nW = (int) (fFullW - marginLeft * 2);
				int nH = (int) (fFullH - marginTop * 2);
				Bitmap mybitmap = Bitmap.createBitmap(retBmp, nX, nY, nW, nH);
				
				canvas.drawColor(Color.parseColor("#EFEFEF"));
				Rect srcRect = new Rect(0, 0, mybitmap.getWidth(), mybitmap.getHeight());
				Rect dstRect = new Rect(nX, nY, (int)(fFullW-marginRight), (int)(fFullH-marginBottom));
				canvas.drawBitmap(mybitmap, srcRect, dstRect, paint);
				
				if (mybitmap != null) {
					mybitmap.recycle();
				}
				
			}
			
			// 그림자(테두리)
			String shadowName = GlobalConst.ALUMINUM_SHADOW_DIR + format;
			// The shadow is drawn last, over the whole bitmap including the margins. The file name
			// is the lowercased format.
			Bitmap shadowBitmap = Utils.getSafeDecodeBitmap(shadowName, nBackSize);
			if (shadowBitmap != null) {
				Rect srcRect = new Rect(0, 0, shadowBitmap.getWidth(), shadowBitmap.getHeight());
				Rect dstRect = new Rect(0, 0, (int) fFullW, (int) fFullH);
				canvas.drawBitmap(shadowBitmap, srcRect, dstRect, paint);
				shadowBitmap.recycle();
			}

			return retBmp;

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Static helpers that compose the preview and print bitmaps for diagonal collage pages and
     * partitioned print products. Every method returns null when decoding or allocation fails.
     */
    //	대각선패들 콜라쥬사진을 만든다.
    public static Bitmap getDiagonalBitmap(int nType, Context context, DiagonalPageTemplate template, ArrayList<ImageFile> aImageFiles, String strShadowImage, String strPaperSize, String strPageKey) {
        // This runs outside the try block, so a null shadow name throws to the caller instead of
        // returning null.
        strShadowImage = strShadowImage.toLowerCase();

        int destWidth = 0;
        int destHeight = 0;
        float ratio = 0.25f;
        int nShrink = 512;
        // The preview draws at quarter scale and decodes at 512. Full size draws at 1:1 and
        // decodes at 1024.
        if(nType == 0) {
            ratio = 0.25f;
            nShrink =512;
        } else {
            ratio = 1.0f;
            nShrink =1024;
        }

        MyPaint paint = new MyPaint();

        try {
            float lleft = 0, rright = 0, ttop = 0, bbottom = 0;

            //여유칸 설정
            if (strPaperSize.equals("A1")) {
                if (template.getPageWidth(strPageKey) > template.getPageHeight(strPageKey)) {
                    lleft = template.getPageWidth(strPageKey) / 808.0f * 6.0f;
                    rright = template.getPageWidth(strPageKey) / 808.0f * 6.0f;
                    ttop = template.getPageHeight(strPageKey) / 568.0f * 6.0f;
                    bbottom = template.getPageHeight(strPageKey) / 568.0f * 6.0f;
                } else {
                    lleft = template.getPageWidth(strPageKey) / 568.0f * 6.0f;
                    rright = template.getPageWidth(strPageKey) / 568.0f * 6.0f;
                    ttop = template.getPageHeight(strPageKey) / 808.0f * 6.0f;
                    bbottom = template.getPageHeight(strPageKey) / 808.0f * 6.0f;
                }
            } else if (strPaperSize.equals("A2")) {
                if (template.getPageWidth(strPageKey) > template.getPageHeight(strPageKey)) {
                    lleft = template.getPageWidth(strPageKey) / 802.0f * 9.0f;
                    rright = template.getPageWidth(strPageKey) / 802.0f * 9.0f;
                    ttop = template.getPageHeight(strPageKey) / 562.0f * 9.0f;
                    bbottom = template.getPageHeight(strPageKey) / 562.0f * 9.0f;
                } else {
                    lleft = template.getPageWidth(strPageKey) / 562.0f * 9.0f;
                    rright = template.getPageWidth(strPageKey) / 562.0f * 9.0f;
                    ttop = template.getPageHeight(strPageKey) / 802.0f * 9.0f;
                    bbottom = template.getPageHeight(strPageKey) / 802.0f * 9.0f;
                }
            } else if (strPaperSize.equals("A3")) {
                if (template.getPageWidth(strPageKey) > template.getPageHeight(strPageKey)) {
                    lleft = template.getPageWidth(strPageKey) / 796.0f * 12.0f;
                    rright = template.getPageWidth(strPageKey) / 796.0f * 12.0f;
                    ttop = template.getPageHeight(strPageKey) / 556.0f * 12.0f;
                    bbottom = template.getPageHeight(strPageKey) / 556.0f * 12.0f;
                } else {
                    lleft = template.getPageWidth(strPageKey) / 556.0f * 12.0f;
                    rright = template.getPageWidth(strPageKey) / 556.0f * 12.0f;
                    ttop = template.getPageHeight(strPageKey) / 796.0f * 12.0f;
                    bbottom = template.getPageHeight(strPageKey) / 796.0f * 12.0f;
                }
            }

            // The canvas is the page plus its margins, scaled. The A1 example at preview gives
            // (12+1616+12)*0.25 = 410 pixels wide.
            float fwidth = (lleft + template.getPageWidth(strPageKey) + rright) * ratio;
            float fheight = (ttop + template.getPageHeight(strPageKey) + bbottom) * ratio;
            destWidth = (int) fwidth;
            destHeight = (int) fheight;
            Bitmap bmpRet = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpRet);
            float left = lleft * ratio;
            float top = ttop * ratio;
            float posX, posY, posW, posH;
            float sx, sy, sw, sh;

            posX = left;
            posY = top;
            posW = template.getPageWidth(strPageKey) * ratio;
            posH = template.getPageHeight(strPageKey) * ratio;

            //뒤그림을 넣는다
            Bitmap bmpBackImage = null;
            // A background that fails to decode is skipped, and the layers above are still drawn.
            bmpBackImage = Utils.getSafeDecodeBitmap(GlobalConst.DIAGONAL_BACKGROUND_DIR + template.getBackgroundImageName(), nShrink);
            if (bmpBackImage != null) {
                // The whole background bitmap is stretched to fill the page area on the canvas.
                Rect srcRect = new Rect(0, 0, bmpBackImage.getWidth(), bmpBackImage.getHeight());
                Rect destRect = new Rect((int) posX, (int) posY, (int) (posX + posW), (int) (posY + posH));
                canvas.drawBitmap(bmpBackImage, srcRect, destRect, paint);
                bmpBackImage.recycle();
            }

            Paint p = new Paint();
            p.setColor(Color.parseColor("#b3b3b3"));
            // Only the preview gets the gray page base, so empty areas show up there.
            if(nType ==0) {
                canvas.drawRect(posX, posY, posX + posW, posY + posH, p);
            }


            int nSize = template.mListIconFrame.size();
            //아래쪽 사물그림을 넣는다.
            for (int i = 0; i < nSize; i++) {
                DiagonalPageTemplate.IconFrame iconFrame = template.mListIconFrame.get(i);
                // Icons are picked by substring. An id containing both "low" and "high" is drawn
                // twice, and one containing neither is never drawn.
                if (!iconFrame.id.contains("low"))
                    continue;

                posX = (iconFrame.x + lleft) * ratio;
                posY = (iconFrame.y + ttop) * ratio;
                posW = iconFrame.width * ratio;
                posH = iconFrame.height * ratio;

                Bitmap bmpIcon = Utils.getSafeDecodeBitmap(GlobalConst.ALUMINUM_ICON_DIR + iconFrame.filename, nShrink);
                if (bmpIcon != null) {
                    Rect srcRect = new Rect(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight());
                    Rect destRect = new Rect((int) posX, (int) posY, (int) (posX + posW), (int) (posY + posH));
                    canvas.drawBitmap(bmpIcon, srcRect, destRect, paint);
                    bmpIcon.recycle();
                }
            }

            for (int i = 0; i < template.mListImageFrame.size(); i++) {

                // A frame that starts left of the page is pinned to the left margin and keeps only
                // its visible part. For x=-50 and width 300, 250*ratio is drawn.
                if (template.mListImageFrame.get(i).x < 0) {
                    posX = left;
                    posW = (template.mListImageFrame.get(i).width + template.mListImageFrame.get(i).x > template.getPageWidth(strPageKey)) ?
                            template.getPageWidth(strPageKey) * ratio : (template.mListImageFrame.get(i).width + template.mListImageFrame.get(i).x) * ratio;
                } else {
                    posX = (template.mListImageFrame.get(i).x + lleft) * ratio;
                    posW = (template.mListImageFrame.get(i).width) * ratio;
                    // A frame that runs past the right page edge is cut at the edge.
                    if(template.mListImageFrame.get(i).width + template.mListImageFrame.get(i).x > template.getPageWidth(strPageKey))
                    {
                        posW = (template.getPageWidth(strPageKey)-template.mListImageFrame.get(i).x) * ratio;
                    }
                }
                if (template.mListImageFrame.get(i).y < 0) {
                    posY = top;
                    posH = (template.mListImageFrame.get(i).height + template.mListImageFrame.get(i).y > template.getPageHeight(strPageKey)) ?
                            template.getPageHeight(strPageKey) * ratio : (template.mListImageFrame.get(i).height + template.mListImageFrame.get(i).y) * ratio;
                } else {
                    posY = (template.mListImageFrame.get(i).y + ttop) * ratio;
                    posH = (template.mListImageFrame.get(i).height) * ratio;
                    if(template.mListImageFrame.get(i).height + template.mListImageFrame.get(i).y > template.getPageHeight(strPageKey))
                    {
                        posH = (template.getPageHeight(strPageKey) - template.mListImageFrame.get(i).y) * ratio;
                    }
                }
                // Frames are paired with aImageFiles by index. The loop stops at the first frame
                // without an entry, so those frames get no placeholder either.
                if (i < aImageFiles.size()) {
                    Bitmap photo = null;
                    ImageFile imageFile = aImageFiles.get(i);

                    // A null entry marks an empty slot, and a placeholder is drawn in its place.
                    if (imageFile == null) {
                        if(nType ==0) {
                            p.setColor(Color.parseColor("#b3b3b3"));
                            canvas.drawRect((int) posX, (int) posY, (int) (posX + posW), (int) (posY + posH), p);
                            p.setColor(Color.parseColor("#e6e6e6"));
                            // This lighter inner rect leaves a darker border: 1 pixel on the left
                            // and top, 2 on the right and bottom.
                            canvas.drawRect((int) posX + 1, (int) posY + 1, (int) (posX + posW) - 2, (int) (posY + posH) - 2, p);
                        }
                        else
                        {
                            p.setColor(Color.parseColor("#b5b5b5"));
                            canvas.drawRect((int) posX, (int) posY, (int) (posX + posW), (int) (posY + posH), p);

                            photo = Utils.getSafeDecodeBitmapFromRes(context, R.drawable.gray_blank_image, 512);
                            Rect srcRect = new Rect(0, 0, photo.getWidth(), photo.getHeight());
                            Rect dstRect;
                            float sW = posW;
                            float sH = posH;
                            float spos_x = posX;
                            float spos_y = posY;
                            // The blank image is fitted as a centred square with side min(posW,
                            // posH). A 200x100 slot gets a 100x100 image offset 50 to the right.
                            if (posW > posH) {
                                spos_x+=(posW-posH)/2.0f;
                                sW = sH;
                                sH = posH;
                            } else {
                                spos_y+=(posH-posW)/2.0f;
                                sW = posW;
                                sH = posW;
                            }

                            dstRect = new Rect((int) spos_x, (int) spos_y, (int) (spos_x + sW), (int) (spos_y + sH));
                            canvas.drawBitmap(photo, srcRect, dstRect, paint);
                            photo.recycle();
                        }
                    } else {
                        // This changes the caller's ImageFile. Its path keeps the suffix after
                        // this call.
                        if (imageFile.m_bSNS)
                            imageFile.m_strFilePath += "_.jpg";

                        File file = new File(imageFile.m_strFilePath);
                        // A photo whose file is missing leaves the slot with only what was drawn
                        // beneath it.
                        if (file.exists()) {
                            if(nType ==0)
                            {
                                // In the preview the rotation, size and crop are recomputed for
                                // this frame's size before cropping.
                                imageFile.setInitRotationAndImageSize();
                                imageFile.setCropRect(template.mListImageFrame.get(i).width, template.mListImageFrame.get(i).height);
                            }

                            //사진을 넣는다
                            photo = Utils.getSafeDecodeBitmapAndRotate(imageFile.m_strFilePath, nShrink, imageFile.getRotation());
                            // dw converts crop coordinates, which are in getRWidth units, into
                            // decoded pixels. The same factor is used vertically. With a decoded
                            // width of 1024, an RWidth of 4096 and mCropLeft 400, sx = 100.
                            float dw = ((float)photo.getWidth())/imageFile.getRWidth();

                            Rect srcRect;
                            {
                                sx = dw * imageFile.mCropLeft;
                                sy = dw * imageFile.mCropTop;
                                sw = dw * (imageFile.mCropRight - imageFile.mCropLeft);
                                sh = dw * (imageFile.mCropBottom - imageFile.mCropTop);
                                // The crop is clamped so the source rect stays inside the decoded
                                // bitmap.
                                if(sx < 0)	sx = 0;
                                if(sy < 0)	sy = 0;
                                if((int)sx+(int)sw > photo.getWidth())	sw = photo.getWidth()-(int)sx;
                                if((int)sy+(int)sh > photo.getHeight())	sh = photo.getHeight()-(int)sy;
                                srcRect = new Rect((int) sx, (int) sy, (int) sx + (int) sw, (int) sy + (int) sh);
                            }

                            if (photo != null) {
                                Rect destRect = new Rect((int) posX, (int) posY, (int) (posX + posW), (int) (posY + posH));
                                canvas.drawBitmap(photo, srcRect, destRect, paint);
                                photo.recycle();
                            }
                        }
                    }
                } else {
                    break;
                }
            }

            nSize = template.mListIconFrame.size();
            //위쪽 사물그림을 넣는다.
            for (int i = 0; i < nSize; i++) {
                DiagonalPageTemplate.IconFrame iconFrame = template.mListIconFrame.get(i);
                if (!iconFrame.id.contains("high"))
                    continue;

                posX = (iconFrame.x + lleft) * ratio;
                posY = (iconFrame.y + ttop) * ratio;
                posW = iconFrame.width * ratio;
                posH = iconFrame.height * ratio;

                Bitmap bmpIcon = Utils.getSafeDecodeBitmap(GlobalConst.ALUMINUM_ICON_DIR + iconFrame.filename, nShrink);
                if (bmpIcon != null) {
                    Rect srcRect = new Rect(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight());
                    Rect destRect = new Rect((int) posX, (int) posY, (int) (posX + posW), (int) (posY + posH));
                    canvas.drawBitmap(bmpIcon, srcRect, destRect, paint);
                    bmpIcon.recycle();
                }
            }

            // Only full size runs this. There ratio is 1.0, so lleft and ttop are already pixels.
            // The page area is copied before drawColor wipes the whole canvas, then drawn back
            // inside the margins.
            if (nType == 1) {
                Bitmap bmpTmp = Bitmap.createBitmap(bmpRet, (int) (lleft), (int) (ttop),
                        (int) (fwidth - lleft * 2), (int) (fheight - ttop * 2));

                canvas.drawColor(0xffefefef);

                Rect srcRect = new Rect(0, 0, bmpTmp.getWidth(), bmpTmp.getHeight());
                Rect destRect = new Rect((int) lleft, (int) ttop, (int) (fwidth - rright), (int) (fheight - bbottom));
                canvas.drawBitmap(bmpTmp, srcRect, destRect, paint);
                if (bmpTmp != null)
                    bmpTmp.recycle();
            }

            // Overlay Shadow Image
            Bitmap bmpShadow = Utils.getSafeDecodeBitmap(GlobalConst.DIAGONAL_SHADOW_DIR + strShadowImage, nShrink);
            if (bmpShadow != null) {
                Rect srcRect = new Rect(0, 0, bmpShadow.getWidth(), bmpShadow.getHeight());
                Rect destRect = new Rect(0, 0, (int) fwidth, (int) fheight);

                canvas.drawBitmap(bmpShadow, srcRect, destRect, paint);
                bmpShadow.recycle();
            }

            return bmpRet;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    //출력제품 분할판과 사진을 합성하여 돌려준다.
    public static Bitmap getPrintProductPartitionBitmap(Context context, PrintProductPhotoInfo photoinfo, ArrayList<ImageFile> aImageFiles, boolean bShadowImageExists, String strShadowImagePath, int nProductKIndex) {
        float dest_left, dest_right, dest_top, dest_bottom;
        float factor = 2.5f;

        MyPaint paint = new MyPaint();

        try {
            Bitmap photo = null;
            Bitmap bmpBackImage = null;
            Bitmap bmpIcon = null;
            Canvas canvas = null;
            int nFrameCount = photoinfo.getFrameArray().size();
            float sx, sy, sw, sh;
            int nFrameID;

            float left, right, top, bottom;

            float fWidth = photoinfo.getWidth() * factor;
            float fHeight = photoinfo.getHeight() * factor;
            int destWidth = (int) fWidth;
            int destHeight = (int) fHeight;
            Bitmap bmpResult = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bmpResult);

            int nBackImageCount = photoinfo.getBgArray().size();
            for (int i = 0; i < nBackImageCount; i++) {
                PrintProductPhotoInfo.BgInfo bgInfo = (PrintProductPhotoInfo.BgInfo) photoinfo.getBgArray().get(i);
                //뒤그림을 넣는다
                left = bgInfo.getX() * factor;
                top = bgInfo.getY() * factor;
                right = left + bgInfo.getWidth() * factor;
                bottom = top + bgInfo.getHeight() * factor;

                bmpBackImage = Utils.getSafeDecodeBitmap(bgInfo.getBgPath(4), 1024);
                if (bmpBackImage != null) {
                    Rect srcRect = new Rect(0, 0, bmpBackImage.getWidth(), bmpBackImage.getHeight());
                    Rect destRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
                    canvas.drawBitmap(bmpBackImage, srcRect, destRect, paint);
                    bmpBackImage.recycle();
                }
            }

            for (int i = 0; i < nFrameCount; i++) {
                PrintProductPhotoInfo.FrameInfo frameInfo = (PrintProductPhotoInfo.FrameInfo) photoinfo.getFrameArray().get(i);
                // Frame Index Check
                nFrameID = i;
                // Frames beyond the supplied image list are not drawn.
                if (nFrameID >= aImageFiles.size())
                    break;

                left = frameInfo.getX() * factor;
                top = frameInfo.getY() * factor;
                right = (left + frameInfo.getWidth() * factor);
                bottom = (top + frameInfo.getHeight() * factor);

                ImageFile imageFile = aImageFiles.get(nFrameID);

                // Get Image Data
                photo = Utils.getSafeDecodeBitmapAndRotate(imageFile.m_strFilePath, 1024, imageFile.getRotation());
                // This uses the same crop conversion and clamping as the diagonal page.
                float dw = ((float)photo.getWidth())/imageFile.getRWidth();

                Rect srcRect;
                {
                    sx = dw * imageFile.mCropLeft;
                    sy = dw * imageFile.mCropTop;
                    sw = dw * (imageFile.mCropRight - imageFile.mCropLeft);
                    sh = dw * (imageFile.mCropBottom - imageFile.mCropTop);
                    if(sx < 0)	sx = 0;
                    if(sy < 0)	sy = 0;
                    if((int)sx+(int)sw > photo.getWidth())	sw = photo.getWidth()-(int)sx;
                    if((int)sy+(int)sh > photo.getHeight())	sh = photo.getHeight()-(int)sy;
                    srcRect = new Rect((int) sx, (int) sy, (int) sx + (int) sw, (int) sy + (int) sh);
                }

                if (photo != null) {
                    Rect destRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
                    canvas.drawBitmap(photo, srcRect, destRect, paint);
                    photo.recycle();
                }
            }

            int nIconCount = photoinfo.getIconArray().size();
            for (int i = 0; i < nIconCount; i++) {
                PrintProductPhotoInfo.IconInfo iconInfo = (PrintProductPhotoInfo.IconInfo) photoinfo.getIconArray().get(i);
                //아이콘표상을 넣는다
                left = iconInfo.getX() * factor;
                top = iconInfo.getY() * factor;
                right = left + iconInfo.getWidth() * factor;
                bottom = top + iconInfo.getHeight() * factor;

                bmpIcon = Utils.getSafeDecodeBitmap(iconInfo.getIconPath(4), 512);
                if (bmpIcon != null) {
                    Rect srcRect = new Rect(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight());
                    Rect destRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
                    canvas.drawBitmap(bmpIcon, srcRect, destRect, paint);
                    bmpIcon.recycle();
                }
            }

            // 분판면 위치 정보
            if (nProductKIndex == 0) {
                dest_left = 36.0f;
                dest_top = 52.0f;
                dest_right = 324.0f;
                dest_bottom = 250.0f;
            } else if (nProductKIndex == 1) {
                dest_left = 32.0f;
                dest_top = 46.0f;
                dest_right = 329.0f;
                dest_bottom = 255.0f;
            } else if (nProductKIndex == 2) {
                dest_left = 34.0f;
                dest_top = 33.0f;
                dest_right = 328.0f;
                dest_bottom = 268.0f;
            } else {
                return bmpResult;
            }

            // factor now maps frame units to pixels so that the area's width matches the
            // composite's width.
            factor = fWidth / (dest_right - dest_left);
            float footMargin = 0.24f;
            // The photo area grows outward by 24% of its scaled left offset. footY uses the
            // composite's aspect, so the growth is proportional on both axes.
            float footX = footMargin * (dest_left * factor);
            float footY = fHeight / fWidth * footX;

            dest_left = dest_left * factor - footX;
            dest_right = dest_right * factor + footX;
            dest_top = dest_top * factor - footY;
            dest_bottom = dest_bottom * factor + footY;

            // The frame canvas is 360x300 units at the new factor. It holds the enlarged photo
            // area and the shadow frame on top.
            int nFootWidth = (int) (360.0f * factor);
            int nFootHeight = (int) (300.0f * factor);

            Bitmap bmpResultWithFoot = Bitmap.createBitmap(nFootWidth, nFootHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasFoot = new Canvas(bmpResultWithFoot);

            Rect srcRect = new Rect(0, 0, bmpResult.getWidth(), bmpResult.getHeight());
            Rect destRect = new Rect((int) dest_left, (int) dest_top, (int) dest_right, (int) dest_bottom);
            canvasFoot.drawBitmap(bmpResult, srcRect, destRect, paint);
            // The composite is recycled once copied, so only the framed bitmap is returned.
            bmpResult.recycle();

            // Draw Frame
            if (bShadowImageExists) {
                bmpBackImage = Utils.getSafeDecodeBitmap(strShadowImagePath, 1024);
                if (bmpBackImage != null) {
                    srcRect = new Rect(0, 0, bmpBackImage.getWidth(), bmpBackImage.getHeight());
                    destRect = new Rect(0, 0, bmpResultWithFoot.getWidth(), bmpResultWithFoot.getHeight());
                    canvasFoot.drawBitmap(bmpBackImage, srcRect, destRect, paint);
                    bmpBackImage.recycle();
                }
            }

            return bmpResultWithFoot;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //출력제품 샘플분할판을 만들어 돌려준다(배경그림과 샘플주소만 주어진다.)
    public static Bitmap getPrintPhotoPartitionSampleBitmap(Context context, String strPartitionBackPath, boolean bShadowImageExists, String strShadowImagePath, int nProductKIndex) {
        float dest_left, dest_right, dest_top, dest_bottom;
        float factor = 2.0f;

        MyPaint paint = new MyPaint();

        try {
            float fWidth = 720.0f;
            float fHeight = 575.433f;
            // 분판면 위치 정보
            if (nProductKIndex == 0) {
                fWidth = 430.866f;
                fHeight = 289.134f;
                dest_left = 36.0f;
                dest_top = 52.0f;
                dest_right = 324.0f;
                dest_bottom = 250.0f;
            } else if (nProductKIndex == 1) {
                fWidth = 504.567f;
                fHeight = 360.0f;
                dest_left = 32.0f;
                dest_top = 46.0f;
                dest_right = 329.0f;
                dest_bottom = 255.0f;
            } else if (nProductKIndex == 2) {
                fWidth = 720.0f;
                fHeight = 575.433f;
                dest_left = 34.0f;
                dest_top = 33.0f;
                dest_right = 328.0f;
                dest_bottom = 268.0f;
            } else {
                return null;
            }

            fWidth *= factor;
            fHeight *= factor;
            int destWidth = (int) fWidth;
            int destHeight = (int) fHeight;
            Bitmap bmpResult = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmpResult);

            Bitmap bmpBackImage = Utils.getSafeDecodeBitmap(strPartitionBackPath, 1024);
            if (bmpBackImage != null) {
                Rect srcRect = new Rect(0, 0, bmpBackImage.getWidth(), bmpBackImage.getHeight());
                Rect destRect = new Rect(0, 0, destWidth, destHeight);
                // The background is stretched over the whole sample canvas.
                canvas.drawBitmap(bmpBackImage, srcRect, destRect, paint);
                bmpBackImage.recycle();
            }

            // For index 0: fWidth = 861.732, so factor = 861.732/288 ≈ 2.992. footX ≈
            // 0.24*36*2.992 ≈ 25.85, and footY ≈ 578.268/861.732*25.85 ≈ 17.35. That gives a frame
            // canvas of 1077x897 with the photo area spanning x ≈ 82 to 995.
            factor = fWidth / (dest_right - dest_left);
            float footMargin = 0.24f;
            float footX = footMargin * (dest_left * factor);
            float footY = fHeight / fWidth * footX;
            dest_left = dest_left * factor - footX;
            dest_right = dest_right * factor + footX;
            dest_top = dest_top * factor - footY;
            dest_bottom = dest_bottom * factor + footY;
            int nFootWidth = (int) (360.0f * factor);
            int nFootHeight = (int) (300.0f * factor);

            Bitmap bmpResultWithFoot = Bitmap.createBitmap(nFootWidth, nFootHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasFoot = new Canvas(bmpResultWithFoot);

            Rect srcRect = new Rect(0, 0, bmpResult.getWidth(), bmpResult.getHeight());
            Rect destRect = new Rect((int) dest_left, (int) dest_top, (int) dest_right, (int) dest_bottom);
            canvasFoot.drawBitmap(bmpResult, srcRect, destRect, paint);
            bmpResult.recycle();

            if (bShadowImageExists) {
                bmpBackImage = Utils.getSafeDecodeBitmap(strShadowImagePath, 1024);
                if (bmpBackImage != null) {
                    srcRect = new Rect(0, 0, bmpBackImage.getWidth(), bmpBackImage.getHeight());
                    // The shadow is stretched to the full frame canvas, the same as for print
                    // products.
                    destRect = new Rect(0, 0, nFootWidth, nFootHeight);
                    canvasFoot.drawBitmap(bmpBackImage, srcRect, destRect, paint);
                    bmpBackImage.recycle();
                }
            }
            return bmpResultWithFoot;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Static helpers that compose product images on an ARGB_8888 canvas. Every method returns a new
     * bitmap, or null if any Exception or OutOfMemoryError occurs, so callers must handle null.
     */
    /**
     * Builds the metal frame image at info's own pixel size. It draws backgrounds, then photos,
     * then icons, so each later layer covers the earlier ones where they overlap.
     */
    public static Bitmap getMetalFrameBitmap(Context ctx, MetalFramePhotoInfo info, ArrayList<ImageFile> imageFiles, String from_type) {

        MyPaint paint;
        Bitmap resultBitmap;
        Canvas g_canvas;

        int cur_index;

        int canvasWidth = 0;
        int canvasHeight = 0;

        float src_x = 0.0f;
        float src_y = 0.0f;
        float src_width = 0.0f;
        float src_height = 0.0f;

        Bitmap bgBitmap;

        Bitmap frameBitmap;

        Bitmap iconBitmap;

        paint = new MyPaint();
        try {
            // The canvas is exactly info's width x height, and every slot rectangle is used in
            // these same units with no scaling.
            canvasWidth = (int)(info.getWidth()*1.0f);
            canvasHeight = (int)(info.getHeight()*1.0f);
            resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            g_canvas = new Canvas(resultBitmap);

            // -----------------------------------------------------------------
            // 1. 배경 사진 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getBgArray().size(); ++cur_index) {
                MetalFramePhotoInfo.BgInfo bgObj = info.getBgArray().get(cur_index);
                src_x = bgObj.getX()*1.0f;
                src_y = bgObj.getY()*1.0f;
                src_width = bgObj.getWidth()*1.0f;
                src_height = bgObj.getHeight()*1.0f;

                bgBitmap = Utils.getSafeDecodeBitmap(bgObj.getBgPath(), 1024);
                if (bgBitmap != null) {

                    g_canvas.drawBitmap(bgBitmap,
                            new Rect(0, 0, (int) bgBitmap.getWidth(), (int) bgBitmap.getHeight()),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    // Each source bitmap is recycled right after it is drawn, so only one decoded
                    // source stays in memory at a time next to the large result bitmap.
                    bgBitmap.recycle();
                    bgBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 2. 사진 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getFrameArray().size(); ++cur_index) {
                MetalFramePhotoInfo.FrameInfo frameObj = info.getFrameArray().get(cur_index);
                src_x = frameObj.getX()*1.0f;
                src_y = frameObj.getY()*1.0f;
                src_width = frameObj.getWidth()*1.0f;
                src_height = frameObj.getHeight()*1.0f;

                // Photos are matched to frame slots by index. If there are fewer images than
                // slots, the remaining slots stay empty. Images beyond the last slot are never
                // drawn.
                if(cur_index >= imageFiles.size())  break;

                ImageFile imgfile = imageFiles.get(cur_index);

                frameBitmap = Utils.getSafeDecodeBitmapAndRotate(imgfile.m_strFilePath, 1024, imgfile.getRotation());

                // 비율 구하기
                float ratio = (float)frameBitmap.getWidth()/imgfile.getRWidth();
                int new_crop_x = (int)(imgfile.mCropLeft*ratio);
                int new_crop_y = (int)(imgfile.mCropTop*ratio);
                int new_crop_width = (int)((imgfile.mCropRight - imgfile.mCropLeft)*ratio);
                int new_crop_height = (int)((imgfile.mCropBottom - imgfile.mCropTop)*ratio);

                // Clamping keeps the source rectangle inside the decoded bitmap after rounding. A
                // negative left or top is moved to 0 without shrinking the width, and the right
                // and bottom are then cut at the bitmap edge.
                if(new_crop_x < 0)  new_crop_x = 0;
                if(new_crop_y < 0)  new_crop_y = 0;

                if((new_crop_x + new_crop_width) > frameBitmap.getWidth())
                    new_crop_width = frameBitmap.getWidth() - new_crop_x;

                if((new_crop_y + new_crop_height) > frameBitmap.getHeight())
                    new_crop_height = frameBitmap.getHeight() - new_crop_y;

                if (frameBitmap != null) {

                    g_canvas.drawBitmap(frameBitmap,
                            new Rect(new_crop_x, new_crop_y, (new_crop_x + new_crop_width), (new_crop_y + new_crop_height)),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    frameBitmap.recycle();
                    frameBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 3. 아이콘 사진들 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getIconArray().size(); ++cur_index) {
                MetalFramePhotoInfo.IconInfo iconObj = info.getIconArray().get(cur_index);
                src_x = iconObj.getX()*1.0f;
                src_y = iconObj.getY()*1.0f;
                src_width = iconObj.getWidth()*1.0f;
                src_height = iconObj.getHeight()*1.0f;

                iconBitmap = Utils.getSafeDecodeBitmap(iconObj.getIconPath(), 512);
                if (iconBitmap != null) {

                    g_canvas.drawBitmap(iconBitmap,
                            new Rect(0, 0, (int) iconBitmap.getWidth(), (int) iconBitmap.getHeight()),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    iconBitmap.recycle();
                    iconBitmap = null;
                }
            }

            return resultBitmap;

        } catch(OutOfMemoryError oome) {
            oome.printStackTrace();
        }

        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Renders a sample mock-up from the image at uri and returns it as a square bitmap. size
     * selects the frame geometry, and any string other than the six listed keeps selected_num at
     * -1 and uses the "5x5" defaults.
     */
    public static Bitmap getMetalFrameSampleBitmap(Context ctx, String uri, String size) {

        MyPaint paint;
        Bitmap resultBitmap;
        Canvas g_canvas;

        int canvasWidth = 0;
        int canvasHeight = 0;

        Bitmap frameBitmap;

        paint = new MyPaint();
        try {
            int selected_num = -1;
            switch(size){
                case "5x5":
                    selected_num = 0;
                    break;
                case "8x8":
                    selected_num = 1;
                    break;
                case "5x7":
                    selected_num = 2;
                    break;
                case "7x5":
                    selected_num = 3;
                    break;
                case "8x10":
                    selected_num = 4;
                    break;
                case "10x8":
                    selected_num = 5;
                    break;
            }
            // The max sizes and the frame rectangle (left, top, right, bottom) describe the sample
            // image layout for each size. Width and height are swapped between the portrait and
            // landscape pairs.
            float sample_max_width = 800.0f;
            float sample_max_height = 800.0f;

            // 샘플 이미지 안의 액자 영역 (left, top, right, bottom)
            float sample_frame_x = 76.0f;
            float sample_frame_y = 76.0f;
            float sample_frame_right = 285.0f;
            float sample_frame_bottom = 285.0f;

            if(selected_num == 0) {          // "5x5"
                sample_max_width = 800.0f;
                sample_max_height = 800.0f;

                sample_frame_x = 76.0f;
                sample_frame_y = 76.0f;
                sample_frame_right = 285.0f;
                sample_frame_bottom = 285.0f;
            } else if(selected_num == 1) {   // "8x8"
                sample_max_width = 800.0f;
                sample_max_height = 800.0f;

                sample_frame_x = 33.0f;
                sample_frame_y = 33.0f;
                sample_frame_right = 328.0f;
                sample_frame_bottom = 328.0f;
            } else if(selected_num == 2) {   // "5x7"
                sample_max_width = 800.0f;
                sample_max_height = 576.0f;

                sample_frame_x = 76.0f;
                sample_frame_y = 32.0f;
                sample_frame_right = 285.0f;
                sample_frame_bottom = 329.0f;
            } else if(selected_num == 3) {   // "7x5"
                sample_max_width = 576.0f;
                sample_max_height = 800.0f;

                sample_frame_x = 32.0f;
                sample_frame_y = 76.0f;
                sample_frame_right = 329.0f;
                sample_frame_bottom = 285.0f;
            } else if(selected_num == 4) {   // "8x10"
                sample_max_width = 800.0f;
                sample_max_height = 642.0f;

                sample_frame_x = 63.0f;
                sample_frame_y = 34.0f;
                sample_frame_right = 298.0f;
                sample_frame_bottom = 328.0f;
            } else if(selected_num == 5) {   // "10x8"
                sample_max_width = 642.0f;
                sample_max_height = 800.0f;

                sample_frame_x = 34.0f;
                sample_frame_y = 63.0f;
                sample_frame_right = 328.0f;
                sample_frame_bottom = 298.0f;
            }

            // The sample is drawn at twice its max size. For example, "5x7" gives an 1600 x 1152
            // canvas.
            canvasWidth = (int)(sample_max_width*2.0f);
            canvasHeight = (int)(sample_max_height*2.0f);
            resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            g_canvas = new Canvas(resultBitmap);

            // -----------------------------------------------------------------
            // 1. 배경 사진 그리기 하기
            // -----------------------------------------------------------------
            frameBitmap = Utils.getSafeDecodeBitmap(uri, 1024);
            if (frameBitmap != null) {
                g_canvas.drawBitmap(frameBitmap,
                        new Rect(0, 0, (int) frameBitmap.getWidth(), (int) frameBitmap.getHeight()),
                        new Rect(0, 0, (int) resultBitmap.getWidth(), (int) resultBitmap.getHeight()),
                        paint);

                frameBitmap.recycle();
                frameBitmap = null;
            }

            // sample_scale maps sample-frame units onto the canvas width. For "5x5", 1600 / (285 -
            // 76) ≈ 7.656, which makes print_margin ≈ 76 * 7.656 ≈ 581.8, print_margin_w ≈ 139.6,
            // and print_margin_h ≈ 139.6 because the canvas is square.
            float sample_scale = canvasWidth / (sample_frame_right - sample_frame_x);
            float print_margin = sample_frame_x*sample_scale;
            float print_margin_w = 0.24f*print_margin;
            float print_margin_h = print_margin_w*(canvasHeight/(float)canvasWidth);

            // The output is always square, with the side taken from width only. For "5x5" that is
            // 360 * 7.656 ≈ 2756 px, even for the non-square sizes.
            int frame_width = (int) (360*sample_scale);
            int frame_height = frame_width;

            Bitmap sampleFrameBitmap = Bitmap.createBitmap(frame_width, frame_height, Bitmap.Config.ARGB_8888);
            Canvas sample_canvas = new Canvas(sampleFrameBitmap);
            // The whole rendered canvas is shrunk into the scaled frame rectangle, widened by
            // print_margin_w and print_margin_h on each side. For "5x5" that is roughly (442, 442)
            // to (2321, 2321) inside the 2756 square, and the area around it stays transparent.
            sample_canvas.drawBitmap(resultBitmap,
                    new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()),
                    new Rect((int) (print_margin-print_margin_w), (int) (sample_frame_y*sample_scale-print_margin_h), (int) (sample_frame_right*sample_scale+print_margin_w), (int) (sample_frame_bottom*sample_scale+print_margin_h)),
                    paint);
            // The intermediate canvas is released once it has been copied into the sample bitmap.
            resultBitmap.recycle();
            resultBitmap = null;

            return sampleFrameBitmap;

        } catch(OutOfMemoryError oome) {
            oome.printStackTrace();
        }

        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the X-banner image the same way as the metal frame, adds the hole and edge overlays,
     * and then places it in a larger bitmap sized from the book_size ratio.
     */
    public static Bitmap getXbannerBitmap(Context ctx, XbannerPhotoInfo info, ArrayList<ImageFile> imageFiles) {

        MyPaint paint;
        Bitmap resultBitmap;
        Canvas g_canvas;

        int cur_index;

        float src_x = 0.0f;
        float src_y = 0.0f;
        float src_width = 0.0f;
        float src_height = 0.0f;

        int canvasWidth = 0;
        int canvasHeight = 0;

        Bitmap bgBitmap;

        Bitmap frameBitmap;
        Bitmap iconBitmap;
        Bitmap holeBitmap;
        Bitmap edgeBitmap;

        paint = new MyPaint();
        try {
            float page_pixel_width = info.getWidth()*1.0f;
            float page_pixel_height = info.getHeight()*1.0f;

            canvasWidth = (int) page_pixel_width;
            canvasHeight = (int) page_pixel_height;

            resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            g_canvas = new Canvas(resultBitmap);

            // -----------------------------------------------------------------
            // 1. 배경 사진 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getBgArray().size(); ++cur_index) {
                XbannerPhotoInfo.BgInfo bgObj = info.getBgArray().get(cur_index);
                src_x = bgObj.getX()*1.0f;
                src_y = bgObj.getY()*1.0f;
                src_width = bgObj.getWidth()*1.0f;
                src_height = bgObj.getHeight()*1.0f;

                bgBitmap = Utils.getSafeDecodeBitmap(bgObj.getBgPath(), 1024);
                if (bgBitmap != null) {

                    g_canvas.drawBitmap(bgBitmap,
                            new Rect(0, 0, (int) bgBitmap.getWidth(), (int) bgBitmap.getHeight()),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    bgBitmap.recycle();
                    bgBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 2. 사진 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getFrameArray().size(); ++cur_index) {
                XbannerPhotoInfo.FrameInfo frameObj = info.getFrameArray().get(cur_index);
                src_x = frameObj.getX()*1.0f;
                src_y = frameObj.getY()*1.0f;
                src_width = frameObj.getWidth()*1.0f;
                src_height = frameObj.getHeight()*1.0f;

                if(cur_index >= imageFiles.size())  break;

                ImageFile imgfile = imageFiles.get(cur_index);

                frameBitmap = Utils.getSafeDecodeBitmapAndRotate(imgfile.m_strFilePath, 1024, imgfile.getRotation());

                // 비율 구하기
                float ratio = (float)frameBitmap.getWidth()/imgfile.getRWidth();
                int new_crop_x = (int)(imgfile.mCropLeft*ratio);
                int new_crop_y = (int)(imgfile.mCropTop*ratio);
                int new_crop_width = (int)((imgfile.mCropRight - imgfile.mCropLeft)*ratio);
                int new_crop_height = (int)((imgfile.mCropBottom - imgfile.mCropTop)*ratio);

                if(new_crop_x < 0)  new_crop_x = 0;
                if(new_crop_y < 0)  new_crop_y = 0;

                if((new_crop_x + new_crop_width) > frameBitmap.getWidth())
                    new_crop_width = frameBitmap.getWidth() - new_crop_x;

                if((new_crop_y + new_crop_height) > frameBitmap.getHeight())
                    new_crop_height = frameBitmap.getHeight() - new_crop_y;

                if (frameBitmap != null) {

                    g_canvas.drawBitmap(frameBitmap,
                            new Rect(new_crop_x, new_crop_y, (new_crop_x + new_crop_width), (new_crop_y + new_crop_height)),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    frameBitmap.recycle();
                    frameBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 3. 아이콘 사진들 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getIconArray().size(); ++cur_index) {
                XbannerPhotoInfo.IconInfo iconObj = info.getIconArray().get(cur_index);
                src_x = iconObj.getX()*1.0f;
                src_y = iconObj.getY()*1.0f;
                src_width = iconObj.getWidth()*1.0f;
                src_height = iconObj.getHeight()*1.0f;

                iconBitmap = Utils.getSafeDecodeBitmap(iconObj.getIconPath(), 512);
                if (iconBitmap != null) {

                    g_canvas.drawBitmap(iconBitmap,
                            new Rect(0, 0, (int) iconBitmap.getWidth(), (int) iconBitmap.getHeight()),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    iconBitmap.recycle();
                    iconBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 4. BANNER 구멍 및 모서리 그리기 하기
            // -----------------------------------------------------------------
            Rect src_hole_rt, dst_hole_rt, src_edge_rt;

            // The hole image is loaded from a file named after book_size. The edge art comes from
            // resources: the small variant for "6x13" and the medium one for every other size.
            holeBitmap = Utils.getSafeDecodeBitmap(GlobalConst.XBANNER_DOWNLOAD_DIR + info.m_Design.book_size + "_banner_hole.png", 1024);
            edgeBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.xbanner_edge_medium);
            if(info.m_Design.book_size.equals("6x13")) {
                edgeBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.xbanner_edge_small);
            }
            // Both overlays are stretched to the full canvas and drawn after all content so they
            // sit on top. Nothing from this step is drawn if the hole file fails to decode.
            if (holeBitmap != null) {
                src_hole_rt = new Rect(0, 0, (int) holeBitmap.getWidth(), (int) holeBitmap.getHeight());
                dst_hole_rt = new Rect(0, 0, (int)canvasWidth, (int)canvasHeight);
                src_edge_rt = new Rect(0, 0, (int) edgeBitmap.getWidth(), (int) edgeBitmap.getHeight());

                g_canvas.drawBitmap(holeBitmap,
                        src_hole_rt,
                        dst_hole_rt,
                        paint);

                g_canvas.drawBitmap(edgeBitmap,
                        src_edge_rt,
                        dst_hole_rt,
                        paint);

                holeBitmap.recycle();
                edgeBitmap.recycle();
            }


            // -----------------------------------------------------------------
            // 5. 하드코팅도 minimal size 만들어주자.
            // -----------------------------------------------------------------
            float page_width = info.getWidth();
            float page_height = info.getHeight();
            // book_size must be "<number>x<number>". Any other form throws inside the try and the
            // method returns null.
            String[] book_size_str = info.m_Design.book_size.split("x");
            float page_ratio_width = Float.parseFloat(book_size_str[0]);
            float page_ratio_height = Float.parseFloat(book_size_str[1]);

            float work_margin = 30.0f;
            float work_left = work_margin;
            float work_top = work_margin;
            float work_right = page_width - work_margin;
            float work_bottom = page_height - work_margin;
            // The work area keeps the book_size aspect ratio inside the page. When the width ratio
            // is at most the height ratio, the height is fixed by the margin and the width is
            // derived and centered. Otherwise the width is fixed and the height is derived. For
            // example, a 600 x 1300 page with "6x13": work_bottom = 1270, and work_left = (600 -
            // 1240 * 6 / 13) / 2 ≈ 13.85, so work_right ≈ 586.15.
            if (page_ratio_width <= page_ratio_height) {
                work_bottom = page_height - work_margin;
                work_left = (page_width - (work_bottom - work_margin) * page_ratio_width / page_ratio_height) / 2.0f;
                work_right = page_width - work_left;
            } else {
                work_right = page_width - work_margin;
                work_top = (page_height - (work_right - work_margin) * page_ratio_height / page_ratio_width) / 2.0f;
                work_bottom = page_height - work_top;
            }

            // 1. hard coating bitmap 만들기 ============================
            float print_width_scale = page_pixel_width / (work_right - work_left);
            float print_margin = work_left*print_width_scale;
            float print_margin_w = 0.24f*print_margin;
            float print_margin_h = print_margin_w*(page_pixel_height/page_pixel_width);
            Bitmap mergeBitmap = Bitmap.createBitmap((int)(page_width*print_width_scale), (int)(page_height*print_width_scale), Bitmap.Config.ARGB_8888);
            Canvas merge_canvas = new Canvas(mergeBitmap);
            // The whole page is drawn over the scaled work area, grown by print_margin_w and
            // print_margin_h on each side. Anything outside that rectangle stays transparent.
            merge_canvas.drawBitmap(resultBitmap,
                    new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()),
                    new Rect((int) (work_left*print_width_scale-print_margin_w), (int) (work_top*print_width_scale-print_margin_h), (int) (work_right*print_width_scale+print_margin_w), (int) (work_bottom*print_width_scale+print_margin_h)),
                    paint);
            resultBitmap.recycle();
            return mergeBitmap;
        } catch(OutOfMemoryError oome) {
            oome.printStackTrace();
        }

        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the photo button image at 10x the page units, with optional circular masking of
     * photos, and then applies the same work-area enlargement as the X-banner.
     */
    public static Bitmap getPhotoBtnBitmap(Context ctx, PhotoBtnPhotoInfo info, ArrayList<ImageFile> imageFiles) {

        MyPaint paint;
        Bitmap resultBitmap;
        Canvas g_canvas;

        int cur_index;

        float src_x = 0.0f;
        float src_y = 0.0f;
        float src_width = 0.0f;
        float src_height = 0.0f;

        int canvasWidth = 0;
        int canvasHeight = 0;

        Bitmap bgBitmap;

        Bitmap frameBitmap;
        Bitmap iconBitmap;

        paint = new MyPaint();
        try {

            // 좌표와 크기는 모두 10배로 그린다
            float page_pixel_width = info.getWidth()*10.0f;
            float page_pixel_height = info.getHeight()*10.0f;

            canvasWidth = (int) page_pixel_width;
            canvasHeight = (int) page_pixel_height;

            resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            g_canvas = new Canvas(resultBitmap);

            // -----------------------------------------------------------------
            // 1. 배경 사진 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getBgArray().size(); ++cur_index) {
                PhotoBtnPhotoInfo.BgInfo bgObj = info.getBgArray().get(cur_index);
                src_x = bgObj.getX()*10.0f;
                src_y = bgObj.getY()*10.0f;
                src_width = bgObj.getWidth()*10.0f;
                src_height = bgObj.getHeight()*10.0f;

                bgBitmap = Utils.getSafeDecodeBitmap(bgObj.getBgPath(), 1024);
                if (bgBitmap != null) {
                    g_canvas.drawBitmap(bgBitmap,
                            new Rect(0, 0, (int) bgBitmap.getWidth(), (int) bgBitmap.getHeight()),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    bgBitmap.recycle();
                    bgBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 2. 사진 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getFrameArray().size(); ++cur_index) {
                PhotoBtnPhotoInfo.FrameInfo frameObj = info.getFrameArray().get(cur_index);
                src_x = frameObj.getX()*10.0f;
                src_y = frameObj.getY()*10.0f;
                src_width = frameObj.getWidth()*10.0f;
                src_height = frameObj.getHeight()*10.0f;

                if(cur_index >= imageFiles.size())  break;

                ImageFile imgfile = imageFiles.get(cur_index);

                frameBitmap = Utils.getSafeDecodeBitmapAndRotate(imgfile.m_strFilePath, 1024, imgfile.getRotation());

                // 비율 구하기
                float ratio = (float)frameBitmap.getWidth()/imgfile.getRWidth();
                int new_crop_x = (int)(imgfile.mCropLeft*ratio);
                int new_crop_y = (int)(imgfile.mCropTop*ratio);
                int new_crop_width = (int)((imgfile.mCropRight - imgfile.mCropLeft)*ratio);
                int new_crop_height = (int)((imgfile.mCropBottom - imgfile.mCropTop)*ratio);

                if(new_crop_x < 0)  new_crop_x = 0;
                if(new_crop_y < 0)  new_crop_y = 0;

                if((new_crop_x + new_crop_width) > frameBitmap.getWidth())
                    new_crop_width = frameBitmap.getWidth() - new_crop_x;

                if((new_crop_y + new_crop_height) > frameBitmap.getHeight())
                    new_crop_height = frameBitmap.getHeight() - new_crop_y;

                if (frameBitmap != null) {

                    Rect src_rt = new Rect(new_crop_x, new_crop_y, (new_crop_x + new_crop_width), (new_crop_y + new_crop_height));
                    Rect dst_rt = new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height));

                    // An "ellipse" slot is masked on a temporary bitmap the size of the slot. The
                    // circle's radius is half the slot width, so in a slot taller than it is wide,
                    // the part below the circle stays transparent.
                    if(frameObj.getType().equals("ellipse")) {
                        Bitmap temp_bmp = Bitmap.createBitmap((int)src_width,(int)src_height, Bitmap.Config.ARGB_8888);
                        Canvas temp_canvas = new Canvas(temp_bmp);
                        Paint tmp_paint = new Paint();
                        Rect src_rect = new Rect(0, 0, (int)src_width, (int)src_height);

                        tmp_paint.setAntiAlias(true);
                        temp_canvas.drawARGB(0, 0, 0, 0);

                        float round = (int)(src_width/2.0f);
                        // The circle must be drawn before the photo. SRC_IN then keeps photo
                        // pixels only where the circle has coverage, and anti-aliasing softens the
                        // mask edge.
                        temp_canvas.drawCircle(round, round, round, tmp_paint);
                        tmp_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        temp_canvas.drawBitmap(frameBitmap, src_rt, src_rect, tmp_paint);


                        // The masked temporary bitmap is copied into the slot at a 1:1 scale,
                        // since src_rect and dst_rt have the same size.
                        g_canvas.drawBitmap(temp_bmp, src_rect, dst_rt, paint);
                        temp_bmp.recycle();
                    } else {
                        g_canvas.drawBitmap(frameBitmap,
                                src_rt,
                                dst_rt,
                                paint);
                    }

                    frameBitmap.recycle();
                    frameBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 3. 아이콘 사진들 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getIconArray().size(); ++cur_index) {
                PhotoBtnPhotoInfo.IconInfo iconObj = info.getIconArray().get(cur_index);
                src_x = iconObj.getX()*10.0f;
                src_y = iconObj.getY()*10.0f;
                src_width = iconObj.getWidth()*10.0f;
                src_height = iconObj.getHeight()*10.0f;

                iconBitmap = Utils.getSafeDecodeBitmap(iconObj.getIconPath(), 512);
                if (iconBitmap != null) {

                    g_canvas.drawBitmap(iconBitmap,
                            new Rect(0, 0, (int) iconBitmap.getWidth(), (int) iconBitmap.getHeight()),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    iconBitmap.recycle();
                    iconBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 4. 하드코팅도 minimal size 만들어주자.
            // -----------------------------------------------------------------
            float page_width = info.getWidth();
            float page_height = info.getHeight();
            String[] book_size_str = info.m_Design.book_size.split("x");
            float page_ratio_width = Float.parseFloat(book_size_str[0]);
            float page_ratio_height = Float.parseFloat(book_size_str[1]);

            // This margin is in unscaled page units, unlike the 10x drawing coordinates. For
            // example, a 60 x 60 page with "6x6" gives a work area from 10 to 50.
            float work_margin = 10.0f;
            float work_left = work_margin;
            float work_top = work_margin;
            float work_right = page_width - work_margin;
            float work_bottom = page_height - work_margin;
            if (page_ratio_width <= page_ratio_height) {
                work_bottom = page_height - work_margin;
                work_left = (page_width - (work_bottom - work_margin) * page_ratio_width / page_ratio_height) / 2.0f;
                work_right = page_width - work_left;
            } else {
                work_right = page_width - work_margin;
                work_top = (page_height - (work_right - work_margin) * page_ratio_height / page_ratio_width) / 2.0f;
                work_bottom = page_height - work_top;
            }

            // 1. hard coating bitmap 만들기 ============================
            float print_width_scale = page_pixel_width / (work_right - work_left);
            float print_margin = work_left*print_width_scale;
            float print_margin_w = 0.24f*print_margin;
            float print_margin_h = print_margin_w*(page_pixel_height/page_pixel_width);
            Bitmap mergeBitmap = Bitmap.createBitmap((int)(page_width*print_width_scale), (int)(page_height*print_width_scale), Bitmap.Config.ARGB_8888);
            Canvas merge_canvas = new Canvas(mergeBitmap);
            merge_canvas.drawBitmap(resultBitmap,
                    new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()),
                    new Rect((int) (work_left*print_width_scale-print_margin_w), (int) (work_top*print_width_scale-print_margin_h), (int) (work_right*print_width_scale+print_margin_w), (int) (work_bottom*print_width_scale+print_margin_h)),
                    paint);
            resultBitmap.recycle();
            return mergeBitmap;

        } catch(OutOfMemoryError oome) {
            oome.printStackTrace();
        }

        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

/**
 * Layers are drawn in a fixed order: backgrounds, "deco_low" icons, photos, "deco_high" icons,
 * then the mask. Each later layer covers the earlier ones, so reordering the loops changes what
 * shows. Returns null on any exception or OutOfMemoryError.
 */
public static Bitmap getTumblerBitmap(Context context, TumblerInfo item, ArrayList<ImageFile> phArray) { //***** All Elements *****//
		
		MyPaint myPaint = new MyPaint();
		
		try {
			
			float nRatio = 1.2598f;
			
			// Every template coordinate is scaled by nRatio and truncated. For example, a width of
			// 1000 gives (int)1259.8 = 1259.
			int nWidth = (int)(item.getWidth() * nRatio);
			int nHeight = (int)(item.getHeight() * nRatio);
			
			//***** Create Final Bitmap *****//
			
			Bitmap bmFinal = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			
			Canvas c = new Canvas(bmFinal);
			
			float nCur_X=0, nCur_Y=0, nCur_Wd=0, nCur_Ht=0;
			
			//***** Add BG Element *****//

			for (int i = 0; i < item.getBgArray().size(); i++) {
				
				TumblerInfo.BgInfo bgItem = (TumblerInfo.BgInfo) item.getBgArray().get(i);
				
				nCur_X = bgItem.getX() * nRatio;
				nCur_Y = bgItem.getY() * nRatio;
				nCur_Wd = bgItem.getWidth() * nRatio;
				nCur_Ht = bgItem.getHeight() * nRatio;
				
				Bitmap bmp_Element = Utils.getSafeDecodeBitmap(bgItem.getBgPath(), 1024);
				if (bmp_Element != null) {
					
					Rect rect_Border = new Rect(0,0,bmp_Element.getWidth(),bmp_Element.getHeight());
					Rect rect_Current = new Rect((int)nCur_X, (int)nCur_Y, (int)(nCur_X+nCur_Wd), (int)(nCur_Y+nCur_Ht));
					c.drawBitmap(bmp_Element, rect_Border, rect_Current, myPaint);
					// Recycle right after drawing so each decode does not hold memory during the
					// next one. The bitmap must not be touched after this.
					bmp_Element.recycle();
					bmp_Element = null;
					
				}
			}
			
			//***** Add Icon Element Low *****//
			
			for (int i = 0; i < item.getIconArray().size(); i++) {
				
				TumblerInfo.IconInfo iconItem = (TumblerInfo.IconInfo) item.getIconArray().get(i);
				
				if (iconItem.getId().equals("deco_low")) {
					
					nCur_X = iconItem.getX() * nRatio;
					nCur_Y = iconItem.getY() * nRatio;
					nCur_Wd = iconItem.getWidth() * nRatio;
					nCur_Ht = iconItem.getHeight() * nRatio;
					
					// Save and rotate only for a nonzero angle, and restore under the same test
					// below. Unmatched save/restore calls would leave later layers rotated. The
					// angle is in degrees, about the centre of the destination rect.
					if (iconItem.getAngle() != 0) {
						c.save();
						c.rotate(iconItem.getAngle(), nCur_X+nCur_Wd/2.0f, nCur_Y+nCur_Ht/2.0f);
					}
					
					Bitmap bmp_Element = Utils.getSafeDecodeBitmap(iconItem.getIconPath(), 512);
					if (bmp_Element != null) {
						
						Rect rect_Border = new Rect(0,0,bmp_Element.getWidth(),bmp_Element.getHeight());
						Rect rect_Current = new Rect((int)nCur_X, (int)nCur_Y, (int)(nCur_X+nCur_Wd), (int)(nCur_Y+nCur_Ht));
						c.drawBitmap(bmp_Element, rect_Border, rect_Current, myPaint);
						bmp_Element.recycle();
						bmp_Element = null;
						
					}
					
					if (iconItem.getAngle() != 0) {
						c.restore();
					}
					
				}
				
			}
			
			//***** Add Photos Element *****//
			
			for (int i = 0; i < item.getFrameArray().size(); i++) {
				
				// Photos pair with frames by index. With fewer photos, the remaining frames stay
				// empty. Extra photos are never drawn.
				if (i >= phArray.size()) break;
				
				TumblerInfo.FrameInfo frameItem = (TumblerInfo.FrameInfo) item.getFrameArray().get(i);
				
				nCur_X = frameItem.getX() * nRatio;
				nCur_Y = frameItem.getY() * nRatio;
				nCur_Wd = frameItem.getWidth() * nRatio;
				nCur_Ht = frameItem.getHeight() * nRatio;
				
				if (frameItem.getAngle() != 0) {
					c.save();
					c.rotate(frameItem.getAngle(), nCur_X+nCur_Wd/2.0f, nCur_Y+nCur_Ht/2.0f);
				}
				
				ImageFile imgFile = phArray.get(i);
				
				Bitmap bmp_Element = Utils.getSafeDecodeBitmapAndRotate(imgFile.m_strFilePath, 1024, imgFile.getRotation());		
				// Crop rectangles are stored in a space getRWidth() wide, so one width-based
				// factor rescales them to decoded pixels on both axes. For example, a decoded
				// width of 1024 and an RWidth of 2048 give 0.5, so crop 200..1000 becomes left 100
				// and width 400.
				float xxx = (float)bmp_Element.getWidth() / (float)imgFile.getRWidth();
				int left = (int)(xxx * imgFile.mCropLeft);
				int top = (int)(xxx * imgFile.mCropTop);
				int width = (int)(xxx * (imgFile.mCropRight - imgFile.mCropLeft));
				int height = (int)(xxx * (imgFile.mCropBottom - imgFile.mCropTop));
				// Clamp so the source rect stays inside the decoded bitmap. Left and top are
				// clamped first, so the width and height trims use the clamped origin.
				if (left < 0) left = 0;
				if (top < 0) top = 0;
				if (left+width > bmp_Element.getWidth())
					width = bmp_Element.getWidth() - left;
				if (top+height > bmp_Element.getHeight())
					height = bmp_Element.getHeight() - top;
				
				if (bmp_Element != null) {
					
					Rect rect_Border = new Rect(left, top, left+width, top+height);
					Rect rect_Current = new Rect((int)nCur_X, (int)nCur_Y, (int)(nCur_X+nCur_Wd), (int)(nCur_Y+nCur_Ht));
					
					if (frameItem.getType().equals("ellipse")) {
						
						int nOvalW = (int)nCur_Wd;
						int nOvalH = (int)nCur_Ht;
						
						Bitmap bmpCropped =  Bitmap.createBitmap(nOvalW, nOvalH, Bitmap.Config.ARGB_8888);
						Canvas canvasCropped = new Canvas(bmpCropped);
						Paint paint = new Paint();
						Rect rectCopped = new Rect(0, 0, nOvalW, nOvalH);
						paint.setAntiAlias(true);
						// Start fully transparent so everything outside the circle has alpha 0
						// when placed on the tumbler.
						canvasCropped.drawARGB(0, 0, 0, 0);
						// The mask is a circle whose diameter is the frame width, anchored
						// top-left. On a frame taller than it is wide, the area below the circle
						// stays transparent.
						int nRadius = (int)(nCur_Wd / 2.0f);
						canvasCropped.drawCircle(nRadius, nRadius, nRadius, paint);
						// SRC_IN keeps photo pixels only where the circle is already opaque. So
						// the circle must be drawn before this mode is set and before the photo is
						// drawn.
						paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
						canvasCropped.drawBitmap(bmp_Element, rect_Border, rectCopped, paint);
						
						c.drawBitmap(bmpCropped, rectCopped, rect_Current, myPaint);
						bmpCropped.recycle();
						bmpCropped = null;
						
					} else {
						
						c.drawBitmap(bmp_Element, rect_Border, rect_Current, myPaint);
						
					}

					bmp_Element.recycle();
					bmp_Element = null;
				}
				
				if (frameItem.getAngle() != 0) {
					c.restore();
				}
				
			}
			
			//***** Add Icon Element High *****//
			
			for (int i = 0; i < item.getIconArray().size(); i++) {
				
				TumblerInfo.IconInfo iconItem = (TumblerInfo.IconInfo) item.getIconArray().get(i);
				
				if (iconItem.getId().equals("deco_high")) {
					
					nCur_X = iconItem.getX() * nRatio;
					nCur_Y = iconItem.getY() * nRatio;
					nCur_Wd = iconItem.getWidth() * nRatio;
					nCur_Ht = iconItem.getHeight() * nRatio;
					
					if (iconItem.getAngle() != 0) {
						c.save();
						c.rotate(iconItem.getAngle(), nCur_X+nCur_Wd/2.0f, nCur_Y+nCur_Ht/2.0f);
					}
					
					Bitmap bmp_Element = Utils.getSafeDecodeBitmap(iconItem.getIconPath(), 512);
					if (bmp_Element != null) {
						
						Rect rect_Border = new Rect(0,0,bmp_Element.getWidth(),bmp_Element.getHeight());
						Rect rect_Current = new Rect((int)nCur_X, (int)nCur_Y, (int)(nCur_X+nCur_Wd), (int)(nCur_Y+nCur_Ht));
						c.drawBitmap(bmp_Element, rect_Border, rect_Current, myPaint);
						bmp_Element.recycle();
						bmp_Element = null;
						
					}
					
					if (iconItem.getAngle() != 0) {
						c.restore();
					}
					
				}
				
			}
			
			//***** Add Mask Element *****//
			
			Bitmap bmp_Final = Utils.getSafeDecodeBitmap(GlobalConst.TUMBLER_MASK_FILE, 1024);
			
			// The mask is stretched over the whole canvas and drawn last, so it sits above every
			// element.
			Rect rect_Final = new Rect(0,0,bmp_Final.getWidth(),bmp_Final.getHeight());
			Rect rect_Src = new Rect(0,0,nWidth,nHeight);
			c.drawBitmap(bmp_Final, rect_Final, rect_Src, null);
			
			//***** Return Final Bitmap *****//
			
			return bmFinal;
			
		} catch (OutOfMemoryError e) {
			
			// Callers get null instead of an error when the bitmap cannot be allocated, so they
			// must handle a null result.
			e.printStackTrace();		
			return null;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
			
		}
	}

	/**
	 * strSize is expected to be "3x5" or "3x7". Any other value leaves bmp_Final null, and the
	 * resulting exception is caught below, returning null.
	 */
	public static Bitmap getTumblerThumbBitmap(Context context, Bitmap bmPrint, String strSize) {
		
		try {
			
			Bitmap bmp_Final = null;
			
			if (strSize.equals("3x5")) { //***** 3x5 Size *****//
				
				bmp_Final = BitmapFactory.decodeResource(context.getResources(), R.drawable.tumbler_3x5_square);
				
			} else if (strSize.equals("3x7")) { //***** 3x7 Size *****//
				
				bmp_Final = BitmapFactory.decodeResource(context.getResources(), R.drawable.tumbler_3x7_square);
				
			}
			
			Bitmap bmpFinal = Bitmap.createBitmap(bmp_Final.getWidth(), bmp_Final.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmpFinal);
			
			float printScale, frameScale;
			
			if (strSize.equals("3x5")) { //***** 3x5 Size *****//
				
				// Source coordinates are in a 635-wide print space, and destination coordinates
				// are in a 209-wide frame space. For example, a 1270-wide print gives printScale = 2, so
				// the 3x5 source spans x 440..830 and y 42..660.
				printScale = bmPrint.getWidth() / 635f;
				frameScale = bmp_Final.getWidth() / 209f;
				
				c.drawBitmap(bmPrint, new Rect((int)(printScale*220), (int)(printScale*21), (int)(printScale*415), (int)(printScale*330)), 
						new Rect((int)(frameScale*57), (int)(frameScale*45), (int)(frameScale*156), (int)(frameScale*202)), null);
				
			} else if (strSize.equals("3x7")) { //***** 3x7 Size *****//
				
				printScale = bmPrint.getWidth() / 635f;
				frameScale = bmp_Final.getWidth() / 209f;
				
				c.drawBitmap(bmPrint, new Rect((int)(printScale*219), (int)(printScale*21), (int)(printScale*416), (int)(printScale*330)), 
						new Rect((int)(frameScale*67), (int)(frameScale*79), (int)(frameScale*145), (int)(frameScale*202)), null);
				
			}
			
			// The frame image goes over the print at the same size, so it covers the print outside
			// its opening.
			c.drawBitmap(bmp_Final, new Rect(0,0,bmp_Final.getWidth(),bmp_Final.getHeight()), 
					new Rect(0,0,bmpFinal.getWidth(),bmpFinal.getHeight()), null);
			
			return bmpFinal;
			
		} catch (OutOfMemoryError e) {
			
			e.printStackTrace();		
			return null;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
			
		}
	}

	/**
	 * Unlike the tumbler, icons here always go above photos, with no rotation and no ellipse
	 * frames. All template coordinates are scaled by fRatio.
	 */
	public static Bitmap getFourCutBitmap(Context context, FourCutInfo item, ArrayList<ImageFile> phArray, float fRatio) {
		
		MyPaint myPaint = new MyPaint();	
		
		try {
			
			float nRatio = fRatio;
			
			int nWidth = (int)(item.getWidth() * nRatio);
			int nHeight = (int)(item.getHeight() * nRatio);
			
			//***** Create Final Bitmap *****//
			
			Bitmap bmFinal = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmFinal);
			
			float nCur_X=0, nCur_Y=0, nCur_Wd=0, nCur_Ht=0;
			
			//***** Add BG Element *****//
			
			for (int i = 0; i < item.getBgArray().size(); i++) {
				
				FourCutInfo.BgInfo bgItem = (FourCutInfo.BgInfo) item.getBgArray().get(i);
				
				nCur_X = bgItem.getX() * nRatio;
				nCur_Y = bgItem.getY() * nRatio;
				nCur_Wd = bgItem.getWidth() * nRatio;
				nCur_Ht = bgItem.getHeight() * nRatio;
				
				Bitmap bmp_Element = Utils.getSafeDecodeBitmap(bgItem.getBgPath(), 2048);
				if (bmp_Element != null) {
					
					Rect rect_Border = new Rect(0,0,bmp_Element.getWidth(),bmp_Element.getHeight());
					Rect rect_Current = new Rect((int)nCur_X, (int)nCur_Y, (int)(nCur_X+nCur_Wd), (int)(nCur_Y+nCur_Ht));
					
					c.drawBitmap(bmp_Element, rect_Border, rect_Current, myPaint);
					bmp_Element.recycle();
					bmp_Element = null;
					
				}
				
			}
			
			//***** Add Photos Element *****//
			
			for (int i = 0; i < item.getFrameArray().size(); i++) {
				
				FourCutInfo.FrameInfo ftItem = (FourCutInfo.FrameInfo) item.getFrameArray().get(i);
				
				nCur_X = ftItem.getX() * nRatio;
				nCur_Y = ftItem.getY() * nRatio;
				nCur_Wd = ftItem.getWidth() * nRatio;
				nCur_Ht = ftItem.getHeight() * nRatio;
				
				// Frame coordinates are already computed at this point, but nothing is drawn for
				// frames beyond the photo count.
				if (i >= phArray.size()) break;
				
				ImageFile imgFile = phArray.get(i);
				
				Bitmap bmp_Element = Utils.getSafeDecodeBitmapAndRotate(imgFile.m_strFilePath, 2048, imgFile.getRotation());
				float xxx = (float)bmp_Element.getWidth() / (float)imgFile.getRWidth();
				int left = (int)(xxx * imgFile.mCropLeft);
				int top = (int)(xxx * imgFile.mCropTop);
				int width = (int)(xxx * (imgFile.mCropRight - imgFile.mCropLeft));
				int height = (int)(xxx * (imgFile.mCropBottom - imgFile.mCropTop));
				
				if (left < 0) left = 0;
				if (top < 0) top = 0;
				if (left+width > bmp_Element.getWidth())
					width = bmp_Element.getWidth() - left;
				if (top+height > bmp_Element.getHeight())
					height = bmp_Element.getHeight() - top;
				
				if (bmp_Element != null) {
					
					Rect rect_Border = new Rect(left, top, left+width, top+height);
					Rect rect_Current = new Rect((int)nCur_X, (int)nCur_Y, (int)(nCur_X+nCur_Wd), (int)(nCur_Y+nCur_Ht));
					
					c.drawBitmap(bmp_Element, rect_Border, rect_Current, myPaint);
					bmp_Element.recycle();
					bmp_Element = null;
					
				}
				
			}
			
			//***** Add Icon Element *****//
			
			for (int i = 0; i < item.getIconArray().size(); i++) {
				
				FourCutInfo.IconInfo iconItem = (FourCutInfo.IconInfo) item.getIconArray().get(i);
				
				nCur_X = iconItem.getX() * nRatio;
				nCur_Y = iconItem.getY() * nRatio;
				nCur_Wd = iconItem.getWidth() * nRatio;
				nCur_Ht = iconItem.getHeight() * nRatio;
				
				Bitmap bmp_Element = Utils.getSafeDecodeBitmap(iconItem.getIconPath(), 2048);
				if (bmp_Element != null) {
					
					Rect rect_Border = new Rect(0,0,bmp_Element.getWidth(),bmp_Element.getHeight());
					Rect rect_Current = new Rect((int)nCur_X, (int)nCur_Y, (int)(nCur_X+nCur_Wd), (int)(nCur_Y+nCur_Ht));
					
					c.drawBitmap(bmp_Element, rect_Border, rect_Current, myPaint);
					bmp_Element.recycle();
					bmp_Element = null;
					
				}
				
			}
			
			//***** Return Final Bitmap *****//
			
			return bmFinal;
			
		} catch (OutOfMemoryError e) {
			
			e.printStackTrace();		
			return null;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
			
		}
		
	}

	/**
	 * nRatio is 1, so template coordinates are used directly as pixels. Layer order is
	 * backgrounds, photos, then icons on top.
	 */
	public static Bitmap getMugCupBitmap(Context context, MugCupInfo item, ArrayList<ImageFile> phArray) {
		
		MyPaint myPaint = new MyPaint();		
		
		try {
			
			float nRatio = 1.0f;
			
			int nWidth = (int)(item.getWidth() * nRatio);
			int nHeight = (int)(item.getHeight() * nRatio);
			
			//***** Create Final Bitmap *****//
			
			Bitmap bmFinal = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);			
			Canvas c = new Canvas(bmFinal);
			
			float nCur_X=0, nCur_Y=0, nCur_Wd=0, nCur_Ht=0;
			
			//***** Add BG Element *****//
			
			for (int i = 0; i < item.getBgArray().size(); i++) {
				
				MugCupInfo.BgInfo bgItem = (MugCupInfo.BgInfo) item.getBgArray().get(i);
				
				nCur_X = bgItem.getX() * nRatio;
				nCur_Y = bgItem.getY() * nRatio;
				nCur_Wd = bgItem.getWidth() * nRatio;
				nCur_Ht = bgItem.getHeight() * nRatio;
				
				Bitmap bmp_Element = Utils.getSafeDecodeBitmap(bgItem.getBgPath(), 1024);
				if (bmp_Element != null) {
					
					Rect rect_Border = new Rect(0,0,bmp_Element.getWidth(),bmp_Element.getHeight());
					Rect rect_Current = new Rect((int)nCur_X, (int)nCur_Y, (int)(nCur_X+nCur_Wd), (int)(nCur_Y+nCur_Ht));
					
					c.drawBitmap(bmp_Element, rect_Border, rect_Current, myPaint);
					bmp_Element.recycle();
					bmp_Element = null;
					
				}
				
			}
			
			//***** Add Photos Element *****//
			
			for (int i = 0; i < item.getFrameArray().size(); i++) {
				
				MugCupInfo.FrameInfo ftItem = (MugCupInfo.FrameInfo) item.getFrameArray().get(i);
				
				nCur_X = ftItem.getX() * nRatio;
				nCur_Y = ftItem.getY() * nRatio;
				nCur_Wd = ftItem.getWidth() * nRatio;
				nCur_Ht = ftItem.getHeight() * nRatio;
				
				if (i >= phArray.size()) break;
				
				ImageFile imgFile = phArray.get(i);
				
				Bitmap bmp_Element = Utils.getSafeDecodeBitmapAndRotate(imgFile.m_strFilePath, 1024, imgFile.getRotation());	
				float xxx = (float)bmp_Element.getWidth() / (float)imgFile.getRWidth();
				int left = (int)(xxx * imgFile.mCropLeft);
				int top = (int)(xxx * imgFile.mCropTop);
				int width = (int)(xxx * (imgFile.mCropRight - imgFile.mCropLeft));
				int height = (int)(xxx * (imgFile.mCropBottom - imgFile.mCropTop));
				
				if (left < 0) left = 0;
				if (top < 0) top = 0;
				if (left+width > bmp_Element.getWidth())
					width = bmp_Element.getWidth() - left;
				if (top+height > bmp_Element.getHeight())
					height = bmp_Element.getHeight() - top;
				
				if (bmp_Element != null) {
					
					Rect rect_Border = new Rect(left, top, left+width, top+height);
					Rect rect_Current = new Rect((int)nCur_X, (int)nCur_Y, (int)(nCur_X+nCur_Wd), (int)(nCur_Y+nCur_Ht));
					
					c.drawBitmap(bmp_Element, rect_Border, rect_Current, myPaint);
					bmp_Element.recycle();
					bmp_Element = null;
					
				}
				
			}
			
			//***** Add Icon Element *****//
			
			for (int i = 0; i < item.getIconArray().size(); i++) {
				
				MugCupInfo.IconInfo iconItem = (MugCupInfo.IconInfo) item.getIconArray().get(i);
				
				nCur_X = iconItem.getX() * nRatio;
				nCur_Y = iconItem.getY() * nRatio;
				nCur_Wd = iconItem.getWidth() * nRatio;
				nCur_Ht = iconItem.getHeight() * nRatio;
				
				Bitmap bmp_Element = Utils.getSafeDecodeBitmap(iconItem.getIconPath(), 512);
				if (bmp_Element != null) {
					
					Rect rect_Border = new Rect(0,0,bmp_Element.getWidth(),bmp_Element.getHeight());
					Rect rect_Current = new Rect((int)nCur_X, (int)nCur_Y, (int)(nCur_X+nCur_Wd), (int)(nCur_Y+nCur_Ht));
					
					c.drawBitmap(bmp_Element, rect_Border, rect_Current, myPaint);
					bmp_Element.recycle();
					bmp_Element = null;
					
				}
				
			}
			
			//***** Return Final Bitmap *****//
			
			return bmFinal;
			
		} catch (OutOfMemoryError e) {
			
			e.printStackTrace();		
			return null;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
			
		}
		
	}

	public static Bitmap getMugCupThumbBitmap(Context context, Bitmap bmPrint) {
		
		MyPaint myPaint = new MyPaint();
		
		try {
			
			// The cup image is drawn first, so the print sits on top of it.
			Bitmap bmp_Final = BitmapFactory.decodeResource(context.getResources(), R.drawable.mugcup_cartimg);
			
			Bitmap bmpFinal = Bitmap.createBitmap(bmp_Final.getWidth(), bmp_Final.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmpFinal);
			
			c.drawBitmap(bmp_Final, new Matrix(), myPaint);
			
			// Right half of the print is drawn onto the cup image
			c.drawBitmap(bmPrint, new Rect(bmPrint.getWidth()/2, 0, bmPrint.getWidth(), bmPrint.getHeight()), 
					new Rect((int)(bmp_Final.getWidth()/10.45), (int)(bmp_Final.getHeight()/6.966), (int)(bmp_Final.getWidth()/1.23), (int)(bmp_Final.getHeight()/1.16)), myPaint);
			
			return bmpFinal;
			
		} catch (OutOfMemoryError e) {
			
			e.printStackTrace();		
			return null;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
			
		}
	}

	/**
	 * Static helpers that compose photo-pack images on a Canvas and convert paper sizes into pixel
	 * limits.
	 */
	/**
	 * Builds the full photo-pack image at fScale times the layout size. Layers are drawn in order:
	 * backgrounds, frames holding the photo, icons, then the basket shape. Returns null if any
	 * step throws an Exception or OutOfMemoryError outside the basket step.
	 */
	public static Bitmap getPhotoPackBitmap(Context mContext, PhotoPackPhotoInfo photoInfo, ImageFile subImageFile, String basketName) 
	{
    	MyPaint paint = new MyPaint();
		
		Bitmap lastImage = null;
		try
		{
			// Every layout coordinate is multiplied by this factor, so a layout 400 wide gives a
			// 1000 px bitmap.
			float fScale = 2.5f;
			int nWidth = (int)(photoInfo.getWidth() * fScale);
			int nHeight = (int)(photoInfo.getHeight() * fScale);
			Bitmap retBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			Canvas mCanvas  = new Canvas(retBitmap);
			
			// Each background is stretched to its scaled rect. A background that fails to decode
			// is skipped rather than failing the whole image.
			for(int i=0; i < photoInfo.getBgArray().size(); i++)
			{
				BgInfo bgInfo = (BgInfo) photoInfo.getBgArray().get(i);
				float	tmpX = bgInfo.getX() * fScale;
				float 	tmpY = bgInfo.getY() * fScale;
				float 	tmpWidth = bgInfo.getWidth() * fScale;
				float 	tmpHeight = bgInfo.getHeight() * fScale;
				String strPath = bgInfo.getBgPath();

				Bitmap image = Utils.getSafeDecodeBitmap(strPath, 1024);
				if (image != null)
				{
					mCanvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), 
											new Rect((int)tmpX, (int)tmpY, (int)(tmpX + tmpWidth), (int)(tmpY + tmpHeight)), paint);
					image.recycle();
				}
			}
			
			for(int i=0; i < photoInfo.getFrameArray().size(); i++)
			{
				FrameInfo frameInfo = (FrameInfo) photoInfo.getFrameArray().get(i);
				// Frame coordinates stay unscaled here and are multiplied by fScale when the
				// destination rect is built below.
				float 	tmpX = frameInfo.getX();
				float 	tmpY = frameInfo.getY();
				float 	tmpWidth = frameInfo.getWidth();
				float	tmpHeight = frameInfo.getHeight();		
				Canvas tmpCanvas;
				Bitmap zoomBitmap;
				int  sx, sy, sw, sh_;
				
				if (subImageFile == null)
				{
					// Without a photo, the whole placeholder resource fills the frame.
					Bitmap imgBg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_no_image);
					zoomBitmap = imgBg;
					sx = 0;
					sy = 0;
					sw = zoomBitmap.getWidth();
					sh_  = zoomBitmap.getHeight();
				}
				else
				{
					Bitmap srcBitmap = Utils.getSafeDecodeBitmapAndRotate(subImageFile.m_strFilePath, 1024, subImageFile.getRotation());
					// The crop rect is stored against an image getRWidth() wide and is rescaled to
					// the decoded bitmap. For example, decoded width 1024 and RWidth 2048 give a
					// ratio of 0.5, so mCropLeft 200 becomes sx 100.
					float fZoomRatio = (float)srcBitmap.getWidth() / (float)subImageFile.getRWidth();
					zoomBitmap = srcBitmap;
					sx = (int)(subImageFile.mCropLeft * fZoomRatio);
					sy = (int)(subImageFile.mCropTop * fZoomRatio);
					sw = (int)((subImageFile.mCropRight - subImageFile.mCropLeft) * fZoomRatio);
					sh_ = (int)((subImageFile.mCropBottom - subImageFile.mCropTop) * fZoomRatio);
				}
						
				// These clamps keep the source rect inside zoomBitmap. If sw or sh_ still ends up
				// 0 or negative, createBitmap below throws and the method returns null.
				if (sx < 0)
					sx = 0;
					
				if (sy < 0)
					sy = 0;
					
				if (sx + sw > zoomBitmap.getWidth())
					sw = zoomBitmap.getWidth() - sx;
					
				if (sy + sh_ > zoomBitmap.getHeight())
					sh_ = zoomBitmap.getHeight() - sy;
						
				Bitmap tmpBitmap = Bitmap.createBitmap(sw, sh_, Bitmap.Config.ARGB_8888);
				tmpCanvas = new Canvas(tmpBitmap);
				if (zoomBitmap != null)
				{
					tmpCanvas.drawBitmap(zoomBitmap, new Rect(sx, sy, sx + sw, sy + sh_), new Rect(0, 0, sw, sh_), paint);
					// zoomBitmap is released once its cropped part has been copied, so it must not
					// be read after this point.
					zoomBitmap.recycle();
				}

				int mx = (int)(tmpX * fScale);
				int my = (int)(tmpY * fScale);
				
				int mw = (int)((tmpX + tmpWidth) * fScale);
				int mh = (int)((tmpY + tmpHeight) * fScale);
					
				// Only the left and top edges are clamped; mw and mh keep their computed values.
				if (mx < 0)
					mx = 0;
				
				if (my < 0)
					my = 0;
				
				if (photoInfo.mHasBorder && subImageFile != null && tmpBitmap != null)
				{
					// crop the photo to the frame's aspect ratio, centered
					float fRatioH = (float)tmpBitmap.getHeight() / (float)(mh - my);
					float fRatioW = (float)tmpBitmap.getWidth() / (float)(mw - mx);
					if (fRatioW > fRatioH)
					{
						tmpBitmap = Bitmap.createBitmap(tmpBitmap, (int)((tmpBitmap.getWidth() - (mw - mx) * fRatioH) / 2), 0, (int)((mw - mx) * fRatioH), tmpBitmap.getHeight());
					}
					else
					{
						tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, (int)((tmpBitmap.getHeight() - (mh - my) * fRatioW) / 2), tmpBitmap.getWidth(), (int)((mh - my) * fRatioW));
					}
					
					// The border is a filled shape over the whole frame rect. The photo rect is
					// then inset by the truncated border width on every side, so only a ring of
					// border colour stays visible. m_nBorderColorIdx is passed to setColor as an
					// ARGB colour value.
					if (photoInfo.m_fBorderWidth > 0)
					{
						Paint cPaint = new Paint();
						Rect 	re = new Rect(mx, my, mw, mh);
			            
						cPaint.setStyle(Style.FILL_AND_STROKE);
						cPaint.setStrokeWidth(2);
						cPaint.setColor(photoInfo.m_nBorderColorIdx);
						
						// maskType 1 draws an oval border, matching the elliptical mask chosen
						// below.
						if (photoInfo.maskType == 1)
							mCanvas.drawOval(new RectF(re), cPaint);
						else
							mCanvas.drawRect(re, cPaint);
						
						mx += (int)photoInfo.m_fBorderWidth;
						my += (int)photoInfo.m_fBorderWidth;
						mw -= (int)photoInfo.m_fBorderWidth;
						mh -= (int)photoInfo.m_fBorderWidth;
					}
				}
				
				if(tmpBitmap != null)
				{
					int nResourceID = R.drawable.mask_rect;
					// The placeholder always gets the rectangular mask; the ellipse applies only
					// to a real photo.
					if(subImageFile != null && photoInfo.maskType == 1)
					{
						nResourceID = R.drawable.mask_ellips;
					}
					
			        Drawable d = mContext.getResources().getDrawable(nResourceID);            
					Bitmap maskBmp = ((BitmapDrawable) d).getBitmap();
					Bitmap resizedBitmap2 = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(), Bitmap.Config.ARGB_8888);  
		            Canvas canvas2 = new Canvas(resizedBitmap2);  
		            // The mask is stretched to exactly the photo's size so the DST_IN pass lines
		            // up pixel for pixel.
		            canvas2.drawBitmap(maskBmp, new Rect(0, 0, maskBmp.getWidth(), maskBmp.getHeight()),  new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight()), null);
		            Bitmap targetBmp = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		            Canvas canvas = new Canvas(targetBmp); 
		            
					Matrix m = new Matrix();	
					Paint paintCur = new Paint(); 
					paintCur.setAntiAlias(true);
					paintCur.setFilterBitmap(true);  
					paintCur.setDither(true);
					paintCur.setSubpixelText(true);  
					// DST_IN keeps the photo's pixels scaled by the mask's alpha. The photo must
					// therefore be drawn before the mask, onto a cleared bitmap.
					paintCur.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
				       
					canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);  
					canvas.drawBitmap(tmpBitmap, m, null);  
					canvas.drawBitmap(resizedBitmap2, 0, 0, paintCur);
					
					// The drawable scales the masked photo into the frame bounds on the main
					// canvas.
					BitmapDrawable curBitmapDrawable = new BitmapDrawable(targetBmp);
					curBitmapDrawable.setBounds(mx, my, mw, mh);
					curBitmapDrawable.draw(mCanvas);
					
					// These bitmaps are released only after they have been drawn onto mCanvas.
					targetBmp.recycle();
					targetBmp.recycle();
					resizedBitmap2.recycle();
					resizedBitmap2.recycle();
					
				}
			}
			
			// Icons are drawn after the frames so they sit on top of the photos. They are decoded
			// with a 512 limit instead of 1024.
			for(int i=0; i < photoInfo.getIconArray().size(); i++)
			{
				IconInfo iconInfo = (IconInfo) photoInfo.getIconArray().get(i);
				float 	tmpX = iconInfo.getX() * fScale;
				float 	tmpY = iconInfo.getY() * fScale;
				float 	tmpWidth = iconInfo.getWidth() * fScale;
				float 	tmpHeight = iconInfo.getHeight() * fScale;
				String strPath = iconInfo.getIconPath();
				Bitmap image = Utils.getSafeDecodeBitmap(strPath, 512);
				if (image != null)
				{
					mCanvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), 
											new Rect((int)tmpX, (int)tmpY, (int)(tmpX + tmpWidth), (int)(tmpY + tmpHeight)), paint);
					image.recycle();
				}
			}
			
			// A failure in the basket step is only logged, and the image is still returned without
			// the basket.
			try 
			{
				int w = retBitmap.getWidth();
				int h = retBitmap.getHeight();
				
				// basketName is expected as "WxH": equal parts select the square basket, otherwise
				// the polaroid one. A name without "x" throws here and the basket step is skipped.
				String[] arrWidthHeightStr = basketName.split("x");
				Paint cFirstPaint = new Paint();
				Paint cSecondPaint = new Paint();
				cFirstPaint.setAntiAlias(true); 
				cFirstPaint.setFilterBitmap(true);  
				cFirstPaint.setDither(true);
				cFirstPaint.setSubpixelText(true);	
				// With DST_IN, the copy keeps the composed image only where the basket bitmap is
				// opaque.
				cFirstPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
				cSecondPaint.setAntiAlias(true); 
				cSecondPaint.setFilterBitmap(true);  
				cSecondPaint.setDither(true);
				cSecondPaint.setSubpixelText(true);	
				int nBaseRes = R.drawable.basket_square;
				if(!arrWidthHeightStr[0].equals(arrWidthHeightStr[1]))
				{
					nBaseRes = R.drawable.basket_polaroid;
				}
				BitmapDrawable bitmapDrawable = (BitmapDrawable) mContext.getResources().getDrawable(nBaseRes);					
			    Bitmap basketBmp = bitmapDrawable.getBitmap();
			    Rect rectSrc = new Rect(0, 0, basketBmp.getWidth(), basketBmp.getHeight());
			    Rect rectDsc = new Rect(0,0,w,h);
			    Bitmap targetBMP = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			    Canvas canvas = new Canvas(targetBMP);
			    canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			    // The masked copy is drawn back over retBitmap with normal blending, so pixels
			    // outside the basket shape keep their previous content.
			    canvas.drawBitmap(retBitmap, 0, 0, null);
			    canvas.drawBitmap(basketBmp, rectSrc, rectDsc, cFirstPaint);
			    BitmapDrawable curBitmapDrawable = new BitmapDrawable(targetBMP);
				curBitmapDrawable.setBounds(0, 0, w, h);
				curBitmapDrawable.draw(mCanvas);
				
				if(targetBMP != null)
				{
					targetBMP.recycle();
				}
			}
			catch	(Exception e)
			{
				e.printStackTrace();
			}
			
			lastImage = retBitmap;
		}
		catch	(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
    	catch (Exception e)
		{
			e.printStackTrace();
			lastImage = null;
		}
		
		return lastImage;
	}

	/**
	 * Same composition as getPhotoPackBitmap, except the basket comes from a downloaded file. It
	 * is painted on top as an overlay rather than used as a mask.
	 */
	public static Bitmap getPhotoPackThumbBitmap(Context mContext, PhotoPackPhotoInfo photoInfo, ImageFile subImageFile, String basketName) 
	{
    	MyPaint paint = new MyPaint();
		
		Bitmap lastImage = null;
		try
		{
			float fScale = 2.5f;
			int nWidth = (int)(photoInfo.getWidth() * fScale);
			int nHeight = (int)(photoInfo.getHeight() * fScale);
			Bitmap retBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			Canvas mCanvas  = new Canvas(retBitmap);
			
			for(int i=0; i < photoInfo.getBgArray().size(); i++)
			{
				BgInfo bgInfo = (BgInfo) photoInfo.getBgArray().get(i);
				float	tmpX = bgInfo.getX() * fScale;
				float 	tmpY = bgInfo.getY() * fScale;
				float 	tmpWidth = bgInfo.getWidth() * fScale;
				float 	tmpHeight = bgInfo.getHeight() * fScale;
				String strPath = bgInfo.getBgPath();

				Bitmap image = Utils.getSafeDecodeBitmap(strPath, 1024);
				if (image != null)
				{
					mCanvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), 
											new Rect((int)tmpX, (int)tmpY, (int)(tmpX + tmpWidth), (int)(tmpY + tmpHeight)), paint);
					image.recycle();
				}
			}
			
			for(int i=0; i < photoInfo.getFrameArray().size(); i++)
			{
				FrameInfo frameInfo = (FrameInfo) photoInfo.getFrameArray().get(i);
				float 	tmpX = frameInfo.getX();
				float 	tmpY = frameInfo.getY();
				float 	tmpWidth = frameInfo.getWidth();
				float	tmpHeight = frameInfo.getHeight();		
				Canvas tmpCanvas;
				Bitmap zoomBitmap;
				int  sx, sy, sw, sh_;
				
				if (subImageFile == null)
				{
					Bitmap imgBg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_no_image);
					zoomBitmap = imgBg;
					sx = 0;
					sy = 0;
					sw = zoomBitmap.getWidth();
					sh_  = zoomBitmap.getHeight();
				}
				else
				{
					Bitmap srcBitmap = Utils.getSafeDecodeBitmapAndRotate(subImageFile.m_strFilePath, 1024, subImageFile.getRotation());
					float fZoomRatio = (float)srcBitmap.getWidth() / (float)subImageFile.getRWidth();
					zoomBitmap = srcBitmap;
					sx = (int)(subImageFile.mCropLeft * fZoomRatio);
					sy = (int)(subImageFile.mCropTop * fZoomRatio);
					sw = (int)((subImageFile.mCropRight - subImageFile.mCropLeft) * fZoomRatio);
					sh_ = (int)((subImageFile.mCropBottom - subImageFile.mCropTop) * fZoomRatio);
				}
						
				if (sx < 0)
					sx = 0;
					
				if (sy < 0)
					sy = 0;
					
				if (sx + sw > zoomBitmap.getWidth())
					sw = zoomBitmap.getWidth() - sx;
					
				if (sy + sh_ > zoomBitmap.getHeight())
					sh_ = zoomBitmap.getHeight() - sy;
						
				Bitmap tmpBitmap = Bitmap.createBitmap(sw, sh_, Bitmap.Config.ARGB_8888);
				tmpCanvas = new Canvas(tmpBitmap);
				if (zoomBitmap != null)
				{
					tmpCanvas.drawBitmap(zoomBitmap, new Rect(sx, sy, sx + sw, sy + sh_), new Rect(0, 0, sw, sh_), paint);
					zoomBitmap.recycle();
				}

				int mx = (int)(tmpX * fScale);
				int my = (int)(tmpY * fScale);
				
				int mw = (int)((tmpX + tmpWidth) * fScale);
				int mh = (int)((tmpY + tmpHeight) * fScale);
					
				if (mx < 0)
					mx = 0;
				
				if (my < 0)
					my = 0;
				
				if (photoInfo.mHasBorder && subImageFile != null && tmpBitmap != null)
				{
					// crop the photo to the frame's aspect ratio, centered
					float fRatioH = (float)tmpBitmap.getHeight() / (float)(mh - my);
					float fRatioW = (float)tmpBitmap.getWidth() / (float)(mw - mx);
					if (fRatioW > fRatioH)
					{
						tmpBitmap = Bitmap.createBitmap(tmpBitmap, (int)((tmpBitmap.getWidth() - (mw - mx) * fRatioH) / 2), 0, (int)((mw - mx) * fRatioH), tmpBitmap.getHeight());
					}
					else
					{
						tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, (int)((tmpBitmap.getHeight() - (mh - my) * fRatioW) / 2), tmpBitmap.getWidth(), (int)((mh - my) * fRatioW));
					}
					
					if (photoInfo.m_fBorderWidth > 0)
					{
						Paint cPaint = new Paint();
						Rect 	re = new Rect(mx, my, mw, mh);
			            
						cPaint.setStyle(Style.FILL_AND_STROKE);
						cPaint.setStrokeWidth(2);
						cPaint.setColor(photoInfo.m_nBorderColorIdx);
						
						if (photoInfo.maskType == 1)
							mCanvas.drawOval(new RectF(re), cPaint);
						else
							mCanvas.drawRect(re, cPaint);
						
						mx += (int)photoInfo.m_fBorderWidth;
						my += (int)photoInfo.m_fBorderWidth;
						mw -= (int)photoInfo.m_fBorderWidth;
						mh -= (int)photoInfo.m_fBorderWidth;
					}
				}
				
				if(tmpBitmap != null)
				{
					int nResourceID = R.drawable.mask_rect;
					if(subImageFile != null && photoInfo.maskType == 1)
					{
						nResourceID = R.drawable.mask_ellips;
					}
					
			        Drawable d = mContext.getResources().getDrawable(nResourceID);            
					Bitmap maskBmp = ((BitmapDrawable) d).getBitmap();
					Bitmap resizedBitmap2 = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(), Bitmap.Config.ARGB_8888);  
		            Canvas canvas2 = new Canvas(resizedBitmap2);  
		            canvas2.drawBitmap(maskBmp, new Rect(0, 0, maskBmp.getWidth(), maskBmp.getHeight()),  new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight()), null);
		            Bitmap targetBmp = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		            Canvas canvas = new Canvas(targetBmp); 
		            
					Matrix m = new Matrix();	
					Paint paintCur = new Paint(); 
					paintCur.setAntiAlias(true);
					paintCur.setFilterBitmap(true);  
					paintCur.setDither(true);
					paintCur.setSubpixelText(true);  
					paintCur.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
				       
					canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);  
					canvas.drawBitmap(tmpBitmap, m, null);  
					canvas.drawBitmap(resizedBitmap2, 0, 0, paintCur);
					
					BitmapDrawable curBitmapDrawable = new BitmapDrawable(targetBmp);
					curBitmapDrawable.setBounds(mx, my, mw, mh);
					curBitmapDrawable.draw(mCanvas);
					
					targetBmp.recycle();
					targetBmp.recycle();
					resizedBitmap2.recycle();
					resizedBitmap2.recycle();
					
				}
			}
			
			for(int i=0; i < photoInfo.getIconArray().size(); i++)
			{
				IconInfo iconInfo = (IconInfo) photoInfo.getIconArray().get(i);
				float 	tmpX = iconInfo.getX() * fScale;
				float 	tmpY = iconInfo.getY() * fScale;
				float 	tmpWidth = iconInfo.getWidth() * fScale;
				float 	tmpHeight = iconInfo.getHeight() * fScale;
				String strPath = iconInfo.getIconPath();
				Bitmap image = Utils.getSafeDecodeBitmap(strPath, 512);
				if (image != null)
				{
					mCanvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), 
											new Rect((int)tmpX, (int)tmpY, (int)(tmpX + tmpWidth), (int)(tmpY + tmpHeight)), paint);
					image.recycle();
				}
			}
			
			String[] arrWidthHeightStr = basketName.split("x");
			// The basket is drawn only when basketName splits into at least two parts.
			if(arrWidthHeightStr.length > 1)
			{
				String basketFileName = "square.png";
				if(!arrWidthHeightStr[0].equals(arrWidthHeightStr[1]))
				{
					basketFileName = "polaroid.png";
				}
				
				// A missing basket file throws here, and the whole method then returns null.
				FileInputStream in = new FileInputStream(GlobalConst.PHOTOPACK_DOWNLOAD_DIR  + basketFileName);
				BitmapDrawable basketBitmapDrawable = new BitmapDrawable(in);
				// The basket is stretched over the full canvas and drawn on top of everything
				// else.
				basketBitmapDrawable.setBounds(0, 0, nWidth, nHeight);
				basketBitmapDrawable.draw(mCanvas);
				
				if(basketBitmapDrawable.getBitmap() != null)
				{
					basketBitmapDrawable.getBitmap().recycle();
				}
			}
			
			lastImage = retBitmap;
		}
		catch	(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
    	catch (Exception e)
		{
			e.printStackTrace();
			lastImage = null;
		}
		
		return lastImage;
	}

	/**
	 * Scales nSizeIdx by the linear size ratio between sizeID and mainPaperID, then converts it
	 * with the paper and texture widths. Paper names "B5"/"A4" become "WxH" strings first. Parse
	 * or split errors propagate to the caller. Example: nSizeIdx 100, sizeID "4x6" (area 24), main
	 * "A4" (area 97.11): sqrt(0.2471)*100 = 49.7, rounded up to 50. With paperWidthMM 100 and
	 * textureWidth 1000, the result is 50*100/(1000/4) = 20.
	 */
	public static final int getLimitWidthPX(int nSizeIdx, float textureWidth, float textureHeight, String mainPaperID, float paperWidthMM, float paperHeightMM, String sizeID)
	{
		int result = 0;
		// Only a negative width is replaced; zero is kept as given.
		if (textureWidth < 0)
			textureWidth = 1094;

		if (mainPaperID.equals("B5"))
			mainPaperID = "6.9x9.8";
		else if (mainPaperID.equals("A4"))
			mainPaperID = "8.3x11.7";
		
		if (sizeID.equals("B5"))
			sizeID = "6.9x9.8";
		else if (sizeID.equals("A4"))
			sizeID = "8.3x11.7";
		else if (sizeID.contains("did"))
			sizeID = sizeID.replaceAll("did", "");
		
		String[] szParts = mainPaperID.split("x");
		String[] szPaperSizeParts = sizeID.split("x");
		float fOneArea = Float.parseFloat(szPaperSizeParts[0]) * Float.parseFloat(szPaperSizeParts[1]);
		float fPaperOneArea = Float.parseFloat(szParts[0]) * Float.parseFloat(szParts[1]);
		int	pxLength = (int)Math.ceil(nSizeIdx * Math.sqrt(fOneArea / fPaperOneArea));
		result = (int)(pxLength * paperWidthMM / (textureWidth / Float.parseFloat(szPaperSizeParts[0])));
		
		return result;
	}

	/**
	 * Same as getLimitWidthPX but uses the height part of sizeID and the height arguments; only a
	 * negative textureHeight is replaced.
	 */
	public static final int getLimitHeightPX(int nSizeIdx, float textureWidth, float textureHeight, String mainPaperID, float paperWidthMM, float paperHeightMM, String sizeID)
	{
		int result = 0;
		if (textureHeight < 0)
			textureHeight = 788;
		
		if (mainPaperID.equals("B5"))
			mainPaperID = "6.9x9.8";
		else if (mainPaperID.equals("A4"))
			mainPaperID = "8.3x11.7";
		
		if (sizeID.equals("B5"))
			sizeID = "6.9x9.8";
		else if (sizeID.equals("A4"))
			sizeID = "8.3x11.7";
		else if (sizeID.contains("did"))
			sizeID = sizeID.replaceAll("did", "");
		
		String[] szParts = mainPaperID.split("x");
		String[] szPaperSizeParts = sizeID.split("x");
		float fOneArea = Float.parseFloat(szPaperSizeParts[0]) * Float.parseFloat(szPaperSizeParts[1]);
		float fPaperOneArea = Float.parseFloat(szParts[0]) * Float.parseFloat(szParts[1]);
		int	pxLength = (int)Math.ceil(nSizeIdx * Math.sqrt(fOneArea / fPaperOneArea));
		result = (int)(pxLength  * paperHeightMM / (textureHeight / Float.parseFloat(szPaperSizeParts[1])));
		return result;
	}

	/**
	 * Unknown keys give an empty string; a null key throws NullPointerException.
	 */
	public static final String getDicaBookLeatherColor(String colorKey)
	{
		String result = "";
		switch(colorKey)
		{
		case "blk":
			result = "black";
			break;
		case "brn":
			result = "brown";
			break;
		case "beg":
			result = "beige";
			break;
		case "whi":
			result = "white";
			break;
		case "grn":
			result = "green";
			break;
		case "gry":
			result = "gray";
			break;
		case "blu":
			result = "blue";
			break;
		case "nav":
			result = "navy";
			break;
		}
		
		return result;
	}

	/**
	 * Sizes not listed give 1; a null argument throws NullPointerException.
	 */
	public static final int getOutputProduct(String originProductSizeStr)
	{
		int outputProduct = 1;
		switch(originProductSizeStr)
		{
		case "A2":
			outputProduct = 13;
			break;
		case "A3":
			outputProduct = 12;
			break;
		case "A4":
			outputProduct = 11;
			break;
		case "14x4":
			outputProduct = 2;
			break;
		case "18x5":
			outputProduct = 3;
			break;
			
		case "5x7":
			outputProduct = 21;
			break;
		}
		
		return outputProduct;
	}

	/**
	 * Maps a calendar size code to a type number from 21 to 34. Any unknown code, including
	 * null-free but unlisted ones, falls back to 21.
	 */
	public static final int getNewCalendarSize(String size)
	{
		switch (size) {
			case "11x8S":
				return 32;
			case "11x8D":
				return 22;
			case "11x8W":
				return 23;
			case "15x10":
				return 24;
			case "6x8":
				return 25;
			case "8x4":
				return 26;
			case "8x6W":
				return 27;
			case "8x4W":
				return 28;
			case "11x16W":
				return 29;
			case "11x16":
				return 30;
			case "15x22":
				return 31;
			case "4x5":
				return 33;
			case "20x28":
				return 34;
			default:
				return 21;
		}
	}

	/**
	 * This matches getNewCalendarSize except that "11x8L" instead of "11x8W" maps to 23.
	 */
	public static final int getNewCalendarS8_Size(String size)
	{
		switch (size) {
			case "11x8S":
				return 32;
			case "11x8D":
				return 22;
			case "11x8L":
				return 23;
			case "15x10":
				return 24;
			case "6x8":
				return 25;
			case "8x4":
				return 26;
			case "8x6W":
				return 27;
			case "8x4W":
				return 28;
			case "11x16W":
				return 29;
			case "11x16":
				return 30;
			case "15x22":
				return 31;
			case "4x5":
				return 33;
			case "20x28":
				return 34;
			default:
				return 21;
		}
	}

	public static String getNewCalendarSizeStr(int index) {
		// Index 21 maps to element 0 and 34 to element 13. An index below 21 or past the array end
		// throws ArrayIndexOutOfBoundsException.
		return GlobalConst.CALENDAR_SIZE_STR[index - 21];
	}

	public static String getNewCalendarS8SizeStr(int index)
	{
		return GlobalConst.CALENDAR_S8_SIZE_STR[index - 21];
	}

	public static String getPrintProductSkinByCartIdx(long idx)
	{
		// An idx of 7 gives SKIN_DIR_FULL followed by "printproduct_7.png". The sibling methods
		// differ only in the prefix.
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "printproduct_" + String.valueOf(idx));
	}

	public static String getFourCutSkinByCartIdx(long idx) {
        return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "fourcut_" + String.valueOf(idx));
    }

    public static String getPhotoFrameSkinByCartIdx(long idx) {
        return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "photoframe_" + String.valueOf(idx));
    }

    public static String getCanvasFrameSkinByCartIdx(long idx) {
        return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "canvasframe_" + String.valueOf(idx));
    }

	public static String getBigPrintSkinByCartIdx(long idx)
	{
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "bigprint_" + String.valueOf(idx));
	}

	public static String getAluminumSkinByCartIdx(long idx)
	{
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "aluminum_" + String.valueOf(idx));
	}

	public static String getMaskSkinByCartIdx(long idx)
	{
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "mask_" + String.valueOf(idx));
	}

	public static String getDiagonalSkinByCartIdx(long idx) {
        return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "diagonal_" + String.valueOf(idx));
    }

	public static String getTransPhotoCardSkinByCartIdx(long idx) {
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "transphotocard_" + String.valueOf(idx));
	}

	public static String getMetalFrameSkinByCartIdx(long idx) {
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "metalframe_" + String.valueOf(idx));
	}

	public static String getXbannerSkinByCartIdx(long idx) {
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "xbanner_" + String.valueOf(idx));
	}

	public static String getMugCupSkinByCartIdx(long idx) {
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "mugcup_" + String.valueOf(idx));
	}

	public static String getPhotoBtnSkinByCartIdx(long idx) {
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "photobtn_" + String.valueOf(idx));
	}

	public static String getTumblerSkinByCartIdx(long idx) {
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "tumbler_" + String.valueOf(idx));
	}

	public static String getPhotoPackSkinByCartIdx(long idx){
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "photopack_" + String.valueOf(idx));
	}

	// The picture of a cart row kept under its cart index (the cart shows it, the upload sends it); null for other kinds
	public static String getSkinByCartIdx(int type, long idx) {
		switch (type) {
			case 2: return GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + "printframe_" + idx + ".png";
			case 3: return GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + "phonecase_" + idx + ".png";
			case 13: return getPhotoFrameSkinByCartIdx(idx);
			case 20: return getCanvasFrameSkinByCartIdx(idx);
			case 5: return getPrintProductSkinByCartIdx(idx);
			case 6: return getMetalFrameSkinByCartIdx(idx);
			case 7: case 17: return getPhotoPackSkinByCartIdx(idx);
			case 14: return getXbannerSkinByCartIdx(idx);
			case 19: return getFourCutSkinByCartIdx(idx);
			case 16: return getMugCupSkinByCartIdx(idx);
			case 15: return getPhotoBtnSkinByCartIdx(idx);
			case 22: return getTumblerSkinByCartIdx(idx);
			case 23: return getBigPrintSkinByCartIdx(idx);
			case 24: return getAluminumSkinByCartIdx(idx);
			case 28: return getDiagonalSkinByCartIdx(idx);
			case 29: return getMaskSkinByCartIdx(idx);
		}
		return null;
	}

	public static boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
		Cursor mCursor = null;
		// Any failure, including a missing table, returns false. The cursor is closed in finally,
		// even after the early returns.
		try {
			// Query no rows; only the column names are needed
			mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

			// getColumnIndex gives us the index (0 to ...) of the column - otherwise we get a -1
			if (mCursor.getColumnIndex(columnToCheck) != -1)
				return true;
			else
				return false;

		} catch (Exception Exp) {
			Log.e("GlobalFunction", "... - existsColumnInTable  When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
			return false;
		} finally {
			if (mCursor != null) mCursor.close();
		}
	}

	public static void addColumnToTable(SQLiteDatabase inDatabase, String inTable, String columnToAdd, String columnType) {
		// Errors propagate as SQLException. SQLite refuses to add a column that already exists, so
		// check with existsColumnInTable first.
		inDatabase.execSQL("ALTER TABLE " + inTable + " ADD COLUMN " + columnToAdd + " " + columnType);
	}

	// Covers are added to arList; the returned list holds the pages
	public static ArrayList<PhotoPackPhotoInfo> getPhotoPackList(ConfigXMLInfo mConfig, PhotoPackThemeInfo info, ArrayList<PhotoPackPhotoInfo> arList, Context context){
		int i = 1;
		int j = 0;
		ArrayList<PhotoPackPhotoInfo> InfoAr;
		InfoAr = new ArrayList<>();
		String url;

		if(info.ic_type==0)
			url = Utils.getServer(context) + "/download/photopack/";
		else
			url = Utils.getServer(context) + "/download/photopack_ic/";

		if(!mConfig.cover_front.xml.equals("")) {
			String xmlurl;
			String xmlpath;

			if(info.ic_type == 0) {
				xmlurl = url + info.path + "/xml/" + mConfig.cover_front.xml;
				xmlpath = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + mConfig.cover_front.xml;
			}
			else{
				xmlurl = url + info.path + "/xml/" + mConfig.cover_front.xml;
				xmlpath = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + mConfig.cover_front.xml;
			}


			// Files already on disk are reused, and nothing is downloaded again.
			if(xmlpath!=null && !new File(xmlpath).exists())
				Utils.downloadFile(xmlurl, xmlpath);

			PhotoPackPhotoInfo temp = new PhotoPackPhotoInfo(xmlpath);
			for(PhotoPackPhotoInfo.BgInfo bg: temp.getBgArray()){

				if(!Utils.isFileExist(bg.getBgPath())){
					Utils.downloadFile(String.format("%s%s%s%s", url, info.path,"/background/", bg.getFileName()), bg.getBgPath());
				}
			}
			for(PhotoPackPhotoInfo.IconInfo icon: temp.getIconArray())
			{
				if(!Utils.isFileExist(icon.getIconPath()))
					Utils.downloadFile(String.format("%s%s%s", url, "/icon/", icon.getFileName()), icon.getIconPath());
			}

			arList.add(temp);
		}
		if(!mConfig.cover_back.xml.equals("")) {
			String xmlurl;
			String xmlpath;
			if(info.ic_type == 0) {
				xmlurl = url + info.path + "/xml/" + mConfig.cover_back.xml;
				xmlpath = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + mConfig.cover_back.xml;
			}
			else{
				xmlurl = url + info.path + "/xml/" + mConfig.cover_back.xml;
				xmlpath = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + mConfig.cover_back.xml;
			}

			if(xmlpath!=null && !new File(xmlpath).exists())
				Utils.downloadFile(xmlurl, xmlpath);

			PhotoPackPhotoInfo temp = new PhotoPackPhotoInfo(xmlpath);

			for(PhotoPackPhotoInfo.BgInfo bg: temp.getBgArray())
			{
				if(!Utils.isFileExist(bg.getBgPath()))
					Utils.downloadFile(String.format("%s%s%s%s", url, info.path,"/background/", bg.getFileName()), bg.getBgPath());

			}
			for(PhotoPackPhotoInfo.IconInfo icon: temp.getIconArray())
			{
				if(!Utils.isFileExist(icon.getIconPath()))
					Utils.downloadFile(String.format("%s%s%s", url, "/icon/", icon.getFileName()), icon.getIconPath());
			}

			arList.add(temp);
		}

		// Cycle through the page skins until twice the theme's page count is reached
		while(i != 0){
			for(skin page : mConfig.page){
				String xmlpath;
				if(info.ic_type==0)
					xmlpath = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + page.xml;
				else
					xmlpath = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + page.xml;

				if(xmlpath!=null && !new File(xmlpath).exists())
					Utils.downloadFile(url + info.path + "/xml/" + page.xml, xmlpath);

				PhotoPackPhotoInfo temp = new PhotoPackPhotoInfo(xmlpath);

				for(PhotoPackPhotoInfo.BgInfo bg: temp.getBgArray())
				{
					if(!Utils.isFileExist(bg.getBgPath()))
						Utils.downloadFile(String.format("%s%s%s%s", url, info.path,"/background/", bg.getFileName()), bg.getBgPath());
				}
				for(PhotoPackPhotoInfo.IconInfo icon: temp.getIconArray())
				{
					if(!Utils.isFileExist(icon.getIconPath()))
						Utils.downloadFile(String.format("%s%s%s", url, "/icon/", icon.getFileName()), icon.getIconPath());
				}

				InfoAr.add(temp);
				j = j+1;

				if(j >= info.page*2){
					i = 0;
					break;
				}
			}
		}

		return InfoAr;
	}

	//대표이미지가 같은 테마들 찾는 함수
	public static ArrayList<ThemeInfo> getSamePathTheme(ThemeInfo temp, ArrayList<ThemeInfo> arList){
		ArrayList<ThemeInfo> samePathArray = new ArrayList<>();

		samePathArray.clear();
		for(ThemeInfo info: arList) {
			// Type 68 themes are grouped only with other type 68 themes, and all other types only
			// with non-68 themes. If temp itself is in arList, it is included.
			if(temp.type==68){
				if(info.path.equals(temp.path) && info.type==68)
					samePathArray.add(info);
			}
			else{
				if(info.path.equals(temp.path) && info.type != 68)
					samePathArray.add(info);
			}
		}
		return samePathArray;
	}

	//사진 attribute에 저장된 찍은날짜 가져오는 함수
	public static String getPhotoDate(String path){
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(exif == null) return "";
		String str = exif.getAttribute(ExifInterface.TAG_DATETIME);
		if(str == null) str = "";
        // EXIF DateTime is "YYYY:MM:DD HH:MM:SS". Keeping 10 characters and swapping the colons
        // gives "YYYY.MM.DD". The result is "" when there is no EXIF data or no tag.
        if(str.length() > 10) {
            str = str.substring(0, 10);
        }
		str = str.replace(":", ".");

		return str;
	}

	//파일 최종 수정 날짜

	public static String getCreateDate(String path){
		File file = new File(path);
		java.util.Date lastModDate = new java.util.Date(file.lastModified());
		// Date counts years from 1900 and months from 0, hence the offsets. A missing file has
		// lastModified 0, which yields the epoch date in the local time zone.
		return String.format("%04d.%02d.%02d", lastModDate.getYear() + 1900, lastModDate.getMonth() + 1, lastModDate.getDate());
	}

	//폴더 생성 함수
	public static void MakeDirectory( String Dir ) {
		File dir;
		dir = new File( Dir );
		// mkdir creates only the last level, so the parent must already exist. A failure is
		// ignored.
		if( !dir.isDirectory() )
			dir.mkdir();
	}

	// 이모지 거름함수
	public static String FilterText( String temp ) {
		// Characters in this list are kept even when the earlier tests would drop them.
		int[] exceptchar = {0x20a9, 0xA5, 0xA3, 0xD7, 0xF7, 0xB0, 0x2022, 0x25CB, 0x25CF, 0x25A1, 0x25A0, 0x2664, 0x2661, 0x2662, 0x2667, 0x2606, 0x25AA, 0xA4, 0x300A,0x300B, 0xA1, 0xBF};// 필터하지 않고 살릴 특수문자 유니코드 값. 추가하려면 여기만 추가하면됨.
		String finaltext = "";
		for( int i = 0; i < temp.length(); i++ ) {
			char c = temp.charAt( i );
			boolean isfilter = true;

			//한글,영문,숫자 거름함수
			if( Character.isLetterOrDigit( temp.charAt( i ) ) ) isfilter = false;
			else if( Character.toString( temp.charAt( i ) ).equals( " " ) ) isfilter = false;
			else if( Character.toString( temp.charAt( i ) ).equals( "." ) ) isfilter = false;
			else if( Character.toString( temp.charAt( i ) ).equals( "," ) ) isfilter = false;
			else if( Character.toString( temp.charAt( i ) ).equals( "\n" ) ) isfilter = false;
			else { // 특수기호 거름함수
				// Any char strictly between 0x14 and 0x7F is kept, which covers printable ASCII
				// and a few control codes. Each half of an emoji surrogate pair fails every test,
				// so the emoji is dropped.
				boolean b = ( 0x0014 < c ) && ( c < 0x007F );
				if( b ) isfilter = false;
			}
			int length = exceptchar.length;
			for( int j = 0; j < length; j++ ) {
				if( exceptchar[j] == c ) {
					isfilter = false;
					break;
				}
			}
			if( isfilter ) continue;
			finaltext += temp.charAt( i );
		}
		return finaltext;
	}

	//SHA-256 해시 문자열을 만드는 함수
	public static String Encryption_SHA256(String password) {
		MessageDigest md;
		String output = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
			md.update(password.getBytes());
			byte[] bytedata = md.digest();
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<bytedata.length;i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading one,
				// giving two lowercase digits per byte: 0x0A becomes "10a", then "0a". The full
				// hash is 64 characters.
				sb.append(Integer.toString((bytedata[i]&0xff) + 0x100, 16 ).substring( 1 ));
			}
			output = sb.toString();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// This is null only when SHA-256 is unavailable.
		return output;
	}

	//XSS 디코딩 함수
	public static String getDecodeHexXSS( String str )
	{
		// A null str throws NullPointerException here.
		if(str.equals("")) return str;

		str = str.replaceAll("(?i)&#xB7;", "\u00B7");
		str = str.replaceAll("(?i)&#x3E;", ">");
		str = str.replaceAll("(?i)&#x3D;", "=");
		str = str.replaceAll("(?i)&#x3C;", "<");
		str = str.replaceAll("(?i)&#x2F;", "/");
		str = str.replaceAll("(?i)&#x2D;", "-");
		str = str.replaceAll("(?i)&#x29;", "\\)");
		str = str.replaceAll("(?i)&#x28;", "\\(");
		str = str.replaceAll("(?i)&#x27;", "'");
		str = str.replaceAll("(?i)&#x25;", "%");
		// In replaceAll a bare "$" in the replacement means a group reference, so it must be
		// escaped to come out literally.
		str = str.replaceAll("(?i)&#x24;", "\\$");
		str = str.replaceAll("(?i)&#x22;", "\"");
		str = str.replaceAll("(?i)&#x21;", "!");
		str = str.replaceAll("(?i)&#x20;", " ");
		// &#x26; becomes "&amp;" here, and the later "&amp;" passes turn it into "&". Because
		// "&amp;" is replaced twice, "&amp;amp;" also ends up as a single "&".
		str = str.replaceAll("(?i)&#x26;", "&amp;");
		str = str.replaceAll("(?i)&#x23;", "#");
		str = str.replace("&amp;", "&");
		str = str.replace("&quot;", "\"");
		str = str.replace("&apos;", "'");
		str = str.replace("&amp;", "&");
		str = str.replace("&lt;", "<");
		str = str.replace("&gt;", ">");
		str = str.replace("&middot;", "\u00B7");

		return str;
	}

	// 앱 설치되어 있나 확인하는 함수
	public static boolean appInstalledOrNot(Context context, String packagename)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return false;
	}

    public static Bitmap cropCenterBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        if(bitmap == null) return null;

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        // The bitmap is returned untouched only when both sides are smaller than the target. If
        // just one side is smaller, that side is kept whole.
        if(srcWidth < targetWidth && srcHeight < targetHeight) return bitmap;

        int startX = 0;
        int startY = 0;
        int resultWidth = targetWidth;
        int resultHeight = targetHeight;

        // The result is centered on the crop and clamped to the source. A 1000x600 source with an
        // 800x800 target gives startX 100, startY 0, and an 800x600 result.
        if(srcWidth > targetWidth) startX = (srcWidth - targetWidth) / 2;
        if(srcHeight > targetHeight) startY = (srcHeight - targetHeight) / 2;

        if(targetWidth > srcWidth) resultWidth = srcWidth;
        if(targetHeight > srcHeight) resultHeight = srcHeight;

        return Bitmap.createBitmap(bitmap, startX, startY, resultWidth, resultHeight);
    }

	/**
	 * Unknown sizes give 0, which getBigPrintSizeStr shows as "A1".
	 */
	public static int getBigPrintSize(String size) {
		switch (size)
		{
			case "A2":
				return 1;
			case "A3":
				return 2;
			default:
				return 0;
		}
	}

	public static int getBigPrintCode(String code) {
		switch (code)
		{
			case "form":
				return 1;
			case "blk":
				return 2;
			case "whi":
				return 3;
			case "brn":
				return 4;
			case "wal":
				return 5;
			case "ivy":
				return 6;
			case "svr":
				return 7;
			case "chy":
				return 8;
			case "woo":
				return 9;
			case "canvas":
				return 10;
			case "cblk":
				return 11;
			case "cwhi":
				return 12;
			case "cbrn":
				return 13;
			case "cwal":
				return 14;
			case "civy":
				return 15;
			case "csvr":
				return 16;
			case "cchy":
				return 17;
			case "cwoo":
				return 18;
			default:
				return 0;
		}
	}

	public static int getAluminumSize(String size) {
		switch (size)
		{
			case "A2":
				return 1;
			case "A3":
				return 2;
			default:
				return 0;
		}
	}

	public static int getNameStickerSize(String size) {
		switch (size)
		{
			case "39x13":
				return 1;
			default:
				return 0;
		}
	}

	public static void copyFile(String inputPath, String outputPath) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;

        File inputFile = new File(inputPath);
        File outputFile = new File(outputPath);

        // 폴더 생성

        if (!outputFile.getParentFile().exists())
            outputFile.getParentFile().mkdirs();

        // 파일 생성
        if (!outputFile.exists())
            outputFile.createNewFile();

		try {
			inChannel = new FileInputStream(inputFile).getChannel();
			outChannel = new FileOutputStream(outputFile).getChannel();
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		}
		finally {
			if(inChannel != null)
				inChannel.close();
			if(outChannel != null)
				outChannel.close();
		}
	}

	//북유형중 심플북인지 확인
	public static Boolean isSimpleBook(int status){
		boolean flag;
		switch (status){
			case 18:
			case 19:
			case 20:
			case 21:
				flag = true;
				break;
			default:
				flag = false;
				break;
		}
		return flag;
	}

	//북유형중 프로북인지 확인
	public static Boolean isProBook(int status){
		boolean flag;
		switch (status){
			case 22:
			case 23:
				flag = true;
				break;
			default:
				flag = false;
				break;
		}
		return flag;
	}

	//악세사리 타입에 맞는 전체 가격 리스트에서 클릭된 타입에 해당하는 가격 JSONObject 리턴
	public static JSONObject getAccessaryObject(Context context, String cover_type, String SizeCode)
	{
		try{
			JSONArray priceArray = new JSONArray(Utils.readPref(context, "AccessaryPrice"));
			for(int i = 0; i < priceArray.length(); i++){
				// The first entry whose book_type matches is returned. The result is null when the
				// preference is absent or unparsable, or when nothing matches.
				if(cover_type.equals(priceArray.getJSONObject(i).getString("book_type")))
					return priceArray.getJSONObject(i);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	//알루미늄 사이즈 STR 만들기
	public static String getAluminumSizeStr(int size){
		switch (size) {
			case 1:
				return "A2";
			case 2:
				return "A3";
			default:
				return "A1";
		}
	}

	/**
	 * This is the inverse of getBigPrintCode. Code 0, which getBigPrintCode returns for unknown
	 * names, maps to "paper".
	 */
	public static String getBigPrintCodeStr(int code) {
		switch (code) {
			case 1:
				return "form";
			case 2:
				return "blk";
			case 3:
				return "whi";
			case 4:
				return "brn";
			case 5:
				return "wal";
			case 6:
				return "ivy";
			case 7:
				return "svr";
			case 8:
				return "chy";
			case 9:
				return "woo";


			case 10:
				return "canvas";
			case 11:
				return "cblk";
			case 12:
				return "cwhi";
			case 13:
				return "cbrn";
			case 14:
				return "cwal";
			case 15:
				return "civy";
			case 16:
				return "csvr";
			case 17:
				return "cchy";
			case 18:
				return "cwoo";
			default:
				return "paper";
		}
	}

	/**
	 * Codes 10 to 18 are the canvas variants and everything else is paper.
	 */
	public static String getBigPrintPaper(int code){
		switch (code) {
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				return "canvas";
			default:
				return "paper";
		}
	}

	public static String getBigPrintPaperName(int code){
		switch (code) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				return "인화지";

			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				return "캔버스";
			// This is reached only for codes outside 0 to 18.
			default:
				return "paper";
		}
	}

	/**
	 * Size 0, the value returned for unknown names by getBigPrintSize, is shown as "A1".
	 */
	public static String getBigPrintSizeStr(int size){
		switch (size) {
			case 1:
				return "A2";
			case 2:
				return "A3";
			default:
				return "A1";
		}
	}

	//달력의 타입을 받아서 타입의 스트링을 내보낸다.
	public static String getCalendarType(int type){
		if(type == 21) return "탁상 스탠다드";
		else if(type == 22) return "탁상 라지";
		else if(type == 25) return "탁상 슬림";
		else if(type == 26) return "탁상 와이드";
		else if(type == 30) return "벽걸이 스탠다드";
		else if(type == 31) return "벽걸이 라지";
        else if(type == 34) return "벽걸이 라지 플러스";

		else if(type == 23) return "2단 벽걸이 스탠다드";
		else if(type == 24) return "2단 벽걸이 라지";

		else if(type == 27) return "우드 탁상 스탠다드";
		else if(type == 28) return "우드 탁상 와이드";
		else if(type == 29) return "우드 벽걸이 스탠다드";

        else if(type == 33) return "미니";

		// Any other value, including 32, yields an empty string.
		return "";
	}

    // Static helper methods that map numeric product, book, calendar, frame and sticker codes to
    // their codes, sizes, types and display strings.
    /**
     * For every value that gets a code, the code equals getDicaBookSize(i) + "^" +
     * getDicaBookType(i). For example, 9 gives "10x8" and "H", so "10x8^H". A change here needs
     * the same change in both of those tables.
     */
    public static String getDicaBookCode(int i) {
        switch (i) {
            case 1:
                return "8x8^H";
            case 2:
                return "8x8^L";
            case 3:
                return "6x6^H";
            case 4:
                return "6x6^L";
            // Values 5 and 6 reach this inner default and get an empty code. getDicaBookSize still
            // gives them "8x8" and getDicaBookType gives them "H".
            default:
                switch (i) {
                    case 7:
                        return "7x5^H";
                    case 8:
                        return "7x5^L";
                    case 9:
                        return "10x8^H";
                    case 10:
                        return "10x8^L";
                    case 11:
                        return "10x10^H";
                    case 12:
                        return "10x10^L";
                    case 13:
                        return "8x8^S";
                    case 14:
                        return "6x6^S";
                    case 15:
                        return "7x5^S";
                    case 16:
                        return "10x8^S";
                    case 17:
                        return "10x10^S";
                    case 18:
                        return "4x6^S";
                    case 19:
                        return "5x7^S";
                    case 20:
                        return "B5^S";
                    case 21:
                        return "A4^S";
                    case 22:
                        return "14x11^L";
                    case 23:
                        return "12x12^L";
                    default:
                        return "";
                }
        }
    }

    /**
     * Values 1, 2 and 13 have no case of their own and take the "8x8" fallback, as do unknown
     * values, so this never returns an empty string.
     */
    public static final String getDicaBookSize(int bt) {
        switch (bt) {
            case 3:
            case 4:
                return "6x6";
            default:
                switch (bt) {
                    case 7:
                    case 8:
                        return "7x5";
                    case 9:
                    case 10:
                        return "10x8";
                    case 11:
                    case 12:
                        return "10x10";
                    default:
                        switch (bt) {
                            case 14:
                                return "6x6";
                            case 15:
                                return "7x5";
                            case 16:
                                return "10x8";
                            case 17:
                                return "10x10";
                            case 18:
                                return "4x6";
                            case 19:
                                return "5x7";
                            case 20:
                                return "B5";
                            case 21:
                                return "A4";
                            case 22:
                                return "14x11";
                            case 23:
                                return "12x12";
                            default:
                                return "8x8";
                        }
                }
        }
    }

    /**
     * Every value not listed as "L" or "S" is "H". This includes 1, 3, 7, 9, 11 and unknown
     * values.
     */
    public static final String getDicaBookType(int bt) {
        switch (bt) {
            case 2:
            case 4:
            case 8:
            case 10:
            case 12:
            case 22:
            case 23:
                return "L";
            default:
                switch (bt) {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        return "S";
                    default:
                        return "H";
                }
        }
    }

    /**
     * These three keys are the same set that isExternalPhotoFrame accepts and that
     * getPhotoFrameType maps to "WA", so all three methods need to change together. Any other
     * value gives an empty group.
     */
    public static final String getExternalPhotoFrameGroup(int frameType) {
        if (frameType == 31) {
            return "diasec";
        }
        if (frameType == 41) {
            return "solid";
        }
        if (frameType != 51) {
            return "";
        }
        return "crystal";
    }

    /**
     * Values 2 and 3 share 4.0. Values 0 and 1, and anything outside 2 to 10, take the 3.5
     * fallback.
     */
    public static float getImageXRate(int size) {
        switch (size) {
            case 2:
            case 3:
                return 4.0f;
            case 4:
                return 5.0f;
            case 5:
                return 6.0f;
            case 6:
                return 8.0f;
            case 7:
                return 10.0f;
            case 8:
                return 11.0f;
            case 9:
                return 12.0f;
            case 10:
                return 8.5f;
            default:
                return 3.5f;
        }
    }

    /**
     * Keys 0 to 10 each have their own ratio. Anything outside that range gets 4.0, which is close
     * to but not equal to the value for 0.
     */
    public static float getImageYRate(int frameType) {
        switch (frameType) {
            case 0:
                return 4.011236f;
            case 1:
                return 4.994382f;
            case 2:
                return 5.3333335f;
            case 3:
                return 5.9607844f;
            case 4:
                return 7.007874f;
            case 5:
                return 7.909091f;
            case 6:
                return 10.009852f;
            case 7:
                return 14.015748f;
            case 8:
                return 14.035842f;
            case 9:
                return 16.957376f;
            case 10:
                return 12.021428f;
            default:
                return 4.0f;
        }
    }

    /**
     * Both 1 and 2 give "8x6". Anything else gives an empty string.
     */
    public static String getInstagramBookCoverSizeString(int book_size) {
        if (book_size == 1 || book_size == 2) {
            return "8x6";
        }
        return "";
    }

    public static String getInstagramBookCoverTypeString(int paper_type) {
        if (paper_type == 2) {
            return "S";
        }
        if (paper_type == 1) {
            return "H";
        }
        return "";
    }

    public static String getKidsBookCode(int book_size) {
        if (book_size == 1) {
            return "8x8^H";
        }
        if (book_size == 2) {
            return "8x8^S";
        }
        return "";
    }

    /**
     * The argument is ignored, so every kids book is 8x8.
     */
    public static final String getKidsBookSize(int bt) {
        return "8x8";
    }

    /**
     * Only 2 is "S", which matches getKidsBookCode, where 2 is "8x8^S" and 1 is "8x8^H".
     */
    public static final String getKidsBookType(int bt) {
        return bt != 2 ? "H" : "S";
    }

    /**
     * Value 9 has no case, so it gets "5x5" along with 0 and unknown values. Most sizes come in
     * swapped pairs, e.g. 2 is "5x7" and 3 is "7x5".
     */
    public static String getMetalFrameSizeString(int frame_size) {
        switch (frame_size) {
            case 1:
                return "8x8";
            case 2:
                return "5x7";
            case 3:
                return "7x5";
            case 4:
                return "8x10";
            case 5:
                return "10x8";
            case 6:
                return "11x16";
            case 7:
                return "16x11";
            case 8:
                return "16x23";
            default:
                switch (frame_size) {
                    case 10:
                        return "23x16";
                    case 11:
                        return "23x33";
                    case 12:
                        return "33x23";
                    default:
                        return "5x5";
                }
        }
    }

    /**
     * Only 1 selects "39x13". 0 and every other value give "30x10".
     */
    public static String getNameStickerSizeStr(int sizeIdx) {
        if (sizeIdx != 1) {
            return "30x10";
        }
        return "39x13";
    }

    /**
     * The argument is ignored, so every call returns "N".
     */
    public static final String getNewCalendarCouponType(int frameType) {
        return "N";
    }

    /**
     * Only 25, 29, 30, 31, 33 and 34 are portrait. All other values, including unknown ones, are
     * landscape.
     */
    public static String getNewCalendarDirection(int size) {
        if (!(size == 25 || size == 29 || size == 30 || size == 31 || size == 34)) {
            if (size != 33) {
                return "landscape";
            }
        }
        return "portrait";
    }

    /**
     * Returns 2 for 21 through 28 and for 33. Every other value returns 1, including 29 to 32 and
     * 34.
     */
    public static final int getNewCalendarInc(int size) {
        if (!(size == 21 || size == 22 || size == 23 || size == 24 || size == 27 || size == 33)) {
            if (size != 25) {
                if (size == 28) {
                    return 2;
                }
                if (size != 26) {
                    return 1;
                }
            }
        }
        return 2;
    }

    /**
     * 21, 27 and any unlisted value share the "8x6" fallback.
     */
    public static final String getNewCalendarSize(int size) {
        switch (size) {
            case 22:
            case 23:
            case 32:
                return "11x8";
            case 24:
                return "15x10";
            case 25:
                return "6x8";
            case 26:
            case 28:
                return "8x4";
            case 29:
            case 30:
                return "11x16";
            case 31:
                return "15x22";
            case 33:
                return "4x5";
            case 34:
                return "20x28";
            default:
                return "8x6";
        }
    }

    /**
     * 21 and any unlisted value fall back to "desk", the same result as the explicit desk codes.
     */
    public static final String getNewCalendarType(int size) {
        switch (size) {
            case 22:
            case 25:
            case 26:
            case 32:
                return "desk";
            case 23:
            case 24:
            case 30:
            case 31:
            case 34:
                return "wall";
            case 27:
            case 28:
            case 29:
                return "wood";
            case 33:
                return "mini";
            default:
                return "desk";
        }
    }

    /**
     * 22 has a product code here but no text in getOutputProductText and no size in getOutputSize
     * or getOutputRealSize, which all return an empty string for it.
     */
    public static String getOutputProductCode(int output_size) {
        if (output_size == 1 || output_size == 2 || output_size == 3) {
            return "slogan";
        }
        if (output_size == 21) {
            return "postcard";
        }
        if (output_size == 22) {
            return "designid";
        }
        switch (output_size) {
            case 11:
            case 12:
            case 13:
                return "poster";
            default:
                return "";
        }
    }

    public static String getOutputProductText(int output_size) {
        if (output_size == 1) {
            return "소형";
        }
        if (output_size == 2) {
            return "중형";
        }
        if (output_size == 3) {
            return "대형";
        }
        if (output_size == 21) {
            return "엽서";
        }
        switch (output_size) {
            case 11:
                return "A4";
            case 12:
                return "A3";
            case 13:
                return "A2";
            default:
                return "";
        }
    }

    /**
     * The keys match getOutputSize. Only 11 to 13 differ: this gives inch dimensions where
     * getOutputSize gives the paper name, e.g. 11 is "8.2x11.6" here and "A4" there.
     */
    public static final String getOutputRealSize(int bt) {
        if (bt == 1) {
            return "12x3.5";
        }
        if (bt == 2) {
            return "14x4";
        }
        if (bt == 3) {
            return "18x5";
        }
        switch (bt) {
            case 11:
                return "8.2x11.6";
            case 12:
                return "11.6x16.5";
            case 13:
                return "16.5x23.3";
            default:
                return bt != 21 ? "" : "5x7";
        }
    }

    public static final String getOutputSize(int bt) {
        if (bt == 1) {
            return "12x3.5";
        }
        if (bt == 2) {
            return "14x4";
        }
        if (bt == 3) {
            return "18x5";
        }
        switch (bt) {
            case 11:
                return "A4";
            case 12:
                return "A3";
            case 13:
                return "A2";
            default:
                return bt != 21 ? "" : "5x7";
        }
    }

    /**
     * Each code here equals getPhotoBookSize + "^" + getPhotoBookType for the same value. For
     * example, 10 gives "8x11" and "H", so "8x11^H".
     */
    public static String getPhotoBookCode(int book_size) {
        switch (book_size) {
            case 1:
                return "5x7^S";
            case 2:
                return "6x8^H";
            case 3:
                return "8x8^H";
            case 4:
                return "6x6^S";
            case 5:
                return "10x10^H";
            case 6:
                return "6x6^H";
            case 7:
                return "6x8^S";
            case 8:
                return "12x12^H";
            case 9:
                return "8x8^S";
            case 10:
                return "8x11^H";
            case 11:
                return "8x11^S";
            default:
                return "";
        }
    }

    /**
     * Index 2 gives "LF" for book sizes 2 and 6 and "PP" for every other size. For example, (2, 2)
     * gives "LF" and (3, 2) gives "PP". Index 3 is "LF" for all sizes, and any index outside 0 to
     * 3 gives an empty string.
     */
    public static String getPhotoBookPaperTypeWithIdx(int book_size, int paper_type_idx) {
        if (book_size != 2) {
            if (book_size == 6 && paper_type_idx == 2) {
                return "LF";
            }
        } else if (paper_type_idx == 2) {
            return "LF";
        }
        if (paper_type_idx == 0) {
            return "MP";
        }
        if (paper_type_idx == 1) {
            return "GP";
        }
        if (paper_type_idx == 2) {
            return "PP";
        }
        if (paper_type_idx != 3) {
            return "";
        }
        return "LF";
    }

    public static String getPhotoBookSize(int book_size) {
        if (book_size == 2 || book_size == 7) {
            return "6x8";
        }
        if (book_size == 3 || book_size == 9) {
            return "8x8";
        }
        if (book_size == 4 || book_size == 6) {
            return "6x6";
        }
        if (book_size == 5) {
            return "10x10";
        }
        if (book_size == 8) {
            return "12x12";
        }
        if (book_size == 10 || book_size == 11) {
            return "8x11";
        }
        if (book_size == 1) {
            return "5x7";
        }
        return "";
    }

    public static String getPhotoBookType(int book_size) {
        if (book_size == 1 || book_size == 4 || book_size == 7 || book_size == 9 || book_size == 11) {
            return "S";
        }
        if (book_size == 2 || book_size == 3 || book_size == 5 || book_size == 6 || book_size == 8 || book_size == 10) {
            return "H";
        }
        return "";
    }

    /**
     * Every value not listed counts as square here, including 0 and unknown values.
     * getPhotoBook_Form instead returns an empty string for those.
     */
    public static boolean isPhotoBookSquare(int i) {
        return !(i == 1 || i == 2 || i == 7 || i == 10 || i == 11);
    }

    /**
     * The vertical set is the non-square set of isPhotoBookSquare without 1, so both need to
     * change together.
     */
    public static String getPhotoBook_Form(int bt) {
        if (bt == 2 || bt == 7 || bt == 10 || bt == 11) {
            return "vertical";
        }
        if (bt == 3 || bt == 4 || bt == 5 || bt == 6 || bt == 8 || bt == 9) {
            return "square";
        }
        return "";
    }

    /**
     * Values other than 11, 21, 31, 41 and 51 all get the fallback name, never an empty string.
     */
    public static final String getPhotoFrameName(int frameType) {
        if (frameType == 11) {
            return "점보라인";
        }
        if (frameType == 21) {
            return "매트라인";
        }
        if (frameType == 31) {
            return "디아섹";
        }
        if (frameType != 41) {
            return frameType != 51 ? "심플라인" : "크리스탈";
        }
        return "입체";
    }

    /**
     * Every value not listed, including unknown ones, is "IS".
     */
    public static final String getPhotoFrameType(int frameType) {
        if (frameType == 11) {
            return "IJ";
        }
        if (frameType == 21) {
            return "IM";
        }
        return (frameType == 31 || frameType == 41 || frameType == 51) ? "WA" : "IS";
    }

    /**
     * Value 1 has no branch here, so it shares the "8.9cm x 12.7cm" fallback with out-of-range
     * values. getPrintSizeString gives 1 its own "3x5".
     */
    public static String getPrintSizeDetailString(int size) {
        if (size == 0) {
            return "8.9cm x 10.1cm";
        }
        if (size == 2) {
            return "10.2cm x 13.6cm";
        }
        if (size == 3) {
            return "10.2cm x 15.2cm";
        }
        if (size == 4) {
            return "12.7cm x 17.8cm";
        }
        if (size == 5) {
            return "15.2cm x 20.3cm";
        }
        if (size == 6) {
            return "20.3cm x 25.4cm";
        }
        if (size == 7) {
            return "25.4cm x 35.6cm";
        }
        if (size == 8) {
            return "27.9cm x 35.6cm";
        }
        if (size == 9) {
            return "30.5cm x 43.2cm";
        }
        if (size == 10) {
            return "21cm x 29.7cm";
        }
        return "8.9cm x 12.7cm";
    }

    /**
     * Out-of-range values, including negative ones, give "3.5x5" rather than an empty string.
     * getPrintSizeStringAndComment uses the same keys and fallback.
     */
    public static String getPrintSizeString(int size) {
        if (size == 0) {
            return "3x4";
        }
        if (size == 1) {
            return "3x5";
        }
        if (size == 2) {
            return "D4";
        }
        if (size == 3) {
            return "4x6";
        }
        if (size == 4) {
            return "5x7";
        }
        if (size == 5) {
            return "6x8";
        }
        if (size == 6) {
            return "8x10";
        }
        if (size == 7) {
            return "10x14";
        }
        if (size == 8) {
            return "11x14";
        }
        if (size == 9) {
            return "12x17";
        }
        if (size == 10) {
            return "A4";
        }
        return "3.5x5";
    }

    public static String getPrintSizeStringAndComment(int size) {
        if (size == 0) {
            return "3x4 최소 해상도 525x600)";
        }
        if (size == 1) {
            return "3x5 최소 해상도 525x750)";
        }
        if (size == 2) {
            return "D4 최소 해상도 600x900)";
        }
        if (size == 3) {
            return "4x6 최소 해상도 600x900)";
        }
        if (size == 4) {
            return "5x7 최소 해상도 750x1050)";
        }
        if (size == 5) {
            return "6x8 최소 해상도 900x1200)";
        }
        if (size == 6) {
            return "8x10 최소 해상도 1200x1500)";
        }
        if (size == 7) {
            return "10x14 최소 해상도 1500x2100)";
        }
        if (size == 8) {
            return "11x14 최소 해상도 1650x2100)";
        }
        if (size == 9) {
            return "12x17 최소 해상도 1800x2550)";
        }
        if (size == 10) {
            return "A4 최소 해상도 1275x1650)";
        }
        return "3.5x5 최소 해상도 350x500)";
    }

    /**
     * Only 2 selects the second label. Any other value, including 0, gives the first.
     */
    public static String getPrintTypeString(int printType) {
        if (printType != 2) {
            return "인화지맞춤";
        }
        return "이미지맞춤";
    }

    /**
     * Only 18 to 21 have a label. Every other value gives an empty string.
     */
    public static final String getSimpleBookSizeForDisplay(int type) {
        if (type == 21) {
            return "L (A4 세로형)";
        }
        if (type == 20) {
            return "M (B5 세로형)";
        }
        if (type == 19) {
            return "S (L57 세로형)";
        }
        if (type == 18) {
            return "mini (M46 세로형)";
        }
        return "";
    }

    /**
     * 9, 10 and 11 share one name. getStickerTincaseSizeName tells them apart.
     */
    public static final String getStickerName(int idx) {
        if (idx == 1) {
            return "빅사각형 스티커";
        }
        if (idx == 2) {
            return "원형 스티커";
        }
        if (idx == 3) {
            return "정사각형 스티커";
        }
        if (idx == 4) {
            return "직사각형 스티커";
        }
        if (idx == 5) {
            return "판스티커";
        }
        if (idx == 6) {
            return "수능완성 스티커 2020";
        }
        if (idx == 7) {
            return "타투스티커";
        }
        if (idx == 8) {
            return "카드스티커";
        }
        if (idx == 9 || idx == 10 || idx == 11) {
            return "틴케이스";
        }
        if (idx == 12) {
            return "스마트톡";
        }
        if (idx == 13) {
            return "마그넷";
        }
        return "";
    }

    /**
     * 13 has a name in getStickerName but no size here. Unlisted values also give an empty string.
     */
    public static final String getStickerSize(int idx) {
        if (idx == 1) {
            return "5x5";
        }
        if (idx == 2) {
            return "2x2";
        }
        if (idx == 3) {
            return "1x1";
        }
        if (idx == 4) {
            return "3x2";
        }
        if (idx == 5) {
            return "5x8";
        }
        if (idx == 6) {
            return "9x8";
        }
        if (idx == 7 || idx == 8) {
            return "5x8";
        }
        if (idx == 9) {
            return "2.5x3.7";
        }
        if (idx == 10) {
            return "2.6x4";
        }
        if (idx == 11) {
            return "5x5";
        }
        if (idx == 12) {
            return "1.5x1.5";
        }
        return "";
    }

    public static final String getStickerTincaseSizeName(int idx) {
        if (idx == 9) {
            return "사각S";
        }
        if (idx == 10) {
            return "사각M";
        }
        if (idx == 11) {
            return "사각L";
        }
        return "";
    }

    /**
     * frame_type is read only when gt is 13. Frame 31 gives 1, frame 11 gives 2 and any other
     * frame gives 0. Every gt value not listed, including 1, 4 and 12, returns 0.
     */
    public static int getSupportDeliveryType(int gt, int frame_type) {
        if (gt == 0) {
            return 0;
        }
        if (gt == 2) {
            return 2;
        }
        // gt 3 skips the switch and reaches the final return of 1.
        if (gt != 3) {
            switch (gt) {
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 21:
                case 22:
                case 23:
                    return 2;
                case 13:
                    if (frame_type == 31 || frame_type == 11) {
                        if (frame_type == 31) {
                            return 1;
                        }
                        return 2;
                    } else {
                        return 0;
                    }
                case 20:
                    return 1;
                default:
                    return 0;
            }
        }
        return 1;
    }

    /**
     * Only 7 to 10, 15, 16 and 18 to 22 are non-square, the codes getDicaBookSize maps to 7x5,
     * 10x8, 4x6, 5x7, B5, A4 and 14x11. Everything else counts as square, including 23 (12x12) and
     * unknown values.
     */
    public static final boolean isDicaBookSquare(int bt) {
        if (bt == 7 || bt == 8 || bt == 9 || bt == 10 || bt == 15 || bt == 16) {
            return false;
        }
        if (bt >= 18 && bt <= 22) {
            return false;
        }
        return true;
    }

    public static final boolean isExternalPhotoFrame(int frameType) {
        return frameType == 31 || frameType == 41 || frameType == 51;
    }

    // Rethrows any throwable without having to declare it as a checked exception.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
