import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.InputStream;

/**
* Nokia-specific TunePlayer using the non-standard Nokia sound API.
*/
class NokiaTunePlayer extends TunePlayer
{
	private volatile boolean isPaused = false;
	private Sound sound = null;
	private byte[] music = null;
	private byte[] bomb = null;
	private byte[] fire = null;
	private byte[] ah = null;
	/**
	* Loads the wave files of the sound effects from the jar.
	*/
	protected NokiaTunePlayer() {

		super();
		music = null;
		bomb = setWav("s_bomb");
		fire = setWav("s_fire");
		ah = setWav("s_ah");
	}
	void pause()
	{
		
		synchronized (this)
		{
			isPaused = true;

		}
		if (sound != null) {	
			sound.stop();
		}
		
	}
	void resume()
	{

		synchronized (this)
		{
			isPaused = false;

		}
	}
	byte[] getSound(String name) {
		byte[] wav =null;
		if (name.equals("s_bomb")) wav =bomb;
		else if (name.equals("s_fire")) wav = fire;
		else if (name.equals("s_ah")) wav = ah;
		
		return wav;
	}
	
	void playSound(String name,int oneTime)
	{
		
		// Unknown names give null here, and nothing plays.
		music = getSound(name);
		// The paused flag is checked before each start, so no new sound begins while paused.
		if (!isPaused && music != null) {
			try {
				// A single Sound object is reused; it is stopped and reinitialised with the new
				// data rather than recreated. Any exception from it is swallowed.
				if (sound == null) sound = new Sound(music, 5);
				else {
					sound.stop();
					sound.init(music,5);
				}
				sound.play(oneTime);
			} catch (Exception e) {}
		}
	}
	private static byte[] convertHexToBinary(String hex) {
		return null;
	}

	void setTune(String sound)
	{
		
	}//end set tune
	
	byte[] setWav(String n) {
			String mName = "/sound/" +n + ".wav";
			InputStream in=null;
			
		try
		{

			// Count the bytes first, then read the file again into a buffer of that size
			in = this.getClass().getResourceAsStream(mName);
			
			int count = 0;
			while (in.read() != -1) {
			 count ++;
			}
			in.close();
			
			// The first stream was read to its end, so a fresh stream is opened to fill the
			// buffer.
			in = this.getClass().getResourceAsStream(mName);
			 
			 music = new byte[count];
			 // A read may hand over fewer bytes than asked, so the buffer is filled in full.
			 new DataInputStream(in).readFully(music);
			 in.close();
			 
		}

		catch (Exception e)
			{
			System.out.println("Error while reading wave file " );
			try { in.close(); } catch (Exception ce) {}

					// A missing resource yields a null stream, whose read throws; that lands here
					// and null is returned.
					return null;
			}				



			return  music;
	}
	
	public void printBytes(byte[] bytesArray, String stuff) {
		for (int i=0;i<bytesArray.length;i++) {
			System.out.println(stuff + "[" + i + "] = " + "0x" + byteToHex(bytesArray[i]));
		}
	}
	
	public String byteToHex(byte b) {
		char hexOut[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',	'a', 'b', 'c', 'd','e', 'f'};
		// Both nibbles are masked to 0..15, so negative bytes work too. Example: (byte)0xA5 gives
		// "a5".
		char hexChar[] = {hexOut[(b >> 4) & 0x0F], hexOut[b & 0x0F]};
		return new String(hexChar);
	}
	
	
}
