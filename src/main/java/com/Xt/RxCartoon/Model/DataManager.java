package com.Xt.RxCartoon.Model;

import android.content.Context;

import com.Xt.RxCartoon.Db.TableDetail;
import com.Xt.RxCartoon.R;
import com.Xt.RxCartoon.util.ConstantsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * What the screens read and write: chapter lists and pictures from the comic server (base address
 * in the string resource domain, JSON answers), the history and the collection in Db.TableDetail.
 */
public class DataManager {
	private static DataManager instance;
	private String domain;
	private TableDetail table;

	public static synchronized DataManager getInstance(Context context) {
		if (instance == null)
			instance = new DataManager(context.getApplicationContext());
		return instance;
	}

	private DataManager(Context context) {
		domain = context.getString(R.string.domain);
		table = TableDetail.getInstance(context);
	}

	/** The server's books, for the start's list; none when the server can't be reached. */
	public List<BriefItem> GetBriefData() {
		List<BriefItem> books = new ArrayList<BriefItem>();
		JSONObject json = get("books");
		JSONArray array = json == null ? new JSONArray() : json.optJSONArray("books");
		for (int i = 0; i < array.length(); i++) {
			JSONObject book = array.optJSONObject(i);
			BriefItem item = new BriefItem();
			item.m_iBriefId = book.optInt("id");
			item.m_iIndexId = book.optInt("index");
			item.m_sTitle = book.optString("title");
			item.m_sSearch = book.optString("search");
			item.m_sPopular = book.optString("popular");
			item.m_sUpdateTime = book.optString("updateTime");
			item.m_sContent = book.optString("content");
			item.m_sLogoUrl = book.optString("logo");
			books.add(item);
		}
		return books;
	}

	/**
	 * Page pageNo of the book's chapters in sort order "asc" or "desc", or null when the server
	 * can't be reached. Chapters that are in the collection come back marked.
	 */
	public DetailPage GetDetailData(BriefItem item, int pageNo, String sort) {
		JSONObject json = get("detail?brief=" + item.m_iBriefId + "&page=" + pageNo + "&sort=" + sort);
		if (json == null)
			return null;
		DetailPage page = new DetailPage();
		page.m_iPageNo = json.optInt("pageNo");
		page.m_iPageCount = json.optInt("pageCount");
		page.m_DetailRecord = new DetailRecord();
		page.m_DetailRecord.m_BriefItem = item;
		JSONArray details = json.optJSONArray("details");
		for (int i = 0; i < details.length(); i++) {
			DetailItem detail = toDetailItem(details.optJSONObject(i));
			detail.m_bCollectionStatus = table.select(ConstantsUtil.TABLE_COLLECTTION_DETAIL, detail.m_iDetailId) != null;
			page.m_DetailRecord.m_lDetailItem.add(detail);
		}
		return page;
	}

	/** Fills item.m_lPictures; leaves it as it is when the server can't be reached. */
	public void GetPictureData(DetailItem item) {
		JSONObject json = get("chapter?id=" + item.m_iDetailId);
		if (json != null)
			item.m_lPictures = toDetailItem(json).m_lPictures;
	}

	/** "detail_item": the chapter with that id and its pictures; null when it can't be had. */
	public Map<String, Object> GetRecommendPictureData(String detailId) {
		JSONObject json = get("chapter?id=" + detailId);
		if (json == null)
			return null;
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("detail_item", toDetailItem(json));
		return data;
	}

	public void UpdateHistoryRecord(BriefItem brief, DetailItem detail) {
		store(ConstantsUtil.TABLE_HISTORY_DETAIL, brief, detail);
	}

	public void UpdateCollectionRecord(BriefItem brief, DetailItem detail) {
		store(ConstantsUtil.TABLE_COLLECTTION_DETAIL, brief, detail);
	}

	/**
	 * The readers take a stored chapter as it is, without the network, so a chapter stored without
	 * its pictures gets them first; one that can't be fetched is stored as it is.
	 */
	private void store(String tableName, BriefItem brief, DetailItem detail) {
		if (detail.m_lPictures.isEmpty())
			GetPictureData(detail);
		table.replace(tableName, brief, detail);
	}

	/** A record a book; its most recently read chapter is last. */
	public List<DetailRecord> GetHistory() {
		return table.selectAll(ConstantsUtil.TABLE_HISTORY_DETAIL);
	}

	public List<DetailRecord> GetCollection() {
		return table.selectAll(ConstantsUtil.TABLE_COLLECTTION_DETAIL);
	}

	public DetailItem FindDetailItem(List<DetailRecord> records, String detailId) {
		for (DetailRecord record : records)
			for (DetailItem detail : record.m_lDetailItem)
				if (String.valueOf(detail.m_iDetailId).equals(detailId))
					return detail;
		return null;
	}

	private static DetailItem toDetailItem(JSONObject json) {
		DetailItem detail = new DetailItem();
		detail.m_iDetailId = json.optInt("id");
		detail.m_iBriefId = json.optInt("brief");
		detail.m_iIndexId = json.optInt("index");
		detail.m_sTitle = json.optString("title");
		detail.m_sNextId = json.optString("next");
		detail.m_sBeforeId = json.optString("before");
		JSONArray pictures = json.optJSONArray("pictures");
		for (int i = 0; pictures != null && i < pictures.length(); i++) {
			PictureItem picture = new PictureItem();
			picture.m_iId = pictures.optJSONObject(i).optInt("id");
			picture.m_sUrl = pictures.optJSONObject(i).optString("url");
			picture.m_sLocalName = pictures.optJSONObject(i).optString("name");
			detail.m_lPictures.add(picture);
		}
		return detail;
	}

	/**
	 * The server's answer to path, or null when there is none. The readers call in from the main
	 * thread, where Android allows no network, so the request runs on a thread of its own.
	 */
	private JSONObject get(final String path) {
		FutureTask<JSONObject> task = new FutureTask<JSONObject>(new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				HttpURLConnection conn = (HttpURLConnection) new URL(domain + path).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
				try {
					return new JSONObject(scanner.next());
				} finally {
					scanner.close();
				}
			}
		});
		new Thread(task).start();
		try {
			return task.get();
		} catch (Exception e) {
			return null;
		}
	}
}
