package RalbeNor;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

//
//-------------------------------------------------------------------------
//

/**
 * Handler class for running service actions.
 */
public class ServiceActionHandler implements ActionHandler, RecordListener
{
  //
  //---------------------------------------------------------------------
  // instance data
  //---------------------------------------------------------------------
  //

  /** The form context in which this action runs. */
  private DataSource m_formContext;

  /** The collection of controls to output values to. */
  private final ArrayList<ControlConfig> m_outputControls;

  /** The collection of values that will be applied back to the form. */
  private final Hashtable<String, String> m_returnedValues;

  //
  //---------------------------------------------------------------------
  // constructor
  //---------------------------------------------------------------------
  //

  /**
   * Create an action handler object.
   */
  public ServiceActionHandler()
  {
    // Both collections are filled during execute and buildRequestJson, and nothing in this class
    // clears them.
    m_outputControls = new ArrayList<ControlConfig>();
    m_returnedValues = new Hashtable<String, String>();
  }

  //
  //---------------------------------------------------------------------
  // private methods
  //---------------------------------------------------------------------
  //

  /**
   * Create the list of paths to use for error responses.
   */
  private static Hashtable<String, String[]> buildErrorPaths()
  {
    Hashtable<String, String[]> ep = new Hashtable<String, String[]>();

    // These keys and paths are handed to ErrorCallback. Messages have two candidate paths; the
    // code has one.
    ep.put("errormessagepath", new String[]{"/json/result%/errors/glossaryText",
                                            "/json/result%/errList"});
    ep.put("errorcodepath", new String[]{"/json/result%/errors/szerror"});

    return ep;
  }

  /**
   * Build the request data for this action.
   *
   * @param sc the server connection to use when acting on this request
   * @param internalFunctionName the internal function name to use for this request
   * @param controlsConfig The collection of controls configured for this form.
   * @return the request JSON
   * @throws ApiException thrown if there is a problem building the request
   */
  private String buildRequestJson(ServerConnection sc, String internalFunctionName,
                                  ControlConfig[] controlsConfig) throws ApiException
  {
    JsonRequestBuilder jrb = new JsonRequestBuilder();
    jrb.setIndented(false);
    jrb.put("/json/name", internalFunctionName, ValueType.STRING);

    // Separate counters keep outputIds and inParams each numbered from 0 without gaps. For
    // example, A (io 3), B (io 2, value "x") and C (io 1, empty) give outputIds[0]=A,
    // outputIds[1]=B and inParams[0]=B.
    int paramIndex = 0;
    int outputIndex = 0;

    // collect information from the controls:
    if (controlsConfig != null)
    {
      for (ControlConfig control : controlsConfig)
      {
        String controlID = control.getProperty("other:controlid");
        // A control without an id is skipped completely: it is neither sent nor filled from the
        // result.
        if (ConfigSettings.isEmpty(controlID))
        {
          // config error....
          continue;
        }

        // Io type 2 is both sent and filled. Io type 3 is only filled.
        if (isOutputControl(control))
        {
          // track the controls that should output a value
          m_outputControls.add(control);
          jrb.put("/json/outputIds[" + outputIndex + "]", controlID,
              ValueType.ID);
          outputIndex++;
        }

        // Relies on m_formContext, which execute sets before this method is called.
        if (control.getIoType() != DatabaseMetaData.procedureColumnResult)
        {
          String inputValue = m_formContext.getString(control.getFieldName());

          // convert the input type if necessary
          if (control.getDataType() == Types.DATE)
          {
            inputValue = AisHelper.toAisDate(inputValue);
          }

          // Values still empty after date conversion are left out, and paramIndex does not
          // advance.
          if (!ConfigSettings.isEmpty(inputValue))
          {
            // only include non-empty values
            jrb.put("/json/inParams[" + paramIndex + "]"
                      + "/id", controlID, ValueType.ID);
            jrb.put("/json/inParams[" + paramIndex + "]"
                      + "/value", inputValue, ValueType.STRING);
            paramIndex++;
          }
        }
      }
    }

    // Connection details and the token are added after the control properties.
    AisHelper.addConnectionProperties(jrb, sc);
    AisHelper.addJsonValue(jrb, "/json/token", AisHelper.getAisToken(sc));

    return jrb.toString();
  }

