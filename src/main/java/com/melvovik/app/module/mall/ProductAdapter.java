/*
 * Binds each product to an item_product row: the image is loaded by URL through ImageLoader, along
 * with the name and a price prefixed with "￥". All rows share one layout-params object built once
 * in the constructor, so every image gets full width, the height from App.getImgHeight and 5 dp
 * margins.
 */
package com.melvovik.app.module.mall;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.library.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.BaseAbstractAdapter;
import com.melvovik.app.constant.Options;
import com.melvovik.app.network.model.response.Product;

import java.util.ArrayList;

/**
 * 商品
 */
public class ProductAdapter extends BaseAbstractAdapter<Product> {

    /**
     * Shared by every row, so changing it in one place changes all images.
     */
    private LinearLayout.LayoutParams mParams;

    public ProductAdapter(ArrayList<Product> list, Context context) {
        super(list, context);
        mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                App.getInstance().getImgHeight());
        int margin = DisplayUtils.dp2px(5);
        mParams.setMargins(margin, margin, margin, margin);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_product;
    }

    @Override
    protected void inflate(Product product) {
        ImageView imageView = findViewById(R.id.productItem_iv_content);
        TextView textViewName = findViewById(R.id.productItem_tv_name);
        TextView textViewPrice = findViewById(R.id.productItem_tv_price);
        // The shared params set the image size before loading, so each image fills the row width
        // at the common height.
        imageView.setLayoutParams(mParams);
        ImageLoader.getInstance().displayImage(product.getImage_url(), imageView, Options.sImageOptions);
        textViewName.setText(product.getName());
        textViewPrice.setText("￥" + product.getPrice());
    }
}
