package com.solsatra.glads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

class GLAdFullScreen$JSInterface{
	Context context;
	ViewGroup container;
	
	static String videoUrl = null;
	
	GLAdFullScreen$JSInterface(Context context, ViewGroup container)
	{
		this.context = context;
		this.container = container;
	}
	
	@JavascriptInterface
	public void playVideo(final String description, final String title, final String url, final String imageUrl){
	
		if(!GLAdFullScreen.videoPlaying){
			videoUrl = url;
			final Bitmap image = GLAdFullScreen.fetchImage(imageUrl);
			((Activity)context).runOnUiThread(new Runnable() {
				public void run() {
					
					Intent myIntent = new Intent(GLAdFullScreen.currentActivity, GLAdFullScreenVideoPlayer.class);
					myIntent.putExtra("description", description);
					myIntent.putExtra("title", title);
					myIntent.putExtra("url", url);					
					myIntent.putExtra("thumbnail", image);
					
					GLAds.getActivity().startActivity(myIntent);
					
					GLAdFullScreen.videoPlaying = true;
				}
			});
		}
	}
	
	@JavascriptInterface
	public void checkBackPressed(String backPress){
		if(backPress != null && backPress.equals("true")){
			GLAdFullScreen.backPressedInPage = true;
		}
		else{
			GLAdFullScreen.backPressedInPage = false;
		}
	}
			
	static public void handleBackKey(){
		GLAds.getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				GLAdFullScreen.videoPlaying = false;
				GLAdFullScreen.videoView.setVisibility(View.GONE);
				GLAdFullScreen.videoView.stopPlayback();
				
				GLAdFullScreen.webView.onResume();
				GLAdFullScreen.webView.loadUrl("javascript:on_video_close();");
			}
		});
	}
	
}
