/*
 * Binds each Order to an item_order row. It fills the image, name and short description from the
 * order's product, shows the payment value as the price, and formats the order number through the
 * order_num string resource. Only the layout id and per-item binding hooks of BaseAbstractAdapter
 * are overridden.
 */
package com.melvovik.app.module.mall.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.BaseAbstractAdapter;
import com.melvovik.app.constant.Options;
import com.melvovik.app.network.model.response.Order;

import java.util.ArrayList;

public class OrderAdapter extends BaseAbstractAdapter<Order> {

  public OrderAdapter(ArrayList<Order> dataList, Context context) {
    super(dataList, context);
  }

  @Override protected int getItemLayoutId() {
    return R.layout.item_order;
  }

  @Override protected void inflate(Order data) {
    TextView tvOrderNum = findViewById(R.id.orderItem_tv_orderNum);
    ImageView ivContent = findViewById(R.id.orderItem_iv_content);
    TextView tvName = findViewById(R.id.orderItem_tv_name);
    TextView tvDesc = findViewById(R.id.orderItem_tv_desc);
    TextView tvPrice = findViewById(R.id.orderItem_tv_price);

    // Universal Image Loader fetches the image with the shared display options. Every order needs
    // a non-null product, because the product's fields are read here without a check.
    ImageLoader.getInstance().displayImage(data.getProduct().getImage_url(), ivContent, Options.sImageOptions);
    tvName.setText(data.getProduct().getName());
    tvDesc.setText(data.getProduct().getShort_desc());
    tvPrice.setText(data.getPayment());
    // order_num is a format string whose placeholder receives the order number; it is resolved
    // through the application's resources rather than the adapter's context.
    tvOrderNum.setText(App.getInstance().getResources().getString(R.string.order_num, data.getOrder_no()));
  }
}
