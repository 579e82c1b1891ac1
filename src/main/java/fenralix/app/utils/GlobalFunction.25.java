package fenralix.app.utils;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photoprint.id.ImageFile;

/**
 * Static helpers that render photo book preview bitmaps from a page template, its layout image and
 * the user's photos.
 */
public class GlobalFunction {

    /** 북프린트 미리보기 이미지 */
    public static Bitmap getPhotoBookPreviewBitmap(Context context, String resourceName,
            NewPhotoBookPageTemplate iTemplateData, ArrayList<ImageFile> iImageFiles, int iPageIndex) {

        // Renders a page preview at a quarter of layout size. It draws the layout image, then each
        // photo cropped to its frame, then an alert icon on low-resolution photos, then a shadow
        // on top. A missing layout, photo or shadow file is skipped rather than failing the whole
        // preview.
        String _strShadowFileName = "";
        String _strPhotoBookType = "";
        
        // 0. 그림자 범위 지정
        int _nShadowLeft = 0;
        int _nShadowRight = 0;
        int _nShadowTop = 0;
        int _nShadowBottom = 0;

        int _nShadowStart = 0;
        int _nShadowEnd = 0;
            
        // 페이지 타입 1: 표지
        if (iTemplateData.mPageType == 1) {
            _nShadowStart = 2;
            _nShadowEnd = 2;

        } else {
            _nShadowStart = 20;
            _nShadowEnd = 10;
        }

        _nShadowLeft = _nShadowStart;
        _nShadowRight = _nShadowStart;
        _nShadowTop = _nShadowEnd;
        _nShadowBottom = _nShadowEnd;

        int _nRectLeft = 0;
        int _nRectTop = 0;
        int _nRectRight = 0;
        int _nRectBottom = 0;

        // 그림자 파일 이름 지정
        _strPhotoBookType = getPhotoBookType(iTemplateData.mProductType);
        // The shadow image depends on three things: hard binding ("H") or soft, cover or page, and
        // square or not. The name is resolved under PHOTOBOOK_SHADOW_PATH in step 3.
        if (_strPhotoBookType.equals("H")) {
            if (iTemplateData.mPageType == 1) {
                if (isPhotoBookSquare(iTemplateData.mProductType)) {
                    _strShadowFileName = "thumb_hard_cover.png";

                } else {
                    _strShadowFileName = "thumb_hard_cover_h.png";
                }

            } else {
                if (isPhotoBookSquare(iTemplateData.mProductType)) {
                    _strShadowFileName = "thumb_hard_page.png";
                } else {
                    _strShadowFileName = "thumb_hard_page_h.png";
                }
            }

        } else {
            if (iTemplateData.mPageType == 1) {
                if (isPhotoBookSquare(iTemplateData.mProductType)) {
                    _strShadowFileName = "thumb_soft_cover.png";
                } else {
                    _strShadowFileName = "thumb_soft_cover_h.png";
                }

            } else {
                if (isPhotoBookSquare(iTemplateData.mProductType)) {
                    _strShadowFileName = "thumb_soft_page.png";
                } else {
                    _strShadowFileName = "thumb_soft_page_h.png";
                }
            }
        }

        // 레이아웃 이미지의 크기
        float _fLayoutWidth = iTemplateData.getPreviewPageWidth();
        float _fLayoutHeight = iTemplateData.getPreviewPageHeight();
        
        // If either preview dimension is 0, both fall back to the page size.
        if (_fLayoutWidth == 0.0f || _fLayoutHeight == 0.0f) {
            _fLayoutWidth = iTemplateData.getPageWidth();
            _fLayoutHeight = iTemplateData.getPageHeight();
        }

        /* bitmap 생성 */
        /*
        arg1 : 실제 넓이 + 오른쪽 그림자 범위 + 왼쪽 그림자 범위 * 0.25
        arg2 : 실제 높이 + 아래쪽 그림자 범위 + 위쪽 그림자 범위 * 0.25
        */
        
        MyPaint _myPaint = new MyPaint();
        
    	// The canvas is the layout size plus the shadow margin on each side, shrunk to a quarter.
    	// For an inner page of 800x600 that is (20+20+800)*0.25 = 210 wide and (10+10+600)*0.25 =
    	// 155 high.
    	int width = (int)((_nShadowLeft + _nShadowRight + _fLayoutWidth) * 0.25f);
    	int height = (int)((_nShadowTop + _nShadowBottom + _fLayoutHeight) * 0.25f);
        Bitmap _bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        Canvas _canvas = new Canvas(_bitmap);
        // (0.25f)를 곱해서 이미지를 줄인다.
        {
            // 1. 레이아웃 삽입
            try {
                // <Layout 파일 설정, Canvas 객체 적용>
                FileInputStream _is = new FileInputStream(GlobalConst.PHOTOBOOK_LAYOUT_PATH + resourceName);
                Drawable _layoutDrawable = new BitmapDrawable(_is);

                _fLayoutWidth *= 0.25f;
                _fLayoutHeight *= 0.25f;

                // -0.25f를 곱한 값임.
                _nRectLeft = (int) (_nShadowLeft * 0.25f);
                _nRectTop = (int) (_nShadowTop * 0.25f);
                _nRectRight = (int)((_nShadowLeft * 0.25f) + _fLayoutWidth);
                _nRectBottom = (int)((_nShadowTop * 0.25f) + _fLayoutHeight);

                _layoutDrawable.setBounds(_nRectLeft, _nRectTop, _nRectRight, _nRectBottom);
                _layoutDrawable.draw(_canvas);

            } catch (FileNotFoundException _fe) {
                // 레이아웃 파일이 없으면 레이아웃 없이 진행한다.
            }

            // 2. 이미지 삽입
            for (int i = 0; i < iImageFiles.size(); i++) {
                ImageFile _imageFile = iImageFiles.get(i);

                if (_imageFile == null) {
                    continue;
                }

                // mListImageFrame must hold at least as many entries as iImageFiles, because image
                // i is always placed in frame i. A null or missing file leaves its frame empty
                // rather than shifting later images.
                NewPhotoBookPageTemplate.ImageFrame _imageFrame = iTemplateData.mListImageFrame.get(i);
                // SNS 이미지는 이미지 파일네임의 변경이 필요하기 때문에 파일의 존재유무를 확인하기위해 사용된다.
                if (true == _imageFile.m_bSNS) {
                    // The suffix is written into the caller's ImageFile, so the changed path
                    // outlives this call, and calling again on the same list appends it once more.
                    _imageFile.m_strFilePath = _imageFile.m_strFilePath + "_.jpg";
                }

                // 해당 경로에 파일이 있다면 이후 프로세스를 진행한다.
                // 그렇지 않을 경우는 다음 이미지를 처리한다.
                if (new File(_imageFile.m_strFilePath).exists() == false) {
                    continue;
                }

                // >>>>> 회전상태를 확인하기 위해서 있음. <<<<<
                if (true) {
                    _imageFile.setInitRotationAndImageSize();
                    _imageFile.setCropRect(_imageFrame.width, _imageFrame.height);
                }

                // -이미지를 디코딩하고 회전을 적용
                Bitmap _test = Utils.getSafeDecodeBitmapAndRotate(
                        _imageFile.m_strFilePath, 256, _imageFile.m_nRotation);

                if (_test != null) {
                    // >>>>> 이미지 보정 Indent Start <<<<<<
                    float _fRate = (float) _test.getWidth() / (float) _imageFile.getRWidth();

                    int _nCropLeft = (int) ((float) _imageFile.mCropLeft * _fRate);
                    int _nCropTop = (int) ((float) _imageFile.mCropTop * _fRate);

                    int _nCropWidth = (int) ((_imageFile.mCropRight - _imageFile.mCropLeft) * _fRate);
                    int _nCropHeight = (int) ((_imageFile.mCropBottom - _imageFile.mCropTop) * _fRate);

                    // Clamping keeps the source rect inside _test, so drawBitmap below never reads
                    // past its edges.
                    if (_nCropLeft < 0) {
                        _nCropLeft = 0;
                    }

                    if (_nCropTop < 0) {
                        _nCropTop = 0;
                    }

                    if (_nCropLeft + _nCropWidth > _test.getWidth()) {
                        _nCropWidth = _test.getWidth() - _nCropLeft;
                    }

                    if (_nCropTop + _nCropHeight > _test.getHeight()) {
                        _nCropHeight = _test.getHeight() - _nCropTop;
                    }

                    // createBitmap rejects a zero width or height, so an empty crop skips this
                    // image.
                    if (_nCropWidth == 0 || _nCropHeight == 0) {
                        continue;
                    }

                    // -회전최종 이미지
                    Bitmap _bitmapForRotate = Bitmap.createBitmap(_nCropWidth, _nCropHeight,
                            Bitmap.Config.ARGB_8888);
                    Canvas _cDrawBitmap = new Canvas(_bitmapForRotate);

                    if (_test != null) {
                        // _test에서 크롭 영역만큼 추출한다.
                        _cDrawBitmap.drawBitmap(
                                _test,
                                new Rect(_nCropLeft, _nCropTop, _nCropLeft + _nCropWidth,
                                        _nCropTop + _nCropHeight),
                                new Rect(0, 0, _nCropWidth, _nCropHeight), _myPaint);

                        // _test is not needed once the crop has been copied. It must be recycled
                        // only after the drawBitmap above.
                        _test.recycle();
                    }
                    // >>>>> 이미지 보정 Indent End <<<<<

                    // -이미지를 배치할 위치 추출
                    int left   = (int) _imageFrame.x;
                    int top    = (int) _imageFrame.y;
                    int right  = (int) (_imageFrame.x + _imageFrame.width);
                    int bottom = (int) (_imageFrame.y + _imageFrame.height);

                    // Only left and top are clamped, while right and bottom keep the frame's far
                    // edge. A frame starting off the page is therefore drawn narrower rather than
                    // moved.
                    if (left < 0) {
                        left = 0;
                    }
                    if (top < 0) {
                        top = 0;
                    }

                    // -이미지 삽입
                    if (_bitmapForRotate != null) {
                        Drawable _drawable = new BitmapDrawable(_bitmapForRotate);
                        _drawable.setBounds((int) ((left + _nShadowLeft) * 0.25f),
                                (int) ((top + _nShadowTop) * 0.25f),
                                (int) ((right + _nShadowLeft) * 0.25f),
                                (int) ((bottom + _nShadowTop) * 0.25f));
                        _drawable.draw(_canvas);

                        _bitmapForRotate.recycle();
                    }

                    if( _imageFile.mIsLow ) {
                    	try {
                    		AssetManager _manager = context.getAssets();
                			BufferedInputStream _stream2 = new BufferedInputStream( _manager.open("utils/low_dimension_alert.png") );
                			Drawable _drawable = new BitmapDrawable(_stream2);
                			
                			Bitmap _bmp = BitmapFactory.decodeStream( _manager.open("utils/low_dimension_alert.png") );
                			if( _bmp != null ) {
                        		// !< 아이콘을 이미지 중앙에 배치한다.
                				left += ((right-left)/2 - (150/2));
                				top  += ((bottom-top)/2 - (150/2));
                				
                				_drawable.setBounds( (int)((left + _nShadowLeft)*0.25f), (int)((top + _nShadowTop)*0.25f),
            						(int)(( (left+150) + _nShadowLeft)*0.25f), (int)(( (top+150) + _nShadowTop)*0.25f));
                				_drawable.draw(_canvas);
                				
                				_bmp.recycle();
                			}
                			
                		} catch (IOException e) {
                			e.printStackTrace();
                		}
                    }
                }
            }

            // 3. 그림자 삽입
            {
                // -파일 경로로부터 Drawable 객체 생성
                Drawable _drawable = Drawable
                        .createFromPath(GlobalConst.PHOTOBOOK_SHADOW_PATH + _strShadowFileName);

                // The shadow is drawn last so it covers the layout and the photos, and its bounds
                // fill the whole bitmap. Without the shadow file the preview has no shadow.
                if (_drawable != null) {
                    _drawable.setBounds(0, 0, width, height);
                    _drawable.draw(_canvas);
                }
            }
        }

        return _bitmap;
    }
 
