// Stands in for the facial-mask BLE device (the 美容仪, named KD… or XB…). It plays the mask through Robolectric's Bluetooth
// shadows: it shows up in the LE scans running now, answers a GATT connection with its type text (0x2a25) and its counts
// (0x1525: four BCD bytes, lowest first: total low, total high, current low, current high), counts a use on each LIGHT written
// to 0x1525 and starts its course over (current 0) on RESET.
package com.melvovik.mask;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class MaskDevice {
	private static final UUID INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	private static final UUID TYPE = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
	private static final UUID MASK_SERVICE = UUID.fromString("00001523-1212-efde-1523-785feabcd123");
	private static final UUID COUNT = UUID.fromString("00001525-1212-efde-1523-785feabcd123");
	private static final byte LIGHT = 0x01, RESET = (byte) 0xFF;

	private final BluetoothDevice mDevice;
	private final String mName;
	private int mCurrent, mTotal;

	/** A mask in reach, with uses in its current course and in all (total > 0). */
	public MaskDevice(String name, String address, int current, int total) {
		mName = name;
		mCurrent = current;
		mTotal = total;
		mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(mDevice).setName(name);
		shadowOf(mDevice).setGattConnectionInterceptor(this::connect);
	}

	/** Every LE scan running now finds the mask. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
			scan.onLeScan(mDevice, -50, new byte[0]);
	}

	public int getCurrent() {
		return mCurrent;
	}

	public int getTotal() {
		return mTotal;
	}

	/** The phone opened a GATT connection: offer the services, answer the connection, watch what is written. */
	private void connect(BluetoothGatt gatt) {
		final ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattService info = new BluetoothGattService(INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic type = new BluetoothGattCharacteristic(TYPE, BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ);
		type.setValue(mName);
		info.addCharacteristic(type);
		BluetoothGattService mask = new BluetoothGattService(MASK_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic count = new BluetoothGattCharacteristic(COUNT,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		count.setValue(counts());
		mask.addCharacteristic(count);
		shadow.addDiscoverableService(info);
		shadow.addDiscoverableService(mask);
		final BluetoothGattCallback app = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicRead(g, c, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				byte[] command = shadow.getLatestWrittenBytes();
				if (command.length == 1 && command[0] == LIGHT) {
					mCurrent++;
					mTotal++;
				} else if (command.length == 1 && command[0] == RESET) {
					mCurrent = 0;
				}
				c.setValue(counts());
				app.onCharacteristicWrite(g, c, status);
			}
		});
		final String address = mDevice.getAddress();
		new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
	}

	private byte[] counts() {
		return new byte[] { bcd(mTotal % 100), bcd(mTotal / 100), bcd(mCurrent % 100), bcd(mCurrent / 100) };
	}

	/** Two decimal digits in one byte, so that the byte printed in hex reads as the number. */
	private static byte bcd(int n) {
		return (byte) (n / 10 << 4 | n % 10);
	}
}
