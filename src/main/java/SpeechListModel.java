import java.util.ArrayList;

import javax.swing.AbstractListModel;

/***
 * A <code>SpeechListModel</code> is a list model holding loaded <code>TmProject</code> items.
 */
public class SpeechListModel extends AbstractListModel
{
	private static final long serialVersionUID = 924685388095750831L;
	ArrayList<TmProject> speeches;
	
	public SpeechListModel()
	{
		speeches = new ArrayList<TmProject>();
	}
	
	/***
	 * Return total number of speeches in the list.
	 * 
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize()
	{
		return speeches.size();
	}
	
	/***
	 * Get speech at specified index.
	 * 
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index)
	{
		return speeches.get(index);
	}
	
	/***
	 * Add the specified <code>TmProject</code> as an element to this <code>SpeechListModel</code>.
	 * 
	 * @param speech <code>TmProject</code> to add to <code>SpeechListModel</code>
	 */
	public void addSpeech(TmProject speech)
	{
		speeches.add(speech);
	}	
}
