import java.awt.Dimension;

import javax.swing.JLabel;

/***
 * This is a basic <code>JLabel</code> that is used to display the current file in the status bar.
 */
public class StatusBar extends JLabel
{
	private static final long serialVersionUID = 6580338565562445508L;
	public StatusBar()
	{
		super();
		// Fixed preferred size of 100 by 16.
		super.setPreferredSize(new Dimension(100, 16));
		setMessage("Loading...");
	}

	//shows current info in the status bar
	public void setMessage(String message)
	{
		setText("Current file: " + message);
	}
}
