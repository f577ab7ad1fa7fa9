/*
 * Lists lighting modes from a list the caller supplies, drawing each row's first image from the
 * mode's selected or normal image id. The list is held by reference, not copied. setSelectedId
 * changes the selected flag on those same objects and redraws, and getLightModeList returns that
 * same list.
 */
package com.vellenia.mirageled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellenia.mirageled.R;
import com.vellenia.mirageled.bean.LightMode;

import java.util.List;

public class ModeListViewAdapter extends BaseAdapter
{
    private Context mContext;
    private List<LightMode> lightModeList;

    public ModeListViewAdapter(Context context, List<LightMode> lightModeList)
    {
        mContext = context;
        this.lightModeList = lightModeList;
    }

    @Override
    public int getCount()
    {
        return lightModeList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return lightModeList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        Holder holder;
        LightMode lightMode = lightModeList.get(i);
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.lightmode_list_item, viewGroup, false);
            holder.img1 = view.findViewById(R.id.img1);
            holder.colorView = view.findViewById(R.id.colorView);
            holder.img2 = view.findViewById(R.id.img2);
            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }

        // Both branches set the background on every bind, so a recycled row never keeps the
        // previous mode's image.
        if (lightMode.isSelected()) {
            holder.img1.setBackgroundResource(lightMode.getSelectedImg1Id());
        }else {
            holder.img1.setBackgroundResource(lightMode.getImgId());
        }

        return view;
    }

    class Holder
    {
        ImageView img1;
        LinearLayout colorView;
        ImageView img2;
    }

    public List<LightMode> getLightModeList() {
        return lightModeList;
    }

    /**
     * 选择按钮
     * @param position 选中项，-1 表示全部取消选中
     */
    public void setSelectedId(int position) {
        // Clears every flag first so that at most one mode stays selected; calling with 2 after 0
        // leaves only mode 2 selected. Any position other than -1 must be in range, or List.get
        // throws.
        for (LightMode lightMode : lightModeList) {
            lightMode.setSelected(false);
        }
        if (position != -1) {
            lightModeList.get(position).setSelected(true);
        }
        notifyDataSetChanged();
    }
}
