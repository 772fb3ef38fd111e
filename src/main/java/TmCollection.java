/*
 * JAXB root element that holds TmBook entries for marshalling.
 */
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class TmCollection {
	ArrayList<TmBook> books = new ArrayList<TmBook>();

	public ArrayList<TmBook> getBooks() {
		return books;
	}

	public void setBooks(ArrayList<TmBook> books) {
		this.books = books;
	}
	
	public void addBook(TmBook tb_book){
		this.books.add(tb_book);
	}
}
