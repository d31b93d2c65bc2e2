/*
 * Lists DownLoadService's static tasks, each with its titles, a progress bar and a percentage or
 * failure text. The service does not notify the list. Instead a handler redraws it every 500 ms
 * between onResume and onPause, so new tasks and progress show within half a second. The adapter
 * reads tasks by index on the main thread.
 */
package com.Xt.RxCartoon.download;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Xt.RxCartoon.R;

/*
 * 下载管理：列出下载任务及其进度
 */
public class DownLoadActivity extends Activity {

	private BaseAdapter adapter;
	private Handler handler = new Handler();
	/** Redraws the list twice a second while the screen shows, so the progress moves. */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_main);
		adapter = new TaskAdapter();
		((ListView) findViewById(R.id.downloadview)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// post rather than postDelayed, so the first redraw happens at once when the screen
		// returns.
		handler.post(refresh);
	}

	@Override
	protected void onPause() {
		// Removing the callback ends the loop; otherwise the runnable would keep rescheduling
		// itself after the screen is left.
		handler.removeCallbacks(refresh);
		super.onPause();
	}

	private class TaskAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return DownLoadService.tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return DownLoadService.tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.down_child_item, null);
			// m_iProgress is set only after each saved picture, so with 3 of 4 pictures saved the
			// bar shows 75. On failure the text changes while the bar keeps how far the task got.
			DownLoadService.DownloadTask task = DownLoadService.tasks.get(position);
			((TextView) convertView.findViewById(R.id.down_name)).setText(
					task.m_BriefItem.m_sTitle + " " + task.m_DetailItem.m_sTitle);
			((ProgressBar) convertView.findViewById(R.id.down_pd)).setProgress(task.m_iProgress);
			((TextView) convertView.findViewById(R.id.down_precent)).setText(
					task.m_bFailed ? "下载失败" : task.m_iProgress + "%");
			return convertView;
		}
	}
}
