package fenralix.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import java.io.File;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.mask.MaskPageTemplate;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photoprint.id.ImageFile;

public class GlobalFunction {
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
			float halfTempSafeMargin = tempSafeMargin;
			float pageAreaWidth = Float.parseFloat(data[4]);
			float safetyY = Float.parseFloat(data[1]);
			float safetyXOffset;
			float safetyRightWidth;
			//안전 여백과 도안 결합
			if(orderType.equals("L")) {
				safetyXOffset = Float.parseFloat(data[2]);
				safetyRightWidth = halfTempSafeMargin;
			} else {
				safetyRightWidth = Float.parseFloat(data[0]) - Float.parseFloat(data[2]) - Float.parseFloat(data[4]);
				safetyXOffset = halfTempSafeMargin;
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
}
