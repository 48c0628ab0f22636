/*
 * Reduces one camera preview frame to the mean of its red channel. The frame is a luma plane
 * followed by interleaved V/U chroma bytes. sumBrightness converts every pixel to RGB with integer
 * arithmetic and adds up the red byte, and averageBrightness divides that sum by the pixel count.
 */
package com.solvizo.healthmate.health.heart_rate.monitor;

class FrameBrightness {

    static float averageBrightness(byte[] data, int height, int width) {
        if (data == null)
            return 0;
        float sum = sumBrightness(data, height, width);
        // With a zero dimension the loops add nothing, so 0f / 0 gives NaN.
        return sum / (height * width);
    }

    // Sums the red channel of a YUV420 semi-planar frame converted to RGB
    private static float sumBrightness(byte[] data, int imageWidth, int imageHeight) {
        if (data == null)
            return 0;
        float sum = 0;
        final int frameSize = imageWidth * imageHeight;

        for (int j = 0, yp = 0; j < imageHeight; j++) {
            // Each chroma row serves two luma rows; with imageWidth 4 and imageHeight 4, frameSize
            // is 16 and row 3 reads chroma from 16 + 1 * 4 = 20.
            int uvp = frameSize + (j >> 1) * imageWidth;
            int u = 0;
            int v = 0;

            for (int i = 0; i < imageWidth; i++, yp++) {
                int y1 = (data[yp]) & 0xff;
                y1 = y1 - 16;

                if (y1 < 0)
                    y1 = 0;

                int y1192 = 1192 * y1;

                // One V/U pair is read on each even column and reused for the odd column after it.
                if ((i & 1) == 0) {
                    v = (data[uvp++] & 0xff) - 128;
                    u = (data[uvp++] & 0xff) - 128;
                }

                int r = y1192 + 1634 * v;
                int g = y1192 - 833 * v - 400 * u;
                int b = y1192 + 2066 * u;

                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

                int result = (0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff));
                // Channels are clamped to 0..262143 (18 bits), so this byte equals (r >> 10) &
                // 0xff; r = 262143 gives 255.
                int value = ((result) >> 16) & 0xff;
                sum = sum + value;
            }
        }
        return sum;
    }

}
