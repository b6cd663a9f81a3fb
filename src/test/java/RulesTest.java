/*
 * Checks single rules rather than whole jobs: tunnel set-up and placement, obstacle and boss hits,
 * win bonuses, saved numbers, rank records and image slots. The setup reuses
 * PhantomEagleTest.toMenu, so the live game waits in its menu while each test works on a new
 * Tunnel and an off-screen 176×208 Graphics. Drawing methods are called directly because they also
 * apply the game's rules.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that the jobs rest on: the tunnel's set-up, placement, collisions and boss damage, the
 * win bonuses, the saved numbers, the rank record and the image slots. The game waits in its menu.
 */
public class RulesTest {
	PhantomEagle game;
	Tunnel t;
	Graphics g;

	@Before
	public void setUp() throws Exception {
		new PhantomEagleTest().toMenu();
		game = PhantomEagleTest.game;
		t = new Tunnel(game);
		g = Image.createImage(176, 208).getGraphics();
	}

	@Test
	public void initializeClampsObstacleRangeAndBossEnergy() {
		// In each row the minimum is a quarter of the boss energy, for example 1200 of 4800 for
		// level 2, stage 5; nDeble is 6 minus the level.
		int[][] cases = { // level, stage, nBase, nSeed, nBossEnergy, nBossMinEnergy
			{ 1, 0, 32, 16, 1200, 300 }, { 2, 5, 64, 48, 4800, 1200 }, { 3, 8, 96, 16, 8800, 2200 } };
		for (int[] c : cases) {
			t.initialize(c[0], c[1]);
			assertArrayEquals(new int[] { c[2], c[3], c[4], c[5] }, new int[] { t.nBase, t.nSeed, t.nBossEnergy, t.nBossMinEnergy });
			assertEquals(6 - c[0], t.nDeble);
		}
	}

	@Test
	public void nextFramePlacesObstaclesEverySeventhSlotAndRocksBetween() {
		t.initialize(3, 8);
		int rocks = 0;
		// Each slot spans 10 units of nLoc, and its value appears in tunnelArray[9]. Every 7th
		// slot holds an obstacle in [nBase, nBase + nSeed); otherwise every nDeble-th slot holds a
		// rock with high nibble 1; all others are empty. With level 3, nDeble is 3, so slot 21 is
		// an obstacle, slot 6 a rock and slot 4 empty. The loop stops before the warning at 1200.
		while (t.nLoc < 1190) {
			t.nextFrame();
			if (t.nLoc % 10 != 0) continue;
			int slot = t.nLoc / 10, v = t.tunnelArray[9];
			if (slot % 7 == 0) assertTrue(v >= t.nBase && v < t.nBase + t.nSeed);
			else if (slot % t.nDeble == 0) {
				assertEquals(1, v >> 4);
				rocks++;
			}
			else assertEquals(0, v);
		}
		assertEquals(rocks, t.nRock);
	}

	@Test
	public void obstaclesHitTheShipOnlyAtDepthTen() {
		// Each row gives an obstacle value, a ship position and the energy lost, 10, 30 or none,
		// when the obstacle is drawn at depth 10.
		int[][] cases = { // value, ship x, ship y, energy lost
			{ 0x15, 66, 34, 10 }, { 0x15, 130, 34, 0 }, { 0x60, 22, 11, 10 }, { 0x60, 130, 60, 30 },
			{ 0x21, 66, 34, 30 }, { 0x21, 66, 60, 0 }, { 0x29, 66, 34, 30 }, { 0x29, 130, 34, 0 },
			{ 0x30, 66, 34, 30 }, { 0x30, 66, 75, 0 }, { 0x32, 66, 34, 30 }, { 0x32, 154, 34, 0 },
			{ 0x40, 66, 34, 0 }, { 0x40, 130, 34, 30 }, { 0x42, 66, 34, 0 }, { 0x42, 66, 60, 30 },
			{ 0x50, 44, 23, 0 }, { 0x50, 130, 60, 30 }, { 0xF5, 66, 34, 10 }, { 0xF5, 130, 60, 0 } };
		t.initialize(1, 0);
		for (int[] c : cases) {
			t.x = c[1];
			t.y = c[2];
			t.nEnergy = 100;
			t.bHit = false;
			assertTrue(t.drawObstacle(g, game.mainPNG, c[0], 10));
			assertEquals(Integer.toHexString(c[0]) + " at " + c[1] + "," + c[2], c[3], 100 - t.nEnergy);
			// bHit must be set exactly when energy was lost.
			assertEquals(c[3] > 0, t.bHit);
		}
		// The same obstacle at depth 15 costs nothing.
		t.drawObstacle(g, game.mainPNG, 0x21, 15);
		assertEquals(100, t.nEnergy);
	}

