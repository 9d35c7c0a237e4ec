/*
 * A two-column grid that takes no touch, selection or focus and shows four bitmap slots as a group
 * snapshot. Every constructor runs init. The first init in the process loads a placeholder image
 * and pixel sizes into static fields shared by all instances. init then fills the four slots with
 * that placeholder and attaches a SnapshotImageAdapter built around this view. Callers replace
 * slots through setPhoto, and the photos and item sizes are exposed through static getters.
 */
package com.qihoo360.kouxin.ui.groupchat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;

import com.qihoo360.kouxin.R;

import unnamed.SnapshotImageAdapter;

public class GroupChatSnapshot extends GridView
{
	/**
	 * This stays null until the first init runs, and a non-null value marks that the four
	 * dimension fields below are already loaded.
	 */
	private static Bitmap defaultImage = null;
	private static int itemWidth = 0;
	private static int itemHeight = 0;
	private static int horizontalSpacing = 0;
	private static int verticalSpacing = 0;

	/**
	 * There are always exactly four slots, and each starts out as the shared placeholder.
	 */
	private Bitmap photos[] = new Bitmap[4];
	private SnapshotImageAdapter adapter;

	public GroupChatSnapshot(Context context)
	{
		super(context);
		init();
	}

	public GroupChatSnapshot(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public GroupChatSnapshot(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		if (defaultImage == null)
		{
			defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.group_ico);
			itemWidth = getResources().getDimensionPixelSize(R.dimen.groupchat_snapshot_image_width);
			itemHeight = getResources().getDimensionPixelSize(R.dimen.groupchat_snapshot_image_height);
			horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.groupchat_snapshot_horizontal_spacing);
			verticalSpacing = getResources().getDimensionPixelSize(R.dimen.groupchat_snapshot_vertical_spacing);
		}

		for (int i = 0; i < photos.length; ++i)
		{
			photos[i] = defaultImage;
		}

		setGravity(Gravity.CENTER);
		setNumColumns(2);
		setHorizontalSpacing(horizontalSpacing);
		setVerticalSpacing(verticalSpacing);

		// These calls turn the grid into a static picture rather than a list the user can pick
		// from.
		setClickable(false);
		setSelected(false);
		setFocusable(false);
		setFocusableInTouchMode(false);

		adapter = new SnapshotImageAdapter(this, getContext());
		setAdapter(adapter);
	}

	public void setPhoto(Bitmap photo, int idx)
	{
		// Only the upper bound is checked. Index 4 or more is silently ignored, but a negative
		// index throws ArrayIndexOutOfBoundsException.
		if (idx <= 3)
		{
			photos[idx] = photo;
		}
	}

	public static int getItemWidth()
	{
		return itemWidth;
	}

	public static int getItemHeight()
	{
		return itemHeight;
	}

	public static Bitmap[] getPhotos(GroupChatSnapshot snapshot)
	{
		return snapshot.photos;
	}
}
