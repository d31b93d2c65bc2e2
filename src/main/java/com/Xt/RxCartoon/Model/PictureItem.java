package com.Xt.RxCartoon.Model;

import java.io.Serializable;

/**
 * One page picture of a chapter.
 */
public class PictureItem implements Serializable {
	/** The 1-based page number. */
	public int m_iId;
	public String m_sUrl;
	/** File name of the picture in the chapter's cache folder. */
	public String m_sLocalName;
}
