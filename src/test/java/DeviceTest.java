/*
 * Checks that the main window's status label and picture, and the About dialog's serial line,
 * follow the device as it is plugged in and out. Plugging in writes a serial into the file named
 * by the SIGNAL_LIGHTS_DEVICE environment variable, and the @After method deletes that file, so
 * each test starts unplugged. status polls the frame for a label with the awaited text, and
 * picture reads the file name of the first label that shows an ImageIcon.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs 12 and 13 with the device's stand-in driver (stubs/signalLightsInf.c): the device is
 * plugged in while the file named by SIGNAL_LIGHTS_DEVICE exists.
 */
public class DeviceTest extends AppFixture {

	/**
	 * With the variable unset, getenv gives null and new File(null) throws, so the class fails to
	 * load.
	 */
	static final File DEVICE = new File(System.getenv("SIGNAL_LIGHTS_DEVICE"));

	static void plugIn(String serial) throws Exception {
		Files.write(DEVICE.toPath(), serial.getBytes());
	}

	@After
	public void unplug() {
		DEVICE.delete();
	}

	/** Waits for the status label beside the watch to read the given text. */
	static JLabel status(String text) throws Exception {
		// Forty tries 100 ms apart: a label that never shows up fails the test after about four
		// seconds.
		for (int i = 0; i < 40; i++) {
			JLabel label = find(frame, JLabel.class, l -> text.equals(l.getText()));
			if (label != null)
				return label;
			Thread.sleep(100);
		}
		throw new AssertionError("no label " + text);
	}

	static String picture() {
		return imageName(find(frame, JLabel.class, l -> l.getIcon() instanceof ImageIcon));
	}

	@Test
	public void statusFollowsTheDeviceAsItComesAndGoes() throws Exception {
		restart();
		assertEquals("TUSTrans.png", picture());
		plugIn("109627");
		status("Connected");
		assertEquals("TUS.png", picture());
		unplug();
		status("Disconnected");
		assertEquals("TUSNot.png", picture());
		plugIn("109627");
		// The device stays plugged in across the restart, so the new window must find it when it
		// starts rather than by noticing a change.
		restart();
		status("Connected");
		assertEquals("TUS.png", picture());
	}

	static String serialShownByAbout() throws Exception {
		JDialog about = open("About...", "About");
		JLabel serial = find(about, JLabel.class, l -> l.getText().contains("Device Serial Number"));
		click(button(about, "Ok"));
		return serial.getText().trim();
	}

	@Test
	public void aboutShowsTheSerialWithItsVersion() throws Exception {
		assertEquals("Device Serial Number: None", serialShownByAbout());
		plugIn("109627");
		assertEquals("Device Serial Number: V1-109627", serialShownByAbout());
		plugIn("123456");
		assertTrue(serialShownByAbout().endsWith("V?-123456"));
	}
}
