package com.example.amir.ncmpav;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Draws its input unchanged. Between startRecording and stopRecording it also draws each frame into
 * an H.264 encoder's input surface and records the microphone as AAC, both muxed into one MP4.
 * The encoders and the file are made in startRecording; the EGL surface on the encoder's input is
 * made on the GL thread at the first frame. stopRecording finishes the file before it returns.
 */
public class GPUImageMovieWriter extends GPUImageFilter {
    private static final String TAG = "GPUImageMovieWriter";
    private static final int SAMPLE_RATE = 44100;
    /**
     * Bytes of PCM per audio input buffer: one AAC frame of 1024 mono 16-bit samples.
     */
    private static final int AUDIO_CHUNK = 2048;

    private final Object mMuxerLock = new Object();
    private MediaMuxer mMuxer;
    private int mVideoTrack;
    private int mAudioTrack;
    private int mTrackCount;
    private boolean mMuxerStarted;
    private boolean mKeyFrameWritten;

    private int mWidth;
    private int mHeight;
    private MediaCodec mVideoEncoder;
    private Surface mInputSurface;
    private EGLDisplay mEglDisplay;
    private EGLSurface mEglSurface;

    private MediaCodec mAudioEncoder;
    private AudioRecord mAudioRecord;
    private Thread mAudioThread;
    private volatile boolean mAudioRunning;

    public synchronized void startRecording(String path, int width, int height) throws IOException {
        mWidth = width;
        mHeight = height;
        mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        video.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        video.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        video.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        videoEncoder.configure(video, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = videoEncoder.createInputSurface();
        videoEncoder.start();
        mVideoEncoder = videoEncoder;

        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        audio.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audio.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        MediaCodec audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        audioEncoder.configure(audio, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioEncoder.start();
        mAudioEncoder = audioEncoder;

        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, AUDIO_CHUNK) * 4);
        audioRecord.startRecording();
        mAudioRecord = audioRecord;
        mAudioRunning = true;
        mAudioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordAudio();
            }
        }, TAG);
        mAudioThread.start();
    }

    /**
     * Waits for the audio thread to end its stream, ends the video stream, closes the file and
     * releases everything. Does nothing when not recording.
     */
    public synchronized void stopRecording() {
        if (mAudioThread != null) {
            mAudioRunning = false;
            try {
                mAudioThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mAudioThread = null;
        }
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.signalEndOfInputStream();
            drain(mVideoEncoder, true, true);
            mVideoEncoder.stop();
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mEglSurface != null) {
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            mEglSurface = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            if (mMuxerStarted) {
                try {
                    mMuxer.stop();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "muxer stop failed", e);
                }
            }
            mMuxer.release();
            mMuxer = null;
        }
        mTrackCount = 0;
        mMuxerStarted = false;
        mKeyFrameWritten = false;
    }

    @Override
    public synchronized void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        if (mVideoEncoder == null) {
            return;
        }
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        if (mEglSurface == null) {
            // A window surface on the encoder's input, in the config of the preview's context.
            mEglDisplay = EGL14.eglGetCurrentDisplay();
            int[] configId = new int[1];
            int[] count = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            EGL14.eglQueryContext(mEglDisplay, context, EGL14.EGL_CONFIG_ID, configId, 0);
            EGL14.eglChooseConfig(mEglDisplay, new int[]{EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE}, 0,
                    configs, 0, 1, count, 0);
            mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mInputSurface, new int[]{EGL14.EGL_NONE}, 0);
        }
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, context);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, System.nanoTime());
        EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
        EGL14.eglMakeCurrent(mEglDisplay, drawSurface, readSurface, context);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        drain(mVideoEncoder, true, false);
    }

    /**
     * Runs on the audio thread: microphone PCM into the AAC encoder until recording stops, then
     * the end of the stream.
     */
    private void recordAudio() {
        boolean end = false;
        while (!end) {
            int index = mAudioEncoder.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer buffer = mAudioEncoder.getInputBuffer(index);
                int read = mAudioRecord.read(buffer, Math.min(buffer.capacity(), AUDIO_CHUNK));
                end = !mAudioRunning;
                mAudioEncoder.queueInputBuffer(index, 0, Math.max(read, 0), System.nanoTime() / 1000,
                        end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            }
            drain(mAudioEncoder, false, end);
        }
    }

    /**
     * Moves the encoder's output into the muxer. Without end it returns when no output is ready;
     * with end it waits for the end of the stream, at most about a second.
     */
    private void drain(MediaCodec encoder, boolean video, boolean end) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int waits = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, end ? 10000 : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(video, encoder.getOutputFormat());
            } else if (index >= 0) {
                writeSample(video, encoder.getOutputBuffer(index), info);
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && (!end || ++waits > 100)) {
                return;
            }
        }
    }

    /**
     * The muxer starts once both the video and the audio track are added.
     */
    private void addTrack(boolean video, MediaFormat format) {
        synchronized (mMuxerLock) {
            int track = mMuxer.addTrack(format);
            if (video) {
                mVideoTrack = track;
            } else {
                mAudioTrack = track;
            }
            if (++mTrackCount == 2) {
                mMuxer.start();
                mMuxerStarted = true;
            }
        }
    }

    /**
     * Samples made before the muxer started are dropped; video then starts at a key frame.
     */
    private void writeSample(boolean video, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        synchronized (mMuxerLock) {
            if (!mMuxerStarted || info.size == 0 || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                return;
            }
            if (video && !mKeyFrameWritten) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) {
                    return;
                }
                mKeyFrameWritten = true;
            }
            mMuxer.writeSampleData(video ? mVideoTrack : mAudioTrack, buffer, info);
        }
    }
}
