/*
 * Plays an intro video in the activity's R.id.videoView, laid over the GL view. The constructor
 * sets the static instance, prepareIntro stores the fit flag and file name, and playIntro posts
 * startVideo to the UI thread, so both must run before playIntro for anything to play. Completion,
 * a touch during playback, or stopLogo leads to onVideoEnded, which hides the video and gives the
 * GL view back its visibility and focus. The static fields are shared state with MyVideoView and
 * isLogo.
 */
package com.elravo.dragoneternityandroid;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.VideoView;

public class VideoHelper implements MediaPlayer.OnCompletionListener
{
	/**
	 * Set by the constructor; playIntro and stopLogo do nothing on the UI thread while it is null.
	 */
	static VideoHelper instance = null;
	static VideoView mVideoPlayer;
	/**
	 * True while no video is showing; it starts true, so isLogo is false before any playback.
	 */
	static boolean mVideoEnded = true;
	static String mFileName;
	public static boolean mFitMode;
	/**
	 * Read by MyVideoView.onMeasure; startVideo sets them to 800x336 before loading the file.
	 */
	public static int mVideoWidth, mVideoHeight;

	public VideoHelper()
	{
		instance = this;
	}
	
	public static boolean isLogo()
	{
		return mVideoEnded == false;
	}
	
	public static boolean onTouchEvent( MotionEvent ev )
	{
		if( mVideoEnded == false )
		{
        	// Only a touch-down during playback ends the video, and returning true marks that
        	// touch as consumed.
        	if( ev.getAction() == MotionEvent.ACTION_DOWN )
        	{
        		stopLogo();
        		return true;
        	}
		}
        return false;		
	}

	public static void prepareIntro( String fileName, boolean fitMode )
	{
		mFitMode = fitMode;
		// When fitMode is false the file name is cleared, so playIntro skips playback entirely.
		mFileName = (mFitMode == true ? fileName : null);
		DLog.e( "VideoHelper.prepareIntro = " + fileName );
	}

    public static void playIntro()
    {
    	if( instance != null )
    	{
    		// Views may only be changed on the UI thread, so startVideo is posted there.
    		DrakoActivity.getContext().runOnUiThread( new Runnable() {
    	        @Override
    	        public void run() {
    	        	DLog.e( "VideoHelper.playIntro.run 0 " + mFileName );
    	        	if( mFileName != null )
    	        	{
    	        		DLog.e( "VideoHelper.playIntro.run 1 " + mFileName );
    	        		instance.startVideo( mFileName, false );
    	        	}
    	        }		
    		});
    	}
    }
	
    public static void playLogo()
	{
	}
    
	public static void stopLogo()
	{
		if( mVideoPlayer != null )
		{
			DLog.e( "VideoHelper.stopLogo 0 PAUSE" );
			// The pause happens right away on the calling thread, while the view teardown is
			// posted to the UI thread.
			mVideoPlayer.pause();
		}
		
		if( instance != null )
		{
    		DrakoActivity.getContext().runOnUiThread( new Runnable() {
    	        @Override
    	        public void run() {
    	    		instance.onVideoEnded();
    	        }		
    		});			
		}
	}
	
	private void onVideoEnded()
	{
		// onVideoEnded clears mVideoPlayer, so a second call, such as completion after a stop,
		// returns here and does nothing.
		if( mVideoPlayer == null )
		{
			return;
		}
		try
		{
			DLog.e( "VideoHelper.onVideoEnded" );
			mVideoEnded = true;
			mVideoPlayer.setVisibility( android.view.View.GONE );
			mVideoPlayer = null;
			// The GL view is brought to the front and given focus so that input goes back to the
			// game.
			DrakoActivity.getContext().mGLView.bringToFront();
        	DrakoActivity.getContext().mGLView.setVisibility( android.view.View.VISIBLE );
        	DrakoActivity.getContext().mGLView.requestFocus();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void startVideo( String filename, boolean fromURI )
	{
		try
		{
			DLog.e( "VideoHelper.startVideo 0 = " + filename + ", isUri = " + fromURI );
			// Set before anything that can throw, so isLogo and onTouchEvent treat the video as
			// running from this point.
			mVideoEnded = false;

			mVideoPlayer = (VideoView)DrakoActivity.getContext().findViewById( R.id.videoView );
			DLog.e( "VideoHelper.startVideo 0 = " + "isPlaying = " + mVideoPlayer.isPlaying() );

			DrakoActivity.getContext().mGLView.setVisibility( android.view.View.INVISIBLE );
			// The video is kept invisible until its path is set further down.
			mVideoPlayer.setVisibility(  android.view.View.INVISIBLE );
			mVideoPlayer.bringToFront();
			mVideoPlayer.forceLayout();
			
			mVideoPlayer.setOnCompletionListener( this );
			mVideoPlayer.setKeepScreenOn( true );
    	            
			// With fromURI true, the video is ended at once without playing; playIntro always
			// passes false.
			if( fromURI )
			{
				onVideoEnded();
			}
			else
			{
				mVideoWidth = 800;
				mVideoHeight = 336;
				DLog.e( "VideoHelper.startVideo 1 fileName = " + filename );
				mVideoPlayer.setVideoPath(filename);
				mVideoPlayer.requestFocus();
				mVideoPlayer.setVisibility( android.view.View.VISIBLE );
				mVideoPlayer.forceLayout();				
				mVideoPlayer.start();
			}
		}
		catch (Exception e)
		{
			// Any failure is logged and handed to onVideoEnded.
			DLog.e("Exception: " + e );
			onVideoEnded();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if( mp != null )
		{
			DLog.e("VideoHelper.onCompletion 0");
			// Stops the media player before the views are restored.
			mp.stop();
		}
		DLog.e("VideoHelper.onCompletion 1");
		onVideoEnded();
	}	
}
