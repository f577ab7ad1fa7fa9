/*
 * Captures the audio of the shared audio session through an Android Visualizer and turns each
 * frame into one loudness number for the registered listeners. A client binds, gets the
 * AnalysisBinder, sets the waveform and FFT listeners, then calls startAnalysis, which builds a
 * fresh Visualizer, and stopAnalysis, which releases it. The listeners are stored on the service,
 * not on the Visualizer, so they stay in place across stop and start cycles. The Visualizer is
 * also released when the service is destroyed.
 */
package com.vellenia.mirageled.service;

import android.app.Service;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.vellenia.audiolibrary.mediaplayer.AudioController;
import com.vellenia.mirageled.SjtyApplication;
import com.vellenia.mirageled.activity.MainActivity;

import java.util.Arrays;

public class MusicAnalysisService extends Service {

    public static final String TAG = "Service服务:";

    /**
     * Null whenever no capture is running; releaseVisualizer sets it back to null so that
     * initVisualizer and the binder's guards never touch a released instance.
     */
    private Visualizer mVisualizer;

    /**
     * One binder instance is created with the service and handed to every client that binds.
     */
    public AnalysisBinder mAnalysisBinder = new AnalysisBinder();

    private OnFftDataCaptureListener mOnFftDataCaptureListener;

    private OnWaveFormDataCaptureListener mOnWaveFormDataCaptureListener;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAnalysisBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "on start command");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseVisualizer();
    }

    /**
     * Disables the Visualizer before releasing it and drops the reference, so a second call does
     * nothing.
     */
    public void releaseVisualizer() {
        if (mVisualizer != null) {
            Log.d(TAG, "releaseVisualizer: ");
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    private void initVisualizer() {
        if (mVisualizer != null) {
            releaseVisualizer();
        }
        // Attaches to the audio session of the AudioController player, so only that player's
        // output is analysed.
        mVisualizer = new Visualizer(AudioController.getInstance(SjtyApplication.getInstance()).getAudioSessionId());
        // The Visualizer must be disabled while its capture size is changed, so it is switched off
        // first and enabled again after the listener is set.
        mVisualizer.setEnabled(false);
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                Log.d("MUSIC>>>Wave---", Arrays.toString(bytes) + "---" + samplingRate);
                Log.d(TAG, "onWaveFormDataCapture: " + bytes.length);
                float sum = 0;
                // Adding 128 maps each signed byte from -128..127 to 0..255 before summing.
                for (byte aByte : bytes) sum+=(aByte + 128);
                float volume=128;
                // This works out to sum / 256; for example, 1024 bytes that all read 0 give a sum
                // of 131072 and v = 512.
                float v = sum / 32768 * volume;
                Log.d("MUSIC>>>Wave===", sum + "=" + (int)v);

                if (mOnWaveFormDataCaptureListener != null) {
                    mOnWaveFormDataCaptureListener.onMusicWaveFormDataCapture(v);
                }
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                long peak = 0;
                long result = 0;
                // peak starts at 0, so negative bytes never raise the peak and an all-negative
                // frame gives 0.
                for (int j = 0; j < bytes.length; j++) {
                    // Only the largest FFT byte of the frame is kept.
                    peak = Math.max(peak, bytes[j]);
                }

                // scale the peak by the current volume and drop values below a volume-dependent threshold
                if (MainActivity.currentMusicVolume < 0.5) {
                    // Volume 0.333 leaves the peak as is; at 0.666 a peak of 20 becomes 10. Below
                    // the threshold, result stays 0, as it does at volume 0 (muted).
                    peak = MainActivity.currentMusicVolume > 0 ? (long) (peak / (MainActivity.currentMusicVolume / 0.333)) : 0;
                    if (peak >= 6) {
                        result = peak;
                    }
                } else if (MainActivity.currentMusicVolume < 0.8) {
                    // Dividing by volume / 0.333 scales the peak by 0.333 / volume; at volume 0.6
                    // a peak of 16 becomes 8, which just meets this threshold.
                    peak = (long) (peak / (MainActivity.currentMusicVolume / 0.333));
                    if (peak >= 8) {
                        result = peak;
                    }
                } else {
                    // At volume 1.0 a peak of 40 becomes 13 and is passed on, while a peak of 30
                    // becomes 9 and gives 0.
                    peak = (long) (peak / (MainActivity.currentMusicVolume / 0.333));
                    if (peak >= 10) {
                        result = peak;
                    }
                }

                if (mOnFftDataCaptureListener != null) {
                    mOnFftDataCaptureListener.onMusicFftDataCapture(result);
                }
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);

        mVisualizer.setEnabled(true);
    }

    public class AnalysisBinder extends Binder {

        public MusicAnalysisService getService() {
            return MusicAnalysisService.this;
        }

        /**
         * Rebuilds the Visualizer on every start, releasing any previous one first.
         */
        public void startAnalysis() {
            Log.d(TAG, "startAnalysis");
            initVisualizer();
            if (mVisualizer != null) {
                mVisualizer.setEnabled(true);
            }
        }

        /**
         * After this a new start has to create the Visualizer again, because the old one is
         * released here.
         */
        public void stopAnalysis() {
            Log.d(TAG, "stopAnalysis");
            if (mVisualizer != null) {
                mVisualizer.setEnabled(false);
            }
            releaseVisualizer();
        }

        public void setOnFftDataCaptureListener(OnFftDataCaptureListener listener) {
            mOnFftDataCaptureListener = listener;
        }

        public void setOnWaveFormDataCaptureListener(OnWaveFormDataCaptureListener listener) {
            mOnWaveFormDataCaptureListener = listener;
        }

    }


    public interface OnFftDataCaptureListener {
        void onMusicFftDataCapture(float data);
    }

    public interface OnWaveFormDataCaptureListener {
        void onMusicWaveFormDataCapture(float data);
    }

}
