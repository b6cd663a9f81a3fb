/*
 * Drives the PhantomEagle MIDlet in a headless emulator and checks one user-facing job per test:
 * start-up, menu moves, new and continued games, the sound setting, help, exit, flight keys, the
 * boss fight, winning, losing and sound playback. The static game field is shared by all tests,
 * and game() boots a new MIDlet only when the bridge no longer holds that one, as after the exit
 * test. Before each test, toMenu forces the menu and resets the cursor and music. The game paints
 * on its own thread, so every step polls with await until the canvas reports the frame it expects.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * One test a job of the game, on the MIDlet as the emulator starts it with no display. The
 * MIDlet's own thread paints, so each step waits for the state it leads to.
 */
public class PhantomEagleTest {
	static PhantomEagle game;

	/** The running game, started again where EXIT destroyed it. */
	static PhantomEagle game() throws InterruptedException {
		// Null on first use; after exitDestroysTheMidlet the bridge holds a different MIDlet or
		// none, so a new one is booted.
		if (game == null || MIDletBridge.getCurrentMIDlet() != game) {
			// Records go to an in-memory store. The cast on the next line needs PhantomEagle to
			// come from the same class loader as this test's reference to it.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "PhantomEagle" });
			game = (PhantomEagle) MIDletBridge.getCurrentMIDlet();
			await("loading", () -> game.bIntroLoaded);
		}
		return game;
	}

	static void await(String what, BooleanSupplier done) throws InterruptedException {
		// The condition is polled every 5 ms and checked before the deadline, so a state reached
		// late still passes; after 30 s the test fails and names what it waited for.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(5))
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
	}

	/** Waits until the canvas has painted the first frame of state s. */
	static void shown(int s) throws InterruptedException {
		// nLastGameState alone is not enough: nAniTicker > 0 also requires that at least one frame
		// of that state has been drawn.
		await("state " + s, () -> game.gcMain.nLastGameState == s && game.gcMain.nAniTicker > 0);
	}

	/**
	 * Press and release go in together, so the game sees a tap and no held key.
	 */
	static void press(int keyCode) {
		game.gcMain.keyPressed(keyCode);
		game.gcMain.keyReleased(keyCode);
	}

	/**
	 * Tests speak in game actions; the canvas maps them to key codes, so no device key number is
	 * written here.
	 */
	static int action(int gameAction) {
		return game.gcMain.getKeyCode(gameAction);
	}

	@Before
	public void toMenu() throws Exception {
		game();
		await("menu", () -> {
			// The state is written again on every poll until the menu is painted, so a change made
			// by the game thread between polls cannot leave the wait stuck.
			if (game.nGameState != PhantomEagle.GAME_MENU) game.nGameState = PhantomEagle.GAME_MENU;
			return game.gcMain.nLastGameState == PhantomEagle.GAME_MENU && game.gcMain.nAniTicker > 0;
		});
		// The cursor starts on item 0, so the menu tests count moves from a known place: UP once
		// reaches item 4 (exit), UP twice reaches item 3 (help), DOWN once reaches item 1
		// (continue).
		game.nMenu = 0;
		game.nMusic = 1;
	}

	/** Starts a stage from its intro and waits for the flight. */
	static void fly(int nLevel, int nStage) throws InterruptedException {
		// The menus are skipped by setting the fields directly; GAME_CONTINUE is the stage intro,
		// and the wait ends once the flight itself has painted.
		game.nLevel = nLevel;
		game.nSpeed = 3;
		game.nGameStage = nStage;
		game.nGameState = PhantomEagle.GAME_CONTINUE;
		shown(PhantomEagle.GAME_MAIN);
	}

	@Test
	public void startLoadsImagesAndReachesMenu() {
		assertTrue(game.bIntroLoaded);
		for (String name : new String[] { "hit", "de40", "0", "st301" }) assertTrue(name, game.mainPNG.findKey(name) >= 0);
		assertTrue(game.player instanceof NokiaTunePlayer);
	}

	@Test
	public void menuWrapsOverFiveItems() {
		// Starting from item 0, UP wraps to 4 and DOWN wraps back to 0, which is a five-item list.
		press(action(Canvas.UP));
		assertEquals(4, game.nMenu);
		press(action(Canvas.DOWN));
		assertEquals(0, game.nMenu);
	}

