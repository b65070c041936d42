/*
 * Application entry point that, on process start, keeps the application context in a static field
 * and creates the SQLite database. It then binds to BleService and sets up push notifications,
 * analytics and the image loader. App.getContext() reads that static field, so other code depends
 * on onCreate having run. The BLE handle is filled in later by serviceConnection, once the bind
 * completes, so getBle() returns null until then.
 */
package com.melvovik.app.app;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.melvovik.app.R;
import com.melvovik.app.db.UserDBHelper;
import com.umeng.analytics.MobclickAgent;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.IBle;

public class WzApplication extends Application {
	private static Context sContext = null;
	private IBle mBle;
	private BleService mService;
	
	public IBle getBle(){
		return mBle;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set only once; any later call keeps the first value.
		if (null == sContext) {
			sContext = this.getApplicationContext();
		}
		// create SQLite db
		new UserDBHelper(sContext).getWritableDatabase();

		Intent bindIntent = new Intent(this, BleService.class);
		// BIND_AUTO_CREATE starts the service if it isn't running. The binder arrives later in
		// serviceConnection, not on this line.
		bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		// 极光推送
		JPushInterface.init(this);
		JPushInterface.setDebugMode(true);
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				this);
		builder.statusBarDrawable = R.drawable.ic_launcher;
		// Notifications built with this builder use the default sound, vibration and lights, with
		// the launcher icon in the status bar.
		builder.notificationDefaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		// Registers the builder under builder id 3, the id a push must name to get this style.
		JPushInterface
				.setPushNotificationBuilder(
						3,
						builder);

		// 友盟统计
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
		initImageLoader(this);
	}

	public void initImageLoader(Context context) {
		ImageLoaderConfiguration config;
		// With a cache directory, images go to an unlimited disk cache whose file names are MD5
		// hashes. Otherwise the default disk cache is used, capped at 100 files. Both setups keep
		// one size per image in memory, serve the newest requests first and use 5 threads.
		if (StorageUtils.getCacheDirectory(context) != null) {
			config = new ImageLoaderConfiguration.Builder(context)
					.denyCacheImageMultipleSizesInMemory()
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.diskCache(
							new UnlimitedDiskCache(StorageUtils
									.getCacheDirectory(context), null,
									new Md5FileNameGenerator())).threadPoolSize(5)

					.build();
		} else {
			config = new ImageLoaderConfiguration.Builder(context)
					.denyCacheImageMultipleSizesInMemory().diskCacheFileCount(100)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.threadPoolSize(5)
					.build();
		}
		ImageLoader.getInstance().init(config);
	}

	static Context getContext() {
		return sContext;
	}
	
	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This cast holds only for the local binder returned by BleService.
			mService = ((BleService.LocalBinder) service).getService();
			mBle = mService.getBle();

			// If Bluetooth is off, asks the user to turn it on. NEW_TASK is needed because an
			// activity is started from a non-activity context.
			if (null != mBle && !mBle.adapterEnabled()) {
				startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the service reference is dropped here; mBle keeps its last value.
			mService = null;
		}
	};
}
