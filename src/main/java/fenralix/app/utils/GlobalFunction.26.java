package fenralix.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import fenralix.app.R;
import fenralix.app.data.PhotoFrameFile;
import fenralix.app.data.PhotoFrameInfo;
import fenralix.app.data.PhotoFrameTemplate;
import fenralix.app.db.FontDbAdapter;
import fenralix.app.db.FontDbNewAdapter;
import fenralix.app.instagrambook.InstagramBook;
import fenralix.app.instagrambook.InstagramBookCurlActivity;
import fenralix.app.instagrambook.InstagramBookFile;
import fenralix.app.instagrambook.InstagramBookPageImageDownload;
import fenralix.app.instagrambook.InstagramBookPageTemplate;

public class GlobalFunction {

	public static final Bitmap getInstagramBookCoverBitmap(Context context, InstagramBook book, InstagramBookPageTemplate template)
	{
		float nMargin = 0.0f;
		float templatePageWidth = template.getPageWidth();
		float templatePageHeight = template.getPageHeight();

		float pageWidth = (float)templatePageWidth / 2.0f;
		float pageHeight = (float)templatePageHeight;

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
			int nLeft = (int)((float)(pageWidth + nMargin) * -1.0f );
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

						tmpBitmap = Utils.getSafeDecodeBitmapAndRotateAndCrop(strFilePath, 1024, InstagramBookCurlActivity.mPageListTemplate.get(0).mPhotoList.get(0).m_nRotation, fWidthRatio, fHeightRatio);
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
}