	@Test
	public void newGamePicksLevelAndSpeedThenFlies() throws Exception {
		// A non-zero stage is planted so the test can show that a new game restarts at stage 0.
		game.nGameStage = 4;
		press(action(Canvas.FIRE));
		shown(PhantomEagle.GAME_SELECT);
		// DOWN moves the level one step with wrap over four levels, for example 3 becomes 0.
		int level = (game.nLevel + 1) % 4;
		press(action(Canvas.DOWN));
		press(action(Canvas.FIRE));
		shown(PhantomEagle.GAME_SPEED);
		// With the cursor reset to 0, UP must land on speed 3, as asserted below.
		game.nMenu = 0;
		press(action(Canvas.UP));
		press(action(Canvas.FIRE));
		assertEquals(PhantomEagle.GAME_CONTINUE, game.nGameState);
		// The intro must run until its ticker reaches 46 before the flight appears.
		await("take-off", () -> game.gcMain.nLastGameState == PhantomEagle.GAME_CONTINUE && game.gcMain.nAniTicker >= 46);
		shown(PhantomEagle.GAME_MAIN);
		assertEquals(level, game.nLevel);
		assertEquals(3, game.nSpeed);
		assertEquals(0, game.nGameStage);
		// A new game saves stage 0, so GetLastStage must read back 0 over the planted 4.
		game.nGameStage = 4;
		game.GetLastStage();
		assertEquals(0, game.nGameStage);
	}

	@Test
	public void continueGameRestoresSavedStage() throws Exception {
		// Stage 7 is saved while a score is set; Continue must restore stage 7, clear the score
		// and load the stage-7 boss.
		game.nGameStage = 7;
		game.StoreStage();
		game.nGameStage = 0;
		game.mainRank.myRank.nScore = 500;
		press(action(Canvas.DOWN));
		press(action(Canvas.FIRE));
		assertEquals(PhantomEagle.GAME_CONTINUE, game.nGameState);
		assertEquals(7, game.nGameStage);
		assertEquals(0, game.mainRank.myRank.nScore);
		shown(PhantomEagle.GAME_CONTINUE);
		assertEquals("boss7", game.mainTunnel.strBoss);
	}

	@Test
	public void soundSettingIsKeptAcrossAStart() throws Exception {
		// The current setting (music on) is saved first. Item 2 then turns music off, and startApp
		// must read back 0 even though the field was set to 1, so the switch itself is stored.
		game.StoreGameData();
		press(action(Canvas.DOWN));
		press(action(Canvas.DOWN));
		press(action(Canvas.FIRE));
		assertEquals(0, game.nMusic);
		game.nMusic = 1;
		MIDletBridge.getMIDletAccess(game).startApp();
		assertEquals(0, game.nMusic);
		RecordingMixerProvider.calls.clear();
		game.playMIDI("s_fire", false);
		// With music off, playMIDI must not touch the mixer.
		assertEquals("[]", RecordingMixerProvider.calls.toString());
		// Music is switched on and saved again so later tests start with sound.
		game.nMusic = 1;
		game.StoreGameData();
	}

	@Test
	public void helpCyclesPagesAndGoesBack() throws Exception {
		press(action(Canvas.UP));
		press(action(Canvas.UP));
		press(action(Canvas.FIRE));
		shown(PhantomEagle.GAME_HELP);
		game.nHelp = 0;
		// RIGHT cycles three pages, 1, 2 and back to 0; LEFT from 0 wraps to 2.
		for (int page : new int[] { 1, 2, 0 }) {
			press(action(Canvas.RIGHT));
			assertEquals(page, game.nHelp);
		}
		press(action(Canvas.LEFT));
		assertEquals(2, game.nHelp);
		// Raw key code -7 takes help back to the menu.
		press(-7);
		assertEquals(PhantomEagle.GAME_MENU, game.nGameState);
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		press(action(Canvas.UP));
		press(action(Canvas.FIRE));
		// The next test's game() sees the bridge no longer holding this MIDlet and boots a fresh
		// one.
		await("destroyed", () -> MIDletBridge.getCurrentMIDlet() != game);
	}

