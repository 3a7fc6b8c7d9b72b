/*
 * Lets the user view and change the server addresses kept in the shared ZZBConfig singleton.
 * onCreate binds the seven labelled input fields, then fills each from the config, using dedicated
 * getters for the album and ZZB servers and preference keys for the rest. Pressing btn_ensure
 * writes every field back through the matching setter or key and closes the screen. The key
 * strings in initValues and exchangeValuesListener must stay identical, or an edited value would
 * be saved where it is never read back.
 */
package com.draberia.exhihall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.altalix.insforms.InsEditText;
import com.altalix.zzb.ZZBConfig;
import com.draberia.exhihall.R;

public class ExchangeServerActivity extends Activity {

	InsEditText ins_label_integral_host;
	InsEditText ins_label_album;
	InsEditText ins_label_xmpp_server;
	InsEditText ins_label_zzb;
	InsEditText ins_label_atm_server;
	InsEditText ins_label_form_api_server;
	InsEditText ins_label_web_server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_server);
		// initViews must run before initValues, which calls setValue on these fields and would
		// fail on null references.
		initViews();
		initValues();
	}

	private void initViews() {
		ins_label_integral_host = (InsEditText) findViewById(R.id.ins_label_integral_host);
		ins_label_album = (InsEditText) findViewById(R.id.ins_label_album);
		ins_label_xmpp_server = (InsEditText) findViewById(R.id.ins_label_xmpp_server);
		ins_label_zzb = (InsEditText) findViewById(R.id.ins_label_zzb);
		ins_label_atm_server = (InsEditText) findViewById(R.id.ins_label_atm_server);
		ins_label_form_api_server = (InsEditText) findViewById(R.id.ins_label_form_api_server);
		ins_label_web_server = (InsEditText) findViewById(R.id.ins_label_web_server);
	}

	private void initValues() {
		// Reads the current values only once, when the screen is created.
		ZZBConfig config = ZZBConfig.getInstance();
		ins_label_integral_host.setValue(config
				.getStringFromPrefercence("integral_host"));
		// The album and ZZB addresses go through their own accessors rather than a preference key;
		// the save path mirrors this.
		ins_label_album.setValue(config.getAlbumServer());
		ins_label_xmpp_server.setValue(config
				.getStringFromPrefercence("xmpp_server"));
		ins_label_zzb.setValue(config.getZZBServer());
		ins_label_atm_server.setValue(config
				.getStringFromPrefercence("atm_server"));
		ins_label_form_api_server.setValue(config
				.getStringFromPrefercence("form_api_server"));
		ins_label_web_server.setValue(config
				.getStringFromPrefercence("web_server"));

		// The listener field is set when the object is built, before onCreate runs, so it is not
		// null here.
		Button btn_ensure = (Button) findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(exchangeValuesListener);
	}

	View.OnClickListener exchangeValuesListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The id check means only btn_ensure saves, even if the listener is attached to other
			// views.
			if (v.getId() == R.id.btn_ensure) {
				exchangeValuesListener();
				// finish runs after the values are saved, so the previous screen sees the new
				// addresses.
				ExchangeServerActivity.this.finish();
			}
		}

	};

	/**
	 * Saves every field, edited or not, overwriting the stored values with whatever the inputs now
	 * hold.
	 */
	private void exchangeValuesListener() {
		ZZBConfig config = ZZBConfig.getInstance();
		config.putToPreference("integral_host",
				ins_label_integral_host.getValue());
		config.setAlbumServer(ins_label_album.getValue());
		config.putToPreference("xmpp_server", ins_label_xmpp_server.getValue());
		config.setZZBServer(ins_label_zzb.getValue());
		config.putToPreference("atm_server", ins_label_atm_server.getValue());
		config.putToPreference("form_api_server",
				ins_label_form_api_server.getValue());
		config.putToPreference("web_server", ins_label_web_server.getValue());
	}
}
