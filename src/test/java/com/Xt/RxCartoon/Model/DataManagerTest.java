/*
 * Calls DataManager directly against the catalogue server: paging chapters in both orders, a
 * chapter's pictures, lookup by id with its neighbours, the history and collection records, and
 * what an unreachable server yields. Chapter ids here are the book id times 1000 plus the chapter
 * number, which chapter() relies on to derive the book id.
 */
package com.Xt.RxCartoon.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.Xt.RxCartoon.AppTest;

import java.util.List;

import org.junit.Test;

public class DataManagerTest extends AppTest {
	private DataManager data() {
		return DataManager.getInstance(main);
	}

	/**
	 * A bare chapter with only its ids set: 1002 gives book id 1002 / 1000 = 1; no title or
	 * pictures.
	 */
	private static DetailItem chapter(int id) {
		DetailItem detail = new DetailItem();
		detail.m_iDetailId = id;
		detail.m_iBriefId = id / 1000;
		return detail;
	}

	/**
	 * 30 chapters at 12 per page give 3 pages, the last holding 30 - 24 = 6. Descending puts 第30话
	 * (1030) first, and the item carries the book's index id 2.
	 */
	@Test
	public void pagesTheChaptersInBothOrders() {
		DetailPage asc = data().GetDetailData(book1(), 1, "asc");
		assertEquals(3, asc.m_iPageCount);
		assertEquals(12, asc.m_DetailRecord.m_lDetailItem.size());
		assertEquals("第1话", asc.m_DetailRecord.m_lDetailItem.get(0).m_sTitle);
		assertEquals(1, asc.m_DetailRecord.m_BriefItem.m_iBriefId);

		DetailPage last = data().GetDetailData(book1(), 3, "asc");
		assertEquals(3, last.m_iPageNo);
		assertEquals(6, last.m_DetailRecord.m_lDetailItem.size());

		DetailPage desc = data().GetDetailData(book1(), 1, "desc");
		DetailItem newest = desc.m_DetailRecord.m_lDetailItem.get(0);
		assertEquals("第30话", newest.m_sTitle);
		assertEquals(1030, newest.m_iDetailId);
		assertEquals(2, newest.m_iIndexId);
	}

	/**
	 * Pictures are numbered from 1, named by their number with .png, and served under pic/
	 * followed by the chapter id.
	 */
	@Test
	public void readsAChaptersPictures() {
		DetailItem detail = chapter(1002);
		data().GetPictureData(detail);
		assertEquals(4, detail.m_lPictures.size());
		PictureItem third = detail.m_lPictures.get(2);
		assertEquals(3, third.m_iId);
		assertEquals("3.png", third.m_sLocalName);
		assertEquals("http://127.0.0.1:8765/pic/1002/3.png", third.m_sUrl);
	}

	/**
	 * Neighbour ids are strings; the first chapter has no before id, and an id past the last
	 * chapter (1031) gives null.
	 */
	@Test
	public void findsAChapterByIdWithItsNeighbours() {
		DetailItem middle = (DetailItem) data().GetRecommendPictureData("1002").get("detail_item");
		assertEquals("1003", middle.m_sNextId);
		assertEquals("1001", middle.m_sBeforeId);
		assertEquals(4, middle.m_lPictures.size());

		DetailItem first = (DetailItem) data().GetRecommendPictureData("1001").get("detail_item");
		assertEquals("", first.m_sBeforeId);
		assertNull(data().GetRecommendPictureData("1031"));
	}

	/**
	 * Reading 1001, 1002, then 1001 again leaves one record for the book with two chapters, the
	 * reread one moved to the end. FindDetailItem returns the stored object itself and null for an
	 * unread chapter, and history writes leave the collection empty.
	 */
	@Test
	public void historyKeepsTheLastReadChapterLast() {
		data().UpdateHistoryRecord(book1(), chapter(1001));
		data().UpdateHistoryRecord(book1(), chapter(1002));
		data().UpdateHistoryRecord(book1(), chapter(1001));

		List<DetailRecord> history = data().GetHistory();
		assertEquals(1, history.size());
		List<DetailItem> read = history.get(0).m_lDetailItem;
		assertEquals(2, read.size());
		assertEquals(1002, read.get(0).m_iDetailId);
		assertEquals(1001, read.get(1).m_iDetailId);
		assertSame(read.get(0), data().FindDetailItem(history, "1002"));
		assertNull(data().FindDetailItem(history, "1003"));
		assertTrue(data().GetCollection().isEmpty());
	}

	/**
	 * A chapter stored without pictures has its 4 pictures fetched when it is collected.
	 */
	@Test
	public void aChapterStoredWithoutItsPicturesGetsThem() {
		data().UpdateCollectionRecord(book1(), chapter(1002));
		assertEquals(4, data().FindDetailItem(data().GetCollection(), "1002").m_lPictures.size());
	}

	/**
	 * After collecting 1002, the first page marks its second item (1002) as collected and the
	 * first (1001) not.
	 */
	@Test
	public void marksCollectedChapters() {
		data().UpdateCollectionRecord(book1(), chapter(1002));
		List<DetailItem> page = data().GetDetailData(book1(), 1, "asc").m_DetailRecord.m_lDetailItem;
		assertFalse(page.get(0).m_bCollectionStatus);
		assertTrue(page.get(1).m_bCollectionStatus);
	}

	/**
	 * Every fetch gives null or an empty picture list, while storing still works with the chapter
	 * as given.
	 */
	@Test
	public void anUnreachableServerGivesNothing() {
		stopServer();
		assertNull(data().GetDetailData(book1(), 1, "asc"));
		assertNull(data().GetRecommendPictureData("1002"));
		DetailItem detail = chapter(1002);
		data().GetPictureData(detail);
		assertTrue(detail.m_lPictures.isEmpty());
		data().UpdateHistoryRecord(book1(), detail); // stored as it is
		assertTrue(data().FindDetailItem(data().GetHistory(), "1002").m_lPictures.isEmpty());
	}
}
