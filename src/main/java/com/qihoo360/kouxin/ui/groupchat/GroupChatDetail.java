/*
 * Registers as a MediaPlayer completion listener on an image-pool activity base, and ignores every
 * completion event.
 */
package com.qihoo360.kouxin.ui.groupchat;

import android.media.MediaPlayer;

import com.qihoo360.kouxin.support.ActivityImagePoolBase;

public class GroupChatDetail extends ActivityImagePoolBase implements MediaPlayer.OnCompletionListener
{
	public void onCompletion(MediaPlayer mp)
	{
		
	}
}
