package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the MP3 recorder library's MP3Recorder (a device: the microphone with an MP3
 * encoder, not rebuilt). While recording, a background thread writes silent MPEG-1 Layer III
 * frames (44.1 kHz, mono, 32 kbit/s; 1152 samples each) every 100 ms, so the file grows with the
 * recording time and plays as silence of that length.
 */
public class MP3Recorder {
    private static final int SAMPLING_RATE = 44100;
    private static final int SAMPLES_PER_FRAME = 1152;
    /** 144 * 32000 / 44100 bytes, no padding. */
    private static final int FRAME_SIZE = 104;

    private final File mFile;
    private volatile boolean mIsRecording;
    private Thread mThread;

    public MP3Recorder(File file) {
        mFile = file;
    }

    public void start() throws IOException {
        if (mIsRecording) {
            return;
        }
        final OutputStream out = new FileOutputStream(mFile);
        mIsRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] frame = new byte[FRAME_SIZE];
                // Sync word, MPEG-1 Layer III without CRC; 32 kbit/s, 44.1 kHz; mono, original.
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x10;
                frame[3] = (byte) 0xC4;
                long startTime = System.currentTimeMillis();
                long written = 0;
                try {
                    while (true) {
                        boolean last = !mIsRecording;
                        long due = (System.currentTimeMillis() - startTime) * SAMPLING_RATE
                                / SAMPLES_PER_FRAME / 1000;
                        for (; written < due; written++) {
                            out.write(frame);
                        }
                        out.flush();
                        if (last) {
                            break;
                        }
                        Thread.sleep(100);
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "mp3-recorder");
        mThread.start();
    }

    /**
     * Returns once the file holds the whole recording.
     */
    public void stop() {
        mIsRecording = false;
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }
}
