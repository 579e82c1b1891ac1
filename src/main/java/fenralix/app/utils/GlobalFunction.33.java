package fenralix.app.utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.data.MugCupInfo;
import fenralix.app.data.TumblerInfo;
import fenralix.app.fourcut.FourCutInfo;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photoprint.id.ImageFile;

public class GlobalFunction {
	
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
			
			float f, f2;
			
			if (strSize.equals("3x5")) { //***** 3x5 Size *****//
				
				// Source coordinates are in a 635-wide print space, and destination coordinates
				// are in a 209-wide frame space. For example, a 1270-wide print gives f = 2, so
				// the 3x5 source spans x 440..830 and y 42..660.
				f = bmPrint.getWidth() / 635f;
				f2 = bmp_Final.getWidth() / 209f;
				
				c.drawBitmap(bmPrint, new Rect((int)(f*220), (int)(f*21), (int)(f*415), (int)(f*330)), 
						new Rect((int)(f2*57), (int)(f2*45), (int)(f2*156), (int)(f2*202)), null);
				
			} else if (strSize.equals("3x7")) { //***** 3x7 Size *****//
				
				f = bmPrint.getWidth() / 635f;
				f2 = bmp_Final.getWidth() / 209f;
				
				c.drawBitmap(bmPrint, new Rect((int)(f*219), (int)(f*21), (int)(f*416), (int)(f*330)), 
						new Rect((int)(f2*67), (int)(f2*79), (int)(f2*145), (int)(f2*202)), null);
				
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
	
}
