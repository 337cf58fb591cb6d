package no.nordicsemi.android.dfu;

import android.app.Activity;

import com.king.world.linkto.sports.ui.activity.BleDfuActivity;

/**
 * The DFU service UpdateManager.updateBle starts; its progress notification opens the firmware
 * update screen.
 */
public class MyDfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return BleDfuActivity.class;
    }
}
