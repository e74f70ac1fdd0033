/*
 * Binds the replies of a post to list rows. Each row shows the replier's avatar, name, floor
 * number, time, optional audio and image, an origin line, a like button and up to three badges.
 * Taps fan out from getView. A like updates the item in memory, rebinds the rows, and sends the
 * like to the server on a background task through PostApproveRunnable. Reply and audio taps go to
 * the MyTouch handler, badge taps open a BadgeDialog for that badge, and an avatar tap opens
 * MyPostActivity. The context must be an Activity because the class starts activities, sets
 * transitions and posts to the UI thread.
 */
package com.solvito.tiku.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.MyPostActivity;
import com.solvito.tiku.community.BadgeDialog;
import com.solvito.tiku.info.BadgeInfo;
import com.solvito.tiku.info.PostDetialListItemInfo;
import com.solvito.tiku.inter.MyTouch;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.UiUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.VadioView;
import com.solvito.zhaobiao.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommunityPostDetailAdapter extends BaseAdapter {

	/**
	 * An Activity rather than a plain Context, since startActivity with overridePendingTransition
	 * and runOnUiThread are called on it.
	 */
	private Activity mContext;
	private ImageView imageView;

	private List<PostDetialListItemInfo> mList;
	/**
	 * Set only through setCommunityBaseInfoList; the constructor does not assign it.
	 */
	private MyTouch myTouch;

	public CommunityPostDetailAdapter(List<PostDetialListItemInfo> list,
			Activity context) {

		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// View-holder pattern: inflate and look up child views once, then reuse them through the
		// tag on recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_post_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ImCoverUserPhoto = (ImageView) convertView
					.findViewById(R.id.cover_user_photo);
			viewHolder.TvNickName = (TextView) convertView
					.findViewById(R.id.nickName);
			viewHolder.TvPostFloor = (TextView) convertView
					.findViewById(R.id.post_floor);
			viewHolder.TvReplyTime = (TextView) convertView
					.findViewById(R.id.reply_time);
			viewHolder.VaCommunityVadio = (VadioView) convertView
					.findViewById(R.id.community_vadio);
			viewHolder.TvReplyContent = (TextView) convertView
					.findViewById(R.id.reply_content);
			viewHolder.ImImagePost = (ImageView) convertView
					.findViewById(R.id.image_post);
			viewHolder.TvPostOrigin = (TextView) convertView
					.findViewById(R.id.post_origin);
			viewHolder.TvPostApprove = (TextView) convertView
					.findViewById(R.id.post_Approve);
			viewHolder.TvPostReply = (TextView) convertView
					.findViewById(R.id.post_reply);
			viewHolder.LiUserBadgeLin = (LinearLayout) convertView
					.findViewById(R.id.user_badge_lin);
			viewHolder.ImBadge1 = (ImageView) convertView
					.findViewById(R.id.bagde1);
			viewHolder.ImBadge2 = (ImageView) convertView
					.findViewById(R.id.bagde2);
			viewHolder.ImBadge3 = (ImageView) convertView
					.findViewById(R.id.bagde3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final PostDetialListItemInfo postDetialListItemInfo = mList
				.get(position);
		// The avatar is loaded only for a non-empty URL; getPhotoUrl must not return null, because
		// equals is called on its result.
		if (!postDetialListItemInfo.getPhotoUrl().equals("")) {
			ExamApplication.imageLoader.displayImage(postDetialListItemInfo
					.getPhotoUrl(), viewHolder.ImCoverUserPhoto,
					Utils.optionshead);
		}
		

		// Audio is visible exactly when the audio URL is non-empty; as above, the URL must not be
		// null.
		if (postDetialListItemInfo.getAudioUrl().equals("")) {
			viewHolder.VaCommunityVadio.setVisibility(View.GONE);
		} else {
			viewHolder.VaCommunityVadio.setVisibility(View.VISIBLE);
		}

		viewHolder.TvNickName.setText(Utils.formatNickName( postDetialListItemInfo.getReplyUserNickName()));
		viewHolder.TvPostFloor.setText(postDetialListItemInfo.getOrderNum()
				+ "楼");
		viewHolder.TvReplyTime.setText(postDetialListItemInfo.getDateStr());
		// The length is set even when the audio view is hidden.
		viewHolder.VaCommunityVadio.setVadioTime(postDetialListItemInfo
				.getAudioLen());
		viewHolder.TvReplyContent
				.setText(postDetialListItemInfo.getReplyContent());

		// A non-empty image URL shows the image and resizes it once loading finishes; the listener
		// needs the final holder to reach the view.
		if (!postDetialListItemInfo.getImageUrl().equals("")) {
			viewHolder.ImImagePost.setVisibility(View.VISIBLE);
			final ViewHolder holder = viewHolder;
			ExamApplication.imageLoader.displayImage(postDetialListItemInfo
					.getImageUrl(), viewHolder.ImImagePost,
					Utils.optionsnull, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view,
								Bitmap loadedImage) {
							
							// Scales the view to a fixed width of the screen width minus 68dp and
							// keeps the bitmap's aspect ratio, e.g. an 800x600 bitmap with a view
							// width of 1000 px gets a height of 600*1000/800 = 750.
							int width = loadedImage.getWidth();
							int height = loadedImage.getHeight();
							int view_width = UiUtil.getScreenWidth()-Utils.dip2px(mContext, 68);
							int view_height = (int)((float)(height*view_width)/width);
							// The existing layout params are changed and set again so the view is
							// laid out with the new size.
							ViewGroup.LayoutParams layoutParams = holder.ImImagePost.getLayoutParams();
							layoutParams.width = view_width;
							layoutParams.height = view_height;
							holder.ImImagePost.setLayoutParams(layoutParams);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		} else {
			viewHolder.ImImagePost.setVisibility(View.GONE);
		}
		viewHolder.TvPostOrigin.setText(getOriginString(postDetialListItemInfo));
		// A liked reply gets the filled background, the done icon, white text and a disabled
		// button so it cannot be liked again; otherwise the grey style is restored and the button
		// is re-enabled, which recycled rows need.
		if (postDetialListItemInfo.getIsApprove() == 1) {
			viewHolder.TvPostApprove.setBackgroundResource(R.drawable.community_post_approve_done);
			viewHolder.TvPostApprove
					.setCompoundDrawablesWithIntrinsicBounds(mContext
							.getResources()
							.getDrawable(
									R.drawable.community_post_approve_small_finger_done),
							null, null, null);
			viewHolder.TvPostApprove.setTextColor(Color.parseColor("#FFFFFF"));
			viewHolder.TvPostApprove.setEnabled(false);
		} else {
			viewHolder.TvPostApprove
					.setCompoundDrawablesWithIntrinsicBounds(mContext
							.getResources().getDrawable(
									R.drawable.community_post_approve_small_finger),
							null, null, null);
			viewHolder.TvPostApprove
					.setBackgroundResource(R.drawable.community_post_approve);
			viewHolder.TvPostApprove.setEnabled(true);
			viewHolder.TvPostApprove.setTextColor(Color.parseColor("#8E8E8E"));
		}
		// A count of zero shows the label text instead of the number.
		if (postDetialListItemInfo.getReplyApproveCount()==0) {
			viewHolder.TvPostApprove.setText("赞");
		}else {
			viewHolder.TvPostApprove.setText(postDetialListItemInfo.getReplyApproveCount()+"");
		}
		
		initUserBadgeView(viewHolder.ImBadge1, viewHolder.ImBadge2,
				viewHolder.ImBadge3, postDetialListItemInfo);
		viewHolder.TvPostApprove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is changed in memory first: it is flagged as liked and its count goes
				// up by one. notifyDataSetChanged then rebinds the row in its disabled liked
				// style, and the server request runs off the UI thread through Utils.executeTask.
				postDetialListItemInfo.setIsApprove(1);
				postDetialListItemInfo
						.setReplyApproveCount(postDetialListItemInfo
								.getReplyApproveCount() + 1);
				notifyDataSetChanged();
				Utils.executeTask(new PostApproveRunnable(
						postDetialListItemInfo));
			}
		});
		viewHolder.TvPostReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the replier's nickname and id to the handler so it can start a reply to
				// that user.
				myTouch.reply(postDetialListItemInfo.getReplyUserNickName(),postDetialListItemInfo.getReplyUserId());
			}
		});

		
		// Each badge view opens the dialog for the badge at the same index: 0, 1 or 2.
		viewHolder.ImBadge1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnLiUserbadgebtnClick1(postDetialListItemInfo);
			}
		});
		viewHolder.ImBadge2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				OnLiUserbadgebtnClick2(postDetialListItemInfo);
			}
		});
		viewHolder.ImBadge3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				OnLiUserbadgebtnClick3(postDetialListItemInfo);
			}
		});
		
		final ViewHolder holder = viewHolder;
		
		// Passes this row's audio view and URL to the handler, which takes care of playback.
		viewHolder.VaCommunityVadio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myTouch.down(holder.VaCommunityVadio, postDetialListItemInfo.getAudioUrl());
			}
		});
		viewHolder.ImCoverUserPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(mContext,MyPostActivity.class);
				// A reply by the logged-in user opens the profile page with ismine set to true.
				// Anyone else's opens it with ismine false plus their id and name. isfirst is true
				// in both cases.
				if (postDetialListItemInfo.getReplyUserId() == ExamApplication.getAccountInfo().userId) {
					intent.putExtra("ismine", true);
				}else{
					intent.putExtra("ismine", false);
					intent.putExtra("id", postDetialListItemInfo.getReplyUserId());
					intent.putExtra("name", postDetialListItemInfo.getReplyUserNickName());
				}
				intent.putExtra("isfirst", true);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView ImCoverUserPhoto;
		TextView TvNickName;
		TextView TvPostFloor;
		TextView TvReplyTime;
		VadioView VaCommunityVadio;
		TextView TvReplyContent;
		ImageView ImImagePost;
		TextView TvPostOrigin;
		TextView TvPostApprove;
		TextView TvPostReply;
		LinearLayout LiUserBadgeLin;
		ImageView ImBadge1;
		ImageView ImBadge2;
		ImageView ImBadge3;

	}

	
	/**
	 * Opens the dialog for the third badge; a null list or one with fewer than three badges does
	 * nothing.
	 */
	protected void OnLiUserbadgebtnClick3(
			PostDetialListItemInfo postDetialListItemInfo) {
		List<BadgeInfo> UserBadgeList = postDetialListItemInfo
				.getUserBadgesList();
		if (UserBadgeList != null && UserBadgeList.size() > 2) {
			BadgeDialog badgeDialog = new BadgeDialog(mContext,
					R.style.dialog);
			badgeDialog.initView(UserBadgeList.get(2));
			badgeDialog.initData(postDetialListItemInfo.getReplyUserId(),
					UserBadgeList.get(2).getBadgeId());
			badgeDialog.show();

		}
	}

	

	

	/**
	 * Same as the third-badge handler, but for index 1, and it needs at least two badges.
	 */
	protected void OnLiUserbadgebtnClick2(
			PostDetialListItemInfo postDetialListItemInfo) {

		List<BadgeInfo> UserBadgeList = postDetialListItemInfo
				.getUserBadgesList();
		if (UserBadgeList != null && UserBadgeList.size() > 1) {

			BadgeDialog badgeDialog = new BadgeDialog(mContext,
					R.style.dialog);
			badgeDialog.initView(UserBadgeList.get(1));
			badgeDialog.initData(postDetialListItemInfo.getReplyUserId(),
					UserBadgeList.get(1).getBadgeId());
			badgeDialog.show();

		}
	}

	

	

	/**
	 * Same again for index 0; it needs at least one badge.
	 */
	protected void OnLiUserbadgebtnClick1(
			PostDetialListItemInfo postDetialListItemInfo) {

		List<BadgeInfo> UserBadgeList = postDetialListItemInfo
				.getUserBadgesList();
		if (UserBadgeList != null && UserBadgeList.size() > 0) {

			BadgeDialog badgeDialog = new BadgeDialog(mContext,
					R.style.dialog);
			badgeDialog.initView(UserBadgeList.get(0));
			badgeDialog.initData(postDetialListItemInfo.getReplyUserId(),
					UserBadgeList.get(0).getBadgeId());
			badgeDialog.show();
		}
	
	}

	/**
	 * Has the same effect as the first-badge handler: it opens the dialog for badge 0 when the
	 * list has at least one badge.
	 */
	protected void OnLiUserbadgeLinClick(
			PostDetialListItemInfo postDetialListItemInfo) {
		List<BadgeInfo> UserBadgeList = postDetialListItemInfo
				.getUserBadgesList();
		if (UserBadgeList != null && UserBadgeList.size() > 0) {

			BadgeDialog badgeDialog = new BadgeDialog(mContext,
					R.style.dialog);
			badgeDialog.initView(UserBadgeList.get(0));
			badgeDialog.initData(postDetialListItemInfo.getReplyUserId(),
					UserBadgeList.get(0).getBadgeId());
			badgeDialog.show();
		}

	}

	

	/**
	 * Shows one badge view per badge for lists of 0 to 3 badges, hiding the rest. Unlike the click
	 * handlers, it requires a non-null list, since size() is called without a check. A list of
	 * four or more matches no branch and leaves the three views' visibility as it was.
	 */
	private void initUserBadgeView(ImageView imBadge1, ImageView imBadge2,
			ImageView imBadge3, PostDetialListItemInfo postDetialListItemInfo) {

		List<BadgeInfo> UserBadgeList = postDetialListItemInfo
				.getUserBadgesList();
		if (UserBadgeList.size() == 0) {
			imBadge1.setVisibility(View.GONE);
			imBadge2.setVisibility(View.GONE);
			imBadge3.setVisibility(View.GONE);
		}
		if (UserBadgeList.size() == 1) {
			imBadge1.setVisibility(View.VISIBLE);
			imBadge2.setVisibility(View.GONE);
			imBadge3.setVisibility(View.GONE);
			ExamApplication.imageLoader.displayImage(UserBadgeList.get(0)
					.getBadgeUrl(), imBadge1, Utils.Badgeoptions);
		}
		if (UserBadgeList.size() == 2) {
			imBadge1.setVisibility(View.VISIBLE);
			imBadge2.setVisibility(View.VISIBLE);
			imBadge3.setVisibility(View.GONE);
			ExamApplication.imageLoader.displayImage(UserBadgeList.get(0)
					.getBadgeUrl(), imBadge1, Utils.Badgeoptions);
			ExamApplication.imageLoader.displayImage(UserBadgeList.get(1)
					.getBadgeUrl(), imBadge2, Utils.Badgeoptions);
		}
		if (UserBadgeList.size() == 3) {
			imBadge1.setVisibility(View.VISIBLE);
			imBadge2.setVisibility(View.VISIBLE);
			imBadge3.setVisibility(View.VISIBLE);
			ExamApplication.imageLoader.displayImage(UserBadgeList.get(0)
					.getBadgeUrl(), imBadge1, Utils.Badgeoptions);
			ExamApplication.imageLoader.displayImage(UserBadgeList.get(1)
					.getBadgeUrl(), imBadge2, Utils.Badgeoptions);
			ExamApplication.imageLoader.displayImage(UserBadgeList.get(2)
					.getBadgeUrl(), imBadge3, Utils.Badgeoptions);
		}
	}

	/**
	 * Joins a literal prefix, the client system, the subject name and Utils.formatVersion of the
	 * client version with single spaces, e.g. system "Android" and subject "Math" give the prefix,
	 * then "Android Math", then the formatted version.
	 */
	private String getOriginString(PostDetialListItemInfo postDetialListItemInfo) {
		return "来自 " + postDetialListItemInfo.getClientSystemInfo()
				+ " " + postDetialListItemInfo.getSubjectName() + " "
				+ Utils.formatVersion(postDetialListItemInfo.getClientVersion());
	}

	
	/**
	 * Replaces the list and sets the tap handler; the caller is expected to refresh the adapter
	 * afterwards.
	 */
	public void setCommunityBaseInfoList(List<PostDetialListItemInfo> list,MyTouch myTouch) {
		mList = list;
		this.myTouch = myTouch;
	}

	// 提交回复点赞
	class PostApproveRunnable implements Runnable {
		PostDetialListItemInfo postDetialListItemInfo;
		/**
		 * Holds the reply item whose like is sent to the server.
		 */
		public PostApproveRunnable(
				PostDetialListItemInfo postInfo) {
			postDetialListItemInfo = postInfo;
		}

		/**
		 * Builds the form fields as a list of maps, each holding a "key" and a "value" entry: the
		 * reply id, the replier's user id and a nickname. It posts them to the URL taken from the
		 * string resource and reads the integer MsgCode from the JSON reply. Any exception,
		 * whether from the network, JSON parsing or a missing field, is printed and swallowed, so
		 * no message is shown.
		 */
		public void run() {
			try {
				List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> PostIdMap = new HashMap<String, String>();
				PostIdMap.put("key", "ReplyId");
				PostIdMap.put("value", postDetialListItemInfo.getReplyId()
						+ "");
				HashMap<String, String> OwnerUserIdMap = new HashMap<String, String>();
				OwnerUserIdMap.put("key", "OwnerUserId");
				OwnerUserIdMap.put("value", postDetialListItemInfo.getReplyUserId()
						+ "");
				HashMap<String, String> OwnerUserNickNameMap = new HashMap<String, String>();
				OwnerUserNickNameMap.put("key", "OwnerUserNickName");
				OwnerUserNickNameMap.put("value", postDetialListItemInfo.getUserNickName());
				maPlist.add(PostIdMap);
				maPlist.add(OwnerUserIdMap);
				maPlist.add(OwnerUserNickNameMap);
				String result = HttpUtil
						.post(mContext
								.getString(R.string.url_community_post_reply_praise),
								maPlist);
				JSONObject json = new JSONObject(result);
				int state = json.getInt("MsgCode");

				// Only a MsgCode of 1 gives feedback; any other code ends the task silently.
				if (state == 1) {
					
					// The toast is shown on the UI thread; a worker thread cannot show one.
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							MyToast.show(mContext, "已点赞", 10);
						}
					});
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	

}
