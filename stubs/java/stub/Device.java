/*
 * Stand-in for the phone: sets Robolectric (the app's host here) up as a device that reaches the
 * stand-in backend, and steps its main looper while the app's own worker threads run. Its two
 * shadows are listed in src/test/resources/robolectric.properties.
 * Not part of the app; shared by the tests and the start command.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

public final class Device {
	private Device() {
	}

	/** The device online through the stand-in at 127.0.0.1:port (Wi-Fi off, so HttpHelper uses the proxy). */
	public static void online(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Tab groups (LocalActivityManager) start children without a system context: on SDK 35 that
		// needs the sandbox's SDK-based activity context off, as a phone without the SDK sandbox has it.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Wi-Fi off in every context (each tab child gets its own WifiManager), so the proxy is used. */
	@Implements(WifiManager.class)
	public static class WifiOff extends ShadowWifiManager {
		@Implementation
		@Override
		protected boolean isWifiEnabled() {
			return false;
		}
	}

	/** A tab child sees the group that LocalActivityManager attached it to, as on a phone. */
	@Implements(Activity.class)
	public static class TabChild extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity group = super.getParent();
			return group != null ? group : (Activity) ReflectionHelpers.getField(real, "mParent");
		}
	}

	/** No active network: the app takes its offline paths. */
	public static void offline() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Steps the main looper (and its clock) while real threads work, until done or timeout. */
	public static boolean waitFor(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** Waits for the activity to start another one, and starts it as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, long timeoutMs) {
		Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
		if (intent[0] == null)
			throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
		return (T) start(intent[0]);
	}

	/** Starts the manifest's launcher, as a tap on the app's icon does. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the activity an intent names, and runs the services the app asked for. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			services();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Creates each service the app started (Robolectric only records startService). */
	@SuppressWarnings("unchecked")
	public static void services() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<?> c = Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService((Class<android.app.Service>) c, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}
}
