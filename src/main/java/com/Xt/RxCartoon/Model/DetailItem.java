package com.Xt.RxCartoon.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One chapter of a book, with its pictures once they are loaded.
 */
public class DetailItem implements Serializable {
	public int m_iDetailId;
	public int m_iBriefId;
	public int m_iIndexId;
	public String m_sTitle;
	/** Ids of the neighbouring chapters, "" where there is none. */
	public String m_sNextId = "";
	public String m_sBeforeId = "";
	public boolean m_bCollectionStatus;
	public List<PictureItem> m_lPictures = new ArrayList<PictureItem>();
}