	@Test
	public void shotRockScoresTenButShotBlockScoresNothing() {
		t.initialize(1, 0);
		int score = game.mainRank.myRank.nScore;
		// A shot one step ahead of nLoc meets an obstacle at depth 10. A rock is destroyed: the
		// call returns false, the shot is cleared, and the destroyed count and the score (+10)
		// rise.
		t.shoot[0] = new int[] { -20, -10, t.nLoc + 1, 0, 0 };
		assertFalse(t.drawObstacle(g, game.mainPNG, 0x15, 10));
		assertEquals(0, t.shoot[0][2]);
		assertEquals(1, t.nDestroyedRock);
		assertEquals(score + 10, game.mainRank.myRank.nScore);
		t.shoot[0] = new int[] { -60, -30, t.nLoc + 1, 0, 0 };
		// The block also stops the shot but adds no score; at depth 15 the shot misses and the
		// rock is drawn.
		assertFalse(t.drawObstacle(g, game.mainPNG, 0x60, 10));
		t.shoot[0] = new int[] { 30, 30, t.nLoc + 1, 0, 0 };
		assertTrue(t.drawObstacle(g, game.mainPNG, 0x15, 15));
		assertEquals(score + 10, game.mainRank.myRank.nScore);
	}

	@Test
	public void bossDamageFallsWithDistanceAndStopsAtZero() {
		t.initialize(1, 0);
		t.bBossMode = true;
		t.nTunnelStatus = Tunnel.BOSS;
		// Boss offset 3 loses 50, offset 6 loses nothing, and 100 energy hit at offset 0 stops at
		// 0, not below.
		int[][] cases = { // boss x offset, boss energy before, after
			{ 3, 1200, 1150 }, { 6, 1200, 1200 }, { 0, 100, 0 } };
		for (int[] c : cases) {
			t.bx = Tunnel.width + c[0];
			t.by = Tunnel.height;
			t.nBossEnergy = c[1];
			t.shoot[0] = new int[] { 0, 0, t.nLoc + 6, 0, 0 };
			t.drawShoot(g);
			assertEquals(c[2], t.nBossEnergy);
		}
		t.nBossEnergy = 1200;
		// A shot at nLoc + 5 has not yet reached the boss, so it does no damage.
		t.shoot[0] = new int[] { 0, 0, t.nLoc + 5, 0, 0 };
		t.bx = Tunnel.width;
		t.drawShoot(g);
		assertEquals(1200, t.nBossEnergy);
	}

	@Test
	public void winReportAddsStageDestroyedAndEnergyBonuses() {
		int[][] cases = { // stage, level, rocks, destroyed, energy, total
			{ 2, 1, 5, 4, 60, 6000 + 4800 + 3600 }, { 8, 0, 5, 5, 100, 25000 + 1900 + 950 } };
		for (int[] c : cases) {
			game.nGameStage = c[0];
			game.nLevel = c[1];
			game.mainTunnel.nRock = c[2];
			game.mainTunnel.nDestroyedRock = c[3];
			game.mainTunnel.nEnergy = c[4];
			int score = game.mainRank.myRank.nScore;
			game.gcMain.displayResult(g, true);
			assertEquals(score + c[5], game.mainRank.myRank.nScore);
		}
	}

	@Test
	public void savedNumbersReadBackLowByteFirst() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("rules", true);
		game.writeInt(rs, 300);
		game.writeInt(rs, 8);
		// 300 is 0x12C, so the record holds 44 (0x2C) then 1; a record that does not exist reads
		// as 0.
		assertArrayEquals(new byte[] { 44, 1 }, rs.getRecord(1));
		assertEquals(300, game.readInt(rs, 1));
		assertEquals(8, game.readInt(rs, 2));
		assertEquals(0, game.readInt(rs, 9));
		rs.closeRecordStore();
		RecordStore.deleteRecordStore("rules");
	}

	@Test
	public void rankRecordReadsRankPhoneAndScore() {
		LG_Rank.Rank rank = new LG_Rank.Rank();
		// A record reads "rank,phone,score/"; without the closing separator, put throws
		// StringIndexOutOfBoundsException.
		rank.put("3,abc,500/");
		assertEquals(3, rank.nRank);
		assertEquals("abc", rank.strPhone);
		assertEquals(500, rank.nScore);
		try {
			rank.put("3,abc");
			fail("a record with no separator left was read");
		} catch (StringIndexOutOfBoundsException e) {}
	}

	@Test
	public void imageSlotsKeepFirstImageAndFreeOnRemove() {
		// Loading the same name twice keeps the first Image. A missing image takes no slot, so
		// findSpace points past "hit", and remove frees that slot again.
		PNGList png = new PNGList();
		png.loadPNG("hit");
		int slot = png.findKey("hit");
		Image first = png.source[slot];
		png.loadPNG("hit");
		assertSame(first, png.source[slot]);
		png.loadPNG("no_such_image");
		assertEquals(-1, png.findKey("no_such_image"));
		assertEquals(slot + 1, png.findSpace());
		png.remove("hit");
		assertEquals(-1, png.findKey("hit"));
		assertEquals(slot, png.findSpace());
	}
}
