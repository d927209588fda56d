/*
 * Builds a readable path for a source connection from its root name and up to two levels, each
 * read from the ConnectionInfo on every call, in plain and styled form.
 */
package t3.eldanex.gui.model;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import app.utils.Messages;
import app.utils.export.DescriptionSource;
import t3.utils.export.c.ConnectionInfo;

public class SourceDescription implements DescriptionSource {
  private final ConnectionInfo XJ;

  public SourceDescription(ConnectionInfo info) {
    this.XJ = info;
  }

  @Override
  public String describe() {
    StringBuilder sb = new StringBuilder(getRoot());

    // The second level is shown only after a non-blank first level. For example, root "db", first
    // level "" and second level "x" give "db", while first level "a" gives "db > a > x".
    if (StringUtils.isNotBlank(getFirstLevel())) {
      sb.append(" > ").append(getFirstLevel());
      if (StringUtils.isNotBlank(getSecondLevel())) {
        sb.append(" > ").append(getSecondLevel());
      }
    }
    return sb.toString();
  }
  @Override
  public StyledString describeStyled() {
    StyledString sb = new StyledString(getRoot());

    if (StringUtils.isNotBlank(getFirstLevel())) {
      // Each level is styled by its own type string; the root and separators stay unstyled.
      sb.append(" > ").append(Messages.styleByType(getFirstLevel(), getFirstLevelType()) );
      if (StringUtils.isNotBlank(getSecondLevel())) {
        sb.append(" > ").append(Messages.styleByType(getSecondLevel(), getSecondLevelType()) );
      }
    }
    return sb;
  }

  @Override
  public String getFirstLevel() {
    return XJ.firstLevel();
  }

  @Override
  public String getSecondLevel() {
    return XJ.secondLevel();
  }

  @Override
  public String getFirstLevelType() {
    return XJ.firstLevelType();
  }

  @Override
  public String getSecondLevelType() {
    return XJ.secondLevelType();
  }

  @Override
  public String getRoot() {
    return XJ.rootName();
  }

}
