package fenralix.app;
import android.content.Intent;
import android.view.View;
import java.io.File;
import java.util.ArrayList;

import fenralix.app.aluminum.AluminumEditActivity;
import fenralix.app.aluminum.AluminumFrameInfo;
import fenralix.app.bigprint.BigPrintInfo;
import fenralix.app.bigprint.BigPrintMakeProductActivity;
import fenralix.app.canvas.CanvasFrameInfo;
import fenralix.app.canvas.CanvasFrameMakeProductActivity;
import fenralix.app.data.CartInfo;
import fenralix.app.data.DeliveryEvent;
import fenralix.app.data.EventXmlServer;
import fenralix.app.data.MetalFrameCartInfo;
import fenralix.app.data.MetalFrameXmlInfo;
import fenralix.app.data.MugCupInfo;
import fenralix.app.data.PhotoBookDiscountEventInfo;
import fenralix.app.data.PhotoBtnPhotoInfo;
import fenralix.app.data.PhotoPackCartInfo;
import fenralix.app.data.PrintPhoto;
import fenralix.app.data.PrintProductCartInfo;
import fenralix.app.data.PrintProductFrameXmlInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.data.TumblerInfo;
import fenralix.app.data.XbannerPhotoInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.diagonal.DiagonalEditActivity;
import fenralix.app.diagonal.DiagonalFrameInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.simplebook.DicaBookMakeProductActivity;
import fenralix.app.fourcut.FourCutInfo;
import fenralix.app.fourcut.FourCutPhotoSettingActivity;
import fenralix.app.instagrambook.InstagramBook;
import fenralix.app.instagrambook.InstagramBookCoverActivity;
import fenralix.app.kidsgom.KidsBookInfo;
import fenralix.app.kidsgom.KidsBookMakeProductActivity;
import fenralix.app.longsticker.LongStickerMakeProductActivity;
import fenralix.app.longsticker.LongStickerProductInfo;
import fenralix.app.magnet.MagnetMakeProductActivity;
import fenralix.app.mask.MaskEditActivity;
import fenralix.app.mask.MaskInfo;
import fenralix.app.metalframe.MetalFramePhotoSettingActivity;
import fenralix.app.mugcup.MugCupEditActivity;
import fenralix.app.namesticker.NameStickerEditActivity;
import fenralix.app.namesticker.NameStickerTemplate;
import fenralix.app.newcalendar.CalendarDesignUpdateActivity;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.newphotobook.PhotoBookInfo;
import fenralix.app.newphotobook.PhotoBookMakeProductActivity;
import fenralix.app.newphotoframe.NewPhotoFrameInfo;
import fenralix.app.newphotoframe.PhotoFrameMakeProductActivity;
import fenralix.app.output.OutputInfo;
import fenralix.app.output.OutputMakeProductActivity;
import fenralix.app.output.designid.DesignIdMakeProductActivity;
import fenralix.app.phonecase.PhoneCasePhotoSettingActivity;
import fenralix.app.photobtn.PhotoBtnEditActivity;
import fenralix.app.photocard.PhotoCard;
import fenralix.app.photocard.PhotoCardMakeProductActivity;
import fenralix.app.photoframe.PhotoFrameSelectActivity;
import fenralix.app.photopack.PhotoPackPhotoSettingActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.PrintSettingActivity;
import fenralix.app.photoprint.id.PhotoSettingActivity;
import fenralix.app.sticker.StickerMakeProductActivity;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.transparentphotocard.CardMakeProductActivity;
import fenralix.app.transparentphotocard.TransPhotoCard;
import fenralix.app.tumbler.TumblerEditActivity;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.xbanner.XbannerEditActivity;

/**
 * Cart screen. Matches cart items against delivery and photobook discount events, and reopens a
 * cart item in the editor for its product type.
 */
