/*
 * Groups four ResultSlot instances, each created at construction so no field starts null.
 */
package RalbeNor;

class SlotGroup
{
	public ResultSlot first = new ResultSlot();
	public ResultSlot second = new ResultSlot();
	public ResultSlot third = new ResultSlot();
	public ResultSlot fourth = new ResultSlot();
}
