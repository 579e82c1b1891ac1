package fenralix.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;

import fenralix.app.R;
import fenralix.app.apparel.ApparelPageTemplate;
import fenralix.app.dicabook.DicaBookFile;

public class GlobalFunction {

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
						Bitmap bmFrame = maskBitmap;
						int mfW = bmFrame.getWidth();
						int mfH = bmFrame.getHeight();
						Rect dst = new Rect(0, 0, mfW, mfH);
						Rect src = new Rect(0,0, sourceBitmap.getWidth(),sourceBitmap.getHeight());

						// apply the mask shape to the photo
						Bitmap clipBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(clipBitmap);
						c.drawColor(0, PorterDuff.Mode.CLEAR);
						c.drawBitmap(sourceBitmap, 0, 0, null);
						// Here dst is the mask's own rectangle and src is the whole photo, so the
						// mask is stretched over the full photo.
						c.drawBitmap(bmFrame, dst, src, paint);
						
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
}
