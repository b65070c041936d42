/*
 * Shows one order fetched by id through OrderPresenter, lets the user pay for it or cancel it, and
 * links to its product. The id comes from an ACTION_VIEW link's order_id query parameter or from
 * an order_id int extra. A missing or zero id closes the screen before any view is touched.
 * refresh asks the presenter for the order and onSuccess fills the views, while toPay and
 * cancelSuccess are presenter callbacks that start payment or end the screen. A successful payment
 * result triggers another refresh so the shown order is redrawn.
 */
package com.melvovik.app.module.mall;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.library.component.PtrWzFrameLayout;
import com.calbedor.library.utils.DebugLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.components.DialogForConfirm;
import com.melvovik.app.constant.Options;
import com.melvovik.app.module.mall.presenter.OrderPresenter;
import com.melvovik.app.module.mall.view.IOrderView;
import com.melvovik.app.network.model.response.Order;
import com.melvovik.app.utils.ToastUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 订单详情
 */

public class OrderDetailActivity extends BaseMVPActivity<OrderPresenter> implements IOrderView<Order> {

    /**
     * Order id sent to getOrder, cancelOrder and getCharges; zero means no usable id and finishes
     * the activity.
     */
    private int mId;
    /**
     * Product id taken from the last loaded order and opened when the product row is clicked; it
     * stays zero until onSuccess runs.
     */
    private int mProductId;
    /**
     * Row index in the calling list, returned on cancel; it is -1 when the caller sent none.
     */
    private int mPosition;
    /**
     * The two payment-choice views are looked up only in onSuccess when the status is 1, and their
     * selected state holds the chosen channel.
     */
    private TextView mTextViewAliPay;
    private TextView mTextViewWxPay;
    private PtrWzFrameLayout mPtrWzFrameLayout;


