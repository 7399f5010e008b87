/*
 * Carries a small integer command and an optional string between parts of the app as a broadcast
 * limited to its own package, and applies it to a VideoWifiActivity. The static senders put the
 * command code under CMD_KEY and the string under MESSAGE_KEY. An instance is built around the
 * activity and registered on it. It then turns code 2 into showAddress, code 1 into showQrCode and
 * code 4 into showDisconnected. The same instance holds one HttpService intent so the activity can
 * start and stop that service. registerReceiver must run before unregisterReceiver.
 */
package app.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ox.recorder.activity.VideoWifiActivity;
import com.ox.recorder.service.HttpService;

/**
 * 广播接收器
 */
public class CommandReceiver extends BroadcastReceiver {
    /**
     * Sends code 2, which onReceive passes to activity.showAddress.
     */
    public static void sendStatusMessage(Context context, String message) {
        sendCommandWithMessage(context, 2, message);
    }

    /**
     * Sends code 1, which onReceive passes to activity.showQrCode.
     */
    public static void sendInfoMessage(Context context, String message) {
        sendCommandWithMessage(context, 1, message);
    }

    /**
     * Sends code 4 with no message, which onReceive turns into activity.showDisconnected.
     */
    public static void sendStopCommand(Context context) {
        sendCommand(context, 4);
    }

    public static void sendCommand(Context context, int cmd) {
        sendCommandWithMessage(context, cmd, null);
    }

    /**
     * The broadcast is limited to this app's package, so only its own receivers get it. message is
     * null for plain commands.
     */
    public static void sendCommandWithMessage(Context context, int cmd, String message) {
        Intent intent = new Intent("com.ox.andserver.receiver");
        intent.setPackage(context.getPackageName());
        intent.putExtra("CMD_KEY", cmd);
        intent.putExtra("MESSAGE_KEY", message);
        context.sendBroadcast(intent);
    }

    public VideoWifiActivity activity;
    /**
     * One explicit intent serves both startService and stopService, so both calls address the same
     * HttpService component.
     */
    public Intent serviceIntent;

    public CommandReceiver(VideoWifiActivity activity) {
        this.activity = activity;
        this.serviceIntent = new Intent(activity, HttpService.class);
    }

    /**
     * Must be paired with unregisterReceiver. Unregistering a receiver that was never registered
     * throws IllegalArgumentException. Other apps cannot send to it: from API 33 it is registered
     * as not exported; before that, senders need the app's own signature permission.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.ox.andserver.receiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(this, intentFilter, activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public void startHttpService() {
        activity.startService(serviceIntent);
    }

    public void stopHttpService() {
        activity.stopService(serviceIntent);
    }

    public void unregisterReceiver() {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.ox.andserver.receiver".equals(action)) {
            // If CMD_KEY is missing, the value is 0, which matches no case, so the broadcast is
            // dropped. Any code other than 1, 2 or 4 is also ignored.
            final int cmd = intent.getIntExtra("CMD_KEY", 0);
            switch (cmd) {
                case 2:
                    // May be null, because sendCommandWithMessage puts a null message for plain
                    // commands.
                    final String address = intent.getStringExtra("MESSAGE_KEY");
                    activity.showAddress(address);
                    break;
                case 1:
                    final String qr = intent.getStringExtra("MESSAGE_KEY");
                    activity.showQrCode(qr);
                    break;
                case 4:
                    activity.showDisconnected();
                    break;
            }
        }
    }
}
