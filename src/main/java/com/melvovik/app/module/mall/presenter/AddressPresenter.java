/*
 * Backs the address screens by validating form input, calling the mall address service to create,
 * list, update or remove addresses, and reporting back to an INormalView. Create, update and
 * remove report success with a null payload, so the view only learns that the call worked. Listing
 * passes the results list. Create and update open a progress dialog before the request and close
 * it in onFinished. Every network failure sets the view's loading status to FAILED.
 */
package com.melvovik.app.module.mall.presenter;

import android.text.TextUtils;

import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.base.view.INormalView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Address;
import com.melvovik.app.network.model.response.ResponseList;
import com.melvovik.app.utils.ToastUtil;

public class AddressPresenter extends SimplePresenter {
  private INormalView mINormalView;

  public AddressPresenter(INormalView iNormalView) {
    mINormalView = iNormalView;
  }

  @Override public void onUIResume() {
    super.onUIResume();
    // Each time the UI resumes, the list is reloaded from offset 0.
    getAddress(0);
  }

  public void saveAddress(String name, String phone, String city, String address) {
    // The checks run in order and stop at the first empty field, showing one toast and sending
    // nothing. For example, an empty phone together with an empty city shows only the phone
    // message.
    if (TextUtils.isEmpty(name)) {
      ToastUtil.showMsg(R.string.receive_name);
    } else if (TextUtils.isEmpty(phone)) {
      ToastUtil.showMsg(R.string.receive_phone);
    } else if (TextUtils.isEmpty(city)) {
      ToastUtil.showMsg(R.string.receive_city);
    } else if (TextUtils.isEmpty(address)) {
      ToastUtil.showMsg(R.string.receive_address);
    } else {
      mINormalView.showDialogProgress();
      RestClient.getIMallAddressService()
          .createAddress(name, phone, city, address, new CallbackAdapter<BaseResponse>() {
            @Override public void onSuccess(BaseResponse response) {
              mINormalView.onSuccess(null);
            }

            @Override public void onFailure(NetworkError error) {
              mINormalView.setLoadingStatus(Status.FAILED);
            }

            // Closes the dialog that was opened just before the request.
            @Override public void onFinished() {
              mINormalView.dismissDialogProgress();
            }
          });
    }
  }

  /**
   * The offset is passed straight to the service for paging; onUIResume only ever requests offset
   * 0.
   */
  public void getAddress(int offset) {
    RestClient.getIMallAddressService()
        .getAddresses(offset, new CallbackAdapter<BaseResponse<ResponseList<Address>>>() {
          @Override public void onSuccess(BaseResponse<ResponseList<Address>> response) {
            mINormalView.onSuccess(response.getData().getResults());
          }

          @Override public void onFailure(NetworkError error) {
            mINormalView.setLoadingStatus(Status.FAILED);
          }
        });
  }

  public void removeAddress(int id) {
    RestClient.getIMallAddressService().removeAddress(id, new CallbackAdapter<BaseResponse>() {
      @Override public void onSuccess(BaseResponse response) {
        mINormalView.onSuccess(null);
      }

      @Override public void onFailure(NetworkError error) {
        mINormalView.setLoadingStatus(Status.FAILED);
      }
    });
  }

  public void updateAddress(int id, String name, String phone, String city, String detailAddress, int isDefault) {
    // Unlike saveAddress, this method does not check the city, so an empty city goes to the
    // service as given. isDefault is sent as an int.
    if (TextUtils.isEmpty(name)) {
      ToastUtil.showMsg(R.string.receive_name);
    } else if (TextUtils.isEmpty(phone)) {
      ToastUtil.showMsg(R.string.receive_phone);
    } else if (TextUtils.isEmpty(detailAddress)) {
      ToastUtil.showMsg(R.string.receive_address);
    } else {
      mINormalView.showDialogProgress();
      RestClient.getIMallAddressService()
          .updateAddress(id, name, phone, city, detailAddress, isDefault, new CallbackAdapter<BaseResponse>() {
            @Override public void onSuccess(BaseResponse response) {
              mINormalView.onSuccess(null);
            }

            @Override public void onFailure(NetworkError error) {
              mINormalView.setLoadingStatus(Status.FAILED);
            }

            @Override public void onFinished() {
              mINormalView.dismissDialogProgress();
            }
          });
    }
  }

}
