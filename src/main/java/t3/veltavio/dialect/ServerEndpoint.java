package t3.veltavio.dialect;

/**
 * Represents an abstract way of getting host:port.
 */
public interface ServerEndpoint extends AutoCloseable {

   /**
    * @return the host name for this endpoint
    */
   String getHost();

   /**
    * @return the port for this endpoint
    */
   int getPort();
}
