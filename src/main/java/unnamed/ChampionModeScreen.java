/*
 * Shows the champion-mode introduction popup and lets the player page through the stages of the
 * current run before joining it. onEnter loads localized text and the background, builds the run's
 * seat order and starting stacks once, resets the stage cursor, and sets up the shared popup from
 * the canvas's menu manager, raising loadProgress (reported by getValue) in steps up to 99. onKey
 * then drives that popup by the selected button id: 5 leaves the intro for the stage pages, 3 and
 * 4 step through opponentOrder via the shared GameCanvas2.opponentIndex, and 6 joins the match.
 * onCommand returns to the main menu, and onExit releases what onEnter built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * @usage 冠军模式的介绍与关卡浏览界面
 */
public final class ChampionModeScreen extends Scene implements Valued
{
	/**
	 * 加载进度
	 */
	private int loadProgress = 0;
	
	/**
	 * 标题
	 */
	private String title;
	
	/**
	 * 游戏简介
	 */
	private String[] lines = new String[GameConfig.lineCount];
	
	/**
	 * 介绍文字
	 */
	private String introText;
	
	/**
	 * 继续游戏文字
	 */
	private String continueText;
	
	/**
	 * 滚屏菜单
	 */
	private MenuManager menuManager;
	
	/**
	 * 背景图片
	 */
	private Sprite backgroundSprite = null;
	
	/**
	 * 构造方法
	 */
	public ChampionModeScreen()
	{
		super("championMode");
	}

