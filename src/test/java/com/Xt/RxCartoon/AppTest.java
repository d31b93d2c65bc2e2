package com.Xt.RxCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.Xt.RxCartoon.Db.TableDetail;
import com.Xt.RxCartoon.Model.BriefItem;
import com.Xt.RxCartoon.Model.DataManager;
import com.sun.net.httpserver.HttpServer;

import comicserver.ComicServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the tests share: the comic server replacement on the port of the string resource domain,
 * a fresh MainActivity as the program starts, the catalogue's books, and waits for the
 * background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static HttpServer server;
	protected MainActivity main;

	@Before
	public void startApp() throws Exception {
		startServer();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	/** The data singletons would outlive this test's application; the next test gets new ones. */
	@After
	public void closeData() throws Exception {
		TableDetail.getInstance(main).close();
		for (Class<?> type : new Class<?>[] { DataManager.class, TableDetail.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@AfterClass
	public static void stopServer() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	protected static void startServer() throws Exception {
		if (server == null)
			server = ComicServer.start(8765, new File("stubs/server/catalogue"));
	}

	/** Book 1 of stubs/server/catalogue: 30 chapters of 4 pages, 3 server pages. */
	protected static BriefItem book1() {
		BriefItem item = new BriefItem();
		item.m_iBriefId = 1;
		item.m_iIndexId = 2;
		item.m_sTitle = "海上冒险";
		item.m_sSearch = "热血 连载中 冒险";
		item.m_sPopular = "7";
		item.m_sUpdateTime = "2026-12-01";
		item.m_sContent = "一群少年出海寻宝。";
		item.m_sLogoUrl = "http://127.0.0.1:8765/logo/1.png";
		return item;
	}

	/** The button of a chapter grid's cell, bound as the grid binds it. */
	protected static Button cell(GridView grid, int position) {
		return (Button) grid.getAdapter().getView(position, null, grid).findViewById(R.id.title);
	}

	/** The start's lists: the favourites' collection (0) and history (1), and the server's books (2). */
	protected ListView favourites(int list) {
		return (ListView) ((ViewGroup) main.findViewById(R.id.favorite_body)).getChildAt(list).findViewById(R.id.collect_list);
	}

	/** Opens the book at position of the start's list as a tap does: LoadingActivity, then the book page. */
	protected CategoryDetailActivity openBook(int position) throws Exception {
		favourites(2).performItemClick(null, position, 0);
		final LoadingActivity loading = next(main, LoadingActivity.class);
		waitFor(() -> loading.isFinishing());
		return next(loading, CategoryDetailActivity.class);
	}

	/** A private field of a screen, where only that tells that a background load is done. */
	protected static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Runs the main looper until done says yes; background threads get up to 10 s. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** The activity that from started last, which must be of type, set up as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
