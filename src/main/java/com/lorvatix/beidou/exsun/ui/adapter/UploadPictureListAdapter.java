/*
 * Feeds a list view one row per pending photo-upload record, reading the record keys from the
 * stored "KeyList" and each record's JSON through StorageUtils. The row count is reread from
 * storage on each getCount call, so records added or removed elsewhere show once the list is
 * redrawn. Rows are recycled through a ViewHolder kept in each view's tag, and only the vehicle
 * and device number labels are filled in.
 */
package com.lorvatix.beidou.exsun.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.lorvatix.beidou.exsun.R;
import com.lorvatix.beidou.exsun.base.BaseApplication;
import com.lorvatix.beidou.exsun.models.UploadPictureModel;
import com.lorvatix.beidou.exsun.utils.SpUtil;
import com.lorvatix.beidou.exsun.utils.StorageUtils;

import java.util.List;

public class UploadPictureListAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mKeyList;
    private LayoutInflater mInflater;

    public UploadPictureListAdapter(Context context) {
        List<String> keyList = SpUtil.getList(BaseApplication.getAppContext(),"KeyList");
        mContext = context;
        mKeyList = keyList;
        mInflater=LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Returns the size of the stored list rather than mKeyList, so the count follows later
        // additions and removals.
        return SpUtil.getList(BaseApplication.getAppContext(),"KeyList").size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer; the record itself is fetched in getView instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null ;

        // A new row inflates the layout once and caches its four child views in a holder stored as
        // the view's tag; a recycled row reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder() ;
            convertView = mInflater.inflate(R.layout.activity_picture_upload_list_item, null);
            holder.iv_pic = convertView.findViewById(R.id.iv_pic);
            holder.vehicle_num = convertView.findViewById(R.id.vehicle_num);
            holder.device_num = convertView.findViewById(R.id.device_num);
            holder.upload_progress = convertView.findViewById(R.id.upload_progress);
            convertView.setTag(holder) ;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UploadPictureModel uploadPictureModel = StorageUtils.getUploadPictureModel(position);

        // A null model empties the text views, as a recycled row may hold another record's.
        if (uploadPictureModel != null) {
            holder.vehicle_num.setText("车牌号：" + uploadPictureModel.getVehicleNo());
            holder.device_num.setText("设备号：" + uploadPictureModel.getDeviceNo());
        } else {
            holder.vehicle_num.setText("");
            holder.device_num.setText("");
        }

        return convertView;
    }

    class ViewHolder {
        TextView device_num;
        TextView vehicle_num;
        ImageView iv_pic;
        NumberProgressBar upload_progress;

    }
}
