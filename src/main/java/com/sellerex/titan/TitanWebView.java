/*
 * Wraps an Android WebView that native C++ code drives through the public methods, and reports
 * page, error and swipe events back through the native methods. Most public calls post their work
 * to the UI thread with GameApp.runOnUiThread, while events for native code are posted with
 * GameApp.runOnView. init must run first: it adds to the activity window a full-screen layout
 * holding the WebView and a hidden frame for full-screen video, and later calls skip their work or
 * rely on that WebView existing. The static video fields are shared by every instance, so only one
 * custom view is shown at a time. File chooser results come back through a listener registered on
 * GameApp for each request.
 */
package com.sellerex.titan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class TitanWebView
{
	private static final String TAG = "TitanWebView";
	/**
	 * ActivityResultListener compares incoming results against this code to pick out file chooser
	 * results from other activity results.
	 */
	private static final int FILE_CHOOSER_REQUEST_CODE = 41019;
	
	/**
	 * Native code sets this through setObjPtr; close resets it to zero on the calling thread
	 * before the UI-thread teardown runs.
	 */
	private long objPtr = 0;
	/**
	 * Written on the UI thread in onPageFinished, so canGoBack can answer from any thread without
	 * touching the WebView.
	 */
	private boolean m_canGoBack;

	/**
	 * When this and m_wasLandscape are both true, show and moveView take their rotated-portrait
	 * branch.
	 */
	private boolean m_forcePortrait;
	private boolean m_wasLandscape;
	
	private WebView 			   m_webView;
	private TitanWebChromeClient   m_titanWebChromeClient;
	private FrameLayout            m_videoFrame;
	private FrameLayout			   m_webViewLayout;
	private WebChromeClient.CustomViewCallback m_videoCallback;
	/**
	 * Static so that isInCustomView and hideCustomView work without an instance; onShowCustomView
	 * sets both fields together and onHideCustomView clears both together.
	 */
	private static View            sm_videoView;
	private static TitanWebChromeClient sm_videoViewOwner;

	/**
	 * Kept so onRenderProcessGone can rebuild the WebView; only loadURL sets the URL, so content
	 * from loadHTML or eval is not restored.
	 */
	private String m_lastLoadedUrl;
	private ViewGroup.MarginLayoutParams m_lastLayoutParams;

	/**
	 * Pending answer for onShowFileChooser; m_uploadMessage is the one for the openFileChooser
	 * overloads.
	 */
	private ValueCallback<Uri[]> m_filePathCallback;
	private ValueCallback<Uri> m_uploadMessage;

	public TitanWebView()
	{
		Log.i(TAG, "TitanWebView.constructor");		
	}
	
	// Java->C++ bindings
	public native void onReceivedError(String failingUrl);
	public native void onPageStarted(String url);
	public native void onPageFinished(String url);
	/**
	 * Runs synchronously on the WebView's thread rather than through runOnView, because its result
	 * is returned straight to WebView; true stops WebView from loading the URL itself.
	 */
	public native boolean shouldOverrideUrlLoading(String url);
	public native void hideNative();
	public native void onSwipeRight();

	public long getObjPtr()
	{
		return objPtr;
	}

	public void setObjPtr(long ptr)
	{
		objPtr = ptr;
	}
	
	/**
	 * True while a full-screen video view sits in some instance's video frame.
	 */
	public static boolean isInCustomView()
	{			
		if (sm_videoView == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Does nothing when no video is shown; otherwise the owning client removes the view and tells
	 * WebView it was hidden.
	 */
	public static void hideCustomView()
	{	
		if (sm_videoViewOwner == null)
		{
			return;
		}
		
		sm_videoViewOwner.onHideCustomView();
	}

	public class TitanWebViewClient extends WebViewClient
	{
		private TitanWebView m_titanWebView;

		public TitanWebViewClient(TitanWebView titanWebView)
		{
			m_titanWebView = titanWebView;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			Log.i(TAG, "TitanWebViewClient.onPageStarted url:" + url);
			// The native callback is posted with runOnView instead of being called on the
			// WebView's thread.
			GameApp.getInstance().runOnView(() -> m_titanWebView.onPageStarted(url));
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			Log.i(TAG, "TitanWebViewClient.onPageFinished url:" + url);

			GameApp app = GameApp.getInstance();
			// canGoBack is read on the UI thread and cached for the unsynchronized canGoBack
			// getter.
			app.runOnUiThread(() -> m_canGoBack = m_webView.canGoBack());
			app.runOnView(() -> m_titanWebView.onPageFinished(url));
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Both onReceivedError overloads and HTTP errors end in onError, so an HTTP status
			// such as 404 reaches native code the same way a network failure does.
			onError(errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			onError(error.getErrorCode(), error.getDescription(), request.getUrl().toString());
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response)
		{
			super.onReceivedHttpError(view, request, response);
			onError(response.getStatusCode(), response.getReasonPhrase(), request.getUrl().toString());
		}

		private void onError(int errorCode, CharSequence description, String failingUrl) {
			Log.i(TAG, "TitanWebViewClient.onReceivedError errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl);
			// Only the failing URL reaches native code; the code and description are just logged.
			GameApp.getInstance().runOnView(() -> m_titanWebView.onReceivedError(failingUrl));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			super.shouldOverrideUrlLoading(view, url);
			Log.i(TAG, "TitanWebViewClient.shouldOverrideUrlLoading url:" + url);
			return m_titanWebView.shouldOverrideUrlLoading(url);
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// Read before posting, so the recreated view gets the visibility the crashed one had.
			int prev_visibility = view.getVisibility();
			Log.i(TAG, "TitanWebViewClient.onRenderProcessGone. Was visible: " + (prev_visibility == View.VISIBLE));

			if (GameApp.getInstance() != null)
			{
				// Recreate the webview and restore its layout, url and visibility
				GameApp.getInstance().runOnUiThread(() -> {
					Log.i(TAG, "TitanWebViewClient crashed, loading previous url: " + m_lastLoadedUrl);
					// The dead view leaves the layout before it is destroyed; createWebView then
					// adds the replacement to the same m_webViewLayout.
					m_webViewLayout.removeView(m_webView);
					m_webView.destroy();
					m_webView = null;
					createWebView();
					if (m_lastLayoutParams != null)
					{
						m_webView.setLayoutParams(m_lastLayoutParams);
					}
					if (m_lastLoadedUrl != null)
					{
						m_webView.loadUrl(m_lastLoadedUrl);
					}
					m_webView.setVisibility(prev_visibility);
				});
			}

			// Keep the application alive
			return true;
		}
	}
	
	public class TitanWebChromeClient extends WebChromeClient
	{
		private TitanWebView m_titanWebView;

		public TitanWebChromeClient(TitanWebView titanWebView)
		{
			m_titanWebView = titanWebView;
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			// A second request while any instance shows a video is refused by calling its
			// callback's onCustomViewHidden at once.
			if (sm_videoView != null)
			{
				callback.onCustomViewHidden();
				return;
			}
			
			sm_videoView = view;
			sm_videoViewOwner = this;
			m_videoFrame.setVisibility(View.VISIBLE);
			m_videoFrame.addView(view);
			// Kept per instance so onHideCustomView can tell WebView the full-screen view is gone.
			m_videoCallback = callback;
		}

		@Override
		public void onHideCustomView()
		{
			super.onHideCustomView();

			// This guard makes a repeat hide, such as hideCustomView after WebView already hid the
			// view, a no-op.
			if (sm_videoView == null)
			{
				return;
			}

			m_videoFrame.setVisibility(View.GONE);

			sm_videoView.setVisibility(View.GONE);
			m_videoFrame.removeView(sm_videoView);
			m_videoCallback.onCustomViewHidden();
			sm_videoView = null;
			sm_videoViewOwner = null;
		}

		@Override
		public boolean onShowFileChooser(
				WebView webView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams)
		{
			// A chooser request that is still pending gets null, which WebView treats as a cancel,
			// before the new callback replaces it.
			if (m_filePathCallback != null)
			{
				m_filePathCallback.onReceiveValue(null);
			}
			m_filePathCallback = filePathCallback;

			Intent intent = fileChooserParams.createIntent();

			try
			{
				GameApp.getInstance().startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
				// A new listener is registered for each request; it removes itself once it sees
				// FILE_CHOOSER_REQUEST_CODE.
				GameApp.getInstance().addActivityResultListener(new ActivityResultListener());
			}
			catch (ActivityNotFoundException e)
			{
				// Returning false tells WebView that no chooser was shown; the field is cleared so
				// no later result is delivered to this callback.
				m_filePathCallback = null;
				return false;
			}

			return true;
		}

		// Legacy file chooser callbacks
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			// All three overloads build the same GET_CONTENT intent for any file type, whatever
			// acceptType or capture say.
			m_uploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			GameApp.getInstance().startActivityForResult(i, FILE_CHOOSER_REQUEST_CODE);
			GameApp.getInstance().addActivityResultListener(new ActivityResultListener());
		}

		protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			m_uploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			GameApp.getInstance().startActivityForResult(i, FILE_CHOOSER_REQUEST_CODE);
			GameApp.getInstance().addActivityResultListener(new ActivityResultListener());
		}

		protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
			m_uploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			GameApp.getInstance().startActivityForResult(i, FILE_CHOOSER_REQUEST_CODE);
			GameApp.getInstance().addActivityResultListener(new ActivityResultListener());
		}
	}

	/**
	 * Hands a chooser result to the callback field that fits the running SDK level, then
	 * unregisters itself from GameApp.
	 */
	private class ActivityResultListener implements GameApp.OnActivityResultListener
	{
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			if (requestCode == FILE_CHOOSER_REQUEST_CODE)
			{
				// On Lollipop and newer only m_filePathCallback is answered; below it only
				// m_uploadMessage is.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					if (m_filePathCallback != null)
					{
						if (resultCode == Activity.RESULT_CANCELED)
						{
							m_filePathCallback.onReceiveValue(null);
						}
						else if (resultCode == Activity.RESULT_OK)
						{
							// parseResult turns the returned intent into the Uri array WebView
							// expects.
							Uri[] fileUris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
							m_filePathCallback.onReceiveValue(fileUris);
						}

						m_filePathCallback = null;
					}
				}
				else
				{
					if (m_uploadMessage != null)
					{
						// A single Uri only when the result is OK and data is present; otherwise
						// null, which cancels the upload.
						Uri result = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
						m_uploadMessage.onReceiveValue(result);
						m_uploadMessage = null;
					}
				}

				// Removal happens only for the matching request code, so results with other codes
				// leave the listener registered.
				GameApp.getInstance().removeActivityResultListener(this);
			}
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * Compared with raw MotionEvent x coordinates in pixels and with the detector's velocity
		 * in pixels per second.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		private TitanWebView m_titanWebView;

		public GestureListener(TitanWebView titanWebView)
		{
			m_titanWebView = titanWebView;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// Example: a fling from x=100 to x=300 moves 200 > 120, and with velocityX 500 > 200
			// it fires onSwipeRight; leftward flings give a negative difference and never fire.
			// Returning false leaves the fling unconsumed.
			if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				GameApp.getInstance().runOnView(() -> m_titanWebView.onSwipeRight());
			}

			return false;
		}
	}

	/**
	 * m_forcePortrait is stored on the calling thread, while view creation runs on the UI thread
	 * and only when no WebView exists yet.
	 */
	public void init(boolean debug, boolean forcePortrait)
	{
		GameApp app = GameApp.getInstance();
		m_forcePortrait = forcePortrait;
		app.runOnUiThread(() -> {
			Log.i(TAG, "TitanWebView.init");
			if (m_webView == null)
			{
				// Orientation is sampled once here; show and moveView keep using it even after the
				// activity is forced to portrait.
				m_wasLandscape = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
				m_webViewLayout = new FrameLayout(app);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					m_webViewLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				}
				app.getWindow().addContentView(m_webViewLayout, params);

				// Must be created before createWebView, which attaches this field to the new
				// WebView and reads it again after a renderer crash.
				m_titanWebChromeClient = new TitanWebChromeClient(this);

				createWebView();

				// When WebView is unavailable, the video frame and debugging setup are skipped but
				// the empty layout stays in the window.
				if (m_webView == null)
				{
					return;
				}

				m_videoFrame = new FrameLayout(app);
				params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				m_videoFrame.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					params.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				}
				// Added after the WebView layout, so the video frame draws on top of the page when
				// visible.
				app.getWindow().addContentView(m_videoFrame, params);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					if (debug)
					{
						WebView.setWebContentsDebuggingEnabled(true);
					}
				}
			}
		});
	}

	/**
	 * Needs m_webViewLayout and m_titanWebChromeClient already set; used by init and by
	 * renderer-crash recovery. The view starts invisible with alpha 0, so nothing shows until show
	 * and setAlpha are called.
	 */
	private void createWebView()
	{
		try
		{
			m_webView = new WebView(GameApp.getInstance());
		} catch (Exception e)
		{
			Log.e(TAG, "Webview unavailable on the device");
			m_webView = null;
			return;
		}

		m_webView.setVisibility(View.INVISIBLE);
		m_webView.setBackgroundColor(Color.TRANSPARENT);
		m_webView.setAlpha(0.0f);
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setDomStorageEnabled(true);
		m_webView.setWebViewClient(new TitanWebViewClient(this));
		m_webView.setWebChromeClient(m_titanWebChromeClient);
		m_webViewLayout.addView(m_webView);
	}

	public void close()
	{
		GameApp app = GameApp.getInstance();
		objPtr = 0;
		
		app.runOnUiThread(() -> {
			Log.i(TAG, "TitanWebView.close");
			hide();
			m_webView.clearHistory();
			m_webView.clearCache(true);
			// Loading about:blank replaces the current page; the parent layout is then hidden, and
			// show makes it visible again.
			m_webView.loadUrl("about:blank");
			m_webView.freeMemory();
			((View)m_webView.getParent()).setVisibility(View.GONE);
		});
	}
	
	public void loadURL(String url)
	{
		GameApp app = GameApp.getInstance();
		app.runOnUiThread(() -> {
			Log.i(TAG, "TitanWebView.loadURL(" + url + ")");			
			if (m_webView != null)
			{
				m_webView.loadUrl(url);
				// Recorded after loading so renderer-crash recovery reloads this URL.
				m_lastLoadedUrl = url;
			}
		});
	}
	
	public void loadHTML(String html)
	{
		GameApp app = GameApp.getInstance();
		app.runOnUiThread(() -> {
			if (m_webView != null)
			{
				// Loaded with a null base URL and not recorded in m_lastLoadedUrl.
				m_webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			}
		});
	}
	
	public void eval(final String code)
	{
		GameApp app = GameApp.getInstance();
		app.runOnUiThread(() -> {
			if (m_webView != null)
			{
				// Runs the script in the current page by loading a javascript: URL.
				m_webView.loadUrl("javascript:" + code);
			}
		});
	}
	
	public void show(int X, int Y, int width, int height) 
	{
		GameApp app = GameApp.getInstance();
		app.runOnUiThread(() -> {
			Log.i(TAG, "TitanWebView.show(" + X + "," + Y + "," + width + "," + height + ")");
			if (m_webView == null)
			{
				return;
			}
			m_webView.setVisibility(View.VISIBLE);
			((View)m_webView.getParent()).setVisibility(View.VISIBLE);

			if (!(m_webView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
			{
				Log.i(TAG, "TitanWebView.bat layout type");
				return;
			}

			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) m_webView.getLayoutParams();
			// Rotated branch: the activity is forced to portrait, the stage view hidden, and
			// width/height and X/Y swapped. Example: show(10, 20, 300, 500) gives width 500,
			// height 300, leftMargin 20, topMargin 10.
			if (m_forcePortrait && m_wasLandscape) {
				GameApp.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				setStageViewVisibility(View.INVISIBLE);
				setSystemUiVisibility();

				layoutParams.width = height;
				layoutParams.height = width;
				layoutParams.leftMargin = Y;
				layoutParams.topMargin = X;
			} else {
				layoutParams.width = width;
				layoutParams.height = height;
				layoutParams.leftMargin = X;
				layoutParams.topMargin = Y;
			}
			// The same params object is kept so onRenderProcessGone can apply it to a recreated
			// WebView.
			m_lastLayoutParams = layoutParams;
			m_webView.setLayoutParams(layoutParams);

		});
	}

	public void moveView(
			final float fromXDelta,
			final float fromYDelta,
			final float toXDelta,
			final float toYDelta,
			final float initialAlpha,
			final float targetAlpha,
			final float durationSeconds,
			final boolean hideOnEnd)
	{
		GameApp app = GameApp.getInstance();
		app.runOnUiThread(() -> {
			Log.i(TAG, "TitanWebView.moveView");
			if (m_webView == null)
			{
				return;
			}

			// In rotated mode no animation runs: with hideOnEnd the view hides at once and native
			// code is told, otherwise nothing happens.
			if (m_forcePortrait && m_wasLandscape)
			{
				if (hideOnEnd)
				{
					m_webView.setVisibility(View.GONE);
					((View)m_webView.getParent()).setVisibility(View.GONE);
					GameApp.getInstance().runOnView(TitanWebView.this::hideNative);
				}
			}else 
			{
				TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
				// Seconds become milliseconds with truncation, e.g. 0.25 gives 250.
				animation.setDuration((int) (durationSeconds * 1000));
				// fillAfter keeps the view at its end position after the animation finishes.
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Hides both the WebView and its parent layout, then calls hideNative
						// through runOnView.
						if (hideOnEnd) {
							m_webView.setVisibility(View.GONE);
							((View) m_webView.getParent()).setVisibility(View.GONE);
							GameApp.getInstance().runOnView(TitanWebView.this::hideNative);
						}
					}
				});
				m_webView.startAnimation(animation);
			}

		});
	}

	public void slideUp(View view){
		view.setVisibility(View.VISIBLE);
	}
	
	public void setAlpha(final float alpha)
	{
		GameApp app = GameApp.getInstance();
		app.runOnUiThread(() -> {
			if (m_webView != null)
			{
				m_webView.setAlpha(alpha);
			}
		});
	}
	
	/**
	 * Unlike close and moveView with hideOnEnd, this leaves the parent layout visible and only
	 * makes the WebView invisible and transparent.
	 */
	public void hide()
	{
		GameApp app = GameApp.getInstance();
		app.runOnUiThread(() -> {
			Log.i(TAG, "TitanWebView.hide");
			if (m_webView == null)
			{
				return;
			}

			m_webView.setAlpha(0.0f);
			m_webView.setVisibility(View.INVISIBLE);
			hideKeyboard();
		});		
	}

	/**
	 * Undoes show's rotated branch by reapplying GameApp.requestedOrientation and showing the
	 * stage view again.
	 */
	public static void restoreOrientation()
	{
		GameApp.getInstance().setRequestedOrientation(GameApp.getInstance().requestedOrientation);
		setStageViewVisibility(View.VISIBLE);
	}

	private void hideKeyboard()
	{
		GameApp app = GameApp.getInstance();
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			// The token comes from the WebView's window; flag 0 asks for no extra hide options.
			imm.hideSoftInputFromWindow(m_webView.getWindowToken(), 0);
		}

		m_webView.clearFocus();
		// System UI flags are applied now and applied again after 2000 ms.
		app.setSystemUiVisibility();
		app.setSystemUiVisibilityDelayed(2000L);
	}
	
	/**
	 * Reads visibility on the calling thread rather than posting to the UI thread.
	 */
	public boolean isVisible() {
		return m_webView.getVisibility() == View.VISIBLE;
	}
	
	public void goBack() {
		GameApp app = GameApp.getInstance();
		app.runOnUiThread(() -> {
			Log.i(TAG, "TitanWebView.goBack");
			m_webView.goBack();
		});
	}
	
	public void reload() {
		GameApp app = GameApp.getInstance();
		app.runOnUiThread(() -> {
			Log.i(TAG, "TitanWebView.reload");
			m_webView.reload();
		});
	}
	
	/**
	 * Reflects the last finished page, so it can lag until the next onPageFinished.
	 */
	public boolean canGoBack() {
		return m_canGoBack;
	}
	
	public void addSwipeRightRecognizer()
	{
		final TitanWebView titanWebView = this;
		GameApp.getInstance().runOnUiThread(() ->
		{
			final GestureDetector gestureDetector = new GestureDetector(GameApp.getInstance(), new GestureListener(titanWebView));

			Log.i(TAG, "TitanWebView.addSwipeRightRecognizer");
			// Replaces any existing touch listener, including the one from setIgnoreTouches;
			// touches the detector does not report as handled still reach the WebView.
			m_webView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
		});
	}
	
	public void setIgnoreTouches(boolean isIgnore) {		
		
		// Each touch is passed on to GameApp's view, and returning false lets the WebView handle
		// it as well.
		if (isIgnore) {
			GameApp.getInstance().runOnUiThread(() -> m_webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					GameApp.getInstance().getView().dispatchTouchEvent(event);

					return false;
				}
			}));
		}
		else {
			m_webView.setOnTouchListener(null);
		}
	}

	private void setSystemUiVisibility()
	{
		// Immersive sticky full-screen flags, applied to the WebView in show's rotated branch.
		int uiOptions =
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		m_webView.setSystemUiVisibility(uiOptions);
	}

	private static void setStageViewVisibility(int visibility)
	{
		// The stage view is looked up in the window each time; if it is not found, nothing
		// changes.
		View stageView = GameApp.getInstance().getWindow().findViewById(R.id.stage);
		if (stageView != null)
		{
			stageView.setVisibility(visibility);
		}
	}
}
