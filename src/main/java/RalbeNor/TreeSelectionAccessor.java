/*
 * Subclasses Swing's DefaultTreeSelectionModel to expose its protected listSelectionModel field
 * through a public getter.
 */
package RalbeNor;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;

class TreeSelectionAccessor
	extends DefaultTreeSelectionModel
{

	public TreeSelectionAccessor()
	{
	}

	public ListSelectionModel getListSelectionModel()
	{
		return listSelectionModel;
	}
}
