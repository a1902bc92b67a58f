/*
 * Robolectric tests for the verification-code screen, each started with expected code 123456 and a
 * phone number. Helpers type a code and press next, poll a condition while draining the main
 * looper, and cut the resend countdown short by zeroing jishi. A local HTTP server answers the
 * verify servlet path; its URL is stored in the "server" system property before the activity is
 * built, and a future sets its response status.
 */
package com.miritia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YanzhengmaTest {
	Yanzhengma start() {
		Intent i = new Intent().putExtra("yanzhengma", "123456").putExtra("telnumber", "13800138000");
		return Robolectric.buildActivity(Yanzhengma.class, i).setup().get();
	}

	void waitFor(BooleanSupplier c) throws Exception {
		// Up to 300 tries 20 ms apart, about six seconds; idling the main looper lets posted UI
		// updates run between checks.
		for (int n = 0; n < 300 && !c.getAsBoolean(); n++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.getAsBoolean());
	}

	void next(Yanzhengma a, String code) {
		((EditText) a.findViewById(R.id.register2_bosdet1)).setText(code);
		a.findViewById(R.id.register2_bt2).performClick();
	}

	void countdownEnds(Yanzhengma a) throws Exception {
		TextView t = a.findViewById(R.id.chongfatext);
		// Waiting for the label to end in 秒 confirms the countdown has started before it is cut
		// short.
		waitFor(() -> t.getText().toString().endsWith("秒"));
		assertFalse(a.findViewById(R.id.register2_bosdclick).isEnabled());
		// Zeroing jishi ends the countdown without waiting out its full length.
		a.jishi = 0;
		waitFor(() -> a.findViewById(R.id.register2_bosdclick).isEnabled());
		assertEquals("重新发送验证码", t.getText().toString());
	}

	void assertBiaobai(Yanzhengma a) {
		// Each call removes the intent it returns, so a later call sees only activities started
		// afterwards.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Biaobai.class.getName(), started.getComponent().getClassName());
		assertEquals("13800138000", started.getStringExtra("telnumber"));
	}

	@Test
	public void nextChecksTheCode() {
		Yanzhengma a = start();
		next(a, "");
		assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		next(a, "123456");
		assertBiaobai(a);
	}

	@Test
	public void countdownEnablesResend() throws Exception {
		countdownEnds(start());
	}

	@Test
	public void backKeyKeepsTheScreen() {
		Yanzhengma a = start();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
	}

	HttpServer serve(CompletableFuture<Integer> status) throws Exception {
		// Port 0 lets the system pick a free port, read back below.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/YuanLaiAiAppServers/verify_servlet", x -> {
			// The reply body is the query from its sixteenth character on; for
			// telnumber=13800138000 that is 138000.
			byte[] b = x.getRequestURI().getQuery().substring(15).getBytes();
			// The reply waits for the test to set a status, falling back to 500 after two seconds.
			x.sendResponseHeaders(status.completeOnTimeout(500, 2, TimeUnit.SECONDS).join(), b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		System.setProperty("server", "http://127.0.0.1:" + s.getAddress().getPort());
		return s;
	}

	@Test
	public void resendFetchesANewCode() throws Exception {
		CompletableFuture<Integer> status = new CompletableFuture<>();
		HttpServer s = serve(status);
		Yanzhengma a = start();
		countdownEnds(a);
		a.findViewById(R.id.register2_bosdclick).performClick();
		status.complete(200);
		assertFalse(a.findViewById(R.id.register2_bosdclick).isEnabled());
		// Once the reply arrives it replaces the expected code, so 123456 is then rejected.
		waitFor(() -> "138000".equals(a.yanzhengma));
		s.stop(0);
		next(a, "123456");
		assertNull(shadowOf(a).getNextStartedActivity());
		next(a, "138000");
		assertBiaobai(a);
	}

	@Test
	public void failedResendIsAnError() throws Exception {
		HttpServer s = serve(CompletableFuture.completedFuture(500));
		// Connecting runs on the test thread here, and a 500 reply must surface as an IOException.
		assertThrows(IOException.class, start()::Connecting);
		s.stop(0);
	}
}
