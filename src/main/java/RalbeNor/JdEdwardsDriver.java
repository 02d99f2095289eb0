/*
 * Implements a java.sql.Driver that registers itself with DriverManager when the class loads. It
 * accepts URLs that start with either of two base prefixes, or with one of the same prefixes
 * behind a product name from ProductRegistry. connect turns the URL tail into a data-source name
 * and strips an optional "config:" and "novalidation:" marker. It then normalises and checks
 * property names from the caller's Properties and from the file that ConfigReader parses for that
 * name. It fills defaults from PropertyDefinitions and builds a JDEdwardsConnection from the
 * ConnectionConfig that ConnectionRegistry creates. getPropertyInfo describes the properties,
 * either from a product's definitions or from a fixed list overlaid with values from the file.
 */
package RalbeNor;


import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Holds no instance fields; its only state is the static prefix table and runtimeKey, so the one
 * instance registered at class load can serve every call that DriverManager routes to it.
 */
public class JdEdwardsDriver extends DriverBase implements Driver{
  /**
   * Refers to the same array object as ProductRegistry.productNames rather than a copy, so the
   * prefix loops in acceptsURL, connect and getPropertyInfo see whatever that array holds when
   * they run; every loop starts at index 1.
   */
  private final static String[] urlPrefixes = ProductRegistry.productNames;
  /**
   * Mutable and shared by all connections; connect puts it under "rtk" only when neither the
   * caller nor the file supplied a non-empty rtk, so it must be set before connect for it to
   * apply.
   */
  public static String runtimeKey;

