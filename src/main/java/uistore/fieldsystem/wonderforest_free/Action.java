/*
 * Runs a live wallpaper that draws an animated forest scene on a 1024×1024 stage. The scene has
 * twinkling shine particles, nine candles that can be toggled, bells, lilies, a mushroom that
 * releases spores, two fairies that fly across at different depths, and sparkles that follow
 * touches. onCreateEngine returns an ActionEngine. In that engine, startAction builds the named
 * content tree once, and reStartAction applies preferences and subscription status and starts the
 * animations. roopAction runs per frame, but only after reStartAction has set mSettting_flag;
 * prefChangeAction clears that flag again. When the user is not subscribed, trialFunc posts a
 * notification and starts a check service, and a STATUS_CODE broadcast later loads a banner page
 * into a WebView held on the application object.
 */
package uistore.fieldsystem.wonderforest_free;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Random;

import jp.co.fieldsystem.analytics.MyAnalytics;
import jp.co.fieldsystem.analytics.MyAnalyticsWallpaper;
import jp.co.fieldsystem.billing.BillingPreferencesEdit;
import jp.co.fieldsystem.billing.CheckSubscriptionsStatus;
import jp.co.fieldsystem.livewallpaper_lib.MyContent;
import jp.co.fieldsystem.livewallpaper_lib.MyWallpaperService;

/**
 * Wallpaper service whose drawing, timing and touch handling all live in the inner ActionEngine.
 */
public class Action extends MyWallpaperService{
 	/** ストレッジ幅 */
	private static final int stageWidth = 1024;
	/** ストレッジ高さ */
	private static final int stageHeight = 1024;
	/** きらきらの量*/
	private static final int KNUM = 100;
	/** 胞子の数*/
	private static final int housiNum = 15;
	/** きらめきの粒の数*/
	private static final int tubuNum = 20;
	/**
	 * Number of lilies built in the startAction loop (lily0–lily3); it is also passed to
	 * setAllEasing. lily4 is built separately.
	 */
	private static final int esp = 4;
	/**
	 * Number of trailing sparkles per fairy, under both pkira0 and pkira1.
	 */
	private static final int pkiranum = 4; //ピクシー自身の（妖精のだよっ）
	

	/**
	 * Shared by all engines of this service; reloaded on every reStartAction.
	 */
	private static SharedPreferences sp;
	/** shared preferenceに登録する名前 */
	public static String SHARED_PREFS_NAME = "uistore.fieldsystem.wonderforest_free"; 
	
	//きらきらの座標
	public static final int[][] stpxy = {{440,214,464,277},{497,195,521,308},
		{594,163,648,273},{701,209,723,309},{689,133,721,193},
		{749,95,787,145},{830,48,939,195},{666,29,724,116},
		{543,96,591,144},{484,35,522,73},{298,180,340,278},
		{275,113,319,157},{213,54,302,101}};
	
	//蝋燭の炎の座標
	public static final int[][] fire_xy = {{9,-1},{17,6},{15,-5},{25,-1},{7,8},{19,-10},{14,-40},{13,1},{22,-3}};
	/**
	 * Per-candle flame scale and alpha, indexed by candle number 0–8. Candle loops hard-code 9, so
	 * each per-candle array needs at least nine entries.
	 */
	public static final float[] fire_sca = {0.3f,0.3f,0.5f,0.7f,1.0f,0.7f,1.0f,1.0f,1.0f};
	public static final int[] fire_al = {30,121,160,255,255,255,255,255,255};
	
	//蝋燭の当たり判定の座標とサイズ
	public static final int[][] htc_xy = {{482,405},{250,415},{357,421},{473,539},
		{217,562},{791,608},{292,750},{766,717},{525,784}};
	/**
	 * Width and height of each candle's touch box; these become the size of the h0–h8 containers.
	 */
	public static final int[][] htc_wh = {{37,37},{55,55},{61,90},{91,91},{79,184},{76,76},{108,108},{88,163},{108,187}};

	//蝋燭のぼかし画像の位置
	public static final int [][] h_xy = {{0,-4},{-16,-18},{-11,-16},{-7,-16},
		{-46,-20},{-16,-23},{-46,-70},{-44,-31},{-33,-35}};
	
	//蝋燭のぼかし画像のリソース番号
	public static final int[] h_id = {R.drawable.h0,R.drawable.h1,R.drawable.h2,
		R.drawable.h3,R.drawable.h4,R.drawable.h5,R.drawable.h6,R.drawable.h7,R.drawable.h8};
	//燭台の炎のリソース番号
	public static final int[] m_id = {R.drawable.m0001,R.drawable.m0002,R.drawable.m0003,R.drawable.m0004,R.drawable.m0005,R.drawable.m0006,R.drawable.m0007,R.drawable.m0008,R.drawable.m0009,R.drawable.m0010,R.drawable.m0011,R.drawable.m0012,R.drawable.m0013,R.drawable.m0014,R.drawable.m0015,R.drawable.m0016,R.drawable.m0017,R.drawable.m0018,R.drawable.m0019,R.drawable.m0020,R.drawable.m0021,R.drawable.m0022,R.drawable.m0023,R.drawable.m0024,R.drawable.m0025,R.drawable.m0026,R.drawable.m0027,R.drawable.m0028,R.drawable.m0029,R.drawable.m0030,R.drawable.m0031,R.drawable.m0032,R.drawable.m0033,R.drawable.m0034,R.drawable.m0035,R.drawable.m0036,R.drawable.m0037,R.drawable.m0038,R.drawable.m0039,R.drawable.m0040,R.drawable.m0041};
	//蝋燭の火を消すアニメーションのリソース番号
	public static final int[] k_id = {R.drawable.k0001,R.drawable.k0002,R.drawable.k0003,R.drawable.k0004,R.drawable.k0005,R.drawable.k0006,R.drawable.k0007,R.drawable.k0008,
		R.drawable.k0009,R.drawable.k0010,R.drawable.k0011,R.drawable.k0012,R.drawable.k0013,R.drawable.k0014,R.drawable.k0015,R.drawable.k0016,R.drawable.k0017,
		R.drawable.k0018,R.drawable.k0019,R.drawable.k0020,R.drawable.k0021};
	//リソースの妖精のリソース
	public static final int[] p_id ={R.drawable.p0001,R.drawable.p0002,R.drawable.p0003,R.drawable.p0004,
		R.drawable.p0005,R.drawable.p0006,R.drawable.p0007,R.drawable.p0008,R.drawable.p0009,R.drawable.p0010,
		R.drawable.p0011,R.drawable.p0012,R.drawable.p0013,R.drawable.p0014,R.drawable.p0015,R.drawable.p0016,
		R.drawable.p0017,R.drawable.p0018,R.drawable.p0019,R.drawable.p0020,R.drawable.p0021,R.drawable.p0022,
		R.drawable.p0023,R.drawable.p0024,R.drawable.p0025,R.drawable.p0026,R.drawable.p0027,R.drawable.p0028,
		R.drawable.p0029,R.drawable.p0030,R.drawable.p0031,R.drawable.p0032,R.drawable.p0033,R.drawable.p0034,R.drawable.p0035}; 
	
