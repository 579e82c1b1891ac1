/*
 * Hosts text and image entities drawn on a canvas and lets the user select, drag, scale and rotate
 * them through a MultiTouchController that calls back into the hit-test, selection and position
 * methods here. Entities live in one Vector whose order is the drawing order, so the last element
 * is drawn on top and each hit test scans from the end. Selection and moves are also reported to
 * whichever page fragments were attached through setPager, as selectText, moveText, deselectText
 * and editText calls keyed by the entity's idx. A tap that comes within 300 ms of a first tap
 * counts as a double click and opens text editing. dispatchTouchEvent keeps the ViewPager from
 * taking touches that land on an entity.
 */
package fenralix.app.stick;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import java.util.Vector;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookPageFragment;
import fenralix.app.instagrambook.InstagramBookPageFragment;
import fenralix.app.kidsgom.KidsBookPageFragment;
import fenralix.app.newcalendar.CalendarPageFragment;
import fenralix.app.newphotobook.PhotoBookPageFragmentNew;
import fenralix.app.photobook.PhotoBookPageFragment;
import fenralix.app.photoedit.CollageActivity;
import fenralix.app.stick.MultiTouchController.MultiTouchObjectCanvas;
import fenralix.app.stick.MultiTouchController.PointInfo;
import fenralix.app.stick.MultiTouchController.PositionAndScale;
import fenralix.app.sticker.StickerPageFragment;

public class TextEditView extends View implements MultiTouchObjectCanvas<MultiTouchEntity> {

	/**
	 * Margins in pixels kept clear on each side when a random position is picked. With a
	 * 1080-pixel-wide display, x falls in [100, 980).
	 */
	private static final float SCREEN_MARGIN_W = 100;
	private static final float SCREEN_MARGIN_H = 160;
	/**
	 * Entities in drawing order. Index 0 is drawn first and the last element ends up on top, which
	 * is why hit tests run from the end and selectObject moves a grabbed entity to the end.
	 * Drawing and hit testing cast each element to TextEditEntity.
	 */
	public Vector<MultiTouchEntity> m_vtImageEntities = new Vector<MultiTouchEntity>();
	/**
	 * Entity found by the last successful hit test in getDraggableObjectAtPoint. It is null after
	 * a touch that missed every entity, or after clearSelection.
	 */
	private TextEditEntity m_entitySelected = null;
	
	private MultiTouchController<MultiTouchEntity> multiTouchController = new MultiTouchController<MultiTouchEntity>(this); 
	private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();
	private int displayWidth, displayHeight;
	private Paint mLinePaintTouchPointCircle;
	private boolean mShowDebugInfo = false;
	/** Ui mode is a bitfield with {@link #UI_MODE_ROTATE} and {@link #UI_MODE_ANISOTROPIC_SCALE} */
	private int mUIMode = UI_MODE_ROTATE;
	/**
	 * Bit values for mUIMode. trackballClicked cycles the mode through 1, 2 and 0, so both bits
	 * are never set together.
	 */
	private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;
	/**
	 * A first tap with no selection sets DRAG, and a second finger sets ZOOM. It stays ZOOM until
	 * such a first tap, and while it is ZOOM onTouchEvent returns false.
	 */
	private int mode = 0; // 이벤트 발생시 모드
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private float mLastMotionX, mLastMotionY;
	
