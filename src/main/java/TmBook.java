/*
 * A named group of TmProject entries. toString returns the name, so a book appears by name in
 * Swing lists and combo boxes.
 */
import java.util.ArrayList;

public class TmBook {
	
	String name;
	ArrayList<TmProject> projects = new ArrayList<TmProject>();
	
	public TmBook(){
		
	}
	public TmBook(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the list object itself, so changes made by callers change this book.
	 */
	public ArrayList<TmProject> getProjects() {
		return projects;
	}
	public void setProjects(ArrayList<TmProject> projects) {
		this.projects = projects;
	}
	public void addProject(TmProject tmProject) {
		projects.add(tmProject);
		
	}
	public String toString(){
		return this.name;
	}
	
}
