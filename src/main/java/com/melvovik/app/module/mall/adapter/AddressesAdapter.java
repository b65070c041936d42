/*
 * Binds each Address to an item_address row with the recipient name, the city and detail address,
 * and the selected state of the icon for the default address. Only the layout id and per-item
 * binding hooks of BaseAbstractAdapter are overridden.
 */
package com.melvovik.app.module.mall.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovik.app.R;
import com.melvovik.app.base.BaseAbstractAdapter;
import com.melvovik.app.network.model.response.Address;

import java.util.ArrayList;

public class AddressesAdapter extends BaseAbstractAdapter<Address> {
  public AddressesAdapter(ArrayList<Address> dataList, Context context) {
    super(dataList, context);
  }

  @Override protected int getItemLayoutId() {
    return R.layout.item_address;
  }

  @Override protected void inflate(Address data) {
    ImageView ivSelect = findViewById(R.id.addressItem_iv_select);
    TextView tvAddress = findViewById(R.id.addressItem_tv_address);
    TextView tvName = findViewById(R.id.addressItem_tv_name);
    tvName.setText(data.getName());
    // The two parts are joined with no separator, so city "X" and detail "Y 5" display as "XY 5".
    tvAddress.setText(data.getCity() + data.getDetail_address());
    ivSelect.setSelected(data.is_default());
  }
}
