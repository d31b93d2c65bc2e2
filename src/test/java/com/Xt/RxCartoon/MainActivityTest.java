package com.Xt.RxCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;

public class MainActivityTest extends AppTest {
	@Test
	public void startsWithTheFavourites() {
		assertSame(main, MainActivity.getInstance());
		assertTrue(MainActivity.screenWidth > 0 && MainActivity.screenHeight > 0);
		LinearLayout body = (LinearLayout) main.findViewById(R.id.favorite_body);
		assertEquals(2, body.getChildCount());
		ListView collect = (ListView) body.getChildAt(0).findViewById(R.id.collect_list);
		assertEquals(0, collect.getAdapter().getCount());
	}
}
