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
import fenralix.app.aluminum.AluminumPageTemplate;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photoprint.id.ImageFile;

public class GlobalFunction {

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

}