  /**
   * Determine if this control receives an output value.
   *
   * @param control The control to test.
   * @return boolean true or false
   */
  private static boolean isOutputControl(ControlConfig control)
  {
    int type = control.getIoType();
    return (type == DatabaseMetaData.procedureColumnResult) || (type == DatabaseMetaData.procedureColumnInOut);
  }

  //
  //---------------------------------------------------------------------
  // interface implementations
  //---------------------------------------------------------------------
  //

  /**
   * Called for each output element of the service result; stores its value by id.
   */
  @Override()
  public void onRecord(DataSource fc) throws ApiException
  {
    // read the id of the current element and save its value under it
    String key = ConfigSettings.valueOrDefault(fc.getRow().getValue("id"), "");
    // Result elements without an id are ignored. A missing value is stored as "". A repeated id
    // replaces the earlier value.
    if (!ConfigSettings.isEmpty(key))
    {
      m_returnedValues.put(key, ConfigSettings.valueOrDefault(fc.getRow().getValue("value"), ""));
    }
  }

  /**
   * Execute the service and apply the returned values to the form.
   */
  @Override()
  public void execute(ServerConnection scx, ActionInfo action,
                      ActionCallback cb) throws ApiException
  {
    // Must come first, because createPagedResult and buildRequestJson both read m_formContext.
    m_formContext = cb.getFormContext();

    // determine the action being performed
    String actionId = ConfigReader.getActionId(action);

    // get this action's configuration information:
    ProcedureRecord actionConfig = ConfigReader.getActionConfig((DataConnection)scx, actionId);

    // get the control configuration information:
    ControlConfig[] controlsConfig = ConfigReader.getControlsConfig(scx, actionConfig.getCatalog(),
                                                     actionConfig.getSchema(), actionId);

    String internalFunctionName = actionConfig.getProperty("other:internalfunctionname");

    // create the service request
    HttpRequest httpRequest = AisHelper.createJsonRequest(scx, AisHelper.getBaseUrl(scx)
        + "jderest/" + "v2/bsfnservice");

    // create the request result
    PagedResult pagedResult = AisHelper.createPagedResult(m_formContext,
                                                 "/json/result/output", this);

    // create the request callback
    ErrorCallback callback = new ErrorCallback(buildErrorPaths());
    // Errors raised while the request runs are collected in the callback and checked after execute
    // returns.
    pagedResult.setCallback(callback);

    // create the request object
    DataServiceRequest dataServiceRequest = new DataServiceRequest(httpRequest,
                                                                   pagedResult);

    // build the request document
    String requestString = buildRequestJson(scx, internalFunctionName,
                                            controlsConfig);
    dataServiceRequest.setBody(requestString);

    // execute the service call
    dataServiceRequest.execute();

    // check for exceptions. Bail out if necessary.
    ApiException caught = callback.getException();
    // Thrown before applyReturnedValues, so no form value is set or committed when the call failed.
    if (caught != null)
    {
      throw JdeErrors.storedProcedureError(caught, actionId);
    }
    // apply the returned values to the output controls
    applyReturnedValues();
  }

  /**
   * Apply the collected values to the output controls and commit them to the form.
   */
  private void applyReturnedValues() throws ApiException
  {
    // With no collected values the form is not committed at all.
    if (m_returnedValues.isEmpty())
    {
      // nothing to do...
      return;
    }

    for (ControlConfig control : m_outputControls)
    {
      // Controls whose id is absent keep their current value. An empty string is still applied,
      // because only null is skipped.
      String value = m_returnedValues.get(control.getProperty("other:controlid"));
      if (value != null)
      {
        m_formContext.setValue(control.getFieldName(), value);
      }
    }

    // One commit after all values are set.
    m_formContext.addRow();
  }

}
