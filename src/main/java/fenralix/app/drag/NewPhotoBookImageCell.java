/*
 * Shows one photo inside a page-template frame, placing the bitmap with an image matrix and
 * clipping it through a shape mask, with an optional border, when drawn. setImageFile loads the
 * bitmap and the frame info. The next layout pass then runs init, which does one of three things:
 * restores a stored matrix from the PhotoBookFile, applies the auto-edit placement (possibly
 * animated by a Handler), or fits the image centred over the view. Zoom, format and rotate calls
 * work on the shared matrix/savedMatrix pair and write the result back through doSaveChange. A
 * short tap toggles this cell as the page fragment's selection, and a long click starts a move
 * drag through the drag controller.
 */
package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import fenralix.app.R;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate;
import fenralix.app.newphotobook.PhotoBookPageFragmentNew;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Serves as both drag source and drop target. Most drop callbacks do nothing, and acceptDrop
 * accepts every drop.
 */
public class NewPhotoBookImageCell extends ImageView implements NewPhotoBookDragSource, NewPhotoBookDropTarget, View.OnTouchListener, View.OnLongClickListener
{
	Context mContext;
	public NewPhotoBookDragController dragger = null;
	
	// These matrices will be used to move and zoom image
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public Matrix savedMatrix2 = new Matrix();

    // 画像ファイル
    public PhotoBookFile photoFrameFile;
    /**
     * Kept in degrees by plusRotate and stored into the file. No code here applies it to the
     * matrix.
     */
    public int mRotate = 0;
    private ViewPager mPager;

    private static final int NONE = 0;
	// Dragging state
	private static final int DRAG = 1;
	// Zooming state
	private static final int ZOOM = 2;
	// Initial mode is non-moving
	private int mode = NONE;
	
    // Remember some things for zooming
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    
	//画像の大きさ
    public int mOrgImgWidth, mOrgImgHeight;
    //画像表示枠の大きさ(実際の挿入前の枠のサイズ)
	private float mOrgFrameLeft, mOrgFrameRight, mOrgFrameTop, mOrgFrameBottom;

    /**
     * Template frame bounds multiplied by m_nFrameScale, giving the frame in view pixels; filled
     * in by initFrameLayout.
     */
    private float m_fFrameRight = 0;
    private float m_fFrameBottom = 0;
    private float m_fFrameLeft = 0;
    private float m_fFrameTop = 0;
    
    // ImageViewに対しての切取境界(拡大縮小でズラした分表示枠と形が変わる)
    private float mCropLeft, mCropRight, mCropTop, mCropBottom;
    /**
     * View width divided by template frame width, used to convert template units to view pixels.
     * Example: a frame 200 units wide in a 600-pixel view gives 3.
     */
    private float m_nFrameScale;

    /**
     * Cleared whenever the image changes, so the next onLayout runs init again.
     */
    private boolean isInit = false;
    public boolean isNoImage = false;
    public int editState = 0;
    public PhotoBookPageFragmentNew pageFragment = null;
    
    private NewPhotoBookPageTemplate.ImageFrame imgInfo;
    int maskId = R.drawable.mask_rect;
    public Bitmap maskBitmap = null;
    public Bitmap mainBitmap = null;
    public Paint maskPaint = new Paint();
    public Paint defPaint = new Paint();
    /**
     * Starts at 2 px and is replaced by 3 dp in setImageFile. The half value insets the border
     * rectangle so the stroke lands over the gap left around the image.
     */
    private int fStrokeWidth = 2;
    private int fStrokeWidthHalf = 1;
    /**
     * Time of the last ACTION_DOWN, used to tell a short tap from a press.
     */
    long prevtimes = 0L;

    public NewPhotoBookImageCell(Context context) {
        this(context, null);
    }

	public NewPhotoBookImageCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * MATRIX scale type makes setImageMatrix alone decide placement. The view listens to its own
     * touches, but no long-click listener is registered here.
     */
    public NewPhotoBookImageCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.setOnTouchListener(this);

        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setDragController(NewPhotoBookDragController dragger) {
        this.dragger = dragger;
    }

    // ViewPagerを設定
    public void setViewPager(ViewPager viewPager) {
    	this.mPager = viewPager;
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
        
    }

    @Override
    public void onDragEnter(NewPhotoBookDragSource source, int x, int y, int xOffset, int yOffset, NewPhotoBookDragView dragView, Object dragInfo) {
    
    }

