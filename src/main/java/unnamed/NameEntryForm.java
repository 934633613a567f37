/*
 * Shows a one-field form for the player name over the game canvas and handles its two commands.
 * Cancel returns to the canvas, opening the main menu if it is absent. OK accepts a nonempty
 * trimmed name of printable ASCII, stores it on the canvas and opens avatar selection. The static
 * firstAttempt flag, shared by all instances, decides whether the hint is shown and whether an
 * invalid entry still gets the error text.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class NameEntryForm implements CommandListener {

    public Form form;
    public TextField nameField;
    public Command backCommand;
    public Command okCommand;
    public MIDlet midlet;
    public BaseCanvas owner;
    private Scene returnScreen;

    // Shared flag for first attempt state - persists across form instances
    public static boolean firstAttempt = true;

    // Localizable string fields
    public static String formTitle;
    public static String fieldLabel;
    public static String backLabel;
    public static String okLabel;
    public static String hintText;
    public static String errorText;


    public NameEntryForm(BaseCanvas screen, MIDlet midlet, Scene returnScreen) {
        this.owner = screen;
        this.returnScreen = returnScreen;
        this.form = new Form(formTitle);

        // Input is limited to 6 characters of any kind; the printable check happens only on OK.
        this.nameField = new TextField(fieldLabel, null, 6, TextField.ANY);
        this.backCommand = new Command(backLabel, Command.CANCEL, 0);
        this.okCommand = new Command(okLabel, Command.OK, 0);

        this.form.append(nameField);
        // Forms built after a first success or a first rejection show the hint rather than
        // starting bare.
        if (!firstAttempt) {
            this.form.append(hintText);
        }
        this.form.addCommand(backCommand);
        this.form.addCommand(okCommand);
        this.form.setCommandListener(this);
        this.midlet = midlet;
        Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(this.form);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.CANCEL) {
            // Cancel returns to the canvas, opening the main menu when none is left.
            if (this.owner.findByName("MainMenu") == null) {
                MessageSender.openScreen(TextRecord.of("MainMenu"), null, this.owner);
            }
            Display.getDisplay(midlet).setCurrent(this.owner);
        } else if (c.getCommandType() == Command.OK) {
            String name = this.nameField.getString().trim();
            boolean valid = true;

            // Allow printable ASCII only (space to tilde)
            for (int i = 0; i < name.length(); i++) {
                char ch = name.charAt(i);
                if (ch < 0x20 || ch > 0x7E) {
                    valid = false;
                    break;
                }
            }

            // A name made only of spaces trims to empty and is rejected here.
            if (name.length() == 0) {
                valid = false;
            }

            if (valid) {
                ((GameCanvas2)this.owner).setPlayerName(this.nameField.getString().trim());
                ((GameCanvas2)this.owner).setNameConfirmed(false);
                MessageSender.openScreen(TextRecord.of("Select Avatar"), null, this.owner);
                // The scene that launched the form is reset by name after the avatar screen is
                // opened, and then the canvas is shown again.
                this.owner.resetByName(returnScreen.name);
                Display.getDisplay(midlet).setCurrent(this.owner);
                // Mark that user has successfully entered a name at least once
                firstAttempt = false;
            } else {
                // Show the error message only once
                if (firstAttempt) {
                    // The flag is static and is also cleared on success, so the error line is
                    // appended at most once across all forms; later invalid entries leave the form
                    // unchanged.
                    firstAttempt = false; // Mark as no longer first attempt
                    this.form.append(errorText);
                }
            }
        }
    }
}
