package fenralix.app.utils;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Patterns;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.R;

public class GlobalFunction {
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
}
