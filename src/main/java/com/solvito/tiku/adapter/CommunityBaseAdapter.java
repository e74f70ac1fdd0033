/*
 * Binds a list of CommunityBaseInfo entries to list rows using the view-holder pattern. The
 * constructor or a setter supplies the list, and only the two-argument setter supplies the MyTouch
 * handler. getView reads the entry at the row's position and fills in its texts. It shows at most
 * one type icon, an optional picture and an optional audio view, and forwards audio taps to
 * MyTouch.down. The list is held by reference, and neither setter calls notifyDataSetChanged
 * itself.
 */
package com.solvito.tiku.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.CommunityBaseInfo;
import com.solvito.tiku.inter.MyTouch;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.VadioView;
import com.solvito.zhaobiao.R;

import java.util.List;

public class CommunityBaseAdapter extends BaseAdapter {

	private Context mContext;

	private List<CommunityBaseInfo> mList;

	/**
	 * Receives audio taps from every row; the constructor leaves it unset, and only the
	 * two-argument setCommunityBaseInfoList assigns it.
	 */
	private MyTouch myTouch;

	public CommunityBaseAdapter(List<CommunityBaseInfo> list, Context context) {

		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {

		// Reads the size at call time, and since mList is the caller's list object, changes made
		// to it elsewhere change the count too.
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an entry if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A new row is inflated only when there is no view to recycle; the holder is stored as the
		// tag so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_community_base_item, null);
			viewHolder = new ViewHolder();

			viewHolder.mTvTitle = (TextView) convertView
					.findViewById(R.id.community_title);
			viewHolder.mTvDetail = (TextView) convertView
					.findViewById(R.id.community_detail);
			viewHolder.mTvNickName = (TextView) convertView
					.findViewById(R.id.commuity_nickName);
			viewHolder.mTvCreateTime = (TextView) convertView
					.findViewById(R.id.commuity_time);
			viewHolder.mTvOrigin = (TextView) convertView
					.findViewById(R.id.post_origin);
			viewHolder.mTvZan = (TextView) convertView
					.findViewById(R.id.commuity_zan);
			viewHolder.mIvType = (ImageView) convertView
					.findViewById(R.id.community_Type);
			viewHolder.mIvPic = (ImageView) convertView
					.findViewById(R.id.community_pic);
			viewHolder.mTvReply = (TextView) convertView
					.findViewById(R.id.commuity_replay);
			viewHolder.vadioView = (VadioView) convertView.findViewById(R.id.community_vadio);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CommunityBaseInfo communityBaseInfo = mList.get(position);
		viewHolder.mTvTitle.setText(communityBaseInfo.getPostTitle());
		viewHolder.mTvDetail.setText(communityBaseInfo.getPostDetail());
		viewHolder.mTvNickName.setText(Utils.formatNickName(communityBaseInfo.getNickName()));
		viewHolder.mTvOrigin.setText(communityBaseInfo.getClientSystemInfo());
		viewHolder.mTvZan.setText(communityBaseInfo.getApproveCount() +"赞");
		viewHolder.mTvReply.setText(communityBaseInfo.getReplyCount()  +"回复");
		viewHolder.mTvCreateTime.setText(communityBaseInfo.getDateCreateStr());
		// Hidden first because a recycled row may still show the icon of its previous entry; hot
		// is checked before recommended, so an entry with both flags set to 1 shows only the hot
		// icon.
		viewHolder.mIvType.setVisibility(View.GONE);
		
		if (communityBaseInfo.getIsHot() == 1) {
			viewHolder.mIvType.setVisibility(View.VISIBLE);
			viewHolder.mIvType.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.community_post_hot));
		}else if(communityBaseInfo.getIsRecomment() ==1){
			viewHolder.mIvType.setVisibility(View.VISIBLE);
			viewHolder.mIvType.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.community_post_recommend));
		}
		// Reset for the same reason; only URLs beginning with "http:" are shown, so an "https:"
		// URL or a null one leaves the picture hidden.
		viewHolder.mIvPic.setVisibility(View.GONE);
		if(communityBaseInfo.getPicUrl() != null && communityBaseInfo.getPicUrl().startsWith("http:")){
			viewHolder.mIvPic.setVisibility(View.VISIBLE);
			ExamApplication.imageLoader.displayImage(communityBaseInfo.getPicUrl(), viewHolder.mIvPic, Utils.optionsCommunity);
		}
		viewHolder.vadioView.setVisibility(View.GONE);
		// Both calls receive the same audio length, one for the displayed time and one for the
		// view's width.
		if(communityBaseInfo.getAudioUrl() != null && communityBaseInfo.getAudioUrl().startsWith("http:")){
			viewHolder.vadioView.setVisibility(View.VISIBLE);
			viewHolder.vadioView.setVadioTime(communityBaseInfo.getAudioLen());
			viewHolder.vadioView.timeToWidth(communityBaseInfo.getAudioLen());
		}
		
		// A final copy so the anonymous listener below can capture the holder.
		final ViewHolder holder = viewHolder;
		
	
		// The listener is replaced on every bind so a recycled row plays the URL of its current
		// entry.
		viewHolder.vadioView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myTouch.down(holder.vadioView, communityBaseInfo.getAudioUrl());
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		TextView mTvTitle;
		public TextView mTvDetail;
		public TextView mTvNickName;
		public TextView mTvCreateTime;
		public TextView mTvOrigin;
		public TextView mTvZan;
		public ImageView mIvType;
		public ImageView mIvPic;
		public TextView mTvReply;
		VadioView vadioView;
	}

	/**
	 * Replaces both the list and the tap handler.
	 */
	public void setCommunityBaseInfoList(List<CommunityBaseInfo> list,MyTouch myTouch) {
		mList = list;
		this.myTouch = myTouch;
	}
	
	/**
	 * Replaces only the list and keeps whatever handler was set before.
	 */
	public void setCommunityBaseInfoList(List<CommunityBaseInfo> list) {
		mList = list;
	}
}
