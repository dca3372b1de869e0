/*
 * Shows a long-duration toast whose view is inflated from a custom layout, with the given text
 * placed in its toast_text view. The class is marked deprecated.
 */
package com.solrara.solitaire.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrara.solitaire.R;

/**
 * @deprecated
 */
@Deprecated
public class GameToast {

	public static void showToast(Activity context, CharSequence text) {
		Toast mToast = new Toast(context);

		// 调用getLayoutInflater()方法获得我们的LayoutInflater
		LayoutInflater inflater = context.getLayoutInflater();

		// Inflated without a parent because the toast holds the view on its own through setView.
		View view = inflater.inflate(R.layout.activity_toast, null);

		TextView myTextView = (TextView) view.findViewById(R.id.toast_text);
		myTextView.setText(text);

		mToast.setDuration(Toast.LENGTH_LONG);

		mToast.setView(view);

		mToast.show();
		
	}

}
