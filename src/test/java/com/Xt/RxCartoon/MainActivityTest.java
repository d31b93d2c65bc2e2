package com.Xt.RxCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityTest extends AppTest {
	@Test
	public void startsWithTheFavourites() {
		assertSame(main, MainActivity.getInstance());
		assertTrue(MainActivity.screenWidth > 0 && MainActivity.screenHeight > 0);
		assertEquals(0, favourites(0).getAdapter().getCount());
		assertEquals(0, favourites(1).getAdapter().getCount());
	}
}
