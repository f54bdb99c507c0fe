/*
 * A stand-in for the device that starts the app. Robolectric is the app's host here, so this does
 * the host's part of a start and no more: it starts the stand-in server with
 * stubs/server/sample-data.json on a free port, points the app at it through the system
 * properties lehrerapp.api.url and lehrerapp.media.url, runs MainActivity under Robolectric
 * (Device) and prints what the screen shows: the action bar's title, the drawer's sections and the
 * title of a dialog if one shows.
 *
 * Start (README): mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.launcher.Launcher
 */
package stub.launcher;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stub.server.StubServer;

public class Launcher {

	public static void main(String[] args) throws Exception {
		StubServer server = StubServer.start(0, new File("stubs/server/sample-data.json"));
		String base = "http://127.0.0.1:" + server.getPort();
		System.setProperty("lehrerapp.api.url", base + "/api2/public/");
		System.setProperty("lehrerapp.media.url", base + "/media/students/");
		// As the tests run (pom.xml, surefire's argLine).
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.out.println("Stand-in server: " + base + "/api2/public/");

		Result result = new JUnitCore().run(Device.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		server.stop();
		// The app's timers live on after the start; the JVM ends here, as the device's process would.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
