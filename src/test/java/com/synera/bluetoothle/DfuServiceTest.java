/*
 * Runs DfuService, a DfuBaseService, under Robolectric with the Nordic DFU library. startUpdate
 * writes a firmware file and an init file into a temporary folder, registers the progress listener
 * and asks DfuServiceInitiator for the start intent. The listener appends named events to a list
 * that the tests compare in order. One test runs that intent with the adapter off, and another
 * runs it on its own thread while the test plays the device through shadow GATT objects. waitFor
 * pumps the main looper so the service's broadcasts reach the listener, and @After unregisters it.
 */
package com.synera.bluetoothle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.branoro.wm.franchisee.Page;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DfuServiceTest {
    /**
     * The UUIDs below describe the service, characteristics and descriptor that the simulated
     * device offers for discovery.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private static final UUID SECURE_DFU_SERVICE = UUID.fromString("0000FE59-0000-1000-8000-00805F9B34FB");
    private static final UUID CONTROL_POINT = UUID.fromString("8EC90001-F315-4F60-9FB8-838830DAEA50");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final UUID PACKET = UUID.fromString("8EC90002-F315-4F60-9FB8-838830DAEA50");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Kept from startUpdate so that connectsAndStartsSecureDfu can abort the running update.
     */
    private DfuServiceController controller;
    /**
     * Only three callbacks are overridden, so the events list holds only connections, process
     * starts and errors, in the order they arrive.
     */
    private final DfuProgressListener listener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnected(String deviceAddress) {
            events.add("connected");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            events.add("starting");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            events.add("error " + error);
        }
    };

    /** Starts the update as its caller does; returns the intent that started DfuService. */
    private Intent startUpdate() throws Exception {
        // The listener is registered before the service starts, so that no early broadcast is
        // lost.
        DfuServiceListenerHelper.registerProgressListener(app, listener);
        // Both files live in the rule's temporary folder, which JUnit deletes after each test.
        File firmware = folder.newFile("app.bin");
        Files.write(firmware.toPath(), new byte[64]);
        File initPacket = folder.newFile("app.dat");
        Files.write(initPacket.toPath(), new byte[16]);
        // The initiator is set to show no progress notification and not to run in the foreground.
        controller = new DfuServiceInitiator(ADDRESS)
                .setDisableNotification(true)
                .setForeground(false)
                .setBinOrHex(DfuBaseService.TYPE_APPLICATION, firmware.getPath())
                .setInitFile(initPacket.getPath())
                .start(app, DfuService.class);
        // Under Robolectric, starting the service only records the intent, so the test fetches it
        // here to run the service itself.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void reportsTheAdapterOff() throws Exception {
        // handleIntent runs the service on the test thread, and the adapter is never enabled in
        // this test.
        Robolectric.buildIntentService(DfuService.class, startUpdate()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter-off path must produce exactly one error event and no connection.
        assertEquals(List.of("error 4106"), events);
    }

    @Test
    public void connectsAndStartsSecureDfu() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Intent intent = startUpdate();
        // The service waits for the device on its own thread, as an IntentService does.
        DfuService dfuService = Robolectric.buildIntentService(DfuService.class, intent).create().get();
        // onHandleIntent is protected in DfuBaseService, so reflection is needed to call it from
        // another thread.
        Method onHandleIntent = DfuBaseService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Thread service = new Thread(() -> {
            try {
                onHandleIntent.invoke(dfuService, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        service.start();

        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // Waits until the service has opened a GATT connection to the device before any further
        // step.
        waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService dfu = new BluetoothGattService(SECURE_DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The control point allows writes and notifications and carries the client configuration
        // descriptor, while the packet characteristic accepts writes without response.
        BluetoothGattCharacteristic controlPoint = new BluetoothGattCharacteristic(CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        controlPoint.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, 0));
        dfu.addCharacteristic(controlPoint);
        dfu.addCharacteristic(new BluetoothGattCharacteristic(PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0));
        // Registering the service as discoverable lets the service discovery that follows the
        // connection find it.
        shadowOf(gatt).addDiscoverableService(dfu);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        waitFor(() -> events.contains("starting"));
        // Only connected and starting are expected here, with no error before the abort.
        assertEquals(List.of("connected", "starting"), events);

        // Stopped as its caller stops it; the device then plays the disconnection that the
        // service waits for.
        controller.abort();
        // Page.logs exposes what was logged under the given tag.
        waitFor(() -> Page.logs("DfuBaseService").contains("Disconnecting from the device..."));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // Polls until the service thread has ended, so the test does not finish while
        // onHandleIntent is still running.
        waitFor(() -> !service.isAlive());
        // Delivers any broadcasts still queued after the service thread has ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopListening() {
        DfuServiceListenerHelper.unregisterProgressListener(app, listener);
    }

    /** Delivers the service's broadcasts until the condition holds, for 10 seconds at most. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop checks the condition before each pass, so a condition that already holds
        // returns at once. Each further pass idles the main looper and sleeps 10 ms so the service
        // thread can move on.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test(expected = UnsupportedOperationException.class)
    public void refusesBinding() {
        // The test passes only if onBind throws UnsupportedOperationException.
        Robolectric.buildService(DfuService.class).create().get().onBind(new Intent(app, DfuService.class));
    }
}
