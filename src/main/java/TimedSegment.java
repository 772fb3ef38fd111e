import java.io.Serializable;

/**
 * Seconds thresholds for one timed segment. The min and max times drive the table-row colours, and
 * the three light times drive the beacon lights.
 */
public class TimedSegment implements Serializable {

	private static final long serialVersionUID = 4128622935843592724L;
	/**
	 * StopWatch widens this window: it subtracts 30 s from min (except for Table Topics) and adds
	 * 30 s to max.
	 */
	int minSeconds;	//Minimum time; basis for turning the table row green
	int maxSeconds;	//Maximum time; basis for turning the table row red
	
	/**
	 * A value of -1 or less stops StopWatch from ever showing this colour.
	 */
	int greenLightSeconds;	//Lights won't turn green until this time is reached
	int amberLightSeconds;	//Lights won't turn amber until this time is reached
	int redLightSeconds;	//Lights won't turn red until this time is reached
    
	String type;

	public TimedSegment (){
	}
	
	public TimedSegment (int minSeconds, int maxSeconds, int greenLightSeconds, int amberLightSeconds, int redLightSeconds) {
		super();
		this.minSeconds = minSeconds;
		this.maxSeconds = maxSeconds;
		this.greenLightSeconds = greenLightSeconds;
		this.amberLightSeconds = amberLightSeconds;
		this.redLightSeconds = redLightSeconds;
	}
	

	public int getMinSeconds() {
		return minSeconds;
	}

	public void setMinSeconds(int minSeconds) {
		this.minSeconds = minSeconds;
	}

	public int getMaxSeconds() {
		return maxSeconds;
	}

	public void setMaxSeconds(int maxSeconds) {
		this.maxSeconds = maxSeconds;
	}

	public int getGreenLightSeconds() {
		return greenLightSeconds;
	}

	public void setGreenLightSeconds(int greenLightSeconds) {
		this.greenLightSeconds = greenLightSeconds;
	}

	public int getAmberLightSeconds() {
		return amberLightSeconds;
	}

	public void setAmberLightSeconds(int amberLightSeconds) {
		this.amberLightSeconds = amberLightSeconds;
	}

	public int getRedLightSeconds() {
		return redLightSeconds;
	}

	public void setRedLightSeconds(int redLightSeconds) {
		this.redLightSeconds = redLightSeconds;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	
}
