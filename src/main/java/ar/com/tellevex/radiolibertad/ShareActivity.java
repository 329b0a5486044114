/*
 * Lets the user edit and share a text about an item that arrives as a parcelable ICompartible
 * extra. onCreate reads that extra under COMPARTIBLE, and initializeUi then fills the title, the
 * optional image and an editable text from it. The share button logs an analytics share event and
 * opens the system chooser with the edited text.
 */
package ar.com.tellevex.radiolibertad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.tellevex.radiolibertad.base.BaseActivity;
import ar.com.tellevex.radiolibertad.model.ICompartible;
import ar.com.tellevex.radiolibertad.util.DownloadImageViewTask;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ShareActivity extends BaseActivity {

	public static final String COMPARTIBLE = "compartible";
	
	private ICompartible mCompartible;
	private EditText mEtText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		configureToolbar();
		// Must run before initializeUi, which dereferences mCompartible; without the extra this is
		// null.
		mCompartible = (ICompartible) getIntent().getParcelableExtra(COMPARTIBLE);
		initializeUi();
	}
	
	private void initializeUi() {
		TextView tvTitulo = findViewById(R.id.share_tv_titulo);
		tvTitulo.setText(mCompartible.getCompartirTitulo());
		
		ImageView ivIcon = findViewById(R.id.share_iv_icon);
		// Without an image, the icon keeps whatever the layout defines.
		if (mCompartible.hasImagen()) {
			DownloadImageViewTask task = new DownloadImageViewTask(this, ivIcon);
			task.execute(mCompartible.getImagenUri());
		}
		
		mEtText = findViewById(R.id.share_et_text);
		mEtText.setText(mCompartible.getCompartirTexto(this));
		
		Button btCompartir = findViewById(R.id.share_bt_compartir);
		btCompartir.setOnClickListener(onCompartirButtonClicked);
		
		TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_BOLD, tvTitulo);
	}
	
	private View.OnClickListener onCompartirButtonClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			loadAnalytics();

			Bundle params = new Bundle();
			// Analytics record the generated text and the item's concrete class name, not what the
			// user typed.
			params.putString(FirebaseAnalytics.Param.ITEM_ID, mCompartible.getCompartirTexto(ShareActivity.this));
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, mCompartible.getClass().getName());
			logEvent(FirebaseAnalytics.Event.SHARE, params);

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			// The shared text is the current EditText content, including the user's edits.
			intent.putExtra(Intent.EXTRA_TEXT, mEtText.getText().toString());
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, getString(R.string.share_compartir_title)));
		}
	};

}
