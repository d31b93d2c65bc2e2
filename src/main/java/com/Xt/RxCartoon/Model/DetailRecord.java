package com.Xt.RxCartoon.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A book and some of its chapters: a page of the chapter list, or the stored chapters of one book.
 */
public class DetailRecord implements Serializable {
	public BriefItem m_BriefItem;
	public List<DetailItem> m_lDetailItem = new ArrayList<DetailItem>();
}
