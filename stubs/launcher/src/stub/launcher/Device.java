/*
 * Runs the activity's setup and one main-looper idle, so the printed title, drawer texts and
 * dialog title reflect only work queued by then.
 */
package stub.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.drasalio.lehrerapp.MainActivity;
import com.drasalio.lehrerapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts MainActivity under Robolectric, as the launcher does on a device, and prints what the
 * screen shows. Run by Launcher; its name does not end in Test, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
		ListView drawer = (ListView) activity.findViewById(R.id.LvDrawer);
		StringBuilder sections = new StringBuilder();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			sections.append(i == 0 ? "" : ", ").append(((TextView) drawer.getAdapter().getView(i, null, drawer)).getText());
		System.out.println("Drawer: " + sections);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing())
			System.out.println("Dialog: " + ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle());
	}
}
