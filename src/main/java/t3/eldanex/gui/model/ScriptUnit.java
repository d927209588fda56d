/*
 * Ties a script text and target file path to a source connection and a ScriptTarget, plus a unit
 * number and export listeners. The source is held three ways: connection info, its id and a
 * SourceDescription. The constructors and setSource keep all three in step. toMap writes version 2
 * maps with id and source converted to plain values, and fromMap also accepts older maps that hold
 * those objects directly.
 */
package t3.eldanex.gui.model;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.export.c.ConnectionFactory;
import t3.utils.export.c.ConnectionInfo;
import t3.utils.export.c.ConnectionType;
import t3.utils.transfer.PathUtils;

public class ScriptUnit {

  UUID Yf;
  UUID II;
  String Yg;
  String Yh;
  SourceDescription Yi;

  ConnectionInfo XJ;
  ScriptTarget Yj;

  private List Yk = new ArrayList();
  private Integer Yl;

  /**
   * Only called by fromMap; source must not be null because its id is read.
   */
  private ScriptUnit(UUID unitId, String script, String targetFilePath, ConnectionInfo source, Integer unitRowIndex, ScriptTarget target) {
    this.Yf = unitId;
    this.II = source.getId();
    this.Yg = script;
    this.Yh = targetFilePath;
    this.XJ = source;
    this.Yl = unitRowIndex;
    this.Yj = target;
    setSourceLabel(new SourceDescription(source));
  }

  /**
   * Leaves script, path, unit number and target null; toMap and describe dereference the target,
   * so one must be set first.
   */
  private ScriptUnit(UUID unitId, ConnectionInfo source) {
    this.Yf = unitId;
    this.II = source.getId();
    this.XJ = source;
    setSourceLabel(new SourceDescription(source));
  }

  public static ScriptUnit create(UUID unitId, ConnectionInfo source) {

    // A null id gets a random one.
    return new ScriptUnit(null != unitId ? unitId : UUID.randomUUID(), source);
  }


  public UUID getUnitId() {
    return Yf;
  }


  public void setSourceLabel(SourceDescription label) {
    this.Yi = label;
  }


  public Integer getUnitNumber() {
    return Yl;
  }

  public void setUnitNumber(Integer unitNumber) {
    this.Yl = unitNumber;
  }

  public SourceDescription getSourceLabel() {
    return Yi;
  }

  public UUID getConnectionId() {
    return II;
  }

  public void setConnectionId(UUID connectionId) {
    this.II = connectionId;
  }

  public String getScript() {
    return Yg;
  }

  public void setScript(String script) {
    this.Yg = script;
  }

  public ConnectionInfo getSource() {
    return XJ;
  }

  public String getTargetFilePath() {
    return Yh;
  }

  public void setTargetFilePath(String targetFilePath) {
    this.Yh = targetFilePath;
  }

  /**
   * A null source fails at getId.
   */
  public void setSource(ConnectionInfo source) {
    this.XJ = source;
    this.II = source.getId();
    setSourceLabel(new SourceDescription(source));
  }



  public boolean hasValidSource() {
    return null != XJ && XJ.isAvailable();
  }

  public ScriptTarget getTarget() {
    return Yj;
  }

  /**
   * Also overwrites the target file path with the target's description, so the stored path follows
   * the target.
   */
  public void setTarget(ScriptTarget target) {
    this.Yj = target;
    this.Yh = target.describe();
  }

  public String getFileExtension() {
    return ".txt";
  }

  public void regenerateId() {
    this.Yf = UUID.randomUUID();
  }

  public void addListener(Consumer listener) {
    this.Yk.add(listener);
  }

  /**
   * Each registered listener gets the prepared path as a string, in the order added, before it is
   * returned.
   */
  public Path export(Path scriptPath) {
    Path target = PathUtils.prepareExportPath(scriptPath);
    notifyListeners(target);

    return target;
  }

  public void notifyListeners(Path target) {
    Yk.forEach(listener -> ((Consumer) listener).accept(target.toString()));
  }

  /**
   * Looks the connection up in the registry by id instead of using the stored info, with
   * placeholder text when it is not found; the target must be set.
   */
  public String describe() {
    Connection2 connection = ConnectionRegistry.getInstance().find(getConnectionId());

    StringBuilder sb = new StringBuilder();
    sb.append("Source connection (MongoDB):\n\t").append(connection != null ? connection.getDisplayName() : "<Connection not found>");
    sb.append("\nTarget File path:\n\t ").append(getTarget().describe());

    return sb.toString();
  }


  public Map toMap() {
    Map result = new HashMap();
    result.put("version", 2);
    result.put("unitId", Yf.toString());
    result.put("script", Yg);
    result.put("targetFilePath", Yh);
    result.put("source", XJ.toMap());
    result.put("unitNumber", Yl);
    result.put("intelliShellScriptTarget", Yj.toMap());
    return result;
  }

  public static ScriptUnit fromMap(Map map) {
    UUID unitId;
    // A version above 1 means the id is a string and the source is a map rebuilt by
    // ConnectionFactory from its "type" entry; without a version, or at version 1, both are stored
    // as objects.
    if (null != map.get("version") && (Integer) map.get("version") > 1) {
      unitId = UUID.fromString((String) map.get("unitId"));
    }
    else {
      unitId = (UUID) map.get("unitId");
    }
    String script = (String) map.get("script");
    String targetFileName = (String) map.get("targetFilePath");

    ConnectionInfo source;
    if (null != map.get("version") && (Integer) map.get("version") > 1) {
      Map sourceInfoMap = (Map) map.get("source");
      ConnectionType type = ConnectionType.valueOf((String) sourceInfoMap.get("type"));
      source = ConnectionFactory.create(type, sourceInfoMap);
    }
    else {
      source = (ConnectionInfo) map.get("source");
    }
    Integer unitNumber = (Integer) map.get("unitNumber");
    // The target entry is required; ScriptTarget.fromMap reads its container from it.
    ScriptTarget scriptTarget = ScriptTarget.fromMap((Map) map.get("intelliShellScriptTarget"));
    return new ScriptUnit(unitId, script, targetFileName, source, unitNumber, scriptTarget);
  }


}
