/*
 * Plays media through ExoPlayer after preparing the Wasabi DRM runtime and a local PlaylistProxy.
 * onCreate initializes and personalizes the runtime, optionally processes a service token and
 * starts the proxy. It then either plays a file already in app storage or hands the URL to a
 * background task that passes streams through or downloads the file. makePPUriAndBuildRenderer
 * probes the protection type, routes protected content through a proxy URL and picks a DASH or HLS
 * renderer builder. onResume creates the player and onPause releases it while keeping the
 * position; the callback field marks the one build whose result is accepted, and playback starts
 * only once renderers and a valid surface both exist.
 */
package com.telredex.examples.xppexo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.VideoSurfaceView;
import com.google.android.exoplayer.util.PlayerControl;
import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.Runtime;
import com.intertrust.wasabi.media.MediaFile;
import com.intertrust.wasabi.media.PlaylistProxy;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlaybackActivity extends Activity implements SurfaceHolder.Callback,
    ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener {
  private static final String logTag = "PlaybackActivity";
  private static final String proxyLogTag = "ProxyErrorTrap";

	/**
	 * Milliseconds to wait after a successful progressive-download response before playback is
	 * started on the main thread, while the body is still being written to the file.
	 */
	public static final int PROGRESSIVE_DL_PLAYBACK_DELAY = 5000;
	/**
	 * Name of the private app directory used as the Wasabi runtime home; getDir creates it when it
	 * does not exist.
	 */
	public static final String WASABI_HOME = "wasabi";
	private ProgressDialog mProgress;
	private AcquireMediaAndPlayTask ampt;

	/**
	 * Started in onCreate and stopped in onDestroy; polled by the error-trap thread and used by
	 * makePPUriAndBuildRenderer to make proxy URLs.
	 */
	private PlaylistProxy playerProxy = null;

	/**
	 * Last URI handed to a renderer builder: the proxy URL for protected content, or the playback
	 * URL itself for clear content.
	 */
	private Uri contentUri;

	/**
	 * Runs PPErrorTrapTask; created once per activity instance in onCreate and interrupted in
	 * onDestroy.
	 */
	private Thread errorTrapThread;
	private final int errorTrapInterval = 200; // 200 msec

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_playback);

    Log.i(logTag,  "Setting up playback");

    // 0. acquire needed parameters sent from main activity

    final Intent intent = this.getIntent();

    // Defaults to false, so an intent without this extra takes the download or streaming path.
    final boolean playFromFile = intent.getBooleanExtra("playFromFile", false);
    Log.d(logTag, "playback from file: " + playFromFile);

    final String mediaUrl = intent.getStringExtra("mediaUrl");
    Log.d(logTag, "got media url: " + mediaUrl);

    final String tokenUrl = intent.getStringExtra("tokenUrl");
    Log.d(logTag, "got token: " + tokenUrl);

    String contentTypeAsExtra = intent.getStringExtra("mediaType");
    // The extra must hold the exact name of a ContentTypes constant; valueOf throws on a null or
    // unknown name and nothing here catches it.
    ContentTypes contentType = ContentTypes.valueOf(contentTypeAsExtra);
    Log.d(logTag,  "Content Type: " + contentType.toString());

    // BBTS is rejected before the runtime or proxy is touched, so nothing needs shutting down on
    // this exit.
    if (contentType == ContentTypes.BBTS) {
      Log.d(logTag, "unsupported content type");
      displayMessageAndExit("unsupported content type");
      return;
    }

    // 1. Personalize
    try {
      long startTime = System.currentTimeMillis();
      // The runtime is initialized before isPersonalized, personalize and processServiceToken are
      // called; personalize runs only when isPersonalized reports false.
      Runtime.initialize(this.getDir(WASABI_HOME, MODE_PRIVATE).getAbsolutePath());
      // Lists the runtime directory contents for logging only.
      File[] foundFiles=this.getDir(WASABI_HOME, MODE_PRIVATE).listFiles();
      for (File file : foundFiles) {
        Log.d(logTag,  "found drm file: " + file.getAbsolutePath());
      }
      if (!Runtime.isPersonalized()){
        Runtime.personalize();
        // Elapsed time is divided by 1000 with integer division, so 1800 ms logs as 1 second.
        Log.i(logTag, "Runtime initialized and engine personalized in(sec) "
            + (System.currentTimeMillis() - startTime) / 1000);
      } else {
        Log.i(logTag, "Engine already personalized, runtim initialization in(sec) "
            + (System.currentTimeMillis() - startTime) / 1000);
      }
      // The service token is optional; a null tokenUrl skips token processing.
      if (tokenUrl != null) {
        startTime = System.currentTimeMillis();
        Runtime.processServiceToken(tokenUrl);
        Log.i(logTag, "License token processed in(sec) "
            + (System.currentTimeMillis() - startTime) / 1000);
      }
      // The nested try gives proxy start failures their own message, separate from runtime errors.
      try {
        playerProxy = new PlaylistProxy();
        playerProxy.start();
      } catch (ErrorCodeException ece) {
        Log.e(logTag, "playlist proxy error: " + ece.getLocalizedMessage());
        displayMessageAndExit("playlist proxy error: " + ece.getLocalizedMessage());
        return;
      }

    } catch (NullPointerException npe){
      // A NullPointerException here, which listFiles returning null would cause in the loop, ends
      // onCreate without a message and without finishing the activity.
      return;
    } catch (ErrorCodeException pex) {
        Log.e(logTag, "runtime initialization, personalization or token processing error: "
            + pex.getLocalizedMessage());
        displayMessageAndExit("runtime initialization, personalization or token processing error: "
            + pex.getLocalizedMessage());
        return;
    }

    // 2. make pp-uri and get renderers built
    if (playFromFile) {
      // non http local file to PP
      String playbackUrl = "file://" + this.getFilesDir().getAbsolutePath() + "/"
          + utils.deriveLocalMediaFileNameFromUrl(mediaUrl);
      // The local file name comes from the same helper the download task uses, so a file
      // downloaded on an earlier run is found here.
      File playFile = new File(this.getFilesDir(),
          utils.deriveLocalMediaFileNameFromUrl(mediaUrl));
      // onCreate runs before onResume creates the player, so on this path
      // makePPUriAndBuildRenderer only stores the builder, and onResume builds the renderers.
      if (!playFile.exists()) {
        displayMessageAndExit("cannot find file");
        return;
      }
      // b. If Runtime & Proxy init. OK, then create pp uri, start playback
      builder = makePPUriAndBuildRenderer(playbackUrl, contentType);
    } else {
      // http(s) to PP
      mProgress = ProgressDialog.show(PlaybackActivity.this,
          "Downloading Media...", "Playback will start when ready");

      // Running on the thread pool executor keeps this task from queuing behind other AsyncTasks
      // on the default serial executor; the progress dialog shown above is cancelled by the task.
      ampt = new AcquireMediaAndPlayTask(mediaUrl, contentType);
      ampt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // while PP started and Runtime initialized, start trapping errors...
    errorTrapThread = new Thread(new PPErrorTrapTask());
    // Polling starts here on both paths, once the runtime is initialized and the proxy is running.
    errorTrapThread.start();

    // create MediaController in this thread so it can create its handler
    setContentView(R.layout.activity_playback);
    // Touches anywhere on the root view toggle the media controller.
    View root = findViewById(R.id.root);
    root.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN toggles, so one tap toggles once rather than again on ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          toggleControlsVisibility();
        }
        // Returning true consumes the event, which keeps the rest of the gesture coming to this
        // listener.
        return true;
      }
    });
    // The controller gets its player in onResume, where a PlayerControl wraps each new ExoPlayer.
    mediaController = new MediaController(this);
    mediaController.setAnchorView(root);
    shutterView = findViewById(R.id.shutter);
    surfaceView = (VideoSurfaceView) findViewById(R.id.surface_view);
    // With this callback registered, surfaceCreated calls attemptPlayback once the surface exists.
    surfaceView.getHolder().addCallback(this);
  }

	@Override
  protected void onDestroy() {
    super.onDestroy();
    // The error trap and the proxy started in onCreate end with the activity.
    if (errorTrapThread != null) {
      // Interrupting wakes the trap thread's sleep, and its InterruptedException branch ends the
      // loop.
      errorTrapThread.interrupt();
    }
    try {
      // playerProxy is null when onCreate returned before starting it.
      if (playerProxy != null) playerProxy.stop();
    } catch (ErrorCodeException ece) {
      Log.e(logTag, "playlist proxy error: " + ece.getLocalizedMessage());
    }
  }

	private void displayMessageAndExit(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    Intent returnIntent = new Intent();
    // Every exit through this method reports RESULT_OK with an empty intent; the message reaches
    // the user only as a toast.
    setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
  public void onResume() {
    super.onResume();

    // A new player is made on each resume with RENDERER_COUNT renderers; the other two arguments
    // are the factory's buffering durations in milliseconds.
    player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
    player.addListener(this);
    // playerPosition is 0 on the first resume and afterwards the position saved in onPause.
    player.seekTo(playerPosition);
    mediaController.setMediaPlayer(new PlayerControl(player));
    mediaController.setEnabled(true);
    // builder stays null until a local file is ready or the download task has built it; those
    // paths call buildRenderers themselves only while a player exists, so a builder made while
    // paused is built here. A fresh callback here supersedes any earlier build.
    if (builder != null) {
      Log.d(logTag, "building renderers onResume()");
      callback = new RendererBuilderCallback();
      builder.buildRenderers(callback);
    }
    // A Thread can be started only once, so on later resumes start throws and the catch logs it
    // while the thread from onCreate keeps polling; the catch also absorbs a null thread when
    // onCreate returned early.
    try {
      errorTrapThread.start();
    } catch (Exception e) {
      Log.d(logTag, "not restarting errorTrapThread: " + e.getLocalizedMessage());
    }
  }

	@Override
  public void onPause() {
    super.onPause();

    if (player != null) {
      // The position is read before release so the next onResume can seek back to it.
      playerPosition = player.getCurrentPosition();
      player.release();
      player = null;
    }
    // Clearing callback makes a build still in flight get ignored, because onRenderersAvailable
    // and onRenderersError accept only the current callback.
    callback = null;
    videoRenderer = null;
    // The shutter covers the surface until onDrawnToSurface hides it after the next first frame.
    shutterView.setVisibility(View.VISIBLE);
  }

  private RendererBuilder makePPUriAndBuildRenderer(String playbackUrl,
      ContentTypes contentType) {
    PlaylistProxy.MediaSourceParams params = new PlaylistProxy.MediaSourceParams();
    params.sourceContentType = contentType.getMediaSourceParamsContentType();
    Log.d(logTag, "using MediaSourceParams of: "
        + contentType.getMediaSourceParamsContentType());
    try {
      Log.d(logTag, "building contentUri for playback url: " + playbackUrl);
      // Defaults to CLEAR_TEXT, so when probing the file throws, the content is played directly
      // without the proxy.
      MediaFile.ProtectionType pType = MediaFile.ProtectionType.CLEAR_TEXT;
      String contentUrl = null;
      try {
        // A URL containing '#' is reduced by utils.deriveCUrlFromUrl before probing, but the full
        // playbackUrl is what goes to the proxy or is parsed below.
        if (playbackUrl.contains("#")) {
          contentUrl = utils.deriveCUrlFromUrl(playbackUrl);
        } else {
          contentUrl = playbackUrl;
        }
        MediaFile mFile = new MediaFile(contentUrl);
        pType = mFile.getProtectionType();
      } catch (Exception e) {
        e.printStackTrace();
      }
      Log.d(logTag, "Protection Type: " + pType.toString()
          + " for content url: " + contentUrl);
      // Protected content is played through a proxy URL built from the full playback URL, a media
      // source type named by the content type, and the params set above.
      if (pType != MediaFile.ProtectionType.CLEAR_TEXT) {
        String url = playerProxy.makeUrl(playbackUrl,
            PlaylistProxy.MediaSourceType.valueOf(contentType.getProxyMediaSourceType()),
            params);
        this.contentUri = Uri.parse(url);
      } else {
        // no pp uri nor params to build
        Log.d(logTag, "...using HlsRenderer w/o playlistproxy....");
        this.contentUri = Uri.parse(playbackUrl);
      }
      Log.d(logTag, "building renderers for contentUri: " + contentUri.toString());
    	// The protection type is passed on so getRendererBuilder can pick the DASH builder only
    	// for clear DASH content.
    	builder = getRendererBuilder(this.contentUri, contentType, pType);
      // Without a player (paused or finished) the build waits for onResume.
      if (player != null) {
        callback = new RendererBuilderCallback();
        builder.buildRenderers(callback);
      }
    } catch (ErrorCodeException ece) {
      // An ErrorCodeException can only come from makeUrl, before builder is assigned; callers
      // store the null result in builder, so onResume then skips building.
      Log.e(logTag, "error creating playlist proxy uri");
      return null;
    }

    return builder;
  }

	public String ms3UrlWithLocalFile (String mediaUrl) {
		String sUrl = utils.deriveSUrlFromUrl(mediaUrl);
		String filePath = "file://" + this.getFilesDir().getAbsolutePath() + "/"
				+ utils.deriveLocalMediaFileNameFromUrl(mediaUrl);
		String ms3UrlWithLocalFile = null;
		try {
			String encodedFilePath = URLEncoder.encode(filePath, "UTF-8");
			ms3UrlWithLocalFile = sUrl + "#" + encodedFilePath;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ms3UrlWithLocalFile;
	}

  // Internal methods

  private MediaCodecVideoTrackRenderer videoRenderer;

  /**
   * Set by the local-file path, by the download task and by its delayed runnable; read by onResume
   * to build renderers when a player exists.
   */
  private RendererBuilder builder;

  /**
   * Identity token for the one renderer build whose result is still wanted; null when none is
   * pending.
   */
  private RendererBuilderCallback callback;

  private MediaController mediaController;
  private View shutterView;
  private VideoSurfaceView surfaceView;

	/**
	 * Acquires media off the main thread and starts playback from onPostExecute or, for
	 * progressive downloads, from a delayed main-thread runnable.
	 */
	private class AcquireMediaAndPlayTask extends AsyncTask <Void, Void, Boolean> {

		private String mediaUrl;
		private ContentTypes contentType;
		private String playbackUrl;
		private String downloadUrl;

		/**
		 * Constructor
		 * @param mediaUrl media url
		 * @param contentType content type
		 */

		AcquireMediaAndPlayTask (String mediaUrl, ContentTypes contentType) {
			this.mediaUrl = mediaUrl;
			this.contentType = contentType;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			// Stays false when the download throws, is cut short or the response is not successful.
			Boolean success = false;

			Log.d(logTag, "acquire content background task, media type: " + this.contentType
					.toString() + " from media url: " + this.mediaUrl);

			switch (contentType) {
				/*
				 * Do not download for DASH and HLS: just pass along the mediaUrl
				 *  as the playback url
				 */
				case DASH:
				case HLS: {
					// Streaming formats are not downloaded, so the media URL is used as the
					// playback URL unchanged.
					this.playbackUrl = this.mediaUrl;
					success = true;
					break;
				}
				default: {
					// media not streamed, acquire via download
					try {
						String downloadedFileName = utils.deriveLocalMediaFileNameFromUrl(this.mediaUrl);
						// Any earlier copy is deleted and an empty file created, so the file
						// exists before the body is written into it.
						getApplicationContext().deleteFile(downloadedFileName);
						File downloadedFile = new File(getFilesDir(), downloadedFileName);
						Log.d(logTag, "deleted " + downloadedFileName + " ? " + !downloadedFile.exists());
						downloadedFile.createNewFile();

						// with an ms3 url, download the content url and play via the ms3 url
						if (utils.deriveCUrlFromUrl(this.mediaUrl) == null) {
							// Without a content part the media URL itself is downloaded and then
							// played from its local file URL.
							this.playbackUrl = "file://" + getFilesDir().getAbsolutePath() + "/"
									+ downloadedFileName;
							this.downloadUrl = this.mediaUrl;
						} else {
							this.playbackUrl = ms3UrlWithLocalFile(this.mediaUrl);
							this.downloadUrl = utils.deriveCUrlFromUrl(this.mediaUrl);
						}
						Log.i(logTag, "now downloading media from: "
								+ this.downloadUrl + " to local file: " + downloadedFileName);
						Log.i(logTag, "playbackUrl: " + this.playbackUrl);

						final OkHttpClient client = new OkHttpClient();
						final Request request = new Request.Builder()
								.url(this.downloadUrl)
								.build();
						final Response response = client.newCall(request).execute();
						Log.d(logTag, "Response Headers: " + response.headers());
						if (response.isSuccessful()) {
							// progressive download (PDCF, M4F): start playback after a delay while the file is written
							if (contentType == ContentTypes.PDCF || contentType == ContentTypes.M4F) {
								// The handler posts to the main looper, so the runnable can cancel
								// the dialog and build renderers on the UI thread.
								Handler mHandler = new Handler(getMainLooper());
								Log.d(logTag, "Scheduling delayed start of playback at +"
										+ PROGRESSIVE_DL_PLAYBACK_DELAY);
								Log.d(logTag, "file: " + downloadedFile.getAbsolutePath()
											+ " exist ? " + downloadedFile.exists());
								// The runnable is posted before the body is written, so if the
								// download lasts longer than the delay, playback begins on a
								// partially written file.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {

										// Recomputes the same playback URL chosen before the
										// download, from the task's mediaUrl.
										if (utils.deriveCUrlFromUrl(mediaUrl) == null) {
											playbackUrl = "file://" + getFilesDir().getAbsolutePath() + "/"
													+ downloadedFileName;
										} else {
											playbackUrl = ms3UrlWithLocalFile(mediaUrl);
										}
										mProgress.cancel();
										builder = makePPUriAndBuildRenderer(playbackUrl, contentType);
									};
								}, PROGRESSIVE_DL_PLAYBACK_DELAY);
							}
							InputStream inputStream = response.body().byteStream();
							writeMediaStreamToFile(inputStream, downloadedFileName);
							success = true;
						} else {
							response.body().close();
						}
					} catch (IOException | IllegalArgumentException e) {
						// Failures only print a stack trace; success stays false and onPostExecute
						// shows the error toast.
						e.printStackTrace();
					}
				}
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is cancelled whether or not acquisition succeeded.
			mProgress.cancel();

			Log.d(logTag, "completed media acqusition task: " + result);

			// Types other than PDCF and M4F start here, after the whole download or immediately
			// for streams.
			if (result) {
				switch (contentType) {
					case PDCF:
					case M4F: {
						// playback was already scheduled during the download
						break;
					}
					default:
						Log.d(logTag, "starting playback - streaming or non-progressive download, from url: "
								+ this.playbackUrl);
						// if this is a file download, the playback url is initialized
						// if it's streaming, the playbackUrl is set to the the incoming mediaUrl
						//     just passed along...
						builder = makePPUriAndBuildRenderer(this.playbackUrl, this.contentType);
						break;
				}
			} else {
				// On failure the activity only shows a toast and stays open.
				Log.e(logTag, "error acquiring media");
				Toast.makeText(getApplicationContext(), "error - unable to acquire media",
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Write media data to file in app home directory, logging the number of bytes
		 * written and the time spent. A failed read or write is thrown to the caller.
		 * @param inputStream
		 * @param filename
		 */

		private void writeMediaStreamToFile(InputStream inputStream, String filename)
				throws IOException {
			// Reads may return fewer than 4000 bytes, so each write uses the count actually read.
			final int bufferSize = 4000; // amount to write to the file chunk

			Log.d(logTag, "starting download of media");
			long startTime = System.currentTimeMillis();
			int bytesRead = 0;
			int totalBytes = 0;

			FileOutputStream outputStream = null;
			try {
				outputStream =
						openFileOutput(filename, MODE_PRIVATE);
				byte tempBytes[] = new byte[bufferSize];
				while (true) {
					bytesRead = inputStream.read(tempBytes);
					// read returns -1 only at end of stream, which ends the copy.
					if (-1 == bytesRead) {
						break;
					}
					else {
						outputStream.write(tempBytes, 0, bytesRead);
						totalBytes += bytesRead;
					}
				}
			}
			catch (Exception e) {
				Log.e(logTag, "Unable to create file from stream");
				// Java's precise rethrow lets this Exception be rethrown under the declared
				// IOException, since the try block throws no other checked exception.
				throw e;
			}
			finally {
				// Both streams are closed on success and on failure; the input is the response
				// body.
				if (outputStream != null) outputStream.close();
				inputStream.close();
			}
			Log.i(logTag, "MEDIA DOWNLOAD SUMMARY: wrote " + totalBytes + " bytes in(sec): "
					+ (System.currentTimeMillis() - startTime) / 1000 );
		}
	}

  /**
   * Polls the proxy every errorTrapInterval milliseconds; a reported error arrives as an
   * ErrorCodeException and is shown as a toast, and polling goes on.
   */
  private class PPErrorTrapTask implements Runnable {
    @Override
    public void run() {
      Log.d(proxyLogTag, "started PP error trapping thread");
      while (true) {
        try {
          Thread.sleep(errorTrapInterval);
          // Polling does nothing until playerProxy is set.
          if (playerProxy != null) playerProxy.getAndClearLastError();
        } catch (final ErrorCodeException e) {
          Log.e(proxyLogTag, "last PlaylistProxy Error: " + e.getErrorCode() + " - " + e.getLocalizedMessage());
          // Toasts are posted to the main looper from this background thread.
          final Handler mHandler = new Handler(getMainLooper());
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(getApplicationContext(), "PlaylistProxy Error: "
                  + e.getErrorCode(), Toast.LENGTH_LONG).show();
            }
          });
        } catch (InterruptedException ie) {
          Log.d(proxyLogTag, "interrupting PP error trapping thread");
          break;
        } catch (Exception e) {
          // Any other exception stops polling for the rest of the activity's life.
          Log.e(proxyLogTag, "other error: " + e.getLocalizedMessage());
          break;
        }
      }
    }
  }

	// Player.Listener implementation
	@Override
  public void onPlayerStateChanged(boolean playWhenReady, int state) {
    // Do nothing.
  }

	@Override
  public void onPlayWhenReadyCommitted() {
    // Do nothing.
  }

	@Override
  public void onPlayerError(ExoPlaybackException e) {
    // Player errors share onError, which finishes the activity.
    onError(e);
  }

	// MediaCodecVideoTrackRenderer.Listener implementation

	@Override
  public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    // Aspect ratio is width times pixel ratio over height; 1440x1080 at ratio 4/3 gives 1920/1080,
    // about 1.78, and a zero height falls back to 1.
    surfaceView.setVideoWidthHeightRatio(
        height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
  }

	@Override
  public void onDrawnToSurface(Surface surface) {
    // Hides the shutter once the first frame reaches the surface.
    shutterView.setVisibility(View.GONE);
  }

  @Override
  public void onDroppedFrames(int count, long elapsed) {
    Log.d(logTag, "Dropped frames: " + count);
  }

  @Override
  public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
    // This is for informational purposes only. Do nothing.
  }

  @Override
  public void onCryptoError(MediaCodec.CryptoException e) {
    // This is for informational purposes only. Do nothing.
  }

	// SurfaceHolder.Callback implementation

	@Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Playback starts here if the renderers were ready before the surface.
    attemptPlayback();
  }

	@Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Do nothing.
  }

	@Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // The blocking send clears the renderer's surface on the player thread before this callback
    // returns and the surface goes away.
    if (videoRenderer != null) {
      player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,
          null);
    }
  }

  private void onRenderersAvailable(RendererBuilderCallback callback,
  		MediaCodecVideoTrackRenderer videoRenderer,
      MediaCodecAudioTrackRenderer audioRenderer) {
    // A result for a cancelled or superseded build is dropped, so only the latest build prepares
    // the player.
    if (this.callback != callback) {
      return; // We've been canceled or superseded.
    }
    this.callback = null;
    this.videoRenderer = videoRenderer;
    // The player is prepared with both renderers before attemptPlayback tries to attach the
    // surface.
    player.prepare(videoRenderer, audioRenderer);
    attemptPlayback();
  }

  private void attemptPlayback() {
    Surface surface = surfaceView.getHolder().getSurface();
    // Whichever of surfaceCreated and onRenderersAvailable runs second finds both the renderer and
    // a valid surface and starts playback.
    if (videoRenderer == null || surface == null || !surface.isValid())   {
      // We're not ready yet.
      return;
    }
    // Unlike surfaceDestroyed, this send does not wait for the player thread.
    player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
    player.setPlayWhenReady(true);
  }

  private void onRenderersError(RendererBuilderCallback callback, Exception e) {
    if (this.callback != callback) {
      return;	 // We've been canceled or superseded.
    }
    this.callback = null;
    onError(e);
  }

  /**
   * Logs, shows a short toast and finishes the activity.
   */
  private void onError(Exception e) {
    Log.e(logTag, "Playback failed", e);
    Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
    finish();
  }

  private void toggleControlsVisibility()  {
    if (mediaController.isShowing()) {
      mediaController.hide();
    } else {
      // A timeout of 0 keeps the controller shown until the next toggle hides it.
      mediaController.show(0);
    }
  }

  private ExoPlayer player;
  /**
   * Playback position in milliseconds, saved in onPause and restored in onResume.
   */
  private long playerPosition;

  public static final int TYPE_VIDEO = 0;
  public static final int TYPE_AUDIO = 1;
  /**
   * Matches the two renderers, video and audio, passed to prepare.
   */
  public static final int RENDERER_COUNT = 2;

  /**
   * Implementations report their result through the given callback's onRenderersBuilt or
   * onRenderersError.
   */
  public interface RendererBuilder {
    void buildRenderers(RendererBuilderCallback callback);
  }

  /**
   * One instance is made per build request; onRenderersAvailable and onRenderersError compare it
   * with the callback field.
   */
  final class RendererBuilderCallback {
    public void onRenderersBuilt(MediaCodecVideoTrackRenderer videoRenderer,
    MediaCodecAudioTrackRenderer audioRenderer) {
      onRenderersAvailable(this, videoRenderer, audioRenderer);
    }

    public void onRenderersError(Exception e) {
      PlaybackActivity.this.onRenderersError(this, e);
    }
  }

  /**
   * Only clear DASH gets the DASH builder; everything else, such as protected DASH on a proxy URL,
   * gets the HLS builder, and both post events through a main-looper handler.
   */
  private RendererBuilder getRendererBuilder(Uri contentUri, ContentTypes contentType,
  		MediaFile.ProtectionType protectionType) {
  	// The user agent is the activity's simple class name.
  	String userAgent = getClass().getSimpleName();
  	RendererBuilder builder = null;
  	/*
  	 * This is a container check for MPD -> really needs manifest check OR if a given content
  	 *   provider can *clearly* differentiate MPD clear vs MPD secured -> which will simplify this
  	 *   conditional to a single check.
  	 */
  	if ((protectionType == MediaFile.ProtectionType.CLEAR_TEXT) && contentType == ContentTypes.DASH) {
    	Log.d(logTag, "...using DashRenderer...");
  		builder = new DashRendererBuilder(this, userAgent, contentUri.toString(), null,
    			new Handler(getMainLooper()));
  	} else {
  		builder = new HlsRendererBuilder(this, userAgent, contentUri.toString(), null,
    			new Handler(getMainLooper()));
  	}
  	return builder;
  }
}
