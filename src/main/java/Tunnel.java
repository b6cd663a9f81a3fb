/*
 * Runs the pseudo-3D tunnel stage: nextFrame advances the depth counter nLoc, moves the ship,
 * shots and boss, and every 10 units of nLoc shifts the ten-cell tunnelArray one step nearer and
 * feeds a new obstacle code into its far end. drawTunnel then projects walls, shots and obstacles
 * by dividing world offsets by their distance, and tests only the nearest cell, at distance 10,
 * against the ship, lowering nEnergy. Shots live in the shared shoot table: shoot() opens a slot,
 * nextFrame pushes it deeper and retires it, and drawShoot draws it and scores boss hits. At nLoc
 * 1200 the stage warns, the tunnel ends at 1300 and the boss fight starts; initialize runs before
 * each stage, and nextFrame before each draw.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Tunnel
{
	/**
	 * Stage states held in nTunnelStatus; nextFrame moves NORMAL to WARNNING at nLoc 1200 and to
	 * BOSS past 1300, and drawShoot moves BOSS to CRAZYBOSS.
	 */
	public static final byte NORMAL = 0;
	public static final byte WARNNING = 1;
	public static final byte BOSSLOADING = 2;
	public static final byte BOSS = 3;
	public static final byte CRAZYBOSS = 4;
	
	public String[] strBossName = { "SCORPION", "DUGGI", "DRAKE", "PUNTI", "MIMIC", "VALLOCK", "UGLY", "BEHOLDER", "DRAKEN" };
	
	/**
	 * Half the play area: (width, height) is the vanishing point every projection is centred on,
	 * and world offsets run from -width to +width and from -height to +height.
	 */
	static final int width = 88;
	static final int height = 46;
	/**
	 * Red intensities indexed by nLoc & 7, so markers and the warning text pulse as nLoc advances.
	 */
	public static final int[] colorArray = {
		0xFF, 0xAA, 0x55, 0, 0, 0x55, 0xAA, 0xFF
	};
 	
	Random rnd = new Random();
	
	/**
	 * Per-sprite ship hitbox width and height, indexed by the bank r; they are added to an
	 * obstacle's extent for overlap tests and subtracted from a gap's extent for must-fit tests.
	 */
	int[][] rectStriker = {
		{-7, -7}, {15, 15}, {19, 12}, {20, 10}, {19, 12}, {15, 15}, {10, 20}
	};
	
	/**
	 * Target sprite bank for each steering input, indexed by dx + dy + 4, which spans 0..8 since
	 * dx is -3, 0 or 3 and dy is -1, 0 or 1.
	 */
	int[] arrow = { 1, 0, 1, 3, 3, 3, 5, 6, 5 };		
	/**
	 * Obstacle codes for the ten cells ahead, index 0 nearest; the high nibble is the kind, the
	 * low nibble the item, and 0 is empty.
	 */
	int[] tunnelArray = new int[10];
	/**
	 * Five shot slots: [0],[1] world offset from the centre at firing, [2] depth in nLoc units (0
	 * marks a free slot), [3],[4] last screen point for the trail.
	 */
	int[][] shoot = new int[5][5];
	
	int nFrame = 0;
	
	/**
	 * Each star packs an x byte in bits 0-7 and a y byte in bits 8-15; starGateZ holds its depth.
	 */
	int[] starGate = new int[32];										
	int[] starGateZ = new int[32];
	/**
	 * False after a steering key sets dx or dy and until updateCoordinate runs, so stop can still
	 * apply a tap that came between frames.
	 */
	boolean bUpdated = true;
		
	/**
	 * Depth travelled; obstacles move one cell per 10 units, and obstacle collisions are only
	 * checked when nLoc is a multiple of 10.
	 */
	public int nLoc = 0;	
	int nPropagationSpeed = 5;
	int x = width, y = height, r = 0;
	int dx,dy;
	public int nEnergy = 100;
	boolean bHit = false;
	
	boolean bBossMode = false;
	public int nTunnelStatus = NORMAL;
	
	/**
	 * nBase and nSeed give the range [nBase, nBase + nSeed) of obstacle codes; nDeble spaces rock
	 * cells.
	 */
	int nSeed, nBase, nDeble = 7, nDifficulty = 1;
	
	public int nBossEnergy, nBossMinEnergy;
	public String strBoss;
	
	int nBossZ;
	int bx, by;
	int bax, bay;
	int nBossSpeed = 2;
	int nMove;
	
	int nBossType;
	boolean bBossHit = false;
	
	int[][] bossCenter = {
		{-4, 0}, {-1, -12}, {0, -4}, {10, -6}, {-1, 0}, {0, 9}, {0, -10}, {0, 0}, {0, 9}
	};	
	
	PhantomEagle mainClass;
	
	public int nRock = 0, nDestroyedRock = 0;
	boolean bEventTrigger = false;
	
	public Tunnel(PhantomEagle mainClass)
	{
		this.mainClass = mainClass;
	}
	
	public void initialize(int nDifficulty, int nBossType)
	{
		nLoc = 0;
		x = width;
		y = height;
		nEnergy = 100;
		r = 3;
		nFrame = 0;
		dx = 0;
		dy = 0;
		
		for(int i = 0; i < 10; i++) tunnelArray[i] = 0;		
		for(int i = 0; i < 5; i++) shoot[i][2] = 0;
		
		bHit = false;
		nTunnelStatus = NORMAL;
		
		this.nDifficulty = nDifficulty;
		nBossSpeed = (nDifficulty + nBossType >= 9) ? 5 : 2;
		nPropagationSpeed = 5;

		// The two bounds are 80 apart before clamping, so after clamping nSeed is at least 16.
		// Example: boss 0, difficulty 1 gives -32 and 48, clamped to 32 and 48, so obstacles use
		// codes 32..47, all kind 2 bars.
		int minBase = 16 * (nBossType - 3 + nDifficulty);
		int maxBase = 16 * (nBossType + nDifficulty) + 32;

		if(minBase < 32) minBase = 32;
		if(minBase >= 112) minBase = 96;

		if(maxBase >= 112) maxBase = 112;
		if(maxBase < 48) maxBase = 48;

		nSeed = maxBase - minBase;
		nBase = minBase;
		nDeble = 6 - nDifficulty;

		// Example: difficulty 1, boss 2 gives 2 * 1000 = 2000 energy and a rage threshold of 500;
		// the threshold never goes below 100.
		nBossEnergy = (nDifficulty + 1) * (200 * nBossType + 600);
		if(nBossEnergy >= 10000) nBossEnergy = 9999;
		
		nBossMinEnergy = nBossEnergy / 4;
		if(nBossMinEnergy < 100) nBossMinEnergy = 100;
		
		nBossZ = 10;
		this.nBossType = nBossType;
		
		strBoss = "boss" + this.nBossType;
		bx = width;
		by = height;
		
		bax = 0;
		bay = 0;
		
		nMove = 0;
		
		bBossHit = false;
		bBossMode = false;
		bUpdated = true;
		
		nRock = nDestroyedRock = 0;
		bEventTrigger = false;
		
		// Scatter the starfield: random x and y bytes and a depth of 8..255.
		for(int i = 0; i < 32; i++)
		{
			starGate[i] = Math.abs(rnd.nextInt() % 256) + (Math.abs(rnd.nextInt() % 256) << 8);
			starGateZ[i] = Math.abs(rnd.nextInt() % 248) + 8;
		}
	}	
	
	public void updateCoordinate()
	{
		// x moves 15 pixels per step since dx is ±3, and y moves 8; both are then clamped to the
		// tunnel, x to 21..154 and y to 11..75.
		x += (dx * 5);
		y += (dy * 8);
		
		if(x < width - 67) x = width - 67;
		if(x > width + 66) x = width + 66;
		
		if(y < 11) y = 11;
		if(y > 75) y = 75;	
		
		// The sprite bank eases one step per call toward the bank for the current input, so a turn
		// banks in over several frames; e.g. dx 3, dy 0 targets arrow[7] = 6, and r climbs 3, 4,
		// 5, 6.
		if(arrow[dx + dy + 4] != r) r += (arrow[dx + dy + 4] > r) ? 1 : -1;
		
		bUpdated = true;
	}
	
	public void nextFrame()
	{
		nLoc += nPropagationSpeed;		
		nFrame++;
		
		updateCoordinate();
		
		// Shots gain speed + 1 per frame while nLoc gains speed, so each shot's distance
		// shoot[i][2] - nLoc grows by exactly 1 per frame; it is retired at 7 in boss mode (just
		// after the boss check at 6) and at 9 otherwise.
		for(int i = 0; i < 5; i++) 
		{
			if(shoot[i][2] != 0) 
			{
				shoot[i][2] += nPropagationSpeed + 1;
				
				if(bBossMode)
				{
					if(shoot[i][2] >= nLoc + 7)	shoot[i][2] = 0;
				}
				else
				{
					if(shoot[i][2] >= nLoc + 9) shoot[i][2] = 0;
				}
			}
		}		
		
		if(bBossMode)
		{			
			// Pick a new random drift of -3..3 horizontally and -1..1 vertically for 5..20 frames.
			if(nMove <= 0)
			{
				bax = rnd.nextInt() % 4;
				bay = rnd.nextInt() % 2;
						
				nMove = Math.abs(rnd.nextInt() % 16) + 5;
			}
			
			nMove--;
			
			bx += bax;
			by += bay;
			
			// Reverse and undo the step when the boss leaves a box of ±10 by ±5 pixels around the
			// centre.
			if((bx < width - 10) || (bx >= width + 10))
			{
				bax = -bax;
				bx += bax;
			}
			
			if((by < height - 5) || (by >= height + 5))
			{
				bay = -bay;
				by += bay;
			}
			
			// Boss mode feeds a projectile into every other cell while nBossZ is 10, coded 240 +
			// column + 4 * row of the 4x4 grid cell holding the ship, so it flies at where the
			// ship was; x / 44 and y / 23 stay within 0..3 inside the clamp range.
			if(nLoc % 10 == 0)
			{				
				System.arraycopy(tunnelArray, 1, tunnelArray, 0, 9);
				
				if((nLoc / 10) % 2 == 0 && nBossZ == 10) tunnelArray[9] = 240 + (x / 44) + ((y / 23) * 4);
				else tunnelArray[9] = 0;
			}
		}
		else
		{
			// Outside boss mode the far cell is emptied on each step and only NORMAL adds new
			// obstacles, so the tunnel drains during the warning.
			if(nLoc % 10 == 0)
			{
				System.arraycopy(tunnelArray, 1, tunnelArray, 0, 9);
				
				tunnelArray[9] = 0;
				
				if(nTunnelStatus == NORMAL)
				{
					// Every seventh cell gets a random obstacle from the difficulty range; among
					// the other cells, every nDeble-th gets a rock, code 0x10..0x1F, whose item
					// marks one of 16 quarter-size grid cells.
					if((nLoc / 10) % 7 == 0) tunnelArray[9] = Math.abs(rnd.nextInt() % nSeed) + nBase;
					else if((nLoc / 10) % nDeble == 0)
					{
						tunnelArray[9] = Math.abs(rnd.nextInt() % 0x10) + 0x10;
						nRock++;
					}
				}				
			}
		}
		
		// With the starting speed of 5, nLoc lands exactly on 1200.
		if(nLoc == 1200)
		{
			nTunnelStatus = WARNNING;
			bx = width;
			by = height;
		}
		
		// From 1305 the switch below waits for nLoc % 10 == 0 (1310) before slowing to nBossSpeed
		// and resetting nLoc to 1300, keeping cell steps aligned.
		if(nTunnelStatus == WARNNING && nLoc > 1300) 
		{
			nTunnelStatus = BOSS;
			bEventTrigger = true;
		}
		
		if(bEventTrigger && nLoc % 10 == 0)
		{
			switch(nTunnelStatus)
			{
			case BOSS:
				nPropagationSpeed = nBossSpeed;
				bBossMode = true;
				nTunnelStatus = BOSS;
				nLoc = 1300;
				break;
				
			case CRAZYBOSS:
				// Rage mode speeds up: 2 becomes 5 and anything else becomes 10; the switch only
				// runs when nLoc is a multiple of 10, so later steps still land on multiples of
				// 10.
				nPropagationSpeed = (nPropagationSpeed == 2) ? 5 : 10;
				break;
			}
					
			bEventTrigger = false;
		}
	}
	
	/**
	 * Boss death animation: drops the boss 5 pixels per call amid random explosion sprites, and
	 * returns true once it is below 2 * height + 28 = 120, off the view.
	 */
	public boolean drawBossUnloading(Graphics g, PNGList graphic)
	{
		by += 5;
			
		graphic.drawPNGImageCenter(strBoss, g, bx + bossCenter[nBossType][0], by + bossCenter[nBossType][1]);	
		
		for(int i = 0; i < 4; i++) graphic.drawPNGImageCenter("hit", g, bx + rnd.nextInt() % 20, by + rnd.nextInt() % 15);		
		graphic.drawPNGImageCenter(("st" + r) + (nFrame & 1), g, x, y);	
		
		drawStarGate(g);
		
		return by > 2 * height + 28;
	}
	
	/**
	 * Loads the named image on each call and draws it 20 pixels below the boss sprite centre
	 * inside the view clip; a load failure draws nothing.
	 */
	public void drawImageOnBoss(Graphics g, String name)
	{
		int xLoc = bx + bossCenter[nBossType][0];
		int yLoc = by + bossCenter[nBossType][1] + 20;
		
		g.setClip(width - 79, height - 29, 161, 90);
	
		try
		{
			g.drawImage(Image.createImage("/images/" + name + ".png"), xLoc, yLoc, Graphics.HCENTER | Graphics.VCENTER);
		}catch(Exception e) {}

		
	}
	
	/**
	 * Boss preview: draws the boss around a point 20 pixels below the view centre, with a red
	 * marker and a TARGET callout.
	 */
	public void displayInfo(Graphics g, PNGList graphic)
	{
		int xCenter = width, yCenter = height + 20;
		
		int xLoc = xCenter + bossCenter[nBossType][0];
		int yLoc = yCenter + bossCenter[nBossType][1];
		
		graphic.drawPNGImageCenter(strBoss, g, xLoc, yLoc);
		
		g.setColor(0x4900);
		g.setColor(colorArray[0], 32, 32);
		g.fillRect(xCenter - 2, yCenter - 2, 4, 4);
		
		g.setColor(0xAAAAAA);
		g.drawLine(xCenter, yCenter, xCenter + 13, yCenter - 13);
		g.drawLine(xCenter + 13, yCenter - 13, xCenter + 20, yCenter - 13);
		
		graphic.drawSmallString(g, xCenter + 20, yCenter - 15, "TARGET");
	}
	
	public void drawGrid(Graphics g, int num)
	{
		int row = num - 7;
		int col = row - 7;
		
		g.setColor(0x0ED037);
		
		if(row >= 0 && row < 7)
		{			
			g.drawLine(width - 67, height - 17 + 13 * row, width + 70, height - 17 + 13 * row);
			g.drawLine(width - 67, height - 16 + 13 * row, width + 70, height - 16 + 13 * row);
		}		
		else
		{			
			g.drawLine(width - 67 + 17 * col, height - 17, width - 67 + 17 * col, height + 61);
			g.drawLine(width - 66 + 17 * col, height - 17, width - 66 + 17 * col, height + 61);
		}
	}
	
	/**
	 * Each star is projected by dividing its offset from byte value 127 by z and centring the
	 * result at (width, 60); z drops 8 per call so stars fly outward, and a star that leaves the
	 * 176x107 area or reaches z 8 is reborn at a random spot with z 255.
	 */
	public void drawStarGate(Graphics g)
	{
		int[] colorStar = { 0xffff00, 0xff0000, 0x00ff00, 0x0000ff };
		
		for(int i = 0; i < 32; i++)
		{			
			int sx = ( (starGate[i]       & 0xFF)		  - 127) * width;
			int sy = (((starGate[i] >> 8) & 0xFF)		  - 127) * height;
			int z =   (starGateZ[i]       & 0xFF);
			
			// z never reaches 0 here: it only drops by 8 while above 8, and is otherwise reset to
			// 255.
			sx /= z;
			sy /= z;				
			sx += width;
			sy += 60;
			
			g.setColor(colorStar[i & 3]);
			
			if((sx >= 0 && sx <= 176) && (sy >= 0 && sy <= 107) && z > 8)
			{
				g.drawLine(sx, sy, sx, sy);
				z -= 8;
			}
			else
			{
				starGate[i] = Math.abs(rnd.nextInt() & 0xFF) + (Math.abs(rnd.nextInt() & 0xFF) << 8);
				z = 255;
			}
			
			starGateZ[i] = z;
		}
	}
	
	public void drawTunnel(Graphics g, PNGList grp)
	{		 		
		int i, h, w;
		
		// depth is 10 when nLoc is a multiple of 10 and 5 half-way at speed 5; cell i / 10 sits at
		// distance n = i + depth, which spans 1..100.
		int depth = 10 - nLoc % 10;
		
		bHit = false;
		
		drawStarGate(g);
		
		if(bBossMode)
		{
			int bxLoc = bx + bossCenter[nBossType][0];
			int byLoc = by + bossCenter[nBossType][1];
		
			if(bBossHit)
			{
				grp.drawPNGImageCenter(strBoss + "b", g, bxLoc, byLoc);
				grp.drawPNGImageCenter("hit", g, bx, by);
				mainClass.playMIDI("s_bomb", false);			
				bBossHit = false;
			}
			else
			{
				if(nTunnelStatus == CRAZYBOSS) 
					grp.drawPNGImageCenter(strBoss + (((nFrame & 1) == 0) ? "b" : ""), g, bxLoc, byLoc);
				else
					grp.drawPNGImageCenter(strBoss, g, bxLoc, byLoc);
				
				g.setColor(colorArray[nLoc & 7], 32, 32);				
				g.fillRect(bx - 2, by - 2, 4, 4);
			}
			
			// Shots are tested against the boss at distance 6, where their screen point is centre
			// + offset / 6, so this crosshair shows where a shot fired now will reach.
			int crossX = width  + ((x - width ) / 6);
			int crossY = height + ((y - height) / 6);
			
			g.setColor(0x006800);
			
			g.drawLine(crossX, 0, crossX, 92);
			g.drawLine(0, crossY, 176, crossY);
			
			// Label the boss with TARGET during the first 20 units after the fight starts at 1300,
			// widening the clip for the label and restoring the view clip after.
			if(nLoc < 1320) 
			{
				g.setClip(0, 0, 176, 180);
				g.setColor(0xAAAAAA);
				g.drawLine(bx, by, bx + 13, by - 13);
				g.drawLine(bx + 13, by - 13, bx + 20, by - 13);
				
				grp.drawSmallString(g, bx + 20, by - 15, "TARGET");

				g.setClip(width - 79, height - 29, 161, 90);
			}
		}
		
		// Far rings first. In WARNNING, rings whose depth nLoc + i has reached 1300 are skipped
		// and nearer ones fall through to the NORMAL drawing, so the tunnel visibly ends; e.g. at
		// nLoc 1250 only rings with i < 50 appear. Other states draw no walls.
		for(i = 90; i >= 0; i -= 10)
		{
			switch(nTunnelStatus)
			{					
			case WARNNING:
				if(i == 0) mainClass.drawStringCenter(g, "WARNING", width, height - 10, colorArray[nLoc & 7], true);
				if((nLoc - 1300) + i >= 0) break;
				
			case NORMAL:
				
				// Perspective divide: a ring at n = 10 spans the whole view (w = 88), and one at n
				// = 100 only w = 8.
				w  = width * 10 / (i + depth);
				h = (height * 10 / (i + depth));

				g.setColor(0x008F68);
				
				g.drawLine(width - w, height - h, width - w, height + h - 1);
				g.drawLine(width + w, height - h, width + w, height + h - 1);

				break;
			}
		}
		
		drawShoot(g);
		
		// Obstacles are drawn far to near; a false return means a shot destroyed the cell, which
		// is then emptied.
		for(i = 90; i >= 0; i -= 10) 		
			if(!drawObstacle(g, grp, tunnelArray[i / 10], i + depth)) { tunnelArray[i / 10] = 0; }
		
		// bHit was cleared at the start and may be set by drawObstacle; on a hit the explosion
		// replaces the ship sprite, with vibration when nFX is 1.
		if(bHit) 
		{
			grp.drawPNGImageCenter("hit", g, x, y);
			mainClass.playMIDI("s_bomb", false);
			
			if(mainClass.nFX == 1) DeviceControl.startVibra(50, 300);
		}
		else
			grp.drawPNGImageCenter(("st" + r) + (nFrame & 1), g, x, y);			
	}
	
	/**
	 * Mini tunnel centred at (60, 160): the same ring projection with widths halved and heights
	 * divided by 7.
	 */
	public void drawSmallTunnel(Graphics g)
	{
		int depth = 10 - nLoc % 10;
		int w, h, xCenter = 60, yCenter = 160;
		
		for(int i = 90; i >= 0; i -= 10)
		{
			w  = (xCenter * 10 / (i + depth)) >> 1;
			h = (yCenter * 10 / (i + depth)) / 7;
			
			g.setColor(0x008F68);
			
			g.drawLine(xCenter - w, yCenter - h, xCenter - w, yCenter + h - 1);
			g.drawLine(xCenter + w, yCenter - h, xCenter + w, yCenter + h - 1);
		}
	}
	
	public void drawOnlyTunnel(Graphics g)
	{
		int i, w, h;
		int depth = 10 - nLoc % 10;
		
		for(i = 90; i >= 0; i -= 10)
		{
			w  = width * 10 / (i + depth);
			h = (height * 10 / (i + depth));

			g.setColor(0x008F68);
			
			g.drawLine(width - w, height - h, width - w, height + h - 1);
			g.drawLine(width + w, height - h, width + w, height + h - 1);
		}
	}
	
	/**
	 * Draws one obstacle code at distance n and checks it; it returns false only when a shot
	 * destroyed a kind 1 or 6 cell, and cells nearer than 10 are neither drawn nor tested. Screen
	 * position is centre + world * 10 / n, so at n == 10 screen and world offsets coincide and the
	 * ship test uses plain screen coordinates.
	 */
	public boolean drawObstacle(Graphics g, PNGList grp, int val, int n)
	{
		if(val == 0) return true;
		
		int kind = val >> 4;
		int item = val & 15;
				
		int startX = -width;
		int startY = -height;
		int sizeX, sizeY;
		int xLoc, yLoc, dx, dy;
		
		if(n < 10) return true;
		
		switch(kind)
		{
		// Kind 6: a full-view panel with one quarter-size cell picked by item, drawn and tested
		// through the rock code below.
		case 6:
			xLoc = width  + (startX * 10 / n);
			yLoc = height + (startY * 10 / n);
			
			g.setColor(0x8F9050);
			g.fillRect(xLoc, yLoc, 1760 / n, 920 / n);
			// falls through: the block itself is handled like a rock cell
			
		case 1:
			sizeX = width >> 1;
			sizeY = height >> 1;
			
			// item picks a cell of a 4x4 grid of 44 by 23 world units: column item & 3, row item
			// >> 2.
			startX += ((item & 3) * sizeX);
			startY += ((item >> 2) * sizeY);			
		
			for(int i = 0; i < 5; i++)
			{
				if(shoot[i][2] != 0)
				{
					// A shot hits the cell when its distance matches the cell's (n / 10) and its
					// firing offset lies inside the cell; the shot is spent and the cell is
					// cleared for either kind, but only a rock explodes and scores 10.
					if(shoot[i][2] - nLoc == n / 10)
					{
						if(startX <= shoot[i][0] && startX + sizeX >= shoot[i][0] &&
						   startY <= shoot[i][1] && startY + sizeY >= shoot[i][1])
						{
							shoot[i][2] = 0;
							
							if(kind == 1)
							{
								xLoc = width  + (startX * 10 / n);
								yLoc = height + (startY * 10 / n);
						
								dx = sizeX  * 10 / n;
								dy = sizeY * 10 / n;
								
								g.clipRect(xLoc, yLoc, dx, dy);
								grp.drawPNGImageCenter("hit1", g, xLoc + dx / 2, yLoc + dy / 2);
								mainClass.playMIDI("s_bomb", false);								
								// Back to the whole view, as aniMain set it.
								g.setClip(width - 79, 0, 161, 90);
								
								nDestroyedRock++;
								mainClass.mainRank.myRank.nScore += 10;
							}
								
							return false;
						}
					}
				}
			}
			
			startX = width  + (startX * 10 / n);
			startY = height + (startY * 10 / n);
			
			dx = sizeX  * 10 / n;
			dy = sizeY * 10 / n;
			
			if(kind == 1)
			{				
				if(n >= 40)	grp.drawPNGImageCenter("de40", g, startX + (dx / 2), startY + (dy / 2));		
				else grp.drawPNGImageCenter("de" + n, g, startX + (dx / 2), startY + (dy / 2));
				
				// Rock collision: box overlap between the cell and the ship's hitbox, tested only
				// at the nearest distance and costing 10 energy.
				if(n == 10 && Math.abs((startX + dx / 2) - x) < (dx + rectStriker[r][0]) / 2
						&& Math.abs((startY + dy / 2) - y) < (dy + rectStriker[r][1]) / 2) 
				{
					bHit = true;
					nEnergy -= 10;
				}
			}
			else
			{
				g.setColor(0xD09050);
				g.fillRect(startX, startY, dx, dy);
				
				g.setColor(0x8CB5A5);
				g.drawRect(startX, startY, dx, dy);
								
				// Kind 6 always counts as a hit when it arrives: 10 energy if the ship is over the
				// marked cell, 30 otherwise.
				if(n == 10) 
				{
					bHit = true;
					
					if(Math.abs((startX + dx / 2) - x) < (dx + rectStriker[r][0]) / 2
								&& Math.abs((startY + dy / 2) - y) < (dy + rectStriker[r][1]) / 2) nEnergy -= 10;
					else
						nEnergy -= 30;
				}
			}
			
			break;
			
		// Kind 2: item < 8 is a full-width bar one quarter tall in row item & 3, which only
		// vertical overlap can hit; item >= 8 is the vertical counterpart in column item & 3.
		// Either costs 30.
		case 2:
			if(item < 8)
			{
				int lane = (item & 3);
	
				sizeX = width << 1;
				sizeY = height >> 1;
								
				yLoc = startY + lane * sizeY;
				
				startX = width  + (startX * 10 / n);
				startY = height + (yLoc   * 10 / n);												
				
				sizeX = sizeX * 10 / n;
				sizeY = sizeY * 10 / n;
				
				g.setColor(0xD0B7A0);
				g.fillRect(startX, startY, sizeX, sizeY);
								
				if(n == 10 && Math.abs((startY + sizeY / 2) - y) < (sizeY + rectStriker[r][1]) / 2) 
				{
					bHit = true;
					nEnergy -= 30;
				}
			}
			else
			{
				int lane = (item & 3);
				
				sizeX = width >> 1;
				sizeY = height << 1;
				
				xLoc = startX + lane * sizeX;
				
				startX = width  + (xLoc * 10 / n);
				startY = height + (startY * 10 / n);												
				
				sizeX = sizeX * 10 / n;
				sizeY = sizeY * 10 / n;
								
				g.setColor(0xD0B7A0);
				g.fillRect(startX, startY, sizeX, sizeY);

				if(n == 10 && Math.abs((startX + sizeX / 2) - x) < (sizeX + rectStriker[r][0]) / 2) 
				{
					bHit = true;
					nEnergy -= 30;
				}
			}
			
			break;
		
		// Kind 3: bars covering three quarters of the view, horizontal when bit 1 of item is
		// clear, offset by 0 or one quarter according to bit 0.
		case 3:
			if((item & 2) == 0)
			{
				int lane = (item & 1);
				sizeX = width << 1;
				sizeY = height + (height >> 1);
				
				yLoc = startY + lane * (height >> 1);
				
				startX = width  + (startX * 10 / n);
				startY = height + (yLoc   * 10 / n);												
				
				sizeX = sizeX * 10 / n;
				sizeY = sizeY * 10 / n;
				
				g.setColor(0x6B6BA5);
				g.fillRect(startX, startY, sizeX, sizeY);
				
				if(n == 10 && Math.abs((startY + sizeY / 2) - y) < (sizeY + rectStriker[r][1]) / 2) 
				{
					bHit = true;
					nEnergy -= 30;
				}
			}
			else
			{
				int lane = (item & 1);
				sizeX = width + (width >> 1);
				sizeY = height << 1;
				
				xLoc = startX + lane * (width >> 1);
				
				startX = width  + (xLoc * 10 / n);
				startY = height + (startY * 10 / n);												
				
				sizeX = sizeX * 10 / n;
				sizeY = sizeY * 10 / n;
				
				g.setColor(0x6B6BA5);
				g.fillRect(startX, startY, sizeX, sizeY);
				
				if(n == 10 && Math.abs((startX + sizeX / 2) - x) < (sizeX + rectStriker[r][0]) / 2) 
				{
					bHit = true;
					nEnergy -= 30;
				}
			}
			
			break;
					
		// Kind 4: a wall with a one-quarter gap at column (or row) 1 or 2, chosen by bit 0; the
		// walls fill the other three quarters, and the ship is hit unless its hitbox fits inside
		// the gap.
		case 4:
			if((item & 2) == 0)
			{
				int lane = (item & 1) + 1;
				sizeX = width >> 1;
				sizeY = height << 1;
				
				xLoc = startX + lane * sizeX;
				
				startX = width  + (xLoc   * 10 / n);
				startY = height + (startY * 10 / n);												
				
				sizeX = sizeX * 10 / n;
				sizeY = sizeY * 10 / n;
								
				g.setColor(0x8CDEFF);
								
				if((item & 1) == 0)
				{					
					g.fillRect(startX - sizeX, startY, sizeX, sizeY);
					g.fillRect(startX + sizeX, startY, sizeX * 2, sizeY);
				}
				else
				{
					g.fillRect(startX - (sizeX << 1), startY, sizeX << 1, sizeY);
					g.fillRect(startX + sizeX, startY, sizeX, sizeY);
				}
				
				if(n == 10 && Math.abs((startX + sizeX / 2) - x) > (sizeX - rectStriker[r][0]) / 2) 
				{
					bHit = true;
					nEnergy -= 30;
				}
			}
			else
			{
				int lane = (item & 1) + 1;
				sizeX = width << 1;
				sizeY = height >> 1;
				
				yLoc = startY + lane * sizeY;
				
				startX = width  + (startX * 10 / n);
				startY = height + (yLoc   * 10 / n);												
				
				sizeX = sizeX * 10 / n;
				sizeY = sizeY * 10 / n;
								
				g.setColor(0x8CDEFF);
								
				if((item & 1) == 0)
				{					
					g.fillRect(startX, startY - sizeY, sizeX, sizeY);
					g.fillRect(startX, startY + sizeY, sizeX, sizeY * 2);
				}
				else
				{
					g.fillRect(startX, startY - (sizeY << 1), sizeX, sizeY << 1);
					g.fillRect(startX, startY + sizeY, sizeX, sizeY);
				}

				if(n == 10 && (Math.abs((startY + (sizeY >> 1)) - y) > (sizeY - rectStriker[r][1]) >> 1)) 
				{
					bHit = true;
					nEnergy -= 30;
				}
			}
			
			break;
		
		// Kind 5: four quarter panels of half width and half height, with the one numbered item &
		// 3 left open.
		case 5:		
			sizeX = width;
			sizeY = height;
			
			startX = width  + (startX * 10 / n);
			startY = height + (startY * 10 / n);												
			
			sizeX = sizeX * 10 / n;
			sizeY = sizeY * 10 / n;
				
			g.setColor(0x8C9452);
			
			for(int i = 0; i < 4; i++)
			{
				if(i != (item & 3)) 
				{
					g.fillRect(startX + (i & 1) * sizeX, startY + (i >> 1) * sizeY, sizeX, sizeY);
				}
			}
			
			// collision: the ship has to pass through the open quarter
			
			if(n == 10) 
			{
				int hole = item & 3;
								
				if(Math.abs((startX + (hole & 1) * sizeX + (sizeX >> 1)) - x) <= (sizeX - rectStriker[r][0]) >> 1 &&
					Math.abs((startY + (hole >> 1) * sizeY + (sizeY >> 1)) - y) <= (sizeY - rectStriker[r][1]) >> 1) { }
				else
				{	
					bHit = true;
					nEnergy -= 30;	
				}
			}
			break;			
		// Kind 15: a boss projectile drawn as a half-scale cross in one 4x4 grid cell; it costs 10
		// energy when within reach of the ship at distance 10.
		case 15:
			sizeX = width >> 1;
			sizeY = height >> 1;
			
			xLoc = startX + (item & 3) * sizeX;
			yLoc = startY + (item >> 2) * sizeY;
			
			startX = width  + (xLoc * 10 / n);
			startY = height + (yLoc * 10 / n);
			
			sizeX = sizeX  * 5 / n;
			sizeY = sizeY * 5 / n;
			
			g.setColor(0xb00000);
			g.fillRect(startX + (sizeX >> 1), startY, sizeX, sizeY << 1);
			g.fillRect(startX, startY + (sizeY >> 1), sizeX << 1, sizeY);

			g.setColor(0xffff00);
			g.fillRect(startX + (sizeX >> 1), startY + (sizeY >> 1), sizeX, sizeY);
			
			if(n == 10)
			{
				if(Math.abs((startX + sizeX) - x) < (sizeX + (rectStriker[r][0] / 2))
						&& Math.abs((startY + sizeY) - y) < (sizeY + (rectStriker[r][1] / 2))) 
				{ 
					bHit = true;  
					nEnergy -= 10;
				}
			}
			
			break;
		}
		
		return true;				
	}	
	
	/**
	 * Draws each live shot and checks it against the boss. n is its distance and its screen point
	 * is centre + offset / n, so shots converge on the vanishing point, and the line from the last
	 * point stored in [3],[4] draws a trail.
	 */
	public void drawShoot(Graphics g)
	{
		int sx,sy;
		
		for(int i = 0; i < 5; i++)
		{
			if(shoot[i][2] != 0 )
			{
				int n = shoot[i][2] - nLoc;
				
				sx = width  + (shoot[i][0] / n);
				sy = height + (shoot[i][1] / n);
				
				g.setColor(0xff0000);
				g.drawLine(sx, sy, shoot[i][3] + 1, shoot[i][4]);
				g.drawLine(sx, sy, shoot[i][3] - 1, shoot[i][4]);
				
				g.setColor(0xffff00);
				g.drawLine(sx, sy, shoot[i][3], shoot[i][4]);
				
				shoot[i][3] = sx;
				shoot[i][4] = sy;
				
				if(bBossMode && n == 6)
				{
					// Manhattan distance to the boss centre; within 5 the shot deals and scores
					// 200 / (dist + 1), e.g. 200 dead on and 33 at 5. Dropping under
					// nBossMinEnergy while in BOSS triggers rage on the next cell step.
					int dist = Math.abs(bx - sx) + Math.abs(by - sy);
	
					if(dist <= 5)
					{
						mainClass.mainRank.myRank.nScore += 200 / (dist + 1);
						nBossEnergy -= 200 / (dist + 1);
						
						if(nTunnelStatus == BOSS && nBossEnergy < nBossMinEnergy)
						{
							nTunnelStatus = CRAZYBOSS;
							bEventTrigger = true;
						}
						
						bBossHit = true;
						
						if(nBossEnergy < 0) nBossEnergy = 0;
					}
				}
			}
		}	
	}
	
	/**
	 * Fires from the first free slot at the ship's offset from the centre and the current depth;
	 * with all five slots busy nothing happens.
	 */
	public void shoot()
	{
		for(int i = 0; i < 5; i++)
		{
			if(shoot[i][2] == 0)
			{
				shoot[i][0] = x - width;
				shoot[i][1] = y - height;
				shoot[i][2] = nLoc;
				
				shoot[i][3] = x;
				shoot[i][4] = y;
				
				mainClass.playMIDI("s_fire", false);
				break;						
			}
		}
	}
	
	/**
	 * Applies a steering input that no frame has used yet, then stops steering.
	 */
	public void stop()
	{
		if(!bUpdated) updateCoordinate();
		
		dx = 0;
		dy = 0;		
	}
	
	/**
	 * true steers right (+3) and false left; accelY likewise steers down (+1) or up.
	 */
	public void accelX(boolean accel)
	{
		dx = (accel) ? 3 : -3;
	    bUpdated = false;			
	}
	
	public void accelY(boolean accel)
	{
		dy = (accel) ? 1 : -1;
		bUpdated = false;
	}
}
