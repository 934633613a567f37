package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Seat
{
	public int id;
	public String name;
	public int width;
	public int level;
	public int[] weights;
	public int group;
	public boolean active;
	public Sprite sprite;
    public boolean loaded = false;
	public int speed;
	public int budget;
	public int offsetX;
	public int offsetY;
    public boolean paused = false;
    public boolean visible = false;
    public boolean flippedFlag = false;
    public boolean lockedFlag = false;
	public String[][][] phrases;
	public String currentPhrase;
	public String[][] names;				
	public String currentName;
	private int spacing = 13;
	private int kindFirst = 0;
	private int kindSecond = 1;
	private int kindThird = 2;
	private int kindFourth = 3;
	private int kindFifth = 4;
	private Random random = new Random(System.currentTimeMillis());

	static {
		String[] defaultNames = {"","","","","",""};
	}
	
	public Seat(int id, String name, int group, int level)
	{
		this.id = id; this.name = name;
		this.group = group; this.level = level;
	}

	public final void setBudget(int budget)
	{
		// Scales by spacing/10 with integer math, so 100 becomes 130.
		this.budget = budget*spacing/10;
	}
	
	/**
	 * Widens weights to fill the budget by repeating the element just left of the middle at the
	 * centre. With budget 130, width 20 and {a,b,c,d}, (130-80)/20 gives 2 pads and the result is
	 * {a,b,b,b,c,d}. Needs at least two weights and a non-zero width.
	 */
	public final int[] padArray(int[] weights, int width)
	{
		int padCount = Math.max(0, (budget-weights.length*width)/width);
		int[] result = new int[weights.length+padCount];
		for(int n = 0; n < result.length; n++)
			result[n] = weights[weights.length/2-1];
		System.arraycopy(weights, 0, result, 0, weights.length/2);
		System.arraycopy(weights, weights.length/2, result, weights.length/2+padCount, weights.length-weights.length/2);
		return result;
	}
	
	public final void pickPhrase(int group, int kind)
	{
		// Kind codes 1, 2, 4, 5 and 6 map to indices 0 to 4. Any other code is used as an index
		// unchanged.
		if(kind==1) kind = kindFirst;
		else if(kind==2) kind = kindSecond;
		else if(kind==4) kind = kindThird;
		else if(kind==5) kind = kindFourth;
		else if(kind==6) kind = kindFifth;
		// The remainder is smaller than the length in magnitude, so abs keeps the index in range.
		// An empty list throws.
		int phraseIndex = Math.abs(random.nextInt()%phrases[group][kind].length);
		currentPhrase = phrases[group][kind][phraseIndex];
	}
	
	public final void pickName()
	{
		int nameIndex = Math.abs(random.nextInt()%names[group].length);
		currentName = names[group][nameIndex];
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
		sprite=null; phrases=null; names=null; 
	}
}
