package components;

import javax.swing.JButton;

/** Plain button type that UtilityClass.applyStyledButtonProperties styles. */
public class Button extends JButton {

	private static final long serialVersionUID = 1L;

	public Button(String text) {
		super(text);
	}
}
