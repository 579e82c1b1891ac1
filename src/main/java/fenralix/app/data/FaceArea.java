package fenralix.app.data;

import java.io.Serializable;

/**
 * One detected face: left, top, width and height in the photo's pixels.
 */
public class FaceArea implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	public float left;
	public float top;
	public float width;
	public float height;

	public FaceArea(float left, float top, float width, float height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	@Override
	public FaceArea clone() {
		return new FaceArea(left, top, width, height);
	}
}
