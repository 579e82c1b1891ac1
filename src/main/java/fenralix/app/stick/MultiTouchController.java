package fenralix.app.stick;

import android.view.MotionEvent;

/**
 * Turns touch events on a canvas into drag, pinch (scale and rotate) and handle gestures on the
 * canvas's objects. One finger drags the object under it; a second finger pinches it about the
 * fingers' midpoint. A touch on the rotate or grab (scale) handle of the last object rotates or
 * scales it about its centre. The canvas is told through selectObject when a gesture on an object
 * starts (with the object) and ends (with null).
 */
public class MultiTouchController<T> {

    protected static final int MODE_NOTHING = 0, MODE_DRAG = 1, MODE_PINCH = 2, MODE_ROTATE = 3, MODE_SCALE = 4, MODE_HOLD = 5;

    /** Fingers closer than this (px) give no scale or angle. */
    private static final float MIN_SPAN = 10.0f;

    protected MultiTouchObjectCanvas<T> objectCanvas;
    protected int mMode = MODE_NOTHING;
    private T selectedObject, lastObject;
    private PointInfo mCurrPt = new PointInfo();
    private PositionAndScale mStartPos = new PositionAndScale(), mCurrPos = new PositionAndScale();
    // touch state when the gesture was anchored
    private int mStartNumPoints;
    private float mStartX, mStartY, mStartSpan, mStartSpanX, mStartSpanY, mStartFingerAngle;

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    /**
     * Returns true while a gesture is working on an object. A move without a preceding down (the
     * canvas kept the down for itself) starts a gesture at that point.
     */
    public boolean onTouchEvent(MotionEvent event) {
        mCurrPt.set(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mMode != MODE_NOTHING) {
            // the last gesture's end never arrived
            mMode = MODE_NOTHING;
            endGesture(mCurrPt);
        }
        if (!mCurrPt.isDown()) {
            if (mMode != MODE_NOTHING) {
                mMode = MODE_NOTHING;
                endGesture(mCurrPt);
            }
            selectedObject = null;
            return false;
        }
        if (mMode == MODE_NOTHING) {
            beginGesture();
            return mMode != MODE_NOTHING;
        }
        if ((mMode == MODE_DRAG || mMode == MODE_PINCH) && (mCurrPt.getNumTouchPoints() > 1) != (mStartNumPoints > 1)) {
            mMode = mCurrPt.getNumTouchPoints() > 1 && canTransform(mCurrPt, selectedObject) ? MODE_PINCH : MODE_DRAG;
            anchor();
            return true;
        }
        if (mMode != MODE_HOLD) update();
        return true;
    }

    private void beginGesture() {
        T obj;
        int mode = MODE_DRAG;
        if (lastObject != null && objectCanvas.pointInObjectRotateArea(mCurrPt, lastObject)) {
            obj = lastObject;
            mode = MODE_ROTATE;
        } else if (lastObject != null && objectCanvas.pointInObjectGrabArea(mCurrPt, lastObject)) {
            obj = lastObject;
            mode = MODE_SCALE;
        } else {
            obj = objectCanvas.getDraggableObjectAtPoint(mCurrPt);
        }
        if (obj == null) return;
        if (mode == MODE_DRAG) {
            if (!isMovable(mCurrPt, obj)) mode = MODE_HOLD;
            else if (mCurrPt.getNumTouchPoints() > 1 && canTransform(mCurrPt, obj)) mode = MODE_PINCH;
        }
        selectedObject = lastObject = obj;
        mMode = mode;
        startGesture(obj, mCurrPt);
        anchor();
    }

    /** Tells the canvas a gesture on obj has begun. */
    protected void startGesture(T obj, PointInfo touchPoint) {
        objectCanvas.selectObject(obj, touchPoint);
    }

    /** Tells the canvas the gesture has ended. */
    protected void endGesture(PointInfo touchPoint) {
        objectCanvas.selectObject(null, touchPoint);
    }

    /** Whether the object under a single finger may be moved at all. */
    protected boolean isMovable(PointInfo touchPoint, T obj) {
        return true;
    }

    /** Whether two fingers may scale and rotate obj. */
    protected boolean canTransform(PointInfo touchPoint, T obj) {
        return true;
    }

    private void anchor() {
        objectCanvas.getPositionAndScale(selectedObject, mStartPos);
        mStartNumPoints = mCurrPt.getNumTouchPoints();
        mStartX = mCurrPt.getX();
        mStartY = mCurrPt.getY();
        if (mMode == MODE_PINCH) {
            mStartX = mCurrPt.getMidX();
            mStartY = mCurrPt.getMidY();
            mStartSpan = mCurrPt.getSpan();
            mStartSpanX = mCurrPt.getSpanX();
            mStartSpanY = mCurrPt.getSpanY();
            mStartFingerAngle = mCurrPt.getFingerAngle();
        }
    }

