// Host stand-in: the phone's audio hardware behind android.media.audiofx.Visualizer, a Robolectric shadow for every
// run (shadows= in src/test/resources/robolectric.properties). It supplies the capture-size range and the maximum
// capture rate that Robolectric leaves unset, and capture() hands an FFT frame to the app's latest enabled Visualizer
// as the hardware would.
package phone;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class HostVisualizer extends ShadowVisualizer {
    private static HostVisualizer latest;

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    /** In milliHertz, as on a phone: 20 captures a second. */
    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }

    @Implementation
    @Override
    protected int native_setEnabled(boolean enabled) {
        int result = super.native_setEnabled(enabled);
        if (enabled && result == Visualizer.SUCCESS) {
            latest = this;
        }
        return result;
    }

    @Implementation
    @Override
    protected void native_release() {
        super.native_release();
        if (latest == this) {
            latest = null;
        }
    }

    /** Captures the FFT frame on the app's latest enabled Visualizer; false when there is none. */
    public static boolean capture(byte[] fft) {
        HostVisualizer visualizer = latest;
        if (visualizer == null || !visualizer.native_getEnabled()) {
            return false;
        }
        visualizer.setSource(new VisualizerSource() {
            @Override
            public int getFft(byte[] out) {
                System.arraycopy(fft, 0, out, 0, Math.min(fft.length, out.length));
                return Visualizer.SUCCESS;
            }
        });
        visualizer.triggerDataCapture();
        return true;
    }
}
