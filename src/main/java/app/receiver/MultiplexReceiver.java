/*
 * Serves three unrelated broadcast roles chosen by the constructor's type, and payload holds the
 * object each role acts on. Type 0 forwards home_widget launch intents to a Flutter event stream,
 * type 1 closes a WebViewActivity, and any other type feeds a WorkManager
 * BroadcastReceiverConstraintTracker. payload is cast according to type on every broadcast, so the
 * pair must match or onReceive throws ClassCastException. The tracker branch only logs and calls
 * setState and keeps no state of its own.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.work.Logger;
import androidx.work.impl.constraints.trackers.BatteryChargingTrackerKt;
import androidx.work.impl.constraints.trackers.BatteryNotLowTrackerKt;
import androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker;
import androidx.work.impl.constraints.trackers.StorageNotLowTrackerKt;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.IncomingStreamRequestHandler;
import io.flutter.plugin.common.EventChannel.IncomingStreamRequestHandler.EventSinkImplementation;
import io.flutter.plugins.urllauncher.WebViewActivity;

public final class MultiplexReceiver extends BroadcastReceiver {
    /**
     * Selects the branch in onReceive: 0, 1, or any other value.
     */
    public final int type;
    public final Object payload;

    public MultiplexReceiver(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.type) {
            case 0: {
                // A null intent or a null action becomes an empty string, which matches no action,
                // so the broadcast is dropped.
                String action = intent != null ? intent.getAction() : null;

                if (action == null) {
                    action = "";
                }
                if (action.equals("es.antonborri.home_widget.action.LAUNCH")) {
                    EventSinkImplementation sink = (EventSinkImplementation) this.payload;
                    Uri data = intent != null ? intent.getData() : null;
                    Object uri;
                    // Without a data URI the event carries Boolean.TRUE instead of a URI string,
                    // so listeners still learn of the launch.
                    if (data == null || (uri = data.toString()) == null) {
                        uri = Boolean.TRUE;
                    }

                    IncomingStreamRequestHandler handler = sink.handler;
                    // Forward the launch URI only while this sink is still the active one
                    if (!sink.hasEnded.get() && handler.activeSink.get() == sink) {
                        EventChannel channel = handler.channel;
                        // Encodes the value as a success envelope and sends it directly on the
                        // channel's messenger under the channel name.
                        channel.messenger.send(channel.name, channel.codec.encodeSuccessEnvelope(uri));
                    }
                }
                break;
            }
            case 1:
                // The activity is finished only for the exact action string "close action"; any
                // other action is ignored.
                if ("close action".equals(intent.getAction())) {
                    ((WebViewActivity) this.payload).finish();
                    break;
                } else {
                    break;
                }
            default: {
                // Every type other than 0 and 1 lands here, so payload must be a tracker for those
                // types.
                BroadcastReceiverConstraintTracker tracker = (BroadcastReceiverConstraintTracker) this.payload;

                // tracker.type picks the watched actions: 0 power, 1 battery level, anything else
                // storage. Unlisted actions send nothing.
                switch (tracker.type) {
                    case 0: {
                        if (intent.getAction() == null) {
                            break;
                        }
                        // Logs under the charging tracker's tag before dispatch. The power
                        // connected and CHARGING actions both set true, and their disconnected and
                        // DISCHARGING counterparts both set false.
                        Logger.get().debug(BatteryChargingTrackerKt.TAG, "Received " + intent.getAction());
                        String action = intent.getAction();
                        if (action == null) {
                            break;
                        }
                        switch (action) {
                            case "android.intent.action.ACTION_POWER_CONNECTED":
                                tracker.setState(true);
                                break;
                            case "android.intent.action.ACTION_POWER_DISCONNECTED":
                                tracker.setState(false);
                                break;

                            case "android.os.action.CHARGING":
                                tracker.setState(true);
                                break;
                            case "android.os.action.DISCHARGING":
                                tracker.setState(false);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 1: {
                        if (intent.getAction() == null) {
                            break;
                        }
                        // Logs under the battery tracker's tag. BATTERY_LOW sets the state to
                        // false and BATTERY_OKAY sets it to true.
                        Logger.get().debug(BatteryNotLowTrackerKt.TAG, "Received " + intent.getAction());
                        String action = intent.getAction();
                        if (action == null) {
                            break;
                        }
                        switch (action) {
                            case "android.intent.action.BATTERY_LOW":
                                tracker.setState(false);
                                break;
                            case "android.intent.action.BATTERY_OKAY":
                                tracker.setState(true);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    default: {
                        if (intent.getAction() == null) {
                            break;
                        }
                        // Logs under the storage tracker's tag. DEVICE_STORAGE_LOW sets the state
                        // to false and DEVICE_STORAGE_OK sets it to true.
                        Logger.get().debug(StorageNotLowTrackerKt.TAG, "Received " + intent.getAction());
                        String action = intent.getAction();
                        if (action == null) {
                            break;
                        }
                        switch (action) {
                            case "android.intent.action.DEVICE_STORAGE_LOW":
                                tracker.setState(false);
                                break;
                            case "android.intent.action.DEVICE_STORAGE_OK":
                                tracker.setState(true);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
}
