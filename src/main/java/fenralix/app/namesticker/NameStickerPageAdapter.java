/*
 * Supplies one page fragment per sticker in the edit activity's static template, reading the page
 * count from the same list so pages and stickers line up.
 */
package fenralix.app.namesticker;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class NameStickerPageAdapter extends FragmentPagerAdapter {

    private Context m_context;

    public NameStickerPageAdapter(FragmentManager m, Context ctx)
    {
        super(m);
        m_context = ctx;
    }

    @Override
    public Fragment getItem(int position) {
        // Create fragment object
        NameStickerPageFragment fragment = NameStickerPageFragment.getInstance();

        Bundle args = new Bundle();
        args.putSerializable("namesticker", NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(position));
        args.putInt("position", position);

        // Set the arguments on the fragment
        fragment.setArguments(args);
        // Return the fragment page
        return fragment;
    }

    @Override
    public int getCount() {
        return NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.size();
    }
}
