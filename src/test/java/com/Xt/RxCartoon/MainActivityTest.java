/*
 * Checks the start screen against the catalogue server: the singleton and screen size are set,
 * both favourites lists start empty, the server list shows three books, and the third book opens
 * to its own chapters, whose ids start at 3001.
 */
package com.Xt.RxCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.Xt.RxCartoon.Model.DetailItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {
	@Test
	public void startsWithTheFavouritesAndTheServersBooks() throws Exception {
		assertSame(main, MainActivity.getInstance());
		assertTrue(MainActivity.screenWidth > 0 && MainActivity.screenHeight > 0);
		assertEquals(0, favourites(0).getAdapter().getCount());
		assertEquals(0, favourites(1).getAdapter().getCount());
		assertEquals(3, favourites(2).getAdapter().getCount());
		assertEquals("星际旅人", favourites(2).getAdapter().getItem(2));

		CategoryDetailActivity page = openBook(2);
		assertEquals("星际旅人", ((TextView) page.findViewById(R.id.title)).getText().toString());
		GridView grid = (GridView) page.findViewById(R.id.category_grid);
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals(3003, ((DetailItem) grid.getAdapter().getItem(2)).m_iDetailId);
	}

	/**
	 * Stopping the server and setting up a second MainActivity makes the book fetch fail, leaving
	 * the server list empty.
	 */
	@Test
	public void withoutTheServerTheStartShowsNoBooks() {
		stopServer();
		main = Robolectric.setupActivity(MainActivity.class);
		assertSame(main, MainActivity.getInstance());
		assertEquals(0, favourites(2).getAdapter().getCount());
	}
}
