package fenralix.app;

import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.igaworks.v2.core.application.AbxActivityHelper;
import com.igaworks.v2.core.application.AbxActivityLifecycleCallbacks;
import com.kakao.auth.KakaoSDK;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import fenralix.app.kakao.KakaoSDKAdapter;
import fenralix.app.kidsgom.KidsInfo;

/**
 * 어플리케이션의 이니셜라이징을 위한 클래스 또는 전역 변수의 접근이 필요하 액티비티에서 참조학 위한 전역 인스턴스 선언 클래스
 */
public class MainApplication extends MultiDexApplication {
    private static MainApplication mInstance;

    private static final String GA_PROPERTY_ID = "YOUR_GA_PROPERTY_ID";
    private static final int GA_DISPATCH_PERIOD = 30;
	private static final boolean GA_IS_DRY_RUN = false;
    private static final String TRACKING_PREF_KEY = "trackingPreference";

    // 아이들 정보 표시를 위한 임시 변수 선언
    private KidsInfo mKidsInfo = new KidsInfo();


    // 아이들 정보 표시를 위한 임시 변수 setter
    public void setKidsInfo(KidsInfo mKidsInfo) {
        // This replaces the shared object, and the getter returns this same reference rather than
        // a copy.
        this.mKidsInfo = mKidsInfo;
    }

    // 아이들 정보 표시를 위한 임시 변수 getter
    public KidsInfo getKidsInfo() {
        return mKidsInfo;
    }

	/**
	 * getter for the main application object
	 */
	public static MainApplication getFenralixApplication() {
		// mInstance is assigned only in onCreate, so calling this before the application has been
		// created throws instead of returning null.
		if (mInstance == null) {
			throw new IllegalStateException("this application does not inherit FenralixApplication");
		}
		return mInstance;
	}

	@Override
	public void onCreate() {
        super.onCreate();

		// This is set before the SDKs below are initialised, so code they reach can already call
		// getFenralixApplication.
		mInstance = this;

		// 이미지 로딩을 위한 이미지 로더 초기화
		initImageLoader(getApplicationContext());

        // 구글 애널리틱스 초기화
        initializeGa();

		// 카카오톡 API 초기화
		KakaoSDK.init(new KakaoSDKAdapter());

        AbxActivityHelper.initializeSdk(this, "YOUR_ABX_APP_KEY", "YOUR_ABX_SECRET_KEY");

        // registerActivityLifecycleCallbacks on Application exists from API 14, so on older
        // devices the callbacks are not registered.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new AbxActivityLifecycleCallbacks());
        }
	}

	/**
	 * Images are capped at 350x350 in memory and on disk. LIFO order loads the most recently
	 * requested image first, and the lowered thread priority keeps decoding behind UI work.
	 */
	public static void initImageLoader(Context context) {

		// Custom image loader configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(350, 350)
				.diskCacheExtraOptions(350, 350, null).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

    /**
     * Google Analytics initialization; currently does nothing.
     */
    private void initializeGa() {
}}
