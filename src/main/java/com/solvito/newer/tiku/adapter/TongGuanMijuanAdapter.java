/*
 * Binds a list of PaperInfo entries into RecyclerView rows that show a paper name and difficulty.
 * Each row is styled as open or not yet open by comparing its OpenTime with the device clock at
 * the moment it is bound. The caller passes the list to the constructor and registers a listener
 * with setOnItemClickListener. Taps on either the icon or the row container are forwarded to that
 * listener together with the row position.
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

import com.solvito.newer.tiku.test_activity.TongGuanMiJuanActivity;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;

import java.util.List;

public class TongGuanMijuanAdapter extends RecyclerView.Adapter<TongGuanMijuanAdapter.ViewHolder>{

    /**
     * Both the icon and the row taps call this listener directly, so it has to be set before any
     * row can be tapped.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * The adapter holds the caller's own list, so the positions passed to the listener index into
     * that same list.
     */
    private List<TongGuanMiJuanActivity.PaperInfo> list;

    public TongGuanMijuanAdapter(List<TongGuanMiJuanActivity.PaperInfo> list) {
        this.list = list;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tongguan_mijuan, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.title.setText(list.get(position).PaperName);
        // The label is the difficulty prefix followed by the Diffcult value; for example, a value
        // of 3 is shown as the prefix then "3".
        holder.difficulty.setText("难度"+list.get(position).Diffcult);



        // OpenTime text in year-month-day'T'hour:minute:second form becomes epoch milliseconds so
        // it can be compared with currentTimeMillis. The result is only evaluated on bind, so a
        // row whose time passes while it is on screen keeps its locked look until it is bound
        // again.
        long  createTime =Utils.date2TimeStamp2 (list.get(position).OpenTime,"yyyy-MM-dd'T'HH:mm:ss");
        long  nowTime = System.currentTimeMillis();


        // An OpenTime equal to now counts as open. Both branches set the icon and both colours
        // because holders are recycled, and a reused row would otherwise keep the look of the row
        // it showed before.
        if(createTime<=nowTime){//已经开放
            holder.icon.setImageResource(R.drawable.new_btn_practice1_normal2);
            holder.title.setTextColor(Color.parseColor("#666666"));
            holder.difficulty.setTextColor(Color.parseColor("#999999"));
        }else {//开放时间大于当前时间，尚未开始
            holder.icon.setImageResource(R.drawable.new_btn_practice3_disable2);
            holder.title.setTextColor(Color.parseColor("#cccccc"));
            holder.difficulty.setTextColor(Color.parseColor("#cccccc"));
        }
        // A new listener is created on every bind and captures the position current at that time.
        // The listener receives that captured value, not the holder's position when the tap
        // happens.
        holder.icon.setOnClickListener(new MyOnClickListener(position));
        holder.contentView.setOnClickListener(new MyOnClickListener(position));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four row views once per inflated layout so binding only has to set their
     * contents.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout contentView;
        TextView title;
        ImageView icon;
        TextView difficulty;

        ViewHolder(View itemView) {
            super(itemView);
            contentView = (RelativeLayout) itemView.findViewById(R.id.contentView);
            title = (TextView) itemView.findViewById(com.baidu.fsg.api.R.id.title);
            icon = (ImageView) itemView.findViewById(com.baidu.fsg.api.R.id.icon);
            difficulty = (TextView) itemView.findViewById(R.id.difficulty);
        }
    }



    /**
     * Holds a fixed row position and passes it, together with the tapped view, to
     * onItemClickListener.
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
