/*
 * Exercises the three chapter readers on the catalogue's books: ShowAlbum3 turns pages by fling
 * and floating buttons, ShowAlbum2 scrolls a list that grows with neighbouring chapters, and
 * ShowAlbum drags a ViewFlipper while pages download. The readers fetch the chapters before and
 * after on background threads, whose arrival shows only in the private fields p_DetailItem and
 * n_DetailItem, so tests wait on those before crossing a chapter's edge. Other checks cover the
 * menu's collect, download and reader switch, reading from the picture cache with the server down,
 * and ImageDownloader preferring a cached file.
 */
package com.Xt.RxCartoon.Read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.Xt.RxCartoon.AppTest;
import com.Xt.RxCartoon.CategoryCollectActivity;
import com.Xt.RxCartoon.CategoryDetailActivity;
import com.Xt.RxCartoon.MainActivity;
import com.Xt.RxCartoon.Model.DataManager;
import com.Xt.RxCartoon.Model.DetailItem;
import com.Xt.RxCartoon.Model.PictureItem;
import com.Xt.RxCartoon.R;
import com.Xt.RxCartoon.UI.ScaleListView;
import com.Xt.RxCartoon.download.DownLoadService;
import com.Xt.RxCartoon.util.CommonUtil;
import com.Xt.RxCartoon.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ReaderTest extends AppTest {

	/**
	 * An intent for reader carrying book 1 under "brief_item" and the chapter under "detail_item".
	 */
	private Intent chapter(Class<?> reader, DetailItem detail) {
		Intent intent = new Intent(main, reader);
		intent.putExtra("brief_item", book1());
		intent.putExtra("detail_item", detail);
		return intent;
	}

	/** Chapter n of book 1 as the book page's grid hands it on: without its pictures. */
	private DetailItem detail(int n) {
		// Page 1 in ascending order holds chapters 1 to 12, so n must lie in that range; index n -
		// 1 is chapter n.
		return DataManager.getInstance(main).GetDetailData(book1(), 1, "asc").m_DetailRecord.m_lDetailItem.get(n - 1);
	}

	/**
	 * A MotionEvent at x, y with the current uptime as both down and event time and no meta state.
	 */
	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/**
	 * The reader's status line, which begins with the chapter title and the page as NN/total.
	 */
	private static String state(android.app.Activity reader) {
		return ((TextView) reader.findViewById(R.id.state_text)).getText().toString();
	}

	/** Robolectric's ViewAnimator leaves the first page's index at 1 where Android wraps it to 0. */
	private static ViewFlipper pages(ShowAlbum3 reader) {
		// Called right after setup and before any turn, so later turns count from the first page.
		ViewFlipper flipper = (ViewFlipper) reader.findViewById(R.id.myViewFlipper);
		flipper.setDisplayedChild(0);
		return flipper;
	}

	/**
	 * Both events are at height 200 and the velocities are zero; the tests turn forward with 300
	 * to 100 and back with 0 to 100.
	 */
	private static void fling(ShowAlbum3 reader, float fromX, float toX) {
		reader.onFling(touch(MotionEvent.ACTION_DOWN, fromX, 200), touch(MotionEvent.ACTION_UP, toX, 200), 0, 0);
	}

	/** ShowAlbum2 on chapter n at list position start, as ShowAlbum3 hands it on, once both neighbours have come. */
	private ShowAlbum2 scrolling(int n, int start) throws Exception {
		// set_page is the list position the reader starts at.
		Intent intent = chapter(ShowAlbum2.class, detail(n));
		intent.putExtra("set_page", start);
		final ShowAlbum2 reader = Robolectric.buildActivity(ShowAlbum2.class, intent).setup().get();
		// With both neighbours in, the list can grow at either end.
		waitFor(() -> field(reader, "p_DetailItem") != null && field(reader, "n_DetailItem") != null);
		return reader;
	}

	private static void scroll(ShowAlbum2 reader, final int position) throws Exception {
		final ScaleListView list = (ScaleListView) reader.findViewById(R.id.listview);
		// The list moves only once the main looper runs, so its first visible position is polled.
		list.setSelection(position);
		waitFor(() -> list.getFirstVisiblePosition() == position);
	}

	/**
	 * A back fling on page 1 only shows a toast, and three forward flings reach 04/04. Past the
	 * last page the reader enters 第2话 only once n_DetailItem has arrived, and entering it records
	 * 1002 after 1001 in the book's history.
	 */
	@Test
	public void pagedReaderTurnsPagesAndChapters() throws Exception {
		final ShowAlbum3 reader = Robolectric.buildActivity(ShowAlbum3.class, chapter(ShowAlbum3.class, detail(1))).setup().get();
		ViewFlipper flipper = pages(reader);
		assertTrue(state(reader).startsWith("   第1话    01/04"));
		fling(reader, 0, 100);
		assertEquals("当前页为首页", ShadowToast.getTextOfLatestToast());
		for (int page = 2; page <= 4; page++)
			fling(reader, 300, 100);
		assertTrue(state(reader).startsWith("   第1话    04/04"));

		waitFor(() -> field(reader, "n_DetailItem") != null);
		fling(reader, 300, 100);
		assertTrue(state(reader).startsWith("   第2话    01/04"));
		assertEquals(1002, DataManager.getInstance(main).GetHistory().get(0).m_lDetailItem.get(1).m_iDetailId);

		// The floating buttons: the right one shows the next page.
		View current = flipper.getCurrentView();
		((View) field(reader, "rightbtn")).performClick();
		// The right button is checked only for changing the shown view.
		assertTrue(flipper.getCurrentView() != current);
	}

	/**
	 * Reads the first chapter of the third book through its five pages, collecting its second
	 * chapter on the batch screen beforehand, then turns into that chapter, whose status shows 5
	 * pages.
	 */
	@Test
	public void pagedReaderTurnsToAChapterCollectedOnTheBatchScreen() throws Exception {
		CategoryDetailActivity book = openBook(2);
		book.findViewById(R.id.collect_btn).performClick();
		CategoryCollectActivity collect = next(book, CategoryCollectActivity.class);
		cell((GridView) collect.findViewById(R.id.category_collect_grid), 1).performClick();
		collect.findViewById(R.id.download_ok).performClick();

		cell((GridView) book.findViewById(R.id.category_grid), 0).performClick();
		final ShowAlbum3 reader = next(book, ShowAlbum3.class);
		pages(reader);
		for (int page = 2; page <= 5; page++)
			fling(reader, 300, 100);
		waitFor(() -> field(reader, "n_DetailItem") != null);
		fling(reader, 300, 100);
		assertTrue(state(reader).startsWith("   第2话    01/05"));
	}

	/**
	 * Chapter 4 is fetched while the server runs, then the reader opens with it down, so neither
	 * neighbour arrives: flings past 04/04 stay on that page and the menu's collect still stores
	 * 1004.
	 */
	@Test
	public void pagedReaderStaysOnItsChapterUntilTheNextComes() throws Exception {
		DetailItem read = (DetailItem) DataManager.getInstance(main).GetRecommendPictureData("1004").get("detail_item");
		stopServer();
		final ShowAlbum3 reader = Robolectric.buildActivity(ShowAlbum3.class, chapter(ShowAlbum3.class, read)).setup().get();
		pages(reader);
		fling(reader, 0, 100); // the chapter before can't come either
		for (int page = 2; page <= 6; page++)
			fling(reader, 300, 100);
		assertTrue(state(reader).startsWith("   第4话    04/04"));
		// A tap at mid-height opens the top menu, which holds the collect button.
		int middle = MainActivity.screenHeight / 2;
		reader.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, middle));
		reader.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, middle));
		reader.findViewById(R.id.tran_collect_btn).performClick();
		assertEquals(1004, DataManager.getInstance(main).GetCollection().get(0).m_lDetailItem.get(0).m_iDetailId);

		// The fetches started while the server was down must fail before it comes back.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ShowAlbum3.ReadNetCartoon));
		// With the server back, a fling past the last page fetches 第5话 again; once it is in, the
		// server stops so 第5话 has no chapter after it and its last page stays shown.
		startServer();
		fling(reader, 300, 100);
		waitFor(() -> field(reader, "n_DetailItem") != null);
		stopServer(); // the chapter after 第5话 can't come
		fling(reader, 300, 100);
		assertTrue(state(reader).startsWith("   第5话    01/04"));
		for (int page = 2; page <= 5; page++)
			fling(reader, 300, 100);
		assertTrue(state(reader).startsWith("   第5话    04/04"));
	}

	/**
	 * set_page 2 opens ShowAlbum3 on 02/04. The right floating button moves forward within the
	 * chapter, stays on the last page, and the left one moves back.
	 */
	@Test
	public void pagedReaderOpensAtAPageAndItsFloatingButtonsTurnWithinTheChapter() throws Exception {
		Intent intent = chapter(ShowAlbum3.class, detail(1));
		intent.putExtra("set_page", 2); // ShowAlbum2's page id
		ShowAlbum3 reader = Robolectric.buildActivity(ShowAlbum3.class, intent).setup().get();
		pages(reader);
		assertTrue(state(reader).startsWith("   第1话    02/04"));
		fling(reader, 300, 100);
		assertTrue(state(reader).startsWith("   第1话    03/04"));

		View right = (View) field(reader, "rightbtn");
		right.performClick();
		assertTrue(state(reader).startsWith("   第1话    04/04"));
		right.performClick(); // the last page: no wrap to the first
		// mCurrPos counts from 0, so 3 is page 04/04.
		assertEquals(3, field(reader, "mCurrPos"));
		((View) field(reader, "leftbtn")).performClick();
		assertTrue(state(reader).startsWith("   第1话    03/04"));
	}

	/**
	 * A tap at mid-height shows the top menu; collect hides it, stores 1003 in a new record and
	 * lists the book in the favourites; download adds one task; tran_h_v starts ShowAlbum2 and
	 * finishes this reader.
	 */
	@Test
	public void pagedReaderMenuCollectsDownloadsAndSwitches() throws Exception {
		ShowAlbum3 reader = Robolectric.buildActivity(ShowAlbum3.class, chapter(ShowAlbum3.class, detail(3))).setup().get();
		pages(reader);
		View menu = reader.findViewById(R.id.top_menu_layout);
		int middle = MainActivity.screenHeight / 2;
		reader.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, middle));
		reader.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, middle));
		assertEquals(View.VISIBLE, menu.getVisibility());

		reader.findViewById(R.id.tran_collect_btn).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(1003, DataManager.getInstance(main).GetCollection().get(0).m_lDetailItem.get(0).m_iDetailId);
		assertEquals("海上冒险", favourites(0).getAdapter().getItem(0));

		// DownLoadService.tasks is static and may hold tasks left by earlier tests, so only growth
		// by one is checked.
		int tasks = DownLoadService.tasks.size();
		reader.findViewById(R.id.tran_download_btn).performClick();
		assertEquals(tasks + 1, DownLoadService.tasks.size());

		reader.findViewById(R.id.tran_h_v).performClick();
		Intent other = shadowOf(reader).getNextStartedActivity();
		assertEquals(ShowAlbum2.class.getName(), other.getComponent().getClassName());
		assertTrue(reader.isFinishing());
	}

	@Test
	public void aCachedChapterReadsWithoutTheServer() throws Exception {
		final DetailItem read = (DetailItem) DataManager.getInstance(main).GetRecommendPictureData("1004").get("detail_item");
		// The readers look for pictures below the storage folder as index 2, book 1, then the
		// chapter id.
		String dir = CommonUtil.getSuitableDir(main) + "/2/1/1004/";
		for (PictureItem picture : read.m_lPictures)
			assertTrue(FileUtil.CacheFile(picture.m_sUrl, dir + picture.m_sLocalName));
		stopServer();

		// With all four pages cached and the server down, ShowAlbum3 shows 01/04 and ShowAlbum
		// fills its flipper with 4 pages.
		ShowAlbum3 paged = Robolectric.buildActivity(ShowAlbum3.class, chapter(ShowAlbum3.class, read)).setup().get();
		assertTrue(state(paged).startsWith("   第4话    01/04"));
		final ShowAlbum classic = Robolectric.buildActivity(ShowAlbum.class, chapter(ShowAlbum.class, read)).setup().get();
		waitFor(() -> ((ViewFlipper) classic.findViewById(R.id.ViewFlipper1)).getChildCount() == 4);
		assertFalse(classic.loadingimg); // read from the cache, no download started
	}

	@Test
	public void scrollingReaderListsPagesAndMovesOn() throws Exception {
		// Chapter 1 lists its 4 pages, and menu_btn shows the top menu.
		final ShowAlbum2 reader = Robolectric.buildActivity(ShowAlbum2.class, chapter(ShowAlbum2.class, detail(1))).setup().get();
		ScaleListView list = (ScaleListView) reader.findViewById(R.id.listview);
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(state(reader).startsWith("   第1话    01/04"));

		reader.findViewById(R.id.menu_btn).performClick();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.top_menu_layout).getVisibility());

		waitFor(() -> field(reader, "n_DetailItem") != null);
		// Once the next chapter is in, tran_n replaces the list with 第2话's 4 pages instead of
		// appending them.
		stopServer(); // the chapter after 第2话 can't come
		reader.findViewById(R.id.tran_n).performClick();
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(state(reader).startsWith("   第2话    01/04"));
		scroll(reader, 1);
		// With the server down no chapter after 第2话 arrives, so the count stays 4.
		scroll(reader, 3); // the end of the list adds nothing
		assertEquals(4, list.getAdapter().getCount());

		reader.findViewById(R.id.tran_h_v).performClick();
		assertEquals(ShowAlbum3.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Chapter 2 opens at position 2 with both neighbours in. Scrolling to the top prepends 第1话's 4
	 * pages, making 8, and the view moves to position 4 so 第2话's first page stays shown. Handing
	 * on to ShowAlbum3 passes 1002 and set_page 1, the page counted from 1.
	 */
	@Test
	public void scrollingReaderKeepsThePageWhenItPrependsAndHandsItOn() throws Exception {
		final ShowAlbum2 reader = scrolling(2, 2);
		final ScaleListView list = (ScaleListView) reader.findViewById(R.id.listview);
		scroll(reader, 1);
		list.setSelection(0); // the top: 第1话 comes before
		waitFor(() -> list.getCount() == 8 && list.getFirstVisiblePosition() != 0);
		assertEquals(4, list.getFirstVisiblePosition());
		assertTrue(state(reader).startsWith("   第2话    01/04"));

		reader.findViewById(R.id.tran_h_v).performClick();
		Intent other = shadowOf(reader).getNextStartedActivity();
		assertEquals(1002, ((DetailItem) other.getSerializableExtra("detail_item")).m_iDetailId);
		assertEquals(1, other.getIntExtra("set_page", 0));
	}

	/**
	 * tran_p opens 第1话 at position 0. As the first chapter it has nothing before it, so reaching
	 * the top again leaves the list at 4.
	 */
	@Test
	public void scrollingReaderPreviousButtonOpensThatChapterAtItsStart() throws Exception {
		ShowAlbum2 reader = scrolling(2, 2);
		ScaleListView list = (ScaleListView) reader.findViewById(R.id.listview);
		reader.findViewById(R.id.tran_p).performClick();
		// A constant true makes waitFor idle the main looper once, letting posted work run.
		waitFor(() -> true);
		assertEquals(0, list.getFirstVisiblePosition());
		assertTrue(state(reader).startsWith("   第1话    01/04"));
		scroll(reader, 1);
		list.setSelection(0); // 第1话 is the first: the top of the list adds nothing
		waitFor(() -> true);
		assertEquals(4, list.getCount());
	}

	/**
	 * ShowAlbum is ready when its flipper holds 4 views and loadingimg is false. A drag to the
	 * right on page 1 toasts already at the move; a drag to the left turns to page 2 at the move,
	 * before the release.
	 */
	@Test
	public void classicReaderDragsThroughPages() throws Exception {
		final ShowAlbum reader = Robolectric.buildActivity(ShowAlbum.class, chapter(ShowAlbum.class, detail(1))).setup().get();
		final ViewFlipper flipper = (ViewFlipper) reader.findViewById(R.id.ViewFlipper1);
		waitFor(() -> flipper.getChildCount() == 4 && !reader.loadingimg);
		assertTrue(state(reader).startsWith("   第1话    01/04"));

		View page = flipper.getCurrentView();
		int middle = MainActivity.screenHeight / 2;
		reader.onTouch(page, touch(MotionEvent.ACTION_DOWN, 200, middle));
		reader.onTouch(page, touch(MotionEvent.ACTION_MOVE, 300, middle));
		assertEquals("当前页为首页", ShadowToast.getTextOfLatestToast());
		reader.onTouch(page, touch(MotionEvent.ACTION_UP, 300, middle));

		reader.onTouch(page, touch(MotionEvent.ACTION_DOWN, 200, middle));
		reader.onTouch(page, touch(MotionEvent.ACTION_MOVE, 50, middle));
		assertTrue(state(reader).startsWith("   第1话    02"));
		waitFor(() -> !reader.loadingimg);

		// Collect from the classic reader stores one record for the book.
		reader.findViewById(R.id.tran_collect_btn).performClick();
		assertEquals(1, DataManager.getInstance(main).GetCollection().size());
	}

	@Test
	public void classicReaderTurnsTheEpisodeWhileAPageDownloads() throws Exception {
		List<Runnable> downloads = new ArrayList<Runnable>();
		// AsyncTask executions are queued in downloads and run only when a test runs them.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		DetailItem first = (DetailItem) DataManager.getInstance(main).GetRecommendPictureData("1001").get("detail_item");
		String dir = CommonUtil.getSuitableDir(main) + "/2/1/";
		// Only pages 1 to 3 of 第1话 are cached, so page 4 needs a download, which stays queued.
		for (PictureItem picture : first.m_lPictures.subList(0, 3))
			assertTrue(FileUtil.CacheFile(picture.m_sUrl, dir + "1001/" + picture.m_sLocalName));
		final ShowAlbum reader = Robolectric.buildActivity(ShowAlbum.class, chapter(ShowAlbum.class, first)).setup().get();
		final ViewFlipper flipper = (ViewFlipper) reader.findViewById(R.id.ViewFlipper1);
		waitFor(() -> flipper.getChildCount() == 4);
		int middle = MainActivity.screenHeight / 2;
		// Four drags: pages 2 to 4, then past the last page into 第2话.
		for (int page = 2; page <= 5; page++) { // page 4 is left downloading, then the episode turns
			View view = flipper.getCurrentView();
			reader.onTouch(view, touch(MotionEvent.ACTION_DOWN, 200, middle));
			reader.onTouch(view, touch(MotionEvent.ACTION_MOVE, 50, middle));
			reader.onTouch(view, touch(MotionEvent.ACTION_UP, 50, middle));
		}
		waitFor(() -> state(reader).startsWith("   第2话    01/04"));

		// Running the queued download afterwards writes 4.png under 1001 only, the chapter it was
		// started for, not under the 1002 now shown.
		downloads.remove(0).run(); // page 4 of 第1话
		waitFor(() -> true);
		assertTrue(new File(dir + "1001/4.png").exists());
		assertFalse(new File(dir + "1002/4.png").exists());
	}

	/**
	 * A chapter id outside the catalogue makes ShowAlbum finish with an error toast.
	 */
	@Test
	public void classicReaderClosesOnAnUnknownChapter() throws Exception {
		DetailItem unknown = new DetailItem();
		unknown.m_iDetailId = 1099;
		final ShowAlbum reader = Robolectric.buildActivity(ShowAlbum.class, chapter(ShowAlbum.class, unknown)).setup().get();
		waitFor(() -> reader.isFinishing());
		assertEquals("网络错误，未找到动漫！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDownloaderReadsACachedPictureFirst() throws Exception {
		String dir = CommonUtil.getSuitableDir(main) + "/cached/";
		new File(dir).mkdirs();
		Files.copy(Paths.get("stubs/server/catalogue/pages/1.png"), Paths.get(dir + "1.png"));
		final Bitmap[] got = new Bitmap[1];
		// The address answers a 48 x 64 logo; the cached page is 60 x 80.
		String logo = main.getString(R.string.domain) + "logo/1.png";
		// ImageDownloader is given the folder and file name of the cached copy along with the
		// address; the callback hands the bitmap into the array for the wait below.
		new ImageDownloader().imageDownload(logo, null, dir, "1.png", main, new OnImageDownload() {
			@Override
			public void onDownloadSucc(Bitmap bitmap, String url) {
				got[0] = bitmap;
			}
		});
		waitFor(() -> got[0] != null);
		// A width of 60 shows the cached file was read instead of the download.
		assertEquals(60, got[0].getWidth());
	}
}
