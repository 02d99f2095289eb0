package RalbeNor;

/// Holds three result slots.
class QueryFields {
  /**
   * Each slot starts as its own new ResultSlot, never null initially.
   */
  public ResultSlot primary;
  public ResultSlot secondary;
  public ResultSlot tertiary;

  /// Creates an instance of the class with default field values.
  public QueryFields () {
    primary = new ResultSlot();
    secondary = new ResultSlot();
    tertiary = new ResultSlot();
  }
}
