/*
 * Runs the main menu scene. onEnter loads localized labels and sprites while raising the progress
 * that getValue reports, then opens the main popup through the canvas's shared MenuManager. onKey
 * routes each key by a chain of mode flags checked in a fixed order: acceptsKeys for the main
 * list, then pendingState for help, then the about, options, two statistics pages and reset
 * confirm modes. onCommand returns to the main list or steps back from a help text. paint draws
 * the tiled background, two scrolling light strips, the popups and, on statistics pages, an arrow,
 * and onExit releases what onEnter loaded.
 */
package unnamed;


import javax.microedition.lcdui.game.Sprite;

public final class Painter extends Scene implements Valued
{
	  private MenuManager menuManager;
	  /**
	   * Filled by onEnter from content keys M0 to M19 and indexed by item id to title popups, so
	   * it must hold at least 20 entries.
	   */
	  public static String[] menuLabels = new String[20];
	  private Sprite backgroundSprite;
	  private Sprite lightSprite;
	  private Sprite arrowSprite;
	  private javax.microedition.lcdui.Image panelImage;
	  private javax.microedition.lcdui.Image cachedImage;
	  /**
	   * Loading progress read through getValue: 0 before onEnter, then 20, 40, 60, 80 and 99 as
	   * each loading step finishes.
	   */
	  private int progress = 0;
	  /**
	   * Milliseconds onEnter sleeps after each progress step.
	   */
	  private int delay = 100;
	  private String[] mainItems;
	  private String[] optionItems;
	  private boolean acceptsKeys = true;
	  /**
	   * Set while the about box is open, so arrow keys scroll its text.
	   */
	  private boolean popupShown = false;
	  /**
	   * Help state: -1 off, 0 while the four-topic help list is shown, 1 while one topic's text is
	   * shown.
	   */
	  private byte pendingState = -1;
	  private boolean optionsMode = false;
	  private boolean resetMode = false;
	  /**
	   * True while statistics page 1 is shown, the text with the avatar image.
	   */
	  private boolean helpMode = false;
	  /**
	   * True while statistics page 2 is shown, the best-hand panel.
	   */
	  private boolean helpOpen = false;
	  /**
	   * Loaded from HLP0 to HLP7; the first half are topic titles and the second half the matching
	   * texts, so topic i shows helpLines[i + 4].
	   */
	  public String[] helpLines = new String[8];
	  private String[] helpButtons = new String[2];
      /**
       * Static x positions of the three light copies, so every caller of paintScrolling moves the
       * same offsets.
       */
      private static int[] starOffsets = {0, 0, 0};
      private static int scrollFrame = 0;

	  public static String aboutText;
	  public static String resetText;

	  public Painter() {
	    super("MainMenu");
	  }

