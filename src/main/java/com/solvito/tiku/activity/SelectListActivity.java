/*
 * Loads a list from a server URL as a background task and shows it as rows that can be ticked,
 * leaving parsing, labels, ids, ticks and tap handling to subclasses. initList sets up the adapter
 * and click listener, shows a loading dialog and starts ListRunnable. The runnable builds a fresh
 * list off the UI thread and posts it to mHandler, which is the only place that replaces mList's
 * contents and refreshes the adapter. Subclasses call initList after setContentView, and mList
 * stays empty until the reply arrives.
 */
package com.solvito.tiku.activity;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择列表（考区、考试科目）共用部分：从服务器取列表（MsgCode 为 1 时读出数组），
 * 以 view_select_examitem 显示，打勾的项显示对勾。子类给出地址、数组名、每项的读法和点选处理。
 */
public abstract class SelectListActivity<T> extends BaseActivity {
	/**
	 * Set in initList, so getView depends on initList having run.
	 */
	protected LayoutInflater mInflater;
	/**
	 * Shared with subclasses; only the handler, on the UI thread, replaces its contents.
	 */
	protected List<T> mList = new ArrayList<T>();
	protected SelectAdapter mAdapter;
	private MyDialog mMyDialog;
	private final int Success = 111;
	private final int Failed = 222;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every outcome dismisses the loading dialog that initList showed before starting the
			// task.
			mMyDialog.dismiss();
			if (msg.what == Success) {
				// Clearing and then adding keeps the same list object that the adapter and
				// subclasses hold.
				mList.clear();
				// The unchecked cast holds because ListRunnable is the only sender of Success, and
				// it always sends a List<T>.
				mList.addAll((List<T>) msg.obj);
				mAdapter.notifyDataSetChanged();
			} else {
				// On failure the old list is kept as it was, which is empty on the first load.
				MyToast.show(SelectListActivity.this, failedText(), Toast.LENGTH_SHORT);
			}
		}
	};

	/** 设好列表、点选处理，显示加载框并开始取列表。 */
	protected void initList(ListView listView, String loadingText, int urlId, String arrayName) {
		mInflater = getLayoutInflater();
		mAdapter = new SelectAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemSelected(mList.get(position));
			}
		});
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip(loadingText);
		mMyDialog.show();
		Utils.executeTask(new ListRunnable(urlId, arrayName));
	}

	protected abstract String failedText();

	protected abstract T parseItem(JSONObject json);

	protected abstract String itemName(T item);

	protected abstract long itemId(T item);

	protected abstract boolean isChecked(T item);

	protected abstract void onItemSelected(T item);

	class ListRunnable implements Runnable {
		private int urlId;
		private String arrayName;

		ListRunnable(int urlId, String arrayName) {
			this.urlId = urlId;
			this.arrayName = arrayName;
		}

		@Override
		public void run() {
			try {
				String content = new HttpDownload(getString(urlId)).getContent();
				JSONObject jsonObject = new JSONObject(content);
				// Any MsgCode other than 1, including a missing one read as 0, counts as failure
				// before the array is read.
				if (jsonObject.optInt("MsgCode") != 1) {
					mHandler.sendEmptyMessage(Failed);
					return;
				}
				// getJSONArray throws if the array is missing, which also ends in Failed; an empty
				// array gives an empty Success list.
				JSONArray jsonArray = jsonObject.getJSONArray(arrayName);
				List<T> list = new ArrayList<T>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Parsing runs on the worker thread, so parseItem must not touch views.
					list.add(parseItem(jsonArray.getJSONObject(i)));
				}
				Message msg = new Message();
				msg.what = Success;
				msg.obj = list;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Network, JSON and parse errors all end in the same failure toast.
				mHandler.sendEmptyMessage(Failed);
			}
		}
	}

	class SelectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the subclass, e.g. ProvinceID or SubjectId.
			return itemId(mList.get(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and then reused. The label and the tick visibility are
				// both set on every call, so a reused row never keeps another item's tick.
				convertView = mInflater.inflate(R.layout.view_select_examitem, null);
			}
			T item = mList.get(position);
			((TextView) convertView.findViewById(R.id.tv_select)).setText(itemName(item));
			((ImageView) convertView.findViewById(R.id.iv_select))
					.setVisibility(isChecked(item) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
