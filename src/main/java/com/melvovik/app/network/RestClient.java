/*
 * Builds one shared Retrofit RestAdapter on first use and hands out cached service proxies created
 * from it. Every request passes through an interceptor that adds auth and device headers read at
 * send time. It also passes through an error handler that logs HTTP and network failures before
 * passing the error on. Each getter creates its service from the current adapter on first call and
 * keeps it in a static field. clearCachedService drops the adapter and some of those fields so
 * that later calls rebuild them.
 */
package com.melvovik.app.network;

import com.calbedor.library.utils.AppVersionUtils;
import com.calbedor.library.utils.DebugLog;
import com.calbedor.library.utils.DeviceUtils;
import com.melvovik.app.app.App;
import com.melvovik.app.network.service.ICitiesService;
import com.melvovik.app.network.service.IHistoryService;
import com.melvovik.app.network.service.IKnowledgeService;
import com.melvovik.app.network.service.IMallAddressService;
import com.melvovik.app.network.service.IMallOrderService;
import com.melvovik.app.network.service.IMallProductService;
import com.melvovik.app.network.service.IMomentsService;
import com.melvovik.app.network.service.IUploadService;
import com.melvovik.app.network.service.IUserService;
import com.melvovik.app.utils.SharePre;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class RestClient {
    private static final String URL_BASE_RELEASE = "https://app.facemask.example";
    private static final String URL_BASE_DEBUG = "";
    private static boolean isDebug = false;
    /**
     * With isDebug false, the endpoint is the wz.server system property when it is set, and the
     * release address otherwise. As a static final, it is fixed when the class loads, so setting
     * the property later has no effect.
     */
    public static final String URL_BASE = isDebug ? URL_BASE_DEBUG : System.getProperty("wz.server", URL_BASE_RELEASE);

    /**
     * Built on first use by getRestAdapter and reset by clearCachedService.
     */
    private static RestAdapter sRestAdapter = null;
    /**
     * Each service field starts empty and is filled by its getter on first call; the cached proxy
     * stays bound to the adapter it was created from.
     */
    private static IUserService sIUserService = null;

    private static IUploadService sIUploadService = null;

    private static ICitiesService sICitiesService = null;

    private static IKnowledgeService sIKnowledgeService = null;

    private static IMomentsService sIMomentsService = null;

    private static IHistoryService sIHistoryService = null;

    private static IMallProductService sIMallProductService = null;

    private static IMallAddressService sIMallAddressService;

    private static IMallOrderService sIMallOrderService;


    /**
     * No converter is set, so Retrofit 1 uses its default Gson conversion to turn response bodies
     * into the model classes.
     */
    private static RestAdapter getRestAdapter() {
        if (sRestAdapter == null) {
            sRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(URL_BASE)
                    .setErrorHandler(new RestClient().new MyErrorHandler())
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // 设置header
                            // 放置token
                            if (SharePre.getInstance().getBoolean("is_login")) {
                                request.addHeader("Authorization",
                                        "Token " + SharePre.getInstance().getString("user_token"));
                            }
                            // 放置device_id
                            request.addHeader("device_id", DeviceUtils.getDeviceId(App.getInstance().getContext()));
                            // 放置platform
                            request.addHeader("platform", "android");
                            // 放置版本名称
                            request.addHeader("version_name",
                                    AppVersionUtils.getVersionName(App.getInstance().getContext()));
                            // 放置版本号
                            request.addHeader("version_code", String.valueOf(
                                    AppVersionUtils.getVersionCode(App.getInstance().getContext())));
                            // 放置os_version
                            request.addHeader("os_version", DeviceUtils.getOSVersion());
                            // 放置model
                            request.addHeader("model", DeviceUtils.getDeviceModel());
                            // 放置channel
                            request.addHeader("channel", "benzhan");

                        }
                    })
                    .build();
        }
        return sRestAdapter;
    }

    /**
     * On the first call this creates the proxy from the adapter; later calls return the same proxy
     * until clearCachedService resets this field. The other getters follow the same pattern.
     */
    public static IUserService getIUserService() {
        if (sIUserService == null) {
            sIUserService = createService(IUserService.class);
        }
        return sIUserService;
    }

    public static ICitiesService getICitiesService() {
        if (sICitiesService == null) {
            sICitiesService = createService(ICitiesService.class);
        }
        return sICitiesService;
    }

    public static IUploadService getIUploadService() {
        if (sIUploadService == null) {
            sIUploadService = createService(IUploadService.class);
        }
        return sIUploadService;
    }

    public static IKnowledgeService getIKnowledgeService() {
        if (sIKnowledgeService == null) {
            sIKnowledgeService = createService(IKnowledgeService.class);
        }
        return sIKnowledgeService;
    }

    public static IMomentsService getIMomentsService() {
        if (sIMomentsService == null) {
            sIMomentsService = createService(IMomentsService.class);
        }
        return sIMomentsService;
    }


    public static IHistoryService getIHistoryService() {

        if (sIHistoryService == null) {
            sIHistoryService = createService(IHistoryService.class);
        }
        return sIHistoryService;
    }

    public static IMallProductService getIMallProductService() {
        if (sIMallProductService == null) {
            sIMallProductService = createService(IMallProductService.class);
        }

        return sIMallProductService;
    }

    public static IMallAddressService getIMallAddressService() {
        if (sIMallAddressService == null) {
            sIMallAddressService = createService(IMallAddressService.class);
        }
        return sIMallAddressService;
    }

    public static IMallOrderService getIMallOrderService() {
        if (sIMallOrderService == null) {
            sIMallOrderService = createService(IMallOrderService.class);
        }
        return sIMallOrderService;
    }


    /**
     * Resets the adapter and the user, upload and cities services. The knowledge, moments, history
     * and mall services keep proxies built on the previous adapter.
     */
    public static void clearCachedService() {
        sRestAdapter = null;
        sIUserService = null;
        sIUploadService = null;
        sICitiesService = null;
    }

    /**
     * Creates a new proxy on each call without caching it, building the adapter first if needed;
     * the getters above store the result.
     */
    public static <T> T createService(Class<T> serviceClazz) {
        return getRestAdapter().create(serviceClazz);
    }

    /**
     * Logs HTTP and network failures and returns the same error, so Retrofit passes it unchanged
     * to the callback's failure method.
     */
    class MyErrorHandler implements ErrorHandler {

        @Override
        public Throwable handleError(RetrofitError cause) {
            switch (cause.getKind()) {
                case HTTP:
                    DebugLog.d("HTTP请求错误");
                    break;
                case NETWORK:
                    DebugLog.d("网络错误");
                    break;
                case CONVERSION:
                    break;
                case UNEXPECTED:
                    break;
                default:
                    break;
            }
            return cause;
        }
    }
}
