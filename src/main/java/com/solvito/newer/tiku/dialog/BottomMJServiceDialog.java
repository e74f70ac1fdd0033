/*
 * Bottom sheet that lists the services of a paper bundle response. show() stores the response in
 * the fragment arguments, onAttach reads it back into mMiJuanData, and onResume builds a fresh
 * adapter from its service list. Each row's icon is a drawable found by a name built from the
 * service id and the response's sale flag. One static instance is reused for every call, so show()
 * does nothing while that instance is already added.
 */
package com.solvito.newer.tiku.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solvito.newer.tiku.bean.TongGuanMiJuanResponse;
import com.solvito.newer.tiku.group_book.widget.recycler.RecyclerAdapter;
import com.solvito.wantiku.R;

import java.util.List;

public class BottomMJServiceDialog extends BottomSheetDialogFragment {
    RecyclerView mServiceRecycler;

    /**
     * Set in onAttach; row binding also reads its sale flag, so it must be present before onResume
     * creates the adapter.
     */
    TongGuanMiJuanResponse mMiJuanData;

    View mRootView;

    /**
     * Shared by all show() calls; each call that gets past the isAdded check replaces its
     * arguments.
     */
    private static BottomMJServiceDialog instance;
    private ServiceAdapter mAdapter;

    public static BottomMJServiceDialog getInstance(){
        if (instance == null){
            instance=new BottomMJServiceDialog();
        }
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom bottom-sheet theme is applied in onCreate because setStyle must run before
        // the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.layout_bottom_mj_service, container, false);
        // The recycler is found by hand, while ButterKnife below binds the annotated close click
        // on the same root.
        mServiceRecycler=(RecyclerView)contentView.findViewById(R.id.service_recycler);
        mServiceRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRootView=contentView;
        ButterKnife.inject(this,mRootView);
        return contentView;
    }

    @OnClick(R.id.close_service_dialog)
    void closeServiceDialog(){
        dismiss();
    }

    public static void show(FragmentManager fragmentManager,TongGuanMiJuanResponse data){
        // isAdded stops the shared fragment being shown twice, e.g. on a double tap; the second
        // call is dropped along with its data.
        if (! getInstance().isAdded()){
            BottomMJServiceDialog dialog = getInstance();
            Bundle bundle=new Bundle();
            bundle.putSerializable("PAPER_DATA",data);
            dialog.setArguments(bundle);
            dialog.show(fragmentManager,BottomMJServiceDialog.class.getName());
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read under the same "PAPER_DATA" key that show() writes, before any view exists.
        mMiJuanData = (TongGuanMiJuanResponse) getArguments().get("PAPER_DATA");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter on every resume rebinds the rows from the current data each time the sheet
        // comes back.
        mAdapter=new ServiceAdapter(getContext(),mMiJuanData.getServiceList());
        mServiceRecycler.setAdapter(mAdapter);
    }

    class ServiceViewHolder extends RecyclerAdapter.CustomViewHolder<TongGuanMiJuanResponse.ServiceItem>{
        @InjectView(R.id.image_service_icon)
        ImageView mIcon;
        @InjectView(R.id.text_service_name)
        TextView mServiceName;
        @InjectView(R.id.text_service_desc)
        TextView mServiceDesc;

        public ServiceViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onBind(TongGuanMiJuanResponse.ServiceItem serviceItem) {
            if (serviceItem == null){
                return;
            }
            //图标名由服务id和是否可售卖拼出
            String iconName="c_i_tgmj_tmpl";
            // Ids 1 to 4 replace the single 'i' placeholder, e.g. id 3 gives c_3_tgmj_tmpl; any
            // other id keeps the literal 'i'.
            if (serviceItem.getServiceId() <= 4 && serviceItem.getServiceId() > 0){
                iconName=iconName.replace("i",String.valueOf(serviceItem.getServiceId()) );
            }
            // The leading 'c' becomes 'r' when on sale and 'o' otherwise, so id 3 on sale ends as
            // r_3_tgmj_tmpl.
            if (mMiJuanData.isSale()){
                iconName=iconName.replace("c","r");
            }else {
                iconName=iconName.replace("c","o");
            }

            // getIdentifier returns 0 when no drawable has that name.
            int iconId=getResources().getIdentifier(iconName, "drawable", getContext().getApplicationInfo().packageName);
            mIcon.setImageResource(iconId);
            mServiceName.setText(serviceItem.getServiceName());
            mServiceDesc.setText(serviceItem.getServiceDescription());
        }
    }

    class ServiceAdapter extends RecyclerAdapter<TongGuanMiJuanResponse.ServiceItem>{

        public ServiceAdapter(Context context, List<TongGuanMiJuanResponse.ServiceItem> serviceItems) {
            super(context, serviceItems);
        }

        @Override
        protected int getItemViewType(int position, TongGuanMiJuanResponse.ServiceItem serviceItem) {
            // Every row returns the same layout id as its view type, so the list has a single view
            // type.
            return R.layout.layout_mj_service_item;
        }

        @Override
        protected CustomViewHolder<TongGuanMiJuanResponse.ServiceItem> onCreateViewHolder(View rootView, int viewType) {
            return new ServiceViewHolder(rootView);
        }
    }
}