	//リリーの当たり判定
	public static final int[][] liltc_xy = {{392,330},{595,355},{678,364},{711,442},{912,484}};
	/**
	 * Touch boxes for lilies 0–4. Index 4 is used by the separately built lily4/lilytc4.
	 */
	public static final int[][] liltc_wh = {{199,79},{63,63},{74,74},{99,83},{112,263}};
	
	//リリーのぼかし画像のリソース番号
	public static final int[] lilyboke_id = {R.drawable.lilyboke4,R.drawable.lilyboke,R.drawable.lilyboke,R.drawable.lilyboke,R.drawable.lilyboke};	
	
	//リリーのぼかし画像の拡大率と座標
	public static final float[] lilboke_sca = {1.0f,0.8f,0.9f,1.0f,2.0f};
	/**
	 * Position of each lily's blurred image container; the scale above is applied to its "yuri"
	 * child.
	 */
	public static final int[][] lilboke_xy = {{379,323},{566,318},{645,330},{685,392},{857,474}};
	
	
	
	/**
	 * Each engine gets the application context, so it does not depend on any activity's lifetime.
	 */
	@Override
	public Engine onCreateEngine() {
		return new ActionEngine(
				getApplicationContext());
	}


	/**
	 * One wallpaper instance. It keeps scene references, preference flags and scratch values that
	 * are shared across the per-frame, touch and setup methods.
	 */
	class ActionEngine extends MyEngine{

		public MyAnalytics analytics;

        /**
         * Single random source for every placement, timing and coin flip in the engine.
         */
        private Random rnd = new Random();
		
		private boolean prefchangable;
		
		/** globalコンテンツ */
		private MyContent _root;
		/**
		 * Back fairy ("pixi0", drawn at 0.7 scale) and front fairy ("pixi1"). Only one of them is
		 * shown at a time.
		 */
		private MyContent _pixiusiro;
		private MyContent _piximae;
		/**
		 * Scratch reference reused for each touch sparkle in roopAction.
		 */
		private MyContent kk;
		/**
		 * Preference flags for fairies, candles and touch sparkles. reStartAction forces all three
		 * to true when not subscribed.
		 */
		private Boolean p_visible;
		/**
		 * Next slot of the 100-entry touch-sparkle ring used by setKira.
		 */
		private int kcnt;
		private Boolean startcandle;
		private Boolean kira_visible;
		private boolean mSettting_flag;
		/**
		 * Candle state per index: 1 means lit, 0 means out. isCandle flips it.
		 */
		private int[] candles = new int[9];
		/**
		 * Flight direction for the back fairy [0] and front fairy [1]: 1 is left-to-right, -1 is
		 * right-to-left. The sparkle setters read these values.
		 */
		private int[] sayuu = {1,1};
		/**
		 * Frame duration for one candle's burn loop, recomputed for each candle.
		 */
		private int ktime;
		/**
		 * Uptime at scene build, used as the base start time by ShineSet.
		 */
		private long boottime;
		private ArrayList<MyContent> kiraarr = new ArrayList<MyContent>();
		/**
		 * Shine-particle scratch: len is the number of stpxy areas, and the rest hold the current
		 * random pick in setKiraXY.
		 */
		private int len;
		private long tm;
		private int index;
		private int ram,nx,ny;
		private int ytime;
		
		/**
		 * Set once the trial check service has been started, so trialFunc does not start it on
		 * every call.
		 */
		private boolean isAlert = false;
		private boolean m2day_flag = false;
		/**
		 * Subscription state read from billing preferences.
		 */
		private boolean kakin = false;


		public ActionEngine(Context context) {
			super(context);
		}

		
		
