/*
 * Shows MiJuanVedioInfo entries as RecyclerView rows, each with a title, a play icon and a
 * downloaded label. The icon image and the title colour depend on whether the entry's OpenTime has
 * passed when the row is bound. The label is shown only when three checks on the row's VideoId all
 * pass: the file from MediaUtil.getVadioFile exists, DataSetVadio has a download record for it,
 * and that record's state is 400. Taps on the icon or the row go to the listener set with
 * setOnItemClickListener, along with the bound position.
 */
package com.solvito.newer.tiku.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.MediaUtil;
import com.solvito.tiku.info.MiJuanVedioInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;

import java.io.File;
import java.util.List;

public class TongGuanVedioAdapter extends RecyclerView.Adapter<TongGuanVedioAdapter.ViewHolder>{

    /**
     * This listener is called directly by MyOnClickListener, so set it before rows become
     * tappable.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    private List<MiJuanVedioInfo> list;

    public TongGuanVedioAdapter(List<MiJuanVedioInfo> list) {
        this.list = list;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tongguan_vedio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.title.setText(list.get(position).VideoName);



        // The time text is parsed into epoch milliseconds. The open or locked state is decided
        // only at bind time and is not refreshed while the row stays on screen.
        long  createTime =Utils.date2TimeStamp2 (list.get(position).OpenTime,"yyyy-MM-dd'T'HH:mm:ss");
        long  nowTime = System.currentTimeMillis();


        // An OpenTime equal to the current time counts as open. Both branches set the icon and the
        // colour so that recycled holders do not carry over another video's state.
        if(createTime<=nowTime){//已经开放
            holder.icon.setImageResource(R.drawable.new_icon_play2);
            holder.title.setTextColor(Color.parseColor("#666666"));
        }else {//开放时间大于当前时间，尚未开始
            holder.icon.setImageResource(R.drawable.new_chapter_play_icon2);
            holder.title.setTextColor(Color.parseColor("#cccccc"));
        }
        // Each listener captures the position at bind time and reports that value, not the
        // holder's later position.
        holder.icon.setOnClickListener(new MyOnClickListener(position));
        holder.contentView.setOnClickListener(new MyOnClickListener(position));



         // 400 为下载完成状态
         final String path = MediaUtil.getVadioFile(list.get(position).VideoId).getAbsolutePath();
         // The file is rebuilt from the absolute path so the existence check runs against the disk
         // on every bind.
         File videoFile = new File(path);
         // The && operator short-circuits, so the state lookup runs only after hasDownloadInfo
         // confirms a record exists. A file on disk whose record is missing, or whose state is
         // anything other than 400, hides the label.
         if (videoFile.exists()&&DataSetVadio.hasDownloadInfo(list.get(position).VideoId)&&
                 DataSetVadio.getDownloadStateById(list.get(position).VideoId)==400){
             holder.downloaded.setVisibility(View.VISIBLE);
         }else{
             // Setting GONE explicitly is needed because a reused holder may still show the label
             // from a downloaded video it displayed earlier.
             holder.downloaded.setVisibility(View.GONE);
         }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's container, title, icon and downloaded label, each looked up once per
     * inflated layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout contentView;
        TextView title;
        ImageView icon;
        TextView downloaded;

        ViewHolder(View itemView) {
            super(itemView);
            contentView = (RelativeLayout) itemView.findViewById(R.id.contentView);
            title = (TextView) itemView.findViewById(com.baidu.fsg.api.R.id.title);
            icon = (ImageView) itemView.findViewById(com.baidu.fsg.api.R.id.icon);
            downloaded = (TextView) itemView.findViewById(R.id.downloaded);
        }
    }



    /**
     * Forwards a tap to onItemClickListener with the position fixed when this listener was
     * created.
     */
    private class MyOnClickListener implements View.OnClickListener{

        private int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v,position);
        }
    }


}
