/*
 * Lets the user pick a nearby BLE device by name and returns its address to the caller. onCreate
 * finds the views and calls init, which sets a CANCELED default result and starts the first scan
 * through startScanBL; on Android M and later, the scan waits for the location permission to be
 * granted. The scanner reports batches each second, and onBatchScanResults keeps devices whose
 * name contains the truebot_prefix string, adding each address once to the list that backs the
 * adapter. stopScan runs on the 30-second timer, on scan failure, on item click and on destroy.
 * When nothing was found, it puts a single none_found placeholder row in the list. Tapping a real
 * row returns RESULT_OK with the address under EXTRA_DEVICE_ADDRESS.
 */
package kr.co.velvinix.truestepsigong.lib.bluetooth.service;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.velvinix.truestepsigong.R;
import kr.co.velvinix.truestepsigong.lib.common.BaseActivity;
import kr.co.velvinix.truestepsigong.lib.common.permission.PermissionListener;
import kr.co.velvinix.truestepsigong.lib.dialog.OkDialog;
import kr.co.velvinix.truestepsigong.lib.dialog.OnOkListener;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class DeviceListActivity extends BaseActivity implements PermissionListener {

    /**
     * BluetoothService.getDeviceInfo reads the picked address under this key.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    private static final String TAG = "DeviceListActivity";
    private int NONE_DEVICE_RSSI = -99999;
    private ProgressBar progressBar;
    private ListView newDevicesListView;
    /**
     * Guards stopScan, so stopping twice, or the timer firing after a manual stop, does nothing.
     */
    private boolean mIsScanning = false;

    // Member fields
    private Button btnScan;
    /**
     * Shared by the scan callback, the adapter and the click listener, so a row's position in the
     * list is its index here.
     */
    private List<BluetoothDeviceInfo> mNewDeviceNameList = new ArrayList<>();
    private BaseListViewAdapter mNewDevicesArrayAdapter;
    /**
     * Because the settings use a report delay of 1000 ms, results arrive through
     * onBatchScanResults, and onScanResult is left empty.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // no op

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult scanResult : results) {
                // TextUtils.isEmpty rejects null and empty names before contains is called, so
                // nameless advertisers are dropped.
                if (!TextUtils.isEmpty(scanResult.getDevice().getName()) && scanResult.getDevice().getName().contains(getString(R.string.truebot_prefix))) {
                    // A device advertises again and again and appears in many batches. Only the
                    // first report per address is kept, with the RSSI from that report.
                    if (!hasDuplication(scanResult.getDevice().getAddress())) {
                        mNewDeviceNameList.add(new BluetoothDeviceInfo(scanResult.getDevice().getName(), scanResult.getDevice().getAddress(), scanResult.getRssi()));
                        mNewDevicesArrayAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Ends the failed scan at once, so the spinner stops and the scan button works again.
            stopScan();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_list);

        progressBar = findViewById(R.id.progress);
        newDevicesListView = findViewById(R.id.new_devices);
        btnScan = findViewById(R.id.button_scan);

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible spinner means a scan is still running, so the tap is ignored.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                startScanBL();
            }
        });
        // init uses progressBar and newDevicesListView, so the findViewById calls above must run
        // first.
        init();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * On M and later, scanning is deferred to onPermissionGranted through the permission check.
     * Older versions clear the list and start the scan directly, with the same steps.
     */
    private void startScanBL() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.checkPermissionTargetOverAndroidM(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        } else {
            mNewDeviceNameList.clear();
            mNewDevicesArrayAdapter.notifyDataSetChanged();
            startScan();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPermissionGranted(List<String> grantedPermissions) {
        // Clearing the list first removes old results and any none_found placeholder before new
        // batches arrive.
        mNewDeviceNameList.clear();
        mNewDevicesArrayAdapter.notifyDataSetChanged();
        startScan();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPermissionDenied(List<String> grantedPermissions, List<String> deniedPermissions) {
        OkDialog okDialog = OkDialog.show(this, getString(R.string.info_permission_do_not_have), false);
        okDialog.setOnOkListener(new OnOkListener() {
            @Override
            public void notifyOk() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public void init() {
        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);

        // Initialize the array adapter for newly found devices
        mNewDevicesArrayAdapter = new BaseListViewAdapter(this);

        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
        // The first scan starts automatically when the screen opens.
        startScanBL();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the scanner so the callback does not outlive the activity. The mIsScanning guard
        // makes this harmless when no scan is running.
        stopScan();
    }

    /**
     * Starts a BLE scan that stops itself after 30 seconds.
     */
    private void startScan() {
        findViewById(R.id.layout_new_devices).setVisibility(View.VISIBLE);
        // A scan that is already running is stopped before the new one starts.
        if (mIsScanning) {
            stopScan();
        }
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // Low-latency mode, with results delivered in one-second batches and hardware batching
        // turned off.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        // With no filters, every advertiser is reported, and the name filtering happens in
        // onBatchScanResults.
        scanner.startScan(null, settings, scanCallback);

        // The Handler uses the looper of the calling thread, and the delayed task stops the scan
        // after 30000 ms if it is still running.
        final Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsScanning) {
                    stopScan();
                }
            }
        }, 30000);
        mIsScanning = true;
    }

    /**
     * A linear search over the found devices by exact address match; an empty list gives false.
     */
    private boolean hasDuplication(String address) {
        if (mNewDeviceNameList == null || mNewDeviceNameList.size() == 0) {
            return false;
        }
        for (BluetoothDeviceInfo bi : mNewDeviceNameList) {
            if (bi.deviceAddress.equals(address)) {
                return true;
            }
        }
        return false;
    }

    private void stopScan() {
        if (mIsScanning) {
            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(scanCallback);
            progressBar.setVisibility(View.GONE);
            // If nothing matched during the scan, the list becomes a single none_found row, so the
            // user sees a message instead of an empty list.
            if (mNewDevicesArrayAdapter.getCount() == 0) {
                mNewDeviceNameList.clear();
                mNewDeviceNameList.add(new BluetoothDeviceInfo(null, NONE_DEVICE_RSSI));
                mNewDevicesArrayAdapter.notifyDataSetChanged();
            }
            mIsScanning = false;
        }
    }

    /**
     * On exactly Android O (API 26), the request is ignored and the orientation is left unchanged.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }

        super.setRequestedOrientation(requestedOrientation);
    }

    // The on-click listener for all devices in the ListViews
    private AdapterView.OnItemClickListener mDeviceClickListener
            = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // The scan is stopped before the list is read. If it added the placeholder, that
            // placeholder is the only row.
            stopScan();
            // The placeholder row is recognised by its name; tapping it leaves the activity open.
            if (TextUtils.equals(mNewDeviceNameList.get(position).deviceName, getString(R.string.none_found))) {
                return;
            }

            String address = mNewDeviceNameList.get(position).deviceAddress;

            // Create the result Intent and include the MAC address
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

            // Set result and finish this Activity
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * A real row holds a name, an address and an RSSI.
     */
    class BluetoothDeviceInfo {
        private String deviceName;
        private String deviceAddress;
        private int deviceRSSI;

        public BluetoothDeviceInfo(String deviceName, String address, int deviceRSSI) {
            this.deviceName = deviceName;
            this.deviceRSSI = deviceRSSI;
            this.deviceAddress = address;
        }

        /**
         * A null device builds the placeholder row, with a null address and the none_found name;
         * its RSSI is not assigned.
         */
        public BluetoothDeviceInfo(BluetoothDevice device, int deviceRSSI) {
            if (device == null) {
                this.deviceAddress = null;
                this.deviceName = getString(R.string.none_found);
            } else {
                this.deviceAddress = device.getAddress();
                this.deviceName = device.getName();
                this.deviceRSSI = deviceRSSI;
            }
        }
    }

    /**
     * Reads the activity's list directly, so every change to the list must be followed by
     * notifyDataSetChanged.
     */
    private class BaseListViewAdapter extends BaseAdapter {
        Context context;

        public BaseListViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (mNewDeviceNameList == null)
                return 0;

            return mNewDeviceNameList.size();
        }

        @Override
        public Object getItem(int position) {
            if (mNewDeviceNameList == null)
                return null;

            return mNewDeviceNameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = convertView;
            // A view is reused only when it carries a ViewHolder tag; otherwise the row layout is
            // inflated and its views are cached in a new holder.
            if (view == null || view.getTag() == null) {
                LayoutInflater layout = LayoutInflater.from(context);
                view = layout.inflate(R.layout.cell_bt_device_list, null);
                viewHolder = new ViewHolder();

                viewHolder.layout_container = view.findViewById(R.id.layout_container);
                viewHolder.img_bt_rssi = view.findViewById(R.id.img_bt_rssi);
                viewHolder.txt_bt_name = view.findViewById(R.id.txt_bt_name);
                viewHolder.txt_bt_address = view.findViewById(R.id.txt_bt_address);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            if (mNewDeviceNameList == null)
                return view;

            String deviceName = mNewDeviceNameList.get(position).deviceName;

            // A missing name is shown as Unknown. The placeholder hides the address and the signal
            // icon, and named rows set both visible again because row views are recycled.
            if (deviceName == null || deviceName.isEmpty()) {
                deviceName = "Unknown";
            } else if (deviceName.equals(getString(R.string.none_found))) {
                viewHolder.txt_bt_address.setVisibility(View.GONE);
                viewHolder.img_bt_rssi.setVisibility(View.GONE);
            } else {
                viewHolder.txt_bt_address.setVisibility(View.VISIBLE);
                viewHolder.img_bt_rssi.setVisibility(View.VISIBLE);
            }

            viewHolder.txt_bt_name.setText(deviceName);

            viewHolder.txt_bt_address.setText(mNewDeviceNameList.get(position).deviceAddress);

            int rssi = mNewDeviceNameList.get(position).deviceRSSI;

            // Strict comparisons pick the icon: -75 gives full, -80 and -85 give mid, and -90 or
            // lower gives low.
            if (rssi > -80) {
                viewHolder.img_bt_rssi.setBackground(getResources().getDrawable(R.drawable.wifi_signal_full));
            } else if (rssi > -90) {
                viewHolder.img_bt_rssi.setBackground(getResources().getDrawable(R.drawable.wifi_signal_mid));
            } else {
                viewHolder.img_bt_rssi.setBackground(getResources().getDrawable(R.drawable.wifi_signal_low));
            }

            Log.d("TEST_TRUETRUE", String.format("Name :%s, rssi : %d, address : %s", deviceName, rssi, mNewDeviceNameList.get(position).deviceAddress));

            return view;
        }
    }

    /**
     * Caches the row's child views, so getView avoids repeated findViewById calls on reused rows.
     */
    private class ViewHolder {
        ImageView img_bt_rssi;
        TextView txt_bt_address;
        TextView txt_bt_name;
        LinearLayout layout_container;
    }
}
