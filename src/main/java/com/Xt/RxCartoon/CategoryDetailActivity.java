/*
 * Shows one book's details and a paged grid of its chapters, and starts reading, batch download,
 * batch favourites and the download manager. onCreate runs initDate, which reads the BriefItem
 * from the "briefdate" extra and sizes the header. It then runs initUI, which fills the header and
 * star rating, looks up reading history and builds the grid from the page held in
 * LoadingActivity.third. Sorting and paging load a page on a background thread that replaces
 * LoadingActivity.third and gridDate. That thread then messages the handler, which rebuilds the
 * grid on the main thread and dismisses the progress dialog.
 */
package com.Xt.RxCartoon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Xt.RxCartoon.Model.BriefItem;
import com.Xt.RxCartoon.Model.DataManager;
import com.Xt.RxCartoon.Model.DetailItem;
import com.Xt.RxCartoon.Model.DetailRecord;
import com.Xt.RxCartoon.Read.ShowAlbum2;
import com.Xt.RxCartoon.Read.ShowAlbum3;
import com.Xt.RxCartoon.download.DownLoadActivity;
import com.Xt.RxCartoon.util.AsyncImageLoader;
import com.Xt.RxCartoon.util.CommonUtil;
import com.Xt.RxCartoon.util.ConstantsUtil;
import com.Xt.RxCartoon.util.CustomToast;

import java.util.List;

/*
 * 书籍详情页面
 * 实现：界面title以及gridview的内容的设定
 */
public class CategoryDetailActivity extends Activity implements View.OnClickListener {

	private TextView categoryTitle;
	private GridView categoryGrid;
	private ImageView star1, star2, star3, star4, star5;
	private TextView title;
	private TextView upTime;
	private TextView state;
	private TextView popularity;
	private TextView content;
	private ImageView img, imgX;
	private Button returnBtn;
	private Button downBtn;
	private Button downloadMangerBtn;
	private Button sortBtn;
	private Button collectBtn;
	private Button priorBtn;
	private Button nextBtn;
	private Button readBtn;
	private ImageView moreBtn;
	private CategoryGridAdapter adapter;
	private RelativeLayout titleLayout;
	/**
	 * Sort order passed to GetDetailData, either "asc" or "desc". It starts as "asc" and flips on
	 * each sort click.
	 */
	private String sortIsUp;

