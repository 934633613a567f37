package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Seat
{
	public int id;
	public String name;
	// 1 dealer, 2 small blind, 3 big blind
	public int tableRole;
	public int chips;
	public int[] cards;
	public int characterId;
	public boolean folded;
	public Sprite sprite;
    public boolean cardsHidden = false;
	public int talkTicks;
	public int talkLength;
	public int expression;
	public int phraseGroup;
    public boolean paused = false;
    public boolean visible = false;
    public boolean flippedFlag = false;
    public boolean speaksRemark = false;
	public String[][][] phrases;
	public String currentPhrase;
	public String[][] remarks;				
	public String currentRemark;
	private int talkScale = 13;
	private int checkColumn = 0;
	private int callColumn = 1;
	private int raiseColumn = 2;
	private int allInColumn = 3;
	private int foldColumn = 4;
	private Random random = new Random(System.currentTimeMillis());

	public Seat(int id, String name, int characterId, int chips)
	{
		this.id = id; this.name = name;
		this.characterId = characterId; this.chips = chips;
	}

	public final void setTalkLength(int talkLength)
	{
		// Scales by talkScale/10 with integer math, so 100 becomes 130.
		this.talkLength = talkLength*talkScale/10;
	}
	
	/**
	 * Widens frames to fill the talk length by repeating the element just left of the middle at the
	 * centre. With talk length 130, width 20 and {a,b,c,d}, (130-80)/20 gives 2 pads and the result
	 * is {a,b,b,b,c,d}. Needs at least two frames and a non-zero width.
	 */
	public final int[] padArray(int[] frames, int width)
	{
		int padCount = Math.max(0, (talkLength-frames.length*width)/width);
		int[] result = new int[frames.length+padCount];
		for(int n = 0; n < result.length; n++)
			result[n] = frames[frames.length/2-1];
		System.arraycopy(frames, 0, result, 0, frames.length/2);
		System.arraycopy(frames, frames.length/2, result, frames.length/2+padCount, frames.length-frames.length/2);
		return result;
	}
	
	public final void pickPhrase(int group, int kind)
	{
		// Kind codes 1, 2, 4, 5 and 6 map to indices 0 to 4. Any other code is used as an index
		// unchanged.
		if(kind==1) kind = checkColumn;
		else if(kind==2) kind = callColumn;
		else if(kind==4) kind = raiseColumn;
		else if(kind==5) kind = allInColumn;
		else if(kind==6) kind = foldColumn;
		// The remainder is smaller than the length in magnitude, so abs keeps the index in range.
		// An empty list throws.
		int phraseIndex = Math.abs(random.nextInt()%phrases[group][kind].length);
		currentPhrase = phrases[group][kind][phraseIndex];
	}
	
	public final void pickRemark()
	{
		int remarkIndex = Math.abs(random.nextInt()%remarks[characterId].length);
		currentRemark = remarks[characterId][remarkIndex];
	}
	
	/**
	 * w and h are frame counts across and down. On failure the previous sprite is kept.
	 */
	public final void loadSprite(String resName, int w, int h)
	{
		try {
			Image im = Image.createImage(resName);
			sprite = new Sprite(im, im.getWidth()/w, im.getHeight()/h);
		}catch(Exception e){}
	}

	public final void release()
	{
		sprite=null; phrases=null; remarks=null; 
	}
}
