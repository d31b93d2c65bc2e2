package com.Xt.RxCartoon.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.Xt.RxCartoon.Model.BriefItem;
import com.Xt.RxCartoon.Model.DataManager;
import com.Xt.RxCartoon.Model.DetailItem;
import com.Xt.RxCartoon.Model.PictureItem;
import com.Xt.RxCartoon.util.CommonUtil;
import com.Xt.RxCartoon.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads queued chapters, one after another, saving each picture where the readers look first:
 * getSuitableDir/index/brief/detail/localName.
 */
public class DownLoadService extends Service {

	/** A chapter to download and how far it got. */
	public static class DownloadTask {
		public BriefItem m_BriefItem;
		public DetailItem m_DetailItem;
		/** Percent of the chapter's pictures that are saved. */
		public volatile int m_iProgress;
		/** Set when the chapter's pictures could not all be had. */
		public volatile boolean m_bFailed;
	}

	/** Every task in the order it was added; DownLoadActivity lists them. */
	public static final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
	private static int next;
	private static boolean running;

	/** Queues the chapter and starts the service. */
	public static void AddDownloadTask(Context context, BriefItem brief, DetailItem detail) {
		DownloadTask task = new DownloadTask();
		task.m_BriefItem = brief;
		task.m_DetailItem = detail;
		synchronized (tasks) {
			tasks.add(task);
		}
		context.startService(new Intent(context, DownLoadService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (tasks) {
			if (running)
				return START_NOT_STICKY;
			running = true;
		}
		new Thread() {
			@Override
			public void run() {
				DownloadTask task;
				while ((task = nextTask()) != null)
					download(task);
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	private static DownloadTask nextTask() {
		synchronized (tasks) {
			if (next < tasks.size())
				return tasks.get(next++);
			running = false;
			return null;
		}
	}

	private void download(DownloadTask task) {
		DetailItem detail = task.m_DetailItem;
		if (detail.m_lPictures.size() == 0)
			DataManager.getInstance(this).GetPictureData(detail);
		if (detail.m_lPictures.size() == 0) {
			task.m_bFailed = true;
			return;
		}
		String dir = CommonUtil.getSuitableDir(this) + "/" + detail.m_iIndexId + "/" + detail.m_iBriefId + "/"
				+ detail.m_iDetailId + "/";
		for (int i = 0; i < detail.m_lPictures.size(); i++) {
			PictureItem picture = detail.m_lPictures.get(i);
			if (!FileUtil.CacheFile(picture.m_sUrl, dir + picture.m_sLocalName)) {
				task.m_bFailed = true;
				return;
			}
			task.m_iProgress = (i + 1) * 100 / detail.m_lPictures.size();
		}
	}
}
