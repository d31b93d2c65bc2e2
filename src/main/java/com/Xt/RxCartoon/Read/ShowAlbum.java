/*
 * Shows one episode's pictures as full-screen pages that can be dragged, pinch-zoomed and swiped
 * to turn pages or episodes. onCreate reads brief_item and detail_item from the intent and starts
 * a ReadNetCartoon worker that fills the picture list. The worker posts to Handler1 for the first
 * load or Handler3 for an episode turn, and both call addphoto to build one ImageView per picture
 * in the ViewFlipper. setimg then shows the current picture from a local file or downloads it with
 * GetImage, retrying through onPostExecute. m_DetailItem is replaced on the worker thread during
 * an episode turn and read on the UI thread, and showing/picNum track the current page for touch
 * handling and matrixmap.
 */
package com.Xt.RxCartoon.Read;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.Xt.RxCartoon.Db.TableDetail;
import com.Xt.RxCartoon.HistoryDetaiActivity;
import com.Xt.RxCartoon.MainActivity;
import com.Xt.RxCartoon.Model.BriefItem;
import com.Xt.RxCartoon.Model.DataManager;
import com.Xt.RxCartoon.Model.DetailItem;
import com.Xt.RxCartoon.Model.DetailRecord;
import com.Xt.RxCartoon.R;
import com.Xt.RxCartoon.download.DownLoadService;
import com.Xt.RxCartoon.util.CommonUtil;
import com.Xt.RxCartoon.util.ConstantsUtil;
import com.Xt.RxCartoon.util.CustomToast;
import com.Xt.RxCartoon.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShowAlbum extends Activity implements
		View.OnTouchListener, GestureDetector.OnGestureListener, View.OnClickListener {
	/**
	 * Shown by a tap in the middle half of the screen and hidden by a press below 65 px while it
	 * is open; see onTouch.
	 */
	private LinearLayout top_menu_layout;

	private Button collectBtn, returnBtn, downloadBtn, changeHV, nBtn, pBtn;

	private TextView stateView;

	/**
	 * Direction consumed by the next setimg for the flipper animation: 1 next, 2 previous, 3 jump,
	 * 0 none; setimg resets it to 0 after use.
	 */
	int m_iMoveDirection = 0;
	private GetImage getimg; // 加载图片的类
	private ViewFlipper flipper;

	/**
	 * Displayed image size in pixels at the current scale, used by onTouch to clamp panning.
	 */
	private int imgw, imgh;
	/**
	 * Size before matrix scaling; setimg sets it to the screen size because changeScreen returns a
	 * screen-sized bitmap.
	 */
	private int oimgw, oimgh;
	/**
	 * Fit scale computed by initmatrix; pinch zoom keeps the matrix scale between this and
	 * maxscale (3x).
	 */
	private float minscale;
	private float maxscale = 3f;
	/**
	 * Display size read in initmatrix and used as the bounds for clamping drag and zoom.
	 */
	int scw, sch;
	/**
	 * Press position recorded on ACTION_DOWN; moving more than about 14 px (squared distance 200)
	 * from it cancels the menu tap.
	 */
	int m_x = 0;
	int m_y = 0;

	/**
	 * Image matrix per page index (showing); onTouch and initmatrix read and store the matrix of
	 * the page on screen.
	 */
	HashMap<Integer, Matrix> matrixmap = new HashMap<Integer, Matrix>();

	/**
	 * Snapshot taken when a gesture starts, so each move rebuilds from savedMatrix plus the total
	 * offset from start instead of adding small per-event deltas.
	 */
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	PointF mid = new PointF();
	int mode = NONE;
	float oldDist;
	/**
	 * onleft/onright become true when the image edge reaches the left/right bound, which allows a
	 * swipe to turn the page; changing blocks a second turn until ACTION_UP or initmatrix clears
	 * it.
	 */
	boolean onleft, onright, changing;

	/**
	 * showing is an index into m_lPictures, not a picture id; previd is the view id of the page
	 * just left, cleared later by setimgnull.
	 */
	public int showing, previd; // 当前显示的相片id
	private boolean isMenuTouch = true;
	private boolean isMenu = false;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	private String pageNo;

	/**
	 * Zero-based page number shown in the status text; onTouch moves it in step with showing.
	 */
	private int picNum;
	public int albumid;

	public int screenWidth;
	public int screenHeight;
	/**
	 * Set while setimg waits for a picture; onFling checks it.
	 */
	public boolean loadingimg;
	private String pageSize;

	private String title;

	private BriefItem m_BriefItem;
	private DetailItem m_DetailItem;
	/**
	 * When this extra is "1", Handler1 also refreshes the history detail screen.
	 */
	private String m_sFromHistory = null;// 从历史记录中返回数据

	/**
	 * Progress popup for picture downloads. show builds it lazily, but onCreate builds it up front
	 * so setimg can dismiss popupWindow before any show.
	 */
	class probarpop {
		private PopupWindow popupWindow;
		private ProgressBar probar1;
		private TextView probarTxt;

		public void show() {
			if (popupWindow == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.probarpop, null);
				popupWindow = new PopupWindow(view,
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

				probar1 = (ProgressBar) view.findViewById(R.id.probar1);
				probarTxt = (TextView) view.findViewById(R.id.probar_txt);
			}
			popupWindow
					.showAtLocation((View) findViewById(R.id.showphotolayout), Gravity.CENTER_VERTICAL, 20, 20);
			popupWindow.update();
			// Moves the progress back by 100, which brings a bar with the default max of 100 to
			// zero.
			probar1.incrementProgressBy(-100);
		}

		/**
		 * Sets the bar to an absolute value by adding the difference, e.g. at 30 with i = 55 it
		 * adds 25.
		 */
		public void porgress(int i) {
			int add = i - probar1.getProgress();
			probar1.incrementProgressBy(add);
			probarTxt.setText(i + "%");
		}

		public void close() {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}

		}
	}

	public probarpop probar = new probarpop();

	/**
	 * Worker thread. type 0 loads the current episode; any other value loads episode m_sDetailId.
	 * run posts m_sErrMsg, which stays empty on success.
	 */
	class ReadNetCartoon extends Thread {
		public String m_sErrMsg = "";
		public int type = 0;// 0:进入页面动画加载数据
		// 其他：翻页后加载数据
		public String m_sDetailId = "";

		public void run() {
			getdata();

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", m_sErrMsg);
			message.setData(bundle);
			if (type == 0) {
				Handler1.sendMessage(message);
			} else {
				Handler3.sendMessage(message);
			}
		}

		/**
		 * For type 0 only missing pictures are fetched. Otherwise the episode is looked up in
		 * history and collection, falling back to GetRecommendPictureData when it is in neither;
		 * if that returns null, m_DetailItem keeps the previous episode.
		 */
		private void getdata() {
			if (this.type == 0) {
				if (m_DetailItem.m_lPictures.size() == 0)
					DataManager.getInstance(ShowAlbum.this)
							.GetPictureData(m_DetailItem);

				if (m_DetailItem.m_lPictures.size() == 0) {
					m_sErrMsg = "网络错误，未找到动漫！";
				} else {
					DataManager.getInstance(ShowAlbum.this).UpdateHistoryRecord(
							m_BriefItem, m_DetailItem);
				}
			} else {
				String sDetailId = m_sDetailId;

				List<DetailRecord> lCollection = DataManager.getInstance(
						ShowAlbum.this).GetCollection();
				List<DetailRecord> lHistory = DataManager.getInstance(
						ShowAlbum.this).GetHistory();

				DetailItem itemColleciton = DataManager.getInstance(
						ShowAlbum.this).FindDetailItem(lCollection, sDetailId);
				DetailItem itemHistory = DataManager.getInstance(ShowAlbum.this)
						.FindDetailItem(lHistory, sDetailId);

				// 收藏或最近浏览中都没有
				if (itemColleciton == null && itemHistory == null) {
					Map<String, Object> map = DataManager.getInstance(
							ShowAlbum.this).GetRecommendPictureData(sDetailId);
					if (map != null) {
						m_DetailItem = (DetailItem) map.get("detail_item");
					}
				} else {
					// 两者都有时以最近浏览中的为准
					if (itemColleciton != null) {
						m_DetailItem = itemColleciton;
					}

					if (itemHistory != null) {
						m_DetailItem = itemHistory;
					}
				}

				if (m_DetailItem != null) {
					if (m_DetailItem.m_lPictures.size() == 0)
						DataManager.getInstance(ShowAlbum.this).GetPictureData(
								m_DetailItem);

					if (m_DetailItem.m_lPictures.size() == 0) {
						m_sErrMsg = "网络错误，未找到动漫！";
					} else {
						DataManager.getInstance(ShowAlbum.this)
								.UpdateHistoryRecord(m_BriefItem, m_DetailItem);

						// The collection record is only refreshed when the episode was found in
						// the collection, so turning episodes does not add new ones to it.
						if (itemColleciton != null) {
							DataManager.getInstance(ShowAlbum.this)
									.UpdateCollectionRecord(m_BriefItem,
											m_DetailItem);
						}
					}
				}
			}
		}
	}

	/**
	 * Sets up the full-screen layout and menu buttons, reads the intent extras, records history
	 * and starts the first-load worker.
	 */
	@Override
	// 主函数
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.showalbum);
		top_menu_layout = (LinearLayout) findViewById(R.id.top_menu_layout);
		collectBtn = (Button) findViewById(R.id.tran_collect_btn);
		downloadBtn = (Button) findViewById(R.id.tran_download_btn);
		returnBtn = (Button) findViewById(R.id.tran_return_btn);
		stateView = (TextView) findViewById(R.id.state_text);
		changeHV = (Button) findViewById(R.id.tran_h_v);
		nBtn = (Button) findViewById(R.id.tran_n);
		pBtn = (Button) findViewById(R.id.tran_p);

		LayoutParams para1 = collectBtn.getLayoutParams();
		LayoutParams para2 = downloadBtn.getLayoutParams();
		LayoutParams para3 = returnBtn.getLayoutParams();
		LayoutParams para4 = changeHV.getLayoutParams();
		LayoutParams para5 = nBtn.getLayoutParams();
		LayoutParams para6 = pBtn.getLayoutParams();

		// Each of the six menu buttons is one sixth of MainActivity.screenWidth wide and 64/480 of
		// it high, e.g. 480 px wide gives 80 x 64.
		para1.width = MainActivity.screenWidth / 6;
		para1.height = (MainActivity.screenWidth * 64) / 480;
		para2.width = MainActivity.screenWidth / 6;
		para2.height = (MainActivity.screenWidth * 64) / 480;
		para3.width = MainActivity.screenWidth / 6;
		para3.height = (MainActivity.screenWidth * 64) / 480;
		para4.width = MainActivity.screenWidth / 6;
		para4.height = (MainActivity.screenWidth * 64) / 480;
		para5.width = MainActivity.screenWidth / 6;
		para5.height = (MainActivity.screenWidth * 64) / 480;
		para6.width = MainActivity.screenWidth / 6;
		para6.height = (MainActivity.screenWidth * 64) / 480;

		// These metrics are the target size for changeScreen and the base size set in setimg.
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// 创建手势检测器对象
		detector = new GestureDetector(ShowAlbum.this);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper1);
		// 加载等待
		if (probar.popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.probarpop, null);
			probar.popupWindow = new PopupWindow(view,
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			probar.probar1 = (ProgressBar) view.findViewById(R.id.probar1);
			probar.probarTxt = (TextView) view.findViewById(R.id.probar_txt);
		}

		Intent intent = this.getIntent();

		Bundle bundle = intent.getExtras();
		m_BriefItem = (BriefItem) bundle.getSerializable("brief_item");
		m_DetailItem = (DetailItem) bundle.getSerializable("detail_item");
		m_sFromHistory = bundle.getString("from_history");

		// History is recorded before pictures load; getdata records it again after loading them.
		DataManager.getInstance(this).UpdateHistoryRecord(m_BriefItem,
				m_DetailItem);

		collectBtn.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		changeHV.setOnClickListener(this);
		nBtn.setOnClickListener(this);
		pBtn.setOnClickListener(this);

		ReadNetCartoon action = new ReadNetCartoon();
		action.start();

	}

	/**
	 * Selects by numeric detail id from the collection detail table; Integer.parseInt throws
	 * NumberFormatException if the id is not numeric.
	 */
	private DetailItem GetDetailItemById(String sDetailId) {
		return TableDetail.getInstance(this).select(
				ConstantsUtil.TABLE_COLLECTTION_DETAIL,
				Integer.parseInt(sDetailId));
	}

	// 获取与添加时间
	private String getTime() {
		// Formats as hour:minute with the minute padded to two digits and two trailing spaces,
		// e.g. 9:05 gives "9:05  "; the hour is not padded.
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		if (t.minute < 10)
			return t.hour + ":" + "0" + t.minute + "  ";
		else
			return t.hour + ":" + t.minute + "  ";
	}

	// 说明：进入，载入多个View
	private void addphoto() {
		// Rebuilds every page and the status text, then shows page showing. Counts below 10 are
		// padded, e.g. 7 pictures give "/07".
		flipper.removeAllViews();
		title = "   " + m_DetailItem.m_sTitle + "    ";
		if (m_DetailItem.m_lPictures.size() < 10)
			pageSize = "/0" + m_DetailItem.m_lPictures.size() + "    ";
		else
			pageSize = "/" + m_DetailItem.m_lPictures.size() + "    ";
		// firstNo is one-based; values below 9 are padded, e.g. 3 shows "03", and 0 shows "01".
		if(firstNo != 0){
			if (firstNo < 9) {
				stateView.setText(title + "0" + firstNo + pageSize + getTime());
			} else
				stateView.setText(title + firstNo + pageSize + getTime());
			
		}else{
			stateView.setText(title + "01" + pageSize + getTime());		
		}
		for (int i = 0; i < m_DetailItem.m_lPictures.size(); i++) {
			flipper.addView(addTextView(m_DetailItem.m_lPictures.get(i).m_iId));
		}

		setimg(showing, 0);
	}

	/**
	 * MATRIX scale type lets onTouch and initmatrix control placement; the view id is the picture
	 * id so setimg and Handler2 find it with findViewById.
	 */
	private View addTextView(int photoid) {// 加入图片
		ImageView iv = new ImageView(ShowAlbum.this);
		iv.setScaleType(ScaleType.MATRIX);
		iv.setOnTouchListener(this);
		iv.setId(photoid);
		return iv;
	}

	private GestureDetector detector;

	/**
	 * Consumes touches that reach the activity itself; page gestures are handled by each ImageView
	 * through onTouch.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Clears the pages and resets to the first page before loading, so Handler3's addphoto starts
	 * the new episode at page 0.
	 */
	private void TurnEpisode(String sDetailId) {
		if (flipper != null)
			flipper.removeAllViews();

		previd = 0;
		showing = 0;
		picNum = 0;

		ReadNetCartoon action = new ReadNetCartoon();
		action.type = 1;
		action.m_sDetailId = sDetailId;
		action.start();
	}

	/**
	 * Applies each touch to the stored matrix of the current page: DOWN starts a drag and a
	 * possible menu tap, POINTER_DOWN starts a zoom, MOVE drags, zooms or turns pages, UP toggles
	 * the menu. The result is set on the view and stored in matrixmap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x, y;
		x = event.getX();
		y = event.getY();
		ImageView myImageView = (ImageView) v;

		float mv[] = new float[9];
		Matrix matrix = new Matrix();
		if (matrixmap.containsKey(showing)) {
			matrix = matrixmap.get(showing);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A tap counts only in the middle half of the screen height, e.g. 200 < y < 600 on an
			// 800 px screen.
			if (y > MainActivity.screenHeight * 1 / 4 && y < MainActivity.screenHeight * 3 / 4) {
				isMenuTouch = true;
				m_x = (int) x;
				m_y = (int) y;
			}
			if (isMenu && y > 65) {
				top_menu_layout.setVisibility(View.GONE);
			}
			// Starting from the view's current matrix keeps the drag from jumping.
			matrix.set(myImageView.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			LogUtil.Log("in ACTION_DOWN, mode DRAG");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			LogUtil.Log("in ACTION_POINTER_DOWN");
			// Zoom starts only when the fingers are more than 10 px apart, which avoids dividing
			// by a near-zero oldDist later.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				LogUtil.Log("in ACTION_POINTER_DOWN mode ZOOM");
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release below 65 px while the menu is open clears the tap, so only a tap with the
			// menu closed reaches the branch that shows it.
			if (isMenu && y > 65) {
				isMenu = false;
				isMenuTouch = false;
			}
			if (isMenuTouch) {
				isMenuTouch = false;
				isMenu = true;
				top_menu_layout.setVisibility(View.VISIBLE);
			}
			changing = false;
			LogUtil.Log("in ACTION_UP, changing false");
		// ACTION_UP has no break and falls through here, so every release also ends the drag or
		// zoom.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			LogUtil.Log("in ACTION_POINTER_UP, mode NONE");
			break;

		case MotionEvent.ACTION_MOVE:
			if ((m_x - x) * (m_x - x) > 200 || (m_y - y) * (m_y - y) > 200) {
				isMenuTouch = false;
			}
			float tx = 0, ty = 0;
			if (mode == DRAG) // 拖动状态
			{

				tx = event.getX() - start.x;
				ty = event.getY() - start.y;
				// 翻页
				if (!changing && onleft && (tx > scw / 4)) {// 原先在左边（原来显示的图）往右边滑动，上一页
					if (picNum == 0) {// 首页
						if (m_DetailItem.m_sBeforeId != null
								&& !m_DetailItem.m_sBeforeId.equals("")) {
							TurnEpisode(m_DetailItem.m_sBeforeId);
							changing = true;
						} else {
							CustomToast.showToast(this, "当前页为首页", 1000);
							changing = false;
						}
						// Ending the gesture here stops the rest of the swipe from dragging the
						// page; returning early skips storing the matrix.
						mode = NONE;
						return true;
					} else {
						// showi moves showing and records previd; direction 2 makes setimg slide
						// the flipper backwards.
						showi(false);
						picNum--;
						if (picNum < 9) {
							pageNo = "0" + (picNum + 1);
						} else
							pageNo = "" + (picNum + 1);
						stateView.setText(title + pageNo + pageSize
								+ getTime());
						m_iMoveDirection = 2;
						setimg(showing, 0);
						changing = true;
						return true;
					}
				}
				// 原先在右边往左边滑动，下一页
				else if (!changing && onright && (tx < -scw / 4)) {
					// On the last page a forward swipe turns to the next episode when one exists,
					// otherwise it shows a toast.
					if (picNum == m_DetailItem.m_lPictures.size() - 1) {// 最后一页
						if (m_DetailItem.m_sNextId != null
								&& !m_DetailItem.m_sNextId.equals("")) {
							TurnEpisode(m_DetailItem.m_sNextId);
							changing = true;
							return true;
						}
						CustomToast.showToast(this, "当前页为末页", 1000);
						changing = false;
						return true;
					} else {
						showi(true);
						picNum++;
						if (picNum < 9) {
							pageNo = "0" + (picNum + 1);
						} else
							pageNo = "" + (picNum + 1);
						stateView.setText(title + pageNo + pageSize
								+ getTime());
						m_iMoveDirection = 1;
						setimg(showing, 0);
						changing = true;
						return true;
					}
				}

				// Rebuilds from the snapshot and clamps x. A narrower image is pinned at the
				// centre offset (scw - imgw) / 2; a wider one stays within [scw - imgw, 0], e.g.
				// scw 480, imgw 960 keeps x between -480 and 0.
				matrix.set(savedMatrix);
				matrix.getValues(mv);
				if (scw >= imgw) {
					if (mv[Matrix.MTRANS_X] + tx >= (scw - imgw) / 2) {
						tx = (scw - imgw) / 2 - mv[Matrix.MTRANS_X];
						onleft = true;
					} else if (mv[Matrix.MTRANS_X] + tx <= (scw - imgw) / 2) {
						tx = (scw - imgw) / 2 - mv[Matrix.MTRANS_X];
						onright = true;
					} else {
						onleft = false;
						onright = false;
					}
				} else if (mv[Matrix.MTRANS_X] + tx >= 0) {
					tx = 0 - mv[Matrix.MTRANS_X];
					onleft = true;
				} else if (mv[Matrix.MTRANS_X] + tx <= scw - imgw) {
					tx = scw - imgw - mv[Matrix.MTRANS_X];
					onright = true;
				} else {
					onleft = false;
					onright = false;
				}

				// Same clamping for y, without setting the edge flags.
				if (sch >= imgh) {
					if (mv[Matrix.MTRANS_Y] + ty >= (sch - imgh) / 2) {
						ty = (sch - imgh) / 2 - mv[Matrix.MTRANS_Y];
					} else if (mv[Matrix.MTRANS_Y] + ty <= (sch - imgh) / 2) {
						ty = (sch - imgh) / 2 - mv[Matrix.MTRANS_Y];
					}
				} else if (mv[Matrix.MTRANS_Y] + ty >= 0) {
					ty = 0 - mv[Matrix.MTRANS_Y];
				} else if (mv[Matrix.MTRANS_Y] + ty <= sch - imgh) {
					ty = sch - imgh - mv[Matrix.MTRANS_Y];
				}

				matrix.postTranslate(tx, ty);// 设置平移
			} else if (mode == ZOOM) // 缩放状态
			{
				// The zoom factor is the ratio of finger distances, limited so the new scale stays
				// in range, e.g. scale 1.0 with ratio 4 becomes 3.0 / 1.0 = 3. Scaling is around
				// the midpoint, then the translation is clamped as in a drag.
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = (newDist / oldDist);
					matrix.getValues(mv);
					if (mv[Matrix.MSCALE_X] * scale < minscale) {
						scale = (minscale / mv[Matrix.MSCALE_X]);
					} else if (mv[Matrix.MSCALE_X] * scale > maxscale) {
						scale = (maxscale / mv[Matrix.MSCALE_X]);
					}

					matrix.postScale(scale, scale, mid.x, mid.y);
					matrix.getValues(mv);

					// MSCALE_X is used for both sizes because postScale always scales both axes
					// equally.
					imgw = (int) (oimgw * mv[Matrix.MSCALE_X]);// 图片真实宽度
					imgh = (int) (oimgh * mv[Matrix.MSCALE_X]);// 图片真实高度
					tx = 0;
					ty = 0;
					if (scw >= imgw) {
						if (mv[Matrix.MTRANS_X] >= (scw - imgw) / 2) {
							onleft = true;
							tx = (scw - imgw) / 2 - mv[Matrix.MTRANS_X];
						} else if (mv[Matrix.MTRANS_X] <= (scw - imgw) / 2) {
							tx = (scw - imgw) / 2 - mv[Matrix.MTRANS_X];
							onright = true;
						} else {
							onright = false;
							onleft = false;
						}
					} else if (mv[Matrix.MTRANS_X] >= 0) {
						tx = 0 - mv[Matrix.MTRANS_X];
						onleft = true;
					} else if (mv[Matrix.MTRANS_X] <= scw - imgw) {
						tx = scw - imgw - mv[Matrix.MTRANS_X];
						onright = true;
					} else {
						onleft = false;
						onright = false;
					}

					if (sch >= imgh) {
						if (mv[Matrix.MTRANS_Y] > (sch - imgh) / 2) {
							ty = (sch - imgh) / 2 - mv[Matrix.MTRANS_Y];
						} else if (mv[Matrix.MTRANS_Y] < (sch - imgh) / 2) {
							ty = (sch - imgh) / 2 - mv[Matrix.MTRANS_Y];
						}

					} else if (mv[Matrix.MTRANS_Y] > 0) {
						ty = 0 - mv[Matrix.MTRANS_Y];
					} else if (mv[Matrix.MTRANS_Y] < sch - imgh) {
						ty = sch - imgh - mv[Matrix.MTRANS_Y];
					}
					matrix.postTranslate(tx, ty);// 设置平移
				}
			}
			break;
		}
		// 显示图像
		myImageView.setImageMatrix(matrix);
		matrixmap.put(showing, matrix);
		return true;
	}

	/**
	 * Distance between the first two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of the first two pointers into point, which is used as the zoom pivot.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Fits the picture to the display by the smaller axis scale, centres it and stores the matrix
	 * as the page's starting state. Setting both edge flags and clearing changing allows the next
	 * swipe to turn the page at once.
	 */
	private void initmatrix() {
		Matrix matrix = new Matrix();
		if (matrixmap.containsKey(showing)) {
			matrix = matrixmap.get(showing);
		}
		ImageView imgi = (ImageView) this.findViewById(m_DetailItem.m_lPictures
				.get(showing).m_iId);

		matrix.set(imgi.getImageMatrix());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		scw = dm.widthPixels;
		sch = dm.heightPixels;
		// 取宽、高缩放比例中较小的一个，保证整张图片都能显示
		float wscale = (float) scw / oimgw;
		float hscale = (float) sch / oimgh;
		// With oimgw/oimgh set to the screen size, the scale is 1 when these metrics match, e.g.
		// scw 480 and oimgw 480.
		float scale = (wscale < hscale) ? wscale : hscale;

		matrix.setScale(scale, scale);// 设置伸缩比例
		minscale = scale;
		imgw = (int) (oimgw * scale);// 图片真实宽度
		imgh = (int) (oimgh * scale);// 图片真实高度
		int dx = (scw - imgw) / 2;
		int dy = (sch - imgh) / 2;

		matrix.postTranslate(dx, dy);// 居中显示
		onright = true;
		onleft = true;
		changing = false;
		imgi.setImageMatrix(matrix);
		matrixmap.put(showing, matrix);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// 说明：isnext为true时显示下一张，否则显示上一张
	private void showi(boolean isnext) {
		previd = m_DetailItem.m_lPictures.get(showing).m_iId;
		if (isnext) {
			showing++;
			if (showing == m_DetailItem.m_lPictures.size())
				showing = 0;
		} else {
			if (showing == 0)
				showing = m_DetailItem.m_lPictures.size() - 1;
			else
				showing--;
		}
	}

	/**
	 * Shows picture i from the local path the downloader writes to. If it is missing or does not
	 * decode, a GetImage task is started; its onPostExecute calls back with time + 1, so at most
	 * three downloads run (time 0, 1, 2).
	 */
	private void setimg(int i, int time) {

		 LogUtil.Log("setimg i:" + i + ", time:" + time);
		probar.popupWindow.dismiss();
		loadingimg = true;
		SwitchDirectionAnimation(m_iMoveDirection);
		m_iMoveDirection = 0;
		int id = m_DetailItem.m_lPictures.get(i).m_iId;
		ImageView imgi = (ImageView) this.findViewById(id);
		String sFileName = CommonUtil.getSuitableDir(this) + "/"
				+ m_DetailItem.m_iIndexId + "/" + m_DetailItem.m_iBriefId + "/"
				+ m_DetailItem.m_iDetailId + "/"
				+ m_DetailItem.m_lPictures.get(i).m_sLocalName;

		File f = new File(sFileName);
		Bitmap bmpTemp = BitmapFactory.decodeFile(sFileName);
		if (imgi != null && f.exists() && bmpTemp != null) {
			LogUtil.Log("图片文件存在");
			Bitmap bmp = null;
			// If changeScreen throws, bmp stays null and the view is cleared.
			try {
				bmp = changeScreen(bmpTemp);
			} catch (Exception e) {
			}

			imgi.setImageBitmap(bmp);
			oimgw = screenWidth;
			oimgh = screenHeight;

			initmatrix();

			// previd 0 means no earlier page, as after TurnEpisode.
			if (previd != 0) {
				setimgnull setnull = new setimgnull();
				setnull.id = previd;
				setnull.start();
			}
			loadingimg = false;
		} else if (imgi != null && time < 3) {
			if (loadingimg)
				probar.show();
			LogUtil.Log("图片文件不存在，从网络获取");
			getimg = new GetImage();
			getimg.i = i;
			getimg.time = time;
			getimg.execute();
		}
	}

	// 滚动动画：1 下一页，2 上一页，3 直接显示当前页
	private void SwitchDirectionAnimation(int iMoveDirection) {
		if (iMoveDirection == 1) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			flipper.showNext();
		} else if (iMoveDirection == 2) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			flipper.showPrevious();
		} else if (iMoveDirection == 3) {
			flipper.setDisplayedChild(showing);
		}
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (loadingimg) {
			return true;
		} else if (e1.getX() - e2.getX() > 120) {
			return true;
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * One-based start page; when nonzero, Handler1 sets showing and picNum to firstNo - 1 before
	 * addphoto.
	 */
	private int firstNo = 0;
	
	/**
	 * Runs on the UI thread for the first load. It refreshes the favourites screen and, when
	 * opened from history, the history screen. Then it builds the pages, or shows the error and
	 * closes the reader.
	 */
	Handler Handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String errmsg = msg.getData().getString("msg");
			MainActivity.getInstance().favorite.upDateUI();
			LogUtil.Log("in handl1 handleMessage");
			if (m_sFromHistory != null && m_sFromHistory.equals("1")) { // 更改数据
				LogUtil.Log("m_sFromHistory:" + m_sFromHistory);
				HistoryDetaiActivity.getIntents().updateUI2();
			}

			if (errmsg != null) {
				if (errmsg == "") {
					if (firstNo != 0){
						showing = firstNo-1;
						picNum = firstNo-1;
					}
					addphoto();
				} else {
					Toast.makeText(ShowAlbum.this, errmsg, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			}
		}
	};

	// 翻集后加载完成显示图片
	Handler Handler3 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String errmsg = msg.getData().getString("msg");
			MainActivity.getInstance().favorite.upDateUI();

			if (errmsg != null) {
				if (errmsg == "") {
					addphoto();
				} else {
					Toast.makeText(ShowAlbum.this, errmsg, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	/**
	 * Downloads picture i of the episode shown when it started to the same path setimg reads. On an
	 * exception the partly written file is deleted, so a later setimg does not find it. Once the
	 * episode has been turned, the result is not shown.
	 */
	private class GetImage extends AsyncTask {
		public int i;
		public int id;
		public int time;
		/**
		 * The episode at construction time; onPostExecute compares it with m_DetailItem to drop
		 * results from an episode that has since changed.
		 */
		private DetailItem detail = m_DetailItem;

		public GetImage() {
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(Object result) {
			// Retries through setimg: if the file now decodes it is shown, otherwise another
			// download starts until time reaches 3.
			if (detail == m_DetailItem)
				setimg(i, ++time);
			probar.close();
			super.onPostExecute(result);

		}

		protected void onPreExecute() {
			probar.show();
			super.onPreExecute();

		}

		protected void onProgressUpdate(Object... values) {
			int p = Integer.parseInt(values[0].toString());
			probar.porgress(p);
			super.onProgressUpdate(values);
		}

		/**
		 * Streams the body into the local path in 128-byte chunks and reports percent, e.g. 3200
		 * of 12800 bytes gives 25. No progress is published when the content length is unknown (0
		 * or less).
		 */
		protected Object doInBackground(Object... params) {
			id = detail.m_lPictures.get(i).m_iId;
			String sFileName = "";
			try {
				HttpClient client = new DefaultHttpClient();
				String imgurl = detail.m_lPictures.get(i).m_sUrl;
				LogUtil.Log("imgurl:" + imgurl);
				URI uri = URI.create(imgurl);
				HttpGet get = new HttpGet(uri);

				HttpResponse hr = client.execute(get);
				HttpEntity he = hr.getEntity();
				long length = he.getContentLength();

				InputStream in = he.getContent();
				if (in != null) {
					sFileName = CommonUtil.getSuitableDir(ShowAlbum.this) + "/"
							+ detail.m_iIndexId + "/"
							+ detail.m_iBriefId + "/"
							+ detail.m_iDetailId + "/"
							+ detail.m_lPictures.get(i).m_sLocalName;
					File toFile = new File(sFileName);
					if (!toFile.getParentFile().exists()) {
						toFile.getParentFile().mkdirs();
					}
					FileOutputStream os = new FileOutputStream(sFileName);

					int ch = 0;
					byte[] buf = new byte[128];
					int count = 0;
					while (true) {
						ch = in.read(buf);
						if (ch == -1)
							break;
						os.write(buf, 0, ch);
						count += ch;
						if (length > 0) {
							publishProgress((int) ((count / (float) length) * 100));
						}
					}
					BitmapFactory.decodeStream(in);
					in.close();
					os.close();
				}
			} catch (Exception e) {
				removeBitmapFromFile(sFileName, ShowAlbum.this);
				e.printStackTrace();
			}

			return null;
		}
	}

	/**
	 * Exceptions are printed, not thrown, so the download's catch block always completes.
	 */
	private void removeBitmapFromFile(String path, Activity mActivity) {
		try {
			File file = new File(path);
			if (file != null) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts view id to Handler2 after 500 ms, giving the flipper animation started in setimg that
	 * long before the bitmap is cleared.
	 */
	private class setimgnull extends Thread {
		public int id;

		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			message.setData(bundle);

			Handler2.sendMessage(message);
		}
	}

	/**
	 * Views must be changed on the UI thread, so setimgnull hands the id here. The bitmap is
	 * cleared unless the id equals showing + 1.
	 */
	Handler Handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int id = msg.getData().getInt("id");

			LogUtil.Log("Handler2 showing:" + (showing - 1));
			LogUtil.Log("Handler2 id:" + id);
			if (id != showing + 1) {
				ImageView imgi = (ImageView) ShowAlbum.this.findViewById(id);
				if (imgi != null)
					imgi.setImageBitmap(null);
			}
		}
	};

	/**
	 * Creates the directory and any missing parents.
	 */
	public static void createPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	protected void onDestroy() {
		// The popup is dismissed here only if a download was ever started.
		if (getimg != null && probar != null && probar.popupWindow != null) {
			probar.popupWindow.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Stretches a drawable to exactly the screen size without keeping the aspect ratio, e.g.
	 * 240x400 on 480x800 scales by 2 and 2, while 300x400 scales by 1.6 and 2.
	 */
	public Bitmap changeScreen(int id) {
		Bitmap newBitmap = BitmapFactory.decodeResource(getResources(), id);
		int width = newBitmap.getWidth();
		int height = newBitmap.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) screenWidth) / width;
		float scaleHeight = ((float) screenHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(newBitmap, 0, 0, width,
				height, matrix, true);
		return resizedBitmap;
	}

	/**
	 * Letterboxes to a screen-sized bitmap. On a 480x800 screen, a 600x800 image scales to 480x640
	 * at y 80; a 300x900 image scales to 266x800 at x 107. The uncovered area of the new ARGB_8888
	 * bitmap stays transparent.
	 */
	public Bitmap changeScreen(Bitmap bitmap) {
		// 比较图片与屏幕的宽高比，判断哪个方向填满屏幕
		Bitmap mBitmap;
		Bitmap bitmap2;
		int pointX, pointY;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		System.out.println(width + ";" + height);
		float imgRate = (float) height / width;
		float screenRate = (float) screenHeight / screenWidth;
		float h;
		float w;
		if (imgRate >= screenRate) {
			h = screenHeight;
			w = (width * h) / height;
			pointX = screenWidth / 2 - (int) w / 2;
			pointY = 0;
		} else {
			w = screenWidth;
			h = (height * w) / width;
			pointY = screenHeight / 2 - (int) h / 2;
			pointX = 0;
		}
		mBitmap = Bitmap.createScaledBitmap(bitmap, (int) w, (int) h, true);

		// 生成和屏幕相同大小的Bitmap，对齐到canvas
		bitmap2 = Bitmap.createBitmap(screenWidth, screenHeight,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap2);

		// 将放大或者缩小之后的Bitmap复制到画布
		canvas.drawBitmap(mBitmap, // 图片
				pointX, // 距离左上角的像素
				pointY, // 距离左上角的像素
				null);
		canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		canvas.restore();// 恢复
		return bitmap2;
	}

	/**
	 * Same stretch as the resource version, decoding from a file path instead.
	 */
	public Bitmap changeScreen(String uri) {
		Bitmap newBitmap = BitmapFactory.decodeFile(uri);
		int width = newBitmap.getWidth();
		int height = newBitmap.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) screenWidth) / width;
		float scaleHeight = ((float) screenHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(newBitmap, 0, 0, width,
				height, matrix, true);
		return resizedBitmap;
	}

	/**
	 * Marking a collection sets the status flag before writing the record. Switching orientation
	 * passes the page index as set_page and closes this reader. Next and previous only turn
	 * episodes when the id is non-empty.
	 */
	public void onClick(View v) {
		if (v == returnBtn){
			finish();
		}
		else if (v == collectBtn) {
			m_DetailItem.m_bCollectionStatus = true;
			DataManager.getInstance(this).UpdateCollectionRecord(m_BriefItem,
					m_DetailItem);
			MainActivity.getInstance().favorite.collectLayout.upDateUI();
			CustomToast.showToast(this, "已加入收藏", 1000);
		} else if (v == downloadBtn) {
			DownLoadService.AddDownloadTask(this, m_BriefItem, m_DetailItem);
		} else if (v == changeHV) {
			Intent intent = new Intent(ShowAlbum.this, ShowAlbum2.class);
			intent.putExtra("brief_item", m_BriefItem);
			intent.putExtra("detail_item", m_DetailItem);

			// 保存当前页码，方便另一个方向切换回来
			intent.putExtra("set_page", showing);
			startActivity(intent);
			finish();
		} else if (v == nBtn) {// 下集
			if (m_DetailItem.m_sNextId != null
					&& !m_DetailItem.m_sNextId.equals("")) {
				TurnEpisode(m_DetailItem.m_sNextId);
				changing = true;
			}
		} else if (v == pBtn) {// 上集
			if (m_DetailItem.m_sBeforeId != null
					&& !m_DetailItem.m_sBeforeId.equals("")) {
				TurnEpisode(m_DetailItem.m_sBeforeId);
				changing = true;
			}
		}

	}

}
