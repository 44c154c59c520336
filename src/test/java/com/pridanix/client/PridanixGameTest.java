package com.pridanix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.pridanix.client.desktop.AnalyticsStub;
import com.pridanix.client.desktop.DesktopEvents;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.client.game.screen.MainScreen;

import fabrica.ge.Ge;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PridanixGameTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static File preferences;

	/**
	 * The headless backend keeps its preferences in the test's folder and can wait for its end.
	 */
	static class App extends HeadlessApplication {
		App(ApplicationListener listener) {
			super(listener);
		}

		@Override
		public Preferences getPreferences(String name) {
			return new HeadlessPreferences(new FileHandle(new File(preferences, name)));
		}

		void stop() throws InterruptedException {
			exit();
			mainLoopThread.join();
		}
	}

	/**
	 * GL for the headless backend, which has none: every object is created, every shader compiles
	 * and links, every frame buffer is complete, and nothing is drawn.
	 */
	private static Object gl(Method method, Object[] args) {
		String name = method.getName();
		Class<?> type = method.getReturnType();
		if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv") && (Integer) args[1] == GL20.GL_LINK_STATUS) {
			((IntBuffer) args[2]).put(0, 1);
		}
		if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
		if (name.equals("glGetError")) return GL20.GL_NO_ERROR;
		if (type == int.class) return 1;
		if (type == boolean.class) return false;
		if (type == float.class) return 0f;
		if (type == String.class) return "";
		return null;
	}

	@Test
	public void startSetsGlobalsAndSplashLoadsShippedAssets() throws Exception {
		preferences = folder.getRoot();
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
				(proxy, method, args) -> gl(method, args));
		final List<String> errors = new CopyOnWriteArrayList<>();
		PridanixGame game = new PridanixGame(new DesktopEvents() {
			@Override
			public void onDeviceError(String error, Throwable exception) {
				errors.add(error + " " + exception);
			}
		}, new AnalyticsStub());

		App app = new App(game);
		try {
			// The splash fades in for a second, loads everything and shows the main menu.
			long end = System.currentTimeMillis() + 20000;
			while (!(game.getScreen() instanceof MainScreen) && errors.isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertEquals("[]", errors.toString());
			assertTrue(game.getScreen() instanceof MainScreen);
			assertSame(game, C.game);
			assertSame(C.console, Ge.log);
			assertTrue(Ge.files instanceof GdxFiles);
			assertTrue(Ge.commander instanceof ClientCommander);
			assertTrue(C.console.log.contains("[V] Analytics: screen MainScreen"));
		} finally {
			app.stop();
			Gdx.gl = Gdx.gl20 = null;
		}
	}
}
