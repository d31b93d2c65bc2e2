package com.Xt.RxCartoon.util;

public class ConstantsUtil {
	/** Reader that a chapter opens in: 0 the paged ShowAlbum3, any other value the scrolling ShowAlbum2. */
	public static int READ_MOAD = 0;

	/** Tables of Db.TableDetail. */
	public static final String TABLE_COLLECTTION_DETAIL = "collection_detail";
	public static final String TABLE_HISTORY_DETAIL = "history_detail";
}
