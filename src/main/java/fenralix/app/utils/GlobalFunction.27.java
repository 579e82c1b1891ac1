package fenralix.app.utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import java.io.File;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.canvas.CanvasFramePageTemplate;
import fenralix.app.data.PhoneCaseFile;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.data.PrintProductPhotoInfo;
import fenralix.app.newphotoframe.PhotoFramePageTemplate;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photoprint.id.ImageFile;

/**
 * Composes finished product images off screen from templates and the user's photo files. Each
 * method returns null when it fails.
 */
public class GlobalFunction {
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
	
}
