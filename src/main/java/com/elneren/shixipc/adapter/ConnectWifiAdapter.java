/*
 * Lists camera search results in a RecyclerView, one row per map in datas, showing its
 * "camera_name" and "cameraid" values. For each row, onBindViewHolder asks checkDID whether the id
 * already appears in the shared SystemValue.arrayList, and picks the status text and its colour
 * from that answer. Row taps go to the OnItemClickListener with the row position, so the caller
 * decides what to do with the chosen camera.
 */
package com.elneren.shixipc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elneren.shixipc.R;
import com.elneren.shixipc.system.SystemValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectWifiAdapter extends RecyclerView.Adapter<ConnectWifiAdapter.ViewHolder> {
    Context context;
    /**
     * Each map is read by the keys "camera_name" and "cameraid", and both values are cast to
     * String when a row binds.
     */
    List<Map<String, Object>> datas = new ArrayList<>();
    OnItemClickListener onItemClickListener;

    public ConnectWifiAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller must call
     * a notify method afterwards or the rows keep showing the old list.
     */
    public void setDatas(List<Map<String, Object>> datas) {
        this.datas = datas;
    }

    public List<Map<String, Object>> getDatas() {
        return datas;
    }

    @NonNull
    @Override
    public ConnectWifiAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.connect_wifi_list_item, parent, false);
        return new ConnectWifiAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectWifiAdapter.ViewHolder holder, int position) {
        holder.searchDevName.setText((String) datas.get(position).get("camera_name"));
        holder.searchDevID.setText((String) datas.get(position).get("cameraid"));
        String name;
        // A camera whose id is found among the known devices gets the biz_main_wifi text in
        // color_red; any other gets sertch_show_next_config_wifi in color_main.
        if (checkDID((String) datas.get(position).get("cameraid"))) {
            name = context.getResources().getString(R.string.biz_main_wifi);
            holder.showTv.setTextColor(context.getResources().getColor(R.color.color_red));
        } else {
            name = context.getResources().getString(R.string.sertch_show_next_config_wifi);
            holder.showTv.setTextColor(context.getResources().getColor(R.color.color_main));
        }
        holder.showTv.setText(name);

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row binds, so it is the index into datas at
                // that moment.
                onItemClickListener.onClick(position,v);
            }
        });

    }

    /**
     * Scans SystemValue.arrayList in order and returns true at the first device whose getDev_Did
     * equals id; an empty list gives false.
     */
    public boolean checkDID(String id){
        for (int i = 0; i < SystemValue.arrayList.size(); i++) {
            String did = SystemValue.arrayList.get(i).getDev_Did();
            if (did.equals(id)) {
                return true;
            }
        }

        return false;
    }
    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView searchDevName;
        TextView searchDevID;
        TextView showTv;
        LinearLayout ll_item;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            searchDevName = itemView.findViewById(R.id.searchDevName);
            searchDevID = itemView.findViewById(R.id.searchDevID);
            showTv = itemView.findViewById(R.id.showTv);
            ll_item = itemView.findViewById(R.id.ll_item);

        }
    }

    public interface OnItemClickListener {
        void onClick(int position, View view);

    }
}
