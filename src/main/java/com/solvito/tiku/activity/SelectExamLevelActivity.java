/*
 * Lets the user pick exam subjects from a two-level list of groups (levels), each with a flat list
 * of children. The data comes either from cached static state in StaticMemberUtils or from a
 * download run by SelectExamRunable on a worker thread, which hands off to the UI through
 * mSelectLevelHandler. Tapping a child toggles it, but if a level is already stored in
 * ConfigExam.subject_exam_level and the tapped group differs, CancelDialog asks first, then clears
 * every selection and switches level. Leaving through the title or the back key needs at least one
 * selection whenever groups exist; SubmitSelectExam then persists level and choices, uploads them
 * through updataSubjectExam and finishes.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.SelectExamLevelInfo;
import com.solvito.tiku.info.SlidingMenuEaxmListInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectExamLevelActivity extends BaseActivity implements ExpandableListView.OnGroupExpandListener{
	private ExpandableListView mExpandableListView;
	/**
	 * Children per group, keyed by the group's subject name, so every lookup goes through a name
	 * from mParentNameList; two groups with the same name would share the list put last.
	 */
	private HashMap<String,List<SlidingMenuEaxmListInfo>> mMapList;
	private List<SelectExamLevelInfo> mParentNameList;
	private LayoutInflater mInflater;
	private SelectExamLevelBaseAdapter mSelectExamLevelBaseAdapter;
	private TextView mTitleBack;
	private MyDialog mMyDialog;
	private CancelDialog mCancelDialog;
	
	
	/**
	 * What values sent to mSelectLevelHandler; Success is sent both by the worker after parsing
	 * and directly by initData when cached data is reused.
	 */
	private final int Success = 0x11;
	private final int Failed = 0x22;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. The adapter is built only on Success, so it stays null until the first Success is
	 * handled.
	 */
	private Handler mSelectLevelHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case Success:
					mMyDialog.dismiss();
					mSelectExamLevelBaseAdapter = new SelectExamLevelBaseAdapter();
					mExpandableListView.setAdapter(mSelectExamLevelBaseAdapter);
					expanbleGroup();
					break;	
				case Failed:
					mMyDialog.dismiss();
					MyToast.show(SelectExamLevelActivity.this , "考试科目加载失败" , 1);
					break;
					
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_exam_level);
		// initMemeber must run before initData, and initData leaves both containers non-null,
		// which the click and key handlers rely on.
		findViewById();
		initMemeber();
		initData();
		initExapandableListListener();
	}	
	
	
	private void findViewById()
	{
		mExpandableListView = (ExpandableListView)findViewById(R.id.expandable_list);
		mTitleBack = (TextView)findViewById(R.id.title_back);
		mCancelDialog = new CancelDialog(this);
		mExpandableListView.setGroupIndicator(null);
		mTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // An empty group list, as after a failed load, lets the user leave without
				 // choosing anything.
				 if (mParentNameList.size()==0)
				{
					onBackTopPressed();
				}
				else if (!isSelect())
				{
					MyToast.show(SelectExamLevelActivity.this , "你没有选择任何考试,至少选择一门考试" , 1);
				}else {
					SubmitSelectExam();
				}
				
			}
		});
		
	}
	
	 /**
	  * flag stays true in every handled back branch, so super.onKeyDown is not called for the back
	  * key; other keys fall through to the default handling.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean flag = true ;
	        switch (keyCode)
	        {
	        case KeyEvent.KEYCODE_BACK:
	            Log.v("onKeyDown" , "onKeyDown" ) ;
	            if (mParentNameList.size()==0)
				{
					onBackTopPressed();
				}
				else if (!isSelect())
				{
					MyToast.show(SelectExamLevelActivity.this , "你没有选择任何考试,至少选择一门考试" , 1);
					flag= false;
				}else {
					SubmitSelectExam();
				}
	            break ;
	        default :
	        	flag =  super.onKeyDown(keyCode, event) ;
	        }

	        return flag ;

	    }
	
	/**
	 * Returns true at the first selected child found, scanning groups in list order; no groups, or
	 * no selected child, gives false. Each group name needs an entry in mMapList.
	 */
	protected boolean isSelect() {
		 for(int i=0; i<mParentNameList.size();i++)
		    {
		    	List<SlidingMenuEaxmListInfo> mChildList = mMapList.get(mParentNameList.get(i).getSubjectName());
		    	 for (int j=0; j<mChildList.size();j++)
		    	 {
		    		 SlidingMenuEaxmListInfo selectInfo1 =  mChildList.get(j);
		    		 if (selectInfo1.isSelect())
		    			 return true;
		    			   
		    	 }
		    	
		    }
		
		return false;
	}


	/**
	 * Steps must stay in this order: the selected list is published to StaticMemberUtils before
	 * updataSubjectExam starts, because that task reads it from there rather than from this
	 * activity.
	 */
	private void SubmitSelectExam() {
		if (isSelect())
		{
			setSelectLevel();
			// Per-user flag keyed by "SelectExam" plus the user id, marking that this user has
			// finished choosing.
			MySharedPreferences.getMySharedPreferences(SelectExamLevelActivity.this).setbooleanValue("SelectExam"+ExamApplication.getAccountInfo().userId, true);
			// Collected group by group, then child by child, so the stored and uploaded order
			// follows the on-screen order.
			List<SlidingMenuEaxmListInfo> choicedInfolist = new ArrayList<SlidingMenuEaxmListInfo>();
			for(int i=0; i<mParentNameList.size();i++)
		    {
				List<SlidingMenuEaxmListInfo> mChildList = mMapList.get(mParentNameList.get(i).getSubjectName());
			    	 for (int j=0; j<mChildList.size();j++)
			    	 {
			    		 SlidingMenuEaxmListInfo selectInfo1 =  mChildList.get(j);
			    		 if (selectInfo1.isSelect())
			    		 {
			    			 choicedInfolist.add(selectInfo1);  
			    		 }
			    	 }
		    }
			StaticMemberUtils.setSlidingMenuExamList(choicedInfolist);		
			
			
			// Built in the same shape that SelectExamRunable parses (MsgCode, SubjectEntities),
			// then stored as a string under the user id as preference key.
			JSONObject jSecond = new JSONObject();
			try {
				jSecond.put("MsgCode", "1");
				jSecond.put("Msg", "成功");
				JSONArray jsonArray = new JSONArray();
				 for (int i = 0; i < choicedInfolist.size();i++)
					{
						SlidingMenuEaxmListInfo info = choicedInfolist.get(i);
						JSONObject json = new JSONObject();		
						json.put("SubjectId", info.getSubjectID());
						json.put("SubjectName",info.getExamName());
						json.put("IsOption", info.getIsOption());
						if (info.isSelect())
						{
							json.put("IsSelect", 1);
						}
						else 
						{
							json.put("IsSelect", 0);
						}
						jsonArray.put(json);
					}
				jSecond.put("SubjectEntities", jsonArray);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			MySharedPreferences.getMySharedPreferences(SelectExamLevelActivity.this).setValue(ExamApplication.getAccountInfo().userId+"", jSecond.toString());
			
			 // Result code 200 is the only result this screen sets; the upload task runs on its
			 // own while the activity finishes.
			 setResult(200); 
			 Utils.executeTask(new updataSubjectExam());
			finish();
			overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			// Cached after finish so the next opening reuses this tree in initData, with the
			// selection flags as the user left them.
			StaticMemberUtils.setDoubleLevelMap(mMapList);
			StaticMemberUtils.setParentNameList(mParentNameList);
		}
		else 
		{
			MyToast.show(SelectExamLevelActivity.this , "您还没有选择任何考试科目，请选择！" , 0);
			
		}
		
	}
	


	/**
	 * The level becomes the first group, in list order, that holds a selected child. Example:
	 * group A has none selected and group B has one, so the level becomes B's id and name, stored
	 * under "LevelID" and "LevelName".
	 */
	private void setSelectLevel()
    {
	    for(int i=0; i<mParentNameList.size();i++)
	    {
	    	List<SlidingMenuEaxmListInfo> mChildList = mMapList.get(mParentNameList.get(i).getSubjectName());
	    	 for (int j=0; j<mChildList.size();j++)
	    	 {
	    		 SlidingMenuEaxmListInfo selectInfo1 =  mChildList.get(j);
	    		 if (selectInfo1.isSelect())
	    		 {
	    			ConfigExam.subject_exam_level = mParentNameList.get(i).getSubjectId();
	    			ConfigExam.subject_exam_level_name = mParentNameList.get(i).getSubjectName();
	    			MySharedPreferences.getMySharedPreferences(SelectExamLevelActivity.this).setIntValue("LevelID", ConfigExam.subject_exam_level);
	    			MySharedPreferences.getMySharedPreferences(SelectExamLevelActivity.this).setValue("LevelName", ConfigExam.subject_exam_level_name);
	    			return;
	    		 }
	    	 }
	    	
	    }
    }
	
	private void initMemeber() {
		  mMapList = new HashMap<String,List<SlidingMenuEaxmListInfo>>();
		  mParentNameList = new ArrayList<SelectExamLevelInfo>(); 
		  mInflater = getLayoutInflater();
		  // Restores the persisted level; -1 when none has been saved.
		  ConfigExam.subject_exam_level = MySharedPreferences.getMySharedPreferences(SelectExamLevelActivity.this).getIntValue("LevelID", -1);
		  ConfigExam.subject_exam_level_name = MySharedPreferences.getMySharedPreferences(SelectExamLevelActivity.this).getValue("LevelName", "");
	}

	private void initData() {
		mMyDialog  = new MyDialog(SelectExamLevelActivity.this,R.style.dialog,true);
		mMyDialog.setTextTip("正在加载科目");
	   mMapList = StaticMemberUtils.getDoubleLevelMap();
	   mParentNameList = StaticMemberUtils.getParentNameList();
	   // The personalCenter extra forces a fresh download even when cached data exists.
	   boolean isPersonal = getIntent().getBooleanExtra("personalCenter", false);
	   if (mMapList!= null && mParentNameList!= null && !isPersonal)
	   {
		   mSelectLevelHandler.sendEmptyMessage(Success);
	   }
	   else {
		   // New empty containers that the worker fills in place; the handler then reads the same
		   // objects once Success arrives.
		   mMapList= new HashMap<String,List<SlidingMenuEaxmListInfo>>();
		   mParentNameList = new ArrayList<SelectExamLevelInfo>();
		   mMyDialog.show();
		   Utils.executeTask(new SelectExamRunable());
	   }
	}

	private void initExapandableListListener() {
		mExpandableListView.setOnGroupExpandListener(this);
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A false result means the tapped group differs from the stored level. The
				// positions are kept on the dialog so its positive button can act on this exact
				// child.
				if (!changeLevele(groupPosition))
				{
					mCancelDialog.setPostion(groupPosition, childPosition);
					mCancelDialog.show();
				}
				else {
					
					  SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = mMapList.get(mParentNameList.get(groupPosition).getSubjectName()).get(childPosition);
					  // Children with SubjectID -1 are drawn as headers in getChildView and cannot
					  // be toggled.
					  if (slidingMenuEaxmListInfo.getSubjectID() != -1)
					  {
						  slidingMenuEaxmListInfo.setSelect(!slidingMenuEaxmListInfo.isSelect());
						  mSelectExamLevelBaseAdapter.notifyDataSetChanged();
					  }
					 // Level -1 or 0 counts as unset, so the first tap in any group fixes the
					 // level to that group and persists it, even when the tapped row is a header.
					 if (ConfigExam.subject_exam_level == -1 || ConfigExam.subject_exam_level ==0)
				      {
					    ConfigExam.subject_exam_level = mParentNameList.get(groupPosition).getSubjectId();
		    			ConfigExam.subject_exam_level_name = mParentNameList.get(groupPosition).getSubjectName();
						MySharedPreferences.getMySharedPreferences(SelectExamLevelActivity.this).setIntValue("LevelID", ConfigExam.subject_exam_level);
		    			MySharedPreferences.getMySharedPreferences(SelectExamLevelActivity.this).setValue("LevelName", ConfigExam.subject_exam_level_name);
				      }
	    		 
				}
			      
			         // Returning false leaves the click unconsumed.
			         return false;
			     }
			 });
	}
	
	/**
	 * Expands each group that has at least one selected child; break stops scanning a group after
	 * its first match.
	 */
	private void expanbleGroup() {
		for(int i=0; i<mParentNameList.size();i++)
	    {
			SelectExamLevelInfo selectExamLevelInfo = mParentNameList.get(i);
		    	List<SlidingMenuEaxmListInfo> mChildList = mMapList.get(selectExamLevelInfo.getSubjectName());
		    	 for (int j=0; j<mChildList.size();j++)
		    	 {
		    		 SlidingMenuEaxmListInfo selectInfo =  mChildList.get(j);
		    		 if (selectInfo.isSelect())
		    		 {
		    			 mExpandableListView.expandGroup(i);
		    			 break;
		    		 }
		    	
		    	 }
	    }
	
	}
	
	/**
	 * Decides whether a tap may toggle in place. With the VersionConfig state on, any group
	 * passes. Otherwise, with a set level (not -1 or 0), only the group whose id equals the level
	 * passes. Example: with level 12, tapping the group with id 12 gives true and the group with
	 * id 15 gives false.
	 */
	private boolean changeLevele(int groupPosition)
	{
		if (VersionConfig.getWeiShengState(SelectExamLevelActivity.this))
		{
			return true;
		}
		else if (ConfigExam.subject_exam_level != -1 && ConfigExam.subject_exam_level !=0)
		{
			if (mParentNameList.get(groupPosition).getSubjectId() == ConfigExam.subject_exam_level)
			{
				return true;
			}
			else {
				return false;
			}
			
		}
		else {
			return true;
		}
	}
	
	/**
	 * Deselects every child in every group; the dialog's positive button calls it before selecting
	 * the new child.
	 */
	public void ClearAllSelect()
	{
		 for(int i=0; i<mParentNameList.size();i++)
		    {
		    	List<SlidingMenuEaxmListInfo> mChildList = mMapList.get(mParentNameList.get(i).getSubjectName());
		    	 for (int j=0; j<mChildList.size();j++)
		    	 {
		    		 SlidingMenuEaxmListInfo selectInfo1 =  mChildList.get(j);
		    		 selectInfo1.setSelect(false); 	 
		    	 }
		    }
	}
	@Override
	public void onGroupExpand(int groupPosition) {
	}

	private void closeOtherExpand(int groupPosition)
	{
		for (int i=0; i< mParentNameList.size();i++)
		{
			if (i != groupPosition)
			{
				mExpandableListView.collapseGroup(i);
			}
		}
	}
	
	/**
	 * Reads mMapList and mParentNameList directly, with no copy, so selection changes show only
	 * after notifyDataSetChanged.
	 */
	class SelectExamLevelBaseAdapter extends BaseExpandableListAdapter
	{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mMapList.get(mParentNameList.get(groupPosition).getSubjectName()).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions serve as ids, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
	       if (convertView == null)
	       {
			   convertView = mInflater.inflate(R.layout.view_select_examitem, null);
		   }	      
	       ImageView mIvIcon = (ImageView)convertView.findViewById(R.id.iv_select);
	       TextView mTvSelect = (TextView)convertView.findViewById(R.id.tv_select);
	       SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = mMapList.get(mParentNameList.get(groupPosition).getSubjectName()).get(childPosition);
		   // 5dp converted to pixels. Headers get three times that horizontally and one times
		   // vertically; normal rows get three times on every side.
		   int paddingTop = Utils.dip2px(SelectExamLevelActivity.this, 5);
		   mTvSelect.setText(slidingMenuEaxmListInfo.getExamName());
		   // Rows with SubjectID -1 are styled as section headers, with their own colours and
		   // tighter padding.
		   if (slidingMenuEaxmListInfo.getSubjectID() == -1)
		   {
			   convertView.setBackgroundColor(Color.parseColor("#1c85ba"));
			   mTvSelect.setTextColor(Color.parseColor("#FFFFFF"));
			   convertView.setPadding(paddingTop*3, paddingTop, paddingTop*3, paddingTop);
			   // A header is suffixed when no selectable child follows it: it is last in the list
			   // or the next row is also a header. Example: for [H1, H2, X], H1 gets the suffix
			   // and H2 does not.
			   if( childPosition+1 >= mMapList.get(mParentNameList.get(groupPosition).getSubjectName()).size())
			   {
				   mTvSelect.setText(slidingMenuEaxmListInfo.getExamName()+"  （近期推出）");
			   }
			   else if (mMapList.get(mParentNameList.get(groupPosition).getSubjectName()).get(childPosition +1 ).getSubjectID() == -1)
			   {
				  
				   mTvSelect.setText(slidingMenuEaxmListInfo.getExamName()+"  （近期推出）");
			   }
		   }
		   else {
			   convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			   mTvSelect.setTextColor(Color.parseColor("#000000"));
			   convertView.setPadding(paddingTop*3, paddingTop*3, paddingTop*3, paddingTop*3);
		   }
				 
		   // Both branches reset visibility because convertView is recycled. INVISIBLE keeps the
		   // icon's space so the text does not shift.
		   if (slidingMenuEaxmListInfo.isSelect())
		   {
			   mIvIcon.setVisibility(View.VISIBLE);
		   }
		   else {
			   mIvIcon.setVisibility(View.INVISIBLE);
		   }
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mMapList.get(mParentNameList.get(groupPosition).getSubjectName()).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
		    return mParentNameList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mParentNameList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
		   if (convertView == null)
		   {
			   convertView = mInflater.inflate(R.layout.adapter_select_exam_level_parent, null);
		   }
		   TextView tvLevelName = (TextView) convertView.findViewById(R.id.level_name);
		   ImageView imLevelPic = (ImageView) convertView.findViewById(R.id.level_image);
		   
		   // The arrow image follows the expanded state passed in by the list view.
		   if(isExpanded){
			   imLevelPic.setImageResource(R.drawable.level_image_open);
		   }else
		   {
			   imLevelPic.setImageResource(R.drawable.level_image_close);
		   }
		   tvLevelName.setText(mParentNameList.get(groupPosition).getSubjectName());
		   return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * 子项是否可选中，如果需要设置子项的点击事件，需要返回true
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Parses a three-level tree. Top entries become groups. Each second-level entry becomes a
	 * child unless the VersionConfig state is on, and its third-level entries are appended right
	 * after it. Example: S1 with T1 and T2, then S2 with none, gives [S1, T1, T2, S2], or [T1, T2]
	 * with the state on.
	 */
	class SelectExamRunable implements Runnable
	{

		@Override
		public void run() {
			  String url = getExamLevelUrl();
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				String strContent = httpDownload.getContent() ;
				
				JSONObject jsonObject = new JSONObject(strContent);
				// optInt gives 0 when MsgCode is missing, which takes the Failed path.
				int status = jsonObject.optInt("MsgCode");
				if(status == 1){
						// getJSONArray throws when the key is absent, and the catch below turns
						// any exception into Failed; groups parsed before the exception stay in
						// the shared containers.
						JSONArray jsonArray = jsonObject.getJSONArray("SubjectEntities");
						for(int i=0; i < jsonArray.length(); i++){
							SelectExamLevelInfo selectExamLevelInfo = new SelectExamLevelInfo();
							JSONObject jsonObjectLevel= jsonArray.getJSONObject(i);
							selectExamLevelInfo.setSubjectId(jsonObjectLevel.optInt("SubjectId"));      
							selectExamLevelInfo.setIsOption(jsonObjectLevel.optInt("IsOption"));			
							selectExamLevelInfo.setIsSelect(jsonObjectLevel.optInt("IsSelect"));		
							selectExamLevelInfo.setSubjectName(jsonObjectLevel.optString("SubjectName"));	
							List<SlidingMenuEaxmListInfo> menuExamList = new ArrayList<SlidingMenuEaxmListInfo>();
							JSONArray jsonArrySecond= jsonObjectLevel.getJSONArray("SubjectEntities");
							for (int j=0; j < jsonArrySecond.length(); j++)
							{
								SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = new SlidingMenuEaxmListInfo();
								JSONObject jsonSecond = jsonArrySecond.getJSONObject(j);
								slidingMenuEaxmListInfo.setSubjectID(jsonSecond.optInt("SubjectId"));
								slidingMenuEaxmListInfo.setExamName(jsonSecond.optString("SubjectName"));
								slidingMenuEaxmListInfo.setIsOption(jsonSecond.optInt("IsOption"));
								if (jsonSecond.optInt("IsSelect") == 1)
								{
									slidingMenuEaxmListInfo.setSelect(true);
								}
								else {
									slidingMenuEaxmListInfo.setSelect(false);
								}
								if (!VersionConfig.getWeiShengState(SelectExamLevelActivity.this))
								{
									menuExamList.add(slidingMenuEaxmListInfo);
								}
								// Every second-level entry must carry a SubjectEntities array,
								// even an empty one, or parsing stops with an exception.
								JSONArray jsonArrayThird = jsonSecond.getJSONArray("SubjectEntities");
								for (int k=0; k<jsonArrayThird.length(); k++)
								{
									SlidingMenuEaxmListInfo slidingMenuEaxmListInfoThird = new SlidingMenuEaxmListInfo();
									JSONObject jsonThird = jsonArrayThird.getJSONObject(k);
									slidingMenuEaxmListInfoThird.setSubjectID(jsonThird.optInt("SubjectId"));
									slidingMenuEaxmListInfoThird.setExamName(jsonThird.optString("SubjectName"));
									slidingMenuEaxmListInfoThird.setIsOption(jsonThird.optInt("IsOption"));
									if (jsonThird.optInt("IsSelect") == 1)
									{
										slidingMenuEaxmListInfoThird.setSelect(true);
									}
									else {
										slidingMenuEaxmListInfoThird.setSelect(false);
									}
									menuExamList.add(slidingMenuEaxmListInfoThird);
								}
							}
							mMapList.put(selectExamLevelInfo.getSubjectName(), menuExamList);
							// The group is added only after its children are parsed, so a
							// JSONException part way through leaves no group name without a map
							// entry.
							mParentNameList.add(selectExamLevelInfo);
						}
						mSelectLevelHandler.sendEmptyMessage(Success);
				}
				else {
					mSelectLevelHandler.sendEmptyMessage(Failed);
				}
			} catch (Exception e) {
				mSelectLevelHandler.sendEmptyMessage(Failed);
				e.printStackTrace();
			}
            
		}
		/**
		 * 获取地址
		 */
		private String getExamLevelUrl() {
			// The URL template comes from a string resource, with the user id filled in by
			// String.format.
			return String.format(getString(R.string.url_select_level_url) ,ExamApplication.getAccountInfo().userId) ;
		}
		
	}
	
	
	 /**
	  * Confirmation shown before switching to another group's level. It fills the screen, ignores
	  * taps outside it and picks its layout from night mode. setPostion must be called before
	  * show.
	  */
	 class CancelDialog extends Dialog implements android.view.View.OnClickListener
		{
			TextView tvNegative;
			TextView tvPositive;
			Activity content;
			 int groupPosition;
			 int childPosition;
			
			public CancelDialog(Activity context)
			{
				 super(context, R.style.upgrade_dialog);
		         requestWindowFeature(Window.FEATURE_NO_TITLE);
		         if (ConfigExam.bNightMode) {//切换到夜间
		        	 setContentView(R.layout.view_cancel_dialog_night);
		         }else {
			         setContentView(R.layout.view_cancel_dialog);
				}
		         TextView tvInfo = (TextView) findViewById(R.id.text_title);
		         tvInfo.setText("已选择其他级别考试,\n是否重新选择？");
		         getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		         setCanceledOnTouchOutside(false);
		         content = context;
		         findViewById();
		         

			}
			
			private void findViewById() {
				tvNegative = (TextView)findViewById(R.id.btn_negative);
				tvPositive = (TextView)findViewById(R.id.btn_positive);
				tvNegative.setOnClickListener(this);
				tvPositive.setOnClickListener(this);
				tvNegative.setText("否");
				tvPositive.setText("是");
			}
			
			
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.btn_negative:
					 // mCancelDialog is this same instance, the one built in findViewById of the
					 // activity.
					 mCancelDialog.dismiss();
					break;
		    	case R.id.btn_positive:
		    		 mCancelDialog.dismiss();
		    		 // Every selection is cleared first, so the toggle below selects the tapped
		    		 // child unless it is a header. The level then moves to the tapped group and
		    		 // is persisted.
		    		 ClearAllSelect();
		    		 SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = mMapList.get(mParentNameList.get(groupPosition).getSubjectName()).get(childPosition);
					  if (slidingMenuEaxmListInfo.getSubjectID() != -1)
					  {
						  slidingMenuEaxmListInfo.setSelect(!slidingMenuEaxmListInfo.isSelect());
					  }
					  mSelectExamLevelBaseAdapter.notifyDataSetChanged();
					  ConfigExam.subject_exam_level = mParentNameList.get(groupPosition).getSubjectId();
		    			ConfigExam.subject_exam_level_name = mParentNameList.get(groupPosition).getSubjectName();
						MySharedPreferences.getMySharedPreferences(SelectExamLevelActivity.this).setIntValue("LevelID", ConfigExam.subject_exam_level);
		    			MySharedPreferences.getMySharedPreferences(SelectExamLevelActivity.this).setValue("LevelName", ConfigExam.subject_exam_level_name);
					break;
				}
			}
			
			public void setPostion( int groupPosition,int childPosition){
				this.groupPosition =  groupPosition;
				this.childPosition =  childPosition;
			}
		}
		
		/**
		 * 提交考试科目
		 */
		class updataSubjectExam implements Runnable {

			@Override
			public void run() {
			    // Posts three key/value pairs: UserId, SubjectIds and SubjectLevel. SubjectIds
			    // joins the selected ids with commas, so ids 3 and 7 give "3,7", and an empty list
			    // gives an empty string.
			    List<HashMap<String, String>> listMap = new ArrayList<HashMap<String, String>>();
			    HashMap<String, String> userIDMap = new HashMap<String, String>();
		        userIDMap.put("key", "UserId");
		        userIDMap.put("value", ExamApplication.getAccountInfo().userId+"");
		        String examSubjects = "";
		        for(int i=0;i < StaticMemberUtils.geSlidingMenuExamList().size();i++){
		        	SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = StaticMemberUtils.geSlidingMenuExamList().get(i);
					examSubjects = examSubjects+ slidingMenuEaxmListInfo.getSubjectID();
					if(i != StaticMemberUtils.geSlidingMenuExamList().size()-1){
						examSubjects += ",";
					}
		        }
		        HashMap<String, String> LocationIdMap = new HashMap<String, String>();
		        LocationIdMap.put("key", "SubjectIds");
		        LocationIdMap.put("value", examSubjects);
		        
		        HashMap<String, String> ExamSubjectLevelMap = new HashMap<String, String>();
		        ExamSubjectLevelMap.put("key", "SubjectLevel");
		        ExamSubjectLevelMap.put("value", ConfigExam.subject_exam_level+"");
		        
		        listMap.add(userIDMap);listMap.add(LocationIdMap);listMap.add(ExamSubjectLevelMap);//加多个值
		        try {
					// A failed post is only logged; nothing is retried and the finished screen is
					// not told.
					HttpUtil.post(getString(R.string.url_updata_subjectv), listMap);
				} catch (Exception e) {
					Log.v("PostResult", "YICHANG = "+e.toString());
					e.printStackTrace();
				}
			}
		}
	
	
}