    @Override
    public void onDragOver(NewPhotoBookDragSource source, int x, int y, int xOffset, int yOffset, NewPhotoBookDragView dragView, Object dragInfo) {
    
    }

    @Override
    public void onDragExit(NewPhotoBookDragSource source, int x, int y, int xOffset, int yOffset, NewPhotoBookDragView dragView, Object dragInfo) {
        // Leaving the cell during a drag clears any padding.
        this.setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean acceptDrop(NewPhotoBookDragSource source, int x, int y, int xOffset, int yOffset, NewPhotoBookDragView dragView, Object dragInfo)
    {
    	return true;
    }

    @Override
    public Rect estimateDropLocation(NewPhotoBookDragSource source, int x, int y, int xOffset, int yOffset, NewPhotoBookDragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onDrop(NewPhotoBookDragSource source, int x, int y, int xOffset, int yOffset, NewPhotoBookDragView mDragView, Object dragInfo)
    {
    }

    @Override
    public boolean performLongClick() {
        return super.performLongClick();
    }

    /**
     * Calls the super class's onLayout, then initializes the image matrix
     * once after the image has been changed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // init needs the measured width and height, so it runs only after layout. The isInit guard
        // limits it to once per image change.
        super.onLayout(changed, left, top, right, bottom);
        
        if (isInit == false)
        {
        	init();
        	isInit = true;
        }
    }
    
    /**
     * Swaps the bitmap but reapplies the current image matrix. setImageBitmap clears isInit, so
     * the next layout still runs init.
     */
    public void updateImageBitmap(Bitmap bitmap)
    {
    	Matrix tmp = this.getImageMatrix();

    	setImageBitmap(bitmap);
        
        this.setImageMatrix(tmp);

        //元画像の大きさ保存
        mOrgImgWidth = bitmap.getWidth();
    	mOrgImgHeight =bitmap.getHeight();
    }
    
    // 変化を保存
    public PhotoBookFile doSaveChange() {
    	
        // Callers receive null when the cell has no image.
        if (isNoImage)
        {
        	return null;
        }
    	
    	// 画像変化されたので、元の変化値を取得
        float[] values = new float[9];
        matrix.getValues(values);
        
        // Displayed size is the original pixel size times the matrix scale.
        float imgWidth = mOrgImgWidth * values[Matrix.MSCALE_X];
        float imgHeight = mOrgImgHeight * values[Matrix.MSCALE_Y];
        
        // 実画像の枠をSpineLayoutViewの画像枠の座標範囲で表す
        photoFrameFile.mImageLeft = mOrgFrameLeft + (values[Matrix.MTRANS_X] - m_fFrameLeft) / m_nFrameScale;
        photoFrameFile.mImageTop = mOrgFrameTop + (values[Matrix.MTRANS_Y] - m_fFrameTop) / m_nFrameScale;
        photoFrameFile.mImageBottom = mOrgFrameBottom + (values[Matrix.MTRANS_Y] + imgHeight - m_fFrameBottom) / m_nFrameScale;
        photoFrameFile.mImageRight = mOrgFrameRight + (values[Matrix.MTRANS_X] + imgWidth - m_fFrameRight) / m_nFrameScale;
        
        // 切取境界を元画像の座標で保存
        photoFrameFile.mCropLeft = (mCropLeft - values[Matrix.MTRANS_X]) / values[Matrix.MSCALE_X];
        photoFrameFile.mCropTop = (mCropTop - values[Matrix.MTRANS_Y]) / values[Matrix.MSCALE_Y];
        photoFrameFile.mCropRight = mOrgImgWidth - (imgWidth + values[Matrix.MTRANS_X] - mCropRight) / values[Matrix.MSCALE_X];
        photoFrameFile.mCropBottom = mOrgImgHeight - (imgHeight + values[Matrix.MTRANS_Y] - mCropBottom) / values[Matrix.MSCALE_Y];
        
        // 回転角度
        photoFrameFile.m_nRotation = mRotate;
        
        // Raw matrix values are kept so init can restore them and then post-scale them by
        // m_nFrameScale.
        for (int nIndex = 0; nIndex < 9; ++nIndex)
        {
        	photoFrameFile.mMatrixValues[nIndex] = values[nIndex];
        }
        
        photoFrameFile.mIsEdited = true;
        
        return photoFrameFile;
    }
    
    // 画像ファイル毎設定画像
    public void setImageFile(PhotoBookFile frameImg, PhotoBookPageFragmentNew pageFragment, NewPhotoBookPageTemplate.ImageFrame imgInfo)
    {
    	// The border stroke is 3 dp; the half value is truncated to int.
    	fStrokeWidth = GlobalFunction.dip2px(this.mContext, 3.0f);
    	fStrokeWidthHalf = (int)(fStrokeWidth /2.0f);
    	photoFrameFile = frameImg;
    	mRotate = photoFrameFile.m_nRotation;
    	Bitmap bitmap = Utils.getSafeDecodeBitmapAndRotate(photoFrameFile.m_strFilePath, 512, photoFrameFile.m_nRotation);
    	this.mainBitmap = bitmap;
		// The overridden setImageBitmap also stores mainBitmap and clears isInit.
		this.setImageBitmap(mainBitmap);
		this.pageFragment = pageFragment;

        //元画像の大きさ保存
        mOrgImgWidth = bitmap.getWidth();
    	mOrgImgHeight =bitmap.getHeight();
    	this.imgInfo = imgInfo;
    	// Configures the mask and draw paints used by onDraw.
    	setPaint();
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        isInit = false;
        mainBitmap = bm;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        isInit = false;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        isInit = false;
    }

    /**
     * Chooses one of three placements: the stored edited matrix, the auto-edit position, or a
     * centred cover fit.
     */
    protected void init() {
        initFrameLayout();
        
        // 変化を記録しているかどうかを確認して、写真選択の時点で、初期化する
        if (photoFrameFile != null && photoFrameFile.mIsEdited)
        {
        	// 修正したことがある場合、前の変化を復元して、直接返回
        	float fValues[] = new float[9];
        	
        	// Copies the nine stored values, then scales the result about the origin by
        	// m_nFrameScale. Crop bounds are rebuilt by inverting the doSaveChange formulas with
        	// the unscaled stored values.
        	for (int nI = 0; nI < 9; nI++)
        	{
        		fValues[nI] = photoFrameFile.mMatrixValues[nI];
        	}
        	
        	matrix.setValues(fValues);
        	matrix.postScale(m_nFrameScale, m_nFrameScale);
        	this.setImageMatrix(matrix);
        	float imgWidth = mOrgImgWidth * fValues[Matrix.MSCALE_X];
            float imgHeight = mOrgImgHeight * fValues[Matrix.MSCALE_Y];

            mCropLeft = photoFrameFile.mCropLeft * fValues[Matrix.MSCALE_X] + fValues[Matrix.MTRANS_X];
            mCropTop = photoFrameFile.mCropTop * fValues[Matrix.MSCALE_Y] + fValues[Matrix.MTRANS_Y];
            mCropRight = imgWidth + fValues[Matrix.MTRANS_X] - (mOrgImgWidth - photoFrameFile.mCropRight) * fValues[Matrix.MSCALE_X];
            mCropBottom = imgHeight + fValues[Matrix.MTRANS_Y] - (mOrgImgHeight - photoFrameFile.mCropBottom) * fValues[Matrix.MSCALE_Y];
            savedMatrix.set( this.matrix );
        } else if (photoFrameFile != null && photoFrameFile.mIsAutoEdited) {
            setImageMatrix(matrix);
            setImageAutoEditPit();
        }else{
            // ズームインアウトを変化を計算して、座標合わせ
        	setImageMatrix(matrix);
        	setImagePit();
            savedMatrix.set( this.matrix );
        	
        }
    }
    
    // フレーム枠の座標範囲を初期化する
    public void initFrameLayout()
    {
    	// Without frame info, the frame fields keep their previous values (zero before the first
    	// successful call).
    	if (imgInfo == null){
    		return;
    	}

    	// 表示枠における座標
        mOrgFrameLeft = imgInfo.x;
        mOrgFrameRight = imgInfo.x + imgInfo.width;
        mOrgFrameTop = imgInfo.y;
        mOrgFrameBottom = imgInfo.y + imgInfo.height;
        
        // レイアウトの変化が大きい場合、中のImageViewのスケールを変える(SpineLayoutViewと同スケール)
    	m_nFrameScale = getWidth() / imgInfo.width;
        // フレームの中央で、SpineLayoutViewと実枠の座標範囲
    	m_fFrameLeft = mOrgFrameLeft * m_nFrameScale;
        m_fFrameRight = mOrgFrameRight * m_nFrameScale;
        m_fFrameTop = mOrgFrameTop * m_nFrameScale;
        m_fFrameBottom = mOrgFrameBottom * m_nFrameScale;
        
        // フレーム枠の座標範囲を設定
        mCropLeft = m_fFrameLeft;
        mCropRight = m_fFrameRight;
        mCropTop = m_fFrameTop;
        mCropBottom = m_fFrameBottom;
    }

    // 画像ちょうど枠の座標範囲の中央にある
    public void setImagePit(){
    	float[] values = new float[9];
    	matrix.getValues(values);
    	
    	int width = this.getWidth();
        int height = this.getHeight();
    	
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        //画像原寸法
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
    	// Only translation and scale are overwritten; the other matrix entries are kept from the
    	// current matrix.
    	values[Matrix.MTRANS_X] = 0;
    	values[Matrix.MTRANS_Y] = 0;
    	
        float radio = (float) height / width;
        float radio2 = (float)dh / (float)dw;
        
        boolean flag = false;
        
        if (radio < radio2)
        {
        	flag = true;
        	values[Matrix.MSCALE_X] = 1.0f * width / dw;
        	values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
        }
        else
        {
        	values[Matrix.MSCALE_Y] = 1.0f * height / dh;
        	values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
        }
        
    	int newwidth = (int)(dw * values[Matrix.MSCALE_X]);
    	int newheight = (int)(dh * values[Matrix.MSCALE_Y]);

    	// はみ出す方向で中央に寄せる
    	if (flag)
    	{
    		values[Matrix.MTRANS_Y] = height / 2.0f - newheight / 2.0f;
    	}
    	else
    	{
    		values[Matrix.MTRANS_X] = width / 2.0f - newwidth / 2.0f;
    	}
    	
    	matrix.setValues(values);
    	this.setImageMatrix(matrix);
    }

    /**
     * Uses the same cover scale as setImagePit. On the overflowing axis, the final offset comes
     * from the auto-edit info as -size * top/height (or left/width). Example: newheight 300, mTop
     * 50, mHeight 500 gives -30. The final offset on the other axis keeps whatever the field
     * already held, 0 on first use.
     */
    public void setImageAutoEditPit() {
        mAutoEditValues = new float[9];
        matrix.getValues(mAutoEditValues);
        int width = this.getWidth();
        int height = this.getHeight();

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        mAutoEditValues[Matrix.MTRANS_X] = 0;
        mAutoEditValues[Matrix.MTRANS_Y] = 0;
        float radio = (float) height / width;
        float radio2 = (float) dh / dw;

        boolean needCalcH = false;
        float tmpX=0,tmpY=0;
        if (radio < radio2) {
            needCalcH = true;
            mAutoEditValues[Matrix.MSCALE_X] = 1.0f * width / dw;
            mAutoEditValues[Matrix.MSCALE_Y] = mAutoEditValues[Matrix.MSCALE_X];
        } else {
            mAutoEditValues[Matrix.MSCALE_Y] = 1.0f * height / dh;
            mAutoEditValues[Matrix.MSCALE_X] = mAutoEditValues[Matrix.MSCALE_Y];
        }

        int newwidth = (int) (dw * mAutoEditValues[Matrix.MSCALE_X]);
        int newheight = (int) (dh * mAutoEditValues[Matrix.MSCALE_Y]);

        if (needCalcH) {
            tmpY = height / 2.0f - newheight / 2.0f;
            mAutoEditFinalY = (float) (newheight * -1 * photoFrameFile.mAutoEditInfo.mTop / photoFrameFile.mAutoEditInfo.mHeight);
        } else {
            mAutoEditFinalX = (float) (newwidth * -1 * photoFrameFile.mAutoEditInfo.mLeft / photoFrameFile.mAutoEditInfo.mWidth);
            tmpX = width / 2.0f - newwidth / 2.0f;
        }

        // An already-applied auto edit jumps straight to the final offset and commits it. A fresh
        // one starts centred and animates toward the final offset.
        if (!photoFrameFile.mIsJustAutoEdited) {
            mAutoEditValues[Matrix.MTRANS_X] = mAutoEditFinalX;
            mAutoEditValues[Matrix.MTRANS_Y] = mAutoEditFinalY;
            matrix.setValues(mAutoEditValues);
            this.setImageMatrix(matrix);
            savedMatrix.set( this.matrix );
            for (int i = 0; i < 9; i++) {
                photoFrameFile.mMatrixValues[i] = mAutoEditValues[i];
            }
            resetValue();
        }else{
            // 中央から自動編集位置までアニメーションで移動する
            photoFrameFile.mIsJustAutoEdited = false;
            mAutoEditValues[Matrix.MTRANS_X] = tmpX;
            mAutoEditValues[Matrix.MTRANS_Y] = tmpY;
            matrix.setValues(mAutoEditValues);
            this.setImageMatrix(matrix);
            mAutoEditFrameIndex = 0;
            // Per-frame steps are built from the absolute offsets. Example: finalY -30, tmpY -50
            // and 10 frames give (30-50)/10 = -2. The handler then goes -48, -46, … and ends at
            // -30.
            mAutoEditDeltaX = (float) (Math.abs(mAutoEditFinalX) - Math.abs(tmpX)) / mAutoEditFrameCount;
            mAutoEditDeltaY = (float) (Math.abs(mAutoEditFinalY) - Math.abs(tmpY)) / mAutoEditFrameCount;
            mAutoEditHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Writes only the image bounds, not the crop or the matrix values. Each edge also has a
     * frame-origin term added, unlike doSaveChange.
     */
    private void resetValue(){
        float[] values = new float[9];
        matrix.getValues(values);
        
        float imgWidth = mOrgImgWidth * values[Matrix.MSCALE_X];
        float imgHeight = mOrgImgHeight * values[Matrix.MSCALE_Y];
        
        // 実画像の枠をSpineLayoutViewの画像枠の座標範囲で表す
        photoFrameFile.mImageLeft = mOrgFrameLeft + (values[Matrix.MTRANS_X] - m_fFrameLeft) / m_nFrameScale + mOrgFrameLeft;
        photoFrameFile.mImageTop = mOrgFrameTop + (values[Matrix.MTRANS_Y] - m_fFrameTop) / m_nFrameScale + mOrgFrameTop;
        photoFrameFile.mImageBottom = mOrgFrameBottom + (values[Matrix.MTRANS_Y] + imgHeight - m_fFrameBottom) / m_nFrameScale + mOrgFrameTop;
        photoFrameFile.mImageRight = mOrgFrameRight + (values[Matrix.MTRANS_X] + imgWidth - m_fFrameRight) / m_nFrameScale + mOrgFrameLeft;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false lets the event fall through when the cell has no image.
		if (isNoImage)
			return false;
		
		ImageView view = (ImageView) v;
        // Masking strips the pointer-index bits, so multi-touch actions compare as their base
        // action.
        switch (event.getAction() & MotionEvent.ACTION_MASK) 
        {
	        case MotionEvent.ACTION_DOWN:
	        {
	        	Log.e("", "ACTION_DOWN: x=" + event.getX() + ",y=" + event.getY());
	        	start.set(event.getX(), event.getY());
	            mode = DRAG;
	        	prevtimes=System.currentTimeMillis();
	            break;
	        }
	        
	        case MotionEvent.ACTION_MOVE:
	        {
	        	Log.e("", "DicaBookImageCell onTouch ACTION_MOVE: x=" + event.getX() + ",y=" + event.getY());
	            // Any movement removes the long-click listener from this view.
	            this.setOnLongClickListener(null);
	            break;
	        }
	        
	        case MotionEvent.ACTION_UP:
	        {
	        	Log.e("", "DicaBookImageCell onTouch ACTION_UP: x=" + event.getX() + ",y=" + event.getY());
	            this.setOnLongClickListener(null);
	            mode = NONE;
	            // 短いタップなら選択状態を切り替える
	            if ((System.currentTimeMillis()-prevtimes<500) && (Math.abs(event.getX()-start.x)<20) &&
	            		(Math.abs(event.getY()-start.y)<20) && (pageFragment != null))
	            {
	            	// The view's tag must be an Integer cell index; anything else makes the cast
	            	// fail.
	            	int cell = (int)view.getTag();
	            	// Toggle rule: with no selection, this cell is selected; if this cell is
	            	// already selected, the selection becomes -1; otherwise this cell takes over.
	            	// showSelImage then refreshes the page.
	            	if (pageFragment.mSelImageCell == null){
		            	pageFragment.mPageTemplate.mSelImageCell = cell;
	            	}
	            	else if (pageFragment.mSelImageCell.equals(this)){
	            		pageFragment.mPageTemplate.mSelImageCell = -1;
	            	}
	            	else{
		            	pageFragment.mPageTemplate.mSelImageCell = cell;
	            	}
	            	pageFragment.showSelImage(this);
	            	Log.e("", "DicaBookImageCell onTouch mSelImageCell:" + pageFragment.mPageTemplate.mSelImageCell);
	            }
	            
	            // Only ACTION_UP is consumed; DOWN and MOVE return false.
	            return true;
	        }
        }
        
    	return false;
    }
   
    /**
     * Returns 2, 3, 4 or 1 when the point lies within the resize radius of the top, right, bottom
     * or left edge midpoint, and 0 otherwise. The checks run in that order, so overlapping circles
     * resolve to the earlier edge. Example: in a 200x100 view with radius 20, the point (100, 5)
     * is 25 < 400 from the top midpoint, giving 2.
     */
    public int isResize(float x, float y)
    {    
    	int ret = 0;//0:not resize
    	
    	// The dimension is truncated to a whole pixel before it is squared.
    	float r = (int)(mContext.getResources().getDimension(R.dimen.resizeRadius));
    	
    	//divide view by four parts,check x,y in which part  
    	float width = getWidth()/2.0f;  
    	float height = getHeight()/2.0f;  
    	float distance2;  
    	  
        //top part
    	distance2 = (x-width)*(x-width)+(y-0)*(y-0);  
    	if (distance2 < r*r){ 
    		ret = 2;
    	}
    	else{  
    		//right part
    		distance2 = (x-width*2)*(x-width*2)+(y-height)*(y-height);   
    		if (distance2 < r*r){  
    			ret = 3;
    		}
    		else{  
    			//bottom part
    			distance2 = (x-width)*(x-width)+(y-height*2)*(y-height*2);    
    			if (distance2 < r*r) {   
    				ret = 4;
    			}
    			else{  
    				//left part
    				distance2 = (x-0)*(x-0)+(y-height)*(y-height);     
    				if (distance2 < r*r){
    					ret = 1;
    				}
    				else{  
    					//center part
    					ret = 0; 
    				}  
    			}  
    		}  
    	}          
    	return ret;
    }
    
    /**
     * Starts from the committed matrix, scales by 1.2 about the view centre, clamps with
     * matrixTurning, then commits and saves.
     */
    public void doZoomIn()
    {    	
        matrix.set( savedMatrix );
        
        float fScale = 1.2f;
        
        matrix.postScale(fScale, fScale, this.getWidth()/2, this.getHeight()/2);
        matrixTurning(matrix);
        this.setImageMatrix(matrix);
        
        savedMatrix.set( this.matrix );
        
        // 変化を保存
        doSaveChange();
    }
    
    /**
     * Decides from the live matrix and refuses when the shown width or height is already no larger
     * than the view. Example: a 300x200 view with a 1000x1000 image at scale 0.3 gives 300 ≤ 300,
     * so it returns.
     */
    public void doZoomOut()
    {
    	float[] values = new float[9];
        matrix.getValues(values);
        int newwidth = (int) (values[Matrix.MSCALE_X] * mOrgImgWidth);
        int newheight = (int) (values[Matrix.MSCALE_Y] * mOrgImgHeight);
        
    	if ((newwidth<=getWidth()) || (newheight<=getHeight()))
		{
			return;
		}
        
        matrix.set( savedMatrix );
        float fScale = 0.8f;
        matrix.postScale(fScale, fScale, this.getWidth()/2, this.getHeight()/2);
        matrixTurning(matrix);
        this.setImageMatrix(matrix);

        savedMatrix.set( this.matrix );
        
        // 変化を保存
        doSaveChange();
    }
    
    /**
     * Re-fits the image to cover the view, commits that as savedMatrix and saves it.
     */
    public void Format()
    {
    	 this.setImageMatrix(matrix);
         setImagePit();
         savedMatrix.set(matrix);
         // 変化を保存
         doSaveChange();
    }
    
    /**
     * Java's % keeps the sign, so the result stays within -359..359. Example: 270 + 180 = 450
     * becomes 90.
     */
    public void plusRotate(int nAngle)
    {
    	// 回転角度を加算
    	mRotate += nAngle;
    	mRotate %= 360;
    	
    	// 変化を保存
    	doSaveChange();
    }

    /** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Calculate the mid point of the first two fingers
	 **/
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
    
    /**
     * Ten frames: the first is sent without delay and the rest 100 ms apart, so the move lasts
     * about 900 ms.
     */
    int mAutoEditFrameCount = 10;
    float[] mAutoEditValues;
    float mAutoEditDeltaX;
    float mAutoEditDeltaY;
    float mAutoEditFinalX;
    float mAutoEditFinalY;
    int mAutoEditFrameIndex = 0;
    /**
     * Created without a Looper argument, so messages run on the thread that constructed the view.
     */
    Handler mAutoEditHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ++mAutoEditFrameIndex;
            // The remaining distance is (count - index) steps from the final value, so at index ==
            // count the offset equals the final value exactly.
            mAutoEditValues[Matrix.MTRANS_X] = mAutoEditFinalX + (mAutoEditFrameCount - mAutoEditFrameIndex) * mAutoEditDeltaX;
            mAutoEditValues[Matrix.MTRANS_Y] = mAutoEditFinalY + (mAutoEditFrameCount - mAutoEditFrameIndex) * mAutoEditDeltaY;

            matrix.setValues(mAutoEditValues);
            setImageMatrix(matrix);
            // Each frame commits savedMatrix and the file values, so an interrupted animation
            // still leaves matching state.
            savedMatrix.set(matrix);
            
            for (int i = 0; i < 9; i++) {
                photoFrameFile.mMatrixValues[i] = mAutoEditValues[i];
            }
            
            if(mAutoEditFrameIndex < mAutoEditFrameCount ){
                sendEmptyMessageDelayed(0,100);
            }else{
                resetValue();
            }
        }
    };
    
    /**
     * Clamps translation so no empty band shows at the view edges, then rescales to cover the view
     * if the image is smaller on either axis. The translation clamp runs before any rescale and is
     * not repeated afterwards. Example: a 300-px view with a 400-px image keeps translateX within
     * -100..0.
     */
    public void matrixTurning(Matrix matrix)
    {
        float[] values = new float[9];
        matrix.getValues(values);
        
        float[] valuesold = new float[9];
        savedMatrix2.getValues(valuesold);
        
        int width = this.getWidth();
        int height = this.getHeight();
    	
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
    	
        //画像原寸法
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
    	
        //計算用変数
        int newwidth;
        int newheight;
        
    	newwidth = (int)(dw * values[Matrix.MSCALE_X]);
    	newheight = (int)(dh * values[Matrix.MSCALE_Y]);

    	if(values[Matrix.MTRANS_X] < width-newwidth){
    		values[Matrix.MTRANS_X] = width-newwidth;
    	}
    	
    	if(values[Matrix.MTRANS_Y] < height-newheight){
    		values[Matrix.MTRANS_Y] = height-newheight;
    	}
    	
    	if(values[Matrix.MTRANS_X] > 0){
    		values[Matrix.MTRANS_X] = 0;
    	}
    	
    	if(values[Matrix.MTRANS_Y] > 0){
    		values[Matrix.MTRANS_Y] = 0;
    	}
    	
    	// Landscape views fit the width first and fall back to fitting the height if the height is
    	// still short; other views do the reverse.
    	if( (newwidth < width) || (newheight < height)){
        	if(width > height){
        		values[Matrix.MSCALE_X] = 1.0f * width / dw;
        		values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
        		newheight = (int)(dh * values[Matrix.MSCALE_Y]);
        		
        		if(newheight < height){
    	    		values[Matrix.MSCALE_Y] = 1.0f * height / dh;
    	    		values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
        		}
	    	}
	    	else{
	    		values[Matrix.MSCALE_Y] = 1.0f * height / dh;
	    		values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
	    		newwidth = (int)(dw * values[Matrix.MSCALE_X]);
	    		
	    		if(newwidth < width){
	    			values[Matrix.MSCALE_X] = 1.0f * width / dw;
	    			values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
	    		}
	    	}
    	}
    	
		matrix.setValues(values);
        // Records the last clamped matrix.
        savedMatrix2.set( matrix );
    }

	/**
	 * setDragController must have been called first. The view itself is passed as the drag source
	 * and as the drag info.
	 */
	@Override
	public boolean onLongClick(View v) 
	{
		//只能是插入拖动
		NewPhotoBookDragSource source = (NewPhotoBookDragSource)v;
		dragger.startDrag(v, source, source, DragController.DRAG_ACTION_MOVE);
		return true;
	}

    @Override
    public boolean allowDrag(){
        return true;
    }

    public boolean isEmpty(){
        return false;
    }

	public void setPageFragment(PhotoBookPageFragmentNew aPageFragment)
	{
		this.pageFragment = aPageFragment;
	}
	
	public void setMaskId(int nValue)
	{
		// Stored on the file; onDraw reads it to choose the mask on the next draw.
		this.photoFrameFile.maskType = nValue;
	}

	/**
	 * Picks the mask drawable from maskType 0–5 (anything else gets the rectangle) and stretches
	 * it to the view size. The image is drawn through the matrix into an off-screen bitmap and cut
	 * to the mask, then drawn, inset with a border when a border colour is set.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (isNoImage) {
			super.onDraw(canvas);
		}else{
			if (this.photoFrameFile.maskType == 0) {
				 maskId = R.drawable.mask_rect;
			}else if (this.photoFrameFile.maskType == 1) {
				 maskId = R.drawable.mask_ellips;
			}else if (this.photoFrameFile.maskType == 2) {
				 maskId = R.drawable.mask_star;
			}else if (this.photoFrameFile.maskType == 3) {
				 maskId = R.drawable.mask_trangle;
			}else if (this.photoFrameFile.maskType == 4) {
				 maskId = R.drawable.mask_rect2;
			}else if (this.photoFrameFile.maskType == 5) {
				 maskId = R.drawable.mask_rect3;
			}else{
				 maskId = R.drawable.mask_rect;
			 }

			maskBitmap = ((BitmapDrawable) getResources().getDrawable(maskId)).getBitmap();
			
			// バックグランドのmask
			Bitmap destBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas dest = new Canvas(destBitmap);
			Rect srcRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
			Rect tago = new Rect(0, 0, this.getWidth(), this.getHeight());
			dest.drawBitmap(maskBitmap, srcRect, tago, null);
			maskBitmap = destBitmap;
			
	        // 画像をくりぬき
			Bitmap resultBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(resultBitmap);
			// Clears the fresh off-screen bitmap to transparent so areas outside the image and
			// mask stay empty.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mCanvas.drawBitmap(mainBitmap, matrix, null);
			// With DST_IN, image pixels survive only where the mask has alpha.
			mCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
			defPaint.setAlpha(255);
			
			// 内存泄露にくい所です。
			if (maskBitmap != null) {
				maskBitmap.recycle();
			}
			
			// A non-negative value is an index into BORDER_COLORS.
			if (photoFrameFile.m_nBorderColorIdx > -1)
			{
				// 画像を描く
				canvas.drawBitmap(resultBitmap, new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), new Rect(fStrokeWidth, fStrokeWidth, this.getWidth() - fStrokeWidth, this.getHeight() - fStrokeWidth), defPaint);
				Paint borderPaint = new Paint();
				Rect tago2 = new Rect(fStrokeWidthHalf, fStrokeWidthHalf, this.getWidth() - fStrokeWidthHalf, this.getHeight() - fStrokeWidthHalf);
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setAntiAlias(true);
				borderPaint.setStrokeWidth(fStrokeWidth);
				borderPaint.setColor(PhotoBookContents.BORDER_COLORS[photoFrameFile.m_nBorderColorIdx]); 
				if( maskId == R.drawable.mask_rect){
					canvas.drawRect(tago2, borderPaint);
				}else if(maskId == R.drawable.mask_ellips){
					canvas.drawOval(new RectF(tago2), borderPaint);
				}
			}
			else
			{
				// 画像を描く
				canvas.drawBitmap(resultBitmap, 0, 0, defPaint);
			}

			if (resultBitmap != null) {
				resultBitmap.recycle();
			}
		}
	}
	
	public void setPaint()
	{
		// 文字描绘的时候抗锯齿的Paint有利于提高文字的显示效果
		maskPaint.setAntiAlias(true);
		// 使用位图过滤，可以用来使位图变得更平滑。
		maskPaint.setFilterBitmap(true);
		maskPaint.setDither(true);
		maskPaint.setSubpixelText(true);
		// The DST_IN transfer mode is what turns the mask bitmap into a clip.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		defPaint.setAntiAlias(true);
		// 使用位图过滤，可以用来使位图变得更平滑。
		defPaint.setFilterBitmap(true);
		defPaint.setDither(true);
		defPaint.setSubpixelText(true);
	}
	

	// type 1: 移動, 2: リサイズ
	public void endDrag(float x, float y, int type, int Ptno)
	{	       
		if(type == 1){
			pageFragment.ImageCellMove(this, x, y);
		}

	    if(type == 2){
			pageFragment.ImageCellResize(this, x, y, Ptno);
		}
	}
	
	@Override
	public void destroyDrawingCache() {
		// Along with the drawing cache, the mask and main bitmaps are recycled and cleared here.
		super.destroyDrawingCache();
		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		if (mainBitmap != null) {
			mainBitmap.recycle();
			mainBitmap = null;
		}
	}
	
}
