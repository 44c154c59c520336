package com.pridanix.client;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.pridanix.client.desktop.AnalyticsStub;
import com.pridanix.client.desktop.DesktopEvents;
import com.pridanix.client.dispatcher.ClientDispatchers;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.client.game.GameContext;
import com.pridanix.client.game.GameSession;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.client.sound.Sounds;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.core.assets.SharedAssets;

import fabrica.ge.Ge;
import fabrica.ge.i18n.Translate;
import fabrica.ge.messenger.Messenger;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Client tests' backend, a rule: headless libGDX with its preferences in a temporary folder and a
 * GL that draws nothing (every shader compiles), stopped after the test; and a client joined to a
 * game through a Server messenger.
 */
public class HeadlessClient extends ExternalResource {
	private final TemporaryFolder folder = new TemporaryFolder();
	private App app;

	static class App extends HeadlessApplication {
		private final File preferences;

		App(File preferences) {
			super(new ApplicationAdapter() {});
			this.preferences = preferences;
		}

		@Override
		public Preferences getPreferences(String name) {
			return new HeadlessPreferences(new FileHandle(new File(preferences, name)));
		}

		void join() throws InterruptedException {
			mainLoopThread.join();
		}
	}

	/**
	 * The connection to the server: keeps what the client sends and hands what the "server" sends
	 * to the client's dispatchers at once.
	 */
	public static class Server extends Messenger {
		public final List<Integer> types = new ArrayList<>();
		public Object last;

		public Server() {
			setDispatchers(new ClientDispatchers());
		}

		public void receive(int dataType, Object data) {
			dispatch(dataType, data);
			dispatch();
		}

		@Override
		public void send(int dataType, Object data) {
			types.add(dataType);
			last = data;
		}

		@Override
		public void render() {
			dispatch();
		}

		@Override
		public void close() {
			active = false;
		}
	}

	@Override
	protected void before() throws Throwable {
		folder.create();
		app = new App(folder.getRoot());
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) ((IntBuffer) args[2]).put(0, 1);
					Class<?> type = method.getReturnType();
					return type == int.class ? 1 : type == boolean.class ? false : type == float.class ? 0f
							: type == String.class ? "" : null;
				});
		Ge.files = new GdxFiles();
		Ge.translate = new Translate();
		C.events = new DesktopEvents();
		C.analytics = new AnalyticsStub();
	}

	@Override
	protected void after() {
		app.exit();
		try {
			app.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Gdx.gl = Gdx.gl20 = null;
		folder.delete();
	}

	/**
	 * Loads what a game needs as the splash and load screens do (translations, game.xml, DNA and
	 * terrain, sounds, sprite sheets, credits, settings, objectives, game context, HUD), then joins
	 * as character charId through the returned server.
	 */
	public Server join(int charId) throws Exception {
		Ge.translate.loadFromFile(Ge.files.internal("data/translation.properties"));
		C.initGameXML();
		SharedAssets.create();
		Sounds.create();
		Sounds.loadFromGameXML();
		HudAssets.create();
		C.credits.load();
		C.settings.load();
		C.objectives.init();
		EntityAssets.create();
		C.context = new GameContext();
		C.session = new GameSession("localhost", 9000, "token");
		Server server = new Server();
		C.messenger = server;
		JoinResponse join = new JoinResponse();
		join.code = 2;
		join.userId = 1;
		join.charId = charId;
		join.map = "map";
		server.receive(3, join);
		C.hud = new Hud(new Stage(new StretchViewport(500f, C.VIEWPORT_HEIGHT)), new OrthographicCamera());
		return server;
	}
}
