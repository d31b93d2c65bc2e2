/*
 * A vertical comic reader that shows the pages of one or more chapters as a single scrolling list,
 * with a status line giving the chapter title, page number, page count and clock time. Each page
 * is an ImageLink that pairs a picture with its chapter, and MyListAdapter loads it through
 * ImageDownloader, scaled to the screen width. Each time the reader settles on a chapter, two
 * ReadNetCartoon threads prefetch its next and previous chapters into n_DetailItem and
 * p_DetailItem. Reaching the bottom or top of the list, or pressing the next or previous button,
 * calls updateUI or updateUI2, which append or prepend the prefetched chapter. The changing and
 * flPage flags keep one edge from starting several chapter switches.
 */
package com.Xt.RxCartoon.Read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AnywayAds.AdMiniManager;
import com.Xt.RxCartoon.MainActivity;
import com.Xt.RxCartoon.Model.BriefItem;
import com.Xt.RxCartoon.Model.DataManager;
import com.Xt.RxCartoon.Model.DetailItem;
import com.Xt.RxCartoon.Model.DetailRecord;
import com.Xt.RxCartoon.Model.PictureItem;
import com.Xt.RxCartoon.R;
import com.Xt.RxCartoon.UI.ScaleListView;
import com.Xt.RxCartoon.download.DownLoadService;
import com.Xt.RxCartoon.util.CommonUtil;
import com.Xt.RxCartoon.util.CustomToast;
import com.Xt.RxCartoon.util.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 显示漫画的Activity
public class ShowAlbum2 extends Activity implements View.OnClickListener{
	/**
	 * The series being read; every history, collection and download record is written against it.
	 */
	private BriefItem m_BriefItem;
	/**
	 * n_DetailItem and p_DetailItem are written by ReadNetCartoon threads and read on the UI
	 * thread, which is why they are volatile. m_DetailItem is the chapter whose neighbours are
	 * prefetched; once the list spans several chapters it need not be the one on screen.
	 */
	private volatile DetailItem m_DetailItem, n_DetailItem, p_DetailItem, nn_DetailItem, pp_DetailItem;
	private BriefItem n_BriefItem, p_BriefItem, nn_BriefItem, pp_BriefItem;
	private Button collectBtn, downloadBtn, returnBtn, menuBtn;
	private Button changeHV, nBtn, pBtn;
	/**
	 * oldNo is the last page id written to the status line, pageNo the picture id of the first
	 * visible row, currentPage that row's index in imgLink, and firstNo the start position from
	 * the intent, reset to 0 once used.
	 */
	private int oldNo, pageNo, firstNo, currentPage;
	private LinearLayout top_menu_layout;
	/**
	 * display tracks the top menu. changing is true while a chapter switch runs and blocks a
	 * second one. flPage is set once an edge has fired, so repeated scroll events at that edge do
	 * nothing until the list moves away from it.
	 */
	private boolean display, changing, flPage;
	private boolean isBtn = false;
	private TextView stateView;
	private String title, pageSize;
	/**
	 * The adapter's data: the pages in display order, possibly from several consecutive chapters.
	 */
	private ArrayList<ImageLink> imgLink;	
	ImageDownloader mDownloader;
	ScaleListView mListView;
    MyListAdapter myListAdapter;
    /**
     * Measured in onCreate and used to scale downloaded pictures; the button sizes use
     * MainActivity's copy instead.
     */
    public static int screenWidth,screenHeight;//屏幕宽度
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
        }
    };
	private static final String TAG = "MainActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView(R.layout.show2);

        top_menu_layout = (LinearLayout) findViewById(R.id.top_menu_layout);
		collectBtn = (Button) findViewById(R.id.tran_collect_btn);
		downloadBtn = (Button) findViewById(R.id.tran_download_btn);
		returnBtn = (Button) findViewById(R.id.tran_return_btn);
		menuBtn = (Button) findViewById(R.id.menu_btn);
		changeHV = (Button) findViewById(R.id.tran_h_v);
		stateView = (TextView) findViewById(R.id.state_text);
		nBtn = (Button) findViewById(R.id.tran_n);
		pBtn = (Button) findViewById(R.id.tran_p);
		collectBtn.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
        top_menu_layout.setOnClickListener(this);
		menuBtn.setOnClickListener(this);
		changeHV.setOnClickListener(this);
		nBtn.setOnClickListener(this);
		pBtn.setOnClickListener(this);
        ViewGroup.LayoutParams para1 = collectBtn.getLayoutParams();
        ViewGroup.LayoutParams para2 = downloadBtn.getLayoutParams();
        ViewGroup.LayoutParams para3 = returnBtn.getLayoutParams();
        ViewGroup.LayoutParams para4 = changeHV.getLayoutParams();
        ViewGroup.LayoutParams para5 = nBtn.getLayoutParams();
        ViewGroup.LayoutParams para6 = pBtn.getLayoutParams();
        // The multiplication comes before the division so integer math keeps precision. On a 720
        // px wide screen each button is 720*64/480 = 96 px wide and 720/6 = 120 px high.
        para1.width = MainActivity.screenWidth*64/480;
        para1.height = MainActivity.screenWidth/6;
        para2.width = MainActivity.screenWidth*64/480;
        para2.height= MainActivity.screenWidth/6;
        para3.width = MainActivity.screenWidth*64/480;
        para3.height = MainActivity.screenWidth/6;
        para4.width = MainActivity.screenWidth*64/480;
        para4.height = MainActivity.screenWidth/6;
        para5.width = MainActivity.screenWidth*64/480;
        para5.height = MainActivity.screenWidth/6;
        para6.width = MainActivity.screenWidth*64/480;
        para6.height = MainActivity.screenWidth/6;

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        
		display = false;
		changing = false;
		// Starting true stops the first scroll callbacks from switching chapters before the user
		// scrolls. Those callbacks report row 0, and the last row may already be visible when a
		// chapter is short.
		flPage = true;//防止到两边后，继续划动多次导致更新过多冗余。
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry brief_item, detail_item and set_page.
		m_BriefItem = (BriefItem) bundle.getSerializable("brief_item");
		m_DetailItem = (DetailItem) bundle.getSerializable("detail_item");
		firstNo = bundle.getInt("set_page");
		// The picture list is filled synchronously when empty, because imgLink is built from it
		// right below.
		if (m_DetailItem.m_lPictures.size() == 0) {
			DataManager.getInstance(this).GetPictureData(m_DetailItem);
		}
		DataManager.getInstance(this).UpdateHistoryRecord(m_BriefItem,
				m_DetailItem);
        MainActivity.getInstance().favorite.upDateUI();
		imgLink = new ArrayList<ImageLink>();
		// Starting at 1 means the first page, id 1, does not rewrite the status line here;
		// setFirstState writes it instead.
		oldNo = 1;
		for (int i = 0; i < m_DetailItem.m_lPictures.size(); i++) {
			ImageLink linkTemp = new ImageLink(m_DetailItem, m_DetailItem.m_lPictures.get(i));
			imgLink.add(linkTemp);
		}
		
		getPNPage();
        mListView = (ScaleListView) findViewById(R.id.listview);
        myListAdapter = new MyListAdapter();
		mListView.setOnScrollListener(listScrollListener);
		mListView.setAdapter(myListAdapter);        

		// This runs after setAdapter because setSelection needs the adapter's rows.
		setFirstState();
	}
	
	/**
	 * Builds the title and count parts of the status line, padding the count to two digits: 7
	 * pictures give "/07    " and 12 give "/12    ".
	 */
	private void setFirstState() {
		title = "   " + m_DetailItem.m_sTitle + "    ";
		if (m_DetailItem.m_lPictures.size() < 10) {
			pageSize = "/0" + m_DetailItem.m_lPictures.size() + "    ";
		} else {
			pageSize = "/" + m_DetailItem.m_lPictures.size() + "    ";
		}
		// For page 0 the status is written here. Otherwise only the list position is set, once, and
		// the scroll listener updates the status.
		if(firstNo==0){
			stateView.setText(title + "01" + pageSize + getTime());
		}else{
			mListView.setSelection(firstNo);
			firstNo = 0;
		}
	}

	/**
	 * Moves to the next chapter. After a scroll the chapter's pages are appended below the current
	 * ones. After a button press the list is emptied first, so it holds only the new chapter,
	 * shown from its first page.
	 */
	public void updateUI() {
		// n_DetailItem is filled by a background ReadNetCartoon thread and may still be null, or a
		// chapter fetched for an earlier one; the reader then stays on its chapter and fetches its
		// neighbours again.
		DetailItem next = n_DetailItem;
		if(next == null || next.m_lPictures.size() == 0
				|| !String.valueOf(next.m_iDetailId).equals(m_DetailItem.m_sNextId)){
			getPNPage();
        	changing = false;
			return;
		}
		// Switching m_DetailItem first makes getPNPage prefetch neighbours of the new chapter.
		m_DetailItem = next;
		getPNPage();
		if(isBtn){			
			imgLink.clear();
			setFirstState();
		}
		// Pages are appended after the existing entries, so a chapter reached by scrolling
		// continues below the previous one and the list keeps growing.
		for (int i = 0; i < m_DetailItem.m_lPictures.size(); i++) {
			ImageLink linkTemp = new ImageLink(m_DetailItem, m_DetailItem.m_lPictures.get(i));
			imgLink.add(linkTemp);
		}
		// The adapter is notified before setSelection so the position refers to the new data.
		myListAdapter.notifyDataSetChanged();
		if(isBtn){
			mListView.setSelection(0);
		}
		changing = false;// 更新完成
	}

	/**
	 * Moves to the previous chapter, the mirror of updateUI, but inserts the chapter's pages at
	 * the front of the list.
	 */
	public void updateUI2() { 
		DetailItem previous = p_DetailItem;
		if(previous == null ||previous.m_lPictures.size() == 0
				|| !String.valueOf(previous.m_iDetailId).equals(m_DetailItem.m_sBeforeId)){
			getPNPage();
        	changing = false;
			return;
		}
		m_DetailItem = previous;
		getPNPage();
		if (isBtn){
			imgLink.clear();
		}
		// Inserting at i keeps the new pages in order ahead of the old ones. With 5 new pages at
		// indices 0 to 4, the page the user was on moves from index 0 to 5.
		for (int i = 0; i < m_DetailItem.m_lPictures.size(); i++) {
			ImageLink linkTemp = new ImageLink(m_DetailItem, m_DetailItem.m_lPictures.get(i));
			imgLink.add(i,linkTemp);
		}
		myListAdapter.notifyDataSetChanged();
		if(!isBtn){			
			// Selecting index size keeps the same page on screen after the insertion shifted it
			// down.
			mListView.setSelection(m_DetailItem.m_lPictures.size());
		}else{
			// A button press shows the new chapter from its first page, as updateUI does.
			setFirstState();
			mListView.setSelection(0);
		}
		changing = false;// 更新完成
	}

	// 在后台加载下一话(isNext = 0)和上一话(isNext = 1)
	private void getPNPage() {
		if (m_DetailItem != null) {
			DataManager.getInstance(this).UpdateHistoryRecord(m_BriefItem, m_DetailItem);
			ReadNetCartoon action = new ReadNetCartoon();
			action.type = 1;
			action.isNext = 0;
			action.m_sDetailId = m_DetailItem.m_sNextId;
			action.start();

			ReadNetCartoon action1 = new ReadNetCartoon();
			action1.type = 1;
			action1.isNext = 1;
			action1.m_sDetailId = m_DetailItem.m_sBeforeId;
			action1.start();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == returnBtn) {
			this.finish();
		} else if (v == downloadBtn) {
			// 下载当前漫画
			DownLoadService.AddDownloadTask(this, m_BriefItem,imgLink.get(currentPage).m_DetailItem);
	        CustomToast.showToast(this, "已加入下载列表", 1000);
		} else if (v == collectBtn) {
			// 将当前漫画加入收藏列表
			imgLink.get(currentPage).m_DetailItem.m_bCollectionStatus = true;
			DataManager.getInstance(this).UpdateCollectionRecord(m_BriefItem,imgLink.get(currentPage).m_DetailItem);
            MainActivity.getInstance().favorite.collectLayout.upDateUI();
            CustomToast.showToast(this, "已加入收藏", 1000);
		}  else if(v == menuBtn){
			if (!display) {
				top_menu_layout.setVisibility(View.VISIBLE);
				display = true;
			} else {
				top_menu_layout.setVisibility(View.GONE);
				display = false;
			}	
		} else if(v == top_menu_layout){
			top_menu_layout.setVisibility(View.GONE);
			display = false;
		} else if(v == changeHV){
			Intent intent = new Intent(this, ShowAlbum3.class);
			intent.putExtra("brief_item", m_BriefItem);
			// The chapter and page id of the visible page are passed on so the other reader can open
			// at the same page.
			intent.putExtra("detail_item", imgLink.get(currentPage).m_DetailItem);
			// pageNo is the picture id of the visible page, not its list index.
			intent.putExtra("set_page", pageNo);
			startActivity(intent);
			this.finish();
		} else if(v == nBtn){
			// changing drops repeated presses while a switch runs. flPage stops the scroll
			// callbacks caused by the list change from starting another switch.
			if (!changing) {
				flPage = true;//点击后，动漫更新。
				changing = true;
				isBtn = true;
				MainActivity.getInstance().favorite.upDateUI();
				updateUI();
			}
		} else if(v == pBtn){
			if (!changing) {
				flPage = true;//点击后，动漫更新。
	            changing = true;
	            isBtn = true;
	            MainActivity.getInstance().favorite.upDateUI();
	            updateUI2();
			}
		}
	}

	private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

        public void onScroll(AbsListView view, int firstVisibleItem,
    			int visibleItemCount, int totalItemCount) {
    		// totalItemCount is 0 until the adapter has rows, and imgLink would then have no entry
    		// to read.
    		if(totalItemCount>0){	
    			currentPage = firstVisibleItem;
    			pageNo = imgLink.get(firstVisibleItem).m_pic.m_iId;    			
    			if ((pageNo != oldNo)){
    				oldNo = pageNo;
        			title = "   " + imgLink.get(firstVisibleItem).m_DetailItem.m_sTitle + "    ";
        			if(imgLink.get(firstVisibleItem).m_DetailItem.m_lPictures.size()<10){
        				pageSize = "/0"  + imgLink.get(firstVisibleItem).m_DetailItem.m_lPictures.size() + "    ";
        			}else{
        				pageSize = "/"  + imgLink.get(firstVisibleItem).m_DetailItem.m_lPictures.size() + "    ";
        			}
        			// Page 3 of 12 in chapter "A" gives a status like "   A    03/12    14:05  ".
        			if(pageNo < 10){
        				stateView.setText(title + "0" + pageNo + pageSize + getTime());   
        			}else{
        				stateView.setText(title + pageNo + pageSize + getTime());    
        			}
    			}	    			
    			// Bottom edge: with first row 10, 2 rows visible and 12 in all, 10 + 2 >= 12 loads
    			// the next chapter.
    			if (firstVisibleItem+visibleItemCount>=totalItemCount){
    				if (!changing && !flPage) {//防止到两边后，继续划动多次导致更新过多冗余。
    				flPage = true;//防止到两边后，继续划动多次导致更新过多冗余。
    				changing = true;
    				isBtn = false;
    				MainActivity.getInstance().favorite.upDateUI();
    				updateUI();
        			} 
    			} else if(firstVisibleItem == 0){
    				if (!changing && !flPage) {//防止到两边后，继续划动多次导致更新过多冗余。
    				flPage = true;//防止到两边后，继续划动多次导致更新过多冗余。
                	changing = true;
                	isBtn = false;
                	MainActivity.getInstance().favorite.upDateUI();
                	updateUI2();
        			} 
    			} else {
    				// Any position away from both edges re-arms the edge triggers.
    				flPage = false;//正常过程，恢复赋值false，区分第一个、最后一个。
				}
    		}	
	    }

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};

	/**
	 * Decodes a raw resource as a full-colour ARGB_8888 bitmap. The purgeable options let older
	 * Android releases reclaim its pixel memory.
	 */
	public static Bitmap ReadBitmapById(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * Returns a new, filtered bitmap scaled by the matrix. A 600 px wide picture with factor 1.8
	 * becomes 1080 px wide.
	 */
	public Bitmap ZoomBitmap(Bitmap bm, float fScaleX, float fScaleY) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(fScaleX, fScaleY);

		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
	
	public Bitmap ZoomBitmap(String sFileName, float fScaleX, float fScaleY) {
		Bitmap bm = BitmapFactory.decodeFile(sFileName);
		return ZoomBitmap(bm, fScaleX, fScaleY);
	}

	/**
	 * Renders the drawable at its intrinsic size. It uses RGB_565 only when the drawable reports
	 * itself opaque, since no alpha channel is needed then.
	 */
	public static Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Draws str in white, fake-bold 255 px text onto a new transparent ARGB bitmap of the given
	 * size.
	 */
	public Bitmap CreateBitmap(int width, int height, String str) {
		Bitmap newBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		Paint paint = new Paint();
		canvas.setBitmap(newBitmap);
		Rect rect = new Rect();
		paint.setTextSize(255);
		paint.setColor(Color.WHITE);
		paint.setFakeBoldText(true);
		paint.getTextBounds(str, 0, str.length(), rect);
		int x = (height - rect.height()) / 2;
		int y = (height - rect.height()) / 2;
		canvas.drawText(str, x, y, paint);
		return newBitmap;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				int iOrientation = this.getResources().getConfiguration().orientation;
			}
		} catch (Exception ex) {
		}
	}

    /**
     * Adapts imgLink to the list. mHolder is overwritten on every getView call and only holds the
     * row being bound.
     */
    private class MyListAdapter extends BaseAdapter {
    	private ViewHolder mHolder;

        public MyListAdapter() {
        }
        
        private class ViewHolder{
        	ImageView mImageView;
        	TextView mTextView;
        }
        public int getCount() {
            return imgLink.size();
        }

        public ImageLink getItem(int position) {
            return imgLink.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Recycled rows keep their ViewHolder in the view tag. The text view is sized to the full
         * screen and shows the picture id.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	ImageLink imgDate = imgLink.get(position);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.single_data,null);
                mHolder = new ViewHolder();
                mHolder.mImageView = (ImageView)convertView.findViewById(R.id.image_view);
                mHolder.mTextView = (TextView)convertView.findViewById(R.id.text_view);
                convertView.setTag(mHolder);
            }else{
                mHolder = (ViewHolder) convertView.getTag();
            }
            ViewGroup.LayoutParams para = mHolder.mTextView.getLayoutParams();
            para.height = MainActivity.screenHeight;
            para.width = MainActivity.screenWidth;
            mHolder.mTextView.setText(imgDate.m_pic.m_iId + "");
            String URL = imgDate.m_pic.m_sUrl;
            // Tagging the image view with the picture URL lets the download callback find the row
            // still showing this page.
            mHolder.mImageView.setTag(imgDate.m_pic.m_sUrl);
            if(mDownloader == null){
            	mDownloader = new ImageDownloader();
            }
            // The placeholder is set first so a recycled row does not show the previous page's
            // picture while this one loads.
            mHolder.mImageView.setImageResource(R.drawable.icon_r1c1);//暂时用来做空白图片
            // Pages are stored under index, series and chapter ids, for example ".../3/17/254/".
            String sFileName = CommonUtil.getSuitableDir(ShowAlbum2.this) + "/" 
            		+ imgDate.m_DetailItem.m_iIndexId + "/"
            		+ imgDate.m_DetailItem.m_iBriefId + "/"
            		+ imgDate.m_DetailItem.m_iDetailId + "/";
            
            if(mDownloader != null){
            mDownloader.imageDownload(URL, mHolder.mImageView,sFileName,imgDate.m_pic.m_sLocalName,ShowAlbum2.this, new OnImageDownload() {
				public void onDownloadSucc(Bitmap bitmap, String c_url) {
		            // If the row was recycled for another page, its tag no longer matches and the
		            // bitmap is not shown. The tag is cleared after use so this view is not
		            // matched again.
		            ImageView img = (ImageView)mListView.findViewWithTag(c_url);
		            if(img!= null && c_url.equals(img.getTag()) && bitmap != null){
		                int bmpWidth =  bitmap.getWidth();
		                // The same factor on both axes scales the picture to the screen width and
		                // keeps its aspect ratio.
		                float fScale = (float) screenWidth / bmpWidth;
		                img.setImageBitmap(ZoomBitmap(bitmap, fScale, fScale));
		                img.setTag("");  
		            }
				}
			});
            }
            return convertView;
        }
    }
    
	/**
	 * Ties each page to its chapter so the status line, download, collect and orientation actions
	 * use the right chapter when the list mixes chapters.
	 */
	public class ImageLink {
	    PictureItem m_pic;
	    DetailItem m_DetailItem;
	    
	    public ImageLink(DetailItem DetailItem, PictureItem pic) {
			m_pic = pic;
			m_DetailItem = DetailItem;
		}
    }
	
	/**
	 * With type 0 it loads m_DetailItem's pictures, setting m_sErrMsg when none are found. With
	 * type 1, the only type getPNPage starts, it resolves m_sDetailId into n_DetailItem when
	 * isNext is 0 and into p_DetailItem otherwise. If nothing is found, the target field keeps its
	 * earlier value.
	 */
	class ReadNetCartoon extends Thread {
		public String m_sErrMsg = "";
		public int type = 0 ;
		public int isNext;
		public String m_sDetailId = "";
		
		public void run() {
			getdata();
		}

		private void getdata() {
			if (type == 0) {
				if (m_DetailItem.m_lPictures.size() == 0) {
					DataManager.getInstance(ShowAlbum2.this).GetPictureData(m_DetailItem);
				}		
				if (m_DetailItem.m_lPictures.size() == 0){
					m_sErrMsg = "网络错误，未找到动漫！";
				} else {
					// 将当前漫画保存到历史记录中
					DataManager.getInstance(ShowAlbum2.this).UpdateHistoryRecord(m_BriefItem, m_DetailItem);
				}
			}  else {
				String sDetailId = m_sDetailId;
				List<DetailRecord> lCollection = DataManager.getInstance(ShowAlbum2.this).GetCollection();
				List<DetailRecord> lHistory = DataManager.getInstance(ShowAlbum2.this).GetHistory();
				DetailItem itemColleciton = DataManager.getInstance(ShowAlbum2.this).FindDetailItem(lCollection, sDetailId);
				DetailItem itemHistory = DataManager.getInstance(ShowAlbum2.this).FindDetailItem(lHistory,sDetailId);
				// The history match is assigned after the collection match, so when both exist the
				// history copy wins.
				if (itemColleciton != null || itemHistory != null) {
					if (itemColleciton != null) {
						if (isNext == 0){
							n_DetailItem = itemColleciton;
						} else {
							p_DetailItem = itemColleciton;
						}
					}
					
					if (itemHistory != null) {
						if (isNext == 0){
							n_DetailItem = itemHistory;
						} else {
							p_DetailItem = itemHistory;
						}
					}			
					return;
				}
				
				// When neither list has the chapter, DataManager's recommendation lookup for the
				// same id supplies it.
				Map<String, Object> mapData = DataManager.getInstance(ShowAlbum2.this).GetRecommendPictureData(sDetailId);
				if (mapData != null) {
					if (isNext == 0) {
						n_DetailItem = (DetailItem) mapData.get("detail_item");
					}
					else{
						p_DetailItem = (DetailItem) mapData.get("detail_item");
					}
					return;
				}
			}
		}		
	}
    /**
     * Reads the "msg" string: null does nothing, an empty string runs updateUI, and any other text
     * is shown as a toast and closes the reader.
     */
    Handler Handler1 = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String errmsg = data.getString("msg");
            MainActivity.getInstance().favorite.upDateUI();
            LogUtil.Log("in handl1 handleMessage");
            if (errmsg == null) {
            } else if(errmsg.equals("")) {
                updateUI();
            } else {
            	Toast.makeText(ShowAlbum2.this, errmsg, Toast.LENGTH_SHORT).show();
                ShowAlbum2.this.finish();
            }
        }
    };

    /**
     * Like Handler1 but runs updateUI2, and on an error text it shows the toast without closing
     * the reader.
     */
    Handler Handler3 = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String errmsg = data.getString("msg");
            MainActivity.getInstance().favorite.upDateUI();
            if (errmsg == null) {
            } else if(errmsg.equals("")) {
                updateUI2();
            } else {
            	Toast.makeText(ShowAlbum2.this, errmsg, Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    /**
     * Pads only the minute: 9:05 gives "9:05  ", with two trailing spaces as a separator.
     */
    private String getTime(){
        Time t = new Time(); 
        t.setToNow(); 
        if(t.minute<10){
        	return t.hour + ":" + "0" + t.minute + "  ";	
        }else{
        	return t.hour + ":" + t.minute + "  ";	
        }
    }
    
    /**
     * The mini ad is hidden while paused and shown again in onResume.
     */
    protected void onPause() {
    	AdMiniManager.HiddenMini(this);
    	super.onPause();
    };

    protected void onResume() {
    	AdMiniManager.ShowMini(this);
    	super.onResume();
    };
}
