/*
 * Feeds a grid of member tiles. appendList swaps in a fresh copy of the members and notifies the
 * view, and getView binds each position to a recycled tile while the image loader fetches head
 * images asynchronously. A null entry is kept in the list and drawn as an invisible tile, so it
 * still holds its place in the grid. When a load completes, a HeadImageSaver made for that tile's
 * member writes the bitmap to disk as JPEG, so the file is rewritten each time the loader reports
 * a completed load.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.JoinedMember;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's members: head image, nickname and an unread mark a member. The list ends with
 * a null placeholder, shown as an empty tile. A loaded head image is also kept as
 * NEW_FILE_PATH/<mobileNumber>.jpg, where the other screens read it.
 */
public class MemberAdapter3D extends BaseAdapter {
	private static String TAG = "MemberAdapter3D";
	private Context mContext;
	/**
	 * Never null: appendList always replaces it with a new list, and getCount is 0 before the
	 * first call.
	 */
	private List<JoinedMember> memberList = new ArrayList<JoinedMember>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The default head image covers three cases: no URI, a failed load, and the wait while
	 * loading. Loaded images are cached in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_user)
			.showImageOnFail(R.drawable.default_user)
			.showStubImage(R.drawable.default_user)
			.cacheInMemory(true).cacheOnDisc(true)
			.build();

	public MemberAdapter3D(Context context) {
		mContext = context;
	}

	/**
	 * Replaces the members with a copy of list.
	 */
	public void appendList(List<JoinedMember> list) {
		// Copying the elements into a new list means later edits to the caller's list don't reach
		// the adapter. A null argument gives an empty grid.
		memberList = new ArrayList<JoinedMember>();
		if (list != null) {
			memberList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.memberadapter3d, parent, false);
		}
		JoinedMember member = memberList.get(position);
		if (member == null) {
			convertView.setVisibility(View.INVISIBLE);
			return convertView;
		}
		// A recycled tile may last have held the null placeholder and been hidden, so visibility
		// is set back on every bind.
		convertView.setVisibility(View.VISIBLE);
		((TextView) convertView.findViewById(R.id.membername)).setText(member.nickName);
		convertView.findViewById(R.id.unReadimage).setVisibility(
				member.hasUnreadContent ? View.VISIBLE : View.INVISIBLE);
		ImageView picture = (ImageView) convertView.findViewById(R.id.g_member_pic);
		// The string "null", not a null reference, marks a member with no head image. It gets the
		// default without a load, so nothing is saved for that member.
		if ("null".equals(member.imageURL)) {
			picture.setImageResource(R.drawable.default_user);
		} else {
			// A new listener per bind carries this member's mobile number. The listener is static
			// and holds no adapter state.
			imageLoader.displayImage(member.imageURL, picture, options,
					new HeadImageSaver(member.mobileNumber));
		}
		return convertView;
	}

	private static class HeadImageSaver implements ImageLoadingListener {
		private final String mobileNumber;

		HeadImageSaver(String mobileNumber) {
			this.mobileNumber = mobileNumber;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// One file per mobile number, so each completed load overwrites the previous image for
			// that number.
			File file = new File(MagpieApplication.NEW_FILE_PATH, mobileNumber + ".jpg");
			// The result of mkdirs is ignored. If the folder can't be made, the FileOutputStream
			// below throws an IOException and the catch logs it.
			file.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					// JPEG at quality 90 of 100.
					loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				// A failed save is only logged, and the tile still shows the loaded image.
				HomeShareConfig.debug(TAG, "head image not kept: " + e);
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}
}
