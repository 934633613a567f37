/*
 * Routes named screen and request records to a queue and reports an outcome code of 1, 2 or 3. A
 * static history of texts makes openScreen act once per text, so clearHistory must run before the
 * same text can be handled again. Screen names go straight to the canvas queue. Poker requests go
 * to the canvas's local server in modes 0 and 1, and each reply is queued on the canvas. In other
 * modes they go to the midlet service, preceded by a fixed header set.
 */
package unnamed;

import java.util.Vector;

public final class MessageSender
{
    /**
     * Shared by every caller; it holds each text openScreen has seen, whether the text was
     * recognised or not, because the text is added before any check.
     */
    private static Vector screenHistory;
    static  {
        screenHistory = new Vector();
    }

    public static final byte openScreen(TextRecord source, Scene sceneRef, BaseCanvas canvas) {
		// A repeated text returns 3 with nothing queued, so two calls for "Splash" queue it once
		// until clearHistory empties the history.
		if(screenHistory.contains(source.text))
			return 3;

		screenHistory.addElement(source.text);

        if(("Splash".equals(source.text)
        		|| "MainMenu".equals(source.text))) {
        	canvas.enqueueMessage(source);
            return 1;
        } 
        else if("Single Player".equals(source.text)) {
        	canvas.enqueueMessage(source);
            return 1;
        } else if("Nickname Form".equals(source.text)) {
        	canvas.enqueueMessage(source);
            return 1;
        } else if("Select Avatar".equals(source.text)) {
        	canvas.enqueueMessage(source);
            return 1;
        } else if("Champion".equals(source.text)) {
        	canvas.enqueueMessage(source);
            return 1;
        } else if( source.text.equals("Request Get Poker Lobby List") 
        			|| source.text.equals("Request Get Poker Lobby Info")
        			|| source.text.equals("Request Join Poker Table")
        			|| source.text.equals("Request Poker Table New Turn")
        			|| source.text.equals("Request Get Poker Table Turn Action")
        			|| source.text.equals("Request Set Poker Table Action")
        			|| source.text.equals("Request End Poker Table")
        			|| source.text.equals("Request Join Champion Table")

        ) {
        	// In modes 0 and 1 the request is answered locally, and each reply record from
        	// handleRequest is queued on the canvas in array order.
        	int status = ((GameCanvas2)canvas).getMode();
        	if(status == 0 || status == 1) {
        		TextRecord[] buffer = ((GameCanvas2)canvas).localServer.handleRequest(source);
        		for (int i = 0; i < buffer.length; i++) {
					canvas.enqueueMessage(buffer[i]);
				}
        	} else {
        		sendDefaultHeaders(source, canvas);
        	}
        	// The lobby list, lobby info, join table and end table requests return 1; the new
        	// turn, turn action, set action and champion join requests return 2, whichever path
        	// handled them.
        	if(source.text.equals("Request Get Poker Lobby List") 
        			|| source.text.equals("Request Get Poker Lobby Info")
        			|| source.text.equals("Request Join Poker Table")
        			|| source.text.equals("Request End Poker Table")
        	) {
        		return 1;
        	} else {
        		return 2;
        	}

        } else {
            return 3;
        }
    }

    private static void sendDefaultHeaders(TextRecord source, BaseCanvas canvas) {
		MessageQueue service = canvas.midlet.service;
		service.addEntry("Operator-id", "0");
        service.addEntry("Language-id", "1");
        service.addEntry("User-agent", "0");
        service.addEntry("Msisdn", "0");
        service.addEntry("MIDlet-version", "0.0.0");
        service.addEntry("User-id", "1");
        service.enqueue(source);
	}

	public static final void clearHistory()
    {
        screenHistory.removeAllElements();
    }
}
