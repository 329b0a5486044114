// Stand-in for Google Play services' SignInButton: a plain clickable view; the app's click listener starts sign-in.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {

	public SignInButton(Context context) {
		super(context);
	}

	public SignInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SignInButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
