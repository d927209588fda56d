/*
 * A validity flag plus an optional message. The flag is volatile, so a change made on one thread
 * is seen by readers on others.
 */
package t3.eldanex.gui.model;

import java.util.Optional;

public class ValidationState {

  public Optional<String> Yq;

  private volatile boolean Yr;

  public static ValidationState createValid() {
    return new ValidationState(true, Optional.empty());
  }

  public ValidationState(Boolean isValid, Optional<String> message) {
    this.Yr = isValid;
    this.Yq = message;
  }

  public boolean isValid() {
    return Yr;
  }

  public void setValid(Boolean isValid) {
    this.Yr = isValid;
  }

  public void setMessage(String message) {
    this.Yq = Optional.ofNullable(message);
  }

  public String getMessage() {
    // An absent message comes back as an empty string.
    return Yq.orElse("");
  }
}
