package RalbeNor;

/** The body part of a record segment; same layout as the header part. */
class SegmentBody extends SegmentHeader
{
}