		/**
		 * On the package's STATUS_CODE broadcast, creates the banner WebView, but only if none
		 * exists yet, so repeated broadcasts don't stack loads.
		 */
		public BroadcastReceiver ReceiverSC = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context ctx, Intent i) {
                if(WV.wv == null){
            		WV.wv = new WebView(getApplicationContext());
            		FreeVerBannerWV();
            	}

	        }
	    };
	    
	    /**
	     * The application object is cast to MyFreeVerWebView, so its wv field is shared by every
	     * engine in the process.
	     */
	    public MyFreeVerWebView WV = (MyFreeVerWebView)getApplication();


		
		@Override
		public void startAction() {
        	// Clears any earlier content before rebuilding by name; set/get look objects up by
        	// string keys, so stale keys would otherwise remain.
        	unsetAll(); //コンテンツを一旦削除
        	
        	// Registered here and unregistered in onDestroy, so the two calls must stay paired.
        	IntentFilter filterStatus = new IntentFilter(getPackageName()+".STATUS_CODE");
            registerReceiver(ReceiverSC, filterStatus);

			//*******コンテンツの生成**********
			setPreviewX(0.5f); //プレビューサイズ＊必要に応じて変更
			setBgColor(Color.BLACK,false); //背景色変更
			// All later coordinates are in this 1024×1024 stage space.
			setViewSize(stageWidth, stageHeight, 0.5f); //画広さと比較する画像の余白。空なら0.5f(中心)
			set("mcAll");
			_root = get("mcAll");
			_root.set("bg");
			_root.get("bg").addImage(R.drawable.bg);
			
			// Captured before the shine loop, because ShineSet offsets each particle's start from
			// it.
			boottime = SystemClock.uptimeMillis();
			len = stpxy.length;
			// Shine particles are children of mcAll. Each one gets a fade-in/fade-out pair and a
			// random spot inside one of the stpxy rectangles.
			for(int i=0;i<tubuNum;i++){
				_root.set("tubu"+i);
				_root.get("tubu"+i).addImage(R.drawable.shine);
				ShineSet(_root.get("tubu"+i));
			}
			// Builds candles h0–h8. Each has a blur image ("boke"), a looping 41-frame flame
			// ("burn") and a 21-frame snuff animation ("kesu") at 50 ms per frame. The frame
			// counts must match m_id and k_id.
			for(int i=0;i<9;i++){
				set("h"+i);
				get("h"+i).set("boke");
				get("h"+i).set("burn");
				get("h"+i).set("kesu");
				get("h"+i).get("boke").addImage(h_id[i]);
				// Gives 0/10/20 plus 50/60/70, so 50–90 ms per flame frame. Example: 10 + 60 = 70.
				// Each candle flickers at its own speed.
				ktime = rnd.nextInt(3)*10 + (rnd.nextInt(3)+5)*10;
				for(int m=0;m<41;m++){
					get("h"+i).get("burn").addImage(m_id[m],ktime);
				}
				for(int k=0;k<21;k++){
					get("h"+i).get("kesu").addImage(k_id[k],50);
				}
				get("h"+i).get("boke").nowX = h_xy[i][0];
				get("h"+i).get("boke").nowY = h_xy[i][1];
				get("h"+i).get("burn").setBasePoint(0);
				get("h"+i).get("kesu").setBasePoint(0);
				get("h"+i).get("burn").nowX = get("h"+i).get("kesu").nowX = fire_xy[i][0];
				get("h"+i).get("burn").nowY = get("h"+i).get("kesu").nowY = fire_xy[i][1];
				get("h"+i).get("burn").nowScaleX = get("h"+i).get("kesu").nowScaleX = 
						get("h"+i).get("burn").nowScaleY = get("h"+i).get("kesu").nowScaleY = fire_sca[i];
				get("h"+i).get("burn").nowAlpha = get("h"+i).get("kesu").nowAlpha = fire_al[i];
				get("h"+i).nowX = htc_xy[i][0];
				get("h"+i).nowY = htc_xy[i][1];
				get("h"+i).setWidth(htc_wh[i][0]);
				get("h"+i).setHeight(htc_wh[i][1]);
				get("h"+i).get("kesu").visible = false;
				get("h"+i).get("burn").startImage(true);
			}
			set("suzuL");
			get("suzuL").addImage(R.drawable.suzu_l);
			get("suzuL").nowX = 27.0f;
			get("suzuL").nowY = 159.0f;
			// Queues the fade in, hold and fade out sequence; the bell stays invisible until a tap
			// starts it via isAnim.
			firstSet(get("suzuL"));
			set("suzuLtc");
			get("suzuLtc").addImage(R.drawable.tcl);
			get("suzuLtc").nowX = 93.0f;
			get("suzuLtc").nowY = 150.0f;
			get("suzuLtc").nowDegrees = 35.0f;
			get("suzuLtc").nowAlpha = 0;
			// Lilies 0–3 get a blurred image plus a separate invisible touch box (lilytc) sized
			// from liltc_wh.
			for(int i=0;i<esp;i++){
				set("lily"+i);
				get("lily"+i).set("yuri");
				get("lily"+i).get("yuri").addImage(lilyboke_id[i]);
				get("lily"+i).get("yuri").setBasePoint(1);
				get("lily"+i).get("yuri").nowScaleX = get("lily"+i).get("yuri").nowScaleY = lilboke_sca[i];
				get("lily"+i).nowX = lilboke_xy[i][0];
				get("lily"+i).nowY = lilboke_xy[i][1];
				// Queued but not started; touching lilytcN plays this fade.
				firstSet(get("lily"+i));
				set("lilytc"+i);
				get("lilytc"+i).setWidth(liltc_wh[i][0]);
				get("lilytc"+i).setHeight(liltc_wh[i][1]);
				get("lilytc"+i).nowX = liltc_xy[i][0];
				get("lilytc"+i).nowY = liltc_xy[i][1];
			}
			set("pixi0");
			// The back fairy cycles all 35 p_id frames at 50 ms each and is squashed vertically to
			// 0.7.
			_pixiusiro = get("pixi0");
			for(int i=0;i<p_id.length;i++){
				_pixiusiro.addImage(p_id[i],50);
			}
			_pixiusiro.nowScaleY = 0.7f;
			set("pkira0");
			// Each sparkle has three nested layers, kira → kirasca → kirarota, so movement,
			// shrinking and rotation can run as separate animations.
			for(int i=0;i<pkiranum;i++){
				get("pkira0").set("kira"+i);
				get("pkira0").get("kira"+i).set("kirasca");
				get("pkira0").get("kira"+i).get("kirasca").set("kirarota");
				get("pkira0").get("kira"+i).get("kirasca").get("kirarota").addImage(R.drawable.kira);
			}
			set("suzu");
			get("suzu").addImage(R.drawable.suzu);
			set("suzuR");
			get("suzuR").addImage(R.drawable.suzu_r);
			// The right bell's fade is queued like the left one's. suzu and suzuR are placed at
			// the same point below.
			firstSet(get("suzuR"));
			set("suzuRtc");
			get("suzuRtc").addImage(R.drawable.tcl);
			get("suzuRtc").nowX = 770.0f;
			get("suzuRtc").nowY = 225.0f;
			get("suzuRtc").nowDegrees = -40.0f;
			get("suzuRtc").nowAlpha = 0;
			get("suzuR").nowX = get("suzu").nowX = 682.0f;
			get("suzuR").nowY = get("suzu").nowY = 185.0f;
			
			set("kinoko").set("kino");
			get("kinoko").get("kino").addImage(R.drawable.kinokohikari);
			get("kinoko").get("kino").nowY = -200.0f;
			get("kinoko").nowX = 0.0f;
			get("kinoko").nowY = 468.0f;
			get("kinoko").setWidth(187);
			get("kinoko").setHeight(187);
			// The mushroom glow sits 200 above the 187×187 mushroom touch box and stays hidden
			// until tapped.
			firstSet(get("kinoko").get("kino"));
			get("kinoko").set("housiMC");
			// Fifteen spores, each with an inner "yure" layer so that rising drift and fading can
			// be animated independently by setHousi.
			for(int i=0;i<housiNum;i++){
				get("kinoko").get("housiMC").set("h"+i);
				get("kinoko").get("housiMC").get("h"+i).set("yure");
				get("kinoko").get("housiMC").get("h"+i).get("yure").addImage(R.drawable.housi);
			}
			set("temaelily");
			get("temaelily").addImage(R.drawable.lil);
			get("temaelily").nowX = 855.0f;
			get("temaelily").nowY = 435.0f;
			set("lily4");
			get("lily4").set("yuri");
			get("lily4").get("yuri").setBasePoint(1);
			get("lily4").get("yuri").addImage(lilyboke_id[4]);
			get("lily4").get("yuri").nowScaleX = get("lily4").get("yuri").nowScaleY = lilboke_sca[4];
			get("lily4").nowX = lilboke_xy[4][0];
			get("lily4").nowY = lilboke_xy[4][1];
			// lily4 is built here, after temaelily, rather than in the lily loop.
			firstSet(get("lily4"));
			set("lilytc4");
			get("lilytc4").setWidth(liltc_wh[4][0]);
			get("lilytc4").setHeight(liltc_wh[4][1]);
			get("lilytc4").nowX = liltc_xy[4][0];
			get("lilytc4").nowY = liltc_xy[4][1];
			
			set("pixi1");
			// The front fairy uses the same frames at full size.
			_piximae = get("pixi1");
			for(int i=0;i<p_id.length;i++){
				_piximae.addImage(p_id[i],50);
			}
			set("pkira1");
			for(int i=0;i<pkiranum;i++){
				get("pkira1").set("kira"+i);
				get("pkira1").get("kira"+i).set("kirasca");
				get("pkira1").get("kira"+i).get("kirasca").set("kirarota");
				get("pkira1").get("kira"+i).get("kirasca").get("kirarota").addImage(R.drawable.kira);
			}
			
			// One hundred touch sparkles, hidden at first. kiraarr holds the inner "kirakira"
			// layers in index order, so kiraarr.get(i) matches "kira"+i.
			for(int i=0;i<KNUM;i++){
				set("kira"+i);
				get("kira"+i).set("kirakira");
				get("kira"+i).get("kirakira").addImage(R.drawable.kira);
				get("kira"+i).visible = false;
				kiraarr.add(get("kira"+i).get("kirakira"));
			}
			//*******コンテンツ生成用
			
			setAllEasing(esp);
	
			// Hands trial handling to the base engine; trialFunc below is the override it uses.
			setTrial();
			
			//課金されているかの確認
		    CheckSubscriptionsStatus checkSBS = new CheckSubscriptionsStatus(myContext);
			// Starts a subscription status check; trialFunc and reStartAction read the result from
			// billing preferences.
			checkSBS.checkHAStatus();
			
			// Analytics must exist before reStartAction (checkEvent) and onDestroy (stopAnalytics)
			// use it.
			analytics = new MyAnalyticsWallpaper(myContext,this);
			analytics.startAnalytics();
		}
		
		@Override
		public void trialFunc(){
			
			// Reads the subscription flag each time, so a purchase made while the wallpaper runs
			// takes effect on the next call.
			kakin = new BillingPreferencesEdit(myContext).readProductIdStatus("subscriptions001");
			
			if(!kakin){
				m2day_flag = true;
				/* タスクバーに変更点を記載 */
				int icon = R.drawable.icon;
				String appname = getResources().getString(R.string.app_name); 
				String tickerText = getResources().getString(R.string.trial_title); 
				String contentText = getResources().getString(R.string.trial_message); 
				String returnUrl = getResources().getString(R.string.trial_url); 
				// Not subscribed: posts a notification built from the trial strings, with the
				// trial URL as its return target.
				setTaskBarMessage(icon,appname,tickerText,contentText,returnUrl);
				
			    if( !isPreview() ){
			    	// Outside preview, an alert already shown has a 1 in 10 chance per call of
			    	// being allowed to run again. In preview, isAlert is never reset here.
			    	if( isAlert ){
			    		//随分たったら再度起動してもいい
			    		if(rnd.nextInt(10) == 0){//1/xの確率に設定
			    		    isAlert = false;
			    		}
			    	} 
			    }
			    if(!isAlert){
			    	isAlert = true;
			    	// Starts the HTTP check service, which is separate from this engine.
			    	Intent intent = new Intent(getApplicationContext(), MyHTTPCheckIntentService.class);
			    	getApplicationContext().startService(intent);
			    }
			} else {
				m2day_flag = false;
			}

		}
		
		/* バナーをロード */
		public void FreeVerBannerWV() {
			
            // JavaScript is required for the page to call the JsObj bridge registered as
            // "JsObject".
            WV.wv.getSettings().setJavaScriptEnabled(true);
            JsObj jo = new JsObj();
            WV.wv.addJavascriptInterface(jo, "JsObject");
            
			// Bypasses the cache so each load fetches the current banner page.
			WV.wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			WV.wv.setWebViewClient(new WebViewClient(){
				
				// Becomes true after a load error, so the onPageFinished call that can still
				// follow a failed load does not open the banner activity.
				boolean wvFlag = false;
				
				/* ページ描画が終わったタイミングで実行される */
				@Override
				public void onPageFinished(WebView view, String url) {
					
					if(!wvFlag){
						Intent intentBanner = new Intent(Intent.ACTION_VIEW);
						// Needed because the activity is started from a service context, which has
						// no task of its own.
						intentBanner.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						//setClassName(パッケージ名,クラス名)
						intentBanner.setClassName(getApplicationContext(),getPackageName()+".FreeVerBanner");
						
						// A missing FreeVerBanner activity is ignored, so the wallpaper keeps
						// running.
						try{
							startActivity(intentBanner);
						}catch(ActivityNotFoundException e){
							
						}
					}
				}
				
				//エラー発生時にバナーを開かないようにする。
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Dropping the shared WebView lets the next STATUS_CODE broadcast create a
					// fresh one.
					WV.wv = null;
					wvFlag = true;
				}
			});//setWebViewClient
				
			// The page request carries the package name and the device language code.
			String lang = getResources().getConfiguration().locale.getLanguage();
			String url = "https://banner.example/index.php?packagename="+getPackageName()+"&lang="+lang ;
			WV.wv.loadUrl(url);

		}

		/**
		 * Re-applies preferences and restarts the scene's animations. Once done, it enables
		 * roopAction through mSettting_flag.
		 */
		@Override
		public void reStartAction(int width, int height) {

			kakin = new BillingPreferencesEdit(myContext).readProductIdStatus("subscriptions001");
			
			sp = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

			// Keys default to true, so a fresh install shows fairies, lit candles and touch
			// sparkles.
			p_visible = sp.getBoolean("pix", true);
			startcandle = sp.getBoolean("rousoku", true);
			kira_visible = sp.getBoolean("tckira", true);
			prefchangable = false;
	
			// Without a subscription the three options are forced on, whatever is stored.
			if(!kakin){
				p_visible = true;
				startcandle = true;
				kira_visible = true;
			}

			// UnsetCandle hides a candle without playing the snuff animation, unlike a tap through
			// isCandle.
			if(startcandle){
				for(int i=0;i<9;i++){
					candles[i] = 1;
					setCandle(get("h"+i));
				}
			} else {
				for(int i=0;i<9;i++){
					candles[i] = 0;
					UnsetCandle(get("h"+i));
				}
			}
		
			// Spores stay invisible until a mushroom tap runs setHousi.
			for(int i=0;i<housiNum;i++){
				get("kinoko").get("housiMC").get("h"+i).nowAlpha = 0;
			}
			// Both flights are set up before the sparkles, because PsetkiraUsiro/PsetkiraMae read
			// sayuu and the fairies' fresh positions. The sparkle layers are stopped first so old
			// animations don't overlap the restarted ones.
			if(p_visible){
				setYouseiUsiro();
				setYouseiMae();
				for(int i=0;i<pkiranum;i++){
					get("pkira0").get("kira"+i).stopAnim();
					get("pkira0").get("kira"+i).get("kirasca").stopAnim();
					get("pkira0").get("kira"+i).get("kirasca").get("kirarota").stopAnim();
					PsetkiraUsiro(get("pkira0").get("kira"+i));
					
					get("pkira1").get("kira"+i).stopAnim();
					get("pkira1").get("kira"+i).get("kirasca").stopAnim();
					get("pkira1").get("kira"+i).get("kirasca").get("kirarota").stopAnim();
					PsetkiraMae(get("pkira1").get("kira"+i));
				}
				// A coin flip chooses which fairy, with its sparkle group, is shown; the other is
				// hidden.
				if(rnd.nextInt(2) == 0 ){
					get("pixi0").visible = true;
					get("pixi1").visible = false;
					get("pkira0").visible = true;
					get("pkira1").visible = false;
				} else { 
					get("pixi0").visible = false;
					get("pixi1").visible = true;
					get("pkira1").visible = true;
					get("pkira0").visible = false;
				}
			} else {
				get("pixi0").visible = false;
				get("pixi1").visible = false;
			}
			
			System.gc();
			
			// From here roopAction runs its per-frame updates.
			mSettting_flag = true;

			analytics.checkEvent();

			
		} 
		
		@Override
		public void onDestroy() {
			super.onDestroy();

		    analytics.stopAnalytics();
		    
		    // Pairs with registerReceiver in startAction.
		    unregisterReceiver(ReceiverSC);
        
		}


		/**
		 * Per-frame update of shine particles, fairy alternation, fairy sparkles and touch
		 * sparkles. Nothing runs while mSettting_flag is false.
		 */
		@Override
		public void roopAction(long time,long erapsedtime,float xOffset,float yOffset) {

			if(mSettting_flag){
				for(int i=0;i<tubuNum;i++){
					// An idle shine particle has a 1 in 5 chance per frame to move to a new random
					// spot and pulse again.
					if(!_root.get("tubu"+i).animStartFlag){
						if(rnd.nextInt(5) == 0 ){
							setKiraXY(_root.get("tubu"+i));
							_root.get("tubu"+i).startAnim();	
						}
					}
				}
					
				if(p_visible){
					// When the visible fairy's flight has ended, a coin flip picks which layer
					// flies next. The chosen flight is rebuilt and the other fairy and its
					// sparkles are hidden.
					if(!_piximae.animStartFlag && get("pixi1").visible){
						
						if(rnd.nextInt(2) == 0 ){
							get("pixi0").visible = true;
							get("pixi1").visible = false;
							get("pkira0").visible = true;
							get("pkira1").visible = false;
							setYouseiUsiro();
						} 
						else {
							get("pixi0").visible = false;
							get("pixi1").visible = true;
							get("pkira1").visible = true;
							get("pkira0").visible = false;
							setYouseiMae();
						}
					} 
					else if(!_pixiusiro.animStartFlag && get("pixi0").visible){
						if(rnd.nextInt(2) == 0 ){
							get("pixi0").visible = true;
							get("pixi1").visible = false;
							get("pkira0").visible = true;
							get("pkira1").visible = false;
							setYouseiUsiro();
						} 
						else {
							get("pixi0").visible = false;
							get("pixi1").visible = true;
							get("pkira1").visible = true;
							get("pkira0").visible = false;
							setYouseiMae();
						}
					}
					for(int i=0;i<pkiranum;i++){
						// A sparkle counts as finished once its scale layer has shrunk to 0.2 or
						// less (it animates toward 0.1). It is then stopped and hidden, and it
						// respawns at the fairy's current position with a 1 in 30 chance per
						// frame.
						if(get("pkira1").get("kira"+i).get("kirasca").nowScaleX <= 0.2f){
							get("pkira1").get("kira"+i).stopAnim();	
							get("pkira1").get("kira"+i).get("kirasca").stopAnim();
							get("pkira1").get("kira"+i).get("kirasca").get("kirarota").stopAnim();
							get("pkira1").get("kira"+i).visible = false;
							if(rnd.nextInt(30) == 0){
								PsetkiraMae(get("pkira1").get("kira"+i));
							}
						}
					}
					for(int i=0;i<pkiranum;i++){
						if(get("pkira0").get("kira"+i).get("kirasca").nowScaleX <= 0.2f){
							get("pkira0").get("kira"+i).stopAnim();	
							get("pkira0").get("kira"+i).get("kirasca").stopAnim();
							get("pkira0").get("kira"+i).get("kirasca").get("kirarota").stopAnim();
							get("pkira0").get("kira"+i).visible = false;
							if(rnd.nextInt(30) == 0){
								PsetkiraUsiro(get("pkira0").get("kira"+i));
							}
						}
					}	
				}
					// Visible touch sparkles fall, flicker and fade until their container alpha
					// reaches 0 or below.
					if(kira_visible){
						int b;
						for(int i=0;i<KNUM;i++){			
							kk = kiraarr.get(i);
							if(get("kira"+i).visible){
								// Every third sparkle falls faster. Because nextInt(4) is 0–3, the
								// step is 2–5 px per frame for b = 2 and 1–4 px for b = 1.
								if(i%3 == 0 ){
									b = 2;
								} else {
									b = 1;
								}
								kk.nowY += rnd.nextInt(4) + 1.0f*b;
								// The inner layer gets a random alpha of 128–255 and a scale of
								// 0.1–1.1 each frame. The container alpha, which sets the
								// lifetime, is handled separately by getalp.
								kk.nowAlpha = 128 + rnd.nextInt(128);
								kk.nowScaleX = (0.1f + rnd.nextFloat());
								kk.nowScaleY = kk.nowScaleX;
								get("kira"+i).nowAlpha = getalp(get("kira"+i).nowAlpha);
								
								if(get("kira"+i).nowAlpha <= 0 ){
									get("kira"+i).visible = false;
								}
							}
						}
					}
				}
		}
		
		/**
		 * Sets up the front fairy's crossing: a start position off-screen on one side, then four
		 * timed legs through x 256, 512 and 768 to off-screen on the other side.
		 */
		public void setYouseiMae(){
			
			_piximae.stopImage();
			_piximae.removeAnim();
			
			// Starts at y 312–711, centered on the stage.
			_piximae.nowY = 512 + rnd.nextInt(400) - 200;
			
			// Legs last 3000–4999 ms, then three of 2000–3999 ms each, so a crossing takes
			// 9000–16996 ms.
			ytime = 3000 + rnd.nextInt(2000);
			_piximae.addAnim(ytime);
			ytime = 2000 + rnd.nextInt(2000);
			_piximae.addAnim(ytime);
			ytime = 2000 + rnd.nextInt(2000);
			_piximae.addAnim(ytime);
			ytime = 2000 + rnd.nextInt(2000);
			_piximae.addAnim(ytime);
			
			sayuu[1] = sayuurandom();
			
			// sayuu 1: faces right, starts 0–255 px left of the stage and exits 5–132 px past its
			// right edge. Otherwise it is mirrored with scaleX -1 and flies the other way.
			if(sayuu[1] == 1){
			_piximae.nowScaleX = 1.0f;
			_piximae.nowX = -_piximae.getWidth() - rnd.nextInt(256);
			_piximae.getAnim(0).toMove(256.0f,512+ rnd.nextInt(400) - 200,2);
			_piximae.getAnim(1).toMove(512.0f,512+ rnd.nextInt(200) - 100);
			_piximae.getAnim(2).toMove(768.0f,512+ rnd.nextInt(200) - 100);
			_piximae.getAnim(3).toMove(stageWidth+5+rnd.nextInt(128),512+rnd.nextInt(400) - 200,1);
			
			} else {
			_piximae.nowScaleX = -1.0f;
			_piximae.nowX = stageWidth + rnd.nextInt(256);
			_piximae.getAnim(0).toMove(768.0f,512+ rnd.nextInt(400) - 200,2);
			_piximae.getAnim(1).toMove(512.0f,512+ rnd.nextInt(200) - 100);
			_piximae.getAnim(2).toMove(256.0f,512+ rnd.nextInt(200) - 100);
			_piximae.getAnim(3).toMove(-_piximae.getWidth()-rnd.nextInt(128),512+rnd.nextInt(400) - 200,1);
			}
			
			_piximae.startImage(true);
			// animStartFlag stays true while this runs; roopAction uses it to detect the end of
			// the flight.
			_piximae.startAnim(false);
		}
		
		/**
		 * Same flight plan as setYouseiMae, but for the back fairy: smaller (±0.7 scale), higher
		 * on the stage (about y 140–330) and slower (4000–5999, 3000–4999, 3000–4999, 4000–5999
		 * ms).
		 */
		public void setYouseiUsiro(){
		
			_pixiusiro.stopImage();
			_pixiusiro.removeAnim();
		
			_pixiusiro.nowY = 300 + rnd.nextInt(30);
			
			ytime = 4000 + rnd.nextInt(2000);
			_pixiusiro.addAnim(ytime);
			ytime = 3000 + rnd.nextInt(2000);
			_pixiusiro.addAnim(ytime);
			ytime = 3000 + rnd.nextInt(2000);
			_pixiusiro.addAnim(ytime);
			ytime = 4000 + rnd.nextInt(2000);
			_pixiusiro.addAnim(ytime);
			
			sayuu[0] = sayuurandom();
			
			if(sayuu[0] == 1){
			_pixiusiro.nowScaleX = 0.7f;
			_pixiusiro.nowX = -_pixiusiro.getWidth() - rnd.nextInt(256);
			_pixiusiro.getAnim(0).toMove(256.0f,250 + rnd.nextInt(100) - 50,2);
			_pixiusiro.getAnim(1).toMove(512.0f,200 + rnd.nextInt(50));
			_pixiusiro.getAnim(2).toMove(768.0f,200 + rnd.nextInt(50));
			_pixiusiro.getAnim(3).toMove(stageWidth+5+rnd.nextInt(128),190+rnd.nextInt(100) - 50,1);
			
			} else {
			_pixiusiro.nowScaleX = -0.7f;
			_pixiusiro.nowX = stageWidth + rnd.nextInt(256);
			_pixiusiro.getAnim(0).toMove(768.0f,250 + rnd.nextInt(100) - 50,2);
			_pixiusiro.getAnim(1).toMove(512.0f,200 + rnd.nextInt(50));
			_pixiusiro.getAnim(2).toMove(256.0f,200 + rnd.nextInt(50));
			_pixiusiro.getAnim(3).toMove(-_pixiusiro.getWidth()-rnd.nextInt(128),190+rnd.nextInt(100) - 50,1);
			}
			
			_pixiusiro.startImage(true);
			_pixiusiro.startAnim(false);
		}
		
		/**
		 * Restarts one spore. The inner "yure" layer rises for 5000 ms to y -100..-198 with
		 * -45..+44 px of sideways drift, while the outer layer fades in over 2000–2900 ms and out
		 * over 1000–2900 ms.
		 */
		public void setHousi(MyContent myc){
			
			// Old animations are removed first, because addAnim appends and getAnim(0) must refer
			// to the new leg.
			myc.removeAnim();
			myc.get("yure").removeAnim();
			myc.nowAlpha = 0;
			//座標
			myc.get("yure").nowX = 30 + rnd.nextInt(130);
			myc.get("yure").nowY = rnd.nextInt(40);
			// Random size of 0.5–1.0 so spores differ.
			myc.nowScaleX = myc.nowScaleY = 0.5f + rnd.nextFloat() * 0.5f;
			
			myc.get("yure").addAnim(5000);
			myc.get("yure").getAnim(0).toMove(myc.get("yure").nowX + rnd.nextInt(90) - 45.0f,-100-rnd.nextInt(99));
			
			myc.addAnim(2000+(rnd.nextInt(10)*100));
			myc.addAnim(1000+(rnd.nextInt(20)*100));
			
			myc.getAnim(0).toAlpha(255);
			myc.getAnim(1).toAlpha(0);
			
			myc.get("yure").startAnim(false);
			myc.startAnim(false);
		}
		
		/**
		 * Spawns one back-fairy sparkle near the fairy. It starts at scale 0.3–0.8 and drifts 25
		 * px down over 500 ms while shrinking to 0.1 in 400 ms and turning a full circle.
		 */
		public void PsetkiraUsiro(MyContent myc){
			
			myc.get("kirasca").get("kirarota").removeAnim();
			myc.get("kirasca").removeAnim();
			myc.removeAnim();
		
			myc.get("kirasca").get("kirarota").nowDegrees = 0.0f;
			myc.get("kirasca").nowScaleX = myc.get("kirasca").nowScaleY = 0.3f + rnd.nextFloat() * 0.5f;
			
			// Moves the scale layer left by half its width so it sits centered on the outer
			// layer's origin.
			myc.get("kirasca").nowX = -0 -(myc.get("kirasca").getWidth()/2);
			
			// The offset depends on flight direction: +120–139 px when heading right, +150–169 px
			// when mirrored. The vertical offset is +105–119 px.
			if(sayuu[0] == 1){
				myc.nowX = _pixiusiro.nowX + 120 + rnd.nextInt(20); 
			} else {
				myc.nowX = _pixiusiro.nowX + 150 + rnd.nextInt(20);
			}
			myc.nowY = _pixiusiro.nowY + 105 + rnd.nextInt(15);
			
			myc.addAnim(500);
			
			if(sayuu[0] == 1){
				myc.getAnim(0).toMove(myc.nowX + -8.0f,myc.nowY +25.0f);	
			} else {
				myc.getAnim(0).toMove(myc.nowX -(myc.get("kirasca").getWidth()/2),myc.nowY +25.0f);	
			}
			
			
			myc.get("kirasca").addAnim(400);
			myc.get("kirasca").getAnim(0).toScale(0.1f,0.1f);
			
			myc.get("kirasca").get("kirarota").addAnim(500);
			myc.get("kirasca").get("kirarota").getAnim(0).toRotate(360);
			
			myc.visible = true;
			myc.startAnim();
			myc.get("kirasca").startAnim();
			myc.get("kirasca").get("kirarota").startAnim();
		}
		
