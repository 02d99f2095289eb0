/*
 * Groups four ResultSlot objects, each created with the set.
 */
package RalbeNor;

class ResultSlotSet {
    public ResultSlot primary = new ResultSlot();
    public ResultSlot secondary = new ResultSlot();
    public ResultSlot tertiary = new ResultSlot();
    public ResultSlot quaternary = new ResultSlot();
}
