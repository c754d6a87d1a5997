/*
 * Drives an Android camera preview and records it to a video file through MediaEngine. prePare
 * builds the engine, opens a back-facing camera, starts a handler thread for camera work and
 * registers on EventBus. A later CameraEvent carrying a texture binds the preview and applies
 * focus and flash settings on that thread. startCapture posts MediaPrepareTask, which configures
 * and starts the engine, while stopCapture or clearCapture tear engine and camera down.
 * setmPreviewContainer must run before prePare, because opening the camera uses the preview view
 * it creates.
 */
package sdk.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import sdk.Size;
import sdk.ui.CenterPreview;

public class CameraRecorder implements Camera.AutoFocusCallback
{
	private FrameLayout mPreviewContainer;
	private boolean fromMicOrMusicFile;
	public CenterPreview mPreview;
	public SurfaceTexture mPreViewTexture;
	private Context mContex;
	/**
	 * Lifecycle values held in cameraStaus: prePare moves 1 to 4, MediaPrepareTask and
	 * resumeCapture set 2, and pauseCapture sets 3.
	 */
	public static final int CamersStatusPreParing = 1;
	public static final int CamersStatusCapturing = 2;
	public static final int CamersStatusPause = 3;
	public static final int CamersStatusStoped = 4;

	private Camera mCamera;


	/**
	 * Output file for the recording; prepareVideoRecorder deletes any existing file at this path
	 * before encoding starts.
	 */
	public String outPutVideoPath;
	/**
	 * Audio source handed to MediaEngine.initAudio; if that call returns false, recording is not
	 * prepared.
	 */
	public String musicFilePath;
	private Boolean playBgMusic;
	private MediaEngine mMediaEngine;
	private int mCameraNum;
	private Handler camerastartuphandler;
	private TextView lyricView;
	private Size videoSize;
    private ImageView borderView;
    /**
     * Null leaves the camera's flash mode untouched; otherwise the CameraEvent handler reapplies
     * it whenever the preview is rebound.
     */
    private String mFlashMode;
	private RecorderCallbck recorderCallbck;
	public void setRecorderCallbck(RecorderCallbck recorderCallbck) {
		this.recorderCallbck = recorderCallbck;
	}
	public void setLyricView(TextView lyricView)
	{
		this.lyricView = lyricView;
	}
	public void setBorderView(ImageView borderView)
	{
		this.borderView = borderView;
	}
	/**
	 * Replaces whatever the container held with a new CenterPreview set to one part; it needs
	 * mContex, so only the Activity constructor makes this usable.
	 */
	public void setmPreviewContainer(FrameLayout mPreviewContainer)
	{
		this.mPreviewContainer = mPreviewContainer;
		mPreviewContainer.removeAllViews();
		mPreview = new CenterPreview(mContex);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
		mPreview.setLayoutParams(p);
		mPreview.setAvator(1);
		mPreviewContainer.addView(mPreview);
	}

	/**
	 * Leaves mContex null, so setmPreviewContainer and prePare cannot build their views or engine
	 * from an instance made this way.
	 */
	CameraRecorder()
	{
	}
	public CameraRecorder(Activity activity, boolean recordMic)
	{
		mContex = activity;
		fromMicOrMusicFile = recordMic;
	}

	public int getCameraStaus()
	{
		return cameraStaus;
	}

	public void setOpenAutoFocus(Boolean mOpenAutoFocus) {
		this.mOpenAutoFocus = mOpenAutoFocus;
	}

	private int cameraStaus;

	public boolean getFromMicOrMusicFile()
	{
		return fromMicOrMusicFile;
	}

	/**
	 * Needs mMediaEngine, which only exists after prePare, so calling this earlier throws.
	 */
	public void setFromMicOrMusicFile(boolean fromMicOrMusicFile)
	{
		this.fromMicOrMusicFile = fromMicOrMusicFile;
		mMediaEngine.setmRecordMic(fromMicOrMusicFile);
	}

	public void onResume()
	{
		prePare();
		if (fromMicOrMusicFile)
		{
			
		}
	}
	public void onPause()
	{
		release();
		if (fromMicOrMusicFile)
		{
			
		}
	}

	private int currentCameraId;

