/**
* Emits the tunes of the game. Uses platform-specific incarnations of
* the internal API.
*/
class TunePlayer
{
	
	void pause()
	{
		
	}
	void resume()
	{
		
	}
	void playSound(String t,int n)
	{
		
	}
	void setTune(String sound)
	{
			
	}//end set tune
	/**
	 * Returns null here, so callers get no sound data unless a subclass loads it.
	 */
	byte[] setWav(String n) {
	
		return null;
	}
}
