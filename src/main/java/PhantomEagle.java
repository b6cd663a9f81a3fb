/*
 * Runs a tunnel shooter as a MIDlet in which the byte `nGameState` drives both drawing and key
 * input. `startApp` builds the nested `GameCanvas` and a thread that repaints it in a loop. Each
 * `paint` call advances `nAniTicker` by one and dispatches on the state, so screens are timed in
 * frames. `paint` resets the ticker and per-screen fields whenever the state differs from the last
 * one it drew. Keys move the shared `nMenu` cursor or change the state, and during play they are
 * passed to `Tunnel`. The current stage and the sound setting are kept in two record stores as
 * two-byte records.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class PhantomEagle extends MIDlet {
	/**
	 * Game states, used only as switch labels in `paint` and `keyPressed`. States with no
	 * `keyPressed` case, such as `GAME_CONTINUE` and `GAME_WIN_ANI`, ignore keys until `paint`
	 * moves the state on.
	 */
	public static final byte GAME_INTRO = 0; 		//introduction step
	public static final byte GAME_MENU = 1; 		//main menu step
	public static final byte GAME_SELECT = 2; 	//level select step
	public static final byte GAME_MAIN = 3;   //main fighting step	
	public static final byte GAME_END = 4;		//ending step
	public static final byte GAME_WIN = 5;    //enemy was killed
	public static final byte GAME_LOSE = 6;   //player was killed
	public static final byte GAME_SPEED = 7;
	public static final byte GAME_HELP = 17;		//help step
	public static final byte GAME_CONTINUE = 18;
	public static final byte GAME_WIN_ANI = 21;
	
	/**
	 * The key thread and the repaint thread both write this field. `paint` notices a change by
	 * comparing it with its own `nLastGameState`.
	 */
	public byte nGameState = GAME_INTRO; 			//initial step
 	/**
 	 * Indexed by `nMenu` (0 to 3) on the level-select screen; the confirmed index becomes
 	 * `nLevel`.
 	 */
 	String[] strLevel = { "EASY", "NORMAL", "HARD", "HELL" };
	// 게임난이도 선택 관련 전역변수
	int[] speed = { 200, 150, 110, 100};
	//단계설정
	public int nGameStage = 0;
	/**
	 * Index into `speed`, taken from the speed menu. During `GAME_MAIN` the frame sleep is
	 * `speed[nSpeed]` ms, so FASTEST (index 3) sleeps 100 ms.
	 */
	public int nSpeed = 0;		
	
	String strST;
	boolean bIntroLoaded; //First time loading 여부
	boolean bPressed = false;//눌림관련 참조
	
	/**
	 * Lowered by 100 per frame during take-off and used as the repaint delay while positive, so
	 * 300 gives 200, then 100, then 0.
	 */
	int nDelay = 300; //뜨기전 딜레이...

  	/**
  	 * One cursor shared by the menu, level, speed and help screens. Each screen's keys wrap it
  	 * modulo its own item count.
  	 */
  	public int nMenu = 0; 							//선택된 메뉴
  	public int nLevel = 1; 							//Selectedlevel of difficulty
  	/**
  	 * Saved by `StoreGameData` and read back in `startApp`. `playMIDI` does nothing while this is
  	 * 0.
  	 */
  	public int nMusic = 1;							//배경음관련 0:음악stop 1:음악play
  	public int nFX = 1; 								//FX관련 0:음악stop 1:음악play
  	public int nHelp = 0;

	public boolean bMenuRedraw = false; //화면출력을 저장 메뉴가 바뀌지 않았다면 화면 재출력 불필요(nMenu통해 비교)
	/**
	 * When true, `aniMain` draws the frame artwork once and clears the flag. `GAME_CONTINUE` sets
	 * it again for each new stage.
	 */
	public boolean bNewGame = true; //NewGame
  	
	int nLastPressedKey; //키 눌림여부
	int nPressedKey = 0; //누른 버튼에 해당하는 값

  	/**
  	 * Null until the first `startApp`; `startApp` uses a non-null value to tell a resume from a
  	 * first launch.
  	 */
  	GameCanvas gcMain = null;	
  	public Tunnel mainTunnel = new Tunnel(this);
  	public PNGList mainPNG = new PNGList();  	
  	public LG_Rank mainRank = new LG_Rank();
	public TunePlayer player; 
 
	/**
	 * Eight values, indexed by `nAniTicker & 7`, so the TAKE OFF colour repeats every 8 frames.
	 * Each value sits in the low byte, so as an RGB colour only the blue level changes, falling
	 * from 0xff to 0 and back.
	 */
	public static final int[] colorArray = new int[] { 0xff, 0xaa, 0x55, 0x00, 0x00, 0x55, 0xaa, 0xff };
 	/**
 	 * Prefix of the two store names: "peDB" holds the stage and "pegDB" holds the music flag.
 	 */
 	static final String SAVE_KEY = "pe";

 	/**
 	 * Opens the store without creating it, so a missing store throws and the stage falls back to
 	 * 0. Record 1 is the single record that `StoreStage` writes into a freshly recreated store.
 	 */
 	public void GetLastStage() {
 		final String db = SAVE_KEY + "DB";
		RecordStore rs = null;    	
    		try {
			rs = RecordStore.openRecordStore(db,false);
    		nGameStage = readInt(rs,1);
            rs.closeRecordStore();
    		} catch (RecordStoreException ex) {
    				nGameStage = 0;
    		}
 	}
	
	/**
	 * On any store failure `nMusic` keeps its current value, which is 1 on first launch.
	 */
	public void GetGameData() {
		final String db = SAVE_KEY + "gDB";
		RecordStore rs = null;    	
    		try {
			rs = RecordStore.openRecordStore(db,false);
    		nMusic = readInt(rs,1);
    		System.out.println(nMusic);
            rs.closeRecordStore();
    		} catch (RecordStoreException ex) {}    		
 	}
   	
 	/**
 	 * Deletes and recreates the store so it holds exactly one record, the first one added, which
 	 * `readInt(rs,1)` reads back. A failed delete, as on the first save, is ignored.
 	 */
 	public void StoreStage() {
 		final String db = SAVE_KEY + "DB";
		RecordStore rs = null;    	
            try { 
                	try {RecordStore.deleteRecordStore(db);} catch(Exception e){}
					rs = RecordStore.openRecordStore(db, true); 
					writeInt(rs,nGameStage);					
            		rs.closeRecordStore();
            } catch (RecordStoreException resex) { 
            }
 	}
 	
 	/**
 	 * Same delete, recreate and append pattern as `StoreStage`, for the music flag.
 	 */
 	public void StoreGameData() {
 		final String db = SAVE_KEY + "gDB";
		RecordStore rs = null;    	
            try { 
                	try {RecordStore.deleteRecordStore(db);} catch(Exception e){}
					rs = RecordStore.openRecordStore(db, true); 
					writeInt(rs,nMusic);					
            		rs.closeRecordStore();
            } catch (RecordStoreException resex) { 
            }
 	}

	/**
	 * Reads two bytes, low byte first. For example, bytes 44 and 1 give 44 + (1<<8) = 300. If
	 * `getRecord` fails the buffer stays zeroed and the result is 0.
	 */
	public int readInt(RecordStore rs, int nRecordID) {
		byte[] abtData = new byte[2];
			
		try{ rs.getRecord(nRecordID, abtData, 0); } catch(Exception e){}
		return abtData[0]+(abtData[1]<<8);
	}

	/**
	 * Keeps only the low 16 bits. 300 is stored as 44 then 1, the order `readInt` expects.
	 */
	public void writeInt(RecordStore rs, int nValue) {
		byte[] abtData = new byte[2];
		abtData[0] = (byte) (nValue & 255);
		abtData[1] = (byte) (nValue >> 8);
					
		try { rs.addRecord(abtData, 0, 2); } catch(Exception e){}
	}


  	/**
  	 * Probes for the device sound class by name. If it is absent, or the subclass cannot be
  	 * created or cast, the plain `TunePlayer` is used instead.
  	 */
  	public static TunePlayer makeTunePlayer()  {
		TunePlayer tp;
		
		try {
			Class.forName("com.nokia.mid.sound.Sound");
			tp = (TunePlayer) Class.forName("NokiaTunePlayer").newInstance();
		} catch (Exception ce) {
			tp = new TunePlayer();
		}

		return tp;	
	}
	
	/**
	 * A repeating tune is asked to play 100 times, otherwise once. Player exceptions are printed,
	 * not thrown.
	 */
	public void playMIDI(String midi, boolean bRepeat) {
		
		int nRepeat = bRepeat ? 100 : 1;
		
		if (nMusic == 0) return;//return when sound is off
 		try {
			
			player.playSound(midi, nRepeat);
		} catch (Exception e) {
			System.out.println("Can't play - " + midi);
		}	
	}	

	public void stopMIDI(){		
	}
	
  	/**
  	 * Repaints the soft-key strip: it clears rows 181 to 189, draws 8 lines at rows 180, 182 …
  	 * 194, then the logo at y 191. The clip is reset first so this works after any narrower clip.
  	 */
  	public void removeSoft(Graphics g) {
  		g.setClip(0, 0, gcMain.getWidth(), gcMain.getHeight());
  		g.setColor(0x0);  		
  		g.fillRect(0,181,176,9);
		g.setColor(0xb0b750);
		for (int i=0; i<8; i++) {
  			g.drawLine(0,180+i*2, 176,180+i*2);	  		 			
		}
		mainPNG.drawPNGImageRaw("10logo", g, 0, 191);
	}

  	/**
  	 * The label width is 9 px per character (a 7 px glyph plus a 2 px gap). For "MENU" that is 36,
  	 * so the box is 40 wide. On the right side it starts at 172 - 36 = 136 and ends at the 176 px
  	 * edge.
  	 */
  	public void setSoft(Graphics g, String str, boolean left) {		
		int _ofs = str.length() * (7 + 2);// 폰트 7*9인데, 7픽셀사용, 2픽셀띄움
		g.setColor(0xb0b750);		
			
		if (left) {
			g.fillRect(0,180,_ofs+4,9);
			g.setColor(0x0);  		
			g.drawRect(0,180,_ofs+4,10);
			mainPNG.drawSmallString(g, 2, 181, str);			
		}
		else {
   			g.fillRect(172-_ofs,180,_ofs+4,9);
			g.setColor(0x0);
			g.drawRect(172-_ofs,180,_ofs+4,10);
			mainPNG.drawSmallString(g, 174-_ofs, 181, str);
		}

		// Resets the clip and outlines the whole strip so both labels share one border.
		g.setClip(0, 0, gcMain.getWidth(), gcMain.getHeight());
  		g.setColor(0x0);  		
  		g.drawRect(0,180,176,10);
	}

   /**
    * Restores the default font afterwards, so later callers see no font change.
    */
   public void  drawString(Graphics g, String line, int x, int y, int color, boolean bBold) {
		g.setColor(color);
		if( bBold == false )	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		else g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(line, x, y, Graphics.TOP|Graphics.LEFT);
		g.setFont(Font.getDefaultFont());
	}
		
	/**
	 * Centres the text by moving left half the string width in the chosen font. Bold uses the
	 * large size and plain uses the small size.
	 */
	public void drawStringCenter(Graphics g, String line, int x, int y, int color, boolean bBold) {
		g.setColor(color);
		if( bBold == false )	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		else g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.drawString(line, x - g.getFont().stringWidth(line)/2,y, Graphics.TOP|Graphics.LEFT);
		g.setFont(Font.getDefaultFont());
	}
	
	/**
	 * Clears only the top 125 rows to white, leaving the lower area and the soft-key strip as they
	 * are.
	 */
	public void clearScreen(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, gcMain.getWidth(), 125);
	}
	
	/**
	 * Draws letterbox bars in steps of k tenths. For i=20, j=105, k=5, the top bar is 5*20/10 = 10
	 * rows, and the bottom bar is 5*20/10 = 10 rows starting at y 115.
	 */
	public void drawCenematicRect(Graphics g,int i,int j,int k){
		g.setColor(0x000000);
		g.fillRect(0,0,120,(k*i)/10);
		g.fillRect(0,125 - (k*(125-j))/10,120,(k*(125-j))/10);	
	}
  	
	public void resumed(){}  	
  	public void cleanup(){}

  	public void resetClip(Graphics g){
		g.setClip(0, 0, gcMain.getWidth(), gcMain.getHeight());
	}
  
 	Thread  gctMain = null;	
	public void startApp() {
		// Loads the music flag before anything can call `playMIDI`.
		GetGameData();
		// A resume after pauseApp keeps the canvas and its repaint thread, and lets sound play again.
		if (gcMain != null) { player.resume(); return; }
		
		player = makeTunePlayer();
		display = Display.getDisplay(this);
		gcMain= new GameCanvas(this,display);
		// The canvas is made current before its repaint thread starts.
		display.setCurrent(gcMain);
		gctMain = new Thread(gcMain);
		gctMain.start();
	}

  	public void pauseApp() {
		// Only sound is paused; the repaint loop in `run` keeps going.
		gcMain.pause();
  	}
  	
  	public void destroyApp(boolean unconditional) {
		gcMain.destroy();
  	}
 
 
   
   /**
    * Called once per frame by `aniIntro` with `nAniTicker` as the step. Step 0 also draws the
    * loading screen, and each step from 0 to 31 loads one of the 32 images and moves the progress
    * bar. Step 32 returns true, so loading takes 33 frames.
    */
   public boolean LoadImages(Graphics g, int nStep) {
   	
   	 int nMaxStep = 32;
   	 String images[] = {"hit","st00","st10","st20","st30","st40","st50","st60","st01","st11","st21","st31","st41","st51","st61","de10","de15","de20","de25","de30","de35","de40", "on", "off", "hit1", "0", "1", "2","out0","out1","st300","st301"  };
   	 
   	 if (nStep == 0) {    
    		g.setColor(0x0);
   		g.fillRect(0, 0, 176, 180);
  		mainPNG.drawPNGImageRaw("fi", g, 0, 141);
  		mainPNG.drawPNGImageRaw("frontpage", g, 0, 0);
  		removeSoft(g);
  		setSoft(g,"LOADING",true);
   	 }
   	 if (nStep < nMaxStep) {
   	 	mainPNG.loadPNG(images[nStep]);
   	 	mainPNG.setProgress(g, nStep);
   	 	return false; 
   	 }    	 	   	 
   	 return true;   	 	
   }

   /**
    * The bar is 70 px wide. At 50%, `ofs` is 35: x 71 to 105 is blanked white and the left 35 px
    * are filled. The fill is blue above 30% and red otherwise. A value of 0 or less switches to
    * `GAME_LOSE` instead of drawing.
    */
   public void drawEnergyBar(Graphics g, int nPercentage) {
   	if (nPercentage <= 0) nGameState = GAME_LOSE;
   	else {
   		g.setColor(0xffffff);
   		int ofs = 70*nPercentage/100;
   		g.fillRect(36+ofs, 117, 70-ofs, 8);
   		if (nPercentage > 30) g.setColor(0x2B4DD4);
   		else 
			g.setColor(0xff4040);
   		g.fillRect(36, 117, ofs, 8);   		
   	}
   }
 
	private Display display;	
	
 	/**
 	 * Draws whichever screen `nGameState` names and turns keys into state changes; `run` drives
 	 * its frames.
 	 */
 	static class GameCanvas extends FullCanvas implements Runnable {
		private Display display;
		int nAniTicker = 0;
		int nLastGameState = -1;
		
		Image imgBack = null;		
		/**
		 * Last drawn values, so the HUD is redrawn only on a change. `GAME_CONTINUE` sets them to
		 * -1 to force the first draw.
		 */
		int _nEnergy, _nScore;//이전의 에너지와 스코어 (비교용)
		
		/**
		 * Reset to 60 ms on each state change. It is then overridden by the speed table in
		 * `GAME_MAIN` and by `nDelay` during take-off.
		 */
		int	 nRepaintDelay = 60; 
		private final PhantomEagle game;
		int nScene = 0;
		int _nScene = -1;


		public GameCanvas(PhantomEagle game, Display _display) {
			
			this.game = game;
			display = _display;			
		} 

		public void start(){}


		/**
		 * `serviceRepaints` waits for `paint` to finish, so each pass is exactly one frame and one
		 * tick. Exceptions are printed and the loop continues.
		 */
		public void run() {
			while(true) {
				try {
					repaint();
					serviceRepaints();if (game.nGameState == GAME_MAIN)
					nRepaintDelay = game.speed[game.nSpeed];
					Thread.sleep(nRepaintDelay);

				} catch(Exception ex) {System.out.println("Exception occurr in painting");}
 			}
		}

		public void pause(){ game.player.pause(); }

		public void destroy(){}

 		public void aniIntro(Graphics g){
			// Once loading finishes, `bIntroLoaded` stops further `LoadImages` calls and the menu
			// opens.
			if ((game.bIntroLoaded == false) && (game.LoadImages(g,nAniTicker)==true)) {
   				game.bIntroLoaded = true;
   				game.nGameState = GAME_MENU;
   			}			
		} 			
 		/**
 		 * The full menu is drawn only when flagged. The cursor sprite, cycling images "0", "1" and
 		 * "2" through `nAniTicker % 3`, is redrawn every frame at row 60 + `nMenu`*14, matching
 		 * the item rows.
 		 */
 		public void aniMenu(Graphics g) {
			String[] strMenu = {"NEW GAME","CONTINUE GAME","SOUND","HELP", "EXIT"};
			if (game.bMenuRedraw == true) {
				game.mainPNG.drawPNGImageRaw("option", g, 0, 0);         	
				for (int i = 0; i < 5; i++)
					game.mainPNG.drawSmallString2(g, 35, 60+i*14,strMenu[i]);
				g.setClip(0,0,176,180);
				// y 88 is the SOUND row (60 + 2*14), so ON/OFF sits beside it.
				game.mainPNG.drawSmallString2(g, 90, 88,(game.nMusic == 1) ? "ON" : "OFF");
				game.bMenuRedraw = false;
 			} 				
   			game.mainPNG.drawPNGImage(Integer.toString(nAniTicker % 3), g,22,60+game.nMenu*14);          	
		} 
		
		/**
		 * `paint` presets `nMenu` to `nLevel` on entry, so the cursor starts on the current
		 * difficulty.
		 */
		public void aniSelect(Graphics g) {   
			int i;	
			if (nAniTicker == 0) game.resetClip(g);
			if (game.bMenuRedraw == true) {
				game.mainPNG.drawPNGImageRaw("option", g, 0, 0);         	
				for (i = 0; i < 4; i++)
					game.mainPNG.drawSmallString2(g, 35, 60+i*14, game.strLevel[i]);
				game.bMenuRedraw = false;
 			} 		
   			game.mainPNG.drawPNGImage(Integer.toString(nAniTicker % 3), g,22,60+game.nMenu*14);         				
		} 									
		
		/**
		 * `nMenu` is not reset on entry, so the cursor starts at the index chosen on the level
		 * screen. The first draw comes from the `bMenuRedraw` set by that key press.
		 */
		public void aniSpeed(Graphics g) {   
			int i;	
			String[] strSpeed = {"SLOW", "NORMAL", "FAST", "FASTEST"};
			if (nAniTicker == 0) game.resetClip(g);
			if (game.bMenuRedraw == true) {
				game.mainPNG.drawPNGImageRaw("option", g, 0, 0);         	
				for (i = 0; i < 4; i++)
					game.mainPNG.drawSmallString2(g, 35, 60+i*14, strSpeed[i]);
				game.bMenuRedraw = false;
 			} 		
   			game.mainPNG.drawPNGImage(Integer.toString(nAniTicker % 3), g,22,60+game.nMenu*14);         				
		} 									
				
		/**
		 * Three tabs selected by `nHelp`. Each tab is 11 + 11*label length wide: "KEY" 44, "HOW"
		 * 44 and "INFO" 55. Starting at x 14 they sit at 14, 58 and 102, ending at 157, the box's
		 * right edge.
		 */
		public void aniHelp(Graphics g) {
			int i;
			int[] nLen = {8, 9, 9};
			String[][] strHelp = { { "KEY" }, { "HOW", "OBJECTIVE IS TO", "ELIMINATE ALL", "ALIEN MONSTER", "THE DEFEATING", "IS POSSIBLE THE", "ASTERIODS AND", "OBSTACLES TO", "THE LASER" }, 
			{ "INFO", "COPYRIGHT<C>", "2002", "GAMESTUDIO", "", "VISIT", "", "FOR MORE", "INFORMATION" } };				
			if (nAniTicker == 0) {	
				game.removeSoft(g);
				game.setSoft(g,"BACK",false);
            game.nMenu = 0;				            
        	game.bMenuRedraw = true;				
			}			
			if (game.bMenuRedraw == true) {
				g.setColor(0x264FAD);
				g.fillRect(13,28,144,140);				
				g.setColor(0xffffff);	
				g.drawRect(13,28,144,140);				
				game.mainPNG.drawGradientHLine(g,14, 28, 143, 15,0x000000, 0xffff80);
				int nOfs = 14;
				int nPrevOfs = 0;		
								
				for (i = 0; i < 3; i++) { 					
					 					
					nPrevOfs =  11 + strHelp[i][0].length()*11;
					game.resetClip(g);				
					if (i == game.nHelp) {
						game.mainPNG.drawGradientHLine(g,nOfs, 28, nPrevOfs, 15,0xffff80, 0x000000);
 					}
 					else game.mainPNG.drawGradientHLine(g,nOfs, 28, nPrevOfs, 15,0x000000,0xffff80);
					
					game.mainPNG.drawSmallString2(g,nOfs+9, 31, strHelp[i][0]);					
					nOfs += nPrevOfs;
				}
	
				// Clamps `nMenu` to 0 through `nLen[nHelp]` - 6, which is 0..2 on tab 0 and 0..3
				// on tabs 1 and 2.
				if (game.nMenu < 0) game.nMenu = 0;
				if (game.nMenu > (nLen[game.nHelp]-6)) {
					game.nMenu = nLen[game.nHelp]-6;	
					if (game.nMenu < 0) game.nMenu = 0;					
				}
				
				g.setClip(0, 0, 176, 180);
				g.setColor(0xffffff);				
				// Text tabs draw entries 1 to 8 at y 45 to 150, 15 px apart; tab 0 shows the key
				// image instead.
				if (game.nHelp != 0) {	
					for (i = 1; i<9; i++) game.mainPNG.drawSSCenter2(g,88, 30+i*15, strHelp[game.nHelp][i]);
				}
				else  game.mainPNG.drawPNGImageRaw("keyinfo", g, 37, 56);				

				if (game.nHelp == 2)	{					
					g.setClip(0, 0, 176, 180);
					game.mainPNG.drawPNGImageRaw("url", g, 32, 117);			
				}				
			game.bMenuRedraw = false;
			}
				// Sets the current colour from a 6-entry cycle, one step per frame; nothing here
				// draws with it.
				int ar[] = new int[6];
				ar[0]=0;ar[1]=0x005050FF;ar[2]=0xA0A0FF;ar[3]=0x00FFFFFF;ar[4]=0x00ffff80;ar[5]=0x00a0a050; 		
			 	g.setColor(ar[(nAniTicker) % ar.length]);
		} 									
		
		
		/**
		 * The tunnel viewport (x 9, y 17, 161x90) is cleared every frame. The translation lets
		 * `Tunnel` draw with its origin at row 17. The two translations leave the origin 5 px
		 * lower for the HUD drawing below.
		 */
		public void aniMain(Graphics g) {
			if (game.bNewGame == true) {               		
         	game.mainPNG.drawPNGImage("frame", g, 0, 0);
 				game.bNewGame = false;
 			}
				
			g.setClip(9, 17, 161, 90);
			g.setColor(0,0,0);
			g.fillRect(9, 17, 161, 90);
			g.translate(0, 17);			
    		game.mainTunnel.nextFrame();			
			game.mainTunnel.drawTunnel(g, game.mainPNG);

			g.translate(0, -12);
			g.setClip(0, 0, 176, 180);
			
			// The score is right-aligned to end at x 163 using 7 px per digit. For example, 1250
			// is 28 px wide, so it starts at 135.
			if (_nScore != game.mainRank.myRank.nScore) {//스코어 그리기			
				g.setColor(0xffffff);
				g.fillRect(111, 158, 55, 9);
				int ofs = ("" + game.mainRank.myRank.nScore).length()*7;
				game.mainPNG.drawSmallString3(g, 163-ofs, 158,"" + game.mainRank.myRank.nScore);
				g.setClip(0, 0, 176, 180);
				_nScore = game.mainRank.myRank.nScore;			
			}			
			if (_nEnergy != game.mainTunnel.nEnergy) {//에너지 그리기				
				game.drawEnergyBar(g, game.mainTunnel.nEnergy);
				_nEnergy = game.mainTunnel.nEnergy;				
			}
			
			// Boss energy at or below 0 starts the win animation on the next frame.
			if (game.mainTunnel.nBossEnergy <= 0) game.nGameState = GAME_WIN_ANI;
			g.setClip(0, 0, 176, 180);
			g.setColor(0x000000);
			g.fillRect(57, 145, 23, 7);
			// Shows 44*30 = 1320 minus `nLoc`, and only while that is not negative.
			if ( 44*30 - game.mainTunnel.nLoc >= 0) 
				game.mainPNG.drawSmallString4(g, 60, 145, "" + (44*30-game.mainTunnel.nLoc));
		}
  		
  		/**
  		 * During frames 0 to 6 the report image slides down 10 px a frame, with its top at y -59 +
  		 * 10*tick, but it shows only below y 60. From frame 7 on this returns true without
  		 * drawing. The image is loaded on frame 0 of each entry; if loading fails, `imgBack` stays
  		 * null.
  		 */
  		public boolean aniReport(Graphics g) {
  			if(nAniTicker>6) return true;
  			
  			int nHeight = 60;			
			if (nAniTicker == 0) {
				try {
					imgBack = Image.createImage("/images/report.png");
				} catch (Exception e) {
				}
				game.mainPNG.drawPNGImage("frame", g, 0, 0);
					
					
				g.setClip(8,0,158,nHeight);
				g.drawImage(imgBack, 8, 1, Graphics.TOP | Graphics.LEFT);
				game.resetClip(g);
  		}
				int nOfs = nAniTicker*10;				
				g.setClip(8,nHeight,200,200);
				game.mainPNG.drawPNGImage("frame", g, 0, 0);
				g.drawImage(imgBack, 8, -60+1+nOfs, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, 176, 180);
  			return false;
  		}  		
  		
  		public void displayInfo(Graphics g) {
  			game.mainPNG.drawSSCenter2(g,88, 6, "STAGE " + (game.nGameStage+1));
   		game.resetClip(g);
   		game.mainTunnel.displayInfo(g, game.mainPNG);
   		// The boss name is indexed by the 0-based stage; the heading shows the stage 1-based.
   		game.mainPNG.drawSSCenter2(g,88, 111, game.mainTunnel.strBossName[game.nGameStage]);
   		game.mainPNG.drawSSCenter2(g,88, 131, "ENEMY ENEGRY");
   		game.mainPNG.drawSSCenter2(g,88, 151, "" + game.mainTunnel.nBossEnergy);
   	}
   	
  		/**
  		 * Called only on frame 7 of the win or lose screen, so the bonus is added to the running
  		 * score once. Example for stage index 2 at `nLevel` 1: clear bonus 1000*3*2 = 6000; 80%
  		 * destroyed gives 80*3*10*2 = 4800; 70 energy gives 70*3*10*2 = 4200; total 15000.
  		 */
  		public void displayResult(Graphics g, boolean bWin) {
  			int nScore = 0;
  			int nBonus;
  			
  				if (bWin == true) {
  					int nSum = 0;
  					game.mainPNG.drawSSCenter2(g,88, 6, "SUCCESS");  					
  					// Stage index 8 is the last stage, and its clear bonus is a flat
  					// 25000*(`nLevel`+1).
  					if (game.nGameStage == 8) {
  						nSum = 25000*(game.nLevel+1);
  						nScore += nSum;
			  			game.mainPNG.drawSmallString(g,19, 21, "ALL STAGE CLEARED");
			  			game.mainPNG.drawSmallString2(g,37, 31, "" + nSum);
  					}
  					else {
  						
  						nSum = 1000*(game.nGameStage+1)*(game.nLevel+1);
  						nScore += nSum;
			  			game.mainPNG.drawSmallString2(g,17, 33, "STAGE");
			  			game.mainPNG.drawSmallString2(g,66, 33, "CLEAR");
			  			game.mainPNG.drawSmallString2(g,114, 33, "BONUS");
			  			game.mainPNG.drawSmallString2(g,47, 48, "" + nSum);
			  		}
  					int nPercent = 0;
  					// With no rocks the percentage is 0, which avoids dividing by zero.
  					if (game.mainTunnel.nRock == 0) nPercent = 0;
  					else nPercent = game.mainTunnel.nDestroyedRock*100/game.mainTunnel.nRock;
			  		game.resetClip(g);
					game.mainPNG.drawPNGImage("de20", g, 23, 63);
			  		game.mainPNG.drawSmallString2(g,47, 63, "DESTROYED " + nPercent + "%");
					if (nPercent == 100) {
						// A full 100% destroyed replaces the per-percent bonus. At stage index 2,
						// `nLevel` 1, that is (1000+300)*2 = 2600.
						nBonus = (1000+(game.nGameStage+1)*100)*(game.nLevel+1);
		  				nScore += nBonus;
		  				game.mainPNG.drawSmallString2(g,47, 78, nBonus + ":PERFECT");
		  			}
		  			else {
		  				nBonus = nPercent*(game.nGameStage+1)*10*(game.nLevel+1);
		  				nScore += nBonus;
		  				game.mainPNG.drawSmallString2(g,47, 78, "" + nBonus);
		  			}
			  		
			  		game.resetClip(g);
  					game.mainPNG.drawPNGImage("st30", g, 23, 93);
 			  		game.mainPNG.drawSmallString2(g,47, 93, "DAMAGE " + (100-game.mainTunnel.nEnergy) + "%");			  		
			  		// Full energy earns a fixed bonus in place of energy*10 per stage and level.
			  		// At stage index 2, `nLevel` 1, that is (500+150)*2 = 1300.
			  		if (game.mainTunnel.nEnergy == 100) {
			  			nBonus = (500+(game.nGameStage+1)*50)*(game.nLevel+1);
			  			nScore += nBonus;
			  			game.mainPNG.drawSmallString2(g,47, 108, nBonus + ":PERFECT");
			  		}
			  		else {
			  			nBonus = game.mainTunnel.nEnergy*(game.nGameStage+1)*10*(game.nLevel+1);
			  			nScore += nBonus;
			  			game.mainPNG.drawSmallString2(g,47, 108, "" + nBonus);
			  		}			  		
			  		game.mainPNG.drawSmallString2(g,23, 123, "TOTAL:" + nScore);
			  		game.mainRank.myRank.nScore += nScore;
					if (game.nGameStage == 8) game.mainPNG.drawSSCenter2(g,88, 138, "YOUR FINAL SCORE");
					else game.mainPNG.drawSSCenter2(g,88, 138, "YOUR SCORE");
					game.mainPNG.drawSSCenter2(g,88, 153, "" + game.mainRank.myRank.nScore);
					
  				}
  				else {
  					
  					game.mainPNG.drawPNGImageRaw("lose", g, 18, 26);
  					game.mainPNG.drawSSCenter2(g,88, 6, "FAILED");
  					game.mainPNG.drawSSCenter2(g,92, 85, "DAMAGED(100%)");
  					game.mainPNG.drawSSCenter2(g,88, 97, "NO BONUS");
  					
  					game.mainPNG.drawSmallString2(g,22, 113, "YOUR");
  					game.mainPNG.drawSmallString2(g,62, 113, "FINAL");
  					game.mainPNG.drawSmallString2(g,109, 113, "STAGE");
  					game.mainPNG.drawSSCenter2(g,88, 125, "" + (game.nGameStage+1));
  					game.mainPNG.drawSmallString2(g,22, 140, "YOUR");
  					game.mainPNG.drawSmallString2(g,62, 140, "FINAL");
  					game.mainPNG.drawSmallString2(g,109, 140, "SCORE");
  					game.mainPNG.drawSSCenter2(g,88, 152, "" + game.mainRank.myRank.nScore);
  				} 				
  			}
  			
  		
 		public void paint(Graphics g) {
 			// The ticker advances before the state check, so the first frame after a change still
 			// sees 0 once it is reset.
 			nAniTicker++;
 			
 			// Resets per-screen counters and drops cached images on every state change, so each
 			// screen starts its timeline at frame 0.
 			if (game.nGameState != nLastGameState) {
 				nAniTicker = 0;	
 				nScene = 0;
 				_nScene = -1;	
 				nRepaintDelay = 60;
 				imgBack = null;
 				game.mainPNG.releaseRect();
 				System.gc();
 				nLastGameState = game.nGameState;
 			}   			 			

			switch (game.nGameState) {     		 	
			 	case GAME_INTRO: aniIntro(g); break;     		 	
				case GAME_MENU: 
					if (nAniTicker == 0) {
                 game.removeSoft(g);
                 game.setSoft(g,"SELECT",true);
                 game.nMenu = 0;
                 game.bMenuRedraw = true;
					}
					aniMenu(g); 
					break; 					 				
				case GAME_SELECT:
					if (nAniTicker == 0) {
						game.nMenu = game.nLevel;
						game.removeSoft(g);
                	game.setSoft(g,"SELECT",true);
                	game.setSoft(g,"MENU",false);
                }
					aniSelect(g);					 						
					break; 					 				
				case GAME_MAIN:
				if (nAniTicker == 0) {
				game.removeSoft(g);    
						game.setSoft(g,"MENU",true);
						game.setSoft(g,"STAGE " + (game.nGameStage+1),false); 							 							 		
				}					
					aniMain(g);					 				  				
					break; 
					
				case GAME_END: //게임이 끝났을때
					if (nAniTicker == 0) {
						System.gc();
						g.setColor(0x0);
						g.fillRect(0, 0, getWidth(), getHeight());						
						game.mainPNG.drawSSCenter2(g,85, 40, "THANKS FOR PLAYING");
						game.mainPNG.drawSSCenter2(g,85, 70, "TO BE CONTINUED..");										
						game.mainPNG.drawSSCenter2(g,85, 120, "WWW.GAMESTUDIO.EXAMPLE");
						game.removeSoft(g);
						game.setSoft(g,"MENU",true);
					}
					break;
   			case GAME_WIN: //Victory Screen    				
   				if (nAniTicker == 0) {
						game.mainPNG.remove(game.mainTunnel.strBoss);
						game.mainPNG.remove(game.mainTunnel.strBoss + "b");
						System.gc();						
						game.removeSoft(g);
    					if (game.nGameStage == 8)    						
    						 game.setSoft(g,"ENDING",true);
    					else game.setSoft(g,"NEXT",true);	    					
   				}
   				// `aniReport` returns true from frame 7 on; the tick check draws the result and
   				// adds the score exactly once.
   				if (aniReport(g) == true && nAniTicker == 7)
  					displayResult(g,true);
   				break;
   			case GAME_LOSE: //Defeat Screen
   				if (nAniTicker == 0) {
    					game.mainPNG.remove(game.mainTunnel.strBoss);
						game.mainPNG.remove(game.mainTunnel.strBoss + "b");
						System.gc();						
						game.removeSoft(g);
						game.setSoft(g,"MENU",true);
					}
					if (aniReport(g) == true && nAniTicker == 7)
  					displayResult(g,false);
   				break;   			
   			case GAME_WIN_ANI:   				
   				// The sound plays once on entry. The viewport is then cleared each frame until
   				// `drawBossUnloading` reports done.
   				if (nAniTicker == 0) {
   					game.playMIDI("s_ah",false);
				}   			
				g.setClip(9, 17, 161, 90);
				g.setColor(0,0,0);
				g.fillRect(9, 17, 161, 90);    		
				if (game.mainTunnel.drawBossUnloading(g, game.mainPNG) == true)
 					game.nGameState = GAME_WIN;   				
   				break;

 				case GAME_SPEED: 
					if (nAniTicker == 0) {
						game.removeSoft(g);
                	game.setSoft(g,"START",true);
                	game.setSoft(g,"MENU",false);
						}       				
						aniSpeed(g);           				            
						break;	               				
   				
     			case GAME_HELP: 
					if (nAniTicker == 0) {
						            
                			game.nMenu = 0;
                			game.bMenuRedraw = true;
					}
					aniHelp(g);
					 				
					break; 
   				
   			case GAME_CONTINUE: //일반 게임 진행
   				// The first frame saves the stage, sets up the tunnel and loads the two boss
   				// images. The frames that follow are: 0–6 report slide; 7–22 grid; 22 stage info;
   				// 46–69 take-off text; 70 tunnel reset; 71–599 star gate; 601 play.
   				if (nAniTicker == 0) {						
						game.StoreStage();
						game.clearScreen(g);
						game.removeSoft(g);						
						game.mainTunnel.initialize(game.nLevel, game.nGameStage);    					
    					_nEnergy = -1;
    					_nScore = -1;    
    					g.setColor(0,0,0);
						g.fillRect(0,0,120,80);							    		
						game.mainPNG.drawPNGImage("frame", g, 0, 0);
						game.mainPNG.loadPNG(game.mainTunnel.strBoss);
						game.mainPNG.loadPNG(game.mainTunnel.strBoss + "b");	
						game.bNewGame = true;							
					}			
   				if (aniReport(g) == true)
   				{
   					if (nAniTicker >= 7 && nAniTicker < 23) game.mainTunnel.drawGrid(g,nAniTicker);
   					if (nAniTicker == 22) displayInfo(g);
						if (nAniTicker == 45) game.mainPNG.drawPNGImage("frame", g, 0, 0);
						if (nAniTicker >= 46 && nAniTicker < 70) {
							g.setClip(9, 17, 161, 90);
							g.setColor(0,0,0);
							g.fillRect(9, 17, 161, 90);	    			
							g.translate(0, 17);												
					   game.mainTunnel.drawStarGate(g);	    					    				
   					game.drawStringCenter(g,"TAKE OFF",88, 28, colorArray[nAniTicker&7],true);
					   g.translate(0, -17);							   							
   				   // `st30` shows on one frame in four and `st31` on the other three, which makes
   				   // the sprite flicker.
   				   if ((nAniTicker & 3) == 0)
    							game.strST = "st30";
     						else
   							game.strST ="st31";
		   					    game.mainPNG.drawPNGImageCenter(game.strST, g, 88, 60);	    					    				    				
		   			} 
		   			if (nAniTicker == 70) {		   				
	   					game.mainPNG.drawPNGImage("frame", g, 0, 0);
			   			game.mainTunnel.initialize(game.nLevel, game.nGameStage);
	   					
	   				}
	   					
		   			if (nAniTicker > 70 && nAniTicker < 200) {						
							g.setClip(9, 17, 161, 90);
							// Starting from 300, the delay reaches 0 by frame 73, so the rest of
							// the gate sequence repaints without sleeping.
							if(game.nDelay >0)  game.nDelay -= 100; 
							nRepaintDelay = game.nDelay;
							game.mainTunnel.drawStarGate(g);     					
	   					if ((nAniTicker & 3) == 0) 
							game.strST = "st30";
				    		else 
								game.strST = "st31";										
   						game.mainPNG.drawPNGImageCenter(game.strST, g, 88, 60);
   						g.setClip(0, 0, 176, 180);   						
   					}
   					if (nAniTicker >= 200 && nAniTicker < 320) {
   						g.setClip(9, 17, 161, 90);
						g.setColor(0x000000);
						g.fillRect(0, 0, 176, 180);
						{
							game.mainTunnel.drawStarGate(g);							
							if (nAniTicker < 220) game.strST = "st300";
							if (nAniTicker >= 220 && nAniTicker < 240) game.strST = "st301";
							// No branch matches between ticks 260 and 279, so `strST` keeps "out0"
							// there.
							if (nAniTicker >= 240 && nAniTicker < 260) game.strST = "out0";   							 							
							if (nAniTicker >= 280 && nAniTicker < 300) game.strST = "out1";
							if (nAniTicker >= 300 && nAniTicker < 320) game.strST = "out0";   							 							   							   							   								  							   						
							game.mainPNG.drawPNGImageCenter(game.strST, g, 88, 60);
							g.setClip(0, 0, 176, 180);
						}						
   					}   					
   					if (nAniTicker >= 320 && nAniTicker < 600) {
   						g.setClip(9, 17, 161, 90);
						g.setColor(0x000000);
						g.fillRect(0, 0, 176, 180);	   						
   						game.mainTunnel.drawStarGate(g);
   					}
   					    					
   					// Frame 600 falls between the two ranges and draws nothing new before play
   					// starts.
   					if (nAniTicker >= 601) game.nGameState = GAME_MAIN;   					    				    				   					   					
   				}
   				break;
 			}
		}
 		/////////////////////////////////////////////////////
 		/*                Key Handling					*/
 		/////////////////////////////////////////////////////
  		 public void keyPressed(int keyCode) {
  		 // Directions are read as game actions, while soft keys and number keys are matched on raw
  		 // key codes. On the intro, any key skips to the menu, but only once loading is done.
  		 int gameAction = getGameAction(keyCode);
  		 	
  		 switch (game.nGameState) {
  		 	 case GAME_INTRO: 
  		 	 	if (game.bIntroLoaded == true) game.nGameState = GAME_MENU;
  		 	 break;
  		 	 
  		 	 case GAME_MENU:
  		 	 switch (gameAction) {                          
					case UP:
					case LEFT:
					// Adding the item count first keeps the remainder non-negative: 0 + 5 = 5,
					// then 4, then 4 % 5 = 4, so UP from the top wraps to EXIT.
					game.nMenu += 5;//menu:0~4 (modulo 연산) 					
					game.nMenu = --game.nMenu%5;//힌번에 한개씩 뺌.
					break;
						
					case DOWN:
					case RIGHT:					
					game.nMenu = ++game.nMenu % 5;					
					break;	
					
					// Any non-direction action picks the current item. CONTINUE restores the saved
					// stage, and SOUND flips and saves the music flag.
					default:
  		 	 		switch(game.nMenu) {
  		 	 		case 0: 
  		 	 			game.nGameState = GAME_SELECT;  
  		 	 			game.mainRank.myRank.nScore = 0;	
  		 	 		break;
  		 	 		case 1: 
  		 	 			game.nGameState = GAME_CONTINUE;
  		 	 			game.mainRank.myRank.nScore = 0;  
  		 	 			game.GetLastStage();
  		 	 		break;
  		 	 		  		 	 		  		 	 		
						case 2: game.nMusic = 1 - game.nMusic; game.StoreGameData(); 
						break;
  		 	 		case 3: game.nGameState = GAME_HELP; 
  		 	 		break;

  		 	 		case 4:  game.destroyApp(false); game.notifyDestroyed(); break;
  		 	 		}
  		 	 	break;
  		 	 	 		  		 	 	
					case -7:
					break;
  		 	 }	
  		 	 // Every key on the menu requests a full redraw, including the case where the SOUND
  		 	 // label changes.
  		 	 game.bMenuRedraw = true; //메뉴 재출력  		 	 
				break;
				 	 	
  		 	 case GAME_SELECT:  		 	 	

					switch (gameAction) {                          
					case UP:
					case LEFT:
					game.nMenu += 4;
					game.nMenu = --game.nMenu%4;					
				
					break;
		
					case DOWN:
					case RIGHT:
					game.nMenu = ++game.nMenu % 4;
					break;	

					case FIRE:
					case GAME_C:
					default:
					// FIRE, GAME_C and other actions share this branch. The raw code -7 returns to
					// the menu; any other key confirms the level, restarts at stage 0 and opens
					// the speed screen.
					switch(keyCode) {
						case -7: game.nGameState = GAME_MENU; break; //right soft key
						default:	game.nGameStage = 0;													
																		game.nLevel = game.nMenu;
																		game.nGameState = GAME_SPEED;
																		
					}								
					break;
					}
					game.bMenuRedraw = true; //메뉴 재출력

  		 	 break;
  		 	  
  		 	 case GAME_MAIN:
  		 	 	// Number keys are tested first. Diagonals call both axes, so 7 moves left and
  		 	 	// down. Keys that are neither are mapped through game actions, and anything
  		 	 	// unmatched fires.
  		 	 	switch (keyCode) {
				case KEY_NUM4: game.mainTunnel.accelX(false); break;
				case KEY_NUM5: game.mainTunnel.shoot(); break;
				case KEY_NUM6: game.mainTunnel.accelX(true); break;
				
				case KEY_NUM2: game.mainTunnel.accelY(false); break;
				case KEY_NUM8: game.mainTunnel.accelY(true); break;				
				
				case KEY_NUM7: game.mainTunnel.accelX(false); game.mainTunnel.accelY(true); break;
				case KEY_NUM9: game.mainTunnel.accelX(true); game.mainTunnel.accelY(true); break;
				case KEY_NUM1: game.mainTunnel.accelX(false); game.mainTunnel.accelY(false); break;
				case KEY_NUM3: game.mainTunnel.accelX(true); game.mainTunnel.accelY(false); break;								
				
				case -6: game.nGameState = GAME_MENU; break; //left soft key
				  	 	 
 				default:
 					switch (gameAction) {						                       
						case UP:	game.mainTunnel.accelY(false); break;	
 					case LEFT:	game.mainTunnel.accelX(false); break;
						case DOWN: game.mainTunnel.accelY(true); break;								
						case RIGHT: game.mainTunnel.accelX(true); break;				
											
						default: game.mainTunnel.shoot();
					}
  		 		break;
  		 	 	}
  		 	break;
  		 	 	
  		 	 case GAME_END: //게임이 끝났을때
  		 	 	switch (keyCode) {
				case -6: game.nGameState = GAME_MENU; break; //left soft key
				  	 				
  		 	 	default:
  		 	 	break;	 	 
  		 	 	}
  		 	 	break;
  		 	 
  		 	 // Keys leave the victory screen only once frame 7 has drawn the report and added the
  		 	 // bonus. After stage 8, play goes to the ending; otherwise it moves to the next stage.
  		 	 case GAME_WIN: //Victory Screen
  		 	 	if (nLastGameState != GAME_WIN || nAniTicker <= 7) break;
  		 	 	if (game.nGameStage == 8) game.nGameState = GAME_END;
  		 	 	else {
  		 	 		game.nGameStage++;  		 	 	
  		 	 		game.nGameState = GAME_CONTINUE;  		 	 			 	
  		 	 	}
  		 	 	break;
   			case GAME_LOSE: //Defeat Screen
					// Only -6 leaves the defeat screen; all other keys are ignored.
					switch (keyCode) {
					case -6: game.nGameState = GAME_MENU; break; //left soft key
						default:
					break;	 	  
					}
				break;
   				
				case GAME_SPEED: 
  		 	 	switch (gameAction) {                          
					case UP:
					case LEFT:
					game.nMenu += 4;
					game.nMenu = --game.nMenu%4;					
				
					break;
	
					case DOWN:
					case RIGHT:					
					game.nMenu = ++game.nMenu % 4;					
					break;	

					case FIRE:
					case GAME_C:
					default:
					// Confirming the speed stores stage 0 at once and opens the stage intro.
					switch (keyCode) {
						case -7: game.nGameState = GAME_MENU; break; //right soft key
						default:	game.nGameStage = 0;	
																	game.nSpeed = game.nMenu;												
																	game.nGameState = GAME_CONTINUE;
																	game.StoreStage();							
					}
					break;
  		 	 	}
  		 	 	game.bMenuRedraw = true; //메뉴 재출력  		 	 
  		 	 break;
  		 	
				case GAME_HELP:
					switch (gameAction) {
						case LEFT:
							// Same modulo-3 wrap as the menus. Changing tab also resets `nMenu` to
							// 0.
							game.nHelp += 3; game.nHelp = --game.nHelp%3;
							game.nMenu = 0;							
						break;	

						case RIGHT:
							game.nHelp = ++game.nHelp % 3;					
							game.nMenu = 0;					
						break;	
  		 	 
						default:
							
							switch (keyCode) {
								case -7: game.nGameState = GAME_MENU; break; //right soft key
							}
					}
					game.bMenuRedraw = true; //메뉴 재출력					
				break;
				
			}
  		}
	 	
	 	/**
	 	 * Releasing any key during play calls `Tunnel.stop`, so movement lasts only while a key is
	 	 * held.
	 	 */
	 	public void keyReleased(int keyCode) {
			switch (game.nGameState) {  	 		 	
				case GAME_MAIN:
					game.mainTunnel.stop();
				break;
			}
		}		
   	}  	
}