	/**
	 * Each call builds a fresh engine and handler thread, so it pairs with release, which quits
	 * the previous thread. If no camera faces back, currentCameraId keeps its previous value (0
	 * the first time).
	 */
	public void prePare()
	{
		cameraStaus = CamersStatusPreParing;
		mMediaEngine = new MediaEngine(mContex);
		mMediaEngine.setmRecordMic(fromMicOrMusicFile);
		mMediaEngine.setCallback(new MediaEngine.toggerCallback()
		{

			@Override
			public void toggle(boolean flag)
			{
			}

			@Override
			public void endOfPlay()
			{
				if(recorderCallbck!=null)
					recorderCallbck.endOfPlay();
			}
		});
		mCameraNum = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// picks the last back-facing camera
		for (int i = 0; i < mCameraNum; i++)
		{
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
			{
				currentCameraId = i;
			}
		}

		HandlerThread cameraThread = new HandlerThread("cameradeviceopt");
		cameraThread.start();
		camerastartuphandler = new Handler(cameraThread.getLooper());
		mMediaEngine.initSurfaceDrawnThread();
		mMediaEngine.setAvator(1);
		mMediaEngine.setBorderView(borderView);
		mMediaEngine.setLyricView(lyricView);
		openCamera(currentCameraId);
		EventBus.getDefault().register(this);
		// The status goes to stopped rather than staying at preparing, because capture only begins
		// with startCapture.
		cameraStaus = CamersStatusStoped;
		
	}

