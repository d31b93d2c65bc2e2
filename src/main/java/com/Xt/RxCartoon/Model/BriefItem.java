package com.Xt.RxCartoon.Model;

import java.io.Serializable;

/**
 * One book of the catalogue.
 */
public class BriefItem implements Serializable {
	public int m_iBriefId;
	public int m_iIndexId;
	public String m_sTitle;
	/** Serial state and categories together, e.g. "热血 连载中 冒险". */
	public String m_sSearch;
	/** Popularity 0-10 as a decimal string, half a star a step. */
	public String m_sPopular;
	public String m_sUpdateTime;
	public String m_sContent;
	public String m_sLogoUrl;
}
