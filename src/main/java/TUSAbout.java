/*
 * Builds a modal About dialog centred on the given frame. It reads the light device's serial
 * number from SignalLightsInf and shows "None" when the serial is 4 or less. Otherwise it shows
 * the serial prefixed with a label from getVersion, which checks the serial against the
 * comma-separated list isV1. The Ok button only hides the dialog, so the same instance can be
 * shown again.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TUSAbout extends JDialog {

	private static final long serialVersionUID = 5331625725072950722L;
	/**
	 * Serial numbers listed here, comma separated, are labelled V1.
	 */
	private String isV1 = "109627,109616,109611,109625,113871,113872,113959,113958,113960,113961,113962,113956,113865,"+
							"113957,113868,113870,113867,113963,113954,113966,113955,113866,113964,113869";

	public TUSAbout(JFrame frame, SignalLightsInf sli){
		super(frame, "About Podium Beacon", true);
		String is_txt = "";
		int i_ht = 150;
		int i_w = 250;
		
		Box mainBoxInner = Box.createVerticalBox();
		mainBoxInner.add(Box.createGlue());
		mainBoxInner.add(new JLabel("                              Podium Beacon") );
		mainBoxInner.add(new JLabel("                   @2012-2013 Podium Beacon") );
		mainBoxInner.add(new JLabel("                                Version 1.2") );
		int ii_serial = sli.getSerial();
		String is_SN = String.valueOf(ii_serial);
		
		if( 4 >= ii_serial ){	// Lights are not attached yet!
			is_SN = "None  ";
		}else{
			is_txt = this.getVersion( is_SN );
			is_SN = is_txt + is_SN;
		}
		
		mainBoxInner.add(new JLabel("               Device Serial Number: " + is_SN ) );
		
		mainBoxInner.add(new JLabel("                       podiumbeacon.example") );
		mainBoxInner.add(Box.createGlue());

		this.getContentPane().add(mainBoxInner, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		JButton okButton = new JButton("Ok");
		buttonPane.add(okButton);
		this.getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hiding a modal dialog returns control to the code that showed it.
				TUSAbout.this.setVisible(false);
			}
		});
		this.setSize(i_w, i_ht);
		this.setLocationRelativeTo(frame);
		
	}

	/**
	 * Wrapping both the list and the serial in commas makes only whole entries match. "10962" does
	 * not match inside "109627", because ",10962," is not in the wrapped list.
	 */
	private String getVersion(String is_sn) {
		String is_ret = "";
		if( ("," + isV1 + ",").indexOf("," + is_sn + ",") > -1 ){	// Is in list so prepend the version
			is_ret = "V1-";
		}else{
			is_ret = "V?-";
		}
		return is_ret;
	}
}
