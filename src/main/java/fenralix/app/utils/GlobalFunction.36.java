package fenralix.app.utils;

// Static helper methods that map numeric product, book, calendar, frame and sticker codes to
// their codes, sizes, types and display strings.
public class GlobalFunction {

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
     * example, 10 gives "8x11" and "H", so "8x11^H". Value 1 has a size ("5x7") and a type ("S")
     * there but gets no code here.
     */
    public static String getPhotoBookCode(int book_size) {
        switch (book_size) {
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
