package RalbeNor;

/// Builder preconfigured with fixed parameters.
class DefaultLayout extends ByteStringBuilder {

  public DefaultLayout() {
    // Setting minMatchLength after configure overrides any value configure set.
    configure(16, 3, false);
    minMatchLength = 3;
  }
}
