package RalbeNor;

import javax.swing.JTextField;

/**
 * A JTextField that stores an integer index.
 */
class IndexedTextField extends JTextField
{
	/**
	 * Public and mutable; only the constructor in this class sets it.
	 */
	public int index;

	public IndexedTextField(int index)
	{
		super();
		this.index = index;
	}
}
