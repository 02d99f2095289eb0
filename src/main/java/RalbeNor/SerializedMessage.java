package RalbeNor;

/**
 * This class will provide a way to rehydrate the ServiceMessage and RequestContext objects.
 */
class SerializedMessage {
  
  public ServiceMessage message = null;
  public RequestContext context = null;
  
  
  /**
   * The message must not be null, because its header supplies the user id.
   */
  public SerializedMessage(ServiceMessage message) {
    
    this.message = message;
    
    // create a new request context
    this.context = new RequestContext();
    
    // copy the user id of the message into the context
    ContextHelper.setUserId(context, this.message.header.session.userId);
  }

  public SerializedMessage(byte[] buffer) {
    
    this.message = new ServiceMessage();
    
    // create a new request context
    this.context = new RequestContext();
    
    // Must run before the user id is read, which comes from the deserialized header.
    this.message.deserialize(buffer);
    
    // copy the user id of the message into the context
    ContextHelper.setUserId(context, this.message.header.session.userId);
  }
  
  public byte[] toBytes() {
    
    // A null message gives Constants.EMPTY_BYTES instead of throwing.
    return this.message == null? Constants.EMPTY_BYTES:this.message.serialize();
  }
}
