// Stand-in for the QR scanner library's camera manager (cn.hugo.android.scanner, not served by the
// registry): keeps the torch state and switches the first camera's flash when there is one.
package cn.hugo.android.scanner.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;

public class CameraManager {
    public boolean isFlashlightOpen;
    private final Context context;

    public CameraManager(Context context) {
        this.context = context;
    }

    public void setTorch(boolean on) {
        isFlashlightOpen = on;
        android.hardware.camera2.CameraManager cm =
                (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cm == null) {
            return;
        }
        try {
            for (String id : cm.getCameraIdList()) {
                Boolean flash = cm.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cm.setTorchMode(id, on);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            // no usable camera: only the state is kept
        }
    }
}
