package fenralix.app.stick;

/**
 * MultiTouchController for canvases that also say which objects may be touched and transformed:
 * an object that is not touchable is only selected, never moved; two fingers scale and rotate only
 * where pointInObjectArea allows it; gestures on the rotate and grab handles are reported through
 * selectObjectNoOffset, since they turn or size the object without moving it.
 */
public class MultiTouchNewController<T> extends MultiTouchController<T> {

    private MultiTouchObjectCanvas<T> canvas;
    private boolean mHandleGesture;

    public MultiTouchNewController(MultiTouchObjectCanvas<T> objectCanvas) {
        super(objectCanvas);
        canvas = objectCanvas;
    }

    @Override
    protected void startGesture(T obj, PointInfo touchPoint) {
        mHandleGesture = mMode == MODE_ROTATE || mMode == MODE_SCALE;
        if (mHandleGesture) canvas.selectObjectNoOffset(obj, touchPoint);
        else canvas.selectObject(obj, touchPoint);
    }

    @Override
    protected void endGesture(PointInfo touchPoint) {
        if (mHandleGesture) canvas.selectObjectNoOffset(null, touchPoint);
        else canvas.selectObject(null, touchPoint);
    }

    @Override
    protected boolean isMovable(PointInfo touchPoint, T obj) {
        return canvas.pointInObjectTouchable(touchPoint, obj);
    }

    @Override
    protected boolean canTransform(PointInfo touchPoint, T obj) {
        return canvas.pointInObjectArea(touchPoint, obj);
    }

    public interface MultiTouchObjectCanvas<T> extends MultiTouchController.MultiTouchObjectCanvas<T> {
        /** As selectObject, for a gesture on a handle (the object keeps its place). */
        void selectObjectNoOffset(T obj, PointInfo touchPoint);

        /** Whether obj may be moved at all. */
        boolean pointInObjectTouchable(PointInfo touchPoint, T obj);

        /** Whether the point is on obj's body where it may be scaled and rotated. */
        boolean pointInObjectArea(PointInfo touchPoint, T obj);
    }
}
