/*
 * Holds one photo book's settings, source account data, photo files and saved pages, and builds
 * its page templates. It is Serializable, so a whole book can be stored and reloaded as one
 * object. initPhotoBook has two paths. When saved pages exist, it rebuilds a template per page and
 * reapplies the title and closing text. Otherwise it lays out a fresh book from m_vtPhotoFiles and
 * OriginData and appends a snapshot of each new page to m_vtPageList, so the next call takes the
 * rebuild path.
 */
package fenralix.app.instagrambook;

import android.content.Context;
import android.graphics.Color;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import fenralix.app.data.SimpleTextFrame;
import fenralix.app.utils.GlobalFunction;

public class InstagramBook implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Account data the book is built from: user id, name, follow counts and the media list whose
	 * entries pair with photo files from index 26 on.
	 */
	public InstagramBookOriginData OriginData;

	public int m_nPrintPaperIdx;
	public String m_sThemeName;
	public int m_isLocal;
	public String m_sStartDate;
	public String m_sEndDate;
	public String coverThemeName;
	public int coverIsLocal;
	public boolean m_bComment;
	public String m_sFontPath;
	public long m_nCopy;
	public String m_sUserID;
	public String m_sUserPicture;
	/**
	 * Photo files in the fixed order that initPhotoBook depends on. Index 0 is the cover, 1 the
	 * profile page, and 2 to 25 the grid page. After that there is one file per photo from index
	 * 26, and the closing page's photo sits at 26 plus m_nPhotoCnt.
	 */
	public Vector<InstagramBookFile> m_vtPhotoFiles;
	/**
	 * Saved pages; stays empty until initPhotoBook lays out a fresh book, and whether it is empty
	 * decides which branch later calls take.
	 */
	public Vector<InstagramBookPage> m_vtPageList;

	public long m_nBookNo;
	public int m_nCoverType;
	public float m_fCoverXDeflection;

	public int m_nPhotoPageCnt;
	/**
	 * Number of photos that get their own photo pages; the fresh layout reads m_vtPhotoFiles and
	 * OriginData.mediaList up to this count.
	 */
	public int m_nPhotoCnt;
	public int m_nCoverPhotoIdx;
	public String m_sPhotoBookTitle;
	public String m_sPhotoBookContent;

	public int m_nStatus;

	public InstagramBook() {
		OriginData = new InstagramBookOriginData();
		m_nPrintPaperIdx = 0;
		m_sThemeName = "";
		m_isLocal = 1;
		m_sStartDate = "";
		m_sEndDate = "";
		coverThemeName = "";
		coverIsLocal = 1;
		m_bComment = true;
		m_sFontPath = "nanumgothic";
		m_nCopy = 0;
		m_sUserID = "";
		m_sUserPicture = "";
		m_vtPhotoFiles = new Vector<InstagramBookFile>();
		m_vtPageList = new Vector<InstagramBookPage>();

		// The default book number is the creation time in milliseconds.
		m_nBookNo = System.currentTimeMillis();
		m_nCoverType = 1;
		m_fCoverXDeflection = 0.0f;
		m_nPhotoPageCnt = 0;
		m_nPhotoCnt = 0;
		m_nCoverPhotoIdx = 0;

		m_sPhotoBookTitle = "";
		m_sPhotoBookContent = "";
		m_nStatus = -1;
		m_nCopy = 0;
		m_sUserID = "";
		m_sUserPicture = "";
	}

	/**
	 * Returns one template per page, in book order. In the fresh-layout branch, m_vtPhotoFiles
	 * needs at least 27 + m_nPhotoCnt entries and OriginData.mediaList at least m_nPhotoCnt;
	 * otherwise the get calls throw.
	 */
	public Vector<InstagramBookPageTemplate> initPhotoBook(Context context,
			int _coverType, boolean local, boolean _bForCalc) {
		Vector<InstagramBookPageTemplate> orgPageList = new Vector<InstagramBookPageTemplate>();

		if (m_vtPageList.size() > 0) {
			for (int i = 0; i < m_vtPageList.size(); i++) {
				InstagramBookPage _pageInfo = m_vtPageList.get(i);

				// Each saved page is turned back into a template using the book's cover type,
				// theme name and locality.
				InstagramBookPageTemplate _pageTemplate = new InstagramBookPageTemplate(
						context, _pageInfo, m_nCoverType, m_sThemeName,
						m_isLocal, local);

				// Type 1 pages keep the title in text frame 2, and type 3 pages keep the closing
				// text in frame 1. Both lists are overwritten, so the current title and content
				// replace whatever the page held when it was saved.
				if (_pageTemplate.mPageType == 1)
				{
					_pageTemplate.mTextList.get(2).text = m_sPhotoBookTitle;
					_pageTemplate.mListTextFrame.get(2).text = m_sPhotoBookTitle;
				} else {
					if ((_pageTemplate.mPageType == 3))
					{
						_pageTemplate.mTextList.get(1).text = m_sPhotoBookContent;
						_pageTemplate.mListTextFrame.get(1).text = m_sPhotoBookContent;
					}
				}
				orgPageList.add(_pageTemplate);
			}
		} else {
			// The fresh layout starts with a template 1 page holding photo 0, with the account id,
			// the date range as start ~ end, and the title in frames 0 to 2.
			InstagramBookPageTemplate _pageTemplate = new InstagramBookPageTemplate(
					context, 1,
					m_nCoverType, m_sThemeName, m_isLocal);

			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(0));
			_pageTemplate.mListTextFrame.get(0).text = OriginData.userID;
			_pageTemplate.mListTextFrame.get(1).text = m_sStartDate + " ~ "
					+ m_sEndDate;
			_pageTemplate.mListTextFrame.get(2).text = m_sPhotoBookTitle;

			// Each template frame is copied field by field into a SimpleTextFrame in mTextList, so
			// mTextList mirrors mListTextFrame at this point; every later page repeats this copy.
			for (InstagramBookPageTemplate.TextFrame obj : _pageTemplate.mListTextFrame) {
				SimpleTextFrame textframe = new SimpleTextFrame();
				textframe.text = obj.text;
				textframe.colorR = obj.colorR;
				textframe.colorG = obj.colorG;
				textframe.colorB = obj.colorB;
				textframe.mTextType = obj.mTextType;
				textframe.mTextAlign = obj.mTextAlign;
				textframe.mFontName = obj.mFontName;
				textframe.mFontStyle = obj.mFontStyle;
				textframe.mFontSize = obj.mFontSize;
				textframe.groupName = obj.groupName;
				textframe.mTextKind = obj.mTextKind;
				textframe.x = obj.x;
				textframe.y = obj.y;
				textframe.width = obj.width;
				textframe.height = obj.height;

				_pageTemplate.mTextList.add(textframe);
			}

			orgPageList.add(_pageTemplate);
			// A snapshot of the finished page goes to m_vtPageList, alongside the template
			// returned to the caller.
			m_vtPageList.add(_pageTemplate.clonePhotoBookPage());

			_pageTemplate = new InstagramBookPageTemplate(
					context, 2,
					0, true, m_sThemeName, m_isLocal,
					m_nCoverType);

			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(1));
			// Placeholder texts are replaced by account data; empty frames take the counters in order
			int countData = 0;
			for (int i = 0; i < _pageTemplate.mListTextFrame.size(); i++) {
				if (_pageTemplate.mListTextFrame.get(i).text.equals("sample_user")) {
					_pageTemplate.mListTextFrame.get(i).text = String.valueOf(OriginData.userID);
				} else if (_pageTemplate.mListTextFrame.get(i).text
						.equals("Sample Name")) {
					_pageTemplate.mListTextFrame.get(i).text = String.valueOf(OriginData.username);
				} else if (_pageTemplate.mListTextFrame.get(i).text == null
						|| _pageTemplate.mListTextFrame.get(i).text.equals("")) {
					// Example: with frames reading sample_user, empty, empty, empty, the first
					// becomes the user id, and the three empty ones get the media count, follows
					// and followed_by. A fourth empty frame would keep its empty text.
					switch (countData) {
					case 0:
						_pageTemplate.mListTextFrame.get(i).text = OriginData.mediaList
								.size() + "";
						break;
					case 1:
						_pageTemplate.mListTextFrame.get(i).text = OriginData.follows
								+ "";
						break;
					case 2:
						_pageTemplate.mListTextFrame.get(i).text = OriginData.followed_by
								+ "";
						break;
					default:
						break;
					}
					countData++;
				}
			}

			for (InstagramBookPageTemplate.TextFrame obj : _pageTemplate.mListTextFrame) {
				SimpleTextFrame textframe = new SimpleTextFrame();
				textframe.text = obj.text;
				textframe.colorR = obj.colorR;
				textframe.colorG = obj.colorG;
				textframe.colorB = obj.colorB;
				textframe.mTextType = obj.mTextType;
				textframe.mTextAlign = obj.mTextAlign;
				textframe.mFontName = obj.mFontName;
				textframe.mFontStyle = obj.mFontStyle;
				textframe.mFontSize = obj.mFontSize;
				textframe.groupName = obj.groupName;
				textframe.mTextKind = obj.mTextKind;
				textframe.x = obj.x;
				textframe.y = obj.y;
				textframe.width = obj.width;
				textframe.height = obj.height;

				_pageTemplate.mTextList.add(textframe);
			}
			orgPageList.add(_pageTemplate);
			m_vtPageList.add(_pageTemplate.clonePhotoBookPage());

			// The template 5 page holds 24 photos, files 2 to 25, split into two blocks of twelve.
			_pageTemplate = new InstagramBookPageTemplate(
					context, 5, 0, true, m_sThemeName, m_isLocal, m_nCoverType);

			// Within a block, files are added with a stride of four (2, 6, 10, then 3, 7, 11, and
			// so on up to 5, 9, 13), so consecutive files land three slots apart.
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(2));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(6));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(10));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(3));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(7));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(11));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(4));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(8));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(12));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(5));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(9));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(13));

			// The second block repeats the same pattern on files 14 to 25.
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(14));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(18));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(22));

			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(15));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(19));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(23));

			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(16));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(20));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(24));

			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(17));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(21));
			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(25));

			for (InstagramBookPageTemplate.TextFrame obj : _pageTemplate.mListTextFrame) {
				SimpleTextFrame textframe = new SimpleTextFrame();
				textframe.text = obj.text;
				textframe.colorR = obj.colorR;
				textframe.colorG = obj.colorG;
				textframe.colorB = obj.colorB;
				textframe.mTextType = obj.mTextType;
				textframe.mTextAlign = obj.mTextAlign;
				textframe.mFontName = obj.mFontName;
				textframe.mFontStyle = obj.mFontStyle;
				textframe.mFontSize = obj.mFontSize;
				textframe.groupName = obj.groupName;
				textframe.mTextKind = obj.mTextKind;
				textframe.x = obj.x;
				textframe.y = obj.y;
				textframe.width = obj.width;
				textframe.height = obj.height;

				_pageTemplate.mTextList.add(textframe);
			}
			orgPageList.add(_pageTemplate);
			m_vtPageList.add(_pageTemplate.clonePhotoBookPage());

			// Photo pages hold two photos each (template 7); an odd last
			// photo gets a page of its own (template 6).
			int nOddPhotoCnt = (m_nPhotoCnt % 2 == 0 ? 0 : 1);

			// Page i takes files 26+2i and 27+2i with media entries 2i and 2i+1. For m_nPhotoCnt =
			// 5 the loop runs for i = 0 and 1, using files 26 to 29 and media entries 0 to 3.
			for (int i = 0; i < m_nPhotoCnt / 2; i++) {
				_pageTemplate = new InstagramBookPageTemplate(
						context, 7, 0, true, m_sThemeName,
						m_isLocal, m_nCoverType);

				_pageTemplate.mPhotoList
						.add(m_vtPhotoFiles.get(26 + 2 * i));
				// The left photo fills frames 0 to 3 with date, likes and user id. The right photo
				// fills frames 4 to 7 the same way.
				_pageTemplate.mListTextFrame.get(0).text = OriginData.mediaList
						.get(i * 2).photoDate;
				_pageTemplate.mListTextFrame.get(1).text = OriginData.mediaList
						.get(i * 2).likes
						+ "";
				_pageTemplate.mListTextFrame.get(2).text = OriginData.userID;
				_pageTemplate.mListTextFrame.get(3).copy();
				Color.rgb(_pageTemplate.mListTextFrame.get(3).colorR,
						_pageTemplate.mListTextFrame.get(3).colorG,
						_pageTemplate.mListTextFrame.get(3).colorB);

				_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(26 + 2
						* i + 1));
				_pageTemplate.mListTextFrame.get(4).text = OriginData.mediaList
						.get(i * 2 + 1).photoDate;
				_pageTemplate.mListTextFrame.get(5).text = OriginData.mediaList
						.get(i * 2 + 1).likes
						+ "";
				_pageTemplate.mListTextFrame.get(6).text = OriginData.userID;
				_pageTemplate.mListTextFrame.get(7).copy();
				Color.rgb(_pageTemplate.mListTextFrame.get(7).colorR,
						_pageTemplate.mListTextFrame.get(7).colorG,
						_pageTemplate.mListTextFrame.get(7).colorB);

				for (InstagramBookPageTemplate.TextFrame obj : _pageTemplate.mListTextFrame) {
					SimpleTextFrame textframe = new SimpleTextFrame();
					textframe.text = obj.text;
					textframe.colorR = obj.colorR;
					textframe.colorG = obj.colorG;
					textframe.colorB = obj.colorB;
					textframe.mTextType = obj.mTextType;
					textframe.mTextAlign = obj.mTextAlign;
					textframe.mFontName = obj.mFontName;
					textframe.mFontStyle = obj.mFontStyle;
					textframe.mFontSize = obj.mFontSize;
					textframe.groupName = obj.groupName;
					textframe.mTextKind = obj.mTextKind;
					textframe.x = obj.x;
					textframe.y = obj.y;
					textframe.width = obj.width;
					textframe.height = obj.height;
					// Photo pages also carry m_nCopy_num into their copies; the cover, profile,
					// grid and closing pages do not.
					textframe.m_nCopy_num = obj.m_nCopy_num;

					_pageTemplate.mTextList.add(textframe);
				}
				orgPageList.add(_pageTemplate);
				m_vtPageList.add(_pageTemplate.clonePhotoBookPage());
			}
			// With an odd count, the last photo at index m_nPhotoCnt - 1 gets a template 6 page;
			// for m_nPhotoCnt = 5 that is file 30 with media entry 4.
			if (nOddPhotoCnt == 1) {

				_pageTemplate = new InstagramBookPageTemplate(
						context, 6, 0, true, m_sThemeName,
						m_isLocal, m_nCoverType);

				_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(26
						+ m_nPhotoCnt - 1));
				_pageTemplate.mListTextFrame.get(0).text = OriginData.mediaList
						.get(m_nPhotoCnt - 1).photoDate;
				_pageTemplate.mListTextFrame.get(1).text = OriginData.mediaList
						.get(m_nPhotoCnt - 1).likes
						+ "";
				_pageTemplate.mListTextFrame.get(2).text = OriginData.userID;
				_pageTemplate.mListTextFrame.get(3).copy();
				Color.rgb(_pageTemplate.mListTextFrame.get(3).colorR,
						_pageTemplate.mListTextFrame.get(3).colorG,
						_pageTemplate.mListTextFrame.get(3).colorB);

				for (InstagramBookPageTemplate.TextFrame obj : _pageTemplate.mListTextFrame) {
					SimpleTextFrame textframe = new SimpleTextFrame();
					textframe.text = obj.text;
					textframe.colorR = obj.colorR;
					textframe.colorG = obj.colorG;
					textframe.colorB = obj.colorB;
					textframe.mTextType = obj.mTextType;
					textframe.mTextAlign = obj.mTextAlign;
					textframe.mFontName = obj.mFontName;
					textframe.mFontStyle = obj.mFontStyle;
					textframe.mFontSize = obj.mFontSize;
					textframe.groupName = obj.groupName;
					textframe.mTextKind = obj.mTextKind;
					textframe.x = obj.x;
					textframe.y = obj.y;
					textframe.width = obj.width;
					textframe.height = obj.height;
					textframe.m_nCopy_num = obj.m_nCopy_num;

					_pageTemplate.mTextList.add(textframe);
				}
				orgPageList.add(_pageTemplate);
				m_vtPageList.add(_pageTemplate.clonePhotoBookPage());

			}
			// The closing template 3 page takes the file right after the photo pages, 26 +
			// m_nPhotoCnt; that is file 31 when m_nPhotoCnt is 5.
			_pageTemplate = new InstagramBookPageTemplate(
					context, 3, 0, true,
					m_sThemeName, m_isLocal, m_nCoverType);

			_pageTemplate.mPhotoList.add(m_vtPhotoFiles.get(26
					+ m_nPhotoCnt));

			// Empty frames are filled in order: the first with m_sPhotoBookContent, the second
			// with today's date, and the third with the username. Later empty frames keep their
			// text but still advance the counter.
			int countData2 = 0;
			for (int i = 0; i < _pageTemplate.mListTextFrame.size(); i++) {
					if (_pageTemplate.mListTextFrame.get(i).text == null
							|| _pageTemplate.mListTextFrame.get(i).text
									.equals("")) {
								switch (countData2) {
								case 0:
									_pageTemplate.mListTextFrame.get(i).text = m_sPhotoBookContent;
									break;
								case 1:
									_pageTemplate.mListTextFrame.get(i).text = GlobalFunction
											.getDateString(new Date());
									break;
								case 2:
									_pageTemplate.mListTextFrame.get(i).text = OriginData.username;
									break;
								default:
									break;
								}
								countData2++;
							}
						}

			for (InstagramBookPageTemplate.TextFrame obj : _pageTemplate.mListTextFrame) {
				SimpleTextFrame textframe = new SimpleTextFrame();
				textframe.text = obj.text;
				textframe.colorR = obj.colorR;
				textframe.colorG = obj.colorG;
				textframe.colorB = obj.colorB;
				textframe.mTextType = obj.mTextType;
				textframe.mTextAlign = obj.mTextAlign;
				textframe.mFontName = obj.mFontName;
				textframe.mFontStyle = obj.mFontStyle;
				textframe.mFontSize = obj.mFontSize;
				textframe.groupName = obj.groupName;
				textframe.mTextKind = obj.mTextKind;
				textframe.x = obj.x;
				textframe.y = obj.y;
				textframe.width = obj.width;
				textframe.height = obj.height;

				_pageTemplate.mTextList.add(textframe);
			}
			orgPageList.add(_pageTemplate);
			m_vtPageList.add(_pageTemplate.clonePhotoBookPage());

		}
		// In the fresh branch, m_vtPageList gains as many pages as are returned, 4 +
		// ceil(m_nPhotoCnt / 2); for 5 photos that is 7.
		return orgPageList;
	}
}
