/*
 * Settings screen for LED Bluetooth devices: it scans for devices, lists them, connects one when
 * its row is tapped, and offers reset, pair-code, disconnect and web-page actions. BleManager
 * events arrive through bleCallbackHelper, which fills the list adapter, keeps the
 * DeviceConnectedBus registry in step and decodes status frames into SjtyApplication.syncInfo. The
 * saved device MAC in SharedPreferencesHelper links the connect, disconnect, reset, pair-code and
 * timeout paths, since each of them looks the device up in the bus by that MAC. A tap schedules a
 * connect 200 ms later plus an 8-second timeout message; a successful connection cancels that
 * timeout. onResume registers the callback and starts a scan, and onDestroy unregisters it.
 */
package com.vellenia.mirageled.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.context.activity.WebviewSimpleActivity;
import com.vellenia.mirageled.R;
import com.vellenia.mirageled.SjtyApplication;
import com.vellenia.mirageled.adapter.DeviceListAdapter;
import com.vellenia.mirageled.bean.BleDevice;
import com.vellenia.mirageled.ble.SjtyDevice;
import com.vellenia.mirageled.utils.SharedPreferencesHelper;
import com.vellenia.mirageled.widget.LoadingDialog;

public class SettingsActivity extends Activity {

	private DeviceListAdapter adapter;
	/**
	 * Receives scan, connect, notify, disconnect and error events from BleManager. It is
	 * registered in onResume and by the scan and refresh clicks, and unregistered in onDestroy. It
	 * reads the adapter, mDialog and handler fields, so those must exist before any event arrives.
	 */
	private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper(){

		@Override
		public void scanDeviceCallBack(BluetoothDevice device) {
			super.scanDeviceCallBack(device);
			// Each device found by the scan is listed with status 0, which is the only status that
			// lets a tap start a connection.
			BleDevice bleDevice = new BleDevice();
			bleDevice.setMac(device.getAddress());
			bleDevice.setName(device.getName());
			bleDevice.setStatus(0);
			adapter.addDevice(bleDevice);
		}

		@Override
		public void connectedSuccessCallBack(BluetoothGatt gatt) {
			super.connectedSuccessCallBack(gatt);
			// Cancels the 8-second timeout set by the row tap; otherwise the handler would
			// disconnect and unregister this device after it had already connected.
			handler.removeMessages(1);
			final SjtyDevice sjtyDevice = new SjtyDevice(getApplicationContext(), gatt);
			// Once the bus holds a device, its size is non-zero, so row taps are ignored and the
			// scan and refresh handlers re-add this device as a connected row.
			DeviceConnectedBus.getInstance(getApplicationContext()).addDevice(sjtyDevice);
			sjtyDevice.setNotification(true);
			// The saved MAC is the key that the disconnect, reset, pair-code and timeout paths use
			// to find this device in the bus.
			SharedPreferencesHelper.saveDeviceMac(getApplicationContext(), gatt.getDevice().getAddress());
			// getAllStatus is only called after the device reports that notification setup
			// finished, so the status request goes out once notifications are on.
			sjtyDevice.setNotificationFilsh(new NotificationFilsh(){

				@Override
				public void notificationFilsh(String result) {
					if(sjtyDevice != null){
						sjtyDevice.getAllStatus(null); 
					}
				}
				
			});
			// The adapter and dialog updates are wrapped so that an exception from them is printed
			// and does not escape the callback; if one is thrown, the later steps, including
			// dismissing the loading dialog, are skipped.
			try{
				BleDevice bleDevice = new BleDevice();
				bleDevice.setMac(gatt.getDevice().getAddress());
				bleDevice.setName(gatt.getDevice().getName());
				bleDevice.setStatus(0);
				adapter.addDevice(bleDevice);
				if(adapter != null){
					// The row is added first and then switched to status 1, so the connected
					// device shows as connected even if the scan never listed it.
					adapter.setConnectStatus(gatt.getDevice().getAddress(), 1);
				}
				if(mDialog != null){
					mDialog.dismiss();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		
		
		@Override
		public void nofifyValueCallBack(String characteristicUUID, BluetoothGatt gatt, byte[] valueReturn) {
			super.nofifyValueCallBack(characteristicUUID, gatt, valueReturn);
			// Only notifications that hex-encode to exactly 38 characters (19 bytes) and begin
			// with AAFB13 are decoded; all others are ignored.
			String resultNotify = StringHexUtils.Bytes2HexString(valueReturn);
			// Status frame: each field is one hex-encoded byte
			if(resultNotify.startsWith("AAFB13") && resultNotify.length() == 38){
				// Hex characters 2n to 2n+2 hold byte n, so red is byte 4 and on_off is byte 17;
				// byte 3 and the final byte 18 are not read.
				String red = resultNotify.substring(8, 10);
				String green = resultNotify.substring(10, 12);
				String blue = resultNotify.substring(12, 14);
				String redTow = resultNotify.substring(14, 16);
				String greenTow = resultNotify.substring(16, 18);
				String blueTow = resultNotify.substring(18, 20);
				String redThree = resultNotify.substring(20, 22);
				String greenThree = resultNotify.substring(22, 24);
				String blueThree = resultNotify.substring(24, 26);
				String mode = resultNotify.substring(26, 28);
				String lightness = resultNotify.substring(28, 30);
				String tailing = resultNotify.substring(30, 32);
				String speed = resultNotify.substring(32, 34);
				String on_off = resultNotify.substring(34, 36);
				int red_int = StringHexUtils.sixteenStr2Ten(red);
				int green_int  = StringHexUtils.sixteenStr2Ten(green);
				int blue_int = StringHexUtils.sixteenStr2Ten(blue);
				StringHexUtils.sixteenStr2Ten(redTow);
				StringHexUtils.sixteenStr2Ten(greenTow);
				StringHexUtils.sixteenStr2Ten(blueTow);
				StringHexUtils.sixteenStr2Ten(redThree);
				StringHexUtils.sixteenStr2Ten(redThree);
				StringHexUtils.sixteenStr2Ten(redThree);
				int lightness_int =StringHexUtils.sixteenStr2Ten(lightness);
				int mode_int= StringHexUtils.sixteenStr2Ten(mode);
				StringHexUtils.sixteenStr2Ten(tailing);
				int speed_int = StringHexUtils.sixteenStr2Ten(speed);
				int on_off_int = StringHexUtils.sixteenStr2Ten(on_off);
				// Only the first colour, brightness, mode, speed and switch state are stored in
				// the shared syncInfo; the second and third colours and the tailing value are used
				// only for the preset lookup below.
				SjtyApplication.syncInfo.setSpeed(speed_int);
				SjtyApplication.syncInfo.setBrightness(lightness_int);
				SjtyApplication.syncInfo.setMode(mode_int);
				SjtyApplication.syncInfo.setSwitchStatus(on_off_int);
				SjtyApplication.syncInfo.setR(red_int);
				SjtyApplication.syncInfo.setG(green_int);
				SjtyApplication.syncInfo.setB(blue_int);
				// A reported mode of 0 keeps the 0 already stored. Modes 1 to 8 are stored again
				// unchanged. Modes 9 and above are replaced by a preset index.
				if(mode_int != 0){
					String[] modes = getResources().getStringArray(R.array.color_mode_common);
					if(mode_int >= 9){
						// Map the reported colours back to the index of the matching preset command
						String checkModel = "F60E" + red + green  + blue + redTow  + greenTow + blueTow + redThree + greenThree + blueThree + tailing;
						// If no preset matches, the mode becomes 0. If several entries match, the
						// break keeps the first index found.
						mode_int = 0;
						for(int i = 0;i < modes.length; i++){
							if(modes[i].equalsIgnoreCase(checkModel)){
								mode_int = i;
								break;
							}
						}
					}
					// This call overwrites the raw mode stored a few lines above with the adjusted
					// value.
					SjtyApplication.syncInfo.setMode(mode_int);
				}
				
			}
		}

		@Override
		public void disConnectedCallBack(BluetoothGatt gatt) {
			super.disConnectedCallBack(gatt);
			// Clears the whole registry, not only this gatt's device, so row taps are allowed
			// again; the row is then removed by its MAC.
			DeviceConnectedBus.getInstance(SettingsActivity.this).removeAllDevice();
			try{
				if(adapter != null){
					adapter.delDevice(gatt.getDevice().getAddress());
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(BluetoothGatt gatt) {
			super.onError(gatt);
			// A connection error clears the registry and dismisses the loading dialog, so the
			// screen returns to a state where a row can be tapped.
			DeviceConnectedBus.getInstance(SettingsActivity.this).removeAllDevice();
			if(mDialog != null){
				mDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), getString(R.string.connect_failed), Toast.LENGTH_LONG).show();
		}
		
	};
	private ListView deviceListView;
	private RelativeLayout resetView;
	private RelativeLayout privacyView;
	private RelativeLayout userAgarmentView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		Button backBt = findViewById(R.id.backBt);
		backBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		resetView = findViewById(R.id.resetView);
		resetView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				resetDevice();
			}
		});
		
		RelativeLayout pariCodeView = findViewById(R.id.pariCodeView);
		pariCodeView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setPairCode();
			}
		});
		
		Button refreshBt = this.findViewById(R.id.refreshBt);
		// The refresh button is hidden, so its listener runs only if the button is made visible
		// again.
		refreshBt.setVisibility(View.GONE);
		refreshBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String deviceMac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
				int device_number = DeviceConnectedBus.getInstance(getApplicationContext()).getSize();
				if(deviceMac != null && !deviceMac.equalsIgnoreCase("") && device_number != 0){
					BleDevice connectedDevice = new BleDevice();
					connectedDevice.setMac(deviceMac);
					connectedDevice.setName("YLK");
					connectedDevice.setStatus(1);
					adapter.addDevice(connectedDevice);
				}
				adapter.clearData();
				BleManager bleManager = BleManager.getInstance(getApplicationContext());
				bleManager.registerCallback(bleCallbackHelper);
				bleManager.scanDevice(new String[]{"YLk","YL"});
			}
		});
		
		RelativeLayout scanView = this.findViewById(R.id.scanView);
		scanView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The list is cleared before the connected device is re-added. That row is named
				// with fixed text because only the MAC is saved, and its status 1 keeps taps on it
				// from reconnecting.
				adapter.clearData();
				String deviceMac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
				int device_number = DeviceConnectedBus.getInstance(getApplicationContext()).getSize();
				if(deviceMac != null && !deviceMac.equalsIgnoreCase("") && device_number != 0){
					BleDevice connectedDevice = new BleDevice();
					connectedDevice.setMac(deviceMac);
					connectedDevice.setName("YLK");
					connectedDevice.setStatus(1);
					adapter.addDevice(connectedDevice);
				}
				BleManager bleManager = BleManager.getInstance(getApplicationContext());
				bleManager.registerCallback(bleCallbackHelper);
				bleManager.scanDevice(new String[]{"YLK","YL"});
			}
		});
		RelativeLayout disconnectView = this.findViewById(R.id.disconnectView);
		disconnectView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Disconnects the device under the saved MAC if the bus has it, then empties the
				// bus and saves a blank MAC. The blank MAC fails the non-empty checks, so no
				// connected row is re-added on the next scan or on create.
				String deviceMac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
				SjtyDevice sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(deviceMac);
				if(sjtyDevice != null){
					sjtyDevice.disConnectDevice(null);
				}
				DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
				SharedPreferencesHelper.saveDeviceMac(getApplicationContext(), "");
			}
			
		});
		// The loading dialog is created before the list is filled; callbacks still check it for
		// null before showing or dismissing it.
		mDialog = new LoadingDialog(this);
		deviceListView = this.findViewById(R.id.deviceListView);
		adapter = new DeviceListAdapter(getApplicationContext());
		deviceListView.setAdapter(adapter);
		// When the screen opens while a device is still in the bus, that device appears at once as
		// a connected row, before any scan result.
		String deviceMac = SharedPreferencesHelper.getDeviceMac(this);
		int device_number = DeviceConnectedBus.getInstance(this).getSize();
		if(deviceMac != null && !deviceMac.equalsIgnoreCase("") && device_number != 0){
			BleDevice connectedDevice = new BleDevice();
			connectedDevice.setMac(deviceMac);
			connectedDevice.setName("YLK");
			connectedDevice.setStatus(1);
			adapter.addDevice(connectedDevice);
		}
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While any device is registered, every tap is ignored, so the user has to
				// disconnect before connecting another device.
				int size = DeviceConnectedBus.getInstance(getApplicationContext()).getSize();
				if(size > 0){
					return;
				}
				final BleDevice bleDevice = adapter.getBleDevice(position);
				// Only rows with status 0 start a connection; a null row or a connected row does
				// nothing.
				if(bleDevice != null && bleDevice.getStatus() == 0){
					String deviceMac = SharedPreferencesHelper.getDeviceMac(getApplication());
					SjtyDevice sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(deviceMac);
					if(sjtyDevice != null){
						sjtyDevice.disConnectDevice(null);
					}
					// The bus is cleared and the connect runs 200 ms later on this activity's
					// handler; onDestroy drops the pending runnable if the screen closes first.
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
							BleManager bleManager = BleManager.getInstance(getApplicationContext());
							// After the connect call, message 1 is queued for 8000 ms.
							// connectedSuccessCallBack removes it; if it is still pending when it
							// fires, the handler treats the connect as timed out.
							bleManager.connectDevice(bleDevice.getMac());
							if(mDialog != null){
								mDialog.show();
							}
							// Connection timeout
							SettingsActivity.this.handler.sendEmptyMessageDelayed(1, 8000);
						}
						
					}, 200);
				}
			}
			
		});
		
		privacyView = findViewById(R.id.privacyView);
		privacyView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Both web entries open WebviewSimpleActivity; they differ only in the page code
				// passed, 2 here and 1 for the user agreement.
				WebviewSimpleActivity.goWebAvtivity(SettingsActivity.this, 2, WebviewSimpleActivity.class);
			}
			
		});
		
		userAgarmentView = findViewById(R.id.userAgarmentView);
		userAgarmentView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				WebviewSimpleActivity.goWebAvtivity(SettingsActivity.this, 1, WebviewSimpleActivity.class);
			}
			
		});
	}

	/**
	 * Reset starts only from the confirm dialog; the device command is sent from that dialog's
	 * confirm button.
	 */
	private void resetDevice(){
		resetDialog();
	}
	
	/**
	 * Builds the pair code from the saved MAC by dropping the colons and then the last two hex
	 * characters; for example AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and then AABBCCDDEE. If there
	 * is no usable MAC or no registered device, the disconnected dialog is shown instead.
	 */
	private void setPairCode(){
		String deviceMac = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
		SjtyDevice sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(SjtyApplication.getInstance().getApplicationContext()).getDevice(deviceMac);
		if(deviceMac != null && deviceMac.length() >= 2){
			String newDeviceMac = deviceMac.replace(":", "");
			String paircode = newDeviceMac.substring(0, newDeviceMac.length() - 2);
			if(sjtyDevice == null){
				deviceDisconnectDialog();
			}else{
				sjtyDevice.setPairCode(null, paircode);
				pariCodeDialog();
			}
		}else{
			deviceDisconnectDialog();
		}
	}
	
	/**
	 * Each of the three dialogs is created once and reused, but its layout is inflated again on
	 * every call, so the button listeners are bound to the fresh views. A call while the dialog is
	 * showing returns at once.
	 */
	Dialog resetDialog;
	public void resetDialog(){
		if(resetDialog != null && resetDialog.isShowing()){
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.reset_dialog, null);
		RelativeLayout dialogView = view.findViewById(R.id.dialog_view);
		if(resetDialog == null){
			resetDialog = new Dialog(this, R.style.loading_dialog);
		}
		resetDialog.setCancelable(false);
		resetDialog.setCanceledOnTouchOutside(true);
		resetDialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		resetDialog.show();
		Button cancelBt = view.findViewById(R.id.cancelBt);
		cancelBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				resetDialog.dismiss();
			}
			
		});
		Button sureBt = view.findViewById(R.id.sureBt);
		sureBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String deviceMac = SharedPreferencesHelper.getDeviceMac(SjtyApplication.getInstance().getApplicationContext());
				SjtyDevice sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(SjtyApplication.getInstance().getApplicationContext()).getDevice(deviceMac);
				// If no device is registered, the confirm dialog stays open and the disconnected
				// dialog opens over it. It closes only after a successful reset.
				if(sjtyDevice == null){
					deviceDisconnectDialog();
				}else{
					sjtyDevice.setDefalutStatus(null);
					Toast.makeText(getApplicationContext(), getString(R.string.operation_success), Toast.LENGTH_LONG).show();
					resetDialog.dismiss();
				}
			}
			
		});
	}
	
	Dialog disconnectDialog;
	/**
	 * Shown when an action needs a connected device but none is registered under the saved MAC.
	 */
	public void deviceDisconnectDialog(){
		if(disconnectDialog != null && disconnectDialog.isShowing()){
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.device_disconnect_dialog, null);
		RelativeLayout dialogView = view.findViewById(R.id.dialog_view);
		if(disconnectDialog == null){
			disconnectDialog = new Dialog(this, R.style.loading_dialog);
		}
		disconnectDialog.setCancelable(false);
		disconnectDialog.setCanceledOnTouchOutside(true);
		disconnectDialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		disconnectDialog.show();
		Button closeBt = view.findViewById(R.id.closeBt);
		closeBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				disconnectDialog.dismiss();
			}
			
		});
	}
	
	Dialog pariCodeTipsDialog;
	/**
	 * Confirms that a pair code was sent; setPairCode shows it only after the device call.
	 */
	public void pariCodeDialog(){
		if(pariCodeTipsDialog != null && pariCodeTipsDialog.isShowing()){
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.paricode_tips_dialog, null);
		RelativeLayout dialogView = view.findViewById(R.id.dialog_view);
		if(pariCodeTipsDialog == null){
			pariCodeTipsDialog = new Dialog(this, R.style.loading_dialog);
		}
		pariCodeTipsDialog.setCancelable(false);
		pariCodeTipsDialog.setCanceledOnTouchOutside(true);
		pariCodeTipsDialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		pariCodeTipsDialog.show();
		Button closeBt = view.findViewById(R.id.closeBt);
		closeBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pariCodeTipsDialog.dismiss();
			}
			
		});
	}
	
	/**
	 * Loading indicator shown while a tapped device connects; the success, error and timeout paths
	 * dismiss it.
	 */
	private LoadingDialog mDialog;
    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread's looper. Message 1 is the connect timeout: it disconnects any device found
     * under the saved MAC, empties the registry and hides the loading dialog.
     */
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				String deviceMac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
				SjtyDevice sjtyDevice = (SjtyDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(deviceMac);
				if(sjtyDevice != null){
					sjtyDevice.disConnectDevice(null);
				}
				DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
				if(mDialog != null){
					mDialog.dismiss();
				}
			}
		}
    	
    };
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A tap's pending connect and its timeout are dropped with the screen.
		handler.removeCallbacksAndMessages(null);
        BleManager bleManager = BleManager.getInstance(getApplicationContext());
		// Unregistering stops BleManager events from reaching this destroyed activity's adapter
		// and dialogs.
		bleManager.unRegisterCallback(bleCallbackHelper);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume registers the callback again and restarts the name-filtered scan, so the
		// list refills whenever the screen returns to the front.
		BleManager bleManager = BleManager.getInstance(getApplicationContext());
		bleManager.registerCallback(bleCallbackHelper);
		bleManager.scanDevice(new String[]{"YLk","YL"});
	}
	
}