  // DriverManager loads the class through META-INF/services; the driver registers itself.
  static {
    try {
      // Registration is the class's only side effect on load; a second instance created later
      // through the public constructor is not registered.
      java.sql.DriverManager.registerDriver(new JdEdwardsDriver());
    } catch(SQLException e) {
      // Wrapping the failure makes class initialisation fail, so the driver class stays unusable
      // in this JVM instead of loading without being registered.
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * ServiceLoader, which DriverManager uses for META-INF/services entries, needs a public
   * no-argument constructor; nothing in the driver depends on what happens during construction.
   */
  public JdEdwardsDriver() throws SQLException {
  }

  @Override
  public boolean acceptsURL(String url) throws SQLException {
    // Boolean.parseBoolean yields true only for "true" in any case, so a missing or malformed
    // setting leaves both base prefixes accepted; when true, only the bare short prefix is
    // refused, and the product-prefixed forms below still accept both prefixes.
    boolean useVendorPrefixOnly = Boolean.parseBoolean(ConfigSettings.getSetting("cdata.jdbc.useCDataPrefixOnly", "false"));
    // A null or empty URL is answered with false instead of an exception, which also lets connect
    // return null for it.
    if(url != null && !url.isEmpty()) {
      // Matching is case-insensitive for the fixed prefixes because they are written in lower
      // case; product names are appended as stored, so an entry matches only when written in lower
      // case.
      String lowerUrl = url.toLowerCase();
      if(lowerUrl.startsWith("jdbc:cdata:jdedwards:") || (!useVendorPrefixOnly && lowerUrl.startsWith("jdbc:jdedwards:"))) {
        return true;
      }
      // product specific prefixes, index 0 is skipped
      for(int i = 1; i < urlPrefixes.length; i++) {
        // For a product name p, both "p:" followed by the vendor prefix and "p:" followed by the
        // short prefix are accepted; the first matching index ends the loop.
        if(lowerUrl.startsWith(urlPrefixes[i] + ":" + "jdbc:cdata:jdedwards:") || lowerUrl.startsWith(urlPrefixes[i] + ":" + "jdbc:jdedwards:")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Builds a new list on every call, holding names already in the normalised form connect produces
   * (lower case, no spaces or underscores), so they can be looked up directly. connect uses the
   * list twice: it adds the names to the accepted set, and it copies these names from the caller's
   * properties without any default.
   */
  private static ArrayList<String> getConnectionPropertyNames() {
    ArrayList<String> propertyNames = new ArrayList<String>();
    propertyNames.add("allownormalizebitasbool");
    propertyNames.add("allowreadonlycolumnsinupdate");
    propertyNames.add("appendzerosuffixtodecimal");
    propertyNames.add("booleanasbit");
    propertyNames.add("booleancolumnsize");
    propertyNames.add("cachecommandtimeout");
    propertyNames.add("cachedbhaspoolingenabled");
    propertyNames.add("cacheoptions");
    propertyNames.add("cacheschema");
    propertyNames.add("cachestatusconnection");
    propertyNames.add("cachestatusprovider");
    propertyNames.add("cachetransactionsize");
    propertyNames.add("charset");
    propertyNames.add("checkpromptmode");
    propertyNames.add("class");
    propertyNames.add("clientculture");
    propertyNames.add("connecttimeout");
    propertyNames.add("contentbidiformatstr");
    propertyNames.add("convertdatetimetogmt");
    propertyNames.add("culture");
    propertyNames.add("customizeddefaultcatalogname");
    propertyNames.add("customizeddefaultschemaname");
    propertyNames.add("customizedlog");
    propertyNames.add("database");
    propertyNames.add("datestringformat");
    propertyNames.add("datetimestringformat");
    propertyNames.add("dbtable");
    propertyNames.add("decimalroundingmode");
    propertyNames.add("defaultbinarysize");
    propertyNames.add("defaultcolumnsize");
    propertyNames.add("defaultdecimalprecision");
    propertyNames.add("defaultdecimalscale");
    propertyNames.add("defaultlongvarcharcolumnsize");
    propertyNames.add("defaulttimestampscale");
    propertyNames.add("disabletelemetry");
    propertyNames.add("driver");
    propertyNames.add("driverconfigonly");
    propertyNames.add("emptydatevalue");
    propertyNames.add("enabledscripttypes");
    propertyNames.add("enableexecspschemaonlyquery");
    propertyNames.add("enableloosecriteriaevaluation");
    propertyNames.add("enablemultipesyncs");
    propertyNames.add("enablepowerbicriteriamodifier");
    propertyNames.add("encalgo");
    propertyNames.add("enciv");
    propertyNames.add("enckey");
    propertyNames.add("enckeylen");
    propertyNames.add("excludeembeddedschemas");
    propertyNames.add("executestoredprocforschema");
    propertyNames.add("fetchsize");
    propertyNames.add("hideconnectionstringinlog");
    propertyNames.add("hidecustomerdatainexceptions");
    propertyNames.add("hideproperties");
    propertyNames.add("httpversion");
    propertyNames.add("identifierquotestring");
    propertyNames.add("ignoretypeerrors");
    propertyNames.add("ignoretypes");
    propertyNames.add("includespresultcolumns");
    propertyNames.add("includesynonyms");
    propertyNames.add("invariantdecimalstring");
    propertyNames.add("jar");
    propertyNames.add("javatruststorepassword");
    propertyNames.add("javatruststorepath");
    propertyNames.add("javatruststoreprovider");
    propertyNames.add("javatruststoretype");
    propertyNames.add("jdbcdriverclassname");
    propertyNames.add("jdbcurl");
    propertyNames.add("logprefix");
    propertyNames.add("maxbinarysize");
    propertyNames.add("maxkeycolumnsize");
    propertyNames.add("maxprecision");
    propertyNames.add("maxthreads");
    propertyNames.add("metadatabidiformatstr");
    propertyNames.add("metadatasources");
    propertyNames.add("minimumdatetime");
    propertyNames.add("oauthencryptkey");
    propertyNames.add("odadriverclass");
    propertyNames.add("odajndiname");
    propertyNames.add("odapassword");
    propertyNames.add("odapropertyconfigid");
    propertyNames.add("odaurl");
    propertyNames.add("odauser");
    propertyNames.add("oemkey");
    propertyNames.add("platformsslvalidatormode");
    propertyNames.add("pli");
    propertyNames.add("preferreddateformats");
    propertyNames.add("preferredtimeformats");
    propertyNames.add("preloaddatalocation");
    propertyNames.add("prompt");
    propertyNames.add("providerpermissions");
    propertyNames.add("pwd");
    propertyNames.add("query");
    propertyNames.add("querycache");
    propertyNames.add("queryenginemode");
    propertyNames.add("refreshmetadataonschemadiscovery");
    propertyNames.add("remarksreporting");
    propertyNames.add("replaceinvaliddateswithnull");
    propertyNames.add("replaceinvalidvalueswithnull");
    propertyNames.add("replicateignoredeletederrors");
    propertyNames.add("replicateinterval");
    propertyNames.add("replicatestartdate");
    propertyNames.add("reportmetadataexceptions");
    propertyNames.add("requiresecurehttptransport");
    propertyNames.add("returncatalog");
    propertyNames.add("returnschema");
    propertyNames.add("returnviewsastables");
    propertyNames.add("rowsetbuffer");
    propertyNames.add("rowsetbuffertempdir");
    propertyNames.add("schemacacheduration");
    propertyNames.add("selectmethod");
    propertyNames.add("serialization.format");
    propertyNames.add("setbigstringtryclob");
    propertyNames.add("sqldbmsname");
    propertyNames.add("sslcert");
    propertyNames.add("supportaccesslinkedmode");
    propertyNames.add("supportenhancedsql");
    propertyNames.add("supportnativedatatype");
    propertyNames.add("supportscatalogsintabledefinitions");
    propertyNames.add("supportsschemasintabledefinitions");
    propertyNames.add("testpooledconnection");
    propertyNames.add("throwskeynotfound");
    propertyNames.add("timestringformat");
    propertyNames.add("transactionasbatch");
    propertyNames.add("uid");
    propertyNames.add("usecacheinaccesslinkedmode");
    propertyNames.add("usecolumnlabelascolumnname");
    propertyNames.add("useinternalsecurityapi");
    propertyNames.add("useplatformsslvalidator");
    propertyNames.add("useragent");
    propertyNames.add("userid");
    propertyNames.add("username");
    propertyNames.add("userviewsschemaname");
    propertyNames.add("validatestoredprocedureparameters");
    propertyNames.add("webservertimeout");
    return propertyNames;
  }

  /**
   *Establishes connection and returns a JDEdwardsConnection.
   */
  @Override
  public Connection connect(String url, Properties info) throws
      SQLException {
    // Returning null for a URL this driver does not accept lets DriverManager try the next
    // registered driver; this check also keeps a null url out of the parsing below.
    if(!acceptsURL(url)) return null;
    String database = "";
    PropertyDefinitions productConfig = null;
    boolean configOnly = false;
    // Accepted names are this literal list plus getConnectionPropertyNames; each incoming name is
    // passed to checkPropertyName together with this set while validation is on.
    HashSet<String> validPropertyNames = new HashSet<String>();
    validPropertyNames.add("autocache");
    validPropertyNames.add("batchsize");
    validPropertyNames.add("browsableschemas");
    validPropertyNames.add("cacheconnection");
    validPropertyNames.add("cachedriver");
    validPropertyNames.add("cachelocation");
    validPropertyNames.add("cachemetadata");
    validPropertyNames.add("cachetolerance");
    validPropertyNames.add("connectionlifetime");
    validPropertyNames.add("connectonopen");
    validPropertyNames.add("credentialslocation");
    validPropertyNames.add("datamodel");
    validPropertyNames.add("devicename");
    validPropertyNames.add("environment");
    validPropertyNames.add("exposebusinessfunctions");
    validPropertyNames.add("firewallautodetect");
    validPropertyNames.add("firewallpassword");
    validPropertyNames.add("firewallport");
    validPropertyNames.add("firewallserver");
    validPropertyNames.add("firewalltype");
    validPropertyNames.add("firewalluser");
    validPropertyNames.add("jasserver");
    validPropertyNames.add("location");
    validPropertyNames.add("logfile");
    validPropertyNames.add("logmodules");
    validPropertyNames.add("maxlogfilecount");
    validPropertyNames.add("maxlogfilesize");
    validPropertyNames.add("maxrows");
    validPropertyNames.add("offline");
    validPropertyNames.add("other");
    validPropertyNames.add("pagesize");
    validPropertyNames.add("password");
    validPropertyNames.add("poolidletimeout");
    validPropertyNames.add("poolmaxsize");
    validPropertyNames.add("poolminsize");
    validPropertyNames.add("poolwaittime");
    validPropertyNames.add("proxyauthscheme");
    validPropertyNames.add("proxyautodetect");
    validPropertyNames.add("proxyexceptions");
    validPropertyNames.add("proxypassword");
    validPropertyNames.add("proxyport");
    validPropertyNames.add("proxyserver");
    validPropertyNames.add("proxyssltype");
    validPropertyNames.add("proxyuser");
    validPropertyNames.add("pseudocolumns");
    validPropertyNames.add("readonly");
    validPropertyNames.add("role");
    validPropertyNames.add("rtk");
    validPropertyNames.add("sslservercert");
    validPropertyNames.add("systemcodes");
    validPropertyNames.add("tables");
    validPropertyNames.add("timeout");
    validPropertyNames.add("url");
    validPropertyNames.add("useconnectionpooling");
    validPropertyNames.add("user");
    validPropertyNames.add("userdefinedviews");
    validPropertyNames.add("verbosity");
    validPropertyNames.add("views");
    // Kept in a local because the same list drives the copy loop after the definitions are merged.
    ArrayList<String> connectionPropertyNames = getConnectionPropertyNames();
    for(String name : connectionPropertyNames) {
      validPropertyNames.add(name);
    }

    // The config marker is tested before the plain vendor prefix, so it is stripped and sets
    // configOnly; with the short prefix the same text stays part of the name, e.g. a short-prefix
    // URL ending in "config:abc" yields database "config:abc".
    if(url.toLowerCase().startsWith("jdbc:cdata:jdedwards:config:")) {
      // The substring is taken from the original url, so the name keeps the case the caller wrote
      // even though matching used the lowercased copy.
      database = url.substring("jdbc:cdata:jdedwards:config:".length());
      configOnly = true;
    }
    else if(url.toLowerCase().startsWith("jdbc:cdata:jdedwards:") && url.length() > "jdbc:cdata:jdedwards:".length()) {
      database = url.substring("jdbc:cdata:jdedwards:".length());
    }
    else if(url.toLowerCase().startsWith("jdbc:jdedwards:") && url.length() > "jdbc:jdedwards:".length()) {
      database = url.substring("jdbc:jdedwards:".length());
    }
    else {
      String lowerUrl = url.toLowerCase();
      // Only this branch sets productConfig, which later switches connect to the product-specific
      // path; the first product whose prefix matches wins.
      for(int i = 1; i < urlPrefixes.length; i++) {
        String prefix = urlPrefixes[i] + ":" + "jdbc:jdedwards:";
        String oemPrefix = urlPrefixes[i] + ":" + "jdbc:cdata:jdedwards:";
        // Within one product the short form is tested before the vendor form, and either one loads
        // that product's definitions.
        if(lowerUrl.startsWith(prefix)) {
          database = url.substring(prefix.length());
          productConfig = ProductRegistry.getDefinitions(urlPrefixes[i]);
          break;
        }
        if (lowerUrl.startsWith(oemPrefix)) {
          database = url.substring(oemPrefix.length());
          productConfig = ProductRegistry.getDefinitions(urlPrefixes[i]);
          break;
        }
      }
    }

    // The marker is matched case-sensitively on the name after the prefix, and after any config
    // marker, e.g. "novalidation:abc" gives database "abc" with name checks off for both the
    // caller's and the file's properties.
    boolean validateProperties = true;
    if(database.startsWith("novalidation:")) {
      validateProperties = false;
      database = database.substring("novalidation:".length());
    }
    // connectionPropertiesLower holds the caller's values under normalised keys and is later
    // handed to the handler; alwaysLogProperties collects every caller and file value;
    // connectionProperties is the merged set passed to createConfig.
    final Properties connectionPropertiesLower = new Properties();
    final Hashtable alwaysLogProperties = new Hashtable();
    final Hashtable connectionProperties = new Hashtable();
    // Caller properties are read only when the registry has no entry for this name; otherwise info
    // is ignored, and the handler receives an empty connectionPropertiesLower.
    if(ConnectionRegistry.getInstance().find(database) == null) {
      Iterator it = info.keySet().iterator();
      while(it.hasNext()) {
        String originalKeyName = (String) it.next();

        // Spaces are removed and the name lowercased, and outside the _persist_ prefix underscores
        // are removed too, e.g. "Proxy_Server" and "Proxy Server" both become "proxyserver", while
        // "_persist_Token" becomes "_persist_token" and skips validation.
        String lowercasePropertyName = originalKeyName.replace(" ", "").toLowerCase();
        if(!lowercasePropertyName.startsWith("_persist_")) {
          lowercasePropertyName = lowercasePropertyName.replace("_", "");
          if(validateProperties) {
            checkPropertyName(validPropertyNames, lowercasePropertyName.toLowerCase());
          }
        }

        // Raw objects from info are stored unconverted here, so an InputStream value survives;
        // when two keys normalise to the same name, the one met later in Hashtable order replaces
        // the first.
        connectionPropertiesLower.put(lowercasePropertyName, info.get(originalKeyName));

        alwaysLogProperties.put(lowercasePropertyName, info.get(originalKeyName));
        // On the product path every caller property goes straight into connectionProperties; on
        // the generic path a caller value reaches it only through the copyProperty loops below.
        if(productConfig != null) {
          putValue(connectionProperties, lowercasePropertyName, connectionPropertiesLower.get(lowercasePropertyName));
        }
      }
      // productSpecific records which definitions were loaded, because the loop below filters
      // generic rows but not product rows.
      boolean productSpecific = true;
      if(productConfig == null) {
        productConfig = ProductRegistry.getDefinitions("jdbc");
        productSpecific = false;
      }
      if(productConfig == null) {
        throw new SQLException("No property definitions found for product: jdbc");
      }
      // PropertyDefinitions acts as a cursor: next() advances to each row, and getColumn reads the
      // current one, column 0 being the name and column 3 the default.
      while(productConfig.next()) {
        // the generic definitions only contribute their enabled entries
        if(!productSpecific & !productConfig.isEnabled()) {
          continue;
        }
        // The lookup key is column 0 lowercased, so a caller's "Proxy_Port"=8080 found under
        // "proxyport" is stored as "8080", and with no caller value the row's default, e.g. "80",
        // is used; a definition name holding spaces or underscores never matches a normalised
        // caller key.
        copyProperty(connectionProperties, productConfig.getColumn(0), connectionPropertiesLower, productConfig.getColumn(0).toLowerCase(), productConfig.getColumn(3));
      }
      // With a null default, these names enter connectionProperties only when the caller supplied
      // them.
      for(String name : connectionPropertyNames) {
        copyProperty(connectionProperties, name, connectionPropertiesLower, name.toLowerCase(), null);
      }
    }

    // The file stage runs whether or not the registry already knew the name, so file values apply
    // in both cases.
    try {
      // The same resolved path is parsed here and handed to createConfig below.
      String fullPath = ConnectionUtils.getFullPath(database);
      Hashtable propset = ConfigReader.parse(fullPath);
      Enumeration e = propset.keys();
      while(e.hasMoreElements()) {
        String key = (String) e.nextElement();
        // Values are cast to String and trimmed; a non-string value raises a ClassCastException
        // that the catch below converts.
        String value = ((String) propset.get(key)).trim();

        String lowercasePropertyName = key.replace(" ", "").toLowerCase();
        if(!lowercasePropertyName.startsWith("_persist_")) {
          lowercasePropertyName = lowercasePropertyName.replace("_", "");
          if(validateProperties) {
            checkPropertyName(validPropertyNames, lowercasePropertyName.toLowerCase());
          }
        }

        // File values are stored after the caller's values and defaults, so they win on the same
        // normalised key, e.g. caller timeout=30 and file Timeout=90 leave "90".
        connectionProperties.put(lowercasePropertyName, value);
        alwaysLogProperties.put(lowercasePropertyName, value);
      }
      // Runs after both merges, so a non-empty rtk from the caller or the file keeps precedence
      // over runtimeKey.
      if(runtimeKey != null && ((connectionProperties.get("rtk") == null) || (connectionProperties.get("rtk").toString().isEmpty()))) {
        connectionProperties.put("rtk", runtimeKey);
      }
      // Set last so that a config-only URL forces the flag to "true" over any caller or file value
      // for the same key.
      if(configOnly) {
        connectionProperties.put("DriverConfigOnly".toLowerCase(), "true");
      }

      // Both maps go to the registry: the merged set configures the connection, and
      // alwaysLogProperties carries every raw value that was seen.
      ConnectionConfig conConfig =
          ConnectionRegistry.getInstance().createConfig("JDBC Driver", fullPath, connectionProperties, alwaysLogProperties);
      JDEdwardsConnection conn = new JDEdwardsConnection(conConfig);
      JdbcConnectionHandler jdbcConnectionHandler = ConnectionUtils.getHandler(conn);
      // The handler gets this driver and the caller's normalised properties, which are empty when
      // the registry already held the name.
      jdbcConnectionHandler.setDriver(this, connectionPropertiesLower);
      jdbcConnectionHandler.setUrl(url);
      return conn;
    } catch(Exception e) {
      // Every exception from the file read through handler setup, runtime ones included, leaves as
      // a SQLException; the name check and the missing-definitions error above are thrown outside
      // this try.
      throw ConnectionUtils.toSQLException(e);
    }
  }

  @Override
  public int getMajorVersion() {
    // Reported through the Driver interface together with the minor version below; connect and
    // acceptsURL do not read either number.
    return 26;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    // A null info is replaced so that each getProperty call below can fall back to its default
    // string.
    if(info == null) {
      info = new Properties();
    }
    String database = "";
    // url must be non-null here because it is lowercased before any other test; the name is taken
    // the same way as in connect, without stripping the config or novalidation markers.
    if(url.toLowerCase().startsWith("jdbc:cdata:jdedwards:") && url.length() > "jdbc:cdata:jdedwards:".length()) {
      database = url.substring("jdbc:cdata:jdedwards:".length());
    }
    else if(url.toLowerCase().startsWith("jdbc:jdedwards:") && url.length() > "jdbc:jdedwards:".length()) {
      database = url.substring("jdbc:jdedwards:".length());
    }
    else {
      String lowerUrl = url.toLowerCase();
      for(int i = 1; i < urlPrefixes.length; i++) {
        // A product-prefixed URL is described only by that product's definitions; info and the
        // file are not consulted.
        if(lowerUrl.startsWith(urlPrefixes[i] + ":" + "jdbc:jdedwards:") || lowerUrl.startsWith(urlPrefixes[i] + ":" + "jdbc:cdata:jdedwards:"))
          return buildPropertyInfo(ProductRegistry.getDefinitions(urlPrefixes[i]));
      }
    }
    Hashtable propset = new Hashtable();
    // This test is case-sensitive, unlike the ones above, so a prefix written in other case skips
    // the file read and the list shows only info values and defaults.
    if (url != null && (url.startsWith("jdbc:jdedwards:") || url.startsWith("jdbc:cdata:jdedwards:"))) {
      try {
        propset = ConfigReader.parse(ConnectionUtils.getFullPath(database));
      } catch (Exception e) {
        throw ConnectionUtils.toSQLException(e);
      }
    }

    // h maps file keys without spaces to placeholder ConnectionProperty objects that carry the
    // file value; their name and metadata are replaced when a listed property claims them.
    Hashtable h = new Hashtable();
    Enumeration e = propset.keys();
    while(e.hasMoreElements()) {
      String key = (String) e.nextElement();
      String value = ((String) propset.get(key)).trim();
      // ConfigReader.parse lowercases the keys; with spaces removed they meet the lowercase lookups
      // below (a key written with underscores does not).
      h.put(key.replace(" ", ""), new ConnectionProperty(key, value, false, null, null));
    }

    // Properties are appended in a fixed order, and the returned array keeps that order.
    List<ConnectionProperty> connectionProperties = new ArrayList<ConnectionProperty>();

    // Scratch variables reused for every property: p display name, d description, r fallback
    // value, values choices, rq required flag, k lookup key.
    String p;
    String d;
    String r = "";
    String[] values;
    boolean rq;
    String k;
    ConnectionProperty property;
    p = "URL";
    d = "Specifies the base URL of your JD Edwards AIS Server.";
    // Splitting an empty string yields one empty element, so length 1 maps to null choices,
    // meaning free-form; a single-option list would also become null.
    values = "".split(",");
    rq = true;
    k = p.toLowerCase();
    // getProperty is case-sensitive, so only an info key written exactly in lower case supplies
    // this value, and "" is used otherwise.
    r = info.getProperty("url", "").toString();
    // A value from the file beats the info value: when h has the key, that object is reused and r
    // is discarded.
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    // Overwriting these fields gives an entry taken from the file the canonical name, description,
    // required flag and choices while keeping its file value.
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Environment";
    d = "Specifies the JD Edwards environment to use for login.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("environment", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Role";
    d = "Specifies the JD Edwards role to use for login.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("role", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "DeviceName";
    d = "A custom identifier for the device making API calls to your AIS Server instance. Used for logging and device identification.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("devicename", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "User";
    d = "Specifies the authenticating user's user ID.";
    values = "".split(",");
    rq = true;
    k = p.toLowerCase();
    r = info.getProperty("user", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Jasserver";
    d = "The specific Java Application Server (JAS) instance to route JD Edwards API requests through.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("jasserver", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Password";
    d = "Specifies the authenticating user's password.";
    values = "".split(",");
    rq = true;
    k = p.toLowerCase();
    r = info.getProperty("password", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "CredentialsLocation";
    d = "Specifies the location of the settings file where the JD Edwards AIS session token is cached for re-use across connections. Caching the token avoids re-authenticating against the AIS server for every request.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    // The fallback path is reported as literal text; the environment-variable placeholder in it is
    // not expanded here.
    r = info.getProperty("credentialslocation", "%APPDATA%\\ExampleSoft\\JDEdwards Data Provider\\CredentialsFile.txt").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "SystemCodes";
    d = "A comma-separated list of JD Edwards System Codes to include as schemas.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("systemcodes", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "DataModel";
    d = "Specifies the JD Edwards ERP module or modules whose system codes are included in available schemas.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("datamodel", "FinancialManagement").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "ExposeBusinessFunctions";
    d = "Specifies whether JD Edwards Business Functions (BSFNs) are exposed as stored procedures.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("exposebusinessfunctions", "false").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "SSLServerCert";
    d = "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("sslservercert", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "FirewallAutoDetect";
    d = "Specifies whether the provider detects proxy settings from the environment, rather than using the firewall connection properties you specify manually.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("firewallautodetect", "False").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "FirewallType";
    d = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
    // Splits into four choices, NONE, TUNNEL, SOCKS4 and SOCKS5, and the fallback value NONE is
    // one of them.
    values = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("firewalltype", "NONE").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "FirewallServer";
    d = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("firewallserver", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "FirewallPort";
    d = "Specifies the TCP port to be used for a proxy-based firewall.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("firewallport", "0").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "FirewallUser";
    d = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("firewalluser", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "FirewallPassword";
    d = "Specifies the password of the user account authenticating to a proxy-based firewall.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("firewallpassword", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "ProxyAutoDetect";
    d = "Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("proxyautodetect", "False").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "ProxyServer";
    d = "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("proxyserver", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "ProxyPort";
    d = "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("proxyport", "80").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "ProxyAuthScheme";
    d = "Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.";
    // Five choices; a fallback of BASIC is reported when neither info nor the file sets
    // proxyauthscheme.
    values = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("proxyauthscheme", "BASIC").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "ProxyUser";
    d = "Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("proxyuser", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "ProxyPassword";
    d = "Specifies the password of the user specified in the ProxyUser connection property.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("proxypassword", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "ProxySSLType";
    d = "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.";
    // Four choices with AUTO as the fallback value, following the same rule as the other lists.
    values = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("proxyssltype", "AUTO").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "ProxyExceptions";
    d = "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("proxyexceptions", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Logfile";
    d = "Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("logfile", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Verbosity";
    d = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("verbosity", "1").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "LogModules";
    d = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("logmodules", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "MaxLogFileSize";
    d = "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("maxlogfilesize", "100MB").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "MaxLogFileCount";
    d = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    // Fallback values are plain strings passed through unchanged; this method does not check or
    // parse them.
    r = info.getProperty("maxlogfilecount", "-1").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Location";
    d = "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("location", "%APPDATA%\\ExampleSoft\\JDEdwards Data Provider\\Schema").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "BrowsableSchemas";
    d = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("browsableschemas", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Tables";
    d = "Specifies the list of tables you want reported in the metadata, instead of retrieving all the available tables from the data source. For example, Tables=TableA,TableB,TableC.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("tables", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Views";
    d = "Specifies the list of views you want reported in the metadata, instead of retrieving all the available views from the data source. For example, Views=ViewA,ViewB,ViewC.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("views", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "AutoCache";
    d = "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("autocache", "False").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "CacheDriver";
    d = "The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("cachedriver", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "CacheConnection";
    d = "Specifies the connection string for the specified cache database.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("cacheconnection", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "CacheLocation";
    d = "Specifies the path to the cache when caching to a file.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("cachelocation", "%APPDATA%\\ExampleSoft\\JDEdwards Data Provider").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "CacheTolerance";
    d = "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("cachetolerance", "600").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Offline";
    d = "Gets the data from the specified cache database instead of live JD Edwards data.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("offline", "False").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "CacheMetadata";
    d = "Determines whether the provider caches table metadata to a file-based cache database.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("cachemetadata", "False").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "BatchSize";
    d = "Specifies the maximum number of rows included in each batch submitted during batch operations.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("batchsize", "0").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "ConnectionLifeTime";
    d = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("connectionlifetime", "0").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "ConnectOnOpen";
    d = "Specifies whether the provider establishes a connection to JD Edwards immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("connectonopen", "False").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "MaxRows";
    d = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("maxrows", "-1").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Other";
    d = "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("other", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Pagesize";
    // Unlike most entries here, this description and the one for Other are copied to the caller
    // unchanged, so edits to their text are visible to tools that list driver properties.
    d = "Specifies the maximum number of results the provider requests per page when querying data from JD Edwards.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("pagesize", "1000").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "PoolIdleTimeout";
    d = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed.  Requires UseConnectionPooling=True.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("poolidletimeout", "60").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "PoolMaxSize";
    d = "Specifies the maximum number of connections allowed in the connection pool.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("poolmaxsize", "100").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "PoolMinSize";
    d = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("poolminsize", "1").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "PoolWaitTime";
    d = "Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("poolwaittime", "60").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "PseudoColumns";
    d = "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("pseudocolumns", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Readonly";
    d = "Toggles read-only access to JD Edwards from the provider.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("readonly", "false").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "RTK";
    d = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("rtk", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "Timeout";
    d = "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("timeout", "60").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "UseConnectionPooling";
    d = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("useconnectionpooling", "False").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);
    p = "UserDefinedViews";
    d = "Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.";
    values = "".split(",");
    rq = false;
    k = p.toLowerCase();
    r = info.getProperty("userdefinedviews", "").toString();
    property = h.containsKey(k) ? (ConnectionProperty)h.get(k) : new ConnectionProperty(p, r, rq, d, values.length == 1 ? null : values);
    property.description = d;
    property.name = p;
    property.required = rq;
    property.choices = values.length == 1 ? null : values;
    connectionProperties.add(property);

    // Converts each ConnectionProperty to DriverPropertyInfo in list order.
    List<DriverPropertyInfo> dPropList = new ArrayList<DriverPropertyInfo>();
    for(int i = 0; i < connectionProperties.size(); i++) {
      ConnectionProperty cp = connectionProperties.get(i);

      String propertyName = cp.name;
      // Both names get one trailing space in the returned info, e.g. "User" is reported as "User
      // "; any other name is passed unchanged.
      if (propertyName.equalsIgnoreCase("user")) {
    		propertyName = propertyName + " ";
      } else if (propertyName.equalsIgnoreCase("password")) {
    		propertyName = propertyName + " ";
      }

      dPropList.add(createPropertyInfo(propertyName, cp.value, cp.required, cp.description, cp.choices));
    }
    // Passing a zero-length array lets toArray allocate one of the exact size.
    return dPropList.toArray(new DriverPropertyInfo[0]);
  }

  /**
   * Reads the definitions cursor to its end, one DriverPropertyInfo per row. Required is true only
   * when column 6 equals "true" ignoring case. Choices are split only when column 4 holds a comma,
   * e.g. "A" gives null and "A,B" gives two choices.
   */
  private DriverPropertyInfo[] buildPropertyInfo(PropertyDefinitions productConfig) {
    List<DriverPropertyInfo> dPropList = new ArrayList<DriverPropertyInfo>();
    while (productConfig.next()) {
      // columns: 0 name, 3 default value, 4 choices, 5 description, 6 required
      String joinedValues = productConfig.getColumn(4);
      dPropList.add(createPropertyInfo(productConfig.getColumn(0),
              productConfig.getColumn(3),
              productConfig.getColumn(6).equalsIgnoreCase("true"),
              productConfig.getColumn(5),
              joinedValues.indexOf(",") > -1?joinedValues.split(","):null));
    }
    // The array is pre-sized to the list, so toArray fills it directly.
    return dPropList.toArray(new DriverPropertyInfo[dPropList.size()]);
  }

  /**
   * Adds one property under key, choosing by precedence: a CustomizedLog value is stored as is but
   * only when present, with no default; an InputStream is stored unconverted; any other present
   * value is stored as its string; otherwise a non-null default is stored, and with a null default
   * nothing is added.
   */
  private static void copyProperty(Hashtable connectionProperties, String parameterName, Properties info, String key, String defaultValue) {
    Object value = info.get(key);
    if(ConfigSettings.equalsIgnoreCase("CustomizedLog", key)) {
      // Properties cannot hold null values, so containsKey being true means value is non-null.
      if(info.containsKey(key)) {
        connectionProperties.put(key, value);
      }
    } else if(value instanceof InputStream) {
      connectionProperties.put(key, value);
    } else if(info.containsKey(key)) {
      // Non-stream values are turned into strings so that the merged set holds strings apart from
      // streams.
      connectionProperties.put(key, value.toString());
    } else if(defaultValue != null) {
      connectionProperties.put(key, defaultValue);
    }
  }

  /**
   * Stores a stream as is and anything else as its string under parameterName; connect calls it
   * right after storing the value, so the value is present.
   */
  private static void putValue(Hashtable h, String parameterName, Object value) {
    if(value instanceof InputStream) {
      h.put(parameterName, value);
    } else {
      h.put(parameterName, value.toString());
    }
  }

  /**
   * Fills every public field of DriverPropertyInfo; null choices tell the caller the value is
   * free-form.
   */
  private DriverPropertyInfo createPropertyInfo(String parameterName, String value, boolean required, String description, String[] choices) {
    DriverPropertyInfo propertyInfo = new DriverPropertyInfo(parameterName, null);
    propertyInfo.value = value;
    propertyInfo.required = required;
    propertyInfo.description = description;
    propertyInfo.choices = choices;
    return propertyInfo;
  }

  @Override
  public boolean jdbcCompliant() {
    // Reports the driver as not fully JDBC compliant to any caller that asks.
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    // Every call throws, so callers cannot obtain a parent logger through this driver.
    throw new SQLFeatureNotSupportedException("Not supported yet.");
  }
  /**
   * Inner, non-static class, so each instance keeps a reference to the driver; getPropertyInfo
   * mutates the public fields after lookup, so an entry built from a file value ends up with the
   * listed metadata.
   */
  class ConnectionProperty {
    //NAME, VALUE, REQUIRED, DESCRIPTION, CHOICES
    public String name;
    /**
     * Holds the file value when the file supplied the key, otherwise the info value or the
     * fallback default.
     */
    public String value;
    public boolean required;
    public String description;
    /**
     * Null when the property takes any value; otherwise the allowed values in their listed order.
     */
    public String[] choices;
    
    /**
     * Only copies its arguments; getPropertyInfo passes null description and choices for file
     * entries and fills them in afterwards.
     */
    public ConnectionProperty(String name, String value, boolean required, String description, String[] choices) {
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }
  }
}