    @Override
    protected OrderPresenter createPresenter() {
        return new OrderPresenter(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String action = intent.getAction();
        // When opened from a link, the order id is read from the URI query instead of from extras.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri == null) {
                finish();
                return;
            }
            try {
                // getQueryParameter gives null when the key is absent, and Integer.parseInt throws
                // NumberFormatException for null as well as for non-digit text, so both cases fall
                // to the catch.
                mId = Integer.parseInt(uri.getQueryParameter("order_id"));
            } catch (NumberFormatException e) {
                mId = 0; // 没有订单id，下面finish
            }
        } else {
            mId = getIntent().getIntExtra("order_id", 0);
            // The default is -1 so that cancelSuccess can tell whether a caller wants the position
            // back.
            mPosition = getIntent().getIntExtra("position",-1);
        }
        if (mId == 0) {
            finish();
            return;
        }
        setTitleCentreText(R.string.order_detail);
        // One click listener covers pay, both channel choices, the product row and cancel, and
        // onClick dispatches them all.
        getViewFinder().onClick(this, R.id.orderDetail_tv_pay, R.id.orderDetail_tv_aliPay, R.id.orderDetail_tv_wxPay
                , R.id.orderItem_ll_content, R.id.orderDetail_tv_cancelOrder);
        mPtrWzFrameLayout = getViewFinder().find(R.id.layout_ptrFrameLayout);
        // Pull-to-refresh reruns the same request. The frame must be assigned here before the
        // first refresh, because onSuccess calls refreshComplete on it.
        mPtrWzFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });
        refresh();

    }

    @Override
    protected void refresh() {
        getPresenter().getOrder(mId);
    }

    @Override
    public void onSuccess(Order order) {
        // Ends the pull-to-refresh animation whether the load came from a pull or from
        // onCreateExecute.
        mPtrWzFrameLayout.refreshComplete();
        TextView textViewNum = getViewFinder().find(R.id.orderItem_tv_orderNum);
        ImageView imageView = getViewFinder().find(R.id.orderItem_iv_content);
        TextView textViewName = getViewFinder().find(R.id.orderItem_tv_name);
        TextView textViewDesc = getViewFinder().find(R.id.orderItem_tv_desc);
        TextView textViewPrice = getViewFinder().find(R.id.orderItem_tv_price);
        TextView textViewOrderStatus = getViewFinder().find(R.id.orderDetail_tv_status);
        TextView textViewExpressNumber = getViewFinder().find(R.id.orderDetail_tv_expressNumber);
        TextView textViewExpressName = getViewFinder().find(R.id.orderDetail_tv_expressName);
        TextView textViewCounts = getViewFinder().find(R.id.orderDetail_tv_counts);
        TextView textViewCancelOrder = getViewFinder().find(R.id.orderDetail_tv_cancelOrder);

        // The product id stored here is the one the product row click uses later.
        ImageLoader.getInstance().displayImage(order.getProduct().getImage_url(), imageView, Options.sImageOptions);
        mProductId = order.getProduct().getId();
        textViewName.setText(order.getProduct().getName());
        textViewDesc.setText(order.getProduct().getShort_desc());
        textViewPrice.setText(order.getPayment());
        textViewNum.setText(App.getInstance().getResources().getString(R.string.order_num, order.getOrder_no()));
        textViewOrderStatus.setText(App.getInstance().getResources().getString(R.string.order_status, order.getOrder_status_desc()));
        // The courier name and tracking number rows, with their divider lines, are made visible
        // only when the field is non-empty; this method never hides them again.
        if (!TextUtils.isEmpty(order.getExpress_name())) {
            textViewExpressName.setVisibility(View.VISIBLE);
            findViewById(R.id.orderDetail_expressNameLine).setVisibility(View.VISIBLE);
            textViewExpressName.setText(getString(R.string.express_name, order.getExpress_name()));
        }

        if (!TextUtils.isEmpty(order.getTracking_num())) {
            textViewExpressNumber.setVisibility(View.VISIBLE);
            findViewById(R.id.orderDetail_expressNumberLine).setVisibility(View.VISIBLE);
            textViewExpressNumber.setText(getString(R.string.express_number, order.getTracking_num()));
        }

        textViewCounts.setText(getString(R.string.buy_number, order.getBuy_amount()));

        // Status 1 is the only value that shows the payment-choice block and the cancel button;
        // every other value hides both. Each load with status 1 resets the choice so that aliPay
        // is selected and wxPay is not.
        if (order.getOrder_status() == 1) {
            getViewFinder().find(R.id.orderDetail_ll_notPayed).setVisibility(View.VISIBLE);
            mTextViewAliPay = getViewFinder().find(R.id.orderDetail_tv_aliPay);
            mTextViewWxPay = getViewFinder().find(R.id.orderDetail_tv_wxPay);
            mTextViewAliPay.setSelected(true);
            mTextViewWxPay.setSelected(false);
            textViewCancelOrder.setVisibility(View.VISIBLE);
        } else {
            textViewCancelOrder.setVisibility(View.GONE);
            getViewFinder().find(R.id.orderDetail_ll_notPayed).setVisibility(View.GONE);
        }

        setLoadingStatus(Status.SUCCESS);
    }

    @Override
    public void toPay(String charge) {
        // The payment screen is addressed by an explicit component built from this app's own
        // package name, so it must exist in the wxapi subpackage. The charge string from the
        // presenter goes in as an extra, and the reply comes back in onActivityResult under
        // request code 39319.
        Intent intent = new Intent();
        String packageName = getPackageName();
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        startActivityForResult(intent, 39319);
    }

    @Override
    public void cancelSuccess() {
        // The position is returned with RESULT_OK only when a list position was passed in, which
        // lets the list screen remove that row; otherwise the screen just closes.
        if (mPosition != -1) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("position",mPosition));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the payment request is handled, and its pay_result extra is
        // compared with "success".
        if (resultCode == Activity.RESULT_OK && requestCode == 39319) {
            String result = data.getExtras().getString("pay_result");
            if (result.equals("success")) {
                // Reloading the order after a successful payment lets onSuccess redraw its status
                // and the payment block.
                refresh();
            } else {
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
                // Any other result is logged and shown as a toast made of the error and extra
                // messages joined by a comma.
                DebugLog.d(result + " , " + errorMsg + " , " + extraMsg);
                ToastUtil.showMsg(errorMsg + "," + extraMsg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.orderDetail_tv_cancelOrder:
                // Cancelling asks for confirmation first. Only the confirm callback sends
                // cancelOrder, and the presenter answers through cancelSuccess.
                new DialogForConfirm(this)
                        .setConfirm(R.string.confirm)
                        .setHint(R.string.cancel_order_hint).setOnConfirm(new DialogForConfirm.OnConfirmClick() {
                    @Override
                    public void confirm() {
                        getPresenter().cancelOrder(mId);
                    }
                }).show();
                break;
            case R.id.orderItem_ll_content:
                startActivity(new Intent(this, ProductActivity.class).putExtra("product_id", mProductId));
                break;
            case R.id.orderDetail_tv_pay:
                // The channel sent is "alipay" when the aliPay view is selected and "wx"
                // otherwise; the presenter's reply arrives in toPay.
                getPresenter().getCharges(mId, mTextViewAliPay.isSelected() ? "alipay" : "wx");
                break;
            case R.id.orderDetail_tv_wxPay:
                // The two channel views work as a pair, so selecting one always deselects the
                // other.
                mTextViewAliPay.setSelected(false);
                mTextViewWxPay.setSelected(true);
                break;
            case R.id.orderDetail_tv_aliPay:
                mTextViewAliPay.setSelected(true);
                mTextViewWxPay.setSelected(false);
                break;
            default:
                break;
        }
    }
}
