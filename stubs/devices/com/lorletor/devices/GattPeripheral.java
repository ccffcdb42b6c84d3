package com.lorletor.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 替身：一台蓝牙低功耗 (BLE) 设备，经 Robolectric 的蓝牙 shadow 与手机上的驱动对话。
 * 开机后等手机扫描并广播自己的名字；手机 connectGatt 后报告连上，交出自己的服务；
 * 手机打开某个特征的通知后由子类开始发数据 (onSubscribed)，手机写来的命令由子类应答 (onCommand)。
 * 不是设备本身：只产生驱动自己的解析读取的字节。
 */
public abstract class GattPeripheral {

    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final String name;
    protected final String address;
    protected BluetoothDevice device;
    protected volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback phone;
    private volatile boolean on;
    private final List<BluetoothGattService> services = new ArrayList<>();
    /** 设备自己的处理器：命令在这里依次应答，不占用手机写入的线程 */
    private final ExecutorService chip = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "device-chip");
        thread.setDaemon(true);
        return thread;
    });

    protected GattPeripheral(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** 设备的服务与特征 */
    protected abstract void buildServices(List<BluetoothGattService> services);

    /** 手机打开了 characteristic 的通知或指示 */
    protected void onSubscribed(BluetoothGattCharacteristic characteristic) {
    }

    /** 手机向 characteristic 写入了 value */
    protected void onCommand(BluetoothGattCharacteristic characteristic, byte[] value) {
    }

    /** 手机有 BLE，设备开机并开始广播 */
    public GattPeripheral switchOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        services.clear();
        buildServices(services);
        on = true;
        Thread advertiser = new Thread(this::advertise, name);
        advertiser.setDaemon(true);
        advertiser.start();
        return this;
    }

    /** 关机 (或走出范围)：已连着的链路断开 */
    public void switchOff() {
        on = false;
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        while (on && gatt == null) {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                // RSSI is fixed at -55 here, where a real radio reports a value that varies with
                // distance and signal.
                scan.onLeScan(device, -55, advertisement());
            }
            List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
            if (!gatts.isEmpty()) {
                accept(gatts.get(gatts.size() - 1));
                return;
            }
            pause(100);
        }
    }

    /** 手机连上来：交出服务，截住回调以便应答写入，报告已连接 */
    private void accept(BluetoothGatt connected) {
        ShadowBluetoothGatt shadow = shadowOf(connected);
        phone = shadow.getGattCallback();
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
                byte[] value = descriptor.getValue();
                if (value != null && value.length > 0 && value[0] != 0) {
                    onSubscribed(descriptor.getCharacteristic());
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue();
                final byte[] command = value == null ? new byte[0] : value.clone();
                phone.onCharacteristicWrite(g, characteristic, status);
                chip.execute(() -> onCommand(characteristic, command));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                phone.onCharacteristicRead(g, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                phone.onCharacteristicChanged(g, characteristic);
            }
        });
        gatt = connected;
        shadow.notifyConnection(address);
    }

    /** 发一个通知 (或指示) */
    protected void send(BluetoothGattCharacteristic characteristic, byte[] value) {
        // Only the link is checked, not whether the phone enabled notifications for this
        // characteristic; a real BLE server sends notifications only after the client sets the
        // configuration descriptor.
        if (!isConnected()) {
            return;
        }
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    /** 按 BLE 默认的一个通知至多 20 字节分段发出 */
    protected void sendInPieces(BluetoothGattCharacteristic characteristic, byte[] frame) {
        // Pieces are always at most 20 bytes here, ignoring any MTU exchange, whereas a real link
        // can carry up to MTU minus 3 bytes per notification.
        for (int from = 0; from < frame.length; from += 20) {
            send(characteristic, Arrays.copyOfRange(frame, from, Math.min(frame.length, from + 20)));
        }
    }

    /** 广播包：只带完整名字 (AD type 0x09) */
    protected byte[] advertisement() {
        byte[] text = name.getBytes();
        byte[] record = new byte[text.length + 2];
        record[0] = (byte) (text.length + 1);
        record[1] = 0x09;
        System.arraycopy(text, 0, record, 2, text.length);
        return record;
    }

    protected static BluetoothGattService service(UUID uuid) {
        return new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    /** 只有一个通知特征的服务，返回那个特征 */
    protected static BluetoothGattCharacteristic notifyingService(List<BluetoothGattService> services, UUID service, UUID uuid) {
        BluetoothGattService gattService = service(service);
        services.add(gattService);
        return characteristic(gattService, uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /** 一个带客户端配置描述符的特征 */
    protected static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** 16 位的标准 UUID */
    protected static UUID uuid16(int value) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", value));
    }

    /** 在自己的线程里每隔 periodMs 做一次 step，直到链路断开或 step 返回 false */
    protected void stream(final long periodMs, final Step step) {
        Thread thread = new Thread(() -> {
            while (isConnected() && step.next()) {
                pause(periodMs);
            }
        }, name + "-stream");
        thread.setDaemon(true);
        thread.start();
    }

    protected interface Step {
        boolean next();
    }

    protected static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