	@Test
	public void flightKeysMoveShipWithinBoundsAndFireFiveShots() throws Exception {
		fly(0, 0);
		Tunnel t = game.mainTunnel;
		// Full energy keeps the ship alive while it is steered.
		t.nEnergy = 100;
		game.gcMain.keyPressed(Canvas.KEY_NUM3);
		// NUM3 held moves the ship up-right until it stops at (154, 11); NUM7 moves it down-left
		// to (21, 75).
		await("top right", () -> t.x == 154 && t.y == 11);
		game.gcMain.keyReleased(Canvas.KEY_NUM3);
		game.gcMain.keyPressed(Canvas.KEY_NUM7);
		await("bottom left", () -> t.x == 21 && t.y == 75);
		// After 300 ms more of holding NUM7, the position has not changed, which shows it is
		// clamped at the edge.
		Thread.sleep(300);
		assertEquals(21, t.x);
		assertEquals(75, t.y);
		game.gcMain.keyReleased(Canvas.KEY_NUM7);
		// Six presses give five live shots; a shot counts as live while its third field is
		// non-zero.
		for (int i = 0; i < 6; i++) game.gcMain.keyPressed(Canvas.KEY_NUM5);
		int shots = 0;
		for (int[] shot : t.shoot) if (shot[2] != 0) shots++;
		assertEquals(5, shots);
		press(-6);
		assertEquals(PhantomEagle.GAME_MENU, game.nGameState);
	}

	@Test
	public void bossFightWarnsThenTurnsCrazy() throws Exception {
		// A separate Tunnel is stepped directly, with no canvas thread, so frame counts are exact.
		Tunnel t = new Tunnel(game);
		t.initialize(1, 0);
		while (t.nLoc < 1200) t.nextFrame();
		// At nLoc 1200 the tunnel shows the warning; boss mode must begin at exactly 1300.
		assertEquals(Tunnel.WARNNING, t.nTunnelStatus);
		while (!t.bBossMode) t.nextFrame();
		assertEquals(Tunnel.BOSS, t.nTunnelStatus);
		assertEquals(1300, t.nLoc);
		int score = game.mainRank.myRank.nScore;
		// The boss is placed at (width, height) so the shot at (0, 0) lands with full damage, and
		// its energy is set 150 above the minimum.
		t.bx = Tunnel.width;
		t.by = Tunnel.height;
		t.nBossEnergy = t.nBossMinEnergy + 150;
		t.shoot[0] = new int[] { 0, 0, t.nLoc + 6, 0, 0 };
		// drawShoot applies hits while drawing, so it needs an off-screen Graphics. The hit
		// removes 200 (150 + 50 below the minimum), adds 200 to the score and, by crossing the
		// minimum, makes the boss crazy.
		t.drawShoot(javax.microedition.lcdui.Image.createImage(176, 208).getGraphics());
		assertEquals(t.nBossMinEnergy - 50, t.nBossEnergy);
		assertEquals(score + 200, game.mainRank.myRank.nScore);
		assertEquals(Tunnel.CRAZYBOSS, t.nTunnelStatus);
		for (int i = 0; i < 5; i++) t.nextFrame();
		// Five frames later the propagation speed has reached 5.
		assertEquals(5, t.nPropagationSpeed);
	}

	@Test
	public void beatenBossGivesReportThenNextStageAndEnding() throws Exception {
		fly(0, 7);
		// Zero boss energy wins the stage. Zero rocks and full energy make the bonus fixed: 8000 +
		// 900 for stage 7.
		game.mainTunnel.nBossEnergy = 0;
		shown(PhantomEagle.GAME_WIN_ANI);
		game.mainTunnel.nRock = 0;
		game.mainTunnel.nEnergy = 100;
		int score = game.mainRank.myRank.nScore;
		// The report adds the bonus by tick 9, so the wait ends past it.
		await("report", () -> game.gcMain.nLastGameState == PhantomEagle.GAME_WIN && game.gcMain.nAniTicker > 9);
		assertEquals(score + 8000 + 900, game.mainRank.myRank.nScore);
		press(action(Canvas.FIRE));
		assertEquals(PhantomEagle.GAME_CONTINUE, game.nGameState);
		assertEquals(8, game.nGameStage);
		shown(PhantomEagle.GAME_CONTINUE);
		game.mainTunnel.nRock = 0;
		game.mainTunnel.nEnergy = 100;
		score = game.mainRank.myRank.nScore;
		// On stage 8, FIRE from the report keeps GAME_WIN and shows a final report worth 25000 +
		// 950 instead of starting another stage.
		game.nGameState = PhantomEagle.GAME_WIN;
		press(action(Canvas.FIRE));
		assertEquals(PhantomEagle.GAME_WIN, game.nGameState);
		await("final report", () -> game.gcMain.nLastGameState == PhantomEagle.GAME_WIN && game.gcMain.nAniTicker > 7);
		assertEquals(score + 25000 + 950, game.mainRank.myRank.nScore);
		press(action(Canvas.FIRE));
		shown(PhantomEagle.GAME_END);
		// Raw key code -6 leaves the ending for the menu.
		press(-6);
		assertEquals(PhantomEagle.GAME_MENU, game.nGameState);
	}

