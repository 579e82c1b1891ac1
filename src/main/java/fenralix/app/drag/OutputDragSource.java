/*
 * Contract for views that start drags and hear whether drops succeeded.
 */
package fenralix.app.drag;

import android.view.View;

public interface OutputDragSource 
{
    public void setDragController(OutputDragController dragger);

    public void onDropCompleted(View target, boolean success);

	public boolean allowDrag();
}
