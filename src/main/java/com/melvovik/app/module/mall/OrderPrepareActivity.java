/*
 * Builds the confirmation screen for buying a product before an order exists. onCreateExecute
 * needs non-zero product_id and amount_num extras, then asks OrderPreparePresenter for the
 * prepared order, and onSuccess draws its product, address and prices. The address comes either
 * from that reply or from AddressActivity, and its id is what createOrder receives when the bottom
 * bar is tapped. Once the order is created, the order detail screen opens with the new id and this
 * screen closes with RESULT_OK.
 */
package com.melvovik.app.module.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.constant.Options;
import com.melvovik.app.module.mall.presenter.OrderPreparePresenter;
import com.melvovik.app.module.mall.view.IOrderPrepareView;
import com.melvovik.app.network.model.response.Address;
import com.melvovik.app.network.model.response.Order;
import com.melvovik.app.network.model.response.OrderPrepare;
import com.melvovik.app.network.model.response.Product;
import com.melvovik.app.utils.ToastUtil;

/**
 * 创建订单
 */
public class OrderPrepareActivity extends BaseMVPActivity<OrderPreparePresenter> implements IOrderPrepareView {

    /**
     * Quantity picked on the product screen; a zero or missing value finishes the activity.
     */
    private int mProductId;
    private int mAmount;
    /**
     * Zero means no address has been chosen yet, and submitting is blocked with a toast until it
     * becomes non-zero.
     */
    private int mAddressId = 0;

    @Override
    protected OrderPreparePresenter createPresenter() {
        return new OrderPreparePresenter(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_order_create;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        mProductId = getIntent().getIntExtra("product_id", 0);
        mAmount = getIntent().getIntExtra("amount_num", 0);
        if (mProductId == 0 || mAmount == 0) {
            finish();
            return;
        }
        getViewFinder().onClick(this,R.id.orderCreate_rl_bottom, R.id.orderCreate_rl_address);
        getPresenter().getPrepareOrderInfo(mProductId, mAmount);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //提交订单
            case R.id.orderCreate_rl_bottom:
                if (mAddressId == 0){
                    ToastUtil.showMsg(R.string.need_address);
                }else{
                    getPresenter().createOrder(mAddressId, mProductId, mAmount);
                }
                break;
            case R.id.orderCreate_rl_address:
                // The picked address comes back in onActivityResult under request code 39321.
                startActivityForResult(new Intent(this, AddressActivity.class), 39321);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 39321) {
            // The address arrives as a Serializable extra, and nothing changes when it is absent.
            Address address = (Address) data.getSerializableExtra("address");
            if (address != null) {
                // The id is stored here as well as in initAddress because initAddress skips
                // addresses with an empty name; such an address still becomes the one submitted.
                mAddressId = address.getId();
                initAddress(address);
            }
        }
    }

    @Override
    public void onCreateSuccess(Order order) {
            // Opens the new order's detail by its id. No position extra is passed, so cancelling
            // on that screen closes it without returning a row index.
            startActivity(new Intent(this, OrderDetailActivity.class).putExtra("order_num",order.getOrder_no()).putExtra("order_id",order.getId()));
            // RESULT_OK is set for whichever screen started this one before it finishes.
            setResult(Activity.RESULT_OK);
            finish();
    }

    @Override
    public void onSuccess(OrderPrepare orderPrepare) {
        // A null reply leaves the loading state as it was.
        if (orderPrepare != null) {
            initProduct(orderPrepare.getProduct());
            initAddress(orderPrepare.getAddress());
            TextView textViewPrice = getViewFinder().find(R.id.orderCreate_tv_productPrice);
            TextView textViewExpressPrice = getViewFinder().find(R.id.orderCreate_tv_expressPrice);
            TextView textViewTotalPrice = getViewFinder().find(R.id.orderCreate_tv_totalPrice);
            TextView textViewBuyAmount = getViewFinder().find(R.id.orderCreate_tv_productAmount);
            // Payment and postage get a "￥ " prefix here, while the total price and the amount are
            // shown as returned.
            textViewPrice.setText("￥ " + orderPrepare.getPayment());
            textViewTotalPrice.setText(orderPrepare.getProduct_total_price());
            textViewExpressPrice.setText("￥ " + orderPrepare.getPostage());
            textViewBuyAmount.setText(orderPrepare.getBuy_amount());
            setLoadingStatus(Status.SUCCESS);
        }
    }

    private void initProduct(Product product) {
        if (product != null) {
            TextView textViewNum = (TextView) findViewById(R.id.orderItem_tv_orderNum);
            ImageView imageView = (ImageView) findViewById(R.id.orderItem_iv_content);
            TextView textViewName = (TextView) findViewById(R.id.orderItem_tv_name);
            TextView textViewDesc = (TextView) findViewById(R.id.orderItem_tv_desc);
            TextView textViewPrice = (TextView) findViewById(R.id.orderItem_tv_price);

            ImageLoader.getInstance().displayImage(product.getImage_url(), imageView, Options.sImageOptions);
            textViewName.setText(product.getName());
            textViewDesc.setText(product.getShort_desc());
            textViewPrice.setText(product.getPrice());
            // The order-number row belongs to the shared order item layout and is hidden because
            // no order exists yet.
            textViewNum.setVisibility(View.GONE);
        }
    }

    private void initAddress(Address address) {
        // An address without a name is treated as none, so the fields and the stored id stay
        // unchanged.
        if (address != null && !TextUtils.isEmpty(address.getName())) {
            mAddressId = address.getId();
            TextView textViewAddress = (TextView) findViewById(R.id.orderCreate_tv_address);
            TextView textViewName = (TextView) findViewById(R.id.orderCreate_tv_name);
            textViewName.setText("收件人:" + address.getName());
            textViewName.setVisibility(View.VISIBLE);
            // City and detail address are joined with no separator.
            textViewAddress.setText("地址:" + address.getCity() + address.getDetail_address());
        }
    }
}
