/*
 * Backs every client test. Before each test it creates a temporary preferences folder, installs a
 * proxy GL and engine globals, and starts a headless libGDX app running the given listener. After
 * the test it exits the app, waits for its loop thread and deletes the folder. join loads the
 * game's assets and the shared state held in static fields of C and Ge, then feeds a join response
 * through a Server, whose send only records and whose receive dispatches at once. screen builds
 * the game screen over mock graphics and input, and the static helpers turn world or actor
 * positions into screen points and play taps and drags into C.hud. Because so much of this lives
 * in statics, call order matters: join comes before screen, and screen before frames or the
 * world-point at.
 */
package com.pridanix.client;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.pridanix.client.desktop.AnalyticsStub;
import com.pridanix.client.desktop.DesktopEvents;
import com.pridanix.client.dispatcher.ClientDispatchers;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.client.game.GameContext;
import com.pridanix.client.game.GameSession;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.client.sound.Sounds;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.core.api.state.PositionState;
import com.pridanix.core.assets.SharedAssets;
import com.pridanix.core.dna.DnaMap;

import fabrica.ge.Ge;
import fabrica.ge.i18n.Translate;
import fabrica.ge.messenger.Messenger;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Client tests' backend, a rule: headless libGDX running the given listener (by default one that
 * does nothing), with its preferences in a temporary folder and a GL that draws nothing (every
 * shader compiles and links, every frame buffer is complete), stopped after the test; and a client
 * joined to a game through a Server messenger.
 */
public class HeadlessClient extends ExternalResource {
	/**
	 * Created in before and deleted in after, so each test gets its own preferences files.
	 */
	private final TemporaryFolder folder = new TemporaryFolder();
	private final ApplicationListener listener;
	private App app;

	public HeadlessClient() {
		this(new ApplicationAdapter() {});
	}

	public HeadlessClient(ApplicationListener listener) {
		this.listener = listener;
	}

	/**
	 * A headless app whose preferences live in the rule's temporary folder rather than where
	 * HeadlessApplication keeps them by default.
	 */
	static class App extends HeadlessApplication {
		private final File preferences;

		App(ApplicationListener listener, File preferences) {
			super(listener);
			this.preferences = preferences;
		}

		@Override
		public Preferences getPreferences(String name) {
			// Each preferences name maps to a file of that name in the folder. A second load
			// within the same test therefore reads what the first one wrote.
			return new HeadlessPreferences(new FileHandle(new File(preferences, name)));
		}

		void join() throws InterruptedException {
			// Blocks until the main loop thread ends, which exit brings about.
			mainLoopThread.join();
		}
	}

	/**
	 * The connection to the server: keeps what the client sends and hands what the "server" sends
	 * to the client's dispatchers at once.
	 */
	public static class Server extends Messenger {
		/**
		 * Type codes of every message sent, in order. last holds the data of the most recent one.
		 */
		public final List<Integer> types = new ArrayList<>();
		public Object last;

		public Server() {
			// Uses the same dispatchers as the client, so received data goes through the real
			// handling code.
			setDispatchers(new ClientDispatchers());
		}

		public void receive(int dataType, Object data) {
			// Together the two dispatch calls handle the data before receive returns, so the tests
			// can read its effects on the next line.
			dispatch(dataType, data);
			dispatch();
		}

		/**
		 * What the server sends for an entity coming into view: dna, position, life and pick states
		 * (parentId -1: on the ground).
		 */
		public Entity spawn(int id, String dna, int x, int y, int parentId) {
			DnaState dnaState = new DnaState();
			dnaState.id = id;
			dnaState.dna = DnaMap.get(dna);
			// Dna goes first, so the entity exists before the position, life and pick states for
			// its id arrive.
			receive(9, dnaState);
			PositionState position = new PositionState();
			position.id = id;
			position.x = x;
			position.y = y;
			receive(11, position);
			LifeState life = new LifeState();
			life.id = id;
			// Health starts at the dna's maxHealth.
			life.health = dnaState.dna.maxHealth;
			receive(13, life);
			// An entity on the ground gets slot -1 and one inside a parent gets slot 0. equipped
			// is 0 in both cases.
			pick(id, parentId, parentId < 0 ? -1 : 0, 0);
			// Reads back whatever the dispatched states left in C.entities under this id.
			return C.entities.get(id);
		}

