/*
 * Holds a rectangle, its width and height as floats, and a list of face areas, and can produce a
 * copy of itself.
 */
package fenralix.app.data;

import java.io.Serializable;
import java.util.ArrayList;

public class AutoEditInfo implements Serializable {
	
	public float  		mWidth = 0.0f;
	public float  		mHeight = 0.0f;
	public float      mLeft = 0.0f;
	public float      mTop = 0.0f;
	public float      mRight = 0.0f;
	public float      mBottom = 0.0f;
	
	public ArrayList<FaceArea> mFaceList = new ArrayList<FaceArea>();


	/**
	 * Copies the six floats and fills a new list with each FaceArea's clone(), so adding or
	 * removing faces in one list leaves the other unchanged.
	 */
	public AutoEditInfo cloneSelf()
	{
		AutoEditInfo info = new AutoEditInfo();
		
		info.mWidth = mWidth;
		info.mHeight = mHeight;
		info.mLeft = mLeft;
		info.mTop = mTop;
		info.mRight = mRight;
		info.mBottom = mBottom;
		
		for (int i = 0; i < mFaceList.size(); i++) {
			info.mFaceList.add(mFaceList.get(i).clone());
		}
	
		
		return info;
	}
	
	

}
