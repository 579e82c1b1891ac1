/*
 * Serializable snapshot of a parent's children with their think-play answers and portfolio
 * entries, which the photo select screen reads to build book candidates.
 */
package fenralix.app.kidsgom;

import java.io.Serializable;
import java.util.ArrayList;

public class KidsInfo implements Serializable{
	String mParentName;
	
	String mStartDate;
	String mEndDate;
	
	ArrayList<ChildInfo> mChildList = new ArrayList<ChildInfo>();
	
	ArrayList<ThinkPlay> mThinkPlayList = new ArrayList<ThinkPlay>();	
	ArrayList<PortfolioPlay> mPortfolioPlayList = new ArrayList<PortfolioPlay>();
	
	public static class ChildInfo implements Serializable{
		int mChileKey;
		String mChileProfileImage;
		String mChildName;
	}
	
	public static class ThinkPlay implements Serializable{
		int mThinkId;
		String mThinkThumbUrl;
		String mThinkTitle;
		
		/**
		 * Answers may come from any child; readers filter them by mChildKey.
		 */
		ArrayList<ThinkAnswer> mThinkAnswerList = new ArrayList<ThinkAnswer>();
	}
	
	public static class ThinkAnswer implements Serializable{
		int mChildKey;
		
		String mAnswerId;
		
		String mAnswerTitle;
		String mAnswerContent;
		
		/**
		 * Date kept as a string; the select screen compares it lexically against a book's start
		 * and end.
		 */
		String mAnswerDate;
		
		String mAnswerThumbUrl;
		String mAnswerImageUrl;
		
		/**
		 * Pixel size, 0 unless set; used for the resolution check when picking posts.
		 */
		int mWidth = 0;
		int mHeight = 0;
	}
	
	public static class PortfolioPlay implements Serializable{
		int mChildKey;
		
		String mPortfolioId;
		
		String mPortfolioTitle;
		String mPortfolioContent;
		
		String mPortfolioDate;
		
		String mPortfolioThumbUrl;
		String mPortfolioImageUrl;
		
		int mWidth = 0;
		int mHeight = 0;
	}
}
