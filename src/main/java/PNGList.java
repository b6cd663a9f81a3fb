/*
 * Caches PNG images by name in a fixed table of slots and draws them, plus bitmap-font text, a
 * gradient progress bar and background patches. loadPNG looks the name up with findKey, and if it
 * is absent takes the first free slot from findSpace, so each name is loaded once. Drawing by name
 * goes through the same lookup, and the font methods draw one glyph at a time by clipping a strip
 * image. Several methods leave the Graphics clip narrowed, so callers must reset it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PNGList {

    public static final int MAX_PIC = 38; 
    public static final int ADD_PIC = 4;  
    
    /**
     * Parallel arrays: a slot is free while its name is "", which the constructor sets for every
     * slot, so lookups never meet a null name.
     */
    Image[] source = new Image[MAX_PIC + ADD_PIC];
    String[] strName = new String[MAX_PIC + ADD_PIC];
    
    public int width, height;
    
    Image imgBack = null; 
    Graphics gx;
    
    public PNGList() {
        int i;
                
        for (i = 0; i < MAX_PIC + ADD_PIC; i++) {
          strName[i] = "";
	    }  
	       
        loadPNG("0toz");
	loadPNG("frame");	 
	loadPNG("0toz3");
	loadPNG("0tozz");
    }
    
    public void loadPNG(String FileName) {
		
		int number = findKey(FileName);
		if (number >= 0) return; // already exists
		
		// When every slot is taken findSpace gives -1, the array store below then throws inside
		// the try, and the failure is only printed.
		number = findSpace();
		String pngFile = "/images/" + FileName + ".png"; 
		try {
		  source[number] = Image.createImage(pngFile);
		  strName[number] = FileName;	
		}
		catch (Exception e) {
		  System.out.println("Ooops .. Error reading file " + FileName);
		}
    }

	
    public static void drawPNGImageRaw(String fileName, Graphics g, int x, int y) 
	{	
		String pngFile = "/images/" + fileName + ".png"; 
		try
		{
		 // Creates the image anew on each call without caching it, and ignores any error.
		 g.drawImage(Image.createImage(pngFile), x, y, Graphics.TOP | Graphics.LEFT);
		}
		catch (Exception e) { }
	}
    
	public void drawPNGImage(String fileName, Graphics g, int x, int y)
	{
		int number = findKey(fileName);
		
	    if (number >= 0)
		{
			g.drawImage(source[number], x, y, Graphics.TOP | Graphics.LEFT);
			// The size of the image drawn last is kept in width and height for callers.
			width = source[number].getWidth();
			height = source[number].getHeight();
		}
	    else {
	      System.out.println("Ooops .. Error reading file " + fileName);
	    }
	}

	public void drawPNGImageCenter(String fileName, Graphics g, int x, int y)
	{
		int number = findKey(fileName);
		
	    if (number >= 0)
		{
			g.drawImage(source[number], x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
	    else {
	      System.out.println("Ooops .. Error reading file " + fileName);
	    }
	}


	public void getImageInfo(String fileName) {
		int number = findKey(fileName);
	    if (number >= 0) {
	    width = source[number].getWidth();
	    height = source[number].getHeight();
	    }
	}


	public int findKey(String fileName) {
		int result = -1;
		
	    for (int i = 0; i < MAX_PIC + ADD_PIC; i++)
	    {
		  if (fileName.compareTo(strName[i]) == 0)
		  {
		    result = i;
		    break;
		  }
	    }
	      
	    return result;
	}

     
	public int findSpace(){
		int result = -1;
		
	    for(int i = 0; i < MAX_PIC + ADD_PIC; i++)
	    {
		  if (strName[i].compareTo("") == 0)
		  {
		    result = i;
		    break;
		  }
	    }
	
	    return result;
	}
   
	public void remove(String fileName) {
		int number = findKey(fileName);
	    if (number == -1) return; // doesn't exist
	      
	    strName[number] = "";
	    source[number] = null;
   }
   
	public void remove(int number) {
		strName[number] = "";
		source[number] = null;
	}	
    
// Each glyph is a slice of the font strip, selected by clipping and shifting the strip
public void drawSmallString(Graphics g, int x, int y, String str) {  
    for (int i=0; i < str.length(); i++) {
	  char c = str.charAt(i);
	  if (c>='0' && c<='Z') {
	    // Glyph index counts from '0', so '0'..'9' are cells 0-9 and 'A' is cell 17; for 'A' the
	    // strip is shifted left 153 pixels so its 9-pixel cell lands in the clip.
	    int idx = c - '0';
	    	
		g.setClip(x+9*i, y, 9, 11);
	    drawPNGImage("0toz", g, x + 9*i-idx*9, y );
	  }
	}
}

public void drawSmallString2(Graphics g, int x, int y, String str) {
	for (int i=0; i < str.length(); i++) {
	  char c = str.charAt(i);
	  if (c>='0' && c<='Z') {
	    int idx = c - '0';
	    	
		g.setClip(x+9*i, y, 9, 11);
	    drawPNGImage("0toz", g, x + 9*i-idx*9, y);
	  }
	}
}

public void drawSmallString3(Graphics g, int x, int y, String str) {  
    for (int i=0; i < str.length(); i++) {
	  char c = str.charAt(i);
	  if (c>='0' && c<='Z') {
	    int idx = c - '0';
	    	
		// Same scheme with 7-pixel cells from the "0toz3" strip.
		g.setClip(x+7*i, y, 7, 7);
	    drawPNGImage("0toz3", g, x + 7*i-idx*7, y );
	  }
	}
}

public void drawSmallString4(Graphics g, int x, int y, String str) {  
    for (int i=0; i < str.length(); i++) {
	  char c = str.charAt(i);
	  if (c>='0' && c<='Z') {
	    int idx = c - '0';
	    	
		g.setClip(x+5*i, y, 5, 7);
	    // Same scheme with 5-pixel cells from the "0tozz" strip.
	    drawPNGImage("0tozz", g, x + 5*i-idx*5, y );
	  }
	}
}

public void drawSSCenter2(Graphics g, int x, int y, String str) {  
	// Centres on x at 9 pixels per character, so 4 characters start at x-18.
	int len = str.length() * 9;
	int sx = x - len/2;
	
    for (int i=0; i < str.length(); i++) {
	  char c = str.charAt(i);
	  if (c>='0' && c<='Z') {
	    int idx = c - '0';
	    	
		g.setClip(sx+9*i, y, 9, 9);
	    drawPNGImage("0toz", g, sx + 9*i-idx*9, y );
	  }
	}
}
    
    
	public void setProgress(Graphics g, int nW)
	{
		int CELLS = 31;
		g.setColor(0x000000);
		g.drawRect(75, 180, 102, 10);
		g.setClip(0, 0, 176, 180+11);
		int rgbStart = 0xffffff;
		int[] rgbEnd = new int[5];
		rgbEnd[0] = 0x000080;
		rgbEnd[1] = 0x800000;
		rgbEnd[2] = 0x008000;
		rgbEnd[3] = 0x808000;
		rgbEnd[4] = 0x000000;
		
		// t counts whole runs of 31 and picks the end colour; an exact multiple stays with the
		// previous run, so nW 31 gives t 0 and nW 32 gives t 1.
		int t = nW / CELLS;
		int r = nW % CELLS;
		if (r == 0 && nW != 0)
		{
			t--;
		}
		
		// Length is nW*108/31, so nW 31 fills 108 pixels, and the clip stops the bar at x 176.
		drawGradientHLine(g, 69, 180, nW*108/CELLS, 11, rgbStart, rgbEnd[t%5]);
		
	}
    
	public void drawGradientHLine(Graphics g, 
								  int x1, int y1, int length_x, int length_y, 
								  int rgb_a, int rgb_b)
	{
		int rgb_a_red   = (rgb_a & 0xff0000) >> 16;
		int rgb_a_green = (rgb_a & 0x00ff00) >> 8;
		int rgb_a_blue  = (rgb_a & 0x0000ff);
		
		int rgb_b_red   = (rgb_b & 0xff0000) >> 16;
		int rgb_b_green = (rgb_b & 0x00ff00) >> 8;
		int rgb_b_blue  = (rgb_b & 0x0000ff);
	
		int current_red;
		int current_green;
		int current_blue;
		int current_rgb;
		
		// Rows go out from the middle: with length_y 11, y is y1+5 and i runs 0 to 4, covering
		// y1+1 to y1+9; a length_y below 2 draws nothing, so the division never sees zero.
		int y = y1 + length_y/2;
		int x_end = x1 + length_x - 1;
	
		// Draw mirrored lines outward from the middle, blending from rgb_a to rgb_b
		for (int i=0 ; i< length_y/2;i++ )
		{
			current_red = ((rgb_b_red-rgb_a_red)*(i))/((length_y/2)) + rgb_a_red;
			current_green = ((rgb_b_green-rgb_a_green)*(i))/((length_y/2)) + rgb_a_green;
			current_blue = ((rgb_b_blue-rgb_a_blue)*(i))/((length_y/2)) + rgb_a_blue;
	
			current_rgb = (current_red<<16)+(current_green<<8)+(current_blue);
			g.setColor(current_rgb);
		
			g.drawLine(x1, y + i, x_end, y + i);
			g.drawLine(x1, y - i, x_end, y - i);
	
		}
	}
    
	public void darkenRect(Graphics g, int x1, int y1, int w, int h, int method) {
    	// Repaints the background image only inside the rectangle, then sets the clip to the full
    	// width and the top 180 pixels.
    	g.setClip(x1, y1, w, h);
    	g.drawImage(imgBack, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 176, 210-30);
	}
	
	public void whitenRect(Graphics g, int x1, int y1, int w, int h, int method) {
    	g.drawImage(imgBack, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	int _x = 0, _y = 0;
	public void reserveRect(Graphics g, int x1, int y1, int w, int h) {
    }
	
	public void recoverRect(Graphics g) {
    }
	
	public void releaseRect() {
		// Only asks for garbage collection.
		System.gc();
    }
    
	public void scrollUpRect(Graphics g, int x1, int y1, int x2, int y2, int speed) {
    	;
    }

}
