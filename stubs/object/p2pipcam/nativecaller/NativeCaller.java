// Stand-in for the camera's P2P library (a native library that talks to the camera). The
// commands are only logged; YUV4202RGB565 does the real conversion.
package object.p2pipcam.nativecaller;

import android.util.Log;

public class NativeCaller {
    private static final String TAG = "NativeCaller";

    public static void TransferMessage(String did, String msg, int type) {
        Log.d(TAG, "TransferMessage did:" + did + " type:" + type + " msg:" + msg);
    }

    public static void StartPlayBack(String did, String path, int param) {
        Log.d(TAG, "StartPlayBack did:" + did + " path:" + path + " param:" + param);
    }

    public static void StopPlayBack(String did) {
        Log.d(TAG, "StopPlayBack did:" + did);
    }

    /**
     * I420 (Y plane, then U, then V at quarter size) to RGB565, two bytes a pixel, low byte first.
     */
    public static void YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
        int uStart = width * height;
        int vStart = uStart + uStart / 4;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int chroma = (row / 2) * (width / 2) + col / 2;
                int c = (yuv[row * width + col] & 0xFF) - 16;
                int d = (yuv[uStart + chroma] & 0xFF) - 128;
                int e = (yuv[vStart + chroma] & 0xFF) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int i = (row * width + col) * 2;
                rgb[i] = (byte) pixel;
                rgb[i + 1] = (byte) (pixel >> 8);
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
