/**
 * The Help tab: read-only text on the keyboard shortcuts and the unit abbreviations, shown in
 * the same read-only text panel as the errors.
 */
public class MyHelpPane extends MyErrorPanel {

    /**
     * Fixed text of the Help tab, built once when the class loads with the version from
     * MyConstants; the constructor appends the unit abbreviation table to a copy of it for each
     * instance.
     */
    static String helpText = "Battle Calculator " + MyConstants.versionNumber + "\n\n"
        + "Paste the attacking units under \"Attack Force\" and the defending units under \"Defensive Force\"\n"
        + "(from your Units page or a (pre) battle report), choose the aliases and press Calculate.\n\n"
        + "Tabs\n"
        + "  Ctrl+T, Ctrl+N   insert a new calculator to the right of the current tab\n"
        + "  Ctrl+I           insert a new calculator to the left of the current tab\n"
        + "  Ctrl+Q           close the current calculator\n"
        + "  Ctrl+W           close the current wave tab\n"
        + "  Ctrl+1, Ctrl+2   select the tab to the left or to the right\n"
        + "  Ctrl+3, Ctrl+4   go back and forward through the calculators used\n"
        + "  Ctrl+S           save the alias of the Units tab\n"
        + "  Right-click on the tab strip for more tabs and for the tutorial.\n\n"
        + "Calculator input\n"
        + "  F1  Calculate      F2  Wave      F3  Zero Fleet\n"
        + "  F4, Ctrl+Enter     select the attacking units      F5, Ctrl+'  select the defending units\n"
        + "  F6  low level      F7  auto repair attacker      F8  auto repair defender\n"
        + "  F9  apply defenses to attacker\n"
        + "  F10, F11, F12      raise the tactical commander, defense commander, command centers\n"
        + "                     (with Alt: lower them)\n"
        + "  Alt+1 ... Alt+8    drop fighters, bombers, heavy bombers, cruisers, heavy cruisers,\n"
        + "                     battleships, dreadnoughts, leviathans against the defender\n"
        + "  Ctrl+Z, Ctrl+Y     undo, redo\n"
        + "  Right-click        paste, the calculations and the drop menus of every unit\n"
        + "  custom.drop:ALIAS:unit:targets, share.drop:ALIAS:unit:targets and\n"
        + "  multi.drop:alias:unit:quantity lines compute drops when you calculate.\n\n"
        + "Unit abbreviations\n";

    public MyHelpPane() {
        String text = helpText;
        // Each unit takes a left-aligned abbreviation padded to 4 and a name padded to 20, and a
        // newline follows every third unit (i % 3 == 2), so units 0, 1 and 2 share the first row
        // and unit 3 starts the second; unitAbbreviations must be at least as long as unitNames.
        for (int i = 0; i < MyConstants.unitNames.length; i++) {
            text += String.format("  %-4s %-20s%s", MyConstants.unitAbbreviations[i], MyConstants.unitNames[i], (i % 3 == 2) ? "\n" : "");
        }
        // setText replaces the whole content, and since MyErrorPanel made the area non-editable,
        // the user cannot change the help.
        jTextAreaUndoable.setText(text);
        // Puts the caret at the start so the view opens at the top of the text.
        jTextAreaUndoable.setCaretPosition(0);
    }
}
