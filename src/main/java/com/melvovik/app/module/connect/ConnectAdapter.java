/*
 * Adapter that shows each scanned BluetoothDevice as a single name line built from the
 * connect_name string.
 */
package com.melvovik.app.module.connect;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.TextView;

import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.BaseAbstractAdapter;

import java.util.ArrayList;

public class ConnectAdapter extends BaseAbstractAdapter<BluetoothDevice> {
    public ConnectAdapter(ArrayList<BluetoothDevice> list, Context context) {
        super(list, context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_connect;
    }

    @Override
    protected void inflate(BluetoothDevice item) {
        TextView textViewName = findViewById(R.id.connectItem_tv_name);
        String s;
        // Names starting with KD get the first label; any other name, or a null one, gets the
        // second.
        if (item.getName() != null && item.getName().startsWith("KD")) {
            s = "蝌蚪美容仪";
        } else {
            s = "小白美容仪";
        }
        // The label is passed as the format argument of connect_name.
        textViewName.setText(App.getInstance().getResources().getString(R.string.connect_name, s));
    }
}