/**
 * Front-fairy version of PsetkiraUsiro. Sparkles are larger (scale 1.0–2.0), sit at +180–189 or
 * +200–209 px across and +110–129 px down, drop 40 px, and shrink over the full 500 ms.
 */
public void PsetkiraMae(MyContent myc){
			
			myc.get("kirasca").get("kirarota").removeAnim();
			myc.get("kirasca").removeAnim();
			myc.removeAnim();
		
			myc.get("kirasca").get("kirarota").nowDegrees = 0.0f;
			myc.get("kirasca").nowScaleX = myc.get("kirasca").nowScaleY = 1.0f + rnd.nextFloat();
			
			myc.get("kirasca").nowX = -0 -(myc.get("kirasca").getWidth()/2);
			
			if(sayuu[1] == 1){
				myc.nowX = _piximae.nowX + 180 + rnd.nextInt(10);
			} else {
				myc.nowX = _piximae.nowX + 200 + rnd.nextInt(10);
			}
			myc.nowY = _piximae.nowY + 110 + rnd.nextInt(20);
			
			myc.addAnim(500);
			
			if(sayuu[1] == 1){
				myc.getAnim(0).toMove(myc.nowX - (myc.get("kirasca").getWidth()/2),myc.nowY +40.0f);	
			} else {
				myc.getAnim(0).toMove(myc.nowX - 30 - (myc.get("kirasca").getWidth()/2),myc.nowY +40.0f);	
			}
			
			
			myc.get("kirasca").addAnim(500);
			myc.get("kirasca").getAnim(0).toScale(0.1f,0.1f);
			
			myc.get("kirasca").get("kirarota").addAnim(500);
			myc.get("kirasca").get("kirarota").getAnim(0).toRotate(360);
			
			myc.visible = true;
			myc.startAnim();
			myc.get("kirasca").startAnim();
			myc.get("kirasca").get("kirarota").startAnim();
		}
		
		
		/**
		 * Shows a lit candle with its flame looping; startImage(true) restarts the burn frames.
		 */
		public void setCandle(MyContent myc){
			myc.get("burn").visible = true;
			myc.get("kesu").visible = false;
			myc.get("boke").visible = true;
			myc.get("burn").startImage(true);
		}
		
		/**
		 * Hides every layer of a candle, so nothing of it is drawn.
		 */
		public void UnsetCandle(MyContent myc){
			myc.get("burn").visible = false;
			myc.get("kesu").visible = false;
			myc.get("boke").visible = false;
		}
		
		
		/**
		 * Queues two 500 ms legs, fade in to 255 then out to 0, and places the particle at a
		 * random spot.
		 */
		public void ShineSet(MyContent myc) {
			tm = (long)(rnd.nextFloat() * 1000);
			myc.addAnim(500);
			myc.addAnim(500);
			myc.getAnim(0).toAlpha(255,2);
			myc.getAnim(1).toAlpha(0,2);
			setKiraXY(myc);
			// Each particle gets a start time 0–999 ms before boot, so the twenty particles do not
			// pulse in step.
			myc.startAnim(false,(boottime-tm));
		}
		
		/**
		 * Picks one stpxy rectangle {x0, y0, x1, y1} and a point inside it, with x in [x0, x1) and
		 * y in [y0, y1). Example: index 0 gives x 440–463 and y 214–276. Every rectangle needs x1
		 * > x0 and y1 > y0, or nextInt throws.
		 */
		public void setKiraXY(MyContent myc){
			index = rnd.nextInt(len);
			ram = stpxy[index][2] - stpxy[index][0];
			nx =  stpxy[index][0] + rnd.nextInt(ram);
			ram = stpxy[index][3] - stpxy[index][1];
			ny =  stpxy[index][1] + rnd.nextInt(ram);
			
			// Random scale of 0.1–1.1.
			myc.nowScaleX = myc.nowScaleY  = rnd.nextFloat()+0.1f;
			myc.nowX = nx;
			myc.nowY = ny; 
		}
		
		/**
		 * Queues a 4500 ms fade sequence without starting it: fade in over 1000 ms, hold at 255
		 * for 2000 ms, fade out over 1500 ms. isAnim or isKinokoAnim later plays it.
		 */
		public void firstSet(MyContent myc){
			myc.nowAlpha = 0;
			myc.addAnim(1000);
			myc.addAnim(2000);
			myc.addAnim(1500);
			myc.getAnim(0).toAlpha(255,2);
			myc.getAnim(1).toAlpha(255);
			myc.getAnim(2).toAlpha(0,2);
		}
		
		/**
		 * Replays the sequence queued by firstSet on a tapped bell or lily.
		 */
		public void isAnim(MyContent myc){
				myc.startAnim(false);
		}
		
		/**
		 * Lowers alpha by 0–9 with a 50% chance, about 2.25 per frame on average. A sparkle set to
		 * 255 therefore lasts about 113 frames.
		 */
		public int getalp(int a){
			int aa = a;
			if (rnd.nextInt(2) == 0) {
				aa -= rnd.nextInt(10);
			}
			return aa;
		}
		
		/**
		 * Toggles candle n. A lit candle stops its flame, hides the blur and plays the snuff
		 * frames once; an unlit one hides the snuff and restarts the looping flame. candles[n] is
		 * flipped to match.
		 */
		public void isCandle(MyContent myc,int n){
			if(candles[n] == 1){
				myc.get("burn").stopImage();
				myc.get("burn").visible = false;
				myc.get("kesu").visible = true;
				myc.get("boke").visible = false;
				myc.get("kesu").startImage(false);
				candles[n] = 0;
			} else if(candles[n] == 0){
				myc.get("kesu").stopImage();
				myc.get("burn").visible = true;
				myc.get("kesu").visible = false;
				myc.get("boke").visible = true;
				myc.get("burn").startImage(true);
				candles[n] = 1;
			}
		}
		
		/**
		 * Ignores taps while the glow is still animating. Otherwise it starts the glow and
		 * restarts all fifteen spores together.
		 */
		public void isKinokoAnim(MyContent myc){
			if(!myc.animStartFlag){
				myc.startAnim(false);
				for(int i=0;i<housiNum;i++){
					setHousi(get("kinoko").get("housiMC").get("h"+i));
				}
			}
		}
		
		/**
		 * Places the next ring-buffer sparkle up to 40 px either side of the touch and 50 px above
		 * to 29 px below it, with a 0–44° tilt and full container alpha.
		 */
		public void setKira(int _x,int _y){
			get("kira"+kcnt).get("kirakira").nowX = _x + rnd.nextInt(80) - 40;
			get("kira"+kcnt).get("kirakira").nowY = _y + rnd.nextInt(80) - 50;
			get("kira"+kcnt).get("kirakira").nowDegrees = rnd.nextInt(45);
			get("kira"+kcnt).nowAlpha = 255;
			get("kira"+kcnt).visible = true;
			kcnt ++;
			// Wraps at 100, so when more sparkles are wanted than exist, the oldest still-visible
			// ones are reused.
			if(kcnt >= KNUM){
				kcnt = 0;
			}
		}
		
		/**
		 * Makes a tapped back fairy flee. It drops its remaining legs and flies one 2000–2999 ms
		 * leg off-screen in its current direction.
		 */
		public void nigeYouseiUsiro(){
			
			_pixiusiro.stopAnim();
			_pixiusiro.removeAnim();
			
			ytime = 2000 + rnd.nextInt(1000);
			_pixiusiro.addAnim(ytime);
			
			// Heading right, it moves a full stage width further. Heading left, the target is
			// -width - (1024 - nowX); for example, at nowX 300 that is -width - 724.
			if(sayuu[0] == 1){
				_pixiusiro.getAnim(0).toMove(_pixiusiro.nowX + stageWidth,250 + rnd.nextInt(100) - 50,2);
			} else {
				//左行きの時はwidth
				_pixiusiro.getAnim(0).toMove(-_pixiusiro.getWidth()-(stageWidth - _pixiusiro.nowX),250 + rnd.nextInt(100) - 50,2);
			}
			_pixiusiro.startAnim(false);
		}
		
		/**
		 * Front-fairy flee, with a faster 1500–2499 ms leg and the same exit rule.
		 */
		public void nigeYouseiMae(){
			
			_piximae.stopAnim();
			_piximae.removeAnim();
			
			ytime = 1500 + rnd.nextInt(1000);
			_piximae.addAnim(ytime);
			
			if(sayuu[1] == 1){
				_piximae.getAnim(0).toMove(_piximae.nowX + stageWidth, 512+ rnd.nextInt(400) - 200,2);
			} else {
				_piximae.getAnim(0).toMove(-_piximae.getWidth()-(stageWidth - _piximae.nowX), 512+ rnd.nextInt(400) - 200,2);
			}
			_piximae.startAnim(false);
		}
		
		/**
		 * Routes touches to scene objects. Fairy taps and object taps are checked separately, so
		 * one touch can do both. Each candle box is checked on its own, so overlapping boxes
		 * toggle together.
		 */
		@Override
		public void touchAction(int action, int xPixel, int yPixel) {
			
			// In preview, objects react to action 0; on the home screen they react to action 3.
			if (isPreview()) {
				if (action == 0) {
					if (isTouch("pixi0",xPixel,yPixel)) {
						nigeYouseiUsiro();
					} else if (isTouch("pixi1", xPixel, yPixel)) {
						nigeYouseiMae();
					}
					if (isTouch("suzuLtc", xPixel, yPixel)) {
						isAnim(get("suzuL"));
					} else if (isTouch("suzuRtc", xPixel, yPixel)) {
						isAnim(get("suzuR"));
					} else if (isTouch("kinoko", xPixel, yPixel)) {
						isKinokoAnim(get("kinoko").get("kino"));
					} else if (isTouch("lilytc0", xPixel, yPixel)) {
						isAnim(get("lily0"));
					} else if (isTouch("lilytc1", xPixel, yPixel)) {
						isAnim(get("lily1"));
					} else if (isTouch("lilytc2", xPixel, yPixel)) {
						isAnim(get("lily2"));
					} else if (isTouch("lilytc3", xPixel, yPixel)) {
						isAnim(get("lily3"));
					} else if (isTouch("lilytc4", xPixel, yPixel)) {
						isAnim(get("lily4"));
					}
					for (int i = 0; i < 9; i++) {
						if (isTouch("h" + i, xPixel, yPixel)) {
							isCandle(get("h" + i), i);
						}
					}
				}
			} else {
				if (action == 3) {
					if (isTouch("pixi0",xPixel,yPixel)) {
						nigeYouseiUsiro();
					} else if (isTouch("pixi1", xPixel, yPixel)) {
						nigeYouseiMae();
					}
					if (isTouch("suzuLtc", xPixel, yPixel)) {
						isAnim(get("suzuL"));
					} else if (isTouch("suzuRtc", xPixel, yPixel)) {
						isAnim(get("suzuR"));
					} else if (isTouch("kinoko", xPixel, yPixel)) {
						isKinokoAnim(get("kinoko").get("kino"));
					} else if (isTouch("lilytc0", xPixel, yPixel)) {
						isAnim(get("lily0"));
					} else if (isTouch("lilytc1", xPixel, yPixel)) {
						isAnim(get("lily1"));
					} else if (isTouch("lilytc2", xPixel, yPixel)) {
						isAnim(get("lily2"));
					} else if (isTouch("lilytc3", xPixel, yPixel)) {
						isAnim(get("lily3"));
					} else if (isTouch("lilytc4", xPixel, yPixel)) {
						isAnim(get("lily4"));
					}
					for (int i = 0; i < 9; i++) {
						if (isTouch("h" + i, xPixel, yPixel)) {
							isCandle(get("h" + i), i);
						}
					}
				}
			}
			
	        // Touch sparkles are independent of the preview branch. Action 0 spawns three; action
	        // 1 spawns one only when x is a multiple of 3 or y a multiple of 4, which thins the
	        // trail.
	        if(kira_visible){
	         	if (action == 0) {
        			setKira(xPixel,yPixel);
        			setKira(xPixel,yPixel);
        			setKira(xPixel,yPixel);
	        	} else if (action == 1 ){
        	          if(xPixel%3==0 || yPixel%4==0){
                            setKira(xPixel,yPixel);
        	          }
	        	}
				
	        }
		}

		/**
		 * Pauses per-frame updates, then forces a hide/show cycle through the base engine when the
		 * wallpaper is visible and not in preview.
		 */
		@Override
		public void prefChangeAction(String key) {
			mSettting_flag = false;
			
			// When not visible, prefchangable keeps its last value, but the isVisible check below
			// still blocks the cycle.
			if(isVisible()){
				if(isPreview()){
					prefchangable = false;
				} else {
					prefchangable = true;
				}
			}
			
			//一旦非表示にしてから再表示する
			if(prefchangable && isVisible()){

				super.onVisibilityChanged(false);
				
				// Requests collection between the hide and the show.
				System.gc();
				
				super.onVisibilityChanged(true);
			}
		}
		
		/**
		 * Returns 1 or -1 with equal chance; the fairy setters use it as the flight direction.
		 */
		public int sayuurandom(){
			int LR = rnd.nextInt(2);
			if (LR == 0) {
				LR = -1;
			}
			return LR;
		}
		
		@Override
		public String prefName(){ return SHARED_PREFS_NAME; }
		
		/**
		 * Methods exposed to the banner page as "JsObject". Each one sends a broadcast named after
		 * the package, so the receivers decide what happens.
		 */
		public class JsObj {
	        /**
	         * Required for the page to call these methods on newer platform versions.
	         */
	        @JavascriptInterface
	        public void ActivityClose(){
	        	sendBroadcast(new Intent(getPackageName()+".BANNER_CLOSE"));
	        }	
	        @JavascriptInterface
	        public void SettingOpen(){
	        	sendBroadcast(new Intent(getPackageName()+".SETTING_OPEN"));
	        }	
	        @JavascriptInterface
	        public void BillingOpen(String itemid){
	        	// The page's item id travels in the "itemkey" extra.
	        	Intent intent = new Intent(getPackageName()+".BILLING_OPEN");
	        	intent.putExtra("itemkey", itemid);
	        	sendBroadcast(intent);
	        }	
	    }
	    
	}
}
