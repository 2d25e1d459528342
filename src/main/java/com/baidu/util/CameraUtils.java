/*
 * Opens a camera and sets its preview size, chosen from the supported sizes by pixel count and by
 * closeness to the screen's aspect ratio. open computes that size from the display metrics through
 * getBestPreviewSize. startPreview then attaches a surface holder to the opened camera.
 */
package com.baidu.util;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Selects a camera preview size that matches the screen aspect ratio.
 */
@SuppressWarnings("deprecation") // camera APIs
public final class CameraUtils {
    private static final String TAG = "CameraUtils";

    /**
     * Falls back to the camera's current preview size when the supported list is null or no size
     * passes both the pixel-count window and the 0.25 aspect-ratio limit.
     */
    public static Point getBestPreviewSize(Camera.Parameters camParams, Point screenResolution) {
        // 返回包含相机支持的预览尺寸列表的Size对象的列表
        List<Camera.Size> supportedSizes = camParams.getSupportedPreviewSizes();
        // 相机不支持修改预览尺寸，直接返回相机当前使用的预览尺寸
        if (supportedSizes == null) {
            Camera.Size defaultSize = camParams.getPreviewSize();
            return new Point(defaultSize.width, defaultSize.height);
        }
        // Works on a copy so the iterator's remove calls leave the camera's own list untouched.
        List<Camera.Size> suitableSizes = new ArrayList<Camera.Size>(supportedSizes);
        // 按预览尺寸降序排序
        Collections.sort(suitableSizes, new Comparator<Camera.Size>() {
            // Orders larger areas first; Collections.sort is stable, so equal areas keep their
            // original relative order.
            public int compareSizeAreas(Camera.Size lhs, Camera.Size rhs) {
                int lhsAreas = lhs.height*lhs.width;
                int rhsAreas = rhs.height*rhs.width;
                if (rhsAreas < lhsAreas) {
                    return -1;
                }

                if (rhsAreas > lhsAreas) {
                    return 1;
                }

                return 0;
            }

            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return compareSizeAreas(lhs, rhs);
            }
        });

        // Divides the long side by the short side, so portrait and landscape give the same ratio;
        // 1080 by 1920 gives about 1.778.
        double screenAspectRatio = (double) (screenResolution.x > screenResolution.y ? screenResolution.x : screenResolution.y) / (screenResolution.x > screenResolution.y ? screenResolution.y : screenResolution.x);

        // -1 marks that no size has qualified yet, since a real offset is never negative.
        double bestOffset = -1;
        Camera.Size bestSize = null;

        // 遍历按照预览尺寸降序排列的支持的预览尺寸列表
        for (Iterator<Camera.Size> it = suitableSizes.iterator(); it.hasNext(); ) {
            Camera.Size suitableSize = it.next();
            int suitableAreas = suitableSize.width*suitableSize.height;
            // 过滤掉像素数小于307200和大于921600的预览尺寸
            if (suitableAreas < 307200 || suitableAreas > 921600) {
                // Both bounds are inclusive, so a size whose area equals either limit is kept.
                it.remove();
                continue;
            }
            // 找出与屏幕的宽高比相差最小(在0.25以内)的预览尺寸
            double suitableAspectRatio = (double) (suitableSize.width > suitableSize.height ? suitableSize.width : suitableSize.height) / (suitableSize.width > suitableSize.height ? suitableSize.height : suitableSize.width);
            double offset = Math.abs(suitableAspectRatio - screenAspectRatio);
            // Ties replace the earlier pick and the list runs largest first, so equal offsets end
            // on the smallest such size. With a 1920 by 1080 screen, 1280 by 720 and 960 by 540
            // both have offset 0, so 960 by 540 wins. 1024 by 768 has an offset of about 0.444 and
            // is rejected.
            boolean offsetCheck = (bestOffset == -1 && offset <= 0.25) || (bestOffset >= offset && offset <= 0.25);
            if (offsetCheck) {
                bestSize = suitableSize;
                bestOffset = offset;
            }
        }
        if (bestSize != null) {
            return new Point(bestSize.width, bestSize.height);
        }

        Camera.Size defaultSize = camParams.getPreviewSize();
        return new Point(defaultSize.width, defaultSize.height);
    }

    /**
     * Opens the camera with the preview size that best fits the screen.
     */
    public static Camera open(int cameraId, Context context) {
        Camera camera = Camera.open(cameraId);
        Camera.Parameters params = camera.getParameters();
        Point size = getBestPreviewSize(params, new Point(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels));
        // The size takes effect only when the parameters are written back on the next line.
        params.setPreviewSize(size.x, size.y);
        camera.setParameters(params);
        return camera;
    }

    /**
     * Shows the preview once the holder's surface exists; called again when it is created.
     */
    public static void startPreview(Camera camera, SurfaceHolder holder) {
        try {
            // Does nothing if the camera is null or the surface is missing or invalid; an
            // IOException from attaching the surface is printed and the preview is not started.
            if (camera != null && holder.getSurface() != null && holder.getSurface().isValid()) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
