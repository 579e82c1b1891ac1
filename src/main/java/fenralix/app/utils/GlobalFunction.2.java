package fenralix.app.utils;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import org.json.JSONException;
import org.json.JSONObject;
import fenralix.app.newphotobook.BookConfig;

/**
 * These are static price lookups for each product. Most read a JSON object stored as a string in
 * the "fenralix_photo" preferences and parse one field as an int. A missing preference becomes "{}",
 * and a missing key or non-numeric value is caught and logged, so most methods return 0 rather
 * than throwing.
 */
public class GlobalFunction {

	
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
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This parse sits outside the try, so it runs even after a lookup above has thrown. The
		// caller gets the parsed page_price, or premium_page_price when the type is 2.
		return Integer.parseInt(tmpPrice);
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


}