	  public final void onEnter() {
	    // Any exception stops loading at the step it reached, leaves progress at the last value
	    // set and skips the later steps.
	    try {
	      TextBundle textBundle = super.canvas.midlet.textBundle;
	      textBundle.loadBundle("-label");

	      // Fills X1 to X5 with name, plays, wins, win percentage and best bankroll; the
	      // percentage uses integer math and is guarded for zero plays, so 3 wins in 8 plays gives
	      // 300/8 = 37, and 0 plays gives 0.
	      String statsText = GameCanvas2.replaceAllStrings(textBundle.getText("ST0"), 
	        new String[] { "X1", "X2", "X3", "X4", "X5" }, 
	        new String[] { GameCanvas2.playerName, String.valueOf(GameCanvas2.playCount), 
	        String.valueOf(GameCanvas2.winCount), 
	        String.valueOf(GameCanvas2.playCount != 0 ? GameCanvas2.winCount * 100 / GameCanvas2.playCount : 0), 
	        String.valueOf(GameCanvas2.bestBankroll) });

	      // onExit drops the array, so each entry makes it anew.
	      helpButtons = new String[2];
	      helpButtons[0] = GameCanvas2.localize(statsText);
	      helpButtons[1] = GameCanvas2.localize(textBundle.getText("ST1"));

	      for (int i = 0; i < helpLines.length; i++) {
	        helpLines[i] = GameCanvas2.localize(textBundle.getText(new StringBuffer().append("HLP").append(i).toString()));
	      }
	      textBundle.clear();

	      textBundle.loadBundle("-content");

	      for (int i = 0; i < menuLabels.length; i++) {
	        menuLabels[i] = GameCanvas2.localize(textBundle.getText(new StringBuffer().append("M").append(i).toString()));
	      }
	      textBundle.clear();

	      this.progress = 20;
	      Thread.sleep(this.delay);

	      javax.microedition.lcdui.Image sprite = javax.microedition.lcdui.Image.createImage("/bg_02.png");
	      // Half-height frames give two frames, which paintTiled uses as the top and bottom row.
	      backgroundSprite = new Sprite(sprite, sprite.getWidth(), sprite.getHeight() / 2);

	      this.progress = 40;
	      Thread.sleep(this.delay);

	      sprite = javax.microedition.lcdui.Image.createImage("/light.png");
	      // Cut into three frames stacked vertically.
	      lightSprite = new Sprite(sprite, sprite.getWidth(), sprite.getHeight() / 3);

	      this.progress = 60;
	      Thread.sleep(this.delay);

	      sprite = javax.microedition.lcdui.Image.createImage("/arrow.png");
	      arrowSprite = new Sprite(sprite, sprite.getWidth(), sprite.getHeight());

	      this.progress = 80;
	      Thread.sleep(this.delay);

	      // Restaging the static offsets on each entry starts the light strips from their initial
	      // positions.
	      resetScroll(lightSprite);

	      textBundle.clear();

	      // Item 14 is offered only once an avatar is chosen.
	      mainItems = GameCanvas2.avatarChosen ? 
	        new String[] { "16", "17", "14", "7", "3", "4", "6" } : 
	        new String[] { "16", "17", "7", "3", "4", "6" };

	      optionItems = new String[] { "2", "19" };

	      this.progress = 99;
	      Thread.sleep(this.delay);

	      menuManager = ((GameCanvas2)super.canvas).menuManager;
	      showPopup("menuPopup", mainItems, 32);
	      menuManager.state = 1;
	      menuManager.popup.setScrollImage("/scroll_button.png", 1, 2);
	    } catch (Exception ex) {
	    }
	  }

	  private void showPopup(String title, String[] items, int initialItem) {
	    // Top margin is initialItem minus half of loadingY. With 32 and a loadingY of 20, popupLoc
	    // is 22, and the height set below is the available height minus 44, leaving equal gaps
	    // above and below.
	    int popupLoc = initialItem - GameCanvas2.loadingY / 2;
	    menuManager.openPopup(2, title);
	    menuManager.popup.setItems(1, items);
	    menuManager.popup.setBounds(0, 0, 0, 0);
	    menuManager.popup.setHeaderImage("/menu_01.png", 1, 2);
	    menuManager.popup.setBodyImage("/menu_03.png", 1, 20);
	    menuManager.popup.setItemImage("/menu_02.png", 2, 1);
	    menuManager.popup.setScrollImage("/scroll_button.png", 1, 2);
	    // A width of 123 that starts 61 left of the middle keeps the popup centred.
	    menuManager.popup.setPosition(getWidth() / 2 - 61, popupLoc);
	    menuManager.popup.setSize(123, getAvailableHeight() - popupLoc * 2);
	  }

	  public final void showInfoPopup(String popupName, String title, String text, String[] items, String background, int[] bounds) {
	    // A null popupName reuses the popup already open, and bounds must not be null since all
	    // four entries are read. When text is given it is shown and items is ignored; otherwise
	    // items fills the list.
	    if (popupName != null)
	    {
	      menuManager.openPopup(1, popupName);
	    }if (title != null) {
	      menuManager.popup.setTitle(title);
	    }
	    if (background != null)
	    {
	      menuManager.popup.setBackground(background, 1, 1);
	    }menuManager.popup.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);

