/*
 * A guide page fragment that shows layoutOne when its "page" argument is 1 and layoutTwo
 * otherwise.
 */
package fenralix.app.photobtn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fenralix.app.R;

public class PhotoBtnGuideFragment extends Fragment {
    private static final String PARAM_PAGE = "page";
    private int mPage;
    private View mRootView;



    /**
     * The empty constructor lets the system re-create the fragment.
     */
    public PhotoBtnGuideFragment(){}

    public static PhotoBtnGuideFragment newInstance()
    {
        // No arguments are set here, so mPage stays 0 and the second layout is shown.
        PhotoBtnGuideFragment fragment = new PhotoBtnGuideFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getArguments() != null)      mPage = getArguments().getInt(PARAM_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_photo_btn_guide, container, false);

        // Only page 1 shows the first layout; 0 or any other value shows the second.
        if(mPage == 1){
            mRootView.findViewById(R.id.layoutOne).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.layoutTwo).setVisibility(View.GONE);
        }else{
            mRootView.findViewById(R.id.layoutOne).setVisibility(View.GONE);
            mRootView.findViewById(R.id.layoutTwo).setVisibility(View.VISIBLE);
        }
        return mRootView;
    }
}
