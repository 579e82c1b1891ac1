package fenralix.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A spinner/gallery as on a device: setSelection tells the listener only when the selection changes, at layout
 * (Robolectric's own shadow calls it at once, every time, so a listener that sets the selection again never ends).
 */
@Implements(AbsSpinner.class)
public class ShadowDeviceSpinner extends ShadowAbsSpinner {
	@RealObject AbsSpinner real;

	@Implementation
	@Override
	protected void setSelection(int position) {
		reflector(Real.class, real).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface Real {
		@Direct
		void setSelection(int position);
	}
}
