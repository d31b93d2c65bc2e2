/*
 * Drives chapter downloads end to end under Robolectric. The first test picks chapters through the
 * book page's download screen, and the second queues tasks directly with AddDownloadTask, one of
 * them for a chapter id that is not in the book. DownLoadService.tasks is static, so each test
 * takes its size before adding and reads its own tasks from that offset. runService then runs the
 * service, waitFor polls for the last task, and row checks what DownLoadActivity shows for a task.
 */
package com.Xt.RxCartoon.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Xt.RxCartoon.AppTest;
import com.Xt.RxCartoon.CategoryDetailActivity;
import com.Xt.RxCartoon.CategoryDownActivity;
import com.Xt.RxCartoon.Model.DataManager;
import com.Xt.RxCartoon.Model.DetailItem;
import com.Xt.RxCartoon.R;
import com.Xt.RxCartoon.util.CommonUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DownloadTest extends AppTest {

	/** Runs the service that AddDownloadTask started, as Android would. */
	private static void runService() {
		// Robolectric only records startService calls, so the recorded intent is taken here and
		// the service is created and started by hand with start id 1.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DownLoadService.class, started).create().startCommand(0, 1);
	}

	private static String row(Activity manager, int position, int id) {
		ListView list = (ListView) manager.findViewById(R.id.downloadview);
		// Passing null as the convert view makes the adapter build the row afresh, so it does not
		// depend on the list having laid rows out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void batchDownloadSavesTheChosenChaptersWhereTheReadersLook() throws Exception {
		// Takes the second chapter (index 1) of the first ascending detail page and records it as
		// collected, so cell 1 can be checked for that state.
		DetailItem second = DataManager.getInstance(main).GetDetailData(book1(), 1, "asc").m_DetailRecord.m_lDetailItem.get(1);
		DataManager.getInstance(main).UpdateCollectionRecord(book1(), second);
		CategoryDetailActivity page = openBook(0);
		page.findViewById(R.id.download_btn).performClick();
		CategoryDownActivity down = next(page, CategoryDownActivity.class);
		GridView grid = (GridView) down.findViewById(R.id.category_collect_grid);
		assertEquals("true", cell(grid, 1).getTag()); // collected, and still selectable here
		// Clicking cells 0 and 1 selects two chapters, which is why two new tasks are expected
		// after download_ok.
		cell(grid, 0).performClick();
		cell(grid, 1).performClick();
		final int first = DownLoadService.tasks.size();
		down.findViewById(R.id.download_ok).performClick();
		assertTrue(down.isFinishing());
		assertEquals(first + 2, DownLoadService.tasks.size());

		runService();
		// Only the later task is polled; the earlier one is then expected to be finished as well.
		waitFor(() -> DownLoadService.tasks.get(first + 1).m_iProgress == 100);
		assertEquals(100, DownLoadService.tasks.get(first).m_iProgress);
		for (int picture = 1; picture <= 4; picture++)
			assertTrue(new File(CommonUtil.getSuitableDir(main) + "/2/1/1002/" + picture + ".png").exists());

		page.findViewById(R.id.download_manger).performClick();
		DownLoadActivity manager = next(page, DownLoadActivity.class);
		assertEquals("海上冒险 第2话", row(manager, first + 1, R.id.down_name));
		assertEquals("100%", row(manager, first + 1, R.id.down_precent));
	}

	@Test
	public void aChapterThatCanNotBeFetchedDoesNotStopTheOthers() throws Exception {
		List<DetailItem> chapters = DataManager.getInstance(main).GetDetailData(book1(), 1, "asc").m_DetailRecord.m_lDetailItem;
		DetailItem unknown = new DetailItem();
		unknown.m_iDetailId = 1099;
		unknown.m_sTitle = "第99话";
		final int first = DownLoadService.tasks.size();
		// The unknown chapter sits between two real ones, so the third task reaching 100 shows
		// that the failure did not halt the queue.
		DownLoadService.AddDownloadTask(main, book1(), chapters.get(2));
		DownLoadService.AddDownloadTask(main, book1(), unknown);
		DownLoadService.AddDownloadTask(main, book1(), chapters.get(3));
		runService();
		waitFor(() -> DownLoadService.tasks.get(first + 2).m_iProgress == 100);
		assertEquals(100, DownLoadService.tasks.get(first).m_iProgress);
		assertTrue(DownLoadService.tasks.get(first + 1).m_bFailed);

		// A freshly set-up DownLoadActivity is expected to show the failure text in the failed
		// task's row.
		DownLoadActivity manager = Robolectric.setupActivity(DownLoadActivity.class);
		assertEquals("下载失败", row(manager, first + 1, R.id.down_precent));
	}
}
