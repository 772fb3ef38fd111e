import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * A speech of a book: its name, its number in the book and its timed segments in order. toString
 * returns the name so the speech list and the table show it.
 */
public class TmProject implements Serializable {

	/**
	 * Speech files hold Java-serialized objects, so changing this makes speeches written before
	 * unreadable by ObjectInputStream.
	 */
	private static final long serialVersionUID = 2873904216571823310L;

	String name;
	String number;
	ArrayList<TimedSegment> segments = new ArrayList<TimedSegment>();

	public TmProject() {
	}

	public TmProject(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Returns the list itself, not a copy, so adding to it changes this speech.
	 */
	public ArrayList<TimedSegment> getSegments() {
		return segments;
	}

	public void setSegments(ArrayList<TimedSegment> segments) {
		this.segments = segments;
	}

	public void addSegment(TimedSegment segment) {
		segments.add(segment);
	}

	/**
	 * Two speeches are equal when their name and number are, so the speech list finds a speech read
	 * back from a speech file or kept across a refill of the list.
	 */
	public boolean equals(Object o) {
		return o instanceof TmProject && Objects.equals(name, ((TmProject) o).name) && Objects.equals(number, ((TmProject) o).number);
	}

	/**
	 * Uses the same two fields as equals, so equal speeches hash alike; a null name or number is
	 * allowed.
	 */
	public int hashCode() {
		return Objects.hash(name, number);
	}

	public String toString() {
		return this.name;
	}
}
