package fenralix.app.dicabook.probook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgProBookCoverChange extends Dialog {

    LinearLayout layoutLeather, layoutList, layoutTooling;
    TextView txtCoverColor;

    //다이얼로그로 전달되는 값
    public String mSelectedCode = "";
    public String mSelectedCompose = "";
    public String mSelectedName = "";
    public String mSelectedCopperOption = "";
    public String mSelectedCopperImage = "";
    public String mSelectedXmlThumb = "";
    public String mSelectedXml = "";
    public int mSelectedType;

    public LeatherCover mLeatherCoverInfo = new LeatherCover();
    public ArrayList<LeatherCover.Copperplate_Info> mAryCopperplate_Info = new ArrayList<>();
    public ArrayList<LeatherCover.Copperplate_position> mAryCopperplate_Pos = new ArrayList<>();
    public ArrayList<LeatherCover.Tooling_Info> mAryTooling_Info = new ArrayList<>();
    public ArrayList<LeatherCover.Tooling_Info> aryTooling_Info = new ArrayList<>();
    ArrayList<CoverQuality> mAryCoverQuality = new ArrayList<>();

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions options;
    Context mContext;
    public DicaBookPageTemplate mCurPageTemplate;

    public int m_nSelBackColor = 0;  //배경 color
    public int m_nSelCopperType = 0;  //동판 타입
    public int m_nSelCopperPos = 0; //동판 위치
    public int m_nSelCopperTooling = 0; //동판에 따른 toolingt 선택

    public String mSelCopperOption = "";
    public String mSelCopperPos = "";
    public String mSelCopperTooling = "";
    public String mSelCopperColor = "";
    public String mSelCopperWidth = "";
    public String mSelCopperHeight = "";

    public Boolean dirty = false;

    public DlgProBookCoverChange(Context context, DicaBookPageTemplate pageTemplate) {
        super(context);
        mContext = context;
        mCurPageTemplate = pageTemplate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_leather_cover_change);
        setCanceledOnTouchOutside(true);

        layoutLeather = (LinearLayout) findViewById(R.id.layoutLeathers);
        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutTooling = (LinearLayout) findViewById(R.id.layoutTooling);
        txtCoverColor = (TextView) findViewById(R.id.txtCoverColor);

        //동판 위치 바꾸기
        View btnChangeCopperPos = findViewById(R.id.btnChangeCopperPos);
        btnChangeCopperPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_nSelCopperPos == 0) {
                    m_nSelCopperPos = 1;
                } else {
                    m_nSelCopperPos = 0;
                }
                refreshView();
            }
        });
        //적용버튼
        View btn_apply = findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirty = true;

                mSelCopperColor = mLeatherCoverInfo.cover_infos.get(m_nSelBackColor).color_option;
                mSelCopperPos = mAryCopperplate_Pos.get(m_nSelCopperPos).position;
                mSelCopperOption = mAryCopperplate_Info.get(m_nSelCopperType).copper_option;
                mSelCopperTooling = aryTooling_Info.get(m_nSelCopperTooling).option;

                mSelectedType = Integer.parseInt(mLeatherCoverInfo.cover_infos.get(m_nSelBackColor).color_option);
                mSelectedCode = mLeatherCoverInfo.cover_infos.get(m_nSelBackColor).code;
                mSelectedCompose = mLeatherCoverInfo.cover_infos.get(m_nSelBackColor).compose;
                mSelectedName = mLeatherCoverInfo.cover_infos.get(m_nSelBackColor).name;

                mSelCopperWidth = mAryCopperplate_Info.get(m_nSelCopperType).mWidth;
                mSelCopperHeight = mAryCopperplate_Info.get(m_nSelCopperType).mHeight;


                dismiss();
            }
        });
        //닫기 UI
        View btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirty = false;
                dismiss();
            }
        });

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.stub)
                .showImageForEmptyUri(R.drawable.no_image_camera)
                .showImageOnFail(R.drawable.no_image_camera)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();

        //리스트 얻어 오기
        new getCoverList().execute();
    }
    public CoverQuality getCoverQuality(String strQuality_option) {

        for (CoverQuality cover : mAryCoverQuality) {
            if (cover.quality_option.equals(strQuality_option))
                return cover;
        }
        return null;
    }
    private class getCoverList extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mloadingImageHandler.sendEmptyMessage(0);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mGetWidHandler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(Void... params) {

            DicaBookDesignServerXML dicaDesign = new DicaBookDesignServerXML(mContext, mCurPageTemplate.mProductType);
            mLeatherCoverInfo = dicaDesign.mLeatherCoverInfo;
            mAryCopperplate_Info = dicaDesign.mAryCopperplate_Info;
            mAryCopperplate_Pos = dicaDesign.mAryCopperplate_Pos;
            mAryTooling_Info = dicaDesign.mAryTooling_Info;
            mAryCoverQuality = dicaDesign.mAyrCoverQuality;

            for (int i = 0; i < mAryCopperplate_Info.size(); i++) {
                LeatherCover.Copperplate_Info simg = mAryCopperplate_Info.get(i);
                if (mSelCopperOption.equals(simg.copper_option))
                    m_nSelCopperType = i;
            }


            return null;
        }
    }

    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            mShowGridView.sendEmptyMessage(0);
            return true;
        }
    });

    private final Handler mShowGridView = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                mShowGridView.sendEmptyMessage(1);
            } else if (msg.what == 1) {
                initView();
            }else if(msg.what==2)
            {
                findViewById(R.id.imgLoading).setVisibility(View.GONE);
                mloadingImageHandler.removeMessages(0);
            }
            return true;
        }
    });

    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback()
    {
        String strLoading = "프로포토북 커버정보를 불러오는 중입니다 ";
        @Override
        public boolean handleMessage(Message msg)
        {
            mShowGridView.sendEmptyMessage(2);
            return false;
        }
    });

    private void initView() { //top리스트

        //로딩 이미지 애니메이션 중지
        mShowLoadingNumber.sendEmptyMessage(0);
        //상단 색상 정보 만들기
        layoutLeather.removeAllViews();
        for (int i = 0; i < mLeatherCoverInfo.cover_infos.size(); i++) {
            LeatherCover.Cover_Info sCover_Info = mLeatherCoverInfo.cover_infos.get(i);

            View convertView = new View(mContext);
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.probook_leather_items, null);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvColorName);
            tvName.setVisibility(View.GONE);
            ImageView imgLeather = (ImageView) convertView.findViewById(R.id.imgLeather);

            ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) imgLeather.getLayoutParams();
            params.width = GlobalFunction.dip2px(mContext, 35);
            params.height = GlobalFunction.dip2px(mContext, 35);
            imgLeather.setLayoutParams(params);

            tvName.setVisibility(View.GONE);

            if (i == m_nSelBackColor) {
                imageLoader.displayImage(sCover_Info.btn_on, (ImageView) convertView.findViewById(R.id.imgLeather), options);
                String strQuality_option = "";
                if(getCoverQuality(sCover_Info.quality_option)!=null)
                    strQuality_option = getCoverQuality(sCover_Info.quality_option).name+"커버";
                else
                    strQuality_option = "레더커버";
                txtCoverColor.setText(sCover_Info.name + " / " +strQuality_option);
            } else {
                imageLoader.displayImage(sCover_Info.btn_off, (ImageView) convertView.findViewById(R.id.imgLeather), options);
            }

            final ViewGroup colorlist = layoutLeather;
            final int iSelected = i;
            convertView.setTag(i);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int iBackColorSelected = (int) v.getTag();
                    if (m_nSelBackColor == iBackColorSelected)
                        return;

                    m_nSelBackColor = iBackColorSelected;
                    LeatherCover.Cover_Info sCover_Info = mLeatherCoverInfo.cover_infos.get(iBackColorSelected);

                    String strQuality_option = "";
                    if(getCoverQuality(sCover_Info.quality_option)!=null)
                        strQuality_option = getCoverQuality(sCover_Info.quality_option).name+"커버";
                    else
                        strQuality_option = "레더커버";

                    txtCoverColor.setText(sCover_Info.name + " / "+strQuality_option);
                    imageLoader.displayImage(sCover_Info.btn_on, (ImageView) v.findViewById(R.id.imgLeather), options);

                    int iLeatherCount = colorlist.getChildCount();

                    for (int i = 0; i < iLeatherCount; i++) {
                        if (iSelected == i)
                            continue;

                        View lLeatherColor = colorlist.getChildAt(i);
                        LeatherCover.Cover_Info sCover_Info2 = mLeatherCoverInfo.cover_infos.get(i);
                        imageLoader.displayImage(sCover_Info2.btn_off, (ImageView) lLeatherColor.findViewById(R.id.imgLeather), options);
                    }

                    setLayoutTooling(true);
                    refreshView();
                }
            });

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(GlobalFunction.dip2px(mContext, 35), GlobalFunction.dip2px(mContext, 35));
            layoutLeather.addView(convertView, lp);
        }

        layoutList.removeAllViews();
        setLayoutTooling(false);
        LinearLayout ll = null;
        for (int i = 0; i < mAryCopperplate_Info.size(); i++) {
            LeatherCover.Copperplate_Info sCopperplate_Info = mAryCopperplate_Info.get(i);
            if (i % 2 == 0) {
                ll = new LinearLayout(mContext);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                layoutList.addView(ll);
            }

            String filePath = Utils.getFileNameWithExtFromUrl(sCopperplate_Info.btn_on);
            ImageView thumb = new ImageView(mContext);
            if (i == m_nSelCopperType)
                filePath = Utils.getFileNameWithExtFromUrl(sCopperplate_Info.btn_on);

            thumb.setScaleType(ScaleType.FIT_XY);
            Bitmap bit = BitmapFactory.decodeFile(GlobalConst.DICABOOK_DECO_PATH + filePath);

            if (bit != null) {
                thumb.setImageBitmap(bit);
            } else {
                thumb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
            }

            final ViewGroup colorlist = layoutList;
            thumb.setTag(R.string.KEY_PARAM_1, i);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedTag = (int) v.getTag(R.string.KEY_PARAM_1);
                    m_nSelCopperType = selectedTag;

                    mSelectedCopperOption = mAryCopperplate_Info.get(selectedTag).copper_option;
                    mSelectedCopperImage = mAryCopperplate_Info.get(selectedTag).img;

                    if (mSelectedCopperOption.equals("99")){
                        //나만의 동판 선택시
                        //Alert Dialog
                        AlertDialog detailtext = new AlertDialog.Builder(mContext).create();
                        detailtext.setTitle("나만의 동판 안내");
                        detailtext.setMessage("·직접 디자인 하신 동판으로 제작 할수 있습니다.\n·나만의 동판은 아웃라인 처리된 AI 파일로만 제작이 가능합니다.\u000B(동판 디자인 작업 불가 / 사이즈가 작거나 복잡한 디자인 제한)\n·동판은 가로 기준 8~10cm 크기에 약 8만원의 비용이 추가되며,\u000B제작기간이 2~3일 정도 추가 소요됩니다.\n·동판 크기 등 자세한 내용은 주문 후 고객센터로 문의해 주세요.");
                        detailtext.setButton(AlertDialog.BUTTON_NEUTRAL, "확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        detailtext.show();
                    }


                    final ImageView iv = (ImageView) v;

                    String selFilePath = Utils.getFileNameWithExtFromUrl(mAryCopperplate_Info.get(m_nSelCopperType).btn_on);
                    Bitmap selBit = BitmapFactory.decodeFile(GlobalConst.DICABOOK_DECO_PATH + selFilePath);
                    if (selBit != null) {
                        iv.setImageBitmap(selBit);
                        GradientDrawable background = new GradientDrawable();
                        background.setColor(Color.WHITE);
                        background.setStroke(2, 0xFF222450);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            iv.setBackgroundDrawable(background);
                        } else {
                            iv.setBackground(background);
                        }

                    } else {
                        iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
                        GradientDrawable background = new GradientDrawable();
                        background.setColor(Color.WHITE);
                        background.setStroke(2, 0xFF222450);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            iv.setBackgroundDrawable(background);
                        } else {
                            iv.setBackground(background);
                        }
                    }

                    int idx = 0;
                    for (int k = 0; k < colorlist.getChildCount(); k++) {
                        LinearLayout ll = (LinearLayout) colorlist.getChildAt(k);

                        for (int j = 0; j < ll.getChildCount(); j++) {
                            if (idx == m_nSelCopperType) { //찾음
                            } else { //미선택 뷰로 표시
                                final ImageView childIv = (ImageView) ll.getChildAt(j);

                                String filePath = Utils.getFileNameWithExtFromUrl(mAryCopperplate_Info.get(idx).btn_on);
                                Bitmap bit = BitmapFactory.decodeFile(GlobalConst.DICABOOK_DECO_PATH + filePath);

                                if (bit != null) {
                                    childIv.setImageBitmap(bit);
                                    GradientDrawable background = new GradientDrawable();
                                    background.setColor(Color.WHITE);
                                    background.setStroke(2, 0xFFbbbbbb);
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        childIv.setBackgroundDrawable(background);
                                    } else {
                                        childIv.setBackground(background);
                                    }
                                } else {
                                    childIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
                                    GradientDrawable background = new GradientDrawable();
                                    background.setColor(Color.WHITE);
                                    background.setStroke(2, 0xFFbbbbbb);
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        childIv.setBackgroundDrawable(background);
                                    } else {
                                        childIv.setBackground(background);
                                    }
                                }
                            }
                            idx++;
                        }

                    }
                    refreshView();
                }
            });
            TableRow.LayoutParams lp = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 105), GlobalFunction.dip2px(mContext, 71));
            lp.bottomMargin = GlobalFunction.dip2px(mContext, 10);
            lp.rightMargin = GlobalFunction.dip2px(mContext, 10);
            ll.addView(thumb, lp);
        }

        //셀 선택된 표시 표시
        int idx = 0;
        for (int k = 0; k < layoutList.getChildCount(); k++) {
            LinearLayout row = (LinearLayout) layoutList.getChildAt(k);

            for (int j = 0; j < row.getChildCount(); j++) {
                if (idx == m_nSelCopperType) { //찾음
                    ImageView iv = (ImageView) row.getChildAt(j);
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(Color.WHITE);
                    background.setStroke(2, 0xFF222450);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        iv.setBackgroundDrawable(background);
                    } else {
                        iv.setBackground(background);
                    }
                } else {
                    ImageView iv = (ImageView) row.getChildAt(j);
                    LeatherCover.Copperplate_Info simg = mAryCopperplate_Info.get(idx);
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(Color.WHITE);
                    background.setStroke(2, 0xFFbbbbbb);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        iv.setBackgroundDrawable(background);
                    } else {
                        iv.setBackground(background);
                    }
                }
                idx++;
            }
        }
        refreshView();
    }

    public void setLayoutTooling(Boolean bRefreshTooling) {
        LeatherCover.Cover_Info sCover_Info = mLeatherCoverInfo.cover_infos.get(m_nSelBackColor);
        String[] strTooling = sCover_Info.tooling.split("\\^");

        aryTooling_Info.clear();
        for (int j = 0; j < mAryTooling_Info.size(); j++) {
            for (int i = 0; i < strTooling.length; i++) {
                LeatherCover.Tooling_Info stoolinginfo = mAryTooling_Info.get(j);
                if (stoolinginfo.option.equals(strTooling[i])) {
                    aryTooling_Info.add(stoolinginfo);
                    if (bRefreshTooling) {
                        if (sCover_Info.default_tooling.equals(mAryTooling_Info.get(j).option)) {
                            m_nSelCopperTooling = aryTooling_Info.size() - 1;
                        }
                    } else {
                        if (mSelCopperTooling.equals(mAryTooling_Info.get(j).option)) {
                            m_nSelCopperTooling = aryTooling_Info.size() - 1;
                        }
                    }
                }
            }
        }

        layoutTooling.removeAllViews();

        for (int i = 0; i < aryTooling_Info.size(); i++) {
            LeatherCover.Tooling_Info sinfo = aryTooling_Info.get(i);

            View convertView = new View(mContext);
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.probook_leather_tooling_item, null);

            ((TextView) convertView.findViewById(R.id.txtToolingName)).setText(sinfo.name);

            // 선택 여부에 따라 체크박스 변경
            if (i == m_nSelCopperTooling) {
                ((ImageView) convertView.findViewById(R.id.chkTooling)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_on_cart));
                ((TextView) convertView.findViewById(R.id.txtToolingName)).setTextColor(Color.parseColor("#000000"));
            } else {
                ((ImageView) convertView.findViewById(R.id.chkTooling)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_off_cart));
                ((TextView) convertView.findViewById(R.id.txtToolingName)).setTextColor(Color.parseColor("#BBBBBB"));
            }

            final ViewGroup colorlist = layoutTooling;
            convertView.setTag(i);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    m_nSelCopperTooling = tag;
                    LeatherCover.Tooling_Info stooling = aryTooling_Info.get(tag);

                    ((ImageView) v.findViewById(R.id.chkTooling)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_on_cart));
                    ((TextView) v.findViewById(R.id.txtToolingName)).setTextColor(Color.parseColor("#000000"));


                    int iLeatherCount = colorlist.getChildCount();
                    for (int i = 0; i < iLeatherCount; i++) {
                        if (tag == i)
                            continue;

                        View lLeatherColor = colorlist.getChildAt(i);
                        ((ImageView) lLeatherColor.findViewById(R.id.chkTooling)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_off_cart));
                        ((TextView) lLeatherColor.findViewById(R.id.txtToolingName)).setTextColor(Color.parseColor("#bbbbbb"));

                    }
                    refreshView();
                }
            });

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(GlobalFunction.dip2px(mContext, 54), GlobalFunction.dip2px(mContext, 35));
            layoutTooling.addView(convertView, lp);
        }
    }

    public Bitmap combineImages(Bitmap bitmap_background, Bitmap bitmap_foreground) {
        Bitmap cs = null;
        int width, height = 0;
        width = bitmap_background.getWidth();
        height = bitmap_background.getHeight();

        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        comboImage.drawBitmap(bitmap_background, 0f, 0f, null);
        comboImage.drawBitmap(bitmap_foreground, 0f, 0f, null);
        return cs;
    }

    public void refreshView() {
        try {
            ImageView iv = (ImageView) findViewById(R.id.imgCover);
            iv.setScaleType(ScaleType.FIT_XY);
            String strImgName = Utils.getFileNameWithExtFromUrl(mLeatherCoverInfo.cover_infos.get(m_nSelBackColor).thumb);
            Bitmap backImg = BitmapFactory.decodeFile(GlobalConst.DICABOOK_BACKGROUND_PATH + strImgName);
            String path = String.format("stamp_%s_%s_%s.png",aryTooling_Info.get(m_nSelCopperTooling).option,mAryCopperplate_Info.get(m_nSelCopperType).copper_option,mAryCopperplate_Pos.get(m_nSelCopperPos).position);
            Bitmap frontImg = BitmapFactory.decodeFile(GlobalConst.DICABOOK_BACKGROUND_PATH + path);
            Bitmap image = combineImages(backImg, frontImg);
            iv.setImageBitmap(image);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    public Handler mloadingImageHandler = new Handler()
    {
        int imageIdx = 0;

        @Override
        public void handleMessage(Message msg)
        {
            imageIdx++;
            if(imageIdx == 5)
                imageIdx = 0;

            switch (imageIdx) {
                case 0:
                    ((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
                    break;
                case 1:
                    ((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
                    break;
                case 2:
                    ((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
                    break;
                case 3:
                    ((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
                    break;
                case 4:
                    ((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
                    break;
            }

            Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);

            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };
}