	@Test
	public void noEnergyLosesAndSoftKeyLeadsToMenu() throws Exception {
		fly(0, 0);
		// Zero energy must bring up the lose screen.
		game.mainTunnel.nEnergy = 0;
		shown(PhantomEagle.GAME_LOSE);
		press(-6);
		assertEquals(PhantomEagle.GAME_MENU, game.nGameState);
	}

	@Test
	public void soundEffectsPlayTheWavFromTheJar() throws Exception {
		// The expected frame count is read straight from the WAV in the jar.
		long frames = AudioSystem.getAudioInputStream(getClass().getResource("/sound/s_fire.wav")).getFrameLength();
		RecordingMixerProvider.calls.clear();
		// An unknown sound name makes no mixer calls at all.
		game.playMIDI("nothing", false);
		assertEquals("[]", RecordingMixerProvider.calls.toString());
		game.playMIDI("s_fire", false);
		assertTrue(RecordingMixerProvider.calls.toString().endsWith("open " + frames + ", loop, start]"));
		// NokiaTunePlayer is defined again under ShortReads, so its sound reads arrive 100 bytes
		// at a time; getSound must still return the whole file, which means it loops until the
		// stream ends.
		Constructor<?> make = new ShortReads().loadClass("NokiaTunePlayer").getDeclaredConstructor();
		make.setAccessible(true);
		Object player = make.newInstance();
		Method getSound = player.getClass().getDeclaredMethod("getSound", String.class);
		getSound.setAccessible(true);
		assertArrayEquals(getClass().getResourceAsStream("/sound/s_fire.wav").readAllBytes(), (byte[]) getSound.invoke(player, "s_fire"));
	}

	/** Loads the sound players afresh, handing their sound files over at most 100 bytes a read. */
	static class ShortReads extends ClassLoader {
		ShortReads() {
			super(PhantomEagleTest.class.getClassLoader());
		}

		/**
		 * Classes not ending in TunePlayer are delegated to the parent and stay shared with the
		 * test. findLoadedClass is checked first because defining the same name twice in one
		 * loader throws LinkageError.
		 */
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!name.endsWith("TunePlayer")) return super.loadClass(name, resolve);
			Class<?> c = findLoadedClass(name);
			if (c != null) return c;
			try {
				// The class bytes are fetched as a resource from the parent; the bare name is
				// enough because these classes sit in the default package.
				byte[] b = getParent().getResourceAsStream(name + ".class").readAllBytes();
				return defineClass(name, b, 0, b.length);
			} catch (IOException e) {
				throw new ClassNotFoundException(name, e);
			}
		}

		public InputStream getResourceAsStream(String name) {
			return new FilterInputStream(getParent().getResourceAsStream(name)) {
				public int read(byte[] b, int off, int len) throws IOException {
					// Each bulk read is capped at 100 bytes; single-byte reads pass through
					// unchanged.
					return super.read(b, off, Math.min(len, 100));
				}
			};
		}
	}

	@Test
	public void pausedGameStartsNoSoundUntilStartedAgain() throws Exception {
		Canvas canvas = game.gcMain;
		Thread repaints = game.gctMain;
		// A sound is started first, so pauseApp has something to stop.
		game.playMIDI("s_fire", false);
		RecordingMixerProvider.calls.clear();
		MIDletBridge.getMIDletAccess(game).pauseApp();
		game.playMIDI("s_bomb", false);
		// While paused, the only mixer call is the stop from pausing; the new sound must not
		// start.
		assertEquals("[stop]", RecordingMixerProvider.calls.toString());
		MIDletBridge.getMIDletAccess(game).startApp();
		// startApp must keep the same canvas and repaint thread rather than build new ones, and
		// sound plays again afterwards.
		assertSame(canvas, game.gcMain);
		assertSame(repaints, game.gctMain);
		game.playMIDI("s_bomb", false);
		assertTrue(RecordingMixerProvider.calls.contains("start"));
	}
}
