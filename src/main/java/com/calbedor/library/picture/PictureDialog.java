/*
 * A picker dialog offering camera or gallery. Either choice starts GetPictureActivity for a result
 * from the owning activity, passing type 0 for camera and 1 for gallery. Every click dismisses the
 * dialog.
 */
package com.calbedor.library.picture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calbedor.library.R;

public class PictureDialog extends Dialog implements View.OnClickListener{
	private Activity activity;
	public PictureDialog(Activity context) {
		this(context, 0);
		activity = context;
	}

	public PictureDialog(Context context, int theme) {
		// A theme of 0 selects the library's DialogStyle.
		super(context, theme == 0 ? R.style.DialogStyle : theme);
		// The context must be an Activity; any other context makes this cast throw.
		setOwnerActivity((Activity) context);
		setContentView(R.layout.dialog_get_pic);
		findViewById(R.id.picture_tv_camera).setOnClickListener(this);
		findViewById(R.id.picture_tv_gallery).setOnClickListener(this);
		// Tapping the content area only dismisses the dialog.
		findViewById(R.id.picture_ll_content).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Fetched again on each click because dismiss clears the field, so a reopened dialog still
		// reaches its activity.
		activity = getOwnerActivity();
		Intent intent = new Intent(activity, GetPictureActivity.class);
		
		if(v.getId() == R.id.picture_tv_camera){
			// Both choices use the same request code; only the type extra tells them apart.
			activity.startActivityForResult(intent.putExtra("type", 0), 38183);			
		}else if(v.getId() == R.id.picture_tv_gallery){
			activity.startActivityForResult(intent.putExtra("type", 1), 38183);
		}
		dismiss();
	}
	@Override
	public void dismiss() {
		super.dismiss();
		// Drops the activity reference once the dialog closes.
		activity = null;
		
	}

}
