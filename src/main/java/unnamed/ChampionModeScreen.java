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
	private MenuManager popup;
	
	/**
	 * 背景图片
	 */
	private Sprite backgroundSprite = null;
	
	/**
	 * 构造方法
	 */
	public ChampionModeScreen()
	{
		// The name passed here identifies this scene to the base class.
		super("championMode");
	}

	/**
	 * 进入界面时调用的方法
	 */
	public final void onEnter()
	{
		// Any failure in here is swallowed, so loadProgress stays at the last stage reached and
		// later steps are skipped.
		try
		{
			/**
			 * 获取语言包
			 */
			TextBundle textBundle = ((GameScreen)canvas).midlet.textBundle;
			// Entries are kept only until clear() below, so every string this screen needs must be
			// fetched before then.
			textBundle.loadBundle("-poker");
			this.title = GameController.decode(textBundle.getText("RD"));
			for (int i = 0; i < this.lines.length; i += 1)
			{
				// Reads one intro line per mode, keys IN0, IN1, and so on; lines[currentIndex] is
				// later shown on the intro page.
				this.lines[i] = GameController.decode(textBundle.getText("IN" + i));
			}
			this.introText = GameController.decode(textBundle.getText("INT"));
			this.continueText = GameController.decode(textBundle.getText("CT"));
			textBundle.clear();
			
			// getValue() reports these stages (20, 40, 60, 80, 99) to whatever shows loading; the
			// short sleeps give it time to repaint.
			this.loadProgress = 20;
			Thread.sleep(100L);
			
			/**
			 * 加载图片
			 */
			Image bg = Image.createImage("/bg_02.png");
			// Each frame is the full width and half the height, so the image holds two frames
			// stacked vertically.
			this.backgroundSprite = new Sprite(bg, bg.getWidth(), bg.getHeight() / 2);
			this.loadProgress = 40;
			Thread.sleep(100L);
			
			/**
			 * 设置游戏顺序
			 */
			if (!GameController.initialized)
			{
				// Runs only when the controller is not yet initialized, so re-entering this screen
				// keeps the existing order and seeds.
				GameController.levelOrder = ((GameController)canvas).stageData.getOrder(GameController.currentIndex);
				final int[] mLevels = new int[GameController.levelOrder.length + 1];
				System.arraycopy(GameController.levelOrder, 0, mLevels, 0, GameController.levelOrder.length);
				// The run is the stage order plus the player's selected level as the final entry;
				// with an order of 3 levels, mLevels has 4 entries.
				mLevels[mLevels.length - 1] = ((GameController)canvas).getSelectedLevel();
				final int [] timeSeeds = new int[mLevels.length];
				for (int i = 0; i < timeSeeds.length; i++)
				{
					// One pick per level, so the seed array always matches mLevels in length.
					timeSeeds[i] = ((GameController)canvas).stageData.nextPick(GameController.currentIndex);
				}
				((GameController)canvas).setLevels(mLevels, timeSeeds);
				((GameController)canvas).setRunning(true);
			}
			
			this.loadProgress = 60;
			Thread.sleep(100L);
			
			// Browsing always starts at the first stage of the order.
			GameController.levelIndex = 0;
			this.loadProgress = 80;
			Thread.sleep(100L);
			
			this.popup = ((GameController)canvas).menuManager;
			this.popup.show(1, "1");
			// The intro page shifts content 62 pixels plus half the font width right; the stage
			// page in case 5 uses 28, so both offsets must be kept in step with onKey.
			this.popup.content.setArea(this.popup.bounds[0] + 62 + GameController.getMetrics().getWidth() / 2, this.popup.bounds[1], this.popup.lineHeight + 3, this.popup.bounds[3]);
			this.popup.content.setBackground("/popup.png", 1, 1);
			this.popup.content.setSprite(null, "/mc.png", new int[] {1, 1}, new int[] {-1, -1}, 0);
			this.popup.content.dirty = true;
			this.popup.content.setTitle(this.introText);
			// The title is followed by the 1-based mode number, then that mode's intro line.
			this.popup.content.setText(this.title + (GameController.currentIndex + 1) + "\n" + this.lines[GameController.currentIndex]);
			// Button 5 is the only way off the intro page into stage browsing.
			this.popup.content.setButtons(new int[] {5});
			
			((GameController)canvas).showNext();
			
			((GameController)canvas).openScreen(GameController.menuLabel, null);
			// Stops at 99 rather than 100.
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
		// Assumes onEnter got far enough to set popup; otherwise close() here is called on null.
		this.lines = null;
		this.backgroundSprite = null;
		this.popup.close();
		this.popup = null;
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
		final int[] array = {3, 4};
		// Fire key: the action depends on which option of the current button set is selected.
		if (keyCode == -5) switch (this.popup.content.getOption(this.popup.content.selected))
		{
		case 3:
			this.popup.content.scrollOffset = 0;
			// Option 3 on the first stage goes back to the intro page instead of moving further.
			if (GameController.levelIndex > 0)
			{
				this.popup.content.setButtons(new int[] {3, 4});
				--GameController.levelIndex;
				this.popup.content.setText(((GameController)canvas).stageData.getName(GameController.levelOrder[GameController.levelIndex]) + "\n \n" + ((GameController)canvas).stageData.getDescription(GameController.levelOrder[GameController.levelIndex]));
				this.drawPageImage();
				break;
			}
			this.popup.content.setArea(this.popup.bounds[0] + 62 + GameController.getMetrics().getWidth() / 2, this.popup.bounds[1], this.popup.lineHeight + 3, this.popup.bounds[3]);
			this.popup.content.setSprite(null, "/mc.png", new int[] {1, 1}, new int[] {-1, -1}, 0);
			this.popup.content.setTitle("Introduction");
			this.popup.content.setText(this.title + (GameController.currentIndex + 1) + "\n" + this.lines[GameController.currentIndex]);
			this.popup.content.setButtons(new int[] {5});
			break;
		case 4:
			this.popup.content.scrollOffset = 0;
			// levelIndex never moves past the last stage; at the last stage, option 4 is replaced
			// by 6 so the player can start.
			if (GameController.levelIndex < GameController.levelOrder.length - 1)
			{
				++GameController.levelIndex;
				this.popup.content.setButtons(new int[] {3, 4});
				if (GameController.levelIndex == GameController.levelOrder.length - 1)
				{
					this.popup.content.setButtons(new int[] {3, 6});
				}
			}
			this.popup.content.setText(((GameController)canvas).stageData.getName(GameController.levelOrder[GameController.levelIndex]) + "\n \n" + ((GameController)canvas).stageData.getDescription(GameController.levelOrder[GameController.levelIndex]));
			this.drawPageImage();
			this.popup.content.dirty = true;
			break;
		case 5:
			this.popup.content.scrollOffset = 0;
			this.popup.content.setArea(this.popup.bounds[0] + 28 + GameController.getMetrics().getWidth() / 2, this.popup.bounds[1], this.popup.lineHeight + 2, this.popup.bounds[3]);
			this.popup.content.setTitle(this.continueText);
			int[] array3;
			// With one stage or fewer there is nothing to page through, so start (6) is offered
			// straight away.
			if (GameController.levelOrder.length <= 1)
			{
				array3 = new int[] {3, 6};
			}
			else
			{
				array3 = array;
			}
			this.popup.content.setButtons(array3);
			this.popup.content.setText(((GameController)canvas).stageData.getName(GameController.levelOrder[GameController.levelIndex]) + "\n \n" + ((GameController)canvas).stageData.getDescription(GameController.levelOrder[GameController.levelIndex]));
			this.drawPageImage();
			this.popup.content.dirty = true;
			break;
		case 6:
			this.openNextScreen();
			break;
		default:
			break;
		}
		else if (keyCode == -3)
		{
			this.popup.content.moveLeft();
		}
		else if (keyCode == -4)
		{
			this.popup.content.moveRight();
		}
		else if (keyCode == -1)
		{
			this.popup.content.moveUp();
		}
		else if (keyCode == -2)
		{
			this.popup.content.moveDown();
		}
	}

	private void openNextScreen()
	{
		// The message must be sent before the state changes.
		MessageSender.send(((GameController)canvas).createMessage(), this, this.canvas);
		this.canvas.setState(mainMenuState);
		((GameController)canvas).showNext();
	}

	/**
	 * 显示当前关卡的图片
	 */
	public final void drawPageImage()
	{
		// The frame comes from the stage data of the level being shown; the sheet is cut 4 by 4.
		final int frame = ((GameController)canvas).stageData.getFrame(GameController.levelOrder[GameController.levelIndex]);
		this.popup.content.setSprite(null, "/170.png", new int[] {4, 4}, new int[] {-1, this.popup.bounds[0]}, frame);
	}

	/**
	 * 对系统指令做处理
	 */
	public final void onCommand(final int commandType, final String label)
	{
		// Only the menu command that carries this screen's label returns to the main menu.
		if (commandType == -6 && label.equals(GameController.menuLabel))
		{
			this.popup.close();
			// The payload is the bytes of an empty string.
			MessageSender.send(new TextRecord(2, "MainMenu", String.valueOf("").getBytes(), null), this, this.canvas);
			this.canvas.setState(mainMenuState);
			((GameController)canvas).showNext();
		}
	}

	public final void paint2(final Graphics g)
	{
		Painter.drawBackground(g, this.backgroundSprite, this.getWidth2(), this.getAvailableHeight());
		this.popup.paint(g);
	}

	public final int getValue()
	{
		return this.loadProgress;
	}
}
