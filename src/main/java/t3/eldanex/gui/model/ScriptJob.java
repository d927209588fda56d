/*
 * Holds a job id and an ordered list of ScriptUnit entries, and converts the job to and from a
 * plain map of strings, lists and nested unit maps. toMap writes the current version, the id as a
 * string and each unit's map, and the map constructor reads them back through ScriptUnit.fromMap.
 * copy and duplicate both make this round trip, so the result holds new unit objects; duplicate
 * then also gives the job and every unit new ids. registerConverters adds XStream aliases for
 * stored XML.
 */
package t3.eldanex.gui.model;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.export.ScriptSettings;
import app.utils.export.TargetDescriptor;

public class ScriptJob {

  /**
   * Written into every map by toMap; a version above 1 tells the map constructor that the id is
   * stored as a string.
   */
  private final static int VERSION = 2;

  UUID Yd;
  /**
   * Raw list of ScriptUnit objects; the casts in toMap and regenerateId rely on that.
   */
  private List Ye = new ArrayList();

  public ScriptJob(UUID jobId) {
    this.Yd = jobId;
  }

  public ScriptJob(Map map) {
    Ye = new ArrayList<ScriptUnit>();
    // The map's version decides how jobId is read: above 1 it is a string parsed into a UUID, at 1
    // it is already a UUID object, and without a jobId key a random id is made. For example, a map
    // from toMap (version 2) gets its original id back.
    if (map.containsKey("jobId") && (Integer) map.get("version") > 1) {
      Yd = UUID.fromString((String) map.get("jobId"));
    }
    else if (map.containsKey("jobId") && (Integer) map.get("version") == 1) {
      Yd = (UUID) map.get("jobId");
    }
    else {
      Yd = UUID.randomUUID();
    }

    // Each entry becomes a ScriptUnit in the same order; the unit list key must be present.
    List<Map> unitsList = (List<Map>) map.get("intelliShellScriptJobUnits");
    for (Map unitMap : unitsList) {
      Ye.add(ScriptUnit.fromMap(unitMap));
    }
  }

  public UUID getJobId() {
    return Yd;
  }

  public void setUnits(List units) {
    // Keeps the given list itself, so later changes to it show in the job.
    this.Ye = units;
  }

  public List getUnits() {
    return Ye;
  }

  public Map toMap() {
    Map result = new HashMap();
    result.put("version", VERSION);
    result.put("jobId", Yd.toString());
    result.put("intelliShellScriptJobUnits", ((List<ScriptUnit>) Ye).stream().map(ScriptUnit::toMap).collect(Collectors.toList()));
    return result;
  }
  public ScriptJob copy() {
    return new ScriptJob(toMap());
  }

  /**
   * Unlike copy, no id is shared with the source job afterwards.
   */
  public ScriptJob duplicate() {
    ScriptJob copy = copy();
    copy.regenerateId();
    return copy;
  }

  public void regenerateId() {
    this.Yd = UUID.randomUUID();
    for (ScriptUnit unit : (List<ScriptUnit>) Ye) {
      unit.regenerateId();
    }
  }


  public static void registerConverters(XStream stream) {
    // A missing field stops the remaining aliases from being registered, and the exception is only
    // logged.
    try {
      // Maps the stored XML names onto the current fields and classes

      stream.aliasField("IZ", ScriptJob.class, ScriptJob.class.getDeclaredField("Yd").getName());
      stream.aliasField("Ja", ScriptJob.class, ScriptJob.class.getDeclaredField("Ye").getName());
      stream.aliasField("Jb", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Yf").getName());
      stream.aliasField("fJ", ScriptUnit.class, ScriptUnit.class.getDeclaredField("II").getName());
      stream.aliasField("Jc", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Yg").getName());
      stream.aliasField("Jd", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Yh").getName());
      stream.aliasField("Je", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Yi").getName());
      stream.aliasField("IA", ScriptUnit.class, ScriptUnit.class.getDeclaredField("XJ").getName());
      stream.aliasField("Jf", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Yj").getName());
      stream.aliasField("Jg", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Yk").getName());
      stream.aliasField("Jh", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Yl").getName());
      // The same alias is used as for ScriptUnit's XJ field; field aliases are set per class, so
      // both apply.
      stream.aliasField("IA", SourceDescription.class, SourceDescription.class.getDeclaredField("XJ").getName());

      stream.aliasField("Ji", UnitRow.class, UnitRow.class.getDeclaredField("Ym").getName());
      stream.aliasField("Gb", UnitRow.class, UnitRow.class.getDeclaredField("UU").getName());
      stream.aliasField("Jj", UnitRow.class, UnitRow.class.getDeclaredField("Yn").getName());

      stream.aliasField("Jk", ScriptTarget.class, ScriptTarget.class.getDeclaredField("Yo").getName());
      stream.aliasField("Jl", ScriptTarget.class, ScriptTarget.class.getDeclaredField("Yp").getName());

      stream.aliasField("Jm", ValidationState.class, ValidationState.class.getDeclaredField("Yq").getName());
      stream.aliasField("Jn", ValidationState.class, ValidationState.class.getDeclaredField("Yr").getName());

      stream.aliasField("bsa", ScriptSettings.class, ScriptSettings.class.getDeclaredField("awJ").getName());
      stream.aliasField("boa", ScriptSettings.class, ScriptSettings.class.getDeclaredField("bQN").getName());


      stream.aliasType("t3.eldanex.gui.h.a.b.a", ScriptJob.class);
      stream.aliasType("t3.eldanex.gui.h.a.b.b", ScriptUnit.class);
      stream.aliasType("t3.eldanex.gui.h.a.b.d", UnitRow.class);
      stream.aliasType("t3.eldanex.gui.h.a.b.e", ScriptTarget.class);
      stream.aliasType("t3.eldanex.gui.h.a.b.f", ValidationState.class);

      stream.aliasType("t3.utils.export.u", TargetDescriptor.class);
      stream.aliasType("t3.utils.export.w", ScriptSettings.class);

    } catch (NoSuchFieldException e) {
      Logger.error(e, "Field not found");
    }
  }

}
