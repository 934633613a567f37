/*
 * Keeps prefetched media players keyed by resource name and plays them by that name. loadPlayer
 * must run for a name before playLoop can start it. playLoop first stops and rewinds every player
 * whose name lacks "background" in any case, then starts the chosen player on a new thread. The
 * MIME type passed to the player comes from the file extension.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager
{
	private Hashtable players = new Hashtable();

    /**
     * An unknown extension, or a name with no dot, whose whole name becomes the extension, gives
     * null.
     */
    private String mimeType(String fileName)
    {
    	if(fileName==null) return null;
    	String ext = fileName.substring(fileName.lastIndexOf('.')+1);
        if(ext.equals("wav"))  return "audio/x-wav";
        else if(ext.equals("mp3"))       return "audio/mpeg";
        else if(ext.equals("mid"))       return "audio/midi";
        else if(ext.equals("midi"))      return "audio/midi";
        return null;
     }
	
	public final void loadPlayer(String name)
	{
		Player p = null;
		java.io.InputStream is = getClass().getResourceAsStream(name);
		if(is==null) return;
		// A player that fails to load is not registered, its stream is closed, and the start goes
		// on without it.
		try {
			p = Manager.createPlayer(is, mimeType(name));
			p.prefetch();
			p.realize();
			players.put(name, p);
		}catch(Exception e){
			try { is.close(); } catch(java.io.IOException ignored){}
		}
	}

	public final void playLoop(final String name, boolean enabled, int volume, final int loopCount)
	{
		// With sound switched off the call does nothing.
		if(!enabled) return;
		stopAll();
    	Thread thread = new Thread() {
        	public final void run() {
        		try {
        			// A name that was never loaded gives null here, and the resulting exception is
        			// caught and printed in this thread.
        			Player p = (Player) getPlayers(SoundManager.this).get(name);
        			p.setLoopCount(loopCount);
        			p.start();
        		} catch(Exception ex){ex.printStackTrace();}
        	}
		};
    	thread.start();
		return;
	}
	
	public final void stopAll()
	{
		Player p = null;
		Enumeration keys = players.keys();
		while(keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			try {
				// Keys containing background after lower-casing, such as "Background.mid", are
				// left playing.
				if(key.toLowerCase().indexOf("background")<0)
					{p = (Player) players.get(key); p.stop(); p.setMediaTime(0);}
			}catch(Exception e){e.printStackTrace();}
		}
	}

	public static final Hashtable getPlayers(SoundManager manager)
	{
		return manager.players;
	}
}
