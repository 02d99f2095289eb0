package RalbeNor;

/** One slot of the result-slot holders (QueryFields, ResultSlotSet, SlotGroup). */
class ResultSlot
{
}
