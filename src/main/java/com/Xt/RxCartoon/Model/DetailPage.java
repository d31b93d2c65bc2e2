package com.Xt.RxCartoon.Model;

import java.io.Serializable;

/**
 * One server page of a book's chapter list, as GetDetailData returns it.
 */
public class DetailPage implements Serializable {
	public DetailRecord m_DetailRecord;
	/** 1-based. */
	public int m_iPageNo;
	public int m_iPageCount;
}
