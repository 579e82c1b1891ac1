/*
 * Returns a Typeface by font file name, built from assets or a downloaded file, and keeps found
 * ones in a static cache. Names not cached are searched in the fonts listed by FontDbAdapter and
 * FontDbNewAdapter, and the whole lookup runs under the cache's lock.
 */
package fenralix.app.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Hashtable;

import fenralix.app.data.FontInfo;
import fenralix.app.db.FontDbAdapter;
import fenralix.app.db.FontDbNewAdapter;

public class Typefaces {
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String name){
	synchronized(cache){
		if (!cache.containsKey(name)){
			try {
				
				// These two bundled fonts are built from assets on every call and are never
				// cached.
				if (name.equals("nanumgothic.ttf"))
					return Typeface.createFromAsset(c.getAssets(), "font/nanumgothic.ttf");
				else if (name.equals("arial.ttf"))
					return Typeface.createFromAsset(c.getAssets(), "font/arial.ttf");
				else{

				    if (name.contains(".ttf"))
				    {
				    	// Drops the last four characters, so myfont.ttf becomes myfont.
				    	int endlen = name.length()-4;
				    	name = name.substring(0,endlen);
				    }

				    FontDbAdapter mDbHelper = new FontDbAdapter(c);
					mDbHelper.open();
			
					// fetch font_list
					ArrayList<FontInfo> allFontData = mDbHelper.getLocalFontList();
					mDbHelper.close();
					
					// db 추가한 폰트
					FontDbNewAdapter mDbNewHelper = new FontDbNewAdapter(c);
					mDbNewHelper.open();
					ArrayList<FontInfo> allFontlistData = mDbNewHelper.getLocalFontList();
					mDbNewHelper.close();
					
					allFontData.addAll(allFontlistData);
					
					// The first font whose path or font_file name matches wins, the first
					// database's list before the second's.
					for(FontInfo font: allFontData)
						if ( (font.path.equals(name)) || (Utils.getFileNameFromUrl(font.font_file).equals(name)) )
						{
							// islocal 10 loads from GlobalConst.FONT_DOWNLOAD_DIR; any other value
							// loads from the font folder in assets.
							if (font.islocal == 10)
							{
								Typeface t = Typeface.createFromFile(GlobalConst.FONT_DOWNLOAD_DIR+name+".ttf");
								cache.put(name, t);
								return t;
							}
							else
							{
								Typeface t = Typeface.createFromAsset(c.getAssets(), "font/"+name+".ttf");
								cache.put(name, t);
								return t;
							}
						}
					return null;
				} 

			} catch (Exception e) {
				// Any failure, such as a missing file or a database error, ends in null.
				e.printStackTrace();
				return null;
			}
		}

		return cache.get(name);
	}
    }
}