	/**
	 * 进入界面时调用的方法
	 */
	public final void onEnter()
	{
		// The whole load runs in one try block; any exception, such as a missing language file
		// from loadBundle, is swallowed, and loadProgress stays at the last step reached.
		try
		{
			/**
			 * 获取语言包
			 */
			TextBundle textBundle = canvas.midlet.textBundle;
			// For language 1 this reads "/en-poker.txt"; getText returns the key itself for any
			// key the file lacks.
			textBundle.loadBundle("-poker");
			this.title = GameCanvas2.localize(textBundle.getText("RD"));
			for (int i = 0; i < this.lines.length; i += 1)
			{
				// Keys run IN0 to IN(lineCount - 1), and lines is later indexed by championIndex,
				// so championIndex must stay below GameConfig.lineCount.
				this.lines[i] = GameCanvas2.localize(textBundle.getText("IN" + i));
			}
			this.introText = GameCanvas2.localize(textBundle.getText("INT"));
			this.continueText = GameCanvas2.localize(textBundle.getText("CT"));
			// The strings are already copied into fields, so the table can be emptied here.
			textBundle.clear();
			
			this.loadProgress = 20;
			// Each sleep pauses the loading thread 100 ms between progress steps.
			Thread.sleep(100L);
			
			/**
			 * 加载图片
			 */
			Image bg = Image.createImage("/bg_02.png");
			// The image is cut into two frames, each half its height; frame 0, the top half, is
			// shown.
			this.backgroundSprite = new Sprite(bg, bg.getWidth(), bg.getHeight() / 2);
			this.loadProgress = 40;
			Thread.sleep(100L);
			
			/**
			 * 设置游戏顺序
			 */
			if (!GameCanvas2.championSaved)
			{
				// Runs only when no champion run is saved, so re-entering this screen keeps the
				// existing order and stacks.
				GameCanvas2.opponentOrder = ((GameCanvas2)canvas).gameConfig.getOrder(GameCanvas2.championIndex);
				final int[] seats = new int[GameCanvas2.opponentOrder.length + 1];
				System.arraycopy(GameCanvas2.opponentOrder, 0, seats, 0, GameCanvas2.opponentOrder.length);
				// The run is the stage order plus the player's avatar as the final entry; with an
				// order of 3 opponents, seats has 4 entries.
				seats[seats.length - 1] = GameCanvas2.avatarId;
				final int [] stacks = new int[seats.length];
				for (int i = 0; i < stacks.length; i++)
				{
					// One stack per seat, so stacks always matches seats in length.
					stacks[i] = ((GameCanvas2)canvas).gameConfig.startingStack(GameCanvas2.championIndex);
				}
				((GameCanvas2)canvas).setChampionSeats(seats, stacks);
				((GameCanvas2)canvas).setChampionSaved(true);
			}
			
			this.loadProgress = 60;
			Thread.sleep(100L);
			
			// Paging always starts at the first stage on entry, even when a saved run is kept.
			GameCanvas2.opponentIndex = 0;
			this.loadProgress = 80;
			Thread.sleep(100L);
			
			this.menuManager = ((GameCanvas2)canvas).menuManager;
			this.menuManager.openPopup(1, "1");
			// The intro page shifts content 62 pixels plus half the font line height right; the stage
			// page in case 5 uses 28, so both offsets must be kept in step with onKey.
			this.menuManager.popup.setBounds(this.menuManager.popupBounds[0] + 62 + GameCanvas2.fontLineHeight / 2, this.menuManager.popupBounds[1], this.menuManager.lineHeight + 3, this.menuManager.popupBounds[3]);
			this.menuManager.popup.setBackground("/popup.png", 1, 1);
			this.menuManager.popup.setImage(null, "/mc.png", new int[] {1, 1}, new int[] {-1, -1}, 0);
			this.menuManager.popup.dirty = true;
			this.menuManager.popup.setTitle(this.introText);
			// The run number is championIndex + 1, so index 0 shows as 1, followed on the next
			// line by that run's intro text.
			this.menuManager.popup.setText(this.title + (GameCanvas2.championIndex + 1) + "\n" + this.lines[GameCanvas2.championIndex]);
			// The intro page offers only button 5, which opens the first stage page.
			this.menuManager.popup.setButtons(new int[] {5});
			
			canvas.popLabel();
			
			// This MENU label is the one onCommand matches to return to the main menu.
			canvas.pushLabel(GameCanvas2.MENU, null);
			// Loading reports 99 at most, never 100.
			this.loadProgress = 99;
			Thread.sleep(100L);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * 退出时调用的方法
	 */
	public final void onExit()
	{
		// Assumes onEnter got far enough to set menuManager; otherwise closeAll() here is called on null.
		this.lines = null;
		this.backgroundSprite = null;
		this.menuManager.closeAll();
		this.menuManager = null;
		System.gc();
	}

	/**
	 * 不做更新处理
	 */
	public final void update()
	{
	}

	/**
	 * 作按键处理
	 */
	public final void onKey(final int keyCode, final long keyIdentifier)
	{
		final int[] pagingButtons = {3, 4};
		// Key code -5 acts on the selected button's id; -3 and -4 move the selection, -1 and -2
		// scroll the text.
		if (keyCode == -5) switch (this.menuManager.popup.getButtonId(this.menuManager.popup.selectedButton))
		{
		case 3:
			// Each page change resets scrolling so the new text starts at its top.
			this.menuManager.popup.scrollOffset = 0;
			// Above stage 0 this steps back one stage; at stage 0 it falls through to rebuild the
			// intro page with its 62-pixel offset and picture.
			if (GameCanvas2.opponentIndex > 0)
			{
				// Setting {3, 4} also swaps the start button 6 back out when stepping back from
				// the last stage.
				this.menuManager.popup.setButtons(new int[] {3, 4});
				--GameCanvas2.opponentIndex;
				this.menuManager.popup.setText(((GameCanvas2)canvas).gameConfig.getName(GameCanvas2.opponentOrder[GameCanvas2.opponentIndex]) + "\n \n" + ((GameCanvas2)canvas).gameConfig.getDescription(GameCanvas2.opponentOrder[GameCanvas2.opponentIndex]));
				this.drawPageImage();
				break;
			}
			this.menuManager.popup.setBounds(this.menuManager.popupBounds[0] + 62 + GameCanvas2.fontLineHeight / 2, this.menuManager.popupBounds[1], this.menuManager.lineHeight + 3, this.menuManager.popupBounds[3]);
			this.menuManager.popup.setImage(null, "/mc.png", new int[] {1, 1}, new int[] {-1, -1}, 0);
			this.menuManager.popup.setTitle(this.introText);
			this.menuManager.popup.setText(this.title + (GameCanvas2.championIndex + 1) + "\n" + this.lines[GameCanvas2.championIndex]);
			this.menuManager.popup.setButtons(new int[] {5});
			break;
		case 4:
			this.menuManager.popup.scrollOffset = 0;
			// opponentIndex never moves past the last stage; at the last stage, option 4 is replaced
			// by 6 so the player can start.
			if (GameCanvas2.opponentIndex < GameCanvas2.opponentOrder.length - 1)
			{
				++GameCanvas2.opponentIndex;
				this.menuManager.popup.setButtons(new int[] {3, 4});
				// With 3 opponents, moving from index 1 to 2 reaches the last stage, so the
				// buttons become {3, 6}.
				if (GameCanvas2.opponentIndex == GameCanvas2.opponentOrder.length - 1)
				{
					this.menuManager.popup.setButtons(new int[] {3, 6});
				}
			}
			// If the index was already at the last stage, the same page is simply set again.
			this.menuManager.popup.setText(((GameCanvas2)canvas).gameConfig.getName(GameCanvas2.opponentOrder[GameCanvas2.opponentIndex]) + "\n \n" + ((GameCanvas2)canvas).gameConfig.getDescription(GameCanvas2.opponentOrder[GameCanvas2.opponentIndex]));
			this.drawPageImage();
			this.menuManager.popup.dirty = true;
			break;
		case 5:
			this.menuManager.popup.scrollOffset = 0;
			this.menuManager.popup.setBounds(this.menuManager.popupBounds[0] + 28 + GameCanvas2.fontLineHeight / 2, this.menuManager.popupBounds[1], this.menuManager.lineHeight + 2, this.menuManager.popupBounds[3]);
			this.menuManager.popup.setTitle(this.continueText);
			int[] buttons;
			// With a single opponent the first stage is also the last, so the start button appears
			// at once.
			if (GameCanvas2.opponentOrder.length <= 1)
			{
				buttons = new int[] {3, 6};
			}
			else
			{
				buttons = pagingButtons;
			}
			this.menuManager.popup.setButtons(buttons);
			this.menuManager.popup.setText(((GameCanvas2)canvas).gameConfig.getName(GameCanvas2.opponentOrder[GameCanvas2.opponentIndex]) + "\n \n" + ((GameCanvas2)canvas).gameConfig.getDescription(GameCanvas2.opponentOrder[GameCanvas2.opponentIndex]));
			this.drawPageImage();
			this.menuManager.popup.dirty = true;
			break;
		case 6:
			this.openNextScreen();
			break;
		default:
			break;
		}
		else if (keyCode == -3)
		{
			this.menuManager.popup.selectLeft();
		}
		else if (keyCode == -4)
		{
			this.menuManager.popup.selectRight();
		}
		else if (keyCode == -1)
		{
			this.menuManager.popup.scrollUp();
		}
		else if (keyCode == -2)
		{
			this.menuManager.popup.scrollDown();
		}
	}

	/**
	 * Prepares the table, sends the join request for the champion run, resets this scene by name
	 * and removes its soft label.
	 */
	private void openNextScreen()
	{
		((GameCanvas2)canvas).prepareChampionTable();
		MessageSender.openScreen(((GameCanvas2)canvas).buildJoinChampionRequest(), this, this.canvas);
		this.canvas.resetByName(this.name);
		canvas.popLabel();
	}

	/**
	 * 显示当前关卡的图片
	 */
	public final void drawPageImage()
	{
		// The stage picture is whichever frame the config gives for the opponent at the current
		// index.
		final int frame = ((GameCanvas2)canvas).gameConfig.getFrame(GameCanvas2.opponentOrder[GameCanvas2.opponentIndex]);
		this.menuManager.popup.setImage(null, "/170.png", new int[] {4, 4}, new int[] {-1, this.menuManager.popupBounds[0]}, frame);
	}

	/**
	 * 对系统指令做处理
	 */
	public final void onCommand(final int commandType, final String label)
	{
		// Command type -6 with the MENU label pushed in onEnter closes all popups and requests the
		// MainMenu screen.
		if (commandType == -6 && label.equals(GameCanvas2.MENU))
		{
			this.menuManager.closeAll();
			MessageSender.openScreen(new TextRecord(2, "MainMenu", String.valueOf("").getBytes(), null), this, this.canvas);
			this.canvas.resetByName(this.name);
			canvas.popLabel();
		}
	}

	public final void paint(final Graphics g)
	{
		// The background is tiled over the screen's width and available height, then the menus are
		// drawn over it.
		Painter.paintTiled(g, this.backgroundSprite, this.getWidth(), this.getAvailableHeight());
		this.menuManager.paint(g);
	}

	public final int getValue()
	{
		// Rises from 0 through 20, 40, 60 and 80 to 99 as onEnter proceeds.
		return this.loadProgress;
	}
}
