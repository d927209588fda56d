package t3.veltavio.dialect;

/**
 * Oracle's session options: whether the connection names a service (the default) or a SID.
 */
final class ScopeSelectorDialog {
   final boolean serviceName;

   ScopeSelectorDialog(boolean serviceName) {
      this.serviceName = serviceName;
   }
}