	private BriefItem item;
	private DetailRecord gridDate;
	/**
	 * Header height and logo width in pixels, set by initDate.
	 */
	private int width, height;
	private ProgressDialog newsdialog;
	/**
	 * True while the description shows up to 10 lines, false while it shows 3.
	 */
	private boolean moreFlag = false;
	/**
	 * When the book has a history record, isReading is true and these two fields hold what the
	 * read button opens.
	 */
	private BriefItem readingBrief;
	private DetailItem readingDetail;
	private boolean isReading = false;
	/**
	 * Category text from the brief item, which also carries the serial state; initUI strips the
	 * state out before showing it.
	 */
	private String strState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.category_detail);

		initDate();
		initUI();
	}

	/*
	 * 初始化数据，包括书类别内容，以及整个页面需要显示的内容
	 */
	private void initDate() {
		// Example: a screen height of 800 gives a header 200 high and a logo 160 wide.
		height = MainActivity.screenHeight / 4;// title和content所占区域高度
		width = height * 4 / 5;// logo图片宽度

		Intent intent = getIntent(); // 获取读取的数据,设置grid的内容
		item = (BriefItem) intent.getExtras().getSerializable("briefdate");
		strState = item.m_sSearch;// 用于记录状态和类别
		sortIsUp = "asc";
	}

	private void initUI() {
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		img = (ImageView) findViewById(R.id.img_logo);
		imgX = (ImageView) findViewById(R.id.img_logo_bg);

		moreBtn = (ImageView) findViewById(R.id.more_btn);
		downloadMangerBtn = (Button) findViewById(R.id.download_manger);
		
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);
		title = (TextView) findViewById(R.id.title);
		upTime = (TextView) findViewById(R.id.uptime);
		state = (TextView) findViewById(R.id.state);
		popularity = (TextView) findViewById(R.id.popularity);
		categoryTitle = (TextView) findViewById(R.id.category_title);
		content = (TextView) findViewById(R.id.content);
		downBtn = (Button) findViewById(R.id.download_btn);
		sortBtn = (Button) findViewById(R.id.sort_btn);
		collectBtn = (Button) findViewById(R.id.collect_btn);
		returnBtn = (Button) findViewById(R.id.return_btn);
		priorBtn = (Button) findViewById(R.id.prior_btn);
		nextBtn = (Button) findViewById(R.id.next_btn);
		readBtn = (Button) findViewById(R.id.read_btn);

		categoryGrid = (GridView) findViewById(R.id.category_grid);
		categoryGrid.setNumColumns(4);

		// Scans reading history for this book's id. The first match wins, and the last detail item
		// of that record is taken as the chapter to resume.
		List<DetailRecord> HisTempData = DataManager.getInstance(this).GetHistory();
		for (int i = 0; i < HisTempData.size(); i++) {
			if (item.m_iBriefId == HisTempData.get(i).m_BriefItem.m_iBriefId) {
				// 若书籍在历史阅读记录中，则记录最近阅读的章节
				readBtn.setBackgroundResource(R.drawable.reading_btn_press);
				readingBrief = HisTempData.get(i).m_BriefItem;
				readingDetail = HisTempData.get(i).m_lDetailItem.get(HisTempData.get(i).m_lDetailItem.size() - 1);
				isReading = true;
				break;
			}
		}

		// If the text contains "连载中", it is removed and shown as the state. Otherwise "已完结" is
		// removed if present and shown as the state, so any text without the first marker counts
		// as the second. The double spaces left behind are then collapsed to one.
		if (strState.indexOf("连载中") != -1) {
			strState = strState.replaceAll("连载中", "");
			state.setText("状态：" + "连载中");
		} else {
			strState = strState.replaceAll("已完结", "");
			state.setText("状态：" + "已完结");
		}
		strState = strState.replaceAll("  ", " ");
		categoryTitle.setText("类别：" + strState);

		// m_sPopular is parsed as a number from 0 to 10, each unit being half a star: 7 gives
		// three full stars, one half star and one empty star. Any other value leaves the layout's
		// star images.
		switch (Integer.valueOf(item.m_sPopular)) {
		case 0:
			star1.setBackgroundResource(R.drawable.star_null);
			star2.setBackgroundResource(R.drawable.star_null);
			star3.setBackgroundResource(R.drawable.star_null);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 1:
			star1.setBackgroundResource(R.drawable.star_half);
			star2.setBackgroundResource(R.drawable.star_null);
			star3.setBackgroundResource(R.drawable.star_null);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 2:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_null);
			star3.setBackgroundResource(R.drawable.star_null);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 3:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_half);
			star3.setBackgroundResource(R.drawable.star_null);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 4:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_null);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 5:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_half);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 6:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_full);
			star4.setBackgroundResource(R.drawable.star_null);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 7:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_full);
			star4.setBackgroundResource(R.drawable.star_half);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 8:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_full);
			star4.setBackgroundResource(R.drawable.star_full);
			star5.setBackgroundResource(R.drawable.star_null);
			break;
		case 9:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_full);
			star4.setBackgroundResource(R.drawable.star_full);
			star5.setBackgroundResource(R.drawable.star_half);
			break;
		case 10:
			star1.setBackgroundResource(R.drawable.star_full);
			star2.setBackgroundResource(R.drawable.star_full);
			star3.setBackgroundResource(R.drawable.star_full);
			star4.setBackgroundResource(R.drawable.star_full);
			star5.setBackgroundResource(R.drawable.star_full);
			break;

		default:
			break;
		}

		// Heights below 950 get the smallest text and heights between 950 and 1024 get middle
		// sizes. A height of exactly 950, or of 1024 and above, keeps the layout's sizes.
		if (MainActivity.screenHeight < 950) {
			title.setTextSize(16);
			upTime.setTextSize(14);
			state.setTextSize(14);
			popularity.setTextSize(14);
		} else if (950 < MainActivity.screenHeight && MainActivity.screenHeight < 1024) {
			title.setTextSize(17);
			upTime.setTextSize(15);
			state.setTextSize(15);
			popularity.setTextSize(15);
		}
		
		// The chapter page comes from the shared LoadingActivity.third. When that is null, a toast
		// reports the failure and a new DetailRecord is used instead.
		if (LoadingActivity.third != null) {
			gridDate = LoadingActivity.third.m_DetailRecord;
		} else {
			CustomToast.showToast(this, "当前网络异常，获取最新章节失败", 1000);
			gridDate = new DetailRecord();
		}
		

		adapter = new CategoryGridAdapter(this, gridDate);
		categoryGrid.setAdapter(adapter);

		ViewGroup.LayoutParams para_layout;
		ViewGroup.LayoutParams para_img;
		ViewGroup.LayoutParams para_imgX;
		para_layout = titleLayout.getLayoutParams();
		para_img = img.getLayoutParams();
		para_imgX = imgX.getLayoutParams();
		para_layout.width = MainActivity.screenWidth;
		para_layout.height = height;

		// 将彩色图放入border背景中的图片再缩小一点，达到有border的效果
		para_img.width = width;
		// Example: a height of 200 and a width of 160 give a logo of 160 by 187 inside a frame of
		// 170 by 200, so the frame shows around the image.
		para_img.height = height * 15 / 16;
		para_imgX.width = width * 16 / 15;
		para_imgX.height = height;

		title.setText(item.m_sTitle);
		content.setText("  " + item.m_sContent);
		upTime.setText("更新:" + item.m_sUpdateTime);

		downBtn.setOnClickListener(this);
		sortBtn.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		priorBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		readBtn.setOnClickListener(this);
		downloadMangerBtn.setOnClickListener(this);

		// The default icon is set first. The loader is then given both the logo URL and a local
		// path built from the storage dir, index id and brief id, such as dir/3/42/logo.dm.
		img.setBackgroundResource(R.drawable.icon_default);

		String sLocalImage = CommonUtil.getSuitableDir(this) + "/"
				+ item.m_iIndexId + "/" + item.m_iBriefId + "/"
				+ "logo.dm";

		AsyncImageLoader.getInstance().loadDrawable(item.m_sLogoUrl,
				sLocalImage, img);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			} else {
				int ori = this.getResources().getConfiguration().orientation;
			}
		} catch (Exception ex) {

		}
	}

	@Override
	public void onClick(View v) {
		if (v == sortBtn) { // 设置排序
			// The order flips before the thread starts, so the reload reads the new value. The
			// same page number is fetched again.
			if (sortIsUp.equals("asc")) { // 表示当前是正序
				sortIsUp = "desc"; // 设置为逆序
				newsdialog = new ProgressDialog(this);
				newsdialog.show();
				newsdialog.setMessage("Loading...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// With no current page nothing is fetched, but the message is still sent
						// so the dialog closes.
						if (LoadingActivity.third != null) {
							LoadingActivity.third = DataManager.getInstance(CategoryDetailActivity.this).GetDetailData(item,
									LoadingActivity.third.m_iPageNo, sortIsUp);
							// A failed fetch leaves third null and gridDate unchanged, and later
							// sort clicks then fetch nothing.
							if (LoadingActivity.third != null) {
								gridDate = LoadingActivity.third.m_DetailRecord;
							}
						}
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}).start();
				// The sort button shows the new order at once, before the reload finishes.
				sortBtn.setBackgroundResource(R.drawable.sort_down_press);
			} else {
				sortIsUp = "asc"; // 设置为正序
				newsdialog = new ProgressDialog(this);
				newsdialog.show();
				newsdialog.setMessage("Loading...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (LoadingActivity.third != null) {
							LoadingActivity.third = DataManager.getInstance(CategoryDetailActivity.this).GetDetailData(item,
									LoadingActivity.third.m_iPageNo, sortIsUp);
							if (LoadingActivity.third != null) {
								gridDate = LoadingActivity.third.m_DetailRecord;
							}
						}
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}).start();
				sortBtn.setBackgroundResource(R.drawable.sort_up_press);
			}
		} else if (v == downBtn) { // 批量下载
			// Both batch screens get the current page record under "gridDate", so they act on the
			// chapters shown now.
			Intent intent = new Intent(this, CategoryDownActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("gridDate", gridDate);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == collectBtn) { // 批量收藏
			Intent intent = new Intent(this, CategoryCollectActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("gridDate", gridDate);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == returnBtn) { // 返回键
			this.finish();
		} else if (v == priorBtn) { // 加载下一页
			// Loads page m_iPageNo + 1 only when there is a later page: page 2 of 5 loads page 3,
			// and page 5 of 5 does nothing.
			if (LoadingActivity.third != null && LoadingActivity.third.m_iPageCount > 1
					&& LoadingActivity.third.m_iPageCount > LoadingActivity.third.m_iPageNo) {
				newsdialog = new ProgressDialog(this);
				newsdialog.show();
				newsdialog.setMessage("Loading...");
				// The page number is read here, where third was checked: an earlier request that
				// fails may clear third before the thread runs.
				final int pageNo = LoadingActivity.third.m_iPageNo + 1;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The result replaces third even when it is null. The grid then keeps the
						// old gridDate, and both paging buttons and sorting do nothing until third
						// is set again.
						LoadingActivity.third = DataManager.getInstance(CategoryDetailActivity.this).GetDetailData(item,
								pageNo, sortIsUp);
						if (LoadingActivity.third != null) {
							gridDate = LoadingActivity.third.m_DetailRecord;
						}
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}).start();
			}
		} else if (v == nextBtn) { // 加载上一页
			// Loads page m_iPageNo - 1. On page 1, with a single page, or with no current page, it
			// returns at once.
			if (LoadingActivity.third == null || LoadingActivity.third.m_iPageCount <= 1
					|| LoadingActivity.third.m_iPageNo <= 1) {
				return;
			} else {
				newsdialog = new ProgressDialog(this);
				newsdialog.show();
				newsdialog.setMessage("Loading...");
				final int pageNo = LoadingActivity.third.m_iPageNo - 1;
				new Thread(new Runnable() {
					@Override
					public void run() {
						LoadingActivity.third = DataManager.getInstance(CategoryDetailActivity.this).GetDetailData(item,
								pageNo, sortIsUp);
						if (LoadingActivity.third != null) {
							gridDate = LoadingActivity.third.m_DetailRecord;
						}
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}).start();
			}
		} else if (v == moreBtn) {
			// Toggles the description between 10 and 3 lines and swaps the expand and collapse
			// icon.
			if (!moreFlag) {
				content.setMaxLines(10);
				moreBtn.setBackgroundResource(R.drawable.content_shouqi);
				moreFlag = true;
			} else {
				content.setMaxLines(3);
				moreBtn.setBackgroundResource(R.drawable.content_zhankai);
				moreFlag = false;
			}
		} else if (v == readBtn) {
			// READ_MOAD 0 opens ShowAlbum3 and any other value opens ShowAlbum2. Without history,
			// the first chapter of the current page opens; an empty page opens nothing.
			if (isReading) {
				Intent intent = null;
				if (ConstantsUtil.READ_MOAD == 0) {
					intent = new Intent(this, ShowAlbum3.class);
				} else
					intent = new Intent(this, ShowAlbum2.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("brief_item", readingBrief);
				bundle.putSerializable("detail_item", readingDetail);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (!gridDate.m_lDetailItem.isEmpty()) {
				Intent intent = null;
				if (ConstantsUtil.READ_MOAD == 0)
					intent = new Intent(this, ShowAlbum3.class);
				else
					intent = new Intent(this, ShowAlbum2.class);
				Bundle bundle = new Bundle();
				// This brief item comes from the page record, not from the "briefdate" extra read
				// in initDate.
				bundle.putSerializable("brief_item", gridDate.m_BriefItem);
				bundle.putSerializable("detail_item", gridDate.m_lDetailItem.get(0));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (v == downloadMangerBtn) {	//下载管理
			Intent intent = new Intent(this, DownLoadActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there.
	 * msg.what is 1 for sorting and 0 for paging but is not read; both cases rebuild the grid from
	 * gridDate.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			// A new adapter is needed because the loader may have replaced gridDate with a
			// different record from the one the old adapter holds.
			adapter = new CategoryGridAdapter(CategoryDetailActivity.this, gridDate);
			categoryGrid.setAdapter(adapter);

			// newsdialog refers to the dialog from the most recent load click, so that is the one
			// closed here.
			newsdialog.dismiss();
		}
	};
}
