/*
 * Tests microphone access in two independent ways, each returning true when no error occurs and
 * logging the outcome. The first only prepares a MediaRecorder that would write a 3GP file into
 * the app's files directory. The second starts an AudioRecord at 44100 Hz mono 16-bit and reads
 * five buffers. Each method releases its recorder in a finally block, so one can run right after
 * the other.
 */
package com.edu.base.edubase.env;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.edu.base.base.utils.log.BaseLog;

public class AudioPermissionCheck {

    private static final String TAG = "TMedia:AudioPermissionCheck";

    private final Context context;

    private static final int SAMPLE_RATE_HZ = 44100;

    public AudioPermissionCheck(Context context) {
        this.context = context;
    }

    /**
     * check if the application is permitted to access microphone,
     * by preparing a MediaRecorder on the mic.
     *
     * @return true, this permission access is allowed
     */
    public boolean isRecordPermitCase0(Context context) {
        // Any Throwable from configuring or preparing counts as denied; the recorder is released
        // either way so the microphone is freed.
        boolean permit = true;
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(context.getFilesDir().getAbsolutePath() + "/ef_test_record_permission");
            mediaRecorder.prepare();
        } catch (Throwable e) {
            BaseLog.e(TAG, "IsRecordPermitCase0 exception ", e);
            permit = false;
        } finally {
            BaseLog.i(TAG, "IsRecordPermitCase0 ret: " + permit);
            mediaRecorder.release();
        }
        return permit;
    }

    /**
     * check if the application is permitted to access microphone,
     * by actually reading a few buffers with AudioRecord.
     */
    public boolean isRecordPermitCase1() {
        boolean permit = true;
        AudioRecord recorder = null;
        // Sized at the platform minimum for the same rate, channel and encoding used to open the
        // recorder, so each read below asks for exactly one minimum buffer.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_HZ,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        byte[] cache = new byte[bufferSize];
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    SAMPLE_RATE_HZ, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder.startRecording();
            int state = recorder.getRecordingState();
            // A recorder that starts without entering the recording state is treated as denied by
            // throwing into the catch below.
            if (state != AudioRecord.RECORDSTATE_RECORDING) {
                BaseLog.e(TAG, "recordingState: " + state);
                throw new RuntimeException(
                        "recording state is not AudioRecord.RECORDSTATE_RECORDING");
            }
            // All five reads must succeed; ERROR_INVALID_OPERATION on any of them stops the
            // recorder and marks the check as failed.
            for (int i = 0; i < 5; ++i) {
                if (recorder.read(cache, 0, bufferSize) ==
                        AudioRecord.ERROR_INVALID_OPERATION) {
                    recorder.stop();
                    throw new RuntimeException(
                            "audio record reading failure.");
                }
            }
            recorder.stop();
        } catch (RuntimeException re) {
            BaseLog.e(TAG, "IsRecordPermitCase1 exception ", re);
            permit = false;
        } finally {
            BaseLog.i(TAG, "IsRecordPermitCase1 ret: " + permit);
            if (recorder != null) {
                recorder.release();
            }
        }
        return permit;
    }
}