		/**
		 * Where the server says an item is: in parentId's slot, and in its hand when equipped is 16.
		 */
		public void pick(int id, int parentId, int slot, int equipped) {
			PickState pick = new PickState();
			pick.id = id;
			pick.parentId = parentId;
			pick.slot = slot;
			pick.equipped = (byte) equipped;
			receive(14, pick);
		}

		@Override
		public void send(int dataType, Object data) {
			// Nothing leaves the process. Tests read these two fields instead.
			types.add(dataType);
			last = data;
		}

		@Override
		public void render() {
			// Handles anything still pending when the client renders.
			dispatch();
		}

		@Override
		public void close() {
			// Only marks the messenger inactive.
			active = false;
		}
	}

	@Override
	protected void before() throws Throwable {
		folder.create();
		// Every GL call returns without drawing. Because && binds tighter than ||, glGetShaderiv
		// writes 1 into its result buffer for every query, while glGetProgramiv does so only for
		// GL_LINK_STATUS. As a result, shaders report as compiled and programs as linked.
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv") && (Integer) args[1] == GL20.GL_LINK_STATUS) {
						((IntBuffer) args[2]).put(0, 1);
					}
					if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
					if (name.equals("glGetError")) return GL20.GL_NO_ERROR;
					// Other calls return a value by return type: ints give 1, so generated handles
					// are non-zero; booleans give false; floats give 0; strings come back empty;
					// everything else, void included, gives null.
					Class<?> type = method.getReturnType();
					return type == int.class ? 1 : type == boolean.class ? false : type == float.class ? 0f
							: type == String.class ? "" : null;
				});
		// Engine globals that the loaders and HUD read. They are set before the app starts so its
		// listener finds them.
		Ge.files = new GdxFiles();
		Ge.translate = new Translate();
		C.events = new DesktopEvents();
		C.analytics = new AnalyticsStub();
		// The app starts last, so the listener's create runs with the proxy GL and globals already
		// in place.
		app = new App(listener, folder.getRoot());
	}

	@Override
	protected void after() {
		// exit ends the main loop, and joining waits for it, so the next test's app never runs
		// alongside this one.
		app.exit();
		try {
			app.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
		// Clears the proxy GL once the app is gone.
		Gdx.gl = Gdx.gl20 = null;
		folder.delete();
	}

	/**
	 * Loads what a game needs as the splash and load screens do (translations, game.xml, DNA and
	 * terrain, sounds, sprite sheets, credits, settings, objectives, game context, HUD), then joins
	 * as character charId through the returned server.
	 */
	public Server join(int charId) throws Exception {
		// Translations load first, and game.xml is read before Sounds.loadFromGameXML and the
		// later asset creation.
		Ge.translate.loadFromFile(Ge.files.internal("data/translation.properties"));
		C.initGameXML();
		SharedAssets.create();
		Sounds.create();
		Sounds.loadFromGameXML();
		HudAssets.create();
		C.credits.load();
		C.settings.load();
		C.objectives.init();
		// What a new process starts with; a test before may have changed them.
		C.objectives.lastCompleteObjective = null;
		C.settings.zoom = 1.1f;
		EntityAssets.create();
		// A fresh context and session for every join.
		C.context = new GameContext();
		C.session = new GameSession("localhost", 9000, "token");
		Server server = new Server();
		// Commands and dispatchers send through C.messenger, so installing the Server here lets
		// tests read what was sent.
		C.messenger = server;
		JoinResponse join = new JoinResponse();
		join.code = 2;
		join.userId = 1;
		join.charId = charId;
		join.map = "map";
		// The join response goes in as type 3 with user 1, the given character and the map "map".
		// Tests read these back from C.userId and C.worldName.
		server.receive(3, join);
		// The HUD is made after the join, over a stage 500 wide and C.VIEWPORT_HEIGHT tall.
		C.hud = new Hud(new Stage(new StretchViewport(500f, C.VIEWPORT_HEIGHT)), new OrthographicCamera());
		return server;
	}

	/**
	 * Shows the game screen as LoadScreen does after the join (with the terrain textures and frame
	 * buffers the splash makes) on a display of 500 by 1000 pixels whose pointer is at pointer.
	 */
	public GameScreen screen() {
		// The mock graphics report a 500 by 1000 display and hand back the proxy GL.
		Gdx.graphics = new MockGraphics() {
			@Override
			public int getWidth() {
				return 500;
			}

			@Override
			public int getHeight() {
				return 1000;
			}

			@Override
			public GL20 getGL20() {
				return Gdx.gl20;
			}
		};
		// Input that the game polls reads the shared pointer, which drag moves along with its
		// touch events.
		Gdx.input = new MockInput() {
			@Override
			public int getX() {
				return (int) pointer.x;
			}

			@Override
			public int getY() {
				return (int) pointer.y;
			}
		};
		// These are made here rather than in join, so tests that never show the screen skip them.
		TerrainAssets.create();
		FrameBuffers.create();
		C.gameScreen = new GameScreen();
		// The third argument, true, centres the camera on the resized viewport.
		C.gameScreen.stage.getViewport().update(500, 1000, true);
		return C.gameScreen;
	}

	/**
	 * Shared by every test in the JVM, so each drag leaves it at the gesture's last point.
	 */
	public static final Vector2 pointer = new Vector2();

	/**
	 * Runs the game screen for n frames of 0.1 s.
	 */
	public static void frames(int n) {
		// Each frame is render(0.1f), so the 12 frames tests run after screen make up 1.2 s.
		for (int i = 0; i < n; i++) {
			C.gameScreen.render(0.1f);
		}
	}

	/**
	 * The screen point (y down) of an actor's centre, or of a place on the ground.
	 */
	public static Vector2 at(Actor actor) {
		// Converts the centre from the actor's own coordinates to stage coordinates, then to
		// screen coordinates through the HUD stage, which gives y down.
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		return C.hud.stage.stageToScreenCoordinates(p);
	}

	public static Vector2 at(Entity entity) {
		return at(entity.pos.x, entity.pos.y);
	}

	public static Vector2 at(float x, float y) {
		// The ground is the x-z plane at height 0. project gives y up from the bottom of the
		// 1000-pixel display, so 1000 minus it gives y down: a projected y of 700 becomes row 300.
		Vector3 v = new Vector3(x, 0, y);
		C.gameScreen.project(v);
		return new Vector2(v.x, 1000 - v.y);
	}

	/**
	 * A finger down at from, moved in steps to to, and up there; a tap when both are the same.
	 */
	public static void drag(Vector2 from, Vector2 to) {
		pointer.set(from);
		C.hud.touchDown((int) from.x, (int) from.y, 0, 0);
		// Sends five drag events, each a further fifth of the way. From (100, 500) to (200, 500)
		// they land at 120, 140, 160, 180 and 200. None are sent when from equals to, which makes
		// the gesture a tap.
		for (int i = 1; i <= 5 && !from.equals(to); i++) {
			pointer.set(from).lerp(to, i / 5f);
			C.hud.touchDragged((int) pointer.x, (int) pointer.y, 0);
		}
		// The pointer ends at to, so input polled after the gesture sees the release point.
		pointer.set(to);
		C.hud.touchUp((int) to.x, (int) to.y, 0, 0);
	}

	public static void tap(Vector2 p) {
		drag(p, p);
	}

	public static void tap(Actor actor) {
		tap(at(actor));
	}

	/**
	 * The first actor in group, at any depth, of the given type that matches.
	 */
	public static <T extends Actor> T find(Group group, Class<T> type, Predicate<T> match) {
		// Searches depth first: an actor is tested before its own children, and its children
		// before its later siblings. A predicate that always returns false makes it visit every
		// actor.
		for (Actor actor : group.getChildren()) {
			if (type.isInstance(actor) && match.test(type.cast(actor))) return type.cast(actor);
			T found = actor instanceof Group ? find((Group) actor, type, match) : null;
			if (found != null) return found;
		}
		return null;
	}
}
