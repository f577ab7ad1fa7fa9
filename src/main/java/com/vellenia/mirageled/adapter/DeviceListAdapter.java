/*
 * Feeds a ListView with Bluetooth devices found during a scan, one row per MAC address, showing
 * each device's name and a mark when its status is nonzero. The adapter owns its own list. Callers
 * fill it through addDevice and change it through delDevice, setConnectStatus and clearData. Each
 * change that alters the list calls notifyDataSetChanged so the view redraws. Rows find devices by
 * position, so positions shift after a removal.
 */
package com.vellenia.mirageled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellenia.mirageled.R;
import com.vellenia.mirageled.bean.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter
{
    private Context mContext;
    private List<BleDevice> deviceList;

    public DeviceListAdapter(Context context)
    {
        mContext = context;
        deviceList = new ArrayList<>();
    }

    @Override
    public int getCount()
    {
        return deviceList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return deviceList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // A recycled row keeps its Holder in the view tag, so findViewById runs only when a row is
        // first inflated.
        Holder holder;
        BleDevice device = deviceList.get(i);
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.device_list_item, viewGroup, false);
            holder.nameText = view.findViewById(R.id.songNameText);
            holder.gouView = view.findViewById(R.id.gouView);
            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }

        holder.nameText.setText(device.getName());
        // Status 0 hides the mark, and any other status shows it.
        if (device.getStatus() == 0) {
            holder.gouView.setVisibility(View.GONE);
        }else {
            holder.gouView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class Holder
    {
        TextView nameText;
        TextView gouView;
    }

    /**
     * Skips a device whose MAC is already listed, so repeated scan results for one device give one
     * row. This match is case-sensitive, while delDevice and setConnectStatus compare MAC text
     * ignoring case.
     */
    public void addDevice(BleDevice device)
    {
        boolean isAdded = false;
        for (BleDevice device1 : deviceList) {
            if (device1.getMac().equals(device.getMac())) {
                isAdded = true;
                break;
            }
        }
        if (!isAdded) {
            deviceList.add(device);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null only when the list is empty; a bad index on a non-empty list still throws from
     * List.get.
     */
    public BleDevice getBleDevice(int index)
    {
        BleDevice device = null;
        if (deviceList.size() != 0) {
            device = deviceList.get(index);
        }

        return device;
    }

    /**
     * Removes only the first matching entry and then stops, which keeps the loop index valid after
     * the remove.
     */
    public void delDevice(String mac)
    {
        for (int i = 0; i < deviceList.size(); i++) {
            BleDevice bleDevice = deviceList.get(i);
            if (bleDevice.getMac().equalsIgnoreCase(mac)) {
                deviceList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setConnectStatus(String mac, int status)
    {
        for (BleDevice bleDevice : deviceList) {
            if (bleDevice.getMac().equalsIgnoreCase(mac)) {
                bleDevice.setStatus(status);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void clearData()
    {
        if (deviceList != null) {
            deviceList.clear();
            notifyDataSetChanged();
        }
    }

}
