/*
 * Reacts to audio route broadcasts by asking the activity to recompute playback gain when a
 * Bluetooth A2DP link, a Bluetooth ACL link or a wired headset appears, and to fall back to the
 * speaker when one goes away. The fallback happens only after the activity confirms that no
 * connection of that kind remains, so losing one of two devices keeps the current route. The wired
 * headset state is also mirrored into the activity's headsetPlugged field. Any other action is
 * ignored.
 */
package es.sydario.recordercore.player;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.sydario.recordercore.DebugLog;

class AudioRouteReceiver extends BroadcastReceiver {
    AudioRouteReceiver(PlayerActivityLowLevel activity) {
        this.activity = activity;
    }

    final PlayerActivityLowLevel activity;

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            DebugLog.debug("PlayerActivityLowLevel", "ACTION_CONNECTION_STATE_CHANGED");
            // The value is -1 when the extra is absent; that value and the connecting or
            // disconnecting states match no case and change nothing.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothA2dp.STATE_CONNECTED:
                    activity.updateGain(false);
                    break;
                case BluetoothA2dp.STATE_DISCONNECTED:
                    if (!activity.isBluetoothConnected())
                        activity.switchToSpeaker();
                    break;
            }
        } else {
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                activity.updateGain(false);
            } else{
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
                    if(!activity.isBluetoothConnected())
                        activity.switchToSpeaker();
                }else{
                    if (action.equals(Intent.ACTION_HEADSET_PLUG)){
                        // Under the platform's ACTION_HEADSET_PLUG contract, 0 means unplugged and
                        // 1 means plugged; a missing extra gives -1 and falls to default.
                        switch (intent.getIntExtra("state", -1)) {
                            case 0:
                                activity.headsetPlugged = false;
                                if(!activity.isWiredConnected())
                                    activity.switchToSpeaker();
                                break;
                            case 1:
                                activity.headsetPlugged = true;
                                activity.updateGain(false);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
