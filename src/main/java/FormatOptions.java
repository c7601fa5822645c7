/*
 * Shows a small dialog that chooses whether summary records use expanded or abbreviated field
 * labels. pop copies the current choice from the GUI into the two grouped radio buttons and shows
 * the dialog. Ok, or Enter, hides it and passes the abbreviated button's state to the GUI's
 * setAbbrev. Cancel, or Ctrl-C, only hides it, so the GUI keeps its previous setting.
 */
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

class FormatOptions extends JDialog {
    JRadioButton abbrev_btn;
    JRadioButton expanded_btn;

    GUI gui;

    public FormatOptions (GUI gui) {
	super (gui, "Record Format Options");
	this.gui = gui;
	setFont (gui.default_font);

	JPanel main_panel = new JPanel();
	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	main_panel.setLayout (gbl);

	JLabel label_label = new JLabel
	    ("Retrieve summary records using:");
	label_label.setFont (gui.default_font);
	// The label gets vertical weight and a south-west anchor, so it sits at the bottom of its
	// share of the extra height, just above the buttons.
	gbc.weighty = 1;
	gbc.insets = new Insets (15,10,5,10);
	gbc.anchor = gbc.SOUTHWEST;
	gbc.weightx = 1;
	gbc.gridwidth = gbc.REMAINDER;
	gbl.setConstraints (label_label, gbc);
	main_panel.add (label_label);

	expanded_btn = new JRadioButton ("Expanded field labels");
	expanded_btn.setFont (gui.default_font);
	abbrev_btn = new JRadioButton ("Abbreviated field labels");
	abbrev_btn.setFont (gui.default_font);
	// The ButtonGroup keeps the two choices mutually exclusive, so selecting one clears the other.
	ButtonGroup label_group = new ButtonGroup();
	label_group.add (expanded_btn);
	label_group.add (abbrev_btn);
	gbc.insets = new Insets (5,10,5,10);
	gbc.anchor = gbc.NORTHWEST;
	// With gridwidth 1 for the first button and REMAINDER for the second, both buttons share one
	// row.
	gbc.gridwidth = 1;
	gbl.setConstraints (expanded_btn, gbc);
	main_panel.add (expanded_btn);
	gbc.gridwidth = gbc.REMAINDER;
	gbl.setConstraints (abbrev_btn, gbc);
	main_panel.add (abbrev_btn);

	JSeparator sep = new JSeparator ();
	// The separator is stretched horizontally and takes half the label's vertical weight.
	gbc.fill = gbc.HORIZONTAL;
	gbc.anchor = gbc.SOUTH;
	gbc.weighty = 0.5;
	gbl.setConstraints (sep, gbc);
	main_panel.add (sep);

	JButton ok_btn = new JButton ("Ok");
	ok_btn.setFont (gui.default_font);
	ActionListener ok_action = new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    FormatOptions.this.setVisible (false);
		    // The GUI reads the abbreviated button only; the expanded button matters only through
		    // the group.
		    FormatOptions.this.gui.setAbbrev
			(abbrev_btn.isSelected());
		}
	    };
	ok_btn.addActionListener (ok_action);

	JButton cancel_btn = new JButton ("Cancel");
	cancel_btn.setFont (gui.default_font);
	ActionListener cancel_action = new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    FormatOptions.this.setVisible (false);
		}
	    };

	cancel_btn.addActionListener (cancel_action);

	KeyStroke ks = KeyStroke.getKeyStroke (KeyEvent.VK_C, KeyEvent.CTRL_MASK);
	getRootPane().registerKeyboardAction (cancel_action, "",
					      ks, JComponent.WHEN_IN_FOCUSED_WINDOW);

	// Enter is bound at window level, so it fires Ok even while the Cancel button has focus.
	ks = KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0);
	getRootPane().registerKeyboardAction (ok_action, "",
					      ks, JComponent.WHEN_IN_FOCUSED_WINDOW);

	JPanel btn_panel = new JPanel();
	btn_panel.add (ok_btn);
	btn_panel.add (cancel_btn);

	getContentPane().add ("Center", main_panel);
	getContentPane().add ("South", btn_panel);

	setLocationRelativeTo (gui);
	// The dialog size tracks the parent; for example, a 1000x800 GUI gives a 600x280 dialog.
	setSize ((int)(gui.getWidth()*0.6), (int)(gui.getHeight()*0.35));
    }

    public Insets getInsets() {
	return (new Insets (5,5,5,5));
    }


    public void pop() {
	expanded_btn.setSelected (!gui.isAbbrev());
	abbrev_btn.setSelected (gui.isAbbrev());
	this.show();
    }
}
