/*
 * Shows the imprint page bundled in the app's assets and a switch that turns analytics on or off
 * through the App.
 */
package com.drasalio.lehrerapp.settings2;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drasalio.lehrerapp.App;
import com.drasalio.lehrerapp.ContentFragment;
import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.Screen;
import com.drasalio.lehrerapp.util.OnSwitchListener;
import com.drasalio.lehrerapp.util.Switch;

public class ImprintScreen extends Screen implements OnSwitchListener {

	@Override
	public ContentFragment getScreenId() {
		return ContentFragment.GENERAL_IMPRINT;
	}

	@Override
	protected boolean showsSyncAction() {
		return false;
	}

	@Override
	protected final void initViews(View rootView) {
		WebView wvImprint = (WebView)rootView.findViewById(R.id.WvImprint);
		// UTF-8 is the fallback encoding for the page text, and LOAD_NO_CACHE keeps the WebView
		// from serving a cached copy.
		wvImprint.getSettings().setDefaultTextEncodingName("UTF-8");
		wvImprint.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvImprint.loadUrl("file:///android_asset/imprint.html");
		
		Switch sAllowTracking = (Switch)rootView.findViewById(R.id.SAllowTracking);
		// The switch starts from the stored analytics setting, and the listener is attached only
		// afterwards so that initial value does not reach onSwitched.
		sAllowTracking.set(App.isAnalyticsEnabled());
		sAllowTracking.setOnSwitchListener(this);
	}
	
	@Override
	public void onSwitched(int switchId, boolean isSwitched) {
		((App)getActivity().getApplication()).setAnalyticsEnabled(isSwitched);
	}

}
