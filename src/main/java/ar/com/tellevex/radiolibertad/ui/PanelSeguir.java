/*
 * Drives the follow panel inside a host activity's layout. initialize() shows the panel only when
 * AuthManager reports no logged-in user. It wires the how-to button to a dialog that offers to
 * open LoginActivity, and can show a close button that hides the panel. initialize() must run
 * after the activity has set its content view, because it finds every view by id.
 * cerrarClickListener also relies on the mContainer that initialize() stores.
 */
package ar.com.tellevex.radiolibertad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import ar.com.tellevex.radiolibertad.LoginActivity;
import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.auth.AuthManager;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

public class PanelSeguir {

	private Activity mParentActivity;
	private View mContainer;

	public PanelSeguir(Activity parentActivity) {
		mParentActivity = parentActivity;
	}

	public void initialize(boolean showCloseButton) {
		mContainer = mParentActivity.findViewById(R.id.panel_seguir);
		if (!AuthManager.isUserLogged(mParentActivity))
			mContainer.setVisibility(View.VISIBLE);
		else
			mContainer.setVisibility(View.GONE);

		TextView tvSeguirLegend = (TextView) mParentActivity.findViewById(R.id.panel_seguir_tv_seguir_legend);
		Button buttonComoHago = (Button) mParentActivity.findViewById(R.id.panel_seguir_bt_como_hago);
		buttonComoHago.setOnClickListener(comoHagoClickListener);
		ImageButton buttonClose = (ImageButton) mParentActivity.findViewById(R.id.panel_seguir_bt_cerrar);
		
		if (showCloseButton) {
			buttonClose.setVisibility(View.VISIBLE);
			buttonClose.setOnClickListener(cerrarClickListener);
		} else {
			buttonClose.setVisibility(View.GONE);
		}		

		TypefaceManager.setTypeface(mParentActivity, TypefaceManager.Typefaces.ROBOTO_LIGHT, buttonComoHago);
		TypefaceManager.setTypeface(mParentActivity, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, tvSeguirLegend);
	}

	/**
	 * Needs only a Context, so it works without an initialized panel. The positive button starts
	 * LoginActivity from that context, and the negative button just dismisses the dialog.
	 */
	public static void showRegistrarseAlertDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.como_hago_message).setPositiveButton(R.string.como_hago_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
			}
		}).setNegativeButton(R.string.como_hago_no, null).show();	
	}

	private View.OnClickListener comoHagoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showRegistrarseAlertDialog(mParentActivity);			
		}
	};

	private View.OnClickListener cerrarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// From API 12 on, the panel slides down by its own height while fading to transparent.
			// Older versions hide it at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				mContainer.animate().translationY(mContainer.getHeight()).alpha(0);
			} else {
				mContainer.setVisibility(View.GONE);
			}

		}
	};
}