    /**
     * Draws the full layout at its own size with no shadow margin. It then cuts out the cover
     * area, centred in the preview page, and shrinks it to 0.25 with a small border for the hard
     * cover shadow. The page type is not checked, so the hard cover shadow is always used.
     */
    public static Bitmap getPhotoBookPreviewHardCoverBitmap(Context context, String resourceName,
            NewPhotoBookPageTemplate iTemplateData, ArrayList<ImageFile> iImageFiles, int iPageIndex,
            float coverWidth, float coverHeight) {

        String _strShadowFileName = "";
        
        // The cover area is centred in the preview page, so each margin is half the difference
        // between preview size and cover size. A preview 1000 wide with a cover 800 wide gives 100
        // on each side. _fMarginRightBottom holds the top margin, taken from the heights.
        float _fMarginLeftTop = (iTemplateData.getPreviewPageWidth() - coverWidth)/2.0f;
        float _fMarginRightBottom = (iTemplateData.getPreviewPageHeight() - coverHeight)/2.0f;
        
        if( isPhotoBookSquare(iTemplateData.mProductType) == true ) {
        	_strShadowFileName = "thumb_hard_cover.png";
        } else {
        	_strShadowFileName = "thumb_hard_cover_h.png";
        }

        int _nRectLeft = 0;
        int _nRectTop = 0;
        int _nRectRight = 0;
        int _nRectBottom = 0;
        
        // 레이아웃 이미지의 크기
        float _fLayoutWidth  = iTemplateData.getPreviewPageWidth();
        float _fLayoutHeight = iTemplateData.getPreviewPageHeight();
        
        if (_fLayoutWidth == 0.0f || _fLayoutHeight == 0.0f) {
            _fLayoutWidth  = iTemplateData.getPageWidth();
            _fLayoutHeight = iTemplateData.getPageHeight();
        }
        
        // With no usable size from either the preview or the page, null is returned before
        // createBitmap is reached.
        if (_fLayoutWidth == 0.0f || _fLayoutHeight == 0.0f) {
            return null;
        }

        /* bitmap 생성 : 레이아웃 실제 크기 */
        
        MyPaint _myPaint = new MyPaint();
        
        int width = (int)_fLayoutWidth;
        int height = (int)_fLayoutHeight;
        
        Bitmap _bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        Canvas _canvas = new Canvas(_bitmap);
        
        {
            // 1. 레이아웃 삽입
            try {
                // <Layout 파일 설정, Canvas 객체 적용>
                FileInputStream _is = new FileInputStream(GlobalConst.PHOTOBOOK_LAYOUT_PATH + resourceName);
                Drawable _layoutDrawable = new BitmapDrawable(_is);

            	_nRectLeft = 0;
            	_nRectTop = 0;
            	_nRectRight = width;
            	_nRectBottom = height;
            	
                _layoutDrawable.setBounds(_nRectLeft, _nRectTop, _nRectRight, _nRectBottom);
                _layoutDrawable.draw(_canvas);

            } catch (FileNotFoundException _fe) {
                // 레이아웃 파일이 없으면 레이아웃 없이 진행한다.
            }

            // 2. 이미지 삽입
            for (int i = 0; i < iImageFiles.size(); i++) {
                ImageFile _imageFile = iImageFiles.get(i);

                if (_imageFile == null) {
                    continue;
                }

                NewPhotoBookPageTemplate.ImageFrame _imageFrame = iTemplateData.mListImageFrame.get(i);
                // SNS 이미지는 이미지 파일네임의 변경이 필요하기 때문에 파일의 존재유무를 확인하기위해 사용된다.
                if (true == _imageFile.m_bSNS) {
                    _imageFile.m_strFilePath = _imageFile.m_strFilePath + "_.jpg";
                }

                // 해당 경로에 파일이 있다면 이후 프로세스를 진행한다.
                // 그렇지 않을 경우는 다음 이미지를 처리한다.
                if (new File(_imageFile.m_strFilePath).exists() == false) {
                    continue;
                }

                // >>>>> 회전상태를 확인하기 위해서 있음. <<<<<
                if (true) {
                    _imageFile.setInitRotationAndImageSize();
                    _imageFile.setCropRect(_imageFrame.width, _imageFrame.height);
                }

                // -이미지를 디코딩하고 회전을 적용
                Bitmap _test = Utils.getSafeDecodeBitmapAndRotate(
                        _imageFile.m_strFilePath, 256, _imageFile.m_nRotation);

                if (_test != null) {
                    // >>>>> 이미지 보정 Indent Start <<<<<<
                    float _fRate = (float) _test.getWidth() / (float) _imageFile.getRWidth();

                    int _nCropLeft = (int) ((float) _imageFile.mCropLeft * _fRate);
                    int _nCropTop = (int) ((float) _imageFile.mCropTop * _fRate);

                    int _nCropWidth = (int) ((_imageFile.mCropRight - _imageFile.mCropLeft) * _fRate);
                    int _nCropHeight = (int) ((_imageFile.mCropBottom - _imageFile.mCropTop) * _fRate);

                    if (_nCropLeft < 0) {
                        _nCropLeft = 0;
                    }

                    if (_nCropTop < 0) {
                        _nCropTop = 0;
                    }

                    if (_nCropLeft + _nCropWidth > _test.getWidth()) {
                        _nCropWidth = _test.getWidth() - _nCropLeft;
                    }

                    if (_nCropTop + _nCropHeight > _test.getHeight()) {
                        _nCropHeight = _test.getHeight() - _nCropTop;
                    }

                    if (_nCropWidth == 0 || _nCropHeight == 0) {
                        continue;
                    }

                    // -회전최종 이미지
                    Bitmap _bitmapForRotate = Bitmap.createBitmap(_nCropWidth, _nCropHeight,
                            Bitmap.Config.ARGB_8888);
                    Canvas _cDrawBitmap = new Canvas(_bitmapForRotate);

                    if (_test != null) {
                        // _test에서 크롭 영역만큼 추출한다.
                        _cDrawBitmap.drawBitmap(
                                _test,
                                new Rect(_nCropLeft, _nCropTop, _nCropLeft + _nCropWidth,
                                        _nCropTop + _nCropHeight),
                                new Rect(0, 0, _nCropWidth, _nCropHeight), _myPaint);

                        _test.recycle();
                    }
                    // >>>>> 이미지 보정 Indent End <<<<<

                    // -이미지를 배치할 위치 추출
                    int left   = (int) _imageFrame.x;
                    int top    = (int) _imageFrame.y;
                    int right  = (int) (_imageFrame.x + _imageFrame.width);
                    int bottom = (int) (_imageFrame.y + _imageFrame.height);

                    if (left < 0) {
                        left = 0;
                    }
                    if (top < 0) {
                        top = 0;
                    }

                    // -이미지 삽입
                    if (_bitmapForRotate != null) {
                        Drawable _drawable = new BitmapDrawable(_bitmapForRotate);
                        
                        // Frames are drawn unscaled at their template coordinates, since this
                        // canvas is the full layout size.
                        _drawable.setBounds( left, top, right, bottom );
                        _drawable.draw(_canvas);

                        _bitmapForRotate.recycle();
                    }

                    if( _imageFile.mIsLow ) {
                    	try {
                    		AssetManager _manager = context.getAssets();
                			BufferedInputStream _stream2 = new BufferedInputStream( _manager.open("utils/low_dimension_alert.png") );
                			Drawable _drawable = new BitmapDrawable(_stream2);
                			
                			Bitmap _bmp = BitmapFactory.decodeStream( _manager.open("utils/low_dimension_alert.png") );
                			if( _bmp != null ) {
                        		// !< 아이콘을 이미지 중앙에 배치한다.
                				left += ((right-left)/2 - (150/2));
                				top  += ((bottom-top)/2 - (150/2));
                				
                				// The icon is 150 units square at full scale, centred on the
                				// clamped frame the same way as in the quarter-scale preview.
                				_drawable.setBounds( left, top, left + 150, top + 150 );
                				_drawable.draw(_canvas);
                				
                				_bmp.recycle();
                			}
                			
                		} catch (IOException e) {
                			e.printStackTrace();
                		}
                    }
                }
            }
        }
        
        /* Board Canvas : 표지 영역만 잘라 (0.25f)를 곱해서 줄인다. */
        {
        	// Leaves 4 units horizontally and 2 vertically on each side of the cover. A 600x800
        	// cover gives (608)*0.25 = 152 by (804)*0.25 = 201. The cover lands in
        	// (1,0)-(151,200), since 4*0.25 = 1 and 2*0.25 truncates to 0.
        	width  = (int)((coverWidth  + 8) * 0.25f);
        	height = (int)((coverHeight + 4) * 0.25f);
        	
        	Bitmap _bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        	
        	Canvas _canvas2 = new Canvas(_bitmap2);
        	
        	// Draw Book Cover
        	if( _bitmap != null ) {
        		_canvas2.drawBitmap(_bitmap,
						new Rect((int)(_fMarginLeftTop), (int)(_fMarginRightBottom), (int)(_fMarginLeftTop+coverWidth), (int)(_fMarginRightBottom+coverHeight) ),
						new Rect((int)(4*0.25f), (int)(2*0.25f), (int)((4 + coverWidth) * 0.25f), (int)((2 + coverHeight) * 0.25f)),
						_myPaint
					);
        		
        		// The full-size page bitmap is only an intermediate step and is recycled once it
        		// has been copied into _bitmap2.
        		_bitmap.recycle();
        	}
        	
        	// 3. 그림자 삽입
        	{
                // -파일 경로로부터 Drawable 객체 생성
                Drawable _drawable = Drawable
                        .createFromPath(GlobalConst.PHOTOBOOK_SHADOW_PATH + _strShadowFileName);

                if (_drawable != null) {
                    // The shadow spans the whole output, border included, and is drawn over the
                    // cover.
                    _drawable.setBounds(0, 0, width, height);
                    _drawable.draw(_canvas2);
                }
            }
        	
        	return _bitmap2;
        }
    }
}
