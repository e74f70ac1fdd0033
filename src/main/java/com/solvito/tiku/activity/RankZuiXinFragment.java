/*
 * Shows a ranking list downloaded as JSON, with a header image, a line about the current user's
 * own result, and taps that open detail views through the hosting activity. onCreateView inflates
 * the layout and wires two buttons. onActivityCreated then adds the header and adapter, shows a
 * loading dialog and starts GetRankRunnable in the background. The runnable downloads the JSON and
 * calls parser, which returns the rows and also sets myRank, sState, sSubject and mShareImage. A
 * UI-thread callback then gives the rows to the adapter and closes the dialog. onActivityCreated
 * relies on inflater and mListView, so it must run after onCreateView.
 */
package com.solvito.tiku.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.ItemRank;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankZuiXinFragment extends Fragment {
	
	private LuckyRankActivity mainActivity;
	private LayoutInflater inflater;
	private View mainView;
	private ListView mListView;
	private MyAdapter adapter;
	protected MyDialog myDialog;
	private List<ItemRank> list;
	private String sSubject;
	private String sGenerateDate;
	private TextView mTextRankState;
	private ItemRank myRank;

	/**
	 * Hex colour put into the font tag that parser builds around the user's amount in sState.
	 */
	private String color="#ff3333";
	private String sState;
	/**
	 * The cast fails with ClassCastException if the fragment is hosted by any other activity type.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity =(LuckyRankActivity) this.getActivity();
		View headView=inflater.inflate(R.layout.head_lucky, null);
		ImageView iv=(ImageView) headView.findViewById(R.id.tv_lucky);
		iv.setBackgroundResource(R.drawable.zuixin_tag);
		// The header is added as non-selectable and takes list position 0, so every data row's
		// position is one past its index in list.
		mListView.addHeaderView(headView,null,false);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header. Position 3, for example, reads list.get(2). The
				// adapter starts empty, so no data row can be tapped before list has been
				// assigned.
				if(position!=0){
				ItemRank itemRank=list.get(position-1);
				
				Bundle bundle=new Bundle();
				
					// A tap on the user's own row sends the same bundle as the ll_mybonus button:
					// userid 0 with bIsMyBonus true. myRank stays null until a parse finds a
					// non-zero MineRank UserId.
					if(myRank!=null&&itemRank.userid==myRank.userid){
						bundle.putBoolean("bIsMyBonus", true);
						bundle.putInt("userid", 0);
						bundle.putInt("tag", 1);
						}else{
						bundle.putBoolean("bIsMyBonus", false);
						bundle.putInt("tag", 1);
						bundle.putInt("userid", itemRank.userid);
					}
				mainActivity.start(bundle);
				}
			}
		});
		
		adapter=new MyAdapter();
		mListView.setAdapter(adapter);
		
		myDialog = new MyDialog(mainActivity,R.style.dialog,true);
		myDialog.setTextTip("正在加载");
		myDialog.show();
		// The number 60 becomes the runnable's tag, which is formatted into the request URL and
		// passed to parser.
		Utils.executeTask(new GetRankRunnable(60));
		
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		mainView = inflater.inflate(R.layout.ranklucky_list, null);
		mListView=(ListView) mainView.findViewById(R.id.list_rank);
		
		mTextRankState=(TextView) mainView.findViewById(R.id.tv_luckystate);
		mainView.findViewById(R.id.ll_mybonus).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putInt("userid", 0);
				bundle.putInt("tag", 1);
				bundle.putBoolean("bIsMyBonus", true);
				mainActivity.start(bundle);
			}
		});
		
		mainView.findViewById(R.id.tv_gotomoney).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mainActivity.finish();
				mainActivity.overridePendingTransition(R.anim.animation, R.anim.animation_right_out);	
			}
		});
		return mainView;
	}

	
	/**
	 * Keeps its own list reference, which starts empty so getCount is 0 until setList is called
	 * from the load callback.
	 */
	private final class MyAdapter extends BaseAdapter{
		private List<ItemRank> list=new ArrayList<ItemRank>();
		/**
		 * A single holder field is overwritten on every getView call, so it only describes the row
		 * currently being bound.
		 */
		ViewHolder holder=null;
		private ItemRank itemRankTag;
		public void setList(List<ItemRank> list,ItemRank itemRank) {
			this.itemRankTag=itemRank;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=inflater.inflate(R.layout.item_zuixin_rank, null);
				holder=new ViewHolder();
				convertView.setTag(holder);
				holder.mBtnRank=(Button) convertView.findViewById(R.id.btn_rank);
				holder.viewLine=convertView.findViewById(R.id.view_line);
				holder.mTvName=(TextView) convertView.findViewById(R.id.tv_name);
				holder.mTvNumber=(TextView) convertView.findViewById(R.id.tv_number);
				holder.mTvLiang=(TextView) convertView.findViewById(R.id.tv_liang);
				holder.circularImage= (ImageView)convertView.findViewById(R.id.cover_user_photo);
				holder.mTvZuiXinNumber=(TextView) convertView.findViewById(R.id.tv_zuixinnumber);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			ItemRank itemRank=list.get(position);
				holder.mTvName.setText(itemRank.username);
				holder.mTvNumber.setText(itemRank.number+"");
				holder.mTvLiang.setText(itemRank.dateformat);
				ExamApplication.imageLoader.displayImage(itemRank.picurl, holder.circularImage, Utils.optionshead);
				// Visibility and colours are reset on every bind, so a recycled row never keeps
				// state from an earlier item.
				holder.viewLine.setVisibility(View.GONE);
				holder.mBtnRank.setVisibility(View.GONE);
				holder.mTvName.setTextColor(Color.parseColor("#666666"));
				holder.mTvNumber.setTextColor(Color.parseColor("#ff3946"));
				holder.mTvLiang.setTextColor(Color.parseColor("#a0a0a0"));
				holder.mTvZuiXinNumber.setText(itemRank.bonusnumber+"");
				// The count is hidden but still takes up space when it is 1 or less. A value of 3
				// shows "3", while 1 or 0 leaves an empty gap.
				if(itemRank.bonusnumber<=1)
					holder.mTvZuiXinNumber.setVisibility(View.INVISIBLE);
				else
					holder.mTvZuiXinNumber.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
	class ViewHolder{
		public Button mBtnRank;
		public View viewLine;
		public TextView mTvName;
		public TextView mTvNumber;
		public TextView mTvLiang;
		public ImageView circularImage;
		public TextView mTvZuiXinNumber;

	}
	
	class GetRankRunnable implements Runnable{
		int tag;
		public GetRankRunnable(int tag) {
			this.tag = tag;
		}
		
		public void run() {
			// The fragment is checked once before the request, and the success callback checks
			// isAdded again before it touches the views and dialog.
			if(isAdded()){
			String url=getTextBookURL();
			try{
				HttpDownload downloader = new HttpDownload(url);
				String content = downloader.getContent();
				List<ItemRank> listCache = parser(content, tag);
				// The list is assigned on the background thread and read later on the UI thread
				// inside runOnUiThread, where the adapter receives the same reference.
				RankZuiXinFragment.this.list=listCache;
				mainActivity.runOnUiThread(new Runnable() {
					
					public void run() {
						if(isAdded()){
						adapter.setList(RankZuiXinFragment.this.list,myRank);
						adapter.notifyDataSetChanged();
						myDialog.dismiss();
						// sState holds the HTML that parser built, so fromHtml is needed for the
						// font tag to render in colour.
						mTextRankState.setText(Html.fromHtml(sState));
						}
					}
				});
			}catch(Exception e){
				// This catches any failure, including network errors and JSONException from a
				// missing key, so one bad field drops the whole result.
				mainActivity.runOnUiThread(new Runnable() {
					
					public void run() {
						if(isAdded()){
						MyToast.show(getActivity(), "加载失败", Toast.LENGTH_SHORT);
						myDialog.dismiss();
						}
					}
				});
				e.printStackTrace();
				}
			
			}
		}

		private String getTextBookURL() {
			// The tag replaces the format specifier in the url_ranklucky_tag string resource.
			// getString needs the fragment to be attached, which run checks first.
			return String.format(getString(R.string.url_ranklucky_tag),tag);
		}
	}
	/**
	 * getString and getInt throw when a key is absent, which ends the parse with no partial list.
	 * A MineRank UserId of 0 selects the fallback text and leaves myRank as it was. The own-rank
	 * entry reads no PicUrl.
	 */
	public List<ItemRank> parser(String content,int tag) throws Exception {
		List<ItemRank> listCache = new ArrayList<ItemRank>();
		JSONObject jsonObject = new JSONObject(content);
		sSubject=jsonObject.getString("RankSubjectName");
		mShareImage=jsonObject.getString("ShareImgUrl");
		ItemRank itemRank;
		JSONObject jobj=jsonObject.getJSONObject("MineRank");
		if(jobj.getInt("UserId")!=0){
			myRank=new ItemRank();
			myRank.userid=jobj.getInt("UserId");
			myRank.number=jobj.getString("MoneyFormat");
			myRank.rank=jobj.getInt("RankNum");
			myRank.username=jobj.getString("NickName");
			myRank.dateformat=jobj.getString("DateFormat");
			myRank.bonusnumber=jobj.getInt("UserBonusCount");
			// If MoneyFormat is "8.8", for example, the amount 8.8 is wrapped in a font tag using
			// color and then followed by the unit character.
			sState="我在"+myRank.dateformat+"获得："+"<font color='"+color+"'>"+myRank.number+"</font>"+"元";
		}else{
			sState="有钱就是任性，没钱寸步难行。";
		}
		JSONArray jsonArray=jsonObject.getJSONArray("RankList");
		for (int i = 0; i < jsonArray.length(); i++) {
			jobj=jsonArray.getJSONObject(i);
			itemRank = new ItemRank();
			itemRank.number=jobj.getString("MoneyFormat");
			itemRank.rank=jobj.getInt("RankNum");
			itemRank.userid=jobj.getInt("UserId");
			itemRank.username=jobj.getString("NickName");
			itemRank.picurl=jobj.getString("PicUrl");
			itemRank.dateformat=jobj.getString("DateFormat");
			itemRank.bonusnumber=jobj.getInt("UserBonusCount");
			listCache.add(itemRank);
		}
		return listCache;
	}
	private String mShareImage;
	/**
	 * Returns null until a parse has succeeded, and after that the ShareImgUrl value from the most
	 * recent response.
	 */
	public String getShareUrl() {
		
		return mShareImage;
	}

}
