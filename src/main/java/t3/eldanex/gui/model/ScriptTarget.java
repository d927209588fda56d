/*
 * Pairs a TargetDescriptor with a ValidationState that starts valid. toMap writes the invalid-path
 * message only for an invalid target. fromMap marks a read target invalid whenever a message is
 * present, so the flag itself is never stored.
 */
package t3.eldanex.gui.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.utils.export.TargetDescriptor;

public class ScriptTarget {

  private TargetDescriptor Yp;

  /**
   * Final, so setValid and setInvalidPath change this one state object rather than replace it.
   */
  private final ValidationState Yo = ValidationState.createValid();

  public ScriptTarget(TargetDescriptor target) {
    this.Yp = target;
  }

  public TargetDescriptor getTarget() {
    return Yp;
  }



  public String getTargetType() {
    return Yp.getType();
  }

  public Map toMap() {
    Map result = new HashMap();
    result.put("container", Yp.toMap());
    if (!isValid()) {
      result.put("invalidPath", getInvalidPath());
    }
    return result;
  }

  public static ScriptTarget fromMap(Map map) {
    ScriptTarget target = new ScriptTarget(TargetDescriptor.fromMap((Map) map.get("container")));
    if (null != map.get("invalidPath")) {
      target.setInvalidPath((String) map.get("invalidPath"));
      target.setValid(false);
    }
    return target;
  }

  /**
   * Equality and hash use only the descriptor, so targets differing only in validity compare
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ScriptTarget p = (ScriptTarget) o;
    return Objects.equals(Yp, p.Yp);
  }

  @Override
  public int hashCode() {
    return Objects.hash(Yp);
  }

  public String describe() {
    return Yp.toString();
  }

  public void setValid(boolean isValid) {
    Yo.setValid(isValid);
  }

  public void setInvalidPath(String message) {
    Yo.setMessage(message);
  }

  public boolean isValid() {
    return Yo.isValid();
  }

  public String getInvalidPath() {
    return Yo.getMessage();
  }
}
