/*
 * Shows scanned Wi-Fi networks from a list of WifiBean in a RecyclerView, one row per network with
 * its name and a signal icon. setDatas and setWifiName both refresh the whole list, so changing
 * either one redraws every row. While binding, a row whose name equals wifiName is drawn in red,
 * and setLevelImage picks the icon from the absolute signal level. Taps go to the
 * OnItemClickListener with the row position.
 */
package com.elneren.shixipc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elneren.shixipc.R;
import com.elneren.shixipc.bean.WifiBean;

import java.util.ArrayList;
import java.util.List;

public class WifiConfigAdapter extends RecyclerView.Adapter<WifiConfigAdapter.ViewHolder> {
    Context context;
    OnSurfaceViewClickListener onView;
    List<WifiBean> datas = new ArrayList<>();
    OnItemClickListener onItemClickListener;
    /**
     * Name to highlight in red; setWifiName must have run with a non-null value before any row
     * binds, because onBindViewHolder calls equals on it.
     */
    String wifiName;

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
        notifyDataSetChanged();
    }

    public WifiConfigAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    int index = 0;

    public void setDatas(List<WifiBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public List<WifiBean> getDatas() {
        return datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_config_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Appending "" turns a null name into the text "null" instead of passing null to setText.
        holder.tv_type.setText(datas.get(position).getWifiName() + "");
        // The level goes through Math.abs first, so a reading of -45 becomes 45 before the
        // thresholds are applied.
        holder.im_level.setImageResource(setLevelImage(Math.abs(datas.get(position).getLevel()),position));
        holder.tv_type.setTextColor(
                wifiName.equals(datas.get(position).getWifiName()) ?
                        context.getResources().getColor(R.color.red) : context.getResources().getColor(R.color.color_black));

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(position, v);

            }
        });
    }

    /**
     * 设置wifi信号图片
     */
    private int setLevelImage(int level,int position) {
        // Smaller absolute levels mean a stronger signal: up to 30 picks wifi_level_80, 31 to 50
        // wifi_level_60, 51 to 70 wifi_level_40 and above 70 wifi_level_20. For example, 45 falls
        // in the second band and gets wifi_level_60.
        Log.d("TAG", "setLevelImage: "+level+"    name: "+datas.get(position).getWifiName());
        if (level <= 30) {
            return R.mipmap.wifi_level_80;
        } else if (level > 30 && level <= 50) {
            return R.mipmap.wifi_level_60;
        } else if (level > 50 && level <= 70) {
            return R.mipmap.wifi_level_40;
        } else if (level > 70) {
            return R.mipmap.wifi_level_20;
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Holds the views of one wifi_config_item row; the network name goes to tv_type, which is
     * looked up by the alarm_log_left id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView contents;
        TextView createTime;
        ImageView button_check_pic, im_level;
        TextView tv_type;
        LinearLayout ll_item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contents = itemView.findViewById(R.id.alarm_log_content);
            createTime = itemView.findViewById(R.id.alarm_log_time);
            button_check_pic = itemView.findViewById(R.id.button_check_pic);
            tv_type = itemView.findViewById(R.id.alarm_log_left);
            im_level = itemView.findViewById(R.id.im_level);
            ll_item = itemView.findViewById(R.id.ll_item);

        }
    }

    public interface OnItemClickListener {
        void onClick(int position, View view);

    }

    public interface OnSurfaceViewClickListener {
        void onSurfaceViewClick(SurfaceView surfaceView);
    }
}