public class CartActivity extends BaseActivity
implements View.OnClickListener
{
	DbAdapter dbAdapter;
	EventXmlServer eventXml;
	private String settlementDeliveryInfo; // 적용시킬 배송비 정보(상품^판형^무선^가격)
	private String settlementDeliveryPrice; // 적용시킬 배송비중 가격
	private DeliveryEvent appliedDeliveryEvent; // 현재 적용중인 배송비 이벤트정보

	/**
	 * Designs grouped by category. getPhotoBookDiscountEventInfo scans every group for the design
	 * whose book_content matches a photobook.
	 */
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>();

	// 추가 배송비 적용되는 상품인지..
	public boolean checkDeliveryEvent(CartInfo cartInfo)
	{
		// Events are tried in list order, and the first one whose type, size and cover conditions
		// all pass wins. An empty list returns false and leaves the settlement fields untouched.
		for(int i = 0; i < eventXml.mDiscountEvent.deliveryEventList.size(); i++)
		{
			// Each of the three checks adds one when it passes. Any failure jumps to the next
			// event with continue, so the count reaches 3 only when all three pass.
			int possibleEventCnt = 0; // 해당 이벤트에서 적용가능한 이벤트조건의 개수

			DeliveryEvent discount = eventXml.mDiscountEvent.deliveryEventList.get(i);

			// 딜리버 이벤트 상품종류 체크
			if(!discount.productType.isEmpty()) // 이벤트 상품종류조건이 지정되어 있을경우
			{
				boolean enableType = false;

				if(discount.productType.contains("^")) // 이벤트 상품종류조건이 여러개 선언되어 있을경우
				{
					// Example: "A^B" splits into {"A","B"}. Java's split drops trailing empty
					// strings, so "A^" gives just {"A"}.
					String[] typeArray = discount.productType.split("\\^");

					for(String type : typeArray)
					{
						if(type.equals(cartInfo.getBookType(this)))
						{
							enableType = true;
							break;
						}
					}
				}
				else // 이벤트 상품종류조건이 하나만 설정되어 있을경우
				{
					if(discount.productType.equals(cartInfo.getBookType(this)))
						enableType = true;
				}

				if(enableType)
					possibleEventCnt++;
				else
					continue;
			}
			else // 이벤트 상품종류조건이 공백일경우 모든 종류에서 사용가능 설정
			{
				possibleEventCnt++;
			}


			// 딜리버 이벤트 판형 체크
			if(!discount.size.isEmpty()) // 이벤트 판형이 지정되어 있을경우
			{
				if(discount.size.equals(cartInfo.getSizeOfProduct(dbAdapter, this)))
				{
					possibleEventCnt++;
				}
				else
					continue;
			}
			else // 이벤트 판형이 공백일경우 모든 판형에서 사용가능 설정
			{
				possibleEventCnt++;
			}

			// 딜리버 이벤트 커버 체크
			if(!discount.cover.isEmpty()) // 이벤트 커버가 지정되어 있을경우
			{
				if(discount.cover.equals(cartInfo.getCoverOfProduct(dbAdapter)))
				{
					possibleEventCnt++;
				}
				else
					continue;
			}
			else // 이벤트 커버가 공백일경우 모든 커버에서 사용가능 설정
			{
				possibleEventCnt++;
			}


			// The three fields are written only here. A false return keeps whatever an earlier
			// match stored.
			if(possibleEventCnt == 3)
			{
				settlementDeliveryPrice = "3000";
				// Holds the event's own conditions plus the price, so empty conditions stay empty:
				// type "A^B", size "" and cover "C" give "A^B^^C^3000". The type part can itself
				// contain ^, so splitting this string by ^ does not give fixed positions.
				settlementDeliveryInfo = discount.productType + "^" + discount.size + "^" + discount.cover + "^" + settlementDeliveryPrice;
				appliedDeliveryEvent = discount;

				return true;
			}

		}

		return false;
	}


	// 현재 포토북(상품성질, 판형, 무선)에 적용중인 할인 or 캐시백이벤트 찾기
	PhotoBookDiscountEventInfo getPhotoBookDiscountEventInfo(PhotoBookInfo photoBook)
	{
		// Returned when nothing matches, so callers always get a non-null result.
		PhotoBookDiscountEventInfo discount = new PhotoBookDiscountEventInfo();
		// Stays a fresh DesignInfo when no design matches, and the event lists below are then read
		// from it.
		DesignInfo currentDesignInfo = new DesignInfo();

		// 현재 포토북의 표지종류(컨텐츠)를 이용해 해당 포토북의 커버안에 있는 이벤트를 찾을수 있도록 design정보 가져오기
		for(int i=0; i<mDesignByCategory.size(); i++)
		{
			ArrayList<DesignInfo> subDesign = mDesignByCategory.get(i);
			// There is no break, so if several designs share the same book_content, the last one
			// in category order is used.
			for(int j=0; j<subDesign.size(); j++)
			{
				DesignInfo design = subDesign.get(j);
				if(design.book_content.equals(photoBook.m_sDesign_BookContent))
					currentDesignInfo = design;
			}

		}

		// 1. 포토북전용할인 캐쉬백 찾기
		for(int i = 0; i < currentDesignInfo.categoryDiscountEventList.size(); i++)
		{
			// Category events are checked before the general list below, and the first match in
			// either list is returned.
			PhotoBookDiscountEventInfo categoryDiscount = currentDesignInfo.categoryDiscountEventList.get(i);

			if(isMatch(categoryDiscount, photoBook.m_nProductType))
				return categoryDiscount;
		}

		// 2. 포토앨범전용할인 캐시백 찾기
		for(int i = 0; i < currentDesignInfo.discountEventList.size(); i++)
		{
			PhotoBookDiscountEventInfo photoAlbumEvent = currentDesignInfo.discountEventList.get(i);

			if(isMatch(photoAlbumEvent, photoBook.m_nProductType))
				return photoAlbumEvent;
		}


		return discount;
	}

	// 포토북또는 포토앨범의 이벤트 정보와 실제 이벤트가 적용될 책의(포토북/포토앨범)의 상품타입과 비교
	public boolean isMatch(PhotoBookDiscountEventInfo bookEvent, int cartProductType)
	{
		boolean isMatch = false;
		int cnt = 0;

		// Cover and size come from the cart product type code, not from the book itself.
		String productCover = GlobalFunction.getPhotoBookType(cartProductType);
		String productSize = GlobalFunction.getPhotoBookSize(cartProductType);

		// An empty cover or size in the event acts as a wildcard. Both checks must pass for a
		// match.
		if(bookEvent.cover.isEmpty() || bookEvent.cover.equals(productCover))
			cnt++;
		if(bookEvent.size.isEmpty() || bookEvent.size.equals(productSize))
			cnt++;

		if(cnt == 2)
			isMatch = true;

		return isMatch;
	}

	private void gotoEdit(CartInfo cartInfo) {
		// Stays null for a type with no branch, or for a type 5 item whose product kind is not 0
		// to 4. In that case nothing starts and the cart stays open.
		Intent nextIntent = null;
		// Opened here and closed once at the end. Every branch reads from it before that close.
		DbAdapter db = new DbAdapter(this);
		db.open();
		if(cartInfo.type == 0)	// PRINT MODE
		{
			nextIntent = new Intent(this, PrintSettingActivity.class);
			// PrintSettingActivity receives the cart item through this static field, not through
			// an extra.
			PrintSettingActivity.cartInfo = cartInfo;
			// The selection is rebuilt from scratch. Photos whose file no longer exists are left
			// out, so a deleted file drops out of the selection.
			GalleryContents.selectedThumbIds.clear();
			for(PrintPhoto printPhoto : cartInfo.photoList) {
				File file = new File(printPhoto.m_strFullPath);
				if(FileManager.isFileExist(file)) {
					GalleryContents.selectedThumbIds.add(Long.valueOf(printPhoto.m_lThumbnailId));
				}
			}
		}
		else if(cartInfo.type == 12)
		{
			// Book-based types look up by photobookidx, while item-based types use idx.
			PhotoBookInfo pPhotoBookInfo = db.getNewPhotoBookInfo(cartInfo.photobookidx);
			nextIntent = new Intent(this, PhotoBookMakeProductActivity.class);
			PhotoBookMakeProductActivity.mCurPhotoBook = pPhotoBookInfo;
		}
		else if(cartInfo.type == 9)
		{
			NewCalendarInfo pCalendarInfo = db.getNewCalendarInfo(cartInfo.photobookidx);
			nextIntent = new Intent(this, CalendarDesignUpdateActivity.class);
			nextIntent.putExtra("Calendar", pCalendarInfo);
		}
		else if(cartInfo.type == 10)
		{
			DicaBookInfo pDicaBookInfo = db.getDicaBookInfo(cartInfo.photobookidx);

			// The simple and pro checks come first, so m_nVersion == 1 routes to the old editor
			// only for other product types.
			if(GlobalFunction.isSimpleBook(pDicaBookInfo.m_nProductType)) // 스케치북 분기
				nextIntent = new Intent(this, DicaBookMakeProductActivity.class);
			else if(GlobalFunction.isProBook(pDicaBookInfo.m_nProductType))
				nextIntent = new Intent(this, fenralix.app.dicabook.probook.DicaBookMakeProductActivity.class);
			else if(pDicaBookInfo.m_nVersion == 1) // 구버전 다이어리북(구버전에서 주문된 상태값으로 분기해야 하기 때문)
				nextIntent = new Intent(this, fenralix.app.olddicabook.DicaBookMakeProductActivity.class);
			else
			{
				nextIntent = new Intent(this, fenralix.app.dicabook.DicaBookMakeProductActivity.class);
			}

			nextIntent.putExtra("DicaBook", pDicaBookInfo);
		}
		else if(cartInfo.type == 11)
		{
			KidsBookInfo pKidsBookInfo = db.getKidsBookInfo(cartInfo.photobookidx);
			nextIntent = new Intent(this, KidsBookMakeProductActivity.class);
			nextIntent.putExtra("KIDSBOOK", pKidsBookInfo);
		}
		else if(cartInfo.type == 13)
		{
			NewPhotoFrameInfo pPhotoFrameInfo = db.getPhotoFrameCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, PhotoFrameMakeProductActivity.class);

			nextIntent.putExtra("PhotoFrame", pPhotoFrameInfo);
		}
		else if(cartInfo.type == 20) // 캔버스프린트
		{
			CanvasFrameInfo mCanvasFrameInfo = db.getCanvasFrameCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, CanvasFrameMakeProductActivity.class);
			nextIntent.putExtra("CanvasFrame", mCanvasFrameInfo);
		}
		else if(cartInfo.type == 2) // 디자인 액자
		{

			Long idx = cartInfo.idx;
			int b_id = cartInfo.m_nPrintSize;
			int fl_id = cartInfo.m_nPaperType;
			nextIntent = new Intent(this, PhotoFrameSelectActivity.class);
			nextIntent.putExtra("cartidx", idx);
			nextIntent.putExtra("flid", fl_id);
			nextIntent.putExtra("frameid", b_id);

		}
		else if(cartInfo.type == 3) // 스마트폰케이스
		{

			nextIntent = new Intent(this, PhoneCasePhotoSettingActivity.class);
			nextIntent.putExtra("cartidx", cartInfo.idx);
			nextIntent.putExtra("phoneSize", cartInfo.m_phoneSize);
			nextIntent.putExtra("caseId", cartInfo.m_caseId);
			nextIntent.putExtra("caseType", cartInfo.m_caseType);

		}
		else if(cartInfo.type == 5) // 실물 프린트 사진
		{
			PrintProductCartInfo bookCart = db.getPrintProductCartInfo(cartInfo.idx);

			// Field-by-field copies go into the extras instead of the objects loaded from the
			// database.
			PrintProductXmlInfo xmlInfo = new PrintProductXmlInfo();

			xmlInfo.setCategoryNo(bookCart.xmlInfo.getCategoryNo());
			xmlInfo.setId(bookCart.xmlInfo.getId());
			xmlInfo.setName(bookCart.xmlInfo.getName());
			xmlInfo.setXml(bookCart.xmlInfo.getXml());
			xmlInfo.setPath(bookCart.xmlInfo.getPath());
			xmlInfo.setBook_size(bookCart.xmlInfo.getBook_size());
			xmlInfo.setBook_type(bookCart.xmlInfo.getBook_type());

			PrintProductFrameXmlInfo xmlFrameInfo = new PrintProductFrameXmlInfo();

			xmlFrameInfo.setId(bookCart.xmlFrameInfo.getId());
			xmlFrameInfo.setName(bookCart.xmlFrameInfo.getName());
			xmlFrameInfo.setImg(bookCart.xmlFrameInfo.getImg());
			xmlFrameInfo.setPrice(bookCart.xmlFrameInfo.getPrice());

			// Kinds 0 to 3 share the same five extras. Kind 4 uses key_param4 as a Boolean flag
			// and moves paper type and brightness to key_param6 and key_param7.
			if(bookCart.m_nProductKind == 0)
			{
				nextIntent = new Intent(this, PhotoSettingActivity.class);
				nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
				nextIntent.putExtra("key_param2", Integer.valueOf(bookCart.m_nProductType));
				nextIntent.putExtra("key_param3", xmlInfo);
				nextIntent.putExtra("key_param4", Integer.valueOf(bookCart.m_nPaperType));
				nextIntent.putExtra("key_param5", Integer.valueOf(bookCart.m_nBrightStatus));
			}
			else if(bookCart.m_nProductKind == 1)
			{
				nextIntent = new Intent(this, fenralix.app.photoprint.wallet.PhotoSettingActivity.class);
				nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
				nextIntent.putExtra("key_param2", Integer.valueOf(bookCart.m_nProductType));
				nextIntent.putExtra("key_param3", xmlInfo);
				nextIntent.putExtra("key_param4", Integer.valueOf(bookCart.m_nPaperType));
				nextIntent.putExtra("key_param5", Integer.valueOf(bookCart.m_nBrightStatus));
			}
			else if(bookCart.m_nProductKind == 2)
			{
				nextIntent = new Intent(this, fenralix.app.photoprint.polaroid.PhotoSettingActivity.class);
				nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
				nextIntent.putExtra("key_param2", Integer.valueOf(bookCart.m_nProductType));
				nextIntent.putExtra("key_param3", xmlInfo);
				nextIntent.putExtra("key_param4", Integer.valueOf(bookCart.m_nPaperType));
				nextIntent.putExtra("key_param5", Integer.valueOf(bookCart.m_nBrightStatus));
			}
			else if(bookCart.m_nProductKind == 3)
			{
				nextIntent = new Intent(this, fenralix.app.photoprint.square.PhotoSettingActivity.class);
				nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
				nextIntent.putExtra("key_param2", Integer.valueOf(bookCart.m_nProductType));
				nextIntent.putExtra("key_param3", xmlInfo);
				nextIntent.putExtra("key_param4", Integer.valueOf(bookCart.m_nPaperType));
				nextIntent.putExtra("key_param5", Integer.valueOf(bookCart.m_nBrightStatus));
			}
			else if(bookCart.m_nProductKind == 4)
			{
				nextIntent = new Intent(this, fenralix.app.photoprint.partition.PhotoSettingActivity.class);
				nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
				nextIntent.putExtra("key_param2", Integer.valueOf(bookCart.m_nProductType));
				nextIntent.putExtra("key_param3", xmlInfo);
				// The frame design is sent only when both its id and its image are non-empty.
				if(!bookCart.xmlFrameInfo.getId().equals("") && !bookCart.xmlFrameInfo.getImg().equals("")) {
					nextIntent.putExtra("key_param4", Boolean.valueOf(true));
					nextIntent.putExtra("key_param5", xmlFrameInfo);
				} else {
					nextIntent.putExtra("key_param4", Boolean.valueOf(false));
				}

				nextIntent.putExtra("key_param6", Integer.valueOf(bookCart.m_nPaperType));
				nextIntent.putExtra("key_param7", Integer.valueOf(bookCart.m_nBrightStatus));
			}
		}
		else if(cartInfo.type == 6) // 메탈프레임
		{
			MetalFrameCartInfo cartInfo2 = db.getMetalFrameCartInfo(cartInfo.idx);

			MetalFrameXmlInfo xmlInfo = new MetalFrameXmlInfo();

			xmlInfo.id = cartInfo2.xmlInfo.id;
			xmlInfo.name = cartInfo2.xmlInfo.name;
			xmlInfo.xml = cartInfo2.xmlInfo.xml;
			xmlInfo.path = cartInfo2.xmlInfo.path;
			xmlInfo.type = cartInfo2.xmlInfo.type;

			nextIntent = new Intent(this, MetalFramePhotoSettingActivity.class);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
			nextIntent.putExtra("SEL_SIZE", xmlInfo.type);
			nextIntent.putExtra("SEL_DESIGN", xmlInfo);
		}
		else if(cartInfo.type == 7) // 포토팩
		{
			PhotoPackCartInfo cartInfo2 = db.getPhotoPackCartInfo(cartInfo.idx);

			nextIntent = new Intent(this, PhotoPackPhotoSettingActivity.class);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
			nextIntent.putExtra("SEL_COVER", cartInfo2.coverType);
			nextIntent.putExtra("SEL_SIZE", cartInfo2.sizeType);
		}
		else if(cartInfo.type == 17) // 포토팩
		{
			// Type 17 opens the same editor with the same extras as type 7.
			PhotoPackCartInfo cartInfo2 = db.getPhotoPackCartInfo(cartInfo.idx);

			nextIntent = new Intent(this, PhotoPackPhotoSettingActivity.class);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
			nextIntent.putExtra("SEL_COVER", cartInfo2.coverType);
			nextIntent.putExtra("SEL_SIZE", cartInfo2.sizeType);
		}
		else if(cartInfo.type == 8) // 인스타그램전용
		{
			InstagramBook instagramBook = db.getInstagramBookInfo(cartInfo.photobookidx);
			nextIntent = new Intent(this, InstagramBookCoverActivity.class);
			nextIntent.putExtra("instagrambook", instagramBook);
		}
		else if(cartInfo.type == 14) // 엑스배너
		{
			XbannerPhotoInfo cartInfo2 = db.getXbannerCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, XbannerEditActivity.class);
			nextIntent.putExtra("Xbanner", cartInfo2);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
		}
		else if(cartInfo.type == 19) // 4컷인화
		{
			FourCutInfo fourCutInfo = db.getFourCutCartInfo(cartInfo.idx, this);
			nextIntent = new Intent(this, FourCutPhotoSettingActivity.class);
			nextIntent.putExtra("FourCut", fourCutInfo);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
		}
		else if(cartInfo.type == 16) // 머그컵 커스텀
		{
			// Cleared on the in-memory cart item before the editor opens. Types 15 and 22 do the
			// same.
			cartInfo.m_nCantUpload = 0;

			MugCupInfo cartInfo2 = db.getMugCupCartInfo(cartInfo.idx, this);
			nextIntent = new Intent(this, MugCupEditActivity.class);
			nextIntent.putExtra("MugCup", cartInfo2);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
		}
		else if(cartInfo.type == 15) // 포토버튼
		{
			cartInfo.m_nCantUpload = 0;

			PhotoBtnPhotoInfo cartInfo2 = db.getPhotoBtnCartInfo(cartInfo.idx, this);
			nextIntent = new Intent(this, PhotoBtnEditActivity.class);
			nextIntent.putExtra("photoBtn", cartInfo2);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
		}

		else if(cartInfo.type == 18) // 스마트출력북
		{
			OutputInfo pOutputInfo = db.getOutputInfo(cartInfo.photobookidx);

			// 디자인아이디 상품은 별도 엑티비티로 분기
			if(pOutputInfo.m_nProductType == 22)
			{
				nextIntent = new Intent(this, DesignIdMakeProductActivity.class);
			}
			else
			{
				nextIntent = new Intent(this, OutputMakeProductActivity.class);
			}

			nextIntent.putExtra("Output", pOutputInfo);
		}
		else if(cartInfo.type == 21) // 토이스티커
		{
			StickerProductInfo stickerInfo = db.getStickerInfo(cartInfo.photobookidx);

			// Product type 13 opens the magnet editor. Either editor gets the sticker both through
			// its static field and as an extra.
			if(stickerInfo.m_nProductType == 13) {
				nextIntent = new Intent(this, MagnetMakeProductActivity.class);
				MagnetMakeProductActivity.mCurSticker = stickerInfo;
			} else {
				nextIntent = new Intent(this, StickerMakeProductActivity.class);
				StickerMakeProductActivity.mCurSticker = stickerInfo;
			}
			nextIntent.putExtra("Sticker", stickerInfo);
		}
		else if(cartInfo.type == 22) // 텀블러 커스텀
		{
			cartInfo.m_nCantUpload = 0;

			TumblerInfo cartInfo2 = db.getTumblerCartInfo(cartInfo.idx, this);
			nextIntent = new Intent(this, TumblerEditActivity.class);
			nextIntent.putExtra("tumbler", cartInfo2);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
		}
		else if(cartInfo.type == 23) // 대형출력
		{
			BigPrintInfo cartInfo2 = db.getBigPrintCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, BigPrintMakeProductActivity.class);
			nextIntent.putExtra("BigPrint", cartInfo2);
		}
		else if(cartInfo.type == 24) // 알루미늄 액자
		{
			AluminumFrameInfo cartInfo2 = db.getAluminumCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, AluminumEditActivity.class);
			nextIntent.putExtra("AluminumFrame", cartInfo2);
		}
		else if(cartInfo.type == 29) // 마스크팩
		{
			MaskInfo maskInfo = db.getMaskCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, MaskEditActivity.class);
			nextIntent.putExtra("maskinfo", maskInfo);
		}
		else if(cartInfo.type == 28) // 대각사진
		{
			DiagonalFrameInfo aluminumFrameInfo = db.getDiagonalCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, DiagonalEditActivity.class);
			nextIntent.putExtra("DiagonalFrame", aluminumFrameInfo);
		}
		else if(cartInfo.type == 25) // 투명포토카드
		{
			TransPhotoCard card = db.getTransPhotoCard(cartInfo.photobookidx);
			nextIntent = new Intent(this, CardMakeProductActivity.class);
			nextIntent.putExtra("card", card);
			// As with type 21, the card is handed over both as an extra and through the static
			// field.
			CardMakeProductActivity.transPhotoCard = card;

		}
		else if(cartInfo.type == 26) // 포토카드
		{
			PhotoCard card = db.getPhotoCard(cartInfo.photobookidx);
			nextIntent = new Intent(this, PhotoCardMakeProductActivity.class);
			nextIntent.putExtra("card", card);
		}
		else if(cartInfo.type == 27) // 이름스티커
		{
			NameStickerTemplate template = db.getNameSticker(cartInfo.photobookidx);
			nextIntent = new Intent(this, NameStickerEditActivity.class);
			nextIntent.putExtra("namestickertemplate", template);
		}
		else if(cartInfo.type == 30) // 롱스티커
		{
			LongStickerProductInfo longSticker = db.getLongSticker(cartInfo.photobookidx);
			nextIntent = new Intent(this, LongStickerMakeProductActivity.class);
			nextIntent.putExtra("LongSticker", longSticker);
		}
		else if(cartInfo.type == 36)
		{
			// m_caseId must hold at least four ^-separated fields, or the indexing below throws.
			// Field 0 is not used.
			String[] cartArray = cartInfo.m_caseId.split("\\^"); // [1:주문번호^2:업데이트서버^3:상품코드]


			nextIntent = new Intent(this, MainHomeActivity.class);

			// The argument order differs from the field order: book_type takes field 3,
			// book_order_no takes field 1, and book_server takes field 2.
			nextIntent.putExtra("LoadingUrl", String.format(
					"https://app.printshop.example/service_s7/pcms/app.process.asp?mode=update&book_type=%s&book_order_no=%s&book_server=%s"
					,cartArray[3], cartArray[1], cartArray[2])
			);
			nextIntent.putExtra("fromcart", true);

			overridePendingTransition(0, 0);
		}

		if(null != nextIntent)
		{
			// The same flag is set under three key spellings. Removing one can drop it for a
			// target that reads that spelling.
			nextIntent.putExtra("fromcart", true);
			nextIntent.putExtra("FromCart", true);
			nextIntent.putExtra("From_Cart", true);


			startActivity(nextIntent);
			// The cart finishes after launching, so going back from the editor does not return to
			// this cart instance.
			finish();

			// Called right after startActivity so the switch has no animation.
			overridePendingTransition(0, 0);
		}
		// Also reached when nothing was started.
		db.close();
	}

}