    private void update() {
        PositionAndScale s = mStartPos;
        float x = s.xOff, y = s.yOff, factor = 1.0f, scaleX = s.scaleX, scaleY = s.scaleY, angle = s.angle;
        if (mMode == MODE_DRAG) {
            x += mCurrPt.getX() - mStartX;
            y += mCurrPt.getY() - mStartY;
        } else if (mMode == MODE_PINCH) {
            x += mCurrPt.getMidX() - mStartX;
            y += mCurrPt.getMidY() - mStartY;
            if (s.updateScale && mStartSpan > MIN_SPAN) factor = mCurrPt.getSpan() / mStartSpan;
            if (s.updateScaleXY) {
                if (mStartSpanX > MIN_SPAN) scaleX = s.scaleX * mCurrPt.getSpanX() / mStartSpanX;
                if (mStartSpanY > MIN_SPAN) scaleY = s.scaleY * mCurrPt.getSpanY() / mStartSpanY;
            } else {
                scaleX = s.scaleX * factor;
                scaleY = s.scaleY * factor;
            }
            if (s.updateAngle && mStartSpan > MIN_SPAN) angle = s.angle + mCurrPt.getFingerAngle() - mStartFingerAngle;
        } else if (mMode == MODE_ROTATE) {
            angle = s.angle + (float) (Math.atan2(mCurrPt.getY() - s.yOff, mCurrPt.getX() - s.xOff)
                    - Math.atan2(mStartY - s.yOff, mStartX - s.xOff));
        } else if (mMode == MODE_SCALE) {
            float startDist = (float) Math.hypot(mStartX - s.xOff, mStartY - s.yOff);
            if (startDist > MIN_SPAN) factor = (float) Math.hypot(mCurrPt.getX() - s.xOff, mCurrPt.getY() - s.yOff) / startDist;
            scaleX = s.scaleX * factor;
            scaleY = s.scaleY * factor;
        }
        mCurrPos.set(x, y, s.updateScale, s.scale * factor, s.updateScaleXY, scaleX, scaleY, s.updateAngle, angle);
        objectCanvas.setPositionAndScale(selectedObject, mCurrPos, mCurrPt);
    }

    /**
     * The touch points of one event: positions and pressures of the fingers that are down.
     */
    public static class PointInfo {
        private int numPoints;
        private float[] xs = new float[2], ys = new float[2], pressures = new float[2];
        private boolean isDown;

        /** Takes the fingers still down; on a pointer-up the lifted finger is left out. */
        void set(MotionEvent event) {
            int action = event.getActionMasked();
            int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            int count = event.getPointerCount();
            if (xs.length < count) {
                xs = new float[count];
                ys = new float[count];
                pressures = new float[count];
            }
            numPoints = 0;
            for (int i = 0; i < count; i++) {
                if (i == skip) continue;
                xs[numPoints] = event.getX(i);
                ys[numPoints] = event.getY(i);
                pressures[numPoints] = event.getPressure(i);
                numPoints++;
            }
            if (numPoints == 0) {
                // the last finger going up: keep where it left
                xs[0] = event.getX();
                ys[0] = event.getY();
                pressures[0] = event.getPressure();
            }
            isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL && numPoints > 0;
        }

        public void set(PointInfo other) {
            numPoints = other.numPoints;
            xs = other.xs.clone();
            ys = other.ys.clone();
            pressures = other.pressures.clone();
            isDown = other.isDown;
        }

        /** Position of the first finger. */
        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumTouchPoints() {
            return numPoints;
        }

        public boolean isDown() {
            return isDown;
        }

        float getMidX() {
            return numPoints > 1 ? (xs[0] + xs[1]) / 2.0f : xs[0];
        }

        float getMidY() {
            return numPoints > 1 ? (ys[0] + ys[1]) / 2.0f : ys[0];
        }

        float getSpanX() {
            return numPoints > 1 ? Math.abs(xs[1] - xs[0]) : 0;
        }

        float getSpanY() {
            return numPoints > 1 ? Math.abs(ys[1] - ys[0]) : 0;
        }

        float getSpan() {
            return (float) Math.hypot(getSpanX(), getSpanY());
        }

        /** Angle (radians) of the line from the first to the second finger. */
        float getFingerAngle() {
            return numPoints > 1 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
        }
    }

    /**
     * Position (centre), scale and angle (radians) of an object, with which of them a gesture may
     * change: one uniform scale, separate x and y scales, the angle.
     */
    public static class PositionAndScale {
        private float xOff, yOff, scale = 1.0f, scaleX = 1.0f, scaleY = 1.0f, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }

    /**
     * The canvas holding the objects: it finds the object under a point, reads and sets an
     * object's position and scale, and is told when a gesture on an object starts and ends.
     */
    public interface MultiTouchObjectCanvas<T> {
        /** The object under the point, or null. */
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        /** Returns whether the object took the new position and scale. */
        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        /** Called with the object when a gesture on it starts, with null when it ends. */
        void selectObject(T obj, PointInfo touchPoint);

        /** Whether the point is on obj's grab (scale) handle. */
        boolean pointInObjectGrabArea(PointInfo touchPoint, T obj);

        /** Whether the point is on obj's rotate handle. */
        boolean pointInObjectRotateArea(PointInfo touchPoint, T obj);
    }
}
