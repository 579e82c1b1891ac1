package fenralix.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static text helpers that wrap strings to a pixel width and render them into ARGB_8888 bitmaps.
 * Measuring uses a Paint set up from the same font, size and align as drawing.
 */
public class GlobalFunction {
    /**
     * Each surrogate pair inside a character class is read by java.util.regex as one code point,
     * so a whole pictograph matches once and becomes a single space, not two.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "[\uD83C\uDF00-\uD83D\uDDFF]" + "|[\uD83D\uDE00-\uD83D\uDE4F]" + "|[\uD83D\uDE80-\uD83D\uDEFF]" + "|[\u2600-\u26FF]" + "|[\u2700-\u27BF]");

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
}
