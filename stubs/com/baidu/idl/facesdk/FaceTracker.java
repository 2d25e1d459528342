// Stand-in for the face engine (com.baidu.idl.facesdk), which can't be had. Its licence check stands
// in for a licence server and always refuses, so the engine finds no face.
package com.baidu.idl.facesdk;

import android.content.Context;

public class FaceTracker {

    public FaceTracker(Context context) {
    }

    /**
     * Refuses every licence: there is no licence server behind it.
     */
    public static boolean initLicense(Context context, String licenseKey, String licenseFileName) {
        return false;
    }

    /**
     * The faces in an ARGB frame; none without a licence.
     */
    public FaceInfo[] track(int[] argb, int height, int width) {
        return null;
    }

    public void release() {
    }
}
