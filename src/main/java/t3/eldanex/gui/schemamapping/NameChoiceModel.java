/*
 * Holds the choices for naming a field built from a list of datasets. The first item becomes the
 * dataset, its native SQL type from eq is mapped to a field type, and the starting name is made
 * unique against the reserved names.
 */
package t3.eldanex.gui.schemamapping;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import t3.veltavio.FieldTypeMapper;
import t3.veltavio.types.NativeSqlType;
import t3.utils.mapping.Dataset;
import t3.utils.datasets.NameUtils;
import utils.document.FieldType;

class NameChoiceModel {
  final List items;
  final Function eq;
  boolean flag;
  Set<String> reservedNames;
  Dataset dataset;
  FieldType fieldType;
  String chosenName;

  public NameChoiceModel(List items, Function eq) {
    this.items = items;
    this.eq = eq;
    this.flag = false;
    this.reservedNames = Collections.emptySet();
    // items must be non-empty with a Dataset first, and eq must return a NativeSqlType for it, or
    // construction throws.
    this.dataset = (Dataset) items.get(0);
    this.fieldType = FieldTypeMapper.map((NativeSqlType)eq.apply(dataset), FieldTypeMapper.NATIVE);
    this.chosenName = NameUtils.uniqueName(dataset.getBaseName(), reservedNames);
  }
  
  public void setFlag(boolean b) {
    flag = b;
  }
  
  public void setReservedNames(Set<String> reservedNames) {
    this.reservedNames = new HashSet<>(reservedNames);
    // The name is regenerated only when it collides with the new set, so an earlier chosen name is
    // otherwise kept.
    if (reservedNames.contains(chosenName)) {
      this.chosenName = NameUtils.uniqueName(dataset.getBaseName(), reservedNames);
    }
  }
  
  public void setDataset(Dataset dataset) {
    this.dataset = dataset;
  }
  
  public void setFieldType(FieldType fieldType) {
    this.fieldType = fieldType;
  }
  
  public void setChosenName(String name) {
    this.chosenName = name;
  }
}
