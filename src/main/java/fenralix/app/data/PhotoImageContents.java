/*
 * Keeps app-wide selection state in static fields: a shared list of selected thumbnails and a
 * vector of SNS content entries. The static helpers find or remove thumbnails in such a list by
 * matching id and type; Remove also requires equal page and image numbers.
 */
package fenralix.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class PhotoImageContents implements Serializable {
	/**
	 * One selected thumbnail. The helpers below compare ThumbIds with equals, so a list entry with
	 * a null id throws NullPointerException.
	 */
	public static class SelThumb implements Serializable{
		public Long ThumbIds;
		public int PageNo;
		public int Type;
		public int ImageNo;
		public boolean IsLow = false;
	}

	public static boolean Contains(ArrayList<SelThumb> selThumb, SelThumb Thumb)
	{
		boolean bIsFound = false;
		for (int jdx = 0; jdx < selThumb.size(); jdx++) 
		{
			if((selThumb.get(jdx).ThumbIds.equals(Thumb.ThumbIds) && selThumb.get(jdx).Type == Thumb.Type))
			{
				bIsFound = true;
				break;
			}
		}
		return bIsFound;
	}

	public static int getContains(ArrayList<SelThumb> selThumb, SelThumb Thumb)
	{
		int nIdx = -1;
		for (int jdx = 0; jdx < selThumb.size(); jdx++)
		{
			if((selThumb.get(jdx).ThumbIds.equals(Thumb.ThumbIds) && selThumb.get(jdx).Type == Thumb.Type))
			{
				nIdx = jdx;
				break;
			}
		}
		return nIdx;
	}

	/**
	 * Scans from the end, so with duplicates it returns the highest matching index; it returns -1
	 * when there is no match.
	 */
	public static int getLastContains(ArrayList<SelThumb> selThumb, SelThumb Thumb)
	{
		int nIdx = -1;
		for (int jdx = selThumb.size()-1; jdx >= 0; jdx--)
		{
			if((selThumb.get(jdx).ThumbIds.equals(Thumb.ThumbIds) && selThumb.get(jdx).Type == Thumb.Type))
			{
				nIdx = jdx;
				break;
			}
		}
		return nIdx;
	}

	public static void Remove(ArrayList<SelThumb> selThumb, SelThumb Thumb)
	{
		// Every match is dropped by copying the rest into a new list and refilling the original,
		// which keeps their order.
		ArrayList<SelThumb> newS = new ArrayList<SelThumb>();
		for(int idx=0; idx < selThumb.size(); idx++)
		{
			boolean nFlag = (selThumb.get(idx).ThumbIds.equals(Thumb.ThumbIds) && selThumb.get(idx).Type == Thumb.Type && selThumb.get(idx).PageNo == Thumb.PageNo && selThumb.get(idx).ImageNo == Thumb.ImageNo);
			if(!nFlag)
			{
				newS.add(selThumb.get(idx));
			}
		}
		selThumb.clear();
		for(int idx=0; idx < newS.size(); idx++)
		{
			SelThumb s = newS.get(idx);
			selThumb.add(s);
		}
 
	}
	// Removes only the last entry matching the thumbnail id and type
	public static void RemoveLast(ArrayList<SelThumb> selThumb, SelThumb Thumb)
	{
		ArrayList<SelThumb> newS = new ArrayList<SelThumb>();
		boolean bFlag = true;
		for(int idx=selThumb.size()-1; idx >= 0; idx--)
		{
			if(bFlag && (selThumb.get(idx).ThumbIds.equals(Thumb.ThumbIds) && selThumb.get(idx).Type == Thumb.Type))
			{
				bFlag = false;
			}
			else
				newS.add(selThumb.get(idx));
		}
		selThumb.clear();
		// newS was filled back to front, so refilling in reverse restores the original order.
		for(int idx=newS.size()-1; idx >= 0; idx--)
		{
			SelThumb s = newS.get(idx);
			selThumb.add(s);
		}
	}


	public static  boolean initSNSContents(){
		// Each call appends five more entries, so calling it twice leaves ten.
		for(int idx = 0; idx < 5; idx++)
		{
			SNSContents SC = new SNSContents();
			SC.Image_count = 0;
			SNS.add(SC);
		}
		return true;
	}
	public static Vector<SNSContents> SNS = new Vector<SNSContents>();
	public static ArrayList<SelThumb> selectedThumbIds = new ArrayList<SelThumb>();
}
