/*
 * Shows a two-column grid of frame library items for one category, fetched through
 * FrameLibraryServerXML, with a search box and a button that limits the list to liked items.
 * mLibraryList is the shared state: onCreate fills it, the search and like buttons replace it,
 * PhotoAdapter reads it by position, and UpdateGridView tells the grid to redraw. Tapping a cell
 * opens PhotoFrameLibraryPhotoActivity with that item's category and id. Back returns to
 * PhotoFrameMainActivity. Both hand on the ChangePhoto flag and finish this screen without a
 * transition animation.
 */
package fenralix.app.photoframe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.FrameLibrary;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.FrameLibraryDbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.download.FrameLibraryServerXML;
import fenralix.app.utils.GlobalFunction;

public class PhotoFrameLibraryCategoryActivity extends BaseActivity implements OnClickListener{

    /**
     * Rebuilt by showGridView on every onResume, so it is set before any button click can reach
     * UpdateGridView.
     */
    PhotoAdapter m_photoAdapter;
    /**
     * Read from the launching intent and passed unchanged to every activity started from here.
     */
    boolean mChangePhoto = false;
    String mCurCategoryName = "";
    ArrayList<FrameLibrary> mLibraryList = null;
    /**
     * Ids of liked libraries, read once in onCreate. It drives both the like-mode query and the
     * heart icon on each cell, and is not reloaded afterwards.
     */
    private ArrayList<Integer> mLikeList = null;
    /**
     * Chooses which server query the search and like buttons run.
     */
    boolean mlikeMode = false;
    /**
     * Kept so that switching like mode reruns the query with the last search text.
     */
    String mStrSearch = "";
    EditText mEditSearch;

    /**
     * Pixel width of one grid column, computed in onCreate. The image scaling and the cell sizes
     * both depend on it.
     */
    int m_nItemWidth;
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            getWindowManager().getDefaultDisplay();

            // Leaves a 2dp margin inside the column.
            int targetWidth = m_nItemWidth - GlobalFunction.dip2px(PhotoFrameLibraryCategoryActivity.this, 2);

