/*
 * Models a ranking board: the nested Rank holds one entry's rank, score and phone string, set by
 * constructor or parsed from a delimited record, while the outer class keeps a table of entries, a
 * load state and the player's own entry, which the constructor resets to defaults.
 */
import java.util.Hashtable;

public class LG_Rank implements Runnable{

	public static class Rank {
		
		public Rank() {}
		public Rank(int nRank, int nScore, String strPhone) {
			this.nRank = nRank;
			this.nScore = nScore;
			this.strPhone = strPhone;			
		}
		
		public int nRank;
		public int nScore;
		public String strPhone;
		
		public void initialize() {
			this.nScore = 0;
			this.nRank = 10000;
			this.strPhone = "";
		}
		
		/**
		 * Reads rank, phone and score in that order, each field ended by ',' or '/'.
		 * @param st
		 */
		public void put(String st) {
			for (int i = 0; i < 3; i++ ) {
				int idx = st.indexOf(",");
				// When no comma is left the field ends at '/'; for "3,0101,500/" this yields rank
				// 3, phone "0101" and score 500, while a field with neither delimiter makes
				// substring throw.
				if (idx == -1) idx = st.indexOf("/");
				String fetched = st.substring(0, idx);
				switch (i) {
				case 0: this.nRank = Integer.parseInt(fetched); break;
				case 1: this.strPhone = fetched; break;
				case 2: this.nScore = Integer.parseInt(fetched); break;
				default: break;
				}
				st = st.substring(idx+1);
			}
		}
		
	}

	public static final byte LOAD_INITIATED = 0x1;
	public static final byte LOADING		= 0x2;
	public static final byte LOADED			= 0x3;
	
	public Hashtable rankList = new Hashtable();
	/**
	 * Starts at LOAD_INITIATED; LOADING and LOADED are the later states.
	 */
	public int nState = LOAD_INITIATED;
	
	public Rank myRank = new Rank();
	
	public LG_Rank() {
		myRank.initialize();
	}
	
	public void link() {}
	
	 Thread thread = null;
	public void run()
	{
	}
	
	public void stop()
	{
	}
}