	    if (text != null)
	    {
	      menuManager.popup.setText(text);
	    }
	    else menuManager.popup.setItems(0, items);
	  }

	  /**
	   * This also clears acceptsKeys, so the main menu ignores keys until onCommand sets it again.
	   */
	  public final void resetFlags()
	  {
	    acceptsKeys = false;
	    popupShown = false;
	    pendingState = -1;
	    optionsMode = false;
	    resetMode = false;
	    helpMode = false;
	    helpOpen = false;
	  }

	  public final void update() {
	  }

	  public final void onKey(int keyCode, long time) {
	    // Key -1 moves up or to the previous item, -2 down or to the next, -5 confirms, and -3 and
	    // -4 go left and right; which action runs depends on the first mode flag set in the chain
	    // below.
	    if (acceptsKeys)
	    {
	      if (keyCode == -1)
	      {
	        menuManager.popup.selectPrevious();
	        return;
	      }if (keyCode == -2)
	      {
	        menuManager.popup.selectNext();
	        return;
	      }if (keyCode == -5)
	      {
	        // Cases 16, 17, 14, 7, 3, 4 and 6 are the ids that mainItems lists; the other cases
	        // fall through with no effect.
	        switch (menuManager.popup.getItemId(menuManager.popup.selectedIndex))
	        {
	        case 3:
	          // resetFlags clears acceptsKeys, so later keys fall to the popupShown branch and
	          // scroll the about text.
	          resetFlags();
	          popupShown = true;
	          showInfoPopup("menuAbout", menuLabels[3], Painter.aboutText, null, "/popup.png", 
	            menuManager.popupBounds);
	          super.canvas.popLabel();
	          super.canvas.pushLabel(GameCanvas2.MENU, null);

	          break;
	        case 4:
	          resetFlags();
	          // pendingState 0 sends later keys to the help list branch; the list is placed with
	          // the second bound lowered by 5.
	          pendingState = 0;
	          showInfoPopup("menuHelp", menuLabels[4], null, new String[] { helpLines[0], helpLines[1], helpLines[2], helpLines[3] }, 
	            "/popup.png", new int[] { menuManager.popupBounds[0], menuManager.popupBounds[1] - 5, menuManager.popupBounds[2], menuManager.popupBounds[3] });

	          super.canvas.popLabel();
	          super.canvas.pushLabel(GameCanvas2.MENU, null);

	          break;
	        case 6:
	          super.canvas.midlet.notifyDestroyed();
	          break;
	        case 7:
	          super.canvas.popLabel();
	          super.canvas.pushLabel(GameCanvas2.MENU, null);
	          // The first option holds item 1 while sound is on and item 2 while it is off.
	          if (GameCanvas2.soundEnabled) {
	            optionItems[0] = "1";
	          } else {
	            optionItems[0] = "2";
	          }
	          showPopup("optionPopup", optionItems, 32);
	          // resetFlags runs after showPopup and before optionsMode is set, so the main list
	          // branch stops taking keys and the options branch takes over.
	          resetFlags();
	          optionsMode = true;
	          break;
	        case 5:
	        case 8:
	        case 9:
	        case 10:
	        case 11:
	        case 15:
	        default:
	          break;
	        case 16:
	          ((GameCanvas2)super.canvas).setMode(1);
	          // Mode 1 makes openScreen answer request records through the local server.
	          if (GameCanvas2.nicknameRequired)
	          {
	            MessageSender.openScreen(TextRecord.of("Nickname Form"), null, super.canvas);
	          } else if (GameCanvas2.avatarChosen)
	          {
	            TextRecord record = null;
	            // prepareChampionTable decides whether a join request record or the plain Champion
	            // screen is opened.
	            if (((GameCanvas2)super.canvas).prepareChampionTable()) {
	              record = ((GameCanvas2)super.canvas).buildJoinChampionRequest();
	            }
	            else {
	              record = TextRecord.of("Champion");
	            }
	            MessageSender.openScreen(record, null, super.canvas);

	            // The menu scene is reset by its own name once a screen or request is opened; the
	            // nickname path does not do this.
	            super.canvas.resetByName(super.name);
	          }
	          else {
	            MessageSender.openScreen(TextRecord.of("Select Avatar"), null, super.canvas);

	            super.canvas.resetByName(super.name);
	          }
	          break;
	        case 17:
	          ((GameCanvas2)super.canvas).setMode(0);
	          // Mode 0 also routes the lobby list request through the local server in openScreen.
	          if (GameCanvas2.nicknameRequired)
	          {
	            MessageSender.openScreen(TextRecord.of("Nickname Form"), null, super.canvas);
	          } else if (GameCanvas2.avatarChosen)
	          {
	            MessageSender.openScreen(TextRecord.of("Request Get Poker Lobby List"), null, super.canvas);

	            super.canvas.resetByName(super.name);
	          }
	          else {
	            MessageSender.openScreen(TextRecord.of("Select Avatar"), null, super.canvas);

	            super.canvas.resetByName(super.name);
	          }
	          break;
	        case 12:
	        case 13:
	          break;
	        case 14:
	          showInfoPopup("statistic", menuLabels[14], null, null, "/popup.png", 
	            menuManager.popupBounds);
	          menuManager.popup.showsImage = true;
	          try
	          {
	            // If the image cannot be loaded, cachedImage keeps its previous value and the page
	            // still opens.
	            cachedImage = javax.microedition.lcdui.Image.createImage("/170.png");
	          } catch (Exception ex) {
	          }
	          CardUtil.loadImages();

	          // cardPos[1] is the argument for the card size calls, and both entries go to
	          // drawCard; a first best-hand entry of -1 picks {1, 1} instead of {0, 1}.
	          int[] cardPos = GameCanvas2.bestHands[0] == -1 ? 
	            new int[] { 1, 1 } : 
	            new int[] { 0, 1 };

	          // Cards sit 1.5 card widths apart and the last one drops the trailing half gap: 5
	          // cards of width 20 give 5*20*3/2 - 10 = 140, with cards at x 0, 30, 60, 90 and 120.
	          int width = GameCanvas2.bestHands.length * 
	            CardUtil.getCardWidth(cardPos[1]) * 3 / 2 - 
	            CardUtil.getCardWidth(cardPos[1]) / 2;
	          int height = CardUtil.getCardHeight(cardPos[1]);

	          javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(width, height);
	          javax.microedition.lcdui.Graphics gc = image.getGraphics();
	          gc.setColor(14141021);
	          gc.fillRect(0, 0, image.getWidth(), image.getHeight());
	          for (int j = 0; j < GameCanvas2.bestHands.length; j++) {
	            CardUtil.drawCard(gc, GameCanvas2.bestHands[j], j * CardUtil.getCardWidth(cardPos[1]) * 3 / 2, 0, 
	              cardPos[0], cardPos[1]);
	          }
	          // Copies the drawn mutable image into an immutable one, with no transform, for the
	          // popup.
	          panelImage = javax.microedition.lcdui.Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), 0);

	          // resetFlags must come before setHelpPage(1), which acts only while helpMode is
	          // false.
	          resetFlags();
	          setHelpPage(1);
	          super.canvas.popLabel();
	          super.canvas.pushLabel(GameCanvas2.MENU, null);
	          break;
	        case 18:
	        case 19:
	        }
	      }
	    } else { if (pendingState != -1) {
	        switch (pendingState) {
	        case 0:
	          if (keyCode == -1)
	          {
	            menuManager.popup.selectPrevious();
	            return;
	          }if (keyCode == -2)
	          {
	            menuManager.popup.selectNext();
	            return;
	          }if (keyCode == -5) {
	            int i = 0;
	            // The i++ index walks the four stored bounds in order, restoring the full bounds
	            // for the text view.
	            menuManager.popup.setBounds(menuManager.popupBounds[i++] + 0, menuManager.popupBounds[i++] + 0, menuManager.popupBounds[i++] + 0, 
	              menuManager.popupBounds[i++] + 0);
	            menuManager.popup.setItems(0, null);
	            // Shows the text half of helpLines for the chosen topic, so topic 0 shows
	            // helpLines[4]; moving to state 1 and adding BACK lets onCommand restore the list.
	            menuManager.popup.setText(helpLines[(menuManager.popup.selectedIndex + helpLines.length / 2)]);
	            pendingState += 1;
	            super.canvas.popLabel();
	            super.canvas.pushLabel(GameCanvas2.MENU, GameCanvas2.BACK);
	            return;
	          }
	          break;
	        case 1:
	          // While a topic's text is shown, arrow keys scroll it.
	          if (keyCode == -1) {
	            menuManager.popup.scrollUp();
	            return;
	          }if (keyCode == -2)
	            menuManager.popup.scrollDown();
	          break;
	        }
	      }
	      else if (popupShown) {
	        // Only scrolling is handled here; the MENU command in onCommand closes the about box.
	        if (keyCode == -1)
	        {
	          menuManager.popup.scrollUp();
	          return;
	        }if (keyCode == -2)
	        {
	          menuManager.popup.scrollDown();
	          return;
	        }
	      }
	      else if (optionsMode)
	      {
	        if (keyCode == -1)
	        {
	          menuManager.popup.selectPrevious();
	          return;
	        }if (keyCode == -2)
	        {
	          menuManager.popup.selectNext();
	          return;
	        }if (keyCode == -5)
	        {
	          int i = 0;
	          switch (menuManager.popup.getItemId(menuManager.popup.selectedIndex))
	          {
	          // Each pair of ids toggles: picking one stores the other id in the same slot and
	          // applies the setting to the canvas.
	          case 1:
	            optionItems[0] = "2";

	            ((GameCanvas2)super.canvas).setSoundEnabled(false);
	            break;
	          case 2:
	            optionItems[0] = "1";

	            ((GameCanvas2)super.canvas).setSoundEnabled(true);
	            break;
	          case 12:
	            optionItems[1] = "13";

	            ((GameCanvas2)super.canvas).setVibrationEnabled(false);
	            break;
	          case 13:
	            optionItems[1] = "12";

	            ((GameCanvas2)super.canvas).setVibrationEnabled(true);
	            break;
	          case 19:
	            // Opens a confirm box whose third bound is 10 larger than the stored one, with
	            // buttons 1 and 0, and hands later keys to resetMode.
	            showInfoPopup("resetPopup", menuLabels[19], Painter.resetText, null, "/popup.png", new int[] { menuManager.popupBounds[0], menuManager.popupBounds[1], menuManager.popupBounds[2] + 10, menuManager.popupBounds[3] });
	            menuManager.popup.setButtons(new int[] { 1, 0 });
	            optionsMode = false;
	            resetMode = true;
	          }

	        }
	      }
	      else if (helpMode)
	      {
	        if (keyCode == -1)
	        {
	          menuManager.popup.scrollUp();
	          return;
	        }if (keyCode == -2)
	        {
	          menuManager.popup.scrollDown();
	          return;
	        }if (keyCode == -4)
	        {
	          // On page 1, -4 moves to page 2; on page 2, only -3 comes back.
	          setHelpPage(2);
	          return;
	        }
	      }
	      else if (helpOpen)
	      {
	        if (keyCode == -3)
	        {
	          setHelpPage(1);
	          return; } } else if (resetMode) {
	        if (keyCode == -1)
	        {
	          menuManager.popup.scrollUp();
	          return;
	        }if (keyCode == -2)
	        {
	          menuManager.popup.scrollDown();
	          return;
	        }if (keyCode == -3)
	        {
	          menuManager.popup.selectLeft();
	          return;
	        }if (keyCode == -4)
	        {
	          menuManager.popup.selectRight();
	          return;
	        }if (keyCode == -5)
	        {
	          // Button 0 resets everything, rebuilds the main list without item 14 and returns to
	          // it through onCommand; button 1 closes the confirm box and hands keys back to the
	          // options list.
	          switch (menuManager.popup.getButtonId(menuManager.popup.selectedButton)) {
	          case 0:
	            ((GameCanvas2)super.canvas).resetAll();
	            mainItems = null;
	            mainItems = new String[] { "16", "17", "7", "3", "4", "6" };
	            onCommand(-6, GameCanvas2.MENU);
	            break;
	          case 1:
	            menuManager.closePopup();
	            optionsMode = true;
	            resetMode = false;
	            onKey(7, 0L); } 
	        } } 
	    } 
	  }
    
	  /**
	   * Page 1 shows the statistics text beside frame avatarId of cachedImage, with the first
	   * bound pushed by the image height plus half a line height; it does nothing while helpMode
	   * is already set. Page 2 shows the best-hand panel with the second text. Each call that acts
	   * sets one of helpMode and helpOpen and clears the other, and paintArrow reads them.
	   */
	  private void setHelpPage(int page) {
	    if (page == 1) {
	      if (!helpMode) {
	        menuManager.popup.setImage(cachedImage, null, new int[] { 4, 4 }, new int[] { -1, menuManager.popupBounds[0] + 0 + 0 }, GameCanvas2.avatarId);

	        menuManager.popup.setBounds(menuManager.popupBounds[0] + 0 + menuManager.popup.imageSprite.getHeight() + GameCanvas2.fontLineHeight / 2, menuManager.popupBounds[1], menuManager.popupBounds[2], menuManager.popupBounds[3]);

	        menuManager.popup.setText(helpButtons[0]);
	        helpMode = true;
	        helpOpen = false;
	      }
	    }
	    else {
	      int[] loc = { -1, menuManager.popupBounds[0] + 0 + GameCanvas2.fontLineHeight * 3 / 2 };
	      menuManager.popup.setImage(panelImage, null, new int[] { 1, 1 }, new int[] { loc[0], loc[1] }, 0);
	      menuManager.popup.setBounds(menuManager.popupBounds[0], menuManager.popupBounds[1], menuManager.popupBounds[2], menuManager.popupBounds[3]);
	      menuManager.popup.setText(helpButtons[1]);
	      helpMode = false;
	      helpOpen = true;
	    }
	  }

	  public final void onCommand(int command, String element) {
	    // -6 with MENU returns to the main list: it closes every popup, drops the statistics
	    // images only if a statistics page was open, and restores acceptsKeys after resetFlags has
	    // cleared it.
	    if ((command == -6) && (element != null) && (element.equals(GameCanvas2.MENU))) {
	      menuManager.closeAll();
	      super.canvas.popLabel();
	      if ((helpMode) || (helpOpen)) {
	        panelImage = null;
	        cachedImage = null;
	      }
	      resetFlags();
	      acceptsKeys = true;
	      showPopup("menuPopup", mainItems, 32);
	    }
	    // -7 with BACK acts only while a help text is shown; it resets the scroll offset to 0,
	    // puts back the four-topic list and returns pendingState to 0.
	    if ((command == -7) && (element != null) && (element.equals(GameCanvas2.BACK)) && (pendingState == 1)) {
	      menuManager.popup.scrollOffset = 0;
	      menuManager.popup.setText(null);
	      menuManager.popup.setBounds(menuManager.popupBounds[0], menuManager.popupBounds[1], menuManager.popupBounds[2], menuManager.popupBounds[3]);
	      menuManager.popup.setItems(0, new String[] { helpLines[0], helpLines[1], helpLines[2], helpLines[3] });
	      pendingState += -1;
	      super.canvas.popLabel();
	      super.canvas.pushLabel(GameCanvas2.MENU, null);
	    }
	  }

	  public final void paint(javax.microedition.lcdui.Graphics graphics)
	  {
	    paintTiled(graphics, backgroundSprite, getWidth(), getAvailableHeight());
	    // The same lightSprite is drawn near the bottom and at y 4, and each call advances the
	    // shared offsets, so both strips move together.
	    paintScrolling(graphics, lightSprite, getWidth(), getAvailableHeight() - lightSprite.getHeight() - 4);
	    paintScrolling(graphics, lightSprite, getWidth(), 4);
	    menuManager.paint(graphics);
	    if ((helpMode) || (helpOpen))
	      paintArrow(graphics);
	  }

	  private void paintArrow(javax.microedition.lcdui.Graphics graphics)
	  {
	    // Transform 0 draws the arrow as loaded at the right edge for page 1, and transform 2,
	    // Sprite.TRANS_MIRROR, mirrors it to the left edge for page 2.
	    if (helpMode) {
	      graphics.setColor(0);
	      arrowSprite.setTransform(0);
	      // Centres the arrow on the popup: the popup top plus half its height, minus half the
	      // arrow height.
	      arrowSprite.setPosition(getWidth() - arrowSprite.getWidth(), menuManager.popup.position[1] + menuManager.popup.size[1] / 2 - arrowSprite.getHeight() / 2);

	      arrowSprite.paint(graphics);
	    } else {
	      arrowSprite.setTransform(2);
	      arrowSprite.setPosition(0, menuManager.popup.position[1] + menuManager.popup.size[1] / 2 - arrowSprite.getHeight() / 2);

	      arrowSprite.paint(graphics);
	    }
	  }

	  /**
	   * scrollFrame rises by two per call. From the second call after resetScroll, every call
	   * advances each offset by a third of the sprite width and wraps to 0 at screenWidth. paint
	   * calls this twice per frame, so the strips move two steps per frame.
	   */
	  public static final void paintScrolling(javax.microedition.lcdui.Graphics graphics, Sprite sprite, int screenWidth, int y) {
	    if (scrollFrame >= 1) {
	      for (int scrollIdx = 0; scrollIdx < starOffsets.length; scrollIdx++) {
	        // An offset is drawn at or past screenWidth for one call before it wraps: with a
	        // sprite width of 90 and a screen of 240, the offsets run 210, 240, then 0.
	        if (starOffsets[scrollIdx] >= screenWidth)
	        {
	          starOffsets[scrollIdx] = 0;
	        } else {
	          starOffsets[scrollIdx] += sprite.getWidth() / 3;
	        }
	      }
	      scrollFrame = 0;
	    }
	    scrollFrame += 1;

	    for (int scrollIdx = 0; scrollIdx < starOffsets.length; scrollIdx++) {
	      sprite.setPosition(starOffsets[scrollIdx], y);
	      sprite.paint(graphics);
	    }

	    scrollFrame += 1;
	  }

	  public static final void resetScroll(Sprite sprite) {
	    // Zeroing scrollFrame makes the next paintScrolling call draw without moving the copies.
	    scrollFrame = 0;
	    for (int scrollIdx = 0; scrollIdx < starOffsets.length; scrollIdx++)
	      starOffsets[scrollIdx] = (0 - sprite.getWidth() / 3 * 10 * scrollIdx);
	  }

	  public static final void paintTiled(javax.microedition.lcdui.Graphics graphics, Sprite sprite, int width, int height)
	  {
	    // With CANVAS_HEIGHT 320 and a height of 300, offsetY is 10 and row 1 starts at y 140.
	    int offsetY = (BaseCanvas.CANVAS_HEIGHT - height) / 2;
	    // Columns run up to width / sprite width inclusive, so one extra tile covers any
	    // remainder.
	    for (int col = 0; col <= width / sprite.getWidth(); col++) {
	      for (int row = 0; row < 2; row++) {
	        sprite.setPosition(sprite.getWidth() * col, row * (height / 2 - offsetY));
	        sprite.setFrame(row);
	        sprite.paint(graphics);
	      }
	    }
	  }

	  public static final void fillBands(javax.microedition.lcdui.Graphics graphics, int startColor, int colorStep, int[] region, int colorCount) {
	    // Each band is height / colorCount plus the remainder tall but starts only height /
	    // colorCount below the previous one, so the last band reaches the bottom: a height of 10
	    // in 3 colours gives 4-tall bands at y 0, 3 and 6. colorCount must not be zero, and region
	    // needs four entries.
	    int bandHeight = region[3] / colorCount + region[3] % colorCount;
	    int x = region[0];
	    int y = region[1];
	    int w = region[2];
	    for (int ci = 0; ci < colorCount; ci++) {
	      graphics.setColor(startColor);
	      graphics.fillRect(x, y, w, bandHeight);
	      startColor += colorStep;
	      y += (region[3] / colorCount);
	    }
	  }

	  public final void onExit() {
	    backgroundSprite = null;
	    lightSprite = null;
	    arrowSprite = null;
	    panelImage = null;
	    cachedImage = null;
	    mainItems = null;
	    optionItems = null;
	    helpButtons = null;
	    // Closes the popups the shared MenuManager still holds; the static labels and scroll
	    // offsets stay for the next entry.
	    menuManager.closeAll();
	    System.gc();
	  }

	  public final int getValue()
	  {
	    return progress;
	  }
	}
