package RalbeNor;

/** What a condition was derived from (the analysed WHERE). */
public interface ConditionSource
{
}