	/**
	 * Length in milliseconds of the window after a first tap during which another ACTION_DOWN
	 * counts as a double click.
	 */
	private static final int DOUBLE_CLICK_TIME = 300;
	private ViewPager mPager;
    /**
     * Created on the constructing thread. The timer thread's reset of waitDouble and the
     * long-press check both run on that thread's looper.
     */
    private Handler mHandler = new Handler();
    public DicaBookPageFragment dicabookpageFragment = null;
    public fenralix.app.olddicabook.DicaBookPageFragment olddicabookpageFragment = null;
	public CalendarPageFragment calendarpageFragment = null;
	public KidsBookPageFragment kidsbookpageFragment = null;
	public PhotoBookPageFragment pageFragment = null;
	public PhotoBookPageFragmentNew photobookpageFragment = null;
	public InstagramBookPageFragment instapageFragment = null;
	public StickerPageFragment stikcerpageFragment = null;
    private Context m_context;
    /**
     * True when the next ACTION_DOWN starts a new tap, and false while a first tap's window is
     * open. doubleClick and getDraggableObjectAtPoint also set it back to true.
     */
    boolean waitDouble = true;
    /** Counts first taps, so only the thread of the latest one may end its window. */
    private int doubleClickToken = 0;
    /**
     * Toggles on each selectObject call. The first call records startPoint and selects the text,
     * and the next call measures the move from startPoint and sets it back.
     */
    boolean isFirst = true;
    private int mTouchSlop;
    private boolean mHasPerformedLongPress;
    /**
     * Touch position recorded by the first call of a selectObject pair. Moves are sent to
     * fragments as offsets from it.
     */
    PointF startPoint = new PointF();
    /**
     * Scheduled by postCheckForLongClick. It records in mHasPerformedLongPress whether
     * performLongClick reported the click handled.
     */
    class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            if (performLongClick()) {
                mHasPerformedLongPress = true;
            }
        }
    }

    private CheckForLongPress mPendingCheckForLongPress;

    public TextEditView(Context context) {
        this(context, null);
    }

    public TextEditView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }

    public TextEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_context = context;
        init(context);
    }

    private void init(Context context) {
		Resources res = context.getResources();

		// 선그리기 색상,스타일정의
		mLinePaintTouchPointCircle = new Paint();
		mLinePaintTouchPointCircle.setColor(Color.YELLOW);
		mLinePaintTouchPointCircle.setStrokeWidth(5);
		mLinePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
        mLinePaintTouchPointCircle.setAntiAlias(true);

		// Set up display size.
		DisplayMetrics metrics = res.getDisplayMetrics();

		// Matches the size to the current rotation: in landscape the larger metric is the width.
		// Metrics of 1080 by 1920 give displayWidth 1920 and displayHeight 1080.
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.displayWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
			this.displayHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		} else {
			this.displayWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
			this.displayHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
		}
        mTouchSlop = ViewConfiguration.get(m_context).getScaledTouchSlop();
	}


	/**
	 * Loads every entity at a random point inside the margins, with x in [100, displayWidth - 100)
	 * and y in [160, displayHeight - 160).
	 */
	public void loadImages(Context context) {
		MultiTouchEntity entity;
		
		int count = m_vtImageEntities.size(); 				
		for (int i = 0; i < count; i++) {
			float x = (float) (SCREEN_MARGIN_W + (Math.random() * (displayWidth - 2 * SCREEN_MARGIN_W)));
			float y = (float) (SCREEN_MARGIN_H + (Math.random() * (displayHeight - 2 * SCREEN_MARGIN_H)));
			entity = m_vtImageEntities.elementAt(i);
			entity.load(context, x, y);			
		}		
	}

	
	/**
	 * Adds an image decoded from a resource id, with the close-button drawable attached, at a
	 * random point inside the margins, then redraws. Each call decodes the close button again.
	 */
	public void addImage(Context context, int resid) {

	   Bitmap btnBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.close_button);
       BitmapDrawable btnDrawable = new BitmapDrawable( getResources(), btnBitmap);
	   ImageEntity entity = new ImageEntity(resid, context.getResources(), btnDrawable);

		m_vtImageEntities.add(entity);
		float x = (float) (SCREEN_MARGIN_W + (Math.random() * (displayWidth - 2 * SCREEN_MARGIN_W)));
		float y = (float) (SCREEN_MARGIN_H + (Math.random() * (displayHeight - 2 * SCREEN_MARGIN_H)));
		entity.load(context, x, y);			
		invalidate();
	}
	/**
	 * Adds a drawable at a fixed point. Integer division runs before the conversion to float, so a
	 * 1080 by 1920 display gives (540, 480).
	 */
	public void addImage(Context context, Drawable image, boolean isSticker) {

        Bitmap btnBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.close_button);
        BitmapDrawable btnDrawable = new BitmapDrawable( getResources(), btnBitmap);
        ImageEntity entity = new ImageEntity(image, context.getResources(), btnDrawable, isSticker);

        m_vtImageEntities.add(entity);
        float x = displayWidth/2;
        float y = displayHeight /4;
        entity.load(context, x, y);
        invalidate();
    }
    /**
     * Adds a text entity restored at a given position, angle and scale. idx ties it to the text
     * item in the attached fragment, and every select, move and edit call passes it back.
     */
    public void addImage(Context context, Drawable image, boolean isSticker, float posX, float posY, float angle, float scale, int idx) {

        Bitmap btnBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.close_button);
        BitmapDrawable btnDrawable = new BitmapDrawable( getResources(), btnBitmap);
        TextEditEntity entity = new TextEditEntity(image, context.getResources(), btnDrawable, isSticker);
        entity.idx = idx;
        m_vtImageEntities.add(entity);
        entity.load(context, posX, posY, angle, scale);
        invalidate();
    }
    /**
     * Swaps the drawable of the selected entity in place, so its position, angle and scale are
     * kept. It does nothing when no entity is selected.
     */
    public void replaceImage(Context context, Drawable image, String text) {
        if(m_entitySelected == null)
            return;
        TextEditEntity entity = m_entitySelected;
        entity.UpdateImage(image);
        invalidate();
    }
    public void unloadImages(){
		MultiTouchEntity entity;

		int count = m_vtImageEntities.size(); 							
		for (int i = 0; i < count; i++) {
			entity = m_vtImageEntities.elementAt(i);
			
			entity.unload();
		}	
	}
	/**
	 * Removes the selected entity from the drawing list. It does nothing when no entity is
	 * selected.
	 */
	public void removeSelectedImage() {
		if(m_entitySelected == null)
			return;
		
		m_vtImageEntities.removeElement(m_entitySelected);
		invalidate();		
	}
	/**
	 * Clears the selection only in this view; the fragments are not told.
	 */
	public void clearSelection() {
		m_entitySelected = null;
		invalidate();		
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    	MultiTouchEntity entity;
    	int count = m_vtImageEntities.size();
    	
        for (int i = 0; i < count; i++) {
        	TextEditEntity mte = (TextEditEntity)m_vtImageEntities.elementAt(i);
        	entity = m_vtImageEntities.elementAt(i);
			entity.draw(canvas, mte.equals(m_entitySelected));    		
        }
        
        if (mShowDebugInfo) drawMultitouchDebugMarks(canvas);
    }
        
	/**
	 * Steps mUIMode from 1 to 2 to 0 and back to 1. Mode 1 allows rotation with uniform scale,
	 * mode 2 allows separate x and y scale, and mode 0 allows only uniform scale.
	 */
	public void trackballClicked() {
        mUIMode = (mUIMode + 1) % 3;
        invalidate();
	}

    /**
     * Debug overlay for up to two touch points. The circle radius grows with pressure, so pressure
     * 0.5 gives 50 + 0.5 * 80 = 90 pixels, and two points are also joined by a line.
     */
    private void drawMultitouchDebugMarks(Canvas canvas) {
        if (currTouchPoint.isDown()) {
            float[] xs = currTouchPoint.getXs();
            float[] ys = currTouchPoint.getYs();
            float[] pressures = currTouchPoint.getPressures();
            int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
            for (int i = 0; i < numPoints; i++)
                canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80, mLinePaintTouchPointCircle);
            if (numPoints == 2)
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mLinePaintTouchPointCircle);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Touches are refused until a fragment listed here has been attached through setPager,
    	// because selections and moves are forwarded to those fragments.
    	if(pageFragment == null && calendarpageFragment == null && dicabookpageFragment == null && kidsbookpageFragment == null && photobookpageFragment == null && stikcerpageFragment == null && olddicabookpageFragment == null) {
    		return false;
    	}
    	
    	float x = event.getX();
    	float y = event.getY();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        if(actionCode == MotionEvent.ACTION_DOWN) {

            // doubleClick sets waitDouble back to true, so the tap after a double click opens a
            // new window.
            if(!waitDouble) {//더블클릭
                doubleClick(x, y);
            }else{
                waitDouble = false;
                // Each first tap takes a new token. Trace: a tap at 0 ms takes token 1, a tap at
                // 200 ms is a double click and resets waitDouble, and a tap at 250 ms takes token
                // 2. The reset posted by the first thread at 300 ms sees token 1 and is skipped,
                // so the second window lasts until 550 ms.
                final int token = ++doubleClickToken;
                Thread thread = new Thread(){
                    public void run(){
                        try{
                            // DOUBLE_CLICK_TIME 만큼 대기
                            sleep(DOUBLE_CLICK_TIME);
                            // The reset runs on the handler's thread rather than the sleeping
                            // thread, so waitDouble and the token are read and written on the same
                            // thread as onTouchEvent.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(waitDouble== false && token == doubleClickToken){
                                        waitDouble = true;
                                    }
                                }
                            });
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                };
                thread.start(); //그리고 쓰레드실행.
                // A first tap while something is selected only asks the fragments to deselect and
                // consumes the event. It never reaches the multitouch controller, so no drag
                // starts from it.
                if(m_entitySelected != null){
                    if(dicabookpageFragment != null)dicabookpageFragment.deselectText();
                    if(olddicabookpageFragment != null)olddicabookpageFragment.deselectText();
                    if(photobookpageFragment != null)photobookpageFragment.deselectText();
                    if(calendarpageFragment != null)calendarpageFragment.deselectText();
                    if(stikcerpageFragment != null)stikcerpageFragment.deselectText();
                    return true;
                }
                mode = DRAG;
            }
        } else if(actionCode == MotionEvent.ACTION_POINTER_DOWN) {
            mode = ZOOM;
        }

        // The controller gets every event that reaches this point and calls back into the
        // hit-test, select and position methods below. Its result is returned only while an entity
        // is selected and the mode is not ZOOM; otherwise false is returned.
        boolean retVal = multiTouchController.onTouchEvent(event);
        if(m_entitySelected != null && mode != ZOOM){
            return retVal;
        }
        return false;
    }
    /**
     * Finds the topmost entity under the point and asks every attached fragment to edit its text
     * item, then stops at that first hit. The older photobook fragment is skipped when its page
     * template type is 1.
     */
    public void doubleClick(float x, float y){
        if(pageFragment == null && calendarpageFragment == null && dicabookpageFragment == null && kidsbookpageFragment == null && photobookpageFragment == null && stikcerpageFragment == null && olddicabookpageFragment == null) {
            return;
        }
        waitDouble = true;
        TextEditEntity mte;
        int count = m_vtImageEntities.size();

        for (int i = count - 1; i >= 0; i--) {
            mte = (TextEditEntity) m_vtImageEntities.elementAt(i);
            if (!mte.containsPoint(x, y)) {
                continue;
            }
            Log.w("double click", i + ":wwwwwwwwwwwwwwwwwwwww");
            if(calendarpageFragment != null)calendarpageFragment.editText(mte.idx);
            if(dicabookpageFragment != null)dicabookpageFragment.editText(mte.idx);
            if(olddicabookpageFragment != null)olddicabookpageFragment.editText(mte.idx);
            if(kidsbookpageFragment != null)kidsbookpageFragment.editText(mte.idx);
            if(photobookpageFragment != null)photobookpageFragment.editText(mte.idx);
            if(stikcerpageFragment != null)stikcerpageFragment.editText(mte.idx);
            if(pageFragment != null && pageFragment.mPageTemplate.mPageType != 1)pageFragment.editText(mte.idx);
            break;
        }
    }

    /**
     * Arms the long-press check to fire after the system long-press timeout minus delayOffset. It
     * reuses one Runnable so removeLongPressCallback can cancel it.
     */
    private void postCheckForLongClick(int delayOffset) {
        mHasPerformedLongPress = false;

        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        mHandler.postDelayed(mPendingCheckForLongPress,
                ViewConfiguration.getLongPressTimeout() - delayOffset);
    }
    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    @Override
	public boolean performLongClick() {
        if(m_entitySelected == null){
            return true;
        }
        CollageActivity collageAct = (CollageActivity) m_context;
		return true;
	}

	/**
	 * No grab handle zone: every point returns false.
	 */
	@Override
    public boolean pointInObjectGrabArea(PointInfo touchPoint, MultiTouchEntity obj) {
        return false;
    }

    /**
     * Likewise, there is no rotate handle zone.
     */
    @Override
    public boolean pointInObjectRotateArea(PointInfo touchPoint, MultiTouchEntity obj) {
    	return false;
    }

    @Override
    public MultiTouchEntity getDraggableObjectAtPoint(PointInfo touchPoint) {
    	TextEditEntity mte;

        float x = touchPoint.getX();
        float y = touchPoint.getY();

        int count = m_vtImageEntities.size();
    	
        for (int i = count - 1; i >= 0; i--) {
        	mte = (TextEditEntity)m_vtImageEntities.elementAt(i);
        	if (!mte.containsPoint(x, y))
        		continue;

        	// Only the first entity hit is checked: an empty-text result ends the search instead
        	// of trying entities below it.
        	if(pageFragment != null){
				if(pageFragment.isEmptyText(mte.idx)){
					waitDouble = true;
					return null;
				}
			}

			if(calendarpageFragment != null){
				if(calendarpageFragment.isEmptyText(mte.idx)){
					waitDouble = true;
					return null;
				}
			}
			if(dicabookpageFragment != null){
				if(dicabookpageFragment.isEmptyText(mte.idx)){
					waitDouble = true;
					return null;
				}
			}

			if(olddicabookpageFragment != null){
				if(olddicabookpageFragment.isEmptyText(mte.idx)){
					waitDouble = true;
					return null;
				}
			}
			if(kidsbookpageFragment != null){
				if(kidsbookpageFragment.isEmptyText(mte.idx)){
					waitDouble = true;
					return null;
				}
			}
			if(photobookpageFragment != null){
				if(photobookpageFragment.isEmptyText(mte.idx)){
					waitDouble = true;
					return null;
				}
			}
			if(stikcerpageFragment != null){
				if(stikcerpageFragment.isEmptyText(mte.idx)){
					waitDouble = true;
					return null;
				}
			}
        	// selectObject reads idx from m_entitySelected, so it depends on this assignment.
        	m_entitySelected = mte;
        	return mte;        	
        }

		if(m_entitySelected != null) {
			m_entitySelected = null;
			invalidate();
		}
		return null; // no entity found to be dragged
    }

    @Override
	public void selectObject(MultiTouchEntity obj, PointInfo touchPoint) {
        if(isFirst){
            isFirst = false;
            startPoint.set(touchPoint.getX(), touchPoint.getY());
            if(dicabookpageFragment != null)dicabookpageFragment.selectText(m_entitySelected.idx);
            if(olddicabookpageFragment != null)olddicabookpageFragment.selectText(m_entitySelected.idx);
            if(photobookpageFragment != null)photobookpageFragment.selectText(m_entitySelected.idx);
            if(stikcerpageFragment != null)stikcerpageFragment.selectText(m_entitySelected.idx);
            if(calendarpageFragment != null)calendarpageFragment.selectText(m_entitySelected.idx);
        }else{
            if(Math.abs(touchPoint.getX() - startPoint.x) < 10 && Math.abs(touchPoint.getY() - startPoint.y) < 10){
                // 이동량이 작으면 텍스트를 옮기지 않음
            }else{
                if(pageFragment != null)pageFragment.moveText(touchPoint.getX() - startPoint.x, touchPoint.getY() - startPoint.y, m_entitySelected.idx);
                if(calendarpageFragment != null)calendarpageFragment.moveText(touchPoint.getX() - startPoint.x, touchPoint.getY() - startPoint.y, m_entitySelected.idx);
                if(dicabookpageFragment != null)dicabookpageFragment.moveText(touchPoint.getX() - startPoint.x, touchPoint.getY() - startPoint.y, m_entitySelected.idx);
                if(olddicabookpageFragment != null)olddicabookpageFragment.moveText(touchPoint.getX() - startPoint.x, touchPoint.getY() - startPoint.y, m_entitySelected.idx);
                if(kidsbookpageFragment != null)kidsbookpageFragment.moveText(touchPoint.getX() - startPoint.x, touchPoint.getY() - startPoint.y, m_entitySelected.idx);
                if(photobookpageFragment != null)photobookpageFragment.moveText(touchPoint.getX() - startPoint.x, touchPoint.getY() - startPoint.y, m_entitySelected.idx);
                if(stikcerpageFragment != null){
                    stikcerpageFragment.moveText(touchPoint.getX() - startPoint.x, touchPoint.getY() - startPoint.y, m_entitySelected.idx);
                    // The sticker fragment is also told to select the text again after the move.
                    stikcerpageFragment.selectText(m_entitySelected.idx);
                }
            }
            isFirst = true;
        }
			
        // Stores the touch for the debug overlay. It also moves the grabbed entity to the end of
        // the list so it draws on top and wins later hit tests.
        currTouchPoint.set(touchPoint);
        if (obj != null) {
        	m_vtImageEntities.remove(obj);
        	m_vtImageEntities.add(obj);
        }

        invalidate();
	}
	

    @Override
    public void getPositionAndScale(MultiTouchEntity entity, PositionAndScale objPosAndScaleOut) {
    	objPosAndScaleOut.set(entity.getCenterX(), entity.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (entity.getScaleX() + entity.getScaleY()) / 2, (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, entity.getScaleX(), entity.getScaleY(), 
                (mUIMode & UI_MODE_ROTATE) != 0, entity.getAngle());
    }

    @Override
    public boolean setPositionAndScale(MultiTouchEntity entity, PositionAndScale update, PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        TextEditEntity mte = (TextEditEntity)entity; 
        boolean ok = mte.setPos(update);
        if (ok) 
        	invalidate();
        return ok;
    }
    
    public TextEditEntity getSelectedEntity() {
    	return m_entitySelected;
    }

	/**
	 * Each overload stores the pager and one kind of page fragment, leaving the other fragment
	 * fields as they were. Several fragments can therefore be attached at once, and each receives
	 * the forwarded calls.
	 */
	public void setPager(ViewPager _mPager, KidsBookPageFragment _fragment){
		mPager = _mPager;
		kidsbookpageFragment = _fragment;
	}
	public void setPager(ViewPager _mPager, DicaBookPageFragment _fragment){
		mPager = _mPager;
		dicabookpageFragment = _fragment;
	}
	public void setPager(ViewPager _mPager, fenralix.app.olddicabook.DicaBookPageFragment _fragment){
		mPager = _mPager;
		olddicabookpageFragment = _fragment;
	}

	public void setPager(ViewPager _mPager, CalendarPageFragment _fragment){
		mPager = _mPager;
		calendarpageFragment = _fragment;
	}
	public void setPager(ViewPager _mPager, PhotoBookPageFragment _fragment){
		mPager = _mPager;
		pageFragment = _fragment;
	}
	public void setPager(ViewPager _mPager, PhotoBookPageFragmentNew _fragment){
		mPager = _mPager;
		photobookpageFragment = _fragment;
	}
	public void setPager(ViewPager _mPager, InstagramBookPageFragment _fragment){
		mPager = _mPager;
		instapageFragment = _fragment;
	}

	public void setPager(ViewPager _mPager, StickerPageFragment _fragment){
		mPager = _mPager;
		stikcerpageFragment = _fragment;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// 터치된 좌표
				float x = ev.getX();
				float y = ev.getY();
				boolean isDraggable = false;

				TextEditEntity mte;

				int count = m_vtImageEntities.size();

				// The loop keeps scanning after a hit; its only result is whether any entity
				// contains the point.
				for (int i = count - 1; i >= 0; i--) {
					mte = (TextEditEntity) m_vtImageEntities.elementAt(i);
					if (!mte.containsPoint(x, y))
						continue;
					isDraggable = true;
				}
				if(isDraggable)
					mPager.requestDisallowInterceptTouchEvent(true);

		return super.dispatchTouchEvent(ev);
	}
}
