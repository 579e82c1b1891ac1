/*
 * Supplies Gallery views for the frame list held in PhotoFrameSelectActivity.mListFrams, drawing
 * each frame around the current image file. Rendered bitmaps are cached by position in mResources,
 * which the caller passes in and which must hold at least as many slots as the list.
 * RecycleSomeBitmap and RecycleAllBitmap free cached bitmaps and null their slots, so getView
 * renders them again on demand. Every view returned is also tracked weakly in mRecycleList for
 * recycle and recycleHalf.
 */
package fenralix.app.photoframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import fenralix.app.data.PhotoFrameFile;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.RecycleUtils;

public class PhotoFrameImageAdapter extends BaseAdapter {
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
    public Vector<Bitmap> mResources;
    private PhotoFrameFile mCurImageFile;
    private Context mContext;

    public PhotoFrameImageAdapter(Context context, Vector<Bitmap> resources, PhotoFrameFile imageFile) {
        mContext = context;
        mResources = resources;
        mCurImageFile = imageFile;
    }

    /**
     * notifyDataSetChanged makes the Gallery ask for its views again, while the cached bitmaps in
     * mResources are left as they are.
     */
    public void resetImageFile(PhotoFrameFile imageFile) {
        mCurImageFile = imageFile;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null static list counts as empty, so the Gallery shows nothing until the list exists.
        if(PhotoFrameSelectActivity.mListFrams == null)
            return 0;
        else
            return PhotoFrameSelectActivity.mListFrams.size();
    }

    @Override
    public Object getItem(int position) {
        return PhotoFrameSelectActivity.mListFrams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void recycle() {
    	RecycleUtils.recursiveRecycle(mRecycleList);
    }
    
    public void recycleHalf() {
    	// Frees the older half of the tracked views. With 7 entries, length is 3, so the first
    	// three are recycled and removed and four remain.
    	int length = mRecycleList.size()/2;
    	RecycleUtils.recursiveRecycle(mRecycleList.subList(0, length));
    	for(int i=0; i<length; i++) {
    		// Removing index 0 length times drops exactly the sublist just passed on, shifting the
    		// newer views to the front.
    		mRecycleList.remove(0);
    	}
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Image 가 있는 Imageview 생성
        ImageView imageView = new ImageView(mContext);
        if(mResources.get(position) != null) {
        	// 이미 이미지가 그려졌으면 바로 할당한다.
            imageView.setImageBitmap(mResources.get(position));
        } else {
            try {
                // 액자 이미지를 렌더링한다.
                Bitmap frameImage = GlobalFunction.getPhotoFrameBitmap(
                        mContext,
                        PhotoFrameSelectActivity.mListFrams.get(position),
                        mCurImageFile
                );
                imageView.setImageBitmap(frameImage);
                mResources.set(position, frameImage);   // 새롭게 만들어진 이미지를 할당한다.
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 이미지 비율을 유지하도록 뷰 경계를 조정한다.
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new Gallery.LayoutParams(
                Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));

        // 사용한 뷰들은 recycle 에 사용하기 위해 리스트에 참조 변수로 넣는다.
        mRecycleList.add(new WeakReference(imageView));
        return imageView;
    }

    /**
     * 현재 선택된 페이지 주변을 제외한 비트맵을 해제하고 널로 할당한다.
     * @param nCurSelectPage 현재 선택된 페이지 번호
     */
    public void RecycleSomeBitmap(int nCurSelectPage) {
        // Keeps positions nCurSelectPage - 2 through nCurSelectPage + 1. For page 5, this loop
        // frees 0 to 2 and the next loop frees 7 onward, leaving 3 to 6 cached.
        for(int i = 0; i < nCurSelectPage - 2; i ++) {
            Bitmap bitmap = mResources.get(i);
            if(bitmap != null) {
                bitmap.recycle();
                mResources.set(i, null);
            }
        }

        for(int i = nCurSelectPage + 2; i < PhotoFrameSelectActivity.mListFrams.size(); i ++) {
            Bitmap bitmap = mResources.get(i);
            if(bitmap != null) {
                bitmap.recycle();
                mResources.set(i, null);
            }
        }

        System.gc();
    }
    public void RecycleAllBitmap() {
        for(int i = 0; i < PhotoFrameSelectActivity.mListFrams.size(); i ++) {
            Bitmap bitmap = mResources.get(i);
            if(bitmap != null) {
                bitmap.recycle();
                mResources.set(i, null);
            }
        }
        System.gc();
    }
}