            // Keeps the aspect ratio: a 1000x800 source with a target width of 498 gives 498 /
            // 1000 * 800 = 398.4, truncated to 398.
            int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());

            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // If the source were recycled when it is also the result, the bitmap returned would
            // already be recycled.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The key includes the column width, so Picasso's cache won't reuse a bitmap that was
            // scaled for a different width.
            return "transformation" + " desiredWidth" + m_nItemWidth;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sellibrarycategory);

        mCurCategoryName = getIntent().getStringExtra("catname");
        mChangePhoto = getIntent().getBooleanExtra("ChangePhoto", false);

        // The first load uses empty search text.
        mLibraryList = FrameLibraryServerXML.getFrameLibraryList(mCurCategoryName, "");
        Log.e("Library Count", mLibraryList.size() + "");

        Display display = getWindowManager().getDefaultDisplay();
        // Two columns share the screen width minus a 45dp margin. For example, on a 1080px screen
        // where dip2px gives 135, each column is (1080 - 135) / 2 = 472px.
        m_nItemWidth = (display.getWidth() - GlobalFunction.dip2px(this, 45)) / 2;

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnNext).setVisibility(View.GONE);
        findViewById(R.id.btnLibraryLike).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);

        mEditSearch = (EditText) findViewById(R.id.editSearch);

        // With no libraries, the activity goes back to the main screen. onCreate still runs to the
        // end after finish(), so the like list is loaded anyway.
        if (mLibraryList.size() == 0) {
            Toast.makeText(this, "등록된 라이브러리가 없습니다.", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(PhotoFrameLibraryCategoryActivity.this, PhotoFrameMainActivity.class);
            intent.putExtra("ChangePhoto", mChangePhoto);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }

        // The adapter is opened and closed around this single read.
        FrameLibraryDbAdapter adapter = new FrameLibraryDbAdapter(this);
        adapter.open();
        mLikeList = adapter.getLibraryLikeList();
        adapter.close();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the grid always gets a fresh adapter over the current list.
        showGridView();
    }

    private void showGridView() {
        GridView gridView = (GridView) findViewById(R.id.PhoneImageGrid);
        m_photoAdapter = new PhotoAdapter();
        gridView.setAdapter(m_photoAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                Intent intent = new Intent(PhotoFrameLibraryCategoryActivity.this, PhotoFrameMainActivity.class);
                intent.putExtra("ChangePhoto", mChangePhoto);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.btnNext:
                // PhotoImageContents.selectedThumbIds is static, shared selection state. When it
                // is empty, a dialog is shown instead of moving on.
                if (PhotoImageContents.selectedThumbIds.size() == 0) {
                    AlertDlg alertDlg = new AlertDlg(this, "액자에 넣을 라이브러리를 선택해 주십시오.");
                    alertDlg.show();
                } else {
                    startActivity(new Intent(PhotoFrameLibraryCategoryActivity.this, PhotoFrameSelectActivity.class));
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;

            case R.id.btnSearch: {
                InputMethodManager inputManager =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the grid reloads.
                inputManager.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);

                mStrSearch = mEditSearch.getText().toString();


                // The search obeys the current like mode, so liked-only results are searched when
                // that mode is on.
                if (mlikeMode)
                    mLibraryList = FrameLibraryServerXML.getFrameLibraryListInLike(mCurCategoryName, mLikeList, mStrSearch);
                else
                    mLibraryList = FrameLibraryServerXML.getFrameLibraryList(mCurCategoryName, mStrSearch);

                UpdateGridView();
            }
            break;

            case R.id.btnLibraryLike: {
                // Each press flips the mode, swaps the button background to show the new state,
                // and reloads the list using the stored search text.
                if (mlikeMode) {
                    mlikeMode = false;
                    ((Button) findViewById(R.id.btnLibraryLike)).setBackgroundResource(R.drawable.btn_library_favorite);
                    mLibraryList = FrameLibraryServerXML.getFrameLibraryList(mCurCategoryName, mStrSearch);
                } else {
                    mlikeMode = true;
                    ((Button) findViewById(R.id.btnLibraryLike)).setBackgroundResource(R.drawable.btn_library_list);
                    mLibraryList = FrameLibraryServerXML.getFrameLibraryListInLike(mCurCategoryName, mLikeList, mStrSearch);
                }
                UpdateGridView();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PhotoFrameLibraryCategoryActivity.this, PhotoFrameMainActivity.class);
        intent.putExtra("ChangePhoto", mChangePhoto);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void searchLibrary() {

    }

    /**
     * Reads mLibraryList directly rather than holding a copy, so after the list is replaced,
     * notifyDataSetChanged is enough to show the new items.
     */
    private class PhotoAdapter extends BaseAdapter {
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public PhotoAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return mLibraryList.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads mLibraryList itself, so this method is not used for item data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLibrary frameLibrary = mLibraryList.get(position);
            if (frameLibrary == null)
                return null;

            View grid;
            // Recycles the grid's old cell when one is offered. Every field below is therefore
            // reset on each call.
            if (null == convertView) {
                grid = mInflater.inflate(R.layout.sellibrarycategory_item, null);
            } else {
                grid = convertView;
            }
            // Example: a 1000x800 frame in a 500px column gives 800 * 500 / 1000 = 400px,
            // plus 20dp for the caption.
            // Scale the cell height to the item width, plus room for the caption
            int newHeight = (int) ((long) frameLibrary.height * m_nItemWidth / frameLibrary.width) + GlobalFunction.dip2px(PhotoFrameLibraryCategoryActivity.this, 20);
            // Set on every call because a recycled cell may still hold the previous item's height.
            grid.setLayoutParams(new AbsListView.LayoutParams(m_nItemWidth, newHeight));
            ImageView imgView = (ImageView)grid.findViewById(R.id.thumbImage);

            try {
                String fileName = FrameLibraryServerXML.thumbUrl + frameLibrary.fileName;
                // Picasso loads the thumbnail asynchronously from thumbUrl plus the file name and
                // scales it with the shared transformation.
                Picasso.get().load(fileName)
                        .transform(transformation)
                        .into(imgView);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            TextView txt = (TextView) grid.findViewById(R.id.txtLibraryTitle);
            txt.setText(frameLibrary.name);

            txt = (TextView) grid.findViewById(R.id.txtLibraryCount);
            // Groups the digits for the default locale before adding the currency suffix; for
            // example, 12000 becomes "12,000".
            txt.setText(String.format("%,d", frameLibrary.price) + "원");

            // The category name goes in the plain tag and the id in a keyed tag. The click handler
            // reads them back from the view, so a recycled cell always opens its current item.
            grid.setTag(frameLibrary.catName);
            grid.setTag(R.string.KEY_PARAM_1, frameLibrary.id);
            grid.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strCatName = (String) v.getTag();
                    int imagelibraryfl = (Integer)v.getTag(R.string.KEY_PARAM_1);
                    Intent intent = new Intent(PhotoFrameLibraryCategoryActivity.this, PhotoFrameLibraryPhotoActivity.class);
                    intent.putExtra("catname", strCatName);
                    intent.putExtra("ChangePhoto", mChangePhoto);
                    intent.putExtra("selflid", imagelibraryfl);

                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });

            // Visibility is set both ways because a recycled cell keeps the previous item's icon
            // state.
            if (!mLikeList.contains(frameLibrary.id))
                grid.findViewById(R.id.imgLike).setVisibility(View.GONE);
            else
                grid.findViewById(R.id.imgLike).setVisibility(View.VISIBLE);

            return grid;
        }
    }

    private void UpdateGridView() {
        // An empty result hides the grid and shows the no-results layout instead.
        if (mLibraryList.size() == 0) {
            findViewById(R.id.PhoneImageGrid).setVisibility(View.GONE);
            findViewById(R.id.layoutNoexist).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.PhoneImageGrid).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutNoexist).setVisibility(View.GONE);
        }
        m_photoAdapter.notifyDataSetChanged();
    }
}
