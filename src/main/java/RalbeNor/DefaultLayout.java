package RalbeNor;

/// Builder preconfigured with fixed parameters.
class DefaultLayout extends ByteStringBuilder {

  public DefaultLayout() {
    // Setting mode after configure overrides any value configure set.
    configure(16, 3, false);
    mode = 3;
  }
}
