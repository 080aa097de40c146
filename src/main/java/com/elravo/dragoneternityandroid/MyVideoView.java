/*
 * A VideoView that sizes itself from VideoHelper's static fit flag and video dimensions, so
 * VideoHelper must set them before layout runs for them to take effect.
 */
package com.elravo.dragoneternityandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class MyVideoView extends VideoView
{
	
	public MyVideoView(Context context)
	{
		super(context);
	}
	
	public MyVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	// Fit mode keeps the whole video inside the view; otherwise the video fills the view and overflows on one side
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		boolean fitMode			= VideoHelper.mFitMode;
		int requestWidth		= View.getDefaultSize( 0, widthMeasureSpec );
		// Zero sizes, for example from an unspecified measure spec, are clamped to 1 so that the
		// divisions below never divide by zero.
		requestWidth			= (requestWidth  <= 0 ? 1 : requestWidth);
		int requestHeight		= View.getDefaultSize( 0, heightMeasureSpec );
		requestHeight			= (requestHeight <= 0 ? 1 : requestHeight);
		// An unknown video size falls back to the view size, which gives the same aspect ratio and
		// so leaves the size unchanged.
		int videoWidth			= (VideoHelper.mVideoWidth  <= 0 ? requestWidth : VideoHelper.mVideoWidth);
		int videoHeight			= (VideoHelper.mVideoHeight <= 0 ? requestHeight : VideoHelper.mVideoHeight);

		int newWidth			= requestWidth;
		int newHeight			= requestHeight;

		if( fitMode )
		{
			// Cross-multiplying compares the two aspect ratios without division. For a 1080x1920
			// view and an 800x336 video, 800*1920 > 336*1080, so the height becomes 1080/800*336 =
			// 453.6, truncated to 453.
			if( videoWidth * requestHeight > videoHeight * requestWidth )
			{
				DLog.e("MyVideoView case 0 fit, vw/vh > w/h" );
				newHeight	= (int)((float)requestWidth / videoWidth * videoHeight);
			}
			else
			{
				DLog.e("MyVideoView case 1 fit, vw/vh < w/h" );
				newWidth	= (int)((float)requestHeight / videoHeight * videoWidth);
			}
		} 
		else
		{
			// With the same numbers, 1536000 <= 362880 is false, so the else branch keeps the
			// height at 1920 and widens the view to 1920/336*800, about 4571.
			if( videoWidth * requestHeight <= videoHeight * requestWidth )
			{
				DLog.e("MyVideoView case 3 nofit, vw/vh < w/h" );
				newHeight	= (int)((float)requestWidth / videoWidth * videoHeight);
			}
			else
			{
				DLog.e("MyVideoView case 2 nofit, vw/vh > w/h" );
				newWidth	= (int)((float)requestHeight / videoHeight * videoWidth);
			}
		}
		// Truncation can yield 0 for a very thin video; in that case the requested size is used.
		newWidth	= (newWidth  <= 0 ? requestWidth : newWidth);
		newHeight	= (newHeight <= 0 ? requestHeight : newHeight);

		DLog.e( "MyVideoView width = " + requestWidth + ", height = " + requestHeight
				+ ", newWidth = " + newWidth + ", newHeight = " + newHeight );        
		setMeasuredDimension(newWidth, newHeight);
	}
}
