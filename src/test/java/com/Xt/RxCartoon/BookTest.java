/*
 * Drives the book page against the catalogue of the comic server replacement: its header, rating
 * stars and chapter grid, sorting and paging the chapters, the description toggle, the read
 * button, chapter taps in each reader mode, the batch collect screen, a failed load, and books
 * opened from the history and collection lists. Most tests reach the page through openBook, so the
 * loaded chapter page ends up in the static LoadingActivity.third, which several checks read
 * directly. Book 1's chapter ids run from 1001 for 第1话 to 1030 for 第30话.
 */
package com.Xt.RxCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Xt.RxCartoon.Model.BriefItem;
import com.Xt.RxCartoon.Model.DataManager;
import com.Xt.RxCartoon.Model.DetailItem;
import com.Xt.RxCartoon.Read.ShowAlbum;
import com.Xt.RxCartoon.Read.ShowAlbum2;
import com.Xt.RxCartoon.Read.ShowAlbum3;
import com.Xt.RxCartoon.util.ConstantsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BookTest extends AppTest {

	/**
	 * The text shown by the TextView with this id, as a String.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the DetailItem the grid's adapter holds at position, not the drawn cell, so only the
	 * loaded data is compared.
	 */
	private static String chapterTitle(CategoryDetailActivity page, int position) {
		GridView grid = (GridView) page.findViewById(R.id.category_grid);
		return ((DetailItem) grid.getAdapter().getItem(position)).m_sTitle;
	}

	/**
	 * The drawable resource a view's background was created from, as Robolectric records it; stars
	 * and buttons are told apart by it.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Book 1's search words are split: the state line gets 连载中 and the category keeps the other
	 * two words. A popularity of 7 gives star 3 full, star 4 half and star 5 empty, and the first
	 * server page holds 12 of the 30 chapters, starting with 第1话.
	 */
	@Test
	public void showsTheBook() throws Exception {
		CategoryDetailActivity page = openBook(0);
		assertEquals("海上冒险", text(page, R.id.title));
		assertEquals("状态：连载中", text(page, R.id.state));
		assertEquals("类别：热血 冒险", text(page, R.id.category_title));
		assertEquals("更新:2026-12-01", text(page, R.id.uptime));
		assertEquals(R.drawable.star_full, background(page.findViewById(R.id.star3)));
		assertEquals(R.drawable.star_half, background(page.findViewById(R.id.star4)));
		assertEquals(R.drawable.star_null, background(page.findViewById(R.id.star5)));
		assertEquals(12, ((GridView) page.findViewById(R.id.category_grid)).getAdapter().getCount());
		assertEquals("第1话", chapterTitle(page, 0));
	}

	/**
	 * The sort button flips between descending (第30话 first) and ascending. prior_btn moves to the
	 * following server page of 12 chapters (第13话, then 第25话) and next_btn back; each move reloads
	 * in the background, hence the waits on the first title.
	 */
	@Test
	public void sortsAndPagesTheChapters() throws Exception {
		final CategoryDetailActivity page = openBook(0);
		page.findViewById(R.id.sort_btn).performClick();
		waitFor(() -> chapterTitle(page, 0).equals("第30话"));

		page.findViewById(R.id.sort_btn).performClick();
		waitFor(() -> chapterTitle(page, 0).equals("第1话"));
		page.findViewById(R.id.prior_btn).performClick();
		waitFor(() -> chapterTitle(page, 0).equals("第13话"));
		page.findViewById(R.id.prior_btn).performClick();
		waitFor(() -> chapterTitle(page, 0).equals("第25话"));
		// Page 3 of 3: no load starts, so the page number is checked at once without waiting.
		page.findViewById(R.id.prior_btn).performClick(); // the last page: nothing to load
		assertEquals(3, LoadingActivity.third.m_iPageNo);

		page.findViewById(R.id.next_btn).performClick();
		waitFor(() -> chapterTitle(page, 0).equals("第13话"));
		page.findViewById(R.id.next_btn).performClick();
		waitFor(() -> chapterTitle(page, 0).equals("第1话"));
		// As on the last page, no load starts and LoadingActivity.third keeps page 1.
		page.findViewById(R.id.next_btn).performClick(); // the first page
		assertEquals(1, LoadingActivity.third.m_iPageNo);
	}

	/**
	 * The more button toggles the description between 10 and 3 lines and shows the collapse image
	 * while expanded.
	 */
	@Test
	public void expandsAndCollapsesTheDescription() throws Exception {
		CategoryDetailActivity page = openBook(0);
		TextView content = (TextView) page.findViewById(R.id.content);
		View more = page.findViewById(R.id.more_btn);
		more.performClick();
		assertEquals(10, content.getMaxLines());
		assertEquals(R.drawable.content_shouqi, background(more));
		more.performClick();
		assertEquals(3, content.getMaxLines());
	}

	/**
	 * With no history, read opens the first chapter (1001) in ShowAlbum3, as READ_MOAD is 0. Once
	 * the fifth chapter is in the history, the reopened page shows the read button pressed and
	 * read opens 1005.
	 */
	@Test
	public void readsTheFirstChapterThenTheLastRead() throws Exception {
		CategoryDetailActivity page = openBook(0);
		page.findViewById(R.id.read_btn).performClick();
		Intent read = shadowOf(page).getNextStartedActivity();
		assertEquals(ShowAlbum3.class.getName(), read.getComponent().getClassName());
		assertEquals(1001, ((DetailItem) read.getSerializableExtra("detail_item")).m_iDetailId);

		// The fifth of the loaded page's chapters, which is 1005.
		DetailItem fifth = LoadingActivity.third.m_DetailRecord.m_lDetailItem.get(4);
		DataManager.getInstance(main).UpdateHistoryRecord(book1(), fifth);
		page = openBook(0);
		assertEquals(R.drawable.reading_btn_press, background(page.findViewById(R.id.read_btn)));
		page.findViewById(R.id.read_btn).performClick();
		read = shadowOf(page).getNextStartedActivity();
		assertEquals(1005, ((DetailItem) read.getSerializableExtra("detail_item")).m_iDetailId);
	}

	/**
	 * Cell 2 opens chapter 1003 in ShowAlbum3 while READ_MOAD is 0; with 1 the same tap opens
	 * ShowAlbum2.
	 */
	@Test
	public void aChapterTappedOpensTheReaderOfTheMode() throws Exception {
		CategoryDetailActivity page = openBook(0);
		GridView grid = (GridView) page.findViewById(R.id.category_grid);
		cell(grid, 2).performClick();
		Intent read = shadowOf(page).getNextStartedActivity();
		assertEquals(ShowAlbum3.class.getName(), read.getComponent().getClassName());
		assertEquals(1003, ((DetailItem) read.getSerializableExtra("detail_item")).m_iDetailId);
		// READ_MOAD is a static shared by every test in the run, so finally sets it back to 0 even
		// when an assertion fails.
		try {
			ConstantsUtil.READ_MOAD = 1;
			cell(grid, 2).performClick();
			assertEquals(ShowAlbum2.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		} finally {
			ConstantsUtil.READ_MOAD = 0;
		}
	}

	/**
	 * Choosing cells 0 and 3 and confirming closes the batch screen and stores one collection
	 * record for the book with both chapters, listed by title in the favourites' collection.
	 */
	@Test
	public void collectsChosenChaptersIntoTheFavourites() throws Exception {
		CategoryDetailActivity page = openBook(0);
		page.findViewById(R.id.collect_btn).performClick();
		CategoryCollectActivity collect = next(page, CategoryCollectActivity.class);
		GridView grid = (GridView) collect.findViewById(R.id.category_collect_grid);
		cell(grid, 0).performClick();
		cell(grid, 3).performClick();
		collect.findViewById(R.id.download_ok).performClick();
		assertTrue(collect.isFinishing());

		ListView collected = favourites(0);
		assertEquals(1, collected.getAdapter().getCount());
		assertEquals("海上冒险", collected.getAdapter().getItem(0));
		assertEquals(2, DataManager.getInstance(main).GetCollection().get(0).m_lDetailItem.size());

		// Reopened, the batch screen marks the collected cell 3 disabled with tag "false", while
		// uncollected cell 1 keeps "true".
		page = openBook(0);
		page.findViewById(R.id.collect_btn).performClick();
		grid = (GridView) next(page, CategoryCollectActivity.class).findViewById(R.id.category_collect_grid);
		assertEquals("false", cell(grid, 3).getTag());
		assertEquals(R.drawable.disable_select_btn, background(cell(grid, 3)));
		assertEquals("true", cell(grid, 1).getTag());
	}

	/**
	 * stopServer clears the static server, so this load fails; the next test's startApp starts it
	 * again. The failed load leaves LoadingActivity.third null, shows the network toast, an empty
	 * grid, and a read button that starts nothing.
	 */
	@Test
	public void aFailedLoadShowsTheNoticeAndAnEmptyGrid() throws Exception {
		stopServer();
		CategoryDetailActivity page = openBook(0);
		assertNull(LoadingActivity.third);
		assertEquals("当前网络异常，获取最新章节失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((GridView) page.findViewById(R.id.category_grid)).getAdapter().getCount());
		page.findViewById(R.id.read_btn).performClick(); // no chapter to read
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	/**
	 * A chapter fetched by id and written to the history lists book 1 once the favourites are
	 * refreshed with upDateUI, since they were built before the write. Its history screen lists
	 * 第2话, and tapping it opens the classic ShowAlbum with from_history "1" and chapter 1002.
	 */
	@Test
	public void aHistoryBookOpensItsReadChapters() throws Exception {
		DetailItem detail = (DetailItem) DataManager.getInstance(main).GetRecommendPictureData("1002").get("detail_item");
		DataManager.getInstance(main).UpdateHistoryRecord(book1(), detail);
		main.favorite.upDateUI();
		ListView history = favourites(1);
		history.performItemClick(null, 0, 0);
		HistoryDetaiActivity chapters = next(main, HistoryDetaiActivity.class);
		ListView list = (ListView) chapters.findViewById(R.id.favorite_detail);
		assertEquals("第2话", list.getAdapter().getItem(0));

		list.performItemClick(null, 0, 0);
		Intent read = shadowOf(chapters).getNextStartedActivity();
		assertEquals(ShowAlbum.class.getName(), read.getComponent().getClassName());
		assertEquals("1", read.getStringExtra("from_history"));
		assertEquals(1002, ((DetailItem) read.getSerializableExtra("detail_item")).m_iDetailId);
	}

	/**
	 * A collection record, even with a blank chapter, lists the book after the collection list is
	 * refreshed; tapping it opens LoadingActivity carrying the book's BriefItem under "briefdate".
	 */
	@Test
	public void aCollectedBookOpensThroughLoading() throws Exception {
		DataManager.getInstance(main).UpdateCollectionRecord(book1(), new DetailItem());
		main.favorite.collectLayout.upDateUI();
		favourites(0).performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("海上冒险", ((BriefItem) open.getSerializableExtra("briefdate")).m_sTitle);
	}
}
