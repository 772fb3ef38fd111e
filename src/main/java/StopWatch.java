/*
 * Shows a speech timer as a label reading minutes:seconds and drives signal lights and matching
 * icons from blue through green and amber to red as the thresholds of a TimedSegment pass, with an
 * optional bell and a change of the member table's selection colour at the minimum and maximum
 * times. start() copies the thresholds, resets the display, sets blue, records the start time and
 * starts a one-second Swing timer. actionPerformed() then recomputes the elapsed time on each
 * tick, and stop() clears the display. The on flags record what was sent to the lights, so stop()
 * turns off only those and usbConnect() can send them again. Connect and disconnect events are
 * passed on by name to a callback object through reflection.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Date;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

import org.apache.commons.lang.StringUtils;

public class StopWatch extends JLabel implements ActionListener {

	private static final long serialVersionUID = 3414907626762634404L;

	/**
	 * Whole seconds since startTime. Each tick recomputes it from the clock rather than adding
	 * one, so a late tick cannot make the display drift.
	 */
	private int				elapsedTime	  	 	= 0;
    /**
     * Calls actionPerformed every 1000 ms on the Swing event thread. It runs only between start()
     * and stop().
     */
    private Timer 			timer     	  	 	= new Timer(1000, this);
    private TimedSegment	segment;
    private SignalLightsInf lights;
    /**
     * Clock time in milliseconds when start() ran. Zero until then.
     */
    private long			startTime	  		= 0;

    private boolean 		ibRunning, ibUseSound;
    
    private ImageIcon		noLightImage, blueLightImage, greenLightImage, 
    						amberLightImage, redLightImage;

    private MemberSpeechTablePanel speechTable;
    
    /**
     * Thresholds in seconds. A light threshold of -1 or less disables that light. The row times
     * have no such check and are widened in start().
     */
    private int	greenLightTime, amberLightTime, redLightTime, greenRowTime, redRowTime;
    private String isSpeechName = "";

    /**
     * Mirror what has been sent to the lights. They also stop each colour from firing more than
     * once per run.
     */
    private boolean	blueOn = false, redOn = false, amberOn = false, greenOn = false;
    /**
     * Make each selection colour apply once per run. Only stop() clears them.
     */
    private boolean setRowGreen = false, setRowRed = false;
    private boolean	ibAutoReset = false;
    
    /**
     * Table row selected when start() ran. It is -1 before the first start and after stop().
     */
    private int ii_row = -1;
    private Clip clip;

    private AudioInputStream   audioIn;
	/**
	 * Receives callBack invocations. Set through setCallbackObject.
	 */
	private Object callbackObj 	= null;

    public SignalLightsInf getLights() {
		return lights;
	}

	/**
	 * The lights are sent again only while running, because stop() clears every flag and leaves
	 * nothing to replay.
	 */
	public void usbConnect(){
		
		callBack("usbConnect");

		// Turn on any lights that were on, but did not get to the device.
		if( isRunning() ){
			if( blueOn ){	// Turn the light back on
				lights.turnBlueOn();
			}
			if( greenOn ){	// Turn the light back on
				lights.turnGreenOn();
			}
			if( amberOn ){	// Turn the light back on
				lights.turnAmberOn();
			}
			if( redOn ){	// Turn the light back on
				lights.turnRedOn();
			}
		}
	}
	
	public void usbDisconnect() {
		callBack("usbDisconnect");
	}
	
	/**
	 * Returns whether the stopwatch is running.
	 * @return ibRunning
	 */

	public boolean isRunning(){
		return ibRunning;
	}
	
	public int getRow(){
		return ii_row;
	}
    
    /**
     * Images and the bell sound load from the classpath.
     */
    public StopWatch(MemberSpeechTablePanel speechTable) {
    	lights = new SignalLightsInf();
    	
    	this.speechTable = speechTable;
        setText("0:00");
        setFont(new Font("SansSerif", Font.BOLD, 24));

        turnLightsOff();
        setBackground(Color.white);

        ClassLoader cl = this.getClass().getClassLoader();
        URL url = cl.getResource("images/noLight.gif");
        
        noLightImage = new ImageIcon(url);
        
        url = cl.getResource("images/blueLight.gif");
        blueLightImage = new ImageIcon(url);
        
        url = cl.getResource("images/greenLight.gif");
        greenLightImage = new ImageIcon(url);
        
        url = cl.getResource("images/amberLight.gif");
        amberLightImage = new ImageIcon(url);
        
        url = cl.getResource("images/redLight.gif");
        redLightImage = new ImageIcon(url);
        
        URL bell = cl.getResource("sounds/small-bell-ring.wav");
        // Audio failures are printed rather than thrown, so construction still finishes. Every
        // later use of the clip first checks it for null.
        try {
			  audioIn = AudioSystem.getAudioInputStream(bell);
		      clip = AudioSystem.getClip();
		      clip.open(audioIn);
		      
		} catch (Exception e) {
			System.out.println("Exception: " + e);
			e.printStackTrace();
		}
        
        setIcon(noLightImage);
        
        setForeground(Color.black);
        setOpaque(true);
        this.setVerticalTextPosition(JLabel.CENTER);
        this.setHorizontalTextPosition(JLabel.CENTER);

        // The same 200x300 is set as size, preferred, minimum and maximum, so a layout cannot
        // stretch or shrink the label.
        setSize(200, 300);
        setPreferredSize(new Dimension(200, 300));
        setMinimumSize (new Dimension(200, 300));
        setMaximumSize (new Dimension(200, 300));
        
        // The lights get this watch as their callback object.
        lights.setCallbackObject(this);

    }
    
    public void setCallbackObject(Object obj) {
		callbackObj = obj;
	}
	
    /**
     * getMethod finds only a public method that takes no arguments. The callback object therefore
     * needs no interface, just methods with matching names. A missing method is reported on the
     * console and ignored.
     */
    private void callBack(String name) {
		try {
			  Method method = callbackObj.getClass().getMethod(name);
			  try {
				  method.invoke(callbackObj);
			  } catch (IllegalAccessException e) {
					e.printStackTrace();
			  } catch (IllegalArgumentException e) {
					e.printStackTrace();
			  } catch (InvocationTargetException e) {
					e.printStackTrace();
			  }
		} catch (NoSuchMethodException e) {
			System.out.println("No " + name + " method found.");
		}
		
	}

	/**
     * Handles timer events. (Keeps the watch updated.)
     */
    public void actionPerformed(ActionEvent e) {
        Date now = new Date();
        // The cast applies to the millisecond difference before the division. For example, 125400
        // ms gives 125 s, and the next lines turn that into 2 minutes and 5 seconds, "2:05".
        // Minutes wrap each hour, so 3725 s also shows "2:05".
        elapsedTime = (int)(now.getTime() - startTime)/1000;
        int  min  = (elapsedTime%3600)/60;
        int  sec  = elapsedTime%60;
        setText(min + ":" + StringUtils.leftPad("" + sec, 2, "0"));

 	   	// Each colour fires once per run, guarded by its on flag. A threshold of -1 or less
 	   	// disables that colour, and the colour before it then lasts until the next one.
 	   	if(elapsedTime >= greenLightTime && (elapsedTime < amberLightTime || amberLightTime <= -1) && !greenOn && greenLightTime > -1) {

			if( blueOn ){	//Turn the blue light off
				lights.turnBlueOff();
				blueOn = false;
			}

 	   		setIcon(greenLightImage);
 	   		lights.turnGreenOn();
 	   		greenOn = true;
 	   		if(ibUseSound && clip != null) {
 	   			clip.setMicrosecondPosition(0);
 	   			clip.start();
 	   		}
	   	}
		else if(elapsedTime >= amberLightTime && (elapsedTime < redLightTime || redLightTime <= -1) && !amberOn && amberLightTime > -1) {

			if( greenOn ){	//Turn the green light off
				lights.turnGreenOff();
				greenOn = false;
			}
			setIcon(amberLightImage);
			lights.turnAmberOn();
			amberOn = true;
	   		if(ibUseSound && clip != null) {
	   			clip.setMicrosecondPosition(0);
	   			// loop(1) plays the clip one extra time after the first. Green therefore rings
	   			// once, amber twice and red three times, and the rewind above restarts a clip left
	   			// at its end.
	   			clip.loop(1);
	   		}
		}
		else if(elapsedTime >= redLightTime && !redOn && redLightTime > -1) {

			if( amberOn ){	//Turn the amber light off
				lights.turnAmberOff();
				amberOn = false;
			}
			if( greenOn ){	//Turn the green light off when amber is disabled
				lights.turnGreenOff();
				greenOn = false;
			}

			setIcon(redLightImage);
			lights.turnRedOn();
			redOn = true;
	   		if(ibUseSound && clip != null) {
	   			clip.setMicrosecondPosition(0);
	   			clip.loop(2);
	   		}
		}
 	   	
 	   	// Because of the else-if, red is only checked once green has been applied, which puts the
 	   	// red colour at least one tick after the green.
 	   	if(elapsedTime >= greenRowTime && !setRowGreen){
			speechTable.getMemberTable().setSelectionBackground(Color.green);			
			setRowGreen = true;
		} else if(elapsedTime >= redRowTime && !setRowRed) {
			speechTable.getMemberTable().setSelectionBackground(Color.red);			
			setRowRed = true;
		}
	 }

    // Runs the stopwatch.
    public void start(TimedSegment seg, boolean blueOnStart, boolean ibUseSound) {
        segment = seg;
        this.ibUseSound = ibUseSound;
        // Only the rows of column 1 decide the name: a TmProject gives its name, a String gives
        // the trimmed text, and anything else leaves the name empty.
        ii_row = speechTable.getMemberTable().getSelectedRow();

        // Whether the extra time is applied to the scoring grid row thresholds.
        boolean ibApplyToRow = true;
        
        //Set the light and row thresholds
        greenLightTime = segment.getGreenLightSeconds();
        amberLightTime = segment.getAmberLightSeconds();
        redLightTime = segment.getRedLightSeconds();
        greenRowTime = segment.getMinSeconds();
        redRowTime = segment.getMaxSeconds();

        Object o = null;

        int selectedRow = speechTable.getMemberTable().getSelectedRow();

        o = speechTable.getMemberTable().getModel().getValueAt(selectedRow, 1);
        isSpeechName = "";
        if (o instanceof TmProject){
            isSpeechName = ((TmProject)o).getName();
        }else{
        	if (o instanceof String){
	            isSpeechName = (String)o;
	            isSpeechName = isSpeechName.trim();
	        }
        }
        
        int ii_extraTime = 30;
        if( isSpeechName.equals("Table Topics") ){
			 ii_extraTime = 0;
		 }
		 
		// Only the row thresholds are widened; the light thresholds stay as the segment gives
		// them. For example, a minimum of 300 and a maximum of 420 become 270 and 450, or 300 and
		// 450 for "Table Topics".
		if( ibApplyToRow ){
			greenRowTime -= ii_extraTime;
	        redRowTime += 30;
		}
		
		// The display is cleared before the timer starts, so a value from the previous run is not
		// left showing.
		reset();
        // Paint text white.
        setForeground(Color.white);

        // Now for red
		speechTable.getMemberTable().setSelectionBackground(Color.red);

        //Turn the Light Blue On
		setIcon(blueLightImage);

        turnLightsOff();
        if( blueOnStart ){
        	lights.turnBlueOn();
        	blueOn = true;
        }
        
        ibRunning = true;
        // The start time is taken just before the timer starts, so the first tick, about a second
        // later, shows 0:01.
        startTime = new Date().getTime();
        timer.start();

    }

    // Stops the stopwatch.
    public void stop() {
    	// The row marker is cleared first, so getRow() reports -1 from here on.
    	ii_row = -1;
        timer.stop();

		if( blueOn ){	//Turn the blue light off
			lights.turnBlueOff();
			blueOn = false;
		}
		if( greenOn ){	//Turn the green light off
			lights.turnGreenOff();
			greenOn = false;
		}
		if( amberOn ){	//Turn the amber light off
			lights.turnAmberOff();
			amberOn = false;
		}
		if( redOn ){	//Turn the red light off
			lights.turnRedOff();
			redOn = false;
		}

        //Turn the No Light On
        setIcon(noLightImage);

        // Paint text black.
        setForeground(Color.black);
        
        setText("0:00");
        setBackground(Color.white);
        setRowGreen = false;
        setRowRed = false;
        ibRunning = false;
        
        // A speech whose name begins with "ar-" in any letter case sets the flag that
        // getAutoReset() reports after the stop.
        if( this.isSpeechName.regionMatches(true, 0, "ar-", 0, 3) ){
        	ibAutoReset  = true;
        }else{
        	ibAutoReset  = false;
        }
        
    }
    
    public boolean getAutoReset(){
    	return ibAutoReset;
    }

    public void turnLightsOff() {
    	lights.turnAllOff();
    }

    /**
     * Clears only the text, background and elapsed count. The lights, on flags and row flags are
     * left as they are.
     */
    public void reset() {
        setText("0:00");
        setBackground(Color.white);
        elapsedTime = 0;
    }

	public int getElapsedTime() {
		return elapsedTime;
	}
    
    
}
