/*
 * Full-screen comic reader that pages horizontally through one chapter's pictures in a ViewFlipper
 * of ZoomImageViews, and moves to the neighbouring chapter when a swipe or button goes past either
 * end. onCreate reads the brief item, the chapter and a one-based start page from the intent,
 * records history, builds imgLink and calls getPNPage. getPNPage starts ReadNetCartoon threads
 * that prefetch the next and previous chapters into n_DetailItem and p_DetailItem. onTouchEvent
 * drags or zooms the current picture and passes edge swipes to the GestureDetector, whose onFling
 * calls moveNext/movePrevious or updateUI/updateUI2. setView loads each picture from local
 * storage, or shows a placeholder while ImageDownloader2 fetches it, and the page-turn paths keep
 * count, mCurrPos and the getState status text in step.
 */
package com.Xt.RxCartoon.Read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.AnywayAds.AdMiniManager;
import com.Xt.RxCartoon.MainActivity;
import com.Xt.RxCartoon.Model.BriefItem;
import com.Xt.RxCartoon.Model.DataManager;
import com.Xt.RxCartoon.Model.DetailItem;
import com.Xt.RxCartoon.Model.DetailRecord;
import com.Xt.RxCartoon.Model.PictureItem;
import com.Xt.RxCartoon.R;
import com.Xt.RxCartoon.UI.ZoomImageView;
import com.Xt.RxCartoon.download.DownLoadService;
import com.Xt.RxCartoon.util.CommonUtil;
import com.Xt.RxCartoon.util.CustomToast;
import com.Xt.RxCartoon.util.FileUtil;
import com.Xt.RxCartoon.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowAlbum3 extends Activity implements GestureDetector.OnGestureListener,
	View.OnClickListener {
    
	/**
	 * Minimum horizontal travel in pixels between press and release for onFling to turn a page;
	 * shorter swipes leave the page as it is.
	 */
	final int  FLIPPER_DISTANCE = 50;
	private GestureDetector mGestureDetector;
	/**
	 * Zero-based index into imgLink of the shown picture, moved by onFling and the overlay buttons
	 * and tested against 0 and the last index to detect chapter ends; starts as set_page minus
	 * one.
	 */
	public int count = 0;
	
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;
	/**
	 * Set on each move from the pointer count: one finger gives DRAG, two give ZOOM, three or more
	 * keep the previous value; ZoomImageView.up receives it on release.
	 */
	int mode = NONE;
	
    private DetailItem m_DetailItem; 
    /**
     * Written by ReadNetCartoon worker threads and read on the UI thread by updateUI and
     * updateUI2, hence volatile; each holds whatever the latest fetch for that direction produced.
     */
    private volatile DetailItem n_DetailItem,p_DetailItem;
    private BriefItem m_BriefItem,n_BriefItem,p_BriefItem;

    private int oldNo;
    /**
     * One entry per picture of the current chapter, in order; rebuilt whenever updateUI or
     * updateUI2 switches chapters.
     */
    private ArrayList<ImageLink> imgLink; 
    
	ZoomImageView imageView;
    /**
     * Taken from the default display in onCreate and used as the canvas size for every fitted
     * picture and for ZoomImageView.setScreenSize.
     */
    public static int screenWidth; 
    public static int screenHeight; 
    
    private String title;
    private String pageSize;
	ImageDownloader2 mDownloader;
	private int pageNo,firstNo;
	
	private Button menuBtn,collectBtn,downloadBtn,returnBtn,changeHV,nBtn,pBtn;
	private LinearLayout top_menu_layout;
	
	private TextView stateView;
	private boolean isHide,changing;

	
	//悬浮按钮
	float mStartX = 0;
	private WindowManager wm = null; 
	private WindowManager.LayoutParams wmParams = null; 
	private ZoomImageView leftbtn = null,rightbtn = null;
	/**
	 * mAlpha 0 makes both overlay buttons fully transparent while they still take clicks; mCurrPos
	 * is the zero-based imgLink index of the last view added by setView.
	 */
	private int mAlpha=0,mCurrPos=0;  
	
	private ViewFlipper viewFlipper = null;
	private boolean isBtn=false;

	
	
	/** Called when the activity is first created. */ 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.show3);
        display=false;
    	changing=false;
    	flPage=true;
        
        
        top_menu_layout=(LinearLayout)findViewById(R.id.top_menu_layout);
        collectBtn=(Button)findViewById(R.id.tran_collect_btn);
        downloadBtn=(Button)findViewById(R.id.tran_download_btn);
        returnBtn=(Button)findViewById(R.id.tran_return_btn);
        stateView=(TextView)findViewById(R.id.state_text);
        changeHV=(Button)findViewById(R.id.tran_h_v);
        nBtn=(Button)findViewById(R.id.tran_n);
        pBtn=(Button)findViewById(R.id.tran_p);
        
        ViewGroup.LayoutParams para1,para2,para3,para4,para5,para6;  
        para1 = collectBtn.getLayoutParams();
        para2 = downloadBtn.getLayoutParams();
        para3 = returnBtn.getLayoutParams();
        para4 = changeHV.getLayoutParams();
        para5 = nBtn.getLayoutParams();
        para6 = pBtn.getLayoutParams();
        // Each of the six buttons gets a sixth of MainActivity's screen width and a height in
        // 64:480 proportion to that width, so a 480-pixel-wide screen gives 80 by 64 and a
        // 720-pixel one gives 120 by 96.
        para1.width=MainActivity.screenWidth/6;
        para1.height=MainActivity.screenWidth*64/480;
        para2.width=MainActivity.screenWidth/6;
        para2.height=MainActivity.screenWidth*64/480;
        para3.width=MainActivity.screenWidth/6;
        para3.height=MainActivity.screenWidth*64/480;
        para4.width=MainActivity.screenWidth/6;
        para4.height=MainActivity.screenWidth*64/480;
        para5.width=MainActivity.screenWidth/6;
        para5.height=MainActivity.screenWidth*64/480;
        para6.width=MainActivity.screenWidth/6;
        para6.height=MainActivity.screenWidth*64/480;
        
        collectBtn.setOnClickListener(this);
        returnBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        changeHV.setOnClickListener(this);
        nBtn.setOnClickListener(this);
        pBtn.setOnClickListener(this);
        
        
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras(); 
		m_BriefItem = (BriefItem)bundle.getSerializable("brief_item"); 
		m_DetailItem = (DetailItem)bundle.getSerializable("detail_item"); 
		// set_page is a one-based page number, and 0 means the first page. With set_page 5, count
		// becomes 4 here and setFirstState later moves mCurrPos to index 4 as well.
		firstNo=bundle.getInt("set_page");
		mCurrPos = firstNo;
		
		count=firstNo-1;
		
		// 添加浏览记录
		if (m_DetailItem.m_lPictures.size() == 0)
			DataManager.getInstance(this).GetPictureData(m_DetailItem);
		// A chapter that arrives with no pictures is filled on the UI thread first, so imgLink
		// below is built from the loaded list; if that fetch finds nothing, imgLink stays empty.
		DataManager.getInstance(this).UpdateHistoryRecord(m_BriefItem,
				m_DetailItem);
		MainActivity.getInstance().favorite.upDateUI();
        
    	// 动漫名称、图片
		imgLink=new ArrayList<ImageLink>();
		oldNo=1;
		for(int i=0;i<m_DetailItem.m_lPictures.size();i++){
			ImageLink linkTemp=new ImageLink(m_DetailItem,m_DetailItem.m_lPictures.get(i));
	    	imgLink.add(linkTemp);
		}
		
		// Starts the neighbour fetches at once so the adjacent chapters are likely ready when the
		// reader swipes past either end.
		getPNPage();
		
        // 获取屏幕宽、高
        Display display=getWindowManager().getDefaultDisplay();
           
        // These sizes, not MainActivity's, drive changeScreen and setScreenSize, and must be set
        // before setFirstState adds the first picture.
        screenWidth=display.getWidth();
        screenHeight=display.getHeight();
        
        viewFlipper = (ViewFlipper) findViewById(R.id.myViewFlipper);
        
        //悬浮按钮
        initFloatView();
        
        // 手势识别
		mGestureDetector = new GestureDetector(this);
		
		setFirstState();
	}
	
	private void setFirstState(){

	    	// Status line: padded title, two-digit page, a slash and two-digit total, then the
	    	// clock. A chapter of 8 pictures shows "/08", one of 24 shows "/24".
	    	title="   "+m_DetailItem.m_sTitle+"    ";
	    	if(m_DetailItem.m_lPictures.size()<10){
	    		pageSize="/0"+m_DetailItem.m_lPictures.size()+"    ";
	    	}
	    	else{
	    		pageSize="/"+m_DetailItem.m_lPictures.size()+"    ";
	    	}
	    	
	    	
	    	// On the first call firstNo still holds the one-based set_page and mCurrPos equals it,
	    	// so the status shows that number; after a chapter switch firstNo is 0 and page 01 is
	    	// shown.
	    	if(firstNo==0){
	    		stateView.setText(title+"01"+pageSize+getTime());
	    	}else{
	    		
		    	if(mCurrPos<10){
		    		stateView.setText(title+"0"+mCurrPos+pageSize+getTime());
		    	}
		    	else{
		    		stateView.setText(title+mCurrPos+pageSize+getTime());
		    	}
	    	}
	    	

	    	//设置当前显示图片
	    	setView(mCurrPos,0);

	    	// Only on the first call, count takes the index of the start page. Later calls from
	    	// updateUI leave count at 0.
	    	if(isFirst){
	    		count=mCurrPos;
	    		isFirst=false;
	    	}
	}
	
	//获取时间
	private String getTime(){
        Time t = new Time(); 
        t.setToNow();
        
        // Pads minutes but not hours, so 7:03 reads "7:03" rather than "7:3", and 14:30 is
        // unchanged.
        return t.minute<10?t.hour+":"+"0"+t.minute+"  ":t.hour+":"+t.minute+"  ";
	}
	/*悬浮按钮处理 start...*/
	/*
	 * 初始化浮动View的按钮
	 */
	private void initFloatView(){
		wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        wmParams = new WindowManager.LayoutParams();  
        // TYPE_PHONE puts the buttons in windows above the activity; NOT_FOCUSABLE plus
        // NOT_TOUCH_MODAL let key input and touches outside each 50 by 50 pixel button reach the
        // reader underneath.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width =50;
        wmParams.height =50;
        
		// Both buttons use wmParams; each create method sets the gravity just before its own
		// addView.
		createLeftFloatView();
		createRightFloatView();
	}
	
	/*
	 * 创建 左浮动View按钮
	 */
	private void createLeftFloatView(){
		leftbtn=new ZoomImageView(this); 
    	leftbtn.setImageResource(R.drawable.prev);
    	leftbtn.setAlpha(mAlpha); 
    	leftbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Turns like a fling within the chapter, keeping count and the status in step.
				if(count>0){
					movePrevious();
					getState(--count);
				}
			}
    	});
    	wmParams.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
        wm.addView(leftbtn, wmParams);  
	}
	
	/*
	 * 创建 右浮动View按钮
	 */
	private void createRightFloatView(){
		rightbtn=new ZoomImageView(this); 
    	rightbtn.setImageResource(R.drawable.next);
    	rightbtn.setAlpha(mAlpha); 
    	rightbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Stops at the last picture; unlike onFling, reaching the end here never switches
				// chapter.
				if(count<imgLink.size()-1){
					moveNext();
					getState(++count);
				}
			}
    	});
    	wmParams.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        wm.addView(rightbtn, wmParams);
	}
	/*悬浮按钮处理 end...*/


	/*
	 * 设置当前显示View
	 */
	private void setView(int curr,int next){
		
		// Created once and reused for every later download.
		if(mDownloader==null){
			mDownloader = new ImageDownloader2();
		}
		
      ZoomImageView iv = new ZoomImageView(ShowAlbum3.this);
      // Wraps past either end: going forward beyond the last index gives 0, going back below 0
      // gives the last index. Equal curr and next, as in setFirstState's call, match neither case.
      if(curr<next&&next>imgLink.size()-1){
      	next=0;
      }
    	else if(curr>next&&next<0){
      	next=imgLink.size()-1;
      }
      
      	// Only the very first call uses the one-based start page, converted to an index, so
      	// set_page 5 loads index 4. Zeroing firstNo makes every later call, and the status check
      	// in setFirstState, see 0.
      	if(firstNo!=0){
      		next=firstNo-1;
      		firstNo=0;
      	}
	        // The local copy lives under storage dir / index id / brief id / detail id / local
	        // file name.
	        String sFilePath=CommonUtil.getSuitableDir(this)+"/"+imgLink.get(next).m_DetailItem.m_iIndexId+"/"+
		        	imgLink.get(next).m_DetailItem.m_iBriefId+"/"+imgLink.get(next).m_DetailItem.m_iDetailId+"/"+imgLink.get(next).m_pic.m_sLocalName;
		        if(!FileUtil.FileExist(sFilePath)){
		        	//显示默认图片
		        	Bitmap bitmap=((BitmapDrawable)getResources().getDrawable(
		        			R.drawable.wawa_read_bg)).getBitmap();
		        	// The placeholder is shown at once, and the download callback below swaps the
		        	// real picture into the same ZoomImageView.
		        	iv.setScreenSize(screenWidth, screenHeight,changeScreen(bitmap,""));
		        	
		        	String m_sTargetPath=CommonUtil.getSuitableDir(this)+"/"+imgLink.get(next).m_DetailItem.m_iIndexId+"/"+
		        	imgLink.get(next).m_DetailItem.m_iBriefId+"/"+imgLink.get(next).m_DetailItem.m_iDetailId+"/";
		        	//下载大图
		        	if(mDownloader!=null)
		        	mDownloader.imageDownload(imgLink.get(next).m_pic.m_sUrl,iv,m_sTargetPath, 
		         			imgLink.get(next).m_pic.m_sLocalName, ShowAlbum3.this, new OnImageDownload2() {
							
							@Override
							public void onDownloadSucc(Bitmap bitmap,ZoomImageView imageView) {
								if(imageView!=null&&bitmap!=null){
		        					imageView.setScreenSize(screenWidth, screenHeight,changeScreen(bitmap,""));
		        				}
							}
						});
		   	
		        }else{
		        	// With an empty name getBitmapFromFile reads sFilePath itself, and it returns
		        	// null when decoding fails, so the placeholder covers that case too.
		        	Bitmap bitmapLoad=getBitmapFromFile(this,"",sFilePath);
		        	
		        	if(bitmapLoad==null){
		        		//显示默认图片
		        		Bitmap bitmap=((BitmapDrawable)getResources().getDrawable(
		        				R.drawable.wawa_read_bg)).getBitmap();
		        
		        		iv.setScreenSize(screenWidth, screenHeight,changeScreen(bitmap,""));
		        	}
		        	
		        	else{
		        		iv.setScreenSize(screenWidth, screenHeight,changeScreen(bitmapLoad,""));
		        	}
		        }

		// The flipper holds at most two children, the page on screen and the new one appended at
		// the end. With two children both showNext and showPrevious land on the other one, so
		// older pages are dropped.
		if(viewFlipper.getChildCount()>1){
			viewFlipper.removeViewAt(0);
		}
        viewFlipper.addView(iv,viewFlipper.getChildCount());
        
        // mCurrPos now names the picture in the view just added, which becomes the shown one once
        // the caller flips.
        mCurrPos=next;
	}

	/*
	 * 显示前一张
	 */
	private void movePrevious(){
		// Builds the new view first and only then sets the animations and flips, so the slide runs
		// towards the view just added; callers adjust count afterwards.
		setView(mCurrPos,mCurrPos-1);
		viewFlipper.setInAnimation(ShowAlbum3.this, R.anim.push_right_in);
		viewFlipper.setOutAnimation(ShowAlbum3.this, R.anim.push_right_out);
		viewFlipper.showPrevious();
	}
	
	/*
	 * 显示后一张
	 */
	private void moveNext(){
		System.out.println("mCurrPos:"+mCurrPos);
		// Same order as movePrevious, with left-push animations so the new page slides in from the
		// right.
		setView(mCurrPos,mCurrPos+1);
		viewFlipper.setInAnimation(ShowAlbum3.this, R.anim.push_left_in);
		viewFlipper.setOutAnimation(ShowAlbum3.this, R.anim.push_left_out);
		viewFlipper.showNext();
	}
	
	/*
	 * 注销浮动按钮
	 */
	@Override
	public void onDestroy () {
		super.onDestroy();
		// The overlay views were added to the WindowManager, not to the activity layout, so they
		// stay on screen unless removed here.
		wm.removeView(leftbtn);
		wm.removeView(rightbtn);
	}
	
	/**
	 * isMenuTouch marks a press that may still become a tap opening the top menu; isFirst lets
	 * setFirstState copy the start index into count only once.
	 */
	private boolean isMenuTouch,isFirst=true;
	int m_x,m_y;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean result = true;
		float x=event.getX();
		float y=event.getY();
		
		ZoomImageView currentView= (ZoomImageView) viewFlipper.getCurrentView();
		
	switch (event.getAction()) {
	case MotionEvent.ACTION_DOWN:
			
			// A press while the menu is open only closes it and cannot open it again on release.
			if(top_menu_layout.getVisibility()==LinearLayout.VISIBLE){
				top_menu_layout.setVisibility(LinearLayout.GONE);				
			}
			else{
				// Only presses in the middle half of MainActivity's screen height arm the menu
				// tap, e.g. y between 200 and 600 on an 800-pixel screen.
				if(y>MainActivity.screenHeight*1/4&&y<MainActivity.screenHeight*3/4){
						isMenuTouch=true;
						m_x=(int)x;
						m_y=(int)y;
				}
			}
			
			// The raw x is kept for the drag direction. The press also reaches the gesture
			// detector at the end, which gives a later fling its start event.
			mStartX = event.getRawX();
			currentView.init(event);
			break;
			
			
	case MotionEvent.ACTION_UP:
			// A press not cancelled by movement counts as a tap and opens the menu.
			if(isMenuTouch){
				
				top_menu_layout.setVisibility(LinearLayout.VISIBLE);
				isMenuTouch=false;
			}
			currentView.up(mode);
            currentView.setView();

			break;
	case MotionEvent.ACTION_MOVE:
	// Movement whose squared offset on either axis exceeds 200, about 14 pixels, cancels the tap.
	if((m_x-x)*(m_x-x)>100*2||(m_y-y)*(m_y-y)>100*2){
		isMenuTouch=false;
	}
	switch (event.getPointerCount()) {
	case 1:
			mode = DRAG;
			break;
		case 2:
			mode = ZOOM;
			break;
		}
		if(mode == DRAG){
		// cal is positive when the finger has moved left since the press. If the view's getNext is
		// true and motion is leftward, or getBack is true and motion is rightward, the move goes
		// to the gesture detector so the swipe can flip pages; otherwise it pans the picture and
		// the detector never sees it.
		float cal = calculate(mStartX, event.getRawX());
		if(currentView.getNext()&&cal>0){
			return mGestureDetector.onTouchEvent(event);
		}
		if(currentView.getBack()&&cal<0){
			return mGestureDetector.onTouchEvent(event);
		}
		currentView.drag(event);
		currentView.setView();
		return result;
		}
	if(mode == ZOOM){
		currentView.zoom(event);

		currentView.setView();
		// Zoom moves return false without reaching the gesture detector.
		return false;
	}

		break;
	case MotionEvent.ACTION_POINTER_DOWN:
	Log.v("viewflipper_scale", "\u591a\u70b9");
	break;
	// getAction keeps the pointer index bits, so the second finger's press matches this case,
	// which records the starting finger distance for zooming.
	case MotionEvent.ACTION_POINTER_2_DOWN:
	currentView.getOldDist(event);
	break;
	}
	// Up events and any unmatched actions reach the detector here, and a qualifying release makes
	// it call onFling.
	result = mGestureDetector.onTouchEvent(event);
	return result;
		
	}
	
	private float calculate(float x1,float x2){
		// Positive when x2 lies left of x1: a press at 300 now at 220 gives 80.
		return x1 - x2;
	}
	
	

	/**
	 * Pairs each picture with the chapter it came from, so setView and getState can read that
	 * chapter's ids, title and picture count.
	 */
	public class ImageLink{
		PictureItem m_pic;
		DetailItem m_DetailItem;
		
		public ImageLink(DetailItem detail,PictureItem pic){
			m_pic=pic;
			m_DetailItem=detail;
		}
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		boolean result=false;
		
		// A leftward swipe longer than FLIPPER_DISTANCE goes forward. On the last page it switches
		// to the next chapter if one has an id and toasts otherwise; anywhere else it moves one
		// page.
		if (e1.getX() - e2.getX() > FLIPPER_DISTANCE)
		{   
	           //往前走
			
			if(count==imgLink.size()-1){
				result=true;
				if (m_DetailItem.m_sNextId != null
						&& !m_DetailItem.m_sNextId.equals("")) {
					MainActivity.getInstance().favorite.upDateUI();
					updateUI();
			
				}
				else {
					CustomToast.showToast(this,"\u5f53\u524d\u9875\u4e3a\u672b\u9875", 1000);
				}
		
		    }
			else{
				//显示后一张
				moveNext();
				// count is advanced after moveNext, which moved mCurrPos itself, and getState then
				// shows the new page.
				count++;
				getState(count);
				result=true;
			}
	    }
		else if (e2.getX() - e1.getX() > FLIPPER_DISTANCE)
		{
	           //往后走
			if(count==0){
				// A rightward swipe on the first page switches to the previous chapter, which
				// updateUI2 opens at its last page because isBtn is false here.
				result=true;
				if (m_DetailItem.m_sBeforeId != null
						&& !m_DetailItem.m_sBeforeId.equals("")) {
					MainActivity.getInstance().favorite.upDateUI();
					updateUI2();
					
				}
				else{
					CustomToast.showToast(this, "\u5f53\u524d\u9875\u4e3a\u9996\u9875", 1000);
				}
			}
			else{
				movePrevious();
				count--;
				
				getState(count);
				result=true;
			}
		}
		// True whenever the horizontal travel passed the threshold, even if no page changed;
		// mainly vertical swipes return false.
		return result;
	}
	/**
	 * Shows the picture's own m_iId as the page number, not count plus one, padded to two digits,
	 * with the title and picture count of that entry's chapter; id 7 in a chapter of 12 reads
	 * "07/12".
	 */
	private void getState(int count){
		
		pageNo=imgLink.get(count).m_pic.m_iId;
		title="   "+imgLink.get(count).m_DetailItem.m_sTitle+"    ";
		if(imgLink.get(count).m_DetailItem.m_lPictures.size()<10){
			pageSize="/0"+imgLink.get(count).m_DetailItem.m_lPictures.size()+"    ";
		}
		else{
			pageSize="/"+imgLink.get(count).m_DetailItem.m_lPictures.size()+"    ";
		}
		if(pageNo<10){
			stateView.setText(title+"0"+pageNo+pageSize+getTime());
		}
		else{
			stateView.setText(title+pageNo+pageSize+getTime());
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Switches to the next chapter fetched by getPNPage. If it has not arrived (null, or still a
	 * chapter fetched for an earlier one) or has no pictures, the current chapter stays as is and
	 * its neighbours are fetched again. Otherwise it starts fetching the new chapter's neighbours.
	 */
	public void updateUI(){
	
		// The volatile field is read once, so the checks and the switch below use the same object
		// even if a worker thread replaces it meanwhile.
		DetailItem next=n_DetailItem;
		if (next == null || next.m_lPictures.size() == 0
				|| !String.valueOf(next.m_iDetailId).equals(m_DetailItem.m_sNextId)) {
			getPNPage();
			changing=false;
			return;
		}
		else{
			m_DetailItem=next;
			// Runs after m_DetailItem changes, so history records the new chapter and the new
			// fetches target its neighbours.
			getPNPage();
	
			imgLink.clear();
			count=0;
			mCurrPos=0;
		
			for(int i=0;i<m_DetailItem.m_lPictures.size();i++){
				ImageLink linkTemp=new ImageLink(m_DetailItem,m_DetailItem.m_lPictures.get(i));
		    	imgLink.add(linkTemp);
			}
			// firstNo is already 0, so setFirstState shows page 01 and setView(0,0) adds index 0;
			// showNext then animates to it.
			setFirstState();
			viewFlipper.showNext();
			changing=false;
			isBtn=false;
		}
}

	/**
	 * Counterpart of updateUI for the previous chapter, checked against m_sBeforeId. After a swipe
	 * from the first page (isBtn false) it opens the new chapter at its last picture; after the
	 * previous-chapter button it opens at the first.
	 */
	public void updateUI2(){

		DetailItem previous=p_DetailItem;
		if (previous == null || previous.m_lPictures.size() == 0
				|| !String.valueOf(previous.m_iDetailId).equals(m_DetailItem.m_sBeforeId)) {
			getPNPage();
			changing=false;
			return;
		}
		else{
			m_DetailItem=previous;
			getPNPage();
	
			imgLink.clear();
			count=0;
			mCurrPos=0;
		
			for(int i=0;i<m_DetailItem.m_lPictures.size();i++){
				ImageLink linkTemp=new ImageLink(m_DetailItem,m_DetailItem.m_lPictures.get(i));
		    	imgLink.add(linkTemp);
			}
			if(!isBtn){
				// With 20 pictures, count and mCurrPos start at 20. getState(--count) shows index
				// 19, and movePrevious calls setView(20,19), which loads index 19 and slides it in
				// from the left.
				count=m_DetailItem.m_lPictures.size();
				mCurrPos=count;
				getState(--count);
				movePrevious();
			}
			else{
				setFirstState();
				viewFlipper.showPrevious();
			}
			changing=false;
			isBtn=false;
		}
}

	/**
	 * Records the current chapter in history, then starts two ReadNetCartoon threads: isNext 0
	 * resolves m_sNextId into n_DetailItem and isNext 1 resolves m_sBeforeId into p_DetailItem.
	 * Nothing waits for them; their results are read only when updateUI or updateUI2 runs later.
	 */
	private void getPNPage() {
		if (m_DetailItem != null) {
			DataManager.getInstance(this).UpdateHistoryRecord(m_BriefItem, m_DetailItem);
			ReadNetCartoon action = new ReadNetCartoon();
			action.type = 1;
			action.isNext=0;
			action.m_sDetailId = m_DetailItem.m_sNextId;
			action.start();
			
			ReadNetCartoon action1 = new ReadNetCartoon();
			action1.type = 1;
			action1.isNext=1;
			action1.m_sDetailId = m_DetailItem.m_sBeforeId;
			action1.start();
		}
	}
	
	/**
	 * Background loader. type 0 fills the current chapter's pictures and either records history or
	 * sets m_sErrMsg; type 1 resolves m_sDetailId to a chapter and stores it in n_DetailItem or
	 * p_DetailItem according to isNext.
	 */
	class ReadNetCartoon extends Thread {
		public String m_sErrMsg = "";
		public int type = 0; // 0:请求详细信息,1:请求上一页,下一页
		public String m_sDetailId = "";
		public int isNext;
		@Override
		public void run() {
			getdata();
		}

		private void getdata() {
			//请求详细信息
			if (type == 0) {
				if (m_DetailItem.m_lPictures.size() == 0)
					DataManager.getInstance(ShowAlbum3.this).GetPictureData(m_DetailItem);
				
				//请求详细信息不成功，提示
				if (m_DetailItem.m_lPictures.size() == 0)
					m_sErrMsg = "\u7f51\u7edc\u9519\u8bef\uff0c\u672a\u627e\u5230\u52a8\u6f2b\uff01";
				//请求详细信息成功
				else
					DataManager.getInstance(ShowAlbum3.this).UpdateHistoryRecord(m_BriefItem,
							m_DetailItem);
			}
			//请求上一页,下一页
			else {
				// Local records come first, and a match in history overrides one in the collection
				// because it is assigned last. The network is asked only when neither list has the
				// id; a null result leaves the target field holding its old value, which
				// updateUI's id check then rejects.
				String sDetailId = m_sDetailId;

				List<DetailRecord> lCollection = DataManager
						.getInstance(ShowAlbum3.this).GetCollection();
				List<DetailRecord> lHistory = DataManager.getInstance(ShowAlbum3.this)
						.GetHistory();
				DetailItem itemColleciton = DataManager.getInstance(ShowAlbum3.this)
						.FindDetailItem(lCollection, sDetailId);
				DetailItem itemHistory = DataManager.getInstance(ShowAlbum3.this).FindDetailItem(
						lHistory, sDetailId);
				
				// 在收藏和历史记录中也找不到，需要网络读取
				if (itemColleciton == null && itemHistory == null) {
					Map<String, Object> data = DataManager.getInstance(ShowAlbum3.this)
							.GetRecommendPictureData(sDetailId);
					
					if (data != null) {
						if(isNext==0){
							n_DetailItem = (DetailItem) data.get("detail_item");
						}else{
							p_DetailItem = (DetailItem) data.get("detail_item");
						}
					}

				}else{
					// 在收藏和历史记录中有
					if (itemColleciton != null){
						if(isNext==0){
							n_DetailItem = itemColleciton;
						}else{
							p_DetailItem = itemColleciton;
						}
						
					}
					if (itemHistory != null){
						if(isNext==0){
							n_DetailItem = itemHistory;
						}else{
							p_DetailItem = itemHistory;
						}
					}
				}
			}
		}
	}

	
	private boolean display,flPage;
	
	@Override
	public void onClick(View v) {
		
		// Each menu action hides the top menu first.
		if(v==returnBtn){
			top_menu_layout.setVisibility(LinearLayout.GONE);
			finish();
		}
		else if(v==collectBtn){
			top_menu_layout.setVisibility(LinearLayout.GONE);
			// Marks the chapter collected, stores it, refreshes the main screen's collection list
			// and confirms with a toast.
			m_DetailItem.m_bCollectionStatus=true;
			DataManager.getInstance(this).UpdateCollectionRecord(m_BriefItem,m_DetailItem);
			MainActivity.getInstance().favorite.collectLayout.upDateUI();
			CustomToast.showToast(this, "\u5df2\u52a0\u5165\u6536\u85cf", 1000);
		}else if(v==downloadBtn){
			top_menu_layout.setVisibility(LinearLayout.GONE);
			DownLoadService.AddDownloadTask(ShowAlbum3.this,m_BriefItem,m_DetailItem);
		}
		else if(v==changeHV){
			top_menu_layout.setVisibility(LinearLayout.GONE);
			// Hands the same items to ShowAlbum2 with mCurrPos, the zero-based index of the shown
			// picture, as set_page, then closes this reader.
			Intent intent = new Intent(this,ShowAlbum2.class);
	        intent.putExtra("brief_item", m_BriefItem);
	        intent.putExtra("detail_item", m_DetailItem);
	        intent.putExtra("set_page", mCurrPos);
			startActivity(intent);
			finish();
		}else if(v==nBtn){
			top_menu_layout.setVisibility(LinearLayout.GONE);
			
			//下一话
			if (m_DetailItem.m_sNextId != null&& !m_DetailItem.m_sNextId.equals("")) {
				MainActivity.getInstance().favorite.upDateUI();
				// Same switch as a swipe past the last page; updateUI clears isBtn after a
				// successful switch.
				isBtn=true;
				updateUI();
				changing=true;
			}
		}
		else if(v==pBtn){
			top_menu_layout.setVisibility(LinearLayout.GONE);
			
			//上一话
			if (m_DetailItem.m_sBeforeId != null&& !m_DetailItem.m_sBeforeId.equals("")) {
				MainActivity.getInstance().favorite.upDateUI();
				// isBtn true makes updateUI2 open the previous chapter at its first page instead
				// of its last.
				isBtn=true;
				updateUI2();
				changing=true;
			}
		}
	}
	
    //将图片按比例缩放并居中绘制到屏幕大小的画布上
    public Bitmap changeScreen(Bitmap bitmap,String label){

    	// Fits the picture inside the screen keeping its aspect ratio and centres it on a
    	// screen-sized ARGB canvas whose uncovered area stays transparent. On 480 by 800, a tall
    	// 400 by 1000 image fills the height as 320 by 800 drawn at x 80; a 600 by 800 image fills
    	// the width as 480 by 640 drawn at y 80.
    	int width = bitmap.getWidth();    
        int height = bitmap.getHeight(); 
        
        System.out.println(width+";"+height);
        float imgRate=(float)height/width;
        float screenRate=(float)screenHeight/screenWidth;
        float bmWidth, bmHeight;    
        int pointX=0,pointY=0;
        
        
        //[原图宽高比] >= [标准屏幕宽高比]
        if(imgRate>=screenRate){
        	bmHeight=screenHeight;
        	bmWidth=bmHeight*width/height;
        	pointX=screenWidth/2-(int)bmWidth/2;
        }
        //[原图宽高比] < [标准屏幕宽高比]
        else{
        	bmWidth=screenWidth;
        	bmHeight=bmWidth*height/width;
        	pointY=screenHeight/2-(int)bmHeight/2;
        }

    	Bitmap mBitmap= Bitmap.createScaledBitmap
    			(bitmap, 	                                                                      		           
    			(int)bmWidth,    
                (int)bmHeight,    
                true);    
    	
    	Bitmap mNewBitmap = Bitmap.createBitmap(
    			screenWidth,    
                screenHeight,
    			Bitmap.Config.ARGB_8888);
    	
    	Canvas mNewCanvas = new Canvas(mNewBitmap);
    	mNewCanvas.drawBitmap(mBitmap, pointX, pointY, null);
    	
    	//保存，恢复层
    	mNewCanvas.save(Canvas.ALL_SAVE_FLAG);
    	mNewCanvas.restore();
    	
    	return mNewBitmap;
    	}
    
    //将图片拉伸到屏幕大小
    public Bitmap changeScreen(Bitmap newBitmap,int flag){

        // Stretches to exactly the screen size with separate x and y scales, so the aspect ratio
        // is lost: 600 by 800 on a 480 by 800 screen is scaled by 0.8 and 1.0.
        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();

        float scaleWidth = (float) screenWidth / width;    
        float scaleHeight = (float) screenHeight / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(
        		newBitmap, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }
	
	private Bitmap getBitmapFromFile(Activity mActivity,String imageName,String path) { 
    Bitmap bitmap = null; 
    // Reads path followed by imageName, and returns null when the name is null, the file is
    // missing, decoding fails or an exception is thrown.
    if(imageName!=null) 
    { 
        try { 
            File file = new File(path+imageName); 
            if(file.exists()){ 
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        } catch (Exception e) { 
            e.printStackTrace(); 
            bitmap = null;
        } 
    }
    return bitmap; 
	}
	
    @Override
    protected void onPause() {
        // AdMiniManager.HiddenMini runs before the base pause and ShowMini before the base resume,
        // so each pause is matched by a resume.
        AdMiniManager.HiddenMini(this);
    super.onPause();
    }
    
    @Override
    protected void onResume() {
    	AdMiniManager.ShowMini(this);
    super.onResume();
    }
	
	/**
	 * Created during construction on the UI thread, so its messages are handled there. A null
	 * "msg" only refreshes favourites, an empty one switches to the next chapter, and any other
	 * text is toasted and closes the reader.
	 */
	Handler Handler1 = new Handler(){ 
        @Override
        public void handleMessage(Message msg) { 
                String errmsg = msg.getData().getString("msg"); 
                MainActivity.getInstance().favorite.upDateUI();
                LogUtil.Log("in handl1 handleMessage");
                if( errmsg != null)
                {
                	if("".equals(errmsg))
                	{
                		updateUI();
                	}
                	else
                	{
                    	Toast.makeText(ShowAlbum3.this, errmsg, Toast.LENGTH_SHORT).show(); 
                    	finish();
                	}
                } 
        }
};
	
	/**
	 * Same protocol for the previous chapter, except that an error shows the toast and keeps the
	 * reader open.
	 */
	Handler Handler3 = new Handler(){ 
        @Override
        public void handleMessage(Message msg) { 
                String errmsg = msg.getData().getString("msg"); 
                MainActivity.getInstance().favorite.upDateUI();
                if( errmsg != null)
                {
                	if("".equals(errmsg))
                	{
                		updateUI2();
                	}
                	else
                	{
                    	Toast.makeText(ShowAlbum3.this, errmsg, Toast.LENGTH_SHORT).show(); 
                	}
                } 
        }
};
}