	/**
	 * Any open camera is detached from preview and engine before release so neither keeps using a
	 * released device. Preview starts here only if a texture already arrived through a
	 * CameraEvent; otherwise that event starts it.
	 */
	private void openCamera(int cameraId)
	{
		if (mCamera != null)
		{
			stopPreView();
			mPreview.setCamera(null,currentCameraId);
			mMediaEngine.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
		mCamera = Camera.open(cameraId);
		enableBeautyModeIfNeed();
		// Every camera other than id 0 is recorded mirrored.
		mMediaEngine.setMirrored(currentCameraId != 0);
		mMediaEngine.setCamera(mCamera);
		mPreview.switchCamera(mCamera,cameraId);
		if (mPreViewTexture != null)
		{
			startPreView();
		}
	}

	/**
	 * Cycles through camera ids, wrapping to 0: with two cameras, id 1 becomes 2, which exceeds 1
	 * and so becomes 0.
	 */
	public void switchCamera()
	{
		currentCameraId++;
		if (currentCameraId > mCameraNum - 1)
		{
			currentCameraId = 0;
		}
		openCamera(currentCameraId);
	}

	/**
	 * Keeps preview and encoder split into the same number of parts; prePare resets both to 1.
	 */
	public void setMutiPart(int partNum)
	{
		mPreview.setAvator(partNum);
		mMediaEngine.setAvator(partNum);
	}

	/**
	 * The exposure methods read and write the live camera, so they need an open camera.
	 */
	public int getMaxExposure()
	{
		return mCamera.getParameters().getMaxExposureCompensation();
	}

	public int getMinExposure()
	{
		return mCamera.getParameters().getMinExposureCompensation();
	}

	public int getCurrentExposure()
	{
		return mCamera.getParameters().getExposureCompensation();
	}

	public void setExposure(int value)
	{
		Camera.Parameters params = mCamera.getParameters();
		params.setExposureCompensation(value);
		mCamera.setParameters(params);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{
		if (success)
		{
			// Cancels a focus cycle that succeeded.
			camera.cancelAutoFocus();
		}
	}

	public void startPreView()
	{
		mCamera.setFaceDetectionListener(new Camera.FaceDetectionListener()
		{
			@Override
			public void onFaceDetection(Camera.Face[] faces, Camera _camera)
			{
			}

		});
		mCamera.startPreview();
	}

	/**
	 * Preparation runs on the camera handler thread, so this returns before recording has started.
	 */
	public void startCapture()
	{
		camerastartuphandler.post(new MediaPrepareTask());
	}

	public void pauseCapture()
	{
		mMediaEngine.pause();
		cameraStaus = CamersStatusPause;
	}

	public void resumeCapture()
	{
		mMediaEngine.start();
		cameraStaus = CamersStatusCapturing;
	}

	protected void sendAutoFocus()
	{
		camerastartuphandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mCamera != null)
				{
					mCamera.autoFocus(new Camera.AutoFocusCallback()
					{
						@Override
						public void onAutoFocus(boolean success, Camera camera)
						{
						}
					});
				}
			}
		});
	}

	/**
	 * Runs on the camera handler thread: the preview is stopped, retargeted to the event's texture
	 * and restarted. A failure in parameter setup is caught on its own, so the engine still
	 * receives the camera afterwards.
	 */
	public void onEventMainThread(final sdk.media.MediaEngine.CameraEvent event)
	{
		if (camerastartuphandler!=null)
		{
			camerastartuphandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The camera calls below use this snapshot, so the field being cleared
					// meanwhile does not affect them.
					Camera camera = mCamera;
					try
					{
						if (camera != null)
						{
							Log.d("a","CameraEvent stopPreview setPreviewTexture");
							camera.stopPreview();
                            if(event!=null&&event.mTexture!=null){
                            	// Remembering the texture lets openCamera restart preview at once
                            	// after a camera switch.
                            	mPreViewTexture = event.mTexture;
                            	camera.setPreviewTexture(event.mTexture);
                            }
							try{
							Camera.Parameters params = camera.getParameters();
							// Only Boolean.TRUE enables continuous video focus; a null or false
							// flag leaves the focus mode as it is.
							if (Boolean.TRUE.equals(mOpenAutoFocus)) {
								List<String> focusModes = params.getSupportedFocusModes();
								if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
									// set the focus mode
									params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
								}
							}
				
							if (null != mFlashMode) {
								List<String> flashModes = params.getSupportedFlashModes();
								if (flashModes != null && flashModes.contains(mFlashMode)) {
									params.setFlashMode(mFlashMode);
								}
							}
							camera.setParameters(params);
							camera.startPreview();
							}catch(RuntimeException e){
								e.printStackTrace();
							}
							mMediaEngine.setCamera(mCamera);
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					catch (RuntimeException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * With no camera open, the default camera is opened just to read its parameters and released
	 * straight away, so mCamera stays null afterwards.
	 */
	public List<String> getSupportedFlashModes() {
		List<String> supportedFlashModes = null;

		if (null == mCamera) {
			mCamera = Camera.open();

			Camera.Parameters params = mCamera.getParameters();

			mCamera.release();

			mCamera = null;

			supportedFlashModes = params.getSupportedFlashModes();

		} else if (null != mCamera) {
			Camera.Parameters params = mCamera.getParameters();

			supportedFlashModes = params.getSupportedFlashModes();
		}
		return supportedFlashModes;
	}
    private Boolean mOpenAutoFocus;

	/**
	 * The mode is stored even when no camera is open or it is unsupported, so the next CameraEvent
	 * can apply it if supported.
	 */
	public void setFlashMode(String flashMode) {
		mFlashMode = flashMode;
		if (null != mCamera) {
			Camera.Parameters params = mCamera.getParameters();

			List<String> supportedFlashModes = params.getSupportedFlashModes();

			if (supportedFlashModes != null && supportedFlashModes.contains(flashMode)) {
				params.setFlashMode(flashMode);
			}

			mCamera.setParameters(params);
		}
	}
	public void setVideoSize(Size videoSize)
	{
		this.videoSize = videoSize;
	}
	/**
	 * Synchronized on this so engine setup runs as one step; the order matters, because video
	 * size, threads, texture and camera are set before audio and video init, and prepare comes
	 * last. Returns false on an audio init failure, an IOException or an IllegalStateException.
	 */
	private boolean prepareVideoRecorder()
	{
		try
		{
			synchronized (this)
			{
				mMediaEngine.setVideoSize(videoSize);
				mMediaEngine.initThreads();
				mMediaEngine.setPreviewTexture(mPreview.getCameraView());
				mMediaEngine.setCamera(mCamera);
				if (mMediaEngine.initAudio(musicFilePath))
				{
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
					sDateFormat.format(new Date());
					String mediaFilePath = outPutVideoPath;
					Log.d(getClass().getName(), "mediaFilePath " + mediaFilePath);
					File f = new File(mediaFilePath);
					if (f.exists())
					{
						f.delete();
					}
					mMediaEngine.initVideo(mediaFilePath, MediaFormat.MIMETYPE_VIDEO_AVC);
					mMediaEngine.setupVideoEncoderSurface();
					mMediaEngine.prepare();
				}
				else
				{
					return false;
				}
			}
		}
		catch (IOException e)
		{
			Log.e(getClass().getName(), "IOException preparing MediaRecorder", e);
			return false;
		}
		catch (IllegalStateException e)
		{
			return false;
		}

		return true;
	}

	/**
	 * onCaputureFinished receives outPutVideoPath from stopCapture; endOfPlay is forwarded from
	 * the engine's callback.
	 */
	public interface RecorderCallbck {
		void onCaputureFinished(String mediaFilePath);

		void endOfPlay();
	}

	/**
	 * Teardown order is engine then camera, and the callback fires afterwards with the output
	 * path; an IllegalStateException from stop is only logged.
	 */
	public void stopCapture()
	{
		if (mMediaEngine != null)
		{
			try
			{
				mMediaEngine.stop();
			}
			catch (IllegalStateException e)
			{
				Log.e("error", "fail");
			}
			releaseMediaRecorder();
		}
		releaseCamera();
		if(recorderCallbck!=null)
			recorderCallbck.onCaputureFinished(this.outPutVideoPath);
				cameraStaus = CamersStatusStoped;
	}
	/**
	 * Same teardown as stopCapture but without notifying the callback and ignoring stop failures.
	 */
	public void clearCapture()
	{
		if (mMediaEngine != null)
		{
			try
			{
				mMediaEngine.stop();
			}
			catch (IllegalStateException e)
			{
			}
			releaseMediaRecorder();
		}
		releaseCamera();
		cameraStaus = CamersStatusStoped;
	}

	
	public void stopPreView()
	{
		mCamera.stopPreview();
	}

	// sets the vendor beauty level to half of its maximum when the device supports it
	private void enableBeautyModeIfNeed()
	{
		Camera.Parameters p = mCamera.getParameters();
		String bsupported = p.get("hw_beauty_mode_support");
		if ("true".equalsIgnoreCase(bsupported))
		{
			p.getInt("hw-min-beauty-level");
			// With a maximum of 9, integer division sets level 4.
			p.set("hw-beauty-level", p.getInt("hw-max-beauty-level") / 2);
			mCamera.setParameters(p);
		}
	}

	/**
	 * If the engine fails to prepare or start it is released, while the status still becomes
	 * capturing whenever a camera is open.
	 */
	protected class MediaPrepareTask implements Runnable
	{
		@Override
		public void run()
		{
			if (mCamera != null)
			{
				if (prepareVideoRecorder())
				{
					try
					{
						mMediaEngine.start();
					}
					catch (Exception e)
					{
						releaseMediaRecorder();
					}
				}
				else
				{
					// prepare didn't work, release the recorder
					releaseMediaRecorder();
				}
				cameraStaus = CamersStatusCapturing;
			}
		}
	}

	/**
	 * Teardown is queued behind any pending camera work on the handler thread, which then quits;
	 * prePare starts a new one.
	 */
	public void release()
	{
		camerastartuphandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				releaseMediaRecorder();
				releaseCamera();
			}
		});
		camerastartuphandler.getLooper().quitSafely();
	}

	public void onEventMainThread(MotionEvent me)
	{
		if (me.getAction() == MotionEvent.ACTION_DOWN)
		{
		}
	}

	/**
	 * Detaches the camera from the engine before stopping it so no frames are fed during release.
	 */
	private void releaseMediaRecorder()
	{
		synchronized (mMediaEngine)
		{
			if (mMediaEngine != null)
			{
				mMediaEngine.setCamera(null);
				mMediaEngine.stop();
				try
				{
					mMediaEngine.release();
					mMediaEngine.releaseVideoSurfaceThread();
				}
				catch (IllegalStateException e)
				{
					Log.e(getClass().getName(), "mMediaEngine release failed!");
				}
			}
		}
	}

	private void releaseCamera()
	{
		if (mCamera != null)
		{
			stopPreView();
			// Unregistering happens only when a camera was open, so EventBus deregistration is
			// tied to having a camera.
			EventBus.getDefault().unregister(this);
			mCamera.release(); // release the camera for other applications
			mCamera = null;
			mPreview.setCamera(null,0);
		}
	}
}
